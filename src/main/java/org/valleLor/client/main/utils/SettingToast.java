/*
 * Shows short toasts; setToastInt takes a string resource id and setToastStr takes literal text.
 */
package org.valleLor.client.main.utils;

import android.content.Context;
import android.widget.Toast;

public class SettingToast {
	public static void setToastInt(Context context,int text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void setToastStr(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

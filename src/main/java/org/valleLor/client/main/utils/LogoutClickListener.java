/*
 * Positive-button handler of the exit dialog. It starts the logout request on a new thread so it
 * stays off the UI thread, then sends the user straight to the home screen without waiting for the
 * result.
 */
package org.valleLor.client.main.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class LogoutClickListener implements
		android.content.DialogInterface.OnClickListener {
	private final Context context;
	private final String loginType;

	LogoutClickListener(Context context, String loginType) {
		this.context = context;
		this.loginType = loginType;
	}

	public void onClick(DialogInterface dialog, int id) {
		new Thread(new LogoutRunnable(this,loginType)).start();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}
}

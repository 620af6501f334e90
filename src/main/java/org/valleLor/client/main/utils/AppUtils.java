/*
 * Network helpers. checkNet reports whether the active network is connected, and netSettingDialog
 * offers a shortcut to the system wireless settings when it is not.
 */
package org.valleLor.client.main.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class AppUtils {
	/**
	 * 是否有可用的网络连接
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 提示没有网络，并提供打开系统网络设置
	 */
	public static void netSettingDialog(final Context context) {
		// The context should be an Activity, because a dialog needs a window to attach to.
		new AlertDialog.Builder(context).setTitle("网络提示")
				.setMessage("网络不可用，是否进行网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}

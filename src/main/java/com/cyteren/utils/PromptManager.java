/*
 * Static helpers for one shared loading dialog, a connectivity check, and two confirm dialogs: one
 * opens the wireless settings and the other finishes the given activity.
 */
package com.cyteren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class PromptManager {
	/**
	 * The one tracked progress dialog; showing a new one first closes the old one, so at most one
	 * is held.
	 */
	private static ProgressDialog dialog;

	public static void showProgressDialog(Activity activity) {
		closeProgressDialog();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("加载中...");
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later close does nothing.
		dialog = null;
	}

	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service, or no active network, counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * The cancel button has no listener and only dismisses the dialog.
	 */
	public static void setNetworkMethod(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void showExitSystem(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("退出")
				.setMessage("确定要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Finishes only the activity passed in.
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}

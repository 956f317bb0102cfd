/*
 * Logs at info level with the caller class's simple name as tag, or LogUtil when none is given; a
 * null message logs as "null".
 */
package com.cyteren.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void info(Class<?> c, String msg) {
		Log.i(c == null ? TAG : c.getSimpleName(), String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}

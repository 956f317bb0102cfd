/*
 * Static helpers that check mobile numbers, format times, convert dp to pixels and measure
 * download speed between calls; only showNetSpeed keeps state, in the two static fields.
 */
package com.cyteren.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
	private static long lastRxBytes = -1;
	private static long lastTime;

	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string to fit: 11 digits, the first 1 and the second 3 to 9.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static String getStringDate() {
		return getStringDate(System.currentTimeMillis());
	}

	public static String getStringDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
	}

	public static String getStringDate2() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The bytes received per second since the previous call, in kb/s; 0 on the first call. */
	public static synchronized long showNetSpeed(Context context) {
		long rx = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
		if (rx == TrafficStats.UNSUPPORTED) {
			rx = TrafficStats.getTotalRxBytes();
		}
		long now = SystemClock.elapsedRealtime();
		long speed = 0;
		// The first call, a counter that went down, or no time passing all give 0. For example,
		// 512000 more bytes in 2000 ms gives 512000 × 1000 / 2000 / 1024 = 250.
		if (lastRxBytes >= 0 && rx >= lastRxBytes && now > lastTime) {
			speed = (rx - lastRxBytes) * 1000 / (now - lastTime) / 1024;
		}
		lastRxBytes = rx;
		lastTime = now;
		return speed;
	}
}

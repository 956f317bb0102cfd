/*
 * Formats dates with a given pattern, and turns two epoch-millisecond strings into a relative-time
 * label.
 */
package com.cyteren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	public static String convertDateToStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** How long before endMs startMs was (both epoch ms), e.g. "刚刚", "5分钟前"; "" when unreadable. */
	public static String getBetweenTime(String startMs, String endMs) {
		long minutes;
		try {
			// Whole minutes, truncated: 5400000 ms apart is 90 minutes, giving "1小时前". A null or
			// non-numeric argument throws and yields "".
			minutes = (Long.parseLong(endMs.trim()) - Long.parseLong(startMs.trim())) / 60000;
		} catch (RuntimeException e) {
			return "";
		}
		// A negative gap also falls here and gives "刚刚".
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}
}

package com.cyteren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. sp is taken from the first caller's application context and then
 * reused without touching the context, so field initialisers of a not yet attached activity work.
 */
public class SharedPreferencesUtils {
	private static final String NAME = "config";
	public static SharedPreferences sp;

	private static SharedPreferences prefs(Context context) {
		if (sp == null) {
			sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static float getFloat(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}

	public static void saveFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).apply();
	}
}

package com.cyteren.utils;

import com.google.gson.Gson;

public class GsonUtils {
	private static final Gson GSON = new Gson();

	/** The bean read from json, or null when json is empty or unreadable as c. */
	public static <T> T jsonTobean(String json, Class<T> c) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, c);
		} catch (RuntimeException e) {
			return null;
		}
	}
}

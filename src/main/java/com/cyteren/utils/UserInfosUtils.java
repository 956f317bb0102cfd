package com.cyteren.utils;

import android.content.Context;

import com.cyteren.bean.UserKeyAndId;

public class UserInfosUtils {

	/** The logged-in member's id and key; both "" when nobody is logged in. */
	public static UserKeyAndId getUserKey(Context context) {
		return new UserKeyAndId(SharedPreferencesUtils.getString(context, "userId", ""),
				SharedPreferencesUtils.getString(context, "safeKey", ""));
	}
}

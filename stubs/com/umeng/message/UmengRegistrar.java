// Stand-in for the Umeng push SDK's UmengRegistrar (com.umeng.message, not served by any registry): a stable device id.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class UmengRegistrar {

	public static String getRegistrationId(Context ct) {
		return UUID.nameUUIDFromBytes(ct.getPackageName().getBytes()).toString();
	}
}

// Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update, not served by any registry): keeps its flag.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static boolean isUpdateOnlyWifi() {
		return updateOnlyWifi;
	}

	/** No update server here: there is nothing newer to offer. */
	public static void update(Context ct) {
	}
}

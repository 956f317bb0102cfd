// Stand-in for the Umeng push SDK's UmengNotificationClickHandler (com.umeng.message, not served by any registry).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void launchApp(Context context, UMessage msg) {
	}
}

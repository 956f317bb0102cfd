// Stand-in for the Umeng push SDK's UTrack (com.umeng.message, not served by any registry): counts message clicks and dismissals.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static UTrack instance;
	private final Context app;
	private int clicks;
	private int dismissals;

	private UTrack(Context app) {
		this.app = app;
	}

	/** One per application: a new Application (a new process) starts from zero. */
	public static synchronized UTrack getInstance(Context ct) {
		Context app = ct.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new UTrack(app);
		}
		return instance;
	}

	public synchronized void trackMsgClick(UMessage msg) {
		clicks++;
	}

	public synchronized void trackMsgDismissed(UMessage msg) {
		dismissals++;
	}

	public synchronized int getClickCount() {
		return clicks;
	}

	public synchronized int getDismissCount() {
		return dismissals;
	}
}

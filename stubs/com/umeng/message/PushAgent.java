// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message, not served by any registry): keeps the enabled
// state and the handlers; the host side hands messages in with deliverClick / deliverCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

	private static PushAgent instance;
	private final Context app;
	private boolean enabled;
	private UmengNotificationClickHandler clickHandler;
	private UmengMessageHandler messageHandler;

	private PushAgent(Context app) {
		this.app = app;
	}

	/** One per application: a new Application (a new process) starts disabled with no handlers. */
	public static synchronized PushAgent getInstance(Context ct) {
		Context app = ct.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** No push server here, so there is no app start to report. */
	public void onAppStart() {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	/** A tapped notification: true when it reached a click handler (push enabled and a handler set). */
	public boolean deliverClick(Context ct, UMessage msg) {
		if (!enabled || clickHandler == null) {
			return false;
		}
		clickHandler.launchApp(ct, msg);
		return true;
	}

	/** A custom message: true when it reached a message handler (push enabled and a handler set). */
	public boolean deliverCustomMessage(Context ct, UMessage msg) {
		if (!enabled || messageHandler == null) {
			return false;
		}
		messageHandler.dealWithCustomMessage(ct, msg);
		return true;
	}
}

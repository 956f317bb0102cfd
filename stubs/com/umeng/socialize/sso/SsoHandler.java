// Stand-in base for the Umeng share SDK's platform handlers (com.umeng.socialize, not served by any registry): keeps the
// app keys of each platform added, the last one added per platform.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public abstract class SsoHandler {

	private static final Map<SHARE_MEDIA, SsoHandler> ADDED = new EnumMap<SHARE_MEDIA, SsoHandler>(SHARE_MEDIA.class);
	private final String appId;
	private final String appKey;

	protected SsoHandler(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	protected abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		synchronized (ADDED) {
			ADDED.put(getPlatform(), this);
		}
	}

	public static SsoHandler getAdded(SHARE_MEDIA platform) {
		synchronized (ADDED) {
			return ADDED.get(platform);
		}
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}

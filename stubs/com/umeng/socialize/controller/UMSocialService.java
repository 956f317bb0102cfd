// Stand-in for the Umeng share SDK's UMSocialService (com.umeng.socialize, not served by any registry): keeps what it
// is given to share and opens no share panel.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	public static class Config {
		private SHARE_MEDIA[] order = new SHARE_MEDIA[0];

		public void setPlatformOrder(SHARE_MEDIA... platforms) {
			order = platforms.clone();
		}

		public SHARE_MEDIA[] getPlatformOrder() {
			return order.clone();
		}
	}

	private final Config config = new Config();
	private Activity shareActivity;
	private String shareContent;
	private UMediaObject shareMedia;

	UMSocialService() {
	}

	public Config getConfig() {
		return config;
	}

	/** Records the screen that asked for the share panel; nothing is shown. */
	public void openShare(Activity activity, boolean forceLogin) {
		shareActivity = activity;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public Activity getShareActivity() {
		return shareActivity;
	}

	public String getShareContent() {
		return shareContent;
	}

	public UMediaObject getShareMedia() {
		return shareMedia;
	}
}

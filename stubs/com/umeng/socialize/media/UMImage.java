// Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize, not served by any registry): an image to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {

	private final int resId;
	private final String imageUrl;
	private String targetUrl;

	public UMImage(Context ct, int resId) {
		this.resId = resId;
		this.imageUrl = null;
	}

	public UMImage(Context ct, String imageUrl) {
		this.resId = 0;
		this.imageUrl = imageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public int getResId() {
		return resId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}

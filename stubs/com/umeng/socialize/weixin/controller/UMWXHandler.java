// Stand-in for the Umeng share SDK's WeChat handler (com.umeng.socialize, not served by any registry): chat or Moments.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.SsoHandler;

public class UMWXHandler extends SsoHandler {

	private boolean toCircle;

	public UMWXHandler(Activity activity, String appId, String appSecret) {
		super(appId, appSecret);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	protected SHARE_MEDIA getPlatform() {
		return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}
}

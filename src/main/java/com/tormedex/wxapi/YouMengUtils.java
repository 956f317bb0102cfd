/*
 * Registers QQ, QZone and WeChat chat and Moments handlers with the Umeng social SDK as soon as an
 * instance is built, each tied to the given Activity.
 */
package com.tormedex.wxapi;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class YouMengUtils {
	
	private Context ct;
	
	
	
	/**
	 * All of the work happens in the constructor: it fetches the share service, then builds each
	 * platform handler against the Activity and adds it to the SDK.
	 */
	public YouMengUtils(Activity ct) {
		  this.ct =ct;

		  // 初始化分享服务
		  UMServiceFactory
				    .getUMSocialService("com.umeng.share");

		   //参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		   String appId = "YOUR_QQ_APP_ID";
		   String appKey = "YOUR_QQ_APP_KEY";
		   UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ct, appId,
		       appKey);
		   qqSsoHandler.addToSocialSDK();

		   
		   // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		   QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ct, appId,
			       appKey);
		   qZoneSsoHandler.addToSocialSDK();
		   
		   
		   // 在微信开发平台注册应用的AppID和AppSecret
		   String wxAppId = "YOUR_WECHAT_APP_ID";
		   String wxAppSecret = "YOUR_WECHAT_APP_SECRET";
		   UMWXHandler wxHandler = new UMWXHandler(ct,wxAppId,wxAppSecret);
		   wxHandler.addToSocialSDK();

		   // 支持微信朋友圈
		   UMWXHandler wxCircleHandler = new UMWXHandler(ct,wxAppId,wxAppSecret);
		   wxCircleHandler.setToCircle(true);
		   wxCircleHandler.addToSocialSDK();
	}

	
	
	/**
	 * Returns a new instance on each call, so every call registers all four handlers again.
	 */
	public static YouMengUtils getYouMeng(Activity ct){
		return new YouMengUtils(ct);
	}
}

package com.tormedex.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 
 * 第三方微信登陆和分享的接口activity
 */
public class WXEntryActivity extends WXCallbackActivity {

}

// Stand-in for the Umeng share SDK's WXCallbackActivity (com.umeng.socialize, not served by any registry): WeChat's entry screen.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

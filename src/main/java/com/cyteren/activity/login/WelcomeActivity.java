/*
 * Shows the splash screen and then routes the user. onCreate turns push on or off from the
 * isSwitchPush preference, which defaults to on, registers the app start, logs the device token,
 * and sets a half-resolution splash image as the background. initIMG reads isLoged and queues a
 * message for three seconds later. mHandler then opens the main page or the login guide and
 * finishes the splash. onDestroy recycles the bitmap and closes the raw stream that initView
 * opened.
 */
package com.cyteren.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.cyteren.activity.index.IndexActivity2;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.io.IOException;
import java.io.InputStream;

public class WelcomeActivity extends Activity {
	private boolean isLogin = false;// 是否登录
	private RelativeLayout rl_welcome;
	/**
	 * Kept as fields so onDestroy can recycle the bitmap and close the stream.
	 */
	private Bitmap bmp;
	private InputStream is;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// 开启推送服务
		PushAgent mPushAgent = PushAgent.getInstance(this);

		// 获取是否开启推送（true为开启状态，否则没有开启）
		boolean isOpenPush = SharedPreferencesUtils.getBoolean(
				getApplicationContext(), "isSwitchPush", true);
		if (isOpenPush) {
			mPushAgent.enable();
		} else {
			mPushAgent.disable();
		}

		// onAppStart is called whether push was enabled or disabled above.
		PushAgent.getInstance(this).onAppStart();

		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtil.info(WelcomeActivity.class, "device_token:::" + device_token);

		initView();
		initIMG();
	}

	private void initView() {
		rl_welcome = (RelativeLayout) findViewById(R.id.rl_welcome);
		is = this.getResources().openRawResource(R.drawable.ic_splash);
		  
		// 图片太大时需要适当的缩小
		// 调用Option 对象的 inJustDecodeBounds 为true 加载bitmap的时候不会真正的去加载并解码该图片的所有信息只会获取图片相关的信息
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// With inJustDecodeBounds false the pixels are really decoded. A sample size of 2 halves
		// each side, so a 1080x1920 image becomes 540x960 and needs a quarter of the memory.
		options.inSampleSize = 2;// 压缩样式
		bmp = BitmapFactory.decodeStream(is, null, options);
		Drawable drawable = new BitmapDrawable(bmp);
		rl_welcome.setBackgroundDrawable(drawable);
	}

	private void initIMG() {
		// Read once here; the handler uses this value, so a login saved during the three-second
		// wait is not seen.
		isLogin = SharedPreferencesUtils.getBoolean(this, "isLoged", false);

		new Thread() {
			public void run() {
				try {
					// This only queues the message. mHandler was created on the main thread with
					// the activity, so handleMessage runs on the UI thread about 3000 ms later.
					mHandler.sendEmptyMessageDelayed(0, 3000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 处理登录逻辑
	private Handler mHandler = new Handler() {
		// Both branches finish the splash, so pressing back from the next screen does not return
		// here.
		public void handleMessage(Message msg) {
			if (isLogin) {
				startActivity(new Intent(WelcomeActivity.this,
						IndexActivity2.class));// 进入主页面
				SharedPreferencesUtils.saveBoolean(WelcomeActivity.this,
						"isLoged", true);
				WelcomeActivity.this.finish();
			} else {
				startActivity(new Intent(WelcomeActivity.this,
						LoginGuideActivity.class));// 进入引导页
				WelcomeActivity.this.finish();
			}
		};
	};

	public void onResume() {
		super.onResume();
		// Analytics onResume and onPause are called in pairs for each activity so session time is
		// counted.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled only on destroy, because the background drawable draws from this bitmap for as
		// long as the screen is shown.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
		if (is != null) {
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}
}

/*
 * Entry screen that sends the user either to login, which then opens the home screen, or to
 * registration; the back text only closes it.
 */
package com.cyteren.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tormedex.R;

public class LoginGuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginguide);
		findViewById(R.id.tv_loginguideback).setOnClickListener(this);
		findViewById(R.id.bt_guidelogin).setOnClickListener(this);
		findViewById(R.id.bt_guideregist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_loginguideback:
			finish();
			break;
		case R.id.bt_guidelogin:// 登录后进入主页
			Intent intent = new Intent(this, LoginRealActivity.class);
			// True tells LoginRealActivity to start the home screen as a fresh task after a
			// successful login, rather than just finishing and showing this screen again.
			intent.putExtra("isStartIndex", true);
			startActivity(intent);
			break;
		case R.id.bt_guideregist:// 注册
			startActivity(new Intent(this, RegistActivity.class));
			break;
		}
	}
}

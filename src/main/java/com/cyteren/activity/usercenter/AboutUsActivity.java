/*
 * Shows the app name from resources and the installed versionName read from the PackageManager.
 * Any tap on the one registered view closes the screen.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tormedex.R;

/**
 * 关于我们：应用名称与版本
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		findViewById(R.id.bt_aboutusback).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_aboutname)).setText(getString(R.string.app_name));
		try {
			// If the package lookup throws, the version label keeps the layout's own text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_aboutversion)).setText("版本：" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so every click here means back.
		finish();
	}
}

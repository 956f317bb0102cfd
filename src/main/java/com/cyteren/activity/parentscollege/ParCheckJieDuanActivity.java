/*
 * Lets the user pick a stage. Each of the two stage buttons saves "1" or "2" under "jieDuan" in
 * shared preferences, returns result code 200 with the stage label in "jdname", and finishes. The
 * ib_checkjd button closes the screen without setting a result. ParentsCollegeActivity opens this
 * screen with request code 100 and acts only on that 200 result.
 */
package com.cyteren.activity.parentscollege;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

/**
 * 选择阶段
 *
 */
public class ParCheckJieDuanActivity extends Activity implements OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkjd);
		
		findViewById(R.id.ib_baby).setOnClickListener(this);
		findViewById(R.id.ib_boy).setOnClickListener(this);
		findViewById(R.id.ib_checkjd).setOnClickListener(this);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_checkjd:
			this.finish();
			break;
		case R.id.ib_baby:
			Intent intent=new Intent();
			intent.putExtra("jdname", "幼儿");
			// Result code 200 is the value ParentsCollegeActivity.onActivityResult checks for; the
			// saved preference is what that activity reads on its next onCreate.
			setResult(200,intent);
			SharedPreferencesUtils.saveString(this, "jieDuan", "1");
			finish();
			break;
		case R.id.ib_boy:
			Intent intent1=new Intent();
			intent1.putExtra("jdname", "小学");
			setResult(200,intent1);
			SharedPreferencesUtils.saveString(this, "jieDuan", "2");
			finish();
			break;

		default:
			break;
		}
	}

	

}

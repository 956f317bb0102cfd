/*
 * Runs the first registration step: the user enters a phone number, asks the server for an SMS
 * code, and the typed code and number are then checked on the device against what the server sent
 * back. getAuthCode posts the number and starts a 60-second countdown on the button through
 * mHandler and runnable. processData stores the server's phone and code in webPhone and webCode.
 * checkAuthCode compares the form against those two fields, so it can only pass after a code
 * response with success 1. isTelused asks whether the number is taken and calls getAuthCode when
 * the server answers false.
 */
package com.cyteren.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyteren.bean.AuthCodesBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.tormedex.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressWarnings("deprecation")
public class RegistActivity extends Activity implements View.OnClickListener {
	private Button bt_get_authcode;
	private EditText telNum;
	private EditText registNum;
	private EditText telCode;
	/**
	 * Phone and code from the last code response with success 1; both stay null until then, and
	 * equals against null is false, so checkAuthCode rejects every input before a code arrives.
	 */
	private String webCode;
	private String webPhone;
	/**
	 * Seconds left in the resend countdown; getAuthCode sets it to 60 and each run of runnable
	 * lowers it by one.
	 */
	private int mCount;
	/**
	 * Created with the activity on the main thread, so the countdown runnable runs on the UI
	 * thread and may change the button directly.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or the platform throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
	}

	private void initView() {
		bt_get_authcode = (Button) findViewById(R.id.bt_get_authcode);
		bt_get_authcode.setOnClickListener(this);

		findViewById(R.id.bt_directlogin).setOnClickListener(this);
		findViewById(R.id.bt_registnext).setOnClickListener(this);
		findViewById(R.id.ib_registback).setOnClickListener(this);

		telNum = (EditText) findViewById(R.id.et_regist_telNum);
		telCode = (EditText) findViewById(R.id.et_regist_code);
		// Uses the same view id as telNum, so the validation here and the request in getAuthCode
		// both read the one phone field.
		registNum = (EditText) findViewById(R.id.et_regist_telNum);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_registback:
			startActivity(new Intent(RegistActivity.this,
					LoginRealActivity.class));
			break;
		case R.id.bt_get_authcode:
			// 获取短信验证码
			if (CommonUtil.isMobileNO(registNum.getText().toString().trim())) {
				getAuthCode();
			} else {
				Toast.makeText(RegistActivity.this, "请检查手机号是否正确！",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bt_registnext:
			checkAuthCode();

			break;
		case R.id.bt_directlogin:// 登录
			startActivity(new Intent(RegistActivity.this,
					LoginRealActivity.class));
			break;
		}
	}

	/**
	 * 校验验证码是否正确
	 */
	private void checkAuthCode() {
		String inputNum = telNum.getText().toString().trim();// 输入的电话号码
		String inputCode = telCode.getText().toString().trim();// 输入的验证码
		// Both the typed code and the typed number must match the reply, so editing the number
		// after requesting a code makes the old code fail.
		if (inputCode.equals(webCode) && inputNum.equals(webPhone)) {
			// 验证码正确，进入下一页
			Intent intent = new Intent(RegistActivity.this,
					RegistInfosActivity.class);
			// RegistInfosActivity reads this extra under the key telName as the phone to register.
			intent.putExtra("telName", inputNum);
			startActivity(intent);

			// Finishing this screen means the next step's back button starts a fresh instance,
			// with no stored code.
			finish();
		} else {
			// 验证码不正确
			Toast.makeText(RegistActivity.this, "验证码不正确", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 判断手机号是否注册了
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	private void isTelused() {
		FinalHttp fh = new FinalHttp();
		fh.get("http://203.0.113.10:8080/CyteRen/rest/register/check_phone.jhtml?"
				+ telNum.getText().toString().trim(), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(RegistActivity.this,
						"请求有误" + errorNo + strMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Only the literal body false counts as a free number; any other body is treated
				// as already registered.
				if (t.equals("false")) {
					// 可以注册
					Toast.makeText(RegistActivity.this, "恭喜您！此号码可以注册！",
							Toast.LENGTH_SHORT).show();
					getAuthCode();

				} else {
					// 不可以注册
					Toast.makeText(RegistActivity.this, "此号已经注册，换个号码试试吧！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getAuthCode() {
		AjaxParams params = new AjaxParams();
		params.put("phone", telNum.getText().toString().trim());
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen//rest/sms/authCodeSms.jhtml", params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(RegistActivity.this,
								"验证码获取失败" + errorNo + strMsg, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.info(RegistActivity.class, t
								+ "获取验证码状态");
						// An empty body is ignored, leaving webPhone and webCode as they were.
						if (!TextUtils.isEmpty(t))
							processData(t);
					}
				});
		// The countdown starts as soon as the request is queued, whatever its outcome, and the
		// first tick comes one second later.
		mCount = 60;
		mHandler.postDelayed(runnable, 1000);
	}

	/**
	 * 处理返回的json串
	 * 
	 * @param t
	 */
	protected void processData(String t) {
		AuthCodesBean autoCodeBean = GsonUtils.jsonTobean(t,
				AuthCodesBean.class);
		// Only success values 0 and 1 are handled; any other value leaves the stored phone and
		// code untouched.
		if (autoCodeBean.success == 0) {// 此号码已经注册
			Toast.makeText(RegistActivity.this, "此号已经注册，换个号码试试",
					Toast.LENGTH_SHORT).show();
		} else if (autoCodeBean.success == 1) {// 此号码未注册
			webPhone = autoCodeBean.data.phone;
			webCode = autoCodeBean.data.code;
		}

	}

	// 每秒刷新一次倒计时，结束后恢复按钮
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Trace: starting at 60, the first tick shows 59, and after 60 ticks mCount reaches 0,
			// so the label and clickability come back about a minute after the request.
			mCount--;
			if (mCount > 0) {
				bt_get_authcode.setText("重新获取(" + mCount + ")");
				bt_get_authcode.setClickable(false);
				mHandler.postDelayed(this, 1000);
			} else {
				bt_get_authcode.setText("获取验证码");
				bt_get_authcode.setClickable(true);
				mHandler.removeCallbacks(this);
			}
		}
	};

}

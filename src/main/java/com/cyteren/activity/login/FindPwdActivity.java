/*
 * Resets a forgotten password in two server round-trips. Tapping the code button checks the phone
 * format, asks the SMS endpoint for a findPwd code and starts a 60-second countdown on the button;
 * a successful reply leaves its phone and code in webPhone and webCode. Tapping OK compares the
 * typed phone and code with those stored values, validates the new password typed twice, then
 * posts the phone with the MD5 hex of the password. The countdown runnable reposts itself through
 * mHandler and is removed in onDestroy.
 */
package com.cyteren.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyteren.bean.AuthCodesBean;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.tormedex.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Resets the password of a registered phone after an SMS code, checked here as registration
 * checks it.
 */
public class FindPwdActivity extends Activity implements View.OnClickListener {
	private Button bt_findpwd_code;
	private EditText et_findpwd_tel;
	private EditText et_findpwd_code;
	private EditText et_findpwd_pwd;
	private EditText et_findpwd_pwd2;
	/**
	 * This is set only by a successful code reply and stays null until then, so checkAndSend
	 * rejects every attempt made before a code arrives.
	 */
	private String webCode;
	private String webPhone;
	/**
	 * Seconds left on the resend countdown. It is set to 60 on each request and decremented once
	 * per second by runnable.
	 */
	private int mCount;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		bt_findpwd_code = (Button) findViewById(R.id.bt_findpwd_code);
		bt_findpwd_code.setOnClickListener(this);
		findViewById(R.id.bt_findpwd_ok).setOnClickListener(this);
		findViewById(R.id.tv_findpwdback).setOnClickListener(this);
		et_findpwd_tel = (EditText) findViewById(R.id.et_findpwd_tel);
		et_findpwd_code = (EditText) findViewById(R.id.et_findpwd_code);
		et_findpwd_pwd = (EditText) findViewById(R.id.et_findpwd_pwd);
		et_findpwd_pwd2 = (EditText) findViewById(R.id.et_findpwd_pwd2);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so it cannot touch the button after the activity is
		// gone.
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_findpwdback:
			finish();
			break;
		case R.id.bt_findpwd_code:
			if (CommonUtil.isMobileNO(et_findpwd_tel.getText().toString().trim())) {
				getAuthCode();
			} else {
				Toast.makeText(this, "请检查手机号是否正确！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bt_findpwd_ok:
			checkAndSend();
			break;
		}
	}

	/**
	 * 校验验证码和新密码，然后提交
	 */
	private void checkAndSend() {
		String inputNum = et_findpwd_tel.getText().toString().trim();
		String inputCode = et_findpwd_code.getText().toString().trim();
		String password = et_findpwd_pwd.getText().toString().trim();
		String queRenpwd = et_findpwd_pwd2.getText().toString().trim();
		// The code and the phone must both match the last code reply, so changing the phone number
		// after requesting a code fails here.
		if (!inputCode.equals(webCode) || !inputNum.equals(webPhone)) {
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(queRenpwd)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(queRenpwd)) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 12) {
			Toast.makeText(this, "密码长度为6~12位数字或字母", Toast.LENGTH_SHORT).show();
		} else {
			// Only the MD5 hex digest of the password is posted, a 32-character lowercase hex
			// string.
			sendPassword(inputNum, DigestUtils.md5Hex(password));
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void sendPassword(String phone, String password) {
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("password", password);
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/register/find_password.jhtml",
				params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(FindPwdActivity.this, "请求有误" + errorNo + strMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						BaseStringBean bean = GsonUtils.jsonTobean(t, BaseStringBean.class);
						// A reply that does not parse is dropped silently. Otherwise the server
						// message is shown, and success 1 closes the screen.
						if (bean == null) {
							return;
						}
						Toast.makeText(FindPwdActivity.this, bean.message, Toast.LENGTH_SHORT).show();
						if (bean.success == 1) {
							finish();
						}
					}
				});
	}

	/**
	 * 获取验证码（找回密码）
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getAuthCode() {
		AjaxParams params = new AjaxParams();
		params.put("phone", et_findpwd_tel.getText().toString().trim());
		params.put("type", "findPwd");
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/sms/authCodeSms.jhtml", params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(FindPwdActivity.this, "验证码获取失败" + errorNo + strMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.info(FindPwdActivity.class, t + "获取验证码状态");
						AuthCodesBean bean = GsonUtils.jsonTobean(t, AuthCodesBean.class);
						if (bean == null) {
							return;
						}
						if (bean.success == 1 && bean.data != null) {
							webPhone = bean.data.phone;
							webCode = bean.data.code;
						} else {
							Toast.makeText(FindPwdActivity.this, bean.message, Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The countdown starts right after the request is queued, whether or not the reply later
		// succeeds.
		mCount = 60;
		// Removing first keeps a single chain of ticks. Without it, two taps in the first second,
		// before the button is made unclickable, would run two chains and count down twice as
		// fast.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 1000);
	}

	// 每秒刷新一次倒计时，结束后恢复按钮
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Trace: the first tick, one second after the request, turns 60 into 59 and shows
			// (59). The tick that reaches 0 restores the label and makes the button clickable
			// again, about 60 seconds after the request.
			mCount--;
			if (mCount > 0) {
				bt_findpwd_code.setText("重新获取(" + mCount + ")");
				bt_findpwd_code.setClickable(false);
				mHandler.postDelayed(this, 1000);
			} else {
				bt_findpwd_code.setText("获取验证码");
				bt_findpwd_code.setClickable(true);
			}
		}
	};
}

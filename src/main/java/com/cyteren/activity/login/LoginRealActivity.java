/*
 * Logs a user in and stores the session locally. The login button checks that both fields are
 * non-empty, hashes the password with MD5 and posts it. A successful reply is saved whole,
 * together with its id, its safeKey and two logged-in flags, in shared preferences; the screen
 * then finishes, first starting the home screen when isStartIndex is set.
 */
package com.cyteren.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cyteren.activity.index.IndexActivity2;
import com.cyteren.bean.UserInfosBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Logs in with a phone number or a user name. With "isStartIndex" the home screen opens
 * afterwards; otherwise the screen that sent the user is shown again.
 */
public class LoginRealActivity extends Activity implements View.OnClickListener {
	private EditText et_login_user;
	private EditText et_login_pwd;
	/**
	 * Read once from the launching intent and false when absent. The guide screen passes true,
	 * while the screens that react to a server code 100 pass false.
	 */
	private boolean isStartIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginreal);
		isStartIndex = getIntent().getBooleanExtra("isStartIndex", false);
		findViewById(R.id.tv_loginback).setOnClickListener(this);
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.tv_login_regist).setOnClickListener(this);
		findViewById(R.id.tv_login_findpwd).setOnClickListener(this);
		et_login_user = (EditText) findViewById(R.id.et_login_user);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_loginback:
			finish();
			break;
		case R.id.tv_login_regist:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.tv_login_findpwd:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		case R.id.bt_login:
			String user = et_login_user.getText().toString().trim();
			String password = et_login_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(this, "手机号或用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				login(user, DigestUtils.md5Hex(password));
			}
			break;
		}
	}

	/**
	 * 登录：手机号或用户名，密码为md5
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void login(String user, String password) {
		AjaxParams params = new AjaxParams();
		// The key depends on CommonUtil.isMobileNO: a string it accepts is sent under phone, and
		// any other string under username.
		params.put(CommonUtil.isMobileNO(user) ? "phone" : "username", user);
		params.put("password", password);
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/register/login.jhtml", params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(LoginRealActivity.this, "登录失败" + errorNo + strMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.info(LoginRealActivity.class, t);
						// An empty reply body is dropped without any message.
						if (!TextUtils.isEmpty(t))
							processData(t);
					}
				});
	}

	protected void processData(String t) {
		UserInfosBean loginBean = GsonUtils.jsonTobean(t, UserInfosBean.class);
		if (loginBean == null) {
			return;
		}
		// Both success 1 and a non-null data are required; success 1 with no data falls to the
		// else branch and shows the server message.
		if (loginBean.success == 1 && loginBean.data != null) {// 登录成功
			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			// The raw JSON reply is stored unparsed under userLoginInfo.
			SharedPreferencesUtils.saveString(this, "userLoginInfo", t);// 保存主要登录数据
			SharedPreferencesUtils.saveBoolean(this, "isLoged", true);// 已经登录了
			// Concatenating with an empty string turns the value into text, so a null id or
			// safeKey would be stored as the text null.
			SharedPreferencesUtils.saveString(this, "userId", "" + loginBean.data.id);// 用户id
			SharedPreferencesUtils.saveString(this, "safeKey", loginBean.data.safeKey + "");// safeKey
			SharedPreferencesUtils.saveBoolean(this, "isLogin", true);// 是登录状态
			if (isStartIndex) {
				Intent intent = new Intent(this, IndexActivity2.class);
				// NEW_TASK combined with CLEAR_TASK removes every activity in the current task, so
				// pressing back from the home screen does not return to the guide or login
				// screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
			// This runs in both cases; when isStartIndex is false, the screen that opened login
			// becomes visible again.
			finish();
		} else {// 登录失败
			Toast.makeText(this, loginBean.message, Toast.LENGTH_SHORT).show();
		}
	}
}

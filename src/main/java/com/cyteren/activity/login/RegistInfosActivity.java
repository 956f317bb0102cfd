/*
 * Completes registration for the phone number passed in the telName extra by RegistActivity.
 * onClick checks that the name is not empty and that both password entries are present, equal and
 * 6 to 12 characters long, then replaces the password with its MD5 hex and calls registUP.
 * registUP posts name, password and phone and hands a non-empty reply to processData. On success
 * 1, processData stores the raw reply and login flags in shared preferences and opens
 * IndexActivity2; on success 0 it shows the server's message.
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
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.codec.digest.DigestUtils;

public class RegistInfosActivity extends Activity implements View.OnClickListener {
	private EditText et_password;
	private EditText et_querenpwd;
	private EditText et_userName;
	private String name;
	/**
	 * These fields are filled in onClick just before registUP reads them, and password holds the
	 * MD5 hex by the time it is sent.
	 */
	private String queRenpwd;
	private String password;
	private String telNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registinfos);
		// Stays null if the activity was started without the telName extra.
		telNum = getIntent().getStringExtra("telName");// 电话号码通过上一页面传递过来
		initView();

	}

	private void initView() {
		findViewById(R.id.bt_isregistsuccess).setOnClickListener(this);
		findViewById(R.id.ib_registinfosback).setOnClickListener(this);
		et_userName = (EditText) findViewById(R.id.et_regist_username);
		et_querenpwd = (EditText) findViewById(R.id.et_querenpwd);
		et_password = (EditText) findViewById(R.id.et_password);

	}

	/**
	 * 注册用户名
	 * 
	 * @param userName
	 * @param pwd
	 * @param telPhone
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void registUP(String userName, String pwd, String telPhone) {

		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The request is built from the fields name, password and telNum rather than from the
		// parameters, so onClick must set those fields first; they hold the same values onClick
		// passes in.
		params.put("username", name);// 用户名
		params.put("password", password);// 密码
		params.put("phone", telNum);// 电话号码

		LogUtil.info(RegistInfosActivity.class, name + "," + telNum);

		finalHttp.post("http://203.0.113.10:8080/CyteRen/rest/register/submit.jhtml", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.info(RegistInfosActivity.class, t);
						// Only a non-empty reply is parsed; an empty one gives the user no
						// feedback.
						if (!TextUtils.isEmpty(t))
							processData(t);
					}
				});
	}

	/**
	 * 注册用户的处理信息
	 * 
	 * @param t
	 */
	protected void processData(String t) {
		UserInfosBean registResultBean = GsonUtils.jsonTobean(t,
				UserInfosBean.class);

		if (registResultBean.success == 1) {// 注册成功

			Toast.makeText(RegistInfosActivity.this, "注册成功",
					Toast.LENGTH_SHORT).show();

			// The whole reply JSON is kept as the login record, and WelcomeActivity reads isLoged
			// on the next start to go straight to the main page.
			SharedPreferencesUtils.saveString(this, "userLoginInfo", t);// 保存主要登录数据
			SharedPreferencesUtils.saveBoolean(this, "isLoged", true);// 已经登录了
			// The id and safeKey are stored as strings by concatenating them with an empty string.
			SharedPreferencesUtils.saveString(this, "userId", ""
					+ registResultBean.data.id);// 用户id
			SharedPreferencesUtils.saveString(this, "safeKey",
					registResultBean.data.safeKey + "");// safeKey
			SharedPreferencesUtils.saveBoolean(this, "isLogin", true);// 是登录状态

			startActivity(new Intent(RegistInfosActivity.this,
					IndexActivity2.class));

			finish();

		} else if (registResultBean.success == 0) {// 注册失败

			Toast.makeText(RegistInfosActivity.this, registResultBean.message,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_registinfosback:// 返回键的监听
			// Opens a fresh phone step, because RegistActivity finished itself before this screen
			// opened.
			startActivity(new Intent(RegistInfosActivity.this,
					RegistActivity.class));
			finish();
			break;
		case R.id.bt_isregistsuccess:// 完成注册的监听
			name = et_userName.getText().toString().trim();
			queRenpwd = et_querenpwd.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {

				Toast.makeText(RegistInfosActivity.this, "用户名不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty(queRenpwd)) {
					Toast.makeText(RegistInfosActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (password.equals(queRenpwd)) {// 两次密码是否一致
					// Lengths are checked on the plain text before hashing: a 5-character password
					// is rejected and an 8-character one passes. Both entries are equal at this
					// point, so the bounds apply to one value.
					if (password.length() >= 6 && password.length() <= 12
							&& queRenpwd.length() >= 6
							&& queRenpwd.length() <= 12) {// 密码长度是6~12位
						// 加密处理
						password = DigestUtils.md5Hex(password);
						// 注册用户
						registUP(name, password, telNum);
					} else {
						Toast.makeText(RegistInfosActivity.this, "密码长度为6~12位数字或字母",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegistInfosActivity.this, "密码不一致",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

	}
}

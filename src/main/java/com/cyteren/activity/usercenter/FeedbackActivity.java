/*
 * Sends the user's feedback text, URL-encoded as UTF-8, to the feedback endpoint along with the
 * stored member id and safeKey. An unparsable reply shows a retry message, and code 100 opens
 * login without closing this screen. Any other reply shows the server message and closes the
 * screen on success 1.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.bean.FeedbackBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.UserInfosUtils;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 建议与反馈
 */
public class FeedbackActivity extends Activity implements OnClickListener {

	private EditText et_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		findViewById(R.id.bt_feedbackback).setOnClickListener(this);
		findViewById(R.id.bt_sendfeedback).setOnClickListener(this);
	}

	/**
	 * Expects content that onClick has already URL-encoded, and passes it on unchanged.
	 */
	private void sendFeedback(String content) {
		AjaxParams params = new AjaxParams();
		params.put("memberId", UserInfosUtils.getUserKey(this).memberId);
		params.put("safeKey", UserInfosUtils.getUserKey(this).safeKey);
		params.put("content", content);
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/member/feedback.jhtml", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty reply body is ignored without any message.
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(FeedbackActivity.class, t);
					processData(t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(FeedbackActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void processData(String t) {
		FeedbackBean bean = GsonUtils.jsonTobean(t, FeedbackBean.class);
		if (bean == null) {
			Toast.makeText(this, "提交失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		} else if (bean.success == 100) {
			Toast.makeText(this, "登录超时，请重新登录！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		} else {
			Toast.makeText(this, bean.message, Toast.LENGTH_SHORT).show();
			if (bean.success == 1) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_feedbackback:
			finish();
			break;
		case R.id.bt_sendfeedback:
			String text = et_feedback.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, "请输入您的建议或反馈", Toast.LENGTH_SHORT).show();
				break;
			}
			// Encoding happens before sending. UTF-8 is supported on every Java platform, so the
			// catch branch does not skip the send in practice.
			try {
				sendFeedback(URLEncoder.encode(text, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}

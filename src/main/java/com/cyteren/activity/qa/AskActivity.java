/*
 * Lets a signed-in member post a question with a reward. On creation it reads the stored member id
 * and key, wires two radio groups that act as one reward picker, and asks the server for the
 * member's balance, which it keeps in base. Picking a reward stores it in xsMoney and shows a
 * warning once the balance is known and lower. Submitting checks the text and the reward, posts
 * both, and closes the screen on success.
 */
package com.cyteren.activity.qa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.bean.BaseBean;
import com.cyteren.bean.BaseJsonBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AskActivity extends Activity implements OnClickListener {
	private TextView money;
	/**
	 * Last balance response; it stays null until getWebInfo's reply is parsed, and setXS skips the
	 * balance check while it is null.
	 */
	private BaseJsonBean base;
	private TextView tv_warning;
	private String userId;
	private String safeKey;
	private EditText et_desque;
	/**
	 * Set while one reward group clears the other, so the listener fired by that clear does
	 * nothing.
	 */
	public boolean isSelect = false;
	/**
	 * -1 means no reward picked yet and blocks submission; 0 is a valid choice.
	 */
	public int xsMoney = -1;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除默认的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 获取布局文件的映射对象
		setContentView(R.layout.activity_qa);
		// 初始化控件
		initView();
		// Must follow initView, which loads userId and safeKey from preferences; before that both
		// fields are still null.
		getWebInfo();
	}

	private void getWebInfo() {
		AjaxParams params = new AjaxParams();
		params.put("memberId", userId);
		params.put("safeKey", safeKey);
		LogUtil.info(AskActivity.class, userId + "????????");
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(
				"http://203.0.113.10:8080/CyteRen/rest/member/myMoney.jhtml",
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.info(AskActivity.class, t);
						if (!TextUtils.isEmpty(t)) {
							processData(t);
						}
					}

				});
	}

	/**
	 * Code 1 shows the balance; code 100 means the session expired and opens the login screen
	 * without finishing this one; any other code changes nothing.
	 */
	protected void processData(String t) {
		base = GsonUtils.jsonTobean(t, BaseJsonBean.class);
		if (base.success == 1) {
			money.setText("您的可用智慧豆：" + base.data.money);
		} else if (base.success == 100) {
			Toast.makeText(this, "登录超时，请重新登录！", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginRealActivity.class));
		}
	}

	private void initView() {
		userId = SharedPreferencesUtils.getString(this, "userId", "");
		safeKey = SharedPreferencesUtils.getString(this, "safeKey", "");
		findViewById(R.id.ib_qaback).setOnClickListener(this);
		findViewById(R.id.tv_tijiao).setOnClickListener(this);
		money = (TextView) findViewById(R.id.tv_yourtooth);
		tv_warning = (TextView) findViewById(R.id.tv_warning);
		et_desque = (EditText) findViewById(R.id.et_desque);
		final RadioGroup rg_xsfs = (RadioGroup) findViewById(R.id.rg_xsfs);
		final RadioGroup rg_xsfs2 = (RadioGroup) findViewById(R.id.rg_xsfs2);
		rg_xsfs.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck on the other group fires that group's listener with id -1; the -1
				// test and isSelect both make that call return, so only the group the user touched
				// sets the reward.
				if (group !=null && checkedId > -1 && !isSelect) {
					isSelect = true;
					rg_xsfs2.clearCheck();
					isSelect = false;
					switch (checkedId) {
					case R.id.rb_0:
						xsMoney = 0;
						break;
					case R.id.rb_5:
						setXS(5);
						break;
					case R.id.rb_10:
						setXS(10);
						break;
					case R.id.rb_20:
						setXS(20);
						break;
					}

				}
			}

		});
		rg_xsfs2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group !=null && checkedId > -1 && !isSelect) {
					isSelect = true;
					rg_xsfs.clearCheck();
					isSelect = false;
					switch (checkedId) {
					case R.id.rb_30:
						setXS(30);
						break;
					case R.id.rb_50:
						setXS(50);
						break;
					case R.id.rb_70:
						setXS(70);
						break;
					case R.id.rb_100:
						setXS(100);
						break;
					}
				}
			}	
		});

	}

	/**
	 * E.g. a balance of 12 with reward 20 shows the warning and reward 10 hides it; before the
	 * balance arrives the warning is always hidden.
	 */
	protected void setXS(int i) {
		xsMoney = i;
		if (base != null && base.data != null && xsMoney > base.data.money) {
			tv_warning.setVisibility(View.VISIBLE);
		} else {
			tv_warning.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_qaback:
			finish();
			break;
		case R.id.tv_tijiao:
			try {
				// Trimming first makes whitespace-only text encode to an empty string, which the
				// checks below reject.
				content = URLEncoder.encode(et_desque.getText().toString().trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtil.info(AskActivity.class, content+"000");
			// Text without a reward gets the reward prompt, empty text gets the write-something
			// prompt whatever the reward, and only text plus a reward (0 included) reaches
			// sendAsk.
			if (!TextUtils.isEmpty(content) && xsMoney == -1) {
				Toast.makeText(this, "不要小气哦，请选择悬赏分数！", Toast.LENGTH_SHORT).show();
				break;
			}else if(TextUtils.isEmpty(content)){
				Toast.makeText(this, "什么都不写，提交啥啊！", Toast.LENGTH_SHORT).show();
				break;
			}
			sendAsk(content, xsMoney);
			break;
		}
	}

	private void sendAsk(String desque,int money) {
		AjaxParams params = new AjaxParams();
		params.put("memberId", userId);
		params.put("safeKey", safeKey);
		params.put("content", desque);
		// The reward is sent as a decimal string, e.g. 20 becomes "20".
		params.put("reward", money+"");
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("http://203.0.113.10:8080/CyteRen/rest/member/consultation/save.jhtml", params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
					LogUtil.info(AskActivity.class, t);
					processTi(t);
				}	
		}

		});	
	}

	/**
	 * Code 1 confirms and finishes the screen; code 0 shows the server's message and leaves the
	 * screen open; other codes do nothing.
	 */
	protected void processTi(String t) {
		BaseBean  tiBean = GsonUtils.jsonTobean(t, BaseBean.class);
		if(tiBean.success==1){
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			finish();
		}else if(tiBean.success == 0){
			Toast.makeText(this, tiBean.message, Toast.LENGTH_SHORT).show();
		}
	
	}
}

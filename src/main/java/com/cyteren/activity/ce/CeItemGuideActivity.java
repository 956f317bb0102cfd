/*
 * Loads the guide for one category and lets the user start its test. The category id arrives as a
 * String extra and is appended to the guide request. A reply reporting success 1 loads the guide
 * page URL into the WebView, sets the title and shows how many times the test has been taken. The
 * parsed bean is kept in a field so the next button can pass its id and title on to CeWebActivity.
 */
package com.cyteren.activity.ce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyteren.bean.CeItemGuideBean;
import com.cyteren.utils.GsonUtils;
import com.tormedex.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CeItemGuideActivity extends Activity implements View.OnClickListener {

	private WebView wv_ceguide;
	private TextView title, tv_testcons;
	private CeItemGuideBean ceItemGuideBean;
	/**
	 * If the extra is absent this is null, and string concatenation then puts "null" into the
	 * request query.
	 */
	private String ceItemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ceitemguide);
		ceItemId = getIntent().getStringExtra("ceItemId");
		initView();
	}

	private void initView() {
		findViewById(R.id.ib_ceitemback).setOnClickListener(this);
		findViewById(R.id.bt_cenetxt).setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_ceitemtitle);
		tv_testcons = (TextView) findViewById(R.id.tv_testcons);
		wv_ceguide = (WebView) findViewById(R.id.wv_ceguide);
		getWebData();
	}

	private void getWebData() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://203.0.113.10:8080/CyteRen/rest/examine/index.jhtml?categoryId=" + ceItemId, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Empty replies are dropped, so the bean stays null and the next button does
				// nothing.
				if (!TextUtils.isEmpty(t)) {
					processData(t);
				}
			}
		});
	}

	protected void processData(String t) {
		ceItemGuideBean = GsonUtils.jsonTobean(t, CeItemGuideBean.class);
		// With any other success value nothing on screen changes, yet the bean is already stored,
		// so the next button can still proceed if data is present.
		if (ceItemGuideBean.success == 1) {
			wv_ceguide.loadUrl(ceItemGuideBean.data.url);
			title.setText(ceItemGuideBean.data.title);
			tv_testcons.setText("本题库已经被测试"
					+ ceItemGuideBean.data.examineQuantity + "次");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_ceitemback:
			finish();
			break;
		case R.id.bt_cenetxt:
			// guide data not loaded yet, or the server answered without it
			if (ceItemGuideBean == null || ceItemGuideBean.data == null) {
				break;
			}
			Intent intent = new Intent(CeItemGuideActivity.this,
					CeWebActivity.class);
			// The guide's own id, not the incoming category id, is forwarded; CeWebActivity
			// appends it to the test page query.
			intent.putExtra("Id", ceItemGuideBean.data.id + "");
			intent.putExtra("title", ceItemGuideBean.data.title);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}

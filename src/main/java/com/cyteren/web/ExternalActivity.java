/*
 * Displays a web page in a WebView under a header title, both read from the launching intent's
 * "title" and "url" extras, with JavaScript turned on. Links followed inside the page load in the
 * same view, and the back key steps back through the page history before closing the screen.
 */
package com.cyteren.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormedex.R;

/**
 * Shows the page "url" under the title "title"; links open in the same WebView.
 */
public class ExternalActivity extends Activity implements View.OnClickListener {
	private WebView wv_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.tv_webback).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_webtitle)).setText(getIntent().getStringExtra("title"));
		wv_web = (WebView) findViewById(R.id.wv_web);
		wv_web.getSettings().setJavaScriptEnabled(true);
		wv_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true marks the navigation as handled, so the loadUrl above keeps it in
				// this view rather than handing it elsewhere.
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// With no "url" extra, the view stays blank.
		if (url != null) {
			wv_web.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (wv_web.canGoBack()) {
			wv_web.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

/*
 * Runs a category test as a web page and lets the user share its result. The id and title extras
 * build the test page URL and the header. A progress dialog opened at start is closed from
 * onPageFinished. The WebView client keeps followed links inside this view and shows the share
 * text only while the link being followed contains "result.jhtml". Sharing sends the item title
 * together with whatever URL the WebView currently shows.
 */
package com.cyteren.activity.ce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.cyteren.utils.PromptManager;
import com.tormedex.R;
import com.tormedex.wxapi.YouMengUtils;

public class CeWebActivity extends Activity implements View.OnClickListener {

	private WebView wvArticle;
	private WebSettings settings;
	private String ceItemId;
	private TextView title;
	private String itemTitle;
	/**
	 * Share service instance held for the activity's lifetime and configured again on each share
	 * tap.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_cecontent);
		ceItemId = getIntent().getStringExtra("Id");
		itemTitle = getIntent().getStringExtra("title");
		PromptManager.showProgressDialog(this);
		findViewById(R.id.ib_cegoback).setOnClickListener(this);
		final TextView tv_ceshare = (TextView) findViewById(R.id.tv_ceshare);
		tv_ceshare.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_cetitle);
		wvArticle = (WebView) findViewById(R.id.wv_ceticle);
		settings = wvArticle.getSettings();
		settings.setJavaScriptEnabled(true);
		wvArticle.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checked for each followed link: a link to a result page reveals the share
				// control, and any other link hides it again.
				if (url
						.indexOf("result.jhtml") != -1) {
					tv_ceshare.setVisibility(View.VISIBLE);
				} else {
					tv_ceshare.setVisibility(View.GONE);
				}
				view.loadUrl(url);
				// Returning true after loading the URL itself keeps navigation inside this WebView
				// instead of handing it to another app.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Called for every finished page, so later navigations also try to close the
				// dialog, which is shown only once in onCreate.
				PromptManager.closeProgressDialog();
			}
		});
		title.setText(itemTitle);
		wvArticle
				.loadUrl("http://203.0.113.10:8080/CyteRen/mobile/examine/test.jhtml?categoryId="
						+ ceItemId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_cegoback:
			finish();
			break;
		case R.id.tv_ceshare:
			shareCe();
			break;
		default:
			break;
		}
	}

	private void shareCe() {
		YouMengUtils.getYouMeng(this);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);
		mController.openShare(this, false);
		// Read at tap time, so the shared link is the page the user is on when tapping share.
		String targetUrl = wvArticle.getUrl();
		UMImage umImage = new UMImage(this, R.drawable.ic_launcher);
		umImage.setTitle(itemTitle);
		umImage.setTargetUrl(targetUrl);
		mController.setShareContent(itemTitle + "\n," + targetUrl);
		mController.setShareMedia(umImage);

	}
}

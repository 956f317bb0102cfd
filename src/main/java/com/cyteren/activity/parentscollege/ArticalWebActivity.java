/*
 * Shows one article, loaded by the id in the "urlID" extra, in a WebView with its title, like
 * count and comment count. It also offers like, collect, comment and share actions. onCreate shows
 * a progress dialog and requests the article detail; processWebData fills the header and loads the
 * article's url, and the dialog closes when that page finishes or the detail request fails. Like
 * and collect post the member credentials with the id and share processData for the result, where
 * type 1 also bumps the like count. Share fetches share data and opens the Umeng share panel;
 * comment opens ArticalPingLunActivity with the same id.
 */
package com.cyteren.activity.parentscollege;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.bean.ArticleContextBean;
import com.cyteren.bean.BaseJsonBean;
import com.cyteren.bean.ShareBean;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.PromptManager;
import com.cyteren.utils.UserInfosUtils;
import com.tormedex.R;
import com.tormedex.wxapi.YouMengUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 文章内容WebActivity
 */
public class ArticalWebActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private String urlId;
	public TextView tv_dzcs;
	private TextView tv_plcs;
	/**
	 * Set only by processWebData; processData reads its praise count after a like.
	 */
	private ArticleContextBean articleContextBean;
	/**
	 * Umeng share service obtained under the "com.umeng.share" descriptor and configured in
	 * processShareData.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		urlId = getIntent().getStringExtra("urlID");
		setContentView(R.layout.wb_articlecontent);
		// Stays open until the article page finishes loading in the WebView or the detail request
		// fails.
		PromptManager.showProgressDialog(this);
		title = (TextView) findViewById(R.id.tv_articletitle);
		tv_dzcs = (TextView) findViewById(R.id.tv_articledacs);
		tv_plcs = (TextView) findViewById(R.id.tv_articlepls);
		findViewById(R.id.ib_articlegoback).setOnClickListener(this);
		findViewById(R.id.bt_articledianzan).setOnClickListener(this);
		findViewById(R.id.bt_articlepinglun).setOnClickListener(this);
		findViewById(R.id.bt_articleshoucang).setOnClickListener(this);
		findViewById(R.id.bt_articleshare).setOnClickListener(this);
		FinalHttp fh = new FinalHttp();
		// urlId is appended to the query unencoded.
		fh.get("http://203.0.113.10:8080/CyteRen/rest/" + "article/detail.jhtml?id=" + urlId,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (!TextUtils.isEmpty(result)) {
							processWebData(result);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						PromptManager.closeProgressDialog();
					}

				});

	}

	protected void processWebData(String result) {
		articleContextBean = GsonUtils.jsonTobean(result,
				ArticleContextBean.class);
		WebView wv = (WebView) findViewById(R.id.wv_article);
		// Every link clicked inside the article is loaded in this same WebView; returning true
		// tells the WebView the URL has been handled here.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
	
				super.onPageFinished(view, url);
				PromptManager.closeProgressDialog();
			}
		});
		title.setText(articleContextBean.data.title);
		// The counts are concatenated with "" so the String overload of setText is used rather
		// than setText(int), which would look up a resource id.
		tv_dzcs.setText(articleContextBean.data.praises + "");
		tv_plcs.setText(articleContextBean.data.reviewQuantity + "");
		wv.loadUrl(articleContextBean.data.url);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_articlegoback:
			finish();
			break;
		case R.id.bt_articledianzan:
			// 点赞
			dianZan();
			break;
		case R.id.bt_articlepinglun:
			// The article id is passed under "objectId", the key ArticalPingLunActivity reads.
			Intent i = new Intent(this, ArticalPingLunActivity.class);
			i.putExtra("objectId", urlId);
			startActivity(i);
			break;
		case R.id.bt_articleshoucang:
			shouCang();
			break;
		case R.id.bt_articleshare:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * Collect request; its result goes to processData with type 3, which has no extra handling
	 * beyond the shared result codes.
	 */
	private void shouCang() {
		AjaxParams params = new AjaxParams();
		UserKeyAndId keyAndId = UserInfosUtils.getUserKey(this);
		params.put("memberId", keyAndId.memberId);
		params.put("safeKey", keyAndId.safeKey);
		params.put("id", urlId);
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/" + "member/article/collect.jhtml", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (!TextUtils.isEmpty(result)) {
							processData(result, 3);
						}
					}

				});

	}

	/**
	 * Uses only urlId and sends no member credentials, so sharing does not depend on the detail
	 * load or on login.
	 */
	private void share() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sharetype", "article");
		params.put("objectid", urlId);// 文章详情没有取到时也能分享
		fh.post("http://203.0.113.10:8080/CyteRen/rest/" + "share.jhtml", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (!TextUtils.isEmpty(result)) {
							processShareData(result);
						}
					}
				});

	}

	protected void processShareData(String result) {
		LogUtil.info(ArticalWebActivity.class, result);
		ShareBean bean = GsonUtils.jsonTobean(result, ShareBean.class);

		YouMengUtils.getYouMeng(this);

		// Sets the order of platforms in the share panel: WeChat, QQ, Tencent Weibo, then Sina.
		mController
				.getConfig()
				.setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,
						SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);
		// The panel is opened before the share text and image below are set on the controller.
		mController.openShare(this, false);
		// 设置分享图片, 参数2为图片的url地址
		UMImage umImage = new UMImage(this, bean.data.image);
		umImage.setTitle(bean.data.title +"");
		umImage.setTargetUrl(bean.data.url);
		
		// Share text is the keyword, a newline, a comma, then the article URL.
		mController.setShareContent(bean.data.keyword+ "\n,"+ bean.data.url);
		mController.setShareMedia(umImage);
	}

	private void dianZan() {
		AjaxParams params = new AjaxParams();
		UserKeyAndId keyAndId = UserInfosUtils.getUserKey(this);
		params.put("memberId", keyAndId.memberId);
		params.put("safeKey", keyAndId.safeKey);
		params.put("id", urlId);
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/" + "member/article/praise.jhtml", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (!TextUtils.isEmpty(result)) {
							processData(result, 1);
						}
					}
				});

	}

	/**
	 * type identifies the action: 1 for like, 3 for collect. A null parse result is ignored.
	 */
	protected void processData(String result, int type) {
		LogUtil.info(ArticalWebActivity.class, result);
		BaseJsonBean bean = GsonUtils.jsonTobean(result, BaseJsonBean.class);
		if (bean != null) {
			// Same codes as the comment screen: 100 opens login with isStartIndex false, 0 and 1
			// show the server message.
			if (bean.success == 100) {
				Intent intent = new Intent(this, LoginRealActivity.class);
				intent.putExtra("isStartIndex", false);
				startActivity(intent);
			} else if (bean.success == 0) {
				Toast.makeText(this, bean.message, Toast.LENGTH_SHORT).show();
			} else if (bean.success == 1) {
				Toast.makeText(this, bean.message, Toast.LENGTH_SHORT).show();
				if (type == 1) {
					// Adds one to the count fetched at load without storing it. Example: praises
					// 12 shows 13, and a second successful like still shows 13.
					tv_dzcs.setText((articleContextBean.data.praises + 1) + "");
				}
			}
		}
	}
}

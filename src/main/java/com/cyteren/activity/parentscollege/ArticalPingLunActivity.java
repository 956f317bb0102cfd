/*
 * Shows the paged comment list for one article and lets the user post a comment or a reply to a
 * comment. onCreate reads the article id from the "objectId" extra, and initView starts the first
 * fetch. Pull-down resets to page 1 and sets isRefresh; pull-up advances pageNumber. Every fetch
 * goes through getWebData into processArticleData, which replaces or extends the list backing
 * ArticleHFAdapter. The adapter calls setReplyId to choose which comment the next post answers;
 * sendArcticlePL posts the text with that id, and processHFResault resets replyId and reloads page
 * 1 on success.
 */
package com.cyteren.activity.parentscollege;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.bean.BaseJsonBean;
import com.cyteren.bean.HuiFuTieBean;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.PromptManager;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 文章评论页面
 *
 */
public class ArticalPingLunActivity extends Activity implements View.OnClickListener {
	public EditText et_pl;
	private PullToRefreshListView articlerflv;
	private HuiFuTieBean articlePingLunBean;
	private String objectId;
	/**
	 * Static, so one value is shared by every instance of this activity. It decides whether
	 * processArticleData replaces or appends, and whether a failed load rolls pageNumber back.
	 */
	public static boolean isRefresh = false;
	/**
	 * One-based page index sent to the server; a pull-up increments it before fetching and a
	 * failed pull-up decrements it again, so the next pull-up asks for the same page.
	 */
	public int pageNumber = 1;
	/**
	 * This one list object is handed to the adapter and only mutated in place, never reassigned,
	 * so notifyDataSetChanged sees new items.
	 */
	private List<HuiFuTieBean.Content> list = new ArrayList<HuiFuTieBean.Content>();
	private ArticleHFAdapter arthfAdapter;
	/**
	 * -1 marks a top-level comment; any other value is a comment id set through setReplyId and
	 * sent as the replyId parameter.
	 */
	private int replyId=-1;
	/**
	 * Holds the URL-encoded text of the last comment sent.
	 */
	private String content;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articlepinglun);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		objectId = getIntent().getStringExtra("objectId");
		initView();
	}

	private void initView() {
		// Starts loading page pageNumber, which is 1 at this point, before the list view below is
		// looked up.
		getWebData();

		findViewById(R.id.ib_articleplback).setOnClickListener(this);
		findViewById(R.id.bt_sendarticlepl).setOnClickListener(this);
		et_pl = (EditText) findViewById(R.id.et_articleplinfos);

		articlerflv = (PullToRefreshListView) findViewById(R.id.rflv_articlepllist);
		articlerflv.setPullLoadEnabled(true);
		articlerflv.setScrollLoadEnabled(true);
		articlerflv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				pageNumber = 1;
				getWebData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				// Example: after pages 1 and 2 have loaded, this asks for page 3.
				pageNumber++;
				getWebData();
			}
		});
		String data = CommonUtil.getStringDate();
		articlerflv.setLastUpdatedLabel(data);

	}

	private void getWebData() {
		FinalHttp fh = new FinalHttp();
		// objectId and pageNumber are concatenated into the query string as they are; desc=true is
		// always sent.
		fh.get("http://203.0.113.10:8080/CyteRen/rest/" + "review/list.jhtml?"
				+ "type=article&objectId=" + objectId + "&desc=true&pageNumber="
				+ pageNumber, new AjaxCallBack<String>() {
			public void onSuccess(String result) {
				super.onSuccess(result);
				LogUtil.info(ArticalPingLunActivity.class, result);
				if (!TextUtils.isEmpty(result)) {
					processArticleData(result);
				} else {
					// An empty body is handled like a network failure, so a pull-up's page is
					// rolled back and the loading indicators stop.
					onFailure(null, 0, null);
				}
			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!isRefresh) {
					pageNumber--;// 这一页没有取到，下次上拉再取
				}
				// Both completion calls are made because the code does not track which gesture
				// started the request.
				articlerflv.onPullDownRefreshComplete();
				articlerflv.onPullUpRefreshComplete();
			};

		});
	}

	private void processArticleData(String result) {
		// A success value other than 1 leaves the list untouched, but the paging check and
		// completion calls below still run.
		articlePingLunBean = GsonUtils.jsonTobean(result, HuiFuTieBean.class);
		if (articlePingLunBean.success == 1) {
			// 解析数据并且显示在页面
			if (articlePingLunBean.data.content != null&&articlePingLunBean.data.content.size() > 0) {
				// A refresh clears first so only page 1 remains; a pull-up appends, e.g. 20 items
				// plus 20 more gives 40 rows.
				if (isRefresh) {
					list.clear();
					list.addAll(articlePingLunBean.data.content);
				} else {
					list.addAll(articlePingLunBean.data.content);
				}
				// The adapter is created lazily on the first non-empty page and bound to the inner
				// ListView; later pages only notify it.
				if (arthfAdapter == null) {
					arthfAdapter = new ArticleHFAdapter(this, list);
					articlerflv.getRefreshableView().setAdapter(arthfAdapter);
				} else {
					arthfAdapter.notifyDataSetChanged();
				}
			}
		}
		// a full page of 20 means there may be more to load
		if (articlePingLunBean.data != null && articlePingLunBean.data.content != null && articlePingLunBean.data.content.size() == 20) {
			// Example: a page of 20 keeps pull-up loading enabled, while a page of 7 or an empty
			// page turns it off.
			articlerflv.setHasMoreData(true);
		} else {
			articlerflv.setHasMoreData(false);
		}
		articlerflv.onPullDownRefreshComplete();
		articlerflv.onPullUpRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_articleplback:
			finish();
			break;
		case R.id.bt_sendarticlepl:
			// 发送评论内容
			String plContent = et_pl.getText().toString().trim();
			// Text is trimmed first, so input of only spaces is rejected with a toast instead of
			// being sent.
			if (!TextUtils.isEmpty(plContent)) {
				sendArcticlePL(plContent);
			}else{
				Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void sendArcticlePL(String plContent) {
		try {
			// The text is URL-encoded here, and ArticleHFAdapter URL-decodes it for display. If
			// encoding throws, content keeps its previous value.
			content = URLEncoder.encode(plContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UserKeyAndId keyAndId = UserInfosUtils.getUserKey(this);
		AjaxParams params = new AjaxParams();
		params.put("safeKey", keyAndId.safeKey);
		params.put("memberId", keyAndId.memberId);
		params.put("content", content);
		params.put("type", "article");
		// Sent as a string; "-1" for a top-level comment.
		params.put("replyId", replyId+"");
		params.put("objectId",objectId);
		Log.i("111", "CONTENT:"+content+"objectId:"+objectId+"replyId:"+replyId);
		FinalHttp http = new FinalHttp();
		http.post("http://203.0.113.10:8080/CyteRen/rest/" + "member/review/save.jhtml", params,
				new AjaxCallBack<String>() {
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogUtil.info(AskListActivity.class, strMsg + "");
						PromptManager.closeProgressDialog();
					};

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog shown here is closed in onFailure or at the end of
						// processHFResault.
						PromptManager.showProgressDialog(ArticalPingLunActivity.this);
					}

					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.i("111", t);
						if (!TextUtils.isEmpty(t)) {
							processHFResault(t);
						}
					};

				});

	}

	protected void processHFResault(String t) {
		BaseJsonBean bean = GsonUtils.jsonTobean(t, BaseJsonBean.class);
		// Result codes: 100 opens LoginRealActivity with isStartIndex false, 0 shows the server
		// message, and 1 shows the message and resets the form.
		if (bean.success == 100) {
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		} else if (bean.success == 0) {
			Toast.makeText(this, bean.message, Toast.LENGTH_SHORT).show();
		} else if (bean.success == 1) {
			Toast.makeText(this, bean.message, Toast.LENGTH_SHORT).show();
			// After a successful post, the next post is top-level again, the input is cleared, and
			// page 1 is reloaded.
			replyId = -1;
			et_pl.setText("");
			pageNumber = 1;
			getWebData();
			isRefresh = true;
			imm.hideSoftInputFromWindow(et_pl.getWindowToken(), 0);
		}
		// Runs for every parsed response, whatever its code.
		PromptManager.closeProgressDialog();
		
	}


	/**
	 * Called by ArticleHFAdapter when a row's reply icon is tapped; it only records the target,
	 * and the post happens on the send button.
	 */
	public void setReplyId(int replyId) {
		this.replyId = replyId;
		
	}

}

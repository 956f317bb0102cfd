/*
 * Shows one consultation question and its paged replies in a pull-to-refresh list, and lets the
 * signed-in member reply to, collect, share or report it. onCreate reads the question id and two
 * display flags from the intent and the stored userId and safeKey. It then starts two independent
 * GETs: the question detail, which fills the title and the header row, and the first reply page,
 * which builds the adapter. Both responses write to the same contents list and adapter. Paging
 * state lives in pageNumber and isRefresh, which the pull listeners set before each fetch and
 * which the failure and parse paths read back.
 */
package com.cyteren.activity.qa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.bean.AskListBean;
import com.cyteren.bean.AskListBean.Content;
import com.cyteren.bean.BaseBean;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.QAUserInfoBean;
import com.cyteren.bean.ShareBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.PromptManager;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.PopMenu;
import com.cyteren.view.PopMenu.OnItemClickListener;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;
import com.tormedex.wxapi.YouMengUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AskListActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Question detail parsed from the detail response; null until that response arrives, and
	 * passed to the adapter for the header row.
	 */
	private QAUserInfoBean qaBean;
	private TextView tv_user;
	private PullToRefreshListView rflv_asklist;
	private String askUserName;
	/**
	 * 1-based page of replies last requested; it is incremented before a load-more and rolled back
	 * when that request fails.
	 */
	private int pageNumber = 1;
	/**
	 * True when the pending reply response should replace contents rather than append to them.
	 */
	private boolean isRefresh = false;
	private AskListBean askListBean;
	/**
	 * Shared with the adapter by reference, so it is changed in place and then the adapter is
	 * notified.
	 */
	private List<Content> contents = new ArrayList<Content>();
	private AskListAdapter askListAdapter;
	private String qaId;
	private String safeKey;
	private String userId;
	private EditText et_askhfinfos;
	/**
	 * URL-encoded reply text, rebuilt from the input box on each send click.
	 */
	private String hfInfos;
	private InputMethodManager imm;
	private PopMenu popMenu;
	private String askId;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Intent flag passed to the adapter: whether reply rows may offer the adopt action.
	 */
	private boolean isShowCaiNai = false;
	private boolean isResolved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asklist);
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		popMenu = new PopMenu(this);
		// Menu indices 0, 1 and 2 follow this order in onItemClick.
		popMenu.addItems(new String[] { "收藏", "分享", "举报" });
		popMenu.setOnItemClickListener(this);
		qaId = getIntent().getStringExtra("qaId");
		isShowCaiNai = getIntent().getBooleanExtra("isShowCaiNai", false);
		isResolved = getIntent().getBooleanExtra("isResolved", false);
		// Both values are empty strings when nothing is stored; the send button checks them before
		// posting.
		userId = SharedPreferencesUtils.getString(AskListActivity.this,
				"userId", "");
		safeKey = SharedPreferencesUtils.getString(AskListActivity.this,
				"safeKey", "");
		getUserInfos();
		initView();
		YouMengUtils.getYouMeng(this);
	}

	private void initView() {
		// The first load omits pageNumber, as pull-down does, while pageNumber is still 1.
		getWebData("http://203.0.113.10:8080/CyteRen/rest/consultationReply/list.jhtml"
				+ "?consultationId=" + qaId);
		findViewById(R.id.ib_asklistback).setOnClickListener(this);
		findViewById(R.id.tv_tijiao).setOnClickListener(this);
		findViewById(R.id.bt_sendaskhf).setOnClickListener(this);
		tv_user = (TextView) findViewById(R.id.tv_userask);
		et_askhfinfos = (EditText) findViewById(R.id.et_askhfinfos);
		rflv_asklist = (PullToRefreshListView) findViewById(R.id.rflv_asklist);
		rflv_asklist.setPullLoadEnabled(true);
		rflv_asklist.setScrollLoadEnabled(true);
		rflv_asklist
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down goes back to page 1 and marks the response as a replacement
						// for the list.
						isRefresh = true;
						pageNumber = 1;
						getWebData("http://203.0.113.10:8080/CyteRen/rest/consultationReply/list.jhtml"
								+ "?consultationId=" + qaId);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Load-more appends the next page; if the request fails, getWebData
						// decrements pageNumber again, e.g. from 3 back to 2.
						isRefresh = false;
						pageNumber++;
						getWebData("http://203.0.113.10:8080/CyteRen/rest/consultationReply/list.jhtml"
								+ "?consultationId=" + qaId + "&pageNumber="
								+ pageNumber);
					}
				});
		String data = CommonUtil.getStringDate();
		rflv_asklist.setLastUpdatedLabel(data);
	}

	private void getUserInfos() {
		FinalHttp http = new FinalHttp();
		http.get("http://203.0.113.10:8080/CyteRen/rest/consultation/detail.jhtml" + "?id=" + qaId,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t)) {
							processUserInfoData(t);
						}
					}
				});
	}

	/**
	 * The title is set only when the response has success 1 and a non-empty member name. If a
	 * reply page has already built the adapter, a new adapter is made with qaBean so the header
	 * row shows the detail data. If no adapter exists yet, processData later builds it with the
	 * qaBean that is set by then.
	 */
	protected void processUserInfoData(String t) {
		qaBean = GsonUtils.jsonTobean(t, QAUserInfoBean.class);
		if (qaBean != null && qaBean.success == 1
				&& !TextUtils.isEmpty(qaBean.data.member.name)) {
			tv_user.setText(qaBean.data.member.name + " 的提问");
		}
		if (askListAdapter != null) {
			askListAdapter = new AskListAdapter(this, contents, qaBean,
					isShowCaiNai, isResolved, qaId);
			rflv_asklist.getRefreshableView().setAdapter(askListAdapter);
		}
	}

	/**
	 * Shows a progress dialog for each request. On failure it undoes a load-more increment (but
	 * not a pull-down) and ends both refresh indicators. On a non-empty success body it hands the
	 * page to processData.
	 */
	private void getWebData(final String getAsks) {
		FinalHttp http = new FinalHttp();
		http.get(getAsks, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				PromptManager.showProgressDialog(AskListActivity.this);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!isRefresh) {
					pageNumber--;
				}
				rflv_asklist.onPullDownRefreshComplete();
				rflv_asklist.onPullUpRefreshComplete();
				PromptManager.closeProgressDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					processData(t);
					LogUtil.info(AskAndAnswerActivity.class, t);
				}
				PromptManager.closeProgressDialog();
			}
		});

	}

	/**
	 * With success 1 and non-null content, the page either replaces contents (pull-down, after a
	 * posted reply) or is appended to it (first load, load-more). The adapter is created on the
	 * first successful page and is only notified after that. Both refresh indicators are completed
	 * whatever the result.
	 */
	protected void processData(String t) {
		askListBean = GsonUtils.jsonTobean(t, AskListBean.class);
		if (askListBean.success == 1 && askListBean.data.content != null) {
			if (isRefresh) {
				contents.clear();
				contents.addAll(askListBean.data.content);
			} else {
				contents.addAll(askListBean.data.content);
			}
			if (askListAdapter == null) {
				askListAdapter = new AskListAdapter(this, contents, qaBean,
						isShowCaiNai, isResolved, qaId);
				rflv_asklist.getRefreshableView().setAdapter(askListAdapter);
			} else {
				askListAdapter.notifyDataSetChanged();
			}
			// A full page means more may follow: 20 replies keep load-more enabled, while 7 mark
			// the end of the list.
			if (askListBean.data.content.size() == 20) {
				rflv_asklist.setHasMoreData(true);
			} else {
				rflv_asklist.setHasMoreData(false);
			}
			PromptManager.closeProgressDialog();
		}
		rflv_asklist.onPullDownRefreshComplete();
		rflv_asklist.onPullUpRefreshComplete();

	}

	/**
	 * Lets other code redraw the rows after contents changes; it does nothing before the first
	 * page has built the adapter.
	 */
	public void updataAdapter() {
		if (askListAdapter != null) {
			askListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Back finishes the screen, the menu anchor opens the popup below itself, and send checks the
	 * session and the text before posting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_asklistback:
			finish();
			break;
		case R.id.tv_tijiao:
			popMenu.showAsDropDown(v);
			break;
		case R.id.bt_sendaskhf:// 回复提问
			// Input that is only whitespace trims to an empty string, encodes to an empty string
			// and is rejected below.
			try {
				hfInfos = URLEncoder.encode(et_askhfinfos.getText().toString()
						.trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A missing stored key or id means there is no session, so the member is sent to login
			// with isStartIndex false instead of posting.
			if (TextUtils.isEmpty(safeKey) || TextUtils.isEmpty(userId)) {
				Toast.makeText(AskListActivity.this, "登陆超时请重新登录！",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, LoginRealActivity.class);
				intent.putExtra("isStartIndex", false);
				startActivity(intent);
			} else {
				if (!TextUtils.isEmpty(hfInfos)) {
					sendHFTW();
				} else {
					Toast.makeText(AskListActivity.this, "回复内容不能为空！",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the reply with the session key, member id, encoded text and question id. The dialog
	 * opened here is closed by the failure handler or by processHFResault.
	 */
	private void sendHFTW() {
		PromptManager.showProgressDialog(AskListActivity.this);
		AjaxParams params = new AjaxParams();
		params.put("safeKey", safeKey);
		params.put("memberId", userId);
		params.put("content", hfInfos);
		params.put("consultationId", qaId);
		FinalHttp http = new FinalHttp();
		http.post("http://203.0.113.10:8080/CyteRen/rest/member/consultationReply/save.jhtml",
				params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						PromptManager.closeProgressDialog();
						LogUtil.info(AskListActivity.class, String.valueOf(strMsg));
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.i("111", t);
						if (!TextUtils.isEmpty(t)) {
							processHFResault(t);
						}
					}
				});
	}

	/**
	 * Result codes: 1 clears the input, reloads page 1 and hides the keyboard; 0 shows the server
	 * message; 100 reports an expired session and opens login.
	 */
	protected void processHFResault(String t) {
		BaseBean hfResaultBean = GsonUtils.jsonTobean(t, BaseBean.class);
		if (hfResaultBean.success == 1) {// 回复成功
			et_askhfinfos.setText("");
			getWebData("http://203.0.113.10:8080/CyteRen/rest/consultationReply/list.jhtml"
					+ "?consultationId=" + qaId);
			// This is set after getWebData is called but before its asynchronous response is
			// handled, so processData replaces the list rather than appending to it.
			isRefresh = true;
			imm.hideSoftInputFromWindow(et_askhfinfos.getWindowToken(), 0);
			PromptManager.closeProgressDialog();
		} else if (hfResaultBean.success == 0) {
			PromptManager.closeProgressDialog();
			Toast.makeText(AskListActivity.this, hfResaultBean.message,
					Toast.LENGTH_SHORT).show();
		} else if (hfResaultBean.success == 100) {
			PromptManager.closeProgressDialog();
			Toast.makeText(AskListActivity.this, "登陆超时，请重新登录！",
					Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginRealActivity.class));
		}
	}

	@Override
	public void onItemClick(int index) {
		switch (index) {
		case 0://收藏
			shouCang();
			break;
		case 1://分享
			shareSC();
			break;
		case 2://举报
			juBao();
			break;
		}
	}

	/**
	 * Reports the question with type consultation, reading the session values again from
	 * preferences; the response goes through the same handling as collect.
	 */
	private void juBao() {
		AjaxParams params = new AjaxParams();
		params.put("id", qaId);
		params.put("type", "consultation");
		params.put("memberId", SharedPreferencesUtils.getString(
				AskListActivity.this, "userId", ""));
		params.put("safeKey", SharedPreferencesUtils.getString(
				AskListActivity.this, "safeKey", ""));
		FinalHttp http = new FinalHttp();
		http.post("http://203.0.113.10:8080/CyteRen/rest/member/inform.jhtml", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.info(AllTieInfosActivity.class, "举报："
								+ t);
						if (!TextUtils.isEmpty(t)) {
							processSCData(t);
						}
					}
				});

	}

	/**
	 * Requests share metadata for this question without session parameters; processShareData then
	 * opens the share panel.
	 */
	private void shareSC() {
		AjaxParams params = new AjaxParams();
		params.put("sharetype", "question");
		params.put("objectid", qaId + "");

		FinalHttp f = new FinalHttp();
		f.post("http://203.0.113.10:8080/CyteRen/rest/share.jhtml", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t)) {
							processShareData(t);
						}
					}
				});

	}

	/**
	 * Opens the share panel, then sets the text and image from the server's title, url, image and
	 * keyword fields. The text is the keyword and the url joined by a newline followed by a comma.
	 */
	protected void processShareData(String t) {
		LogUtil.info(ArticalWebActivity.class, t);
		ShareBean shareBean = GsonUtils.jsonTobean(t, ShareBean.class);
		YouMengUtils.getYouMeng(this);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);
		mController.openShare(this, false);
		UMImage umImage = new UMImage(this, shareBean.data.image);
		umImage.setTitle(shareBean.data.title + "");
		umImage.setTargetUrl(shareBean.data.url);
		mController.setShareContent(shareBean.data.keyword + "\n,"
				+ shareBean.data.url);
		LogUtil.info(AskListActivity.class,
				"askshare:" + shareBean.data.url);
		mController.setShareMedia(umImage);
	}

	/**
	 * Collects the question for the member, using session values read from preferences.
	 */
	private void shouCang() {
		AjaxParams params = new AjaxParams();
		params.put("id", qaId);
		params.put("memberId",
				SharedPreferencesUtils.getString(AskListActivity.this,
						"userId", ""));
		params.put("safeKey",
				SharedPreferencesUtils.getString(AskListActivity.this,
						"safeKey", ""));
		FinalHttp scHttp = new FinalHttp();
		scHttp.post("http://203.0.113.10:8080/CyteRen/rest/member/consultation/collect.jhtml",
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t)) {
							processSCData(t);
						}
					}
				});
	}

	/**
	 * Used by both collect and report: 100 opens login with isStartIndex false, and 0 and 1 both
	 * show the server's message.
	 */
	protected void processSCData(String t) {
		BaseStringBean baseBean = GsonUtils
				.jsonTobean(t, BaseStringBean.class);
		if (baseBean.success == 100) {
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		} else if (baseBean.success == 0) {
			Toast.makeText(AskListActivity.this, baseBean.message,
					Toast.LENGTH_SHORT).show();
		} else if (baseBean.success == 1) {
			Toast.makeText(AskListActivity.this, baseBean.message,
					Toast.LENGTH_SHORT).show();
		}

	}
}

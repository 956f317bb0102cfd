/*
 * Shows the question list under three tabs (all, unsolved, highest reward) with pull-down reload
 * and pull-up paging. Every load goes through initWebData, whose reply reaches processData; the
 * shared flags pageNumber, currentItem and isRefresh decide the URL and whether the reply replaces
 * or extends contents. The adapter wraps contents itself, so changing the list and calling
 * notifyDataSetChanged updates the rows. Tapping a row opens that question's detail screen, and
 * the ask button opens AskActivity.
 */
package com.cyteren.activity.qa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.cyteren.bean.QAListBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.PromptManager;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AskAndAnswerActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * Page of the list last requested; reset to 1 on reload or tab change and raised by one on
	 * each pull-up.
	 */
	private int pageNumber = 1;
	private PullToRefreshListView rflv_ask;
	private QAListBean qaBean;
	private List<QAListBean.Consultation> contents = new ArrayList<QAListBean.Consultation>();
	/**
	 * Active tab: 0 all, 1 unsolved, 2 highest; it picks the type parameter for every request.
	 */
	private int currentItem;
	/**
	 * True means the next reply replaces contents; false means it is appended as a further page.
	 */
	public static boolean isRefresh = false;
	private AskAndAnswerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除默认的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 获取布局文件的映射对象
		setContentView(R.layout.activity_askandanswer);
		// 初始化控件
		initView();

	}

	private void initView() {
		findViewById(R.id.ib_askback).setOnClickListener(this);
		findViewById(R.id.tv_ask).setOnClickListener(this);
		rflv_ask = (PullToRefreshListView) findViewById(R.id.rflv_ask);
		rflv_ask.setPullLoadEnabled(true);
		rflv_ask.setScrollLoadEnabled(true);
		rflv_ask.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				pageNumber = 1;
				// Reload re-requests the first page of the active tab; the URL carries no
				// pageNumber, unlike the pull-up request.
				if (currentItem == 0) {
					initWebData("http://203.0.113.10:8080/CyteRen/rest/consultation/list.jhtml");
				} else if (currentItem == 1) {
					initWebData("http://203.0.113.10:8080/CyteRen/rest/consultation/list.jhtml?type=unsolved");
				} else if (currentItem == 2) {
					initWebData("http://203.0.113.10:8080/CyteRen/rest/consultation/list.jhtml?type=highest");
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				// The page is raised before the request and lowered again in onFailure; e.g. on
				// tab 1 at page 2 this asks for pageNumber=3&type=unsolved.
				pageNumber++;
				initWebData("http://203.0.113.10:8080/CyteRen/rest/consultation/list.jhtml?pageNumber="
						+ pageNumber + (currentItem == 1 ? "&type=unsolved" : currentItem == 2 ? "&type=highest" : ""));
			}
		});
		rflv_ask.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {
					private QAListBean.Consultation content;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// When the list has a header the click position is shifted by one so it
						// indexes contents rather than the header.
						if (rflv_ask.getRefreshableView()
								.getHeaderViewsCount() > 0) {
							content = contents.get(position - 1);
						} else {
							content = contents.get(position);
						}
						Intent intent = new Intent(
								AskAndAnswerActivity.this,
								AskListActivity.class);
						// The id is passed as a string, next to whether the question is resolved
						// and a false isShowCaiNai flag.
						intent.putExtra("qaId", content.id + "");
						intent.putExtra("isResolved", content.resolved);
						intent.putExtra("isShowCaiNai", false);
						startActivity(intent);
						adapter.notifyDataSetChanged();
					}
				});
		String data = CommonUtil.getStringDate();
		rflv_ask.setLastUpdatedLabel(data);
		// 初始化后台数据
		final RadioGroup rb_ask = (RadioGroup) findViewById(R.id.rg_ask);
		// Checked before the listener is attached, so it does not fire; the first page is loaded
		// by the direct call below.
		rb_ask.check(R.id.rb_askall);
		initWebData("http://203.0.113.10:8080/CyteRen/rest/consultation/list.jhtml");
		rb_ask.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_askall:
					pageNumber = 1;
					currentItem = 0;
					// Dropping the adapter makes processData build a new one over the same
					// contents list for the new tab.
					adapter = null;
					isRefresh = true;
					initWebData("http://203.0.113.10:8080/CyteRen/rest/consultation/list.jhtml?pageNumber="
							+ pageNumber);
					break;
				case R.id.rb_nodo:
					pageNumber = 1;
					currentItem = 1;
					adapter = null;
					isRefresh = true;
					initWebData("http://203.0.113.10:8080/CyteRen/rest/consultation/list.jhtml?type=unsolved");
					break;
				case R.id.rb_top:
					pageNumber = 1;
					currentItem = 2;
					adapter = null;
					isRefresh = true;
					initWebData("http://203.0.113.10:8080/CyteRen/rest/consultation/list.jhtml?type=highest");
					break;
				}
			}
		});

	}

	/**
	 * Shows a progress dialog on start and closes it on both success and failure; only a non-empty
	 * reply is parsed.
	 */
	private void initWebData(String url) {
		FinalHttp http = new FinalHttp();
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				PromptManager.showProgressDialog(AskAndAnswerActivity.this);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					processData(t);
				}
				PromptManager.closeProgressDialog();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only a failed pull-up undoes its page increase, so the next pull-up asks for the
				// same page again.
				if (!isRefresh) {
					pageNumber--;
				}
				rflv_ask.onPullDownRefreshComplete();
				rflv_ask.onPullUpRefreshComplete();
				PromptManager.closeProgressDialog();
			}
		});
	}

	protected void processData(String t) {
		qaBean = GsonUtils.jsonTobean(t, QAListBean.class);
		if (qaBean.success == 1) {
			if (qaBean.data.content != null) {
				// Replace on reload or tab change, append on pull-up; on the first load contents
				// is still empty.
				if (isRefresh) {
					// 添加数据
					contents.clear();
					contents.addAll(qaBean.data.content);
				} else {
					contents.addAll(qaBean.data.content);
				}
				if (adapter == null) {
					adapter = new AskAndAnswerAdapter(this, contents);
					rflv_ask.getRefreshableView().setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// The server's page size is taken as 20: a full page means more may follow; e.g.
				// 13 items ends paging.
				if (qaBean.data.content.size() == 20) {
					rflv_ask.setHasMoreData(true);
				} else {
					rflv_ask.setHasMoreData(false);
				}
				PromptManager.closeProgressDialog();
			}
		}
		// Both refresh indicators are completed whatever the reply, so a failed parse or a non-1
		// code never leaves the spinner running.
		rflv_ask.onPullDownRefreshComplete();
		rflv_ask.onPullUpRefreshComplete();
		PromptManager.closeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_askback:
			finish();
			break;
		case R.id.tv_ask:
			startActivity(new Intent(this, AskActivity.class));
			break;
		}
	}
}

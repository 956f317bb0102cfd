/*
 * Shows paged search results for the keyword and category passed in the starting intent. initView
 * turns on pull-up loading and asks for page 1; pulling down restarts at page 1 and replaces the
 * list, while pulling up asks for the next page and appends it. getWebData posts type, keyword and
 * page number, and its callbacks lead to processData or to a failure toast, both of which end the
 * pull indicators. The content list is shared by reference with the adapter, which is created once
 * and afterwards only notified, so the list is changed in place rather than replaced.
 */
package com.cyteren.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.cyteren.bean.SearchContentBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchResultActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView lv_search_result;
	private SearchResultAdapter adapter;
	/**
	 * Last page requested, starting at 1; a pull-up raises it before its request and a failed
	 * pull-up lowers it again, e.g. at page 2 a pull-up asks for 3, on failure it returns to 2 and
	 * the next pull-up asks for 3 again.
	 */
	public int pageNumber = 1;
	/**
	 * The same list object the adapter reads; it is cleared and refilled but never reassigned, or
	 * the adapter would keep showing the old list.
	 */
	public List<SearchContentBean.Content> content = new ArrayList<SearchContentBean.Content>();
	public String searchName;
	public String type;
	public AjaxParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		searchName = getIntent().getStringExtra("searchName");
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.activity_search_result);
		initView();
	}

	private void initView() {
		findViewById(R.id.ib_searchresultback).setOnClickListener(this);
		lv_search_result = (PullToRefreshListView) findViewById(R.id.lv_searchresult);
		lv_search_result.setPullLoadEnabled(true);
		lv_search_result.setScrollLoadEnabled(false);// 设置不开启滚动加载自动滚动到底部

		// Page 1 with isRefresh true, so the first results fill an empty list.
		getWebData(pageNumber, true);

		lv_search_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					// Pull down restarts at page 1 with isRefresh true so processData clears the
					// list before adding.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						pageNumber = 1;
						getWebData(pageNumber, true);
					}

					// Pull up asks for the next page with isRefresh false so rows are appended.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						pageNumber++;
						getWebData(pageNumber, false);
					}
				});

		String data = CommonUtil.getStringDate();
		lv_search_result.setLastUpdatedLabel(data);
	}

	/**
	 * The parameter shadows the field, so the failure handler changes the field through
	 * SearchResultActivity.this.
	 */
	private void getWebData(int pageNumber, final boolean isRefresh) {
		params = new AjaxParams();
		params.put("type", type);
		params.put("keyword", searchName);
		params.put("pageNumber", pageNumber+"");
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/search/list.jhtml",params,new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(SearchResultActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
						// Only a failed load-more is rolled back; a failed refresh keeps the page
						// at 1.
						if (!isRefresh) {
							SearchResultActivity.this.pageNumber--;// 这一页没有取到，下次上拉再取
						}
						// Both completion calls run because this handler does not know which
						// gesture started the request.
						lv_search_result.onPullDownRefreshComplete();
						lv_search_result.onPullUpRefreshComplete();
					}

					public void onSuccess(final String t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t)) {
							processData(t, isRefresh);
						}
					}
				});
	}

	protected void processData(String t, boolean isRefresh) {
		LogUtil.info(SearchResultActivity.class,searchName +type+t);
		SearchContentBean searchContentBean = GsonUtils.jsonTobean(t,SearchContentBean.class);
		// A page with no items leaves the list and adapter untouched.
		if (searchContentBean.success == 1&& searchContentBean.data.content != null&& searchContentBean.data.content.size()>0) {
			if (isRefresh) {
				content.clear();
				content.addAll(searchContentBean.data.content);
			} else {
				content.addAll(searchContentBean.data.content);
			}
			// The adapter is built on the first non-empty page and receives that page's raw
			// response along with the shared list.
			if (adapter == null) {
				adapter = new SearchResultAdapter(this, content, type,t);
				lv_search_result.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		}
		// 20 is taken as the page size: a full page of 20 keeps pull-up loading on, while a
		// shorter page, e.g. 7 items, turns it off.
		if (searchContentBean.data.content != null && searchContentBean.data.content.size() == 20) {
			lv_search_result.setHasMoreData(true);// 设置有更多
		} else {
			lv_search_result.setHasMoreData(false);
		}

		lv_search_result.onPullDownRefreshComplete();
		lv_search_result.onPullUpRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_searchresultback:
			finish();
			break;
		}
	}
}

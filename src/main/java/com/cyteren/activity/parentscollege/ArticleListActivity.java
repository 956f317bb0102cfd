/*
 * Shows a paged list of article titles for the category id passed in the launching intent as
 * "childId", loaded over HTTP with pull-down to reload page 1 and pull-up to load the next page.
 * getWebData sends the GET request, and a non-empty body goes to processData. processData parses
 * it and either replaces or appends to the content list. The adapter and the row click handler
 * both read that same content list. pageNumber goes up before a load-more request and back down if
 * that request fails, so the next pull-up asks for the same page again. Tapping a row opens
 * ArticalWebActivity with that article's id.
 */
package com.cyteren.activity.parentscollege;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyteren.bean.ArticleListBean;
import com.cyteren.bean.ArticleListBean.Article;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 文章目录列表
 */
public class ArticleListActivity extends Activity implements OnClickListener {

	private PullToRefreshListView rflv_articlelist;
	private String id;//文章目录列表对应id
	private ArticleListBean articleBean;
	private ArtcleAdapter artcleAdapter;
	/**
	 * Page number of the most recent request: reset to 1 on pull-down, raised on pull-up, and
	 * lowered again when a load-more request fails.
	 */
	public int pageNumber=1;
	/**
	 * The adapter gets this exact list object, so it is only ever cleared and refilled, never
	 * replaced, and notifyDataSetChanged then shows the new rows.
	 */
	public List<ArticleListBean.Article> content=new ArrayList<ArticleListBean.Article>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Read before initData builds the request URLs; if the extra is missing, string
		// concatenation puts the text "null" into the id parameter.
		id = getIntent().getStringExtra("childId");
		setContentView(R.layout.activity_articlelist);
		rflv_articlelist = (PullToRefreshListView) findViewById(R.id.rflv_articlelist);
		findViewById(R.id.ib_artcleback).setOnClickListener(this);
		initData();

	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// The first load counts as a refresh, so its results replace the list rather than being
		// appended.
		getWebData("http://203.0.113.10:8080/CyteRen/rest/article_category/detail.jhtml?id=" + id + "&pageNumber=1", true);
		rflv_articlelist.setPullLoadEnabled(true);
		rflv_articlelist.setScrollLoadEnabled(true);
		rflv_articlelist.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新数据
				pageNumber=1;
				getWebData("http://203.0.113.10:8080/CyteRen/rest/article_category/detail.jhtml?id="+id+"&pageNumber=1", true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉获取更多数据
				pageNumber++;
				// Example: after the first page, pageNumber goes 1 to 2 and pageNumber=2 is
				// requested with isRefresh false, so its rows are appended.
				getWebData("http://203.0.113.10:8080/CyteRen/rest/article_category/detail.jhtml?id="+id+"&pageNumber="+ pageNumber, false);
			}

		});
		//点击进入详情
		rflv_articlelist.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(ArticleListActivity.this, ArticalWebActivity.class);
				// The position indexes content directly, and content is the same list the adapter
				// draws from.
				intent.putExtra("urlID", content.get(position).id+"");
				startActivity(intent);
			}
		});

		String data = CommonUtil.getStringDate();
		rflv_articlelist.setLastUpdatedLabel(data);

	}

	/**
	 * 请求数据返回json串
	 * @param url 请求地址
	 * @param isRefresh 是否是刷新页面
	 */
	public void getWebData(final String url, final boolean isRefresh) {
		// A new FinalHttp client is created for each request.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					processData(t, isRefresh);

				} else {
					// An empty body is routed through the failure path, so the page rollback and
					// the stopping of the refresh indicators still happen.
					onFailure(null, 0, null);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Example: a pull-up raised pageNumber to 3 and the request failed, so it drops
				// back to 2 and the next pull-up requests page 3 again.
				if (!isRefresh) {
					pageNumber--;// 这一页没有取到，下次上拉再取
				}
				// Both indicators are stopped because the callback does not track which gesture
				// started the request.
				rflv_articlelist.onPullDownRefreshComplete();
				rflv_articlelist.onPullUpRefreshComplete();
			}
		});

	}

	/**
	 * 解析json-填充数据
	 * @param t json字符串
	 * @param isRefresh 是否为刷新
	 */
	protected void processData(String t, boolean isRefresh) {
		//gson解析
		articleBean = GsonUtils.jsonTobean(t, ArticleListBean.class);
		// A null or empty page leaves the list and adapter untouched, so a failed load-more keeps
		// the rows already shown.
		if (articleBean.data.content != null && articleBean.data.content.size() > 0) {
			if (isRefresh) {//刷新时
				// Clearing and refilling in place keeps the list object the adapter holds.
				content.clear();
				content.addAll(articleBean.data.content);
			} else {//加载更多时
				content.addAll(articleBean.data.content);
			}
			//给ListView添加适配器
			if (artcleAdapter == null) {
				// The adapter is created on the first non-empty page; later pages only notify it.
				artcleAdapter = new ArtcleAdapter(content);
				rflv_articlelist.getRefreshableView().setAdapter(artcleAdapter);
			} else {
				artcleAdapter.notifyDataSetChanged();
			}
		}
		
		// Only a page of exactly 20 items keeps pull-up loading on; 19 items, or a null content
		// list, turns it off.
		if (articleBean.data.content != null && articleBean.data.content.size() == 20) {
			rflv_articlelist.setHasMoreData(true);
		} else {
			rflv_articlelist.setHasMoreData(false);
		}
		// 刷新完成
		rflv_articlelist.onPullDownRefreshComplete();
		rflv_articlelist.onPullUpRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		switch (v.getId()) {
		case R.id.ib_artcleback:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * articleList的适配器
	 *
	 */
	class ArtcleAdapter extends BaseAdapter {
        /**
         * This is the activity's content list itself, so changes made there show up here.
         */
        public List<Article> data;
        public ArtcleAdapter(List<Article> content) {
			this.data=content;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled; the title is set on every call, so a reused row shows its
			// current article.
			if(convertView==null){
				convertView = View.inflate(ArticleListActivity.this, R.layout.lv_articlelist, null);
			}
			TextView title=(TextView) convertView.findViewById(R.id.tv_articletitle);
			title.setText(data.get(position).title);
			return convertView;
		}

	}

}

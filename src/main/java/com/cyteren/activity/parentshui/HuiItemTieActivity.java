/*
 * Screen for one item given by the "itemId" extra, showing a pinned list of top posts above a
 * paged pull-to-refresh list. Three radio tabs choose the query (modifyDate, createDate or
 * essence), and currtItemId remembers the choice so pull-down and pull-up repeat it. getHeadTie
 * fills the pinned list, and getWebData fetches one page that processBaseData merges into tieList.
 * pageNumber is shared by all three tabs and tracks the page last asked for. Post taps open
 * AllTieInfosActivity, and the send button sends the user to login or to FaTieActivity, depending
 * on a stored login flag.
 */
package com.cyteren.activity.parentshui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.bean.ParentsHuiTieListBean;
import com.cyteren.bean.ParentsHuiTieListBean.Content;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class HuiItemTieActivity extends Activity implements View.OnClickListener {
	public String huiItemId;

	private String tieTitle;
	private TextView title;
	/**
	 * Reset to 1 on a tab switch or pull-down, raised before each pull-up request and lowered
	 * again if that request fails.
	 */
	public int pageNumber= 1;//分别为最后回帖前上升的回帖时间，最新帖子距离，精华帖子时第几页，用于请求加载数据
	/**
	 * 0, 1 and 2 stand for rb_tophf, rb_newTie and rb_jht; the refresh listeners switch on it to
	 * rebuild the same query.
	 */
	public int currtItemId;//用于判断是哪个列表
	private PullToRefreshListView refureshLV;
	private BaseHuiTieAdapter tieAdapter;
	private ParentsHuiTieListBean tieBean;
	
	private RadioGroup rb_tie;
	/**
	 * The one list given to tieAdapter; it is only cleared and appended to, never replaced, so
	 * notifyDataSetChanged reflects it.
	 */
	public List<Content> tieList = new ArrayList<Content>();
	private ParentsHuiTieListBean topListBean;
	private List<Content> content;
	private ListView topLV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huiiteminfo);
		
		Intent intent = getIntent();
		huiItemId = intent.getStringExtra("itemId");
		tieTitle = intent.getStringExtra("title");
		initView();
	}

	private void initView() {
		findViewById(R.id.ib_huilistback).setOnClickListener(this);
		findViewById(R.id.bt_itemsendTie).setOnClickListener(this);
		
		topLV = (ListView) findViewById(R.id.lv_huiItemTop);
		rb_tie = (RadioGroup) findViewById(R.id.rg_tie); 
		rb_tie.check(R.id.rb_tophf);
		// Both requests are sent at once and fill separate views, so they may finish in either
		// order.
		getHeadTie("?id="+huiItemId+"&isTop="+true);
		getWebData("?id="+ huiItemId +"&modifyDate=true&type=common&pageNumber=1",true);
		rb_tie.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_tophf://顶帖回复
					currtItemId = 0;
					pageNumber = 1;
					// Nulling the adapter makes processBaseData build and attach a new one for the
					// first page of the new tab.
					tieAdapter = null;
					getWebData("?id="+ huiItemId +"&modifyDate=true&type=common&pageNumber=1",true);
					break;
				case R.id.rb_newTie://最新帖子
					currtItemId = 1;
					pageNumber = 1;
					tieAdapter = null;
					getWebData("?id="+ huiItemId +"&createDate=true&type=common&pageNumber=1",true);
					break;
				case R.id.rb_jht://精华帖
					currtItemId = 2;
					pageNumber = 1;
					tieAdapter = null;
					getWebData("?id="+ huiItemId +"&type=essence&pageNumber=1",true);
					break;
				default:
					break;
				}
			}
				
		});
		
		refureshLV = (PullToRefreshListView) findViewById(R.id.rflv_tie);
		refureshLV.setPullLoadEnabled(true);
		refureshLV.setScrollLoadEnabled(true);
		refureshLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber = 1;
				getHeadTie("?id="+huiItemId+"&isTop="+true);
				switch (currtItemId) {
				case 0:
					getWebData("?id="+ huiItemId +"&modifyDate=true&type=common&pageNumber=1",true);
					break;
				case 1:
					getWebData("?id="+ huiItemId +"&createDate=true&type=common&pageNumber=1",true);
					break;
				case 2:
					getWebData("?id="+ huiItemId +"&type=essence&pageNumber=1",true);
					break;
				default:
					break;
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (currtItemId) {
				case 0:
					// Pre-increment both stores and sends the next page: from 1 it sends
					// pageNumber=2 and keeps 2.
					getWebData("?id="+ huiItemId +"&modifyDate=true&type=common&pageNumber="+(++pageNumber),false);
					break;
				case 1:
					getWebData("?id="+ huiItemId +"&createDate=true&type=common&pageNumber="+(++pageNumber),false);
					break;
				case 2:
					getWebData("?id="+ huiItemId +"&type=essence&pageNumber="+(++pageNumber),false);
					break;
				default:
					break;
				}
			}
		});
		refureshLV.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The position is used directly as an index into tieList.
					Intent intent = new Intent(HuiItemTieActivity.this, AllTieInfosActivity.class);
					intent.putExtra("tieId", tieList.get(position).id+"");
					intent.putExtra("isSystem", tieList.get(position).isSystem);
					intent.putExtra("sysUrl", tieList.get(position).url);
					intent.putExtra("userId", tieList.get(position).member.id+"");
					startActivity(intent);
			}
		});
		refureshLV.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The pinned list shows only while the first row of the main list is at the top,
				// and is hidden once it scrolls away.
				if(firstVisibleItem == 0){
					topLV.setVisibility(View.VISIBLE);
				}else{
					topLV.setVisibility(View.GONE);
				}
			}
		});
		title = (TextView) findViewById(R.id.tv_huiTitle);
		title.setText(tieTitle);
	}
	
	private void getHeadTie(String url) {
		FinalHttp fh = new FinalHttp();
		fh.get("http://203.0.113.10:8080/CyteRen/rest/post/list.jhtml"+ url,new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
					// The raw JSON is stored under "topTie" before parsing, and only when the
					// response is non-empty.
					SharedPreferencesUtils.saveString(HuiItemTieActivity.this, "topTie", t);
					processHeadData(t);
				}
			}
			
		});
	}

	protected void processHeadData(String t) {
		topListBean = GsonUtils.jsonTobean(t,ParentsHuiTieListBean.class);
		content = topListBean.data.content;
		// The adapter is set only when success is 1. The click listener is still attached and
		// reads the content field, which always holds the latest parsed list.
		if(topListBean.success == 1){
			if(content != null && content.size() >= 0){
				topLV.setAdapter(new ParHuiTopLvAdapter(HuiItemTieActivity.this,content));
			}
		}
		topLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(HuiItemTieActivity.this, AllTieInfosActivity.class);
					intent.putExtra("tieId", content.get(position).id+"");
					intent.putExtra("isSystem", content.get(position).isSystem);
					intent.putExtra("sysUrl", content.get(position).url);
					intent.putExtra("userId", content.get(position).member.id+"");
					startActivity(intent);
			}
		});
	}
	
	
	/**
	 * The first argument is a query string appended to the list endpoint. isRefresh true replaces
	 * tieList and false appends a page.
	 */
	private void getWebData(String json,final boolean isRefresh){
		FinalHttp fh = new FinalHttp();
		fh.get("http://203.0.113.10:8080/CyteRen/rest/post/list.jhtml"+json, new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
					processBaseData(t,isRefresh);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Undoes the pull-up increment so the next pull-up asks for the same page again;
				// if page 3 fails, pageNumber goes back to 2 and the retry sends 3.
				if(!isRefresh){
					pageNumber--;
				}
				// Both indicators are closed because the caller may have been either a pull-down
				// or a pull-up.
				refureshLV.onPullDownRefreshComplete();
				refureshLV.onPullUpRefreshComplete();
			}
			
		});
	}

	protected void processBaseData(String t,boolean isRefresh) {
		tieBean = GsonUtils.jsonTobean(t, ParentsHuiTieListBean.class);
		// For an empty page a notice is shown and paging ends; a refresh empties tieList, a
		// later page keeps it.
		if(tieBean.data.content == null || tieBean.data.content.size() <= 0){
			if(isRefresh){
				tieList.clear();
				tieAdapter = new BaseHuiTieAdapter(HuiItemTieActivity.this, tieList);
				refureshLV.getRefreshableView().setAdapter(tieAdapter);
			}
			refureshLV.setHasMoreData(false);
			Toast.makeText(HuiItemTieActivity.this, "暂无推荐！敬请期待", Toast.LENGTH_SHORT).show();
		}else{
			// On refresh, the contents are swapped in place so the existing adapter can stay.
			if(isRefresh){
				tieList.clear();
				tieList.addAll(tieBean.data.content);
			}else{
				tieList.addAll(tieBean.data.content);
			}
			// The adapter is null on the first load and after a tab switch. Otherwise the existing
			// one is just notified.
			if(tieAdapter == null){
				tieAdapter = new BaseHuiTieAdapter(HuiItemTieActivity.this, tieList);
				refureshLV.getRefreshableView().setAdapter(tieAdapter);
			}else{
				tieAdapter.notifyDataSetChanged();
			}
			// Only a full page of 20 counts as a sign that more may follow; 13 posts, for example,
			// turns load-more off.
			if(tieBean.data.content.size() == 20){
				refureshLV.setHasMoreData(true);
			}else{
				refureshLV.setHasMoreData(false);
			}
		}
		refureshLV.onPullDownRefreshComplete();
		refureshLV.onPullUpRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_huilistback://返回按钮
			finish();
			break;
		case R.id.bt_itemsendTie:
			// Reads the "isLoged" flag, which counts as logged out when it is absent.
			boolean isLoged = SharedPreferencesUtils.getBoolean(HuiItemTieActivity.this, "isLoged", false);
			if(!isLoged){
				Toast.makeText(HuiItemTieActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(HuiItemTieActivity.this, LoginRealActivity.class);
				// Opens the login screen with isStartIndex set to false.
				intent.putExtra("isStartIndex", false);
				startActivity(intent);
			}else{
				Intent intent = new Intent(HuiItemTieActivity.this, FaTieActivity.class);
				// The posting screen gets the same item id this screen was opened with.
				intent.putExtra("huiItemId", huiItemId);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	
}

/*
 * Shows the signed-in member's own posts in a pull-to-refresh list that is fetched from the server
 * one page at a time. Tapping a post opens it, and a long press offers to delete it. initView
 * wires the listeners and sends the first request. getWebData posts memberId, safeKey and the
 * current pageNumber, then hands the reply to processMyPostData, which either replaces or extends
 * the shared content list behind the adapter. Pull down resets pageNumber to 1 and replaces the
 * list, while pull up raises it and appends, rolling it back if the request fails. A success code
 * of 100 in any reply opens the login screen.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.parentshui.BaseHuiTieAdapter;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.ParentsHuiTieListBean;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的帖子(点击查看帖子,长按删除帖子)
 */
public class MyPostActivity extends Activity implements View.OnClickListener {

	/**
	 * The ListView inside it, reached through getRefreshableView, holds the adapter and the item
	 * listeners.
	 */
	private PullToRefreshListView rflv_mypost;
	/**
	 * Page sent with the next request: 1 after a pull down, one higher after each pull up.
	 */
	public int pageNumber = 1;
	/**
	 * The adapter is built over this same instance, so the list is changed in place with clear,
	 * addAll and remove, never reassigned.
	 */
	public List<ParentsHuiTieListBean.Content> content = new ArrayList<>();
	/**
	 * Stays null until the first non-empty page arrives in processMyPostData.
	 */
	private BaseHuiTieAdapter mypostAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypost);
		initView();
	}

	private void initView() {
		findViewById(R.id.ib_mypostback).setOnClickListener(this);

		//获取我的帖子
		final String URL_MYPOST = "http://203.0.113.10:8080/CyteRen/rest/member/post/my.jhtml";
		getWebData(URL_MYPOST, true);

		rflv_mypost = (PullToRefreshListView) findViewById(R.id.rflv_mypost);
		rflv_mypost.setPullLoadEnabled(true);//是否加载
		rflv_mypost.setScrollLoadEnabled(true);//是否加载更多
		rflv_mypost.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// isRefresh=true makes processMyPostData clear the list before adding page 1.
				pageNumber = 1;
				getWebData(URL_MYPOST, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Raised before the request so getWebData asks for the next page; onFailure undoes
				// it.
				pageNumber += 1;
				getWebData(URL_MYPOST, false);

			}
		});
		//设置加载时间
		String data = CommonUtil.getStringDate();
		rflv_mypost.setLastUpdatedLabel(data);

		rflv_mypost.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//				跳点击查看帖子的全部信息界面
				Intent myPost = new Intent(MyPostActivity.this, AllTieInfosActivity.class);
				// The numeric id is sent as a string extra, e.g. 42 becomes "42".
				myPost.putExtra("tieId", content.get(position).id+"");
				startActivity(myPost);
			}
		});

		rflv_mypost.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Avoids opening the dialog when the list is empty.
				if (content != null && content.size()>0) {
					showCancelCollect(position, content.get(position).id+"");
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
	}

	//删除帖子的对话框
	protected void showCancelCollect(final int position,final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyPostActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("删除帖子");
		builder.setCancelable(false);
		builder.setMessage("您确定删除吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//				删除帖子
				AjaxParams params = new AjaxParams();
				UserKeyAndId userKey = UserInfosUtils.getUserKey(MyPostActivity.this);
				params.put("memberId", userKey.memberId);
				params.put("safeKey", userKey.safeKey);
				// The delete request carries the same memberId and safeKey pair as the list
				// request, plus the post id.
				params.put("id", id);
				String url = "http://203.0.113.10:8080/CyteRen/rest/member/post/remove.jhtml";
				new FinalHttp().post(url, params, new AjaxCallBack<String>(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// position and id are the values captured when the dialog opened, and the
						// row at that position is the one removed on success.
						processCancelData(t, position, id);
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	//	删除成功后按位置从列表中移除帖子
	private void processCancelData(String t,int position,String id) {		
		BaseStringBean stringBean = GsonUtils.jsonTobean(t, BaseStringBean.class);
		// Code 1 removes the row and shows the server message, 100 sends the user to log in, and 0
		// only shows the message; any other code or an unparsable reply does nothing.
		if (mypostAdapter != null && content != null && content.size()>0 && stringBean != null && stringBean.success == 1) {
			content.remove(position);
			mypostAdapter.notifyDataSetChanged();
			Toast.makeText(MyPostActivity.this, stringBean.message, Toast.LENGTH_SHORT).show();
		}else if (stringBean != null && stringBean.success == 100) {
			Intent intent = new Intent(MyPostActivity.this, LoginRealActivity.class);
			// isStartIndex=false is passed to the login screen, as every relogin path in this
			// class does.
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		}else if (stringBean != null && stringBean.success == 0) {
			Toast.makeText(MyPostActivity.this, stringBean.message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared by the first load, pull down and pull up; isRefresh tells the reply handler whether
	 * to replace or append.
	 */
	private void getWebData(final String url,final boolean isRefresh) {
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(MyPostActivity.this);
		params.put("memberId", userKey.memberId);
		params.put("safeKey", userKey.safeKey);
		params.put("pageNumber", pageNumber + "");

		new FinalHttp().post(url, params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty body skips processing entirely.
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(MyPostActivity.class, t);
					processMyPostData(t,isRefresh);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only a failed pull up is rolled back: if page 3 fails, pageNumber returns to 2,
				// so the next pull up asks for 3 again.
				if (!isRefresh) {
					pageNumber--;// 这一页没有取到，下次上拉再取
				}
				// Both indicators are stopped because the callback does not know which gesture
				// started the request.
				rflv_mypost.onPullDownRefreshComplete();
				rflv_mypost.onPullUpRefreshComplete();
			}
		});
	}

	protected void processMyPostData(String t, boolean isRefresh) {
		ParentsHuiTieListBean myPostBean = GsonUtils.jsonTobean(t, ParentsHuiTieListBean.class);
		// A page is used only if success is 1 and it holds at least one post; an empty page leaves
		// the list and the has-more flag as they were.
		if (myPostBean != null && myPostBean.success == 1 && myPostBean.data != null && myPostBean.data.content != null && myPostBean.data.content.size()>0) {
			if (isRefresh) {
				content.clear();
				content.addAll(myPostBean.data.content);
			}else {
				content.addAll(myPostBean.data.content);
			}
			// The adapter and the list share one List, so after the first page a notify is enough.
			if (mypostAdapter == null) {
				mypostAdapter = new BaseHuiTieAdapter(MyPostActivity.this,content);
				rflv_mypost.getRefreshableView().setAdapter(mypostAdapter);
			}else {
				mypostAdapter.notifyDataSetChanged();
			}

			// A full page of 20 keeps load-more on; a shorter page, such as 7, turns it off.
			if (myPostBean.data.content.size() == 20) {
				rflv_mypost.setHasMoreData(true);
			}else {
				rflv_mypost.setHasMoreData(false);
			}
		}
		if (myPostBean != null && myPostBean.success == 100) {
			Intent intent = new Intent(MyPostActivity.this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		}
		// Both indicators finish after every parsed reply, whatever its code.
		rflv_mypost.onPullDownRefreshComplete();
		rflv_mypost.onPullUpRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_mypostback:
			finish();
			break;
		}
	}
}

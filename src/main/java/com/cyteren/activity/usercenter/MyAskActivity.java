/*
 * Shows the signed-in member's own questions in a pull-to-refresh list that loads from the server
 * one page at a time, and lets the user open or delete each one. getWebData posts the member id,
 * safe key and current page number, and processMyAskData either replaces or extends the shared
 * content list that MyAskAdapter reads directly. Tapping a row opens its answers, and a long press
 * asks for confirmation, posts a removal and lets processCancelData drop the row. The field
 * pageNumber is reset to 1 on pull-down and on resume, raised on pull-up, and lowered again when a
 * load-more fails. A server status of 100 from either request opens the login screen.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.qa.AskActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.QAListBean;
import com.cyteren.bean.QAListBean.Consultation;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.CircleImageView;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的问答
 */
public class MyAskActivity extends Activity implements OnClickListener {

	/**
	 * Pull-down and pull-up gestures on this control drive the paging, and its inner ListView
	 * shows the questions.
	 */
	private PullToRefreshListView rflv_myask;
	/**
	 * Stays null until the first non-empty page arrives and is then reused, which is why deletion
	 * checks it before touching the list.
	 */
	private MyAskAdapter mypostAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting the no-title feature has to happen before setContentView, because Android
		// throws once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myask);

		initView();
	}
	
	private void initView() {
		findViewById(R.id.ib_myaskback).setOnClickListener(this);
		findViewById(R.id.tv_myask).setOnClickListener(this);
		
		// The request is asynchronous, so rflv_myask is assigned below before the callback that
		// uses it runs.
		getWebData("http://203.0.113.10:8080/CyteRen/rest/member/consultation/my.jhtml", true);
		
		rflv_myask = (PullToRefreshListView) findViewById(R.id.rflv_myask);
		
		// Both the pull-up gesture and auto-loading at the end of the list end up in
		// onPullUpToRefresh.
		rflv_myask.setPullLoadEnabled(true);   //设置上拉加载更多个性
		rflv_myask.setScrollLoadEnabled(true);
		rflv_myask.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//设置下拉刷新之后的逻辑
				pageNumber = 1;
				// Passing isRefresh as true makes processMyAskData replace the list instead of
				// appending to it.
				getWebData("http://203.0.113.10:8080/CyteRen/rest/member/consultation/my.jhtml", true);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//设置上拉加载更多之后的逻辑
				pageNumber++;
				// Appends the next page; if the request fails, onFailure steps pageNumber back so
				// the same page is asked for again.
				getWebData("http://203.0.113.10:8080/CyteRen/rest/member/consultation/my.jhtml", false);
			}
		});
		
		String data = CommonUtil.getStringDate();
		rflv_myask.setLastUpdatedLabel(data);
		
		rflv_myask.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyAskActivity.this, AskListActivity.class);
				// The position indexes content directly, because the adapter shows content in the
				// same order.
				intent.putExtra("qaId", content.get(position).id + "");
				intent.putExtra("isShowCaiNai", true);
				intent.putExtra("isResolved", content.get(position).resolved);
				startActivity(intent);
			}
		});
		
		rflv_myask.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores a long press while the list is still empty.
				if (content != null && content.size() > 0) {
					showCancelCollect(position, content.get(position).id+"");
				}
				// Returning true consumes the long press, so the plain item click does not also
				// open the answers screen.
				return true;
			}
		});
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// This also runs right after onCreate and whenever the user returns from the ask or
    	// answers screens, so changes made there show up.
    	pageNumber = 1;// 回到本页时重新从第一页取
    	getWebData("http://203.0.113.10:8080/CyteRen/rest/member/consultation/my.jhtml", true);
    }
	
	protected void showCancelCollect(final int position, final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("删除问答");
		// Because the dialog is not cancelable, only one of the two buttons can close it.
		builder.setCancelable(false);
		builder.setMessage("您确定删除吗?");
		//确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AjaxParams params =  new AjaxParams();
				UserKeyAndId userKey = UserInfosUtils.getUserKey(MyAskActivity.this);
				params.put("memberId", userKey.memberId);
				params.put("safeKey", userKey.safeKey);
				// The removal sends the same member id and safe key as the list request, plus the
				// question id taken from the long-pressed row.
				params.put("id", id);
				
				FinalHttp fh = new FinalHttp();
				fh.post("http://203.0.113.10:8080/CyteRen/rest/member/consultation/remove.jhtml", params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Only a successful reply is handled; a failed removal leaves the list as
						// it was.
						processCancelData(t, position, id);
					}
				});
			}
		});
		//取消
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 处理删除问答返回的结果数据
	 * @param t
	 * @param position 
	 * @param id 
	 */
	private void processCancelData(String t, int position, String id) {
		// Status 1 removes the row at position, 100 asks for login and 0 shows the server message;
		// any other status or a null parse does nothing.
		BaseStringBean stringBean = GsonUtils.jsonTobean(t, BaseStringBean.class);
		if (mypostAdapter != null && content != null && content.size() > 0 && stringBean != null && stringBean.success == 1) {
			// Removing from content also changes what the adapter shows, because the adapter holds
			// this same list object.
			content.remove(position);
			mypostAdapter.notifyDataSetChanged();
			Toast.makeText(this, stringBean.message, Toast.LENGTH_SHORT).show();
		} else if (stringBean != null && stringBean.success == 100) {
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		} else if (stringBean != null && stringBean.success == 0) {
			Toast.makeText(this, stringBean.message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 请求网络获取数据
	 */
	private void getWebData(String url, final boolean isRefresh) {
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(this);
		params.put("memberId", userKey.memberId);
		params.put("safeKey", userKey.safeKey);
		// Sends the field pageNumber, so every caller sets it before calling.
		params.put("pageNumber", pageNumber+"");
		
		FinalHttp fh = new FinalHttp();
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(MyAskActivity.class, t);
					processMyAskData(t, isRefresh);
				} else {
					// An empty body goes through onFailure, so the page counter and the refresh
					// indicators are handled the same way as for a network error.
					onFailure(null, 0, t);// 空的回答按失败处理
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only load-more raised the counter, since refresh sets it to 1, so there is
				// nothing to undo on refresh.
				if (!isRefresh) {
					pageNumber--;// 这一页没有取到，下次上拉再取
				}
				// Completing both indicators stops whichever gesture started this request.
				rflv_myask.onPullDownRefreshComplete();
				rflv_myask.onPullUpRefreshComplete();
			}
		});
	}
	
	private QAListBean myPostBean;
	public int pageNumber = 1;
	public List<Consultation> content = new ArrayList<Consultation>();
	
	protected void processMyAskData(String t, boolean isRefresh) {
		myPostBean = GsonUtils.jsonTobean(t, QAListBean.class);
		// Needs status 1 and at least one item; an empty page leaves the list and the more-data
		// flag unchanged.
		if (myPostBean != null && myPostBean.success == 1 && myPostBean.data != null && myPostBean.data.content != null && myPostBean.data.content.size() > 0) {
			if (isRefresh) {
				content.clear();
				content.addAll(myPostBean.data.content);
			} else {
				content.addAll(myPostBean.data.content);
			}
			
			if (mypostAdapter == null) {
				mypostAdapter = new MyAskAdapter(this, content);
				rflv_myask.getRefreshableView().setAdapter(mypostAdapter);
			} else {
				mypostAdapter.notifyDataSetChanged();
			}
			
			// A full page of 20 means more may follow. For example, 20 items keep load-more on,
			// while 13 items mark this as the last page.
			if (myPostBean.data.content.size() == 20) {
				rflv_myask.setHasMoreData(true);
			} else {
				rflv_myask.setHasMoreData(false);
			}
		}
		
		// Checked on its own, so a status of 100 opens login even though the list update above was
		// skipped.
		if (myPostBean != null && myPostBean.success == 100) {
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		}
		
		// Runs for every parsed response, so the refresh indicators never stay spinning after a
		// reply.
		rflv_myask.onPullDownRefreshComplete();
		rflv_myask.onPullUpRefreshComplete();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_myaskback:
			finish();
			break;
		case R.id.tv_myask:
			startActivity(new Intent(this, AskActivity.class));
			break;
		default:
			break;
		}
	}

	
	class MyAskAdapter extends BaseAdapter {

		/**
		 * The same list object as the activity's content field, so changes made there show up
		 * after notifyDataSetChanged.
		 */
		private List<Consultation> content;//问答数据集合
		private Context ct;
		
		public MyAskAdapter(Context ct, List<Consultation> content){
			this.ct =ct;
			this.content =content;
		}

		@Override
		public int getCount() {
			return content.size();
		}

		@Override
		public Object getItem(int position) {
			return content.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; click handlers here look rows up by position, not by
			// this id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and every field below is set on each call, so a reused row
			// never keeps stale values.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.lv_myask, null);
			} 
			
			//8.问答是否已解决
			LinearLayout isJieJue = (LinearLayout) convertView.findViewById(R.id.ll_myaskisdo);
			if (content.get(position).resolved) {
				isJieJue.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps every row the same height whether or not the
				// question is resolved.
				isJieJue.setVisibility(View.INVISIBLE);
			}
			
			// 3.用户头像
			CircleImageView iv_myaskuserphoto = (CircleImageView) convertView.findViewById(R.id.iv_myaskuserphoto);
			ImageLoader.getInstance().displayImage(content.get(position).member.image, iv_myaskuserphoto);
			
			// 4.用户名 					
			TextView tv_myaskusername = (TextView) convertView.findViewById(R.id.tv_myaskusername);
			tv_myaskusername.setText(content.get(position).member.name);
			
			// 5.信息主题
			TextView tv_myaskinfos = (TextView) convertView.findViewById(R.id.tv_myaskinfos);
			try {
				// Question text arrives URL-encoded; for example, "a+b%21" decodes to "a b!".
				tv_myaskinfos.setText(URLDecoder.decode(content.get(position).content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// 6.发布时间
			TextView tv_myasktime = (TextView) convertView.findViewById(R.id.tv_myasktime);
			tv_myasktime.setText(CommonUtil.getStringDate(content.get(position).createDate));
			
			// 7.围爪数 
			TextView tv_myasklistfs = (TextView) convertView.findViewById(R.id.tv_myasklistfs);
			// Appending "" hands setText a string; an int would be taken as a resource id.
			tv_myasklistfs.setText(content.get(position).reward+"");
			
			//9. x人回答
			TextView tv_myanswerlist = (TextView) convertView.findViewById(R.id.tv_myanswerlist);
			tv_myanswerlist.setText(content.get(position).replies + " 人回答");
			
			return convertView;
		}
	}
}

/*
 * Shows the members the signed-in user follows, loaded from the server one page at a time inside a
 * pull-to-refresh list. That list has a single row, built by MyFriendAdapter, holding entry points
 * to recommended friends and experts plus either a nested list of followed members or an
 * empty-state panel. getWebData posts the member id and safe key read from shared preferences
 * along with a page number. processConcernData then replaces or extends listFriend and sets a
 * fresh adapter so the row is rebuilt. The field pageNumber is reset on pull-down, raised on
 * pull-up, and lowered when a load-more fails.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.adapter.FriendListAdapter;
import com.cyteren.bean.MemberBean;
import com.cyteren.bean.MemberListBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.MyListView;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的关注activity
 */
public class MyAttentionActivity extends Activity implements OnClickListener {
	
	/**
	 * Read once in initObject, which has to run before the first getWebData call.
	 */
	private String userId,safeKey;//会员id, 安全码
	private Context mContext;
	
	private PullToRefreshListView rflv_myfriendlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myattention);
		
		initObject();
		initView();
		// Asks for page 1 while the field pageNumber already holds 1.
		getWebData(1, true);
	}
	
	private void initObject() {
		mContext = this;
		
		safeKey = SharedPreferencesUtils.getString(this, "safeKey", "");
		userId = SharedPreferencesUtils.getString(this, "userId", "");
	}

	private void initView() {
		findViewById(R.id.ib_myattback).setOnClickListener(this);
		findViewById(R.id.tv_addfriend).setOnClickListener(this);
		
		rflv_myfriendlist = (PullToRefreshListView) findViewById(R.id.rflv_myfriendlist);
		rflv_myfriendlist.setPullLoadEnabled(true);   //设置上拉加载更多个性
		rflv_myfriendlist.setScrollLoadEnabled(true);
		rflv_myfriendlist.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//设置下拉刷新之后的逻辑
				pageNumber = 1;
				// Refresh always asks for page 1 and replaces listFriend.
				getWebData(1, true);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//设置上拉加载更多之后的逻辑
				pageNumber++;
				// Passes the already raised field as the page argument.
				getWebData(pageNumber, false);
			}
		});
		
		String data = CommonUtil.getStringDate();
		rflv_myfriendlist.setLastUpdatedLabel(data);
	}

	/**
	 * 发送请求获取网络数据
	 */
	private void getWebData(int pageNumber, final boolean isRefresh) {

		// The parameter pageNumber shadows the field, so the request uses the argument, while
		// onFailure changes the field.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("memberId", userId);
		ajaxParams.put("safeKey", safeKey);
		ajaxParams.put("pageNumber", pageNumber+"");

		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/member/concerned.jhtml", ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty body is ignored without any message.
				if (!TextUtils.isEmpty(t))
					processConcernData(t, isRefresh);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
				if (!isRefresh) {
					// Qualified with MyAttentionActivity.this so it lowers the field rather than
					// the parameter.
					MyAttentionActivity.this.pageNumber--;// 这一页没有取到，下次上拉再取
				}
				rflv_myfriendlist.onPullDownRefreshComplete();
				rflv_myfriendlist.onPullUpRefreshComplete();
			}
		});
	}
	
	public int pageNumber = 1;
	private List<MemberBean.Member> listFriend = new ArrayList<MemberBean.Member>();
	
	/**
	 * 处理获取关注网络数据
	 * @param t
	 * @param isRefresh
	 */
	protected void processConcernData(String t, final boolean isRefresh) {
		LogUtil.info("[MyAttentionAct]processConcernData:" + t);
		MemberListBean jsonTobean = GsonUtils.jsonTobean(t, MemberListBean.class);
		if (jsonTobean != null) {
			if (jsonTobean.success == 1) {
				if (jsonTobean.data != null) {
					if (isRefresh) {
						listFriend.clear();
						listFriend.addAll(jsonTobean.data);
					} else {
						listFriend.addAll(jsonTobean.data);
					}
					// A new adapter each time rebuilds the single row, which reads listFriend
					// again to fill its nested list.
					rflv_myfriendlist.getRefreshableView().setAdapter(new MyFriendAdapter());
					
					// 20 items keep both load-more and scroll loading on; a shorter page such as 8
					// turns both off.
					if (jsonTobean.data.size() == 20) {
						rflv_myfriendlist.setHasMoreData(true);
						rflv_myfriendlist.setScrollLoadEnabled(true);
					} else {
						rflv_myfriendlist.setHasMoreData(false);
						rflv_myfriendlist.setScrollLoadEnabled(false);
					}
				}
			} else if (jsonTobean.success == 100){
				Intent intent = new Intent(this, LoginRealActivity.class);
				intent.putExtra("isStartIndex", true);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, jsonTobean.message, Toast.LENGTH_SHORT).show();
			}
		} else {
			// Reached when the reply cannot be parsed into a MemberListBean.
			Toast.makeText(mContext, "请求用户信息失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
		rflv_myfriendlist.onPullDownRefreshComplete();
		rflv_myfriendlist.onPullUpRefreshComplete();
	}
	
	class MyFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count stays 1 whatever the list size, because followed members appear in the
			// nested list inside this row.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.top_myfriend, null);
			} 
			
			// 推荐好友
			convertView.findViewById(R.id.ll_tjhaoyou).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyAttentionActivity.this, FriendTJList.class);
					intent.putExtra("title", "推荐好友");
					// The type extra is "0" for recommended friends and "1" for recommended
					// experts, and both open FriendTJList.
					intent.putExtra("type", "0");
					startActivity(intent);
				}
			});
			
			// 推荐专家
			convertView.findViewById(R.id.ll_tjzj).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(MyAttentionActivity.this, FriendTJList.class);
					intent2.putExtra("title", "推荐专家");
					intent2.putExtra("type", "1");
					startActivity(intent2);
				}
			});
			
			//显示当没有好友时显示
			LinearLayout ll_nofriend = (LinearLayout) convertView.findViewById(R.id.ll_nofriend);
			//我的关注中如果有数据，则显示
			MyListView mlv_myfriend = (MyListView) convertView.findViewById(R.id.mlv_myfriendgz);
			//一定要判空
			if (listFriend != null && listFriend.size() != 0) {
				ll_nofriend.setVisibility(View.GONE);
				// The nested adapter shares listFriend, so its positions match that list.
				mlv_myfriend.setAdapter(new FriendListAdapter(mContext, listFriend));
				
				//我的关注中好友列表点击
				mlv_myfriend.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MyAttentionActivity.this.getApplicationContext(),
							MyFriendsInfosActivity.class);
						// The position comes from the nested list and indexes listFriend, whose
						// member id is passed on as a string.
						intent.putExtra("friendId", String.valueOf(listFriend.get(position).id));
						startActivity(intent);
					}
				});
			} else {
				// With no followed members, the nested list is hidden and the empty-state panel is
				// shown instead.
				mlv_myfriend.setVisibility(View.GONE);
				ll_nofriend.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_myattback:
			finish();
			break;
			
		case R.id.tv_addfriend:
			startActivity(new Intent(this, AddFriendsActivity.class));
			break;

		default:
			break;
		}
	}
}

/*
 * Shows a paged list of recommended members that can be refreshed by pulling down or extended by
 * pulling up. Pulling down reloads page 1 and replaces the rows; pulling up requests the next page
 * and appends it. Each response goes through processData, which fills the shared list, creates the
 * adapter once, decides whether more pages are offered and ends both refresh indicators. Tapping
 * an entry opens that member's details by id.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.adapter.FriendListAdapter;
import com.cyteren.bean.MemberBean;
import com.cyteren.bean.MemberListBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.UserInfosUtils;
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
 * 推荐好友 / 推荐专家列表，extra "type"："0" 好友，"1" 专家
 */
public class FriendTJList extends Activity implements OnClickListener {

	private PullToRefreshListView rflv_friendtj;
	private TextView tv_friendtjempty;
	private FriendListAdapter adapter;
	private List<MemberBean.Member> list = new ArrayList<MemberBean.Member>();
	private String type;
	/**
	 * Page last requested: reset to 1 on pull-down, raised before each pull-up, and sent as the
	 * "pageNumber" parameter.
	 */
	public int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendtj);
		type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.tv_friendtjtitle)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.bt_friendtjback).setOnClickListener(this);
		tv_friendtjempty = (TextView) findViewById(R.id.tv_friendtjempty);

		rflv_friendtj = (PullToRefreshListView) findViewById(R.id.rflv_friendtj);
		rflv_friendtj.setPullLoadEnabled(true);
		rflv_friendtj.setScrollLoadEnabled(true);
		rflv_friendtj.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber = 1;
				getWebData(pageNumber, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber++;
				getWebData(pageNumber, false);
			}
		});
		rflv_friendtj.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks at positions beyond the loaded entries are ignored, so list.get cannot go
				// out of range.
				if (position < list.size()) {
					Intent intent = new Intent(FriendTJList.this, MyFriendsInfosActivity.class);
					intent.putExtra("friendId", String.valueOf(list.get(position).id));
					startActivity(intent);
				}
			}
		});
		rflv_friendtj.setLastUpdatedLabel(CommonUtil.getStringDate());
		// The first load runs as a refresh, so it starts from page 1.
		getWebData(pageNumber, true);
	}

	private void getWebData(int pageNumber, final boolean isRefresh) {
		AjaxParams params = new AjaxParams();
		// Credentials come from the stored login; when nobody is logged in, both are sent as empty
		// strings.
		params.put("memberId", UserInfosUtils.getUserKey(this).memberId);
		params.put("safeKey", UserInfosUtils.getUserKey(this).safeKey);
		params.put("type", type);
		params.put("pageNumber", pageNumber + "");
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/member/recommend.jhtml", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty body is neither logged nor parsed.
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(FriendTJList.class, t);
					processData(t, isRefresh);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(FriendTJList.this, strMsg, Toast.LENGTH_SHORT).show();
				// Both indicators are ended because the failed request may have come from either
				// gesture.
				rflv_friendtj.onPullDownRefreshComplete();
				rflv_friendtj.onPullUpRefreshComplete();
			}
		});
	}

	protected void processData(String t, boolean isRefresh) {
		MemberListBean bean = GsonUtils.jsonTobean(t, MemberListBean.class);
		if (bean == null) {
			Toast.makeText(this, "请求数据失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		} else if (bean.success == 1 && bean.data != null) {
			// A refresh drops the old rows and a load-more keeps them, so the list object bound to
			// the adapter stays the same.
			if (isRefresh) {
				list.clear();
			}
			list.addAll(bean.data);
			// The adapter is built on the first successful response and only notified after that,
			// because it holds this same list.
			if (adapter == null) {
				adapter = new FriendListAdapter(this, list);
				rflv_friendtj.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Loading more stays on only when the response held exactly 20 entries; for example,
			// 20 entries on page 1 allow page 2, while 7 entries end paging.
			rflv_friendtj.setHasMoreData(bean.data.size() == 20);
			tv_friendtjempty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		} else if (bean.success == 100) {
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		} else {
			Toast.makeText(this, bean.message, Toast.LENGTH_SHORT).show();
		}
		// Reached for every parsed outcome, so the indicators also stop after error and login
		// responses.
		rflv_friendtj.onPullDownRefreshComplete();
		rflv_friendtj.onPullUpRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_friendtjback:
			finish();
			break;
		default:
			break;
		}
	}
}

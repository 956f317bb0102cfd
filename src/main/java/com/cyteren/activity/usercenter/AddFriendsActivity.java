/*
 * Searches members by keyword and shows the results page by page in a pull-to-refresh list.
 * Tapping search stores the keyword and loads page 1 as a refresh; pulling down reloads page 1,
 * and pulling up asks for the next page, both using the stored keyword. Each reply replaces the
 * shared list after a refresh, or is appended to it otherwise, and SearchAdapter reads that list.
 * A row tap opens the member's info screen with that member's id, and a reply code of 100 sends
 * the user to log in again.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.bean.AddFriendsSearchResultBean;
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
 * 添加好友：按昵称、用户名或手机号搜索会员
 */
public class AddFriendsActivity extends Activity implements OnClickListener {

	private EditText et_addfriendkey;
	private TextView tv_addfriendempty;
	private PullToRefreshListView rflv_addfriends;
	private SearchAdapter adapter;
	private List<AddFriendsSearchResultBean.Content> list = new ArrayList<AddFriendsSearchResultBean.Content>();
	/**
	 * Kept from the last search tap rather than read from the field again. A pull before any
	 * search finds null here and only stops the refresh animation.
	 */
	private String keyword;
	/**
	 * The page last requested. It is reset to 1 on a search or pull-down and increased by one on
	 * each pull-up.
	 */
	public int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriends);
		findViewById(R.id.bt_addfriendsback).setOnClickListener(this);
		findViewById(R.id.bt_addfriendsearch).setOnClickListener(this);
		et_addfriendkey = (EditText) findViewById(R.id.et_addfriendkey);
		tv_addfriendempty = (TextView) findViewById(R.id.tv_addfriendempty);

		rflv_addfriends = (PullToRefreshListView) findViewById(R.id.rflv_addfriends);
		rflv_addfriends.setPullLoadEnabled(true);
		rflv_addfriends.setScrollLoadEnabled(true);
		rflv_addfriends.setOnRefreshListener(new OnRefreshListener<ListView>() {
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
		rflv_addfriends.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past list.size() are ignored, so a tap outside the data rows
				// opens nothing.
				if (position < list.size()) {
					Intent intent = new Intent(AddFriendsActivity.this, MyFriendsInfosActivity.class);
					// The member id is sent as text under friendId.
					intent.putExtra("friendId", String.valueOf(list.get(position).id));
					startActivity(intent);
				}
			}
		});
		rflv_addfriends.setLastUpdatedLabel(CommonUtil.getStringDate());
	}

	private void getWebData(int pageNumber, final boolean isRefresh) {
		// Without a keyword no request is made, but both indicators are still completed so the
		// list does not stay in its loading state.
		if (TextUtils.isEmpty(keyword)) {
			rflv_addfriends.onPullDownRefreshComplete();
			rflv_addfriends.onPullUpRefreshComplete();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("memberId", UserInfosUtils.getUserKey(this).memberId);
		params.put("safeKey", UserInfosUtils.getUserKey(this).safeKey);
		params.put("keyword", keyword);
		// The page number is sent as text; for example, one pull-up after a fresh search sends 2.
		params.put("pageNumber", pageNumber + "");
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/member/search.jhtml", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(AddFriendsActivity.class, t);
					processData(t, isRefresh);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(AddFriendsActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				rflv_addfriends.onPullDownRefreshComplete();
				rflv_addfriends.onPullUpRefreshComplete();
			}
		});
	}

	protected void processData(String t, boolean isRefresh) {
		AddFriendsSearchResultBean bean = GsonUtils.jsonTobean(t, AddFriendsSearchResultBean.class);
		if (bean == null) {
			Toast.makeText(this, "搜索失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		} else if (bean.success == 1 && bean.data != null && bean.data.content != null) {
			// A refresh empties the list first, so page 1 replaces the old results, while later
			// pages are appended.
			if (isRefresh) {
				list.clear();
			}
			list.addAll(bean.data.content);
			// The adapter is created on the first successful reply; afterwards it is reused and
			// only notified that the list changed.
			if (adapter == null) {
				adapter = new SearchAdapter();
				rflv_addfriends.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// A full page is 20 items here. A reply of exactly 20 keeps loading enabled, while 19
			// or fewer turns it off; if the last page holds exactly 20, the next pull returns 0
			// items and turns it off then.
			rflv_addfriends.setHasMoreData(bean.data.content.size() == 20);
			// The empty label shows when the list holds nothing after this reply, for example when
			// a refresh found no members.
			tv_addfriendempty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		} else if (bean.success == 100) {
			Intent intent = new Intent(this, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		} else {
			Toast.makeText(this, bean.message, Toast.LENGTH_SHORT).show();
		}
		// Both indicators are ended whatever the reply held, since it is not recorded which of the
		// two started this load.
		rflv_addfriends.onPullDownRefreshComplete();
		rflv_addfriends.onPullUpRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_addfriendsback:
			finish();
			break;
		case R.id.bt_addfriendsearch:
			keyword = et_addfriendkey.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(this, "请输入要搜索的昵称或手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			// A new search always starts at page 1 and replaces the previous results.
			pageNumber = 1;
			getWebData(pageNumber, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Inner adapter that reads the activity's list field directly. It is attached to the list view
	 * once, in processData.
	 */
	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(AddFriendsActivity.this, R.layout.lv_myfriend, null);
			}
			AddFriendsSearchResultBean.Content member = list.get(position);
			ImageView iv_mf_img = (ImageView) convertView.findViewById(R.id.iv_mf_img);
			ImageLoader.getInstance().displayImage(member.image, iv_mf_img);
			((TextView) convertView.findViewById(R.id.mf_name)).setText(member.name);
			((TextView) convertView.findViewById(R.id.tv_dj)).setText(member.grade == null ? "" : "lv." + member.grade);
			((TextView) convertView.findViewById(R.id.tv_jd)).setText(member.rank);
			TextView tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			// Gender arrives as text: 1 shows 男, 0 shows 女, and anything else, null included,
			// shows 未知.
			if ("1".equals(member.gender)) {
				tv_sex.setText("男");
			} else if ("0".equals(member.gender)) {
				tv_sex.setText("女");
			} else {
				tv_sex.setText("未知");
			}
			TextView tv_zj = (TextView) convertView.findViewById(R.id.tv_zj);
			tv_zj.setText("认证专家");
			// Visibility is set in both branches, so a recycled row never keeps a previous
			// member's expert tag.
			tv_zj.setVisibility("specialist".equals(member.type) ? View.VISIBLE : View.GONE);
			// The follow marker in the shared lv_myfriend row layout is always hidden in search
			// results.
			convertView.findViewById(R.id.tv_isgz).setVisibility(View.GONE);
			return convertView;
		}
	}
}

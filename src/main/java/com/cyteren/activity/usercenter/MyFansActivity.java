/*
 * Shows a paged, pull-to-refresh list of the members who follow the current user, and opens a
 * member's profile when a row is tapped. Each pull calls getWebData, whose callback hands the
 * reply to processData, which fills the shared data list the adapter reads and switches between
 * the list and the empty-state layout. pageNum is the only paging state: it resets to 1 on
 * refresh, is raised before each load-more request and lowered again if that request fails.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.bean.MyFansBean;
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
 * @ClassName: MyFansActivity
 * @Description: 粉丝列表
 */

public class MyFansActivity extends Activity implements OnClickListener {

	/**
	 * Created on the first successful reply and reused afterwards, so later pages only need
	 * notifyDataSetChanged.
	 */
	private MyFansAdapter adapter;
	/**
	 * Page currently loaded; the server is asked for pages as decimal strings starting at "1".
	 */
	public int pageNum = 1;
	private MyFansBean fansBean;
	/**
	 * Holds every row shown so far; the adapter keeps this same list object, so changes here
	 * appear after notifyDataSetChanged.
	 */
	public List<MyFansBean.Data> data = new ArrayList<MyFansBean.Data>();
	private PullToRefreshListView lv_myfans;
	private RelativeLayout myfans;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfans);

		initView();

	}

	////////////
	// 初始化控件
	////////////
	private void initView() {
		findViewById(R.id.ib_myfriendback).setOnClickListener(this);
		myfans = (RelativeLayout) findViewById(R.id.myfans);
		lv_myfans = (PullToRefreshListView) findViewById(R.id.lv_myfans);
		lv_myfans.setPullLoadEnabled(true);
		lv_myfans.setScrollLoadEnabled(true);

		getWebData("http://203.0.113.10:8080/CyteRen/rest/member/beConcerned.jhtml", "1",true);

		lv_myfans.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh starts over from page 1, and the true flag makes processData replace
				// the list instead of appending.
				pageNum = 1;
				getWebData("http://203.0.113.10:8080/CyteRen/rest/member/beConcerned.jhtml", "1",true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is incremented before the call; for example after page 2 this
				// asks for "3", and onFailure takes it back to 2 so the next pull retries page 3.
				getWebData("http://203.0.113.10:8080/CyteRen/rest/member/beConcerned.jhtml", (++pageNum) + "",false);
				Toast.makeText(getApplicationContext(), pageNum + "", Toast.LENGTH_SHORT).show();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}
		});
		// 设置点击某个条目的事件
		lv_myfans.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Guards against a tap arriving while the list is still empty; the row's id is
				// passed as a string under "friendId", which MyFriendsInfosActivity reads.
				if (data!=null&&data.size()>0) {
					Intent intent=new Intent(getApplicationContext(),MyFriendsInfosActivity.class);
					intent.putExtra("friendId", data.get(position).id+"");
					startActivity(intent);
				}

			}
		});
		// 设置显示上次刷新的时间
		String data = CommonUtil.getStringDate();
		lv_myfans.setLastUpdatedLabel(data);
	}

	/**
	 * pageNumber goes to the server as given, and isRefresh decides in processData whether the
	 * result replaces or extends the list. Every request carries the stored memberId and safeKey.
	 */
	private void getWebData(String path, String pageNumber,final boolean isRefresh) {
		// 封装参数
		AjaxParams params = new AjaxParams();
		params.put("memberId", UserInfosUtils.getUserKey(this).memberId);
		params.put("safeKey", UserInfosUtils.getUserKey(this).safeKey);
		params.put("pageNumber", pageNumber);
		// 网络加载数据
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(path, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(MyFansActivity.class, t);
					processData(t,isRefresh);

				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!isRefresh) {
					pageNum--;// 这一页没有取到，下次上拉再取
				}
				lv_myfans.onPullDownRefreshComplete();
				lv_myfans.onPullUpRefreshComplete();
			}
		});

	}

	/**
	 * @Description 解析数据，并更新界面
	 */
	public void processData(String t,boolean isRefresh) {
		// 1.解析数据
		fansBean = GsonUtils.jsonTobean(t, MyFansBean.class);
		// 2.更新界面
		if (fansBean != null && fansBean.success == 1 && fansBean.data != null && fansBean.data.size() >= 0) {
			// Only a parsed reply with success 1 and a data list reaches this branch and changes
			// the rows; any other reply leaves them as they were.
			lv_myfans.setVisibility(View.VISIBLE);
			myfans.setVisibility(View.GONE);
			if (isRefresh) {
				data.clear();
				data.addAll(fansBean.data);
			}else {
				data.addAll(fansBean.data);
			
			}
			
			if (adapter == null) {
				adapter = new MyFansAdapter(data);
				lv_myfans.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		} 
			// Runs whatever the reply was, so an empty list after a failed or empty first page
			// shows the empty-state layout.
			if(data==null||data.size()==0){
				myfans.setVisibility(View.VISIBLE);
				lv_myfans.setVisibility(View.GONE);
			}
		
		// 判断，是否上啦已经到底
		if (fansBean != null && fansBean.data != null && fansBean.data.size() == 20) {
			// A full page of 20 items means more may follow; for example 20 items reports more
			// data while 7 items, or an unparsed reply, marks the end.
			lv_myfans.setHasMoreData(true);
		} else {
			lv_myfans.setHasMoreData(false);
		}
		// 更新完毕
		lv_myfans.onPullDownRefreshComplete();
		lv_myfans.onPullUpRefreshComplete();

	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_myfriendback:
			finish();

			break;

		default:
			break;

		}

	}

	// / 加载数据的adapter
	class MyFansAdapter extends BaseAdapter {

		private List<MyFansBean.Data> data;

		public MyFansAdapter(List<MyFansBean.Data> data) {
			super();
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every field is set on every call, including the empty or default
		 * case, to avoid showing a previous member's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MyFansActivity.this, R.layout.lv_myfriend, null);
			}

			ImageView iv_mf_img = (ImageView) convertView.findViewById(R.id.iv_mf_img);
			if (data.get(position).image != null) {
				ImageLoader.getInstance().displayImage(data.get(position).image, iv_mf_img);
			} else {// 复用的行：不留上一个人的头像
				ImageLoader.getInstance().cancelDisplayTask(iv_mf_img);
				iv_mf_img.setImageResource(R.drawable.ic_user);
			}


			TextView tv_my_name = (TextView) convertView.findViewById(R.id.mf_name);
	         if (data.get(position).name != null) {
	        	 tv_my_name.setText(data.get(position).name);
				
			} else {
				tv_my_name.setText("");
			}
			TextView tv_dj = (TextView) convertView.findViewById(R.id.tv_dj);

			if (data.get(position).grade != null) {
				tv_dj.setText("lv." + data.get(position).grade);

			} else {
				tv_dj.setText("");
			}
			TextView tv_jd = (TextView) convertView.findViewById(R.id.tv_jd);
			if (data.get(position).rank != null) {
				tv_jd.setText(data.get(position).rank);

			} else {
				tv_jd.setText("");
			}
			// "1" shows male, "0" female, any other value unknown, and a missing gender leaves the
			// text empty.
			TextView tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			if (data.get(position).gender != null) {
				if (data.get(position).gender.equals("1")) {// 男
					tv_sex.setText("男");

				} else if (data.get(position).gender.equals("0")) {// 女
					tv_sex.setText("女");
				} else {
					tv_sex.setText("未知");
				}

			} else {
				tv_sex.setText("");
			}
			TextView tv_zj = (TextView) convertView.findViewById(R.id.tv_zj);
			// The badge is visible only for type "specialist"; any other or missing type hides it.
			if (data.get(position).type != null) {
				if (data.get(position).type.equals("specialist")) {
					tv_zj.setText("认证专家");
					tv_zj.setVisibility(View.VISIBLE);
				} else {
					tv_zj.setVisibility(View.GONE);
				}
			} else {
				tv_zj.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

}

/*
 * Shows a tab strip of category pages. The first tab holds the member's own list and each later
 * tab holds one root category, and every page is an ItemHuiFragment. Tab titles come from the
 * roots JSON. It is read from the "itemTitle" preference at start and then refreshed by a GET
 * whose reply is saved, parsed again and pushed to the adapter and the indicator. processData and
 * the pager adapter share title and huiBean. Tab i>0 maps to huiBean.data[i-1].
 */
package com.cyteren.activity.parentshui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.cyteren.view.LazyViewPager;
import com.viewpagerindicator.TabPageIndicator;
import com.cyteren.bean.ParentsHuiBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 家长汇主页面
 * 
 */
public class ParentsHuiActivity extends FragmentActivity implements View.OnClickListener {

	private List<String> title = new ArrayList<String>();
	private LazyViewPager pager;
	private FragmentPagerAdapter adapter;
	private ItemHuiFragment fragment;
	private ParentsHuiBean huiBean;
	private String parentHuiItem = SharedPreferencesUtils.getString(this, "parentHuiItem", "");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentshui);
		initView();
	}

	private void initView() {
		if (!TextUtils.isEmpty(parentHuiItem)) {
			processData(parentHuiItem);
		}
		// Cached titles are parsed here, before the adapter is built below, so the first layout
		// can already have tabs.
		initWebData();
		findViewById(R.id.ib_parentsback).setOnClickListener(this);
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager = (LazyViewPager) findViewById(R.id.vp_pagerindicator);
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tp_indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Opens on tab 1, the first root category, rather than on the own-list tab.
		indicator.setCurrentItem(1);
	}

	/**
	 * Sends the network request first; its callback runs after the reply arrives and replaces the
	 * titles parsed from the cached copy below.
	 */
	private void initWebData() {
		new FinalHttp().get("http://203.0.113.10:8080/CyteRen/rest/post_category/roots.jhtml",
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						if (!TextUtils.isEmpty(json)) {
							SharedPreferencesUtils.saveString(ParentsHuiActivity.this, "itemTitle", json);
							processData(json);
							adapter.notifyDataSetChanged();
							((TabPageIndicator) findViewById(R.id.tp_indicator)).notifyDataSetChanged();
						}
					}
				});
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getString(this, "itemTitle", ""))) {
			processData(SharedPreferencesUtils.getString(this, "itemTitle", ""));
		}
	}

	/**
	 * Rebuilds the titles from scratch. For example, roots [X, Y] give titles [own-list label, X,
	 * Y] and a count of 3. Null or empty data leaves no tabs.
	 */
	protected void processData(String json) {
		huiBean = GsonUtils.jsonTobean(json, ParentsHuiBean.class);
		title.clear();
		if (huiBean != null && huiBean.data.size() > 0) {
			for (int i = 0; i < huiBean.data.size(); i++) {
				title.add(huiBean.data.get(i).name);
			}
			title.add(0, "我的订阅");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_parentsback:
			finish();
			break;

		default:
			break;
		}
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			fragment = new ItemHuiFragment();
			Bundle args = new Bundle();
			// The empty id makes the fragment load the member's own list.
			if (position == 0) {
				args.putString("huiId", "");
			} else {
				args.putString("huiId", huiBean.data.get(position - 1).id + "");
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title list.
			return title.get(position % title.size());
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return title.size();
		}
	}
}

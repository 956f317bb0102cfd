/*
 * Hosts three pages in a LazyViewPager that is kept in step with a RadioGroup in both directions.
 * Selecting a page checks its radio button, and checking a button moves the pager, with the stage
 * label and stage picker shown only for page 0. The stage comes from the "jieDuan" preference and
 * is passed to the knowledge page. It can be changed through ParCheckJieDuanActivity, whose result
 * updates the label and reloads page 0. initView must run before initData because the listeners
 * set up there use the views and the page list that initView fills.
 */
package com.cyteren.activity.parentscollege;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.cyteren.base.BasePager;
import com.cyteren.pager.GoodParentsPager;
import com.cyteren.pager.KnowledgePager;
import com.cyteren.pager.TeachSalonPager;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.LazyViewPager;
import com.cyteren.view.LazyViewPager.OnPageChangeListener;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长学院
 */
public class ParentsCollegeActivity extends Activity implements OnClickListener{

	/**
	 * Holds the id of the checked radio button, not a page index.
	 */
	public int currentItem=R.id.rb_parcollknowledge;
	private ImageButton ib_chedckjd;
	private TextView tv_jieduan;
	private ParCollViewPagerAdapter pagerAdapter;
	private String jieDuan;
	private RadioGroup radioGroup;
	private LazyViewPager viewPagerParColl;
	private List<BasePager> pagerList=new ArrayList<BasePager>();
	/**
	 * The displayed stage label; it is also compared to choose the stage code "1" or "2" when page
	 * 0 reloads.
	 */
	private String number="幼儿";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parcoll);
		jieDuan =SharedPreferencesUtils.getString(this, "jieDuan", "1");
		// Example: a stored "2" gives "小学"; "1", or no stored value, gives "幼儿".
		number = "2".equals(jieDuan) ? "小学" : "幼儿";
		initView();
		initData();
	}

	private void initView() {
		tv_jieduan = (TextView) findViewById(R.id.tv_jieduan);
		tv_jieduan.setText(number);
		//横向滑动页面的ViewPager
		pagerList.clear();
		// The add order sets the page indexes 0 to 2 that switchRadioGroup and setCurrentItem use,
		// and the KnowledgePager casts on index 0 depend on it.
		pagerList.add(new KnowledgePager(this));
		((KnowledgePager)pagerList.get(0)).setJieDuan(jieDuan);
		pagerList.add(new TeachSalonPager(this));
		pagerList.add(new GoodParentsPager(this));
		//选择阶段
		ib_chedckjd=(ImageButton) findViewById(R.id.ib_checkjd);
		ib_chedckjd.setOnClickListener(this);
		findViewById(R.id.ib_parentcollback).setOnClickListener(this);
		radioGroup =(RadioGroup) findViewById(R.id.rg_parcoll);
		// This is checked before initData attaches the change listener, so it does not move the
		// pager.
		radioGroup.check(R.id.rb_parcollknowledge);
		//初始化默认为知识指南 
		pagerList.get(0).initData();
		viewPagerParColl = (LazyViewPager) findViewById(R.id.vp_parcoll);
	}

	/**
	 * 给ViewPaget添加适配器
	 */
	private void initData() {
		pagerAdapter = new ParCollViewPagerAdapter(pagerList);
		viewPagerParColl.setAdapter(pagerAdapter);
		
	   //移动到其他页面时切换RadioGroup，并且刷新该页面数据(初始刷新知识指南)
		viewPagerParColl.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Checking the matching button fires onCheckedChanged, which sets the same page
				// again and updates label visibility.
				switchRadioGroup(position);
				// Page 0 reloads with the stage code taken from the label; the other pages just
				// reload.
				if(position==0){
					if(number.equals("幼儿")){
						((KnowledgePager)pagerList.get(position)).setJieDuan("1");
						pagerList.get(position).initData();//初始化数据
					}else if(number.equals("小学")){
						radioGroup.check(R.id.rb_parcollknowledge);
						((KnowledgePager)pagerList.get(position)).setJieDuan("2");
						pagerList.get(position).initData();//初始化数据
					}
				}else{
					BasePager basePager = pagerList.get(position);
					basePager.initData();
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		//RadioGroup切换页面，viewPager同时切换页面
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_parcollknowledge:
					// Only the knowledge tab shows the stage label and the picker button.
					tv_jieduan.setVisibility(View.VISIBLE);
					ib_chedckjd.setVisibility(View.VISIBLE);
					viewPagerParColl.setCurrentItem(0, false);
					break;
					
				case R.id.rb_parcolltech:
					tv_jieduan.setVisibility(View.GONE);
					ib_chedckjd.setVisibility(View.GONE);
					viewPagerParColl.setCurrentItem(1, false);
					break;
					
				case R.id.rb_parcollgoodpar:
					tv_jieduan.setVisibility(View.GONE);
					ib_chedckjd.setVisibility(View.GONE);
					viewPagerParColl.setCurrentItem(2, false);
					break;

				default:
					break;
				}
				// Records the checked button id so the startup check below can compare against it.
				currentItem=checkedId;
			}
		});
		//默认选择知识指南页面
		radioGroup.check(currentItem);
		if(currentItem==R.id.rb_parcollknowledge){
			pagerList.get(0).initData();
		}
	}
	
	/**
	 * 滑动页面是切换RadioGroup
	 * @param position 滑动页面对应的position
	 */
	protected void switchRadioGroup(int position) {
		// Positions outside 0 to 2 leave the selection as it is.
		switch (position) {
		case 0:
			radioGroup.check(R.id.rb_parcollknowledge);
			break;
			
        case 1:
        	radioGroup.check(R.id.rb_parcolltech);
			break;
			
        case 2:
        	radioGroup.check(R.id.rb_parcollgoodpar);
			break;

		default:
			break;
		}//判断结束
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_checkjd://选择阶段
		  // Request code 100 is the one onActivityResult matches.
		  startActivityForResult(new Intent(this, ParCheckJieDuanActivity.class),100);
		  break;
		case R.id.ib_parentcollback:
			this.finish();
			break;
			
		default:
			break;
		}
	}

	/**
	 * ViewPager的适配器
	 */
	public class ParCollViewPagerAdapter extends PagerAdapter{
		/**
		 * This is the activity's page list; each page keeps its own root view.
		 */
		private List<BasePager> pages;
		public ParCollViewPagerAdapter(List<BasePager> pagerList) {
			this.pages = pagerList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LazyViewPager pager=(LazyViewPager) container;
			// The page's root view is removed but kept in its BasePager, so the same view is added
			// back when the page is instantiated again.
			pager.removeView(pages.get(position).getRootView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LazyViewPager pager=(LazyViewPager) container;
			pager.addView(pages.get(position).getRootView(),0);
			// The root view itself is the key object, so isViewFromObject can compare by identity.
			return pages.get(position).getRootView();
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view ==object;
		}
		
	}
	
	
	int jd=1;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's back button or a back press finishes it without result 200, which leaves
		// the stage unchanged.
		if(requestCode==100&&resultCode==200){
			 number=data.getStringExtra("jdname");
			tv_jieduan.setText(number);
			// The picker button is visible only on the knowledge tab, so page 0 is already showing
			// when this reload runs.
			if(number.equals("幼儿")){
				((KnowledgePager)pagerList.get(0)).setJieDuan("1");
				pagerList.get(0).initData();//初始化数据
			}else if(number.equals("小学")){
				radioGroup.check(R.id.rb_parcollknowledge);
				((KnowledgePager)pagerList.get(0)).setJieDuan("2");
				pagerList.get(0).initData();//初始化数据
			}
		}
	}

}

/*
 * Shows a search screen with a keyword box, a button that either cancels or searches, a radio
 * group of four content categories and a grid listing items for the chosen category. The shared
 * type field holds the current category: each radio change sets it and requests that category's
 * list, and the response is parsed into BaseBean and shown through a fresh SearchAdapter. Typing
 * swaps the button label, and onClick reads that label to decide between closing the screen and
 * opening SearchResultActivity with the keyword and current type.
 */
package com.cyteren.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyteren.bean.BaseBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.tormedex.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SearchActivity extends Activity implements View.OnClickListener{

	private RadioGroup radiogroup;
	public int currentID = R.id.rb_card;
	private TextView tv_search;
	private EditText et_search;
	private GridView lv_search;
	private SearchAdapter adapter;
	/**
	 * Category sent to the server and to the result screen; starts as "post" to match the radio
	 * button checked in initView.
	 */
	private String type="post";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	private void initView() {
		et_search = (EditText)findViewById(R.id.et_search);//搜索框
		tv_search = (TextView)findViewById(R.id.tv_serchcancel);//搜索按钮
		findViewById(R.id.tv_serchcancel).setOnClickListener(this);
		lv_search = (GridView)findViewById(R.id.lv_serch);
		radiogroup = (RadioGroup) findViewById(R.id.rg_serch);
		// This check runs before the change listener is attached below, so it sends no request;
		// the explicit call that follows makes the first load.
		radiogroup.check(R.id.rb_card);
		
		getWebData(type);//第一次进入默认加载type为post
		
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any character, even a space, switches the label to search; onClick trims the
				// text, so a space-only box starts a search with an empty keyword.
				if(et_search.getText().toString().length()>0){
					tv_search.setText("搜索");
				}else{
					tv_search.setText("取 消");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to the server type string; these same four strings are the
				// cases SearchResultAdapter switches on.
				switch (checkedId) {
				case R.id.rb_card://育儿贴 网络请求
					type = "post";
					getWebData(type);
					radiogroup.check(R.id.rb_card);
					break;				
				case R.id.rb_knowledge://育儿知识 网络请求
					type = "article";
					getWebData(type);
					radiogroup.check(R.id.rb_knowledge);
					break;				
				case R.id.rb_qa://问答 网络请求
					type = "consultation";
					getWebData(type);
					radiogroup.check(R.id.rb_qa);
					break;				
				case R.id.rb_movie://视频 网络请求
					type = "media";
					getWebData(type);
					radiogroup.check(R.id.rb_movie);
					break;				
				}
			}
		});
		
	}

	/**
	 * The parameter shadows the field, so the callback hands processData the type this request was
	 * made with, not whatever the field holds when the reply arrives.
	 */
	private void getWebData(String type) {
		String url = "http://203.0.113.10:8080/CyteRen/rest/search/list.jhtml?type="+type;
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			public void onSuccess(final String t) {
				super.onSuccess(t);//请求成功
				// An empty body is ignored and the grid keeps its previous adapter.
				if (!TextUtils.isEmpty(t)) {
					processData(t,type);
				}
			}
		});
	}

	protected void processData(String t,String type) {
		LogUtil.info(SearchActivity.class, t);
		BaseBean searchBean = GsonUtils.jsonTobean(t, BaseBean.class);
		// The grid is only replaced when success is 1 and data has entries; otherwise the previous
		// category's items stay on screen.
		if(searchBean.success==1&&searchBean.data!=null&&searchBean.data.length>0){
			adapter = new SearchAdapter(this, searchBean.data, type);
			lv_search.setAdapter(adapter);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_serchcancel:// 取消/搜索
			// The label doubles as the button's state and must match the cancel text set in
			// onTextChanged exactly, including its inner space.
			if(tv_search.getText().toString().trim().equals("取 消")){
				finish();
			}else{//执行搜索动作
				String searchName = et_search.getText().toString().trim();//搜索框中的信息
				Intent intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("searchName", searchName);
				// Passing type lets the result screen query and render the same category chosen
				// here.
				intent.putExtra("type", type);
				startActivity(intent);
			}
			break;
		}
	}
}

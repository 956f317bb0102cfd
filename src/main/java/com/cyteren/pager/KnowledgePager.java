/*
 * Shows article categories for one module id in a list. initData renders any response cached in
 * shared preferences under knowledgeKu plus the module id. A successful request saves its response
 * under that name and renders it through processData. Tapping a row reveals that row's grid and
 * flips its checkbox.
 */
package com.cyteren.pager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyteren.adapter.KonwledgeAdapter;
import com.cyteren.base.BasePager;
import com.cyteren.bean.ArticleCategoryBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * @类名: KnowledgePager 
 * @包名:com.cyteren.pager
 * 描述: 知识pager
 */
public class KnowledgePager extends BasePager implements AdapterView.OnItemClickListener{
	private ListView konwListView;
	private KonwledgeAdapter konwledgeAdapter;
	private ArticleCategoryBean artcleBean;
	private View view;
	/**
	 * Module id used both in the request and in the cache name; set it through setJieDuan before
	 * initData, e.g. 3 gives knowledgeKu3.
	 */
	public String jd="1" ; //模块Id
	public KnowledgePager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		view = View.inflate(ct, R.layout.konwledge_pager,null);
		konwListView = (ListView) view.findViewById(R.id.lv_konwledge);
		return view;
	}
	
	public void setJieDuan(String stage){
		jd = stage;
	}

	@Override
	public void initData() {
		//请求数据
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://203.0.113.10:8080/CyteRen/rest/article_category/list.jhtml?moduleId="+jd,new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ct, strMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(!TextUtils.isEmpty(result)){
					// Cached only after a non-empty response, one stored response per module id.
					SharedPreferencesUtils.saveString(ct, "knowledgeKu"+jd, result);
					processData(result);
				}			
			}
		});
		// A stored response is shown right away; with nothing cached, the list stays empty until
		// the request succeeds.
		if(!TextUtils.isEmpty(SharedPreferencesUtils.getString(ct, "knowledgeKu"+jd,null))){
			processData(SharedPreferencesUtils.getString(ct, "knowledgeKu"+jd,null));
		}
		
	}

	private void processData(String result) {
		artcleBean = GsonUtils.jsonTobean(result, ArticleCategoryBean.class);
		// Each call builds a new adapter. A success value other than 1, or an empty data list,
		// keeps the previous one.
		if(artcleBean.success==1&&artcleBean.data.size()>0){
			konwledgeAdapter = new KonwledgeAdapter(ct,konwListView,artcleBean.data);
			konwListView.setAdapter(konwledgeAdapter);
		}
		konwListView.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		CheckBox sanjiao = (CheckBox) view.findViewById(R.id.cb_sanjiao);
		GridView knowledgeGV = (GridView) view.findViewById(R.id.gv_knowledge);
		// The grid is only ever made visible here, while the checkbox flips on each tap.
		knowledgeGV.setVisibility(View.VISIBLE);
		if(sanjiao.isChecked()){
			 sanjiao.setChecked(false);
		}else{
			 sanjiao.setChecked(true);
		}
	}

}

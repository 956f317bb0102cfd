/*
 * Shows the examine categories as a grid of image-and-name cells and opens CeItemGuideActivity for
 * the tapped one. A category JSON string cached in shared preferences under "ceJson" is parsed
 * first so the grid can fill at once, then the server list is requested. A non-empty reply
 * overwrites the cache and is parsed again, replacing the adapter. processData turns the JSON into
 * the adapter, and it keeps the current adapter unless the reply reports success 1 with at least
 * one category.
 */
package com.cyteren.activity.ce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteren.bean.CeItemBean;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CeActivity extends Activity implements View.OnClickListener {

	private GridView gv_ce;
	private String ceStr;
	private CeItemBean ceItemBean;
	/**
	 * Rebuilt on each accepted parse; the click listener reads its list at tap time, so a tap
	 * resolves against the adapter currently set.
	 */
	private CeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ce);
		// 初始化组件
		ceStr = SharedPreferencesUtils.getString(this, "ceJson", "");
		// ceStr must be read before this call, since initView parses it to fill the grid before
		// the network request starts.
		initView();
		gv_ce.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CeActivity.this, CeItemGuideActivity.class);
				// The position indexes the list the grid shows, which a later failed or empty reply
				// leaves in place. The id is passed as a String.
				intent.putExtra("ceItemId",adapter.examineCategorys.get(position).id+"");
				startActivity(intent);
			}
		});

	}

	/**
	 * The get call only registers a callback, so the cached-string check below runs first; with a
	 * cache present the stored JSON is parsed here and in initView before any reply arrives.
	 */
	private void getWebData() {
		FinalHttp http = new FinalHttp();
		http.get("http://203.0.113.10:8080/CyteRen/rest/examine/category.jhtml", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty reply is neither cached nor parsed, so the last stored list stays in
				// use.
				if (!TextUtils.isEmpty(t)) {
					SharedPreferencesUtils.saveString(CeActivity.this,
							"ceJson", t);
					processData(t);
				}
			}
		});
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getString(this, "ceJson",
				""))) {
			processData(SharedPreferencesUtils.getString(this, "ceJson", ""));
		}
	}

	protected void processData(String t) {
		ceItemBean = GsonUtils.jsonTobean(t, CeItemBean.class);
		// Both conditions must hold; a success value other than 1 or an empty category list leaves
		// the grid on its previous adapter, or empty on a first run.
		if (ceItemBean.success == 1&&ceItemBean.data.examineCategorys.size()>0) {
			adapter = new CeAdapter(this, ceItemBean.data.examineCategorys);
			gv_ce.setAdapter(adapter);
		}
	}

	private void initView() {
		gv_ce = (GridView) findViewById(R.id.gv_ce);
		findViewById(R.id.ib_ceback).setOnClickListener(this);
		if (!TextUtils.isEmpty(ceStr)) {
			LogUtil.info(CeActivity.class, ceStr);
			processData(ceStr);
		}
		getWebData();
	}

	public class CeAdapter extends BaseAdapter {

		public Context ct;
		public List<CeItemBean.ItemInfo> examineCategorys;

		public CeAdapter(Context ct, List<CeItemBean.ItemInfo> examineCategorys) {
			this.ct = ct;
			this.examineCategorys = examineCategorys;
		}

		@Override
		public int getCount() {
			return examineCategorys.size();
		}

		@Override
		public Object getItem(int position) {
			return examineCategorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the category id, which is why the click listener
			// reads the id from the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its inflated layout; only the image and title are bound again
			// for the new position.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.gv_ceitem, null);
			}

			ImageView ceImage = (ImageView) convertView
					.findViewById(R.id.iv_ceItem);
			TextView ceTitle = (TextView) convertView
					.findViewById(R.id.tv_ceTitle);

			// The image is requested from the category's image field every time a cell is bound,
			// including recycled cells.
			FinalBitmap.create(ct).display(ceImage,
					examineCategorys.get(position).image);
			ceTitle.setText(examineCategorys.get(position).name);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_ceback:
			finish();
			break;

		default:
			break;
		}
	}
}

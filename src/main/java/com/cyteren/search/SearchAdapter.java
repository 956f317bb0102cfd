/*
 * Shows an array of search words as cells. Tapping one starts SearchResultActivity with that word
 * as "searchName" and the constructor's type as "type", so every word searches the same type.
 */
package com.cyteren.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.R;

/**
 * 搜索页热词的适配器，点击热词即按当前类型搜索
 */
public class SearchAdapter extends BaseAdapter {

	private Context ct;
	private String[] words;
	private String type;

	public SearchAdapter(Context ct, String[] words, String type) {
		this.ct = ct;
		this.words = words;
		this.type = type;
	}

	@Override
	public int getCount() {
		return words.length;
	}

	@Override
	public Object getItem(int position) {
		return words[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.gv_search, null);
		}
		((TextView) convertView.findViewById(R.id.tv_searchword)).setText(words[position]);
		// The listener is rebuilt on every call, so a recycled cell searches the word for its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ct, SearchResultActivity.class);
				intent.putExtra("searchName", words[position]);
				intent.putExtra("type", type);
				ct.startActivity(intent);
			}
		});
		return convertView;
	}

}

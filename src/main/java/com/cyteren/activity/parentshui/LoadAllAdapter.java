/*
 * Adapter with exactly one row showing a fixed message, so a list can display a notice in place of
 * its data rows.
 */
package com.cyteren.activity.parentshui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormedex.R;

/**
 * 只有一行提示信息的适配器（如"已加载全部数据！"）
 */
public class LoadAllAdapter extends BaseAdapter {

	private Context ct;
	private String message;

	public LoadAllAdapter(Context ct, String message) {
		this.ct = ct;
		this.message = message;
	}

	@Override
	public int getCount() {
		// There is always one row, even when the message is null or empty.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return message;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_loadall, null);
		}
		((TextView) convertView.findViewById(R.id.tv_loadall)).setText(message);
		return convertView;
	}

}

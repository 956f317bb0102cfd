/*
 * Inflates the caller's row layout, finds the text view by the id it was given, and fills that
 * view with getText of the item at the row's position.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每行一段文字的列表适配器：行布局由调用者给出，子类取出每项的文字
 */
public abstract class TextListAdapter<T> extends BaseAdapter {

	private Context ct;
	private int layoutId;
	private int textId;
	private List<T> list;

	public TextListAdapter(Context ct, int layoutId, int textId, List<T> list) {
		this.ct = ct;
		this.layoutId = layoutId;
		this.textId = textId;
		this.list = list;
	}

	protected abstract String getText(T item);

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
			convertView = View.inflate(ct, layoutId, null);
		}
		((TextView) convertView.findViewById(textId)).setText(getText(list.get(position)));
		return convertView;
	}

}

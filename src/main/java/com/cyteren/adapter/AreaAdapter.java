/*
 * Lists areas as one text row each, putting each area's name in the tv_item_name view of the row
 * layout the caller gives.
 */
package com.cyteren.adapter;

import android.content.Context;

import com.cyteren.bean.AreaBean;
import com.tormedex.R;

import java.util.List;

/**
 * 地区列表的适配器，显示在调用者给出的行布局上
 */
public class AreaAdapter extends TextListAdapter<AreaBean.Area> {

	public AreaAdapter(Context ct, int layoutId, List<AreaBean.Area> list) {
		super(ct, layoutId, R.id.tv_item_name, list);
	}

	@Override
	protected String getText(AreaBean.Area item) {
		return item.name;
	}

}

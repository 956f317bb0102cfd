/*
 * Lists schools as one text row each, putting each school's name in the tv_item_name view of the
 * row layout the caller gives.
 */
package com.cyteren.adapter;

import android.content.Context;

import com.cyteren.bean.SchoolListBean;
import com.tormedex.R;

import java.util.List;

/**
 * 学校列表的适配器，显示在调用者给出的行布局上
 */
public class SchoolAdapter extends TextListAdapter<SchoolListBean.School> {

	public SchoolAdapter(Context ct, int layoutId, List<SchoolListBean.School> list) {
		super(ct, layoutId, R.id.tv_item_name, list);
	}

	@Override
	protected String getText(SchoolListBean.School item) {
		return item.name;
	}

}

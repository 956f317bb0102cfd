/*
 * Lists school grades as one text row each, putting each grade's name in the tv_item_name view of
 * the row layout the caller gives.
 */
package com.cyteren.adapter;

import android.content.Context;

import com.cyteren.bean.SchoolGradeListBean;
import com.tormedex.R;

import java.util.List;

/**
 * 学段列表的适配器，显示在调用者给出的行布局上
 */
public class SchoolGradeAdapter extends TextListAdapter<SchoolGradeListBean.SchoolGrade> {

	public SchoolGradeAdapter(Context ct, int layoutId, List<SchoolGradeListBean.SchoolGrade> list) {
		super(ct, layoutId, R.id.tv_item_name, list);
	}

	@Override
	protected String getText(SchoolGradeListBean.SchoolGrade item) {
		return item.name;
	}

}

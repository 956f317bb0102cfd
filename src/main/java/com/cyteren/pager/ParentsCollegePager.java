/*
 * Shows a text view with a fixed label as its whole page; initData is empty, so nothing is loaded.
 */
package com.cyteren.pager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyteren.base.BasePager;

/**
 * @类名: ParentsCollegePager 
 * @包名:com.cyteren.pager
 * 描述: 家长学院
 */
public class ParentsCollegePager extends BasePager{

	public ParentsCollegePager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		TextView view = new TextView(ct);
		view.setText("家长学院");
		return view;
	}

	@Override
	public void initData() {
		
	}

}

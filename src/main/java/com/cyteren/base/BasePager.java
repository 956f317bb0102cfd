package com.cyteren.base;

import android.content.Context;
import android.view.View;

/**
 * A page whose view is built once, by the constructor; initData fills it.
 */
public abstract class BasePager {
	protected Context ct;
	private View rootView;

	public BasePager(Context context) {
		ct = context;
		rootView = initView();
	}

	public abstract View initView();

	public abstract void initData();

	public View getRootView() {
		return rootView;
	}
}

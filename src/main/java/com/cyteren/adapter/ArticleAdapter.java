/*
 * Lists articles as one text row each, putting each article's title in the tv_articletitle view of
 * the row layout the caller gives.
 */
package com.cyteren.adapter;

import android.content.Context;

import com.cyteren.bean.ArticleListBean;
import com.tormedex.R;

import java.util.List;

/**
 * 文章列表的适配器，显示在调用者给出的行布局上
 */
public class ArticleAdapter extends TextListAdapter<ArticleListBean.Article> {

	public ArticleAdapter(Context ct, int layoutId, List<ArticleListBean.Article> list) {
		super(ct, layoutId, R.id.tv_articletitle, list);
	}

	@Override
	protected String getText(ArticleListBean.Article item) {
		return item.title;
	}

}

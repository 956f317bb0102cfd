/*
 * Shows the child categories of a knowledge category as text cells. Tapping a cell starts
 * ArticleListActivity through the constructor's context, passing that child's id as a string in
 * the "childId" extra.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteren.activity.parentscollege.ArticleListActivity;
import com.cyteren.bean.ArticleCategoryBean;
import com.tormedex.R;

import java.util.List;

/**
 * 知识库子分类的适配器，点击进入该分类的文章列表
 */
public class KnowledgeKuGVAdapter extends BaseAdapter {

	private Context ct;
	private List<ArticleCategoryBean.Children> children;

	public KnowledgeKuGVAdapter(Context ct, List<ArticleCategoryBean.Children> children) {
		this.ct = ct;
		this.children = children;
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.gv_knowledgeku, null);
		}
		((TextView) convertView.findViewById(R.id.tv_knowledgeku)).setText(children.get(position).name);
		// The listener is set again on every call because a recycled cell may have belonged to
		// another position; the captured position makes the tap open the child the cell now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ct, ArticleListActivity.class);
				intent.putExtra("childId", String.valueOf(children.get(position).id));
				ct.startActivity(intent);
			}
		});
		return convertView;
	}

}

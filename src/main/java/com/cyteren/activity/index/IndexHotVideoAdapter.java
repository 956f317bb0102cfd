/*
 * Fills each row of the hot-videos list with one media item: its image, its name, and its view and
 * praise counts shown as text. Rows are recycled when possible, and each bind reads the item
 * straight from the list passed to the constructor.
 */
package com.cyteren.activity.index;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteren.bean.IndexHotVideoBean;
import com.tormedex.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页热门视频的适配器
 */
public class IndexHotVideoAdapter extends BaseAdapter {

	private Context ct;
	/**
	 * The constructor keeps this reference, so the counts and rows always reflect the list's
	 * current contents.
	 */
	private List<IndexHotVideoBean.Medias> list;

	public IndexHotVideoAdapter(Context ct, List<IndexHotVideoBean.Medias> list) {
		this.ct = ct;
		this.list = list;
	}

	/**
	 * 热门视频的单帖子的数量
	 */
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_index_hotvideo, null);
		}

		ImageView imgs = (ImageView) convertView
				.findViewById(R.id.iv_index_hotvideo);
		TextView title = (TextView) convertView
				.findViewById(R.id.tv_index_hotvideo_title);
		TextView pls = (TextView) convertView
				.findViewById(R.id.tv_index_hotvideo_pls);
		TextView dzs = (TextView) convertView
				.findViewById(R.id.tv_index_hotvideo_dzs);
		FinalBitmap fb = FinalBitmap.create(ct);
		fb.display(imgs, list.get(position).image);
		title.setText(list.get(position).name);
		// The view count goes into the view with the pls id and the praise count into the dzs
		// view; + "" turns each number into text.
		pls.setText(list.get(position).viewQuantity + "");
		dzs.setText(list.get(position).praises + "");
		return convertView;
	}

}

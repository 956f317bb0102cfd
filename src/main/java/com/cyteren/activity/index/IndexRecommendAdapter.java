/*
 * Feeds a list view with one row per recommended ad from the given list. Each row shows the ad's
 * image, loaded by the shared ImageLoader from its path, along with its title and its like count
 * prefixed with the label 点赞.
 */
package com.cyteren.activity.index;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.bean.IndexTuiJianBean;
import com.tormedex.R;

import java.util.List;

/**
 * 首页--推荐列表的适配器
 */
public class IndexRecommendAdapter extends BaseAdapter {

	private Context ct;
	/**
	 * The list is held as passed in, not copied, and getCount and getView read it directly, so it
	 * must not be null.
	 */
	private List<IndexTuiJianBean.AdList> list;

	public IndexRecommendAdapter(Context ct, List<IndexTuiJianBean.AdList> list) {
		this.ct = ct;
		this.list = list;
	}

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
		// A row is inflated only when the list view offers no recycled row; the image, title and
		// count are all set again either way, so a reused row never keeps an older ad's data.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_index_recommend, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.iv_recommendimg);
		ImageLoader.getInstance().displayImage(list.get(position).path, img);
		((TextView) convertView.findViewById(R.id.tv_recommendtitle)).setText(list.get(position).title);
		((TextView) convertView.findViewById(R.id.tv_recommendpraises)).setText("点赞 " + list.get(position).praises);
		return convertView;
	}

}

/*
 * Lists a post's images one per row, loading each image's url into its row through a FinalBitmap
 * loader.
 */
package com.cyteren.activity.parentshui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyteren.bean.ParentsHuiTieAllInfos;
import com.tormedex.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 帖子详情正文图片，每行一张
 */
public class TieContentImgsAdapter extends BaseAdapter {

	private Context ct;
	private List<ParentsHuiTieAllInfos.Images> images;

	public TieContentImgsAdapter(Context ct, List<ParentsHuiTieAllInfos.Images> images) {
		this.ct = ct;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_imageview, null);
		}
		// The inflated row's root is cast straight to ImageView, so the lv_imageview layout must
		// have an ImageView as its root. FinalBitmap.create runs each time a row is shown.
		FinalBitmap.create(ct).display((ImageView) convertView, images.get(position).url);
		return convertView;
	}

}

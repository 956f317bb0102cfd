/*
 * Feeds a post's images to a list or grid, one row per image, and loads each image's url into the
 * row's ImageView through FinalBitmap.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyteren.bean.MyPostBean;
import com.tormedex.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 帖子图片的适配器，图片列表为null时没有条目
 */
public class ImgAdapter extends BaseAdapter {

	private Context ct;
	private List<MyPostBean.Images> images;

	public ImgAdapter(Context ct, List<MyPostBean.Images> images) {
		this.ct = ct;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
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
		// A row is inflated only when no recycled view is given; the image is set on every call,
		// so a reused row shows the picture for its new position.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.iv_tieimages, null);
		}
		ImageView imgTie = (ImageView) convertView.findViewById(R.id.iv_tieitemimgs);
		FinalBitmap.create(ct).display(imgTie, images.get(position).url);
		return convertView;
	}

}

/*
 * Binds video records to rows inflated from a layout id the caller passes in, showing each video's
 * image, name, viewQuantity and praises. The image is loaded with afinal's FinalBitmap from the
 * record's image field on every bind.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteren.bean.VideoInfosBean;
import com.tormedex.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 视频列表的适配器
 */
public class VideoAdapter extends BaseAdapter {
	
	private Context ct;
	private List<VideoInfosBean.Video> list;
	/**
	 * Layout id used for new rows; it must contain all four view ids looked up in getView, or
	 * findViewById returns null and the setters throw.
	 */
	private int resource;
	
	public VideoAdapter(Context ct,int resourceId, List<VideoInfosBean.Video> content){
		this.ct = ct;
		this.list = content;
		this.resource = resourceId;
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
		
		// Only a null convertView is inflated, so a recycled row keeps its views and gets new data
		// written into them.
		if(convertView==null){
			convertView = View.inflate(ct, resource, null);
		}
		//转换视图
		ImageView imgs = (ImageView) convertView.findViewById(R.id.iv_index_hotvideo);
		TextView title = (TextView) convertView.findViewById(R.id.tv_index_hotvideo_title);
		TextView pls = (TextView) convertView.findViewById(R.id.tv_index_hotvideo_pls);
		TextView dzs = (TextView) convertView.findViewById(R.id.tv_index_hotvideo_dzs);
	
		// A new FinalBitmap is obtained through FinalBitmap.create on each bind and asked to
		// display the record's image in the row's ImageView.
		FinalBitmap fb = FinalBitmap.create(ct);
		fb.display(imgs, list.get(position).image);
		
		title.setText(list.get(position).name);
		// String.valueOf turns the counts into text; passing an int straight to setText would be
		// taken as a string resource id.
		pls.setText(String.valueOf(list.get(position).viewQuantity));
		dzs.setText(String.valueOf(list.get(position).praises));
		return convertView;
	}
}

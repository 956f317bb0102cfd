/*
 * Binds downloaded videos to rows inflated from a caller-supplied layout, showing each video's
 * image and name. The image is loaded through afinal's FinalBitmap only when the record has one.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteren.bean.VideoInfosBean;
import com.tormedex.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 视频已经下载的适配器
 */
public class VideoDownloadedAdapter extends BaseAdapter{

	private Context ct;
	private List<VideoInfosBean.Video> list;
	/**
	 * Layout id for new rows; it must contain iv_index_hotvideo and tv_index_hotvideo_title, which
	 * getView writes to.
	 */
	private int resource;

	public VideoDownloadedAdapter(Context ct, int resourceId,List<VideoInfosBean.Video> content) {
		this.ct = ct;
		this.list = content;
		this.resource =resourceId;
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
		
		
		// New rows are inflated only when there is no recycled view to reuse.
		if(convertView==null){
			convertView = View.inflate(ct, resource, null);
		}
		//转换视图
		ImageView imgs = (ImageView) convertView.findViewById(R.id.iv_index_hotvideo);
		TextView title = (TextView) convertView.findViewById(R.id.tv_index_hotvideo_title);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_cb);
		CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_off);
	
		// With a null image no load is started, so the ImageView keeps whatever it was last
		// showing.
		if(list.get(position).image != null){
			FinalBitmap fb = FinalBitmap.create(ct);
			fb.display(imgs, list.get(position).image);
		}
		// The name is set on every bind, so a recycled row always gets the current record's title.
		title.setText(list.get(position).name);
		return convertView;
	}
}

/*
 * Adapter that fills one list row per Content item: the author's avatar, name, formatted creation
 * date, praise count, review count and URL-decoded title, plus a nested grid of that post's images
 * backed by ImgAdapter. getView binds every field on each call, whether the row is new or
 * recycled. Tapping any image in a row's grid opens AllTieInfosActivity for that row's post, not
 * for the image. The adapter reads the list it was given by reference, so a caller that edits that
 * list and calls notifyDataSetChanged sees the change.
 */
package com.cyteren.activity.parentshui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.bean.ParentsHuiTieListBean.Content;
import com.cyteren.bean.ParentsHuiTieListBean.Images;
import com.cyteren.utils.CommonUtil;
import com.cyteren.view.CircleImageView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BaseHuiTieAdapter extends BaseAdapter {
	
	private Context ct;
	/**
	 * Overwritten on every getView call, so this and gvImgs only ever hold the views of the most
	 * recently bound row.
	 */
	private CircleImageView userPhoto;
	private GridView gvImgs;
	
	private Handler mHandler;
	
	private List<Content> content;
	
	
	/**
	 * Stores the caller's list itself; HuiItemTieActivity passes its tieList and changes it in
	 * place.
	 */
	public BaseHuiTieAdapter(Context ct,List<Content> content) {
		this.ct = ct;
		this.content = content;
	}
	@Override
	public int getCount() {
		return content.size();
	}
	@Override
	public Object getItem(int position) {
		return content.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and all views are looked up again below because no
		// holder is kept.
		if(convertView == null){
			convertView = View.inflate(ct, R.layout.lv_tiebase, null);
		}
		userPhoto = (CircleImageView) convertView.findViewById(R.id.iv_userphoto);
		ImageLoader.getInstance().displayImage(content.get(position).member.image, userPhoto);
		TextView userName = (TextView) convertView.findViewById(R.id.tv_username);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView dzcs = (TextView) convertView.findViewById(R.id.tv_dzcs);
		TextView plcs = (TextView) convertView.findViewById(R.id.tv_plcs);
		TextView tieInfos = (TextView) convertView.findViewById(R.id.tv_tieinfo);
		
		gvImgs = (GridView) convertView.findViewById(R.id.gv_tieimgs);
		// A fresh ImgAdapter is built on every bind, so a recycled row's grid never shows the
		// previous post's images.
		gvImgs.setAdapter(new ImgAdapter(ct, content.get(position).images));
		
		gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Captures the row index because the listener's own position parameter is the image's
			// index inside the grid.
			int tiePosition = position;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ct, AllTieInfosActivity.class);
				intent.putExtra("tieId", content.get(tiePosition).id+"");
				intent.putExtra("isSystem",content.get(tiePosition).isSystem);
				intent.putExtra("sysUrl", content.get(tiePosition).url);
				intent.putExtra("userId", content.get(tiePosition).member.id+"");
				ct.startActivity(intent);
			}
		});
		userName.setText(content.get(position).member.name);
		time.setText(CommonUtil.getStringDate(content.get(position).createDate));
		dzcs.setText(content.get(position).praise+"");
		plcs.setText(content.get(position).reviewQuantity+"");
		// Titles arrive URL-encoded; for example "a%20b+c" decodes to "a b c". If the exception is
		// thrown, setText is skipped.
		try {
			tieInfos.setText(URLDecoder.decode(content.get(position).title,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Grid adapter over one post's image list, one ImageView per Images entry.
	 */
	public class ImgAdapter extends BaseAdapter{
		public List<Images> images;
		public Context ct;
		public ImgAdapter(Context ct,List<Images> images) {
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
			if(convertView == null){
				convertView = View.inflate(ct, R.layout.iv_tieimages, null);
			}
			ImageView imgTie = (ImageView) convertView.findViewById(R.id.iv_tieitemimgs);
			// Each bind calls FinalBitmap.create with the stored context and loads the entry's url
			// into the recycled ImageView.
			FinalBitmap.create(ct).display(imgTie, images.get(position).url);
			return convertView;
		}
		
	}

}

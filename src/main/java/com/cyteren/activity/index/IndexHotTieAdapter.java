/*
 * Fills each row of the hot-posts list with one post: the member's photo and name, the formatted
 * creation date, the praise and review counts, the URL-decoded title, and a nested GridView of the
 * post's images. The inner ImgAdapter binds that grid, and a new one is built on every row bind.
 * Tapping any image in the grid opens AllTieInfosActivity for the enclosing post. The userPhoto
 * and gvImgs fields are overwritten on each getView call.
 */
package com.cyteren.activity.index;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.bean.IndexHotTieBean;
import com.cyteren.utils.CommonUtil;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页--热门帖子的适配器
 */
public class IndexHotTieAdapter extends BaseAdapter {

	private Context ct;
	/**
	 * The constructor assigns this reference directly, so getCount, getItem and getView all read
	 * the caller's list as it currently stands.
	 */
	private List<IndexHotTieBean.Posts> posts;
	/**
	 * Reassigned on every getView call, so this field and gvImgs only point at the views of the
	 * row bound most recently.
	 */
	private ImageView userPhoto;
	private GridView gvImgs;

	public IndexHotTieAdapter(Context ct, List<IndexHotTieBean.Posts> posts) {
		this.ct = ct;
		this.posts = posts;
	}

	/**
	 * 热门帖子的条数
	 */
	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as-is, and every child view is looked up again by id on each
		// call.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_tiebase, null);
		}
		userPhoto = (ImageView) convertView.findViewById(R.id.iv_userphoto);
		FinalBitmap fb = FinalBitmap.create(ct);
		fb.display(userPhoto, posts.get(position).member.image);
		TextView userName = (TextView) convertView
				.findViewById(R.id.tv_username);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView dzcs = (TextView) convertView.findViewById(R.id.tv_dzcs);
		TextView plcs = (TextView) convertView.findViewById(R.id.tv_plcs);
		TextView tieInfos = (TextView) convertView
				.findViewById(R.id.tv_tieinfo);

		gvImgs = (GridView) convertView.findViewById(R.id.gv_tieimgs);
		List<IndexHotTieBean.Images> images = posts.get(position).images;
		// A fresh ImgAdapter per bind means a recycled grid always shows this post's images rather
		// than those of the row it last held.
		ImgAdapter mGvAdapter = new ImgAdapter(ct, images);
		gvImgs.setAdapter(mGvAdapter);
		gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Keeps the outer post index, because onItemClick's own position parameter shadows it
			// and holds the tapped image's index inside the grid; any image tapped therefore opens
			// the same post.
			int tiePosition = position;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ct, AllTieInfosActivity.class);
				// The post id and member id are turned into strings with + "", while isSystem and
				// url keep their own types.
				intent.putExtra("tieId", posts.get(tiePosition).id + "");
				intent.putExtra("isSystem", posts.get(tiePosition).isSystem);
				intent.putExtra("sysUrl", posts.get(tiePosition).url);
				intent.putExtra("userId", posts.get(tiePosition).member.id + "");
				ct.startActivity(intent);
			}
		});

		userName.setText(posts.get(position).member.name);
		
		time.setText(CommonUtil.getStringDate(posts.get(position).createDate));
		dzcs.setText(posts.get(position).praise + "");
		plcs.setText(posts.get(position).reviewQuantity + "");
		// The title arrives URL-encoded, so "%XX" sequences and '+' are decoded, for example
		// "hot+topic" becomes "hot topic". If the encoding is rejected, only a stack trace is
		// printed.
		try {
			tieInfos.setText(URLDecoder.decode(posts.get(position).title,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Binds a post's image list to the grid, showing one image per entry from its url.
	 */
	public class ImgAdapter extends BaseAdapter {

		public Context ct;
		public List<IndexHotTieBean.Images> images;

		public ImgAdapter(Context ct, List<IndexHotTieBean.Images> images) {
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
			// Inflates the image cell only when no recycled view is given, then loads the url for
			// this position into its ImageView.
			if (convertView == null) {
				// 填充图片item的布局文件
				convertView = View.inflate(ct, R.layout.iv_tieimages, null);
			}
			
			ImageView imgTie = (ImageView) convertView.findViewById(R.id.iv_tieitemimgs);
			FinalBitmap fb = FinalBitmap.create(ct);
			fb.display(imgTie, images.get(position).url);
			return convertView;
		}

	}

}

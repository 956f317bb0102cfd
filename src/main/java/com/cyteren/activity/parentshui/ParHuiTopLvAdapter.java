/*
 * Shows one row per item of the given list. Each row holds the item's title URL-decoded from
 * UTF-8, the charset FaTieActivity encodes titles with before sending them.
 */
package com.cyteren.activity.parentshui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteren.bean.ParentsHuiTieListBean.Content;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 置顶帖子列表的适配器，每行显示一个置顶帖的标题
 */
public class ParHuiTopLvAdapter extends BaseAdapter {

	private Context ct;
	private List<Content> content;

	public ParHuiTopLvAdapter(Context ct, List<Content> content) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_huitop, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_huitoptitle);
		String text = content.get(position).title;
		try {
			// A null title shows as empty text. Decoding turns plus signs into spaces and percent
			// escapes into characters, so a+b%21 becomes a b!.
			title.setText(text == null ? "" : URLDecoder.decode(text, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}

/*
 * Turns each consultation in the shared list into a row: avatar, name, resolved badge, question
 * text, adopted answer, reward and reply count. The list is held by reference, so the owning
 * screen changes it and calls notifyDataSetChanged. Tapping an avatar opens that member's profile.
 */
package com.cyteren.activity.qa;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.activity.usercenter.MyFriendsInfosActivity;
import com.cyteren.bean.QAListBean;
import com.cyteren.view.CircleImageView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AskAndAnswerAdapter extends BaseAdapter {

	private Context ct;
	private List<QAListBean.Consultation> content;
	/**
	 * Overwritten on each getView call, so it only ever points at the latest row's avatar.
	 */
	private CircleImageView userPhoto;

	public AskAndAnswerAdapter(Context ct,
			List<QAListBean.Consultation> content) {
		super();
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
		// Rows are reused, so every widget below is set on each call, both visibility branches
		// included, so nothing from an earlier question remains.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_qa, null);
		}
		userPhoto = (CircleImageView) convertView.findViewById(R.id.iv_askuserphoto);
		ImageLoader.getInstance().displayImage(content.get(position).member.image,userPhoto);
		// position is final and captured here, so each avatar opens the profile of its own row's
		// member.
		userPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ct,MyFriendsInfosActivity.class);
				intent.putExtra("friendId", content.get(position).member.id+"");
				ct.startActivity(intent);
			}
		});
		TextView userName = (TextView) convertView
				.findViewById(R.id.tv_askusername);
		userName.setText(content.get(position).member.name);
		LinearLayout isDo = (LinearLayout) convertView
				.findViewById(R.id.ll_askisdo);
		if (!content.get(position).resolved) {
			isDo.setVisibility(View.GONE);
		} else {
			isDo.setVisibility(View.VISIBLE);
		}
		TextView askInfos = (TextView) convertView
				.findViewById(R.id.tv_askinfos);
		try {
			// Question text is stored URL-encoded and decoded here as UTF-8; if decoding fails the
			// view keeps its old text.
			askInfos.setText(URLDecoder.decode(content.get(position).content,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LinearLayout ll_answerinfo = (LinearLayout) convertView
				.findViewById(R.id.ll_answerinfo);
		TextView tv_answeruser = (TextView) convertView
				.findViewById(R.id.tv_answeruser);
		TextView tv_answerInfos = (TextView) convertView
				.findViewById(R.id.tv_answerInfos);
		// No member on adoptReply means no adopted answer, so the answer block is hidden;
		// adoptReply itself is expected to be present.
		if (content.get(position).adoptReply.member == null) {
			ll_answerinfo.setVisibility(View.GONE);
		} else {
			ll_answerinfo.setVisibility(View.VISIBLE);
			tv_answeruser.setText(content.get(position).adoptReply.member.name
					+ " 答：");
			try {
				tv_answerInfos
						.setText(URLDecoder.decode(content.get(position).adoptReply.content,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		TextView tv_fs = (TextView) convertView.findViewById(R.id.tv_askfs);
		tv_fs.setText(content.get(position).reward+"");
		TextView tv_answer = (TextView) convertView
				.findViewById(R.id.tv_answer);
		// The reply count is shown with a fixed suffix, e.g. 3 becomes "3人回答".
		tv_answer.setText(content.get(position).replies + "人回答");
		return convertView;
	}

}

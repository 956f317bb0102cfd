/*
 * List adapter for ArticalPingLunActivity's comment list, drawing each HuiFuTieBean.Content from
 * the list the activity owns. Each row shows the author's avatar and name, the URL-decoded comment
 * text, its date and like count, and, when the comment has a reply, a nested block with that
 * reply's author, date and text. Tapping the avatar opens MyFriendsInfosActivity with the author's
 * id. The like icon posts a praise for the comment. The reply icon toggles the keyboard and calls
 * the activity's setReplyId so the next post answers that comment.
 */
package com.cyteren.activity.parentscollege;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.usercenter.MyFriendsInfosActivity;
import com.cyteren.bean.BaseJsonBean;
import com.cyteren.bean.HuiFuTieBean;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.CircleImageView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ArticleHFAdapter extends BaseAdapter {
	private ArticalPingLunActivity ct;
	/**
	 * The activity's own list object, read directly, so the activity's clear and addAll show up
	 * after notifyDataSetChanged.
	 */
	private List<HuiFuTieBean.Content> content;
	public ArticleHFAdapter(ArticalPingLunActivity ct,
			List<HuiFuTieBean.Content> content) {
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
		// Recycled rows keep old views, so every text, listener and the reply block's visibility
		// are set again on each call.
		if(convertView==null){
			convertView = View.inflate(ct, R.layout.lv_article_huifu, null);
		}
		CircleImageView userPhoto = (CircleImageView) convertView.findViewById(R.id.ib_artuserphoto);
		ImageLoader.getInstance().displayImage(content.get(position).member.image, userPhoto);
		// Listeners capture the final position and read the item when tapped, not when the row is
		// bound.
		userPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ct,MyFriendsInfosActivity.class);
				intent.putExtra("friendId",content.get(position).member.id+"");
				ct.startActivity(intent);
			}
		});
		TextView userName = (TextView) convertView.findViewById(R.id.tv_artusername);
		userName.setText(content.get(position).member.name);
		TextView tv_arthf = (TextView) convertView.findViewById(R.id.tv_arthf);
		try {
			// Reverses the activity's UTF-8 URL encoding; for example "a+b%21" decodes to "a b!".
			// If decoding throws, the recycled view keeps its previous text.
			String hfcontent = URLDecoder.decode(content.get(position).content, "UTF-8");
			tv_arthf.setText(hfcontent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TextView tv_art_time = (TextView) convertView.findViewById(R.id.tv_art_time);
		tv_art_time.setText(CommonUtil.getStringDate(content.get(position).createDate));
		final TextView tv_artdzcs = (TextView) convertView.findViewById(R.id.tv_artdzcs);
		tv_artdzcs.setText(content.get(position).praise+"");
		LinearLayout ll_arthfuser = (LinearLayout) convertView.findViewById(R.id.ll_arthfuser);
		// The nested block is hidden when there is no reply and shown otherwise, so a recycled row
		// never shows another comment's reply.
		if(content.get(position).reply==null){
			ll_arthfuser.setVisibility(View.GONE);
		}else{
			ll_arthfuser.setVisibility(View.VISIBLE);
			TextView replyUserName = (TextView) convertView.findViewById(R.id.tv_ejusername);
			replyUserName.setText(content.get(position).reply.member.name);
			TextView tv_arthftime = (TextView) convertView.findViewById(R.id.tv_arthftime);
			tv_arthftime.setText(CommonUtil.getStringDate(content.get(position).reply.createDate));
			TextView tv_arthfinfos = (TextView) convertView.findViewById(R.id.tv_arthfinfos);
			try {
				String replyContent = URLDecoder.decode(content.get(position).reply.content, "UTF-8");
				tv_arthfinfos.setText(replyContent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		convertView.findViewById(R.id.iv_artdz).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bumped count is set only on the TextView; the item's praise field is
				// unchanged, so a rebound row shows the stored value again.
				tv_artdzcs.setText((content.get(position).praise+1)+"");
				dianZan(content.get(position).id);
			}
		});
		convertView.findViewById(R.id.iv_arthf).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
				// HIDE_NOT_ALWAYS is passed as the hide flag of a toggle, so a hidden keyboard is
				// shown for typing the reply.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				articleHF(content.get(position).id);
			}
		});
		return convertView;
	}
	protected void articleHF(int replyId) {
		ct.setReplyId(replyId);
		
	}
	protected void dianZan(int id) {
		UserKeyAndId keyAndId = UserInfosUtils.getUserKey(ct);
		// Without a stored safe key and member id, no request is sent and nothing is shown.
		if(TextUtils.isEmpty(keyAndId.safeKey) || TextUtils.isEmpty(keyAndId.memberId)){
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("memberId", keyAndId.memberId);
		params.put("safeKey", keyAndId.safeKey);
		params.put("type", "article");
		// The comment's id is sent with type "article" to praise that comment, not the article.
		params.put("id", id+"");
		FinalHttp fh = new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/"+"member/review/praise.jhtml", params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(!TextUtils.isEmpty(result)){
					processData(result);
				}
			}
		
		});
	}
	protected void processData(String result) {
		BaseJsonBean bean = GsonUtils.jsonTobean(result, BaseJsonBean.class);
		// Same result codes as the activities: 100 opens login with isStartIndex false, 0 and 1
		// show the server message.
		if(bean.success==100){
			Intent intent = new Intent(ct,LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			ct.startActivity(intent);
		}else if(bean.success==0){
			Toast.makeText(ct, bean.message, Toast.LENGTH_SHORT).show();
		}else if(bean.success==1){
			Toast.makeText(ct, bean.message, Toast.LENGTH_SHORT).show();
		}
		
	}
}

/*
 * Renders the comment rows on a video screen. Each row shows the commenter's avatar, name,
 * URL-decoded text, time and like count, plus a nested block for the comment's reply when there is
 * one. Tapping the avatar opens that member's profile. The like icon raises the shown count by one
 * and posts a praise request. The reply icon toggles the soft keyboard and passes the comment id
 * to VideoActivity.setReplyId. Praise responses are parsed as BaseJsonBean: code 100 opens the
 * login screen, and codes 0 and 1 show the server message as a toast.
 */
package com.cyteren.activity.parentscollege;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cyteren.bean.HuiFuTieBean.Content;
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

/**
 * 视频评论回复列表(非二级)
 */
public class VideoHFAdapter extends BaseAdapter{
	
	/**
	 * Typed as VideoActivity rather than Context because videoHF calls its setReplyId.
	 */
	private VideoActivity ct;
	/**
	 * The caller's list is read directly on every call, so changes to it appear after a notify.
	 */
	private List<Content> list;

	public VideoHFAdapter(VideoActivity ct, List<Content> list) {
		this.ct=ct;
		this.list=list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and every listener below is set again on each call, so a reused row
		// always acts on its current position.
		if(convertView==null){
			convertView=View.inflate(ct, R.layout.lv_article_huifu, null);
		}
		CircleImageView userPhoto=(CircleImageView) convertView.findViewById(R.id.ib_artuserphoto);
		ImageLoader.getInstance().displayImage(list.get(position).member.image, userPhoto);
		//点击头像跳转个人中心
		userPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ct, MyFriendsInfosActivity.class);
				intent.putExtra("friendId", list.get(position).member.id+"");
				ct.startActivity(intent);
			}
		});
		TextView userName=(TextView) convertView.findViewById(R.id.tv_artusername);
		userName.setText(list.get(position).member.name);
		// 回复内容
		TextView tv_arthf=(TextView) convertView.findViewById(R.id.tv_arthf);
		try {
			// Comment text is stored URL-encoded; for example "a+b%21" decodes to "a b!". If the
			// encoding is unsupported, the view keeps its previous text.
			String hfcontent = URLDecoder.decode(list.get(position).content, "UTF-8");
			tv_arthf.setText(hfcontent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TextView tv_art_time=(TextView) convertView.findViewById(R.id.tv_art_time);
		tv_art_time.setText(CommonUtil.getStringDate(list.get(position).createDate));// 回复时间
		
		final TextView tv_artdzcs=(TextView) convertView.findViewById(R.id.tv_artdzcs);
		tv_artdzcs.setText(list.get(position).praise+"");// 点赞次数
		
		LinearLayout ll_arthfuser=(LinearLayout) convertView.findViewById(R.id.ll_arthfuser);
		// Visibility is set in both branches because a recycled row may still show an earlier
		// reply block.
		if(list.get(position).reply==null){
			ll_arthfuser.setVisibility(View.GONE);
		}else{
			ll_arthfuser.setVisibility(View.VISIBLE);
			// 回复用户的用户名
			TextView userName2=(TextView) convertView.findViewById(R.id.tv_ejusername);
			userName2.setText(list.get(position).reply.member.name);
			
			TextView tv_arthftime=(TextView) convertView.findViewById(R.id.tv_arthftime);
			tv_arthftime.setText(CommonUtil.getStringDate(list.get(position).reply.createDate));// 回复时间
			
			TextView tv_arthfinfos=(TextView) convertView.findViewById(R.id.tv_arthfinfos);
			try {
				String hfcontent2 = URLDecoder.decode(list.get(position).reply.content, "UTF-8");
				tv_arthfinfos.setText(hfcontent2);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		//点赞
		convertView.findViewById(R.id.iv_artdz).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with praise 4 the view shows "5"; only the TextView changes, so a later
				// rebind shows the stored 4 again.
				tv_artdzcs.setText(list.get(position).praise+1+"");// 点赞次数
				dianZan(list.get(position).id);
			}
		});
		//回复
		convertView.findViewById(R.id.iv_arthf).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm=(InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard when it is hidden and hides it when it is
				// showing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				videoHF(list.get(position).id);
			}
		});
		
		return convertView;
	}

	/**
	 * 回复评论
	 * @param id 回复评论的id
	 */
	protected void videoHF(int id) {
		// VideoActivity decides what to do with the reply target id.
		ct.setReplyId(id);
	}

	/**
	 * 点赞相关
	 * @param id 点赞评论的id
	 */
	protected void dianZan(int id) {
		//获取用户未过期的key
		UserKeyAndId keyAndId = UserInfosUtils.getUserKey(ct);
		// Without a stored safeKey and memberId, no request is sent.
		if(TextUtils.isEmpty(keyAndId.safeKey)||TextUtils.isEmpty(keyAndId.memberId)){
			return;
		}
		//添加请求参数
		AjaxParams params=new AjaxParams();
		params.put("memberId", keyAndId.memberId);
		params.put("safeKey", keyAndId.safeKey);
		// The type field marks the praised item as a video comment for the shared praise endpoint.
		params.put("type", "video");
		params.put("id", id+"");
		FinalHttp fh=new FinalHttp();
		fh.post("http://203.0.113.10:8080/CyteRen/rest/member/review/praise.jhtml", params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t)){
					processData(t);
				}
				
			}
		});
		
	}

	protected void processData(String t) {
		BaseJsonBean baseBean = GsonUtils.jsonTobean(t, BaseJsonBean.class);
		// 100 sends the user to login with isStartIndex false; 0 and 1 only show the server
		// message.
		if(baseBean.success==100){
			Intent intent=new Intent(ct, LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			ct.startActivity(intent);
		}else if(baseBean.success==0){
			Toast.makeText(ct, baseBean.message, Toast.LENGTH_SHORT).show();
		}else if(baseBean.success==1){
			Toast.makeText(ct, baseBean.message, Toast.LENGTH_SHORT).show();
		}
	}

}

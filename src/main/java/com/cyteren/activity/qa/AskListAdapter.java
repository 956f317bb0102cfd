/*
 * Adapter for the reply list. Row 0 is a header that shows the question text, time, reward and
 * reply count from the detail bean, and each later row shows reply position-1 from the list the
 * activity owns. A reply row shows the poster's avatar, name, decoded text and time, and tapping
 * the avatar opens that member's profile. The row then either marks an adopted reply or, when the
 * activity allows adoption, offers an adopt button that posts to the server and updates the row in
 * place.
 */
package com.cyteren.activity.qa;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyteren.activity.usercenter.MyFriendsInfosActivity;
import com.cyteren.bean.AskListBean.Content;
import com.cyteren.bean.QAUserInfoBean;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.CircleImageView;
import com.tormedex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AskListAdapter extends BaseAdapter {

	/**
	 * The same list instance that the activity fills, so the row count follows its size without
	 * copying.
	 */
	private List<Content> content;
	private AskListActivity ct;
	private QAUserInfoBean qaBean;
	private boolean isShowCaiNai;
	private boolean isResolved;
	private String qaId;

	public AskListAdapter(AskListActivity ct, List<Content> content,
			QAUserInfoBean qaBean, boolean isShowCaiNai, boolean isResolved,
			String qaId) {
		this.ct = ct;
		this.content = content;
		this.qaBean = qaBean;
		this.isShowCaiNai = isShowCaiNai;
		this.isResolved = isResolved;
		this.qaId = qaId;
	}

	@Override
	public int getCount() {
		// One extra row for the question header: 20 replies give 21 rows, and with no replies the
		// header row still shows.
		return content.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 is the question header, replies start at row 1
		if (position == 0) {
			return null;
		}
		return content.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled between header and reply positions, so each branch below sets the
		// visibility of both sections instead of relying on the inflated state.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.lv_ask, null);
		}
		LinearLayout ll_asklist = (LinearLayout) convertView
				.findViewById(R.id.ll_asklist);
		LinearLayout ll_istop = (LinearLayout) convertView
				.findViewById(R.id.ll_istop);
		final LinearLayout ll_asklistisdo = (LinearLayout) convertView
				.findViewById(R.id.ll_asklistisdo);
		TextView userName = (TextView) convertView
				.findViewById(R.id.tv_askusername);
		TextView tv_askinfos = (TextView) convertView
				.findViewById(R.id.tv_asklistinfos);
		TextView tv_asktime = (TextView) convertView
				.findViewById(R.id.tv_asktime);
		TextView tv_asklistfs = (TextView) convertView
				.findViewById(R.id.tv_asklistfs);
		TextView tv_answerlist = (TextView) convertView
				.findViewById(R.id.tv_answerlist);
		final TextView tv_caina = (TextView) convertView.findViewById(R.id.tv_caina);
		CircleImageView iv_asklistuserphoto = (CircleImageView) convertView
				.findViewById(R.id.iv_asklistuserphoto);

		if (position == 0) {
			ll_asklist.setVisibility(View.GONE);
			ll_istop.setVisibility(View.VISIBLE);
			// The header stays blank until the detail response arrives and the activity rebuilds
			// the adapter with it.
			if (qaBean != null && qaBean.data != null
					&& qaBean.data.content != null) {
				try {
					// The text is URL-decoded, matching the encoding the activity applies before
					// posting replies.
					tv_askinfos.setText(URLDecoder.decode("问： "
							+ qaBean.data.content, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				tv_asktime.setText(CommonUtil.getStringDate(qaBean.data.createDate));
				tv_asklistfs.setText(qaBean.data.reward + "");
				tv_answerlist.setText(qaBean.data.replies + "人已回复");
			}

		} else {

			ll_istop.setVisibility(View.GONE);
			ll_asklist.setVisibility(View.VISIBLE);
			userName.setText(content.get(position - 1).member.name);
			try {
				tv_askinfos.setText(URLDecoder.decode(
						content.get(position - 1).content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 加载头像
			ImageLoader.getInstance().displayImage(
					content.get(position - 1).member.image, iv_asklistuserphoto);
			// The listener captures the final position, so it opens the profile of the reply bound
			// at the time of binding.
			iv_asklistuserphoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct, MyFriendsInfosActivity.class);
					intent.putExtra("friendId", content.get(position-1).member.id + "");
					ct.startActivity(intent);
				}
			});
			tv_asktime.setText(CommonUtil.getStringDate(content.get(position - 1).createDate));
			// In a resolved question the adopted reply shows the adopted marker. The isShowCaiNai
			// field is cleared here, so rows bound later on this adapter no longer offer the adopt
			// button.
			if (isResolved && content.get(position - 1).adopt) {
				ll_asklistisdo.setVisibility(View.VISIBLE);
				tv_caina.setVisibility(View.GONE);
				isShowCaiNai = false;
			} else {
				ll_asklistisdo.setVisibility(View.GONE);
				// Both views are hidden first so that a recycled row never keeps a stale adopt
				// button.
				tv_caina.setVisibility(View.GONE);
				if (isShowCaiNai) {
					tv_caina.setVisibility(View.VISIBLE);
					tv_caina.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Posts the adoption of this reply for the question, with session
							// values from UserInfosUtils.
							AjaxParams params = new AjaxParams();
							params.put("id", qaId);
							params.put("memberId",
									UserInfosUtils.getUserKey(ct).memberId);
							params.put("safeKey",
									UserInfosUtils.getUserKey(ct).safeKey);
							params.put("replyId",
									content.get(position - 1).id + "");
							FinalHttp f = new FinalHttp();
							f.post("http://203.0.113.10:8080/CyteRen/rest/member/consultation/adopt.jhtml",
									params, new AjaxCallBack<String>() {
										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
											// Success is detected by a substring match on the raw
											// JSON. On a match the row switches to the adopted
											// marker and rows bound later stop offering adoption.
											if (t.contains("success\":1")) {
												Toast.makeText(ct, "采纳成功",
														Toast.LENGTH_SHORT)
														.show();
												tv_caina.setVisibility(View.GONE);
												ll_asklistisdo
														.setVisibility(View.VISIBLE);
												isShowCaiNai = false;
											}
										}
									});
						}
					});
				}

			}

		}
		return convertView;
	}
}

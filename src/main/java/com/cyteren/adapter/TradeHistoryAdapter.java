/*
 * Binds trade history records to list rows, giving each row a text for what the reward was earned
 * for and a text for when it happened. For the first text, getView compares the record's inputType
 * string with the toString() of each TradeHistoryListBean.InputType constant to pick a Chinese
 * label, then adds the record's money amount. The record's createDate and the current time are
 * passed to DateTimeUtil.getBetweenTime for the second text. getCount and getItem read the held
 * list directly, so later changes to that list show up on the next redraw.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteren.bean.TradeHistoryListBean;
import com.cyteren.utils.DateTimeUtil;
import com.tormedex.R;

import java.util.Date;
import java.util.List;

/**
 * 智齿宝宝交易记录的适配器
 */
public class TradeHistoryAdapter extends BaseAdapter {
	
	/**
	 * Public and not final, so other code may swap the context or the list after construction.
	 */
	public Context ct;
	public List<TradeHistoryListBean.TradeHistory> list;
	
	/**
	 * The raw List is stored without a check; its elements are read as
	 * TradeHistoryListBean.TradeHistory, so any other element type fails with ClassCastException
	 * when a row is bound.
	 */
	public TradeHistoryAdapter(Context ct, List list){
		this.ct = ct;
		this.list = list;
	}
	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here as soon as the view asks for the row
		// count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed before
		// a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is reused as is, and only a new row inflates listview_gettooth; both
		// TextViews below are looked up again on every bind.
		if(convertView==null){
			convertView = View.inflate(ct, R.layout.listview_gettooth, null);
		}
		TextView tv_gettoothcount = (TextView) convertView.findViewById(R.id.tv_gettoothcount);//列表里面的因为操作得到的智齿宝宝
		TextView tv_gettoothtime = (TextView) convertView.findViewById(R.id.tv_gettoothtime);//列表里面的得到智齿宝宝的时间
		
		// A null inputType skips the whole label block, so the count text is left as the row last
		// showed it.
		if(list.get(position).inputType != null){
			// Each branch builds label + money + unit; a record whose inputType equals
			// InputType.signIn.toString() and whose money is 5 shows 签到+5个智齿宝宝.
			if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.register.toString())){
				tv_gettoothcount.setText("注册+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.uploadImage.toString())){
				tv_gettoothcount.setText("上传头像+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.examine.toString())){
				tv_gettoothcount.setText("测一测+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.signIn.toString())){
				tv_gettoothcount.setText("签到+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.addPostCategory.toString())){
				tv_gettoothcount.setText("加入会+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.postSave.toString())){
				tv_gettoothcount.setText("发帖+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.clickPraise.toString())){
				tv_gettoothcount.setText("点赞+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.reply.toString())){
				tv_gettoothcount.setText("回复+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.replyWithPicture.toString())){
				tv_gettoothcount.setText("回复带图片+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.postToTop.toString())){
				tv_gettoothcount.setText("置顶帖子+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.postToEssence.toString())){
				tv_gettoothcount.setText("精华帖子+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.inputNickName.toString())){
				tv_gettoothcount.setText("输入昵称+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.inputSex.toString())){
				tv_gettoothcount.setText("设置性别+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.inputSchool.toString())){
				tv_gettoothcount.setText("绑定学校+"+list.get(position).money+"个智齿宝宝");
			}else if(list.get(position).inputType.equals(TradeHistoryListBean.InputType.inputSchoolGrade.toString())){
				tv_gettoothcount.setText("设置学段+"+list.get(position).money+"个智齿宝宝");
			}else{
				tv_gettoothcount.setText("未知");
			}
		}
		
		// The time text is only set when createDate is non-null; otherwise the recycled row keeps
		// its previous time.
		if(list.get(position).createDate != null){
			// Both times are turned into strings with String.valueOf, and the current time comes
			// from new Date().getTime(), which is milliseconds since the epoch.
			String timeStr = DateTimeUtil.getBetweenTime(String.valueOf(list.get(position).createDate),String.valueOf(new Date().getTime()));
			tv_gettoothtime.setText(timeStr);
		}
		return convertView;
	}



}

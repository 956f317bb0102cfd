/*
 * Shows videos that are downloading, each with a progress bar, a percent text and a speed text. It
 * also drives one VideoDownLoadThread per row, kept in listVideoDownloadThread at the same index
 * as its video in list. getView creates a thread for a row that has none yet, starts it, and marks
 * it suspended; the row's button switches that flag and adds or removes the video id in
 * downloadingIds. Progress and speed are read from DownLoadManager by video id. Thread messages
 * arrive at mHandler, which sets type, saves the percent and speed, removes finished rows together
 * with their threads, and calls notifyDataSetChanged.
 */
package com.cyteren.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteren.bean.VideoInfosBean;
import com.cyteren.manager.DownLoadManager;
import com.cyteren.service.VideoDownLoadThread;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 视频下载中的适配器
 */
public class VideoDownloadingAdapter extends BaseAdapter implements View.OnClickListener{

	/* 列表数据 */
	private Context ct;
	/**
	 * Indexes in this list and in listVideoDownloadThread refer to the same video, so every
	 * removal must happen in both.
	 */
	private List<VideoInfosBean.Video> list;
	/**
	 * Layout id for new rows; it must hold every view id that getView looks up.
	 */
	private int resource;
	/* 视频下载线程 */
	private List<VideoDownLoadThread> listVideoDownloadThread;
	/* 下载管理器数据库操作 */
	private DownLoadManager downLoadManager;
	/* 界面处理显示 */
	private int type = -1;
	/* 正在下载的ID列表 */
	private List<String> downloadingIds = new ArrayList<String>();

	
	/**
	 * The thread list is kept by reference, so threads added here are also seen by whoever passed
	 * the list in.
	 */
	public VideoDownloadingAdapter(Context ct,int resourceId, List<VideoInfosBean.Video> content,List<VideoDownLoadThread> listThread){	
		this.ct = ct;
		this.list = content;
		this.resource = resourceId;
		this.listVideoDownloadThread = listThread;
		// The DownLoadManager instance is fetched with SharedPreferencesUtils.sp, and the stored
		// percent, speed, read size and media length values are all looked up by video id.
		this.downLoadManager = DownLoadManager.getInstance(SharedPreferencesUtils.sp);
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		if(convertView==null){
			convertView = View.inflate(ct, resource, null);
		}
		//转换视图，数据填充
		ImageView imgs = (ImageView) convertView.findViewById(R.id.iv_index_hotvideo);
		if(list.get(position).image != null){
			FinalBitmap fb = FinalBitmap.create(ct);
			fb.display(imgs, list.get(position).image);
		}
		/* 视频题目显示 */
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_index_hotvideo_title);
		tv_title.setText(list.get(position).name);
		/* 视频下载速度显示 */
		TextView tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
		// type holds the code of the last handler message; at -1 (nothing received yet) and at 3
		// the speed is hidden, while codes 0 and 1 leave it as it was.
		if(type==-1){
			tv_speed.setVisibility(View.GONE);
		}else if(type==6){
			// Speed is shown only for ids started with the row button.
			if(downloadingIds.contains(String.valueOf(list.get(position).id))){
				tv_speed.setVisibility(View.VISIBLE);
				tv_speed.setText(downLoadManager.loadDownLoadSpeed(String.valueOf(list.get(position).id)) + "kb/s");
			}else{
				tv_speed.setVisibility(View.GONE);
			}
		}else if(type==3){
			tv_speed.setVisibility(View.GONE);
		}
		/* 视频下载进度显示 */
		TextView tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
		ProgressBar pb_video = (ProgressBar) convertView.findViewById(R.id.pb_video);
		// No stored percent for this id shows 0% and an empty bar.
		Integer percent = downLoadManager.loadDownLoadPercent(String.valueOf(list.get(position).id));
		if(percent!=null){
			LogUtil.info("[VideoDownloadingAdapter]percent:"+percent);
			tv_percent.setText(percent + "%");
			pb_video.setProgress(percent);
		}else{
			tv_percent.setText("0%");
			pb_video.setProgress(0);
		}
		/* 断点续传 */
		final ImageButton cb_off = (ImageButton) convertView.findViewById(R.id.cb_off);
		final TextView tv_cb = (TextView) convertView.findViewById(R.id.tv_cb);
		// A thread is created only when none exists yet at this index; it is appended at the end,
		// so rows must first be bound in order for the thread index to match the position.
		if(listVideoDownloadThread.size()<=position){
			VideoDownLoadThread thread = new VideoDownLoadThread("Thread"+String.valueOf(list.get(position).id),mHandler,String.valueOf(list.get(position).id),list.get(position).url);
			listVideoDownloadThread.add(thread);
			// The thread is started and then at once marked suspended; the button below reads that
			// same flag to decide whether to resume or pause.
			thread.start();
			thread.setSuspend(true);
		}
		/* 操作 */
		cb_off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A suspended thread is resumed; the id is added once, so the speed text for this
				// row shows after the next type 6 message.
				if(listVideoDownloadThread.get(position).getSuspend()){
					if(!downloadingIds.contains(String.valueOf(list.get(position).id))){
						downloadingIds.add(String.valueOf(list.get(position).id));
					}
					cb_off.setBackgroundResource(R.drawable.pause);
					tv_cb.setText("暂停");
					listVideoDownloadThread.get(position).setSuspend(false);
				}else{
					if(downloadingIds.contains(String.valueOf(list.get(position).id))){
						// The String argument picks remove(Object), so the id itself is removed
						// and not an index.
						downloadingIds.remove(String.valueOf(list.get(position).id));
					}
					cb_off.setBackgroundResource(R.drawable.play);
					tv_cb.setText("继续");
					listVideoDownloadThread.get(position).setSuspend(true);
				}
			}
		});
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * The Handler is built with no Looper argument, so it uses the Looper of the thread that
	 * creates the adapter, and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Codes 0 and 1 only record the type and show a long Toast using the application
			// context.
			case 0 :
				type=0;
				Toast.makeText(ct.getApplicationContext(),"网络连接错误,不能完成播放!",Toast.LENGTH_LONG).show();
				break;
			case 1 :
				type=1;
				Toast.makeText(ct.getApplicationContext(),"视频文件错误,不能完成播放!",Toast.LENGTH_LONG).show();
				break;
			// Code 3 marks the download of videoId as finished: its percent is saved as 100, then
			// its row and thread are removed.
			case 3 :
				type = 3;
				String videoId = msg.getData().getString("videoId");
				/* 下载完成，进度记为100 */
				downLoadManager.saveDownLoadPercent(videoId, 100);
			
				/* 删除任务 */
				for (int i = 0;i<list.size();i++) {
					// videoId must parse as an integer, or Integer.valueOf throws
					// NumberFormatException.
					if(list.get(i).id == Integer.valueOf(videoId)){
						list.remove(list.get(i));
						listVideoDownloadThread.remove(i);// 行与线程一一对应，一起删除
					}
				}
				VideoDownloadingAdapter.this.notifyDataSetChanged();
				break;
			// Code 6 is a progress update: it reads the stored read size and media length for the
			// id and turns them into a percent.
			case 6 :
				type = 6;
				Long mediaLength = 0L;
				Long readSize = 0L;
				String videoUrl = msg.getData().getString("videoUrl");
				String videoId1 = msg.getData().getString("videoId");
				
				LogUtil.info("[VideoDownloadingAdapter]videoUrl:"+videoUrl);
				// Only a network URL leads to an update; any other URL leaves this message with no
				// change and no redraw.
				if(URLUtil.isNetworkUrl(videoUrl)){
					/** 网络视频返回长度 */
					readSize = Long.valueOf(downLoadManager.loadDownLoadReadSize(videoId1));
					mediaLength = Long.valueOf(downLoadManager.loadDownLoadMediaLength(videoId1));
					LogUtil.info("[VideoDownloadingAdapter]readSize:"+readSize);
					LogUtil.info("[VideoDownloadingAdapter]mediaLength:"+mediaLength);
				}else{
					break;
				}
				
				// A zero media length skips the update; dividing a double by zero would give
				// Infinity, and intValue would then store Integer.MAX_VALUE.
				if(mediaLength!=0){
					
					// The multiplication by 100.0 makes the division a double one; for example,
					// 512000 read out of 2048000 gives 25.0, which is saved as 25.
					Double cachepercent = readSize*100.0/mediaLength;
					
					// intValue truncates, so 99.9 is stored as 99.
					downLoadManager.saveDownLoadPercent(videoId1, cachepercent.intValue());
					
					//计算并显示当前的一个下载速度状态
					downLoadManager.saveDownLoadSpeed(videoId1, CommonUtil.showNetSpeed(ct));
					VideoDownloadingAdapter.this.notifyDataSetChanged();
				}
				break;
			}
			
		}
	};
}

/*
 * Lists the videos that DownLoadManager stores under "DownloadVideos", split by a radio group into
 * finished and unfinished downloads. Each video's details are fetched from the server, and the
 * user can play finished videos or delete entries. getDownloadedVideoData and
 * getDownloadingVideoData read the stored id set, sort each id by its download flag, and send one
 * detail request per id. processVideoData routes each successful reply into the list for the tab
 * held in currentId. videoLoad acts as a generation counter: each reload raises it, and replies to
 * older requests are dropped. The download threads in videoDownLoadThreads are handed to the
 * downloading adapter and cancelled on back or destroy.
 */
package com.cyteren.activity.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.adapter.VideoDownloadedAdapter;
import com.cyteren.adapter.VideoDownloadingAdapter;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.bean.VideoInfosBean;
import com.cyteren.manager.DownLoadManager;
import com.cyteren.service.VideoDownLoadThread;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.MyListView;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的视频
 */
public class MyVideoActivity extends Activity implements View.OnClickListener{

	/**
	 * The latest id set read from storage, covering both finished and unfinished downloads.
	 */
	private Set<String> setVideos;
	private List<String> listDownloadedVideo = new ArrayList<String>();//保存已下载视频的id
	private List<String> listDownloadingVideo = new ArrayList<String>();//保存正在下载中视频的id
	private List<VideoInfosBean.Video> listDledVideo = new ArrayList<VideoInfosBean.Video>();//保存已下载视频的具体信息
	private List<VideoInfosBean.Video> listDlingVideo = new ArrayList<VideoInfosBean.Video>();//保存正在下载视频的具体信息
	/**
	 * Shared with VideoDownloadingAdapter; destroyThreads stops every thread in this list.
	 */
	private List<VideoDownLoadThread> videoDownLoadThreads = new ArrayList<VideoDownLoadThread>();//线程下载
	
	private Context mContext;
	private VideoDownloadedAdapter videoDownloadedAdapter;
	private VideoDownloadingAdapter videoDownloadingAdapter;
	private DownLoadManager downLoadManager;
	private MyListView lv_video;
	/**
	 * The active tab. It decides which list receives detail replies, what the delete dialog
	 * removes, and whether a tap plays a video.
	 */
	public int currentId = R.id.rb_downed;
	private int videoLoad;//每次重新取列表加一：之前的回答不再加入列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvideo);
		// initObject has to run first because it creates downLoadManager, and initView has to run
		// before the load because the load uses lv_video.
		initObject();
		initView();
		// The radio group is checked before its listener is set, so the first load of the finished
		// tab has to be started here.
		getDownloadedVideoData();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			LogUtil.info("[myvideoAct]KEYCODE_BACK");
			// Threads are stopped at once instead of waiting for onDestroy, which stops them
			// again.
			finish();
			destroyThreads();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void destroyThreads() {
		if (videoDownLoadThreads != null && videoDownLoadThreads.size()>0) {
			for (int i = 0; i < videoDownLoadThreads.size(); i++) {
				VideoDownLoadThread thread = videoDownLoadThreads.get(i);
				// Clears the running flag as well as calling cancel.
				thread.bIsRunning = false;
				thread.cancel();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("[myvideoAct]onDestroy");
		destroyThreads();
		System.gc();
	}

	private void getDownloadedVideoData() {
		// Starts a new generation, so replies to requests from the previous load are ignored in
		// getVideoData.
		videoLoad++;
		listDownloadedVideo.clear();
		//获取已下载视频id
		setVideos = downLoadManager.loadDownLoadVideos("DownloadVideos");//已下载或正在下载未完成视频的id
		// If the stored set is null or empty, nothing below runs, and the list keeps whatever it
		// showed before.
		if (setVideos != null && setVideos.size()!=0) {
			Iterator<String> iter = setVideos.iterator();

			while (iter.hasNext()) {
				String key = iter.next();

				// Only a flag of true counts as finished.
				Boolean val = downLoadManager.loadDownLoadFlag(key);
				if (val!= null && val) {
					listDownloadedVideo.add(key);//将已下载的视频id保存到list中
				}
			}
			// Cleared here and refilled one item at a time as detail replies arrive.
			listDledVideo.clear();
			if (listDownloadedVideo != null && listDownloadedVideo.size()!=0) {
				//获取数据
				for (int i = 0; i < listDownloadedVideo.size(); i++) {
					String videoId = listDownloadedVideo.get(i);
					getVideoData(videoId);
				}
			}else {
				// With no finished ids, the empty list's adapter is still attached so the view
				// stops showing the other tab's rows.
				if (videoDownloadedAdapter == null) {
					videoDownloadedAdapter = new VideoDownloadedAdapter(this, 
							R.layout.lv_downloaded_video, listDledVideo);
					lv_video.setAdapter(videoDownloadedAdapter);
				}else {
					lv_video.setAdapter(videoDownloadedAdapter);
					videoDownloadedAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private void getDownloadingVideoData() {
		videoLoad++;
		listDownloadingVideo.clear();
		//获取正在下载视频id
		setVideos = downLoadManager.loadDownLoadVideos("DownloadVideos");//已下载或正在下载未完成视频的id
		if (setVideos != null && setVideos.size()!=0) {
			Iterator<String> iter = setVideos.iterator();

			while (iter.hasNext()) {
				String key = iter.next();

				// An id counts as unfinished if its flag is false or missing. For example, flags
				// a=true, b=false and c=missing put b and c here and a in the finished tab.
				Boolean val = downLoadManager.loadDownLoadFlag(key);
				if (val != null) {
					if (!val) {
						listDownloadingVideo.add(key);//将视频id保存到list中
					}
				}else {
					listDownloadingVideo.add(key);
				}
			}
			listDlingVideo.clear();
			if (listDownloadingVideo != null && listDownloadingVideo.size()!=0) {
				//获取数据
				for (int i = 0; i < listDownloadingVideo.size(); i++) {
					String videoId = listDownloadingVideo.get(i);
					getVideoData(videoId);
				}
			}else {
				// Even with nothing to show, this tab's adapter is attached so the old tab's rows
				// disappear.
				if (videoDownloadingAdapter == null) {
					videoDownloadingAdapter = new VideoDownloadingAdapter(this, R.layout.lv_downloading_video, 
							listDlingVideo, videoDownLoadThreads);
					lv_video.setAdapter(videoDownloadingAdapter);
				}else {
					videoDownloadingAdapter.notifyDataSetChanged();
					lv_video.setAdapter(videoDownloadingAdapter);
				}
			}
		}
	}
	
	/**
	 * One request per id. Replies are appended in the order they arrive, which can differ from the
	 * id order.
	 */
	private void getVideoData(String videoId ) {
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(this);
		params.put("id", videoId);
		params.put("memberId", userKey.memberId);
		params.put("safeKey", userKey.safeKey);
		// Captures the generation. If a request starts at 3 and a tab switch then raises videoLoad
		// to 4, its late reply still carries 3 and is ignored.
		final int load = videoLoad;
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen/rest/media/detail.jhtml", params, new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t) && load == videoLoad) {
					processVideoData(t);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Failures show the library's message whichever generation the request belongs to.
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void processVideoData(String t) {
		LogUtil.info("[MyVideoActivity]processVideoData:"+t);
		VideoInfosBean jsonToBean = GsonUtils.jsonTobean(t, VideoInfosBean.class);
		if (jsonToBean != null) {
			// 100 sends the user to log in, 0 shows the server message, and 1 adds the video; a
			// null parse shows a generic error.
			if (jsonToBean.success == 100) {
				Intent intent = new Intent(this, LoginRealActivity.class);
				intent.putExtra("isStartIndex", false);
				startActivity(intent);
			}else if (jsonToBean.success == 0) {
				Toast.makeText(this, jsonToBean.message, Toast.LENGTH_SHORT).show();
			}else if (jsonToBean.success == 1) {
				// Routed by the tab that is selected when the reply arrives, not when the request
				// was sent.
				if (currentId == R.id.rb_downed) {//当前选中为“已下载”
					showDownLoadedVideo(jsonToBean.data);
				}else {
					showDownLoadingVideo(jsonToBean.data);
				}
			}
		}else {
			Toast.makeText(this, "获取视频数据出错，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Appends one video, creates the adapter on first use, and attaches it again so the list shows
	 * this tab.
	 */
	private void showDownLoadingVideo(VideoInfosBean.Video data) {
		listDlingVideo.add(data);
		if (videoDownloadingAdapter == null) {
			videoDownloadingAdapter = new VideoDownloadingAdapter(this, R.layout.lv_downloading_video, 
					listDlingVideo, videoDownLoadThreads);
			lv_video.setAdapter(videoDownloadingAdapter);
		}else {
			videoDownloadingAdapter.notifyDataSetChanged();
			lv_video.setAdapter(videoDownloadingAdapter);
		}
	}
	
	//弹出删除对话框
	protected void showDeleteDownload(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
		// The title follows the active tab.
		if (currentId == R.id.rb_downed) {
			builder.setTitle("删除已下载视频");
		}else if (currentId == R.id.rb_downing) {
			builder.setTitle("删除正在下载视频");
		}
		builder.setCancelable(false);
		builder.setMessage("您确定删除吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (currentId == R.id.rb_downed) {//当前选中为“已下载”
					// The id is removed from the stored set and its flag is deleted before the row
					// is dropped, so a reload will not list it again.
					downLoadManager.deleteDownLoadVideos("DownloadVideos",listDledVideo.get(position).id+"");
					downLoadManager.deleteDownLoadFlag(listDledVideo.get(position).id+"");
					
					listDledVideo.remove(position);//从List中移除数据
					videoDownloadedAdapter.notifyDataSetChanged();
				}else if (currentId == R.id.rb_downing) {
					downLoadManager.deleteDownLoadVideos("DownloadVideos",listDlingVideo.get(position).id+"");
					downLoadManager.deleteDownLoadFlag(listDlingVideo.get(position).id+"");

					listDlingVideo.remove(position);//从List中移除数据
					videoDownloadingAdapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void showDownLoadedVideo(VideoInfosBean.Video data) {
		listDledVideo.add(data);
		if (videoDownloadedAdapter == null) {
			videoDownloadedAdapter = new VideoDownloadedAdapter(this, R.layout.lv_downloaded_video, 
					listDledVideo);
			lv_video.setAdapter(videoDownloadedAdapter);
		}else {
			lv_video.setAdapter(videoDownloadedAdapter);
			videoDownloadedAdapter.notifyDataSetChanged();
		}
	}
	
	private void initObject() {
		mContext = this;
		// Gets the DownLoadManager over the preferences object held in SharedPreferencesUtils.sp,
		// which is where the id set and flags are read from.
		downLoadManager = DownLoadManager.getInstance(SharedPreferencesUtils.sp);
	}
	
	private void initView() {
		findViewById(R.id.ib_mycentvideoback).setOnClickListener(this);
		lv_video = (MyListView) findViewById(R.id.lv_mycentvideo);
		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent videoIntent = new Intent(mContext, VideoActivity.class);
				//将当前选中的视频id带到视频播放界面
				if (currentId == R.id.rb_downed && listDledVideo != null && listDledVideo.size()>0) {//当前选中为“已下载”
					// The player receives the video id as a string and its url.
					videoIntent.putExtra("videoId", listDledVideo.get(position).id+"");
					videoIntent.putExtra("videoUrl", listDledVideo.get(position).url);
					startActivity(videoIntent);
				}
			}
		});
		lv_video.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (currentId) {
				case R.id.rb_downed:
					if (listDledVideo != null && listDledVideo.size()>0) {
						showDeleteDownload(position);
					}
					break;
				case R.id.rb_downing:
					if (listDlingVideo != null && listDlingVideo.size()>0) {
						showDeleteDownload(position);
					}
					break;
				}
				// Consumes the long press so no item click follows it.
				return true;
			}
		});
		RadioGroup rg_mycentvideo = (RadioGroup) findViewById(R.id.rg_mycentvideo);
		// Set before the listener is registered, so no load is triggered here.
		rg_mycentvideo.check(R.id.rb_downed);
		rg_mycentvideo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_downed:
					// currentId is set before reloading so that incoming replies go to this tab's
					// list.
					currentId = R.id.rb_downed;
					getDownloadedVideoData();
					break;
				case R.id.rb_downing:
					currentId = R.id.rb_downing;
					getDownloadingVideoData();
					break;
				}
				// Assigned again after the switch; for both handled buttons this is the value
				// already set.
				currentId = checkedId;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_mycentvideoback:
			finish();
			break;
		}
	}
}

/*
 * Plays one video and shows its details, with a paged, pull-to-refresh list of reviews and actions
 * to like, collect, share and post a review, each sent as an HTTP request. onCreate reads videoId
 * and videoUrl from the launching Intent, builds the views, the MediaPlayer and its listeners, and
 * requests the details and the first review page. When the surface exists, a network URL is handed
 * to a VideoDownLoadThread that is saved through DownLoadManager before DownLoadService starts,
 * while an existing local file is played at once through mHandler message 2. mHandler is the hub:
 * message 5, reposted about every second by UpdateSeekBarRunnable while isPlaying is true,
 * refreshes the seek bar and the cache/playback text, 0 and 1 report errors, and 3 re-prepares at
 * the saved position. postSize, isPlaying, readSize and mediaLength are shared by these callbacks.
 */
package com.cyteren.activity.parentscollege;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMVideo;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.bean.BaseJsonBean;
import com.cyteren.bean.BaseStringBean;
import com.cyteren.bean.HuiFuTieBean;
import com.cyteren.bean.ShareBean;
import com.cyteren.bean.UserKeyAndId;
import com.cyteren.bean.VideoInfosBean;
import com.cyteren.manager.DownLoadManager;
import com.cyteren.service.DownLoadService;
import com.cyteren.service.VideoDownLoadThread;
import com.cyteren.utils.CommonUtil;
import com.cyteren.utils.GsonUtils;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.PromptManager;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.utils.UserInfosUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;
import com.tormedex.wxapi.YouMengUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as the click listener for the back, share, like, collect, download and send-review
 * controls; the play button, seek bar, surface and full-screen button use their own listeners.
 */
public class VideoActivity extends Activity implements OnClickListener {
	private SurfaceView videoSurfaceView;
	private MediaPlayer mediaPlayer;
	private ImageButton shoucang, xiazai;
	private PlayMovieThread playMovieThread;
	private Button btn_play, btn_full, btn_shareVideo;
	private SeekBar seekbar;
	/**
	 * Playback position in milliseconds, saved on pause, when the surface is destroyed, or on
	 * message 3; a value above 0 makes playMediaMethod resume there instead of at the start.
	 */
	private int postSize = 0;
	/**
	 * Starts true; while it stays true UpdateSeekBarRunnable keeps reposting itself, and the play
	 * button restarts that loop only after completion has set it false.
	 */
	private boolean isPlaying = true;
	private UpdateSeekBarRunnable updateSeekBarRunnable;
	private RelativeLayout rl_operation;
	/**
	 * Total and downloaded byte counts of the video; for a network source they are reloaded from
	 * DownLoadManager, for a local file both equal the file length.
	 */
	private long mediaLength = 0;
	private long readSize = 0;
	private ProgressBar pb_loadingVideo;
	private TextView tv_loadingVideo;
	private TextView tv_videoCache, tv_videoname, tv_description;
	public String videoUrl;
	public String myVideoUrl;
	private String videoId;
	private Button bt_videoback;
	private Context mContext;
	private DownLoadService mDownloadService;
	private DownLoadManager downLoadManager;
	private Map<String, Boolean> mapVideoFlag;
	private PullToRefreshListView rflv_videopl;
	/**
	 * 1-based review page last requested; raised before a load-more request and lowered again if
	 * that request fails.
	 */
	protected int pageNumber = 1;
	private HuiFuTieBean jsonToBean;
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private VideoHFAdapter videohfAdapter;
	/**
	 * Backing list of the review adapter; the same instance is always reused so
	 * notifyDataSetChanged sees refreshes and appends.
	 */
	private List<HuiFuTieBean.Content> listReview = new ArrayList<HuiFuTieBean.Content>();
	/**
	 * Whether the overlay controls (full-screen, share, operation bar) are shown; a tap on the
	 * surface toggles it and onPrepared hides them.
	 */
	private boolean display;
	private CheckBox cb_showall;
	/**
	 * Download threads saved under the "DownLoadThreads" key; surfaceCreated adds one each time a
	 * surface is created for a network source.
	 */
	private ArrayList<VideoDownLoadThread> listDownLoadThread = new ArrayList<VideoDownLoadThread>();
	private EditText et_pl;
	private InputMethodManager imm;
	/**
	 * -1 marks a top-level review; setReplyId picks a review to answer and a successful post
	 * resets it.
	 */
	private int replyId = -1;
	private String objectId;
	/**
	 * URL-encoded text of the review being sent.
	 */
	private String content;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_videoquan);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mContext = VideoActivity.this;
		videoId = getIntent().getStringExtra("videoId");
		videoUrl = getIntent().getStringExtra("videoUrl");
		// Order matters: initVideoPlayer creates mediaPlayer and the buttons that
		// setPalyerListener then attaches listeners to.
		initView();
		initVideoPlayer();
		getVideoData();
		setPalyerListener();
		// Loads review page 1 as a refresh, so listReview is replaced rather than appended.
		getWebData("http://203.0.113.10:8080/CyteRen"+"/rest/review/list.jhtml?type=video&objectId="+videoId+"&pageNumber=1",true);
	}

	/**
	 * Posts the video id with the stored member id and safe key to the detail endpoint; only a
	 * non-empty body reaches processVideoData.
	 */
	private void getVideoData() {
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(this);
		params.put("id", videoId);
		params.put("memberId", userKey.memberId);
		params.put("safeKey", userKey.safeKey);
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen" + "/rest/media/detail.jhtml",
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t)) {
							processVideoData(t);
						}
					}

				});

	}

	private void initView() {
		tv_videoname = (TextView) findViewById(R.id.tv_videoname);
		tv_description = (TextView) findViewById(R.id.tv_description);
		// The description starts collapsed to one line; cb_showall switches it.
		tv_description.setMaxLines(1);
		cb_showall = (CheckBox) findViewById(R.id.cb_showall);
		cb_showall.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked collapses to one line; unchecked sets maxLines to the line count read
				// here before the change.
				int currentLines = tv_description.getLineCount();
				if (isChecked) {
					tv_description.setMaxLines(1);
					cb_showall.setBackgroundResource(R.drawable.ic_showallsown);
				} else {
					tv_description.setMaxLines(currentLines);
					cb_showall.setBackgroundResource(R.drawable.ic_showallup);
				}
			}
		});
		findViewById(R.id.ll_video_dz).setOnClickListener(this);
		findViewById(R.id.ll_video_sc).setOnClickListener(this);
		findViewById(R.id.ll_video_xz).setOnClickListener(this);
		et_pl = (EditText) findViewById(R.id.et_videoplinfos);
		findViewById(R.id.bt_sendvideolepl).setOnClickListener(this);
		// Text copy of the id sent with a new review; a null videoId becomes the text "null".
		objectId = videoId+"";

		rflv_videopl = (PullToRefreshListView) findViewById(R.id.rflv_videopl);
		rflv_videopl.setPullLoadEnabled(true); // 是否可以上拉刷新
		rflv_videopl.setScrollLoadEnabled(true); // 滑动到底部是否自动加载
		rflv_videopl.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets paging to page 1 and refreshes.
				pageNumber = 1;
				getWebData("http://203.0.113.10:8080/CyteRen"+"/rest/review/list.jhtml?type=video&objectId="+videoId+"&pageNumber=1",true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Advances to the next page before requesting it; getWebData's failure path lowers
				// it again, so the next pull retries the same page.
				pageNumber ++;
				getWebData("http://203.0.113.10:8080/CyteRen"+"/rest/review/list.jhtml?type=video&objectId="+videoId+"&pageNumber="+pageNumber,false);
			}

		});

		String data = CommonUtil.getStringDate();
		rflv_videopl.setLastUpdatedLabel(data);
	}
	
	/**
	 * Fetches one review page by GET; isRefresh decides whether processReviewData replaces or
	 * appends, and whether a failure rolls back pageNumber.
	 */
	protected void getWebData(String url, final boolean isRefresh) {
		LogUtil.info(VideoActivity.class, "JIAZAILE");
		new FinalHttp().get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(VideoActivity.class, "[videoAct]getWebData:"+t);
					 processReviewData(t, isRefresh);
				} else {
					// An empty body is treated as a failure, so the page rollback and both
					// refresh-complete calls still run.
					onFailure(null, 0, null);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!isRefresh) {
					pageNumber--;// 这一页没有取到，下次上拉再取
				}
				// Both completion calls are made so the list leaves whichever pull state started
				// the request.
				rflv_videopl.onPullDownRefreshComplete();
				rflv_videopl.onPullUpRefreshComplete();
			}

		});
	}

	/**
	 * Parses the detail response: code 1 fills the name and description, 0 shows the server
	 * message, 100 does nothing here, and a body that parses to null shows an error toast.
	 */
	private void processVideoData(String t) {
		LogUtil.info("[VideoActivity]processVideoData:"+t);
		VideoInfosBean jsonToBean = GsonUtils.jsonTobean(t, VideoInfosBean.class);
		if(jsonToBean!=null){
			if (jsonToBean.success == 100) {
				
			} else if (jsonToBean.success == 0) {
				Toast.makeText(this, jsonToBean.message, Toast.LENGTH_SHORT).show();
			} else if (jsonToBean.success == 1) {
					String videoName = jsonToBean.data.name;
					tv_videoname.setText(videoName);
					new VideoActivity().myVideoUrl = jsonToBean.data.url;
					String videoDes = jsonToBean.data.introduce;
					tv_description.setText(videoDes);
			} 
		}else{
			Toast.makeText(this, "获取视频数据出错，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
		
	}

	public void setVideoUrl(String url) {
	}

	/**
	 * Only success code 1 with a non-empty content list changes the list; every other reply just
	 * ends the pull states below.
	 */
	private void processReviewData(String t,boolean isRefresh) {
		jsonToBean = GsonUtils.jsonTobean(t, HuiFuTieBean.class);
		if (jsonToBean.success == 1
				&& jsonToBean.data.content != null
				&& jsonToBean.data.content.size() > 0) {
			if(isRefresh){
				listReview.clear();
				listReview.addAll(jsonToBean.data.content);
				LogUtil.info(VideoActivity.class,"refresh:"+listReview.size());
			}else{
				 listReview.addAll(jsonToBean.data.content);
				 LogUtil.info(VideoActivity.class,"loadmore:"+listReview.size());
			}
			// The adapter is made on the first non-empty page and later pages only notify it;
			// processHFResault clears it after a post, so the next loaded page builds a fresh one.
			if (videohfAdapter == null) {
				videohfAdapter = new VideoHFAdapter(this, listReview);
				rflv_videopl.getRefreshableView().setAdapter(videohfAdapter);
			} else {
				videohfAdapter.notifyDataSetChanged();
			}
			
			// A full page of 20 means more may follow: a 20-item page keeps load-more on, a 7-item
			// page turns it off.
			if (jsonToBean.data.content.size() == 20) {
				rflv_videopl.setHasMoreData(true);
			} else {
				rflv_videopl.setHasMoreData(false);
			}
		}
		 rflv_videopl.onPullDownRefreshComplete();
         rflv_videopl.onPullUpRefreshComplete();
	}

	/**
	 * Creates the single MediaPlayer that every later prepare reuses, and registers the surface
	 * callback that starts loading once the surface exists.
	 */
	private void initVideoPlayer() {
		mediaPlayer = new MediaPlayer();
		updateSeekBarRunnable = new UpdateSeekBarRunnable();
		seekbar = (SeekBar) findViewById(R.id.seekBar);
		rl_operation = (RelativeLayout) findViewById(R.id.opLy);
		pb_loadingVideo = (ProgressBar) findViewById(R.id.loadingVideo);
		tv_loadingVideo = (TextView) findViewById(R.id.tv_loadingVideo);
		tv_videoCache = (TextView) findViewById(R.id.cacheT);
		bt_videoback = (Button) findViewById(R.id.bt_videoback);
		btn_full = (Button) findViewById(R.id.bt_fills);
		btn_shareVideo = (Button) findViewById(R.id.bt_sharevideo);
		btn_play = (Button) findViewById(R.id.playBtn);
		// Stays hidden until message 2 shows it for playback.
		btn_play.setVisibility(View.GONE);
		videoSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		// Push-buffer type is what MediaPlayer output needed on older platform levels; newer
		// levels ignore this call.
		videoSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoSurfaceView.getHolder().setKeepScreenOn(true);
		videoSurfaceView.getHolder().addCallback(new videoSurfaceView());

	}

	private void setPalyerListener() {
		mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer arg0, int percent) {
			}
		});
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				// Clearing isPlaying stops the updater from reposting, and lets the play button
				// start a new loop on replay.
				isPlaying = false;
				btn_play.setBackgroundResource(R.drawable.ic_video_play);
			}
		});
		btn_play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					btn_play.setBackgroundResource(R.drawable.ic_video_play);
					mediaPlayer.pause();
					// Saved so a later re-prepare can resume from the paused point.
					postSize = mediaPlayer.getCurrentPosition();
				} else {
					if (!isPlaying) {
						isPlaying = true;
						// 启动seekbar更新线程
						new Thread(updateSeekBarRunnable).start();
					}
					mediaPlayer.start();
					btn_play.setBackgroundResource(R.drawable.ic_video_pause);
				}
			}
		});
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Maps bar progress to time, multiplying first to keep integer precision: progress
				// 50 of max 100 on a 240000 ms video seeks to 50*240000/100 = 120000 ms.
				int j = seekbar.getProgress() * mediaPlayer.getDuration() / seekbar.getMax();
				mediaPlayer.seekTo(j);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		// A tap on the video shows or hides the overlay controls.
		videoSurfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (display) {
					btn_full.setVisibility(View.GONE);
					btn_shareVideo.setVisibility(View.GONE);
					rl_operation.setVisibility(View.GONE);
					display = false;
				} else {
					btn_shareVideo.setVisibility(View.VISIBLE);
					btn_full.setVisibility(View.VISIBLE);
					rl_operation.setVisibility(View.VISIBLE);
					videoSurfaceView.setVisibility(View.VISIBLE);
					display = true;
				}
			}
		});
		btn_shareVideo.setOnClickListener(this);
		bt_videoback.setOnClickListener(this);
		btn_full.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The requested orientation, not the current one, chooses the direction: landscape
				// returns to a 200dp-high portrait view, anything else goes to full-screen
				// landscape.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					LayoutParams lp = videoSurfaceView.getLayoutParams();
					lp.height = CommonUtil.dip2px(getApplicationContext(), 200);
					lp.width = LayoutParams.MATCH_PARENT;
					videoSurfaceView.setLayoutParams(lp);
					btn_shareVideo.setVisibility(View.GONE);
					btn_full.setVisibility(View.GONE);
					isFullPlay = false;
					btn_full.setBackgroundResource(R.drawable.ic_video_fullscreen);

					// Leaves full screen but keeps the screen on while the video stays visible.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					LayoutParams lp = videoSurfaceView.getLayoutParams();
					lp.height = LayoutParams.MATCH_PARENT;
					lp.width = LayoutParams.MATCH_PARENT;
					videoSurfaceView.setLayoutParams(lp);
					btn_full.setVisibility(View.VISIBLE);
					btn_shareVideo.setVisibility(View.VISIBLE);

					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					isFullPlay = true;
					btn_full.setBackgroundResource(R.drawable.ic_video_shrink);

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				}
			}
		});

	}

	/**
	 * Full-screen state checked by the back button; the full-screen button and back key update it
	 * too.
	 */
	protected boolean isFullPlay = false;

	/**
	 * Loading starts only once the surface exists, because setDisplay needs a live holder; the
	 * position is saved when the surface goes away.
	 */
	private class videoSurfaceView implements Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		public void surfaceCreated(SurfaceHolder holder) {

			// A network source is not played here: a download thread gets mHandler so it can post
			// messages, is saved with the others, and then the service starts.
			if (URLUtil.isNetworkUrl(videoUrl)) {
				try {
					Toast.makeText(mContext, "视频文件较大，请在wifi下观看！", Toast.LENGTH_SHORT).show();
					downLoadManager = DownLoadManager.getInstance(SharedPreferencesUtils.sp);
					VideoDownLoadThread downLoadThread = new VideoDownLoadThread("Thread"+videoId, mHandler, 
							videoId, videoUrl);
					listDownLoadThread.add(downLoadThread);
					downLoadManager.saveDownLoadThreads("DownLoadThreads",listDownLoadThread);
					Intent intent = new Intent(mContext,DownLoadService.class);
					startService(intent);
				} catch (Exception e) {
					// Any failure during this setup reports message 0, the network error.
					mHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}

			} else {
				File videoFile = new File(videoUrl);
				// 本地视频
				if (videoFile.exists()) {
					// A local file counts as fully cached: readSize equals mediaLength, so the
					// cache percent is 100.
					readSize = mediaLength = videoFile.length();
					System.out.println("这是本地视频,直接播放!");
					// Message 2 shows the play button and starts playback.
					mHandler.sendEmptyMessage(2);
				}

			}

		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only a playing player saves its position and stops; a paused one keeps the postSize
			// saved at pause.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				postSize = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				isPlaying = false;
				pb_loadingVideo.setVisibility(View.VISIBLE);
				tv_loadingVideo.setVisibility(View.VISIBLE);
				
			}
		}
	};

	/**
	 * 播放视频线程
	 */
	public class PlayMovieThread extends Thread {
		/**
		 * Millisecond position to resume from; 0 starts at the beginning.
		 */
		int post = 0;

		public PlayMovieThread(int post) {
			this.post = post;
		}

		@Override
		public void run() {
			try {

				// reset() puts the reused player back to idle so setDataSource is accepted again;
				// any exception here, such as a bad source, posts message 1.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoUrl);
				mediaPlayer.setDisplay(videoSurfaceView.getHolder());
				mediaPlayer.setOnPreparedListener(new videoPreparedListener(post));
				// prepare() blocks until the source is ready, which is why it runs on this thread;
				// the prepared listener then starts playback.
				mediaPlayer.prepare();
			} catch (Exception e) {
				mHandler.sendEmptyMessage(1);
			}
			super.run();
		}
	}

	/**
	 * Runs when prepare completes: hides loading and overlay, starts playback, seeks to the saved
	 * position when above 0, and starts a seek-bar update loop.
	 */
	public class videoPreparedListener implements OnPreparedListener {
		int postSize = 0;

		public videoPreparedListener(int postSize) {
			this.postSize = postSize;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			pb_loadingVideo.setVisibility(View.GONE);
			tv_loadingVideo.setVisibility(View.GONE);
			btn_full.setVisibility(View.GONE);
			btn_shareVideo.setVisibility(View.GONE);
			rl_operation.setVisibility(View.GONE);
			display = false;
			if (mediaPlayer != null) {
				mediaPlayer.start();
				// Seek happens after start; 0 needs no seek.
				if (postSize > 0) {
					mediaPlayer.seekTo(postSize); // 移到相应位置
				}
				new Thread(updateSeekBarRunnable).start();
			}
		}
	}

	/**
	 * 播放视频
	 */
	private void playMediaMethod() {
		// With a saved position and a source, resumes there and sets the bar at once from the old
		// duration: postSize 30000, max 100, duration 120000 gives progress 30000*100/120000 = 25.
		// Otherwise plays from 0.
		if (postSize > 0 && videoUrl != null) {
			
			// 时长在播放线程重置播放器之前读取
			int j = seekbar.getMax();
			int i = mediaPlayer.getDuration();
			playMovieThread = new PlayMovieThread(postSize);
			playMovieThread.start();
			isPlaying = true;

			// Duration is non-positive when nothing was prepared; the guard avoids dividing by it.
			if (i > 0) {
				seekbar.setProgress(postSize * j / i);
			}
			pb_loadingVideo.setVisibility(View.GONE);
			tv_loadingVideo.setVisibility(View.GONE);

		} else {
			playMovieThread = new PlayMovieThread(0);
			playMovieThread.start();
		}
	}

	// 处理播放错误、开始播放、缓存完成与进度刷新消息
	private Handler mHandler = new Handler() {

		// Created on the main thread, so the download and updater threads reach the views only
		// through these messages.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Codes 0 and 1 differ only in the toast; both hide the loading indicators.
			case 0:
				Toast.makeText(getApplicationContext(), "网络连接错误,不能完成播放!", Toast.LENGTH_LONG).show();
				pb_loadingVideo.setVisibility(View.GONE);
				tv_loadingVideo.setVisibility(View.GONE);
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "视频文件错误,不能完成播放!", Toast.LENGTH_LONG).show();
				pb_loadingVideo.setVisibility(View.GONE);
				tv_loadingVideo.setVisibility(View.GONE);
				break;
			case 2:
				btn_play.setVisibility(View.VISIBLE);
				btn_play.setBackgroundResource(R.drawable.ic_video_pause);
				playMediaMethod();
				break;
			case 3:
			    // Marks the download as 100% and re-prepares from videoUrl at the current
			    // position, so playback continues where it was.
			    downLoadManager.saveDownLoadPercent(videoId,100);
				Toast.makeText(getApplicationContext(), "视频已经缓存完毕,为保证播放的流畅性,正在切换成本地文件播放!", Toast.LENGTH_LONG).show();
				if (mediaPlayer != null) {
					postSize = mediaPlayer.getCurrentPosition();
					playMediaMethod();
				}
				break;
			case 5:
				// After the player is released, clearing isPlaying ends the update loop.
				if(mediaPlayer==null){
					isPlaying = false;
					return;
				}
				videoUrl = msg.getData().getString("videoUrl");
				LogUtil.info("[VideoAct]videoUrl:" + videoUrl);
				// For a network source the byte counts are reloaded from DownLoadManager on each
				// tick.
				if (URLUtil.isNetworkUrl(videoUrl)) {
					readSize = Long.valueOf(downLoadManager
							.loadDownLoadReadSize(videoId));
					mediaLength = Long.valueOf(downLoadManager
							.loadDownLoadMediaLength(videoId));
					LogUtil.info("[VideoAct]readSize:" + readSize);
					LogUtil.info("[VideoAct]mediaLength:" + mediaLength);
				}
				if (mediaLength != 0) {
					// For example, readSize 3000000 of mediaLength 12000000 gives 25.0, shown as
					// 25% and saved as the int 25.
					Double cachepercent = (readSize * 100.0) / mediaLength * 1.0;
					String temp = String.format("缓存:[%.0f%%]", cachepercent);
					downLoadManager.saveDownLoadPercent(videoId,cachepercent.intValue());
					downLoadManager.saveDownLoadSpeed(videoId,CommonUtil.showNetSpeed(mContext));
					if (mediaPlayer.isPlaying()) {
						isPlaying = true;// 表示视频在播放中...
						int i = mediaPlayer.getCurrentPosition();
						int j = mediaPlayer.getDuration();
						int k = seekbar.getMax();
						// With no duration yet the whole update, text included, is skipped for
						// this tick.
						if (j == 0) {
							break;
						}
						seekbar.setProgress(i * k / j);// 移动滚动条
						if (j == 0) {
							j = 1;
						}
						double percent = i * 100.0 / j * 1.0;
						// Splits milliseconds into h:m:s: 3725000 ms is 3725 s, shown as 01:02:05.
						int time = (i / 1000);
						int hour = time / 3600;
						int minute = (time / 60) % 60;
						int second = time % 60;

						// Same split for the total length.
						int time1 = (mediaPlayer.getDuration() / 1000);
						int hour1 = time1 / 3600;
						int minute1 = (time1 / 60) % 60;
						int second1 = time1 % 60;

						temp = temp + String.format(" 已播放:%02d:%02d:%02d  长度:%02d:%02d:%02d ", hour, minute, second,
								hour1, minute1, second1);
					} else {
						temp = temp + " 视频当前未播放!";
					}
					tv_videoCache.setText(temp);
				}
				break;
			}
		};
	};

	/**
	 * 更新Seekbar线程,用于SeekBar和播放进度展示
	 */
	private class UpdateSeekBarRunnable implements Runnable {
		@Override
		public void run() {
			// The first run is on a new thread; after that it reposts itself on mHandler, so later
			// ticks run on the main thread every 1000 ms while isPlaying holds.
			Message msg = mHandler.obtainMessage();
			msg.what = 5;
			LogUtil.info("[videoAct]UpdateSeekBarRunnable videoUrl:" + videoUrl);
			if (URLUtil.isNetworkUrl(videoUrl)) {
				Bundle b = new Bundle();
				// If either size is not stored yet, it returns without posting or rescheduling,
				// which ends this loop until something starts it again.
				if (downLoadManager.loadDownLoadReadSize(videoId) == null) {
					return;
				}
				readSize = Long.valueOf(downLoadManager.loadDownLoadReadSize(videoId));
				if(downLoadManager.loadDownLoadMediaLength(videoId)==null){
					return;
				}
				mediaLength = Long.valueOf(downLoadManager.loadDownLoadMediaLength(videoId));
				b.putString("videoUrl", videoUrl);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				// A local source sends message 5 with no data.
				mHandler.sendEmptyMessage(5);
			}
			if (isPlaying) {
				mHandler.postDelayed(updateSeekBarRunnable, 1000);
			}
		}
	};

	/**
	 * 结束当前页面
	 */
	private void FinishCurActivity() {
		// In landscape it only returns to a 200dp portrait view; otherwise it stops and releases
		// the player and finishes with viewFinish=true.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			LayoutParams lp = videoSurfaceView.getLayoutParams();
			lp.height = CommonUtil.dip2px(getApplicationContext(), 200);
			lp.width = LayoutParams.MATCH_PARENT;
			videoSurfaceView.setLayoutParams(lp);
			btn_full.setVisibility(View.GONE);
			btn_shareVideo.setVisibility(View.GONE);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// 停止播放视频
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// Nulling the player lets message 5 stop the loop and onDestroy skip a second release.
			mediaPlayer = null;
			isPlaying = false;
			setResult(RESULT_OK, new Intent().putExtra("viewFinish", true));
			finish();
		}
	}

	/**
	 * Back in landscape leaves full screen and consumes the key by returning true; otherwise it
	 * releases the player, finishes, and still passes the key to the superclass.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				LayoutParams lp = videoSurfaceView.getLayoutParams();
				lp.height = CommonUtil.dip2px(getApplicationContext(), 200);
				lp.width = LayoutParams.MATCH_PARENT;
				videoSurfaceView.setLayoutParams(lp);
				btn_full.setVisibility(View.GONE);
				btn_shareVideo.setVisibility(View.GONE);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				isFullPlay = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			} else {
				// 停止播放视频
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
				isPlaying = false;
				setResult(RESULT_OK, new Intent().putExtra("viewFinish", true));
				finish();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	public class DownLoadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("[videoAct]onDestroy");
		// Guarded because the back-key path may already have released and nulled the player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		Intent intent = new Intent(mContext,DownLoadService.class);
		// Stops the download service that surfaceCreated started.
		stopService(intent);
		System.gc();
	}

	public String getCacheVideoPath(String videoUrl) {
		// Names the file after the last path segment under /Cache on external storage:
		// ".../v/a1.mp4" becomes "<external>/Cache/a1.mp4"; with no slash, lastIndexOf is -1 and
		// the whole text is kept.
		String cacheUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cache/" + videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
		return cacheUrl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_videoback:
		// The back button goes by isFullPlay, not by requested orientation, to choose between
		// leaving full screen and finishing.
		if(isFullPlay){
			LayoutParams lp = videoSurfaceView.getLayoutParams();
			lp.height = CommonUtil.dip2px(getApplicationContext(), 200);
			lp.width = LayoutParams.MATCH_PARENT;
			videoSurfaceView.setLayoutParams(lp);
			btn_full.setVisibility(View.GONE);
			btn_shareVideo.setVisibility(View.GONE);
			btn_full.setBackgroundResource(R.drawable.ic_video_fullscreen);
			
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isFullPlay = false;
		}else{
			finish();
		}
			break;
		case R.id.bt_sharevideo:
			shareVideo();
			break;
		case R.id.ll_video_dz:
			videoDZ();
			break;
		case R.id.ll_video_sc:
			videoSC();
			break;
		case R.id.ll_video_xz:
			videoDownLoad();
			break;
		case R.id.bt_sendvideolepl:
			// Trimmed, so whitespace-only input counts as empty and shows the toast instead.
			String plContent = et_pl.getText().toString().trim();
			if(!TextUtils.isEmpty(plContent)){
				sendVideoPL(plContent);
			}else {
				Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a praise for this video with the stored credentials; processTopData handles the reply,
	 * as it does for collect.
	 */
	private void videoDZ() {
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(mContext);
		params.put("memberId", userKey.memberId);
		params.put("safeKey", userKey.safeKey);
		params.put("id", videoId+"");
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen"+"/rest/member/media/praise.jhtml", params,new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					processTopData(t);
				   LogUtil.info(VideoHFAdapter.class, t);
					
				}
			}

			
		});
		
	}

	/**
	 * Code 100 opens the login screen with isStartIndex=false; codes 0 and 1 both show the server
	 * message; other codes do nothing.
	 */
	protected void processTopData(String t) {
		LogUtil.info("[videoAct]processTopData:"+t);
		BaseStringBean baseBean = GsonUtils.jsonTobean(t, BaseStringBean.class);
		if(baseBean.success == 100){
			Intent intent = new Intent(mContext,LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			mContext.startActivity(intent);
		}else if(baseBean.success== 0){
			Toast.makeText(mContext, baseBean.message, Toast.LENGTH_SHORT).show();
		}else if(baseBean.success ==1){
			Toast.makeText(mContext, baseBean.message, Toast.LENGTH_SHORT).show();
		}
	}

	private void videoDownLoad() {
		Toast.makeText(mContext, "已加入下载列表", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts a collect request with the same credentials and the same reply handling as videoDZ.
	 */
	private void videoSC() {
		AjaxParams params = new AjaxParams();
		UserKeyAndId userKey = UserInfosUtils.getUserKey(mContext);
		params.put("memberId", userKey.memberId);
		params.put("safeKey", userKey.safeKey);
		params.put("id", videoId);
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen"+"/rest/member/media/collect.jhtml", params,new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					processTopData(t);
				}
			}

			
		});
	}

	/**
	 * Asks the server for this video's share data; processShareData then opens the share panel
	 * with it.
	 */
	private void shareVideo() {
		AjaxParams params = new AjaxParams();
		params.put("sharetype", "video");
		params.put("objectid", videoId);
		new FinalHttp().post("http://203.0.113.10:8080/CyteRen"+"/rest/share.jhtml", params,new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!TextUtils.isEmpty(t)) {
					LogUtil.info(VideoActivity.class, t);
					processShareData(t);
				}
			}

			
		});
	}

	protected void processShareData(String t) {
		ShareBean shareBean = GsonUtils.jsonTobean(t, ShareBean.class);
        YouMengUtils.getYouMeng(this);
        // Sets the order of platforms listed in the share panel.
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
        mController.openShare(this, false);
        // Wraps the returned url, thumbnail and title as the shared video; the keyword becomes the
        // share text.
        UMVideo umVideo = new UMVideo(shareBean.data.url);
        umVideo.setThumb(shareBean.data.image);
        umVideo.setTitle(shareBean.data.title);
        mController.setShareContent(shareBean.data.keyword);
        mController.setShareMedia(umVideo);
	}

	private void sendVideoPL(String plContent) {

       
        try {
			// URL-encodes the review text with UTF-8 before it is added to the request params.
			content = URLEncoder.encode(plContent,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        UserKeyAndId keyAndId = UserInfosUtils.getUserKey(this);
        AjaxParams params = new AjaxParams();
        params.put("safeKey", keyAndId.safeKey);
        params.put("memberId", keyAndId.memberId);
        params.put("content", content);
        params.put("type", "video");
        // Sent as text; -1 posts a top-level review.
        params.put("replyId", replyId+"");
        params.put("objectId", objectId);
        Log.i("111", "CONTENT:"+content+"objectId:"+objectId+"replyId:"+replyId);
        // onStart shows the progress dialog; onFailure and processHFResault close it.
        new FinalHttp().post("http://203.0.113.10:8080/CyteRen"+"/rest/member/review/save.jhtml", params, new AjaxCallBack<String>(){

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtil.info(AskListActivity.class,""+strMsg);
                PromptManager.closeProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                PromptManager.showProgressDialog(VideoActivity.this);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.i("111", t);
                if (!TextUtils.isEmpty(t)) {
                    processHFResault(t);
                }
            }

            
        });
	}

	/**
	 * Handles the post result with the same code meanings as processTopData.
	 */
	protected void processHFResault(String t) {
		
		BaseJsonBean baseBean = GsonUtils.jsonTobean(t, BaseJsonBean.class);
		if(baseBean.success == 100){
			Intent intent = new Intent(this,LoginRealActivity.class);
			intent.putExtra("isStartIndex", false);
			startActivity(intent);
		}else if(baseBean.success == 0){
			Toast.makeText(this, baseBean.message, Toast.LENGTH_SHORT).show();
		}else if(baseBean.success == 1){
			Toast.makeText(this, baseBean.message, Toast.LENGTH_SHORT).show();
			// On success, reloads page 1; the adapter is nulled after the request is queued, so
			// the response builds a new adapter over listReview.
			pageNumber = 1;
			getWebData("http://203.0.113.10:8080/CyteRen"+"/rest/review/list.jhtml?type=video&objectId="+videoId+"&pageNumber=1",true);
			videohfAdapter = null;
			// Clears reply state, the input and the keyboard so the next post starts fresh.
			replyId = -1;
			et_pl.setText("");
			imm.hideSoftInputFromWindow(et_pl.getWindowToken(),0);
		}
		// Closes the dialog for every parsed result code.
		PromptManager.closeProgressDialog();
	
	}
	/**
	 * Sets which review the next post answers; a successful post sets it back to -1.
	 */
	public void setReplyId(int id) {
		replyId = id;
	}
}

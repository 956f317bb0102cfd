/*
 * Robolectric tests of the video screen: its detail text, play, pause, seek and full-screen
 * controls, comments with paging and replies, praise, collect and share, and the download that
 * fills a cache file at "Cache/<id>.mp4" under external storage. open clears the entries saved for
 * a video and starts the screen with its id and URL; cache fetches the video from the test server
 * and writes all of it, or its first bytes, as that cache file. play then supplies what the host
 * would provide (media info for both sources, the surface callbacks, the started DownLoadService),
 * and tests wait for playMovieThread to end before they press controls. The DownLoadManager
 * singleton is reset before each test so it reads the current preferences.
 */
package com.cyteren.college;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.manager.DownLoadManager;
import com.cyteren.service.DownLoadService;
import com.cyteren.service.VideoDownLoadThread;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMVideo;

/**
 * Tests read download state back through downloads(), which relies on the reset in
 * freshDownLoadManager having run first.
 */
public class VideoTest extends CollegeBase {

	/**
	 * Every video URL is this prefix plus id plus ".mp4", for the activity's extra, for cache()
	 * and for the media info that play registers, so all three have to match exactly.
	 */
	static final String VIDEOS = "http://203.0.113.10:8080/CyteRen/video/";

	/** DownLoadManager keeps the preferences it was given first, maybe by an earlier test of this JVM. */
	@Before
	public void freshDownLoadManager() throws Exception {
		// Setting the static sInstance field to null makes the next getInstance call build a
		// manager around the current SharedPreferencesUtils.sp.
		Field f = DownLoadManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static DownLoadManager downloads() {
		return DownLoadManager.getInstance(SharedPreferencesUtils.sp);
	}

	static VideoActivity open(String id) {
		// Removes the entries keyed by the id and by "percent" plus the id, so the screen does not
		// start from values an earlier run saved under those keys.
		SharedPreferencesUtils.sp.edit().remove(id).remove("percent" + id).commit();
		return start(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra("videoId", id).putExtra("videoUrl", VIDEOS + id + ".mp4"));
	}

	/** The video's first bytes (all when null) as the screen's cache file. */
	static byte[] cache(String id, Integer bytes) throws Exception {
		byte[] whole;
		// The whole video is always fetched, so the return value can be compared with the finished
		// cache file even when only part of it was written.
		try (InputStream in = new URL(VIDEOS + id + ".mp4").openStream()) {
			whole = in.readAllBytes();
		}
		File cache = new File(Environment.getExternalStorageDirectory(), "Cache/" + id + ".mp4");
		cache.getParentFile().mkdirs();
		// With a count, Arrays.copyOf keeps the first bytes; a partly cached test passes 100000
		// and expects the rest to be fetched by the code under test.
		Files.write(cache.toPath(), bytes == null ? whole : Arrays.copyOf(whole, bytes));
		return whole;
	}

	/** The host's part: the media the player finds (remote or cached), the surface coming up, the service asked for. */
	static MediaPlayer play(VideoActivity v, String id) throws Exception {
		// ShadowMediaPlayer needs MediaInfo for each data source it is given; both the remote URL
		// and the cache path get 60000 ms, which is what makes a half seek land near 30000.
		for (String media : new String[] { VIDEOS, Environment.getExternalStorageDirectory() + "/Cache/" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + id + ".mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		SurfaceView surface = (SurfaceView) v.findViewById(R.id.surfaceView);
		// The fake surface holder never creates a surface itself, so each callback the screen
		// registered is called with surfaceCreated to start playback.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		// Robolectric does not run a started service by itself; building DownLoadService from the
		// intent the activity started and calling create runs its onCreate.
		Robolectric.buildService(DownLoadService.class, shadowOf(v).getNextStartedService()).create();
		return (MediaPlayer) field(VideoActivity.class, v, "mediaPlayer");
	}

	@Test
	public void aVideoShowsItsDetailAndPlaysPausesSeeksAndGoesFullScreen() throws Exception {
		VideoActivity v = open("3");
		waitFor(() -> text(v, R.id.tv_videoname).equals("亲子阅读沙龙第一期"));
		assertEquals("围绕真实案例，给出在家就能用的方法。\n每期一个主题，现场答疑。", text(v, R.id.tv_description));
		click(v, R.id.cb_showall);
		// After cb_showall is clicked, the description has to show only two lines.
		assertEquals(2, ((TextView) v.findViewById(R.id.tv_description)).getMaxLines());
		cache("3", null);
		MediaPlayer player = play(v, "3");
		// Waiting for playMovieThread to end keeps the button clicks below from racing the thread
		// that started the player.
		waitFor(() -> player.isPlaying() && !((Thread) field(VideoActivity.class, v, "playMovieThread")).isAlive());
		// The cache file is complete here, so the cache label has to reach 100%.
		waitFor(() -> text(v, R.id.cacheT).startsWith("缓存:[100%]"));

		click(v, R.id.playBtn);
		assertFalse(player.isPlaying());
		click(v, R.id.playBtn);
		assertTrue(player.isPlaying());
		SeekBar seek = (SeekBar) v.findViewById(R.id.seekBar);
		// Half of the bar's maximum, once touch tracking stops, seeks to half of 60000 ms, checked
		// as 30000 within 1000 ms.
		seek.setProgress(seek.getMax() / 2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle(10);
		assertEquals(30000, player.getCurrentPosition(), 1000);

		// The first back press in landscape only returns to portrait; only the second one finishes
		// the screen.
		click(v, R.id.bt_fills);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
		click(v, R.id.bt_videoback);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());
		assertFalse(v.isFinishing());
		click(v, R.id.bt_videoback);
		assertTrue(v.isFinishing());
	}

	/** The comment shown last: a video's comments come oldest first. */
	static String last(PullToRefreshListView list) {
		return rows(list) == 0 ? "" : rowText(list, rows(list) - 1, R.id.tv_arthf);
	}

	static void send(VideoActivity v, String text) {
		type(v, R.id.et_videoplinfos, text);
		click(v, R.id.bt_sendvideolepl);
	}

	@Test
	public void aVideoIsCommentedPraisedCollectedAndShared() throws Exception {
		String[] me = loginAs("13800000005");
		VideoActivity v = open("5");
		PullToRefreshListView list = (PullToRefreshListView) v.findViewById(R.id.rflv_videopl);
		send(v, "二胎家庭很需要这个");
		waitFor(() -> last(list).equals("二胎家庭很需要这个"));
		// Tapping the reply icon on a row makes the next send a reply, whose row quotes the
		// original text in tv_arthfinfos.
		row(list, rows(list) - 1).findViewById(R.id.iv_arthf).performClick();
		send(v, "同感");
		waitFor(() -> last(list).equals("同感"));
		View reply = row(list, rows(list) - 1);
		assertEquals("二胎家庭很需要这个", ((TextView) reply.findViewById(R.id.tv_arthfinfos)).getText().toString());
		reply.findViewById(R.id.iv_artdz).performClick();
		waitFor(() -> "点赞成功".equals(toast()));
		// praiseOf reads the count from the server, so the praise shown in the toast must also
		// have been stored there.
		assertEquals(1, praiseOf("video", "5", "同感"));
		// Twenty more comments go straight to the server, so the list holds more than one page; a
		// refresh shows the first 20.
		for (int i = 0; i < 20; i++) {
			post("member/review/save.jhtml", "memberId", me[0], "safeKey", me[1], "type", "video", "objectId", "5", "content", "第" + i + "条");
		}
		pull(list, false);
		waitFor(() -> rows(list) == 20);
		// An empty reply and a failed pull must not end paging; the next pull up still loads the
		// rows past 20.
		pullAnswered(list, true, ""); // an empty reply
		pullOffline(list, true);
		pull(list, true);
		waitFor(() -> rows(list) > 20);
		// Sending while paged reloads the list to its first 20 rows; the new comment is the
		// newest, so it only shows up after pulling up.
		send(v, "翻过页后的评论");
		waitFor(() -> rows(list) == 20);
		pull(list, true);
		waitFor(() -> last(list).equals("翻过页后的评论"));

		String detail = "media/detail.jhtml?id=5&memberId=" + me[0] + "&safeKey=" + me[1];
		int praises = data(detail).get("praises").getAsInt();
		click(v, R.id.ll_video_dz);
		// The praise count must grow by exactly one from the value read before the click.
		waitFor(() -> data(detail).get("isPraise").getAsBoolean());
		assertEquals(praises + 1, data(detail).get("praises").getAsInt());
		click(v, R.id.ll_video_sc);
		waitFor(() -> "收藏成功".equals(toast()));
		assertTrue(data(detail).get("isCollect").getAsBoolean());

		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		click(v, R.id.bt_sharevideo);
		// The share service must be bound to this screen, with a share link built from the video's
		// id.
		waitFor(() -> share.getShareActivity() == v);
		assertTrue(((UMVideo) share.getShareMedia()).getVideoUrl().endsWith("share.jhtml?sharetype=video&objectid=5"));
	}

	@Test
	public void aPartlyCachedVideoResumesWithARangeRequestAndIsMarkedComplete() throws Exception {
		// Only the first 100000 bytes are cached, so the screen must fetch the rest, switch to the
		// local file, and record the finished download.
		byte[] whole = cache("6", 100000);
		VideoActivity v = open("6");
		play(v, "6");
		waitFor(() -> ShadowToast.showedToast("视频已经缓存完毕,为保证播放的流畅性,正在切换成本地文件播放!")
				&& !((Thread) field(VideoActivity.class, v, "playMovieThread")).isAlive());
		assertEquals(Boolean.TRUE, downloads().loadDownLoadFlag("6"));
		assertEquals(Integer.valueOf(100), downloads().loadDownLoadPercent("6"));
		assertArrayEquals(whole, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Cache/6.mp4").toPath()));
		// Both the read size and the media length must equal the full video length, and the id
		// must be listed under "DownloadVideos".
		assertEquals(String.valueOf(whole.length), downloads().loadDownLoadReadSize("6"));
		assertEquals(String.valueOf(whole.length), downloads().loadDownLoadMediaLength("6"));
		assertTrue(downloads().loadDownLoadVideos("DownloadVideos").contains("6"));
	}

	@Test
	public void theBackKeyReleasesAPausedPlayer() throws Exception {
		cache("4", null);
		VideoActivity v = open("4");
		MediaPlayer player = play(v, "4");
		waitFor(() -> player.isPlaying() && !((Thread) field(VideoActivity.class, v, "playMovieThread")).isAlive());
		click(v, R.id.playBtn);
		// The player is paused first, and a back key-up must still release it, leaving it in the
		// END state.
		v.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/**
	 * Each thread gets its own main-looper handler that records every message's what value into
	 * the given list, so a test can see which thread reported what.
	 */
	static VideoDownLoadThread thread(String id, List<Integer> messages) {
		return new VideoDownLoadThread("Thread" + id, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				messages.add(m.what);
			}
		}, id, VIDEOS + id + ".mp4");
	}

	@Test
	public void downloadThreadsReportToTheirOwnHandlersAndWriteWholeVideosOnly() throws Exception {
		cache("3", null);
		List<Integer> first = new ArrayList<>(), second = new ArrayList<>();
		// Only the thread for "3" is started; the one for "4" is built but never started, so its
		// list must stay empty while the first list gets message 2.
		VideoDownLoadThread t = thread("3", first);
		thread("4", second);
		t.start();
		waitFor(() -> first.contains(2));
		assertTrue(second.isEmpty());

		// The server here answers every request 200 with the whole video, so the file must end up
		// exactly the whole video and must not be the cached part with the whole video appended
		// after it.
		byte[] whole = cache("8", 100000); // a server that ignores the range sends the whole video
		VideoDownLoadThread all = thread("8", first);
		answering(whole, port -> via(port, all::start, () -> !all.isAlive()));
		assertArrayEquals(whole, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Cache/8.mp4").toPath()));
		assertEquals(Boolean.TRUE, downloads().loadDownLoadFlag("8"));

		// The cache path is a symbolic link to /dev/full, where every write fails for lack of
		// space, so the download flag for "7" has to stay FALSE.
		File full = new File(Environment.getExternalStorageDirectory(), "Cache/7.mp4");
		full.delete();
		Files.createSymbolicLink(full.toPath(), Paths.get("/dev/full")); // storage with no room left
		VideoDownLoadThread none = thread("7", first);
		none.start();
		// join waits for the thread to finish before the link is deleted and the flag is read.
		none.join();
		full.delete();
		assertEquals(Boolean.FALSE, downloads().loadDownLoadFlag("7"));
	}
}

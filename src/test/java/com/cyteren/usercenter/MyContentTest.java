/*
 * Robolectric tests of the member's own content screens: posts, collections by kind, questions and
 * cached videos, plus the redirect to login when no usable member is known. Most tests build data
 * on the backend for a member from fresh. They then check pages of 20 rows, the end of a list,
 * opening a row, and deleting by long press. The video test instead writes files and
 * DownLoadManager records as the download thread leaves them, then drives the pause buttons and
 * inspects the threads the activity holds.
 */
package com.cyteren.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.View;
import android.widget.*;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentscollege.*;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.qa.*;
import com.cyteren.activity.usercenter.*;
import com.cyteren.manager.DownLoadManager;
import com.cyteren.service.VideoDownLoadThread;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

public class MyContentTest extends UcBase {

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void myPostsArePagedToTheEndOpenAndLongPressDeletes() throws Exception {
		String[] me = fresh(1);
		// 21 posts make one full page of 20 plus a second page with a single post.
		for (int i = 1; i <= 21; i++) {
			as(me, "member/post/save", "categoryId", "11", "title", enc("我的帖子" + i), "content", enc("内容" + i));
		}
		MyPostActivity my = start(MyPostActivity.class);
		ListView l = list(my, R.id.rflv_mypost);
		waitFor(() -> size(l) == 20);
		// With only 20 rows shown, the list is not yet at its end.
		assertFalse(ended(my, R.id.rflv_mypost));
		pullOffline((PullToRefreshListView) my.findViewById(R.id.rflv_mypost), true); // a failed page is asked for again
		pullOffline((PullToRefreshListView) my.findViewById(R.id.rflv_mypost), false);
		answer(my, "processCancelData", "<html>500</html>", 0, "1"); // unreadable answers to a delete and to a page
		answer(my, "processMyPostData", "<html>500</html>", false);
		// After those, a load-more still brings the 21st post and marks the end.
		pullUp(my, R.id.rflv_mypost);
		waitFor(() -> size(l) == 21);
		assertTrue(ended(my, R.id.rflv_mypost));
		// A pull past the end must add nothing; the sleep leaves time for any late answer.
		pullUp(my, R.id.rflv_mypost);
		sleep(500);
		assertEquals(21, size(l));
		assertTrue(texts(l, R.id.tv_tieinfo).get(0).startsWith("我的帖子"));
		l.performItemClick(null, 0, 0);
		String id = started(my, AllTieInfosActivity.class).getStringExtra("tieId");
		// A long press deletes the first post, and the backend then no longer finds it (success
		// 0).
		longPress(l, 0);
		waitFor(() -> size(l) == 20);
		assertEquals("删除成功", toast());
		assertEquals(0, json(post("post/detail.jhtml", "id", id)).get("success").getAsInt());
	}

	@Test
	public void collectionsByKindArePagedOpenAndLongPressRemoves() throws Exception {
		String[] me = fresh(2);
		// 21 collected posts page like the posts screen. One article, one video and one question
		// are collected as well, for the other tabs.
		for (int i = 1; i <= 21; i++) {
			as(me, "member/post/collect", "id", "" + i);
		}
		for (String kind : new String[] { "article", "media", "consultation" }) {
			as(me, "member/" + kind + "/collect", "id", "1");
		}
		MyCollectActivity mc = start(MyCollectActivity.class);
		ListView l = list(mc, R.id.rflv_mycollect);
		waitFor(() -> size(l) == 20);
		assertFalse(ended(mc, R.id.rflv_mycollect));
		pullOffline((PullToRefreshListView) mc.findViewById(R.id.rflv_mycollect), true);
		pullOffline((PullToRefreshListView) mc.findViewById(R.id.rflv_mycollect), false);
		refusedPullEnds(() -> (PullToRefreshListView) mc.findViewById(R.id.rflv_mycollect), me);
		pullUp(mc, R.id.rflv_mycollect);
		waitFor(() -> size(l) == 21);
		assertTrue(ended(mc, R.id.rflv_mycollect));
		// The parallel arrays give, for each tab, the view that proves that tab's row layout, the
		// screen a click opens, and the extra naming the item. Tab 0 opens the post screen with
		// tieId 21, the last post collected.
		int[] tabs = { R.id.rb_mycollectcard, R.id.rb_mycollectknowledge, R.id.rb_mycollectmovie, R.id.rb_mycollectqa };
		int[] title = { R.id.tv_mypostinfos, R.id.tv_articletitle, R.id.tv_index_hotvideo_title, R.id.tv_myaskinfos };
		Class<?>[] opens = { AllTieInfosActivity.class, ArticalWebActivity.class, VideoActivity.class, AskListActivity.class };
		String[] key = { "tieId", "urlID", "videoId", "qaId" }, id = { "21", "1", "1", "1" };
		for (int t = 0; t < 4; t++) {
			click(mc, tabs[t]);
			assertEquals(t == 0 ? 21 : 0, size(l)); // no row of the tab left is there to tap
			int k = t;
			waitFor(() -> size(l) == (k == 0 ? 21 : 1) && rows(l).get(0).findViewById(title[k]) != null);
			l.performItemClick(null, 0, 0);
			Intent open = shadowOf(mc).getNextStartedActivity();
			assertEquals(opens[t].getName() + id[t], open.getComponent().getClassName() + open.getStringExtra(key[t]));
		}
		// Still on the question tab, a long press removes its only item and empties the backend's
		// question collection.
		longPress(l, 0);
		waitFor(() -> size(l) == 0);
		assertEquals("已取消收藏", toast());
		assertEquals(0, as(me, "member/myCollect", "type", "consultation").get("total").getAsInt());
	}

	@Test
	public void removingWhatIsNotCollectedKeepsTheRowAndSaysSo() {
		String[] me = fresh(3);
		as(me, "member/post/collect", "id", "2");
		MyCollectActivity mc = start(MyCollectActivity.class);
		ListView l = list(mc, R.id.rflv_mycollect);
		waitFor(() -> size(l) == 1);
		// The post is uncollected on the backend behind the screen, so the long press is refused
		// and the row stays.
		as(me, "member/removeCollect", "type", "post", "id", "2");
		longPress(l, 0);
		waitFor(() -> "您没有收藏该内容".equals(toast()));
		assertEquals(1, size(l));
	}

	@Test
	public void myQuestionsOpenForAdoptionLongPressDeletesAndAskOpens() throws Exception {
		String[] me = fresh(4);
		as(me, "member/consultation/save", "content", enc("第一个问题"), "reward", "0");
		as(me, "member/consultation/save", "content", enc("第二个问题"), "reward", "5");
		// The newer question gets an answer from another member; login(me[0], me[1]) then switches
		// back to this member.
		String qa = as(me, "member/consultation/my").getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsString();
		as(loginAs("13800000008"), "member/consultationReply/save", "consultationId", qa, "content", enc("我来回答"));
		login(me[0], me[1]);
		MyAskActivity ask = start(MyAskActivity.class);
		ListView l = list(ask, R.id.rflv_myask);
		waitFor(() -> size(l) == 2);
		assertTrue(texts(l, R.id.tv_myaskinfos).containsAll(List.of("第一个问题", "第二个问题")));
		assertEquals("1 人回答", texts(l, R.id.tv_myanswerlist).get(0));
		l.performItemClick(null, 0, 0);
		ListView al = list(follow(ask, AskListActivity.class), R.id.rflv_asklist);
		waitFor(() -> size(al) == 2);
		// Row 1 of the detail is the answer; adopting it marks the question resolved.
		rows(al).get(1).findViewById(R.id.tv_caina).performClick();
		waitFor(() -> "采纳成功".equals(toast()));
		assertTrue(data("consultation/detail", "id", qa).get("resolved").getAsBoolean());
		// Back on the list, a long press on row 1 deletes that question, leaving one on the
		// backend.
		longPress(l, 1);
		waitFor(() -> size(l) == 1);
		assertEquals(1, as(me, "member/consultation/my").get("total").getAsInt());
		click(ask, R.id.tv_myask);
		started(ask, AskActivity.class);
	}

	@Test
	public void myQuestionsArePagedAndAReturnShowsTheFirstPage() throws Exception {
		String[] me = fresh(8);
		for (int i = 1; i <= 21; i++) {
			as(me, "member/consultation/save", "content", enc("问题" + i), "reward", "0");
		}
		org.robolectric.android.controller.ActivityController<MyAskActivity> c = org.robolectric.Robolectric.buildActivity(MyAskActivity.class).setup();
		ListView l = list(c.get(), R.id.rflv_myask);
		PullToRefreshListView p = (PullToRefreshListView) c.get().findViewById(R.id.rflv_myask);
		waitFor(() -> size(l) == 20);
		pullOffline(p, true);
		pullOffline(p, false);
		answer(c.get(), "processMyAskData", "<html>500</html>", true);
		pull(p, true);
		waitFor(() -> size(l) == 21);
		// Coming back must reload, so the list shows only the first 20 again, and a load-more
		// after it still brings row 21.
		c.pause().stop().restart().start().resume(); // back from a question
		waitFor(() -> size(l) == 20);
		pull(p, true);
		waitFor(() -> size(l) == 21);
	}

	/** Whether the download thread waits in its pause. */
	private static boolean waits(Thread t) {
		// State alone matches any wait. The top frame must also be a method named wait, as in
		// Object.wait, rather than a park on a lock.
		return t.getState() == Thread.State.WAITING && t.getStackTrace()[0].getMethodName().startsWith("wait");
	}

	@Test
	public void cachedVideosListedDownloadingOnePausesResumesAndEndsDownloadedOneOpensLongPressDeletes() throws Exception {
		loginAs("13800000002");
		byte[] video = Files.readAllBytes(Paths.get("stubs/backend/files/sample.mp4"));
		File part = new File(Environment.getExternalStorageDirectory(), "Cache/7.mp4");
		part.getParentFile().mkdirs();
		// Video 7's partial file holds the first 8192 bytes of the sample.
		Files.write(part.toPath(), Arrays.copyOf(video, 8192));
		// as VideoDownLoadThread leaves them: video 6 complete, video 7 stopped after 8192 bytes, video 8 not begun
		DownLoadManager dm = DownLoadManager.getInstance(SharedPreferencesUtils.sp);
		dm.saveDownLoadVideos("DownloadVideos", Set.of("6", "7", "8"));
		dm.saveDownLoadFlag("8", false);
		for (String id : new String[] { "6", "7" }) {
			long done = id.equals("6") ? video.length : 8192;
			dm.saveDownLoadFlag(id, done == video.length);
			dm.saveDownLoadReadSize(id, "" + done);
			dm.saveDownLoadMediaLength(id, "" + video.length);
			// Percent is done*100/length, so 8192 bytes of a 250000-byte file give 3. Video 6
			// records its full length and 100.
			dm.saveDownLoadPercent(id, (int) (done * 100 / video.length));
		}
		String six = data("media/detail", "id", "6").get("name").getAsString();
		String seven = data("media/detail", "id", "7").get("name").getAsString();
		String eight = data("media/detail", "id", "8").get("name").getAsString();
		MyVideoActivity mv = start(MyVideoActivity.class);
		ListView l = (ListView) mv.findViewById(R.id.lv_mycentvideo);
		int name = R.id.tv_index_hotvideo_title;
		click(mv, R.id.rb_downing);
		click(mv, R.id.rb_downed); // before any answer: only the answers for the tab shown are listed
		waitFor(() -> size(l) > 0);
		sleep(500);
		// The downloaded tab must list only video 6, though the downloading tab's answer arrived
		// as well.
		assertEquals(List.of(six), texts(l, name));
		click(mv, R.id.rb_downing);
		waitFor(() -> texts(l, name).containsAll(List.of(seven, eight)));
		assertEquals("3%", texts(l, R.id.tv_percent).get(texts(l, name).indexOf(seven)));
		// The threads are indexed like the rows, so a name's row position picks its thread. Both
		// threads must start paused.
		List<VideoDownLoadThread> threads = (List<VideoDownLoadThread>) field(MyVideoActivity.class, mv, "videoDownLoadThreads");
		VideoDownLoadThread t7 = threads.get(texts(l, name).indexOf(seven)), t8 = threads.get(texts(l, name).indexOf(eight));
		waitFor(() -> waits(t7) && waits(t8));
		// Clicking twice resumes video 7 and pauses it again.
		View button = row(l, name, seven).findViewById(R.id.cb_off);
		button.performClick();
		button.performClick();
		// 7 writes the chunk it holds and pauses again; 8, never resumed, must not wake with it
		waitFor(() -> waits(t7) && waits(t8));
		// 8.mp4 stays empty, so 8 never ran. 7's file stays the same size for 500 ms, somewhere
		// between 8192 bytes and the full length, and the bar shows that file's percent.
		assertEquals(0, new File(part.getParent(), "8.mp4").length());
		long paused = part.length();
		sleep(500);
		assertTrue(part.length() == paused && paused > 8192 && paused < video.length);
		int shown = ((ProgressBar) row(l, name, seven).findViewById(R.id.pb_video)).getProgress();
		assertEquals(paused * 100 / video.length, shown);
		// A third click resumes 7 for good. The speed shows as digits plus kb/s, 7 leaves the
		// downloading list when done, and its file equals the sample.
		button.performClick();
		TextView speed = (TextView) row(l, name, seven).findViewById(R.id.tv_speed);
		assertTrue(speed.getText() + "", speed.getVisibility() == View.VISIBLE && speed.getText().toString().matches("\\d+kb/s"));
		waitFor(() -> texts(l, name).equals(List.of(eight)));
		assertArrayEquals(video, Files.readAllBytes(part.toPath()));
		View left = row(l, name, eight).findViewById(R.id.cb_off); // the row left works 8's thread
		left.performClick();
		// The row's button toggles 8's suspend flag, first off and then on.
		assertFalse(t8.getSuspend());
		left.performClick();
		assertTrue(t8.getSuspend());
		// Stops thread 8 and joins it, so it has ended before the test goes on.
		t8.bIsRunning = false;
		t8.cancel();
		t8.join();

		click(mv, R.id.rb_downed);
		// The downloaded tab now lists 6 and 7. Video 6 opens the player with videoId 6, and a
		// long press removes it from the list and from the saved set.
		waitFor(() -> size(l) == 2);
		int i = texts(l, name).indexOf(six);
		l.performItemClick(null, i, i);
		assertEquals("6", started(mv, VideoActivity.class).getStringExtra("videoId"));
		longPress(l, i);
		assertEquals(List.of(seven), texts(l, name));
		assertEquals(Set.of("7", "8"), dm.loadDownLoadVideos("DownloadVideos"));
	}

	@Test
	public void loggedOutOrWithAnUnknownSafeKeyMemberScreensSendToLogin() {
		loggedOut();
		MyAttentionActivity att = start(MyAttentionActivity.class);
		waitStarted(att);
		// Logged out, the follows screen sends to login with isStartIndex true.
		assertTrue(started(att, LoginRealActivity.class).getBooleanExtra("isStartIndex", false));
		// A second login replaces the first safe key. Restoring the old key leaves the app with a
		// key the backend no longer knows.
		String[] old = loginAs("13800000002");
		loginAs("13800000002");
		login(old[0], old[1]);
		UserInfoActivity ui = start(UserInfoActivity.class);
		waitStarted(ui);
		// With that key, the user info screen sends to login with isStartIndex false.
		assertFalse(started(ui, LoginRealActivity.class).getBooleanExtra("isStartIndex", true));
		DownLoadManager dm = DownLoadManager.getInstance(SharedPreferencesUtils.sp);
		dm.saveDownLoadVideos("DownloadVideos", Set.of("6"));
		dm.saveDownLoadFlag("6", true);
		MyVideoActivity mv = start(MyVideoActivity.class);
		waitStarted(mv);
		// The video screen sends to login too, even with a downloaded video recorded.
		started(mv, LoginRealActivity.class);
	}
}

/*
 * Robolectric tests of the parents' college screens: the knowledge list for the saved "jieDuan"
 * value, category rows that expand into child grids and open article lists, and the salon and
 * lecture video pages that load six videos at a time and open VideoActivity. The static
 * open(String) writes preferences before starting the activity, so it must run first in each test.
 * pickStage drives the picker the college screen itself started and hands the picker's result back
 * to that screen. page, videos and name read the video pages through the activity's private
 * "pagerList" field, using the list helpers inherited from CollegeBase.
 */
package com.cyteren.college;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.cyteren.activity.parentscollege.ArticleListActivity;
import com.cyteren.activity.parentscollege.GetVideoUrl;
import com.cyteren.activity.parentscollege.ParCheckJieDuanActivity;
import com.cyteren.activity.parentscollege.ParentsCollegeActivity;
import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.adapter.KonwledgeAdapter;
import com.cyteren.base.BasePager;
import com.cyteren.bean.ArticleCategoryBean;
import com.cyteren.pager.KnowledgePager;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.Gson;
import com.tormedex.R;

/**
 * Each test opens its own activities and reads the server through the inherited helpers, so no
 * state is kept on this class.
 */
public class CollegeTest extends CollegeBase {

	/**
	 * Reads child views rather than the adapter, so this gives "" until the list has laid out a
	 * first row; the waitFor conditions rely on that empty string to keep waiting.
	 */
	static String firstCategory(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.lv_konwledge);
		return l.getChildCount() == 0 ? "" : ((TextView) l.getChildAt(0).findViewById(R.id.tv_infos)).getText().toString();
	}

	/** Opens the college at the given (or else the saved) stage, with no knowledge list cached. */
	static ParentsCollegeActivity open(String stage) {
		// A null stage leaves whatever "jieDuan" value is already saved, which is how the reentry
		// step reopens at the stage picked earlier.
		if (stage != null) {
			SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "jieDuan", stage);
		}
		// Both knowledge cache entries are blanked, so the first load has to come from the server
		// and cannot come from a list a previous test left behind.
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "knowledgeKu1", "");
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "knowledgeKu2", "");
		return start(ParentsCollegeActivity.class);
	}

	/** Picks a stage (or presses back) in the picker the college screen opened, and hands its answer back. */
	static void pickStage(ParentsCollegeActivity c, Integer button) {
		// The picker is started with the exact intent the college screen asked for, so it sees the
		// same extras, and that same intent is later used to route the result back.
		click(c, R.id.ib_checkjd);
		Intent asked = started(c, ParCheckJieDuanActivity.class);
		ParCheckJieDuanActivity p = start(ParCheckJieDuanActivity.class, asked);
		// A null button presses back instead, so the college screen gets whatever result the
		// picker sets on back; the first test checks that the stage label then stays unchanged.
		if (button == null) {
			p.onBackPressed();
		} else {
			click(p, button);
		}
		// The picker must close itself and start nothing else; otherwise the result handed back
		// would not be its final answer.
		assertTrue(p.isFinishing());
		assertNull("the picker opened another screen", shadowOf(p).getNextStartedActivity());
		// receiveResult delivers the picker's code and intent to the college screen as
		// onActivityResult would, because Robolectric does not pass results between activities by
		// itself.
		shadowOf(c).receiveResult(asked, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void aStageChangeReloadsTheKnowledgeAndStaysOnReentry() {
		// Stage "1" shows the label 幼儿 with 习惯培养 as its first category; the pick below switches to
		// the stage labelled 小学, whose first category is 学习方法.
		ParentsCollegeActivity c = open("1");
		waitFor(() -> firstCategory(c).equals("习惯培养"));
		assertEquals("幼儿", text(c, R.id.tv_jieduan));

		pickStage(c, R.id.ib_boy);
		waitFor(() -> firstCategory(c).equals("学习方法"));
		assertEquals("小学", text(c, R.id.tv_jieduan));
		pickStage(c, null);
		assertEquals("小学", text(c, R.id.tv_jieduan));

		// Passing null reuses the "jieDuan" saved by the pick above, so a fresh activity has to
		// come back at the 小学 stage.
		ParentsCollegeActivity again = open(null);
		waitFor(() -> firstCategory(again).length() > 0);
		assertEquals("学习方法", firstCategory(again));
		assertEquals("小学", text(again, R.id.tv_jieduan));
		// Moving to another tab and back must not rebuild the first page at a default stage, so
		// the pager's jd field is still "2".
		RadioGroup tabs = (RadioGroup) again.findViewById(R.id.rg_parcoll);
		tabs.check(R.id.rb_parcolltech);
		tabs.check(R.id.rb_parcollknowledge); // back on the first page, still at the saved stage
		assertEquals("2", ((KnowledgePager) ((List<?>) field(ParentsCollegeActivity.class, again, "pagerList")).get(0)).jd);

		pickStage(again, R.id.ib_baby);
		waitFor(() -> firstCategory(again).equals("习惯培养"));
		// After stage 1 is loaded again, the saved stage is forced back to "2" and the screen is
		// opened offline, so 学习方法 can only come from the stage-2 cache, which the stage-1 load
		// must not have overwritten.
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "jieDuan", "2");
		ParentsCollegeActivity[] off = { null };
		offline(() -> off[0] = start(ParentsCollegeActivity.class), () -> firstCategory(off[0]).length() > 0);
		assertEquals("学习方法", firstCategory(off[0])); // each stage keeps its own cached list
	}

	@Test
	public void aCategoryShowsItsDescriptionAndChildrenAndAChildOpensItsArticles() {
		ParentsCollegeActivity c = open("1");
		waitFor(() -> firstCategory(c).equals("习惯培养"));
		ListView l = (ListView) c.findViewById(R.id.lv_konwledge);
		View row = l.getChildAt(0);
		GridView children = (GridView) row.findViewById(R.id.gv_knowledge);
		// The child grid stays hidden until the row itself is clicked, and the description stays
		// hidden until its checkbox is ticked.
		assertEquals(View.GONE, children.getVisibility());
		l.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, children.getVisibility());
		((CheckBox) row.findViewById(R.id.cb_daodu)).performClick();
		TextView description = (TextView) row.findViewById(R.id.tv_daoduinfos);
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals("从小养成好习惯，生活自理、情绪管理一步步来。", description.getText().toString());
		// Gives the grid time to lay out its children before child 1 is read.
		idle(100);
		assertEquals("情绪管理", ((TextView) children.getChildAt(1)).getText().toString());
		children.getChildAt(1).performClick();
		// The child named 情绪管理 carries server id 12, passed on as the "childId" extra.
		assertEquals("12", started(c, ArticleListActivity.class).getStringExtra("childId"));

		// A hand-built bean has one category with a child and one without; building row 1 from row
		// 0's view reuses it, and the reused grid must not keep showing row 0's child.
		ArticleCategoryBean b = new Gson().fromJson("{data:[{name:a,children:[{id:1,name:b}]},{name:c}]}", ArticleCategoryBean.class);
		KonwledgeAdapter k = new KonwledgeAdapter(c, l, b.data);
		View reused = k.getView(1, k.getView(0, null, l), l); // a row reused for a category without children
		ListAdapter none = ((GridView) reused.findViewById(R.id.gv_knowledge)).getAdapter();
		assertTrue(none == null || none.isEmpty());
	}

	/**
	 * Index 1 is the salon page and index 2 the lecture page, as the tab checks below show; each
	 * root view is cast to the pull list.
	 */
	static PullToRefreshListView page(ParentsCollegeActivity c, int i) throws Exception {
		return (PullToRefreshListView) ((BasePager) ((List<?>) field(ParentsCollegeActivity.class, c, "pagerList")).get(i)).getRootView();
	}

	/**
	 * All of a page's videos sit in one GridView inside the list's first row, so this gives null
	 * until that row exists.
	 */
	static GridView videos(PullToRefreshListView page) {
		return rows(page) == 0 ? null : (GridView) row(page, 0).findViewById(R.id.gv_teachcoll);
	}

	static String name(GridView g, int i) {
		return ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.tv_salonvideoname)).getText().toString();
	}

	@Test
	public void salonAndLectureVideosComeInPagesOfSixAndOpenTheVideo() throws Exception {
		ParentsCollegeActivity c = open("1");
		PullToRefreshListView salon = page(c, 1), lectures = page(c, 2);
		((RadioGroup) c.findViewById(R.id.rg_parcoll)).check(R.id.rb_parcolltech);
		waitFor(() -> videos(salon) != null && videos(salon).getCount() == 6);
		assertEquals("幼儿情绪管理家长沙龙", name(videos(salon), 0));
		// A reply without data, then a failed pull each way, must all leave the list usable; the
		// later pull up has to fetch the page that failed.
		pullAnswered(salon, true, "{success:0}"); // a reply without data
		pullOffline(salon, false);
		pullOffline(salon, true); // a page that fails is asked for again by the next pull
		pull(salon, true);
		// Six from the first page plus the two that remain make 8, after which noMoreData must
		// hold.
		waitFor(() -> videos(salon).getCount() == 8);
		assertEquals("祖辈带娃交流会", name(videos(salon), 7));
		assertTrue(noMoreData(salon));
		GridView g = videos(salon);
		// Position 7 is the eighth video, whose id is "8"; its URL extra ends with the same id.
		g.performItemClick(g.getAdapter().getView(7, null, g), 7, 7);
		Intent video = started(c, VideoActivity.class);
		assertEquals("8", video.getStringExtra("videoId"));
		assertTrue(video.getStringExtra("videoUrl").endsWith("/video/8.mp4"));

		((RadioGroup) c.findViewById(R.id.rg_parcoll)).check(R.id.rb_parcollgoodpar);
		waitFor(() -> videos(lectures) != null && videos(lectures).getCount() == 6);
		assertEquals("名师讲堂：专注力培养", name(videos(lectures), 0));
		pullAnswered(lectures, false, "{success:0,message:x}"); // a reply without data
		pullOffline(lectures, true);
		pull(lectures, true);
		waitFor(() -> videos(lectures).getCount() == 7);
		((RadioGroup) c.findViewById(R.id.rg_parcoll)).check(R.id.rb_parcolltech);
		waitFor(() -> videos(salon).getCount() == 6);
		pull(salon, true);
		waitFor(() -> videos(salon).getCount() == 8);

		// getVideoUrl starts VideoActivity on its own once it has the URL, so the test waits until
		// the start is recorded.
		GetVideoUrl.getVideoUrl(c, "9");
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertTrue(started(c, VideoActivity.class).getStringExtra("videoUrl").endsWith("/video/9.mp4"));
	}
}

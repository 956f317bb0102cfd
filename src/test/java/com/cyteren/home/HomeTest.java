/*
 * Drives the home screen IndexActivity2 through its section grid, avatar, search, exit prompt,
 * rolling banner and three recommendation tabs with paged lists. Loads are awaited by reading the
 * activity's own fields (mViewPager, adList, posts, medias, currentId) rather than the views.
 * Pages hold 6 rows, and each tab's last page is recognized by the footer's text: the first tab
 * ends at 8 rows and the third at 15, while the second still offers more after 18. clickRow and
 * tap turn a row or banner tap into the Intent it starts, which each test then checks for class
 * and extras.
 */
package com.cyteren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyteren.AppTestBase;
import com.cyteren.activity.ce.CeActivity;
import com.cyteren.activity.index.IndexActivity2;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentscollege.ParentsCollegeActivity;
import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.parentshui.ParentsHuiActivity;
import com.cyteren.activity.qa.AskAndAnswerActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.activity.usercenter.UserCenterActivity;
import com.cyteren.search.SearchActivity;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.CircleImageView;
import com.cyteren.view.RollViewPager;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.cyteren.web.ExternalActivity;
import com.tormedex.R;

public class HomeTest extends AppTestBase {

	private static final String MORE = "上拉加载更多", NO_MORE = "没有更多数据了";

	/** Taps the banner's page (a page sits at its index times the banner's width). */
	private static void tap(RollViewPager banner, int page) {
		banner.setCurrentItem(page, false);
		idle(1);
		for (int c = 0; c < banner.getChildCount(); c++) {
			if (banner.getChildAt(c).getLeft() == page * banner.getWidth()) {
				banner.getChildAt(c).performClick();
			}
		}
	}

	/**
	 * Waits for a start before reading it, because a row may open its screen only after a reply
	 * comes back.
	 */
	private static Intent clickRow(IndexActivity2 home, int list, int row, Class<? extends Activity> opens) {
		ListView l = (ListView) home.findViewById(list);
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return started(home, opens);
	}

	@Test
	public void homeShowsAvatarKeepsForumRootsAndOpensItsSections() {
		// The login lets the avatar load. The preference "parentHuiItem" holding "小学汇" shows that
		// the forum's sections were kept.
		loginAs("13800000006");
		IndexActivity2 home = start(IndexActivity2.class);
		CircleImageView avatar = (CircleImageView) home.findViewById(R.id.ib_usercenter);
		waitFor(() -> avatar.getDrawable() != null);
		waitFor(() -> SharedPreferencesUtils.getString(home, "parentHuiItem", "").contains("小学汇"));

		GridView grid = (GridView) home.findViewById(R.id.gv_indextitle);
		Class<?>[] sections = { ParentsCollegeActivity.class, ParentsHuiActivity.class, AskAndAnswerActivity.class, CeActivity.class };
		// Grid positions 0 to 3 open the four sections in this order.
		for (int i = 0; i < sections.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			started(home, sections[i].asSubclass(Activity.class));
		}
		avatar.performClick();
		started(home, UserCenterActivity.class);
		click(home, R.id.ib_indexsearch);
		started(home, SearchActivity.class);

		// Back only asks first: the screen goes on running until the positive button is pressed.
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(home.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(home.isFinishing());
	}

	@Test
	public void bannerRollsAndOpensItsItemByRouteWhileAnUnknownRouteOpensNothing() {
		IndexActivity2 home = start(IndexActivity2.class);
		// A width above 0 is needed because tap locates pages by multiples of it.
		waitFor(() -> home.mViewPager != null && home.mViewPager.getAdapter().getCount() == 5 && home.mViewPager.getWidth() > 0);
		RollViewPager banner = home.mViewPager;
		assertEquals(5, home.dots_ll.getChildCount());
		int shown = banner.getCurrentItem();
		// 3000 ms of idle rolls the banner one page on, and page 4 wraps to 0.
		idle(3000);
		assertEquals((shown + 1) % 5, banner.getCurrentItem());

		// Banner pages 0 to 3 route to four screens, each given id "4" or "1" in its own extra.
		Class<?>[] opens = { AllTieInfosActivity.class, VideoActivity.class, ArticalWebActivity.class, AskListActivity.class };
		String[] extra = { "tieId", "videoId", "urlID", "qaId" }, ids = { "4", "1", "1", "1" };
		for (int i = 0; i < opens.length; i++) {
			tap(banner, i);
			waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			assertEquals(ids[i], started(home, opens[i].asSubclass(Activity.class)).getStringExtra(extra[i]));
		}
		tap(banner, 4); // an ad whose route the banner does not know
		idle(1000);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void tabsShowRecommendedPostsAndVideosWhoseRowsOpenTheirItems() {
		IndexActivity2 home = start(IndexActivity2.class);
		// On the first tab, rows 0 to 3 open a post, an external page, a video and an article,
		// with the ids and title checked below.
		waitFor(() -> home.adList.size() == 6);
		assertEquals(6, ((ListView) home.findViewById(R.id.index_recommed)).getAdapter().getCount());
		assertEquals("5", clickRow(home, R.id.index_recommed, 0, AllTieInfosActivity.class).getStringExtra("tieId"));
		Intent page = clickRow(home, R.id.index_recommed, 1, ExternalActivity.class);
		assertEquals("如何获取智齿宝宝", page.getStringExtra("title"));
		ExternalActivity external = start(ExternalActivity.class, page);
		assertEquals("http://203.0.113.10:8080/CyteRen/mobile/tooth.jhtml", Screen.loaded((WebView) external.findViewById(R.id.wv_web)));
		assertEquals("9", clickRow(home, R.id.index_recommed, 2, VideoActivity.class).getStringExtra("videoId"));
		assertEquals("2", clickRow(home, R.id.index_recommed, 3, ArticalWebActivity.class).getStringExtra("urlID"));

		click(home, R.id.rb_tuijian2);
		waitFor(() -> home.posts.size() == 6);
		assertEquals(6, ((ListView) home.findViewById(R.id.index_hottie)).getAdapter().getCount());
		assertEquals(home.posts.get(2).id + "", clickRow(home, R.id.index_hottie, 2, AllTieInfosActivity.class).getStringExtra("tieId"));

		click(home, R.id.rb_tuijian3);
		waitFor(() -> home.medias.size() == 6);
		// a relayout of the home list keeps the tab chosen
		ListView homeList = ((PullToRefreshListView) home.findViewById(R.id.rflv_index)).getRefreshableView();
		((BaseAdapter) ((HeaderViewListAdapter) homeList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		idle(100);
		// currentId counts tabs from 0, so the third tab is 2.
		assertEquals(R.id.rb_tuijian3, ((RadioGroup) home.findViewById(R.id.rg_rgtuijian)).getCheckedRadioButtonId());
		assertEquals(2, home.currentId);
		// A video row passes both its id and its url.
		Intent video = clickRow(home, R.id.index_hotvideo, 1, VideoActivity.class);
		assertEquals(home.medias.get(1).id + "", video.getStringExtra("videoId"));
		assertEquals(home.medias.get(1).url, video.getStringExtra("videoUrl"));
	}

	@Test
	public void pullUpLoadsEveryPageOfSixUntilTheLastAndPullDownStartsAgain() {
		IndexActivity2 home = start(IndexActivity2.class);
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.rflv_index);
		waitFor(() -> home.adList.size() == 6);
		pullOffline(list, true); // a page that fails is asked for again by the next pull
		Screen.pullUp(list);
		// A second page of only 2 rows is the last, so the footer reads NO_MORE.
		waitFor(() -> home.adList.size() == 8);
		assertEquals(NO_MORE, Screen.footer(list));

		click(home, R.id.rb_tuijian2);
		waitFor(() -> home.posts.size() == 6);
		// Pages 2 and 3 of the second tab are full (12 and 18 rows), so the footer still offers
		// more.
		for (int page = 2; page <= 3; page++) {
			int rows = page * 6;
			Screen.pullUp(list);
			waitFor(() -> home.posts.size() == rows);
			assertEquals(MORE, Screen.footer(list));
		}

		click(home, R.id.rb_tuijian3);
		waitFor(() -> home.medias.size() == 6);
		// The third tab's third page brings 3 rows, 15 in all, and ends it.
		Screen.pullUp(list);
		waitFor(() -> home.medias.size() == 12);
		Screen.pullUp(list);
		waitFor(() -> home.medias.size() == 15);
		assertEquals(NO_MORE, Screen.footer(list));

		// back on a tab paged before, its list starts again at page one and loads on from there
		click(home, R.id.rb_tuijian1);
		waitFor(() -> home.adList.size() == 6);
		assertEquals(MORE, Screen.footer(list));
		Screen.pullUp(list);
		waitFor(() -> home.adList.size() == 8);
		assertEquals(NO_MORE, Screen.footer(list));

		// Pulling down reloads the first page only, back to 6 rows with more to load.
		Screen.pullDown(list);
		waitFor(() -> home.adList.size() == 6);
		assertEquals(MORE, Screen.footer(list));
	}
}

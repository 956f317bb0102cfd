/*
 * Robolectric tests of the parents' forum hub and its sections, checked against the server's own
 * answers fetched with post. The hub's tabs must be 我的订阅 followed by the root categories, and it
 * opens on the first root; sections can be subscribed and unsubscribed, also twice in quick
 * succession. Logged-out users are asked to log in. A section lists pinned posts and pages of
 * twenty in three orders, and a new post with pictures shows up first in the newest order and in
 * My Posts. The helpers below reach the hub's tab fragments and turn lists or server answers into
 * strings joined by "|".
 */
package com.cyteren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.net.URLDecoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.cyteren.activity.index.IndexActivity2;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentshui.*;
import com.cyteren.activity.usercenter.MyPostActivity;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.bigimgs.ImagePagerActivity;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.*;
import com.tormedex.R;

/**
 * Several tests call register first, so the forum is seen as a fresh logged-in member; the
 * logged-out test skips it.
 */
public class ForumHubTest extends ForumTestBase {

	/**
	 * Waits until the index screen has saved "parentHuiItem" and built its title grid, then clicks
	 * grid position 1 and follows the activity that click starts.
	 */
	private static ParentsHuiActivity openHub() {
		IndexActivity2 index = start(IndexActivity2.class);
		waitFor(() -> !SharedPreferencesUtils.getString(index, "parentHuiItem", "").isEmpty()
				&& index.findViewById(R.id.gv_indextitle) != null);
		((GridView) index.findViewById(R.id.gv_indextitle)).performItemClick(null, 1, 1);
		return follow(index, ParentsHuiActivity.class);
	}

	/**
	 * Finds a tab's fragment by the "android:switcher:<pager id>:<position>" tag built here; a tab
	 * whose fragment has not been created yet gives null and this throws.
	 */
	private static View tab(ParentsHuiActivity hub, int tab) {
		return hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pagerindicator + ":" + tab).getView();
	}

	/**
	 * Waits for the adapter so that callers can count rows straight away.
	 */
	private static ListView sections(ParentsHuiActivity hub, int tab) {
		ListView lv = (ListView) tab(hub, tab).findViewById(R.id.lv_baselist);
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static HuiItemTieActivity section(String id) {
		return start(HuiItemTieActivity.class, new Intent(RuntimeEnvironment.getApplication(), HuiItemTieActivity.class)
				.putExtra("itemId", id).putExtra("title", "s"));
	}

	private static ListView posts(HuiItemTieActivity s) {
		return ((PullToRefreshListView) s.findViewById(R.id.rflv_tie)).getRefreshableView();
	}

	/** The titles of a post list as the server gives it. */
	private static String titles(String query) throws Exception {
		StringBuilder b = new StringBuilder();
		for (JsonElement p : json(post("post/list.jhtml?" + query)).getAsJsonObject("data").getAsJsonArray("content")) {
			b.append(URLDecoder.decode(p.getAsJsonObject().get("title").getAsString(), "UTF-8")).append('|');
		}
		return b.toString();
	}

	private static String titles(ListView lv, int id) {
		StringBuilder b = new StringBuilder();
		rows(lv).forEach(r -> b.append(text(r, id)).append('|'));
		return b.toString();
	}

	@Test
	public void hubShowsMySubscriptionsThenTheRootsAndOpensOnTheFirstRoot() {
		// The expected tabs are 我的订阅 followed by every root name in server order.
		StringBuilder roots = new StringBuilder("我的订阅|");
		json(post("post_category/roots.jhtml")).getAsJsonArray("data").forEach(r -> roots.append(r.getAsJsonObject().get("name").getAsString()).append('|'));
		// first with nothing cached (the tabs come with the answer), then from the home page
		for (ParentsHuiActivity hub : new ParentsHuiActivity[] { start(ParentsHuiActivity.class), openHub() }) {
			ViewGroup tabs = (ViewGroup) ((ViewGroup) hub.findViewById(R.id.tp_indicator)).getChildAt(0);
			waitFor(() -> {
				StringBuilder shown = new StringBuilder();
				for (int i = 0; i < tabs.getChildCount(); i++) {
					shown.append(((TextView) tabs.getChildAt(i)).getText()).append('|');
				}
				return roots.toString().equals(shown.toString());
			});
			// Both ways in, from nothing cached and from the home page, must open on item 1, the
			// first root, with its tab selected.
			assertEquals(1, ((ViewPager) hub.findViewById(R.id.vp_pagerindicator)).getCurrentItem());
			assertTrue(tabs.getChildAt(1).isSelected());
		}
	}

	@Test
	public void sectionsSubscribeShowUnderMySubscriptionsAndUnsubscribe() throws Exception {
		String[] me = register();
		ListView lv = sections(openHub(), 1);
		String root = json(post("post_category/roots.jhtml")).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
		JsonArray served = json(post("post_category/list.jhtml", "memberId", me[0], "safeKey", me[1], "id", root)).getAsJsonArray("data");
		// The row count and the second row's name, post count, attention and top post title must
		// match the server's second entry.
		assertEquals(served.size(), rows(lv).size());
		JsonObject second = served.get(1).getAsJsonObject();
		View row = rows(lv).get(1);
		assertEquals(second.get("name").getAsString() + second.get("postQuantity") + second.get("attention")
				+ URLDecoder.decode(second.getAsJsonObject("post").get("title").getAsString(), "UTF-8"),
				text(row, R.id.tv_huititle) + text(row, R.id.tv_post) + text(row, R.id.tv_user) + text(row, R.id.tv_toptietitle));
		// The subscription check searches the server's raw reply for the fragment "id":<id>, with
		// the trailing comma keeping one id from matching a longer one.
		String id = second.get("id").getAsString(), mine = "\"id\":" + id + ",";

		row.findViewById(R.id.ib_isaddhui).performClick();
		waitFor(() -> post("member/post_category/list.jhtml", "memberId", me[0], "safeKey", me[1]).contains(mine));
		lv.performItemClick(row, 1, 1);
		Intent opened = started((ParentsHuiActivity) lv.getContext(), HuiItemTieActivity.class);
		assertEquals(id + second.get("name").getAsString(), opened.getStringExtra("itemId") + opened.getStringExtra("title"));

		// A fresh hub must list only the new subscription under tab 0; removing it empties the
		// list, shows the notice, and removes it on the server.
		ParentsHuiActivity again = start(ParentsHuiActivity.class);
		ListView subscribed = sections(again, 0);
		assertEquals(second.get("name").getAsString() + "|", titles(subscribed, R.id.tv_huititle));
		rows(subscribed).get(0).findViewById(R.id.ib_isaddhui).performClick();
		TextView empty = (TextView) tab(again, 0).findViewById(R.id.tv_top);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("我的汇空空如也，赶快去添加吧！", empty.getText().toString());
		assertEquals(0, rows(subscribed).size());
		assertFalse(post("member/post_category/list.jhtml", "memberId", me[0], "safeKey", me[1]).contains(mine));
	}

	@Test
	public void twoQuickUnsubscribesRemoveTheirOwnSections() {
		String[] me = register();
		// Every section of the first root is subscribed to on the server, so the list has at least
		// two rows to remove.
		String root = json(post("post_category/roots.jhtml")).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
		for (JsonElement c : json(post("post_category/list.jhtml", "id", root)).getAsJsonArray("data")) {
			post("member/post_category/add.jhtml", "memberId", me[0], "safeKey", me[1], "categoryId", c.getAsJsonObject().get("id").getAsString());
		}
		ListView mine = sections(openHub(), 0);
		// The regex drops the first two "name|" groups; for "A|B|C|D|" that leaves "C|D|".
		String rest = titles(mine, R.id.tv_huititle).replaceFirst("^([^|]*\\|){2}", "");
		int n = rows(mine).size();
		// Both clicks fire before any reply arrives, so each one has to remove its own section and
		// not whatever row shifts into its place.
		rows(mine).get(0).findViewById(R.id.ib_isaddhui).performClick();
		rows(mine).get(1).findViewById(R.id.ib_isaddhui).performClick();
		waitFor(() -> rows(mine).size() == n - 2);
		assertEquals(rest, titles(mine, R.id.tv_huititle));
	}

	@Test
	public void loggedOutUserIsAskedToLogInForMySubscriptionsSubscribingAndPosting() {
		ParentsHuiActivity hub = openHub();
		tab(hub, 0).findViewById(R.id.bt_huilogin).performClick();
		started(hub, LoginRealActivity.class);
		ListView lv = sections(hub, 1);
		rows(lv).get(0).findViewById(R.id.ib_isaddhui).performClick();
		TextView notice = (TextView) tab(hub, 1).findViewById(R.id.tv_top);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals("请先登录后再添加", notice.getText().toString());
		lv.performItemClick(null, 0, 0);
		HuiItemTieActivity s = follow(hub, HuiItemTieActivity.class);
		click(s, R.id.bt_itemsendTie);
		assertEquals("请先登录!", toast());
		started(s, LoginRealActivity.class);
	}

	@Test
	public void sectionShowsPinnedPostsAndPagesOfTwentyByLastReplyNewestAndEssence() throws Exception {
		HuiItemTieActivity s = section("11");
		PullToRefreshListView list = (PullToRefreshListView) s.findViewById(R.id.rflv_tie);
		ListView lv = posts(s), top = (ListView) s.findViewById(R.id.lv_huiItemTop);
		// The pinned list and the first page by last reply come from the server, and the list must
		// show exactly those 20 posts.
		String pinned = titles("id=11&isTop=true"), byReply = titles("id=11&modifyDate=true&type=common");
		waitFor(() -> top.getAdapter() != null && titles(top, R.id.tv_huitoptitle).equals(pinned) && titles(lv, R.id.tv_tieinfo).equals(byReply));
		assertEquals(20, rows(lv).size());
		scrollToEnd(list);
		// Scrolling to the end appends page 2, after which no more data is expected.
		String both = byReply + titles("id=11&modifyDate=true&type=common&pageNumber=2");
		waitFor(() -> titles(lv, R.id.tv_tieinfo).equals(both));
		assertTrue(noMoreData(list));
		// Pulling down returns to the first page; after a failed pull up, scrolling to the end
		// must still append page 2.
		pull(list, false);
		waitFor(() -> titles(lv, R.id.tv_tieinfo).equals(byReply));
		pullOffline(list, true);
		scrollToEnd(list);
		waitFor(() -> titles(lv, R.id.tv_tieinfo).equals(both));

		click(s, R.id.rb_newTie);
		String newest = titles("id=11&createDate=true&type=common");
		waitFor(() -> titles(lv, R.id.tv_tieinfo).equals(newest));
		click(s, R.id.rb_jht);
		String essence = titles("id=11&type=essence");
		waitFor(() -> titles(lv, R.id.tv_tieinfo).equals(essence));
		lv.performItemClick(null, 1, 1);
		// Clicking row 1 passes on the id of the second essence post.
		assertEquals(json(post("post/list.jhtml?id=11&type=essence")).getAsJsonObject("data").getAsJsonArray("content").get(1)
				.getAsJsonObject().get("id").getAsString(), started(s, AllTieInfosActivity.class).getStringExtra("tieId"));
	}

	@Test
	public void pagingEndsAndKeepsThePostsWhenTheLastPageIsFull() {
		String[] me = register();
		int have = json(post("post/list.jhtml?id=32&type=common")).getAsJsonObject("data").get("total").getAsInt();
		// Posts are added until the total is a multiple of 20, adding at least one: with 33 posts
		// it adds 34 to 40 for a total of 40, and with 40 it adds 20 for a total of 60.
		for (int i = have; i == have || i % 20 != 0; i++) {
			newPost(me, "32", "p" + i);
		}
		HuiItemTieActivity s = section("32");
		PullToRefreshListView list = (PullToRefreshListView) s.findViewById(R.id.rflv_tie);
		click(s, R.id.rb_newTie);
		int total = json(post("post/list.jhtml?id=32&type=common")).getAsJsonObject("data").get("total").getAsInt();
		// Each full page must leave paging open; only the scroll that brings back nothing shows
		// the toast and ends paging, and the rows shown stay at the total.
		for (int shown = 20; shown <= total; shown += 20) {
			int expect = shown;
			waitFor(() -> rows(posts(s)).size() == expect);
			assertFalse(noMoreData(list));
			scrollToEnd(list);
		}
		waitFor(() -> "暂无推荐！敬请期待".equals(toast()));
		assertEquals(total, rows(posts(s)).size());
		assertTrue(noMoreData(list));
		// The first row in the newest order is this member's latest post, which the server's
		// my-posts list also puts first.
		posts(s).performItemClick(null, 0, 0);
		assertEquals(json(post("member/post/my.jhtml", "memberId", me[0], "safeKey", me[1])).getAsJsonObject("data")
				.getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsString(),
				started(s, AllTieInfosActivity.class).getStringExtra("tieId"));
	}

	@Test
	public void newPostWithPicturesComesFirstInNewestAndInMyPostsAndItsPictureOpensLarge() throws Exception {
		register();
		pictures(3);
		HuiItemTieActivity s = section("12");
		click(s, R.id.bt_itemsendTie);
		FaTieActivity fa = follow(s, FaTieActivity.class);
		String title = "新帖 " + System.nanoTime();
		type(fa, R.id.et_fatietitle, title);
		// The "&" and "%" in the content have to come back unchanged in the post's detail header.
		type(fa, R.id.et_fatiecontent, "内容 & 100%");
		click(fa, R.id.bt_fatieimgs);
		// Three pictures are offered and two are picked, so the form shows two thumbnails and the
		// post later carries two images.
		pick(fa, 0, 2);
		assertEquals(2, ((LinearLayout) fa.findViewById(R.id.ll_fatieimgs)).getChildCount());
		click(fa, R.id.bt_fatiesend);
		waitFor(fa::isFinishing);
		assertEquals("发帖成功", toast());

		click(s, R.id.rb_newTie);
		waitFor(() -> titles(posts(s), R.id.tv_tieinfo).startsWith(title + "|"));
		assertEquals(2, ((GridView) rows(posts(s)).get(0).findViewById(R.id.gv_tieimgs)).getAdapter().getCount());
		ListView mine = ((PullToRefreshListView) start(MyPostActivity.class).findViewById(R.id.rflv_mypost)).getRefreshableView();
		waitFor(() -> titles(mine, R.id.tv_tieinfo).startsWith(title + "|"));

		posts(s).performItemClick(null, 0, 0);
		AllTieInfosActivity post = follow(s, AllTieInfosActivity.class);
		View head = header(post);
		ListView pics = (ListView) head.findViewById(R.id.lv_tieImgs);
		waitFor(() -> pics.getAdapter() != null);
		assertEquals(2, pics.getAdapter().getCount());
		assertEquals(title + "内容 & 100%", text(head, R.id.tv_tieTitle) + text(head, R.id.tv_tieinfos));
		// Opening the second picture starts the image pager at index "2/2".
		pics.performItemClick(null, 1, 1);
		assertEquals("2/2", text(follow(post, ImagePagerActivity.class), R.id.tv_imageindex));
	}
}

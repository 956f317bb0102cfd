/*
 * Runs the parent-college article screens in Robolectric: the paged article list, the article page
 * with praise, collect, share and comment buttons, and the article's comment list. Both lists load
 * twenty rows per page. An empty, malformed, failed or offline page must leave the list as it was
 * and be asked for again on the next pull. Outcomes are checked on screen and again through the
 * server's own counts, with CollegeBase helpers for opening screens and reading rows and replies.
 */
package com.cyteren.college;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentscollege.ArticalPingLunActivity;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentscollege.ArticleListActivity;
import com.cyteren.utils.PromptManager;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ArticleTest extends CollegeBase {

	@Test
	public void articleListPagesByTwentyUntilTheEndAndOpensAnArticle() throws Exception {
		ArticleListActivity a = open(ArticleListActivity.class, "childId", "11");
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.rflv_articlelist);
		// The first page holds twenty of the 23 articles for this child.
		waitFor(() -> rows(list) == 20);
		assertEquals("自理能力的年龄参照表", rowText(list, 0, R.id.tv_articletitle));
		assertFalse(noMoreData(list));
		pullAnswered(list, false, "{\"success\":1,\"data\":{}}"); // a page without a content list
		pullAnswered(list, true, ""); // an empty reply
		pullOffline(list, true); // a page that fails is asked for again by the next pull
		// None of the three failed pulls added rows, and the next pull up still fetches page two,
		// the last three articles.
		assertEquals(20, rows(list));
		pull(list, true);
		waitFor(() -> rows(list) == 23);
		assertEquals("让孩子学会自己穿衣服的五个小步骤", rowText(list, 22, R.id.tv_articletitle));
		// With all 23 rows loaded, the footer reports no more data.
		assertTrue(noMoreData(list));
		pull(list, false);
		// A pull down refreshes back to the first page alone, twenty rows.
		waitFor(() -> rows(list) == 20);
		list.getRefreshableView().performItemClick(row(list, 1), 1, 1);
		// Clicking row 1 must start the article page with that article's id, "22", in "urlID".
		assertEquals("22", started(a, ArticalWebActivity.class).getStringExtra("urlID"));
		ArticalWebActivity[] web = { null };
		// Opened while requests cannot connect, the page is waited on until PromptManager's static
		// "dialog" field is cleared after the failed detail request.
		offline(() -> web[0] = open(ArticalWebActivity.class, "urlID", "22"), () -> field(PromptManager.class, null, "dialog") == null);
		click(web[0], R.id.bt_articleshare); // shared although its detail failed
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Sharing is confirmed once the share service records this activity as its share activity.
		waitFor(() -> share.getShareActivity() == web[0]);
	}

	/**
	 * The article's current praise count, read straight from article/detail.
	 */
	static int praises(String article) {
		return data("article/detail.jhtml?id=" + article).get("praises").getAsInt();
	}

	@Test
	public void articlePageShowsTheArticleAndPraisesCollectsSharesAndOpensComments() {
		// The id and key returned are used below to list the member's collection.
		String[] me = loginAs("13800000005");
		int before = praises("30");
		ArticalWebActivity a = open(ArticalWebActivity.class, "urlID", "30");
		waitFor(() -> text(a, R.id.tv_articletitle).equals("保护视力：每天户外两小时"));
		// tv_articledacs shows the praise count the server reported.
		assertEquals(String.valueOf(before), text(a, R.id.tv_articledacs));
		// The page the WebView last loaded must contain the article's text.
		assertTrue(get(shadowOf((WebView) a.findViewById(R.id.wv_article)).getLastLoadedUrl()).contains("保护视力"));

		click(a, R.id.bt_articledianzan);
		waitFor(() -> "点赞成功".equals(toast()));
		// The count rises by one on screen and on the server, e.g. 4 becomes 5.
		assertEquals(String.valueOf(before + 1), text(a, R.id.tv_articledacs));
		assertEquals(before + 1, praises("30"));

		click(a, R.id.bt_articleshoucang);
		waitFor(() -> "收藏成功".equals(toast()));
		assertTrue(post("member/myCollect.jhtml", "memberId", me[0], "safeKey", me[1], "type", "article").contains("保护视力"));

		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		click(a, R.id.bt_articleshare);
		waitFor(() -> share.getShareActivity() == a);
		// The shared content ends with the share page path for article 30.
		assertTrue(share.getShareContent().endsWith("mobile/share.jhtml?sharetype=article&objectid=30"));

		click(a, R.id.bt_articlepinglun);
		assertEquals("30", started(a, ArticalPingLunActivity.class).getStringExtra("objectId"));
	}

	@Test
	public void aLoggedOutPraiseLeadsToLogin() {
		// An empty id and key stand for a logged-out user.
		login("", "");
		int before = praises("31");
		ArticalWebActivity a = open(ArticalWebActivity.class, "urlID", "31");
		waitFor(() -> text(a, R.id.tv_articletitle).equals("小学生需要睡多久"));
		click(a, R.id.bt_articledianzan);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The login screen is started with "isStartIndex" false, and the praise never reached the
		// server.
		assertFalse(started(a, LoginRealActivity.class).getBooleanExtra("isStartIndex", true));
		assertEquals(before, praises("31"));
	}

	/**
	 * The total number of comments the server holds for this object.
	 */
	static int reviews(String type, String id) {
		return data("review/list.jhtml?type=" + type + "&objectId=" + id).get("total").getAsInt();
	}

	static void send(ArticalPingLunActivity a, String text) {
		type(a, R.id.et_articleplinfos, text);
		click(a, R.id.bt_sendarticlepl);
	}

	@Test
	public void articleCommentsShowNewestFirstAndAreWrittenRepliedToAndPraised() {
		loginAs("13800000005");
		ArticalPingLunActivity a = open(ArticalPingLunActivity.class, "objectId", "29");
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.rflv_articlepllist);
		int before = reviews("article", "29");

		// Whitespace-only text is refused by the screen, and the server count stays the same.
		send(a, "   ");
		assertEquals("回复内容不能为空", toast());
		assertEquals(before, reviews("article", "29"));

		send(a, "时间表贴在门上很管用");
		// Comments show newest first, so each one sent appears at row 0.
		waitFor(() -> rowText(list, 0, R.id.tv_arthf).equals("时间表贴在门上很管用"));
		assertEquals("评论成功", toast());
		send(a, "周末也按作息来吗？");
		waitFor(() -> rowText(list, 0, R.id.tv_arthf).equals("周末也按作息来吗？"));
		assertEquals("时间表贴在门上很管用", rowText(list, 1, R.id.tv_arthf));
		assertEquals(before + 2, reviews("article", "29"));

		// Tapping the reply icon on row 1 makes the next send a reply to that comment, shown at
		// the top with the quoted original.
		row(list, 1).findViewById(R.id.iv_arthf).performClick();
		send(a, "对，周末也一样");
		waitFor(() -> rowText(list, 0, R.id.tv_arthf).equals("对，周末也一样"));
		assertEquals("回复成功", toast());
		View reply = row(list, 0);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_arthfuser).getVisibility());
		assertEquals("时间表贴在门上很管用", ((TextView) reply.findViewById(R.id.tv_arthfinfos)).getText().toString());

		// After the reply, the first comment has moved to row 2; its praise count shows 1 at once,
		// and the server's count then agrees.
		View first = row(list, 2);
		first.findViewById(R.id.iv_artdz).performClick();
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_artdzcs)).getText().toString());
		waitFor(() -> "点赞成功".equals(toast()));
		assertEquals(1, praiseOf("article", "29", "时间表贴在门上很管用"));
	}

	@Test
	public void aCommentWrittenAfterPagingReloadsTheFirstPage() throws Exception {
		String[] me = loginAs("13800000005");
		// Twenty-one comments written directly make the list span two pages: 20 rows, then 1.
		for (int i = 1; i <= 21; i++) {
			post("member/review/save.jhtml", "memberId", me[0], "safeKey", me[1], "type", "article", "objectId", "28", "content", "c" + i);
		}
		ArticalPingLunActivity a = open(ArticalPingLunActivity.class, "objectId", "28");
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.rflv_articlepllist);
		waitFor(() -> rows(list) == 20);
		pullAnswered(list, false, "{\"success\":0,\"message\":\"x\"}"); // a failure reply has no data
		// Failed or empty refreshes and loads must leave all twenty rows in place before the real
		// second page loads.
		pullOffline(list, false);
		pullAnswered(list, true, "");
		pullOffline(list, true);
		pull(list, true);
		waitFor(() -> rows(list) == 21);
		assertTrue(noMoreData(list));
		send(a, "专注力游戏每天玩十分钟");
		waitFor(() -> rowText(list, 0, R.id.tv_arthf).equals("专注力游戏每天玩十分钟"));
		// Sending after paging reloads only the first page, so the list drops from 21 rows to 20,
		// with the new comment on top.
		assertEquals(20, rows(list));
	}
}

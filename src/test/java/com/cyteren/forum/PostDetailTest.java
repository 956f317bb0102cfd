/*
 * Checks the post screen against the live forum server by opening it for a post id and comparing
 * what its header and reply rows show with the server's JSON for the same query. shown (from the
 * screen) and served (from review/list.jhtml) build the same "floor name content pictureCount[
 * <quoted]|" string, so a whole page of replies is compared in one equality. Tests that reply or
 * praise first register a member and write a fresh post, so their reply list starts empty. The
 * helpers keep no state, and each test builds its own activity.
 */
package com.cyteren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import java.net.URLDecoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.usercenter.*;
import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.*;
import com.tormedex.R;
import com.umeng.socialize.controller.UMServiceFactory;

public class PostDetailTest extends ForumTestBase {

	/**
	 * The post id travels in the "tieId" extra, the same extra the home and search tests read when
	 * a row opens a post.
	 */
	private static AllTieInfosActivity open(String id) {
		return start(AllTieInfosActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllTieInfosActivity.class).putExtra("tieId", id));
	}

	/**
	 * This pull list carries the post as its header and the replies as its rows, so the header and
	 * the reply tests both start here.
	 */
	private static PullToRefreshListView replies(AllTieInfosActivity a) {
		return (PullToRefreshListView) a.findViewById(R.id.rflv_alltielist);
	}

	/** Each reply as "floor name content pictures", with " <quoted content" when it quotes one. */
	private static String shown(ListView lv) {
		// Only rows that have a tv_floor view count as replies, so a row without one adds nothing.
		// Each reply ends in "|", so an empty list gives "".
		StringBuilder b = new StringBuilder();
		for (View r : rows(lv)) {
			if (r.findViewById(R.id.tv_floor) != null) {
				b.append(text(r, R.id.tv_floor) + " " + text(r, R.id.tv_username) + " " + text(r, R.id.tv_hf) + " "
						+ ((ViewGroup) r.findViewById(R.id.ll_hfimgs)).getChildCount()
						+ (r.findViewById(R.id.ll_hfuser).getVisibility() == View.VISIBLE ? " <" + text(r, R.id.tv_hfinfos) : "") + "|");
			}
		}
		return b.toString();
	}

	/**
	 * Content and quoted content are URL-decoded to match the decoded text the screen shows. tier
	 * goes in through JsonElement.toString, so a reply with tier 2, name N, content "a", one image
	 * and no quote gives "2楼 N a 1|".
	 */
	private static String served(String query) throws Exception {
		StringBuilder b = new StringBuilder();
		for (JsonElement e : json(post("review/list.jhtml?type=post&" + query)).getAsJsonObject("data").getAsJsonArray("content")) {
			JsonObject v = e.getAsJsonObject();
			b.append(v.get("tier") + "楼 " + v.getAsJsonObject("member").get("name").getAsString() + " "
					+ URLDecoder.decode(v.get("content").getAsString(), "UTF-8") + " " + v.getAsJsonArray("images").size()
					+ (v.has("reply") ? " <" + URLDecoder.decode(v.getAsJsonObject("reply").get("content").getAsString(), "UTF-8") : "") + "|");
		}
		return b.toString();
	}

	/**
	 * desc=true puts the newest reply at index 0 of the first page, so this fails on a post with
	 * no replies.
	 */
	private static JsonObject newestReply(String post) {
		return json(post("review/list.jhtml?type=post&desc=true&objectId=" + post)).getAsJsonObject("data").getAsJsonArray("content")
				.get(0).getAsJsonObject();
	}

	@Test
	public void postShowsItsAuthorAndRepliesByFloorPagedAuthorOnlyAndNewestFirst() throws Exception {
		// The expected header text is read from the server's own post detail, so the check follows
		// whatever post 4 holds there.
		JsonObject p = json(post("post/detail.jhtml?id=4")).getAsJsonObject("data"), author = p.getAsJsonObject("member");
		AllTieInfosActivity a = open("4");
		View head = header(a);
		waitFor(() -> !text(head, R.id.tv_tieTitle).isEmpty());
		// The header fields are joined in one fixed order, and gender "1" maps to 男 while any
		// other value maps to 女, mirroring the screen.
		assertEquals("来自于:" + p.getAsJsonObject("postCategory").get("name").getAsString() + author.get("name").getAsString() + "LV."
				+ author.get("grade").getAsString() + author.get("rank").getAsString() + ("1".equals(author.get("gender").getAsString()) ? "男" : "女")
				+ URLDecoder.decode(p.get("title").getAsString() + p.get("content").getAsString(), "UTF-8") + p.get("praise"),
				text(head, R.id.tv_from) + text(head, R.id.tv_username) + text(head, R.id.tv_jb1) + text(head, R.id.tv_jd2)
						+ text(head, R.id.tv_sex2) + text(head, R.id.tv_tieTitle) + text(head, R.id.tv_tieinfos) + text(head, R.id.tv_dzcs));
		assertEquals(p.getAsJsonArray("images").size(), ((ListView) head.findViewById(R.id.lv_tieImgs)).getAdapter().getCount());

		PullToRefreshListView list = replies(a);
		ListView lv = list.getRefreshableView();
		// page1 plus page 2 is the whole ascending list, and the later noMoreData check confirms
		// that two pages cover it.
		String page1 = served("objectId=4&desc=false"), all = page1 + served("objectId=4&desc=false&pageNumber=2");
		assertEquals(page1, shown(lv));
		// This asserts that the data itself holds a quoting reply and a reply with 1 to 9
		// pictures, so both branches of shown are really compared. (?s) lets the match cross line
		// breaks in content.
		assertTrue(page1.contains(" <") && page1.matches("(?s).* [1-9]\\|.*"));
		scrollToEnd(list);
		waitFor(() -> shown(lv).equals(all));
		assertTrue(noMoreData(list));
		// A refresh brings back page one only. Two failed offline pulls must not stop the next
		// scroll from loading page two again.
		pull(list, false);
		waitFor(() -> shown(lv).equals(page1));
		pullOffline(list, false);
		pullOffline(list, true);
		scrollToEnd(list);
		waitFor(() -> shown(lv).equals(all));

		// The author-only filter is the server's memberId query. It must differ from the full
		// list, or the check would prove nothing.
		click(a, R.id.rb_single);
		String authorOnly = served("objectId=4&desc=false&memberId=" + author.get("id").getAsString());
		waitFor(() -> shown(lv).equals(authorOnly));
		assertTrue(authorOnly.contains(author.get("name").getAsString()) && !all.equals(authorOnly));
		click(a, R.id.rb_desc);
		String newest = served("objectId=4&desc=true");
		waitFor(() -> shown(lv).equals(newest));

		// The avatar opens the member screen with the author's id in "friendId".
		head.findViewById(R.id.ib_userphoto).performClick();
		assertEquals(author.get("id").getAsString(), started(a, MyFriendsInfosActivity.class).getStringExtra("friendId"));
	}

	@Test
	public void replyToThePostThenToAReplyThenWithPicturesAppearsNewestFirst() throws Exception {
		// The post is written by a fresh member and replied to by another account, so floors start
		// at 1. The two MediaStore pictures are used by the picker later.
		String id = newPost(register(), "13", "r");
		loginAs("13800000004");
		pictures(2);
		AllTieInfosActivity a = open(id);
		ListView lv = replies(a).getRefreshableView();
		header(a);
		// The percent sign has to come back unchanged on the first floor, which the exact expected
		// row checks.
		type(a, R.id.et_ask, "第一条 100%");
		click(a, R.id.bt_sendhft);
		waitFor(() -> shown(lv).equals("1楼 陈老师 第一条 100% 0|"));
		assertEquals("评论成功", toast());

		// Tapping a reply's own reply button makes the next send quote it, shown as " <第一条 100%".
		// startsWith holds because the newest reply is listed first.
		rows(lv).get(0).findViewById(R.id.tv_tiehf).performClick();
		type(a, R.id.et_ask, "第二条");
		click(a, R.id.bt_sendhft);
		waitFor(() -> shown(lv).startsWith("2楼 陈老师 第二条 0 <第一条 100%|"));
		assertEquals("回复成功", toast());

		// Pictures 0 and 1 are picked, so both the row (count 2) and the server's newest reply
		// must carry two images.
		click(a, R.id.ib_hfimgs);
		pick(a, 0, 1);
		type(a, R.id.et_ask, "带图");
		click(a, R.id.bt_sendhft);
		waitFor(() -> shown(lv).startsWith("3楼 陈老师 带图 2|"));
		assertEquals(2, newestReply(id).getAsJsonArray("images").size());
	}

	@Test
	public void repliesNeedTextAndALogin() {
		// A blank reply is refused with a toast, and an offline send ends with its progress dialog
		// closed. Once logged out, sending opens the login screen. The final total of 0 proves
		// that none of these attempts saved a reply.
		String id = newPost(register(), "13", "e");
		AllTieInfosActivity a = open(id);
		header(a);
		type(a, R.id.et_ask, "   ");
		click(a, R.id.bt_sendhft);
		assertEquals("回复内容不能为空", toast());
		type(a, R.id.et_ask, "断网");
		offline(() -> click(a, R.id.bt_sendhft), () -> !ShadowDialog.getLatestDialog().isShowing());

		SharedPreferencesUtils.saveBoolean(a, "isLoged", false);
		login("", "");
		type(a, R.id.et_ask, "没登录");
		click(a, R.id.bt_sendhft);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		started(a, LoginRealActivity.class);
		assertEquals(0, json(post("review/list.jhtml?type=post&objectId=" + id)).getAsJsonObject("data").get("total").getAsInt());
	}

	@Test
	public void praisePostAndReplyThenCollectShareAndReportFromTheMenu() {
		// The author writes one reply "x". register logs in, so `me`, registered last, is the
		// member the screen acts as.
		String[] author = register();
		String id = newPost(author, "13", "m");
		post("member/review/save.jhtml", "memberId", author[0], "safeKey", author[1], "type", "post", "objectId", id, "content", "x");
		String[] me = register();
		AllTieInfosActivity a = open(id);
		View head = header(a);
		ListView lv = replies(a).getRefreshableView();
		waitFor(() -> rows(lv).size() == 1 && text(rows(lv).get(0), R.id.tv_hf).equals("x"));

		head.findViewById(R.id.iv_tiedz).performClick();
		// Post praise is checked on the server, while reply praise updates its row's count to "1"
		// at once and reaches the server afterwards.
		waitFor(() -> json(post("post/detail.jhtml?id=" + id)).getAsJsonObject("data").get("praise").getAsInt() == 1);
		View row = rows(lv).get(0);
		row.findViewById(R.id.iv_tiedz).performClick();
		assertEquals("1", text(row, R.id.tv_dzcs));
		waitFor(() -> newestReply(id).get("praise").getAsInt() == 1);

		menu(a, 0);
		waitFor(() -> "收藏成功".equals(toast()));
		// The trailing comma in the match keeps id 4 from matching 40 or 41.
		assertTrue(post("member/myCollect.jhtml", "memberId", me[0], "safeKey", me[1], "type", "post").contains("\"id\":" + id + ","));
		menu(a, 1);
		// Share content must end with this post's objectid.
		waitFor(() -> String.valueOf(UMServiceFactory.getUMSocialService("com.umeng.share").getShareContent()).endsWith("objectid=" + id));
		menu(a, 2);
		waitFor(() -> "举报成功，我们会尽快处理".equals(toast()));
	}

	/**
	 * Opens the popup from bt_sharedTie and taps one item of the latest popup window's list. Items
	 * 0, 1 and 2 collect, share and report.
	 */
	private static void menu(AllTieInfosActivity a, int item) {
		click(a, R.id.bt_sharedTie);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
	}

	@Test
	public void systemPostShowsItsPageInsteadOfText() {
		// Post 1 is a system post, so its header loads the server's url in the WebView and hides
		// the text view.
		View head = header(open("1"));
		WebView page = (WebView) head.findViewById(R.id.wv_tie);
		waitFor(() -> page.getVisibility() == View.VISIBLE);
		assertTrue(json(post("post/detail.jhtml?id=1")).getAsJsonObject("data").get("isSystem").getAsBoolean());
		assertEquals(json(post("post/detail.jhtml?id=1")).getAsJsonObject("data").get("url").getAsString(), shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, head.findViewById(R.id.tv_tieinfos).getVisibility());
	}

	@Test
	public void postTextShowsTheSizeChosenInSettings() {
		// The first size in settings makes the post's content 18 and its title 20.
		SetActivity set = start(SetActivity.class);
		click(set, R.id.ll_settextbig);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		View head = header(open("4"));
		TextView content = (TextView) head.findViewById(R.id.tv_tieinfos);
		waitFor(() -> content.getText().length() > 0);
		assertEquals(18f, content.getTextSize(), 0.01f);
		assertEquals(20f, ((TextView) head.findViewById(R.id.tv_tieTitle)).getTextSize(), 0.01f);
	}
}

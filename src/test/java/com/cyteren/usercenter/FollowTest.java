/*
 * Robolectric tests of following. They cover the list of followed members with its recommendation
 * links, the fans list, adding friends by search, and following or unfollowing from a member's
 * page. Each test logs in, sets backend state with as and post, and compares the names a screen
 * shows with what the concerned and beConcerned endpoints return. Member 3 is the one followed and
 * unfollowed, so tests remove it first to start from a known state.
 */
package com.cyteren.usercenter;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.google.gson.JsonElement;
import java.util.*;
import org.junit.Test;

import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.usercenter.*;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

public class FollowTest extends UcBase {

	/**
	 * Collects the name of each entry of data from the given endpoint, in backend order, to
	 * compare with the names a list shows.
	 */
	private static List<String> names(String[] me, String path) {
		List<String> out = new ArrayList<>();
		for (JsonElement e : json(post(path + ".jhtml", "memberId", me[0], "safeKey", me[1])).getAsJsonArray("data")) {
			out.add(e.getAsJsonObject().get("name").getAsString());
		}
		return out;
	}

	/**
	 * Member 3's follower count, read from its home page data.
	 */
	private static int fansOf3(String[] me) {
		return as(me, "member/memberHome", "id", "3").getAsJsonObject("member").get("beConcernedQuantity").getAsInt();
	}

	private static ListView recommended(android.app.Activity tj) {
		// Waits for the list's adapter, so callers can read rows at once.
		ListView l = list(tj, R.id.rflv_friendtj);
		waitFor(() -> l.getAdapter() != null);
		return l;
	}

	@Test
	public void followsListRecommendationsFollowFromTheListAndAddFriends() throws Exception {
		String[] me = loginAs("13800000002");
		// Unfollows member 3 first, so its recommendation row still offers a follow button.
		as(me, "member/remove", "id", "3");
		MyAttentionActivity att = start(MyAttentionActivity.class);
		ListView l = list(att, R.id.rflv_myfriendlist);
		waitFor(() -> l.getAdapter() != null);
		// Row 0 holds a nested list of the followed members, whose names must match the backend's
		// in order. With a single page, the outer list is at its end.
		View top = rows(l).get(0);
		assertEquals(names(me, "member/concerned"), texts((ListView) top.findViewById(R.id.mlv_myfriendgz), R.id.mf_name));
		assertTrue(ended(att, R.id.rflv_myfriendlist));

		// Following from the recommendations hides that row's button and adds the member on the
		// backend. The follow is then removed again, so later steps start unfollowed.
		top.findViewById(R.id.ll_tjhaoyou).performClick();
		ListView fl = recommended(follow(att, FriendTJList.class));
		row(fl, R.id.mf_name, "王妈妈").findViewById(R.id.tv_isgz).performClick();
		waitFor(() -> "添加成功".equals(toast()));
		assertEquals(View.GONE, row(fl, R.id.mf_name, "王妈妈").findViewById(R.id.tv_isgz).getVisibility());
		assertTrue(names(me, "member/concerned").contains("王妈妈"));
		as(me, "member/remove", "id", "3");

		// The expert recommendations must show the tv_zj marker on every row.
		top.findViewById(R.id.ll_tjzj).performClick();
		ListView el = recommended(follow(att, FriendTJList.class));
		assertTrue(size(el) > 0);
		for (View r : rows(el)) {
			assertEquals(View.VISIBLE, r.findViewById(R.id.tv_zj).getVisibility());
		}

		click(att, R.id.tv_addfriend);
		AddFriendsActivity add = follow(att, AddFriendsActivity.class);
		// A partial name finds exactly one member, whose row opens the member page with the id 8
		// as friendId.
		type(add, R.id.et_addfriendkey, "周姐");
		click(add, R.id.bt_addfriendsearch);
		ListView al = list(add, R.id.rflv_addfriends);
		waitFor(() -> al.getAdapter() != null);
		assertEquals(List.of("周姐姐"), texts(al, R.id.mf_name));
		al.performItemClick(null, 0, 0);
		assertEquals("8", started(add, MyFriendsInfosActivity.class).getStringExtra("friendId"));
	}

	@Test
	public void fansAreListedAndNoFansShowsTheNote() {
		String[] me = loginAs("13800000002");
		MyFansActivity fans = start(MyFansActivity.class);
		ListView l = list(fans, R.id.lv_myfans);
		waitFor(() -> l.getAdapter() != null);
		assertEquals(names(me, "member/beConcerned"), texts(l, R.id.mf_name));
		l.performItemClick(null, 0, 0);
		started(fans, MyFriendsInfosActivity.class);
		// fresh(5) gives a member with no fans. That screen shows the note and hides the list.
		fresh(5);
		MyFansActivity none = start(MyFansActivity.class);
		waitFor(() -> none.findViewById(R.id.myfans).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.lv_myfans).getVisibility());
	}

	@Test
	public void rowsShownAgainShowTheirOwnMemberAndAFailedPullEnds() throws Exception {
		String[] me = loginAs("13800000001");
		MyFansActivity fans = start(MyFansActivity.class);
		ListView l = list(fans, R.id.lv_myfans);
		waitFor(() -> size(l) > 1);
		recycles(l, texts(l, R.id.mf_name).indexOf("刘医生"));
		// After an unreadable page is fed to processData, the failed load-more must leave pageNum
		// at 1.
		answer(fans, "processData", "<html>500</html>", false); // an unreadable page
		pullOffline((PullToRefreshListView) fans.findViewById(R.id.lv_myfans), true);
		assertEquals(1, fans.pageNum);
		MyAttentionActivity att = start(MyAttentionActivity.class);
		ListView al = list(att, R.id.rflv_myfriendlist);
		waitFor(() -> al.getAdapter() != null);
		ListView fl = (ListView) rows(al).get(0).findViewById(R.id.mlv_myfriendgz);
		recycles(fl, texts(fl, R.id.mf_name).indexOf("陈老师"));
		PullToRefreshListView p = (PullToRefreshListView) att.findViewById(R.id.rflv_myfriendlist);
		pullOffline(p, true);
		pullOffline(p, false);
		// Both failed pulls, up and down, must leave the follows screen on page 1.
		assertEquals(1, att.pageNumber);
		// A refused pull on a newly started follows screen must also end.
		refusedPullEnds(() -> (PullToRefreshListView) start(MyAttentionActivity.class).findViewById(R.id.rflv_myfriendlist), me);
	}

	@Test
	public void memberPageFollowAndUnfollowChangeBothSidesFollowingTwiceCountsOnceAndAPostOpens() {
		String[] me = loginAs("13800000008");
		// Counts are read first, so the checks use offsets from them.
		int mine = as(me, "member/index").get("concernedQuantity").getAsInt(), fans = fansOf3(me);
		MyFriendsInfosActivity page = start(MyFriendsInfosActivity.class, new Intent().putExtra("friendId", "3"));
		waitFor(() -> text(page, R.id.tv_myfirname).equals("王妈妈"));
		assertEquals("女学段未设置" + fans, text(page, R.id.tv_myfirsex) + text(page, R.id.tv_myfir_schoolgrade) + text(page, R.id.tv_myfans));
		CheckBox box = (CheckBox) page.findViewById(R.id.rb_isguanz);
		// The loop runs twice, with f=1 to follow and f=0 to unfollow. Each time the box text
		// flips, both counts move by f from their start values, and a new page shows the new fan
		// count. While followed, a direct add answers success 0, so following twice counts once.
		for (int f = 1; f >= 0; f--) {
			assertEquals(f == 0, box.isChecked());
			box.performClick();
			assertEquals(f == 1 ? "已关注" : "添加关注", box.getText().toString());
			int n = f;
			waitFor(() -> as(me, "member/index").get("concernedQuantity").getAsInt() == mine + n);
			if (f == 1) { // following twice counts once
				assertEquals(0, json(post("member/add.jhtml", "memberId", me[0], "safeKey", me[1], "id", "3")).get("success").getAsInt());
			}
			assertEquals(fans + f, fansOf3(me));
			assertEquals(f == 1, names(me, "member/concerned").contains("王妈妈"));
			MyFriendsInfosActivity again = start(MyFriendsInfosActivity.class, new Intent().putExtra("friendId", "3"));
			waitFor(() -> text(again, R.id.tv_myfans).equals(String.valueOf(fans + n)));
		}
		((ListView) page.findViewById(R.id.lv_myfripost)).performItemClick(null, 0, 0);
		assertEquals(as(me, "member/memberHome", "id", "3").getAsJsonArray("posts").get(0).getAsJsonObject().get("id").getAsString(),
				started(page, AllTieInfosActivity.class).getStringExtra("tieId"));
	}
}

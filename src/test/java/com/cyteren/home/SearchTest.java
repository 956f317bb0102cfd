/*
 * Tests searching: each entry of kinds picks a tab, checks its first hot word, searches by typing
 * or by tapping that word, and follows the first result to its screen with the matching id extra.
 * Results are read from SearchResultActivity's content field and its pull list. The second test
 * covers the empty box, which closes search, and the blank one, which opens results that stay
 * empty.
 */
package com.cyteren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.cyteren.AppTestBase;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentscollege.VideoActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.bean.SearchContentBean;
import com.cyteren.search.SearchActivity;
import com.cyteren.search.SearchResultActivity;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.tormedex.R;

public class SearchTest extends AppTestBase {

	/**
	 * The list counts one view beyond the results, so 20 results show as 21 and this returns 20.
	 */
	private static int rows(SearchResultActivity r) {
		return ((PullToRefreshListView) r.findViewById(R.id.lv_searchresult)).getRefreshableView().getCount() - 1;
	}

	/**
	 * Index i is taken from the list's adapter as it stands, so row 0 is the first result.
	 */
	private static TextView row(SearchResultActivity r, int i) {
		ListView l = ((PullToRefreshListView) r.findViewById(R.id.lv_searchresult)).getRefreshableView();
		return (TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_searchitem);
	}

	@Test
	public void eachKindShowsItsHotWordsAndFindsResultsThatOpenTheirItems() {
		SearchActivity s = start(SearchActivity.class);
		GridView words = (GridView) s.findViewById(R.id.lv_serch);
		// kind tab, its first hot word, what to search, the screen a result opens and the id it passes
		Object[][] kinds = { { R.id.rb_card, "入园", "孩子", AllTieInfosActivity.class, "tieId" },
				{ R.id.rb_knowledge, "专注力", "绘本", ArticalWebActivity.class, "urlID" },
				{ R.id.rb_movie, "沙龙", null, VideoActivity.class, "videoId" },
				{ R.id.rb_qa, "发烧", "发烧", AskListActivity.class, "qaId" } };
		for (Object[] k : kinds) {
			click(s, (Integer) k[0]);
			waitFor(() -> words.getAdapter() != null && words.getAdapter().getItem(0).equals(k[1]));
			// With no text to type, the hot word itself is tapped and becomes the searched word.
			if (k[2] == null) {
				words.getAdapter().getView(0, null, words).performClick();
			} else {
				type(s, R.id.et_search, (String) k[2]);
				// The button reads "搜索" once text is in the box and "取 消" while it is empty, and
				// its action follows the label.
				assertEquals("搜索", text(s, R.id.tv_serchcancel));
				click(s, R.id.tv_serchcancel);
			}
			String word = k[2] == null ? (String) k[1] : (String) k[2];
			SearchResultActivity r = follow(s, SearchResultActivity.class);
			waitFor(() -> r.content.size() > 0);
			SearchContentBean.Content first = r.content.get(0);
			// A hit may carry the word in its title, content or name, so all three are joined
			// before checking.
			assertTrue((first.title + first.content + first.name).contains(word));
			row(r, 0).performClick();
			Intent opened = started(r, ((Class<?>) k[3]).asSubclass(Activity.class));
			assertEquals(r.content.get(0).id + "", opened.getStringExtra((String) k[4]));
			PullToRefreshListView list = (PullToRefreshListView) r.findViewById(R.id.lv_searchresult);
			if (k[3] == AllTieInfosActivity.class) { // pages of 20
				assertEquals(20, rows(r));
				// Two failed offline pulls must leave the 20 rows unchanged, and the next real
				// pull-up then loads the remaining results and ends the list.
				pullOffline(list, true); // a page that fails is asked for again by the next pull
				pullOffline(list, false);
				assertEquals(20, rows(r));
				Screen.pullUp(list);
				waitFor(() -> rows(r) > 20);
				assertEquals("没有更多数据了", Screen.footer(list));
			}
			if (k[3] == AskListActivity.class) {
				AskListActivity question = start(AskListActivity.class, opened);
				// The question screen confirms the id by showing the asker's name from the same
				// result.
				waitFor(() -> text(question, R.id.tv_userask).equals(r.content.get(0).member.name + " 的提问"));
			}
		}
	}

	@Test
	public void anEmptySearchBoxClosesSearchAndABlankOneFindsNothing() {
		SearchActivity s = start(SearchActivity.class);
		assertEquals("取 消", text(s, R.id.tv_serchcancel));
		click(s, R.id.tv_serchcancel);
		assertTrue(s.isFinishing());
		assertNull(shadowOf(s).getNextStartedActivity());

		SearchActivity again = start(SearchActivity.class);
		type(again, R.id.et_search, "  ");
		click(again, R.id.tv_serchcancel);
		SearchResultActivity r = follow(again, SearchResultActivity.class);
		assertEquals("", r.searchName);
		// Real time and looper time both pass, about a second in all, so a reply to the blank
		// search would have arrived before the list is checked to be empty and without an adapter.
		for (int i = 0; i < 20; i++) {
			android.os.SystemClock.sleep(50);
			idle(50);
		}
		assertEquals(0, r.content.size());
		assertNull(((PullToRefreshListView) r.findViewById(R.id.lv_searchresult)).getRefreshableView().getAdapter());
	}
}

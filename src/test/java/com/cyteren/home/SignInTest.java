/*
 * Robolectric tests of the daily sign-in flow. The home screen's sign-in button opens the sign-in
 * screen, which signs the member in, pays a reward and lists the money history with
 * pull-to-refresh paging. Each test logs in, reads the balance from the backend through money,
 * drives the screens, then checks the views against the backend. The private helpers read the
 * history through the pull view's inner ListView so that rows can be compared as plain text.
 */
package com.cyteren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyteren.AppTestBase;
import com.cyteren.activity.index.IndexActivity2;
import com.cyteren.activity.index.SignInActivity;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.cyteren.web.GetToothWebActivity;
import com.tormedex.R;

public class SignInTest extends AppTestBase {

	/**
	 * Reads data.money from the member index endpoint. me[0] is posted as memberId and me[1] as
	 * safeKey, the pair loginAs returns.
	 */
	private static int money(String[] me) {
		String json = post("member/index.jhtml", "memberId", me[0], "safeKey", me[1]);
		return com.google.gson.JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").get("money").getAsInt();
	}

	/** The history rows the screen shows: label and amount, then how long ago. */
	private static String row(SignInActivity s, int i) {
		ListView l = ((PullToRefreshListView) s.findViewById(R.id.rflv_tradeHistory)).getRefreshableView();
		// Asks the adapter to build row i with no convertView, so the text comes from the
		// adapter's data rather than from a row already on screen.
		View v = l.getAdapter().getView(i, null, l);
		return ((TextView) v.findViewById(R.id.tv_gettoothcount)).getText() + " " + ((TextView) v.findViewById(R.id.tv_gettoothtime)).getText();
	}

	private static int rows(SignInActivity s) {
		ListAdapter a = ((PullToRefreshListView) s.findViewById(R.id.rflv_tradeHistory)).getRefreshableView().getAdapter();
		// One adapter entry is not counted as a history row, so 3 entries give 2. A missing
		// adapter counts as 0, which lets waitFor poll this before the first page arrives.
		return a == null ? 0 : a.getCount() - 1;
	}

	@Test
	public void signInButtonOfHomeSignsInOncePaysAndListsTheMoneyHistory() {
		String[] me = loginAs("13800000007");
		int before = money(me);
		ActivityController<IndexActivity2> c = Robolectric.buildActivity(IndexActivity2.class).setup();
		IndexActivity2 home = c.get();
		// The test waits for the home screen to show the sign-in button before clicking it,
		// because that button is the entry point under test.
		waitFor(() -> home.findViewById(R.id.bt_signined).getVisibility() == View.VISIBLE);
		click(home, R.id.bt_signined);
		SignInActivity s = follow(home, SignInActivity.class);
		waitFor(() -> text(s, R.id.tv_signstate).equals("签到成功"));
		int after = money(me);
		// The reward size is not fixed here. The test only requires a rise, and that the screen
		// shows the new backend balance.
		assertTrue(after > before);
		assertEquals(String.valueOf(after), text(s, R.id.tv_toothcount));
		assertEquals("连续手机签到1天", text(s, R.id.tv_signday));

		PullToRefreshListView history = (PullToRefreshListView) s.findViewById(R.id.rflv_tradeHistory);
		waitFor(() -> rows(s) > 0);
		pullOffline(history, true); // a failed pull ends, and the page it missed is asked for again
		// pageNumber staying at 1 after the failed load-more is what makes the next pull-up ask
		// for the same page again.
		assertEquals(1, field(SignInActivity.class, s, "pageNumber"));
		pullOffline(history, false);
		// A pull-down reloads from the top, where the newest row must be this sign-in with the
		// exact reward; a rise from 100 to 105 shows as 签到+5个智齿宝宝 刚刚.
		Screen.pullDown(history);
		waitFor(() -> rows(s) >= 2 && row(s, 0).startsWith("签到"));
		assertEquals("签到+" + (after - before) + "个智齿宝宝 刚刚", row(s, 0));
		// The last, oldest row is expected to be the registration entry.
		assertTrue(row(s, rows(s) - 1).startsWith("注册+20个智齿宝宝"));

		click(s, R.id.bt_gettooth);
		GetToothWebActivity tooth = follow(s, GetToothWebActivity.class);
		assertEquals("http://203.0.113.10:8080/CyteRen/mobile/tooth.jhtml", Screen.loaded((WebView) tooth.findViewById(R.id.wv_web)));
		click(s, R.id.tv_useinfo);
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(note.isShowing());
		assertEquals("用途说明", org.robolectric.Shadows.shadowOf(note).getTitle().toString());

		// On resume the home screen is expected to refresh the member state and hide the button
		// once today's sign-in is done.
		c.pause().resume();
		waitFor(() -> home.findViewById(R.id.bt_signined).getVisibility() == View.GONE);
	}

	@Test
	public void signingInASecondTimeTheSameDayShowsTheStateAndPaysNothing() {
		String[] me = loginAs("13800000006");
		// Signs in through the backend first, so the screen opens on a day that is already signed.
		post("register/sign_in.jhtml", "memberId", me[0], "safeKey", me[1]);
		int before = money(me);
		SignInActivity s = start(SignInActivity.class);
		waitFor(() -> text(s, R.id.tv_signstate).equals("今天已经签到过了"));
		assertEquals(String.valueOf(before), text(s, R.id.tv_toothcount));
		assertEquals(before, money(me));
		waitFor(() -> rows(s) >= 2);
		// Counts rows that start with the sign-in label. Exactly one proves that opening the
		// screen added no second sign-in or payment.
		int signIns = 0;
		for (int i = 0; i < rows(s); i++) {
			signIns += row(s, i).startsWith("签到+") ? 1 : 0;
		}
		assertEquals(1, signIns);
	}
}

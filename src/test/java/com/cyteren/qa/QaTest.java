/*
 * Robolectric tests of the question-and-answer screens: the tabbed question list, asking with a
 * reward, a question's paged answers, replying, adopting an answer, and the detail menu. Tests
 * prepare data through the backend with post and the helpers at the bottom (ask, my, money,
 * replies, list), open activities, wait for the loading dialog to close, and then check both the
 * views and the backend state. Some tests reach into FinalHttp's static thread pool to hold back
 * or observe the app's requests. Text is sent URL-encoded through enc, as the app sends it, and
 * stored content comes back still encoded.
 */
package com.cyteren.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyteren.AppTestBase;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.qa.AskActivity;
import com.cyteren.activity.qa.AskAndAnswerActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.activity.usercenter.MyAskActivity;
import com.cyteren.bean.QAListBean;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormedex.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import net.tsz.afinal.FinalHttp;

public class QaTest extends AppTestBase {

	/**
	 * ZHANG asks and adopts, and WANG answers. Tests switch members by calling loginAs again
	 * before each one acts.
	 */
	static final String ZHANG = "13800000001", WANG = "13800000003";

	@Test
	public void listShowsRowsPerTabAndPagesKeepTheTab() throws Exception {
		String[] zhang = loginAs(ZHANG);
		// Builds a question that WANG answered and ZHANG adopted, so row 0 has an adopted answer
		// to show. Adopting needs the reply id, which is read from the question's reply list.
		int q = ask(zhang, "列表里的问题" + System.nanoTime(), 5);
		String[] wang = loginAs(WANG);
		post("member/consultationReply/save.jhtml", "memberId", wang[0], "safeKey", wang[1], "consultationId", q + "",
				"content", enc("王妈妈的回答"));
		zhang = loginAs(ZHANG);
		post("member/consultation/adopt.jhtml", "memberId", zhang[0], "safeKey", zhang[1], "id", q + "", "replyId",
				replies(q).get("content").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());

		AskAndAnswerActivity a = start(AskAndAnswerActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.rflv_ask);
		waitLoaded();
		// A first page holds 20 rows.
		assertEquals(20, rows(lv).getCount());
		View row = rows(lv).getView(0, null, lv.getRefreshableView());
		assertEquals("张妈妈", text(row, R.id.tv_askusername));
		assertEquals(q, item(lv, 0).id);
		assertEquals("5", text(row, R.id.tv_askfs));
		assertEquals("1人回答", text(row, R.id.tv_answer));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_askisdo).getVisibility());
		assertEquals("王妈妈 答：", text(row, R.id.tv_answeruser));
		assertEquals("王妈妈的回答", text(row, R.id.tv_answerInfos));

		// total caps the expected count. A second page gives min(total, 40) rows, so 35 questions
		// give 35 and 90 give 40. A pull-down goes back to 20, and a failed load-more must not
		// move the page, so the next load-more still brings page 2.
		int total = list("").get("total").getAsInt();
		pullAndWait(lv, true);
		assertEquals(Math.min(total, 40), rows(lv).getCount());
		pullAndWait(lv, false);
		assertEquals(20, rows(lv).getCount());
		pullOffline(lv, true);
		pullAndWait(lv, true);
		assertEquals("load more after a refresh and a failed one brings page 2", Math.min(total, 40), rows(lv).getCount());

		// The unanswered tab must list only unresolved questions.
		click(a, R.id.rb_nodo);
		waitLoaded();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			assertFalse(item(lv, i).resolved);
		}
		// After a second page on the reward tab, no id may repeat and rewards must never rise from
		// one row to the next. Together these prove that page 2 continues the reward order instead
		// of restarting it.
		click(a, R.id.rb_top);
		waitLoaded();
		pullAndWait(lv, true);
		assertTrue(rows(lv).getCount() > 20);
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			assertTrue("new row " + i, ids.add(item(lv, i).id));
			assertTrue("reward order at " + i, i == 0 || item(lv, i - 1).reward >= item(lv, i).reward);
		}

		ListView list = lv.getRefreshableView();
		// The clicked row's id reaches the detail screen as the string extra qaId.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AskListActivity opened = follow(a, AskListActivity.class);
		assertEquals(item(lv, 0).id + "", opened.getIntent().getStringExtra("qaId"));
		click(a, R.id.tv_ask);
		started(a, AskActivity.class);
	}

	@Test
	public void askingWithOneRewardPutsTheQuestionFirstInTheList() {
		String[] zhang = loginAs(ZHANG);
		int before = money(zhang);
		AskActivity a = start(AskActivity.class);
		// Waits until the screen shows the backend balance, so the reward choices below are made
		// against a known balance.
		waitFor(() -> text(a, R.id.tv_yourtooth).equals("您的可用智慧豆：" + before));
		((RadioButton) a.findViewById(R.id.rb_5)).performClick();
		((RadioButton) a.findViewById(R.id.rb_30)).performClick();
		// Choosing rb_30 after rb_5 must uncheck rb_5, leaving one reward chosen. Since 30 is
		// within the balance, the warning stays hidden.
		assertFalse(((RadioButton) a.findViewById(R.id.rb_5)).isChecked());
		assertEquals(View.GONE, a.findViewById(R.id.tv_warning).getVisibility());
		String question = "孩子挑食怎么办？" + System.nanoTime();
		type(a, R.id.et_desque, question);
		click(a, R.id.tv_tijiao);
		// On success the screen finishes and the reward is taken at once, so a balance of 100
		// becomes 70.
		waitFor(a::isFinishing);
		assertEquals("提交成功", toast());
		assertEquals(before - 30, money(zhang));

		AskAndAnswerActivity list = start(AskAndAnswerActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.rflv_ask);
		waitLoaded();
		View row = rows(lv).getView(0, null, lv.getRefreshableView());
		assertEquals(question, text(row, R.id.tv_askinfos));
		assertEquals("30", text(row, R.id.tv_askfs));
		assertEquals("0人回答", text(row, R.id.tv_answer));
		// A question with no answers hides the answer block in its row.
		assertEquals(View.GONE, row.findViewById(R.id.ll_answerinfo).getVisibility());
	}

	@Test
	public void askingNeedsTextARewardWithinTheBalanceAndALogin() {
		// With no member logged in, opening the ask screen is expected to start the login screen.
		AskActivity out = start(AskActivity.class);
		waitFor(() -> shadowOf(out).peekNextStartedActivity() != null);
		started(out, LoginRealActivity.class);
		((RadioButton) out.findViewById(R.id.rb_5)).performClick(); // no balance known: no crash

		String[] wang = loginAs(WANG);
		// The member's question count is read too, to prove that a refused ask saves nothing.
		int before = money(wang), asked = my(wang).get("total").getAsInt();
		AskActivity a = start(AskActivity.class);
		waitFor(() -> text(a, R.id.tv_yourtooth).endsWith("：" + before));
		// Empty text is refused first, then a missing reward; each refusal has its own toast,
		// checked without waiting.
		click(a, R.id.tv_tijiao);
		assertEquals("什么都不写，提交啥啊！", toast());
		type(a, R.id.et_desque, "没有选悬赏的问题");
		click(a, R.id.tv_tijiao);
		assertEquals("不要小气哦，请选择悬赏分数！", toast());
		((RadioButton) a.findViewById(R.id.rb_100)).performClick();
		// rb_100 is above this member's balance, which shows the warning at once. Submitting
		// anyway is refused asynchronously, hence waitFor, and the screen stays open with the
		// balance and question count unchanged.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_warning).getVisibility());
		click(a, R.id.tv_tijiao);
		waitFor(() -> "您的智慧豆不足，请重新选择悬赏".equals(toast()));
		assertFalse(a.isFinishing());
		assertEquals(before, money(wang));
		assertEquals(asked, my(wang).get("total").getAsInt());
		((RadioButton) a.findViewById(R.id.rb_5)).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.tv_warning).getVisibility());
	}

	@Test
	public void questionShowsPagedAnswersAndTakesAnAnswer() throws Exception {
		// Question 1 must have more than 20 answers. The first page shows the question head plus
		// 20 replies (21 rows), and load-more shows the head plus every reply counted by
		// replies(1).
		AskListActivity q1 = open("1");
		PullToRefreshListView lv1 = (PullToRefreshListView) q1.findViewById(R.id.rflv_asklist);
		assertEquals(21, rows(lv1).getCount());
		pullAndWait(lv1, true);
		assertEquals(1 + replies(1).get("total").getAsInt(), rows(lv1).getCount());
		pullAndWait(lv1, false);
		// A pull-down returns to 21 rows. After a failed load-more, the next load-more still
		// brings the rest.
		assertEquals(21, rows(lv1).getCount());
		pullOffline(lv1, true);
		pullAndWait(lv1, true);
		assertEquals(1 + replies(1).get("total").getAsInt(), rows(lv1).getCount());

		String[] zhang = loginAs(ZHANG);
		String question = "要不要报兴趣班？" + System.nanoTime();
		int q = ask(zhang, question, 10);
		loginAs(WANG);
		// detailLast makes the replies arrive before the question detail, checking that a late
		// detail still fills the asker line and the head row.
		AskListActivity a = detailLast(q + "");
		assertEquals("张妈妈 的提问", text(a, R.id.tv_userask));
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.rflv_asklist);
		View head = rows(lv).getView(0, null, lv.getRefreshableView());
		assertEquals("问： " + question, text(head, R.id.tv_asklistinfos));
		assertEquals("10", text(head, R.id.tv_asklistfs));
		assertEquals("0人已回复", text(head, R.id.tv_answerlist));

		click(a, R.id.bt_sendaskhf);
		// An empty reply is refused with a toast checked right away, without waiting.
		assertEquals("回复内容不能为空！", toast());
		type(a, R.id.et_askhfinfos, "看孩子自己的兴趣");
		click(a, R.id.bt_sendaskhf);
		// Sending adds the reply as row 1, below the head row, stores it on the backend and clears
		// the input.
		waitFor(() -> rows(lv).getCount() == 2);
		View row = rows(lv).getView(1, null, lv.getRefreshableView());
		assertEquals("王妈妈", text(row, R.id.tv_askusername));
		assertEquals("看孩子自己的兴趣", text(row, R.id.tv_asklistinfos));
		assertEquals(1, replies(q).get("total").getAsInt());
		assertEquals("", text(a, R.id.et_askhfinfos));
	}

	@Test
	public void answeringLoggedOutLeadsToLogin() {
		// Logged out, sending a reply leads to login and leaves the backend's reply count
		// unchanged.
		int before = replies(1).get("total").getAsInt();
		AskListActivity a = open("1");
		type(a, R.id.et_askhfinfos, "没登录的回答");
		click(a, R.id.bt_sendaskhf);
		assertEquals("登陆超时请重新登录！", toast());
		started(a, LoginRealActivity.class);
		assertEquals(before, replies(1).get("total").getAsInt());
	}

	@Test
	public void askerAdoptsOneAnswerFromMyQuestionsOnlyOnce() {
		String[] zhang = loginAs(ZHANG);
		// One question gets two answers from WANG. Adopting must pay the reward of 10 to the
		// answerer.
		int q = ask(zhang, "采纳哪个回答？" + System.nanoTime(), 10);
		String[] wang = loginAs(WANG);
		for (String answer : new String[] { "第一个回答", "第二个回答" }) {
			post("member/consultationReply/save.jhtml", "memberId", wang[0], "safeKey", wang[1], "consultationId", q + "",
					"content", enc(answer));
		}
		int wangBefore = money(wang);
		loginAs(ZHANG);
		MyAskActivity my = start(MyAskActivity.class);
		ListView myList = ((PullToRefreshListView) my.findViewById(R.id.rflv_myask)).getRefreshableView();
		// The click uses child view 0, so the rows must be laid out first. The newest question,
		// just asked, is expected first.
		waitFor(() -> myList.getAdapter() != null && myList.getAdapter().getCount() > 1);
		idle(100);
		myList.performItemClick(myList.getChildAt(0), 0, 0);
		AskListActivity a = follow(my, AskListActivity.class);
		assertEquals(q + "", a.getIntent().getStringExtra("qaId"));
		shown(a);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.rflv_asklist)).getRefreshableView();
		idle(100);
		// Child 0 is the question head, so children 1 and 2 are the answers in the order they were
		// saved.
		View first = lv.getChildAt(1), second = lv.getChildAt(2);
		assertEquals("第一个回答", text(first, R.id.tv_asklistinfos));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_caina).getVisibility());

		// Adopting the first answer shows it as adopted and hides its adopt button. On the backend
		// it marks the question resolved with that reply and pays WANG 10.
		first.findViewById(R.id.tv_caina).performClick();
		waitFor(() -> "采纳成功".equals(toast()));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_asklistisdo).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.tv_caina).getVisibility());
		JsonObject detail = json(get("consultation/detail.jhtml?id=" + q)).getAsJsonObject("data");
		assertTrue(detail.get("resolved").getAsBoolean());
		assertEquals(enc("第一个回答"), detail.getAsJsonObject("adoptReply").get("content").getAsString());
		assertEquals(wangBefore + 10, money(wang));

		// A second adoption is expected to be refused with no toast, so there is no message to
		// wait for. Instead the test waits until FinalHttp's pool completes one more task, meaning
		// the request has been answered.
		int toasts = ShadowToast.shownToastCount();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field(FinalHttp.class, null, "POOL");
		long done = pool.getCompletedTaskCount();
		second.findViewById(R.id.tv_caina).performClick();
		waitFor(() -> pool.getCompletedTaskCount() > done);
		idle(100);
		// The refused answer stays not adopted, no new toast appears, and WANG's balance stays at
		// the old value plus 10.
		assertEquals("refused: not shown as adopted", View.GONE, second.findViewById(R.id.ll_asklistisdo).getVisibility());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(replies(q).get("content").getAsJsonArray().get(1).getAsJsonObject().get("adopt").getAsBoolean());
		assertEquals(wangBefore + 10, money(wang));
	}

	@Test
	public void menuCollectsSharesAndReportsTheQuestion() {
		String[] zhang = loginAs(ZHANG);
		// Reward 0 keeps the setup free, since only the menu is under test.
		int q = ask(zhang, "分享这个问题" + System.nanoTime(), 0);
		String[] wang = loginAs(WANG);
		AskListActivity a = open(q + "");
		// Menu item 0 collects. The first time the question heads WANG's collection list; the
		// second time the backend says it is already collected.
		menu(a, 0);
		waitFor(() -> "收藏成功".equals(toast()));
		JsonObject collected = json(post("member/myCollect.jhtml", "memberId", wang[0], "safeKey", wang[1],
				"pageNumber", "1", "type", "consultation")).getAsJsonObject("data");
		assertEquals(q, collected.getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsInt());
		menu(a, 0);
		waitFor(() -> "您已经收藏过了".equals(toast()));

		// Item 1 shares through the Umeng service for the com.umeng.share descriptor. The share
		// content and the image's target URL both end with this question's id.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		menu(a, 1);
		waitFor(() -> share.getShareActivity() == a);
		assertTrue(share.getShareContent().endsWith("objectid=" + q));
		assertTrue(((UMImage) share.getShareMedia()).getTargetUrl().endsWith("sharetype=question&objectid=" + q));

		// Item 2 reports, and a second report is refused.
		menu(a, 2);
		waitFor(() -> "举报成功，我们会尽快处理".equals(toast()));
		menu(a, 2);
		waitFor(() -> "您已经举报过了".equals(toast()));
	}

	// ---- helpers

	static AskListActivity open(String qaId) {
		// Starts the detail screen for qaId and returns once its detail and replies have loaded.
		return shown(start(AskListActivity.class, intent(qaId)));
	}

	/**
	 * The detail screen takes the question id as the string extra qaId.
	 */
	static Intent intent(String qaId) {
		return new Intent(RuntimeEnvironment.getApplication(), AskListActivity.class).putExtra("qaId", qaId);
	}

	/** Opens the question with its detail (asked first) answering only after its replies have shown. */
	static AskListActivity detailLast(String qaId) {
		// Fills every thread of FinalHttp's pool with a task blocked on the latch, so the requests
		// the activity makes next wait in the pool's queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field(FinalHttp.class, null, "POOL");
		CountDownLatch hold = new CountDownLatch(1);
		for (int i = 0; i < pool.getMaximumPoolSize(); i++) {
			pool.execute(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			});
		}
		waitFor(() -> pool.getActiveCount() == pool.getMaximumPoolSize());
		AskListActivity a = start(AskListActivity.class, intent(qaId));
		// The queue head is the activity's first request, the detail, and is taken out. The
		// replies request stays queued.
		Runnable detail = pool.getQueue().poll();
		// Releasing the latch runs the replies request; only after its dialog closes is the detail
		// run, last.
		hold.countDown();
		waitLoaded();
		pool.execute(detail);
		return shown(a);
	}

	/** Waits for both the question's detail (the asker's name) and its replies. */
	static AskListActivity shown(AskListActivity a) {
		// Both conditions are checked because the detail and the replies arrive separately.
		waitFor(() -> text(a, R.id.tv_userask).endsWith(" 的提问") && !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/**
	 * The menu opens from tv_tijiao as a popup window whose content is a ListView. index picks the
	 * item: 0 collects, 1 shares, 2 reports.
	 */
	static void menu(AskListActivity a, int index) {
		click(a, R.id.tv_tijiao);
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, index, index);
	}

	static void waitLoaded() {
		// The latest dialog shown is taken as the screen's loading dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * up true loads the next page and false refreshes from the top, as the row counts in the tests
	 * show.
	 */
	static void pullAndWait(PullToRefreshListView lv, boolean up) {
		pull(lv, up);
		waitLoaded();
	}

	static BaseAdapter rows(PullToRefreshListView lv) {
		// Unwraps the HeaderViewListAdapter, so counts and items exclude header and footer views.
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static QAListBean.Consultation item(PullToRefreshListView lv, int i) {
		// The question lists' adapters hold QAListBean.Consultation items.
		return (QAListBean.Consultation) rows(lv).getItem(i);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String enc(String s) {
		try {
			// Java guarantees UTF-8 support, so the checked exception is only rethrown as an
			// assertion failure.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	/** Asks as the app does (content %-encoded) and gives the new question's id. */
	static int ask(String[] key, String text, int reward) {
		// The save must answer with "success":1. The new id is then read as the first entry of the
		// member's own questions, which puts the newest first.
		assertTrue(post("member/consultation/save.jhtml", "memberId", key[0], "safeKey", key[1], "content", enc(text),
				"reward", reward + "").contains("\"success\":1"));
		return my(key).getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsInt();
	}

	static JsonObject my(String[] key) {
		return json(post("member/consultation/my.jhtml", "memberId", key[0], "safeKey", key[1], "pageNumber", "1"))
				.getAsJsonObject("data");
	}

	static int money(String[] key) {
		return json(post("member/myMoney.jhtml", "memberId", key[0], "safeKey", key[1])).getAsJsonObject("data")
				.get("money").getAsInt();
	}

	static JsonObject list(String query) {
		return json(get("consultation/list.jhtml" + query)).getAsJsonObject("data");
	}

	static JsonObject replies(int q) {
		// pageSize=100 is large enough to fetch every reply of the tests' questions in one page.
		return json(get("consultationReply/list.jhtml?consultationId=" + q + "&pageSize=100")).getAsJsonObject("data");
	}

	static String get(String path) {
		// Paths with a query string go through the same post helper.
		return post(path);
	}
}

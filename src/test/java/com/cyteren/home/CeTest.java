/*
 * Walks the test feature from its category grid, through the guide screen, to the quiz page and
 * its shareable result, all against live server pages. The guide's count label is read before and
 * after a result, so navigating to result.jhtml must raise the server's count by one. Reflection
 * calls CeActivity's private processData with a failed reply to check that it leaves the shown
 * grid in place.
 */
package com.cyteren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import java.lang.reflect.Method;

import org.junit.Test;

import com.cyteren.AppTestBase;
import com.cyteren.activity.ce.CeActivity;
import com.cyteren.activity.ce.CeItemGuideActivity;
import com.cyteren.activity.ce.CeWebActivity;
import com.cyteren.utils.SharedPreferencesUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.tormedex.R;

public class CeTest extends AppTestBase {

	private static final String TITLE = "孩子准备好上幼儿园了吗？";

	/**
	 * Waiting for the title makes the count belong to a loaded guide. Every non-digit is stripped,
	 * so a label reading "已有123人" gives 123.
	 */
	private static int timesTaken(CeItemGuideActivity guide) {
		waitFor(() -> text(guide, R.id.tv_ceitemtitle).equals(TITLE));
		return Integer.parseInt(text(guide, R.id.tv_testcons).replaceAll("\\D", ""));
	}

	@Test
	public void aTestOpensFromItsCategoryThroughTheGuideToAResultThatCanBeShared() throws Exception {
		CeActivity ce = start(CeActivity.class);
		GridView grid = (GridView) ce.findViewById(R.id.gv_ce);
		// Four categories show, and the reply is also kept in preferences under "ceJson".
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		assertTrue(SharedPreferencesUtils.getString(ce, "ceJson", "").contains("入园准备度"));
		// a failed reply after the grid is shown leaves it, and a tap opens the category it shows
		Method reply = CeActivity.class.getDeclaredMethod("processData", String.class);
		reply.setAccessible(true);
		reply.invoke(ce, "{\"success\":0,\"message\":\"error\"}");
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent guideIntent = started(ce, CeItemGuideActivity.class);
		CeItemGuideActivity guide = start(CeItemGuideActivity.class, guideIntent);
		int times = timesTaken(guide);
		// Dropping "rest/" from B gives the site root, and grid position 1 maps to categoryId=2.
		assertEquals(B.replace("rest/", "") + "mobile/examine/guide.jhtml?categoryId=2",
				Screen.loaded((WebView) guide.findViewById(R.id.wv_ceguide)));

		click(guide, R.id.bt_cenetxt);
		CeWebActivity quiz = follow(guide, CeWebActivity.class);
		WebView page = (WebView) quiz.findViewById(R.id.wv_ceticle);
		String test = B.replace("rest/", "") + "mobile/examine/test.jhtml?categoryId=2";
		assertEquals(test, Screen.loaded(page));
		assertEquals(TITLE, text(quiz, R.id.tv_cetitle));
		// Share stays hidden until the page reaches a result.
		assertEquals(View.GONE, quiz.findViewById(R.id.tv_ceshare).getVisibility());

		// the page's form sends one answer per question to result.jhtml; the WebView follows it
		assertTrue(Screen.get(test).contains("<form action=\"result.jhtml\">"));
		// The URL is built by hand with answer 2 for each of q0 to q2, as the form would send it,
		// and handed to shouldOverrideUrlLoading to stand for the WebView following the submit.
		String result = B.replace("rest/", "") + "mobile/examine/result.jhtml?categoryId=2&q0=2&q1=2&q2=2";
		assertTrue(Screen.get(result).contains("准备充分"));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.tv_ceshare).getVisibility());
		click(quiz, R.id.tv_ceshare);
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Share text is the title, "\n," and the result URL, and the image's target is the same
		// URL.
		assertEquals(TITLE + "\n," + result, share.getShareContent());
		assertEquals(result, ((UMImage) share.getShareMedia()).getTargetUrl());
		assertEquals(TITLE, share.getShareMedia().getTitle());

		assertEquals(times + 1, timesTaken(start(CeItemGuideActivity.class, guideIntent)));

		// a category the server does not know: the guide shows nothing and next opens nothing
		CeItemGuideActivity none = start(CeItemGuideActivity.class, new Intent().putExtra("ceItemId", "99"));
		// The field turning non-null shows that the server's reply for id 99 was handled before
		// next is tapped.
		waitFor(() -> field(CeItemGuideActivity.class, none, "ceItemGuideBean") != null);
		click(none, R.id.bt_cenetxt);
		assertNull(shadowOf(none).getNextStartedActivity());
	}
}

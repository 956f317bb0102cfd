/*
 * Drives the app's opening screens in Robolectric: the four-page guide pager, then the welcome
 * splash. After its delay, the splash starts the login guide when no login is saved and the home
 * screen once "isLoged" is true. The second half runs in the same application state, so the second
 * guide run leads straight on to the welcome screen.
 */
package com.cyteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.cyteren.activity.guide.GuideActivity;
import com.cyteren.activity.index.IndexActivity2;
import com.cyteren.activity.login.LoginGuideActivity;
import com.cyteren.activity.login.WelcomeActivity;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsTheGuideThenWelcomeLeadsOnByLoginState() {
		GuideActivity guide = start(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(4, pager.getAdapter().getCount());
		// Reaching the last page, index 3, is expected to set the first-run flag and start
		// WelcomeActivity.
		pager.setCurrentItem(3);
		assertTrue(SharedPreferencesUtils.getBoolean(guide, "isFirstLunch", false));
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, started(guide, WelcomeActivity.class)).setup();
		c.pause().stop().restart().start().resume(); // the user leaves the splash and comes back within its 3 s
		WelcomeActivity welcome = c.get();
		// After the stop and restart cycle, the splash background's bitmap must still be usable,
		// not recycled.
		assertFalse(((BitmapDrawable) welcome.findViewById(R.id.rl_welcome).getBackground()).getBitmap().isRecycled());
		// Each poll idles the looper another 500 ms of shadow time so the splash's timed step can
		// come due; waitFor fails after 20 s of real time.
		waitFor(() -> { idle(500); return welcome.isFinishing(); });
		started(welcome, LoginGuideActivity.class);

		// Only the login flag is set; the welcome screen chooses home without any user id or key.
		SharedPreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "isLoged", true);
		GuideActivity again = start(GuideActivity.class);
		WelcomeActivity welcome2 = follow(again, WelcomeActivity.class);
		waitFor(() -> { idle(500); return welcome2.isFinishing(); });
		started(welcome2, IndexActivity2.class);
	}
}

package com.cyteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		pager.setCurrentItem(3);
		assertTrue(SharedPreferencesUtils.getBoolean(guide, "isFirstLunch", false));
		WelcomeActivity welcome = follow(guide, WelcomeActivity.class);
		waitFor(() -> { idle(500); return welcome.isFinishing(); });
		started(welcome, LoginGuideActivity.class);

		SharedPreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "isLoged", true);
		GuideActivity again = start(GuideActivity.class);
		WelcomeActivity welcome2 = follow(again, WelcomeActivity.class);
		waitFor(() -> { idle(500); return welcome2.isFinishing(); });
		started(welcome2, IndexActivity2.class);
	}
}

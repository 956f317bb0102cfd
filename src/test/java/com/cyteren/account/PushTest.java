/*
 * Feeds push messages to the app through the push agent, as the push service's host side would. A
 * notification click carries "route" and "objectId" extras. Each known route must start its screen
 * with the object id under that screen's own extra key, while a click without a route starts
 * nothing. A custom message's text is shown as a toast, and a false "isSwitchPush" preference,
 * read when the welcome screen starts, turns the agent off.
 */
package com.cyteren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.cyteren.AppTestBase;
import com.cyteren.activity.login.WelcomeActivity;
import com.cyteren.activity.parentscollege.ArticalWebActivity;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.qa.AskListActivity;
import com.cyteren.utils.SharedPreferencesUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

/** Push messages handed in by the host's side of the push service, as MyApplication handles them. */
public class PushTest extends AppTestBase {

	/**
	 * Extras come as key, value pairs; an odd count runs past the array's end and throws.
	 */
	private static UMessage msg(String... extra) {
		UMessage m = new UMessage();
		for (int i = 0; i < extra.length; i += 2) {
			m.extra.put(extra[i], extra[i + 1]);
		}
		return m;
	}

	@Test
	public void notificationClickOpensTheRoutedScreenAndCustomMessageIsToasted() {
		Application app = RuntimeEnvironment.getApplication();
		start(WelcomeActivity.class);
		PushAgent agent = PushAgent.getInstance(app);
		// Each row holds the route name, the activity it must start and the extra key that carries
		// the object id.
		Object[][] routes = { { "post", AllTieInfosActivity.class, "tieId" }, { "consultation", AskListActivity.class, "qaId" },
				{ "article", ArticalWebActivity.class, "urlID" } };
		for (Object[] r : routes) {
			assertTrue(agent.deliverClick(app, msg("route", (String) r[0], "objectId", "7")));
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
			assertEquals("7", next.getStringExtra((String) r[2]));
		}
		// A click with no route is still accepted, yet no screen starts.
		assertTrue(agent.deliverClick(app, msg("objectId", "7")));
		assertNull(shadowOf(app).getNextStartedActivity());

		UMessage custom = msg();
		custom.custom = "明天家长会";
		assertTrue(agent.deliverCustomMessage(app, custom));
		// The toast is posted to the main looper, so it is idled before being read.
		idle(10);
		assertEquals("明天家长会", toast());
	}

	@Test
	public void welcomeSwitchesPushByThePreference() {
		Application app = RuntimeEnvironment.getApplication();
		start(WelcomeActivity.class);
		assertTrue(PushAgent.getInstance(app).isEnabled());
		SharedPreferencesUtils.saveBoolean(app, "isSwitchPush", false);
		start(WelcomeActivity.class);
		assertFalse(PushAgent.getInstance(app).isEnabled());
		// Once push is switched off, the agent refuses delivered clicks.
		assertFalse(PushAgent.getInstance(app).deliverClick(app, msg("route", "post", "objectId", "7")));
	}
}

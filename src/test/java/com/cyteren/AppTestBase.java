package com.cyteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyteren.utils.SharedPreferencesUtils;

/** Runs the app's screens in Robolectric, waiting for their requests to the server replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Lets the main looper run, in real and in shadow time, until the condition holds (at most 20 s). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("condition not met in time");
				}
				SystemClock.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The screen that the given one started last, checked to be of the class expected. */
	protected static Intent started(Activity from, Class<? extends Activity> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Follows the screen the given one started last, as the host does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return start(expected, started(from, expected));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void login(String userId, String safeKey) {
		SharedPreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "isLoged", true);
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "userId", userId);
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "safeKey", safeKey);
	}
}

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
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyteren.utils.SharedPreferencesUtils;
import com.cyteren.view.pullrefreshview.ILoadingLayout;
import com.cyteren.view.pullrefreshview.PullToRefreshBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;

/** Runs the app's screens in Robolectric, waiting for their requests to the server replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The server address the app names; the JVM's proxy setting brings it to the replacement. */
	protected static final String B = "http://203.0.113.10:8080/CyteRen/rest/";

	@Before
	public void startServer() {
		backend.BackendServer.ensureStarted(Integer.getInteger("server.port", 18080));
	}

	/** A plain form POST to the server replacement, as the test's own setup (not through the app). */
	protected static String post(String path, String... keyValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(B + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
				return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs the sample member with this phone in (password 123456) and saves the login as the app does. */
	protected static String[] loginAs(String phone) {
		String json = post("register/login.jhtml", "phone", phone, "password", DigestUtils.md5Hex("123456"));
		com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(json).getAsJsonObject()
				.getAsJsonObject("data");
		String[] idAndKey = { data.get("id").getAsString(), data.get("safeKey").getAsString() };
		login(idAndKey[0], idAndKey[1]);
		return idAndKey;
	}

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
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return start(expected, started(from, expected));
	}

	/** A user's pull on the list: up loads more, down refreshes, as its refresh listener is told. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView v, boolean up) {
		PullToRefreshBase.OnRefreshListener<ListView> l = (PullToRefreshBase.OnRefreshListener<ListView>) field(PullToRefreshBase.class, v, "mListener");
		if (up) {
			l.onPullUpToRefresh(v);
		} else {
			l.onPullDownToRefresh(v);
		}
	}

	/** A private field of the app's object, which no view shows. */
	protected static Object field(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the action with the app's requests sent to this port of this machine, until the condition holds.
	 * On port 1 nothing answers: the requests fail to connect, as with no network.
	 */
	protected static void via(int port, Runnable action, Callable<Boolean> until) {
		String proxy = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			action.run();
			waitFor(until);
		} finally {
			System.setProperty("http.proxyPort", proxy);
		}
	}

	protected static void offline(Runnable action, Callable<Boolean> until) {
		via(1, action, until);
	}

	/** A user's pull whose request goes to this port of this machine: the list must leave its loading state. */
	protected static void pullVia(int port, PullToRefreshListView v, boolean up) {
		ILoadingLayout l = (ILoadingLayout) field(PullToRefreshBase.class, v, up ? "mFooter" : "mHeader");
		l.setState(ILoadingLayout.State.REFRESHING); // as the user's gesture leaves it
		via(port, () -> pull(v, up), () -> l.getState() != ILoadingLayout.State.REFRESHING);
	}

	/** A user's pull whose request fails for want of network. */
	protected static void pullOffline(PullToRefreshListView v, boolean up) {
		pullVia(1, v, up);
	}

	/** Whether the list's footer says there is no more to load. */
	protected static boolean noMoreData(PullToRefreshListView v) {
		return ((ILoadingLayout) field(PullToRefreshBase.class, v, "mFooter")).getState() == ILoadingLayout.State.NO_MORE_DATA;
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

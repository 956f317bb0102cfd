package com.cyteren.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.View;
import android.widget.*;
import com.google.gson.*;
import java.util.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyteren.AppTestBase;
import com.cyteren.view.pullrefreshview.*;

/** Shared by the user-center tests: calls as a member, list rows, pulls and dialogs. */
@Config(qualifiers = "h1000dp")
abstract class UcBase extends AppTestBase {

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	/** The data of the replacement's answer to a POST. */
	static JsonObject data(String path, String... kv) {
		return json(post(path + ".jhtml", kv)).getAsJsonObject("data");
	}

	/** The same, made as the member {id, safeKey}. */
	static JsonObject as(String[] me, String path, String... kv) {
		List<String> all = new ArrayList<>(List.of("memberId", me[0], "safeKey", me[1]));
		all.addAll(List.of(kv));
		return data(path, all.toArray(new String[0]));
	}

	/** A fresh member, phone 1396000000n, logged in. */
	static String[] fresh(int n) {
		String phone = "1396000000" + n;
		post("register/submit.jhtml", "username", "u" + phone, "password", org.apache.commons.codec.digest.DigestUtils.md5Hex("123456"), "phone", phone);
		return loginAs(phone);
	}

	static void sleep(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static void waitStarted(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	static ListView list(Activity a, int ptr) {
		return ((PullToRefreshListView) a.findViewById(ptr)).getRefreshableView();
	}

	static int size(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	/** The rows the list's adapter draws, footers left out. */
	static List<View> rows(ListView l) {
		List<View> out = new ArrayList<>();
		for (int i = 0; i < size(l); i++) {
			out.add(l.getAdapter().getView(i, null, l));
		}
		return out;
	}

	static List<String> texts(ListView l, int id) {
		List<String> out = new ArrayList<>();
		rows(l).forEach(r -> out.add(((TextView) r.findViewById(id)).getText().toString()));
		return out;
	}

	static View row(ListView l, int id, String text) {
		int i = texts(l, id).indexOf(text);
		return i < 0 ? null : rows(l).get(i);
	}

	/** A pull at the end of the list, as the user's drag gives it. */
	static void pullUp(Activity a, int ptr) {
		pull((PullToRefreshListView) a.findViewById(ptr), true);
	}

	/** Whether the list's footer says there is no more to load. */
	static boolean ended(Activity a, int ptr) {
		return noMoreData((PullToRefreshListView) a.findViewById(ptr));
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	static void loggedOut() {
		login("", "");
		com.cyteren.utils.SharedPreferencesUtils.saveBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "isLoged", false);
	}

	/** A long press on a row, confirmed. */
	static void longPress(ListView l, int position) {
		l.getOnItemLongClickListener().onItemLongClick(l, null, position, position);
		confirm();
	}

	/** Hands the screen's own handler a server answer, as its request's callback would. */
	static void answer(Object screen, String method, Object... args) {
		for (java.lang.reflect.Method m : screen.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				try {
					m.setAccessible(true);
					m.invoke(screen, args);
					return;
				} catch (java.lang.reflect.InvocationTargetException e) {
					throw new AssertionError(e.getCause());
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		fail(method);
	}

	private static int picture(View row) {
		return shadowOf(((ImageView) row.findViewById(com.tormedex.R.id.iv_mf_img)).getDrawable()).getCreatedFromResId();
	}

	private static String shown(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** A pull-down that the server refuses (here for a session key it no longer knows) must end too. */
	static void refusedPullEnds(java.util.function.Supplier<PullToRefreshListView> list, String[] me) {
		login(me[0], "expired");
		try {
			pullVia(Integer.getInteger("http.proxyPort"), list.get(), false);
		} finally {
			login(me[0], me[1]);
		}
	}

	/** A member row showing member a (with a picture), bound again to a member b sent without picture, name, levels, gender or type, shows what a new row of b shows. */
	static void recycles(ListView l, int a) throws Exception {
		int b = a == 0 ? 1 : 0;
		for (String f : new String[] { "image", "name", "grade", "rank", "gender", "type" }) {
			l.getAdapter().getItem(b).getClass().getField(f).set(l.getAdapter().getItem(b), null);
		}
		View row = l.getAdapter().getView(a, null, l);
		waitFor(() -> picture(row) != com.tormedex.R.drawable.ic_user);
		View fresh = l.getAdapter().getView(b, null, l);
		l.getAdapter().getView(b, row, l);
		for (int id : new int[] { com.tormedex.R.id.mf_name, com.tormedex.R.id.tv_dj, com.tormedex.R.id.tv_jd, com.tormedex.R.id.tv_sex, com.tormedex.R.id.tv_zj }) {
			assertEquals(shown(fresh, id), shown(row, id));
		}
		idle(200);
		assertEquals(picture(fresh), picture(row));
	}

	static void choose(int item) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
	}
}

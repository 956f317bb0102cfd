package com.cyteren.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import com.cyteren.view.pullrefreshview.PullToRefreshListView;

/** A user's gestures on the screens of this area, and a plain GET as a browser makes it. */
final class Screen {

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger drag by dy pixels through the middle of the view. */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle(400);
	}

	/** Scrolls the list to its end and pulls up there. */
	static void pullUp(PullToRefreshListView p) {
		for (int i = 0; i < 3; i++) {
			p.getRefreshableView().scrollListBy(5000);
			idle(100);
		}
		drag(p, -300);
	}

	/** Scrolls the list to its top and pulls down there. */
	static void pullDown(PullToRefreshListView p) {
		p.getRefreshableView().setSelection(0);
		idle(100);
		drag(p, 300);
	}

	/** What the list's footer says: more to load, loading, or no more data. */
	static String footer(PullToRefreshListView p) {
		ListView l = p.getRefreshableView();
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		return ((TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0)).getText().toString();
	}

	static String loaded(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	static String get(String url) {
		try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			return sc.useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

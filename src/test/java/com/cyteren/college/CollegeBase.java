package com.cyteren.college;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyteren.AppTestBase;
import com.cyteren.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Reading the replacement back, and pulling and reading the app's pull-to-refresh lists. */
abstract class CollegeBase extends AppTestBase {

	static String get(String url) {
		try (InputStream in = new URL(url.startsWith("http") ? url : B + url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			return sc.useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T open(Class<T> c, String key, String value) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value));
	}

	static JsonObject data(String url) {
		return JsonParser.parseString(get(url)).getAsJsonObject().getAsJsonObject("data");
	}

	/** The praises of the comment with this text on an object, or -1 when there is none. */
	static int praiseOf(String type, String id, String text) {
		for (JsonElement e : data("review/list.jhtml?type=" + type + "&objectId=" + id + "&desc=true").getAsJsonArray("content")) {
			if (URLDecoder.decode(e.getAsJsonObject().get("content").getAsString(), StandardCharsets.UTF_8).equals(text)) {
				return e.getAsJsonObject().get("praise").getAsInt();
			}
		}
		return -1;
	}

	static int rows(PullToRefreshListView v) {
		ListView l = v.getRefreshableView();
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	static View row(PullToRefreshListView v, int i) {
		ListView l = v.getRefreshableView();
		return l.getAdapter().getView(i, null, l);
	}

	static String rowText(PullToRefreshListView v, int i, int id) {
		return rows(v) <= i ? "" : ((TextView) row(v, i).findViewById(id)).getText().toString();
	}
}

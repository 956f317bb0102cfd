package com.cyteren.college;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.IntConsumer;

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
import com.sun.net.httpserver.HttpServer;

/** Reading the replacement back, and pulling and reading the app's pull-to-refresh lists. */
abstract class CollegeBase extends AppTestBase {

	static String get(String url) {
		try (InputStream in = new URL(url.startsWith("http") ? url : B + url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			return sc.useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the work with a server on this machine that answers every request 200 with this body; the work gets its port. */
	static void answering(byte[] body, IntConsumer work) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		s.start();
		try {
			work.accept(s.getAddress().getPort());
		} finally {
			s.stop(0);
		}
	}

	/** A user's pull answered with this reply: the list must leave its loading state. */
	static void pullAnswered(PullToRefreshListView v, boolean up, String reply) throws Exception {
		answering(reply.getBytes(StandardCharsets.UTF_8), port -> pullVia(port, v, up));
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

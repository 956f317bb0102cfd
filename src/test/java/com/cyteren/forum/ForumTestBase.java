package com.cyteren.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import com.cyteren.AppTestBase;
import com.cyteren.hfimgs.PicSelActivity;
import com.cyteren.view.pullrefreshview.*;
import com.google.gson.*;
import com.tormedex.R;

/** Fresh members, pictures on the device and list reading for the forum's tests. */
abstract class ForumTestBase extends AppTestBase {

	private static int nextPhone;

	/** Registers a fresh member (13990000xxx, password 123456) through the server and logs it in. */
	static String[] register() {
		while (true) {
			String phone = String.format("13990000%03d", nextPhone++);
			if (post("sms/authCodeSms.jhtml", "phone", phone).contains("\"success\":1")) {
				JsonObject d = json(post("register/submit.jhtml", "username", "f" + phone, "password",
						DigestUtils.md5Hex("123456"), "phone", phone)).getAsJsonObject("data");
				login(d.get("id").getAsString(), d.get("safeKey").getAsString());
				return new String[] { d.get("id").getAsString(), d.get("safeKey").getAsString() };
			}
		}
	}

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	/** A post by the member, written through the server; returns its id. */
	static String newPost(String[] member, String section, String title) {
		post("member/post/save.jhtml", "memberId", member[0], "safeKey", member[1], "categoryId", section, "title", title, "content", "c");
		return json(post("member/post/my.jhtml", "memberId", member[0], "safeKey", member[1])).getAsJsonObject("data")
				.getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsString();
	}

	/** Puts n small real pictures on the device, in its MediaStore. */
	static void pictures(int n) throws Exception {
		Robolectric.setupContentProvider(Pictures.class, "media");
		for (int i = 0; i < n; i++) {
			File f = File.createTempFile("pic", ".png");
			ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", f);
			ContentValues v = new ContentValues();
			v.put(Media.DATA, f.getPath());
			v.put(Media.BUCKET_DISPLAY_NAME, "Camera");
			RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** Follows the picker the screen opened, picks these pictures and hands the choice back. */
	static void pick(Activity from, int... positions) {
		Intent asked = started(from, PicSelActivity.class);
		PicSelActivity sel = start(PicSelActivity.class, asked);
		for (int p : positions) {
			((GridView) sel.findViewById(R.id.gv_picsel)).performItemClick(null, p, p);
		}
		click(sel, R.id.bt_picseldone);
		shadowOf(from).receiveResult(asked, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	/** The list's rows as its adapter draws them, without headers and footers. */
	static List<View> rows(ListView lv) {
		List<View> l = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			l.add(lv.getAdapter().getView(i, null, lv));
		}
		return l;
	}

	/** A post screen's header (the post), once the replies have come. */
	static View header(Activity post) {
		ListView lv = ((PullToRefreshListView) post.findViewById(R.id.rflv_alltielist)).getRefreshableView();
		waitFor(() -> lv.getHeaderViewsCount() == 1 && lv.getAdapter() != null);
		return lv.getAdapter().getView(0, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Scrolls to the end of the list and comes to rest there, as the user does to load more. */
	static void scrollToEnd(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		p.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		p.layout(0, 0, 480, 800);
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The device's pictures as MediaStore keeps them: id, path, album. */
	public static class Pictures extends ContentProvider {
		private final List<Object[]> rows = new ArrayList<>();

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(new Object[] { rows.size() + 1, v.getAsString(Media.DATA), v.getAsString(Media.BUCKET_DISPLAY_NAME) });
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME });
			rows.forEach(c::addRow);
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}

/*
 * Drives the user-center screens in Robolectric against the test backend, logged in as fixed test
 * phones or logged out. Each test opens a screen, acts through clicks, typing, dialogs and
 * activity results, then checks both what the screen shows and what the server returns through the
 * UcBase helpers. Dialogs and list rows are reached through Robolectric shadows, and waitFor
 * covers answers that arrive asynchronously. The follow-count test undoes its follow in a finally
 * block, so the server's follow list is left as it was.
 */
package com.cyteren.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;
import com.google.gson.JsonObject;
import java.io.*;
import java.net.URL;
import java.nio.file.*;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import com.cyteren.activity.index.*;
import com.cyteren.activity.login.*;
import com.cyteren.activity.parentshui.AllTieInfosActivity;
import com.cyteren.activity.usercenter.*;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;
import com.umeng.message.PushAgent;

public class UserCenterTest extends UcBase {

	/** The count shown on menu row i. */
	private static String count(Activity uc, int i) {
		// Menu row i sits at list position i + 1, and getChildAt counts only visible children, so
		// the first visible position is subtracted: with position 0 visible, row 2 is child 3.
		ListView l = (ListView) uc.findViewById(R.id.layout_listview);
		return ((TextView) l.getChildAt(i + 1 - l.getFirstVisiblePosition()).findViewById(R.id.tv_contentshu)).getText().toString();
	}

	@Test
	public void loggedOutOnlyTheLoginButtonShowsAndLoginLeadsHome() {
		loggedOut();
		UserCenterActivity uc = start(UserCenterActivity.class);
		assertEquals(View.GONE, uc.findViewById(R.id.tableLayout1).getVisibility());
		click(uc, R.id.bt_loginuser);
		// Tapping login finishes the user center as it opens the login screen.
		assertTrue(uc.isFinishing());
		LoginRealActivity login = follow(uc, LoginRealActivity.class);
		type(login, R.id.et_login_user, "13800000002");
		type(login, R.id.et_login_pwd, "123456");
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		started(login, IndexActivity2.class);
	}

	@Test
	public void loggedInShowsTheMemberSignInStateAndCountsKeepsThemAndLeadsOn() {
		String[] me = loginAs("13800000002");
		// Signing in first makes the screen show the signed-in text, and idx is fetched afterwards
		// so the expected values already reflect the sign-in.
		as(me, "register/sign_in");
		JsonObject idx = as(me, "member/index");
		UserCenterActivity uc = start(UserCenterActivity.class);
		// sign-in state and member/index answer separately: wait for both
		waitFor(() -> text(uc, R.id.tv_isqiandao).equals("今日已签到") && text(uc, R.id.tv_name).equals(idx.get("name").getAsString()));
		int[] views = { R.id.tv_name, R.id.tv_dengji, R.id.tv_tooth, R.id.tv_userjibie };
		String[] keys = { "name", "schoolGrade", "money", "rank", "concernedQuantity", "beConcernedQuantity", "postQuantity",
				"collectQuantity", "consultationQuantity" };
		// The first four keys map to the header views, keys 4 to 8 to menu rows 0 to 4; keys[6],
		// postQuantity, is compared with count(uc, 2). The key name is the failure message.
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], idx.get(keys[i]).getAsString(), i < 4 ? text(uc, views[i]) : count(uc, i - 4));
		}
		// kept: a new screen shows the stored answer at once, before its own request is answered
		assertEquals(idx.get("name").getAsString(), text(Robolectric.buildActivity(UserCenterActivity.class).create().get(), R.id.tv_name));

		int[] taps = { R.id.ll_userInfo, R.id.ll_signin, R.id.ib_setsystem };
		Class<?>[] next = { UserInfoActivity.class, SignInActivity.class, SetActivity.class, MyAttentionActivity.class,
				MyFansActivity.class, MyPostActivity.class, MyCollectActivity.class, MyAskActivity.class, MyVideoActivity.class,
				FeedbackActivity.class };
		for (int i = 0; i < next.length; i++) {
			// The first three targets are reached by tapping views, the rest by menu position i -
			// 2: i = 3 taps position 1 (MyAttentionActivity), i = 9 taps position 7
			// (FeedbackActivity).
			if (i < 3) {
				click(uc, taps[i]);
			} else {
				((ListView) uc.findViewById(R.id.layout_listview)).performItemClick(null, i - 2, i - 2);
			}
			// getNextStartedActivity removes the intent it returns, so each turn sees only what
			// its own tap started.
			assertEquals(next[i].getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void countsFollowTheServerWhenTheScreenComesBack() {
		String[] me = loginAs("13800000008");
		ActivityController<UserCenterActivity> c = Robolectric.buildActivity(UserCenterActivity.class).setup();
		// The count is read only once the name has left the logged-out placeholder, meaning the
		// member data has arrived.
		waitFor(() -> !text(c.get(), R.id.tv_name).equals("未登录"));
		// Menu row 0 holds concernedQuantity, in the same order as the keys of the test above.
		int before = Integer.parseInt(count(c.get(), 0));
		// The follow is made directly on the server, so only a fresh request from the screen can
		// show it.
		as(me, "member/add", "id", "3");
		try {
			// Walking the controller back to resumed is what makes the screen ask the server
			// again.
			c.pause().stop().restart().start().resume();
			waitFor(() -> count(c.get(), 0).equals(String.valueOf(before + 1)));
		} finally {
			as(me, "member/remove", "id", "3");
		}
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
		String[] me = loginAs("13800000002");
		UserCenterActivity uc = start(UserCenterActivity.class);
		// The same image is fed to both the gallery and the camera path.
		byte[] png = Files.readAllBytes(Paths.get("stubs/backend/files/avatar_gold.png"));
		for (int way : new int[] { R.id.choose_by_local, R.id.choose_by_camera }) {
			boolean camera = way == R.id.choose_by_camera;
			click(uc, R.id.ib_userphoto);
			ShadowDialog.getLatestDialog().findViewById(way).performClick();
			Intent ask = shadowOf(uc).getNextStartedActivityForResult().intent;
			assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, ask.getAction());
			// For the camera this is the file the screen told the camera to write; for the gallery
			// it is a file in the cache folder, returned as the picked data.
			Uri picture = camera ? (Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(new File(uc.getCacheDir(), "g.png"));
			new File(picture.getPath()).getParentFile().mkdirs();
			Files.write(Paths.get(picture.getPath()), png);
			shadowOf(uc).receiveResult(ask, Activity.RESULT_OK, camera ? null : new Intent().setData(picture));
			Intent crop = shadowOf(uc).getNextStartedActivityForResult().intent;
			// The crop must be asked for the very picture just delivered.
			assertEquals(picture, crop.getData());
			shadowOf(uc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
			waitFor(() -> "上传成功！".equals(toast()));
			// Resetting makes the second round wait for its own toast rather than match the first
			// round's.
			ShadowToast.reset();
			File sent = null;
			for (File f : Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".jpg"))) {
				// The newest .jpg in external storage is taken as the file the screen uploaded;
				// with >=, equal times go to the later listed file.
				sent = sent == null || f.lastModified() >= sent.lastModified() ? f : sent;
			}
			// The uploaded file must equal the bytes the server serves at the member's new image
			// URL.
			try (InputStream in = new URL(as(me, "member/index").get("image").getAsString()).openStream()) {
				assertArrayEquals(Files.readAllBytes(sent.toPath()), in.readAllBytes());
			}
		}
		// Calls the screen's upload-answer handler directly with an error page, with no request
		// made.
		answer(uc, "processPhotoData", "<html>500</html>"); // an upload answered by an error page
		// Each name is IMG_ plus the time to the second plus .jpg, one for each of the next 20
		// seconds. A directory at every such name blocks creating a file there during that window.
		for (int s = 0; s < 20; s++) { // the picture's file can't be made
			new File(Environment.getExternalStorageDirectory(), new java.text.SimpleDateFormat("'IMG'_yyyyMMddHHmmss")
					.format(System.currentTimeMillis() + s * 1000) + ".jpg").mkdirs();
		}
		// The test passes only if this save returns without throwing.
		uc.savaBitmap(Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void feedbackIsSent() {
		loginAs("13800000008");
		FeedbackActivity fb = start(FeedbackActivity.class);
		type(fb, R.id.et_feedback, "希望增加夜间模式");
		click(fb, R.id.bt_sendfeedback);
		waitFor(fb::isFinishing);
		assertEquals("提交成功，感谢您的反馈", toast());
	}

	@Test
	public void settingsSwitchPushSizeAndCacheShowAboutResetAndLogOut() throws Exception {
		String[] me = loginAs("13800000002");
		File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "img.bin");
		// 2048 bytes in the external cache are 2048 / 1024 = 2.0 Kb, the size expected on the
		// settings screen below.
		Files.write(cached.toPath(), new byte[2048]);
		IndexActivity2 home = start(IndexActivity2.class);
		click(home, R.id.ib_usercenter);
		UserCenterActivity uc = follow(home, UserCenterActivity.class);
		click(uc, R.id.ib_setsystem);
		SetActivity set = follow(uc, SetActivity.class);
		for (boolean on : new boolean[] { false, true }) {
			// Each click flips push: the first turns it off, the second on again. The default !on
			// makes the preference check fail if the key was never written.
			click(set, R.id.cb_off);
			assertEquals(on, PushAgent.getInstance(set).isEnabled());
			assertEquals(on, SharedPreferencesUtils.getBoolean(set, "isSwitchPush", !on));
		}
		click(set, R.id.ll_settextbig);
		choose(0);
		assertEquals("大", text(set, R.id.tv_textsize));
		// One of the member's own posts, opened after the size change, must draw its body at 18
		// once the body has text.
		AllTieInfosActivity post = start(AllTieInfosActivity.class, new Intent().putExtra("tieId",
				as(me, "member/post/my").getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsString()));
		waitFor(() -> post.findViewById(R.id.tv_tieinfos) != null && text(post, R.id.tv_tieinfos).length() > 0);
		assertEquals(18f, ((TextView) post.findViewById(R.id.tv_tieinfos)).getTextSize(), 0.01);
		assertEquals("2.0Kb", text(set, R.id.tv_cacheSize));
		click(set, R.id.ll_cleancache);
		confirm();
		assertEquals("0Kb", text(set, R.id.tv_cacheSize));
		assertFalse(cached.exists());
		click(set, R.id.ll_aboutus);
		assertEquals(set.getString(R.string.app_name), text(follow(set, AboutUsActivity.class), R.id.tv_aboutname));
		click(set, R.id.ll_exit);
		confirm();
		// Logging out must finish both settings and the user center beneath it.
		assertTrue(set.isFinishing() && uc.isFinishing());
		assertFalse(SharedPreferencesUtils.getBoolean(set, "isLoged", true));
		assertEquals("", SharedPreferencesUtils.getString(set, "safeKey", null));
		// A fresh settings screen after logging out still leads to password reset.
		SetActivity again = start(SetActivity.class);
		click(again, R.id.ll_restpwd);
		started(again, FindPwdActivity.class);
	}

	/** Waits for the list dialog titled so and taps its row with this text. */
	private static void pick(String title, int listId, String row) {
		// The area dialogs replace each other as levels are walked and fill their lists
		// asynchronously, so wait for a showing dialog with this title and an adapter.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d.isShowing() && text(d, R.id.tv_title).equals(title) && ((ListView) d.findViewById(listId)).getAdapter() != null;
		});
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
		// A null row stands for going back one level instead of choosing.
		if (row == null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_back).performClick();
			return;
		}
		// The row is looked up by the text of its tv_item_name.
		int i = texts(l, R.id.tv_item_name).indexOf(row);
		l.performItemClick(null, i, i);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void profileEditedAndSavedShowsOnTheOtherScreens() {
		String[] me = loginAs("13800000002");
		UserInfoActivity ui = start(UserInfoActivity.class);
		waitFor(() -> text(ui, R.id.tv_username).equals("libaba"));
		assertEquals(as(me, "member/info").get("name").getAsString(), text(ui, R.id.tv_nickname));
		// The nickname depends on nanoTime, so it changes from run to run and the save always
		// changes the name; the gender is set to the opposite of what is shown.
		String sex = text(ui, R.id.tv_sex).equals("男") ? "女" : "男", nick = "李" + System.nanoTime() % 100000;
		type(ui, R.id.tv_nickname, nick);
		click(ui, R.id.tv_sex);
		// Item 0 is 男, item 1 is 女.
		choose(sex.equals("男") ? 0 : 1);
		click(ui, R.id.tv_area);
		// dialog title, then the row tapped (null: back); "": the area is chosen again
		String[] way = { "请选择地区", "广东省", "广东省", "广州市", "广东省广州市", null, "广东省", null, "请选择地区", "广东省", "广东省", "广州市",
				"广东省广州市", "天河区", "", "", "请选择地区", "广东省", "广东省", null, "请选择地区", "广东省", "广东省", "广州市", "广东省广州市", "天河区" };
		// Pairs are (expected title, row). The walk goes province, city, back to the province
		// level, back to the top, then province, city, district. Next the picker reopens, goes
		// province and back, then province, city, district again. Each title is the path chosen so
		// far.
		for (int i = 0; i < way.length; i += 2) {
			if (way[i].isEmpty()) {
				click(ui, R.id.tv_area);
			} else {
				pick(way[i], R.id.listview_area, way[i + 1]);
			}
		}
		click(ui, R.id.tv_school);
		pick("请选择学校", R.id.listview_school, "天河实验小学");
		click(ui, R.id.tv_schoolgrade);
		pick("请选择学段", R.id.lv_list, "三年级");
		// All four fields read together must show the new choices.
		assertEquals(sex + "广东省广州市天河区天河实验小学三年级", text(ui, R.id.tv_sex) + text(ui, R.id.tv_area)
				+ text(ui, R.id.tv_school) + text(ui, R.id.tv_schoolgrade));
		click(ui, R.id.btn_save);
		waitFor(ui::isFinishing);
		assertEquals("保存成功", toast());

		JsonObject saved = as(me, "member/info");
		// The server's stored profile must match the new gender, area and school.
		assertEquals(sex + "广东省广州市天河区天河实验小学", saved.get("gender").getAsString() + saved.get("area").getAsString()
				+ saved.get("areaSchool").getAsString());
		UserCenterActivity uc = start(UserCenterActivity.class);
		waitFor(() -> text(uc, R.id.tv_name).equals(nick));
		// The user center shows the new grade in tv_dengji, and the member's public page shows the
		// new name and gender.
		assertEquals("三年级", text(uc, R.id.tv_dengji));
		MyFriendsInfosActivity page = start(MyFriendsInfosActivity.class, new Intent().putExtra("friendId", me[0]));
		waitFor(() -> text(page, R.id.tv_myfirname).equals(nick));
		assertEquals(sex, text(page, R.id.tv_myfirsex));
	}
}

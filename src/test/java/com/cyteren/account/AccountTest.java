/*
 * Runs the account screens end to end against the backend: registering with an SMS code, refused
 * registration inputs, login by name or phone, password reset and logout. Each test drives
 * activities with AppTestBase's type, click and follow helpers and waits on toasts, log lines or
 * the finishing state. It then checks the outcome in the saved preferences and by posting straight
 * to the server's REST paths. Members a test needs beforehand are registered by direct POST, and
 * each test uses its own phone numbers and names.
 */
package com.cyteren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.cyteren.AppTestBase;
import com.cyteren.activity.index.IndexActivity2;
import com.cyteren.activity.login.FindPwdActivity;
import com.cyteren.activity.login.LoginGuideActivity;
import com.cyteren.activity.login.LoginRealActivity;
import com.cyteren.activity.login.RegistActivity;
import com.cyteren.activity.login.RegistInfosActivity;
import com.cyteren.activity.login.WelcomeActivity;
import com.cyteren.activity.usercenter.SetActivity;
import com.cyteren.activity.usercenter.UserCenterActivity;
import com.cyteren.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormedex.R;

/** Register, log in, find password and log out, against the server replacement. */
public class AccountTest extends AppTestBase {

	private static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	/** A member registered as the test's own setup; answers register/submit's data. */
	private static JsonObject member(String phone, String name, String password) {
		// Passwords go out as the MD5 hex of the plain text, the same form loginAs sends; the
		// assertion message carries the whole reply, so a refused registration shows the server's
		// reason.
		JsonObject r = json(post("register/submit.jhtml", "username", name, "password", DigestUtils.md5Hex(password), "phone", phone));
		// In these replies, success 1 marks an accepted call, 0 a refusal such as a failed login,
		// and 100 a key the server does not accept.
		assertEquals(r.toString(), 1, r.get("success").getAsInt());
		return r.getAsJsonObject("data");
	}

	private static JsonObject loginByPost(String phone, String password) {
		return json(post("register/login.jhtml", "phone", phone, "password", DigestUtils.md5Hex(password)));
	}

	/** The SMS code the server last sent to this phone, as its owner reads it; null when none was sent. */
	private static String sms(String phone) {
		try {
			// A plain GET on the server's SMS outbox for this phone; any status but 200 means no
			// code was sent, which the refusal tests assert as null.
			HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/CyteRen/sms/outbox?phone=" + phone).openConnection();
			if (c.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
				// The "\\A" delimiter makes next() return the whole body as one token.
				return sc.useDelimiter("\\A").next();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Asks the screen for an SMS code and waits until its answer (logged by the screen) has arrived. */
	private static String requestCode(Activity a, int phoneField, int button, String phone) {
		type(a, phoneField, phone);
		click(a, button);
		// The screen's reply is detected through Robolectric's captured log, under a tag equal to
		// the activity's simple class name, in a line containing the phone. Only after that is the
		// outbox read, so the code returned is the one this request produced.
		waitFor(() -> ShadowLog.getLogsForTag(a.getClass().getSimpleName()).stream().anyMatch(l -> l.msg.contains(phone)));
		return sms(phone);
	}

	private static String pref(String key) {
		// A key never written reads as null; after logout the test expects empty strings instead.
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, null);
	}

	private static boolean loged() {
		return SharedPreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "isLoged", false);
	}

	/**
	 * Toasts appear only after a network reply, so this polls the latest toast instead of
	 * asserting at once.
	 */
	private static void waitToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	@Test
	public void registerWithSmsCodeCreatesMemberWithMoneyAndOpensHome() {
		LoginGuideActivity guide = start(LoginGuideActivity.class);
		click(guide, R.id.bt_guideregist);
		RegistActivity regist = follow(guide, RegistActivity.class);
		String code = requestCode(regist, R.id.et_regist_telNum, R.id.bt_get_authcode, "13950000001");
		type(regist, R.id.et_regist_code, code);
		click(regist, R.id.bt_registnext);
		RegistInfosActivity infos = follow(regist, RegistInfosActivity.class);
		type(infos, R.id.et_regist_username, "acct5reg01");
		type(infos, R.id.et_password, "abc12345");
		type(infos, R.id.et_querenpwd, "abc12345");
		click(infos, R.id.bt_isregistsuccess);
		// The submit is asynchronous; finishing the info screen is the sign that it succeeded and
		// home was started.
		waitFor(infos::isFinishing);
		started(infos, IndexActivity2.class);
		assertEquals("注册成功", toast());
		assertTrue(loged());

		// The saved userId and safeKey must be accepted by member/index, which shows the app
		// stored the pair the server issued.
		JsonObject me = json(post("member/index.jhtml", "memberId", pref("userId"), "safeKey", pref("safeKey"))).getAsJsonObject("data");
		assertEquals("acct5reg01", me.get("username").getAsString());
		assertEquals("13950000001", me.get("phone").getAsString());
		// The first trade entry is the registration credit: its type is "register" and its amount
		// equals the whole balance, which must be positive.
		JsonObject trade = json(post("member/tradeHistory.jhtml", "memberId", pref("userId"), "safeKey", pref("safeKey")))
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("register", trade.get("inputType").getAsString());
		assertEquals(me.get("money").getAsInt(), trade.get("money").getAsInt());
		assertTrue(trade.get("money").getAsInt() > 0);
		// The password typed in the app must also work for a direct login, so the app hashed it
		// the same way.
		assertEquals(1, loginByPost("13950000001", "abc12345").get("success").getAsInt());
	}

	@Test
	public void registerRefusesUsedOrWrongPhoneAndWrongCode() {
		member("13950000002", "acct5used02", "abc12345");
		RegistActivity regist = start(RegistActivity.class);
		// A seven-digit number fails the screen's own phone check, so the toast is there at once,
		// with no request.
		type(regist, R.id.et_regist_telNum, "1395000");
		click(regist, R.id.bt_get_authcode);
		assertEquals("请检查手机号是否正确！", toast());

		type(regist, R.id.et_regist_telNum, "13950000002");
		click(regist, R.id.bt_get_authcode);
		// An already registered phone is refused by the server, and sms() then finds no code sent.
		waitToast("此号已经注册，换个号码试试");
		assertNull(sms("13950000002"));

		String code = requestCode(regist, R.id.et_regist_telNum, R.id.bt_get_authcode, "13950000003");
		// Builds a wrong six-digit code by adding one and wrapping modulo 1000000, zero-padded:
		// 123456 becomes 123457 and 999999 becomes 000000, so it never equals the real code.
		type(regist, R.id.et_regist_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		click(regist, R.id.bt_registnext);
		assertEquals("验证码不正确", toast());
		type(regist, R.id.et_regist_code, code);
		// The right code with a different phone must be refused too.
		type(regist, R.id.et_regist_telNum, "13950000004");
		click(regist, R.id.bt_registnext);
		assertEquals("验证码不正确", toast());
		// Neither refused attempt may move on to the info screen.
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void registerInfosRefusesUnequalOrShortPasswordsAndATakenName() {
		member("13950000005", "acct5taken05", "abc12345");
		// Starts the info screen directly, passing the phone in the "telName" extra instead of
		// going through the SMS step.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegistInfosActivity.class).putExtra("telName", "13950000006");
		RegistInfosActivity infos = start(RegistInfosActivity.class, i);
		type(infos, R.id.et_regist_username, "acct5new06");
		type(infos, R.id.et_password, "abc12345");
		type(infos, R.id.et_querenpwd, "abc12346");
		// Unequal passwords, and then a five-character pair, are refused by the screen itself with
		// immediate toasts; the rule shown is 6 to 12 characters.
		click(infos, R.id.bt_isregistsuccess);
		assertEquals("密码不一致", toast());
		type(infos, R.id.et_password, "abc12");
		type(infos, R.id.et_querenpwd, "abc12");
		click(infos, R.id.bt_isregistsuccess);
		assertEquals("密码长度为6~12位数字或字母", toast());

		type(infos, R.id.et_regist_username, "acct5taken05");
		type(infos, R.id.et_password, "abc12345");
		type(infos, R.id.et_querenpwd, "abc12345");
		click(infos, R.id.bt_isregistsuccess);
		// The taken name is refused by the server, so the toast is awaited. The screen stays open,
		// no login is saved, and the phone never became a member.
		waitToast("用户名已存在");
		assertFalse(infos.isFinishing());
		assertFalse(loged());
		assertEquals(0, loginByPost("13950000006", "abc12345").get("success").getAsInt());
	}

	@Test
	public void loginWithUserNameOpensHomeAndRenewsTheKey() {
		// The key issued at registration is kept to show that a login replaces it.
		String oldKey = member("13950000010", "acct5log10", "pass1010").get("safeKey").getAsString();
		LoginGuideActivity guide = start(LoginGuideActivity.class);
		click(guide, R.id.bt_guidelogin);
		LoginRealActivity login = follow(guide, LoginRealActivity.class);
		type(login, R.id.et_login_user, "acct5log10");
		type(login, R.id.et_login_pwd, "pass1010");
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		started(login, IndexActivity2.class);
		assertTrue(loged());
		assertNotEquals(oldKey, pref("safeKey"));
		assertEquals(1, json(post("member/index.jhtml", "memberId", pref("userId"), "safeKey", pref("safeKey"))).get("success").getAsInt());
		// The key from before the login, and one never issued, no longer name a logged-in member.
		for (String key : new String[] { oldKey, "nosuchkey" }) {
			// 100 is the reply for a key that is not accepted, unlike the 0 a plain refusal gets.
			assertEquals(100, json(post("member/index.jhtml", "memberId", pref("userId"), "safeKey", key)).get("success").getAsInt());
			assertEquals(100, json(post("register/sign_in.jhtml", "memberId", pref("userId"), "safeKey", key)).get("success").getAsInt());
		}
	}

	@Test
	public void loginWrongPasswordShowsServerMessageAndWithoutStartIndexGoesBack() {
		member("13950000011", "acct5log11", "pass1111");
		LoginRealActivity login = start(LoginRealActivity.class);
		type(login, R.id.et_login_user, "13950000011");
		type(login, R.id.et_login_pwd, "pass1112");
		click(login, R.id.bt_login);
		// The toast is the server's message for the wrong password.
		waitToast("密码错误");
		assertFalse(login.isFinishing());
		assertFalse(loged());
		type(login, R.id.et_login_pwd, "pass1111");
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		// Opened without "isStartIndex", the screen finishes on success without starting another,
		// going back to whatever opened it.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(loged());
	}

	@Test
	public void findPasswordThenTheNewPasswordWorksAndTheOldNoLonger() {
		member("13950000020", "acct5pwd20", "oldpw2020");
		LoginRealActivity login = start(LoginRealActivity.class);
		click(login, R.id.tv_login_findpwd);
		FindPwdActivity find = follow(login, FindPwdActivity.class);
		String code = requestCode(find, R.id.et_findpwd_tel, R.id.bt_findpwd_code, "13950000020");
		type(find, R.id.et_findpwd_code, code);
		type(find, R.id.et_findpwd_pwd, "newpw2020");
		type(find, R.id.et_findpwd_pwd2, "newpw2020");
		click(find, R.id.bt_findpwd_ok);
		// The reset is asynchronous; the screen finishes once the server accepts the new password.
		waitFor(find::isFinishing);
		assertEquals("密码已重置，请重新登录", toast());

		LoginRealActivity again = start(LoginRealActivity.class);
		type(again, R.id.et_login_user, "13950000020");
		type(again, R.id.et_login_pwd, "newpw2020");
		click(again, R.id.bt_login);
		waitFor(again::isFinishing);
		assertTrue(loged());
		// The old password now fails at the server with the same message the app shows for a wrong
		// password.
		assertEquals("密码错误", loginByPost("13950000020", "oldpw2020").get("message").getAsString());
	}

	@Test
	public void findPasswordRefusesAnUnregisteredNumber() {
		FindPwdActivity find = start(FindPwdActivity.class);
		type(find, R.id.et_findpwd_tel, "13950000021");
		click(find, R.id.bt_findpwd_code);
		waitToast("该号码尚未注册");
		// No code was sent to the unregistered number.
		assertNull(sms("13950000021"));
	}

	@Test
	public void logoutClearsTheLoginAndWelcomeThenLeadsToLoginGuide() {
		JsonObject m = member("13950000030", "acct5out30", "pass3030");
		// The member's id and key are written into preferences directly, skipping the login
		// screen.
		login(m.get("id").getAsString(), m.get("safeKey").getAsString());
		IndexActivity2 index = start(IndexActivity2.class);
		click(index, R.id.ib_usercenter);
		UserCenterActivity center = follow(index, UserCenterActivity.class);
		click(center, R.id.ib_setsystem);
		SetActivity set = follow(center, SetActivity.class);
		click(set, R.id.ll_exit);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The exit confirmation is answered with its positive button; idle(10) then lets posted
		// work run before the checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertFalse(loged());
		assertEquals("", pref("userId"));
		assertEquals("", pref("safeKey"));
		assertEquals("", pref("userLoginInfo"));
		// Both the settings screen and the user center it was opened from must close.
		assertTrue(set.isFinishing() && center.isFinishing());

		// A fresh splash now leads to the login guide, as it does when no login was ever saved.
		WelcomeActivity welcome = start(WelcomeActivity.class);
		waitFor(() -> { idle(500); return welcome.isFinishing(); });
		started(welcome, LoginGuideActivity.class);
	}
}

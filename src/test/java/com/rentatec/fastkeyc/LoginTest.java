/*
 * Covers app start and the login screen against the test key server and fixed-reply servers: sound
 * SDK authorisation, the redirect to login with no stored account, the code button's checks and
 * countdown, login checks and what success stores, double back to exit, and the toast for each
 * network failure. Countdown timing is tested by advancing the main looper's clock, not by
 * waiting.
 */
package com.rentatec.fastkeyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void appStartAuthorisesSoundSdk() {
		SysApp app = (SysApp) RuntimeEnvironment.getApplication();
		assertSame(app, SysApp.getMe());
		assertEquals("", app.getConfig().getData("Account"));
		assertEquals(0, app.getUserInfo().UID);
		// 32 lowercase hex digits is the shape getMD5 output has.
		assertTrue(lastSound().matches("Auth [0-9a-f]{32}"));
		assertEquals("176842f9974c467a5b65f468b9bbeeaf", app.getConfig().getDESKey());
	}

	@Test
	public void firstStartOpensLogin() {
		SysApp app = SysApp.getMe();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// With no stored account, main starts login and finishes itself.
		assertStarted(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void verCodeCountsDownOrShowsRefusal() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.PhoneeditText);
		Button button = login.findViewById(R.id.VerCodebutton);
		// The second digit 2 falls outside the 3 to 9 that Validate.isMobileNO allows, so the
		// phone is rejected.
		phone.setText("12800138000");
		click(login, R.id.VerCodebutton);
		assertToast(R.string.str_error_phone);
		assertTrue(button.isEnabled());

		phone.setText(PHONE);
		click(login, R.id.VerCodebutton);
		// A valid number locks the button right after the click.
		assertFalse(button.isEnabled());
		waitFor(() -> button.getText().toString().equals(login.getString(R.string.login_reget_vercode, 90)));
		// After the 90 label, 88 more seconds keep it locked and one more unlocks it and restores
		// the label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(88));
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(button.isEnabled());
		assertEquals(login.getString(R.string.login_get_vercode), button.getText().toString());

		// Result 0 is a refusal; the URL-encoded error must show decoded in the toast, and the
		// button must unlock.
		fake(200, "{\"result\":0,\"error\":\"%E5%8F%91%E9%80%81%E5%A4%AA%E9%A2%91%E7%B9%81\"}");
		click(login, R.id.VerCodebutton);
		waitFor(button::isEnabled);
		assertEquals("发送太频繁", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSavesUserAndKeys() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.PhoneeditText);
		EditText code = login.findViewById(R.id.VerCodeeditText);
		phone.setText("1380013800");
		click(login, R.id.Submitbutton);
		assertToast(R.string.str_error_phone);
		phone.setText(PHONE);
		// A three-character code fails the local code check, while 1234 passes it and is rejected
		// by the server.
		code.setText("123");
		click(login, R.id.Submitbutton);
		assertToast(R.string.str_error_vercode);

		code.setText("1234");
		// Clicked without idling, so the progress dialog is still seen showing before the reply
		// closes it.
		login.findViewById(R.id.Submitbutton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

		String vercode = server.issueCode(PHONE);
		code.setText(vercode);
		click(login, R.id.Submitbutton);
		waitFor(login::isFinishing);
		assertStarted(login, MainActivity.class);
		// A successful login stores the UID, the account and the code as PassWord, plus the key
		// list as JSON.
		assertEquals("1", config().getData("UID"));
		assertEquals(PHONE, config().getData("Account"));
		assertEquals(vercode, config().getData("PassWord"));
		JSONArray keys = new JSONArray(config().getData("Keys"));
		assertEquals(2, keys.length());
		assertEquals("1号楼", SysApp.getMe().getKeyObjs().get(0).BuildName);
		assertEquals(0, keys.getJSONObject(1).getInt("degree"));
	}

	@Test
	public void backTwiceClosesMainAndLogin() throws Exception {
		// One press toasts the exit prompt and a second at once finishes the screen; checked on
		// main and on login.
		pressBackTwice(Robolectric.buildActivity(MainActivity.class, login(PHONE)).setup().get());
		pressBackTwice(Robolectric.buildActivity(LoginActivity.class).setup().get());
	}

	private static void pressBackTwice(Activity activity) {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一下退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void networkFailuresShowTheirMessages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.PhoneeditText)).setText(PHONE);
		// Nothing listening gives 20095, a non-JSON page 20096, status 500 20097, and valid JSON
		// with a non-numeric result a format error; each must also leave the code button enabled.
		Object[][] cases = {
				{ 0, "", R.string.str_error_network },
				{ 200, "<html></html>", R.string.str_error_net_submit },
				{ 500, "", R.string.str_error_net_io },
				{ 200, "{\"result\":\"是\"}", R.string.str_error_data_format } };
		for (Object[] c : cases) {
			fake((Integer) c[0], (String) c[1]);
			// Clearing the last toast lets waitFor see only this round's message.
			ShadowToast.reset();
			click(login, R.id.VerCodebutton);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertToast((Integer) c[2]);
			assertTrue(login.findViewById(R.id.VerCodebutton).isEnabled());
		}

		// Every request now gets versionCode 99, newer than the app, with the bare url "apk".
		fake(200, "{\"result\":1,\"versionCode\":99,\"url\":\"apk\"}");
		// A stored account and user keep main open instead of redirecting to login.
		config().saveData("Account", PHONE);
		config().saveData("PassWord", "123456");
		SysApp.getMe().getUserInfo().UID = 1;
		SysApp.getMe().getUserInfo().Account = PHONE;
		ShadowToast.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Pressing the positive button leads to the URL error toast, since downloading from "apk"
		// yields 20098.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertToast(R.string.str_error_net_url);
	}
}

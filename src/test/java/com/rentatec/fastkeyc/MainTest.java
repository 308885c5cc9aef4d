package com.rentatec.fastkeyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.key18.sndapi.SndApiHelper;
import com.rentatec.fastkeyc.data.UserInfo;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppTestBase {

	static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static String keyname(MainActivity main) {
		return ((TextView) main.findViewById(R.id.keyname)).getText().toString();
	}

	/** 翻页后停下: 滚动状态经过 SETTLING 回到 IDLE */
	static void settle(ViewPager pager) throws Exception {
		Method scrollState = ViewPager.class.getDeclaredMethod("setScrollState", int.class);
		scrollState.setAccessible(true);
		scrollState.invoke(pager, ViewPager.SCROLL_STATE_SETTLING);
		scrollState.invoke(pager, ViewPager.SCROLL_STATE_IDLE);
	}

	@Test
	public void mainShowsKeysAndPlaysThem() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, login(PHONE)).setup();
		MainActivity main = controller.get();
		ViewPager pager = main.findViewById(R.id.main_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.spot_view)).getChildCount());
		assertEquals("阳光花园1号楼", keyname(main));

		// 翻到第二页, 停下后播放它的钥匙
		pager.setCurrentItem(1);
		settle(pager);
		assertEquals("阳光花园2号楼", keyname(main));
		assertEquals("play a77b2d1 loop", lastSound());
		click(main, R.id.control_play);
		assertEquals("pause", lastSound());
		click(main, R.id.control_play);
		assertEquals("play a77b2d1", lastSound());
		// 暂停又播放后, 翻页照样播放; 从我的界面回来, 得到焦点时也播放
		pager.setCurrentItem(0);
		settle(pager);
		assertEquals("play a5a3c9e loop", lastSound());
		click(main, R.id.mine);
		controller.pause().stop().restart().start().resume().windowFocusChanged(true);
		assertEquals("play a5a3c9e loop", lastSound());

		start(login("13900139000"));
		assertEquals("play a1f8e4a", lastSound());
		main = start(login("13700137000"));
		assertEquals(main.getString(R.string.no_key), keyname(main));
		pager = main.findViewById(R.id.main_viewpager);
		settle(pager);
		click(main, R.id.control_play);
		assertToast(R.string.no_key);
	}

	@Test
	public void autoLoginKeepsDegreesAndOrdersKeys() throws Exception {
		Intent intent = login(PHONE);
		JSONArray keys = new JSONArray(config().getData("Keys"));
		keys.getJSONObject(1).put("degree", 3);
		config().saveData("Keys", keys.toString());
		SysApp.getMe().setUser(new UserInfo());
		MainActivity main = start(intent);
		waitFor(() -> keyname(main).equals("阳光花园2号楼"));
		assertEquals(1, SysApp.getMe().getUserInfo().UID);
		keys = new JSONArray(config().getData("Keys"));
		assertEquals(2, keys.getJSONObject(0).getInt("key_id"));
		assertEquals(3, keys.getJSONObject(0).getInt("degree"));
		assertEquals(2, SysApp.getMe().getKeyObjs().get(0).ID);

		config().saveData("UID", "");
		SysApp.getMe().setUser(new UserInfo());
		MainActivity again = start(intent);
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertStarted(again, LoginActivity.class);
	}

	@Test
	public void lockAnswersOnMicrophone() throws Exception {
		MainActivity main = start(login(PHONE));
		Method onMicResult = SndApiHelper.class.getDeclaredMethod("onMicResult", int.class);
		onMicResult.setAccessible(true);
		onMicResult.invoke(main.mSndApiHelper, 2);
		assertToast(R.string.key_mismatching);
		onMicResult.invoke(main.mSndApiHelper, 256);
		assertEquals("pause", lastSound());
		waitFor(() -> config().getData("frequency").equals("1"));
		onMicResult.invoke(main.mSndApiHelper, 1);
		assertTrue(main.isFinishing());
		assertEquals(1, new JSONArray(config().getData("Keys")).getJSONObject(0).getInt("degree"));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		Intent intent = login(PHONE);
		MainActivity main = start(intent);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(later.isShowing());
		assertFalse(main.isFinishing());

		main = start(intent);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != later);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
		assertTrue(ShadowDialog.getShownDialogs().contains(MainActivity.pBar));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File("target/resources.ap_").length(), new File(install.getData().getPath()).length());
	}
}

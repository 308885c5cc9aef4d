/*
 * Network replies arrive as Handler messages posted from worker threads, so the helpers idle the
 * main looper to deliver them: click idles once, waitFor polls until a condition holds, and login
 * drives the real login screen. fake() swaps the key server for a fixed-reply HTTP server on the
 * same port for error cases.
 */
package com.rentatec.fastkeyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rentatec.fastkeyc.data.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import keyserver.KeyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 每个测试都有一个新的钥匙服务器替身, 在 server_url 指向的 127.0.0.1:8018 上 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String PHONE = "13800138000";
	KeyServer server;
	HttpServer fake;

	@Before
	public void startServer() throws IOException {
		server = KeyServer.start(8018, KeyServer.SEED);
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
		if (fake != null) fake.stop(0);
	}

	/** 换上一个对每个请求都给出同一回答的服务器; status 0 时什么也不听 */
	void fake(int status, String body) throws IOException {
		// Frees port 8018 first so the new server can bind; nulling both fields keeps the @After
		// call from stopping them twice.
		stopServer();
		server = null;
		fake = null;
		// With nothing listening, requests hit a refused connection, which NetInterface reports as
		// 20095.
		if (status == 0) return;
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 8018), 0);
		fake.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// An empty body passes 0, which HttpServer treats as chunked; closing the exchange
			// then ends it with no bytes.
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		fake.start();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 seconds; each idle runs messages that worker
		// threads posted meanwhile.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static AppConfig config() {
		return SysApp.getMe().getConfig();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertToast(int id) {
		assertEquals(SysApp.getMe().getString(id), ShadowToast.getTextOfLatestToast());
	}

	static void assertStarted(Activity from, Class<?> to) {
		// getNextStartedActivity consumes the intent, so repeated calls see successive starts.
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** 声波SDK替身最后写下的: "play 编码", "pause" 等 */
	static String lastSound() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SndApi");
		return logs.get(logs.size() - 1).msg;
	}

	/** 用服务器发的验证码在登录界面登录, 返回它打开MainActivity的Intent */
	Intent login(String phone) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.PhoneeditText)).setText(phone);
		((EditText) login.findViewById(R.id.VerCodeeditText)).setText(server.issueCode(phone));
		click(login, R.id.Submitbutton);
		// Waiting on isFinishing covers the network round trip before the started intent is read.
		waitFor(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}
}

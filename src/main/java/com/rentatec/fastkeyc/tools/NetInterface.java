/*
 * Turns key-server calls into background form posts whose outcome arrives as Handler messages.
 * Common starts a thread that runs request and posts the parsed reply; request itself sends any
 * error code and returns null, so a failed call yields just the error message. request and fail
 * are package-private and blocking, and UpdateManager calls them directly.
 */
package com.rentatec.fastkeyc.tools;

import android.os.Handler;

import com.rentatec.fastkeyc.R;
import com.rentatec.fastkeyc.SysApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钥匙服务器接口: 每个请求在自己的线程里以表单(UTF-8) POST 到 服务器地址+请求编号,
 * 回复的JSON对象以请求编号为 what 交给 Handler; 失败时发 20098 URL错误, 20095 网络错误,
 * 20097 输入输出错误, 20096 回复不是JSON对象
 */
public class NetInterface {
	private Handler mHandler;

	public NetInterface(Handler handler) {
		mHandler = handler;
	}

	/** 获取验证码 **/
	public void GetVerCode(int what, String phone) {
		// The same number serves as the URL path and as the what of the reply message.
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("phone", phone);
		Common(what, datas);
	}

	/** 登录, 回复为182 **/
	public void Login(String phone, String vercode, Map<String, String> datas) {
		// Writes into the caller's map, replacing any phone or vercode already there.
		datas.put("phone", phone);
		datas.put("vercode", vercode);
		Common(182, datas);
	}

	public void Common(final int what, final Map<String, String> datas) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject recRoot = request(String.valueOf(what), datas);
				// Null means request has already sent an error code.
				if (recRoot != null) {
					mHandler.obtainMessage(what, recRoot).sendToTarget();
				}
			}
		}).start();
	}

	/** 同步请求; 失败时发出错误编号并返回null **/
	JSONObject request(String path, Map<String, String> datas) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> data : datas.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// URLEncoder writes spaces as +, e.g. "a b" becomes "a+b"; HashMap iteration order
				// decides the field order.
				form.append(URLEncoder.encode(data.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(data.getValue(), "UTF-8"));
			}
			// The path is appended as is, so Login posts to server_url followed by 182.
			HttpURLConnection conn = (HttpURLConnection) new URL(
					SysApp.getMe().getString(R.string.server_url) + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Enabling output makes HttpURLConnection send a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// An error status such as 500 makes this throw IOException, which fail reports as
			// 20097.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			for (int n; (n = in.read(bytes)) > 0;) {
				buf.write(bytes, 0, n);
			}
			in.close();
			return new JSONObject(buf.toString("UTF-8"));
		} catch (IOException e) {
			fail(e);
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(20096);
		}
		return null;
	}

	void fail(IOException e) {
		e.printStackTrace();
		if (e instanceof MalformedURLException) {
			mHandler.sendEmptyMessage(20098);
		} else if (e instanceof ConnectException || e instanceof UnknownHostException) {
			mHandler.sendEmptyMessage(20095);
		} else {
			mHandler.sendEmptyMessage(20097);
		}
	}
}

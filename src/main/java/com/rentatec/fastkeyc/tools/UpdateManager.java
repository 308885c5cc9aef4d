/*
 * Compares the server's version reply with the installed versionCode and, once the user agrees,
 * downloads the apk on its own thread. checkUpdate blocks the calling thread and stores the
 * download url that downloadApk reads, so downloadApk belongs after a 30001. Download progress
 * goes straight to MainActivity.pBar, and failures go through NetInterface.fail as its usual error
 * codes.
 */
package com.rentatec.fastkeyc.tools;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Handler;

import com.rentatec.fastkeyc.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本更新: 服务器上的版本号比本应用的新时发 30001; 同意后下载apk,
 * 开始下载发 30002, 下载完成发 30003 (obj 为外部存储中的文件名)
 */
public class UpdateManager {
	private Handler mHandler;
	private Context mContext;
	private NetInterface mNetObj;
	private String mApkUrl;

	public UpdateManager(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
		mNetObj = new NetInterface(handler);
	}

	public void checkUpdate() {
		JSONObject recRoot = mNetObj.request("version", new HashMap<String, String>());
		if (recRoot == null) {
			return;
		}
		try {
			int versionCode = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// A missing versionCode reads as 0 and never triggers an update; a non-numeric one is
			// caught below.
			if (JsonGet.getInt(recRoot, "versionCode") > versionCode) {
				mApkUrl = JsonGet.getStr(recRoot, "url");
				mHandler.sendEmptyMessage(30001);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A bare value like "apk" has no protocol, so this throws
					// MalformedURLException and fail sends 20098.
					URL url = new URL(mApkUrl);
					String fileName = new File(url.getPath()).getName();
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream in = conn.getInputStream();
					// -1 when the server gives no length, which skips progress.
					int length = conn.getContentLength();
					mHandler.sendEmptyMessage(30002);
					FileOutputStream out = new FileOutputStream(
							new File(Environment.getExternalStorageDirectory(), fileName));
					byte[] buf = new byte[4096];
					int count = 0;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// 100L keeps count * 100 from overflowing int: 50 of 200 bytes gives
							// 25.
							MainActivity.pBar.setProgress((int) (count * 100L / length));
						}
					}
					out.close();
					in.close();
					mHandler.obtainMessage(30003, fileName).sendToTarget();
				} catch (IOException e) {
					mNetObj.fail(e);
				}
			}
		}).start();
	}
}

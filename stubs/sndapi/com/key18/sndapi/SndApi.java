/*
 * 声波钥匙SDK com.key18.sndapi 的替身 (stand-in): 真正的SDK和它的扬声器、麦克风调制解调在此拿不到,
 * 这里只有应用调用的成员。不检查任何授权, 也不解锁任何东西。
 */
package com.key18.sndapi;

import android.util.Log;

import java.security.SecureRandom;

public class SndApi {
	static final String TAG = "SndApi";

	/** 授权密钥: 没有为它制作密钥, 保持为空 */
	public static byte[] sndApiAuthKey = new byte[0];

	/** 新的随机盐值 */
	public static byte[] Salt() {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return salt;
	}

	/** 接受摘要 */
	public static void Auth(String digest) {
		Log.i(TAG, "Auth " + digest);
	}
}

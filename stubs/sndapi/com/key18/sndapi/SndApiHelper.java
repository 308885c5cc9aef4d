/*
 * 声波钥匙SDK com.key18.sndapi 的替身 (stand-in): 不发声, 只记住现在会响的编码并写入日志;
 * 真正的SDK在麦克风听到门锁回答时调用 onMicResult。
 */
package com.key18.sndapi;

import android.util.Log;

public abstract class SndApiHelper {
	private String mCode;
	private boolean mLoop;

	public void start() {
		Log.i(SndApi.TAG, "start");
	}

	public void pause() {
		Log.i(SndApi.TAG, "pause");
	}

	public void clearCodes() {
		mCode = null;
	}

	public void playCode(String code, boolean loop) {
		mCode = code;
		mLoop = loop;
		Log.i(SndApi.TAG, "play " + mCode + (mLoop ? " loop" : ""));
	}

	/** 麦克风听到门锁的回答 */
	protected abstract void onMicResult(int carr);
}

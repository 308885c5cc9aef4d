/*
 * Application singleton that holds the app config, the user info and the shared key list, which
 * the activities reach through getMe(). onCreate also authorizes SndApi with the MD5 of its salt
 * followed by its auth key. getMe returns null until onCreate has run.
 */
package com.rentatec.fastkeyc;

import android.app.Application;

import com.rentatec.fastkeyc.data.AppConfig;
import com.rentatec.fastkeyc.data.KeyObj;
import com.rentatec.fastkeyc.data.UserInfo;
import com.rentatec.fastkeyc.tools.Encrypt;
import com.key18.sndapi.SndApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SysApp extends Application {
	private static final String TAG = "SysApp";

	// ================================================
	// Members
	// ================================================
	private static SysApp mMe;
	private AppConfig mConfig;
	private UserInfo mUser;
	private List<KeyObj> mKeyObjs = new ArrayList<KeyObj>();

	// ================================================
	// Override functions
	// ================================================
	public void onCreate() {
		mMe = this;
		mConfig = new AppConfig(mMe);
		mUser = new UserInfo();

		// 用盐值和授权密钥的MD5进行SndApi授权
		byte[] Salt = SndApi.Salt();
		// The buffer is sized to exactly the salt plus the key, so array() returns just the two
		// concatenated with no padding.
		ByteBuffer bbuf = ByteBuffer.allocate(Salt.length+SndApi.sndApiAuthKey.length);
		bbuf.put(Salt);
		bbuf.put(SndApi.sndApiAuthKey);
		SndApi.Auth(Encrypt.getMD5(bbuf.array()));
		
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	// ================================================
	// Public functions
	// ================================================
	static public SysApp getMe() {
		return mMe;
	}

	public AppConfig getConfig() {
		return mConfig;
	}

	public UserInfo getUserInfo() {
		return mUser;
	}

	public void setUser(UserInfo user) {
		this.mUser = user;
	}
	public List<KeyObj> getKeyObjs() {
		return mKeyObjs;
	}
	
    /**
     * A new list replaces the cleared one, so any reference from an earlier getKeyObjs call points
     * to the old, now empty list; callers must call getKeyObjs again afterwards.
     */
    public void KeyObjempty(){
		mKeyObjs.clear();
		mKeyObjs = new ArrayList<KeyObj>();
	}

}

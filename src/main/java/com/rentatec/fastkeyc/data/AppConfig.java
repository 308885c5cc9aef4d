/*
 * Captures screen metrics once at construction and stores settings as strings in the app's default
 * SharedPreferences. Every saveData overload converts its value with String.valueOf before
 * storing, so getData hands back text the caller must parse, e.g. saving the int 5 returns "5". It
 * also defines shared message-code constants and gives out a derived key.
 */
package com.rentatec.fastkeyc.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.rentatec.fastkeyc.tools.ComUtils;
import com.rentatec.fastkeyc.tools.Encrypt;

/**
 * 系统配置类：硬件参数 以及 用户信息
 */
public class AppConfig
{
	public static final int ADD_CARD_WHAT = 100001;
	public static final int ADD_DOOR_WHAT = 100002;

	public static final int SCAN_QR_RESULT = 110001;
	public static final int AP_DOWN_OVER = 110002;

	private Context mContext;
	private SharedPreferences mSharePre;

	/**
	 * getDESKey returns Encrypt.getMD5 of this constant, not the constant itself.
	 */
	private final String DESKEY = "YOUR_DES_KEY";
	private final String CONFIG_FNAME = "appcon.dat";

	/**
	 * These metrics are set only in the constructor, so they keep the values read at creation
	 * time.
	 */
	public int DesktopW = 0;
	public int DesktopH = 0;
	public float Density = 0;
	public int DensityDpi = 0;
	public float Xdpi = 0;
	public float Ydpi = 0;
	public String DeviceMAC = null;

	public AppConfig(Context context)
	{
		mContext = context;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mSharePre = PreferenceManager.getDefaultSharedPreferences(mContext);
		DesktopW = dm.widthPixels;
		DesktopH = dm.heightPixels;
		Density = dm.density;
		DensityDpi = dm.densityDpi;
		Xdpi = dm.xdpi;
		Ydpi = dm.ydpi;
	}

	public void saveData(String Fname, String val)
	{
		if (mSharePre != null)
		{
			SharedPreferences.Editor editor = mSharePre.edit();
			editor.putString(Fname, val);
			// commit writes synchronously on the calling thread, and its success flag is ignored.
			editor.commit();
		}
	}

	public void saveData(String Fname, int val)
	{
		saveData(Fname, String.valueOf(val));
	}

	public void saveData(String Fname, boolean val)
	{
		saveData(Fname, String.valueOf(val));
	}

	public void saveData(String Fname, float val)
	{
		saveData(Fname, String.valueOf(val));
	}

	public String getData(String Fname)
	{
		String reStr = "";
		// An empty name, a missing key and a stored empty string all return "", so callers cannot
		// tell them apart.
		if (ComUtils.StrIsEmpty(Fname) == false && mSharePre != null)
		{
			reStr = mSharePre.getString(Fname, "");
		}

		return reStr;
	}

	/**
	 * 返回加密的key
	 */
	public String getDESKey()
	{
		return Encrypt.getMD5(DESKEY);
	}

	/**
	 * 清除本地数据
	 */
	public void emptydata()
	{
		// Clears every entry in the default preferences, including values other code stored there.
		mSharePre.edit().clear().commit();
	}
}

/*
 * Public-field holder for user data; ShareKeysActivity reads UID as the request's user_table_id
 * and keying to choose the current key.
 */
package com.rentatec.fastkeyc.data;

import org.json.JSONArray;

/**
 * 用户信息类
 */
public class UserInfo
{
	public int UID = 0;
	public int keying = 0;
	public int frequency = 0;
	public String Account = "";
	public String mInfoStr = "";
	public String PassWord = "";
	public String deviceid = "";
	public long eset_time = 0L;
	public JSONArray mKeyJSONs = new JSONArray();
}

/*
 * Wraps one key record from a JSON object, copying its fields into public members through JsonGet.
 * Some members take differently named fields: Level comes from getkey_id and contact_id from
 * customer_keys_id. The source object and its string form are kept as given at construction.
 */
package com.rentatec.fastkeyc.data;

import com.rentatec.fastkeyc.tools.JsonGet;

import org.json.JSONObject;

public class KeyObj
{
	public int ID = 0;
	public int BuildID = 0;
	public int Level = 0;
	public int EID = 0;
	public int customer_id = 0;
	public int contact_id = 0;
	public int degree = 0;
	public String EstateName = "";
	public String BuildName = "";
	public String keyval = "";
	public String mInfoStr = "";
	public JSONObject keydata = new JSONObject();

	public KeyObj()
	{
	}

	public KeyObj(JSONObject data)
	{
		// Keeps the same object reference it was given, so later changes made through keydata are
		// shared with the caller.
		keydata = data;
		// A snapshot taken here, so later changes to keydata or to the fields do not update it.
		mInfoStr = data.toString();
		ID = JsonGet.getInt(data, "key_id");
		EstateName = JsonGet.getUStr(data, "ename");
		BuildName = JsonGet.getUStr(data, "bname");
		BuildID = JsonGet.getInt(data, "build_id");
		keyval = JsonGet.getUStr(data, "keyval");
		EID = JsonGet.getInt(data, "estates_id");
		Level = JsonGet.getInt(data, "getkey_id");
		customer_id = JsonGet.getInt(data, "customer_id");
		contact_id = JsonGet.getInt(data, "customer_keys_id");
		degree = JsonGet.getInt(data, "degree");
	}

	public void setdegree(int degree)
	{
		// Changes only the field; keydata and mInfoStr keep the old degree.
		this.degree = degree;
	}

	public String getInfoStr()
	{
		return mInfoStr;
	}
}

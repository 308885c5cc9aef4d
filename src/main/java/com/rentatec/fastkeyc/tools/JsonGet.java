/*
 * Reads JSON fields through optString with "" as the fallback, and builds the integer and
 * URL-decoded readings on top of that string.
 */
package com.rentatec.fastkeyc.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class JsonGet {

	/**
	 * 字段的整数值, 没有时为0; 不是数字时抛出 NumberFormatException
	 */
	public static int getInt(JSONObject obj, String name) {
		String val = getStr(obj, name);
		return val.equals("") ? 0 : Integer.parseInt(val);
	}

	/**
	 * 字段的文本, 没有时为""; 嵌套的对象为其JSON文本
	 */
	public static String getStr(JSONObject obj, String name) {
		return obj.optString(name, "");
	}

	/**
	 * 服务器URL编码(UTF-8)的文本, 解码后返回
	 */
	public static String getUStr(JSONObject obj, String name) {
		try {
			// URLDecoder also turns + into a space, so "a+b%21" comes back as "a b!".
			return URLDecoder.decode(getStr(obj, name), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

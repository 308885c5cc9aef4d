/*
 * Static helpers for MD5 hex digests of bytes or UTF-8 text, and for sorting a JSON array in place
 * by an integer field read with JsonGet.
 */
package com.rentatec.fastkeyc.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Encrypt {

	/**
	 * 小写十六进制的MD5
	 */
	public static String getMD5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// b & 0xff widens the byte to 0..255, so byte -1 prints as ff and each byte gives
				// exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getMD5(String str) {
		try {
			return getMD5(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 按整数字段从大到小排序; 排的是传入的数组本身, 并返回它
	 */
	public static JSONArray sortJsonArrayByField(JSONArray array, final String field) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// b minus a sorts high first: for 3 and 5 it returns 2, putting 5 first; a missing
				// field counts as 0.
				return JsonGet.getInt(b, field) - JsonGet.getInt(a, field);
			}
		});
		for (int i = 0; i < list.size(); i++) {
			// Overwrites each slot, which reorders the caller's array.
			array.put(i, list.get(i));
		}
		return array;
	}
}

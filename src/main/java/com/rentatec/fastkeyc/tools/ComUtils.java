/*
 * Holds one static check; a string of only spaces is not empty here.
 */
package com.rentatec.fastkeyc.tools;

public class ComUtils {

	/**
	 * null 或 "" 为空
	 */
	public static boolean StrIsEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

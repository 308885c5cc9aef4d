package com.rentatec.fastkeyc.tools;

public class Validate {

	/**
	 * 大陆手机号码: 11位, 1开头, 第二位3到9
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches() must cover the whole string, so 12800138000 fails on its second digit.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}

/*
 * Checks that a number is 1, a digit 3–9, then nine digits.
 */
package com.talrivex.dongben.util;

public class ValidateUtil {

	/**
	 * 手机号码：11位数字，以13-19开头
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}

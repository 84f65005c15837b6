package com.talrivex.dongben.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final String NUMBERS = "零一二三四五六七八九";

	/**
	 * True when a QQ client of version 4.6 or later is installed (needed to share to QQ).
	 */
	public static boolean isValid(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			String[] version = info.versionName.split("\\.");
			int major = Integer.parseInt(version[0]);
			int minor = version.length > 1 ? Integer.parseInt(version[1]) : 0;
			return major > 4 || (major == 4 && minor >= 6);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A number from 0 to 99 in Chinese numerals: 1 gives 一, 12 gives 十二, 20 gives 二十.
	 */
	public static String formatInteger(int number) {
		if (number < 10) {
			return String.valueOf(NUMBERS.charAt(number));
		}
		int tens = number / 10;
		int units = number % 10;
		return (tens > 1 ? String.valueOf(NUMBERS.charAt(tens)) : "") + "十"
				+ (units > 0 ? String.valueOf(NUMBERS.charAt(units)) : "");
	}

	/**
	 * A date such as "2015/3/8 14:05:00" or "2015-03-08" as "2015年3月8日"; other text is returned
	 * unchanged.
	 */
	public static String formatDateToChinese(String date) {
		if (date == null) {
			return "";
		}
		Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(date);
		if (!m.find()) {
			return date;
		}
		return m.group(1) + "年" + Integer.parseInt(m.group(2)) + "月" + Integer.parseInt(m.group(3)) + "日";
	}
}

package com.talrivex.dongben.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 字符串工具类。preferences.StringUtil hands on to this class.
 */
public class StringUtil {

	/**
	 * True for null or "" (text of spaces is not empty).
	 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when str contains key, ignoring letter case; false when either is null.
	 */
	public static boolean isStrInString(String str, String key) {
		return str != null && key != null && str.toLowerCase().contains(key.toLowerCase());
	}

	/**
	 * True when str starts with key, ignoring letter case; false when either is null.
	 */
	public static boolean isStrInStringStart(String str, String key) {
		return str != null && key != null && str.toLowerCase().startsWith(key.toLowerCase());
	}

	/**
	 * Doubles single quotes so the value can stand between quotes in SQL; null becomes "".
	 */
	public static String formatSqlInfo(String str) {
		return str == null ? "" : str.replace("'", "''");
	}

	/**
	 * The server keeps no separate thumbnail, so the picture's own URL is its thumbnail.
	 */
	public static String formatThumbImgUrl(String url) {
		return url;
	}

	/**
	 * Value of key in a "&key=value&key2=value2" payload, "" when the key is absent.
	 */
	public static String extract(String key, String src) {
		int start = ("&" + src).indexOf("&" + key + "=");
		if (start < 0) {
			return "";
		}
		start += key.length() + 1;
		int end = src.indexOf('&', start);
		return end < 0 ? src.substring(start) : src.substring(start, end);
	}

	/**
	 * GZIP of the text's UTF-8 bytes.
	 */
	public static byte[] compress(String str) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("UTF-8"));
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * Inverse of compress.
	 */
	public static String uncompress(byte[] bytes) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = gzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		gzip.close();
		return out.toString("UTF-8");
	}
}

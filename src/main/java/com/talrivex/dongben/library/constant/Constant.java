/*
 * Holds app-wide constants: an image request code, the "True" and "False" strings, a network error
 * message and the database version.
 */
package com.talrivex.dongben.library.constant;

public class Constant {

	/**
	 * 图片请求码
	 */
	public static final int REQUEST_CODE_RESULT_IMAGE = 2002;

	public final static String TRUE = "True";
	public final static String FALSE = "False";

	public static String NETWORK_IS_NOT_ENOUGH = "网络出错啦";

	public static final int database_version = 1;

	public Constant() {

	}

}

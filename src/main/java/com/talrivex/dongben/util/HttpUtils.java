package com.talrivex.dongben.util;

import com.talrivex.dongben.constant.Constant;

import java.util.Map;

/**
 * HTTP of the older program's web service (Constant.URL). A failed request gives "".
 */
public class HttpUtils {

	/**
	 * GETs url and returns the body.
	 */
	public static String httpRequest(String url) {
		String result = HttpUtils_2.httpRequest(url);
		return result == null ? "" : result;
	}

	/**
	 * POSTs params as a form to the web service's method and returns the body.
	 */
	public static String sendPostMessage(Map<String, String> params, String method) {
		String result = HttpUtils_2.connect(Constant.URL + method, params);
		return result == null ? "" : result;
	}
}

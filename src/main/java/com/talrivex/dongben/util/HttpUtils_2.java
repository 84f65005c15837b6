package com.talrivex.dongben.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the web-service managers. Requests and answers are UTF-8 unless the answer names
 * another charset. A failed request gives null.
 */
public class HttpUtils_2 {

	private static final int TIME_OUT = 30000;

	/**
	 * POSTs params as a form to url and returns the body.
	 */
	public static String connect(String url, Map<String, String> params) {
		return connectByTimeOut(url, params, TIME_OUT);
	}

	/**
	 * connect with the given connect and read timeout in milliseconds.
	 */
	public static String connectByTimeOut(String url, Map<String, String> params, int timeOut) {
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = open(url, null, timeOut);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
			return read(conn)[0];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GETs url and returns the body.
	 */
	public static String httpRequest(String url) {
		String[] result = httpRequestForCookie(url);
		return result == null ? null : result[0];
	}

	/**
	 * GETs url; returns the body and the cookies the site set ("name=value; name2=value2").
	 */
	public static String[] httpRequestForCookie(String url) {
		try {
			return read(open(url, null, TIME_OUT));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GETs url sending the cookies that httpRequestForCookie returned; returns the body.
	 */
	public static String httpRequestByCookie(String url, String cookie) {
		try {
			return read(open(url, cookie, TIME_OUT))[0];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Downloads the picture at url into the app's file fileName; a failed download leaves the file
	 * as it was.
	 */
	public static void storeBitmapToFile(Context context, String url, String fileName) {
		try {
			HttpURLConnection conn = open(url, null, TIME_OUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			byte[] bytes = readBytes(conn.getInputStream());
			File file = new File(context.getFilesDir(), fileName);
			File tmp = new File(context.getFilesDir(), fileName + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			boolean written = false;
			try {
				out.write(bytes);
				out.close();
				written = tmp.renameTo(file);
			} finally {
				if (!written) {
					tmp.delete();
				}
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The picture stored by storeBitmapToFile, or null when there is none.
	 */
	public static Bitmap getBitmapFromFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private static HttpURLConnection open(String url, String cookie, int timeOut) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeOut);
		conn.setReadTimeout(timeOut);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/**
	 * Body and cookies of a successful answer; throws on any other status.
	 */
	private static String[] read(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode() + " " + conn.getURL());
		}
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		String body = new String(readBytes(conn.getInputStream()), charset);
		StringBuilder cookies = new StringBuilder();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String setCookie : header.getValue()) {
					cookies.append(cookies.length() > 0 ? "; " : "").append(setCookie.split(";")[0].trim());
				}
			}
		}
		conn.disconnect();
		return new String[] { body, cookies.toString() };
	}

	private static byte[] readBytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

// Stand-in for xUtils' HttpUtils (com.lidroid.xutils): send() makes the real HTTP request through
// HttpURLConnection on a worker thread (POST sends the RequestParams as a UTF-8 form, GET appends them to the
// URL) and calls the callback on the main thread: onSuccess with the body text for a 2xx answer, otherwise
// onFailure with the status code (0 when nothing answered) and the reason.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final int TIMEOUT_MS = 15000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, unlike xUtils, whose send returns an HttpHandler that the caller can keep
	 * to cancel the request; here a request once started always runs to its callback.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String text;
				Exception error = null;
				try {
					String form = params == null ? "" : params.toFormText();
					boolean post = method == HttpRequest.HttpMethod.POST;
					String target = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setRequestMethod(method.name());
					if (post) {
						byte[] body = form.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					text = in == null ? "" : read(in);
					if (code < 200 || code >= 300) {
						text = code + " " + conn.getResponseMessage();
					}
					conn.disconnect();
				} catch (IOException e) {
					error = e;
					text = e.toString();
				}
				deliver(callBack, code, text, error);
			}
		});
	}

	private <T> void deliver(final RequestCallBack<T> callBack, final int code, final String text, final Exception error) {
		mainHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (error == null && code >= 200 && code < 300) {
					callBack.onSuccess(new ResponseInfo<T>((T) text, code));
				} else {
					// The HttpException built here holds no status code of its own, unlike xUtils,
					// whose HttpException carries one; the code reaches the callback only inside
					// text.
					callBack.onFailure(new HttpException(text, error), text);
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}

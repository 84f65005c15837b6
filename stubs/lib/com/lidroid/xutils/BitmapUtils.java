// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils): display() loads the picture at a URL (http, https, file)
// or a file path on a worker thread, decodes it and shows it on the main thread: as the image of an ImageView,
// as the background of any other view. Decoded pictures are kept in a memory cache; when a view is given a new
// picture before the old one arrives, the old one is dropped. A picture that can't be had leaves the view as it was.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void display(final View container, final String uri) {
		if (uri == null || uri.length() == 0) {
			return;
		}
		Bitmap cached = CACHE.get(uri);
		synchronized (PENDING) {
			PENDING.put(container, uri);
		}
		if (cached != null) {
			show(container, uri, cached);
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				CACHE.put(uri, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						show(container, uri, bitmap);
					}
				});
			}
		});
	}

	private void show(View container, String uri, Bitmap bitmap) {
		synchronized (PENDING) {
			if (!uri.equals(PENDING.get(container))) {
				return;
			}
			PENDING.remove(container);
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static Bitmap load(String uri) {
		InputStream in = null;
		try {
			if (uri.contains("://")) {
				URLConnection conn = new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri);
			}
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w("BitmapUtils", "no picture at " + uri + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}

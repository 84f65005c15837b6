// Stand-in for AMap's Inputtips (com.amap.api.services.help): place suggestions for typed words, handed on to
// android.location.Geocoder. requestInputtipsAsyn looks the words up (with the query's city after them) off the
// main thread and tells the listener on the main thread: code 1000 with one Tip per address found (named by the
// address's feature name, else its first line, and its point), or ERROR_NO_GEOCODER / ERROR_GEOCODER with an empty list.
// All AMap stand-ins ask the one Geocoder that geocoder() gives, which a Robolectric test can feed
// (shadowOf(Inputtips.geocoder(context)).setFromLocation(addresses)).
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Inputtips {
	private static final int SUCCESS = 1000;
	private static final int ERROR_NO_GEOCODER = 1901;
	private static final int ERROR_GEOCODER = 1902;
	private static final int MAX_TIPS = 10;
	private static Geocoder geocoder;

	private final Context context;
	private final InputtipsQuery query;
	private InputtipsListener listener;

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	public Inputtips(Context context, InputtipsQuery query) {
		this.context = context;
		this.query = query;
	}

	public static synchronized Geocoder geocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		return geocoder;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtipsAsyn() {
		final String words = query.city == null || query.city.length() == 0 ? query.keyword
				: query.keyword + " " + query.city;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("Inputtips") {
			@Override
			public void run() {
				final List<Tip> tips = new ArrayList<Tip>();
				int code = SUCCESS;
				if (!Geocoder.isPresent()) {
					code = ERROR_NO_GEOCODER;
				} else {
					try {
						for (Address a : findAddresses(words)) {
							String name = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
							if (name != null) {
								tips.add(new Tip(name, a.hasLatitude() && a.hasLongitude()
										? new LatLonPoint(a.getLatitude(), a.getLongitude()) : null));
							}
						}
					} catch (IOException e) {
						code = ERROR_GEOCODER;
					}
				}
				final int rCode = code;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetInputtips(tips, rCode);
						}
					}
				});
			}
		}.start();
	}

	private List<Address> findAddresses(String words) throws IOException {
		Geocoder g = geocoder(context);
		if (Build.VERSION.SDK_INT < 33) {
			List<Address> found = g.getFromLocationName(words, MAX_TIPS);
			return found == null ? Collections.<Address> emptyList() : found;
		}
		final List<Address> found = new ArrayList<Address>();
		final String[] error = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		g.getFromLocationName(words, MAX_TIPS, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				found.addAll(addresses);
				done.countDown();
			}

			@Override
			public void onError(String errorMessage) {
				error[0] = String.valueOf(errorMessage);
				done.countDown();
			}
		});
		try {
			if (!done.await(15, TimeUnit.SECONDS)) {
				throw new IOException("the geocoder did not answer");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (error[0] != null) {
			throw new IOException(error[0]);
		}
		return found;
	}
}

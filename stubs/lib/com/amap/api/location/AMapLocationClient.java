// Stand-in for AMap's AMapLocationClient (com.amap.api.location): locating handed on to
// android.location.LocationManager (which a Robolectric test feeds through ShadowLocationManager). startLocation
// takes the GPS provider if it is on, else the network one; reports the provider's last known location at once
// when the cache is enabled, then each new location, on the main thread, with its address looked up by the
// Geocoder (Inputtips.geocoder) when the option asks for it. Once-mode stops after the first report. With no
// provider on, or no permission, the listener gets a location with ERROR_NO_PROVIDER or ERROR_NO_PERMISSION.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.help.Inputtips;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
	private static final int ERROR_NO_PROVIDER = 1;
	private static final int ERROR_NO_PERMISSION = 2;

	private final Context context;
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean running;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void startLocation() {
		stopLocation();
		String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
		if (provider == null) {
			fail(ERROR_NO_PROVIDER);
			return;
		}
		running = true;
		try {
			final Location last = option.cacheEnabled ? manager.getLastKnownLocation(provider) : null;
			if (last != null) {
				main.post(new Runnable() {
					@Override
					public void run() {
						report(last);
					}
				});
				if (option.once) {
					return;
				}
			}
			manager.requestLocationUpdates(provider, option.once ? 0 : option.interval, 0, updates, Looper.getMainLooper());
		} catch (SecurityException e) {
			running = false;
			fail(ERROR_NO_PERMISSION);
		}
	}

	public void stopLocation() {
		running = false;
		manager.removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void report(Location location) {
		if (!running) {
			return;
		}
		if (option.once) {
			stopLocation();
		}
		AMapLocation result = new AMapLocation(location);
		if (option.needAddress) {
			try {
				List<Address> found = Inputtips.geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					result.setAddress(found.get(0));
				}
			} catch (IOException | IllegalArgumentException e) {
				Log.w("AMapLocationClient", "no address for " + location + ": " + e);
			}
		}
		if (listener != null) {
			listener.onLocationChanged(result);
		}
	}

	private void fail(final int errorCode) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(new AMapLocation(errorCode));
				}
			}
		});
	}
}

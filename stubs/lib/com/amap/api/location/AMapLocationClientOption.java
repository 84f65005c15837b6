// Stand-in for AMap's AMapLocationClientOption (com.amap.api.location): how AMapLocationClient locates.
package com.amap.api.location;

public class AMapLocationClientOption {
	boolean needAddress = true;
	boolean cacheEnabled = true;
	boolean once;
	long interval = 2000;

	/** Only high accuracy exists here: the client takes the best location provider that is on. */
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(AMapLocationMode mode) {
	}

	/** Whether each location comes with its address, looked up by the Geocoder. */
	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** Whether the provider's last known location is reported at once on start. */
	public void setLocationCacheEnable(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public void setOnceLocation(boolean once) {
		this.once = once;
	}

	/** Milliseconds between locations when not once. */
	public void setInterval(long interval) {
		this.interval = interval;
	}
}

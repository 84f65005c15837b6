/*
 * Gets a high-accuracy AMap location fix with address details, either once or repeatedly. The
 * constructor configures the client. startLocation registers mBDLocationListener and starts the
 * client. Each result is condensed into a short address and passed to the two doOperation hooks,
 * which subclasses override to use the data. In one-shot mode the hooks stop the client after a
 * result arrives, and destroyLocation releases the client.
 */
package com.talrivex.dongben.util;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationUtil {
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private int mTimeSpan = 0;//时间间隔，0表示不重复获取

	/**
	 * 设置时间间隔，重复获取位置信息
	 */
	public void setTimeSpan(int timeSpan) {
		mTimeSpan = timeSpan;
	}

	public LocationUtil(Context context) {
		initAMapLocation(context, 0);
	}

	private void initAMapLocation(Context context, int timeSpan) {
		locationClient = new AMapLocationClient(context);
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true);
		locationOption.setLocationCacheEnable(true);

	}

	/**
	 * Both overloads stop the client in one-shot mode, so an override that skips calling super
	 * keeps updates running.
	 */
	protected void doOperation(double longitude, double latitude, String detailPoiAddr) {

		if (mTimeSpan == 0) {
			stopLocation();
		}
	}

	protected void doOperation(String province, String city, String district, double longitude, double latitude) {

		if (mTimeSpan == 0) {
			stopLocation();
		}
	}

	/**
	 * mTimeSpan is only read here, so setTimeSpan must be called before startLocation; zero
	 * requests a single fix and any other value repeated fixes at that interval.
	 */
	public void startLocation() {
		if (locationClient != null) {
			if (locationOption != null) {
				if (mTimeSpan == 0) {
					locationOption.setOnceLocation(true);
				} else {
					locationOption.setOnceLocation(false);
					locationOption.setInterval(mTimeSpan);
				}
			}
			locationClient.setLocationOption(locationOption);
			locationClient.setLocationListener(mBDLocationListener);
			locationClient.startLocation();
		}
	}

	public void stopLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(mBDLocationListener);
			locationClient.stopLocation();
		}
	}

	/**
	 * After this, startLocation and stopLocation do nothing, because both check the client for
	 * null.
	 */
	public void destroyLocation() {
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	private AMapLocationListener mBDLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (null == location) {
				doOperation(0, 0, "");
			} else {
				if (location.getErrorCode() == 0) {
					String district = location.getDistrict();
					String street = location.getStreet();
					String streetNum = location.getStreetNum();
					String poiStr = location.getPoiName();
					// Joins the non-empty parts with "·" and trims a trailing separator, e.g.
					// district A, street B, number 12, no POI gives "A·B12·" and then "A·B12".
					String addressStr =
							(TextUtils.isEmpty(district) ? "" : (district + "·")) +
							(TextUtils.isEmpty(street) ? "" : (street + (TextUtils.isEmpty(streetNum) ? "" : streetNum) + "·")) +
							(TextUtils.isEmpty(poiStr) ? "" : poiStr);
					if (addressStr.endsWith("·")) {
						addressStr = addressStr.substring(0, addressStr.length() - 1);
					}
					if (TextUtils.isEmpty(addressStr)) {
						addressStr = location.getAddress();
					}
					// On a successful fix both overloads run; a null location or an error code
					// reaches only this overload, with zeros and an empty address.
					doOperation(location.getLongitude(), location.getLatitude(), addressStr);
					doOperation(
							location.getProvince(),
							location.getCity(),
							location.getDistrict(),
							location.getLongitude(),
							location.getLatitude()
					);
				} else {
					doOperation(0, 0, "");
				}
			}
		}
	};
}

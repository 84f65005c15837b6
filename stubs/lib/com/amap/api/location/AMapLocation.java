// Stand-in for AMap's AMapLocation (com.amap.api.location): a location from android.location with its error code
// (0 = located) and the parts of its address that the Geocoder found ("" where none).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
	private int errorCode;
	private String province = "", city = "", district = "", street = "", streetNum = "", poiName = "", address = "";

	AMapLocation(Location location) {
		super(location);
	}

	AMapLocation(int errorCode) {
		super("none");
		this.errorCode = errorCode;
	}

	void setAddress(Address a) {
		province = text(a.getAdminArea());
		city = text(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
		district = text(a.getSubLocality());
		street = text(a.getThoroughfare());
		streetNum = text(a.getSubThoroughfare());
		poiName = text(a.getFeatureName());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			sb.append(i > 0 ? " " : "").append(text(a.getAddressLine(i)));
		}
		address = sb.toString();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getAddress() {
		return address;
	}
}

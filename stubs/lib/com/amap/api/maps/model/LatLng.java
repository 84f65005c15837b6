// Stand-in for AMap's LatLng (com.amap.api.maps.model): a point, latitude first; the stand-in map draws none.
package com.amap.api.maps.model;

public class LatLng {

	public LatLng(double latitude, double longitude) {
	}
}

// Stand-in for AMap's MarkerOptions (com.amap.api.maps.model): a marker to add to the map, which draws nothing.
package com.amap.api.maps.model;

public class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions zIndex(float zIndex) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}

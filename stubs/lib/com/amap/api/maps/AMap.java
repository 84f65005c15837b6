// Stand-in for AMap's AMap (com.amap.api.maps): the map of a MapView. It accepts markers and camera moves and,
// with no map engine here, draws nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.MarkerOptions;

public class AMap {

	AMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void addMarker(MarkerOptions options) {
	}

	public void clear() {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update) {
	}
}

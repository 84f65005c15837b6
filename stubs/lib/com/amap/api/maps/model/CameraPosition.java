// Stand-in for AMap's CameraPosition (com.amap.api.maps.model): where the map camera looks.
package com.amap.api.maps.model;

public class CameraPosition {

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
	}
}

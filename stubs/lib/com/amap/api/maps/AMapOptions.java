// Stand-in for AMap's AMapOptions (com.amap.api.maps): the map's controls; the stand-in map draws none.
package com.amap.api.maps;

public class AMapOptions {

	public AMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public AMapOptions scaleControlsEnabled(boolean enabled) {
		return this;
	}
}

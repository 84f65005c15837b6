// Stand-in for AMap's Tip (com.amap.api.services.help): one place that matches the typed words, with its point when
// the Geocoder gave one (else null).
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
	private final String name;
	private final LatLonPoint point;

	Tip(String name, LatLonPoint point) {
		this.name = name;
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}

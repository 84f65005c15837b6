// Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model): a marker's picture.
package com.amap.api.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

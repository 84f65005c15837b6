// Stand-in for AMap's CameraUpdate (com.amap.api.maps): a camera move for AMap.moveCamera/animateCamera.
package com.amap.api.maps;

public class CameraUpdate {

	CameraUpdate() {
	}
}

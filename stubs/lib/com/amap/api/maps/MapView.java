// Stand-in for AMap's MapView (com.amap.api.maps): AMap's map engine (native tiles from AMap's servers) isn't
// rebuilt here. This view takes its place in the layout, follows the activity's life cycle calls and draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap();

	public MapView(Context context, AMapOptions options) {
		super(context);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}

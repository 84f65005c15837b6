package com.talrivex.dongben.util;

import android.content.Context;

/**
 * dp/px/sp conversions by the screen's density. preferences.DensityUtil hands on to this class.
 */
public class DensityUtil {

	/**
	 * dp to pixels, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Pixels to sp, for TextView.setTextSize(float).
	 */
	public static float px2sp(Context context, float pxValue) {
		return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
	}
}

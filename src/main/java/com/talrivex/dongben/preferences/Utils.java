package com.talrivex.dongben.preferences;

import android.content.Context;

import java.util.Date;

/**
 * Time stamps of the server are Unix milliseconds, like the device's clock.
 */
public class Utils {

	/**
	 * The date of a server time stamp.
	 */
	public static Date getDateOfSerVer(long serverStamp) {
		return new Date(serverStamp);
	}

	/**
	 * The server time stamp of a device time in milliseconds (inverse of getDateOfSerVer).
	 */
	public static long getDateStampOfServer(long localMillis) {
		return localMillis;
	}

	/**
	 * Height of the status bar in pixels, 0 when unknown.
	 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}

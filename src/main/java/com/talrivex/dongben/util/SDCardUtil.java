/*
 * Reports whether external storage is mounted; a read-only mount has a different state, so it
 * returns false.
 */
package com.talrivex.dongben.util;

import android.os.Environment;

public class SDCardUtil {

	public static boolean hasSDcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}

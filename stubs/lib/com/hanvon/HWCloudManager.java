// Stand-in for Hanvon's cloud card recognition (com.hanvon.HWCloudManager). There is no recognition service
// here: cardLanguage reads no card and answers null (no result), so the caller shows nothing.
package com.hanvon;

import android.content.Context;
import android.util.Log;

public class HWCloudManager {

	public HWCloudManager(Context context, String apiKey) {
	}

	public String cardLanguage(String language, String picPath) {
		Log.w("HWCloudManager", "no card recognition service here: " + picPath + " not read");
		return null;
	}
}

// Stand-in for XG push's XGPushConfig (com.tencent.android.tpush): the device token that registration gives is
// kept in the app's own preferences ("xg_push", key "token"); "" until XGPushManager.registerPush has run.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}

	public static String getToken(Context context) {
		return prefs(context).getString("token", "");
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
	}
}

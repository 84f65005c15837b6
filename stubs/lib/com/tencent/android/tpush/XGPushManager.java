// Stand-in for XG push's XGPushManager (com.tencent.android.tpush). There is no push server here: registration
// gives this install a device token (40 random hex digits, made once and kept by XGPushConfig), answers the
// callback with it at once, and sends the "register" result broadcast to the app's receiver (see
// XGPushBaseReceiver for the broadcasts). Pushes themselves arrive as broadcasts.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

public class XGPushManager {
	/** getServiceStatus: not registered yet. */
	private static final int STATUS_UNREGISTERED = 0;
	/** getServiceStatus: registered, pushes can arrive. */
	private static final int STATUS_RUNNING = 1;

	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if (token.length() == 0) {
			byte[] b = new byte[20];
			new SecureRandom().nextBytes(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			token = sb.toString();
			XGPushConfig.prefs(context).edit().putString("token", token).commit();
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
		Intent result = new Intent(XGPushBaseReceiver.ACTION_RESULT);
		result.setPackage(context.getPackageName());
		result.putExtra("type", "register");
		result.putExtra("code", XGPushBaseReceiver.SUCCESS);
		result.putExtra("token", token);
		context.sendBroadcast(result);
	}

	public static int getServiceStatus(Context context) {
		return XGPushConfig.getToken(context).length() == 0 ? STATUS_UNREGISTERED : STATUS_RUNNING;
	}

	/** Nothing to start: with a token, pushes already arrive as broadcasts. */
	public static void startPushService(Context context) {
	}
}

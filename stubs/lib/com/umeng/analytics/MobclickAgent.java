// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): there is no analytics service here, so an
// event is recorded nowhere; it is only written to the debug log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event not recorded (no analytics service): " + eventId);
	}
}

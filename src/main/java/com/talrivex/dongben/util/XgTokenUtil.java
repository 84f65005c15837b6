/*
 * Registers the device with the XG push service and stores the returned token in Preferences. The
 * outcome goes to an optional Handler as message 1 on success or 0 on failure. startPushService
 * calls startPushService unless the status is 2 or 0; for those statuses it registers again with
 * no Handler.
 */
package com.talrivex.dongben.util;

import android.content.Context;
import android.os.Handler;

import com.talrivex.dongben.preferences.Preferences;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XgTokenUtil {
	public static void buildXGToken(final Context context, final Handler handler) {
		XGPushConfig.enableDebug(context, false);
		XGPushManager.registerPush(context, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object arg0, int arg1) {
				// The token is read from XGPushConfig after registration succeeds, rather than
				// taken from the callback arguments.
				String deviceToken = XGPushConfig.getToken(context);
				new Preferences(context).setXGToken(deviceToken);
				if(handler != null){
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFail(Object arg0, int arg1, String arg2) {
				if(handler != null){
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	public static void startPushService(Context context) {
		int status = XGPushManager.getServiceStatus(context);
		if (status != 2 && status != 0) {
			XGPushManager.startPushService(context);
		} else {
			buildXGToken(context, null);
		}
	}
}

// Stand-in for XG push's receiver base class (com.tencent.android.tpush.XGPushBaseReceiver). There is no push
// service here: a push is delivered to the app as a broadcast, which a test (or a person, `adb shell am broadcast`)
// sends, and this base class hands each one to the app's callbacks. The app's subclass must be registered in the
// manifest for both actions.
//
// A push message (-> onTextMessage):
//   action  com.tencent.android.tpush.PUSH
//   extras  "custom_content" (String: the JSON the app reads,
//           e.g. {"notice_id":"12"}, {"wages_id":"5","book_id":"3","years":"2024","AlertStr":"..."}, {"remind_id":"7"})
// A result of the push service (-> the other callbacks), chosen by the extra "type":
//   action  com.tencent.android.tpush.RESULT
//   "type" = "register"   -> onRegisterResult(code, token)    extras "code" (int, 0 = SUCCESS), "token"
//            "unregister" -> onUnregisterResult(code)
//            "set_tag"    -> onSetTagResult(code, tag)       extras "code", "tag"
//            "delete_tag" -> onDeleteTagResult(code, tag)
//            "clicked"    -> onNotifactionClickedResult       extras "action_type" (int: 0 clicked, 2 deleted),
//                                                             "title", "content", "custom_content"
//            "shown"      -> onNotifactionShowedResult
// XGPushManager.registerPush sends the "register" result itself.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;
	public static final String ACTION_PUSH = "com.tencent.android.tpush.PUSH";
	public static final String ACTION_RESULT = "com.tencent.android.tpush.RESULT";

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String custom = intent.getStringExtra("custom_content");
		if (ACTION_PUSH.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(custom));
			return;
		}
		if (!ACTION_RESULT.equals(intent.getAction())) {
			return;
		}
		String type = String.valueOf(intent.getStringExtra("type"));
		int code = intent.getIntExtra("code", SUCCESS);
		String tag = intent.getStringExtra("tag");
		if (type.equals("register")) {
			onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra("token")));
		} else if (type.equals("unregister")) {
			onUnregisterResult(context, code);
		} else if (type.equals("set_tag")) {
			onSetTagResult(context, code, tag);
		} else if (type.equals("delete_tag")) {
			onDeleteTagResult(context, code, tag);
		} else if (type.equals("clicked")) {
			onNotifactionClickedResult(context, new XGPushClickedResult(
					intent.getIntExtra("action_type", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE), title, content, custom));
		} else if (type.equals("shown")) {
			onNotifactionShowedResult(context, new XGPushShowedResult());
		}
	}
}

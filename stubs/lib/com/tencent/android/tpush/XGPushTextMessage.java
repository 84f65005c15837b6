// Stand-in for XG push's XGPushTextMessage (com.tencent.android.tpush): a push message as XGPushBaseReceiver
// read it from the broadcast.
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String customContent;

	XGPushTextMessage(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}

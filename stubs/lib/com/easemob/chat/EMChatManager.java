// Stand-in for Easemob's EMChatManager (com.easemob.chat): chat through Easemob's servers, which this machine
// can't reach (and the app never logs in to). sendMessage marks the message failed and tells the callback so at
// once.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	/** The code onError hears: no chat server. */
	private static final int ERROR_NO_SERVER = -1;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.status = EMMessage.Status.FAIL;
		if (callback != null) {
			callback.onError(ERROR_NO_SERVER, "no chat server here: the message was not sent");
		}
	}
}

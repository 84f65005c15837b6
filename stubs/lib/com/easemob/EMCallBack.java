// Stand-in for Easemob's EMCallBack (com.easemob): hears how sending a chat message ended.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}

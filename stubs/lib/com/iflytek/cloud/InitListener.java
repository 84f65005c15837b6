// Stand-in for iFlytek's InitListener (com.iflytek.cloud): hears how an engine's start-up ended.
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}

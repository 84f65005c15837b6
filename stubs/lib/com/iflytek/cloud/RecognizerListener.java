// Stand-in for iFlytek's RecognizerListener (com.iflytek.cloud): hears a recognition session.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

	void onVolumeChanged(int volume);

	void onResult(RecognizerResult result, boolean isLast);

	void onEndOfSpeech();

	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

// Stand-in for iFlytek's SynthesizerListener (com.iflytek.cloud): hears a speech synthesis session.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

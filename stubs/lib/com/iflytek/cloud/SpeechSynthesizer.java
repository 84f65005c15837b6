// Stand-in for iFlytek's SpeechSynthesizer (com.iflytek.cloud): speech synthesis by iFlytek's cloud, which this
// machine can't reach. Start-up reports ErrorCode.ERROR_NO_ENGINE to the InitListener (on the main thread), and
// startSpeaking answers the same code at once, saying nothing.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.ERROR_NO_ENGINE);
				}
			});
		}
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		return ErrorCode.ERROR_NO_ENGINE;
	}

	public void stopSpeaking() {
	}

	public boolean destroy() {
		return true;
	}
}

// Stand-in for iFlytek's SpeechRecognizer (com.iflytek.cloud): speech recognition by iFlytek's cloud, which this
// machine can't reach. Start-up reports ErrorCode.ERROR_NO_ENGINE to the InitListener (on the main thread), and
// building a grammar or listening answers the same code at once, with no result.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.ERROR_NO_ENGINE);
				}
			});
		}
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int buildGrammar(String grammarType, String grammarContent, GrammarListener listener) {
		return ErrorCode.ERROR_NO_ENGINE;
	}

	public int startListening(RecognizerListener listener) {
		return ErrorCode.ERROR_NO_ENGINE;
	}

	public void cancel() {
	}

	public boolean destroy() {
		return true;
	}
}

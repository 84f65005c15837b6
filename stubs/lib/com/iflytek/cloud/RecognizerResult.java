// Stand-in for iFlytek's RecognizerResult (com.iflytek.cloud): a recognition result as text. The stand-in engine
// never produces one.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}

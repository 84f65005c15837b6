// Stand-in for iFlytek's SpeechError (com.iflytek.cloud): an error code and its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
	}
}

// Stand-in for iFlytek's SpeechConstant (com.iflytek.cloud): the names of the engine parameters.
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String ENGINE_TYPE = "engine_type";
	public static final String RESULT_TYPE = "result_type";
	public static final String TEXT_ENCODING = "text_encoding";
	public static final String CLOUD_GRAMMAR = "cloud_grammar";
	public static final String VOICE_NAME = "voice_name";
	public static final String SPEED = "speed";
	public static final String PITCH = "pitch";
	public static final String VOLUME = "volume";
	public static final String STREAM_TYPE = "stream_type";
}

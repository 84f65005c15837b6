// Stand-in for iFlytek's speech ErrorCode (com.iflytek.cloud): the codes the stand-in speech engine answers with.
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/** What every call of the stand-in answers: no speech engine on this machine. */
	static final int ERROR_NO_ENGINE = 20999;
}

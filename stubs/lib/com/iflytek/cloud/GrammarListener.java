// Stand-in for iFlytek's GrammarListener (com.iflytek.cloud): hears the id of a built grammar, or the error.
package com.iflytek.cloud;

public interface GrammarListener {

	void onBuildFinish(String grammarId, SpeechError error);
}

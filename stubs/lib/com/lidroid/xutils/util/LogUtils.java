// Stand-in for xUtils' LogUtils (com.lidroid.xutils.util): debug lines go to android.util.Log, tagged with the
// calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String tag = caller.getClassName();
		Log.d(tag.substring(tag.lastIndexOf('.') + 1), content);
	}
}

// Stand-in for ShareSDK (cn.sharesdk.framework): social sharing through the WeChat and QQ apps, which this
// machine does not have. getPlatform gives a Platform that reports no client and fails every share.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}

/*
 * Opens the web screen with the two extras the login screen passes, then checks the title bar and
 * the URL handed to the WebView. It then takes the Java object registered under the script name
 * "dongben_android". Reflection lists the bridge's public methods, and the test confirms that each
 * of the two it calls carries @JavascriptInterface. A WebView lets page script call only methods
 * with that annotation. The test then invokes both methods as a page would.
 */
package com.talrivex.dongben.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.ChangePhoneActivityTest;
import com.talrivex.dongben.constant.Constants;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppRunner;

/** A7: the agreement page as the login screen opens it; the page's script reaches the screen through its bridge. */
@RunWith(AppRunner.class)
public class CommonWebActivityTest {

	@Test
	public void showsThePageAndAnswersItsScript() throws Exception {
		AppSupport.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
				.putExtra("intent_bundle_key_common_web_view_url", Constants.SERVICEP)
				.putExtra("intent_bundle_key_common_web_view_title", "服务协议");
		CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
		assertEquals("服务协议", ((TextView) activity.findViewById(R.id.nav_txt_title)).getText().toString());
		WebView web = (WebView) activity.findViewById(R.id.webView);
		assertEquals(Constants.SERVICEP, shadowOf(web).getLastLoadedUrl());

		// getJavascriptInterface returns the object as it was registered, so its concrete class is
		// not known here and every call goes through reflection.
		Object bridge = shadowOf(web).getJavascriptInterface("dongben_android");
		for (String method : new String[] { "clickOnBack", "showDialog" }) {
			for (Method m : bridge.getClass().getMethods()) {
				if (m.getName().equals(method)) {
					assertTrue(method, m.isAnnotationPresent(JavascriptInterface.class));
				}
			}
		}
		// showDialog is called before clickOnBack because clickOnBack is expected to finish the
		// activity, and the dialog check needs the screen still running.
		bridge.getClass().getMethod("showDialog", String.class).invoke(bridge, "已收藏");
		AppSupport.waitUntil("the dialog", () -> "已收藏".equals(ChangePhoneActivityTest.dialogText()));
		bridge.getClass().getMethod("clickOnBack").invoke(bridge);
		AppSupport.waitUntil("the back", activity::isFinishing);
	}
}

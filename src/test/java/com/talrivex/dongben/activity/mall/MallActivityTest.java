/*
 * Checks the mall screen and the goods-share screen. The first test opens the mall as the apps tab
 * does, with the phone set as a cookie. It fetches the stub server's start and goods pages over
 * HTTP to confirm what they link to and call. It then plays the page's part by calling the dbmall
 * bridge directly: share info shows the share button and fills its intent, empty share info hides
 * the button, and closeMall finishes the screen. The second test checks that sharing to a social
 * app reports the app as missing.
 */
package com.talrivex.dongben.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.constant.Constants;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;

/** G4: the mall's pages on the host, its dbmall bridge, and sharing goods. */
@RunWith(AppRunner.class)
public class MallActivityTest {

	/**
	 * Reads a whole page from the stub server as UTF-8. Try-with-resources closes the stream even
	 * when the read throws.
	 */
	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** G4: the start page loads with the phone as a cookie; a goods page offers its goods, which are shared. */
	@Test
	public void g4ShopsAndSharesGoods() throws Exception {
		String phone = AppSupport.newPhone();
		AppSupport.login(phone);
		// as the apps tab starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallActivity.class)
				.putExtra("domainUrl", Constants.MALL_MAIN_PAGE_URL).putExtra("phone", phone);
		MallActivity activity = Robolectric.buildActivity(MallActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.wvBrowse);
		// The mall URL must point at the stub server; otherwise the cookie and page checks below
		// would reach a different host.
		assertTrue(Constants.MALL_MAIN_PAGE_URL.startsWith(AppSupport.server().baseUrl()));
		assertEquals(Constants.MALL_MAIN_PAGE_URL, shadowOf(web).getLastLoadedUrl());
		assertEquals("phone=" + phone, CookieManager.getInstance().getCookie(Constants.MALL_MAIN_PAGE_URL));
		// The start page is expected to link to goods 1001, and that goods page to call
		// getShareInfo with its id and name. These are the same values the test passes to the
		// bridge below.
		assertTrue(page(Constants.MALL_MAIN_PAGE_URL).contains("href=\"/mall/mobile/1001\""));
		assertTrue(page(Constants.MALL_MAIN_PAGE_URL + "1001").contains("dbmall.getShareInfo('1001','得力订书机','"));

		// Before any share info has arrived, a tap on the share button only gives the toast saying
		// the content is empty.
		activity.findViewById(R.id.nav_img_share).performClick();
		assertEquals("分享的内容不能为空", ShadowToast.getTextOfLatestToast());
		JavaScriptEntity dbmall = (JavaScriptEntity) shadowOf(web).getJavascriptInterface("dbmall");
		// The test calls the bridge as the goods page script would, which makes the share button
		// visible.
		dbmall.getShareInfo("1001", "得力订书机", "http://127.0.0.1/a.png");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_img_share).getVisibility());
		activity.findViewById(R.id.nav_img_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareToFriendActivity.class.getName(), share.getComponent().getClassName());
		// The share URL is the start URL with the goods id appended, and the share content is the
		// goods name.
		assertEquals(Constants.MALL_MAIN_PAGE_URL + "1001", share.getStringExtra("share_url"));
		assertEquals("得力订书机", share.getStringExtra("share_content"));

		// the start page's appBack() closes the mall
		dbmall.getShareInfo("", "", "");
		// Empty share info is expected to hide the share button again before the bridge closes the
		// mall.
		assertEquals(View.GONE, activity.findViewById(R.id.nav_img_share).getVisibility());
		dbmall.closeMall();
		assertTrue(activity.isFinishing());
	}

	/** G4: sharing from the goods share screen needs the social apps, which are not installed. */
	@Test
	public void g4ShareGoodsNeedsWechat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareMallGoodsActivity.class)
				.putExtra("shareUrl", Constants.MALL_MAIN_PAGE_URL + "1001").putExtra("shareTitle", "得力订书机")
				.putExtra("shareImgUrl", "");
		ShareMallGoodsActivity activity = Robolectric.buildActivity(ShareMallGoodsActivity.class, intent).setup().get();
		// With no such app on the device, the tap ends in the install notice rather than a share.
		activity.findViewById(R.id.iv_share_to_wemoment).performClick();
		assertEquals("请安装微信后再分享", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * An instance holds the MallActivity and forwards each page call to it. Methods marked
 * @JavascriptInterface run on the WebView's JavaScript thread.
 */
package com.talrivex.dongben.activity.mall;

import android.webkit.JavascriptInterface;

/**
 * 商城页面调用的JS接口（页面里的 window.dbmall）
 */
public class JavaScriptEntity {
	private MallActivity mActivity;

	public JavaScriptEntity(MallActivity activity) {
		mActivity = activity;
	}

	/**
	 * 商品页告诉客户端分享的内容（为空则隐藏分享按钮）
	 */
	@JavascriptInterface
	public void getShareInfo(String goodsId, String title, String imgUrl) {
		mActivity.getShareInfo(goodsId, title, imgUrl);
	}

	/**
	 * 页面的 appBack() 已在商城首页时，关闭商城
	 */
	@JavascriptInterface
	public void closeMall() {
		mActivity.finish();
	}
}

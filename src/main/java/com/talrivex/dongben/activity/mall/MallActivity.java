/*
 * Hosts the mall site in a WebView and keeps the page inside it while the address stays on the
 * same scheme, host and port; any other address goes to an outside app. When a page starts
 * loading, a one-shot Timer is set for sixty seconds. If the page does not finish in time, the
 * timer posts message 1 to mHandler, which shows the reload layer. onPageFinished cancels the
 * timer through distoryTask and records the last in-domain address in curUrl. The refresh button,
 * the back button and back() all reload that curUrl. Pages can send share details through
 * getShareInfo, and the share button sends them on to ShareToFriendActivity.
 */
package com.talrivex.dongben.activity.mall;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class MallActivity extends BaseActivity implements View.OnClickListener {
	private WebView wvBrowse;
	protected String domainUrl, curUrl;
	private Button btnResfrsh;
	// tvLoaded：加载百分比
	private TextView tvLoaded, navLeft;
	public TextView nav_img_share;
	private LinearLayout layLoading, layReLoad;
	private Timer mTimer;
	/**
	 * Sixty seconds in milliseconds: a page that has not finished by then is treated as failed by
	 * mHandler.
	 */
	private long timeout = 60 * 1000;
	private TimerTask tt;
	// 分享相关的信息
	private String shareUrl, shareTitle, shareImgUrl;

	@Override
	@SuppressLint("NewApi")
	protected void initView() {
		setContentView(R.layout.activity_mall);
		// 获取头部标题的eiview
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setVisibility(View.INVISIBLE);
		navLeft.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("办公采购");
		TextView tvRighTextView = (TextView) findViewById(R.id.nav_img_finish);
		tvRighTextView.setText("关闭");
		tvRighTextView.setOnClickListener(this);
		// 初始化分享事件
		nav_img_share = (TextView) findViewById(R.id.nav_img_share);
		nav_img_share.setText("分享");
		nav_img_share.setOnClickListener(this);

		layReLoad = (LinearLayout) findViewById(R.id.layReLoad);
		layLoading = (LinearLayout) findViewById(R.id.layLoading);
		btnResfrsh = (Button) findViewById(R.id.btnResfrsh);
		btnResfrsh.setOnClickListener(this);

		tvLoaded = (TextView) findViewById(R.id.tvLoaded);
		// 获取加载商城的webview
		wvBrowse = (WebView) findViewById(R.id.wvBrowse);

		// 滚动条相关设置
		wvBrowse.setHorizontalScrollBarEnabled(false);
		wvBrowse.setHorizontalScrollbarOverlay(false);

		wvBrowse.setVerticalScrollBarEnabled(false);
		wvBrowse.setVerticalScrollbarOverlay(false);

		wvBrowse.setScrollbarFadingEnabled(false);

		WebSettings setting = wvBrowse.getSettings();
		setting.setSavePassword(false);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(false);// 隐藏界面下方的放大缩小按钮
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setAllowFileAccess(true);
		setting.setAppCacheEnabled(true);

		setting.setAllowUniversalAccessFromFileURLs(false);
		// 可以从JS中调用Java 程序中的方法的原理
		setting.setJavaScriptEnabled(true);
		wvBrowse.addJavascriptInterface(new JavaScriptEntity(MallActivity.this),
				"dbmall");

		/**
		 * 设置HTML5 的地址定位
		 */
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setGeolocationEnabled(true);
		String dir = getApplicationContext().getDir("database", 0).getPath();
		setting.setGeolocationDatabasePath(dir);

		wvBrowse.setWebViewClient(new WebViewClient() {
			// Set to false by onReceivedError and checked and reset in onPageFinished, so one
			// failed load shows the reload layer only once.
			private boolean success = true;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link to another origin is handed to the system with ACTION_VIEW. If no app can
				// open it, the exception is only printed and the WebView stays on the current
				// page. Returning true in both branches means the WebView never loads the link by
				// itself.
				if (isSameOrigin(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				success = false;
				wvBrowse.stopLoading();
				wvBrowse.clearView();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// tt and mTimer are created only when null, so redirects that start several pages
				// during one load share one timeout. distoryTask sets both back to null when a
				// page finishes.
				if (null == tt) {
					layLoading.setVisibility(View.VISIBLE);
					layReLoad.setVisibility(View.GONE);

					tt = new TimerTask() {
						protected boolean isGoOn = true;

						@Override
						public void run() {
							// isGoOn goes false once cancel() is called, so a run that was already
							// dispatched after distoryTask posts nothing.
							if (isGoOn) {
								Message m = new Message();
								m.what = 1;
								mHandler.sendMessage(m);
								mTimer.cancel();
								mTimer.purge();
							}
						}

						@Override
						public boolean cancel() {
							isGoOn = false;
							return super.cancel();
						}
					};
				}
				if (null == mTimer) {
					mTimer = new Timer();
					mTimer.schedule(tt, timeout);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The timeout is stopped before the result is judged, so a page that finishes late
				// cannot also trigger the timeout's reload layer.
				distoryTask();
				layLoading.setVisibility(View.GONE);
				if (!success) {
					layReLoad.setVisibility(View.VISIBLE);
					success = true;
				}

				// Any address containing domainUrl becomes the new curUrl and hides the back
				// arrow. For example, finishing "<domainUrl>goods/5" sets curUrl to it, and a
				// later off-domain page then shows the arrow to return there.
				if (url.contains(domainUrl)) {
					curUrl = url;
					if (navLeft.getVisibility() == View.VISIBLE) {
						navLeft.setVisibility(View.INVISIBLE);
					}
				} else {
					navLeft.setVisibility(View.VISIBLE);
				}
			}
		});

		wvBrowse.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				tvLoaded.setText(newProgress + "%");
				super.onProgressChanged(view, newProgress);
			}
		});

		// 如果参数为空的话默认就用这个
		String mainUrl = getIntent().getStringExtra("domainUrl");
		// A missing or empty "domainUrl" extra falls back to the dongben.mall.url system property,
		// or to its built-in default.
		if (TextUtils.isEmpty(mainUrl)) {
			domainUrl = System.getProperty("dongben.mall.url", "http://mall.example/mobile/");
		} else {
			domainUrl = mainUrl;
		}

		curUrl = domainUrl;
		// The cookie is set before the first loadUrl so that the first request already carries it.
		synCookies(this, curUrl);
		wvBrowse.loadUrl(curUrl);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		distoryTask();
		// Drops a timeout message already queued, so the handler does not touch views after the
		// activity is destroyed.
		mHandler.removeMessages(1);
		super.onDestroy();
	}

	private boolean isSameOrigin(String url) {
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(domainUrl);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnResfrsh:
			if (!TextUtils.isEmpty(curUrl)) {
				wvBrowse.loadUrl(curUrl);
			} else {
				wvBrowse.loadUrl(domainUrl);
			}
			break;
		case R.id.nav_img_back:
			if (wvBrowse != null && wvBrowse.canGoBack()) {
				// Reloads the last in-domain page and clears history, so canGoBack turns false and
				// the WebView does not step back through off-domain pages.
				wvBrowse.loadUrl(curUrl);
				wvBrowse.clearHistory();
			}
			break;
		case R.id.nav_img_finish:
			finish();
			break;
		case R.id.nav_img_share:
			if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTitle)
					&& !TextUtils.isEmpty(shareImgUrl)) {
				Intent intent = new Intent(this,
						ShareToFriendActivity.class);
				intent.putExtra("share_url", shareUrl);
				// The page title travels as share_content, and share_title is sent empty.
				intent.putExtra("share_title", "");
				intent.putExtra("share_content", shareTitle);
				intent.putExtra("share_img_url", shareImgUrl);
				startActivity(intent);
			} else {
				Toast.makeText(this, "分享的内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void
	back() {
		if (wvBrowse != null) {
			// With history present, the activity returns to curUrl. With no history, the page's
			// own appBack() script decides what back does. removeCookie and super.back run only
			// when wvBrowse is null.
			if (wvBrowse.canGoBack()) {
				/**
				 * 加这两句就可以返回第一个界面了
				 */
				wvBrowse.loadUrl(curUrl);
				wvBrowse.clearHistory();
			} else {
				// 交给页面的JS处理返回
				wvBrowse.post(new Runnable() {
					@Override
					public void run() {
						wvBrowse.loadUrl("javascript:appBack();");
					}
				});
			}
		} else {
			removeCookie(this);
			super.back();
		}
	}

	private void readCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		String CookieStr = cookieManager.getCookie(curUrl);
		Log.d("gyb", "Cookies = " + CookieStr);
	}

	/**
	 * 清除cookies
	 * 
	 * @param context
	 *            上下文
	 */
	private void removeCookie(Context context) {
		// CookieSyncManager.createInstance must run before getInstance, which otherwise throws
		// IllegalStateException.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	private void loadLocalAlipay(String url) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(
					"com.eg.android.AlipayGphone", 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		// 判断是否安装了支付宝客户端
		if (packageInfo != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	protected void distoryTask() {
		if (tt != null) {
			// Cancelling tt first sets its isGoOn flag, so a run already under way does not post.
			// tt is set to null only together with mTimer.
			tt.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			tt = null;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// On timeout, the reload layer is shown if the page is still under 100% progress
				// or has no content height yet. Loading is then stopped and the timer state is
				// cleared.
				if (wvBrowse != null && wvBrowse.getProgress() < 100
						|| wvBrowse.getContentHeight() <= 0) {
					layLoading.setVisibility(View.GONE);
					layReLoad.setVisibility(View.VISIBLE);
					wvBrowse.stopLoading();
					wvBrowse.clearView();
					distoryTask();
				}
				break;
			default:
				break;
			}
		}
	};

	private void synCookies(Context context, String url) {
		String phone = getIntent().getStringExtra("phone");
		// With no "phone" extra, string concatenation yields the cookie "phone=null".
		String cookieStr = "phone=" + phone;
		CookieSyncManager.createInstance(context); //Create a singleton CookieSyncManager within a context
		CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
		cookieManager.setCookie(url, cookieStr);// cookies is a string containing name=value pairs
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 用于显示或者是隐藏分享按钮
	 */
	public void showHideShare(Boolean isShow) {
		if (isShow) {
			nav_img_share.setVisibility(View.VISIBLE);
		} else {
			if (nav_img_share.getVisibility() == View.VISIBLE) {
				nav_img_share.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取商品分享的内容
	 * 
	 * @param goodsId
	 *            缩减的商品编号
	 * @param title
	 *            分享的标题
	 * @param imgUrl
	 *            分享图片的url
	 */
	public void getShareInfo(String goodsId, String title, String imgUrl) {
		// All three values must be non-empty to enable sharing. Otherwise the button is hidden and
		// the fields are emptied, so the share click shows the "empty content" toast. The
		// visibility change is posted with runOnUiThread, so this method can be called from a
		// thread other than the UI thread.
		if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(title)
				&& !TextUtils.isEmpty(imgUrl)) {
			// 让分享按钮显示
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showHideShare(true);
				}
			});

			// The share link is the mall main page URL with goodsId appended directly.
			shareUrl = Constants.MALL_MAIN_PAGE_URL + goodsId;
			shareTitle = title;
			shareImgUrl = imgUrl;
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showHideShare(false);
				}
			});
			shareUrl = "";
			shareTitle = "";
			shareImgUrl = "";
		}
	}

}

/*
 * Shows a web page whose URL and title come from the launching intent, with a loading dialog, an
 * error panel with retry and an optional share button. initView builds the views and hooks the
 * WebView callbacks. initData reads the intent, loads the URL and creates the text dialog, so it
 * needs the views from initView. Page script can call the object registered as dongben_android,
 * whose methods post their work to mHandler.
 */
package com.talrivex.dongben.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

public class CommonWebActivity extends BaseActivity implements View.OnClickListener {

	private WebView commonWebView = null;
	private TextView tvTitle = null;
	private TextView tvFinish = null;
	private View naviView = null;
	private LinearLayout layLoadError = null;

	/**
	 * Cleared by onReceivedError and read in onPageFinished, so a failed load keeps the WebView
	 * hidden even after the page finishes; only the retry button sets it back.
	 */
	private boolean mIsSuccessLoad = true;
	private Preferences pre = null;

	private String favoriteUrl = "";
	private String tempFavoriteUrl = "";
	private TextButtonDialog tbDialog = null;

	private News shareNews = null;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_webview);

		naviView = findViewById(R.id.view_nav_bar);

		mDialog.startLoad();

		TextView tvBack = (TextView) findViewById(R.id.nav_img_back);
		tvFinish = (TextView) findViewById(R.id.nav_img_finish);
		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);

		tvBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.nav_txt_title);

		layLoadError = (LinearLayout) findViewById(R.id.lay_common_webview_load_error);

		Button btnLoadError = (Button) findViewById(R.id.btn_common_webview_load_error);
		btnLoadError.setOnClickListener(this);

		commonWebView = (WebView) findViewById(R.id.webView);
		commonWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				mIsSuccessLoad = false;
				commonWebView.setVisibility(View.GONE);
				layLoadError.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 关闭loading
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.onlyEndLoadAnimation();
				}

				if (mIsSuccessLoad) {
					commonWebView.setVisibility(View.VISIBLE);
				} else {
					commonWebView.setVisibility(View.GONE);
				}
			}
		});

		// JavaScript is needed for the bridge below; LOAD_NO_CACHE makes each load go to the
		// network instead of the cache.
		WebSettings setting = commonWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Only methods marked @JavascriptInterface can be called by page script. They run on a
		// WebView thread rather than the main thread, which is why each one posts its work to
		// mHandler.
		commonWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnBack() {
				mHandler.post(new Runnable() {
					public void run() {
						back();
					}
				});
			}

			@JavascriptInterface
			public void clickOnDownload(final String url) {
				mHandler.post(new Runnable() {
					public void run() {
					}
				});
			}

			@JavascriptInterface
			public void hideFavoriteIcon(boolean penetrate) {
				mHandler.post(new Runnable() {
					public void run() {
					}
				});
			}

			@JavascriptInterface
			public void showDialog(final String content) {
				mHandler.post(new Runnable() {
					public void run() {
						// tbDialog is created at the end of initData, so a call before then shows
						// nothing.
						if (tbDialog != null) {
							tbDialog.setDialogContent(content);
							tbDialog.show();
						}
					}
				});
			}
		}, "dongben_android");

		commonWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
				// A title from the intent wins; the page title fills the bar only when the intent
				// gave none, because initData sets empty text in that case.
				if (TextUtils.isEmpty(tvTitle.getText())) {
					tvTitle.setText(title);
				}
			}
		});
	}

	@Override
	protected void initData() {
		pre = new Preferences(this);

		Intent intent = getIntent();
		if (intent != null) {
			String urlStr = intent.getStringExtra("intent_bundle_key_common_web_view_url");
			String title = intent.getStringExtra("intent_bundle_key_common_web_view_title");
			intent.getBooleanExtra("intent_bundle_key_common_web_view_touzehle_songshenme_shoucang_index", false);

			if (!StringUtil.isStringEmpty(title)) {
				tvTitle.setText(title);
			} else {
				tvTitle.setText("");
			}

			commonWebView.loadUrl(urlStr);

			// Any failure while reading the share extra is swallowed and leaves the share button
			// without an icon or listener.
			try {
				shareNews = (News) intent.getSerializableExtra("share_web_news");
				if (shareNews != null) {
					Drawable drawable = getResources().getDrawable(R.drawable.skin_img_share_to_white);
					if (drawable != null) {
						drawable.setBounds(0, 0, DensityUtil.dip2px(this, 18), DensityUtil.dip2px(this, 18));
						tvFinish.setCompoundDrawables(null, null, drawable, null);
					}
					tvFinish.setOnClickListener(this);						
				}
			} catch (Exception e) {
			}
		}

		// Each retry runs initData again, which replaces this dialog with a new one.
		tbDialog = new TextButtonDialog(CommonWebActivity.this, R.style.progress_dialog, showDialogListener);
	}

	View.OnClickListener showDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_ok:
				tbDialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_webview_load_error:
			// Retry clears the error state, then reruns initData after 500 ms, which reloads the
			// same URL from the intent.
			mIsSuccessLoad = true;
			layLoadError.setVisibility(View.GONE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					initData();
				}
			}, 500L);
			break;
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			// Passes the news link, title, text and small image URL to the share screen.
			if (shareNews != null) {
				Intent intent = new Intent(this, ShareToFriendActivity.class);
				intent.putExtra("share_url", shareNews.getTargetURL());
				intent.putExtra("share_title", shareNews.getNewsTitle());
				intent.putExtra("share_content", shareNews.getNewsContent());
				intent.putExtra("share_img_url", shareNews.getSmallPictureUrl());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's own history and leaves the screen only when there
		// is none.
		if (commonWebView.canGoBack()) {
			commonWebView.goBack();
		} else {
			back();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps it from outliving its activity window.
		if (tbDialog != null && tbDialog.isShowing()) {
			tbDialog.dismiss();
		}
	}
}

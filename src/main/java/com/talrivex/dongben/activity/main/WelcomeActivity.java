/*
 * Chooses between a first-install tour and a direct launch, then forwards to the next screen.
 * initView requests the push token and adds a ViewPager that ignores touch. If the stored
 * first-version value matches the constant, it calls startDongben right away. Otherwise it stores
 * the value, and loadData builds three image pages that refresh attaches. autoScrollHandler then
 * advances one page every 2500 ms and launches after the last page. startDongben opens
 * LoadDataActivity when a token exists and LoginActivity otherwise, then finishes this activity.
 */
package com.talrivex.dongben.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WelcomeViewPagerAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.preferences.BitmapUtil;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.XgTokenUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static int[] imgs = { R.drawable.welcom_page1, R.drawable.welcom_page2, R.drawable.welcom_page3 };
	private List<View> mViews = null;

	private ViewPager mPager = null;
	private WelcomeViewPagerAdapter mAdapter = null;

	private RelativeLayout ll_welcom_main_container = null;

	/**
	 * Ignores the duration passed by the ViewPager and always uses mDuration, so each page change
	 * animates for a fixed time.
	 */
	private class FixedSpeedScroller extends Scroller {

		private int mDuration = 1500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

	}

	private Handler autoScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MESSAGE_ID_AUTO_ROLLING:
				// With three images, page 0 moves to 1 at 1500 ms after refresh and to 2 at 4000
				// ms; at 6500 ms toItem is 3, which equals imgs.length, so the tour ends and
				// launches.
				int toItem = mPager.getCurrentItem() + 1;
				if (toItem == imgs.length) {
					this.removeMessages(Constants.MESSAGE_ID_AUTO_ROLLING);
					Preferences preferences =new Preferences(WelcomeActivity.this);
					startDongben(preferences.getToken());
				} else {
					mPager.setCurrentItem(toItem, true);
					this.sendEmptyMessageDelayed(Constants.MESSAGE_ID_AUTO_ROLLING, 2500);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_welcome);
		ll_welcom_main_container = (RelativeLayout) findViewById(R.id.ll_welcom_main_container);
		
		buildXGToken();
		
		// Returning false from both touch methods blocks swiping, so only autoScrollHandler and
		// the skip images change the page.
		mPager = new ViewPager(this) {

			@Override
			public boolean onInterceptTouchEvent(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onTouchEvent(MotionEvent arg0) {
				return false;
			}

		};
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mPager.setOffscreenPageLimit(imgs.length);
		mPager.setId(1005);
		mPager.setOnPageChangeListener(this);
		ll_welcom_main_container.addView(mPager, lp);

		// 使用反射 控制滑动速度
		try {
			// Replaces the ViewPager's private mScroller field so that animated page changes take
			// 1000 ms; if the reflection throws, the default scroller stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(), new AccelerateInterpolator());
			scroller.setmDuration(1000);
			field.set(mPager, scroller);
		} catch (Exception e) {

		}

		Preferences pre = new Preferences(this);
		String firstVersion = pre.getFirstVersion();
		// The new value is stored before the pages are shown, so a later launch skips the tour
		// even if this one is left early.
		if (!TextUtils.isEmpty(firstVersion) && firstVersion.equals(Constants.FIRST_VERSION)) {
			startDongben(pre.getToken());
		} else {
			pre.setFirstVersion(Constants.FIRST_VERSION);
			runLoadThread(Constants.MESSAGE_ID_LOAD_FIRST_INSTALL_PAGES, null);
		}
	}
	
	private void buildXGToken() {
		XgTokenUtil.buildXGToken(this.getApplicationContext(), null);
	}

	@Override
	protected void initData() {
		String deviceInfo = getDeviceInfo(this);
		Log.i("设备信息", String.valueOf(deviceInfo));
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Object data = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_FIRST_INSTALL_PAGES:
			initPager();
			break;
		default:
			break;
		}
		return data;
	}

	@Override
	public void refresh(int messageId, Object params) {
		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_FIRST_INSTALL_PAGES:
			// mAdapter was built by initPager during loadData; the first auto-scroll message is
			// queued 1500 ms after it is attached.
			mPager.setBackgroundColor(Color.WHITE);
			mPager.setAdapter(mAdapter);
			autoScrollHandler.sendEmptyMessageDelayed(Constants.MESSAGE_ID_AUTO_ROLLING, 1500);
			break;
		default:
			break;
		}
	}

	private void initPager() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		mViews = new ArrayList<View>();
		ImageView iv_Font = null;
		ImageView iv_bg = null;
		int count = (imgs.length - 1);
		for (int i = 0; i <= count; i++) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.welcom_page_layout_item_view, null);
			iv_bg = (ImageView) contentView.findViewById(R.id.iv_bg);
			iv_Font = (ImageView) contentView.findViewById(R.id.iv_font);
			// Each image is scaled against the screen's pixel size; if comp returns null, the page
			// keeps no background bitmap.
			Bitmap bm = BitmapUtil.comp(getResources(), imgs[i], dm.widthPixels, dm.heightPixels);
			if (bm != null) {
				iv_bg.setImageBitmap(bm);
			}
			iv_Font.setImageResource(R.drawable.welcom_page_skip);
			iv_Font.setVisibility(View.VISIBLE);
			iv_Font.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the pending scroll message keeps the handler from calling
					// startDongben a second time after the skip.
					if(autoScrollHandler!=null){
						autoScrollHandler.removeMessages(Constants.MESSAGE_ID_AUTO_ROLLING);
					}
					Preferences preferences =new Preferences(WelcomeActivity.this);
					startDongben(preferences.getToken());
				}
			});
			mViews.add(contentView);
		}

		mAdapter = new WelcomeViewPagerAdapter(mViews);
	}

	@Override
	protected void loadData(HttpRequest.HttpMethod method, String url, final RequestParams params, final RequestCallBack<String> callback) {
		super.loadData(method, url, params, callback);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	private int currentIndex;

	@Override
	public void onPageSelected(int positon) {
		currentIndex = positon;
	}

	@Override
	protected void onDestroy() {
		if(autoScrollHandler!=null){
			autoScrollHandler.removeMessages(Constants.MESSAGE_ID_AUTO_ROLLING);
		}
		super.onDestroy();
	}
	
	private void startDongben(String token) {
		// An empty token sends the user to login; finish removes this screen from the back stack
		// in both cases.
		if (!StringUtil.isStringEmpty(token)) {
			Intent intent = new Intent();
			intent.setClass(this, LoadDataActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * 获取设备信息
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}

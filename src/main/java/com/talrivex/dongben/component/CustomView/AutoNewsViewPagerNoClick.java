/*
 * Shows a horizontally swiping ViewPager of News images with a row of dot indicators below it,
 * inflated from a layout by either constructor. Callers pass a list to initPagerAdapter, which
 * installs the adapter and builds one dot per item. Each page change reaches onPageSelected, which
 * moves the focused dot and tells the adapter which image is current. startAutoRolling posts a
 * delayed message that the handler turns into a scroll back to page 0, and endAutoRolling removes
 * that message while it is still pending.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ViewPagerAdapterAutoNewsNoClick;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.News;

import java.util.List;

/**
 * 自定义左右滑动自动轮播新闻控件
 */
public class AutoNewsViewPagerNoClick extends FrameLayout implements
		OnPageChangeListener {

	private ViewPager mViewPager = null;

	private LinearLayout mIndicator = null;

	private int mViewPagerItemsCount = 0; // 图片总数

	private List<News> mNewsInfoList = null; // 广告

	/**
	 * Handles messages on the looper of the thread that created the view. The auto-rolling message
	 * scrolls to the first page and the 1013 message scrolls to the second. Neither case posts
	 * another message, so each startAutoRolling call produces at most one scroll.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1013:
				mViewPager.setCurrentItem(1, true);
				break;

			case Constants.MESSAGE_ID_AUTO_ROLLING:
				mViewPager.setCurrentItem(0, true);
				break;
			default:
				break;
			}
		}
	};

	public AutoNewsViewPagerNoClick(Context context) {
		super(context);
		initialize(context);
	}

	public AutoNewsViewPagerNoClick(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Inflating into this FrameLayout adds the layout as children, so the findViewById lookups
	 * must come after it. A failure is only printed, which leaves mViewPager and mIndicator null
	 * for later calls.
	 */
	private void initialize(Context context) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.auto_news_view_pager, this);
			mViewPager = (ViewPager) findViewById(R.id.view_pager);
			mIndicator = (LinearLayout) findViewById(R.id.view_indicator);
			mViewPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initPagerAdapter(List<News> infoList) {

		if (infoList == null) {
			return;
		}

		this.mNewsInfoList = infoList;

		// Clearing first stops a repeated call from adding dots to those built from an earlier
		// list.
		mIndicator.removeAllViews();

		ViewPagerAdapterAutoNewsNoClick pagerAdapter = new ViewPagerAdapterAutoNewsNoClick(
				getContext());
		pagerAdapter.setDataList(infoList);
		mViewPager.setAdapter(pagerAdapter);

		int count = infoList.size();
		mViewPagerItemsCount = count;

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// Converts 10 dp to pixels using the screen density. For example, a density of 2.0 gives
		// 20 px dots with 4 px margins on each side.
		int widthDp = (int) (10 * dm.density); // 宽
		int heightDp = (int) (10 * dm.density); // 高

		/* 至少两张图片时才显示圆点 */
		if (count >= 2) {
			for (int i = 0; i < count; i++) {
				View view = new View(getContext());
				if (i == 0) {
					view.setBackgroundResource(R.drawable.dot_focused);
				} else {
					view.setBackgroundResource(R.drawable.dot_normal);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						widthDp, heightDp);
				layoutParams.setMargins((int) (2 * dm.density), 0,
						(int) (2 * dm.density), 0);

				view.setLayoutParams(layoutParams);
				mIndicator.addView(view);
			}
		}
	}

	/**
	 * The handler scrolls to page 0 five seconds after this call. Calling again before the first
	 * message fires queues a second one.
	 */
	public void startAutoRolling() {
		mHandler.sendEmptyMessageDelayed(Constants.MESSAGE_ID_AUTO_ROLLING, 5000L);
	}

	public void endAutoRolling() {
		mHandler.removeMessages(Constants.MESSAGE_ID_AUTO_ROLLING);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

		int len = mIndicator.getChildCount();

		// With fewer than two items no dots were built, so there is nothing to highlight.
		if (len == 0 || len < 2) {
			return;
		}

		for (int i = 0; i < len; i++) {
			mIndicator.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
		}
		// arg0 is the new page position, which matches the dot added at the same index in
		// initPagerAdapter.
		mIndicator.getChildAt(arg0).setBackgroundResource(R.drawable.dot_focused);

		if (mViewPager.getAdapter() != null) {
			ViewPagerAdapterAutoNewsNoClick adapter = (ViewPagerAdapterAutoNewsNoClick) mViewPager
					.getAdapter();
			// The URL comes from the list given to initPagerAdapter, at the same position as the
			// page.
			adapter.setCurrentImage(arg0, mNewsInfoList.get(arg0)
					.getBigPictureUrl());
		}
	}
}

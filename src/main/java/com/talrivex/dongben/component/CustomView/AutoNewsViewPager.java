/*
 * Hosts a news banner made of a ViewPager built in code inside an inflated layout, a row of dot
 * indicators and a Handler that advances pages on a timer. initPagerAdapter must be called first
 * with the news list. It feeds the adapter, creates the dots and records the page count that
 * auto-rolling wraps on. Page changes come back through onPageSelected, which moves the focused
 * dot and tells the adapter which picture is current. Taps on the inner pager reach the listener
 * with the position and the stored list.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ViewPagerAdapter;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.util.DensityUtil;

import java.util.List;

public class AutoNewsViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager = null;
	private LinearLayout mIndicator = null;
	
	private int mViewPagerItemsCount = 0; // 自动滚动进行判断时需要记录数据
	
	private List<News> mNewsInfoList = null;
	
	private boolean mIsIntercept = false;
	/**
	 * Each auto-rolling message moves one page forward with animation and posts the next message
	 * 3000 ms later, so rolling goes on until endAutoRolling removes the pending message. The last
	 * page wraps to 0: with 4 items, page 3 goes to page 0.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MESSAGE_ID_AUTO_ROLLING:
				int cur = mViewPager.getCurrentItem();
				cur = cur + 1 == mViewPagerItemsCount ? 0 : cur + 1;
				mViewPager.setCurrentItem(cur, true);
				mHandler.sendEmptyMessageDelayed(Constants.MESSAGE_ID_AUTO_ROLLING, 3000);
				break;
			}
			return true;
		}
	});

	public AutoNewsViewPager(Context context) {
		super(context);
		initialize(context);
	}
	
	public AutoNewsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		// Any exception while inflating or building the pager is printed and swallowed, so the
		// fields it would set can stay null.
		try {
			final LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.auto_news_view_pager, this);
			final FrameLayout container = (FrameLayout) findViewById(R.id.view_pager_container);
			mViewPager = new ViewPager(context) {

				PointF downPoint = new PointF();

				@Override
				public boolean onInterceptTouchEvent(MotionEvent event) {
					return true;
				}

				@Override
				public boolean onTouchEvent(MotionEvent evt) {
					ViewParent pr = getParent();
					// When intercept is set, every ancestor up the whole parent chain is asked not
					// to intercept, on every event.
					if (mIsIntercept) {
						while (pr != null) {
							pr.requestDisallowInterceptTouchEvent(true);
							pr = pr.getParent();
						}
					}

					switch (evt.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downPoint.x = evt.getX();
						downPoint.y = evt.getY();
						break;

					case MotionEvent.ACTION_MOVE:
						pr = getParent();
						if (pr != null) {
							// Mostly horizontal movement keeps the gesture here, and mostly
							// vertical movement releases it so a vertical scroller above can take
							// over. The check runs again on each move.
							if (Math.abs((evt.getX() - downPoint.x)) > Math
									.abs(evt.getY() - downPoint.y)) {
								pr.requestDisallowInterceptTouchEvent(true);
							} else {
								pr.requestDisallowInterceptTouchEvent(false);
							}
						}
						break;

					case MotionEvent.ACTION_UP:
						float distance = PointF.length(evt.getX()
								- downPoint.x, evt.getY() - downPoint.y);
						// An up event less than 5 px from the down point counts as a tap and is
						// consumed, so ViewPager does not see it.
						if (distance < 5) {
							onSingleTouch(getCurrentItem());
							return true;
						}
						break;
					}
					return super.onTouchEvent(evt);
				}

			};
			container.addView(mViewPager, new FrameLayout.LayoutParams(
					ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT));
			mIndicator = (LinearLayout) findViewById(R.id.view_indicator);

			mViewPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTouchIntercept(boolean isIntercept) {
		this.mIsIntercept = isIntercept;
	}

	private void onSingleTouch(int position) {
		if (mNewsInfoList == null || mNewsInfoList.size() == 0) {
			return;
		}
		if (mListener != null) {
			mListener.onItemClick(position, mNewsInfoList);
		}
	}
	
	/**
	 * A null list leaves everything as it was. Otherwise the list is stored for tap callbacks and
	 * page selection, the old dots are cleared and a new adapter replaces the old one.
	 */
	public void initPagerAdapter(List<News> images, ImageView.ScaleType type) {
		if (images == null) {
			return;
		}
		mNewsInfoList = images;
		mIndicator.removeAllViews();

		final ViewPagerAdapter adapter = new ViewPagerAdapter(getContext());
		adapter.setDataList(images, type);
		mViewPager.setAdapter(adapter);

		// Add Indicator
		final int count = images.size();
		mViewPagerItemsCount = count;
		final WindowManager manager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// Dots are 8 dp square with a 2 dp margin on each side, so at density 2.0 they are 16 px
		// dots with 4 px margins.
		final int w = (int) (8 * dm.density);
		final int h = (int) (8 * dm.density);
		// A single page gets no dots, which also makes onPageSelected return early.
		if (count >= 2) {
			for (int i = 0; i < count; i++) {
				final View view = new View(getContext());
				if (i == 0) {
					view.setBackgroundResource(R.drawable.dot_focused);
				} else {
					view.setBackgroundResource(R.drawable.dot_normal);
				}
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						w, h);
				lp.setMargins((int) (2 * dm.density), 0, (int) (2 * dm.density), 0);
				view.setLayoutParams(lp);
				mIndicator.addView(view);
			}
		}
	}
	
	public void setIndicatorLocation(int indicatorLocation) {
		if (mIndicator != null) {
			// Location 1 pulls the indicator up by 15 dp with a negative top margin, and any other
			// value puts it 4 dp below. The cast needs the indicator's parent to be a
			// LinearLayout.
			if (indicatorLocation != 1) {
				int margin = DensityUtil.dip2px(getContext(), 4);
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mIndicator
						.getLayoutParams();
				lp.topMargin = margin;
			} else {
				int margin = DensityUtil.dip2px(getContext(), -15);
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mIndicator
						.getLayoutParams();
				lp.topMargin = margin;
			}
		}
	}

	public void startAutoRolling() {
		// Removing pending messages first keeps a single rolling chain. The first move waits 5000
		// ms and later moves wait 3000 ms.
		mHandler.removeMessages(Constants.MESSAGE_ID_AUTO_ROLLING);
		mHandler.sendEmptyMessageDelayed(Constants.MESSAGE_ID_AUTO_ROLLING, 5000);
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
		final int len = mIndicator.getChildCount();
		if (len == 0 || len < 2) {
			return;
		}

		for (int i = 0; i < len; i++) {
			mIndicator.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
		}
		// The dot index equals the page index because initPagerAdapter adds one dot per item.
		mIndicator.getChildAt(arg0).setBackgroundResource(R.drawable.dot_focused);
		
		if (mViewPager.getAdapter() != null) {
			ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
			// The picture URL is read from the stored list at the same position, which matches the
			// adapter because both were given the same list.
			adapter.setCurrentImage(arg0, mNewsInfoList.get(arg0).getSmallPictureUrl());
		}
	}
	
	private OnPagerItemClickListener mListener = null;
	
	public void setPagerItemClickListener(OnPagerItemClickListener listener) {
		this.mListener = listener;
	}
	
	public interface OnPagerItemClickListener {
		void onItemClick(int position, List<News> images);
	}

}

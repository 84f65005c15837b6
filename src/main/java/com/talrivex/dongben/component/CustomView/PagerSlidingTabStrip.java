/*
 * Fills a horizontal LinearLayout inside this scroll view with one tab per adapter page, and
 * follows the ViewPager through its own page listener. Two kinds of state are kept in step.
 * mCurrentPosition and mCurrentPositionOffset move the sliding indicator and scroll the strip, and
 * mSelectedPosition picks the selected icon and text colour. Once setViewPager has run, the
 * pager's listener slot belongs to the strip, so other page listeners go through
 * setOnPageChangeListener and receive each event after the strip has handled it. Style setters
 * either repaint or restyle the existing tabs; setShouldExpand rebuilds them instead, because
 * layout params are chosen only when a tab is added.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip bound to a ViewPager: one tab per page (text, icon, or icon above text as the adapter
 * provides), an indicator under the current tab that follows the pager's scroll, an underline and
 * dividers. A tap on a tab goes to the strip listener first; unless it returns true the pager
 * switches to that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Tabs show an icon; the selected icon marks the current page. */
	public interface IconTabProvider {
		/**
		 * Both are drawable resource ids, read again for every tab on each restyle. The selected
		 * id is used only for the tab at mSelectedPosition.
		 */
		int getPageIconResId(int position);

		int getPageSelectedIconResId(int position);
	}

	/** Tabs show an icon above the page title. */
	public interface IconTextTabProvider {
		/**
		 * When an adapter implements both providers, IconTabProvider wins, and its tabs are images
		 * only.
		 */
		int getPageIconResId(int position);

		int getPageSelectedIconResId(int position);
	}

	/** Called on a tab tap; return true to keep the pager where it is. */
	public interface IPagerTabStripListener {
		boolean onClickTab(int position);
	}

	/**
	 * The child index equals the page position; onDraw, scrollToChild and updateTabStyles all rely
	 * on this.
	 */
	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private IPagerTabStripListener mStripListener;

	private int mTabCount;
	/**
	 * mCurrentPosition is the page at the left of the pager's scroll, and mCurrentPositionOffset
	 * its 0..1 progress toward the next page. mSelectedPosition is the page last selected, which
	 * can differ from mCurrentPosition during a swipe.
	 */
	private int mCurrentPosition;
	private int mSelectedPosition;
	private float mCurrentPositionOffset;

	private final Paint mRectPaint = new Paint();
	private final Paint mDividerPaint = new Paint();

	private int mIndicatorColor = 0xFF666666;
	/**
	 * The 0x1A alpha makes the underline and dividers black at about 10% opacity.
	 */
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private boolean mShouldExpand = false;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mTabPadding;
	private int mTextSize;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the container to the strip's width when the tabs are narrower,
		// which lets expanded tabs share that width. setWillNotDraw(false) makes onDraw run so the
		// indicator gets drawn.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mIndicatorHeight = dp(8);
		mUnderlineHeight = dp(2);
		mDividerPadding = dp(12);
		mTabPadding = dp(24);
		// 12sp in pixels, for example 24 px at a scaled density of 2.0; updateTabStyles applies it
		// as a pixel size.
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);
		mDividerPaint.setAntiAlias(true);
		mDividerPaint.setStrokeWidth(dp(1));
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// notifyDataSetChanged reads the adapter at once, so a pager without one is refused here.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Takes the pager's listener slot, replacing any listener set on the pager directly.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void setOnStripListener(IPagerTabStripListener listener) {
		mStripListener = listener;
	}

	/** Rebuilds the tabs from the pager's adapter (count and titles). */
	public void notifyDataSetChanged() {
		// Before setViewPager there is nothing to build from, so a call from setShouldExpand does
		// nothing yet.
		if (mPager == null) {
			return;
		}
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		mTabCount = adapter.getCount();
		for (int i = 0; i < mTabCount; i++) {
			View tab;
			// Icon adapters get ImageViews whose image updateTabStyles sets; all others get a
			// centred, single-line title.
			if (adapter instanceof IconTabProvider) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				tab = iv;
			} else {
				TextView tv = new TextView(getContext());
				tv.setText(adapter.getPageTitle(i));
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				tab = tv;
			}
			addTab(i, tab);
		}
		// Both positions start at the pager's page, so the indicator and the selected style match
		// before any scroll event.
		mCurrentPosition = mSelectedPosition = mPager.getCurrentItem();
		updateTabStyles();
		invalidate();
	}

	private void addTab(final int position, View tab) {
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStripListener != null && mStripListener.onClickTab(position)) {
					return;
				}
				mPager.setCurrentItem(position);
			}
		});
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		// Expanded tabs use width 0 and weight 1 and share the width equally. Otherwise each tab
		// is as wide as its content plus mTabPadding on each side.
		LinearLayout.LayoutParams lp = mShouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			View v = mTabsContainer.getChildAt(i);
			boolean selected = i == mSelectedPosition;
			// The view type is paired with the adapter kind. A TextView tab under
			// IconTextTabProvider gets its icon as the top compound drawable, above the title.
			if (v instanceof ImageView && adapter instanceof IconTabProvider) {
				IconTabProvider p = (IconTabProvider) adapter;
				((ImageView) v).setImageResource(selected ? p.getPageSelectedIconResId(i) : p.getPageIconResId(i));
			} else if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
				tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
				if (adapter instanceof IconTextTabProvider) {
					IconTextTabProvider p = (IconTextTabProvider) adapter;
					tab.setCompoundDrawablesWithIntrinsicBounds(0,
							selected ? p.getPageSelectedIconResId(i) : p.getPageIconResId(i), 0, 0);
				}
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Ignores calls made before the tabs exist, and positions past the last tab.
		if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		// Anywhere but the very start, the target is shifted left by half the strip width minus
		// half the tab width, which centres the tab. Example: strip 400 px, tab at left 300 and
		// width 100, offset 0 gives 300 - (200 - 50) = 150.
		if (position > 0 || offset > 0) {
			newScrollX -= getWidth() / 2 - mTabsContainer.getChildAt(position).getWidth() / 2;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || mTabCount == 0 || mTabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		// 指示器：当前tab的位置，滑动时向下一个tab插值
		mRectPaint.setColor(mIndicatorColor);
		// The min keeps the index valid if mCurrentPosition is past the last remaining tab.
		View currentTab = mTabsContainer.getChildAt(Math.min(mCurrentPosition, mTabsContainer.getChildCount() - 1));
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Blends the two tabs by the offset. Example: current tab spans 0..100, next spans
		// 100..250, offset 0.4; left = 0.4*100 + 0.6*0 = 40 and right = 0.4*250 + 0.6*100 = 160.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		// The indicator is drawn before the underline, so the underline paints over its bottom
		// mUnderlineHeight pixels.
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
		// 底部横线
		mRectPaint.setColor(mUnderlineColor);
		// The underline spans the full container width, which can be wider than the visible strip.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
		// 分割线
		mDividerPaint.setColor(mDividerColor);
		// Draws dividers at the right edge of every tab except the last, inset by mDividerPadding
		// at top and bottom.
		for (int i = 0; i < mTabCount - 1 && i < mTabsContainer.getChildCount(); i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			if (position < mTabsContainer.getChildCount()) {
				// The pixel offset is the page fraction times the tab's width, for example 0.5 of
				// a 120 px tab gives 60. This keeps the strip scrolling along with the swipe.
				scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling stops, the strip snaps to the final page with offset 0, which
				// removes drift left by the int truncation during the swipe.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			// During a swipe, onPageSelected can fire while the offset is still nonzero. The
			// indicator then stays under the control of onPageScrolled, and only the selected
			// style changes.
			if (mCurrentPositionOffset == 0f) {
				mCurrentPosition = position;
			}
			updateTabStyles();
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		// The height is in pixels, measured up from the bottom edge.
		mIndicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		mUnderlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		mDividerColor = dividerColor;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		// Tabs are rebuilt because expanded and wrap layout params are chosen only in addTab.
		notifyDataSetChanged();
	}

	public void setTextSize(int textSizePx) {
		// The size is in pixels. It applies at once to the existing text tabs; image tabs are not
		// affected.
		mTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		mSelectedTextColor = textColor;
		updateTabStyles();
	}
}

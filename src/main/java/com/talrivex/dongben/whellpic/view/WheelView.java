/*
 * A wheel picker view that rebuilds a column of adapter rows on every measure and draw, then draws
 * it shifted so that the current row sits between two separator lines. buildItems fills an
 * off-screen vertical LinearLayout with seven rows, from current - 3 to current + 3. It measures
 * that layout to the view's width and takes the first row's height as mItemHeight. onMeasure sizes
 * the view to five rows, onDraw translates the layout by mScrollOffset, and onTouchEvent changes
 * mCurrentItem and mScrollOffset. A mItemHeight of 0 stops both drawing and touch handling.
 */
package com.talrivex.dongben.whellpic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talrivex.dongben.whellpic.adapter.WheelViewAdapter;

/**
 * 滚轮选择器: shows five item views of its adapter around the current one, which sits between two
 * lines in the middle. Dragging up or down moves the current item one row per item height; a tap
 * on a row above or below the middle makes that row current.
 */
public class WheelView extends View {

	/**
	 * Rows shown at once; buildItems makes one extra row above and one below these, so a row that
	 * is partly scrolled in is still drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mItemHeight = 0;
	/**
	 * Pixels the rows are shifted during a drag. The touch loops keep it within half a row of zero
	 * while there is a row to move to, and lifting the finger resets it to 0.
	 */
	private float mScrollOffset = 0;
	private float mDownY;
	private float mLastY;
	/**
	 * The shown code never adds this layout to the view hierarchy; it is only measured, laid out
	 * and drawn onto this view's canvas.
	 */
	private final LinearLayout mItemsLayout;
	private final Paint mLinePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mLinePaint.setColor(0xFFC8C8C8);
		mLinePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// A new adapter starts at its first row; requestLayout makes onMeasure rebuild the rows
		// and the row height.
		mCurrentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped into range: with 10 items, 12 becomes 9 and -1 becomes 0.
		mCurrentItem = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		mScrollOffset = 0;
		invalidate();
	}

	/** Fills the items layout with the rows from current - 3 to current + 3, measured to width. */
	private void buildItems(int width) {
		mItemsLayout.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		// Integer division gives half = 5 / 2 + 1 = 3, so seven rows are added. An index outside
		// 0..count-1 gets the adapter's empty item, which keeps the current row at layout position
		// 3.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			View item = i >= 0 && i < mAdapter.getItemsCount() ? mAdapter.getItem(i, null, mItemsLayout)
					: mAdapter.getEmptyItem(null, mItemsLayout);
			// A null from the adapter becomes a blank View, so child positions still match the
			// indices.
			if (item == null) {
				item = new View(getContext());
			}
			mItemsLayout.addView(item);
		}
		// The width is exact and the height unspecified, so each row takes its natural height.
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
		// Every row is treated as being as tall as the first one.
		mItemHeight = mItemsLayout.getChildCount() > 0 ? mItemsLayout.getChildAt(0).getMeasuredHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		buildItems(width);
		// For example, a row height of 40 asks for 200 pixels, and resolveSize reconciles that
		// with the parent's spec.
		setMeasuredDimension(width, resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt here because a drag changes mCurrentItem without asking for a new layout.
		buildItems(getWidth());
		if (mItemHeight == 0) {
			return;
		}
		float center = getHeight() / 2f;
		// With a row height of 40 and a view height of 200, the shift is 100 - 40 * 3.5 = -40. The
		// current row, at layout y 120..160, then lands at 80..120, exactly between the lines at
		// 80 and 120; save and restore keep those lines unshifted.
		canvas.save();
		// 当前项位于items的第(VISIBLE_ITEMS / 2 + 1)行, 移到控件中间
		canvas.translate(0, center - mItemHeight * (VISIBLE_ITEMS / 2 + 1.5f) + mScrollOffset);
		mItemsLayout.draw(canvas);
		canvas.restore();
		canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true still takes the whole gesture even when there is nothing to move.
		if (mAdapter == null || mItemHeight == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int count = mAdapter.getItemsCount();
			// Each time the drag passes half a row downward, the previous row becomes current and
			// one row height comes off the offset, so the rows don't jump. For example, with h 40,
			// an offset of 50 moves up one row and leaves 10. At the first row the offset just
			// keeps growing.
			while (mScrollOffset > mItemHeight / 2f && mCurrentItem > 0) {
				mCurrentItem--;
				mScrollOffset -= mItemHeight;
			}
			while (mScrollOffset < -mItemHeight / 2f && mCurrentItem < count - 1) {
				mCurrentItem++;
				mScrollOffset += mItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A lift within a quarter row of the down point counts as a tap, and rows is its
			// distance from the centre rounded to whole rows. For example, with a view of 200, h
			// 40 and a tap at y 170: floor(70 / 40 + 0.5) = 2 rows down, which setCurrentItem
			// clamps.
			if (Math.abs(event.getY() - mDownY) < mItemHeight / 4f) {
				int rows = (int) Math.floor((event.getY() - getHeight() / 2f) / mItemHeight + 0.5f);
				setCurrentItem(mCurrentItem + rows);
			}
			// The offset is dropped without animation, so the current row snaps back between the
			// lines.
			mScrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}

/*
 * Lays out every adapter item as a child, left to right at the view's full height, and moves
 * through them by changing the view's own scrollX instead of recycling children. A data change
 * from setAdapter or the observer only sets mDataChanged and requests layout. onLayout then
 * rebuilds the children, reusing old ones as convert views, places them and scrolls the selected
 * one into view. A GestureDetector turns drags into clamped scrolls and taps into
 * performItemClick.
 */
package com.talrivex.dongben.component.ListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, side by side, scrolled by dragging; a tap on one calls the item
 * click listener, and setSelection scrolls the item into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter = null;
	/**
	 * Only when this is set does onLayout rebuild children; other layout passes keep them.
	 */
	private boolean mDataChanged = false;
	/**
	 * Child index to keep in view; -1 or out of range means none.
	 */
	private int mSelection = -1;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The detector reports later scrolls and taps only if onDown returns true.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is previous minus current X, so a drag to the left is positive and
				// reveals content further right.
				scrollToClamped(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding scrollX turns the touch X into content coordinates, which child bounds
				// use.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child index equals adapter position because onLayout adds one child per
						// item from 0.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistered so the old adapter's changes no longer trigger rebuilds.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
	}

	@Override
	public void setSelection(int position) {
		mSelection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mDataChanged) {
			mDataChanged = false;
			// The rows made before are handed back as convert views, position by position.
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			int count = mAdapter != null ? mAdapter.getCount() : 0;
			for (int i = 0; i < count; i++) {
				// E.g. 3 old children and 5 items: items 0 to 2 get an old view to reuse, 3 and 4
				// get null.
				View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
				addViewInLayout(child, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT), true);
			}
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unspecified so each child takes its natural width; height is forced to the
			// view's.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// Children sit end to end from x = 0, so the last child's right edge is the content
			// width.
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		int scrollX = getScrollX();
		View selected = getSelectedView();
		if (selected != null) {
			// Scrolls just far enough: to the child's left edge if it is cut off on the left, or
			// until its right edge meets the view's right edge.
			if (selected.getLeft() < scrollX) {
				scrollX = selected.getLeft();
			} else if (selected.getRight() > scrollX + getWidth()) {
				scrollX = selected.getRight() - getWidth();
			}
		}
		// Clamping also pulls scrollX back when the content shrank.
		scrollToClamped(scrollX);
	}

	private void scrollToClamped(int x) {
		// Clamps to 0..contentWidth - width; e.g. content 1000 and width 400 allow 0 to 600, and
		// narrower content stays at 0.
		int contentWidth = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
		scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's onDown returns true, so this view keeps the gesture.
		return mGesture.onTouchEvent(event);
	}
}

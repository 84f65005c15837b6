/*
 * Turns a long press on a movable grid cell into a drag. dispatchTouchEvent schedules
 * mLongClickRunnable and cancels it on movement past the touch slop or on release; startDrag
 * snapshots the cell into a bitmap that dispatchDraw paints under the finger. While dragging,
 * onTouchEvent updates moveX and moveY, swapItem has a DragGridBaseAdapter move the item to the
 * cell under the finger, and autoScroll re-posts mScrollRunnable while the finger stays near an
 * edge. stopDrag clears the hidden slot and the scrolling, and calls endDrag only if a swap took
 * place.
 */
package com.talrivex.dongben.component.GridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动排序的GridView: a long press on a cell lifts it, the cell follows the finger, and each
 * cell it passes over makes the adapter (a DragGridBaseAdapter) move the item there. Near the top
 * or bottom edge the grid scrolls. When the finger lifts after a move, endDrag() is called so the
 * new order can be saved. Positions in setPositionListOfNotMove neither move nor take a dragged
 * item.
 */
public class DragGridView extends GridView {

	public interface IDragGridViewListener {
		void endDrag();
	}

	/**
	 * True from startDrag until stopDrag; it decides whether onTouchEvent handles moves itself or
	 * leaves them to GridView.
	 */
	protected boolean isDrag = false;
	protected Handler mHandler = new Handler();
	protected float moveY;
	private float moveX;
	/**
	 * Down point in view coordinates, used for the slop check and as the drag image's starting
	 * point.
	 */
	private int mDownX;
	private int mDownY;
	/**
	 * Where the finger grips the cell, so the image is drawn at moveX - mOffsetX and does not jump
	 * to the finger's corner.
	 */
	private int mOffsetX;
	private int mOffsetY;
	private int mDragPosition = INVALID_POSITION;
	/**
	 * Set by any swap; only then does stopDrag call endDrag, so a drop in place reports nothing.
	 */
	private boolean mMoved = false;
	private Bitmap mDragBitmap;
	/**
	 * Positions that can neither start a drag nor take the dragged item; checked on down and in
	 * swapItem.
	 */
	private List<Integer> mNotMoveList = new ArrayList<Integer>();
	private IDragGridViewListener mDragListener;

	private final Runnable mLongClickRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	/** Scrolls one more step while the dragged cell stays near an edge. */
	protected Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// autoScroll re-posts this runnable each run while the finger stays in an edge band,
			// and swapItem then moves the item into whatever cell scrolled under the still finger.
			autoScroll();
			swapItem();
		}
	};

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragListener(IDragGridViewListener listener) {
		mDragListener = listener;
	}

	public void setPositionListOfNotMove(List<Integer> positions) {
		mNotMoveList = positions;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mDragPosition = pointToPosition(mDownX, mDownY);
			// An invalid or listed cell never gets the runnable posted, so no drag can start from
			// it.
			if (mDragPosition != INVALID_POSITION && !mNotMoveList.contains(mDragPosition)) {
				mHandler.postDelayed(mLongClickRunnable, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving past the touch slop before the long-press timeout cancels the pending start,
			// so ordinary scrolling wins.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!isDrag && (Math.abs(ev.getX() - mDownX) > slop || Math.abs(ev.getY() - mDownY) > slop)) {
				mHandler.removeCallbacks(mLongClickRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongClickRunnable);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		// Children are indexed from the first visible position; a null cell aborts before any
		// state changes.
		View cell = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (cell == null) {
			return;
		}
		isDrag = true;
		mMoved = false;
		moveX = mDownX;
		moveY = mDownY;
		mOffsetX = mDownX - cell.getLeft();
		mOffsetY = mDownY - cell.getTop();
		// A zero-sized cell gives no bitmap; the drag still runs but nothing is drawn under the
		// finger.
		if (cell.getWidth() > 0 && cell.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(mDragBitmap));
		}
		// Passes the slot to the adapter's setHideItem; stopDrag later passes INVALID_POSITION.
		hideItem(mDragPosition);
		// 结束GridView自身对这次按下的点击处理
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		// super is called directly because this class's onTouchEvent, now in drag mode, would take
		// the cancel and end the drag at once.
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Before a drag starts, GridView scrolls and clicks as usual.
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getX();
			moveY = ev.getY();
			swapItem();
			// The pending scroll step is dropped first so autoScroll leaves at most one posted.
			mHandler.removeCallbacks(mScrollRunnable);
			autoScroll();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// Consumes every event while dragging so GridView neither scrolls nor clicks.
		return true;
	}

	private void swapItem() {
		int position = pointToPosition((int) moveX, (int) moveY);
		// Skips when no drag is on (mScrollRunnable may still fire), when the finger is between
		// cells, over the item's own slot, or over a listed position.
		if (!isDrag || position == INVALID_POSITION || position == mDragPosition || mNotMoveList.contains(position)) {
			return;
		}
		ListAdapter adapter = getAdapter();
		// With another adapter type nothing moves, but mDragPosition still follows the finger.
		if (adapter instanceof DragGridBaseAdapter) {
			((DragGridBaseAdapter) adapter).reorderItems(mDragPosition, position);
			((DragGridBaseAdapter) adapter).setHideItem(position);
		}
		// E.g. dragging from 2 onto 5 calls reorderItems(2, 5); the next swap then starts from 5.
		mDragPosition = position;
		mMoved = true;
	}

	private void hideItem(int position) {
		if (getAdapter() instanceof DragGridBaseAdapter) {
			((DragGridBaseAdapter) getAdapter()).setHideItem(position);
		}
	}

	private void stopDrag() {
		isDrag = false;
		mHandler.removeCallbacks(mScrollRunnable);
		hideItem(INVALID_POSITION);
		mDragBitmap = null;
		invalidate();
		if (mMoved && mDragListener != null) {
			mDragListener.endDrag();
		}
	}

	/** Scrolls up or down while the finger is in the top or bottom quarter of the grid. */
	protected void autoScroll() {
		int edge = getHeight() / 4;
		// The bottom quarter scrolls down 20px, the top quarter up 20px; e.g. a height of 800
		// gives bands above 200 and below 600.
		int step = moveY > getHeight() - edge ? 20 : moveY < edge ? -20 : 0;
		if (step != 0) {
			smoothScrollBy(step, 10);
			// Runs again after 25ms through mScrollRunnable until the finger leaves the band or
			// the drag ends.
			mHandler.postDelayed(mScrollRunnable, 25);
		} else {
			mHandler.removeCallbacks(mScrollRunnable);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && mDragBitmap != null) {
			// Drawn after the children so the floating copy lies on top.
			canvas.drawBitmap(mDragBitmap, moveX - mOffsetX, moveY - mOffsetY, null);
		}
	}
}

/*
 * A ViewPager that takes every touch itself and turns a near-stationary tap into a click on the
 * current page. Mostly horizontal drags ask the ancestors not to intercept, and mostly vertical
 * drags let them, so an enclosing vertical scroller can still scroll. setTouchIntercept makes
 * every event claim the gesture.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * <b>类描述：</b>自定义ViewPage  <br>
 *
 */
public class AttendListViewpager extends ViewPager {
	private boolean mIsIntercept = false;
	private PointF downPoint = new PointF();
	private OnPagerItemClickListener mListener = null;
	
	public AttendListViewpager(Context context) {
		super(context);
	}

	public AttendListViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returning true sends every event to onTouchEvent below, so page children never receive
	 * touches.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (mIsIntercept) {
			requestDisallowInterceptTouchEvent(true);
		}

		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (Math.abs((evt.getX() - downPoint.x)) > Math.abs(evt.getY()
					- downPoint.y)) {
				requestDisallowInterceptTouchEvent(true);
			} else {
				requestDisallowInterceptTouchEvent(false);
			}
			break;

		case MotionEvent.ACTION_UP:
			float distance = PointF.length(evt.getX() - downPoint.x, evt.getY()
					- downPoint.y);
			// A tap is an up event less than 5 px from the down point. It is consumed here without
			// reaching ViewPager, while any other up goes on to ViewPager.
			if (distance < 5) {
				onSingleTouch(getCurrentItem());
				return true;
			}
			break;
		}
		return super.onTouchEvent(evt);
	}

	public void setTouchIntercept(boolean isIntercept) {
		this.mIsIntercept = isIntercept;
	}
	
	private void onSingleTouch(int position) {
		if (mListener != null) {
			mListener.onItemClick(position);
		}
	}
	
	public void setPagerItemClickListener(OnPagerItemClickListener listener) {
		this.mListener = listener;
	}

	public interface OnPagerItemClickListener {
		void onItemClick(int position);
	}

}

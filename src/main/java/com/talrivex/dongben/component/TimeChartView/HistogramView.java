/*
 * Draws a stacked bar chart of a list of entities and lets a tap select one bar. setDataList
 * stores the list, the axis top and the title, and clears the selection. start sets mProgress
 * either at once or through a 600 ms animation. onDraw scales every bar height by that progress.
 * onTouchEvent and onDraw share slotWidth, so a tap's x maps to the same slot the bar was drawn
 * in. mSelected, mDataList and mProgress are the state that setters, touches and drawing share.
 */
package com.talrivex.dongben.component.TimeChartView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时考勤柱状图: one stacked bar per entity (valueArray[0] normal in green under valueArray[1]
 * abnormal in orange), labelled with its xValue, on a y axis up to maxY. A tap on a bar selects
 * it and reports its position to the listener. Without the listener the bars take no taps.
 */
public class HistogramView extends View {

	/**
	 * One bar. onDraw and barAt index bars by their place in the list, not by position. Only the
	 * first two valueArray entries are drawn, and a null valueArray leaves just the label.
	 */
	public static class HistogramEntity {
		public int position;
		public String xValue;
		public int[] valueArray;
	}

	public interface OnHistogramViewListener {
		void onClickHistogram(List<HistogramEntity> dataList, int position);
	}

	private static final int[] BAR_COLORS = { Color.parseColor("#27d390"), Color.parseColor("#ff9900") };
	private static final String[] BAR_NAMES = { "正常", "异常" };

	/**
	 * The caller's list is stored as given, not copied, so later changes to it show on the next
	 * draw.
	 */
	private List<HistogramEntity> mDataList = new ArrayList<HistogramEntity>();
	private int mMaxY = 0;
	private String mTitle = "";
	private int mFontColor = Color.parseColor("#898989");
	private int mAxisColor = Color.parseColor("#c8c8c8");
	/**
	 * List index of the highlighted bar. setDataList resets it to 0, and the slot background is
	 * drawn only while a listener is set.
	 */
	private int mSelected = 0;
	/**
	 * Fraction from 0 to 1 that multiplies every bar height; at 0.5 each bar is drawn half its
	 * full height.
	 */
	private float mProgress = 1f;
	private boolean mAllowInterceptTouch = true;
	private OnHistogramViewListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(dp(11));
	}

	/**
	 * Converts dp to pixels by screen density; at density 2, dp(11) gives 22.
	 */
	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	public void setDataList(List<HistogramEntity> dataList, int maxY, String title) {
		mDataList = dataList;
		mMaxY = maxY;
		mTitle = title;
		mSelected = 0;
		invalidate();
	}

	/** Draws the bars, growing them from the axis when animate is true. */
	public void start(boolean animate) {
		if (!animate) {
			mProgress = 1f;
			invalidate();
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(600);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void setFontColor(int color) {
		mFontColor = color;
		invalidate();
	}

	public void setAxisColor(int color) {
		mAxisColor = color;
		invalidate();
	}

	public void setOnHistogramViewListener(OnHistogramViewListener listener) {
		mListener = listener;
	}

	/** false: while a finger is on the chart, the parents (the list) may not take the gesture. */
	public void setAllowInterceptTouch(boolean allow) {
		mAllowInterceptTouch = allow;
	}

	private float chartLeft() {
		return dp(30);
	}

	/**
	 * Width left after the 30 dp left margin and the 10 dp right margin, split evenly among the
	 * bars. Math.max keeps an empty list from dividing by zero; at density 1, width 340 and three
	 * bars give (340-30-10)/3 = 100.
	 */
	private float slotWidth() {
		return (getWidth() - chartLeft() - dp(10)) / Math.max(1, mDataList.size());
	}

	/**
	 * With slots 100 wide, x = 250 gives floor(220/100) = 2. An x left of the chart floors to a
	 * negative index and returns -1, as does an x past the last bar.
	 */
	private int barAt(float x) {
		int index = (int) Math.floor((x - chartLeft()) / slotWidth());
		return index >= 0 && index < mDataList.size() ? index : -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = chartLeft();
		float top = dp(28);
		float right = getWidth() - dp(10);
		float bottom = getHeight() - dp(20);
		float chartH = bottom - top;
		// The axis is split into about four even steps and rounded up to a whole step. For maxY
		// 10, step = ceil(2.5) = 3 and yMax = 3 * ceil(10/3) = 12, giving lines at 0, 3, 6, 9 and
		// 12. For maxY 0, both come out as 1, which avoids dividing by zero.
		int step = Math.max(1, (int) Math.ceil(mMaxY / 4.0));
		int yMax = step * Math.max(1, (int) Math.ceil((double) mMaxY / step));

		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(mFontColor);
		canvas.drawText(mTitle, left, dp(14), mPaint);
		// 图例
		for (int k = 0; k < BAR_NAMES.length; k++) {
			// The two legend entries sit 50 dp apart, starting 100 dp left of the chart's right
			// edge.
			float lx = right - dp(100) + k * dp(50);
			mPaint.setColor(BAR_COLORS[k]);
			canvas.drawRect(lx, dp(6), lx + dp(10), dp(16), mPaint);
			mPaint.setColor(mFontColor);
			canvas.drawText(BAR_NAMES[k], lx + dp(14), dp(15), mPaint);
		}

		mPaint.setTextAlign(Paint.Align.RIGHT);
		for (int v = 0; v <= yMax; v += step) {
			float y = bottom - chartH * v / yMax;
			mPaint.setColor(mAxisColor);
			canvas.drawLine(left, y, right, y, mPaint);
			mPaint.setColor(mFontColor);
			canvas.drawText(String.valueOf(v), left - dp(4), y + dp(4), mPaint);
		}

		mPaint.setTextAlign(Paint.Align.CENTER);
		float slot = slotWidth();
		for (int i = 0; i < mDataList.size(); i++) {
			HistogramEntity entity = mDataList.get(i);
			float x = left + slot * i;
			// The highlight is drawn only when taps are possible, which matches the early return
			// in onTouchEvent.
			if (i == mSelected && mListener != null) {
				mPaint.setColor(0x1A007aff);
				canvas.drawRect(x, top, x + slot, bottom, mPaint);
			}
			float base = bottom;
			if (entity.valueArray != null) {
				for (int k = 0; k < entity.valueArray.length && k < BAR_COLORS.length; k++) {
					// Each segment's height is value / yMax of the chart height, and each segment
					// is stacked on the one below by moving base up. With chartH 200, value 6,
					// yMax 12 and progress 0.5, h = 50.
					float h = chartH * entity.valueArray[k] / yMax * mProgress;
					mPaint.setColor(BAR_COLORS[k]);
					canvas.drawRect(x + slot / 4, base - h, x + slot * 3 / 4, base, mPaint);
					base -= h;
				}
			}
			mPaint.setColor(i == mSelected ? Color.parseColor("#007aff") : mFontColor);
			canvas.drawText(entity.xValue, x + slot / 2, getHeight() - dp(6), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On the first touch, the parent is asked not to intercept, so a scrolling list cannot
			// take the rest of this gesture.
			if (!mAllowInterceptTouch && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Selection happens on finger up and uses only x, so any height within a bar's column
			// selects it.
			int index = barAt(event.getX());
			if (index >= 0) {
				mSelected = index;
				invalidate();
				mListener.onClickHistogram(mDataList, index);
			}
			break;
		}
		// Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP.
		return true;
	}
}

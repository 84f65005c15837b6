/*
 * Draws a line chart with one point per map key, in the map's order. setMap stores the map and
 * decides whether there is data, and the setters repaint. onDraw collects the keys and the largest
 * value, then picks a y step: mDyValue when it is positive, otherwise one derived from the data.
 * It draws the grid and tick labels, and stops there when there is no data. Otherwise it draws the
 * labels that getXLabel chooses, then dots joined by segments across consecutive non-negative
 * values. Subclasses change the labels by overriding getXLabel and set a fixed step through
 * mDyValue.
 */
package com.talrivex.dongben.component.TimeChartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡时长折线图: one point per key of the map (in its order), the value in hours; -1 means no
 * record and leaves a gap in the line. The y axis runs from 0 in even steps past the largest
 * value. With isNoData only the axes and "暂无数据" are drawn.
 */
public class TimeChartView extends View {

	/**
	 * Week labels points by their index; Month labels them from the day number in the key.
	 */
	public enum TimeChartType {
		Week, Month
	}

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private TimeChartType mChartType = TimeChartType.Month;
	private LinkedHashMap<String, Double> mMap;
	/**
	 * Starts true, so before setMap only the axes and the no-data text are drawn.
	 */
	private boolean mIsNoData = true;
	private int mLineColor = Color.parseColor("#27d390");
	private int mAxisColor = Color.parseColor("#c8c8c8");
	private int mFontColor = Color.parseColor("#898989");
	/** The y axis step; 0 lets the data choose it. */
	protected int mDyValue = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TimeChartView(Context context) {
		this(context, null);
	}

	public TimeChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(dip2px(context, 10));
	}

	/**
	 * The added 0.5 rounds the result when it is cast to int, as onMeasure does. At density 2, 150
	 * dp gives 300.5, which casts to 300.
	 */
	public float dip2px(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
	}

	public void setChartType(TimeChartType chartType) {
		mChartType = chartType;
		invalidate();
	}

	public void setMap(LinkedHashMap<String, Double> map, boolean isNoData) {
		mMap = map;
		// A null or empty map always counts as no data, which also keeps onDraw from splitting the
		// width into zero slots.
		mIsNoData = isNoData || map == null || map.isEmpty();
		invalidate();
	}

	public void setLineColor(int color) {
		mLineColor = color;
		invalidate();
	}

	public void setAxisColor(int color) {
		mAxisColor = color;
		invalidate();
	}

	public void setFontColor(int color) {
		mFontColor = color;
		invalidate();
	}

	/** The label under the point of the key at index, or null for none. */
	protected String getXLabel(int index, String key) {
		if (mChartType == TimeChartType.Week) {
			// The index wraps every seven points: index 0 is 日 and index 8 is 一.
			return WEEK_NAMES[index % 7];
		}
		// 月视图: 键为yyyy/MM/dd, 标出1号和逢5的日子
		try {
			// The text after the last '/' is parsed as the day. A key ending in /15 gives 15, /07
			// gives null, and a key without '/' is parsed whole; text that is not a number gives
			// no label.
			int day = Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
			return day == 1 || day % 5 == 0 ? String.valueOf(day) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is whatever the parent offers. Height defaults to 150 dp unless the parent's spec
		// fixes or limits it.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) dip2px(getContext(), 150), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = dip2px(getContext(), 30);
		float top = dip2px(getContext(), 10);
		float right = getWidth() - dip2px(getContext(), 10);
		float bottom = getHeight() - dip2px(getContext(), 20);
		float chartH = bottom - top;

		List<String> keys = new ArrayList<String>();
		double max = 0;
		if (mMap != null) {
			for (Map.Entry<String, Double> e : mMap.entrySet()) {
				keys.add(e.getKey());
				// Null values count as 0 here, and -1 gaps never raise the maximum.
				max = Math.max(max, e.getValue() == null ? 0 : e.getValue());
			}
		}
		// For max 9.5, step = ceil(2.375) = 3 and yMax = 3 * ceil(9.5/3) = 12. With mDyValue 2000
		// and max 4500, yMax is 6000.
		int step = mDyValue > 0 ? mDyValue : Math.max(1, (int) Math.ceil(max / 4));
		int yMax = step * Math.max(1, (int) Math.ceil(max / step));

		// 横向网格与纵轴刻度
		mPaint.setStrokeWidth(1);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		for (int v = 0; v <= yMax; v += step) {
			float y = bottom - chartH * v / yMax;
			mPaint.setColor(mAxisColor);
			canvas.drawLine(left, y, right, y, mPaint);
			mPaint.setColor(mFontColor);
			// Shifting the baseline down by a third of the text size roughly centres each label on
			// its grid line.
			canvas.drawText(String.valueOf(v), left - dip2px(getContext(), 4), y + mPaint.getTextSize() / 3, mPaint);
		}
		mPaint.setColor(mAxisColor);
		canvas.drawLine(left, top, left, bottom, mPaint);

		mPaint.setTextAlign(Paint.Align.CENTER);
		if (mIsNoData) {
			mPaint.setColor(mFontColor);
			canvas.drawText("暂无数据", (left + right) / 2, (top + bottom) / 2, mPaint);
			return;
		}
		float slot = (right - left) / keys.size();
		float lastX = 0;
		float lastY = -1;
		for (int i = 0; i < keys.size(); i++) {
			// Each key gets an equal slot, and its point sits at the slot's centre.
			float x = left + slot * i + slot / 2;
			String label = getXLabel(i, keys.get(i));
			if (label != null) {
				mPaint.setColor(mFontColor);
				canvas.drawText(label, x, getHeight() - dip2px(getContext(), 5), mPaint);
			}
			Double value = mMap.get(keys.get(i));
			if (value == null || value < 0) {
				// Resetting lastY to -1 breaks the line, so the next valid point is not joined
				// across the gap.
				lastY = -1;
				continue;
			}
			float y = (float) (bottom - chartH * value / yMax);
			mPaint.setColor(mLineColor);
			mPaint.setStrokeWidth(dip2px(getContext(), 1.5f));
			if (lastY >= 0) {
				canvas.drawLine(lastX, lastY, x, y, mPaint);
			}
			canvas.drawCircle(x, y, dip2px(getContext(), 2.5f), mPaint);
			// The stroke goes back to 1 after each point, because the grid lines on the next draw
			// use width 1.
			mPaint.setStrokeWidth(1);
			lastX = x;
			lastY = y;
		}
	}
}

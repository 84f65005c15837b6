package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 考勤日期设置的月历: a row of week names over 6 x 7 day cells starting on Sunday. Work days (the
 * weekly work days, changed by the overrides of setSpecialData) are green, rest days grey, days
 * of other months pale; the tapped cell is ringed. A tap reports the day and its cell index
 * (0..41), which isWorkDay takes back.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, int downIndex);
	}

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int CELLS = 42;

	private final Calendar mMonth = Calendar.getInstance(Locale.getDefault());
	private final Date[] mDates = new Date[CELLS];
	private final SimpleDateFormat mKeyFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("yyyy-M", Locale.getDefault());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Map<String, Map<String, String>> mSpecialData;
	private List<String> mWorkDays;
	private boolean mSelectMore = false;
	private int mDownIndex = -1;
	private int mSelectedIndex = -1;
	private OnItemClickListener mListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		setCalendarData(new Date());
	}

	/** Shows the month of the date and returns it as "yyyy-M". */
	public String setCalendarData(Date date) {
		mMonth.setTime(date);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		fillDates();
		return getYearAndmonth();
	}

	private void fillDates() {
		Calendar c = (Calendar) mMonth.clone();
		c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < CELLS; i++) {
			mDates[i] = c.getTime();
			c.add(Calendar.DATE, 1);
		}
		mSelectedIndex = -1;
		invalidate();
	}

	public String getYearAndmonth() {
		return mMonthFormat.format(mMonth.getTime());
	}

	public String clickLeftMonth() {
		mMonth.add(Calendar.MONTH, -1);
		fillDates();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		fillDates();
		return getYearAndmonth();
	}

	public void setSelectMore(boolean selectMore) {
		mSelectMore = selectMore;
	}

	public boolean isSelectMore() {
		return mSelectMore;
	}

	/**
	 * specialData: yyyyMMdd to {date, begin, end, isWork "True"/"False"}; workDays: "1".."7" with 7 =
	 * Sunday; timeRange: the default "begin-end".
	 */
	public void setSpecialData(Map<String, Map<String, String>> specialData, List<String> workDays, String timeRange) {
		mSpecialData = specialData;
		mWorkDays = workDays;
		invalidate();
	}

	/**
	 * 0 rest day, 1 work day, 2 a rest day made a work day by an override. Without includeSpecial
	 * only the weekly work days count.
	 */
	public int isWorkDay(int index, boolean includeSpecial) {
		Calendar c = Calendar.getInstance();
		c.setTime(mDates[index]);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
		boolean weekWork = mWorkDays != null && mWorkDays.contains(String.valueOf(dayOfWeek));
		if (includeSpecial && mSpecialData != null) {
			Map<String, String> special = mSpecialData.get(mKeyFormat.format(mDates[index]));
			if (special != null) {
				if (!"True".equalsIgnoreCase(special.get("isWork"))) {
					return 0;
				}
				return weekWork ? 1 : 2;
			}
		}
		return weekWork ? 1 : 0;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private int cellAt(float x, float y) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		int row = (int) (y / cellH) - 1;
		int col = (int) (x / cellW);
		if (row < 0 || row > 5 || col < 0 || col > 6) {
			return -1;
		}
		return row * 7 + col;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : width;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#8e8e8e"));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_NAMES[i], cellW * i + cellW / 2, cellH / 2 + textOffset, mPaint);
		}
		int month = mMonth.get(Calendar.MONTH);
		Calendar c = Calendar.getInstance();
		String today = mKeyFormat.format(new Date());
		for (int i = 0; i < CELLS; i++) {
			c.setTime(mDates[i]);
			float cx = cellW * (i % 7) + cellW / 2;
			float cy = cellH * (i / 7 + 1) + cellH / 2;
			int state = isWorkDay(i, true);
			if (c.get(Calendar.MONTH) != month) {
				mPaint.setColor(Color.parseColor("#dddddd"));
			} else {
				mPaint.setColor(state == 0 ? Color.parseColor("#8e8e8e") : state == 2 ? Color.parseColor("#ff9900") : Color.parseColor("#27d390"));
			}
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), cx, cy + textOffset, mPaint);
			if (i == mSelectedIndex || today.equals(mKeyFormat.format(mDates[i]))) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(i == mSelectedIndex ? Color.parseColor("#007aff") : Color.parseColor("#c8c8c8"));
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2 - 2, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownIndex = cellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			int upIndex = cellAt(event.getX(), event.getY());
			if (mDownIndex >= 0 && upIndex >= 0) {
				int start = mSelectMore ? Math.min(mDownIndex, upIndex) : mDownIndex;
				int end = mSelectMore ? Math.max(mDownIndex, upIndex) : mDownIndex;
				mSelectedIndex = mDownIndex;
				invalidate();
				if (mListener != null) {
					mListener.OnItemClick(mDates[start], mDates[end], mDates[mDownIndex], mDownIndex);
				}
			}
			return true;
		}
		return true;
	}
}

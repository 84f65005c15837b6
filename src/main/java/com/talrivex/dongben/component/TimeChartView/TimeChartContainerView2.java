/*
 * A vertical panel: a header row with a year/month picker, a total-hours value and a daily-average
 * value, above a TimeChartView. The period changes through initData or a horizontal fling. Either
 * path runs switchData, which stores the new year, month and anchor day and asks the listener for
 * data (by month or as seven dates). The caller then hands the data back through setMap. setMap
 * forwards it to the chart, refreshes the titles and computes the totals. Set the chart type and
 * listener before initData, because switchData reads both.
 */
package com.talrivex.dongben.component.TimeChartView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.component.TimeChartView.TimeChartView.TimeChartType;
import com.talrivex.dongben.library.R;
import com.talrivex.dongben.preferences.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TimeChartContainerView2 extends LinearLayout implements GestureDetector.OnGestureListener
{
	private GestureDetector detector = null;

	private TextView tvHourValue = null;
	private TextView tvAverageValue = null;
	private TextView tvDateValue = null;

	private TimeChartView tcvTimeChart = null;

	/**
	 * Only Month and Week have branches in switchData, setTitleData and onFling; any other value
	 * falls through and changes nothing.
	 */
	private TimeChartType mChartType = TimeChartType.Month;

	/**
	 * Last map given to setMap; in calculateData a value of exactly -1.0 marks an entry that is
	 * left out of the sums.
	 */
	private LinkedHashMap<String, Double> map = null;

	private int mCurrentYear = 0;
	/**
	 * One-based month (Calendar.MONTH + 1), so 3 means March; the month picker click passes it on
	 * as is.
	 */
	private int mCurrentMonth = 0;
	private int mCurrentweek = 0;
	/**
	 * Anchor for fling navigation: in Month mode the day switchData was given, in Week mode the
	 * Sunday that starts the shown week. While it is null, onFling does nothing.
	 */
	private Date mCurrentDay = null;

	private int mTextColor = Color.WHITE;

	private TextView yearTitle, monthTitle;

	private ITimeChartContainerListener mListener = null;

	public TimeChartContainerView2(Context context)
	{
		super(context);
		initView(context);
	}

	public TimeChartContainerView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private onViewClickListener onViewClickListener = null;

	public void setOnViewClickListener(TimeChartContainerView2.onViewClickListener onViewClickListener)
	{
		this.onViewClickListener = onViewClickListener;
	}

	/**
	 * Only the total and average value views take this colour; titles and units keep their fixed
	 * colours.
	 */
	public void setTextColor(int color)
	{
		this.mTextColor = color;
		if (tvHourValue != null)
		{
			tvHourValue.setTextColor(mTextColor);
		}
		if (tvDateValue != null)
		{
			tvDateValue.setTextColor(mTextColor);
		}
	}

	public void setLineColor(int color)
	{
		if (tcvTimeChart != null)
		{
			tcvTimeChart.setLineColor(color);
		}
	}

	public void setAxisColor(int color)
	{
		if (tcvTimeChart != null)
		{
			tcvTimeChart.setAxisColor(color);
		}
	}

	public void setFontColor(int color)
	{
		if (tcvTimeChart != null)
		{
			tcvTimeChart.setFontColor(color);
		}
	}

	/**
	 * Child order sets the layout: the header row holds the date column, a divider, the total
	 * column, a divider and the average column; the chart fills the width below it.
	 */
	private void initView(Context context)
	{
		detector = new GestureDetector(context, this);

		setOrientation(VERTICAL);

		yearTitle = new TextView(context);
		yearTitle.setText("--");
		yearTitle.setTextColor(Color.parseColor("#898989"));
		yearTitle.setTextSize(14);
		yearTitle.setIncludeFontPadding(false);

		monthTitle = new TextView(context);
		monthTitle.setText("--");
		monthTitle.setTextColor(Color.parseColor("#27d390"));
		monthTitle.setTextSize(22);
		monthTitle.setIncludeFontPadding(false);

		TextView monthUnit = new TextView(context);
		monthUnit.setText("月");
		monthUnit.setTextColor(Color.parseColor("#27d390"));
		monthUnit.setTextSize(22);
		monthUnit.setIncludeFontPadding(false);

		ImageView ivMore = new ImageView(context);
		LayoutParams ivCoverLP = new LayoutParams(DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 16));
		ivMore.setLayoutParams(ivCoverLP);
		ivMore.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ivMore.setImageResource(R.drawable.iv_select_month);

		LinearLayout layMonth = new LinearLayout(context);
		layMonth.setGravity(Gravity.CENTER_VERTICAL);
		layMonth.addView(monthTitle);
		layMonth.addView(monthUnit);
		layMonth.addView(ivMore);

		LinearLayout lldateTime = new LinearLayout(context);
		LinearLayout.LayoutParams datetimeLP = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 70), LinearLayout.LayoutParams.WRAP_CONTENT);

		lldateTime.setLayoutParams(datetimeLP);

		lldateTime.setOrientation(VERTICAL);
		// Zero height with weight 1 lets the year title take whatever height the column has beyond
		// the month row.
		LayoutParams lpdateTime = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
		lldateTime.addView(yearTitle, lpdateTime);
		lldateTime.addView(layMonth);
		// Tapping the date column reports the current year and one-based month; with no click
		// listener set, the tap is ignored.
		lldateTime.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (TimeChartContainerView2.this.onViewClickListener != null)
				{
					TimeChartContainerView2.this.onViewClickListener.onSelectMonthClick(v, mCurrentYear, mCurrentMonth);
				}
			}
		});

		TextView hourTitle = new TextView(context);
		hourTitle.setText("时长");
		hourTitle.setTextColor(Color.parseColor("#898989"));
		hourTitle.setTextSize(14);
		hourTitle.setIncludeFontPadding(false);

		tvHourValue = new TextView(context);
		tvHourValue.setText("--");
		tvHourValue.setTextColor(mTextColor);
		tvHourValue.setTextSize(22);
		tvHourValue.setIncludeFontPadding(false);

		tvAverageValue = new TextView(context);
		tvAverageValue.setText("日平均值");
		tvAverageValue.setTextColor(Color.parseColor("#898989"));
		tvAverageValue.setTextSize(14);
		tvAverageValue.setIncludeFontPadding(false);

		tvDateValue = new TextView(context);
		tvDateValue.setText("--");
		tvDateValue.setTextColor(mTextColor);
		tvDateValue.setTextSize(22);
		tvDateValue.setIncludeFontPadding(false);

		// 一个月共消耗时长控件
		LinearLayout llTotalTime = new LinearLayout(context);

		llTotalTime.setOrientation(VERTICAL);
		LayoutParams lpTotal = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
		llTotalTime.addView(hourTitle, lpTotal);
		llTotalTime.addView(tvHourValue);

		// 日平均控件
		LinearLayout llAverageTime = new LinearLayout(context);

		llAverageTime.setOrientation(VERTICAL);
		LayoutParams lpAverage = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
		llAverageTime.addView(tvAverageValue, lpAverage);
		llAverageTime.addView(tvDateValue);

		// 添加时间表
		tcvTimeChart = new TimeChartView(context);

		LinearLayout layHeader = new LinearLayout(context);
		layHeader.setOrientation(HORIZONTAL);
		layHeader.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams layHeaderLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layHeaderLP.bottomMargin = DensityUtil.dip2px(context, 3);
		layHeader.setLayoutParams(layHeaderLP);

		layHeader.addView(lldateTime);

		View line1 = new View(context);
		LinearLayout.LayoutParams lineLP1 = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 0.5f), LayoutParams.MATCH_PARENT);
		lineLP1.leftMargin = DensityUtil.dip2px(context, 8);
		lineLP1.rightMargin = DensityUtil.dip2px(context, 8);
		line1.setLayoutParams(lineLP1);
		line1.setBackgroundColor(Color.parseColor("#898989"));

		layHeader.addView(line1);

		// Zero width with weight 1 here and for the average column splits the remaining header
		// width equally between them.
		layHeader.addView(llTotalTime, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		View line2 = new View(context);
		LinearLayout.LayoutParams lineLP2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 0.5f), LayoutParams.MATCH_PARENT);
		lineLP2.leftMargin = DensityUtil.dip2px(context, 10);
		lineLP2.rightMargin = DensityUtil.dip2px(context, 10);
		lineLP2.topMargin = DensityUtil.dip2px(context, 5);
		lineLP2.bottomMargin = DensityUtil.dip2px(context, 5);
		line2.setLayoutParams(lineLP2);
		line2.setBackgroundColor(Color.parseColor("#898989"));

		layHeader.addView(line2);
		layHeader.addView(llAverageTime, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		addView(layHeader);
		addView(tcvTimeChart, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setPadding((int) tcvTimeChart.dip2px(context, 10), (int) tcvTimeChart.dip2px(context, 3), (int) tcvTimeChart
				.dip2px(context, 10), (int) tcvTimeChart.dip2px(context, 5));
	}

	/**
	 * Starts from today's date; without a listener, the state still updates but no data is
	 * requested.
	 */
	public void initData()
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());

		switchData(cal);
	}

	/**
	 * Changes cal in place. It only updates state and notifies the listener; the titles change
	 * later, when setMap calls setTitleData.
	 */
	private void switchData(Calendar cal)
	{
		try
		{
			if (mChartType == TimeChartType.Month)
			{
				mCurrentYear = cal.get(Calendar.YEAR);
				mCurrentMonth = cal.get(Calendar.MONTH) + 1;
				mCurrentDay = cal.getTime();

				if (mListener != null)
				{
					mListener.onChangeDataByMonth(mCurrentYear, mCurrentMonth);
				}
			} else if (mChartType == TimeChartType.Week)
			{
				mCurrentYear = cal.get(Calendar.YEAR);

				int day = cal.get(Calendar.DAY_OF_WEEK);

				// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). For a Wednesday (4), adding 3
				// reaches Saturday, and subtracting 6 then gives Sunday. The month and week are
				// read from the Saturday, so a week that crosses a month boundary counts toward
				// the later month.
				cal.add(Calendar.DATE, 7 - day);
				mCurrentMonth = cal.get(Calendar.MONTH) + 1;
				mCurrentweek = cal.get(Calendar.WEEK_OF_MONTH);
				cal.add(Calendar.DATE, -6);
				mCurrentDay = cal.getTime();

				if (mListener != null)
				{
					// The array holds Sunday through Saturday; cal ends one day past the Saturday.
					Date[] dateArray = new Date[7];
					for (int i = 0; i < 7; i++)
					{
						dateArray[i] = cal.getTime();
						cal.add(Calendar.DATE, 1);
					}

					mListener.onChangeDataByWeek(dateArray);
				}
			}
		} catch (Exception e)
		{
			yearTitle.setText("--");
			monthTitle.setText("--");
		}
	}

	/**
	 * Writes titles only in Month mode; in Week mode they keep their last text. Months below 10
	 * are zero-padded, so 3 becomes "03".
	 */
	private void setTitleData()
	{
		try
		{
			if (mChartType == TimeChartType.Month)
			{
				yearTitle.setText(mCurrentYear + "年");

				String monthStr = mCurrentMonth + "";
				if (mCurrentMonth < 10)
				{
					monthStr = "0" + monthStr;
				}
				monthTitle.setText(monthStr);
			}
		} catch (Exception e)
		{
			yearTitle.setText("--");
			monthTitle.setText("--");
		}
	}

	/**
	 * Sums every value except -1.0 and counts those entries as days. Example: 2.0, -1.0, 3.25
	 * gives a total of 5.25, which rounds HALF_UP to "5.3h". The average divides the rounded
	 * total, so 5.3 / 2 = 2.65 becomes "2.7h". If no entry counts (an empty map or all -1.0),
	 * dividing by zero throws, and both values show "--".
	 */
	private void calculateData(LinkedHashMap<String, Double> map, boolean isNoData)
	{
		if (map == null || isNoData)
		{
			tvHourValue.setText("--");
			tvDateValue.setText("--");
			return;
		}

		double totalTime = 0;
		int dayCount = 0;
		Set<Map.Entry<String, Double>> set = map.entrySet();
		Iterator<Map.Entry<String, Double>> iterator = set.iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, Double> mapentry = iterator.next();
			double temp = mapentry.getValue().doubleValue();
			// The comparison is exact, so -1.0 is skipped but values such as -0.5 are still added.
			if (-1.0D != temp)
			{
				totalTime += temp;
				dayCount++;
			}
		}

		try
		{
			// new BigDecimal(double) keeps the exact binary value of totalTime, and rounding to
			// one decimal applies to that value.
			BigDecimal bd = new BigDecimal(totalTime);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			tvHourValue.setText(bd.doubleValue() + "h");

			// 日平均时间计算公式: 一个月中使用的总时间除以使用的天数
			bd = bd.divide(new BigDecimal(String.valueOf(dayCount)), 1, BigDecimal.ROUND_HALF_UP);
			tvDateValue.setText(bd.doubleValue() + "h");

		} catch (Exception e)
		{
			tvHourValue.setText("--");
			tvDateValue.setText("--");
		}
	}

	public LinkedHashMap<String, Double> getMap()
	{
		return map;
	}

	/**
	 * Order matters: the chart gets the data first, then the titles refresh, then the summary
	 * values; isNoData makes both summary values show "--" whatever the map holds.
	 */
	public void setMap(LinkedHashMap<String, Double> map, boolean isNoData)
	{
		this.map = map;

		if (tcvTimeChart != null)
		{
			tcvTimeChart.setMap(map, isNoData);
		}

		setTitleData();

		calculateData(map, isNoData);
	}

	public TimeChartType getChartType()
	{
		return mChartType;
	}

	/**
	 * Sets the mode for the next switchData or fling but requests no data, so follow it with
	 * initData to load the matching period.
	 */
	public void setChartType(TimeChartType chartType)
	{
		mChartType = chartType;

		if (tcvTimeChart != null)
		{
			tcvTimeChart.setChartType(chartType);
		}
	}

	public void setListener(ITimeChartContainerListener listener)
	{
		mListener = listener;
	}

	public interface ITimeChartContainerListener
	{
		void onChangeDataByMonth(int year, int month);

		void onChangeDataByWeek(Date[] dateArray);
	}

	public interface onViewClickListener
	{
		void onSelectMonthClick(View view, int year, int month);
	}

	/**
	 * Every touch event stops all ancestors from intercepting, so scrolling parents don't take a
	 * horizontal swipe meant for changing the period.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ViewParent parent = getParent();
		while (parent != null)
		{
			parent.requestDisallowInterceptTouchEvent(true);
			parent = parent.getParent();
		}

		return detector.onTouchEvent(event);
	}

	/**
	 * Returning true here makes GestureDetector keep tracking the gesture; without it, onFling
	 * would not be reported.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{ }

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{ }

	/**
	 * Uses only horizontal travel from the down point (e1) to the up point (e2); velocity is
	 * ignored. A move of more than 120 px to the left (for example 400 to 250) goes to the next
	 * week or month, and one to the right goes back. Month steps clamp the day: January 31 plus
	 * one month is the last day of February, and that day becomes the new anchor.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (mCurrentDay == null)
		{
			return false;
		}

		boolean bFlag = false;

		if (mChartType == TimeChartType.Week)
		{
			if (e1.getX() - e2.getX() > 120)
			{
				// Left Slide

				Calendar cal = Calendar.getInstance(Locale.getDefault());
				cal.setTime(mCurrentDay);
				// mCurrentDay is a Sunday in Week mode, so adding 7 lands on the next Sunday, and
				// switchData turns it back into the same Sunday-to-Saturday span.
				cal.add(Calendar.DATE, 7);
				switchData(cal);

				bFlag = true;
			} else if (e1.getX() - e2.getX() < -120)
			{
				// Right slide

				Calendar cal = Calendar.getInstance(Locale.getDefault());
				cal.setTime(mCurrentDay);
				cal.add(Calendar.DATE, -7);
				switchData(cal);

				bFlag = true;
			}
		} else if (mChartType == TimeChartType.Month)
		{
			if (e1.getX() - e2.getX() > 120)
			{
				// Left Slide

				Calendar cal = Calendar.getInstance(Locale.getDefault());
				cal.setTime(mCurrentDay);
				cal.add(Calendar.MONTH, 1);
				switchData(cal);

				bFlag = true;
			} else if (e1.getX() - e2.getX() < -120)
			{
				// Right slide

				Calendar cal = Calendar.getInstance(Locale.getDefault());
				cal.setTime(mCurrentDay);
				cal.add(Calendar.MONTH, -1);
				switchData(cal);

				bFlag = true;
			}
		}

		return bFlag;
	}

	/**
	 * Stores state without notifying the listener or touching the titles. The month should be
	 * one-based to match switchData, and the titles show the new values only after the next setMap
	 * in Month mode.
	 */
	public void setNewDateValue(int year, int month, Date curDay)
	{
		mCurrentYear = year;
		mCurrentMonth = month;
		mCurrentDay = curDay;
	}
}

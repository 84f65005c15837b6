/*
 * A vertical Android layout with three parts: a row with total hours, a row with the daily average
 * and the period label, and a TimeChartView below them. Horizontal flings step the displayed month
 * or week forward or back. initData or a fling runs switchData, which stores the new period and
 * asks the listener for data. The host then calls setMap, which passes the map to the chart,
 * relabels the period and recomputes the total and the average. switchData, setTitleData and
 * onFling all branch on the chart type, so set the type before calling initData.
 */
package com.talrivex.dongben.component.TimeChartView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TimeChartContainerView extends LinearLayout implements GestureDetector.OnGestureListener {
	
	/**
	 * Fed from onTouchEvent. Only onDown and onFling do any work.
	 */
	private GestureDetector detector = null;
	
	private TextView tvHourValue = null, tvDateValueUnit = null;
	
	private TextView tvAverageValue = null, tvDateValue = null;
	
	private TimeChartView tcvTimeChart = null;
	
	/**
	 * With any type other than Month or Week, switching, labelling and flinging all do nothing.
	 */
	private TimeChartView.TimeChartType mChartType = TimeChartView.TimeChartType.Month;
	
	/**
	 * Stored only for getMap. The totals are computed from the argument passed to setMap.
	 */
	private LinkedHashMap<String, Double> map = null;
	
	/**
	 * The month is 1-based (Calendar.MONTH + 1). In week mode, month and week come from the
	 * Saturday that ends the shown week.
	 */
	private int mCurrentYear = 0, mCurrentMonth = 0, mCurrentweek = 0;
	
	/**
	 * The anchor for flings. It stays null until switchData first runs, so flings before initData
	 * are ignored. In week mode it holds the Sunday that starts the week.
	 */
	private Date mCurrentDay = null;
	
	private ITimeChartContainerListener mListener = null;
	
	public TimeChartContainerView(Context context) {
		super(context);
		initView(context);
	}
	
	public TimeChartContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		detector = new GestureDetector(context, this);
		
		setOrientation(LinearLayout.VERTICAL);
		
		TextView hourTitle = new TextView(context);
		hourTitle.setText("时长");
		hourTitle.setTextColor(Color.WHITE);
		hourTitle.setTextSize(20);
		hourTitle.setIncludeFontPadding(false);
		
		tvHourValue = new TextView(context);
		tvHourValue.setText("--");
		tvHourValue.setTextColor(Color.WHITE);
		tvHourValue.setTextSize(20);
		tvHourValue.setIncludeFontPadding(false);
		
		tvDateValueUnit = new TextView(context);
		tvDateValueUnit.setText("时");
		tvDateValueUnit.setTextColor(Color.WHITE);
		tvDateValueUnit.setTextSize(16);
		tvDateValueUnit.setVisibility(View.GONE);
		tvDateValueUnit.setIncludeFontPadding(false);

		tvAverageValue = new TextView(context);
		tvAverageValue.setText("日平均值：--");
		tvAverageValue.setTextColor(Color.parseColor("#27d390"));
		tvAverageValue.setTextSize(13);
		tvAverageValue.setIncludeFontPadding(false);
		
		tvDateValue = new TextView(context);
		tvDateValue.setText("--");
		tvDateValue.setTextColor(Color.parseColor("#27d390"));
		tvDateValue.setTextSize(13);
		tvDateValue.setIncludeFontPadding(false);

		LinearLayout llTotalTime = new LinearLayout(context);
		llTotalTime.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lpTotal = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		llTotalTime.addView(hourTitle, lpTotal);
		llTotalTime.addView(tvHourValue);
		llTotalTime.addView(tvDateValueUnit);
		
		LinearLayout llAverageTime = new LinearLayout(context);
		llAverageTime.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lpAverage = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		llAverageTime.addView(tvAverageValue, lpAverage);
		llAverageTime.addView(tvDateValue);
		
		tcvTimeChart = new TimeChartView(context);
		
		addView(llTotalTime, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(llAverageTime, lp);
		addView(tcvTimeChart, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Padding is 10dp on each side, 3dp at the top and 5dp at the bottom, converted with the
		// chart's dip2px.
		setPadding((int)tcvTimeChart.dip2px(context, 10), (int)tcvTimeChart.dip2px(context, 3), (int)tcvTimeChart.dip2px(context, 10), (int)tcvTimeChart.dip2px(context, 5));
	}
	
	/**
	 * Starts from today in the default locale.
	 */
	public void initData() {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		switchData(cal);
	}
		
	/**
	 * Modifies the passed Calendar. In week mode, DAY_OF_WEEK runs from Sunday=1 to Saturday=7.
	 * For a Wednesday (4), adding 3 reaches Saturday and the month and week are read there, so a
	 * week that spans two months is labelled with the month it ends in. Subtracting 6 then reaches
	 * Sunday, and the listener gets Sunday through Saturday.
	 */
	private void switchData(Calendar cal) {
		try {
			if (mChartType == TimeChartView.TimeChartType.Month) {
				mCurrentYear = cal.get(Calendar.YEAR);
				mCurrentMonth = cal.get(Calendar.MONTH) + 1;
				// In month mode the anchor is the given date itself, not the first day of the
				// month.
				mCurrentDay = cal.getTime();
				if (mListener != null) {
					mListener.onChangeDataByMonth(mCurrentYear, mCurrentMonth);
				}
			} else if (mChartType == TimeChartView.TimeChartType.Week) {
				mCurrentYear = cal.get(Calendar.YEAR);
				
				int day = cal.get(Calendar.DAY_OF_WEEK);
				cal.add(Calendar.DATE, 7 - day);
				mCurrentMonth = cal.get(Calendar.MONTH) + 1;
				mCurrentweek = cal.get(Calendar.WEEK_OF_MONTH);
				
				cal.add(Calendar.DATE, -6);
				
				mCurrentDay = cal.getTime();
				
				if (mListener != null) {
					Date[] dateArray = new Date[7];
					for (int i = 0; i < 7; i++) {
						dateArray[i] = cal.getTime();
						cal.add(Calendar.DATE, 1);
					}
					mListener.onChangeDataByWeek(dateArray);
				}
			}
		} catch (Exception e) {
			tvDateValue.setText("--");
		}
	}
	
	/**
	 * Reads the fields that switchData set. It runs from setMap, so the label changes only once
	 * the new data arrives.
	 */
	private void setTitleData() {
		try {
			if (mChartType == TimeChartView.TimeChartType.Month) {
				tvDateValue.setText(mCurrentMonth + "月");
			} else if (mChartType == TimeChartView.TimeChartType.Week) {
				tvDateValue.setText(mCurrentMonth + "月第" + mCurrentweek + "周");
			}
		} catch (Exception e) {
			tvDateValue.setText("--");
		}
	}
	
	/**
	 * A value of -1.0 marks a day without data and is left out of both the total and the day
	 * count.
	 */
	private void calculateData(LinkedHashMap<String, Double> map,boolean isNoData) {
		if (map == null || isNoData) {
			tvHourValue.setText("--");
			tvDateValueUnit.setVisibility(View.GONE);
			tvAverageValue.setText("日平均值：--");
		} else {
			Set<Map.Entry<String, Double>> set = map.entrySet();
			Iterator<Map.Entry<String, Double>> iterator = set.iterator();

			double totalTime = 0.0;
			double temp;
			int dayCount = 0;
			while(iterator.hasNext()){
				Map.Entry<String, Double> mapentry = iterator.next();
				temp = mapentry.getValue();
				if (-1.0 != temp) {
					totalTime += temp;
					dayCount++;
				}
			}

			try {
				// Example: values 2.0, -1.0 and 3.25 give a total of 5.25, shown as 5.3. The day
				// count is 2, and the average divides the already-rounded 5.3 by 2, giving 2.65,
				// which rounds to 2.7.
				BigDecimal bd = new BigDecimal(totalTime).setScale(1, BigDecimal.ROUND_HALF_UP);
				tvHourValue.setText(String.valueOf(bd.doubleValue()));
				tvDateValueUnit.setVisibility(View.VISIBLE);

				// If every entry is -1.0, dayCount is 0. The divide then throws
				// ArithmeticException, and the catch below shows placeholders.
				BigDecimal bdAverageTime = bd.divide(new BigDecimal(String.valueOf(dayCount)), 1, RoundingMode.HALF_UP);

				double bdAverage = bdAverageTime.doubleValue();

				tvAverageValue.setText("日平均值：" + String.valueOf(bdAverage) + "时");
			}catch (Exception e){
				tvHourValue.setText("--");
				tvDateValueUnit.setVisibility(View.GONE);
				tvAverageValue.setText("日平均值：--");
			}
		}
	}
	
	public LinkedHashMap<String, Double> getMap() {
		return map;
	}

	/**
	 * Runs in a fixed order: the chart, then the period label, then the total and average rows.
	 */
	public void setMap(LinkedHashMap<String, Double> map,boolean isNoData) {
		this.map = map;
		if (tcvTimeChart != null) {
			tcvTimeChart.setMap(map,isNoData);
		}
		setTitleData();
		calculateData(map, isNoData);
	}
	
	public TimeChartView.TimeChartType getChartType() {
		return mChartType;
	}

	/**
	 * Only stores the type. The period fields keep their earlier values until initData or a fling
	 * recomputes them.
	 */
	public void setChartType(TimeChartView.TimeChartType mChartType) {
		this.mChartType = mChartType;
		if (tcvTimeChart != null) {
			tcvTimeChart.setChartType(mChartType);
		}
	}

	public void setListener(ITimeChartContainerListener listener) {
		mListener = listener;
	}

	/**
	 * Takes every touch from the child chart, so all gestures reach this view's onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // 告诉父类不要拦截 child 手势
		ViewParent parent =  this.getParent();
		// Walks the whole ancestor chain, so no enclosing scroll container can claim the
		// horizontal swipe.
		while(parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
			parent = parent.getParent();
		}
		return detector.onTouchEvent(event);
    }

	/**
	 * Returning true here lets GestureDetector keep tracking the gesture and later report onFling.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                        float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * Only horizontal distance over 120 pixels counts; velocity is ignored. A swipe left from
	 * x=400 to x=200 gives 200 > 120 and moves forward one week or month. A swipe right moves
	 * back. Month steps go through Calendar, so Jan 31 plus one month clamps to the end of
	 * February.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;

		if (mCurrentDay != null) {
			if (mChartType == TimeChartView.TimeChartType.Week) {
				if (e1.getX() - e2.getX() > 120) {
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					cal.setTime(mCurrentDay);
					cal.add(Calendar.DATE, 7);
					switchData(cal);
					result = true;
				} else if (e1.getX() - e2.getX() < -120) {
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					cal.setTime(mCurrentDay);
					cal.add(Calendar.DATE, -7);
					switchData(cal);
					result = true;
				}
			} else if (mChartType == TimeChartView.TimeChartType.Month) {
				if (e1.getX() - e2.getX() > 120) {
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					cal.setTime(mCurrentDay);
					cal.add(Calendar.MONTH, 1);
					switchData(cal);
					result = true;
				} else if (e1.getX() - e2.getX() < -120) {
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					cal.setTime(mCurrentDay);
					cal.add(Calendar.MONTH, -1);
					switchData(cal);
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Month is 1-based. The week array holds seven consecutive dates, from Sunday to Saturday.
	 */
	public interface ITimeChartContainerListener {
		
		public void onChangeDataByMonth(int year, int month);
		
		public void onChangeDataByWeek(Date[] dates);
	}
}

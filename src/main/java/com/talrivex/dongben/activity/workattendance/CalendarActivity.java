/*
 * Lets the user mark single days of a month as workdays or rest days, set a custom working time
 * for a day, and then hands the changes back to the caller. initData reads the default time range,
 * the work weekdays and a JSON array of per-day exceptions. It keys the exceptions by date in
 * specialData and gives all three to the CalendarView. Tapping a day fills the bottom bar through
 * controlBottomView. The tvSet handler, the tvTime picker and onActivityResult then add, change or
 * drop that day's entry in specialData. back() writes specialData out as a JSON array string and
 * sets it as the result.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CalendarView;
import com.talrivex.dongben.component.datetimepicker.DoubleTimePickerActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 设置新的工作时间或者修改以工作日为周期的重复事件
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {
	// 日期格式
	private SimpleDateFormat format;
	private RelativeLayout laycalendarLeft;
	private RelativeLayout laycalendarRight;
	private TextView calendarCenter;
	private CalendarView calendar;// 自定义的日历日期表
	// 底部时间与设置
	private TextView tvTimeTitle;
	private TextView tvTime;
	private TextView tvSet;
	// 传参
	public static final String INTENT_BUNDLE_KEY_EXTENDDAY_ARRAY = "extendDay_array";
	public static final String INTENT_BUNDLE_KEY_RANG_TIME = "rangTime";
	public static final String INTENT_BUNDLE_KEY_WEEKDAY_ARRAY = "week_array";
	// 默认时间段、工作日与特殊日期
	private String timeRange;
	/**
	 * Weekday values from the caller, passed on to the calendar as they are.
	 */
	private List<String> workDayList = new ArrayList<String>();
	private List<Map<String, String>> extendDayList = new ArrayList<Map<String, String>>();
	/**
	 * Per-day exceptions keyed by date. Each value is a map with "date", "begin", "end" and
	 * "isWork" strings, where isWork is "True" or "False". Keys made by this screen use yyyyMMdd,
	 * so an entry from the caller only matches a tapped day when its date uses the same form.
	 */
	private Map<String, Map<String, String>> specialData = new HashMap<String, Map<String, String>>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_calendar);
		// 返回按钮事件
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		// 标题
		TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);
		txt_title.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
		txt_title.setText("日期设置");
		tvTimeTitle = (TextView) findViewById(R.id.tvTimeTitle);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvTime.setOnClickListener(this);
		tvSet = (TextView) findViewById(R.id.tvSet);
		tvSet.setOnClickListener(this);
		// 传值使用
		format = new SimpleDateFormat("yyyyMMdd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		// 是否允许多选
		calendar.setSelectMore(false);
		laycalendarLeft = (RelativeLayout) findViewById(R.id.laycalendarLeft);
		// The left arrow starts hidden. leftBtnShowOrHide shows it only once the view has moved
		// past the current month.
		laycalendarLeft.setVisibility(View.GONE);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		laycalendarRight = (RelativeLayout) findViewById(R.id.laycalendarRight);
		// getYearAndmonth gives "year-month", and its two parts become the title.
		String[] yearMonthParts = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(yearMonthParts[0] + "年" + yearMonthParts[1] + "月");
		laycalendarLeft.setOnClickListener(this);
		laycalendarRight.setOnClickListener(this);
		// 日期点击监听
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, int downIndex) {
				if (calendar.isSelectMore()) {
					Toast.makeText(getApplicationContext(), format.format(selectedStartDate) + "到" + format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
				} else {
					controlBottomView(format.format(downDate), downIndex);
				}
			}
		});
	}

	// 左边按钮事件
	private void leftBtnShowOrHide(String leftYearAndmonth) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M");
		String curDateStr = dateFormat.format(new Date());
		// Year and month of the "yyyy-M" form are compared as numbers. At or before the
		// current month, the left arrow is hidden.
		String[] leftParts = leftYearAndmonth.split("-");
		String[] curParts = curDateStr.split("-");
		// Counting months as year * 12 + month keeps year boundaries right: December of year Y
		// gives Y*12+12, which is below January of Y+1 at Y*12+13.
		int leftValue = Integer.parseInt(leftParts[0]) * 12 + Integer.parseInt(leftParts[1]);
		int curValue = Integer.parseInt(curParts[0]) * 12 + Integer.parseInt(curParts[1]);
		if (leftValue <= curValue) {
			laycalendarLeft.setVisibility(View.GONE);
		} else {
			laycalendarLeft.setVisibility(View.VISIBLE);
		}
	}

	// 控制底部部分
	private void controlBottomView(String dateStr, int downIndex) {
		// The date key and the cell index are kept as tags, so that the tvSet handler and
		// onActivityResult know which day to change.
		tvTime.setTag(dateStr);
		tvSet.setTag(downIndex);
		int isWorkDay = calendar.isWorkDay(downIndex, true);
		// A result of 0 is shown as rest with no time. A result of 1 is shown as work, using the
		// day's own begin and end when specialData has an entry and the default range otherwise.
		if (isWorkDay == 0) {
			tvTimeTitle.setText("休息");
			tvTime.setVisibility(View.GONE);
			tvSet.setText("设置为考勤");
		} else if (isWorkDay == 1) {
			Map<String, String> mapItem = specialData.get(dateStr);
			if (mapItem == null) {
				tvTimeTitle.setText("工作时间段");
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(timeRange);
				tvSet.setText("设置为休息");
			} else {
				tvTimeTitle.setText("工作时间段");
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(mapItem.get("begin") + "-" + mapItem.get("end"));
				tvSet.setText("设置为休息");
			}
		} else if (isWorkDay == 2) {
			// For 2, the bar shows a working period only when the day has an entry. With no entry,
			// the bar keeps whatever the previously tapped day left in it.
			Map<String, String> mapItem = specialData.get(dateStr);
			if (mapItem != null) {
				tvTimeTitle.setText("工作时间段");
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(mapItem.get("begin") + "-" + mapItem.get("end"));
				tvSet.setText("设置为休息");
			}
		}
	}

	@Override
	protected void initData() {
		// 获取参数
		timeRange = getIntent().getStringExtra(INTENT_BUNDLE_KEY_RANG_TIME);// 获取时间段
		
		ArrayList<String> weekDays = getIntent().getStringArrayListExtra(INTENT_BUNDLE_KEY_WEEKDAY_ARRAY);
		// The week array extra must be present, since addAll on a null list throws.
		workDayList.addAll(weekDays);
		
		String extendDayJSONStr=getIntent().getStringExtra(INTENT_BUNDLE_KEY_EXTENDDAY_ARRAY);
		// An element that is malformed or lacks any of the four keys throws JSONException. Entries
		// parsed before it are kept, and later ones are dropped.
		try{
			JSONArray extendDayJSONArray=new JSONArray(extendDayJSONStr);
			for(int i=0;i<extendDayJSONArray.length();i++){
				JSONObject extendDayJSONObj=extendDayJSONArray.getJSONObject(i);
				Map<String, String> mapItem=new HashMap<String, String>();
				mapItem.put("date", extendDayJSONObj.getString("date"));
				mapItem.put("begin", extendDayJSONObj.getString("begin"));
				mapItem.put("end", extendDayJSONObj.getString("end"));
				mapItem.put("isWork", extendDayJSONObj.getString("isWork"));
				extendDayList.add(mapItem);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// specialData转换至大对象Map
		Map<String, String> mapItemcur;
		// Entries that share a date collapse to the last one read.
		for (int i = 0; i < extendDayList.size(); i++) {
			mapItemcur = extendDayList.get(i);
			specialData.put(mapItemcur.get("date"), mapItemcur);
		}
		// 设置默认数据
		calendar.setSpecialData(specialData, workDayList, timeRange);
		// setCalendarData returns the shown "year-month", which becomes the title as in initView.
		String[] yearMonthParts = calendar.setCalendarData(new Date()).split("-");
		calendarCenter.setText(yearMonthParts[0] + "年" + yearMonthParts[1] + "月");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.laycalendarLeft:
				// Each month change retitles the header and reruns the left-arrow check against
				// the newly shown month.
				String leftYearAndmonth = calendar.clickLeftMonth();
				String[] yearMonthParts = leftYearAndmonth.split("-");
				calendarCenter.setText(yearMonthParts[0] + "年" + yearMonthParts[1] + "月");
				leftBtnShowOrHide(leftYearAndmonth);
				break;
			case R.id.laycalendarRight:
				String rightYearAndmonth = calendar.clickRightMonth();
				String[] rightYearMonthParts = rightYearAndmonth.split("-");
				calendarCenter.setText(rightYearMonthParts[0] + "年" + rightYearMonthParts[1] + "月");
				leftBtnShowOrHide(rightYearAndmonth);
				break;
			case R.id.tvTime:
				String curTime = tvTime.getText().toString();
				int leftHour = 0;
				int leftMinute = 0;
				int rightHour = 0;
				int rightMinute = 0;
				// The shown range "HH:mm-HH:mm" is split into four numbers for the picker, e.g.
				// "09:00-18:00" gives 9, 0, 18, 0. A side not in that shape leaves its pair at 0,
				// and non-numeric parts throw NumberFormatException.
				if (!StringUtil.isStringEmpty(curTime)) {
					String[] arrayTime = curTime.split("-");
					if (arrayTime != null && arrayTime.length == 2) {
						String[] leftTime = arrayTime[0].split(":");
						String[] rightTime = arrayTime[1].split(":");
						if (leftTime != null && leftTime.length == 2) {
							leftHour = Integer.parseInt(leftTime[0]);
							leftMinute = Integer.parseInt(leftTime[1]);
						}
						if (rightTime != null && rightTime.length == 2) {
							rightHour = Integer.parseInt(rightTime[0]);
							rightMinute = Integer.parseInt(rightTime[1]);
						}
					}
				}
				startDoubleTimeSetting(Constants.REQUEST_CODE_PLAY_CARD_TIME_MODIFY, leftHour, leftMinute, rightHour, rightMinute);
				break;
			case R.id.tvSet:// 时间段按钮
				// Both tags are set by controlBottomView. If no day has been tapped yet, the null
				// tag throws when unboxed to int.
				String key = (String) tvTime.getTag();
				int downIndex = (Integer) tvSet.getTag();
				// timeRange must hold "begin-end": strs[0] and strs[1] are the default begin and
				// end.
				String[] strs = timeRange.split("-");
				int isWorkDay = calendar.isWorkDay(downIndex, true);
				// A rest day becomes a workday. With no entry, a new entry is added with the
				// default range and isWork "True".
				if (isWorkDay == 0) {
					Map<String, String> mapItem = specialData.get(key);
					if (mapItem == null) {
						Map<String, String> newMap = new HashMap<String, String>();
						newMap.put("date", key);
						newMap.put("begin", strs[0]);
						newMap.put("end", strs[1]);
						newMap.put("isWork", "True");
						specialData.put(key, newMap);
						tvTimeTitle.setText("工作时间段");
						tvTime.setText(timeRange);
						tvTime.setVisibility(View.VISIBLE);
						tvSet.setText("设置为休息");
					} else {
						// 休息日改成工作日刚好和默认时间段一致，移除相关数据
						int isWorkDayAgain = calendar.isWorkDay(downIndex, false);
						// A result of 0 keeps the entry, rewritten to the default range with
						// isWork "True". Any other result drops the entry, so the day falls back
						// to the defaults.
						if (isWorkDayAgain == 0) {
							mapItem.put("begin", strs[0]);
							mapItem.put("end", strs[1]);
							mapItem.put("isWork", "True");
						} else {
							specialData.remove(key);
						}
						tvTimeTitle.setText("工作时间段");
						tvTime.setText(timeRange);
						tvTime.setVisibility(View.VISIBLE);
						tvSet.setText("设置为休息");
					}
				} else if (isWorkDay == 1 || isWorkDay == 2) {
					Map<String, String> mapItem = specialData.get(key);
					if (mapItem == null) {
						Map<String, String> newMap = new HashMap<String, String>();
						newMap.put("date", key);
						newMap.put("begin", strs[0]);
						newMap.put("end", strs[1]);
						newMap.put("isWork", "False");
						specialData.put(key, newMap);
						tvTimeTitle.setText("休息");
						tvTime.setVisibility(View.GONE);
						tvSet.setText("设置为考勤");
					} else {
						// 先把选中的点取消标记，判断剩余已选中的点是否属于默认休息的重新计算
						int isWorkDayAgain = calendar.isWorkDay(downIndex, false);
						// A result of 0 drops the entry. Otherwise the entry is kept with isWork
						// "False" and its times are left unchanged.
						if (isWorkDayAgain == 0) {
							specialData.remove(key);
						} else {
							mapItem.put("isWork", "False");
						}
						tvTimeTitle.setText("休息");
						tvTime.setVisibility(View.GONE);
						tvSet.setText("设置为考勤");
					}
				}
				// Redraws the calendar after specialData has changed.
				calendar.invalidate();
				break;
			case R.id.nav_img_back: // 左上角返回
				back();
				break;
		}
	}

	// 跳转设置时间
	private void startDoubleTimeSetting(int request_code, int leftHour, int leftMinute, int rightHour, int rightMinute) {
		Intent intent = new Intent(this, DoubleTimePickerActivity.class);
		intent.putExtra("initial_title", new String[] { "上班", "下班" });
		intent.putExtra("is_not_check_effective", true);
		intent.putExtra("request_code", request_code);
		intent.putExtra("initial_hour_left", leftHour);
		intent.putExtra("initial_minute_left", leftMinute);
		intent.putExtra("initial_hour_right", rightHour);
		intent.putExtra("initial_minute_right", rightMinute);
		// The request code is sent both as an extra and to startActivityForResult, and
		// onActivityResult switches on it.
		startActivityForResult(intent, request_code);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String mTime;
			switch (requestCode) {
				case Constants.REQUEST_CODE_PLAY_CARD_TIME_MODIFY:
					if (data != null) {
						// The picker replies with "begin-end". The day it applies to is the one
						// stored on tvTime's tag.
						mTime = data.getStringExtra("select_double_time");
						String key = (String) tvTime.getTag();
						String[] arrayTime = mTime.split("-");
						Map<String, String> mapItem = specialData.get(key);
						// With no entry, the chosen times become a new workday entry.
						if (mapItem == null) {
							Map<String, String> newMap = new HashMap<String, String>();
							newMap.put("date", key);
							newMap.put("begin", arrayTime[0]);
							newMap.put("end", arrayTime[1]);
							newMap.put("isWork", "True");
							specialData.put(key, newMap);
							tvTime.setText(mTime);
						} else {
							// 与默认时间段一致则移除相关数据
							String[] arrayTimeRange = timeRange.split("-");
							// An existing entry whose times equal the default range is dropped
							// only when the second check is not 0. Otherwise its begin and end are
							// replaced, and isWork keeps its old value.
							if (arrayTime[0].equals(arrayTimeRange[0]) && arrayTime[1].equals(arrayTimeRange[1])
									&& calendar.isWorkDay((Integer) tvSet.getTag(), false) != 0) {
								specialData.remove(key);
							} else {
								mapItem.put("begin", arrayTime[0]);
								mapItem.put("end", arrayTime[1]);
							}
							tvTime.setText(mTime);
						}
						calendar.invalidate();
					}
					break;
			}
		}
	}

	@Override
	public void back() {
		JSONArray extendJSONArray=new JSONArray();
		try{
			// Every entry in specialData goes into the array, whether it was added, edited or read
			// from the caller. A JSONException keeps whatever was added before it.
			for (Map<String, String> specialValue : specialData.values()) {
				JSONObject extendJSONObj=new JSONObject();
				extendJSONObj.put("date", specialValue.get("date"));
				extendJSONObj.put("begin", specialValue.get("begin"));
				extendJSONObj.put("end", specialValue.get("end"));
				extendJSONObj.put("isWork", specialValue.get("isWork"));
				extendJSONArray.put(extendJSONObj);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		Intent intent = new Intent();
		// The result uses the same extendDay_array key and JSON shape that initData reads.
		intent.putExtra(INTENT_BUNDLE_KEY_EXTENDDAY_ARRAY, extendJSONArray.toString());
		setResult(RESULT_OK, intent);
		super.back();
	}
}

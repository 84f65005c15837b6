/*
 * Lets the user browse months and override single days, turning work days into rest days, rest
 * days into work days, or changing a day's hours. Intent extras supply the default hours, the
 * weekly work days and a JSON array of existing overrides. initData loads the overrides into
 * specialData, keyed by yyyyMMdd date, and hands that same map to the CalendarView. Tapping a day
 * fills the bottom panel through controlBottomView, whose tags tell the tvSet and tvTime handlers
 * which day to edit. back() returns the edited overrides as JSON.
 */
package com.talrivex.dongben.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CalendarView;
import com.talrivex.dongben.component.datetimepicker.DoubleTimePickerActivity;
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

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	private CalendarView calendar;
	private RelativeLayout laycalendarLeft;
	private RelativeLayout laycalendarRight;
	private TextView calendarCenter;
	/**
	 * The extendDay key is used both to read the incoming overrides and to return the edited ones
	 * from back().
	 */
	public static final String INTENT_BUNDLE_KEY_RANG_TIME = "rangTime";
	public static final String INTENT_BUNDLE_KEY_WEEKDAY_ARRAY = "week_array";
	public static final String INTENT_BUNDLE_KEY_EXTENDDAY_ARRAY = "extendDay_array";

	private TextView tvTimeTitle;// 标题
	private TextView tvTime;// 时间段
	private TextView tvSet;// 设置按钮

	private SimpleDateFormat format;

	/**
	 * Default hours as "begin-end", for example "09:00-18:00"; every place that needs a begin or
	 * end value splits it on "-".
	 */
	private String timeRange;// 工作时间段字符串
	private List<String> workDayList = new ArrayList<String>();// 排班工作日
	private List<Map<String, String>> extendDayList = new ArrayList<Map<String, String>>();// 排班自定义日
	/**
	 * Each value holds date, begin, end and isWork ("True"/"False"). Edits are made in place on
	 * the map the CalendarView received.
	 */
	private Map<String, Map<String, String>> specialData = new HashMap<String, Map<String, String>>();// onItemClick后设置特殊数据集，

	@Override
	protected void initView() {
		setContentView(com.talrivex.dongben.R.layout.activity_calendar);

		// 添加导航栏
		TextView navLeft = (TextView) findViewById(com.talrivex.dongben.R.id.nav_img_back);
		navLeft.setOnClickListener(this);

		TextView txt_title = (TextView) findViewById(com.talrivex.dongben.R.id.nav_txt_title);
		txt_title.setTextColor(getResources().getColor(com.talrivex.dongben.R.color.common_green_color));
		txt_title.setText("日期设置");
		View rl_nav_bar_container = findViewById(com.talrivex.dongben.R.id.rl_nav_bar_container);
		rl_nav_bar_container.setBackgroundColor(0);

		tvTimeTitle = (TextView) findViewById(com.talrivex.dongben.R.id.tvTimeTitle);
		tvTime = (TextView) findViewById(com.talrivex.dongben.R.id.tvTime);
		tvTime.setOnClickListener(CalendarActivity.this);
		tvSet = (TextView) findViewById(com.talrivex.dongben.R.id.tvSet);
		tvSet.setOnClickListener(CalendarActivity.this);

		// specialData keys use this yyyyMMdd pattern, so a tapped date and a stored override match
		// as plain strings.
		format = new SimpleDateFormat("yyyyMMdd");

		calendar = (CalendarView) findViewById(com.talrivex.dongben.R.id.calendar);
		
		//单选模式
		calendar.setSelectMore(false);

		laycalendarLeft = (RelativeLayout) findViewById(com.talrivex.dongben.R.id.laycalendarLeft);
		laycalendarLeft.setVisibility(View.GONE);//默认当前月，不能向后查看

		calendarCenter = (TextView) findViewById(com.talrivex.dongben.R.id.calendarCenter);
		laycalendarRight = (RelativeLayout) findViewById(com.talrivex.dongben.R.id.laycalendarRight);
		// This header is provisional: initData replaces it with the month returned by
		// setCalendarData.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
		laycalendarLeft.setOnClickListener(this);
		laycalendarRight.setOnClickListener(this);
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, int downIndex) {
				if (calendar.isSelectMore()) {
					Toast.makeText(getApplicationContext(), format.format(selectedStartDate) + "到" + format.format(selectedEndDate),
							Toast.LENGTH_SHORT).show();
				} else {
					// In single-select mode only the tapped day matters. Its cell index is passed
					// on so that later isWorkDay lookups refer to the same cell.
					controlBottomView(format.format(downDate), downIndex);
				}
			}
		});
	}

	/**
	 * 
	 * @功能描述:  控制日历左按钮是否显示，判断条件：左边月不能比当前月（含）小或相等
	 */
	private void leftBtnShowOrHide(String leftYearAndmonth) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M");
		String curDateStr = dateFormat.format(new Date());
		// 按年月数值比较，避免字符串比较时"2017-10"小于"2017-9"
		String[] leftYm = leftYearAndmonth.split("-");
		String[] curYm = curDateStr.split("-");
		// The year-month is turned into a count of months, so 2017-9 gives 2017*12+9 = 24213 and
		// 2017-10 gives 24214. The left button therefore shows only when the displayed month is
		// after the current one.
		int leftValue = Integer.parseInt(leftYm[0]) * 12 + Integer.parseInt(leftYm[1]);
		int curValue = Integer.parseInt(curYm[0]) * 12 + Integer.parseInt(curYm[1]);
		if (leftValue <= curValue) {
			laycalendarLeft.setVisibility(View.GONE);
		} else {
			laycalendarLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @功能描述: 设置底部视图的隐藏和显示及样式
	 */
	private void controlBottomView(String dateStr, int downIndex) {
		// Both tags must be set before the tvTime, tvSet and picker-result handlers run, because
		// those handlers read them to find the day being edited.
		tvTime.setTag(dateStr);
		tvSet.setTag(downIndex);
		int isWorkDay = calendar.isWorkDay(downIndex, true);
		// Result 0 shows the day as rest and hides the hours.
		if (isWorkDay == 0) {
			tvTimeTitle.setText("休息");
			tvTime.setVisibility(View.GONE);
			tvSet.setText("设置为考勤");
		} else if (isWorkDay == 1) {
			// An override's own hours take precedence over the default range.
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
			// For result 2 the panel changes only when an override exists. Otherwise it keeps its
			// previous text, even though the tags already point at the new day.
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
		//日历默认显示当前月，当前月上一个月隐藏
		timeRange = getIntent().getStringExtra(INTENT_BUNDLE_KEY_RANG_TIME);// 工作时间段

		// 根据workDay参数，set排班工作日
		ArrayList<String> weekDays = getIntent().getStringArrayListExtra(INTENT_BUNDLE_KEY_WEEKDAY_ARRAY);
		// The week_array extra is required, because addAll on a null list throws
		// NullPointerException.
		workDayList.addAll(weekDays);

		String extendDayJSONStr = getIntent().getStringExtra(INTENT_BUNDLE_KEY_EXTENDDAY_ARRAY);
		// A malformed string or entry is logged and stops parsing, keeping the entries read before
		// it.
		try {
			JSONArray extendDayJSONArray = new JSONArray(extendDayJSONStr);
			for (int i = 0; i < extendDayJSONArray.length(); i++) {
				JSONObject extendDayJSONObj = extendDayJSONArray.getJSONObject(i);
				Map<String, String> mapItem = new HashMap<String, String>();
				mapItem.put("date", extendDayJSONObj.getString("date"));
				mapItem.put("begin", extendDayJSONObj.getString("begin"));
				mapItem.put("end", extendDayJSONObj.getString("end"));
				mapItem.put("isWork", extendDayJSONObj.getString("isWork"));// True或False字符串
				extendDayList.add(mapItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < extendDayList.size(); i++) {
			Map<String, String> mapItemcur = extendDayList.get(i);
			// When two entries share a date, the later one replaces the earlier one.
			specialData.put(mapItemcur.get("date"), mapItemcur);
		}

		calendar.setSpecialData(specialData, workDayList, timeRange);

		String[] ya = calendar.setCalendarData(new Date()).split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.talrivex.dongben.R.id.laycalendarLeft:
			String leftYearAndmonth = calendar.clickLeftMonth();
			String[] ya = leftYearAndmonth.split("-");
			calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			leftBtnShowOrHide(leftYearAndmonth);
			break;
		case com.talrivex.dongben.R.id.laycalendarRight:
			String rightYearAndmonth = calendar.clickRightMonth();
			String[] ya2 = rightYearAndmonth.split("-");
			calendarCenter.setText(ya2[0] + "年" + ya2[1] + "月");
			leftBtnShowOrHide(rightYearAndmonth);
			break;
		case com.talrivex.dongben.R.id.tvTime:
			String curTime = tvTime.getText().toString();
			int leftHour = 0;
			int leftMinute = 0;
			int rightHour = 0;
			int rightMinute = 0;

			// Worked example: "09:00-18:30" yields 9, 0, 18, 30. Text not in this two-part shape
			// leaves zeros, while a non-numeric part makes parseInt throw.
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

			// 2004 is the request code that onActivityResult matches.
			startDoubleTimeSetting(2004, leftHour, leftMinute, rightHour, rightMinute);
			break;
		case com.talrivex.dongben.R.id.tvSet:
			// These tags exist only after a day has been tapped; before that, unboxing the null
			// index throws.
			String key = (String) tvTime.getTag();
			int downIndex = (Integer) tvSet.getTag();
			String[] strs = timeRange.split("-");
			int isWorkDay = calendar.isWorkDay(downIndex, true);

			// 删除或添加单个map数据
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
					// A second lookup with false decides whether the existing override is kept as
					// work with the default hours or removed from specialData.
					int isWorkDayAgain = calendar.isWorkDay(downIndex, false);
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
					int isWorkDayAgain = calendar.isWorkDay(downIndex, false);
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
			// Redraws the calendar after the edit to specialData.
			calendar.invalidate();
			break;
		case R.id.nav_img_back:
			back();
			break;
		default:
			break;
		}

	}

	/**
	 * 起始时间与结束时间设置同一个activity
	 * 
	 * @param request_code
	 *            请求码
	 * @param leftHour
	 *            上班小时
	 * @param leftMinute
	 *            上班分钟
	 * @param rightHour
	 *            下班小时
	 * @param rightMinute
	 *            下班分钟
	 * 
	 */
	private void startDoubleTimeSetting(int request_code, int leftHour, int leftMinute, int rightHour, int rightMinute) {
		// The current hours become the pickers' starting values, and the choice returns to
		// onActivityResult under the same request_code.
		Intent intent = new Intent(CalendarActivity.this, DoubleTimePickerActivity.class);
		String[] initial_title = { "上班", "下班" };
		intent.putExtra("initial_title", initial_title);
		intent.putExtra("is_not_check_effective", true);
		intent.putExtra("request_code", request_code);
		intent.putExtra("initial_hour_left", leftHour);
		intent.putExtra("initial_minute_left", leftMinute);
		intent.putExtra("initial_hour_right", rightHour);
		intent.putExtra("initial_minute_right", rightMinute);
		startActivityForResult(intent, request_code);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result carrying data changes anything, so cancelling leaves the override
		// untouched.
		if (resultCode == RESULT_OK) {// response to each action
			switch (requestCode) {
			case 2004:
				if (data != null) {
					// Expected as "HH:mm-HH:mm"; the two halves become begin and end.
					String mTime = data.getStringExtra("select_double_time");

					String key = (String) tvTime.getTag();
					String[] arrayTime = mTime.split("-");

					// 删除或添加单个map数据
					Map<String, String> mapItem = specialData.get(key);
					if (mapItem == null) {
						// With no override yet, the chosen hours are stored as a working day.
						Map<String, String> newMap = new HashMap<String, String>();
						newMap.put("date", key);
						newMap.put("begin", arrayTime[0]);
						newMap.put("end", arrayTime[1]);
						newMap.put("isWork", "True");
						specialData.put(key, newMap);

						tvTime.setText(mTime);
					} else {
						// 区别当前选择时间是否跟原时间一致
						String[] arrayTimeRange = timeRange.split("-");
						// Choosing the default range drops the entry on a weekly work day, so only
						// days that differ from the default schedule are stored.
						if (arrayTime[0].equals(arrayTimeRange[0]) && arrayTime[1].equals(arrayTimeRange[1])
								&& calendar.isWorkDay((Integer) tvSet.getTag(), false) != 0) {
							specialData.remove(key);
						} else {
							// Otherwise only the hours change and the override keeps its isWork
							// value.
							mapItem.put("begin", arrayTime[0]);
							mapItem.put("end", arrayTime[1]);
						}

						tvTime.setText(mTime);
					}
					calendar.invalidate();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 点击导航栏返回按钮操作
	 */
	@Override
	public void back() {
		// Each override is written with the same four fields initData parses, so this string can
		// be passed back as extendDay_array.
		JSONArray extendJSONArray = new JSONArray();
		try {
			for (Map<String, String> specialValue : specialData.values()) {
				JSONObject extendJSONObj = new JSONObject();
				extendJSONObj.put("date", specialValue.get("date"));// yyyyMMdd格式
				extendJSONObj.put("begin", specialValue.get("begin"));// HH:mm格式
				extendJSONObj.put("end", specialValue.get("end"));// HH:mm格式
				extendJSONObj.put("isWork", specialValue.get("isWork"));// True或False字符串
				extendJSONArray.put(extendJSONObj);
			}
		} catch (JSONException e) {
			// A JSON failure is logged, and the result still carries the entries added before it.
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra(INTENT_BUNDLE_KEY_EXTENDDAY_ARRAY, extendJSONArray.toString());
		// The result is set before the base back handling runs.
		setResult(RESULT_OK, intent);
		super.back();
	}
}

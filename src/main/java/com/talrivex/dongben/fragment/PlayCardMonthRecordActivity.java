/*
 * Shows one month of punch records as a day-by-day chart in the list header and a list of past
 * days with worked hours. A month is loaded when runLoadThread passes a Date to loadData, which
 * builds each day string of the month from that date and reads matching records from
 * PlayCardDbManager; refresh turns these into the chart map and the list rows. A month change,
 * made from the chart or from the year-month picker, goes through getNewMonthData. A month not
 * later than now is first requested from PlayCardFragment by broadcast, and its response broadcast
 * triggers startGetData here; later months are read locally at once. curDate holds the shown month
 * and is shared by these paths and the receiver.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.playcard.PlayCardDetailActivity;
import com.talrivex.dongben.adapter.WeekRecordAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.TimeChartView.TimeChartContainerView2;
import com.talrivex.dongben.component.TimeChartView.TimeChartView;
import com.talrivex.dongben.component.datetimepicker.SingleYearMonthPickerActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.entity.PlayCardRecordGroup;
import com.talrivex.dongben.util.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class PlayCardMonthRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener {

	private ListView lvWorkTime;
	private WeekRecordAdapter adapter;
	/**
	 * Rows for the list, newest day first; refresh rebuilds this same list, which the adapter also
	 * holds.
	 */
	private List<PlayCardRecordGroup> dataList = new ArrayList<PlayCardRecordGroup>();
	private TimeChartContainerView2 tcView;
	/**
	 * Chart data keyed by yyyy/MM/dd in day order: 0 for past days without hours, -1 for days
	 * after today, otherwise worked hours.
	 */
	private LinkedHashMap<String, Double> map = new LinkedHashMap<String, Double>();
	/**
	 * Shared day format: map keys, row matching and the database query strings all use it.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Month currently shown; getNewMonthData compares against it and then replaces it.
	 */
	private Date curDate = null;
	/**
	 * Set by the receiver after a punch in the shown month, and consumed by onAfterPlayCardResume.
	 */
	private boolean isAfterPlayCardRefresh = false;

	@Override
	protected void initView() {

		setContentView(R.layout.activity_play_card_month_record);

		IntentFilter contactFilter = new IntentFilter();
		contactFilter.addAction("intent_filter_string_after_play_card");
		contactFilter.addAction("intent_filter_string_after_response_month_play_log");
		// Unregistered in onDestroy.
		registerReceiver(mContactReceiver, contactFilter);

		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.nav_txt_title);
		tvTitle.setText("月打卡");
		lvWorkTime = (ListView) findViewById(R.id.lvWorkTime);
		lvWorkTime.setOnItemClickListener(this);

		tcView = new TimeChartContainerView2(PlayCardMonthRecordActivity.this);
		tcView.setTextColor(getResources().getColor(
				R.color.skin_font_color_1_white));
		tcView.setLineColor(getResources().getColor(
				R.color.skin_font_color_11_white));
		tcView.setAxisColor(getResources()
				.getColor(R.color.skin_bg_color_10_white));
		tcView.setFontColor(getResources().getColor(
				R.color.skin_font_color_4_white));

		tcView.setChartType(TimeChartView.TimeChartType.Month);

		tcView.setListener(new TimeChartContainerView2.ITimeChartContainerListener() {

					@Override
					public void onChangeDataByWeek(Date[] dates) {

					}

					@Override
					public void onChangeDataByMonth(int year, int month) {
						getNewMonthData(year, month);
					}
				});

		tcView.setOnViewClickListener(new TimeChartContainerView2.onViewClickListener() {
			@Override
			public void onSelectMonthClick(View v, int mCurrentYear,
					int mCurrentMonth) {
				Intent intent = new Intent(PlayCardMonthRecordActivity.this,
						SingleYearMonthPickerActivity.class);
				// 2015 is the request code that onActivityResult matches.
				intent.putExtra("request_code",
						2015);
				intent.putExtra("initial_year", mCurrentYear);
				intent.putExtra("initial_month", mCurrentMonth);
				intent.putExtra("initial_day", 1);
				startActivityForResult(
						intent,
						2015);
			}
		});

		tcView.initData();
		LinearLayout headerRootView = new LinearLayout(this);
		int paddingDp = DensityUtil.dip2px(this, 8);
		headerRootView.setPadding(paddingDp, 0, paddingDp, paddingDp);

		headerRootView.setBackgroundColor(getResources().getColor(
				R.color.skin_bg_color_6_white));
		android.widget.AbsListView.LayoutParams headerParams = new android.widget.AbsListView.LayoutParams(
				android.widget.AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 200));
		
		headerRootView.addView(tcView, headerParams);
		// The header is not selectable and takes list position 0, which onItemClick offsets.
		lvWorkTime.addHeaderView(headerRootView, null, false);
	}

	@Override
	protected void initData() {
		adapter = new WeekRecordAdapter(this, dataList);
		lvWorkTime.setAdapter(adapter);
		startGetData();
	}

	@Override
	protected Object loadData(final int actionId, final Object object) {

		Object[] objects = null;
		// With a null date no array is returned, and refresh then does nothing.
		if (object != null) {
			Date date = (java.util.Date) object;

			switch (actionId) {
			case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD:

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// The loop runs once per day, counting forward from the given date. Example: the
				// 1st of a 30-day month yields 30 quoted day strings joined by commas.
				int monthLength = calendar
						.getActualMaximum(Calendar.DAY_OF_MONTH);
				StringBuffer sb = new StringBuffer();
				for (int i = 1; i <= monthLength; i++) {
					sb.append("'" + formatter.format(calendar.getTime()) + "'");
					if (i != monthLength) {
						sb.append(",");
					}
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}

				// Pairs the plain day strings (quotes removed, split on commas) with the records
				// the database returns for the quoted list.
				objects = new Object[] {
						sb.toString().replace("'", "").split(","),
						PlayCardDbManager.getInstance(
								PlayCardMonthRecordActivity.this)
								.getPlayCardRecord(sb.toString(), true) };
				break;
			}
		}
		return objects;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int actionId, Object object) {

		// A null array, as loadData returns for a null date, leaves the view unchanged.
		Object[] objects = (Object[]) object;
		if (objects != null) {
			switch (actionId) {
			case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD:

				map.clear();
				dataList.clear();
				// yyyy/MM/dd strings are zero-padded, so compareTo orders them by date.
				String todayDateStr = formatter.format(new Date());

				String[] dateStrs = (String[]) objects[0];
				for (int i = 0; i < dateStrs.length; i++) {
					PlayCardRecordGroup cardRecordGroup = new PlayCardRecordGroup();
					cardRecordGroup.setDate(dateStrs[i]);
					cardRecordGroup.setDuration("0.0");
					if (dateStrs[i].compareTo(todayDateStr) <= 0) {
						map.put(dateStrs[i], 0d);
						// Inserting at index 0 reverses day order, so the newest past day comes
						// first; days after today get no row.
						dataList.add(0, cardRecordGroup);
					} else {
						map.put(dateStrs[i], -1d);
					}
				}

				List<PlayCardRecord> playCardRecords = (List<PlayCardRecord>) objects[1];

				if (playCardRecords != null && playCardRecords.size() > 0) {
					// Records are grouped by runs of equal date, so one day's records must be
					// adjacent to end up in a single group.
					String tag = "";
					List<PlayCardRecordGroup> parentList = new ArrayList<PlayCardRecordGroup>();
					List<PlayCardRecord> childList = null;
					for (int i = 0; i < playCardRecords.size(); i++) {
						PlayCardRecord mem = playCardRecords.get(i);
						String date = mem.getDate();
						if (date.equals(tag)) {
							if (childList != null)
								childList.add(mem);
						} else {
							tag = date;
							PlayCardRecordGroup group = new PlayCardRecordGroup();
							group.setDate(date);
							childList = new ArrayList<PlayCardRecord>();
							childList.add(mem);
							group.setPlayCardRecords(childList);
							parentList.add(group);
						}
					}

					for (int i = 0; i < dataList.size(); i++) {
						String date = dataList.get(i).getDate();

						for (int j = 0; j < parentList.size(); j++) {
							if (date.equals(parentList.get(j).getDate())) {
								List<PlayCardRecord> cardRecords = parentList
										.get(j).getPlayCardRecords();
								if (cardRecords != null) {
									// Worked time is the span from the group's first record time
									// to its last. Example: 08:00:00 to 17:20:00 is 33600 s, or
									// 9.333 h, stored as 9.3 after half-up rounding to one
									// decimal.
									String todayFirstTime = cardRecords.get(0).getTime();
									String todayLastTime = cardRecords.get(cardRecords.size() - 1).getTime();
									SimpleDateFormat df = new SimpleDateFormat(
											"HH:mm:ss");
									try {
										Date date1 = df.parse(todayFirstTime);
										Date date2 = df.parse(todayLastTime);
										long diff = (date2.getTime() - date1.getTime()) / 1000;
										
										double workTime = ((double) diff) / 3600;
										BigDecimal bd = new BigDecimal(workTime);
										workTime = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
										dataList.get(i).setDuration(String.valueOf(workTime));
										dataList.get(i).setPlayCardRecords(cardRecords);
										// Replaces the day's 0 with its hours so the chart and the
										// list agree.
										map.put(date, workTime);
									} catch (ParseException e) {
										e.printStackTrace();
									}

								}
							}
						}
						// Rows are relabelled only after matching, because matching needs the
						// yyyy/MM/dd form; a day such as the 7th of March becomes 3月7日.
						try {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(formatter.parse(date));
							dataList.get(i).setDate(
									(calendar.get(Calendar.MONTH) + 1) + "月"
											+ calendar.get(Calendar.DAY_OF_MONTH)
											+ "日");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					tcView.setMap(map, false);
					adapter.notifyDataSetChanged();

				} else {

					// With no records, the chart still gets the 0/-1 map, flagged true, and the
					// list is emptied.
					tcView.setMap(map, true);
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, PlayCardDetailActivity.class);
		// position - 1 skips the header view.
		intent.putExtra("dataList", dataList.get(position - 1));
		startActivity(intent);

	}

	public void startGetData() {
		// Reloads whichever month curDate holds.
		runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD,
				curDate);
	}

	/**
	 * 打卡后如果是当前月份则请求数据
	 */
	public void onAfterPlayCardResume() {
		// Reloads once after a punch in the shown month, then clears the flag.
		if (isAfterPlayCardRefresh) {
			startGetData();
			isAfterPlayCardRefresh = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mContactReceiver != null) {
			unregisterReceiver(mContactReceiver);
		}
	}
	
	/**
	 * 重新初始化图表数据
	 */
	public void resetDataForToday()
	{
		if(tcView != null)
		{
			tcView.initData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_img_back:
				onBackPressed();
				break;
		}
	}

	/**
	 * 选择完日期回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2015:
				if (data != null) {
					int[] date = data.getIntArrayExtra("select_single_date");
					if(date != null && date.length == 2)
					{
						// The picker returns {year, month}; month 3 of year y gives "y-3", which
						// parses to the 1st of March. This local curDate shadows the field, and
						// getNewMonthData updates the field.
						String string = date[0] + "-" + date[1];
						SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM");
						Date curDate = null;
						try 
						{
							curDate = dateFormat1.parse(string);
						} catch (ParseException e) 
						{
							e.printStackTrace();
						}
							tcView.setNewDateValue(date[0], date[1], curDate);
							getNewMonthData(date[0], date[1]);
					}
				}
				break;
			}

		}
	}
	

	private void getNewMonthData(int year,int month)
	{
		String dateString = "";
		// Pads months 1 to 9 to two digits: month 3 gives year/03/01, and month 11 gives
		// year/11/01.
		if (month <= 9) {
			dateString = year + "/0" + month + "/01";
		} else {
			dateString = year + "/" + month + "/01";
		}

		Date date = null;
		try {
			date = formatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Only a change of month triggers a load; the first call with curDate null only records
		// the month.
		if (curDate != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM",
					Locale.getDefault());
			String month1 = formatter.format(curDate);
			String month2 = formatter.format(date);
			if (!month1.equals(month2)) {
				// 新月份不晚于今天时请求月打卡记录；否则只读取本地数据
				if (date.getTime() <= new Date().getTime()) {
					Intent intent = new Intent(
							"intent_filter_string_after_request_month_play_log");
					intent.putExtra("date", date.getTime());
					intent.putExtra("action", "MONTH");
					sendBroadcast(intent);
				} else {
					runLoadThread(
							Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD,
							date);
				}

			}
		}
		// Assigned even when parsing failed, which leaves it null.
		curDate = date;
	}

	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				if ("intent_filter_string_after_play_card"
						.equals(intent.getAction())) {// -- 打卡后如果显示的月份是当月，则标记需要刷新
					// Months are compared as yyyyMM, so a punch sets the flag only while the
					// current calendar month is shown.
					if (curDate != null) {
						
						Calendar ca = Calendar.getInstance();
						ca.setTime(curDate);
						String month1 = new SimpleDateFormat("yyyyMM")
								.format(ca.getTime());
						ca.setTime(new Date());
						String month2 = new SimpleDateFormat("yyyyMM")
								.format(ca.getTime());

						if (month1.equals(month2)) {
							isAfterPlayCardRefresh = true;
						}

					}
				} else if ("intent_filter_string_after_response_month_play_log"
						.equals(intent.getAction())) {
					// Response from PlayCardFragment after its month fetch; reloads curDate's
					// month from the database.
					startGetData();
				}
			}
		}
	};
}

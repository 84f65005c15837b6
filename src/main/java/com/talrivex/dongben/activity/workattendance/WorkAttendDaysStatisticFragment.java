/*
 * Shows one user's per-day attendance list for a date range and lets the user step through it
 * month by month. The host must hand over dataInfo (user id, book id, start date, end date)
 * through setDataInfo before the view is built. If both dates are present, the month switcher is
 * hidden; otherwise initView fills them with the current month's bounds. initData and each month
 * switch call runLoadThread(999): loadData queries the server in the background and refresh puts
 * the result into the adapter. Tapping a row whose text parses as a date opens the detail screen.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.DaysStatisticAdapter;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 单日统计
 */
public class WorkAttendDaysStatisticFragment extends BaseFram implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lvDaysList = null;
	private List<String> mDataList = null;
	private DaysStatisticAdapter mAdapter = null;

	/**
	 * Holds the caller's array by reference, so the month switch writes indexes 2 and 3 back into
	 * the caller's array.
	 */
	private String[] dataInfo = null;// 0:userId;1:bookId;2:startDate;3:endDate
	private TextView tv_date_month = null;
	/**
	 * A first-of-month string in yyyy/MM/dd form; it stays null when the caller passed both dates,
	 * and then the arrow handlers skip their work.
	 */
	private String mCurrentDate = null;// 当前选中的日期（年月日）

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_attend_days_statistic, container, false);

		lvDaysList = (ListView) view.findViewById(R.id.lv_days);
		lvDaysList.setOnItemClickListener(this);

		LinearLayout ll_date_switch_left = (LinearLayout) view.findViewById(R.id.ll_date_switch_left);
		ll_date_switch_left.setOnClickListener(this);
		LinearLayout ll_date_switch_right = (LinearLayout) view.findViewById(R.id.ll_date_switch_right);
		ll_date_switch_right.setOnClickListener(this);
		tv_date_month = (TextView) view.findViewById(R.id.tv_date_month);
		LinearLayout ll_date_switch_container = (LinearLayout) view.findViewById(R.id.ll_date_switch_container);

		// dataInfo must already be set; if it is null, no dates are filled and loadData skips the
		// query.
		if (dataInfo != null) {
			// 如果传递了开始日期和结束日期，则不显示日期切换栏，否则显示
			if (!TextUtils.isEmpty(dataInfo[2]) && !TextUtils.isEmpty(dataInfo[3]))
				ll_date_switch_container.setVisibility(View.GONE);
			else {
				// 获取当前年月
				Calendar cal = Calendar.getInstance(Locale.getDefault());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
				String strDate = formatter.format(cal.getTime());
				tv_date_month.setText(strDate);
				// 拿到本月的月初日期与月末日期
				Calendar calStart = Calendar.getInstance(Locale.getDefault());
				SimpleDateFormat formatStart = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
				String strStart = formatStart.format(calStart.getTime());
				// Cuts after the last slash and appends 01, so today's date becomes the first of
				// this month, e.g. .../MM/17 becomes .../MM/01.
				strStart = strStart.substring(0, strStart.lastIndexOf("/") + 1) + "01";

				String[] result = new String[] { "", "" };
				// getStartAndEndDate fills this two-slot array in place; if parsing fails, both
				// slots stay empty and loadData skips the request.
				getStartAndEndDate(strStart, result);
				mCurrentDate = result[0];
				dataInfo[2] = result[0];
				dataInfo[3] = result[1];

				ll_date_switch_container.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	@Override
	protected void initData() {
		// 999 is the only message id handled in loadData and refresh.
		runLoadThread(999, null);
	}

	public void setDataInfo(String[] info) {
		dataInfo = info;
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = new Msg();
		switch (messageId) {
		case 999:
			// Unless both dates are non-empty, the freshly built Msg is returned unchanged.
			if (dataInfo != null && !TextUtils.isEmpty(dataInfo[2]) && !TextUtils.isEmpty(dataInfo[3])) {
				Preferences sp = new Preferences(getMyContext());
				String token = sp.getToken();
				// Dates are stored as yyyy/MM/dd strings and are read back through the
				// Date(String) constructor.
				data = WorkAttendManager.get_user_attendance_list(token, dataInfo[0], dataInfo[1], new Date(dataInfo[2]), new Date(dataInfo[3]));
			}
			break;
		}
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		// Ends the loading animation that a month switch starts with mDialog.startLoad().
		mDialog.onlyEndLoadAnimation();
		switch (messageId) {
		case 999:
			// On failure the list is emptied rather than kept, so a failed month switch shows no
			// rows instead of the previous month's. If the first load fails, a new list is created
			// so the adapter never receives null.
			if (msg.isSuccess()) {
				mDataList = (List<String>) msg.getData();
			} else if (mDataList == null) {
				mDataList = new ArrayList<String>();
			} else {
				mDataList.clear();
			}
			// The adapter is created on the first result only; later results reuse it and just
			// notify the view.
			if (mAdapter == null) {
				mAdapter = new DaysStatisticAdapter(getMyContext());
				mAdapter.setData(mDataList);
				lvDaysList.setAdapter(mAdapter);
			} else {
				mAdapter.setData(mDataList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mDataList directly, so rows must match list entries one to one.
		String itemInfo = mDataList.get(position);
		boolean isDate = true;
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.getDefault());
		try {
			// Formatting is only a probe: any row text that Date(String) cannot parse throws, and
			// that row is treated as not a date and ignored.
			formatter.format(new Date(itemInfo));
		} catch (Exception e) {
			isDate = false;
		}
		// 如果是有效的日期，则显示详情页面
		if (isDate) {
			Intent intent = new Intent(getMyContext(), WorkAttendDaysStatisticDetailActivity.class);
			// The detail screen receives the user id, the book id and the tapped row's date text.
			intent.putExtra("data_info", new String[] { dataInfo[0], dataInfo[1], itemInfo });
			startActivity(intent);
		}
	}

	/**
	 * 根据当前日期获取当前日期所在月的起始日期与结束日期
	 */
	private void getStartAndEndDate(String currentDate, String[] result) {
		// Writes the first and last day of currentDate's month into result[0] and result[1] as
		// yyyy/MM/dd. For Y/02/15, the start is Y/02/01. Adding a month gives Y/03/15, which is
		// cut to Y/03/01, and subtracting one day gives the last day of February, 28 or 29
		// depending on the year. Empty input or a parse failure leaves result untouched.
		if (!TextUtils.isEmpty(currentDate)) {
			if (result == null)
				result = new String[] { "", "" };
			String strStart = currentDate.substring(0, currentDate.lastIndexOf("/") + 1) + "01";
			try {
				SimpleDateFormat formatEnd = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
				Calendar calEnd = Calendar.getInstance(Locale.getDefault());
				calEnd.setTime(formatEnd.parse(currentDate));
				// Going to the first of the next month and stepping back one day avoids computing
				// month lengths and leap years.
				calEnd.add(Calendar.MONTH, 1);
				String strEnd = formatEnd.format(calEnd.getTime());
				strEnd = strEnd.substring(0, strEnd.lastIndexOf("/") + 1) + "01";
				calEnd.setTime(formatEnd.parse(strEnd));
				calEnd.add(Calendar.DAY_OF_MONTH, -1);
				result[0] = strStart;
				result[1] = formatEnd.format(calEnd.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both arrows start from the first day of mCurrentDate's month, so the shifted date is
		// always the 1st of the target month.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
		switch (v.getId()) {
		case R.id.ll_date_switch_left:
			try {
				if (!TextUtils.isEmpty(mCurrentDate)) {
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					cal.setTime(format.parse(mCurrentDate.substring(0, mCurrentDate.lastIndexOf("/") + 1) + "01"));
					cal.add(Calendar.MONTH, -1);
					String[] result = new String[] { "", "" };
					getStartAndEndDate(format.format(cal.getTime()), result);
					mCurrentDate = result[0];
					dataInfo[2] = result[0];
					dataInfo[3] = result[1];
					String strDate = formatter.format(cal.getTime());
					tv_date_month.setText(strDate);
					// Shows the loading dialog; refresh closes it when the result arrives.
					mDialog.startLoad();
					runLoadThread(999, null);
				}
			} catch (Exception e) {

			}
			break;
		case R.id.ll_date_switch_right:
			try {
				if (!TextUtils.isEmpty(mCurrentDate)) {
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					cal.setTime(format.parse(mCurrentDate.substring(0, mCurrentDate.lastIndexOf("/") + 1) + "01"));
					cal.add(Calendar.MONTH, 1);
					String[] result = new String[] { "", "" };
					getStartAndEndDate(format.format(cal.getTime()), result);
					try {
						Calendar calCur = Calendar.getInstance(Locale.getDefault());
						// Compares yyyy年MM月 strings, which sort in date order because year and
						// month are fixed-width and zero-padded. A month after the current one is
						// refused, and break leaves the switch with no state changed.
						if (formatter.format(format.parse(result[0])).compareTo(formatter.format(calCur.getTime())) > 0) {
							Toast.makeText(getMyContext(), "不能查询以后的数据", Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (Exception e) {}
					// State changes only after the future-month check, so a refused click keeps
					// the shown month and range.
					mCurrentDate = result[0];
					dataInfo[2] = result[0];
					dataInfo[3] = result[1];
					String strDate = formatter.format(cal.getTime());
					tv_date_month.setText(strDate);
					mDialog.startLoad();
					runLoadThread(999, null);
				}
			} catch (Exception e) {

			}
			break;
		}
	}
}

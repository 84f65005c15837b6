/*
 * Date picker screen that starts at the year, 1-based month and day given in the intent. OK
 * rejects any date before today; otherwise it returns the date as "yyyy/MM/dd" with the caller's
 * request_code under RESULT_OK. Cancel only calls back().
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;

import java.util.Calendar;

/**
 * 日期选择二级页面
 * 
 */
public class SingleDatePickerActivity extends BaseActivity implements
		View.OnClickListener, DatePicker.OnDateChangedListener {

	public static final String INTENT_BUNDLE_KEY_INITIAL_YEAR = "initial_year";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MONTH = "initial_month";
	public static final String INTENT_BUNDLE_KEY_INITIAL_DAY = "initial_day";

	/**
	 * Copied back unchanged into the result so the caller can tell which field the date is for.
	 */
	private int request_code = 0; // 请求值
	private DatePicker mDatePicker;
	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";
	public static final String INTENT_BUNDLE_KEY_SELECT_SINGLE_DATE = "select_single_date";

	@Override
	protected void initView() {

		setContentView(R.layout.activity_single_date_picker);

		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		mDatePicker = (DatePicker) findViewById(R.id.date_picker);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			int year_start = intent.getIntExtra(INTENT_BUNDLE_KEY_INITIAL_YEAR, 0);
			int month_start = intent.getIntExtra(INTENT_BUNDLE_KEY_INITIAL_MONTH, 0);
			int day_start = intent.getIntExtra(INTENT_BUNDLE_KEY_INITIAL_DAY, 0);
			// DatePicker months are 0-based, so the 1-based month from the intent is reduced by
			// one.
			mDatePicker.init(year_start, month_start - 1, day_start, this);
			request_code = intent.getIntExtra("request_code", 0);
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// No loading happens on this screen; this method and refresh are empty.
		Msg msg = new Msg();
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			back();
			break;
		case R.id.tv_ok:
			// 选择的日期不能早于今天
			Calendar calOverTime = Calendar.getInstance();
			// The comparison goes year, then month, then day. A later year is accepted without
			// looking at the month, and an earlier day is rejected only when the year and month
			// match today's.
			int yearCur = calOverTime.get(Calendar.YEAR);
			int monthCur = calOverTime.get(Calendar.MONTH);
			int dayCur = calOverTime.get(Calendar.DAY_OF_MONTH);
			if (yearCur > mDatePicker.getYear()) {
				Toast.makeText(this, "投放日期不能小于当前日期", Toast.LENGTH_SHORT).show();
				// This break leaves the switch, so no result is set and the screen stays open.
				break;
			} else if (yearCur == mDatePicker.getYear()) {
				// Calendar.MONTH and getMonth are both 0-based, so they compare directly.
				int month = (mDatePicker.getMonth());
				if (monthCur > month) {
					Toast.makeText(this, "投放日期不能小于当前日期", Toast.LENGTH_SHORT).show();
					break;
				} else if (monthCur == month) {
					if (dayCur > mDatePicker.getDayOfMonth()) {
						Toast.makeText(this, "投放日期不能小于当前日期", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}

			// The result has to be set before finish() so that the caller receives it.
			tryNotifyTimeSet();
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Set the selected date (yyyy/MM/dd) as the activity result
	 */
	private void tryNotifyTimeSet() {
		if (mDatePicker != null) {

			// 取消选择器的输入焦点，以确保所有输入得以反映。
			mDatePicker.clearFocus();

			Intent intent = new Intent();
			intent.putExtra("request_code", this.request_code);
			String year = String.valueOf(mDatePicker.getYear());
			// Converts back to a 1-based month and pads it to two digits; for example, month index
			// 2 and day 7 give "03" and "07".
			int nMonth = mDatePicker.getMonth() + 1;
			String month = "";
			if (nMonth < 10) {
				month = "0" + nMonth;
			} else {
				month = String.valueOf(nMonth);
			}
			String day = "";
			if (mDatePicker.getDayOfMonth() < 10) {
				day = "0" + mDatePicker.getDayOfMonth();
			} else {
				day = String.valueOf(mDatePicker.getDayOfMonth());
			}
			intent.putExtra(INTENT_BUNDLE_KEY_SELECT_SINGLE_DATE, year + "/" + month
					+ "/" + day);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	}
}

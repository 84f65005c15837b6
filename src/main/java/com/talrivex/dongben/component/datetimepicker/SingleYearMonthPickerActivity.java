/*
 * Shows a year-and-month picker with the day column hidden, seeded from intent extras that carry a
 * one-based month. That month is shifted to zero-based before `init`. Tapping ok clears focus,
 * builds a result intent and finishes. The result holds the `request_code` extra echoed back and
 * an int array `{year, month}` with the month shifted back to one-based. Tapping cancel finishes
 * without calling `setResult`.
 */
package com.talrivex.dongben.component.datetimepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrivex.dongben.library.R;

import net.simonvt.datepicker.DatePicker;

public class SingleYearMonthPickerActivity extends Activity implements
		View.OnClickListener, DatePicker.OnDateChangedListener {
	public static final String INTENT_BUNDLE_KEY_INITIAL_YEAR = "initial_year";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MONTH = "initial_month";
	public static final String INTENT_BUNDLE_KEY_INITIAL_DAY = "initial_day";
	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";
	public static final String INTENT_BUNDLE_KEY_SELECT_SINGLE_DATE = "select_single_date";
	private DatePicker mDatePicker;
	/**
	 * Read from the "request_code" extra (default 0) and copied unchanged into the result intent.
	 */
	private int request_code = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_single_year_picker);

		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		mDatePicker = (DatePicker) findViewById(R.id.date_picker);
		mDatePicker.setMonthVisible(true);
		mDatePicker.setDayVisible(false);

		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			int initialYear = intent.getIntExtra(INTENT_BUNDLE_KEY_INITIAL_YEAR,
					0);
			int initialMonth = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MONTH, 0);
			int initialDay = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_DAY, 0);
			// the picker expects a zero-based month
			initialMonth--;
			// Absent extras default to 0, so the month reaches `init` as -1. A caller sending 3
			// for March passes 2 here. The day is still passed although its column is hidden.
			mDatePicker.init(initialYear, initialMonth, initialDay, this);

			request_code = intent.getIntExtra("request_code", 0);
		}
	}

	/**
	 * Intentionally empty; the selection is read from the picker only when ok is tapped.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			finish();
		} else if (v.getId() == R.id.tv_ok) {
			tryNotifyTimeSet();
			finish();
		}
	}

	private void tryNotifyTimeSet() {
		if (mDatePicker != null) {
			// Focus is cleared before the getters run, so the picker's columns give up focus
			// before their values are read.
			mDatePicker.clearFocus();
			Intent intent = new Intent();
			intent.putExtra("request_code", request_code);
			int nYear = mDatePicker.getYear();
			int nMonth = mDatePicker.getMonth();
			// `getMonth` is zero-based, so it is shifted back. A picked month of 2 is returned as
			// `{year, 3}`, matching the one-based input extra.
			nMonth++;
			intent.putExtra(INTENT_BUNDLE_KEY_SELECT_SINGLE_DATE,
					new int[] { nYear, nMonth });
			setResult(RESULT_OK, intent);
		}
	}
}

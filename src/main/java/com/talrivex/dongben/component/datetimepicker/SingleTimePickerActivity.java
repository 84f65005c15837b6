/*
 * Lets the user pick one time of day on a 24-hour TimePicker and returns it to the launching
 * Activity. onCreate sets up the picker before initData seeds the hour and minute from extras and
 * reads the request code. OK accepts any time without checks and returns "HH:mm" plus the request
 * code as the RESULT_OK Intent. Cancel finishes without a result.
 */
package com.talrivex.dongben.component.datetimepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.talrivex.dongben.library.R;

/**
 * 时间选择器（单时间选择器）
 */
public class SingleTimePickerActivity extends Activity implements
		OnClickListener, OnTimeChangedListener {
	public static final String INTENT_BUNDLE_KEY_INITIAL_HOUR = "initial_hour";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MINUTE = "initial_minute";
	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";// 设置标题文本

	public static final String INTENT_BUNDLE_KEY_SELECT_SINGLE_TIME = "select_single_time";

	boolean mIs24HourView = true;// 设置显示24小时
	/**
	 * Hold the seed values read from the Intent; they are used only to set the picker in initData.
	 */
	int mInitialHourOfDay;
	int mInitialMinute;

	int request_code = 0; // 请求码

	private TimePicker mTimePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.activity_single_time_picker);

		final TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		final TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		// Set before initData so the seeded hour is shown in 24-hour form.
		mTimePicker.setIs24HourView(mIs24HourView);
		mTimePicker.setOnTimeChangedListener(this);

		// 初始化数据
		initData();
	}

	/***
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();

		if (intent != null) {
			mInitialHourOfDay = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_HOUR, 0);
			mInitialMinute = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MINUTE, 0);

			// Missing extras give 00:00.
			mTimePicker.setCurrentHour(mInitialHourOfDay);
			mTimePicker.setCurrentMinute(mInitialMinute);

			// 设置请求码
			request_code = intent.getIntExtra("request_code", 0);
		}
	}

	/***
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			finish();
		} else if (v.getId() == R.id.tv_ok) {
			// No validation here, so every selectable time is accepted.
			tryNotifyTimeSet();
			finish();
		}
	}

	/**
	 * Initialize the state. If TimePicker has special values in your layout you
	 * can override this method to change the state appropriately.
	 */
	public void updateTime(int hourOfDay, int minutOfHour) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minutOfHour);
	}

	private void tryNotifyTimeSet() {
		if (mTimePicker == null) {
			return;
		}

		mTimePicker.clearFocus();

		Intent intent = new Intent();
		intent.putExtra("request_code", request_code);

		String hour = "";
		// Pads each field to two digits, e.g. hour 7 and minute 5 give "07:05".
		if (mTimePicker.getCurrentHour() < 10) {
			hour = "0" + mTimePicker.getCurrentHour();
		} else {
			hour = String.valueOf(mTimePicker.getCurrentHour());
		}
		String minute = "";
		if (mTimePicker.getCurrentMinute() < 10) {
			minute = "0" + mTimePicker.getCurrentMinute();
		} else {
			minute = String.valueOf(mTimePicker.getCurrentMinute());
		}

		intent.putExtra(INTENT_BUNDLE_KEY_SELECT_SINGLE_TIME, hour + ":"
				+ minute);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Required by the listener interface; the time is only read when OK is pressed.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}

}

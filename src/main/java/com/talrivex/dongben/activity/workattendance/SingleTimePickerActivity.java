/*
 * Time picker screen in 24-hour mode that starts at the hour and minute given in the intent. OK
 * returns the chosen time as "HH:mm" together with the caller's request_code under RESULT_OK, then
 * finishes. Cancel only calls back().
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;

/**
 * 时间选择二级页面
 * 
 */
public class SingleTimePickerActivity extends BaseActivity implements
		View.OnClickListener, TimePicker.OnTimeChangedListener {

	private TimePicker mTimePicker;
	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";
	public static final String INTENT_BUNDLE_KEY_INITIAL_HOUR = "initial_hour";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MINUTE = "initial_minute";
	public static final String INTENT_BUNDLE_KEY_SELECT_SINGLE_TIME = "select_single_time";

	int mInitialHourOfDay;
	int mInitialMinute;
	/**
	 * In 24-hour mode getCurrentHour returns 0 to 23, and the result string keeps that form.
	 */
	boolean mIs24HourView = true;
	/**
	 * Copied back unchanged into the result so the caller can tell which request it answers.
	 */
	int request_code = 0;

	@Override
	protected void initView() {

		setContentView(R.layout.activity_single_time_picker);

		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		mTimePicker.setIs24HourView(mIs24HourView);
		mTimePicker.setOnTimeChangedListener(this);
	}

	@Override
	protected void initData() {

		Intent intent = getIntent();
		if (intent != null) {
			mInitialHourOfDay = intent.getIntExtra(INTENT_BUNDLE_KEY_INITIAL_HOUR,
					0);
			mInitialMinute = intent.getIntExtra(INTENT_BUNDLE_KEY_INITIAL_MINUTE, 0);
			// Missing extras default to 0, so the picker then opens at 00:00.
			mTimePicker.setCurrentHour(mInitialHourOfDay);
			mTimePicker.setCurrentMinute(mInitialMinute);
			request_code = intent.getIntExtra("request_code", 0);
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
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
			// The result is set before finish() so that the caller receives it.
			tryNotifyTimeSet();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Moves both picker fields directly; the listener set in initView receives the change but does
	 * nothing with it.
	 */
	public void updateTime(int hourOfDay, int minutOfHour) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minutOfHour);
	}

	/**
	 * Set the selected time (HH:mm) as the activity result
	 */
	private void tryNotifyTimeSet() {
		if (mTimePicker != null) {

			// 取消选择器的输入焦点，以确保所有输入得以反映。
			mTimePicker.clearFocus();
			Intent intent = new Intent();
			intent.putExtra("request_code", this.request_code);
			String leftHour = "";
			// Pads to two digits, so 9 hours and 5 minutes give "09:05".
			if (mTimePicker.getCurrentHour() < 10) {
				leftHour = "0" + mTimePicker.getCurrentHour();
			} else {
				leftHour = String.valueOf(mTimePicker.getCurrentHour());
			}

			String minute = "";
			if (mTimePicker.getCurrentMinute() < 10) {
				minute = "0" + mTimePicker.getCurrentMinute();
			} else {
				minute = String.valueOf(mTimePicker.getCurrentMinute());
			}

			intent.putExtra(INTENT_BUNDLE_KEY_SELECT_SINGLE_TIME, leftHour + ":"
					+ minute);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}
}

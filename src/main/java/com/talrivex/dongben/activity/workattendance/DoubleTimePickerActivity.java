/*
 * Shows two 24-hour time pickers for a start time (left) and an end time (right), and returns them
 * to the caller as one "HH:mm-HH:mm" string. initView finds the pickers and sets their mode, and
 * initData then seeds them from the intent extras. On OK, onClick accepts only a start strictly
 * earlier than the end; tryNotifyTimeSet then writes the result with the echoed request_code, and
 * the activity finishes.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;

/**
 * 
 * 时间选择弹出框
 */
public class DoubleTimePickerActivity extends BaseActivity implements
		View.OnClickListener, TimePicker.OnTimeChangedListener {

	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";
	public static final String INTENT_BUNDLE_KEY_INITIAL_HOUR_LEFT = "initial_hour_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MINUTE_LEFT = "initial_minute_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_HOUR_RIGHT = "initial_hour_right";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MINUTE_RIGHT = "initial_minute_right";
	public static final String INTENT_BUNDLE_KEY_SELECT_DOUBLE_TIME = "select_double_time";

	private TimePicker mTimePickerLeft;
	private TimePicker mTimePickerRight;
	/**
	 * 24-hour mode makes getCurrentHour return 0–23, so comparing hours alone orders the times
	 * within a day.
	 */
	boolean mIs24HourView = true;
	/**
	 * Taken from the "request_code" extra (default 0) and sent back unchanged in the result.
	 */
	int request_code = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_double_time_picker);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);

		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		mTimePickerLeft = (TimePicker) findViewById(R.id.time_picker_left);
		mTimePickerRight = (TimePicker) findViewById(R.id.time_picker_right);

		mTimePickerLeft.setIs24HourView(mIs24HourView);
		mTimePickerLeft.setOnTimeChangedListener(this);
		mTimePickerRight.setIs24HourView(mIs24HourView);
		mTimePickerRight.setOnTimeChangedListener(this);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			int leftHour = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_HOUR_LEFT, 0);
			int leftMinute = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MINUTE_LEFT, 0);

			int rightHour = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_HOUR_RIGHT, 0);
			int rightMinute = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MINUTE_RIGHT, 0);

			// Initial hours are expected as 0–23 and minutes as 0–59; a missing extra yields
			// 00:00.
			mTimePickerLeft.setCurrentHour(leftHour);
			mTimePickerLeft.setCurrentMinute(leftMinute);

			mTimePickerRight.setCurrentHour(rightHour);
			mTimePickerRight.setCurrentMinute(rightMinute);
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
		Msg msg = ((Msg) params);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_cancel:
			back();
			break;
		case R.id.tv_ok:
			int leftHour = mTimePickerLeft.getCurrentHour();
			int leftMinute = mTimePickerLeft.getCurrentMinute();
			int rightHour = mTimePickerRight.getCurrentHour();
			int rightMinute = mTimePickerRight.getCurrentMinute();
			// Hours are compared first, and minutes only when the hours match. For example, 09:30
			// against 10:05 passes on the hour alone; 09:30 against 09:30 gets its own toast
			// saying the start cannot equal the end.
			if (leftHour > rightHour) {
				Toast.makeText(this, "起始时间不能大于终止时间", Toast.LENGTH_SHORT).show();
			} else if (leftHour == rightHour) {
				if (leftMinute > rightMinute) {
					Toast.makeText(this, "起始时间不能大于终止时间",
							Toast.LENGTH_SHORT).show();
				} else if (leftMinute == rightMinute) {
					Toast.makeText(this, "起始时间不能等于终止时间",
							Toast.LENGTH_SHORT).show();
				} else {
					// The result must be set before finish() so the caller receives it.
					tryNotifyTimeSet();
					finish();
				}
			} else {
				tryNotifyTimeSet();
				finish();
			}

			break;
		}
	}

	/**
	 * Sets both pickers directly without the order check that OK applies; hour1 and minutes1 go to
	 * the start picker.
	 */
	public void updateTime(int hour1, int minutes1, int hour2, int minutes2) {
		mTimePickerLeft.setCurrentHour(hour1);
		mTimePickerLeft.setCurrentMinute(minutes1);

		mTimePickerRight.setCurrentHour(hour2);
		mTimePickerRight.setCurrentMinute(minutes2);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		
	}

	/**
	 * Clears focus so typed values are committed, then zero-pads each field; for example, hour 7
	 * and minute 5 become "07:05".
	 */
	private void tryNotifyTimeSet() {
		if (mTimePickerLeft != null && mTimePickerRight != null) {
			mTimePickerLeft.clearFocus();
			mTimePickerRight.clearFocus();

			Intent intent = new Intent();
			intent.putExtra("request_code", request_code);

			String sHourLeft = mTimePickerLeft.getCurrentHour() < 10 ? "0"
					+ mTimePickerLeft.getCurrentHour() : String
					.valueOf(mTimePickerLeft.getCurrentHour());
			String sMinuteLeft = mTimePickerLeft.getCurrentMinute() < 10 ? "0"
					+ mTimePickerLeft.getCurrentMinute() : String
					.valueOf(mTimePickerLeft.getCurrentMinute());

			String sHourRight = mTimePickerRight.getCurrentHour() < 10 ? "0"
					+ mTimePickerRight.getCurrentHour() : String
					.valueOf(mTimePickerRight.getCurrentHour());
			String sMinuteRight = mTimePickerRight.getCurrentMinute() < 10 ? "0"
					+ mTimePickerRight.getCurrentMinute() : String
					.valueOf(mTimePickerRight.getCurrentMinute());
			intent.putExtra(INTENT_BUNDLE_KEY_SELECT_DOUBLE_TIME, sHourLeft
					+ ":" + sMinuteLeft + "-" + sHourRight + ":"
					+ sMinuteRight);
			// RESULT_OK signals a confirmed range; cancelling goes through back() and never
			// reaches this line.
			setResult(RESULT_OK, intent);

		}
	}
}

/*
 * Lets the user pick a start time and an end time on two 24-hour TimePickers and returns them to
 * the launching Activity. onCreate finds the pickers and title views before initData seeds the
 * hours and minutes from int extras. initData also shows a title row when exactly two title
 * strings are given, and reads a flag that turns off validation. On OK, onClick rejects an end
 * time that is not strictly later than the start time, unless that flag is set. tryNotifyTimeSet
 * then stores "HH:mm-HH:mm" and the request code as the RESULT_OK Intent. updateTime can reset
 * both pickers later from outside.
 */
package com.talrivex.dongben.component.datetimepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.talrivex.dongben.library.R;
import com.talrivex.dongben.preferences.DensityUtil;

/**
 * 时间选择器（双时间选择器）
 */
public class DoubleTimePickerActivity extends Activity implements
		OnClickListener, OnTimeChangedListener {
	public static final String INTENT_BUNDLE_KEY_INITIAL_HOUR_LEFT = "initial_hour_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MINUTE_LEFT = "initial_minute_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_HOUR_RIGHT = "initial_hour_right";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MINUTE_RIGHT = "initial_minute_right";
	/**
	 * The title array must have exactly two elements; any other length or a missing array hides
	 * the title row.
	 */
	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";// 设置标题文本,注意：只支持两个标题[String left,String right]
	/**
	 * When true, onClick skips the start and end comparison entirely, so any pair is accepted,
	 * including equal times.
	 */
	public static final String INTENT_BUNDLE_KEY_IS_NOT_CHECK_EFFECTIVE = "is_not_check_effective";// 是否不检查时间的合理性（true：不检查时间的合理性；false：检查时间的合理性）

	public static final String INTENT_BUNDLE_KEY_SELECT_DOUBLE_TIME = "select_double_time";

	/**
	 * Applied to both pickers in onCreate, before initData writes the initial values.
	 */
	boolean mIs24HourView = true;// 设置显示24小时

	int request_code = 0; // 请求码
	private boolean isNotCheckEffective = false;// 是否不检查时间的合理性

	private TimePicker mTimePickerLeft;
	private TimePicker mTimePickerRight;

	private LinearLayout ll_title_container = null;// 标题容器
	private LinearLayout ll_main = null;
	private TextView tv_title_left = null;
	private TextView tv_title_right = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.activity_double_time_picker);

		final TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		final TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		mTimePickerLeft = (TimePicker) findViewById(R.id.time_picker_left);
		mTimePickerRight = (TimePicker) findViewById(R.id.time_picker_right);

		mTimePickerLeft.setIs24HourView(mIs24HourView);
		mTimePickerLeft.setOnTimeChangedListener(this);
		mTimePickerRight.setIs24HourView(mIs24HourView);
		mTimePickerRight.setOnTimeChangedListener(this);

		ll_title_container = (LinearLayout) findViewById(R.id.ll_title_container);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);

		// 初始化数据
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();

		if (intent != null) {
			int initial_hour_left = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_HOUR_LEFT, 0);
			int initial_minute_left = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MINUTE_LEFT, 0);
			int initial_hour_right = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_HOUR_RIGHT, 0);
			int initial_minute_right = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MINUTE_RIGHT, 0);

			// The values are passed through without range checks; missing extras give 00:00 on
			// both pickers.
			mTimePickerLeft.setCurrentHour(initial_hour_left);
			mTimePickerLeft.setCurrentMinute(initial_minute_left);
			mTimePickerRight.setCurrentHour(initial_hour_right);
			mTimePickerRight.setCurrentMinute(initial_minute_right);

			// 设置请求码
			request_code = intent.getIntExtra("request_code", 0);
			// 设置标题
			String[] initial_title = intent
					.getStringArrayExtra(INTENT_BUNDLE_KEY_INITIAL_TITLE);
			// With two titles, the row is shown and the main area is pushed down by 12 dp.
			// Otherwise the row is GONE and the padding is zeroed, so no empty gap remains.
			if (initial_title != null && initial_title.length == 2) {
				tv_title_left.setText(initial_title[0]);
				tv_title_right.setText(initial_title[1]);
				ll_main.setPadding(0, DensityUtil.dip2px(this, 12), 0, 0);// 设置顶部内边距为12dp
				ll_title_container.setVisibility(View.VISIBLE);
			} else {
				ll_main.setPadding(0, 0, 0, 0);// 设置内边距为0dp
				ll_title_container.setVisibility(View.GONE);
			}
			// Defaults to false, which means validation stays on.
			isNotCheckEffective = intent.getBooleanExtra(
					INTENT_BUNDLE_KEY_IS_NOT_CHECK_EFFECTIVE, false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			finish();
		} else if (v.getId() == R.id.tv_ok) {
			// 比较选择的时间是否合理
			mTimePickerLeft.clearFocus();
			mTimePickerRight.clearFocus();
			// Compares hour, then minute, within one day. Equal times are rejected as well, so
			// 22:00 to 06:00 fails because 22 > 6, and 08:30 to 08:30 fails as equal.
			if (!isNotCheckEffective) {
				int h_left = mTimePickerLeft.getCurrentHour();
				int m_left = mTimePickerLeft.getCurrentMinute();
				int h_right = mTimePickerRight.getCurrentHour();
				int m_right = mTimePickerRight.getCurrentMinute();

				if (h_left > h_right) {
					Toast.makeText(this, "起始时间不能大于终止时间", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (h_left == h_right) {
					if (m_left > m_right) {
						Toast.makeText(this, "起始时间不能大于终止时间",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (m_left == m_right) {
						Toast.makeText(this, "起始时间不能等于终止时间",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

			tryNotifyTimeSet();
			finish();
		}
	}

	/**
	 * Initialize the state. If TimePicker has special values in your layout you
	 * can override this method to change the state appropriately.
	 */
	public void updateTime(int hour_left, int minute_left, int hour_right,
			int minute_right) {
		mTimePickerLeft.setCurrentHour(hour_left);
		mTimePickerLeft.setCurrentMinute(minute_left);
		mTimePickerRight.setCurrentHour(hour_right);
		mTimePickerRight.setCurrentMinute(minute_right);
	}

	private void tryNotifyTimeSet() {
		if (mTimePickerLeft == null || mTimePickerRight == null) {
			return;
		}

		mTimePickerLeft.clearFocus();
		mTimePickerRight.clearFocus();

		Intent intent = new Intent();
		intent.putExtra("request_code", request_code);

		String hour_left = "";
		// Pads each field to two digits, e.g. hour 9 gives "09" and hour 14 stays "14".
		if (mTimePickerLeft.getCurrentHour() < 10) {
			hour_left = "0" + mTimePickerLeft.getCurrentHour();
		} else {
			hour_left = String.valueOf(mTimePickerLeft.getCurrentHour());
		}
		String minute_left = "";
		if (mTimePickerLeft.getCurrentMinute() < 10) {
			minute_left = "0" + mTimePickerLeft.getCurrentMinute();
		} else {
			minute_left = String.valueOf(mTimePickerLeft.getCurrentMinute());
		}

		String hour_right = "";
		if (mTimePickerRight.getCurrentHour() < 10) {
			hour_right = "0" + mTimePickerRight.getCurrentHour();
		} else {
			hour_right = String.valueOf(mTimePickerRight.getCurrentHour());
		}
		String minute_right = "";
		if (mTimePickerRight.getCurrentMinute() < 10) {
			minute_right = "0" + mTimePickerRight.getCurrentMinute();
		} else {
			minute_right = String.valueOf(mTimePickerRight.getCurrentMinute());
		}

		// Example result: "09:05-14:30".
		intent.putExtra(INTENT_BUNDLE_KEY_SELECT_DOUBLE_TIME, hour_left + ":"
				+ minute_left + "-" + hour_right + ":" + minute_right);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Registered in onCreate; values are only read when OK is pressed.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}

}

/*
 * Lets the user pick a single date on one DatePicker, seeded by initData from year, month and day
 * extras, with the 1-based month converted to 0-based. On OK, onClick rejects a date earlier than
 * today's date from the device calendar and shows a toast. Today itself and any later date pass,
 * and tryNotifyTimeSet returns "yyyy/MM/dd" plus the request code as the RESULT_OK Intent before
 * finish. Cancel finishes without setting a result.
 */
package com.talrivex.dongben.component.datetimepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.library.R;

import java.util.Calendar;

/**
 * 日期选择器（单日期选择器）
 */
public class SingleDatePickerActivity extends Activity implements
		OnClickListener, OnDateChangedListener {
	public static final String INTENT_BUNDLE_KEY_INITIAL_YEAR = "initial_year";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MONTH = "initial_month";
	public static final String INTENT_BUNDLE_KEY_INITIAL_DAY = "initial_day";

	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";// 设置标题文本

	/**
	 * Key under which the chosen date string is returned.
	 */
	public static final String INTENT_BUNDLE_KEY_SELECT_SINGLE_DATE = "select_single_date";

	private int request_code = 0; // 请求码

	private DatePicker mDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.activity_single_date_picker);

		final TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		final TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		mDatePicker = (DatePicker) findViewById(R.id.date_picker);

		// 初始化数据
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();

		if (intent != null) {
			int initial_year = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_YEAR, 0);
			int initial_month = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MONTH, 0);
			int initial_day = intent
					.getIntExtra(INTENT_BUNDLE_KEY_INITIAL_DAY, 0);

			// DatePicker months count from 0, so an extra of 12 becomes 11.
			initial_month = initial_month - 1;

			mDatePicker.init(initial_year, initial_month, initial_day, this);

			// 设置请求码
			request_code = intent.getIntExtra("request_code", 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			finish();
		} else if (v.getId() == R.id.tv_ok) {
			// 比较选择的时间是否合理
			Calendar calOverTime = Calendar.getInstance();
			int y_cur = calOverTime.get(Calendar.YEAR);
			int m_cur = calOverTime.get(Calendar.MONTH);
			int d_cur = calOverTime.get(Calendar.DATE);

			int y_attr = mDatePicker.getYear();
			if (y_cur > y_attr) {
				Toast.makeText(this, "投放日期不能小于当前日期", Toast.LENGTH_SHORT).show();
				return;
			}
			// Month and day are only read once the higher field ties, and an equal day passes, so
			// today is allowed.
			if (y_cur == y_attr) {
				int m_attr = mDatePicker.getMonth();
				if (m_cur > m_attr) {
					Toast.makeText(this, "投放日期不能小于当前日期", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (m_cur == m_attr) {
					int d_attr = mDatePicker.getDayOfMonth();
					if (d_cur > d_attr) {
						Toast.makeText(this, "投放日期不能小于当前日期",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

			// The result must be set before finish so the caller receives it.
			tryNotifyTimeSet();
			finish();
		}
	}

	private void tryNotifyTimeSet() {
		if (mDatePicker == null) {
			return;
		}

		mDatePicker.clearFocus();

		Intent intent = new Intent();
		intent.putExtra("request_code", request_code);

		String year = String.valueOf(mDatePicker.getYear());
		// Converts back to 1 to 12 and zero-pads, e.g. index 2 gives "03"; the day pads the same
		// way, so 7 gives "07".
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

		intent.putExtra(INTENT_BUNDLE_KEY_SELECT_SINGLE_DATE, year + "/"
				+ month + "/" + day);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Passed to DatePicker.init as the change callback; selections are only read when OK is
	 * pressed.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	}

}

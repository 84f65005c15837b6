/*
 * Shows two date pickers side by side for choosing a start date (left) and an end date (right),
 * and returns both to the caller as one string. initView looks up the pickers and narrows their
 * spinner columns, and initData then seeds them from the launching intent, so it depends on the
 * fields initView sets. On OK, onClick checks that the start is not after the end; only then does
 * tryNotifyTimeSet put the formatted range and the caller's request_code into the result before
 * the activity finishes.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 日期弹出框
 * 
 */
public class DoubleDatePickerActivity extends BaseActivity implements
		View.OnClickListener, DatePicker.OnDateChangedListener {

	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";

	/**
	 * The left picker holds the start date; callers pass 1-based months (1–12), which initData
	 * shifts to the picker's 0-based months.
	 */
	public static final String INTENT_BUNDLE_KEY_INITIAL_YEAR_LEFT = "initial_year_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MONTH_LEFT = "initial_month_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_DAY_LEFT = "initial_day_left";

	public static final String INTENT_BUNDLE_KEY_INITIAL_YEAR_RIGHT = "initial_year_right";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MONTH_RIGHT = "initial_month_right";
	public static final String INTENT_BUNDLE_KEY_INITIAL_DAY_RIGHT = "initial_day_right";

	/**
	 * Result extra key; its value has the form yyyy/MM/dd-yyyy/MM/dd, start first.
	 */
	public static final String INTENT_BUNDLE_KEY_SELECT_DOUBLE_DATE = "select_double_date";

	private DatePicker mDatePickerLeft;
	private DatePicker mDatePickerRight;
	/**
	 * Read from the "request_code" extra (0 if absent) and echoed back in the result intent, so
	 * the caller can tell which request the range answers.
	 */
	private int request_code = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_double_date_picker);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);

		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		mDatePickerLeft = (DatePicker) findViewById(R.id.date_picker_left);
		mDatePickerRight = (DatePicker) findViewById(R.id.date_picker_right);

		// Shrinks each inner spinner column to 50dp wide with 5dp side margins so both pickers fit
		// side by side.
		resizePikcer(mDatePickerLeft);
		resizePikcer(mDatePickerRight);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			int leftYear = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_YEAR_LEFT, 0);
			int leftMonth = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MONTH_LEFT, 0);
			int leftDay = intent.getIntExtra(INTENT_BUNDLE_KEY_INITIAL_DAY_LEFT,
					0);
			int rightYear = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_YEAR_RIGHT, 0);
			int rightMonth = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MONTH_RIGHT, 0);
			int rightDay = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_DAY_RIGHT, 0);

			// DatePicker months are 0-based, so a caller's month 3 becomes index 2 here.
			leftMonth = leftMonth - 1;
			rightMonth = rightMonth - 1;

			mDatePickerLeft.init(leftYear, leftMonth, leftDay, this);
			mDatePickerRight.init(rightYear, rightMonth, rightDay, this);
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
			// Clearing focus commits any value still being typed into a spinner's text field
			// before the values are read.
			mDatePickerLeft.clearFocus();
			mDatePickerRight.clearFocus();
			int leftYear = mDatePickerLeft.getYear();
			int leftMonth = mDatePickerLeft.getMonth();
			int leftDay = mDatePickerLeft.getDayOfMonth();

			int rightYear = mDatePickerRight.getYear();
			int rightMonth = mDatePickerRight.getMonth();
			int rightDay = mDatePickerRight.getDayOfMonth();
			// Compares year, then month, then day; equal dates pass, so a one-day range is
			// allowed. For example, with equal years and left month index 4 against right index 2,
			// a toast says the start cannot be later than the end and the activity stays open.
			if (leftYear > rightYear) {
				Toast.makeText(this, "起始时间不能大于终止时间", Toast.LENGTH_SHORT)
						.show();
			} else if (leftYear == rightYear) {
				if (leftMonth > rightMonth) {
					Toast.makeText(this, "起始时间不能大于终止时间",
							Toast.LENGTH_SHORT).show();

				} else if (leftMonth == rightMonth) {
					if (leftDay > rightDay) {
						Toast.makeText(this, "起始时间不能大于终止时间",
								Toast.LENGTH_SHORT).show();
					} else {
						// The result is set before finish() so it is delivered to the caller.
						tryNotifyTimeSet();
						finish();
					}
				} else {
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
	 * Builds the result string from the pickers' current values: months go back to 1-based and
	 * month and day are zero-padded, so month index 2 and day 7 give "03" and "07".
	 */
	private void tryNotifyTimeSet() {
		if (mDatePickerLeft != null && mDatePickerRight != null) {
			mDatePickerLeft.clearFocus();
			mDatePickerRight.clearFocus();
			Intent intent = new Intent();
			intent.putExtra("request_code", request_code);
			String strYearLeft = String
					.valueOf(mDatePickerLeft.getYear());
			int nMonthLeft = (mDatePickerLeft.getMonth() + 1);
			String strMonthLeft = nMonthLeft < 10 ? "0" + nMonthLeft
					: String.valueOf(nMonthLeft);
			int nDayLeft = mDatePickerLeft.getDayOfMonth();
			String strDayLeft = nDayLeft < 10 ? "0" + nDayLeft : String
					.valueOf(nDayLeft);

			String strYearRight = String.valueOf(mDatePickerRight.getYear());
			int nMonthRight = (mDatePickerRight.getMonth() + 1);
			String strMonthRight = nMonthRight < 10 ? "0" + nMonthRight
					: String.valueOf(nMonthRight);
			int nDayRight = mDatePickerRight.getDayOfMonth();
			String strDayRight = nDayRight < 10 ? "0" + nDayRight : String
					.valueOf(nDayRight);

			intent.putExtra(INTENT_BUNDLE_KEY_SELECT_DOUBLE_DATE,
					strYearLeft + "/" + strMonthLeft + "/" + strDayLeft + "-"
							+ strYearRight + "/" + strMonthRight + "/"
							+ strDayRight);
			// RESULT_OK together with the echoed request_code.
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
	}

	/**
	 * Any exception while finding or resizing the spinners is caught and ignored, leaving the
	 * picker at its default size.
	 */
	private void resizePikcer(FrameLayout tp) {
		try{
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			resizeNumberPicker(np);
		}
		}catch(Exception e){}
		
	}

	/**
	 * Depth-first search over direct children: NumberPicker children are collected, and
	 * LinearLayout children are searched recursively. The first non-empty nested list is returned
	 * at once, dropping pickers gathered so far at this level. A null group yields an empty list.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	private void resizeNumberPicker(NumberPicker np) {
		if (np != null) {
			// Width 50dp and margins 5dp are converted to pixels with DensityUtil.dip2px; the
			// height wraps the content.
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 50), LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(DensityUtil.dip2px(this, 5), 0,
					DensityUtil.dip2px(this, 5), 0);
			np.setLayoutParams(params);
		}
	}
}

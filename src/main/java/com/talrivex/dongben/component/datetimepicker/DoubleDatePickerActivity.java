/*
 * Lets the user pick a start date and an end date on two DatePickers and hands the pair back to
 * the launching Activity. onCreate must find both pickers before initData runs, because initData
 * seeds them from int extras of the launching Intent and converts the 1-based month in the extras
 * to the 0-based month DatePicker uses. On OK, onClick rejects a start date later than the end
 * date with a toast; otherwise tryNotifyTimeSet stores a "yyyy/MM/dd-yyyy/MM/dd" string and the
 * request code as the RESULT_OK Intent before finish. Cancel finishes without setting a result.
 * resizePikcer narrows each picker by giving its inner NumberPickers new layout params.
 */
package com.talrivex.dongben.component.datetimepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.library.R;
import com.talrivex.dongben.preferences.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日期选择器（双日期选择器）
 */
public class DoubleDatePickerActivity extends Activity implements
		OnClickListener, OnDateChangedListener {
	/**
	 * Extra keys read by initData; the month is expected as 1 to 12, and any missing key falls
	 * back to 0.
	 */
	public static final String INTENT_BUNDLE_KEY_INITIAL_YEAR_LEFT = "initial_year_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MONTH_LEFT = "initial_month_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_DAY_LEFT = "initial_day_left";
	public static final String INTENT_BUNDLE_KEY_INITIAL_YEAR_RIGHT = "initial_year_right";
	public static final String INTENT_BUNDLE_KEY_INITIAL_MONTH_RIGHT = "initial_month_right";
	public static final String INTENT_BUNDLE_KEY_INITIAL_DAY_RIGHT = "initial_day_right";

	public static final String INTENT_BUNDLE_KEY_INITIAL_TITLE = "initial_title";

	/**
	 * Key under which the joined start and end date string is returned.
	 */
	public static final String INTENT_BUNDLE_KEY_SELECT_DOUBLE_DATE = "select_double_date";

	/**
	 * Copied from the "request_code" extra and written back into the result Intent, so a caller
	 * can tell which request the answer belongs to.
	 */
	private int request_code = 0; // 请求码

	private DatePicker mDatePickerLeft;
	private DatePicker mDatePickerRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.activity_double_date_picker);

		final TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		final TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		mDatePickerLeft = (DatePicker) findViewById(R.id.date_picker_left);
		mDatePickerRight = (DatePicker) findViewById(R.id.date_picker_right);
		// Runs before initData; if anything fails inside resizePikcer the exception is swallowed
		// and the picker keeps its layout size.
		resizePikcer(mDatePickerLeft);
		resizePikcer(mDatePickerRight);
		// 初始化数据
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();

		if (intent != null) {
			int initial_year_left = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_YEAR_LEFT, 0);
			int initial_month_left = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MONTH_LEFT, 0);
			int initial_day_left = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_DAY_LEFT, 0);
			int initial_year_right = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_YEAR_RIGHT, 0);
			int initial_month_right = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_MONTH_RIGHT, 0);
			int initial_day_right = intent.getIntExtra(
					INTENT_BUNDLE_KEY_INITIAL_DAY_RIGHT, 0);

			// DatePicker months count from 0, so an extra of 3 (March) becomes 2 here.
			initial_month_left = initial_month_left - 1;
			initial_month_right = initial_month_right - 1;

			mDatePickerLeft.init(initial_year_left, initial_month_left,
					initial_day_left, this);
			mDatePickerRight.init(initial_year_right, initial_month_right,
					initial_day_right, this);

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
			mDatePickerLeft.clearFocus();
			mDatePickerRight.clearFocus();
			int y_left = mDatePickerLeft.getYear();
			int m_left = mDatePickerLeft.getMonth();
			int d_left = mDatePickerLeft.getDayOfMonth();
			int y_right = mDatePickerRight.getYear();
			int m_right = mDatePickerRight.getMonth();
			int d_right = mDatePickerRight.getDayOfMonth();

			// Compares year, then month, then day; equal dates pass. Example: left 2020/05/10 and
			// right 2020/05/09 have equal year and month, 10 > 9, so a toast shows and the
			// Activity stays open.
			if (y_left > y_right) {
				Toast.makeText(this, "起始时间不能大于终止时间", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (y_left == y_right) {
				if (m_left > m_right) {
					Toast.makeText(this, "起始时间不能大于终止时间", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (m_left == m_right) {
					if (d_left > d_right) {
						Toast.makeText(this, "起始时间不能大于终止时间",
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
		if (mDatePickerLeft == null || mDatePickerRight == null) {
			return;
		}

		mDatePickerLeft.clearFocus();
		mDatePickerRight.clearFocus();

		Intent intent = new Intent();
		intent.putExtra("request_code", request_code);

		String year_left = String.valueOf(mDatePickerLeft.getYear());
		// Turns the 0-based month back into 1 to 12 and zero-pads to two digits, e.g. index 2
		// gives 3 and then "03"; days pad the same way, so 5 becomes "05".
		int nMonth_left = mDatePickerLeft.getMonth() + 1;
		String month_left = "";
		if (nMonth_left < 10) {
			month_left = "0" + nMonth_left;
		} else {
			month_left = String.valueOf(nMonth_left);
		}
		int nDay_left = mDatePickerLeft.getDayOfMonth();
		String day_left = "";
		if (nDay_left < 10) {
			day_left = "0" + nDay_left;
		} else {
			day_left = String.valueOf(nDay_left);
		}

		String year_right = String.valueOf(mDatePickerRight.getYear());
		int nMonth_right = mDatePickerRight.getMonth() + 1;
		String month_right = "";
		if (nMonth_right < 10) {
			month_right = "0" + nMonth_right;
		} else {
			month_right = String.valueOf(nMonth_right);
		}
		int nDay_right = mDatePickerRight.getDayOfMonth();
		String day_right = "";
		if (nDay_right < 10) {
			day_right = "0" + nDay_right;
		} else {
			day_right = String.valueOf(nDay_right);
		}

		// Example result: "2020/03/05-2020/04/15".
		intent.putExtra(INTENT_BUNDLE_KEY_SELECT_DOUBLE_DATE, year_left + "/"
				+ month_left + "/" + day_left + "-" + year_right + "/"
				+ month_right + "/" + day_right);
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

	// 更改Date、Time选择器的尺寸
	private void resizePikcer(FrameLayout tp) {
		List<NumberPicker> npList;
		try {
			npList = findNumberPicker(tp);
			for (NumberPicker np : npList) {
				resizeNumberPicker(np);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 得到viewGroup里面的numberpicker组件
	 *
	 * @param viewGroup
	 * @return
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		// Searches depth-first, descending only into LinearLayout children. Direct NumberPicker
		// children are collected, but the first nested LinearLayout that yields any pickers
		// returns its list at once, and the rest of the loop is skipped.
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

	/*
	 * 调整numberpicker大小
	 */
	private void resizeNumberPicker(NumberPicker np) {
		if (np != null) {
			// Width is DensityUtil.dip2px of 50, height wraps content, and left and right margins
			// are DensityUtil.dip2px of 5.
			int dp_100 = DensityUtil.dip2px(this, 50);
			int dp_5 = DensityUtil.dip2px(this, 5);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					dp_100, LayoutParams.WRAP_CONTENT);
			params.setMargins(dp_5, 0, dp_5, 0);
			np.setLayoutParams(params);
		}
	}

}

// Stand-in for the date picker widget net.simonvt.datepicker.DatePicker (a variant with setMonthVisible and
// setDayVisible): three android.widget.NumberPicker columns, year, month (0-based, shown 1-12) and day, of which
// the month and day columns can be hidden. A change of any column reports the date to the OnDateChangedListener.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;
	private final NumberPicker year;
	private final NumberPicker month;
	private final NumberPicker day;
	private OnDateChangedListener listener;

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		year = column(MIN_YEAR, MAX_YEAR);
		month = column(0, 11);
		String[] names = new String[12];
		for (int i = 0; i < 12; i++) {
			names[i] = String.valueOf(i + 1);
		}
		month.setDisplayedValues(names);
		day = column(1, 31);
		Calendar now = Calendar.getInstance();
		init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
	}

	private NumberPicker column(int min, int max) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setOnValueChangedListener(this);
		addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return picker;
	}

	/** Shows the date (month 0-based); a year or month out of range gives today's, a day out of range the nearest. */
	public void init(int y, int m, int d, OnDateChangedListener onDateChangedListener) {
		Calendar now = Calendar.getInstance();
		year.setValue(y >= MIN_YEAR && y <= MAX_YEAR ? y : now.get(Calendar.YEAR));
		month.setValue(m >= 0 && m <= 11 ? m : now.get(Calendar.MONTH));
		fitDays();
		day.setValue(Math.max(1, Math.min(d, day.getMaxValue())));
		listener = onDateChangedListener;
	}

	private void fitDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue(), 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		fitDays();
		if (listener != null) {
			listener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
		}
	}

	public void setMonthVisible(boolean visible) {
		month.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setDayVisible(boolean visible) {
		day.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getYear() {
		return year.getValue();
	}

	/** 0-based, as Calendar's. */
	public int getMonth() {
		return month.getValue();
	}

	public int getDayOfMonth() {
		return day.getValue();
	}
}

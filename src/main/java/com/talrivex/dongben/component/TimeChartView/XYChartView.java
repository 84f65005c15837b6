package com.talrivex.dongben.component.TimeChartView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 工资走势图: the line chart of TimeChartView over the months "1".."12" (value -1: no payslip),
 * with a fixed y axis step.
 */
public class XYChartView extends TimeChartView {

	public XYChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDyValue(int dyValue) {
		mDyValue = dyValue;
		invalidate();
	}

	@Override
	protected String getXLabel(int index, String key) {
		return key;
	}
}

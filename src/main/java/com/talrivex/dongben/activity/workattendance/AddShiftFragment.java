/*
 * A small fragment whose single row, when tapped, asks the hosting WorkAttendSetActivity to add a
 * shift; under any other host the tap is ignored and nothing changes.
 */
package com.talrivex.dongben.activity.workattendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseFram;

/**
 * 描述: 考勤设置页的"添加班次"页, 点击后在它之前加一个新班次
 */
public class AddShiftFragment extends BaseFram implements View.OnClickListener {

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_shift, container, false);
		view.findViewById(R.id.ll_add_shift).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The instanceof check stops the cast from failing when the fragment sits in a different
		// activity.
		if (getActivity() instanceof WorkAttendSetActivity) {
			((WorkAttendSetActivity) getActivity()).addShift();
		}
	}
}

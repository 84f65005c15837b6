/*
 * Check-box listener bound to one list position; each checked-state change is forwarded with that
 * position to an IMyChangeBeanState, so one callback can track many rows.
 */
package com.talrivex.dongben.listener;

import android.widget.CompoundButton;

/**
 * CheckBox的Change监听器
 */
public class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private int position;
	private IMyChangeBeanState myChangeBeanState;

	/**
	 * MyOnCheckedChangeListener 构造方法
	 * 
	 * @param position
	 * @param myChangeBeanState
	 */
	public MyOnCheckedChangeListener(int position, IMyChangeBeanState myChangeBeanState) {
		this.position = position;
		this.myChangeBeanState = myChangeBeanState;
	}

	/**
	 * 将选中状态转交给 IMyChangeBeanState
	 * 
	 * @param buttonView
	 * @param isChecked
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Both branches pass the new state on unchanged: true on check, false on uncheck.
		if (isChecked) 
		{
			myChangeBeanState.change(this.position, true);
		} 
		else 
		{
			myChangeBeanState.change(this.position, false);
		}
	}
}

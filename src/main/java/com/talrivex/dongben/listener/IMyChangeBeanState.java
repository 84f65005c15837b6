package com.talrivex.dongben.listener;

/**
 * 自定义CheckBox状态改变时的接口
 */
public interface IMyChangeBeanState {
	/**
	 * @param position 下标
	 * @param myChecked  状态
	 */
	public void change(int position, boolean myChecked);
}

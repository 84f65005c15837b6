package com.talrivex.dongben.util;

import android.content.res.Resources;
import android.widget.RadioButton;

import com.talrivex.dongben.R;

/**
 * 由button_selected.xml中的文字决定而改变 无法实现 随着Button选择状态而改变背景和文字颜色，所以提供
 * 
 */
public class RadioButtonUtil {
	/**
	 * 单选状态改变
	 * 
	 * @param resources
	 *            Activity 的 resources
	 * @param currentState
	 *            true为左网边缘，false为右网边缘
	 * @param left
	 *            Button 左
	 * @param right
	 *            Button 右
	 */
	public static void choiceState(Resources resources, boolean currentState,
			RadioButton left, RadioButton right) {
		// The two buttons always get opposite colors. Call this on every state change to keep the
		// pair consistent.
		if (currentState) {// 左按钮 边缘位置
			left.setTextColor(resources.getColor(android.R.color.white));
			right.setTextColor(resources.getColor(R.color.button_line_blue));
		} else {// 右按钮 边缘位置
			left.setTextColor(resources.getColor(R.color.button_line_blue));
			right.setTextColor(resources.getColor(android.R.color.white));
		}
	}
}

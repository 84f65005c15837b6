/*
 * A list row that inflates a layout holding a text label and a checkbox into itself, then exposes
 * the label text and the checked state. setContent fills the label, and setClicked and getClicked
 * drive the checkbox. getLeftTitle combines the two, returning the label only while the box is
 * checked.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;

public class CustomTextCheckBoxView extends RelativeLayout{

	private LayoutInflater inflater = null;
	private RelativeLayout rl = null;
	private TextView tvLeftText = null;
	private CheckBox cbRight = null;
	
	public CustomTextCheckBoxView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // new children.
        inflater.inflate(R.layout.custom_text_check_box, this);
        rl = (RelativeLayout)findViewById(R.id.custom_rl_text_checkbox);
        tvLeftText = (TextView)findViewById(R.id.custom_rl_tc_left_text);
        cbRight = (CheckBox)findViewById(R.id.custom_rl_tc_right_checkbox);
	}
	
	
	/**
	 * 设置内容text
	 * 
	 * @param tousuYuanyin
	 */
	public void setContent(String tousuYuanyin){
		tvLeftText.setText(tousuYuanyin);
	}
	
	/**
	 * 获取已选中的纯text内容
	 * 
	 * @return
	 */
	public String getLeftTitle(){
		if(tvLeftText != null && cbRight.isChecked()){
			return tvLeftText.getText().toString();
		}
		// An unchecked box gives an empty string rather than null, so callers can use the result
		// without a null check.
		return "";
	}
	
	/**
	 * 返回是否已被点击选中
	 * 
	 * @return
	 */
	public boolean getClicked(){
		return cbRight.isChecked();
	}
	
	/**
	 * 设置是否已被点击选中
	 * 
	 * @param checked
	 */
	public void setClicked( boolean checked ){
		cbRight.setChecked(checked);
	}
}

/*
 * Lets the user pick which weekdays something repeats on and hands the choice back to the calling
 * screen. initData restores earlier picks from a seven-slot int array in the launching intent.
 * Each row tap toggles its day's check box. back() turns the seven boxes into a fresh array and a
 * display label before leaving. The result intent carries the array, the label and the request
 * code the caller passed in, so a caller can pass the array back in on the next launch.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;

public class DayRepeatActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String INTENT_BUNDLE_KEY_SELECT_WEEK_DAY = "select_week_day";
	/**
	 * Key used both to receive the previous selection and to return the new one: slot 0 is Monday
	 * through slot 6 Sunday, holding the day number 1-7 when checked and -1 otherwise.
	 */
	public static final String INTENT_BUNDLE_KEY_CHECKED_VALUE_ARRAY = "checked_value_array";
	
	/**
	 * Taken from the launching intent and echoed back unchanged in the result; it defaults to 0
	 * when the intent has no such extra.
	 */
	private int request_code = 0;

	/**
	 * One box per day; initData and tryNotifyTimeSet read and write them, so they must be found in
	 * initView before either runs.
	 */
	private CheckBox iv_sunday_check = null;
	private CheckBox iv_monday_check = null;
	private CheckBox iv_tuesday_check = null;
	private CheckBox iv_wednesday_check = null;
	private CheckBox iv_thursday_check = null;
	private CheckBox iv_friday_check = null;
	private CheckBox iv_saturday_check = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_day_repeat);
		((TextView) findViewById(R.id.nav_txt_title)).setText("日期");
		TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);
		
		// The whole row receives taps, not just the check box; onClick maps each row id to its
		// box.
		LinearLayout ll_sunday = (LinearLayout) findViewById(R.id.ll_sunday);
		LinearLayout ll_monday = (LinearLayout) findViewById(R.id.ll_monday);
		LinearLayout ll_tuesday = (LinearLayout) findViewById(R.id.ll_tuesday);
		LinearLayout ll_wednesday = (LinearLayout) findViewById(R.id.ll_wednesday);
		LinearLayout ll_thursday = (LinearLayout) findViewById(R.id.ll_thursday);
		LinearLayout ll_friday = (LinearLayout) findViewById(R.id.ll_friday);
		LinearLayout ll_saturday = (LinearLayout) findViewById(R.id.ll_saturday);
		ll_sunday.setOnClickListener(this);
		ll_monday.setOnClickListener(this);
		ll_tuesday.setOnClickListener(this);
		ll_wednesday.setOnClickListener(this);
		ll_thursday.setOnClickListener(this);
		ll_friday.setOnClickListener(this);
		ll_saturday.setOnClickListener(this);
		
		iv_sunday_check = (CheckBox) findViewById(R.id.iv_sunday_check);
		iv_monday_check = (CheckBox) findViewById(R.id.iv_monday_check);
		iv_tuesday_check = (CheckBox) findViewById(R.id.iv_tuesday_check);
		iv_wednesday_check = (CheckBox) findViewById(R.id.iv_wednesday_check);
		iv_thursday_check = (CheckBox) findViewById(R.id.iv_thursday_check);
		iv_friday_check = (CheckBox) findViewById(R.id.iv_friday_check);
		iv_saturday_check = (CheckBox) findViewById(R.id.iv_saturday_check);
		
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			request_code = intent.getIntExtra("request_code", 0);
			int[] value = intent.getIntArrayExtra(INTENT_BUNDLE_KEY_CHECKED_VALUE_ARRAY);
			// Restores only when exactly seven slots arrive, and a missing array or any other
			// length leaves every box as the layout defines it. Slots map Monday first, so
			// value[6] drives Sunday. Any value other than -1 checks the box, and nothing here
			// unchecks one.
			if(value != null && value.length == 7){
				/*
				 * 上一次选中了的对应的值，才会被赋成它自己原值，否则都是-1
				 */ 
				if(value[0] != -1) iv_monday_check.setChecked(true);
				if(value[1] != -1) iv_tuesday_check.setChecked(true);
				if(value[2] != -1) iv_wednesday_check.setChecked(true);
				if(value[3] != -1) iv_thursday_check.setChecked(true);
				if(value[4] != -1) iv_friday_check.setChecked(true);
				if(value[5] != -1) iv_saturday_check.setChecked(true);
				if(value[6] != -1) iv_sunday_check.setChecked(true);
			}
		}
	}

	@Override
	protected Object loadData(final int messageId, final Object params) {
		Msg msg = new Msg();
		
		return msg;
	}

	@Override
	protected void refresh(final int messageId, final Object params) {
		Msg msg = (Msg) params;
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sunday:
			// Toggling flips the current state, so a second tap on the same row undoes the first.
			iv_sunday_check.setChecked(!iv_sunday_check.isChecked());
			break;
		case R.id.ll_monday:
			iv_monday_check.setChecked(!iv_monday_check.isChecked());
			break;
		case R.id.ll_tuesday:
			iv_tuesday_check.setChecked(!iv_tuesday_check.isChecked());
			break;
		case R.id.ll_wednesday:
			iv_wednesday_check.setChecked(!iv_wednesday_check.isChecked());
			break;
		case R.id.ll_thursday:
			iv_thursday_check.setChecked(!iv_thursday_check.isChecked());
			break;
		case R.id.ll_friday:
			iv_friday_check.setChecked(!iv_friday_check.isChecked());
			break;
		case R.id.ll_saturday:
			iv_saturday_check.setChecked(!iv_saturday_check.isChecked());
			break;
		case R.id.nav_img_back:
			// Leaving through back() is what records the result; see the override below.
			back();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 尝试提醒日期设置完毕
	 */
	private void tryNotifyTimeSet(){
		// Starts with every slot unselected, then writes Monday=1 through Sunday=7 into slots 0-6;
		// for example, Monday and Sunday checked gives {1,-1,-1,-1,-1,-1,7}.
		int[] checkedValue = new int[]{-1, -1, -1, -1, -1, -1, -1};
		if(iv_monday_check.isChecked()) checkedValue[0] = 1;
		if(iv_tuesday_check.isChecked()) checkedValue[1] = 2;
		if(iv_wednesday_check.isChecked()) checkedValue[2] = 3;
		if(iv_thursday_check.isChecked()) checkedValue[3] = 4;
		if(iv_friday_check.isChecked()) checkedValue[4] = 5;
		if(iv_saturday_check.isChecked()) checkedValue[5] = 6;
		if(iv_sunday_check.isChecked()) checkedValue[6] = 7;
		
		String result = "";
		// All seven checked skips to the every-day label. Otherwise, Monday-Friday only becomes
		// the workday label and Saturday plus Sunday only becomes the weekend label. Any other mix
		// lists the checked days in week order.
		if(!iv_monday_check.isChecked()
				|| !iv_tuesday_check.isChecked()
				|| !iv_wednesday_check.isChecked()
				|| !iv_thursday_check.isChecked()
				|| !iv_friday_check.isChecked()
				|| !iv_saturday_check.isChecked()
				|| !iv_sunday_check.isChecked()){
			
			if(iv_monday_check.isChecked()
					&& iv_tuesday_check.isChecked()
					&& iv_wednesday_check.isChecked()
					&& iv_thursday_check.isChecked()
					&& iv_friday_check.isChecked()
					&& !iv_saturday_check.isChecked()
					&& !iv_sunday_check.isChecked()){
						//周一到周五
						result = "工作日";
					}else if(!iv_monday_check.isChecked()
							&& !iv_tuesday_check.isChecked()
							&& !iv_wednesday_check.isChecked()
							&& !iv_thursday_check.isChecked()
							&& !iv_friday_check.isChecked()
							&& iv_saturday_check.isChecked()
							&& iv_sunday_check.isChecked()){
								//双休
								result = "双休日";
							}else{
				// Every listed day except Sunday adds a trailing comma, which is trimmed below. No
				// box checked leaves the label as an empty string.
				result = (iv_monday_check.isChecked()?"周一,":"")
							+ (iv_tuesday_check.isChecked()?"周二,":"")
							+ (iv_wednesday_check.isChecked()?"周三,":"")
							+ (iv_thursday_check.isChecked()?"周四,":"")
							+ (iv_friday_check.isChecked()?"周五,":"")
							+ (iv_saturday_check.isChecked()?"周六,":"")
							+ (iv_sunday_check.isChecked()?"周日":"");
					}
		}else{
			result = "每天";
		}
		// Drops the single comma left when Sunday is unchecked, since Sunday's entry carries none;
		// Monday and Wednesday end as two names joined by one comma.
		if(result.endsWith(",")) result = result.substring(0, result.length() -1); 
		Intent intent = new Intent();
		intent.putExtra("request_code", request_code);
		intent.putExtra(INTENT_BUNDLE_KEY_SELECT_WEEK_DAY, result);
		intent.putExtra(INTENT_BUNDLE_KEY_CHECKED_VALUE_ARRAY, checkedValue);
		// Sets RESULT_OK on every call, including when nothing is checked, so the caller receives
		// a label and an array either way.
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public void back() {
		// The result is set before delegating to super.back(), so it is in place as the screen
		// leaves.
		tryNotifyTimeSet();
		super.back();
	}

}

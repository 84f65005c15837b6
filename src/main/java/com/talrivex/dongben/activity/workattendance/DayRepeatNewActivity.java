/*
 * Weekday picker for attendance repeat settings that also opens a calendar for extra dates.
 * initData restores the checked days from a seven-slot int array and keeps two pass-through
 * strings: the extra-day data and a time range. Tapping the custom-date row sends the checked day
 * numbers and those strings to CalendarActivity, and onActivityResult replaces the extra-day data
 * with what the calendar returns. back() builds the day array and a display label, attaches the
 * latest extra-day data and the caller's request code, and sets them as the result before leaving.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;

import java.util.ArrayList;

public class DayRepeatNewActivity extends BaseActivity implements
		View.OnClickListener{

	public static final String INTENT_BUNDLE_KEY_SELECT_WEEK_DAY = "select_week_day";
	public static final String INTENT_BUNDLE_KEY_CHECKED_VALUE_ARRAY = "checked_value_array";
	
	/**
	 * Key for the extra-day string exchanged with the caller; the calendar screen uses the
	 * separate key "extendDay_array" for the same value.
	 */
	public static final String INTENT_BUNDLE_KEY_EXTNED_DAY_ARRAY = "extend_day_array";
	/**
	 * Key read for the time range; that value is forwarded to the calendar but never returned to
	 * the caller.
	 */
	public static final String INTENT_BUNDLE_KEY_RANG_TIME = "rangTime";
	
	/**
	 * Taken from the launching intent and echoed back in the result, defaulting to 0.
	 */
	private int request_code = 0;

	private CheckBox iv_sunday_check = null;    
	private CheckBox iv_monday_check = null;
	private CheckBox iv_tuesday_check = null;
	private CheckBox iv_wednesday_check = null;
	private CheckBox iv_thursday_check = null;
	private CheckBox iv_friday_check = null;
	private CheckBox iv_saturday_check = null;
	
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_day_repeat_new);
		//按星期重复的页面
		((TextView) findViewById(R.id.nav_txt_title)).setText("日期");
		TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);
		
		TextView nav_img_finish = (TextView)findViewById(R.id.nav_img_finish);
		// The finish button is hidden, so leaving through back() is what records the result.
		nav_img_finish.setVisibility(View.INVISIBLE);
		
		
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
		
		// Tapping this row opens the calendar from onClick, but only when at least one day is
		// checked.
		LinearLayout ll_custom_date_container = (LinearLayout)findViewById(R.id.ll_custom_date_container);
		ll_custom_date_container.setOnClickListener(this);
		
	}

	/**
	 * Held as an opaque string: read from the launch intent, replaced by each successful calendar
	 * result and returned by back(). It stays null until one of those supplies a value.
	 */
	private String extendDayJSONStr;
	
	private String rangTime ;
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			request_code = intent.getIntExtra("request_code", 0);
			int[] value = intent.getIntArrayExtra(INTENT_BUNDLE_KEY_CHECKED_VALUE_ARRAY);
			// Restored only for exactly seven slots, Monday in slot 0 through Sunday in slot 6.
			// Any value other than -1 checks the box, and none are unchecked here.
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
			
			// Read even when no day array came in, so the extra-day data is kept whatever the day
			// selection holds.
			extendDayJSONStr = getIntent().getStringExtra(INTENT_BUNDLE_KEY_EXTNED_DAY_ARRAY);
		
		    rangTime = intent.getStringExtra(INTENT_BUNDLE_KEY_RANG_TIME);
		    // A missing or empty range falls back to the fixed default below before it is ever
		    // forwarded to the calendar.
		    if(TextUtils.isEmpty(rangTime)){
		    	
		    	rangTime = "09:00-17:00";
		    }
			
		}
	}

	@Override
	protected Object loadData(final int messageId, final Object params) {
		// Returns a new Msg with nothing set.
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
			back();
			break;
			
			
		case R.id.ll_custom_date_container:
			
			// Reuses the day array so the calendar receives day numbers rather than slot indexes.
			// Monday and Friday checked give ["1","5"]; the > 0 test skips the -1 slots of
			// unchecked days.
			int[] checkedValue = tryNotifyTimeSet();
			ArrayList<String> weekDayList = new ArrayList<String>();
			for (int i = 0; i < checkedValue.length; i++) {
				
                if(checkedValue[i] > 0){
                	
                	weekDayList.add(checkedValue[i]+"");
                }				
			}
			
			
			// With no day checked, the calendar is not opened and a short toast asks the user to
			// pick working days first.
			if(weekDayList.size() > 0){
				
				Intent intent = new Intent(this, CalendarActivity.class);
				// The same request code goes in as an extra and as the startActivityForResult
				// code; onActivityResult matches on the latter.
				intent.putExtra("request_code",Constants.REQUEST_CODE_SET_CALENDAR_ATTEND);
				intent.putStringArrayListExtra("week_array", weekDayList);
				// Sends whatever extra-day data is current, which after a calendar round trip is
				// the value that calendar returned.
				intent.putExtra("extendDay_array", extendDayJSONStr);
				intent.putExtra("rangTime", rangTime);
				startActivityForResult(intent,Constants.REQUEST_CODE_SET_CALENDAR_ATTEND);
			}else{
				Toast.makeText(this, "请先选择工作日期", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	

	/**
	 * 尝试提醒日期设置完毕
	 */
	private int[] tryNotifyTimeSet(){
		// Builds the selection array shared by the calendar launch and back(): slot 0 Monday=1
		// through slot 6 Sunday=7, with -1 for unchecked, the same layout initData reads.
		int[] checkedValue = new int[]{-1, -1, -1, -1, -1, -1, -1};
		if(iv_monday_check.isChecked()) checkedValue[0] = 1;
		if(iv_tuesday_check.isChecked()) checkedValue[1] = 2;
		if(iv_wednesday_check.isChecked()) checkedValue[2] = 3;
		if(iv_thursday_check.isChecked()) checkedValue[3] = 4;
		if(iv_friday_check.isChecked()) checkedValue[4] = 5;
		if(iv_saturday_check.isChecked()) checkedValue[5] = 6;
		if(iv_sunday_check.isChecked()) checkedValue[6] = 7;
		
		return checkedValue;
	}
	
	@Override
	public void back() {
		
		int[] checkedValue = tryNotifyTimeSet();
		
		String result = "";
		// Label rules: all seven checked gives the every-day label and Monday-Friday only gives
		// the workday label. Saturday and Sunday only gives the weekend label, any other mix gives
		// the checked day names in week order, and none checked gives an empty string.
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
							}

			else{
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
		// Trims the comma left after the last listed day when Sunday is unchecked; for example,
		// Tuesday and Thursday end as two names separated by one comma.
		if(result.endsWith(",")) result = result.substring(0, result.length() -1); 
		Intent intent = new Intent();
		intent.putExtra("request_code", request_code);
		intent.putExtra(INTENT_BUNDLE_KEY_SELECT_WEEK_DAY, result);
		intent.putExtra(INTENT_BUNDLE_KEY_CHECKED_VALUE_ARRAY, checkedValue);
		// Returns the extra-day string as last updated by the calendar, or as received from the
		// caller if no calendar result came back OK.
		intent.putExtra(INTENT_BUNDLE_KEY_EXTNED_DAY_ARRAY, extendDayJSONStr);
		// The result is set before super.back(), with RESULT_OK even when no day is checked.
		setResult(RESULT_OK, intent);
		super.back();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A calendar result other than RESULT_OK leaves the extra-day data as it was.
		if(resultCode == RESULT_OK){
			
			switch (requestCode) {
			case Constants.REQUEST_CODE_SET_CALENDAR_ATTEND:
			
				if(data != null){
					
					// Overwrites the stored value; if the calendar's result omits this extra,
					// getStringExtra yields null and the stored data becomes null.
					extendDayJSONStr = data.getStringExtra("extendDay_array");
				}
				
				break;

			default:
				break;
			}
		}
	}
	
}

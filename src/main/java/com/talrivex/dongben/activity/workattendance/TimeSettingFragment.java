/*
 * Edits an attendance rule made of three parts: a list of "HH:mm-HH:mm" clock-in periods, a
 * seven-slot repeat-day array and an optional overtime cutoff, all kept in fields. Clicks launch
 * time pickers and a day picker through the host activity, and their results come back through the
 * public onActivityResult. That method updates the fields, redraws the period rows with
 * buildTimeItem and sets isHasEdit. Values seeded with setWorkTimeList, setRepeat and setOverTime
 * reach the views through the MESSAGE_ID_REFRESH_UI load that updateView requests. getRepeatDay
 * and setRepeat share a comma list in which 1 to 6 are Monday to Saturday and 0 is Sunday.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.datetimepicker.DoubleTimePickerActivity;
import com.talrivex.dongben.component.datetimepicker.SingleTimePickerActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeSettingFragment extends BaseFram implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tv_add_time = null;
    private LinearLayout ll_time_container = null;
    private LinearLayout ll_repeat = null;
    private LinearLayout ll_work_overtime = null;
    private TextView tv_repeat_value = null;
    private TextView tv_work_overtime = null;
    private ToggleButton tb_overtime_is_open = null;
    
    private List<String> mTimeList = new ArrayList<String>();  //已设置的考勤时间段
    /**
     * Row position of the period last tapped for editing; onActivityResult overwrites that slot of
     * mTimeList when the modify picker returns, so it must be set before that picker starts.
     */
    private int mClickTimeItemIndex = 0;
    /**
     * Index 0 is Monday through index 6 Sunday, and -1 means unchecked; setRepeat stores 1 to 7 in
     * checked slots, though any value other than -1 counts as checked.
     */
    private int[] checkedRepeatValue = {-1,-1,-1,-1,-1,-1,-1};  //已设置的考勤重复时间
    /**
     * Kept as "HH:mm", which showOverTime splits on the colon; empty means no cutoff is set.
     */
    private String overTime = "";  //已设置的加班截至时间
    
    /**
     * Set by refresh just before it checks the toggle itself, so the onCheckedChanged call this
     * triggers skips opening the overtime picker once.
     */
    private boolean isFirstCheck = false;

    /**
     * 是否修改过设置信息
     */
    private boolean isHasEdit = false;
    
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_setting, container, false);
        
        tv_add_time = (TextView) view.findViewById(R.id.tv_add_time);
        tv_add_time.setOnClickListener(this);
        tv_repeat_value = (TextView) view.findViewById(R.id.tv_repeat_value);
        tv_work_overtime = (TextView) view.findViewById(R.id.tv_work_overtime);
        ll_time_container = (LinearLayout)view.findViewById(R.id.ll_time_container);
        ll_repeat = (LinearLayout) view.findViewById(R.id.ll_repeat);
        ll_repeat.setOnClickListener(this);
        ll_work_overtime = (LinearLayout) view.findViewById(R.id.ll_work_overtime);
        ll_work_overtime.setOnClickListener(this);
        tb_overtime_is_open = (ToggleButton) view.findViewById(R.id.tb_overtime_is_open);
        tb_overtime_is_open.setOnCheckedChangeListener(this);
        
        return view;
    }

    @Override
    protected void initData() {
        
    }

    /**
     * Asks the base class to run the MESSAGE_ID_REFRESH_UI load; call it after the setters so the
     * views show the seeded fields.
     */
    public void updateView() {
        this.runLoadThread(Constants.MESSAGE_ID_REFRESH_UI, null);
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg msg = new Msg();
        
        switch(messageId){
            case Constants.MESSAGE_ID_REFRESH_UI:
                // True only when nothing is set: no periods, no overtime and every repeat slot -1.
                boolean isShowTipAdd = false;
                boolean isHasCheckRepeatDay = false;
                for(int i : checkedRepeatValue){
                    if(i != -1){
                        isHasCheckRepeatDay = true;
                        break;
                    }
                }
                if(mTimeList.size() == 0 && StringUtil.isStringEmpty(overTime) && !isHasCheckRepeatDay){
                    isShowTipAdd = true;
                }
                msg.setData(isShowTipAdd);
                break;
        }
        
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        Msg msg = (Msg)params;
        switch(messageId){
        
            case Constants.MESSAGE_ID_REFRESH_UI:
                if(msg.getData() != null){
                    if(overTime.equals("")){
                        tb_overtime_is_open.setChecked(false);
                    }else{
                        // If the toggle is off, checking it fires onCheckedChanged, and the flag
                        // makes that callback skip the picker; if the toggle is already on,
                        // setChecked(true) fires no change and the flag stays false.
                        this.isFirstCheck = !tb_overtime_is_open.isChecked();
                        tb_overtime_is_open.setChecked(true);
                    }
                    buildTimeItem(mTimeList);
                    // The suffix is added only to a non-empty time, so an empty cutoff leaves the
                    // label blank.
                    String s = TextUtils.isEmpty(overTime) ? "" : "后";
                    tv_work_overtime.setText(overTime + s);
                    tv_repeat_value.setText(calculateRepeatDay(checkedRepeatValue));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_add_time:
                Calendar calAdd = Calendar.getInstance();
                int hourAdd = calAdd.get(Calendar.HOUR_OF_DAY);
                int minuteAdd = calAdd.get(Calendar.MINUTE);
                // A new period starts with both ends at the current time, e.g. 09:15-09:15.
                startDoubleTimeSetting("考勤时间", Constants.REQUEST_CODE_PLAY_CARD_TIME_ADD, hourAdd, minuteAdd, hourAdd, minuteAdd);
                break;
            case R.id.ll_work_overtime:
                // The overtime row does nothing while the toggle is off.
                if(this.tb_overtime_is_open.isChecked()){
                    showOverTime();
                }
                break;
            case R.id.ll_repeat:
                Intent intent = new Intent(getActivity(), DayRepeatActivity.class);
                intent.putExtra("request_code", Constants.REQUEST_CODE_REPEAT_DAY_SETTING);
                // The 2006 result replaces the array only when the picker returns one.
                if(checkedRepeatValue != null) {
                	intent.putExtra("checked_value_array", checkedRepeatValue);
                }
                getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_REPEAT_DAY_SETTING);
                break;
        }
    }
    
    private void buildTimeItem(List<String> listTemp){
        int count = listTemp.size();
        // Rows are rebuilt from scratch on every call, so each row's index tag matches its current
        // position in mTimeList.
        this.ll_time_container.removeAllViews();
        Context context = getActivity();
        // getActivity() is null while the fragment is detached, so the application context builds
        // the rows instead.
        if(context == null) {
        	context = MainApplication.instance.getApplicationContext();
        }
        for(int i = 0; i < count; i++){
            final PlayCardTimeView view = new PlayCardTimeView(context);
            TextView tv_play_card_time = (TextView)view.findViewById(R.id.tv_play_card_time);
            Button btn_delete = (Button)view.findViewById(R.id.btn_delete);
            ImageView iv_delete_icon = (ImageView)view.findViewById(R.id.iv_delete_icon);
            final String time = listTemp.get(i);
            tv_play_card_time.setText(time);
            iv_delete_icon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The icon only reveals the delete button; removal happens in that button's
                    // own listener.
                    view.slideLeft();
                }
            });
            // The tag holds the row index used for removal; it stays valid because every removal
            // rebuilds all rows.
            btn_delete.setTag(i);
            btn_delete.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(v.getTag() != null && v.getTag() instanceof Integer){
                        isHasEdit = true;
                        int position = (Integer)v.getTag();
                        // position is an int, so this removes by index rather than by value.
                        mTimeList.remove(position);
                        buildTimeItem(mTimeList);
                    }
                }
            });
            // The tag pairs index and text so the click handler can open the picker on that entry.
            Object[] viewTag = new Object[]{i, time};
            view.setTag(viewTag);
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(v.getTag() != null && v.getTag() instanceof Object[]){
                        Object[] viewTag = (Object[])v.getTag();
                        mClickTimeItemIndex = (Integer)viewTag[0];
                        String time = (String)viewTag[1];
                        
                        int leftHour = 0;
                        int leftMinute = 0;
                        int rightHour = 0;
                        int rightMinute = 0;
                        // An empty entry opens the picker with both ends at the current time.
                        if(StringUtil.isStringEmpty(time)){
                            Calendar calOverTime = Calendar.getInstance();
                            leftHour = calOverTime.get(Calendar.HOUR_OF_DAY);
                            leftMinute = calOverTime.get(Calendar.MINUTE);
                            rightHour = calOverTime.get(Calendar.HOUR_OF_DAY);
                            rightMinute = calOverTime.get(Calendar.MINUTE);
                        }else{
                            // "08:30-17:30" becomes 8, 30 and 17, 30; a side that doesn't split
                            // into exactly two parts stays at 0.
                            String[] arrayTime = time.split("-");
                            if(arrayTime != null && arrayTime.length == 2){
                                String[] leftTime = arrayTime[0].split(":");
                                String[] rightTime = arrayTime[1].split(":");
                                
                                if(leftTime != null && leftTime.length == 2){
                                    leftHour = Integer.parseInt(leftTime[0]);
                                    leftMinute = Integer.parseInt(leftTime[1]);
                                }
                                if(rightTime != null && rightTime.length == 2){
                                    rightHour = Integer.parseInt(rightTime[0]);
                                    rightMinute = Integer.parseInt(rightTime[1]);
                                }
                            }
                        }
                        // The result arrives under REQUEST_CODE_PLAY_CARD_TIME_MODIFY and replaces
                        // the entry at mClickTimeItemIndex.
                        startDoubleTimeSetting("考勤时间", Constants.REQUEST_CODE_PLAY_CARD_TIME_MODIFY, leftHour, leftMinute, rightHour, rightMinute);
                    }
                }
                
            });
            ll_time_container.addView(view);
        }
    }
    
    /**
     * Seeds the two-ended picker with start and end times and launches it from the host activity
     * under request_code, which the picker also receives as an extra.
     */
    private void startDoubleTimeSetting(String title, int request_code, int leftHour, int leftMinute, int rightHour, int rightMinute){
        Intent intent = new Intent(getActivity(), DoubleTimePickerActivity.class);
        intent.putExtra("request_code", request_code);
        intent.putExtra("initial_hour_left", leftHour);
        intent.putExtra("initial_minute_left", leftMinute);
        intent.putExtra("initial_hour_right", rightHour);
        intent.putExtra("initial_minute_right", rightMinute);
        getActivity().startActivityForResult(intent, request_code);
    }
    
    /**
     * Handles results for pickers launched from the host activity, which receives their responses
     * in place of this fragment; null data leaves every field, including isHasEdit, unchanged.
     */
    public void onActivityResult(int requestCode, Intent data){
        switch(requestCode){
            case Constants.REQUEST_CODE_PLAY_CARD_TIME_ADD:
                if(data != null){
                	isHasEdit = true;
                    String selectTime = data.getStringExtra("select_double_time");
                    // Appends, so picking the same period twice gives two rows.
                    mTimeList.add(selectTime);
                    buildTimeItem(mTimeList);
                }
                break;
            case Constants.REQUEST_CODE_PLAY_CARD_TIME_MODIFY:
                if(data != null){
                	isHasEdit = true;
                    String selectTime = data.getStringExtra("select_double_time");
                    // Relies on mClickTimeItemIndex from the last row tap.
                    mTimeList.set(mClickTimeItemIndex, selectTime);
                    buildTimeItem(mTimeList);
                }
                break;
            case Constants.REQUEST_CODE_WORK_OVER_TIME_SETTING:
                if(data != null){
                	isHasEdit = true;
                    // Updates the overtime label directly without touching the toggle.
                    overTime = data.getStringExtra("select_single_time");
                    String s = TextUtils.isEmpty(overTime) ? "" : "后";
                    tv_work_overtime.setText(overTime + s);
                }
                break;
            case Constants.REQUEST_CODE_REPEAT_DAY_SETTING:
                if(data != null){
                	isHasEdit = true;
                    String weekday = data.getStringExtra("select_week_day");
                    int[] checkedArray = data.getIntArrayExtra("checked_value_array");
                    if(checkedArray != null){
                        // The label shows the picker's own weekday text rather than the output of
                        // calculateRepeatDay.
                        checkedRepeatValue = checkedArray;
                    }
                    tv_repeat_value.setText(weekday);
                }
                break;
        }
    }
    
    //根据重复设置参数计算重复的工作日
    private String calculateRepeatDay(int[] checkedRepeatValue){
    	// Labels the repeat array: only Monday to Friday gives 工作日, only Saturday and Sunday gives
    	// 双休日, all seven days give 每天, and anything else lists the checked days. For example,
    	// {1,-1,3,-1,-1,-1,-1} gives 周一,周三 once the trailing comma is trimmed, and an all -1 array
    	// gives an empty string.
    	String result = "";
    	// True unless exactly Monday to Friday are checked.
    	if(checkedRepeatValue[0] == -1 || checkedRepeatValue[1] == -1 || checkedRepeatValue[2] == -1 || checkedRepeatValue[3] == -1 || checkedRepeatValue[4] == -1 
    			|| checkedRepeatValue[5] != -1 || checkedRepeatValue[6] != -1){
    		if(checkedRepeatValue[0] == -1 && checkedRepeatValue[1] == -1 && checkedRepeatValue[2] == -1 && checkedRepeatValue[3] == -1 && checkedRepeatValue[4] == -1 && checkedRepeatValue[5] != -1 && checkedRepeatValue[6] !=-1){
    			result = "双休日";
    		}else if(checkedRepeatValue[0] != -1 && checkedRepeatValue[1] != -1 && checkedRepeatValue[2] != -1 && checkedRepeatValue[3] != -1 && checkedRepeatValue[4] != -1 && checkedRepeatValue[5] != -1 && checkedRepeatValue[6] != -1){
    			result = "每天";
    		}else{
    			result = (checkedRepeatValue[0] != -1 ? "周一,": "")
        				+(checkedRepeatValue[1] != -1 ? "周二,": "")
        				+(checkedRepeatValue[2] != -1 ? "周三,": "")
        				+(checkedRepeatValue[3] != -1 ? "周四,": "")
        				+(checkedRepeatValue[4] != -1 ? "周五,": "")
        				+(checkedRepeatValue[5] != -1 ? "周六,": "")
        				+(checkedRepeatValue[6] != -1 ? "周日": "");
    		}
    	}else{
    		result = "工作日";
    	}
    	// Trims the comma left behind when Sunday is not the last label.
    	if(result.endsWith(",")){
    		result = result.substring(0, result.length() - 1);
    	}
		return result;
    }
    
    public List<String> getWorkTimeList(){
        // Returns the live list, so the caller sees later edits, and its own changes show after
        // the next row rebuild.
        return mTimeList;
    }
    
    public void setWorkTimeList(List<String> list){
        // A null list becomes an empty one so later size and add calls work; a non-null list is
        // kept as given, not copied.
        if(list == null){
            this.mTimeList = new ArrayList<String>();
        }else{
            this.mTimeList = list;
        }
    }
    
    public String getRepeatDay(){
		String repeatDay = "";
		// Example: {1,-1,3,-1,-1,-1,7} gives "1,3,0", with Sunday written as 0.
		if(checkedRepeatValue != null && checkedRepeatValue.length == 7){  //只会有7天，故可以这么写
			for(int i = 0; i < checkedRepeatValue.length; i++){
				if(checkedRepeatValue[i] != -1){
					if(i == 6){
						repeatDay += "0,";
					}else{
						repeatDay += (i+1) + ",";
					}
				}
			}
		}
		// Drops the trailing comma; an all-unchecked array gives "".
		if(!repeatDay.equals("") && repeatDay.endsWith(",")) {
			repeatDay = repeatDay.substring(0, repeatDay.length() - 1);
		}
		return repeatDay;
    }
    
    public void setRepeat(String repeat){
    	// Only marks days as checked; slots not listed keep their earlier values, and unknown
    	// tokens are ignored.
    	if(!StringUtil.isStringEmpty(repeat)){
    		String[] splitArray = repeat.split(",");
    		if(splitArray != null) {
    			for(String item : splitArray){
    				if(item.equals("1")){
    					this.checkedRepeatValue[0] = 1;
    				}else if(item.equals("2")){
    					this.checkedRepeatValue[1] = 2;
    				}else if(item.equals("3")){
    					this.checkedRepeatValue[2] = 3;
    				}else if(item.equals("4")){
    					this.checkedRepeatValue[3] = 4;
    				}else if(item.equals("5")){
    					this.checkedRepeatValue[4] = 5;
    				}else if(item.equals("6")){
    					this.checkedRepeatValue[5] = 6;
    				}else if(item.equals("0")){
    					// Sunday arrives as 0 and fills the last slot with 7.
    					this.checkedRepeatValue[6] = 7;
    				}
    			}
    		}
    	}
    }
    
    public String getOverTime(){
    	// A cutoff kept while the toggle is off is not reported.
    	return this.tb_overtime_is_open.isChecked() ? overTime : "";
    }
    
    public void setOverTime(String time){
    	this.overTime = time;
    }
    
    /**
     * 判断点击区域是否在View中
     * @param view View
     * @param ev 触摸事件
     * @return 点击区域是否在View中
     */
    private boolean inRangeOfView(View view, MotionEvent ev){  
        // Compares raw screen coordinates against the view's on-screen bounds, with the edges
        // counted as inside.
        int[] location   = new int[2];  
        view.getLocationOnScreen(location);  
        int x = location[0];  
        int y = location[1];  
        if (ev.getRawX() < x  
                || ev.getRawX() > (x + view.getWidth())  
                || ev.getRawY() < y  
                || ev.getRawY() > (y + view.getHeight())){  
            return false;  
        }  
        return true;  
    }
    
    /**
     * 是否修改过设置信息
     */
    public boolean isHasEditOperator(){
    	return isHasEdit;
    }
    
    /**
     * On a press outside every delete button, slides back any row that has its delete button
     * showing and returns true to consume the touch; a press on a delete button passes through so
     * the delete can run.
     */
    public View.OnTouchListener mMengTouchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isIntercept = false;
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    if(ll_time_container != null) {
                    	int count = ll_time_container.getChildCount();
                    	boolean isInDeleteBtnView = false;
                    	for(int i = 0; i < count; i++) {
                    		View view = ll_time_container.getChildAt(i);
                    		if(view != null && view instanceof PlayCardTimeView) {
                    			Button btn_delete = (Button)view.findViewById(R.id.btn_delete);
                    			
								if(inRangeOfView(btn_delete, event)) {
                    				isInDeleteBtnView = true;
                    				break;
                    			}
                    		}
                    	}
                    	for(int i = 0; i < count; i++) {
                    		View view = ll_time_container.getChildAt(i);
                    		if(view != null && view instanceof PlayCardTimeView && !isInDeleteBtnView) {
                    			if(( (PlayCardTimeView) view).isSlide()){
                    				((PlayCardTimeView) view).slideBack();
                    				isIntercept = true;
                    			}
                    		}
                    	}
                    }
                    break;
            }
            return isIntercept;
        }
        
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()){
            case R.id.tb_overtime_is_open:
                if(isChecked){
                    String s = TextUtils.isEmpty(overTime) ? "" : "后";
                    tv_work_overtime.setText(overTime + s);
                    // Skips the picker once, after refresh has checked the toggle itself.
                    if(this.isFirstCheck){
                        this.isFirstCheck = false;
                    }else{
                        showOverTime();
                    }
                }else{
                	// Unchecking only clears the label; overTime keeps its value, but getOverTime
                	// returns empty while the toggle is off.
                	tv_work_overtime.setText("");
                }
                break;
        }
    }
    
    @Override
	public void onResume() {
		super.onResume();
    	// Turns the toggle back off when the user comes back with no cutoff chosen, e.g. after
    	// leaving the picker without a result.
    	if(StringUtil.isStringEmpty(this.overTime)){
    		this.tb_overtime_is_open.setChecked(false);
    	}
	}

	private void showOverTime(){
        int hour = 0;
        int minute = 0;
        // With no saved cutoff the picker opens at the current time; "18:30" opens it at 18 and
        // 30.
        if(StringUtil.isStringEmpty(overTime)){
            Calendar calOverTime = Calendar.getInstance();
            hour = calOverTime.get(Calendar.HOUR_OF_DAY);
            minute = calOverTime.get(Calendar.MINUTE);
        }else{
            String[] arrayTime = overTime.split(":");
            if(arrayTime != null && arrayTime.length == 2){
                hour = Integer.parseInt(arrayTime[0]);
                minute = Integer.parseInt(arrayTime[1]);
            }
        }
        Intent intent = new Intent(getActivity(), SingleTimePickerActivity.class);
        intent.putExtra("initial_title", "加班时间");
        intent.putExtra("request_code", Constants.REQUEST_CODE_WORK_OVER_TIME_SETTING);
        intent.putExtra("initial_hour", hour);
        intent.putExtra("initial_minute", minute);
        getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_WORK_OVER_TIME_SETTING);
    }
}

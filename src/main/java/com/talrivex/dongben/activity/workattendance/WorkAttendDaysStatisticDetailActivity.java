/*
 * Shows one day's attendance details. initData reads the "data_info" array, shows element 2 as a
 * month-and-day title and starts load 999. loadData asks WorkAttendManager for the detail rows
 * using the stored token and elements 0 to 2, and refresh puts the returned rows into the list
 * adapter.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.DaysStatisticDetailAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
* @ClassName: WorkAttendDaysStatisticDetailActivity
* @Description: 出勤详细情况
*
 */
public class WorkAttendDaysStatisticDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView txt_title = null;
		
	private String[] dataInfo = null;
	private ListView lv_work_attend = null;
	private DaysStatisticDetailAdapter mAdapter = null;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_work_attend_days_statistic_detail);
		txt_title = (TextView) findViewById(R.id.nav_txt_title);
		
		TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);
		TextView mBtnRight = (TextView) findViewById(R.id.nav_img_finish);
		mBtnRight.setVisibility(View.INVISIBLE);
		lv_work_attend = (ListView) findViewById(R.id.lv_work_attend);
		
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
		    dataInfo = intent.getStringArrayExtra("data_info");
			// Element 2 must be in year/month/day form with slashes. It is reformatted as month
			// and day with the Chinese markers, and a parse failure leaves the title unchanged.
			if(dataInfo != null && !TextUtils.isEmpty(dataInfo[2])){
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日",Locale.getDefault());
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
					txt_title.setText(formatter.format(format.parse(dataInfo[2])));
				} catch (Exception e) {
				}
			}
		}
		// Runs even without data_info; loadData then skips the request.
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			// The request is sent only when the first three entries are non-empty; otherwise a
			// fresh Msg is returned.
			if(dataInfo != null 
					&& !TextUtils.isEmpty(dataInfo[0])
					&& !TextUtils.isEmpty(dataInfo[1])
					&& !TextUtils.isEmpty(dataInfo[2])){
				String token = new Preferences(WorkAttendDaysStatisticDetailActivity.this).getToken();
				// Here the date string becomes a Date through the Date(String) constructor,
				// separately from the SimpleDateFormat parse used for the title.
				msg = WorkAttendManager.get_user_attendance_detail(token, dataInfo[0], dataInfo[1], new Date(dataInfo[2]));
			}
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:
			if(msg.isSuccess() && msg.getData() != null){
				List<String[]> list = (List<String[]>) msg.getData();
				// The adapter is created on the first successful load; later loads replace its
				// data and notify the list.
				if(mAdapter == null){
					mAdapter = new DaysStatisticDetailAdapter(WorkAttendDaysStatisticDetailActivity.this);
					mAdapter.setData(list);
					lv_work_attend.setAdapter(mAdapter);
				}else{
					mAdapter.setData(list);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		default:
			break;
		}
	}

}

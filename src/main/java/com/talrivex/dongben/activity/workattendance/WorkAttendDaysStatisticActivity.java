/*
 * Shows attendance day statistics by hosting a WorkAttendDaysStatisticFragment. Element 0 of the
 * launching intent's "data_info" array becomes the title, and elements 1 to 4 go to the fragment.
 * initData adds the fragment to its container whether or not that array is present.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;

/**
 * 
* @ClassName: WorkAttendDaysStatisticActivity
* @Description: 考勤天数统计
*
 */
public class WorkAttendDaysStatisticActivity extends BaseActivity implements View.OnClickListener {

	private TextView txt_title = null;
	
	/**
	 * When present, it must hold at least five entries, since initData reads indexes 0 to 4.
	 */
	private String[] dataInfo = null;
	private WorkAttendDaysStatisticFragment mFragment = null;
	@Override
	protected void initView() {
		setIsHasFragment(true);
		setContentView(R.layout.activity_work_attend_days_statistic);
		txt_title = (TextView) findViewById(R.id.nav_txt_title);
		
		TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);
		TextView mBtnRight = (TextView) findViewById(R.id.nav_img_finish);
		mBtnRight.setVisibility(View.INVISIBLE);
		
		// Created here so initData can pass it data before the transaction adds it.
		mFragment = new WorkAttendDaysStatisticFragment();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			dataInfo = intent.getStringArrayExtra("data_info");
			if(dataInfo != null){
				txt_title.setText(dataInfo[0]);
				// Elements 1 to 4 are copied in order into a new four-element array for the
				// fragment.
				String[] data = new String[]{dataInfo[1],dataInfo[2],dataInfo[3],dataInfo[4]};
				mFragment.setDataInfo(data);
			}
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fl_day_statistic_fragment_container, mFragment);
		ft.commit();
		
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = new Msg();
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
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

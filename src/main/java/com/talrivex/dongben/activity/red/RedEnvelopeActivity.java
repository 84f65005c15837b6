/*
 * Entry screen for red packets: the back button closes it, the right navigation button labelled
 * "我的红包" opens RedRecordListActivity, and tapping the red packet area opens
 * SendAttendanceRedActivity. It loads no data of its own.
 */
package com.talrivex.dongben.activity.red;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;

/**
 * 红包
 *
 */
public class RedEnvelopeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_red_envelope);
		TextView navLeft=(TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView title=(TextView) findViewById(R.id.nav_txt_title);
		title.setText("红包");
		// The right navigation view is reused as a text button that leads to the user's own red
		// packet list.
		TextView navRight=(TextView) findViewById(R.id.nav_img_finish);
		navRight.setText("我的红包");
		navRight.setOnClickListener(this);
		RelativeLayout rl_red_container=(RelativeLayout)findViewById(R.id.rl_red_container);
		rl_red_container.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			Intent intent = new Intent(this,RedRecordListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_red_container:
			Intent intentSendRed = new Intent(this,SendAttendanceRedActivity.class);
			startActivity(intentSendRed);
			break;
		}
	}

}

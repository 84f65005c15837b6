/*
 * Shows the wage records passed in the launching Intent under "wages_list" as a list, in the
 * reverse of the order they arrived in. initData runs message 999: loadData fills mDataList from
 * the Intent and returns a successful Msg, and refresh binds that list to the adapter and shows or
 * hides the no-data view. Tapping a row opens WagesDetailActivity with that record and the
 * non-empty wage dates of all rows.
 */
package com.talrivex.dongben.activity.wages;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WagesHistoryListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.WagesDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 全年收入
 *
 */
public class WagesHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private WagesHistoryListAdapter mAdapter = null;
	private ListView lv_wages_history = null;
	
	/**
	 * Holds the records in reverse Intent order. The adapter and onItemClick both index into it,
	 * so row positions match the entries here.
	 */
	List<WagesDetail> mDataList = new ArrayList<WagesDetail>();
	
	private View ll_no_data_container = null;
	
	@Override
	protected void initView() {
		
		setContentView(R.layout.activity_wages_history);
		
		TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);
		txt_title.setText("全年收入");
		
		TextView imgRight = (TextView) findViewById(R.id.nav_img_finish);
		imgRight.setVisibility(View.INVISIBLE);
		
		TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
		imgLeft.setOnClickListener(this);
		
		lv_wages_history = (ListView)findViewById(R.id.lv_wages_history);
		lv_wages_history.setOnItemClickListener(this);
		
		ll_no_data_container = findViewById(R.id.ll_no_data_container);
	}
	
	@Override
	protected void initData() {
		runLoadThread(999, null);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected Object loadData(int messageId, Object params) {
		
		Msg msg = new Msg();
		
		switch (messageId) {
			case 999:
			{
				Intent intent = getIntent();
				if(intent != null){
					ArrayList<WagesDetail> list = (ArrayList<WagesDetail>)intent.getSerializableExtra("wages_list");
					if(list != null){
						// Cleared first so that a second load replaces the rows instead of
						// appending duplicates.
						mDataList.clear();
						// Copied back to front, so an incoming A, B, C is shown as C, B, A.
						for(int i = list.size() - 1; i >= 0; i --){
							mDataList.add(list.get(i));
						}
					}
				}
				// Success is set even when there is no Intent or no list, so refresh still runs
				// and shows the no-data view for an empty list.
				msg.setSuccess(true);
				break;
			}
		}
		
		return msg;
	}
	
	@Override
	protected void refresh(int messageId, Object params) {
		
		// loadData always returns a Msg, which is why this cast holds.
		Msg msg = (Msg) params;
		
		switch (messageId) {
			case 999:
			{
				if (msg.isSuccess()) {
					// The adapter is made only once. Later loads hand it the same list and ask for
					// a redraw.
					if(mAdapter == null){
						mAdapter = new WagesHistoryListAdapter(this, mDataList);
						lv_wages_history.setAdapter(mAdapter);
					} else {
						mAdapter.setData(mDataList);
						mAdapter.notifyDataSetChanged();
					}
				}
				
				if(mDataList.size() > 0){
					ll_no_data_container.setVisibility(View.GONE);
				} else {
					ll_no_data_container.setVisibility(View.VISIBLE);
				}
				
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_img_back:
				back();
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WagesDetail wd = mDataList.get(position);
		
		Intent intent = new Intent(this, WagesDetailActivity.class);
		intent.putExtra("current_wages_info", wd);
		
		if(mDataList != null){
			ArrayList<String> dateList = new ArrayList<String>();
			// Walking mDataList backwards restores the Intent's order: rows C, B, A give the dates
			// of A, B, C, and blank dates are skipped.
			for(int i = mDataList.size() - 1; i >= 0; i --){
				String strDate = mDataList.get(i).getWagesDate();
				if(!TextUtils.isEmpty(strDate)){
					dateList.add(strDate);
				}
			}
			intent.putExtra("date_list", dateList);
		}
		
		startActivity(intent);
	}
	
}

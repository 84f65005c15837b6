/*
 * Lists the members who received one red packet, identified by the "hbId" intent extra, for a
 * chosen month, with the amount paid out shown above the list. initData creates the adapter and
 * starts the first refresh. Pull-to-refresh, load-more, the month picker result and the withdrawal
 * broadcast all rerun the load for message 999. Refresh turns the returned Msg into the total, the
 * row list and the empty-state view. Load-more moves to the next page only while mPageIndex is
 * below mPageCount.
 */
package com.talrivex.dongben.activity.red;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.RedRecordMemberAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.datetimepicker.SingleYearMonthPickerActivity;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 红包成员列表
 * 
 *
 */
public class RedReceiveMemberListActivity extends BaseActivity implements  View.OnClickListener, XListView.IXListViewListener {
	
	private XListView mXlvRedRecord = null;
	private RedRecordMemberAdapter mListAdapter = null;
	private List<String []> mList = new ArrayList<String []>();
	
	/**
	 * Red packet id from the launching intent. Without it, loadData sends no request and returns a
	 * blank Msg.
	 */
	private String hbId;//必需传入的参数
	
	/**
	 * onRefresh sets this to 1 and onLoadMore raises it. A page-1 response replaces the rows; a
	 * later page appends them.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 0;
	
	private TextView tv_date_value = null;
	private TextView tv_total_money = null;
	
	private int mCurrentYear = 0;
	private int mCurrentMonth = 0;
	/**
	 * Empty-state view, shown whenever the list holds no rows after a response.
	 */
	private LinearLayout layNoData;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("intent_filter_string_after_withdrawal")) {
				onRefresh();
			}
			
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_red_receive_date_list);
		
		IntentFilter filter = new IntentFilter("intent_filter_string_after_withdrawal");
		// Paired with the unregister in onDestroy; only the withdrawal action triggers a reload.
		this.registerReceiver(receiver, filter);
		
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.nav_txt_title);
		title.setText("查看明细");
		layNoData = (LinearLayout) findViewById(R.id.layNoData);
		mXlvRedRecord = (XListView) findViewById(R.id.xlv_red_record);
		mXlvRedRecord.setPullLoadEnable(true);
		mXlvRedRecord.setCacheColorHint(0);
		mXlvRedRecord.setXListViewListener(this);
		mXlvRedRecord.hideFoooterView();
		onLoaded();
		
		tv_date_value = (TextView) findViewById(R.id.tv_date_value);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		LinearLayout ll_date_filter = (LinearLayout) findViewById(R.id.ll_date_filter);
		ll_date_filter.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (getIntent()!= null) {
			hbId = getIntent().getStringExtra("hbId");//hbId代表红包id
		}
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		mCurrentYear = cal.get(Calendar.YEAR);
		mCurrentMonth = cal.get(Calendar.MONTH) + 1;
		
		tv_date_value.setText(mCurrentYear + "年" + mCurrentMonth + "月");
		
		// The adapter exists before the first response, and the failure branch of refresh relies
		// on it when it clears the list.
		mListAdapter = new RedRecordMemberAdapter(this);
		mXlvRedRecord.setAdapter(mListAdapter);
		mXlvRedRecord.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			String s = "";
			if (!TextUtils.isEmpty(hbId)) {
				// Month 3 becomes "03", so the query month reads "<year>-03".
				s = mCurrentMonth < 10 ? ("0" + mCurrentMonth) : String.valueOf(mCurrentMonth);
				Preferences pre = new Preferences(this);
				msg = RedPackageManager.hb_detail_by_id_by_date(pre.getToken(), hbId, mCurrentYear + "-" + s);
			}
			
			
			break;
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:
			mDialog.onlyEndLoadAnimation();
			// On success the paid-out total comes from the result text even when there is no row
			// data. With null data the rows stay as they were.
			if(msg != null  && msg.isSuccess()) {
				tv_total_money.setText("已发放 : " + msg.getResult() + "元");
				if(msg.getData() != null){
					List<String []> curList = (List<String []>) msg.getData();
					// Because initData creates the adapter, responses take the else branch: clear
					// on page 1, then append.
					if(mListAdapter == null){
						mList = curList;
						mListAdapter = new RedRecordMemberAdapter(this);
						mListAdapter.setDataList(mList);
						mXlvRedRecord.setAdapter(mListAdapter);
					}else{
						if(mPageIndex == 1){
							mList.clear();
						}
						mList.addAll(curList);
						mListAdapter.setDataList(mList);
						mListAdapter.notifyDataSetChanged();
					}
				}
				
			}else{
				// Any failure zeroes the total and empties the list.
				tv_total_money.setText("已发放 : " + "0.00元");
				mList.clear();
				mListAdapter.setDataList(mList);
				mListAdapter.notifyDataSetChanged();
			}
			if (mList.size() > 0) {
				layNoData.setVisibility(View.GONE);
			}else{
				layNoData.setVisibility(View.VISIBLE);
			}
			onLoaded();
			break;
		}
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.ll_date_filter:
			// Opens the month picker at the current filter, and code 2015 ties its answer to
			// onActivityResult.
			Intent intent = new Intent(this,SingleYearMonthPickerActivity.class);
			intent.putExtra("request_code", 2015);
			intent.putExtra("initial_year", mCurrentYear);
			intent.putExtra("initial_month", mCurrentMonth);
			intent.putExtra("initial_day", 1);
			startActivityForResult(intent, 2015);
			break;
		}
	}
	
	private void onLoaded(){
		mXlvRedRecord.stopRefresh();
		mXlvRedRecord.stopLoadMore();
		// Stamps the current time as yyyy-MM-dd HH:mm:ss for the list's last-refresh label, after
		// both spinners are stopped.
		SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date   curDate   =   new   Date(System.currentTimeMillis());
		String strDate   =   formatter.format(curDate);
		mXlvRedRecord.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// Waits 500 ms, resets to page 1 and reloads.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				runLoadThread(999, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Loads the next page only while mPageIndex is below mPageCount. Otherwise a toast
				// says there is no more, and onLoaded stops the footer spinner.
				if(mPageIndex < mPageCount){
					mPageIndex++;
					runLoadThread(999, null);
				}else{
					Toast.makeText(RedReceiveMemberListActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}
	
	@Override
	protected void onDestroy() {
		if(receiver != null) {
			this.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK for code 2015 with a [year, month] array of length 2. It then
		// shows the loading dialog and reloads with the new month, leaving mPageIndex as it was.
		switch(resultCode) {
		case Activity.RESULT_OK:
			switch(requestCode) {
			case 2015:
				if(data != null) {
					int [] date = data.getIntArrayExtra("select_single_date");
					if(date != null && date.length == 2) {
						mCurrentYear = date[0];//年
						mCurrentMonth = date[1];//月
						tv_date_value.setText(mCurrentYear + "年" + mCurrentMonth + "月");
						mDialog.startLoad();
						runLoadThread(999, null);
					}
				}
				break;
			}
			break;
		}
	}
}

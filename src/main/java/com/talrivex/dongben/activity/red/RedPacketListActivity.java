/*
 * Shows the user's red packets in one XListView under two tabs: sent red packet records, and a
 * money detail list filtered by month with a total. The checked radio button decides both what
 * loadData requests for message 999 and which adapter refresh fills. mRequestTabs carries each
 * request's tab over to its response, so a tab switch in between does not mix up the two row
 * types. Pull-to-refresh, the month picker result and three of the four broadcasts all rerun that
 * same load. Tapping the balance opens withdrawal when it is above zero.
 */
package com.talrivex.dongben.activity.red;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.RechargeRedListAdapter;
import com.talrivex.dongben.adapter.RedRecordDateListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.datetimepicker.SingleYearMonthPickerActivity;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.Preferences;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 我的红包
 * 
 *
 */
public class RedPacketListActivity extends BaseActivity implements  View.OnClickListener, XListView.IXListViewListener , AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	
	private XListView mXlvRedRecord = null;
	private RechargeRedListAdapter mListAdapter = null;
	/**
	 * Rows of the sent tab. The first response's list object becomes this list, and later page-1
	 * responses clear it and refill it in place.
	 */
	private List<RedRecharge> mList = new ArrayList<RedRecharge>();
	
	private RedRecordDateListAdapter mListDetailAdapter = null;
	/**
	 * Rows of the money detail tab, each a String array handed to RedRecordDateListAdapter, kept
	 * the same way as mList.
	 */
	private List<String[]> mDetailList = new ArrayList<String[]>();
	private TextView tv_amount_balance = null;
	private RadioGroup rg_record_type = null;
	
	/**
	 * Withdrawable balance as text, set from the launching intent and from the wallet broadcast.
	 * The balance tap parses it with BigDecimal, so it must hold a plain decimal number or be
	 * empty.
	 */
	private String can_withdrawal_money = "0.00";
	
	/**
	 * Only onRefresh writes this, and always to 1, so every response here replaces the list
	 * instead of appending to it.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 0;
	
	private LinearLayout ll_date_filter_container = null;
	private TextView tv_date_value = null;
	private TextView tv_total_money = null;
	
	/**
	 * Selected month filter, with the month from 1 to 12 rather than Calendar's zero-based value;
	 * initData seeds both fields from the current date.
	 */
	private int mCurrentYear = 0;
	private int mCurrentMonth = 0;
	
	/**
	 * Maps each request's Msg, by reference identity rather than equals, to the radio button id
	 * that was checked when the request was built. Refresh removes the entry when the response
	 * comes back.
	 */
	private final Map<Msg, Integer> mRequestTabs = Collections.synchronizedMap(new IdentityHashMap<Msg, Integer>());
	
	/**
	 * The first three actions reload the checked tab. The wallet action only updates the balance
	 * text, falling back to "0.00" when the extra is null or empty.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("intent_filter_string_red_have_change")) {
				onRefresh();
			}else if(intent.getAction().equals("intent_filter_string_success_recharge_red")) {
				onRefresh();
			}else if(intent.getAction().equals("intent_filter_string_after_withdrawal")) {
				onRefresh();
			}else if(intent.getAction().equals("intent_filter_string_after_withdrawal_on_personal_wallet")) {
				can_withdrawal_money = intent.getStringExtra("can_withdrawal_money");
				tv_amount_balance.setText(!TextUtils.isEmpty(can_withdrawal_money)?can_withdrawal_money:"0.00");
			}
			
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_red_packet_list);
		
		IntentFilter filter = new IntentFilter("intent_filter_string_red_have_change");
		filter.addAction("intent_filter_string_success_recharge_red");
		filter.addAction("intent_filter_string_after_withdrawal");
		filter.addAction("intent_filter_string_after_withdrawal_on_personal_wallet");
		// Registration here is paired with the unregister in onDestroy.
		this.registerReceiver(receiver, filter);
		
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.nav_txt_title);
		title.setText("红包");
		
		mXlvRedRecord = (XListView) findViewById(R.id.xlv_red_record);
		// Load-more is turned off to match the empty onLoadMore, so only pull-to-refresh reloads.
		mXlvRedRecord.setPullLoadEnable(false);
		mXlvRedRecord.setCacheColorHint(0);
		mXlvRedRecord.setXListViewListener(this);
		mXlvRedRecord.setOnItemClickListener(this);
		mXlvRedRecord.hideFoooterView();
		// Stops any spinner and stamps the current time as the last refresh time before any data
		// arrives.
		onLoaded();
		
		View footerView = findViewById(R.id.bottom_view_id);
		footerView.setOnClickListener(this);
		
		tv_amount_balance = (TextView) findViewById(R.id.tv_amount_balance);
		tv_amount_balance.setOnClickListener(this);
		
		rg_record_type = (RadioGroup) findViewById(R.id.rg_record_type);
		rg_record_type.setOnCheckedChangeListener(this);
		
		ll_date_filter_container = (LinearLayout) findViewById(R.id.ll_date_filter_container);
		tv_date_value = (TextView) findViewById(R.id.tv_date_value);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		LinearLayout ll_date_filter = (LinearLayout) findViewById(R.id.ll_date_filter);
		ll_date_filter.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (getIntent()!= null) {
			// A missing "balance" extra leaves null, which is shown as "0.00". A later tap on the
			// balance then does nothing, because the string is empty.
			can_withdrawal_money = getIntent().getStringExtra("balance");
			tv_amount_balance.setText(!TextUtils.isEmpty(can_withdrawal_money)?can_withdrawal_money:"0.00");
		}
		
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		mCurrentYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for the label and the query.
		mCurrentMonth = cal.get(Calendar.MONTH) + 1;
		
		tv_date_value.setText(mCurrentYear + "年" + mCurrentMonth + "月");
		
		// Checking the tab fires onCheckedChanged, which builds the detail adapter and starts the
		// list refresh. This relies on the views found in initView.
		rg_record_type.check(R.id.rb_type_money_detail);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			Preferences pre = new Preferences(this);
			String s = "";
			// The tab read here is stored in mRequestTabs, because the user may switch tabs before
			// refresh handles the answer.
			int tabId = rg_record_type.getCheckedRadioButtonId();
			switch(tabId) {
			case R.id.rb_type_send_red:
			msg = RedPackageManager.hb_send_records(pre.getToken(), "0");
				break;
			case R.id.rb_type_money_detail:
				// Pads the month to two digits: month 3 gives "03" and a query month of
				// "<year>-03", while month 11 stays "11".
				s = mCurrentMonth < 10 ? ("0" + mCurrentMonth) : String.valueOf(mCurrentMonth);
				msg = PlayCardManager.qb_detail_bymonth(new Preferences(this).getToken(), mCurrentYear + "-" + s);
				break;
			}
			if(msg != null) {
				mRequestTabs.put(msg, tabId);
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
			// The cast below follows the tab that issued the request, or the tab checked now
			// when that is unknown.
			Integer requestTab = msg != null ? mRequestTabs.remove(msg) : null;
			int tabId = requestTab != null ? requestTab.intValue() : rg_record_type.getCheckedRadioButtonId();
			// A response counts only if it succeeded and carries data; otherwise the else branch
			// clears the requesting tab's list.
			if(msg != null && msg.isSuccess() && msg.getData() != null) {
				List<RedRecharge> result = null;
				switch (tabId) {
				case R.id.rb_type_send_red:
					result = (List<RedRecharge>) msg.getData();
					// The first response installs the returned list itself as the backing list.
					// Later ones clear it on page 1 and copy the new rows in.
					if(mListAdapter == null){
						mList = result;
						mListAdapter = new RechargeRedListAdapter(this);
						mListAdapter.setDataList(mList);
						mXlvRedRecord.setAdapter(mListAdapter);
					}else{
						if(mPageIndex == 1){
							mList.clear();
						}
						mList.addAll(result);
						mListAdapter.setDataList(mList);
						mListAdapter.notifyDataSetChanged();
					}
					break;
				case R.id.rb_type_money_detail:
					List<String[]> resultDetail = (List<String[]>) msg.getData();
					// The month total is the Msg result text, shown as it is.
					tv_total_money.setText("总计 : " + msg.getResult());
					if(mListDetailAdapter == null){
						mDetailList = resultDetail;
						mListDetailAdapter = new RedRecordDateListAdapter(this);
						mListDetailAdapter.setDataList(mDetailList);
						mXlvRedRecord.setAdapter(mListDetailAdapter);
					}else{
						if(mPageIndex == 1){
							mDetailList.clear();
						}
						mDetailList.addAll(resultDetail);
						mListDetailAdapter.setDataList(mDetailList);
						mListDetailAdapter.notifyDataSetChanged();
					}
					break;
				}
				
			}else{
				// On failure or empty data the requesting tab's list is emptied. This needs that
				// tab's adapter to exist; onCheckedChanged creates it before that tab's first
				// load.
				switch (tabId) {
				case R.id.rb_type_send_red:
					mList.clear();
					mListAdapter.setDataList(mList);
					mListAdapter.notifyDataSetChanged();
					break;
				case R.id.rb_type_money_detail:
					tv_total_money.setText("总计 : " + "0.00");
					mDetailList.clear();
					mListDetailAdapter.setDataList(mDetailList);
					mListDetailAdapter.notifyDataSetChanged();
					break;
				}
			}
			// Runs on both outcomes, so the refresh header stops spinning.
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
		case R.id.bottom_view_id:
			Intent intentSendRed = new Intent(this,SendAttendanceRedActivity.class);
			startActivity(intentSendRed);
			break;
		case R.id.ll_date_filter:
			Intent intent = new Intent(this,SingleYearMonthPickerActivity.class);
			// The picker starts at the current filter month, and its answer comes back to
			// onActivityResult under the same code 2015.
			intent.putExtra("request_code", 2015);
			intent.putExtra("initial_year", mCurrentYear);
			intent.putExtra("initial_month", mCurrentMonth);
			intent.putExtra("initial_day", 1);
			startActivityForResult(intent, 2015);
			break;
		case R.id.tv_amount_balance:
			// Opens withdrawal only when the balance is above zero: "12.50" goes through, "0.00"
			// does not. BigDecimal throws NumberFormatException on text that is not a number.
			if(!TextUtils.isEmpty(can_withdrawal_money)) {
				BigDecimal bd = new BigDecimal(can_withdrawal_money);
				BigDecimal bdZero = new BigDecimal("0");
				if(bd.compareTo(bdZero) ==  1) {
					intent = new Intent(this,WithdrawalActivity.class);
					intent.putExtra("balance", can_withdrawal_money);
					startActivity(intent);
				}
			}
			break;
		}
	}
	
	private void onLoaded(){
		mXlvRedRecord.stopRefresh();
		mXlvRedRecord.stopLoadMore();
		// Formats the current time as yyyy-MM-dd HH:mm:ss for the list header's last-refresh
		// label.
		SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date   curDate   =   new   Date(System.currentTimeMillis());
		String strDate   =   formatter.format(curDate);
		mXlvRedRecord.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// After 500 ms, resets to page 1 and reloads whichever tab is checked at that moment.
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
		
	}

	@Override
	protected void onDestroy() {
		if(receiver != null) {
			this.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, indexes mList, and out-of-range ids are ignored. Only the
		// sent tab opens a detail screen with the chosen RedRecharge.
		int index = (int) id;
		switch (rg_record_type.getCheckedRadioButtonId()) {
		case R.id.rb_type_send_red:
			if(mList != null && index >= 0 && index < mList.size()) {
				RedRecharge item = mList.get(index);
				Intent intent = new Intent(this,RedPacketDetailActivity.class);
				intent.putExtra("red_recharge_detail_info", item);
				startActivity(intent);
			}
			break;
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Shows the month filter only for the detail tab. The first visit to a tab creates its
		// adapter and starts a refresh. Later visits only reattach the kept adapter, so the
		// earlier rows show without a reload.
		switch (checkedId) {
		case R.id.rb_type_send_red:
			ll_date_filter_container.setVisibility(View.GONE);
			if(mListAdapter == null) {
				mListAdapter = new RechargeRedListAdapter(this);
				mXlvRedRecord.setAdapter(mListAdapter);
				mXlvRedRecord.startRefresh();
			}else {
				mXlvRedRecord.setAdapter(mListAdapter);
			}
			break;
		case R.id.rb_type_money_detail:
			ll_date_filter_container.setVisibility(View.VISIBLE);
			if(mListDetailAdapter == null) {
				mListDetailAdapter = new RedRecordDateListAdapter(this);
				mXlvRedRecord.setAdapter(mListDetailAdapter);
				mXlvRedRecord.startRefresh();
			}else {
				mXlvRedRecord.setAdapter(mListDetailAdapter);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK for code 2015 with a two-element [year, month] array. It then
		// shows the loading dialog and reloads the checked tab, which uses the new month only on
		// the detail tab.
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

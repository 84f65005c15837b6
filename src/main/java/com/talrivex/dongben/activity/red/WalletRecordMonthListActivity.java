/*
 * Lists the months of wallet records and opens the day list for a tapped month. initData sets a
 * "type_date" adapter and starts a refresh. onRefresh resets to page 1 and runs load code 999.
 * loadData calls PlayCardManager.qb_detail with only the stored token. refresh merges the returned
 * String[] rows into mList, toggles the no-data view and stops the indicators. A
 * "intent_filter_string_after_withdrawal" broadcast triggers the same first-page reload while the
 * receiver is registered, from initView to onDestroy.
 */
package com.talrivex.dongben.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.RedRecordDateListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 查看钱包明细--月份入口
 * 
 */
public class WalletRecordMonthListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener ,AdapterView.OnItemClickListener {

	private XListView mXlvRedRecord = null;
	private RedRecordDateListAdapter mListAdapter = null;

	/**
	 * Rows backing the adapter; element [1] of a row is the value handed to the day list on tap.
	 */
	private List<String[]> mList = new ArrayList<String[]>();

	/**
	 * One-based page number; refresh clears mList only while it is 1.
	 */
	private int mPageIndex = 1;
	/**
	 * Load-more requests a page only while mPageIndex is below this, so at 0 it shows the "no
	 * more" toast instead.
	 */
	private int mPageCount = 0;
	private LinearLayout layNoData;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_wallet_record_month_list);

		// Registered here and removed in onDestroy; a matching broadcast reloads from page 1.
		IntentFilter filter = new IntentFilter(
				"intent_filter_string_after_withdrawal");
		registerReceiver(receiver, filter);

		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);

		TextView navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("钱包明细");

		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
		layNoData = (LinearLayout) findViewById(R.id.layNoData);
		mXlvRedRecord = (XListView) findViewById(R.id.xlv_red_record);
		mXlvRedRecord.setPullLoadEnable(true);
		mXlvRedRecord.setCacheColorHint(0);
		mXlvRedRecord.setXListViewListener(this);
		mXlvRedRecord.hideFoooterView();
		
		mXlvRedRecord.setOnItemClickListener(this);

		// Resets both indicators and stamps the refresh time before data arrives.
		onLoaded();

	}

	@Override
	protected void initData() {

		// Unlike a load that needs an extra, the adapter is always set here and the first refresh
		// starts unconditionally.
		mListAdapter = new RedRecordDateListAdapter(
				WalletRecordMonthListActivity.this, "type_date");
		mXlvRedRecord.setAdapter(mListAdapter);
		mXlvRedRecord.startRefresh();

	}

	@Override
	protected Object loadData(int messageCode, Object data) {
		Msg msg = new Msg();
		switch (messageCode) {
		// 999 is the only load code; the request needs no argument beyond the token.
		case 999:
			msg = PlayCardManager.qb_detail(new Preferences(this).getToken());
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageCode, Object data) {
		Msg msg = (Msg) data;
		switch (messageCode) {
		case 999:
			if (null != msg) {
				if (msg.isSuccess()) {
					if (null != msg.getData()) {
						// Creates the adapter if it is missing, so setDataList below never runs on
						// null.
						if (mListAdapter == null) {
							mListAdapter = new RedRecordDateListAdapter(this,
									"type_date");
							mXlvRedRecord.setAdapter(mListAdapter);
						}
						@SuppressWarnings("unchecked")
						List<String[]> curList = (List<String[]>) msg.getData();
						// Page 1 replaces the list; later pages append, so 12 rows then 6 rows
						// give 18.
						if (mPageIndex == 1) {
							mList.clear();
						}
						mList.addAll(curList);
						// An empty successful result shows the no-data view, while a failed or
						// null response leaves its visibility unchanged.
						if (mList.size() > 0) {
							layNoData.setVisibility(View.GONE);
							mListAdapter.setDataList(mList);
							mListAdapter.notifyDataSetChanged();
						} else {
							layNoData.setVisibility(View.VISIBLE);
							mListAdapter.setDataList(mList);
							mListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			// Runs on any response, even a failed one or one without data, so both list
			// indicators stop.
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

		}
	}

	/**
	 * Stops both pull indicators and sets the last-refresh label to the current local time as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private void onLoaded() {
		mXlvRedRecord.stopRefresh();
		mXlvRedRecord.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvRedRecord.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// Waits 500 ms, then resets to page 1 and starts load code 999; the broadcast receiver
		// calls this as well.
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
				// Requests the next page only while pages remain; otherwise shows the toast and
				// calls onLoaded to stop the footer spinner.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(999, null);
				} else {
					Toast.makeText(WalletRecordMonthListActivity.this,
							"没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"intent_filter_string_after_withdrawal")) {
				onRefresh();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver from initView does not outlive the
		// activity.
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(WalletRecordMonthListActivity.this,WalletRecordDayListActivity.class);
		// The list position is offset by one, so position 1 reads mList index 0, and that row's
		// column [1] becomes the "date" extra the day list loads.
		intent.putExtra("date", mList.get(position - 1)[1]);
		startActivity(intent);
	}
}

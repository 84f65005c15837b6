/*
 * Shows a pull-to-refresh list of date rows for the red packet whose ID comes in the "hbId" extra,
 * and opens the member list for a tapped date. initData sets the adapter and starts a refresh.
 * onRefresh resets to page 1 and runs load code 999. loadData fetches the rows with the stored
 * token through RedPackageManager.hb_detail_by_id, and refresh merges the Msg data into mList,
 * toggles the no-data view and stops the indicators. A broadcast with action
 * "intent_filter_string_after_withdrawal" triggers the same first-page reload, from the time
 * initView registers the receiver until onDestroy removes it.
 */
package com.talrivex.dongben.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.RedRecordDateListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 查看红包明细---获取列表
 */
public class RedReceiveDateListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView mXlvRedRecord = null;
	private RedRecordDateListAdapter mListAdapter = null;

	/**
	 * Rows backing the adapter; the same list object is passed to setDataList on every refresh,
	 * and element [1] of a row is the date handed on when the row is tapped.
	 */
	private List<String[]> mList = new ArrayList<String[]>();

	/**
	 * One-based page number; onRefresh sets it to 1, and while it is 1 refresh replaces mList
	 * instead of appending to it.
	 */
	private int mPageIndex = 1;
	/**
	 * Upper bound for load-more: a further page is requested only while mPageIndex is below this
	 * value, so with 0 a load-more attempt shows the "no more" toast instead.
	 */
	private int mPageCount = 0;
	private LinearLayout layNoData;
	private String hbId; // 红包ID

	@Override
	protected void initView() {
		setContentView(R.layout.activity_red_receive_date_list);

		// The receiver must be registered here and removed in onDestroy; each matching broadcast
		// reruns the first-page load through onRefresh.
		IntentFilter filter = new IntentFilter(
				"intent_filter_string_after_withdrawal");
		registerReceiver(receiver, filter);

		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);

		TextView navTxtTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTxtTitle.setText("查看明细");

		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
		layNoData = (LinearLayout) findViewById(R.id.layNoData);
		mXlvRedRecord = (XListView) findViewById(R.id.xlv_red_record);
		mXlvRedRecord.setPullLoadEnable(true);
		mXlvRedRecord.setCacheColorHint(0);
		mXlvRedRecord.setXListViewListener(this);
		mXlvRedRecord.hideFoooterView();

		mXlvRedRecord.setOnItemClickListener(this);

		// Resets both list indicators and stamps the refresh time before any data has loaded.
		onLoaded();

	}

	@Override
	protected void initData() {
		hbId = getIntent().getStringExtra("hbId");
		// Without a packet ID no adapter is set and no load starts, so the list stays empty.
		if (!TextUtils.isEmpty(hbId)) {
			mListAdapter = new RedRecordDateListAdapter(
					RedReceiveDateListActivity.this, "type_date");
			mXlvRedRecord.setAdapter(mListAdapter);
			mXlvRedRecord.startRefresh();
		}

	}

	@Override
	protected Object loadData(int messageCode, Object data) {
		Msg msg = new Msg();
		switch (messageCode) {
		// 999 is the only load code handled; any other code returns a new, empty Msg.
		case 999:
			msg = RedPackageManager.hb_detail_by_id(new Preferences(this)
					.getToken(), hbId);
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
						// Creates the adapter if initData skipped it, so setDataList below never
						// runs on null.
						if (mListAdapter == null) {
							mListAdapter = new RedRecordDateListAdapter(
									RedReceiveDateListActivity.this,
									"type_date");
							mXlvRedRecord.setAdapter(mListAdapter);
						}
						@SuppressWarnings("unchecked")
						List<String[]> curList = (List<String[]>) msg.getData();
						// Page 1 replaces the list and later pages append; for example, 5 rows on
						// page 1 and then 3 on page 2 leave 8 rows.
						if (mPageIndex == 1) {
							mList.clear();
						}
						mList.addAll(curList);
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
			// Also covers failed, null or data-less responses, so an empty list shows the no-data
			// view whatever the outcome.
			if (mList.isEmpty()) {
				layNoData.setVisibility(View.VISIBLE);
			}
			// Runs on every response, successful or not, so the refresh and load-more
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
	 * Stops both pull indicators and sets the header's last-refresh label to the current local
	 * time as yyyy-MM-dd HH:mm:ss.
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
		// uses this same path.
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
				// Requests the next page only while pages remain; otherwise the toast is shown and
				// onLoaded stops the footer spinner, which would otherwise keep spinning.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(999, null);
				} else {
					Toast.makeText(RedReceiveDateListActivity.this, "没有更多的了",
							Toast.LENGTH_SHORT).show();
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
		// Unregisters before super.onDestroy so the receiver registered in initView does not
		// outlive the activity.
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(RedReceiveDateListActivity.this,
				RedReceiveMemberListActivity.class);
		intent.putExtra("hbId", hbId);
		// The list position is offset by one, so position 1 reads mList index 0; column [1] of
		// that row becomes the "date" extra, sent along with the same hbId.
		intent.putExtra("date", mList.get(position - 1)[1]);
		startActivity(intent);
	}

}

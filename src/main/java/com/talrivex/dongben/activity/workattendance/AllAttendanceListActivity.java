/*
 * Shows the staff of one attendance book for today, filtered to normal or abnormal attendance, in
 * a pull-to-refresh list with a header line counting the people. initView reads the book_id and
 * attendanceState extras and builds the views, and initData attaches the adapter and starts the
 * first refresh. Refresh and load-more each post a delayed runLoadThread with tag 999. loadData
 * fetches today's list, and refresh merges it into mList, updates the header count and the empty
 * view, then stops the list indicators through onLoaded. mPageIndex is shared by the listeners and
 * refresh: page 1 replaces mList and any later page appends to it.
 */
package com.talrivex.dongben.activity.workattendance;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.AllAttendanceAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AllAttendanceListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mXlvRedRecord = null;
	private AllAttendanceAdapter mListAdapter = null;
	/**
	 * Rows accumulated across pages; the same list object is handed to the adapter after each
	 * merge.
	 */
	private List<String[]> mList = new ArrayList<String[]>();
	private int mPageIndex = 1;// 当前加载的页数
	/**
	 * Starts at 0 and nothing in this class assigns it, so in onLoadMore mPageIndex < mPageCount
	 * is false and load-more only shows the no-more toast.
	 */
	private int mPageCount = 0;// 所有pages
	private String book_id;
	private String attendanceState;
	private TextView headView;
	private LinearLayout layNoData;

	@Override
	protected void initView() {
		// Both extras are required; if either is missing or empty, the method returns before any
		// layout or view is set.
		if (getIntent() != null) {
			attendanceState = getIntent().getStringExtra("attendanceState");
			book_id = getIntent().getStringExtra("book_id");
			if (TextUtils.isEmpty(attendanceState)
					|| TextUtils.isEmpty(book_id)) {
				return;
			}
		} else {
			return;
		}

		setContentView(R.layout.activity_all_attendance_list);
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		// Any state other than "normal" gets the abnormal title.
		if (attendanceState.equals("normal")) {
			navTitle.setText("正常");
		} else {
			navTitle.setText("异常");
		}

		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);

		layNoData = (LinearLayout) findViewById(R.id.layNoData);
		mXlvRedRecord = (XListView) findViewById(R.id.xlv_red_record);
		mXlvRedRecord.setPullLoadEnable(true);
		mXlvRedRecord.setCacheColorHint(0);
		mXlvRedRecord.setXListViewListener(this);
		mXlvRedRecord.hideFoooterView();
		mXlvRedRecord.setOnItemClickListener(this);
		
		
	
		// The count header is added here, before initData calls setAdapter on the list.
		headView = new TextView(this);
		int paddingLR = DensityUtil.dip2px(this, 16);
		int paddingTop = DensityUtil.dip2px(this, 20);
		int paddingBottom = DensityUtil.dip2px(this, 4);
		headView.setPadding(paddingLR,paddingTop,paddingLR,paddingBottom);
		headView.setTextColor(getResources().getColor(R.color.text_date_gray));
		headView.setTextSize(12);
		mXlvRedRecord.addHeaderView(headView);
	
		// Stamps an initial refresh time before any data arrives.
		onLoaded();
	}

	@Override
	protected void initData() {
		mListAdapter = new AllAttendanceAdapter(this,attendanceState);
		mXlvRedRecord.setAdapter(mListAdapter);
		// initView must have run first, since mXlvRedRecord is created there.
		mXlvRedRecord.startRefresh();
	}

	@Override
	protected Object loadData(int load_tag, Object params) {
		Msg msg = new Msg();
		switch (load_tag) {
		case 999:
			// The date is always today, and the request carries no page number, so each call asks
			// for the same day's list.
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Sends "normal" unless attendanceState equals the single value checked below, which
			// maps to "abnormal".
			String type = "normal";
			if (attendanceState.equals("unnoraml")) {
				type ="abnormal";
			}

			msg = WorkAttendManager.check_get_contant_list(new Preferences(
					this).getToken(), book_id, date, type);
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int load_tag, Object params) {
		Msg msg = (Msg) params;
		switch (load_tag) {
		case 999:
			// A null or failed Msg only shows a toast; mList, the header and the empty view are
			// left as they were.
			if (msg != null && msg.isSuccess()) {
				// Success with null data changes nothing but still reaches onLoaded below.
				if (msg.getData() != null) {
					if (mListAdapter == null) {
						mListAdapter = new AllAttendanceAdapter(
								AllAttendanceListActivity.this,attendanceState);
						mXlvRedRecord.setAdapter(mListAdapter);
					}
					//刷新现有列表
					List<String[]> curList = (List<String[]>) msg.getData();
					// Page 1 replaces the rows and later pages append; for example, 10 rows then a
					// further page of 5 gives 15.
					if (mPageIndex == 1) {
						mList.clear();
					}
					mList.addAll(curList);
					//头部
					if(attendanceState.equals("normal")){
						// The count is the total of accumulated rows, not the size of this page.
						headView.setText("今日正常出勤"+mList.size()+"人");
					}else{
						headView.setText("今日异常出勤"+mList.size()+"人");
					}
					
					if (mList.size() >0) {
						layNoData.setVisibility(View.GONE);
						mListAdapter.setDataList(mList);
						mListAdapter.notifyDataSetChanged();
					} else {
						// An empty result shows the no-data layout and skips notifying the
						// adapter.
						layNoData.setVisibility(View.VISIBLE);
					}
				
				}
			} else {
				Toast.makeText(AllAttendanceListActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			}
			// The refresh and load-more indicators are stopped whatever the response.
			onLoaded();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.nav_img_back:
			back();
			break;
		}
	}

	/**
	 * Ends both pull indicators and labels the last refresh with the current local time. It is
	 * called once from initView, after each response, and after a load-more that finds no more
	 * pages.
	 */
	private void onLoaded() {
		mXlvRedRecord.stopRefresh();
		mXlvRedRecord.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mXlvRedRecord.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// The page reset happens inside the delayed runnable on mHandler, just before the load
		// starts, 500 ms after the pull.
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
				// With mPageIndex at 1 and mPageCount at 0, the else branch runs and must call
				// onLoaded itself, or the load-more indicator would keep spinning.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(999, null);
				} else {
					Toast.makeText(AllAttendanceListActivity.this, "没有更多的了", Toast.LENGTH_SHORT)
							.show();
					onLoaded();
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}

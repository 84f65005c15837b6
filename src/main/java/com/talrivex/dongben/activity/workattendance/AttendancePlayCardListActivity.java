/*
 * Shows one member's clock-in records for a given date in a pull-to-refresh list titled with the
 * member's name. initView reads the memberName, user_id and date_string extras and sets up a
 * transparent navigation bar and the list. initData wraps dataList in a PlayCardDetailAdapter that
 * shows full addresses, then starts a refresh. Refresh and load-more post a delayed runLoadThread
 * with tag 999; loadData fetches records by user and date, and refresh merges them into dataList,
 * toggles the empty view and stops the indicators through onLoaded.
 */
package com.talrivex.dongben.activity.workattendance;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.PlayCardDetailAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 打卡记录
 */


public class AttendancePlayCardListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private XListView 	   lvPlayCardDetail = null;
	private TextView 	   navLeft          = null;
	private TextView       navTitle         = null;
	
	/**
	 * Never reassigned; it is the list given to the adapter, and refresh only clears and appends
	 * it in place.
	 */
	private List<PlayCardRecord> dataList   = new ArrayList<PlayCardRecord>();
	private PlayCardDetailAdapter adapter;
	private int mPageIndex = 1;//当前加载的页数
	/**
	 * Both counters start at 1 and nothing here changes mPageCount, so onLoadMore never advances
	 * the page and shows the no-more toast instead.
	 */
	private int mPageCount = 1;//所有pages
	
	private String memberName;
	private String user_id;
	private String date_string;
	private LinearLayout layNoData;
	
	@Override
	protected void initView() {
		if(getIntent()!=null){
			memberName 	 = getIntent().getStringExtra("memberName");
			user_id 	 = getIntent().getStringExtra("user_id");
			date_string  = getIntent().getStringExtra("date_string");
			// All three extras are required; if any one is missing or empty, no layout is set.
			if(TextUtils.isEmpty(memberName)||TextUtils.isEmpty(user_id)||TextUtils.isEmpty(date_string)){
				return;
			}
		}else{
			return;
		}
		
		setContentView(R.layout.activity_attendance_play_card_list);

		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setTextColor(Color.WHITE);
		navTitle.setText(memberName);
		
		((TextView)findViewById(R.id.nav_img_finish)).setVisibility(View.INVISIBLE);//先隐藏
		
		findViewById(R.id.rl_nav_bar_container).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.v_divider).setVisibility(View.GONE);
		
		
		lvPlayCardDetail = (XListView) findViewById(R.id.lvPlayCardDetail);
		lvPlayCardDetail.setPullLoadEnable(true);
		lvPlayCardDetail.setXListViewListener(this);
		lvPlayCardDetail.setOnItemClickListener(this);
		
		layNoData = (LinearLayout) findViewById(R.id.layNoData);
		
		onLoaded();
	}

	@Override
	protected void initData() {
		adapter = new PlayCardDetailAdapter(this,dataList);
		// Full addresses are switched on here and again when refresh recreates the adapter, so
		// both paths display the same way.
		adapter.setIsShowAllAddress(true);
		lvPlayCardDetail.setAdapter(adapter);
		lvPlayCardDetail.startRefresh();
	}

	@Override
	protected Object loadData(int load_tag, Object params) {
		Msg msg = new Msg();
		switch (load_tag) {
		case 999:
			// The request carries no page number, so each call returns the same user's records for
			// date_string.
			msg = WorkAttendManager.check_get_detail_by_userid(new Preferences(this).getToken(),user_id, date_string);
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
			// A null or failed Msg shows a toast and leaves dataList unchanged.
			if(msg!=null&&msg.isSuccess()){
				if (msg.getData() != null) {
					if (adapter == null) {
						adapter =  new PlayCardDetailAdapter(this,dataList);
						adapter.setIsShowAllAddress(true);
						lvPlayCardDetail.setAdapter(adapter);
					}
					//刷新现有列表
					List<PlayCardRecord> curList = (List<PlayCardRecord>) msg.getData();
					// Page 1 replaces the records and later pages append; for example, 8 records
					// then a further page of 3 gives 11.
					if (mPageIndex == 1) {
						dataList.clear();
					}
					dataList.addAll(curList);
					// The notify runs even when the merge leaves the list empty, so rows from an
					// earlier load are cleared from the screen.
					adapter.notifyDataSetChanged();

					if (dataList.size() >0) {
						layNoData.setVisibility(View.GONE);
					} else {
						layNoData.setVisibility(View.VISIBLE);
					}
				}
			} else {
				Toast.makeText(AttendancePlayCardListActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			}
			// The list indicators are stopped whatever the response.
			onLoaded();
			
			break;
		}
	}

	/**
	 * Ends both pull indicators and labels the last refresh with the current local time; it runs
	 * once from initView and again after every response or exhausted load-more.
	 */
	private void onLoaded() {
		lvPlayCardDetail.stopRefresh();
		lvPlayCardDetail.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		lvPlayCardDetail.setRefreshTime(strDate);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nav_img_back:
			// The back button closes the screen with finish().
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The page is reset to 1 inside the runnable, 500 ms after the pull, immediately before
		// the load starts.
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
				// With mPageIndex at 1 and mPageCount at 1, the check fails, so the else branch
				// must call onLoaded itself to stop the load-more indicator.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(999, null);
				} else {
					Toast.makeText(AttendancePlayCardListActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}


}

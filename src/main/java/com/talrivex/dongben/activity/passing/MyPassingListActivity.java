/*
 * Shows the routes fetched with the stored token and book id in a paged pull-to-refresh list, and
 * lets each route be switched between public and private. Page loads use message id 1031. loadData
 * asks PassingManager for page mPageIndex and records the total page count, then refresh either
 * replaces the list (page 1) or appends to it (later pages). mPageIndex and mPageCount are shared
 * by onRefresh, onLoadMore, loadData and refresh. Add/edit and delete local broadcasts reload from
 * page 1, including the one this activity sends after a visibility switch. Tapping a row opens
 * PassingDetailActivity with start mode 1.
 */
package com.talrivex.dongben.activity.passing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.MyPassingListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.PassingManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Passing;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的路线
 */
public class MyPassingListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener,
		MyPassingListAdapter.IMyPassingListListener {

	/**
	 * Paged list whose pull-down and load-more gestures call back into onRefresh and onLoadMore.
	 */
	private XListView mXlvPassing = null;

	private List<Passing> mPassingList = null;// 路线数据源

	private MyPassingListAdapter mListAdapter = null;// 路线适配器

	/**
	 * Page numbers start at 1. onRefresh resets this to 1, onLoadMore increments it, and refresh
	 * steps it back when a later page fails.
	 */
	private int mPageIndex = 1;// 当前页

	/**
	 * Taken from element 0 of a successful page response. While it is still 0, the first load-more
	 * finds 1 < 0 false and only shows the "no more" toast.
	 */
	private int mPageCount = 0;// 总页数

	private Preferences pre = null;

	private TextView mNoDataView = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_passing_my_list);
		TextView title = (TextView) findViewById(R.id.nav_txt_title);
		title.setText("我的路线");
		TextView backIcon = (TextView) findViewById(R.id.nav_img_back);
		backIcon.setOnClickListener(this);
		TextView write = (TextView) findViewById(R.id.nav_img_finish);
		write.setText("");
		mXlvPassing = (XListView) findViewById(R.id.xlv_my_passing); // 路线列表,用到分页
		mXlvPassing.setPullLoadEnable(true);
		mXlvPassing.setCacheColorHint(0);
		mXlvPassing.hideFoooterView();
		mXlvPassing.setOnItemClickListener(this);
		mXlvPassing.setXListViewListener(this);
		// Stops any spinner and stamps the refresh header before the first load.
		onLoaded();
		mNoDataView = (TextView) findViewById(R.id.tv_no_data);

		IntentFilter filter = new IntentFilter();
		filter.addAction("passing_add_edit_broad_cast");
		filter.addAction("passing_delete_broad_cast");

		// Registered here and unregistered in onDestroy. Both actions lead to a reload from page
		// 1.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		pre = new Preferences(this);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("passing_add_edit_broad_cast")
					|| intent.getAction().equals("passing_delete_broad_cast")) {
				onRefresh();
			}
		}
	};

	@Override
	protected void initData() {
		mListAdapter = new MyPassingListAdapter(this);
		mPassingList = new ArrayList<Passing>();
		mListAdapter.setDataList(mPassingList);
		mXlvPassing.setAdapter(mListAdapter);
		mXlvPassing.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = null;
		switch (messageId) {
		case 1031:
			msg = PassingManager.getPassingListByType(pre.getToken(),
					mPageIndex, 2, pre.getBookId());
			// A successful response carries an Object[]: index 0 is the total page count and index
			// 1 is the page's list. Only the list is kept as data, so refresh sees a plain List.
			if (msg.isSuccess() && msg.getData() != null
					&& msg.getData() instanceof Object[]) {
				Object[] obj = (Object[]) msg.getData();
				// A null count leaves the previously known page count in place.
				if (obj[0] != null)
					mPageCount = (Integer) obj[0];
				msg.setData(obj[1]);
			}
			break;
		case 1038:
			// params is the Passing whose switch was tapped, handed over by onChangePublic.
			Passing currentPassingItem = (Passing) params;
			msg = PassingManager.deleteAndClosePassingInfo(pre.getToken(),
					currentPassingItem.getId(), "1");
			if (msg != null && msg.isSuccess()) {
				// A reply of "1" marks the Passing object public and "2" marks it private; any
				// other value leaves the flag unchanged. The updated object becomes the data.
				if (msg.getData().equals("1")) {
					currentPassingItem.setPublic(true);
				} else if (msg.getData().equals("2")) {
					currentPassingItem.setPublic(false);
				}
				msg.setData(currentPassingItem);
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
		case 1031:
			List<Passing> list = null;
			if (msg != null && msg.isSuccess()) {
				list = (List<Passing>) msg.getData();
				if (list == null) {
					list = new ArrayList<Passing>();
				}
			} else {
				// A failed load shows the server message and is treated as an empty page.
				mDialog.endLoad(msg.getMsg(), null);
				list = new ArrayList<Passing>();
			}
			// Page 1 builds a new adapter around the fresh list, so rows from earlier pages
			// disappear. Later pages append to the existing list and notify the adapter.
			if (mPageIndex == 1) {
				mPassingList = list;
				mListAdapter = new MyPassingListAdapter(this);
				mListAdapter.setDataList(mPassingList);
				mXlvPassing.setAdapter(mListAdapter);
				mListAdapter.setListener(this);
			} else {
				mPassingList.addAll(list);
				mListAdapter.setDataList(mPassingList);
				mListAdapter.notifyDataSetChanged();
				mListAdapter.setListener(this);
			}
			// The no-data text appears only when the whole accumulated list is empty, not just the
			// latest page.
			if (mPassingList != null && mPassingList.size() > 0) {
				mNoDataView.setVisibility(View.GONE);
			} else {
				mNoDataView.setVisibility(View.VISIBLE);
			}
			// A failed later page steps the index back so the next load-more asks for the same
			// page again. For example, page 3 fails, the index returns to 2, and the next
			// load-more requests 3.
			if (!(msg != null && msg.isSuccess()) && mPageIndex > 1) {
				mPageIndex--;
			}
			onLoaded();
			break;
		case 1038:
			if (mDialog != null && mDialog.isShowing())
				mDialog.endLoad(msg.getMsg(), msg.isSuccess(), true);
			// After a successful switch, this activity's own receiver catches the broadcast and
			// reloads from page 1 so the list shows the new state.
			if (msg != null && msg.isSuccess()) {
				Intent intentBroad = new Intent("passing_add_edit_broad_cast");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroad);
			}
			break;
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

	/**
	 * 加载完毕停止
	 */
	private void onLoaded() {
		// Ends both the refresh and load-more spinners, whichever one is running, and records the
		// current time as the last refresh.
		mXlvPassing.stopRefresh();
		mXlvPassing.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvPassing.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// The page reset happens inside the delayed runnable, together with the load it belongs
		// to.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				runLoadThread(1031, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Loads only while pages remain. For example, at page 2 of 3 it loads page 3; at
				// page 3 of 3 it toasts and just stops the footer.
				if (mPageIndex < mPageCount) {
					mPageIndex++;
					runLoadThread(1031, null);
				} else {
					Toast.makeText(getApplicationContext(), "没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used as the index into mPassingList.
		int in = (int) id;
		Passing info = mPassingList.get(in);
		Intent intent = new Intent(MyPassingListActivity.this,
				PassingDetailActivity.class);
		intent.putExtra("intent_bundle_key_single_passing_item", info);
		// Any start mode other than 0 makes the detail screen show its owner menu instead of the
		// call and request buttons.
		intent.putExtra("intent_bundle_key_qiushaodai_start_mode", 1);
		startActivity(intent);
	}

	@Override
	public void onChangePublic(Passing info) {
		// The loading dialog opened here is closed by the 1038 branch of refresh.
		mDialog.startLoad();
		runLoadThread(1038, info);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

}

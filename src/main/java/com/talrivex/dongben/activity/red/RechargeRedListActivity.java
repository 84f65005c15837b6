/*
 * Lists the user's attendance-bonus red packet recharge records and opens
 * RechargeRedDetailActivity for a tapped row. Pull-to-refresh and load-more on the XListView post
 * a delayed request with message id 999. loadData fetches the records with the saved token and
 * book id, and refresh either replaces the adapter's list on page 1 or appends to it. A receiver
 * registered in initView and unregistered in onDestroy reloads the list whenever the detail screen
 * broadcasts a successful cancel.
 */
package com.talrivex.dongben.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.RechargeRedListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 充值记录
 *
 */
public class RechargeRedListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private XListView mXlvRedRecord=null; 
	private RechargeRedListAdapter mListAdapter=null;
	private List<RedRecharge> mList=null;
	/**
	 * Page counter read by refresh: 1 means the next result replaces mList, and larger values mean
	 * it is appended.
	 */
	private int mPageIndex=1;
	private int mPageCount=0;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge_red_list);
		//注册广播
		IntentFilter filter=new IntentFilter("intent_filter_string_after_cancel_send_red");  
		// Registered before the views are built and removed in onDestroy, so it lives as long as
		// the activity.
		registerReceiver(receiver, filter); 
		TextView navLeft=(TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView title=(TextView) findViewById(R.id.nav_txt_title);
		title.setText("红包记录");
		mXlvRedRecord=(XListView) findViewById(R.id.xlv_red_recharge_record);
		mXlvRedRecord.setPullLoadEnable(true);
		mXlvRedRecord.setCacheColorHint(0);
		mXlvRedRecord.setXListViewListener(this);
		mXlvRedRecord.setOnItemClickListener(this);
		mXlvRedRecord.hideFoooterView();
		// Stops any refresh indicators and sets an initial refresh time before any data has
		// loaded.
		onLoaded();
	}
	
	@Override
	protected void initData() {
		mListAdapter = new RechargeRedListAdapter(this);
		mXlvRedRecord.setAdapter(mListAdapter);
		// The adapter is set first so that the refresh started here has an adapter to fill.
		mXlvRedRecord.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg=new Msg();
		switch(messageId){
		case 999:
			Preferences pre=new Preferences(this);
			// Records are requested with the saved login token and the current book id.
			msg=RedPackageManager.hb_send_records(pre.getToken(),pre.getBookId());
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg=(Msg) params;
		switch(messageId){
		case 999:
			if(msg!=null){
				if(msg.isSuccess()){
					List<RedRecharge> result=(List<RedRecharge>)msg.getData();
					if (mPageIndex == 1) {
						// On page 1 mList becomes the returned list, and later pages are appended
						// to it.
						mList = result;
						// The null check creates and attaches an adapter if none exists yet.
						if(mListAdapter==null){
							mListAdapter=new RechargeRedListAdapter(this);
							mXlvRedRecord.setAdapter(mListAdapter);
						}
						mListAdapter.setDataList(mList);
						mListAdapter.notifyDataSetChanged();
					} else {
						mList.addAll(result);
						mListAdapter.setDataList(mList);
						mListAdapter.notifyDataSetChanged();
					}
					// The indicators stop and the refresh time is updated once the data has been
					// applied.
					onLoaded();
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nav_img_back:
			back();
			break;
		}
	}
	
	private void onLoaded() {
		mXlvRedRecord.stopRefresh();
		mXlvRedRecord.stopLoadMore();
		// The refresh label shows the current local time as yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mXlvRedRecord.setRefreshTime(strDate);
	}
	/**
	 * Refresh data from the top
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 500 ms delay runs on mHandler, and resetting mPageIndex to 1 makes refresh
				// replace the list instead of appending.
				mPageIndex=1;
				runLoadThread(999,null);
			}
		}, 500);
	}
	
	/**
	 * Refresh data from the bottom
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Another page loads only while mPageIndex is below mPageCount; otherwise a "no
				// more" toast appears and onLoaded stops the footer.
				if(mPageIndex<mPageCount){
					mPageIndex++;
					runLoadThread(999,null);	//加载更多
				}else{
					Toast.makeText(RechargeRedListActivity.this, "没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}
	
	/*************************************广播接收器****************************************************************/
	private BroadcastReceiver receiver = new BroadcastReceiver() {  
		public void onReceive(Context context, Intent intent) {  
			// Reacts only to the action sent by RechargeRedDetailActivity after a successful
			// cancel, and reloads from page 1.
			if (intent.getAction().equals("intent_filter_string_after_cancel_send_red")){  
				onRefresh();
			}  
		}  
	};  
	@Override
	protected void onDestroy() {
		//注销广播
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The row id is used as the index into mList. The chosen record is sent as a serializable
		// extra under the key that RechargeRedDetailActivity reads.
		int index=(int)id;
		if(mList!=null){
			RedRecharge item=mList.get(index);
			Intent intent = new Intent(this,RechargeRedDetailActivity.class);
			intent.putExtra("red_recharge_detail_info", item);
			startActivity(intent);
		}
	}
}

/*
 * Shows the red packets the user grabbed in one month, under a header with avatar, name and total
 * grabbed amount, and opens the withdrawal flow from its button. The month starts as the current
 * one in initData and changes through the adapter's filterDate callback. Each load uses message id
 * 999: loadData combines local member info with the server records, and refresh hands the header
 * and the list to the adapter. A receiver for the withdrawal action triggers a reload and is
 * unregistered in onDestroy.
 */
package com.talrivex.dongben.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.RedRecordListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedEnvelope;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的红包
 *
 */
public class RedRecordListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,RedRecordListAdapter.IRedRecordListener{
	private Button btn_withdrawal=null;
	private XListView mXlvRedRecord=null;
	private RedRecordListAdapter mListAdapter=null;
	private List<RedEnvelope> mList=null;
	private int mPageIndex=1;
	private int mPageCount=0;
	/**
	 * Month filter sent to the server as "yyyy/MM"; initData sets it and filterDate replaces it.
	 */
	private String grab_date="";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_red_record_list);
		//注册广播
		IntentFilter filter=new IntentFilter("intent_filter_string_after_withdrawal");  
		registerReceiver(receiver, filter); 
		TextView navLeft=(TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView title=(TextView) findViewById(R.id.nav_txt_title);
		title.setText("我的红包");
		btn_withdrawal=(Button) findViewById(R.id.btn_withdrawal);
		btn_withdrawal.setOnClickListener(this);
		mXlvRedRecord=(XListView) findViewById(R.id.xlv_red_record);
		mXlvRedRecord.setPullLoadEnable(true);
		mXlvRedRecord.setCacheColorHint(0);
		mXlvRedRecord.setXListViewListener(this);
		mXlvRedRecord.hideFoooterView();
		onLoaded();
	}
	
	@Override
	protected void initData() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. A single-digit month such as 3 is padded to
		// "03", giving the year followed by "/03".
		int month=cal.get(Calendar.MONTH)+1;
		String s="";
		if(month<10){
			s="0"+month;
		}else{
			s=String.valueOf(month);
		}
		grab_date=cal.get(Calendar.YEAR) + "/" + s;
		mListAdapter = new RedRecordListAdapter(this);
		// The adapter calls back into filterDate through this listener.
		mListAdapter.setListener(this);
		mXlvRedRecord.setAdapter(mListAdapter);
		mXlvRedRecord.startRefresh();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg=new Msg();
		switch(messageId){
		case 999:
			Preferences pre=new Preferences(this);
			//获取用户信息
			List<Member> members=MemberManager.getInstance(this).getMemberInfo(pre.getLoginPhone(),pre.getBookId());
			Member mPersonalInfo=null;
	    	if(members!=null&&members.size()>0){
	    		mPersonalInfo=members.get(0);	
	    	}
			// Records are fetched for grab_date with the saved token and book id.
			msg=RedPackageManager.hb_grab_records(pre.getToken(),pre.getBookId(),grab_date);
			List<String> baseInfo=new ArrayList<String>();
			// Avatar and name fall back to empty strings when no member is found, so the header
			// list always starts with these two entries.
			baseInfo.add(mPersonalInfo!=null?mPersonalInfo.getImgurl():"");//头像
			baseInfo.add(mPersonalInfo!=null?mPersonalInfo.getName():"");//名字
			if(msg.isSuccess()){
				// On success the data is an array whose slot 0 holds the total grabbed amount as a
				// String. That slot is replaced by the list [avatar, name, amount], so refresh
				// reads a List from result[0] and the records from result[1].
				Object[] result=(Object[])msg.getData();
				String grab_amount=(String) result[0];
				baseInfo.add(grab_amount);//抢到的总金额
				result[0]=baseInfo;
			}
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
					Object[] result=(Object[])msg.getData();
					if (mPageIndex == 1) {
						mList = (List<RedEnvelope>) result[1];
						if(mListAdapter==null){
							mListAdapter=new RedRecordListAdapter(this);
							mListAdapter.setListener(this);
							mXlvRedRecord.setAdapter(mListAdapter);
						}
						// Header data is set only on page 1; appended pages keep the header
						// already shown.
						mListAdapter.setAdList((List<String>)result[0]);
						mListAdapter.setDataList(mList);
						mListAdapter.notifyDataSetChanged();
					} else {
						mList.addAll((List<RedEnvelope>) result[1]);
						mListAdapter.setDataList(mList);
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
			// onLoaded runs for every result, including null or failed ones, so the refresh and
			// load-more indicators always stop.
			onLoaded();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nav_img_back:
			back();
			break;
		case R.id.btn_withdrawal://提现操作
			Intent intent = new Intent(this,WithdrawalStepOneActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void onLoaded() {
		mXlvRedRecord.stopRefresh();
		mXlvRedRecord.stopLoadMore();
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
				// Uses the same page rule as the record list: another page loads only while
				// mPageIndex is below mPageCount, otherwise the footer just stops, with no toast.
				if(mPageIndex<mPageCount){
					mPageIndex++;
					runLoadThread(999,null);	//加载更多
				}else{
					onLoaded();
				}
			}
		}, 500);
	}
	
	/*************************************广播接收器****************************************************************/
	private BroadcastReceiver receiver = new BroadcastReceiver() {  
		public void onReceive(Context context, Intent intent) {  
			// Reloads from page 1 when the withdrawal action is broadcast.
			if (intent.getAction().equals("intent_filter_string_after_withdrawal")){  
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

	/*************************************按月选择红包监听器***********************************************************************/
	@Override
	public void filterDate(String date) {
		// Replaces the month and reloads at once, without the 500 ms delay that onRefresh uses.
		grab_date=date;
		runLoadThread(999,null);
	}
}

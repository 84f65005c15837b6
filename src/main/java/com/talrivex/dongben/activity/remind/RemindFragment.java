/*
 * Shows one tab of reminders, filtered by the "type" argument: TYPE_REMIND drops rows whose
 * getIsMe is "0", and TYPE_NOTES drops rows whose getIsMe is "1". Rows come from RemindDbManager
 * in pages of 10. loadData does the query, network call or delete off the UI thread, and refresh
 * applies the resulting Msg to mDataList, the adapter and the empty view. Pull-down only sends a
 * broadcast. A receiver registered in initView and unregistered in onDestroy reloads page 1 on new
 * reminders, removes a notice once it is read, and rebuilds the tab when a book is chosen.
 * Deletion goes through cacelDialog and message 1063.
 */
package com.talrivex.dongben.activity.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.RemindListAdapter;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.RemindManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.RemindDbManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 提醒主页列表
 * 
 * 
 */
public class RemindFragment extends BaseFram implements View.OnClickListener, XListView.IXListViewListener {
	
	public static final int TYPE_REMIND=1;//闹钟提醒
	
	public static final int TYPE_NOTES=2;//共享事项
	
	private LinearLayout ll_no_data_container = null;// 没有数据时的提示

	private XListView mListView = null;

	private RemindListAdapter mAdapter = null;

	/**
	 * 1-based. refreshData resets it to 1 and onLoadMore raises it before each further local
	 * query.
	 */
	private int mPageIndex = 1;// 分页浏览，页索引值

	/**
	 * Set from the first row's getCount(), the local total before this tab's filtering.
	 */
	private int mTotalCount = 0;// 公告的总记录数

	private List<Notice> mDataList = null;
	
	private RelativeLayout rl_main_content_view=null;//根布局界面
	
	private View v_no_book_layout=null;//没有企业提示布局
	
	private TextButtonDialog cacelDialog=null;
	
	/**
	 * Set to false when the first local page is empty or load-more runs out of rows.
	 */
	private boolean localHaveData = true;

	/**
	 * Id of the last row after a load, or "0" when the first local page comes back empty.
	 */
	private String lastNoticeId = "";
	
	private int curType=TYPE_REMIND;
	
	private TextView tv_notice_creat=null;
	
	private Preferences pre;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remind, container, false);
		// Needs arguments holding "type", as RemindActivity supplies; getArguments returns null
		// for a fragment created without them.
		curType=getArguments().getInt("type");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_receive_remind");
		filter.addAction("intent_filter_string_read_remind_notification");
		filter.addAction("intent_filter_string_after_select_book");
		// Registered on the activity here and unregistered in onDestroy, so the receiver lives as
		// long as this fragment's view setup.
		getActivity().registerReceiver(mContactReceiver, filter);
		
		
		tv_notice_creat=(TextView) view.findViewById(R.id.tv_notice_creat);
		if(curType==TYPE_REMIND){
			tv_notice_creat.setVisibility(View.VISIBLE);
		}else{
			tv_notice_creat.setVisibility(View.GONE);
		}
		
		mListView = (XListView) view.findViewById(R.id.notice_list_listview);
		mListView.setPullLoadEnable(true);
		mListView.setCacheColorHint(Color.TRANSPARENT);// 拖动ListView时防止黑色背影
		mListView.setXListViewListener(this);
		// Called here only to stamp the list header with the current time; nothing is loading yet.
		onLoaded();// 顶部时间初始化处理
		ll_no_data_container = (LinearLayout) view.findViewById(R.id.ll_no_data_container);
		ll_no_data_container.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row id is taken as an index into mDataList, and ids outside 0..size-1 are
				// ignored.
				int index=(int)id;
				if(index>=0&&index<mDataList.size()){
					Intent intent = new Intent(getMyContext(), RemindDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("notification_entity", mDataList.get(index));
					intent.putExtras(bundle);
					startActivity(intent);
				}
				

			}
		});
		
		rl_main_content_view=(RelativeLayout) view.findViewById(R.id.rl_main_content_view);
		v_no_book_layout=view.findViewById(R.id.v_no_book_layout);
		
		rl_main_content_view.setVisibility(View.VISIBLE);
		v_no_book_layout.setVisibility(View.GONE);
		
		return view;
	}

	@Override
	protected void initData() {
		Context context = getMyContext();
		pre = new Preferences(context);
		
		// initData also runs again when a book is selected, and each time it starts from a new
		// empty list and adapter before reloading page 1.
		mDataList = new ArrayList<Notice>();
		mAdapter = new RemindListAdapter(context,curType);
		mAdapter.setDataList(mDataList);
		mListView.setAdapter(mAdapter);
		refreshData();

		cacelDialog = new TextButtonDialog(context, R.style.progress_dialog,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.btn_confirm_ok:
							// The dialog's data is expected to be a String array whose index 1
							// holds the notice id used by the delete in loadData.
							String[] mData=(String[])cacelDialog.getData();
							RemindFragment.this.runLoadThread(1063, mData);
							cacelDialog.dismiss();
							break;
						case R.id.btn_confirm_cancel:
							cacelDialog.dismiss();
							break;
						}
					}
				});
	}
	
	/**
	 * 数据加载之后调用！
	 */
	private void onLoaded() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mListView.setRefreshTime(strDate);
	}
	
	@Override
	protected Object loadData(int messageId, Object params) {
		Context context = getMyContext();
		Msg msg = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_REMIND_LIST_FROM_NETWORK:
			try {
				// The stored timestamp is sent as a decimal string, so the server call is relative
				// to that saved point.
				long startTimeStamp = pre.getTimesPanOnRemind();
				msg = RemindManager.getNoticeList(context, pre.getToken(),startTimeStamp+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Constants.MESSAGE_ID_GET_REMIND_LIST_IN_BOOK:
			try{
				// Reads page mPageIndex with 10 rows per page; a null result becomes an empty
				// list, so refresh takes its empty-page path instead of failing.
				List<Notice> listData = RemindDbManager.getInstance(context).getNoticeListByCompanyId(mPageIndex, 10);
				if (listData == null) {
					listData = new ArrayList<Notice>();
				}
				msg.setData(listData);
				msg.setSuccess(true);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 1063:
			try{
			String[] mData=(String[])params;
			msg=RemindManager.delNoticeById(context,new Preferences(context).getToken(), mData[1]);
			if(msg.isSuccess()){
				// The row is removed only after the server confirms the delete, on the UI thread
				// in refresh, by its notice id.
				msg.setData(mData[1]);
			}
			}catch(Exception e){
				e.printStackTrace();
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
		List<Notice> list=null;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_REMIND_LIST_FROM_NETWORK:
			if(msg.isSuccess()){
				list=(List<Notice>)msg.getData();//接口返回的数据
				if(list != null && list.size()>0){
					ll_no_data_container.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					
					// When the list is empty, it is replaced by the returned list itself;
					// otherwise the new rows are appended.
					if(mDataList.size()<=0){
						mDataList=list;
					}else{
						mDataList.addAll(list);
					}
					
					// 列表数据处理
					if(mAdapter == null){
						mAdapter = new RemindListAdapter(getMyContext(),curType);
						mAdapter.setDataList(mDataList);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.setDataList(mDataList);
						mAdapter.notifyDataSetChanged();
					}
				}else{
					if(mDataList.size()<=0){
						ll_no_data_container.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.INVISIBLE);
					}else{
						//暂无更多数据...
						Toast.makeText(getMyContext(), "没有更多的了", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			if(mDataList.size()>0){
				lastNoticeId = mDataList.get(mDataList.size() - 1).getId();
			}
			onLoaded();
			break;
		case Constants.MESSAGE_ID_GET_REMIND_LIST_IN_BOOK:
			if(msg.isSuccess()){
				list=(List<Notice>)msg.getData();//本地缓存的数据
				int needCutdownCount=0;
				if(list != null && list.size()>0){
					// Walks backward so each removal shifts only entries already visited. Example
					// for TYPE_REMIND, isMe values ["1","0","1"]: index 1 is removed and two rows
					// remain.
					for(int i=list.size()-1;i>=0;i--){
						if(list.get(i).getIsMe().equals("0")&&curType==TYPE_REMIND){
							list.remove(i);
							needCutdownCount++;
						}else if(list.get(i).getIsMe().equals("1")&&curType==TYPE_NOTES){
							list.remove(i);
							needCutdownCount++;
						}
					} 
				}
				if(list != null && list.size()>0){
					ll_no_data_container.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// The raw count is kept, since load-more compares it with raw page offsets.
					mTotalCount = list.get(0).getCount();
					
					// Page 1 replaces the shown list, so a refresh discards earlier pages; later
					// pages append.
					if(mPageIndex==1){
						mDataList=list;
					}else{
						mDataList.addAll(list);
					}
					
					// 列表数据处理
					if(mAdapter == null){
						mAdapter = new RemindListAdapter(getMyContext(),curType);
						mAdapter.setDataList(mDataList);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.setDataList(mDataList);
						mAdapter.notifyDataSetChanged();
					}
				}else if(mPageIndex==1){
					localHaveData = false;
					lastNoticeId = "0";
					ll_no_data_container.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				}
			}
			onLoaded();
			break;
		case 1063:
			if (msg.isSuccess()) {
				// Removes the deleted row by its notice id, then redraws and clears the
				// matching notification.
				String noticeId = (String) msg.getData();
				// Removes only the first row whose id matches; if none matches, the list is just
				// redrawn.
				for (int i = 0; i < mDataList.size(); i++) {
					if (mDataList.get(i).getId().equals(noticeId)) {
						mDataList.remove(i);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
				//发送去掉通知的广播
				getMyContext().sendBroadcast(new Intent("intent_filter_string_read_notification"));
				if(mDataList.size()<=0){
					ll_no_data_container.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				}
			} 
			// Shown in both outcomes, so the user sees the server's message for success or
			// failure.
			Toast.makeText(getMyContext(), msg.getMsg(),Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_no_data_container:
			// Only the reminder tab's empty view opens the publish screen; the shared tab ignores
			// the tap.
			if(curType==TYPE_REMIND){
				Intent intent = new Intent(getMyContext(), PublishRemindActivity.class);
			startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRefresh() {
		// Pull-down loads nothing here; it only sends this broadcast, and the spinner is stopped
		// by a later onLoaded.
		Intent intent = new Intent("intent_filter_string_after_refresh_in_remind_list_activity");
		getMyContext().sendBroadcast(intent);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mTotalCount is the count before this tab's filtering. With 25: page 1 gives
				// 10<25, so page 2 loads; 20<25 loads page 3; 30 is not below 25, so it stops.
				// Filtered pages can add fewer than 10 visible rows.
				if ((mPageIndex * 10) < mTotalCount) {
					mPageIndex++;
					runLoadThread(Constants.MESSAGE_ID_GET_REMIND_LIST_IN_BOOK, null);
				} else {
					localHaveData = false;
					if (mDataList.size() > 0) {
						lastNoticeId = mDataList.get(mDataList.size() - 1).getId();
					}
					Toast.makeText(getMyContext(), "没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in initView.
		if (mContactReceiver != null) {
			getActivity().unregisterReceiver(mContactReceiver);
		}
	}

	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (("intent_filter_string_receive_remind").equals(intent.getAction())) {
					refreshData();
				}else if (("intent_filter_string_read_remind_notification").equals(intent.getAction())) {
					String noticeId = intent.getStringExtra("message_id");
					// With nothing shown there is no row to remove.
					if (mAdapter == null || mAdapter.getCount() <= 0) {
						return;
					}
					// Removes only the first row with the notification's message id, then stops.
					for (int i = 0; i < mDataList.size(); i++) {
						if (mDataList.get(i).getId().equals(noticeId)) {
							mDataList.remove(i);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}else if(("intent_filter_string_after_select_book").equals(intent.getAction())){//选了一个账本之后，初始化页面
					initData();
				}
			}

		}
	};
	
	/**
	 * 停留在最顶层刷新
	 */
	private void refreshData() {
		// Waits 300 ms, then resets to page 1 and queries the local store; the list is replaced
		// when the result arrives in refresh.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				RemindFragment.this.runLoadThread(Constants.MESSAGE_ID_GET_REMIND_LIST_IN_BOOK,null);
			}
		}, 300);
	}


}

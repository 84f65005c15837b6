/*
 * Shows the records for sent cards in a list with pull-to-refresh, loading pages of 10. Page 1
 * replaces the list and reads the total record count from its first record. Each later page is
 * appended, and only while pages so far times 10 is still below that total. A refresh resets to
 * page 1, and the after-send-card broadcast starts one. Every finished load stops the list's
 * refresh and load-more indicators and stamps the refresh time.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.CardMessageListAdapter;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.NameCardManager;
import com.talrivex.dongben.entity.CardMessageRecord;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息界面
 */
public class CardMessageFragment extends BaseFram implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * 当前页码
	 */
	private int mPageIndex = 1;
	/**
	 * 总记录数
	 */
	private int mTotalCount = 0;

	private XListView mListView;
	
	
	/**
	 * Shown in place of the list only when page 1 fails or comes back empty.
	 */
	private TextView tvNoData = null;
	
	private CardMessageListAdapter mAdapter;
	
	private IBroadCastReceiver receiver;

	/**
	 * Page 1 replaces this with the returned list, and later pages are appended to that same
	 * object, which the adapter was given.
	 */
	private List<CardMessageRecord> mDataList = new ArrayList<CardMessageRecord>();
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_message,container, false);
		TextView tvLefTextView = (TextView) view.findViewById(R.id.nav_img_back);
		tvLefTextView.setVisibility(View.VISIBLE);
		tvLefTextView.setOnClickListener(this);
		TextView tvTitle = (TextView) view.findViewById(R.id.nav_txt_title);
		tvTitle.setText("消息");
		receiver = new IBroadCastReceiver();
		IntentFilter filter = new IntentFilter(
				"intent_filter_string_after_send_card");
		// Paired with the unregister in onDestroy.
		getActivity().registerReceiver(receiver, filter);
		
		mListView = (XListView) view.findViewById(R.id.fragment_card_message_listview);
		tvNoData = (TextView) view.findViewById(R.id.message_no_data);
		mListView.setPullLoadEnable(true);//上拉加载更多
		mListView.setFooterDividersEnabled(false);
		mListView.setCacheColorHint(0);
		mListView.setXListViewListener(this);
		return view;
	}

	@Override
	protected void initData() {
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			// The page size of 10 must match the 10 used by onLoadMore to decide whether more
			// pages remain.
			msg = NameCardManager.getCardMessageRecord(new Preferences(getActivity()).getToken(),
					mPageIndex, 10);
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
		case 999:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.onlyEndLoadAnimation();
			}
			if (msg != null && msg.isSuccess()) {
				@SuppressWarnings("unchecked")
				List<CardMessageRecord> list = (List<CardMessageRecord>) msg
						.getData();
				if (list != null) {
					if (list.size() != 0) {
						tvNoData.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Only page 1 sets mTotalCount, taken from the count on its first record,
						// and builds a new adapter.
						if (mPageIndex == 1) {// 清空
							mDataList = list;
							mTotalCount = list.get(0).getCount();
							mAdapter = new CardMessageListAdapter(getActivity(), mDataList);
							mListView.setAdapter(mAdapter);
						} else {
							mDataList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					} else if (mPageIndex == 1) {
						tvNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				} else if (mPageIndex == 1) {
					tvNoData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}else if (mPageIndex == 1) {
				tvNoData.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}

			// Runs after every outcome, so the pull and load-more indicators always stop.
			onLoaded();
			break;
		default:
			break;
		}
	}
	
	private void onLoaded() {  
		mListView.stopRefresh();  
        mListView.stopLoadMore();  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());      
        Date curDate = new Date(System.currentTimeMillis());  
        String strDate = formatter.format(curDate);  
        mListView.setRefreshTime(strDate);  
    }  

	@Override
	public void onRefresh() {
		// Waits 500 ms before starting; page 1 is set inside the runnable, just before the load.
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
				// With 23 records: 1*10 < 23 loads page 2, and 2*10 < 23 loads page 3. Then 3*10 <
				// 23 is false, so the toast shows and onLoaded stops the footer.
				if ((mPageIndex * 10 < mTotalCount)) {
					mPageIndex++;
					runLoadThread(999, null);
				} else {
					Toast.makeText(getActivity(),"没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nav_img_back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Sent card records change after a card is sent, so this receiver reloads from page 1 when
	 * that happens.
	 */
	class IBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("intent_filter_string_after_send_card")) {
				onRefresh();
			}
		}
	}
}

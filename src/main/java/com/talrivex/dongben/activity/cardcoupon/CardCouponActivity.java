/*
 * Lists the user's cards and coupons in a pull-to-refresh list split into three tabs. A pull posts
 * message 0x03e7, which fetches the full list with the stored token. On success, refresh keeps
 * that list in cardCouponList, broadcasts the update and queues message 0x03e8, which sorts the
 * items by type into three lists. Refresh for 0x03e8 then writes each tab's count into its radio
 * button label and shows the list for the tab that is checked. Switching tabs reuses a sorted list
 * when one exists and otherwise runs the sort again.
 */
package com.talrivex.dongben.activity.cardcoupon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.adapter.CardCouponListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.CardCouponInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.CardCouponInfo;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardCouponActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener {

	
	private LinearLayout ll_no_data_container = null;
	private XListView mListView = null;
	private CardCouponListAdapter mAdapter = null;
	private RadioGroup rg_card_coupon = null;
	private RadioButton rb_card_coupon_not_used = null;
	private RadioButton rb_card_coupon_used = null;
	private RadioButton rb_card_coupon_overdue = null;
	
	/**
	 * Full list from the last successful fetch; the three lists below are built from it by the
	 * 0x03e8 sort and stay null until that sort has run once.
	 */
	private List<CardCouponInfo> cardCouponList = null;
	private List<CardCouponInfo> notUseList = null;
	private List<CardCouponInfo> useList = null;
	private List<CardCouponInfo> overDueList = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_card_coupon);
		
		mListView = (XListView)findViewById(R.id.lv_card_coupon);
		// Only pull-to-refresh is enabled, so onLoadMore is never needed and stays empty; onLoaded
		// here only sets an initial refresh time on the header.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setCacheColorHint(0);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		onLoaded();
		
		ll_no_data_container = (LinearLayout)findViewById(R.id.ll_no_data_container);
		
		TextView tv_book_icon = (TextView)findViewById(R.id.nav_img_back);
		tv_book_icon.setOnClickListener(this);
		
		TextView tv_title = (TextView)findViewById(R.id.nav_txt_title);
		tv_title.setText("卡券");

		rg_card_coupon = (RadioGroup)findViewById(R.id.rg_card_coupon);
		rg_card_coupon.setOnCheckedChangeListener(this);
		// Checking the first tab here calls onCheckedChanged at once, and because notUseList is
		// still null that queues a 0x03e8 sort; the refresh for that sort reads the radio button
		// fields assigned on the next lines.
		rg_card_coupon.check(R.id.rb_card_coupon_not_used);
		rb_card_coupon_not_used = (RadioButton)findViewById(R.id.rb_card_coupon_not_used);
		rb_card_coupon_used = (RadioButton)findViewById(R.id.rb_card_coupon_used);
		rb_card_coupon_overdue = (RadioButton)findViewById(R.id.rb_card_coupon_overdue);
	}
	
	
	@Override
	public void initData() {
		cardCouponList = new ArrayList<CardCouponInfo>();
		mAdapter = new CardCouponListAdapter(this);
		// The adapter starts on the empty full list; every later result replaces its data through
		// updateList with one tab's list.
		mAdapter.setDataList(cardCouponList);
		mListView.setAdapter(mAdapter);
		mListView.startRefresh();
	}


	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = null;
		switch (messageId) {
		case 0x03e7:
			String token = new Preferences(this).getToken();
			msg = CardCouponInfoManager.getCardCouponList(token);
			break;
		// The split runs off the main thread, so it fills new lists rather than emptying the ones
		// the list view shows.
		case 0x03e8:
			List<CardCouponInfo> newNotUseList = new ArrayList<CardCouponInfo>();
			List<CardCouponInfo> newUseList = new ArrayList<CardCouponInfo>();
			List<CardCouponInfo> newOverDueList = new ArrayList<CardCouponInfo>();
			if(cardCouponList != null){
				for(CardCouponInfo item : cardCouponList){
					// Type "1" goes to the not-used list, "2" to used and "3" to overdue; any
					// other value lands in no list, so the three tab counts can add up to less
					// than the fetched total.
					if (item.getType().equals("1")) {
						newNotUseList.add(item);
					} else if (item.getType().equals("2")) {
						newUseList.add(item);
					} else if (item.getType().equals("3")) {
						newOverDueList.add(item);
					}
				}
			}
			notUseList = newNotUseList;
			useList = newUseList;
			overDueList = newOverDueList;
			break;
		}
		return msg;
	}


	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 0x03e7:
			// Runs before the success check so the pull header stops on failure too; a failed or
			// empty fetch leaves the old lists and labels in place.
			onLoaded();
			if(msg.isSuccess()&&msg.getData()!=null){
				cardCouponList = (List<CardCouponInfo>)msg.getData();
				runLoadThread(0x03e8, null);
				// 通知钱包卡券已更新
				Intent intent = new Intent(Constants.INTENT_FILTER_STRING_AFTER_GET_CARD_COUPON_DATA);
				// The fetch's result string is passed on as the last update time for whoever
				// receives the broadcast.
				intent.putExtra("last_update_time", msg.getResult());
				sendBroadcast(intent);
			}
			break;
		case 0x03e8:
			List<CardCouponInfo> list = null;
			// The tab checked when the sort finishes decides which list is shown, not the tab that
			// was checked when the sort was queued.
			switch (rg_card_coupon.getCheckedRadioButtonId()) {
			case R.id.rb_card_coupon_not_used:
				list = notUseList;
				break;
			case R.id.rb_card_coupon_used:
				list = useList;
				break;
			case R.id.rb_card_coupon_overdue:
				list = overDueList;
				break;
			}
			// A list that is still null is shown as a count of 0, e.g. a label ends in "( 0 )"
			// before the first sort.
			if(notUseList != null){
				rb_card_coupon_not_used.setText("未使用 ( "+notUseList.size()+" )");
			}else{
				rb_card_coupon_not_used.setText("未使用 ( 0 )");
			}
			if(useList != null){
				rb_card_coupon_used.setText("已使用 ( "+useList.size()+" )");
			}else{
				rb_card_coupon_used.setText("已使用 ( 0 )");
			}
			if(overDueList != null){
				rb_card_coupon_overdue.setText("已过期 ( "+overDueList.size()+" )");
			}else{
				rb_card_coupon_overdue.setText("已过期 ( 0 )");
			}
			// An empty list instead of null lets updateList show the no-data container rather than
			// fail on size().
			if(list==null){
				list = new ArrayList<CardCouponInfo>();
			}
			updateList(list);
			break;
		}

	}
	private void updateList(List<CardCouponInfo> list) {
		// The adapter is null only if initData has not run yet; otherwise the existing adapter is
		// reused and told to redraw.
		if (mAdapter == null) {
			mAdapter = new CardCouponListAdapter(this);
			mAdapter.setDataList(list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setDataList(list);
			mAdapter.notifyDataSetChanged();
		}
		// For example, a tab with 0 items hides the list's content and shows the no-data
		// container, while 3 items hide the container.
		if (list.size() > 0) {
			ll_no_data_container.setVisibility(View.GONE);
		} else {
			ll_no_data_container.setVisibility(View.VISIBLE);
		}
	}
	private void onLoaded() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Stamps the header with the local time to the second, using the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mListView.setRefreshTime(strDate);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case -1:

			break;
		}
	}
	@Override
	public void onRefresh() {
		// The fetch starts 500 ms after the pull rather than at once.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				runLoadThread(0x03e7, null);
			}
		}, 500);
	}


	@Override
	public void onLoadMore() {
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, is used as the adapter index, so this relies on the
		// adapter's item ids matching its indices.
		int index = (int)id;
		CardCouponInfo infoItem = mAdapter.getItem(index);
		Intent intent = new Intent(this,CommonWebActivity.class);
		intent.putExtra("intent_bundle_key_common_web_view_url", infoItem.getTargetUrl());
		intent.putExtra("intent_bundle_key_common_web_view_title", infoItem.getTitle());
		startActivity(intent);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_card_coupon_not_used:
			// A null list means no sort has run yet, so the sort is queued and its refresh fills
			// this tab; otherwise the cached split is shown without fetching.
			if(notUseList == null){
				runLoadThread(0x03e8, null);
			}else{
				updateList(notUseList);
			}
			
			break;
		case R.id.rb_card_coupon_used:
			if(useList == null){
				runLoadThread(0x03e8, null);
			}else{
				updateList(useList);
			}
			
			break;
		case R.id.rb_card_coupon_overdue:
			if(overDueList == null){
				runLoadThread(0x03e8, null);
			}else{
				updateList(overDueList);
			}
			
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Each list is emptied and then dropped so later reads find null rather than stale items.
		if(notUseList != null){
			notUseList.clear();
			notUseList = null;
		}
		if(useList != null){
			useList.clear();
			useList = null;
		}
		if(overDueList != null){
			overDueList.clear();
			overDueList = null;
		}
		super.onDestroy();
	}

}

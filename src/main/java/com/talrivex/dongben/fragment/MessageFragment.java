/*
 * Shows the notices of the book chosen in Preferences, or a cannot-publish placeholder when that
 * book's state is not "True". initData starts a load, and refresh reads the same two-slot array
 * that loadData builds: a page of notices, plus the book's manager on page 1. mPageIndex,
 * mTotalCount and mDataList are shared by loadData, refresh, onRefresh and onLoadMore, so a
 * refresh must set the page back to 1 before loading. The receiver registered in initView drives
 * reloads and the red dot, and onDestroy unregisters it.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.ContactBookListActivity;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.activity.msg.MessageDetailActivity;
import com.talrivex.dongben.activity.msg.PublishNoticeActivity;
import com.talrivex.dongben.adapter.NoticeListAdapter;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.preferences.Preferences;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Notice list under the selected book's title. It pages through the local notice store ten rows at
 * a time and reacts to broadcasts about new notices, read notices, book changes and cleared
 * messages.
 */
public class MessageFragment extends BaseFram implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout ll_no_data_container = null;
	private ImageView iv_no_data_tip_img =null;
	private TextView tvRighTextView = null;
	private TextView tvNavTitle = null;
	private XListView mListView = null;
	private TextView mNoData = null;
	private NoticeListAdapter mAdapter = null;
	/**
	 * Becomes the string "true" on a first-page load when the manager's phone equals the login
	 * phone; nothing here sets it back.
	 */
	private String isManager = "false";
	/**
	 * One-based page number; onRefresh resets it to 1 and onLoadMore increments it.
	 */
	private int mPageIndex = 1;
	private Member mManager = null;
	/**
	 * Total notices in the store, taken from the first row of the last non-empty page.
	 */
	private int mTotalCount = 0;
	private List<Notice> mDataList = null;
	/**
	 * Static so other screens can reach this red dot; it is shown when a notice arrives for a book
	 * other than the selected one.
	 */
	public static ImageView mRemaindImg = null;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_notice_list, container,
				false);
		// All four actions go to mContactReceiver; the registration lasts until onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_filter_string_receive_notice");
		intentFilter.addAction("intent_filter_string_read_notification");
		intentFilter.addAction("intent_filter_string_after_select_book");
		intentFilter.addAction("intent_filter_string_after_clear_notice_message");
		getActivity().registerReceiver(mContactReceiver, intentFilter);
		mListView = (XListView) view.findViewById(R.id.notice_list_listview);
		// The footer is always enabled; onLoadMore compares the loaded rows with mTotalCount to
		// decide whether another page exists.
		mListView.setPullLoadEnable(true);
		mListView.setCacheColorHint(0);
		mListView.setXListViewListener(this);
		ll_no_data_container = (LinearLayout) view.findViewById(R.id.ll_no_data_container);
		iv_no_data_tip_img = (ImageView) view.findViewById(R.id.iv_no_data_tip_img);
		mNoData = (TextView) view.findViewById(R.id.tv_notice_no_data);
		
		// 通讯录列表
		TextView bookIcon = (TextView) view.findViewById(R.id.nav_img_back);
		bookIcon.setText("");
		mRemaindImg = (ImageView)view.findViewById(R.id.message_remaind_img);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first
		// or the icon would not be drawn.
		Drawable drawables = getResources().getDrawable(R.drawable.selector_img_phone_book);
		if (drawables != null) {
			drawables.setBounds(0, 0, drawables.getMinimumWidth(),drawables.getMinimumHeight());
			bookIcon.setCompoundDrawables(drawables, null, null, null);
		}							
		bookIcon.setOnClickListener(this);
		
		// navigation bar title
		tvNavTitle = (TextView) view.findViewById(R.id.nav_txt_title);
		
		// 添加留言
		tvRighTextView = (TextView) view.findViewById(R.id.nav_img_finish);
		Drawable drawable = getResources().getDrawable(
				R.drawable.img_publish_dynamic);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvRighTextView.setCompoundDrawables(null, null, drawable, null);
		}
		tvRighTextView.setOnClickListener(this);

		// 列表点击事件监听
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),MessageDetailActivity.class);
						Bundle bundle = new Bundle();
						// The click position is lowered by one before it reaches the adapter, so
						// the adapter's first row corresponds to position 1.
						bundle.putSerializable("notification_entity", mAdapter.getItem(position - 1));
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					}
				});
		  
		return view;
	}

	@Override
	public void initData() {
		try {
			// Only a state equal to "True", ignoring case, counts as public; any other value hides
			// the publish button and the list, and no load is started.
			boolean bookIspublic = new Preferences(getActivity())
					.getBookState().equalsIgnoreCase("True");
			if (!bookIspublic) {
				tvRighTextView.setVisibility(View.INVISIBLE);
				ll_no_data_container.setVisibility(View.VISIBLE);
				mNoData.setText(getResources().getString(
						R.string.cannotPublish));
				iv_no_data_tip_img.setImageResource(R.drawable.img_cannot_publish);
				mListView.setVisibility(View.GONE);
			} else {
				tvRighTextView.setVisibility(View.VISIBLE);
				ll_no_data_container.setVisibility(View.GONE);
				mNoData.setText(getResources().getString(
						R.string.noDynamic));
				iv_no_data_tip_img.setImageResource(R.drawable.img_no_dynamic);
				mListView.setVisibility(View.VISIBLE);
				runLoadThread(Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK, null);
			}
			// The title is set in both branches; an exception in either branch leaves the title
			// unchanged, because the catch below does nothing.
			tvNavTitle
					.setText(new Preferences(getActivity()).getBookName());
		} catch (Exception e) {
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Object[] object = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK:
			try {
				object = new Object[2];
				// The page size of 10 must match the 10 in onLoadMore's check, or load-more would
				// stop early or ask for pages past the end.
				object[0] = NoticeDbManager.getInstance(getActivity())
						.getNoticeListByCompanyId(mPageIndex, 10);
				// On later pages slot 1 stays null; refresh reads it only when mPageIndex is 1.
				if (mPageIndex == 1) {
					object[1] = MemberManager.getInstance(getActivity())
							.getManagerInfo(
									new Preferences(getActivity()).getBookId());
				}
			} catch (Exception e) {
				// If a lookup throws, the array is still returned with null slots, so refresh sees
				// a null list and shows the empty placeholder.
				e.printStackTrace();
			}
			break;
		}

		return object;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		Object[] data = (Object[]) params;
		// A null result is handled without calling super.refresh; only an open loading dialog is
		// ended, with the network message.
		if (params == null) {
			if ((mDialog != null) && mDialog.isShowing())
				mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);
			return;
		} else {
			super.refresh(messageId, params);
		}
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK:
			// Both list indicators are stopped before any branch, so an empty or short page still
			// ends the pull animation.
			onLoaded();
			List<Notice> list = (List<Notice>) data[0];
			if (mPageIndex == 1) {
				mManager = (Member) data[1];
				if (mManager != null
						&& mManager.getPhone().equals(
								new Preferences(getActivity()).getLoginPhone()))
					isManager = "true";
			}
			if ((list != null) && (list.size() > 0)) {
				ll_no_data_container.setVisibility(View.GONE);
				// Every notice carries the total count of the store, so the first row of any page
				// is enough.
				mTotalCount = list.get(0).getCount();
				if (mPageIndex == 1) {
					mDataList = list;
				} else {					
					// Later pages are appended to the list that page 1 assigned, so mDataList
					// grows across load-more calls until the next refresh.
					mDataList.addAll(list);
				}
				// One adapter serves every page, so a load-more keeps the list where it was scrolled.
				if (mAdapter == null) {
					mAdapter = new NoticeListAdapter(getActivity());
					mAdapter.setDataList(mDataList);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setDataList(mDataList);
					mAdapter.notifyDataSetChanged();
				}
				
			} else {
				ll_no_data_container.setVisibility(View.VISIBLE);
				// An empty page 1 (the store was cleared) takes the old rows and their count away.
				if (mPageIndex == 1 && mAdapter != null) {
					mTotalCount = 0;
					// The list may be null or empty here, and the adapter is handed exactly that.
					mDataList = list;
					mAdapter.setDataList(mDataList);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	private void onLoaded() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = format.format(curDate);		
		// The pull header shows the time of the last finished load, formatted as year-month-day
		// and 24-hour time.
		mListView.setRefreshTime(strDate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.nav_img_back:
			// Opening the book list hides this dot together with ContactFragment's dot and the
			// main tab's message dot.
			if(mRemaindImg.getVisibility() == View.VISIBLE){
				mRemaindImg.setVisibility(View.GONE);
				ContactFragment.mRemaindImg.setVisibility(View.GONE);
				MainTabActivity.RedPointMessage.setVisibility(View.INVISIBLE);
			}
			if (Constants.isUseUmengFlag) {
				// The analytics event is sent only when Constants.isUseUmengFlag is set.
				MobclickAgent.onEvent(getActivity(), Constants.U_MENG_BOOK_LIST_ID);
			}			
			Intent intent2 = new Intent(getActivity(),
					ContactBookListActivity.class);
			startActivity(intent2);
			break;

		case R.id.nav_img_finish:
			Intent intent = new Intent(getActivity(),
					PublishNoticeActivity.class);
			startActivity(intent);			
			break;		
		case -1:
			break;

		default:
			break;
		}

	}	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContactReceiver != null) {
			getActivity().unregisterReceiver(mContactReceiver);
		}

	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting to page 1 makes refresh replace mDataList rather than append to it.
				mPageIndex = 1;
				runLoadThread(Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, with 25 notices: at page 2, 20 < 25, so page 3 loads rows 21 to 25;
				// at page 3, 30 is not below 25, so the "no more" toast shows and onLoaded stops
				// the footer.
				if (mPageIndex * 10 < mTotalCount) {
					mPageIndex++;
					runLoadThread(Constants.MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK, null);
				} else {
					Toast.makeText(getActivity(), "没有更多的了", Toast.LENGTH_SHORT).show();
					onLoaded();
				}
			}
		}, 500);
	}

	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("intent_filter_string_receive_notice".equals(intent
						.getAction())) {
					String bookId = intent
							.getStringExtra("book_id");					
					// A notice for the selected book reloads the list from page 1; a notice for
					// any other book only shows the red dot.
					if (bookId.equals(new Preferences(context).getBookId())){
						onRefresh();
					}else{
						mRemaindImg.setVisibility(View.VISIBLE);
					}						
				} else if ("intent_filter_string_read_notification"
						.equals(intent.getAction())) {
					// Reading a notice always reloads; the dot is hidden only when the read notice
					// belongs to a book other than the selected one.
					onRefresh();
					String bookId = intent.getStringExtra("book_id");
					if (!bookId.equals(new Preferences(context).getBookId())){
						mRemaindImg.setVisibility(View.GONE);
					}						
				} else if ("intent_filter_string_after_select_book"
						.equals(intent.getAction())) {
					// Choosing a book reruns initData, which rereads the book's state and title
					// and then reloads.
					initData();
				} else if ("intent_filter_string_after_clear_notice_message"
						.equals(intent.getAction())) {	
					onRefresh();
				}
			}
		}
	};
}

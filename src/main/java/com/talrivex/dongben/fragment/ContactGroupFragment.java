/*
 * Shows the groups of the currently selected book in a pull-to-refresh sticky list, with a header
 * row giving the total member count, and opens a group's member list or the contact search screen
 * on tap. A group load runs getData in loadData, which reads the groups for the stored book id and
 * gives each one its member count. refresh then passes the list to switchSingleOrExpand, which
 * binds it to the adapter and sums the counts into the header. Pulling down starts the
 * MESSAGE_ID_GET_CHAYI_DATA request, which fetches book info from the server, stores the first
 * returned book in Preferences and, on success, reloads the groups and sends a broadcast. A
 * receiver registered in initView and removed in onDestroy reloads the list when contacts, groups
 * or the book change. The shared field mContactDepList is read by item clicks, the header count
 * and modifyHeadImg.
 */
package com.talrivex.dongben.fragment;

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
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.ContactListActivity;
import com.talrivex.dongben.activity.contact.SearchContactActivity;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.adapter.GroupListAdapter;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.CustomView.CustomSpeechSearchView;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XStickyListView;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactGroupFragment extends BaseFram implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	// 单条目的
	private XStickyListView mSingleListView = null;
	private GroupListAdapter mSingleAdapter = null;
	private TextView mTvContactNum = null;
	private List<Group> mContactDepList = new ArrayList<Group>();
	private CustomSpeechSearchView mSearchView = null;
	private Preferences pre = null;

	/**
	 * Handles six actions. Five of them always clear and reload the groups. The backup action
	 * reloads only when the stored book is system-created, and it is ignored while pre is still
	 * null, that is, before loadData has run once.
	 */
	private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {

				if ("intent_filter_string_manage_contact".equals(intent
						.getAction())
						|| "intent_filter_string_update_group".equals(intent
								.getAction())
						|| "intent_filter_string_after_select_book"
								.equals(intent.getAction())
						|| "intent_filter_string_update_manager".equals(intent
								.getAction())
						|| "intent_filter_string_delete_contact".equals(intent
								.getAction())) {

					// Clearing first means a tap that arrives before the reload finishes finds no
					// group, because onItemClick bounds its index by this list's size.
					mContactDepList.clear();
					if (mSingleAdapter != null) {
						mSingleAdapter.notifyDataSetChanged();
					}
					runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
				} else if ("intent_filter_string_after_back_up_contact_book"
						.equals(intent.getAction())) {
					// pre is assigned only in loadData, so this check also covers a broadcast that
					// arrives before the first load.
					if (pre != null && pre.getBookIsSystem()) {
						mContactDepList.clear();
						if (mSingleAdapter != null) {
							mSingleAdapter.notifyDataSetChanged();
						}
						runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
					}
				}
			}
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_contact");
		filter.addAction("intent_filter_string_update_group");
		filter.addAction("intent_filter_string_after_select_book");
		filter.addAction("intent_filter_string_update_manager");
		filter.addAction("intent_filter_string_delete_contact");
		filter.addAction("intent_filter_string_after_back_up_contact_book");

		// Registered on the hosting activity. It must stay registered until onDestroy unregisters
		// it, or that call fails.
		getActivity().registerReceiver(mEditContactReceiver, filter);

		View view = inflater.inflate(
				R.layout.fragment_contact_group, container,
				false);

		mSingleListView = (XStickyListView) view
				.findViewById(R.id.my_listview_single);
		// Load-more is turned off, so the list only supports pull-to-refresh, which reaches
		// onRefresh through the listener set below.
		mSingleListView.setPullLoadEnable(false);
		mSingleListView.setCacheColorHint(0);
		mSingleListView.setXListViewListener(this);
		mSingleListView.hideFoooterView();
		mSingleListView.setOnItemClickListener(this);
		mSingleListView.setHeaderBackGround(0);

		// A plain header row that holds the total count text. Because it sits above the groups,
		// list positions are offset by one, which is why onItemClick uses the item id instead of
		// the position.
		mTvContactNum = new TextView(getActivity());
		mTvContactNum.setTextColor(Color.rgb(101, 101, 101));
		mTvContactNum.setTextSize(14);
		mTvContactNum.setBackgroundColor(Color.TRANSPARENT);
		mTvContactNum.setPadding(DensityUtil.dip2px(getActivity(), 15), DensityUtil.dip2px(getActivity(), 10),
				0, DensityUtil.dip2px(getActivity(), 10));
		mSingleListView.addHeaderView(mTvContactNum);

		// Stops any refresh indicator and stamps the refresh time before data exists, so the
		// header never shows an empty time.
		onLoaded();

		mSearchView = (CustomSpeechSearchView) view
				.findViewById(R.id.custom_speech_view);
		EditText etSearch = (EditText) mSearchView
				.findViewById(R.id.search_edit);
		// With focus disabled, tapping the field goes to onClick and opens SearchContactActivity
		// rather than raising the keyboard.
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(this);
		etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);
		View rl_main_search_layout = mSearchView
				.findViewById(R.id.rl_main_search_layout);
		rl_main_search_layout.setBackgroundColor(Color.TRANSPARENT);
		TextView tv_search_logo_speech = (TextView) mSearchView
				.findViewById(R.id.search_logo_speech);
		tv_search_logo_speech.setTextColor(Color.WHITE);
		mSingleListView.setStickyView(mSearchView);

		return view;
	}

	@Override
	protected void initData() {
		runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = new Msg();

		// Falls back to the application context when the fragment is detached, so Preferences and
		// the managers still get a context.
		Context context = getActivity();

		if (context == null) {
			context = MainApplication.instance;
		}

		// A new Preferences is built on every load. The receiver reads the book's system flag
		// through this field.
		pre = new Preferences(context);

		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_GROUPS:
			data = new Msg();
			data.setSuccess(true);
			data.setData(getData());
			break;
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			// Sends the token, the book id and that book's stored timestamp. On success the first
			// returned book overwrites the stored id, name, state, modify flag, image and system
			// flag. An empty book list leaves Preferences unchanged.
			String bookid = pre.getBookId();		
			data = BookInfoManager.getSingleBookInfo(pre.getToken(),
					bookid, pre.getTimesPanOnSingleBook(bookid));

			if (data.isSuccess()) {
				ObjectEntity objectEntities = (ObjectEntity) data.getData();
				// 处理叉衣数据事件
				ChaYiDataControl.dealChaYiDataOnSingleBook(context, bookid,
						objectEntities);

				List<Book> bookList = objectEntities.getBookList();
				if (bookList.size() >= 1) {
					Book book = bookList.get(0);
					pre.setBookId(book.getId());
					pre.setBookName(book.getName());
					pre.setBookState(book.getIsState());
					pre.setIsmodify(book.getIsModify());
					pre.setBookImageUrl(book.getImgUrl());
					pre.setBookIsSystem(book.isSystemCreate());
				}
			}
			break;
		}
		// An id not handled by the switch returns the fresh Msg without setting success or data.
		return data;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg data = (Msg) params;

		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_GROUPS:
			mDialog.onlyEndLoadAnimation();
			// A null list leaves the current rows and count as they are.
			if (data.getData() != null) {
				List<Group> list = (List<Group>) data.getData();
				switchSingleOrExpand(list);
			}
			break;
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			// On success the group reload runs afterwards and reads the book fields just saved.
			// Its switchSingleOrExpand ends the pull indicator. On failure only onLoaded runs, so
			// the old list stays.
			if (data.isSuccess()) {
				runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
				try {
					Context context = getActivity();
					if (context == null) {
						context = MainApplication.instance;
					}
					// 发送广播通知已获得叉疑数据
					Intent broad = new Intent(
							"intent_filter_string_after_get_cha_yi_data");
					context.sendBroadcast(broad);
				} catch (Exception e) {
				}
			} else {
				onLoaded();
			}
			break;
		}
	}

	// 显示分组列表并更新总人数
	private void switchSingleOrExpand(List<Group> data) {
		// The adapter is created once and then only given new data. The count below sums
		// mContactDepList, which is the same list getData returned. For example, groups of 3 and 5
		// members give "总人数(8人)".
		Context context = getActivity();
		mSingleListView.setVisibility(View.VISIBLE);
		if (mSingleAdapter == null) {
			mSingleAdapter = new GroupListAdapter(context, data);
			mSingleListView.setAdapter(mSingleAdapter);
		} else {
			mSingleAdapter.setData(data);
			mSingleAdapter.notifyDataSetChanged();
		}

		int count = 0;
		for (Group group : mContactDepList) {
			count += group.getMemListNum();
		}

		mTvContactNum.setText("总人数("+count+"人)");

		onLoaded();
	}

	private List<Group> getData() {
			synchronized (mContactDepList) {

				Context context = getMyContext();
				GroupManager gm = GroupManager
						.getInstance(context);
				MemberManager mm = MemberManager
						.getInstance(context);

				Preferences pre = new Preferences(context);
				String bookId = pre.getBookId();
				String isModify = pre.getIsmodify();
				boolean isSystemBook = pre.getBookIsSystem();
				// A new list, kept once it is full: the one the adapter shows is only replaced on the
				// main thread (refresh). A null result becomes an empty list, so callers never get null.
				List<Group> list = gm.getGroup(bookId);
				// A null result from the group manager becomes an empty list.
				if (list == null) {
					list = new ArrayList<Group>();
				}

				for (Group group : list) {
	
					// The modify flag passes true only when the stored text equals "True" in any
					// letter case.
					int num = mm
							.getMemberCountByGroupId(group.getBookId(),
									group.getId(),isModify.equalsIgnoreCase("True"),isSystemBook);

					group.setMemListNum(num);
				}
				// The finished list replaces the shared field only after every group has its
				// count.
				mContactDepList = list;
		}
		return mContactDepList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mEditContactReceiver);
	}

	// 更换头像
	public void modifyHeadImg(String itemId, String url) {
		// An empty url does nothing. The break leaves only the inner loop, so a member id found in
		// several groups is updated in each of them, and the adapter redraws once at the end.
		if (!StringUtil.isStringEmpty(url)) {
			for (Group group : mContactDepList) {
				List<Member> empList = group.getItemList();
				for (Member emp : empList) {
					if (itemId.equals(emp.getId())) {
						emp.setImgurl(url);
						break;
					}
				}
			}
			mSingleAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRefresh() {

		// Waits 200 ms, then re-fetches the book from the server rather than just reloading local
		// groups.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 下拉刷新时重新拉取通讯录数据
				runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		// Only reached if load-more fires despite being disabled. It just stops the indicators
		// after 200 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoaded();
			}
		}, 200);
	}

	private void onLoaded() {
		mSingleListView.stopRefresh();
		mSingleListView.stopLoadMore();

		// Formats the current time as month-day hour:minute in the default locale and shows it as
		// the last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mSingleListView.setRefreshTime(strDate);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Uses the adapter item id as the index into mContactDepList. The range check drops any id
		// outside the list, such as a negative one.
		int index = (int) id;
		if (index >= 0 && index < mContactDepList.size()) {
			Group group = mContactDepList.get(index);
			// Groups with no members never open ContactListActivity.
			if (group.getMemListNum() > 0) {
				Intent intent = new Intent(getActivity(),ContactListActivity.class);
				intent.putExtra("bookID", group.getBookId());
				intent.putExtra("groupID", group.getId());
				intent.putExtra("groupName", group.getName());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_edit:
			Intent intent = new Intent(getActivity(),
					SearchContactActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}

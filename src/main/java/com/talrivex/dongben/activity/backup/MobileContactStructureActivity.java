/*
 * Shows the phone's local contact groups as a two-level list: level 0 lists the groups with their
 * member counts, and level 1 lists the members of one chosen group. Work goes through
 * runLoadThread with a message id: loadData builds a Msg for either the group list or one group's
 * contacts, and refresh applies the result to the list view. mLevel is the shared state that
 * decides which adapter the list shows and how row clicks are read. A backup broadcast,
 * pull-to-refresh and the header breadcrumb either reload the data or switch levels.
 */
package com.talrivex.dongben.activity.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.SearchContactActivity;
import com.talrivex.dongben.adapter.ContactListAdapter;
import com.talrivex.dongben.adapter.GroupListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomSpeechSearchView;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XStickyListView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MobileContactStructureActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private XStickyListView mSingleListView = null;

	private GroupListAdapter mSingleAdapter = null;

	/**
	 * Member adapter for level 1; refresh creates it on first use and reuses it with setData after
	 * that.
	 */
	private ContactListAdapter adapter = null;
	private TextView tv_structure = null;
	private TextView tv_group = null;

	/**
	 * Groups built by getData, with a synthetic default group appended last; at level 0 a row id
	 * indexes into this list.
	 */
	private List<Group> mContactDepList = new ArrayList<Group>();

	private CustomSpeechSearchView mSearchView = null;

	private TextView navTitle = null;

	private int mLevel = 0;// 0 group list, 1 members of the selected group
	/**
	 * Members of the selected group; each contact load replaces it, and level-1 row ids index into
	 * it.
	 */
	private List<Member> tempMembers = new ArrayList<Member>();
	/**
	 * Set in loadData when contacts load; refresh and the broadcast use it to reload level 1.
	 */
	private Group mSelectGroup = null;

	/**
	 * After a contact-book backup, reloads the groups and, if a group is open, also its members,
	 * so both levels show the new state.
	 */
	private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "intent_filter_string_after_back_up_contact_book"
							.equals(intent.getAction())) {

				mContactDepList.clear();
				mSingleAdapter.notifyDataSetChanged();
				runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
				if (mLevel == 1 && mSelectGroup != null) {

					runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO,
							mSelectGroup);
				}

			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_structure);

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_back_up_contact_book");
		// The registration here is paired with unregisterReceiver in onDestroy.
		registerReceiver(mEditContactReceiver, filter);

		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);

		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);

		navTitle.setText("手机通讯录");

		TextView mImgAdd = (TextView) findViewById(R.id.nav_img_finish);
		mImgAdd.setText("备份");
		mImgAdd.setOnClickListener(this);

		mSingleListView = (XStickyListView) findViewById(R.id.my_listview_single);
		// Pull-to-load is off and the footer is hidden, so only pull-to-refresh is in use.
		mSingleListView.setPullLoadEnable(false);
		mSingleListView.setCacheColorHint(0);
		mSingleListView.setXListViewListener(this);
		mSingleListView.hideFoooterView();

		mSingleListView.setOnItemClickListener(this);
		mSingleListView.setHeaderBackGround(Color.TRANSPARENT);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.view_contact_structure_list_top, null);
		tv_structure = (TextView) headerView.findViewById(R.id.tv_structure);
		tv_structure.setOnClickListener(this);
		tv_structure.setText("分组");
		tv_group = (TextView) headerView.findViewById(R.id.tv_group);
		// The header row is a breadcrumb: tv_structure goes back to the groups, and tv_group shows
		// the open group's name and count.
		mSingleListView.addHeaderView(headerView);

		// Stops any refresh indicator and stamps the initial refresh time.
		onLoaded();

		mSearchView = (CustomSpeechSearchView) findViewById(R.id.custom_speech_view);
		EditText etSearch = (EditText) mSearchView
				.findViewById(R.id.search_edit);
		// The field cannot take focus, so a tap reaches onClick and opens SearchContactActivity
		// instead of typing here.
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(this);
		etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);
		View rl_main_search_layout = mSearchView
				.findViewById(R.id.rl_main_search_layout);
		rl_main_search_layout.setBackgroundColor(getResources().getColor(
				R.color.skin_bg_color_search_layout_white));
		TextView search_logo_speech = (TextView) mSearchView
				.findViewById(R.id.search_logo_speech);
		search_logo_speech.setTextColor(getResources().getColor(
				R.color.skin_font_color_search_white));
		mSingleListView.setStickyView(mSearchView);
	}

	@Override
	protected void initData() {
		runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Starts as an empty Msg; a contact request with null params returns it unchanged, and
		// refresh still rebinds the current tempMembers.
		Msg data = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_GROUPS:
			data = new Msg();
			data.setSuccess(true);
			data.setData(getData());
			break;
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			if (params != null) {
				mSelectGroup = (Group) params;
				data = new Msg();
				tempMembers = TelePhoneUtil.getContactsFromLocal(this,
						mSelectGroup.getId());
				// A null result becomes an empty list, so the count in the breadcrumb and the
				// click bounds check still work.
				if (tempMembers == null)
					tempMembers = new ArrayList<Member>();
				// Tags every member with the local book name before any of them is passed to the
				// detail screen.
				for (int i = tempMembers.size() - 1; i >= 0; i--) {
					tempMembers.get(i).setBookName("手机通讯录");
				}
				data.setSuccess(true);
				data.setMsg("加载完成");
			}
			break;
		default:
			break;
		}
		return data;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg data = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_GROUPS:
			mDialog.onlyEndLoadAnimation();
			if (data.getData() != null) {
				List<Group> list = (List<Group>) data.getData();
				switchSingleOrExpand(list);
			}
			break;
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			mDialog.onlyEndLoadAnimation();
			if (adapter == null) {
				adapter = new ContactListAdapter(this, tempMembers);
			} else {
				adapter.setData(tempMembers);
			}
			// The member adapter is attached only while still at level 1; if the user went back to
			// the groups first, the data is kept but the list keeps the group adapter.
			if (mLevel == 1) {
				if (mSingleListView.getAdapter() != null
						&& mSingleListView.getAdapter() instanceof ContactListAdapter) {
					adapter.notifyDataSetChanged();
				} else {
					mSingleListView.setAdapter(adapter);
				}
				if (mSelectGroup != null && tempMembers != null)
					tv_group.setText("  >  " + mSelectGroup.getName() + "("
							+ tempMembers.size() + "人)");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the group list and puts the total contact count into the title.
	 * 
	 * @param data
	 */
	private void switchSingleOrExpand(List<Group> data) {
		if (mSingleAdapter == null) {
			mSingleAdapter = new GroupListAdapter(this, data);
		} else {
			mSingleAdapter.setData(data);
		}
		// As with members, the group adapter is attached only at level 0, which keeps an open
		// member list in place when the groups reload.
		if (mLevel == 0) {
			if (mSingleListView.getAdapter() != null
					&& mSingleListView.getAdapter() instanceof GroupListAdapter) {
				mSingleAdapter.notifyDataSetChanged();
			} else {
				mSingleListView.setAdapter(mSingleAdapter);
			}
		}
		// Sums the counts over mContactDepList, default group included; for example, groups of 3
		// and 2 members plus 4 ungrouped contacts give "( 9人 )".
		int count = 0;

		for (Group group : mContactDepList) {
			count = count + group.getMemListNum();
		}
		navTitle.setText("手机通讯录 ( " + count + "人 )");
		onLoaded();
	}

	private List<Group> getData() {
		// Holding the activity's lock stops the broadcast and refresh reloads from rebuilding
		// mContactDepList at the same time.
		synchronized (this) {
			String lookupKey = "";
			mContactDepList = TelePhoneUtil.getGroupList(this);
			// collects the quoted keys of all grouped contacts while counting members per group
			List<Group> idList = TelePhoneUtil.getGroupIdList(this);
			for (Group group : mContactDepList) {
				int num = 0;
				// For each group, scans every idList entry and counts those whose id matches, so
				// the cost is groups times entries.
				for (Group id : idList) {

					// Adds each name once, quoted: names a, b, a give "'a','b',", and the trailing
					// comma is cut below. If there are no groups the key stays empty.
					if (!lookupKey.contains("'" + id.getName() + "'")) {
						lookupKey = lookupKey + "'" + id.getName() + "',";
					}
					if (id.getId().equals(group.getId())) {
						num = num + 1;
					}
				}
				group.setMemListNum(num);
			}
			// The default group uses id "-1" and its count comes from contacts outside the
			// collected names. It is appended after the real groups.
			Group defaultGroup = new Group();
			defaultGroup.setSystem(true);
			defaultGroup.setId("-1");
			defaultGroup.setName("默认分组");
			if (lookupKey.endsWith(",")) {
				lookupKey = lookupKey.substring(0, lookupKey.length() - 1);
			}
			defaultGroup.setMemListNum(TelePhoneUtil.getContactNumNotInGroup(
					this, lookupKey));
			mContactDepList.add(defaultGroup);
		}
		return mContactDepList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mEditContactReceiver);
	}

	/**
	 * @param itemId
	 * @param url
	 */
	public void modifyHeadImg(final String itemId, final String url) {
		if (!StringUtil.isStringEmpty(url)) {
			for (Group ml : mContactDepList) {
				List<Member> empList = ml.getItemList();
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
		// After 200 ms, reloads the groups and, at level 1, the open group's members; refresh
		// later stops the indicator through switchSingleOrExpand.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
				if (mLevel == 1 && mSelectGroup != null) {

					runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO,
							mSelectGroup);
				}
			}
		}, 200L);

	}

	@Override
	public void onLoadMore() {
		// Pull-to-load is off, so this only stops the indicators after the same 200 ms delay.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoaded();
			}
		}, 200L);
	}

	/**
	 * Stops both indicators and shows the current time as month-day hour:minute.
	 */
	private void onLoaded() {
		mSingleListView.stopRefresh();
		mSingleListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mSingleListView.setRefreshTime(strDate);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is taken as the list index; ids outside a list's bounds, such as header rows,
		// are ignored.
		int index = (int) id;
		if (mLevel == 0) {
			if (index >= 0 && index < mContactDepList.size()) {
				Group group = mContactDepList.get(index);
				// Groups with no members cannot be opened.
				if (group.getMemListNum() > 0) {
					// mLevel is set before the load so that refresh attaches the member adapter
					// when it arrives.
					mLevel = 1;
					tv_structure.setTextColor(getResources().getColor(
							R.color.common_green_color));
					tv_group.setText("  >  " + group.getName() + "("
							+ group.getMemListNum() + "人)");
					runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO,
							group);
				}
			}
		} else if (mLevel == 1) {
			if (index >= 0 && index < tempMembers.size()) {
				Member item = tempMembers.get(index);
				if (item != null) {
					Intent intent = new Intent(this,
							BackupMemberDetailActivity.class);
					intent.putExtra("intent_bundle_key_single_member_item",
							item);
					
					// Tells the detail screen not to offer adding the contact to the phone.
					intent.putExtra("is_show_add_to_local",false);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.search_edit:
			Intent intent = new Intent(MobileContactStructureActivity.this,
					SearchContactActivity.class);
			intent.putExtra("is_system_create", true);
			startActivity(intent);
			break;
		case R.id.nav_img_finish:
			Intent backup = new Intent(this, BackupMobileContactActivity.class);
			startActivity(backup);
			break;
		case R.id.tv_structure:
			// Only acts at level 1: resets the breadcrumb and reattaches the cached group adapter
			// without reloading.
			if (mLevel == 1) {
				tv_structure.setTextColor(Color.parseColor("#848484"));
				tv_group.setText("");
				mLevel = 0;
				if (mSingleAdapter != null) {
					mSingleListView.setAdapter(mSingleAdapter);
				}
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Lists the members of one group in one book, both passed as intent extras, and merges in clock-in
 * state and remarks from a server call. Load 1012 reads members from the local database and drops
 * hidden entries; its refresh builds or updates the adapter and sets the footer count. The
 * clock-in call runs in parallel and polls until the list has been shown, then edits the same
 * tempMembers objects in place. The list is redrawn afterwards. Broadcasts about contact, group or
 * manager changes reload both; a remark edit refetches only the state.
 */
package com.talrivex.dongben.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.DetailContactActivity;
import com.talrivex.dongben.adapter.ContactListAdapter;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本类功能：通讯录列表，根据传入的分组ID显示该组成员
 */
public class ContactListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView navLeft = null;
	private TextView navTitle = null;
	
	private ListView lvContactList = null;
	private TextView tvTotal;
	private ContactListAdapter adapter;
	private String bookID;
	private String groupID;
	private String groupName;
	private Preferences pre;
	/**
	 * Shared by both load threads and the adapter. The clock-in thread writes into its
	 * DetailMemberInfo items after load 1012 replaces it.
	 */
	private List<Member> tempMembers = new ArrayList<Member>();
	/**
	 * Set false when 1012 starts and true only in its refresh, after the adapter has the list. The
	 * clock-in thread waits on it.
	 */
	private boolean mIsGetDataSuccess = false;
	/**
	 * State given to members the server's state map leaves out.
	 */
	public static final String PLAY_CARD_OUT = "2";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contactlist);
		// 顶部
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setTextColor(Color.WHITE);
		View rl_topLayout = findViewById(R.id.rl_nav_bar_container);
		rl_topLayout.setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.v_divider).setVisibility(View.GONE);

		lvContactList = (ListView) findViewById(R.id.lvContactList);

		tvTotal = new TextView(this);
		tvTotal.setGravity(Gravity.CENTER);
		tvTotal.setPadding(0, 16, 0, 16);
		tvTotal.setTextColor(getResources().getColor(R.color.text_normal_gray));
		// Passing false as the last argument makes the footer unselectable, so it cannot be picked
		// like a contact row.
		lvContactList.addFooterView(tvTotal, null, false);

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_contact");
		filter.addAction("intent_filter_string_after_edit_contact_remark");
		filter.addAction("intent_filter_string_update_group");
		filter.addAction("intent_filter_string_update_manager");
		filter.addAction("intent_filter_string_delete_contact");
		registerReceiver(mContactReceiver, filter);
	}

	@Override
	protected void initData() {
		if (getIntent() != null) {
			bookID = getIntent().getStringExtra("bookID");
			groupID = getIntent().getStringExtra("groupID");
			groupName = getIntent().getStringExtra("groupName");
			// If any extra is missing, no listeners are attached and nothing is loaded.
			if (TextUtils.isEmpty(bookID) || TextUtils.isEmpty(groupID) || TextUtils.isEmpty(groupName))
				return;
			navLeft.setOnClickListener(this);
			navTitle.setText(groupName);
			lvContactList.setOnItemClickListener(this);
			pre = new Preferences(this);

			mDialog.startLoad();
			// The member load and the clock-in request start together. The clock-in thread waits
			// for the member list instead of relying on call order.
			runLoadThread(1012, null);

			getPlayCardState();
		}
	}

	/**
	 * 开启取状态线程
	 */
	private void getPlayCardState(){
		runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_STATE,null);
	}
	
	@Override
	protected Object loadData(int what, Object param) {
		Msg data = null;
		switch (what) {
		case Constants.MESSAGE_ID_GET_PLAY_CARD_STATE: // 获取打卡状态和备注信息
			// Sends the book id, "0", the app's stored longitude and latitude, and the Wi-Fi name.
			// The result data holds the state map at index 0 and the remark map at index 1.
			data = PlayCardManager.getPlayCardState(pre.getToken(), bookID, "0", MainApplication.mLongitude,MainApplication.mLatitude, ConnectionUtil.getWifiName(this));
			if (data.isSuccess()) {
				Object[] resultData = (Object[]) data.getData();
				HashMap<String, String[]> stateMap = (HashMap<String, String[]>) resultData[0];
				HashMap<String, String> remarkMap = (HashMap<String, String>) resultData[1];
				// The countdown starts at 10 and is lowered after each failed check, with a 1 s
				// sleep between checks. The list gets up to 11 checks over about 10 s before the
				// update is abandoned.
				int timeStamp = 10; // 每秒检查一次,最多10次
				while (true) { // 持续等待当前界面联系人数据加载完毕
					if(mIsGetDataSuccess && adapter != null){
						for (Member mem : tempMembers) {
							if (mem instanceof DetailMemberInfo) {
								DetailMemberInfo detailMem = (DetailMemberInfo) mem;
								if (stateMap.containsKey(detailMem.getId())) {
									String[] infoPlayCard = stateMap.get(detailMem.getId());
									// Only arrays of exactly six entries are applied, in order:
									// state, last time, longitude, latitude, address, status name.
									if (infoPlayCard != null && infoPlayCard.length == 6) {
										detailMem.setPlayCardState(infoPlayCard[0]);
										detailMem.setLastTime(infoPlayCard[1]);
										detailMem.setLastLongitude(infoPlayCard[2]);
										detailMem.setLastLatitude(infoPlayCard[3]);
										detailMem.setLastAddress(infoPlayCard[4]);
										detailMem.setPlayCardStatusname(infoPlayCard[5]);
									}
								}else {
									detailMem.setPlayCardState(PLAY_CARD_OUT);
								}
								// Remarks are keyed by relation id, not by member id.
								if (remarkMap.containsKey(detailMem.getRelationId())) {
									detailMem.setRemark(remarkMap.get(detailMem.getRelationId()));
								}
							}
						}
						break;
					} else {
						if (timeStamp <= 0) { // 超时未加载完成，则放弃更新状态
							// Returning null tells refresh not to redraw the list.
							data = null;
							break;
						} else {
							timeStamp --;
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case 1012: // 加载分组联系人
			mIsGetDataSuccess = false;
			data = new Msg();
			// 联系人信息
			tempMembers.clear();
			tempMembers = MemberManager.getInstance(this).getMemberList(
					groupID, bookID);
			if (tempMembers == null)
				tempMembers = new ArrayList<Member>();
			String isModify = pre.getIsmodify();
			String loginPhone = pre.getLoginPhone();
			boolean isSystemBook = pre.getBookIsSystem();
			// Walks from the end so that removing an index does not skip the next element.
			for (int i = tempMembers.size() - 1; i >= 0; i--) {
				Member mem = tempMembers.get(i);
				// Hides a member only if it is not public, its phone is not the login phone, and
				// the book is not modifiable. In a system book, managers are hidden as well.
				if (!mem.isPublicForOther()
						&& !mem.getPhone().equals(loginPhone)
						&& !isModify.equalsIgnoreCase("True")) {
					// 不公开、非本人且无修改权限的联系人不显示
					tempMembers.remove(i);
				} else if (isSystemBook
						&& mem.getIsManager().equalsIgnoreCase("True")) {
					// 系统备份书中不显示管理员
					tempMembers.remove(i);
				}
			}
			data.setSuccess(true);
			data.setMsg("加载完成");
			break;
		}
		return data;
	}

	@Override
	protected void refresh(int what, Object param) {
		switch (what) {
		case Constants.MESSAGE_ID_GET_PLAY_CARD_STATE:
			// The state thread changed member objects in place, so a redraw is enough.
			if (param != null && adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 1012:
			// Set here, after the adapter holds tempMembers, so the state thread merges into items
			// that are on screen.
			mIsGetDataSuccess = true;
			mDialog.onlyEndLoadAnimation();
			if (tempMembers.size() > 0) {
				tvTotal.setText(tempMembers.size() + "位联系人");
			} else {
				tvTotal.setText("该分组没有联系人");
			}
			if (adapter == null) {
				adapter = new ContactListAdapter(ContactListActivity.this,
						tempMembers);
				lvContactList.setAdapter(adapter);
			} else {
				adapter.setData(tempMembers);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Member item = (Member) adapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent(this, DetailContactActivity.class);
			intent.putExtra("intent_bundle_key_single_member_item",item);
			startActivity(intent);
		}
	}

	/**
	 * 监听 返回事件
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nav_img_back:
			finish();
			break;
		}
	}

	/**
	 * 通讯录、分组、小组长管理中的修改、删除后发起的广播<br>
	 * 编辑联系人备注后发起的广播
	 */
	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// These four actions reload the members and then the clock-in state, since both
				// may have changed.
				if ("intent_filter_string_manage_contact"
						.equals(intent.getAction())
						|| "intent_filter_string_update_group"
								.equals(intent.getAction())
						|| "intent_filter_string_update_manager"
								.equals(intent.getAction())
						|| "intent_filter_string_delete_contact"
								.equals(intent.getAction())) {
					mDialog.startLoad();
					runLoadThread(1012, null);
					getPlayCardState();
				} else if ("intent_filter_string_after_edit_contact_remark"
						.equals(intent.getAction())) {
					// Remarks come back with the state call, so a remark edit only refetches the
					// state, and only once a list is shown.
					if (adapter != null && tempMembers.size() > 0) {
						getPlayCardState();
					} 
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		if (mContactReceiver != null) {
			unregisterReceiver(mContactReceiver);
		}
		super.onDestroy();
	}
}

/*
 * Shows the groups of the current phone book with their member counts and opens the contact list
 * of a tapped group. initData queues MESSAGE_ID_LOAD_GROUPS, and the receiver queues it again on
 * the update-group or manage-contact broadcast. loadData queries the groups, fills each group's
 * count and leaves the list in loadedGroups. refresh then moves that list into tempGroups behind a
 * new adapter. The edit button leading to GroupManageActivity appears only when the stored
 * isModify flag is "True", and the receiver registered in initView is removed in onDestroy.
 */
package com.talrivex.dongben.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.GroupManageActivity;
import com.talrivex.dongben.adapter.GroupListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能名:组织架构
 * 
 * 模块名:我的电话本->组织架构
 */

public class GroupListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;
	private ListView lvGroupList = null;
	private Preferences pre = null;

	/**
	 * Backs the shown adapter; onItemClick indexes it by list position, so it must be the same
	 * list the adapter holds.
	 */
	private List<Group> tempGroups = new ArrayList<Group>();
	/**
	 * Volatile because loadData writes it and refresh reads it on the next step.
	 */
	private volatile List<Group> loadedGroups = null;
	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				if ("intent_filter_string_update_group"
						.equals(intent.getAction())
						|| "intent_filter_string_manage_contact"
								.equals(intent.getAction())) {
					mDialog.startLoad();
					runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
				}
			}
		}
	};

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_grouplist);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		lvGroupList = (ListView) findViewById(R.id.lvGroupList);
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_update_group");
		filter.addAction("intent_filter_string_manage_contact");
		registerReceiver(mContactReceiver, filter);
	}

	@Override
	protected void initData() {

		// 设置页面
		navLeft.setOnClickListener(this);
		navTitle.setText("组织架构");
		String idEdit = new Preferences(this).getIsmodify();
		// Any case of "True" enables editing; otherwise the button is hidden and gets no listener.
		if (idEdit.equalsIgnoreCase("True")) {
			navFinish.setText("编辑");
			navFinish.setOnClickListener(this);
		} else {
			navFinish.setVisibility(View.GONE);
		}

		lvGroupList.setOnItemClickListener(this);

		// Must be set before the load is queued, since loadData reads the book id from this field.
		pre = new Preferences(this);

		// 启动线程加载数据
		mDialog.startLoad();
		runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);

	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Object data = null;
		Msg msg = new Msg();

		// 线程加载数据
		switch (messageId) {

		case Constants.MESSAGE_ID_LOAD_GROUPS:
			// A fresh query result is built here and swapped in on refresh; the shown list is not touched.
			List<Group> groups = GroupManager.getInstance(this).getGroup(
					this.pre.getBookId());
			MemberManager mm = MemberManager.getInstance(this);
			Preferences pre = new Preferences(GroupListActivity.this);
			String isModify = pre.getIsmodify();
			// Each group's count is computed with the isModify flag passed as a boolean, so the
			// same group can show different counts depending on that flag.
			for (Group group : groups) {
				int num = mm.getMemberCountByGroupId(group.getBookId(),
						group.getId(), isModify.equalsIgnoreCase("True"));
				group.setMemListNum(num);

			}
			loadedGroups = groups;
			msg.setSuccess(true);
			msg.setMsg("加载完成");
			data = msg;
			break;
		}
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		switch (messageId) {

		case Constants.MESSAGE_ID_LOAD_GROUPS:
			mDialog.onlyEndLoadAnimation();
			// The whole list is swapped and a new adapter built, rather than changing the list the
			// old adapter holds.
			tempGroups = loadedGroups;
			GroupListAdapter adapter = new GroupListAdapter(GroupListActivity.this, tempGroups);
			lvGroupList.setAdapter(adapter);
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nav_img_back:
			GroupListActivity.this.finish();
			break;
		case R.id.nav_img_finish:
			Intent intent = new Intent(GroupListActivity.this,
					GroupManageActivity.class);
			startActivity(intent);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Intent intent = new Intent(GroupListActivity.this,
				ContactListActivity.class);
		// The tapped position picks the group whose book id, id and name are passed to
		// ContactListActivity.
		intent.putExtra("bookID", tempGroups.get(arg2).getBookId());
		intent.putExtra("groupID", tempGroups.get(arg2).getId());
		intent.putExtra("groupName", tempGroups.get(arg2).getName());
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		// The receiver from initView is released here so broadcasts stop reaching a destroyed
		// page.
		if (mContactReceiver != null) {
			unregisterReceiver(mContactReceiver);
		}
		super.onDestroy();
	}
}

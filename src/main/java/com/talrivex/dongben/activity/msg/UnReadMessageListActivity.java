/*
 * Shows the members who have not yet read a given notice. initView takes the Notice, the from_who
 * extra and the stored book name, then init wires the back button, starts the loading dialog and
 * requests load id 1033. loadData fetches the unread list for the notice through NoticeManager
 * using the saved token. refresh then fills the list with a head count or shows an all-read
 * message, and ends the dialog with the result text.
 */
package com.talrivex.dongben.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.UnReadMessageListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.NoticeManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public class UnReadMessageListActivity extends BaseActivity implements View.OnClickListener {

	private Notice mNotice = null;

	private List<Member> list;
	private ListView listview;
	private UnReadMessageListAdapter mAdapter;
	private RelativeLayout mLayout = null;
	private TextView tvCount = null;
	/**
	 * Book name from Preferences and sender tag from the intent; both are handed to the adapter
	 * through setInfo once data arrives.
	 */
	private String mCompanyNameString = null;
	private String fromWho = null;
	@Override
	public void initView() {
		setContentView(R.layout.activity_unread_message_list);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			mNotice = (Notice) bundle.getSerializable("notification_entity");
			mCompanyNameString = new Preferences(this).getBookName();
			fromWho = bundle.getString("from_who");
		}
		init();
	}

	/**
	 * Left empty because initView already reads the extras and starts the load.
	 */
	@Override
	protected void initData() {

	}

	private void init() {
		TextView iv_back = (TextView) findViewById(R.id.nav_img_back);
		TextView tv_title = (TextView) findViewById(R.id.nav_txt_title);
		TextView navFinish = (TextView) findViewById(R.id.nav_img_finish);
		listview = (ListView) findViewById(R.id.lv_container);
		mLayout = (RelativeLayout) findViewById(R.id.unread_message_layout);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tv_title.setText("未读者列表");

		iv_back.setOnClickListener(this);
		mDialog.startLoad();
		runLoadThread(1033, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		// The same literal id is requested in init and handled in refresh; the three must stay in
		// step.
		case 1033:
			List<Member> list = new ArrayList<Member>();
			// Replaces the empty Msg with NoticeManager's result, so success flag, message text
			// and member list all come from that call.
			msg = NoticeManager.getUnReadList(new Preferences(this).getToken(), mNotice.getId());
			break;
		default:
			break;
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int messageId, Object params) {
		// A null result is treated as a network failure: the dialog ends with
		// NETWORK_IS_NOT_ENOUGH and no views change.
		if (params == null) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);
			}
			return;
		}
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1033:
			// On an unsuccessful result neither the list nor the empty view is touched; only the
			// dialog below reports msg.getMsg().
			if (msg.isSuccess()) {
				list = (List<Member>) msg.getData();
				if (list != null && list.size() > 0) {
					mAdapter = new UnReadMessageListAdapter(this, list);
					listview.setAdapter(mAdapter);
					mAdapter.setInfo(mCompanyNameString, fromWho);
					// Shows the unread head count, e.g. 4 members gives "共4人".
					tvCount.setText("共" + list.size() + "人");
					mLayout.setVisibility(View.VISIBLE);
				} else {
					mLayout.setVisibility(View.GONE);
					TextView tvNoReader = (TextView) findViewById(R.id.tv_no_reader);
					tvNoReader.setText("所有人都已读过这条动态");
					tvNoReader.setVisibility(View.VISIBLE);
				}
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(), null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			finish();
			break;
		default:
			break;
		}
	}
}

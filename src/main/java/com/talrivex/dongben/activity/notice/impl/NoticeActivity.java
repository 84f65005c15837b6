/*
 * Shows the notices that NoticeManager holds for the company id stored in Preferences, with a
 * placeholder image when there are none, and a button that opens SendGroupMsgActivity. init
 * inflates the layout, loads a first list, builds the single adapter over it and registers
 * NoGroupReceiver for the new.group.notice action. After that, onResume and the receiver both
 * reload the list and hand it to that same adapter through setList. The receiver stays registered
 * until onDestroy.
 */
package com.talrivex.dongben.activity.notice.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.adapter.HiChatAdapter;
import com.talrivex.dongben.entity.Chat;
import com.talrivex.dongben.manager.NoticeManager;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

//群消息界面
public class NoticeActivity extends ActivityImpl implements View.OnClickListener {
	private ListView listView;
	/**
	 * Each reload replaces this list rather than editing it, so setList must follow every
	 * assignment for the adapter to show the new list.
	 */
	private List<Chat> list;
	private NoticeManager noticemanager;
	private HiChatAdapter adapter;
	private Button send_msg;
	private NoGroupReceiver groupReceiver;
	private String groupId;
	
	private ImageView image;

	@Override
	protected void onResume() {
		super.onResume();
		// The company id is read again on every resume, so a change in Preferences shows up here;
		// this relies on noticemanager, image, adapter and send_msg already being set by init.
		groupId = new Preferences(this).getCompanyId();
		list = noticemanager.getNoticeMsg(groupId);
		if (list.size() == 0) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
		setList();
		// Only the exact string "false" hides the send button; any other value shows it.
		if(new Preferences(this).getIsModify().equals("false")){
			send_msg.setVisibility(View.GONE);
		}else{
			send_msg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_groupmessage);
		image=(ImageView) findViewById(R.id.image_groupmessage);
		noticemanager = NoticeManager.getInstance(this);
		groupId = new Preferences(this).getCompanyId();
		List<Chat> grouplist = noticemanager.getNoticeMsg(groupId);
		// A null result falls back to an empty list, so the adapter never gets null and the
		// placeholder image is shown.
		if (grouplist != null) {
			list = grouplist;
			if (list.size() == 0) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}

		}else{
			list=new ArrayList<Chat>();
			image.setVisibility(View.VISIBLE);
			
		}

		setViews();

		// 动态注册广播接收者
		groupReceiver = new NoGroupReceiver();
		IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
		filter.addAction("new.group.notice");// 注册一个广播
		registerReceiver(groupReceiver, filter);// 注册BroadcastReceiver
	}

	private void setViews() {
		listView = (ListView) findViewById(R.id.gpmsglistview);
		adapter = new HiChatAdapter(this, list);
		listView.setAdapter(adapter);
		listView.smoothScrollToPosition(0);

		send_msg = (Button) findViewById(R.id.groupmsgsend);
		send_msg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == send_msg) {
			// 发送消息
			Intent intent = new Intent();
			intent.setClass(NoticeActivity.this, SendGroupMsgActivity.class);
			startActivity(intent);
		}

	}

	// 接收到消息更新list
	public class NoGroupReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("new.group.notice")) {
				final Bundle bundle = intent.getExtras();
				// The reload uses the id in the broadcast's chat_group_id extra, not the company
				// id from Preferences.
				String companyId=bundle.getString("chat_group_id");
				list = noticemanager.getNoticeMsg(companyId);
				if (list.size() != 0) {
					image.setVisibility(View.GONE);
				} else{
					image.setVisibility(View.VISIBLE);
				}
				setList();
			}
		}
	}

	private void setList() {
		adapter.setList(list);
		listView.smoothScrollToPosition(0);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init; the receiver must stay registered no
		// longer than the activity lives.
		unregisterReceiver(groupReceiver);
		super.onDestroy();
	}

}

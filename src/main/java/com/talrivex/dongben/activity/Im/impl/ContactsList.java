/*
 * Keeps the recent-conversation table current. init loads its rows and registers a "new.msg"
 * receiver that stays until onDestroy, so incoming messages are stored even while ChatActivity is
 * in front. ChatActivity only displays those messages, so saveChat here is the shared write path;
 * ChatActivity also calls it for its own sent messages. saveChat writes the message first, then
 * either creates the conversation row or updates it.
 */
package com.talrivex.dongben.activity.Im.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.adapter.ImAdapter;
import com.talrivex.dongben.application.ApplicationData;
import com.talrivex.dongben.entity.Chat;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.ImEmpManager;
import com.talrivex.dongben.manager.IminfoManager;

import java.util.List;

/**
 * 最近联系人（MasterActivity 的第一个标签页）：列出 imemp 表中的会话。收到个人消息（"new.msg"）时
 * 把它存入 iminfo 并更新 imemp（正在聊天的人不计未读），点击一行进入 ChatActivity。
 */
public class ContactsList extends ActivityImpl implements OnItemClickListener {
	private ListView listView;
	private ImAdapter adapter;
	private ImEmpManager imEmpManager;
	private NewMsgReceiver msgReceiver;

	@Override
	public void init() {
		setContentView(R.layout.activity_contacts_list);
		imEmpManager = ImEmpManager.getInstance(this);
		listView = (ListView) findViewById(R.id.imlistview);
		adapter = new ImAdapter(this, imEmpManager.getImtable());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		msgReceiver = new NewMsgReceiver();
		registerReceiver(msgReceiver, new IntentFilter("new.msg"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The table is reloaded on every return, because ChatActivity may have changed rows while
		// this screen was hidden.
		adapter.updateListView(imEmpManager.getImtable());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's Chat is converted into the Item that ChatActivity expects under "item", with
		// the numeric id turned into a string.
		Chat chat = (Chat) adapter.getItem(position);
		Item item = new Item();
		item.setId(String.valueOf(chat.getId()));
		item.setName(chat.getName());
		Intent intent = new Intent(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 保存一条聊天记录，并更新与 partner 的最近会话（未读数加 unread）
	 */
	static void saveChat(Context context, Chat chat, String partner, int unread) {
		IminfoManager.getInstance(context).saveIminfo(chat);
		ImEmpManager manager = ImEmpManager.getInstance(context);
		String id = String.valueOf(chat.getId());
		// An empty result means this is the first message with this id, so a row is created rather
		// than updated.
		List<Chat> old = manager.getImepo(id);
		if (old.size() == 0) {
			Chat entry = new Chat();
			entry.setId(chat.getId());
			entry.setName(partner);
			entry.setMsg(chat.getMsg());
			entry.setDate(chat.getDate());
			// A new row starts at unread. For example, the first incoming message while its chat
			// is closed gives 1.
			entry.setNewMsgTotal(unread);
			manager.saveImpeo(entry);
		} else {
			// The row's first entry's count is increased by unread. For example, a stored 3 plus 1
			// passes "4", and passing 0 keeps the count.
			manager.updateMsg(id, chat, String.valueOf(old.get(0).getNewMsgTotal() + unread));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	public class NewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Chat chat = (Chat) intent.getSerializableExtra("chat_info");
			String id = String.valueOf(chat.getId());
			// Unread is 0 only when ChatActivity is in front for this same id; otherwise it is 1.
			// The partner name is taken from the message itself.
			saveChat(ContactsList.this, chat, chat.getName(), id.equals(ApplicationData.id) ? 0 : 1);
			adapter.updateListView(imEmpManager.getImtable());
		}
	}
}

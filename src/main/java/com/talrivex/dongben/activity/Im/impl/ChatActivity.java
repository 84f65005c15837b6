/*
 * Runs one conversation. init loads the stored history for the contact into the list that show()
 * later appends to, and registers a receiver that lives until onDestroy. Sending only queues a
 * Task for MainService and clears the box. The message is stored and shown only when the
 * "sendsuccess" broadcast arrives, so a send that never gets that broadcast never appears.
 * onResume and onPause set and clear the shared ApplicationData.id, which ContactsList reads to
 * decide whether an incoming message counts as unread.
 */
package com.talrivex.dongben.activity.Im.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.adapter.HiChatAdapter;
import com.talrivex.dongben.application.ApplicationData;
import com.talrivex.dongben.entity.Chat;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.entity.Message;
import com.talrivex.dongben.entity.Task;
import com.talrivex.dongben.manager.ImEmpManager;
import com.talrivex.dongben.manager.IminfoManager;
import com.talrivex.dongben.service.impl.MainService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 与一位联系人（extra "item"）聊天：显示 iminfo 中的记录，经 MainService 发送（Task 1）。打开期间
 * ApplicationData.id 是对方的 id，服务器回执（"sendsuccess"）时保存自己发出的消息，对方的新消息
 * （"new.msg"）直接显示。
 */
public class ChatActivity extends ActivityImpl implements View.OnClickListener {
	private Item item;
	private ListView listView;
	private EditText etMsg;
	private Button btSend;
	private ImageView ivBack;
	private List<Chat> list;
	private HiChatAdapter adapter;
	private ChatReceiver chatReceiver;

	@Override
	public void init() {
		setContentView(R.layout.activity_chat);
		// The "item" extra must be present, because every later step reads its id and name.
		item = (Item) getIntent().getSerializableExtra("item");
		((TextView) findViewById(R.id.chat_title)).setText(item.getName());
		listView = (ListView) findViewById(R.id.chat_listview);
		// This list object is shared with show(), which appends to it and hands the same object
		// back to the adapter.
		list = IminfoManager.getInstance(this).getperIminfo(item.getId());
		adapter = new HiChatAdapter(this, list);
		listView.setAdapter(adapter);
		etMsg = (EditText) findViewById(R.id.chat_et_msg);
		btSend = (Button) findViewById(R.id.chat_send);
		btSend.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.chat_back);
		ivBack.setOnClickListener(this);
		chatReceiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter("sendsuccess");
		filter.addAction("new.msg");
		// The receiver is registered here and unregistered only in onDestroy, so it keeps
		// receiving while the screen is hidden.
		registerReceiver(chatReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this id is set, ContactsList saves incoming messages from this contact with 0
		// unread instead of 1.
		ApplicationData.id = item.getId();
		ImEmpManager.getInstance(this).updatenewtatol(item.getId());
	}

	@Override
	protected void onPause() {
		// The id is cleared before super.onPause, so messages that arrive while the chat is hidden
		// count as unread again.
		ApplicationData.id = null;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		} else if (v == btSend) {
			String text = etMsg.getText().toString().trim();
			// Trimming first means that whitespace-only input is rejected as empty too.
			if ("".equals(text)) {
				Toast.makeText(this, "发送消息为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			Message msg = new Message();
			msg.setTarget(item.getId());
			msg.setText(text);
			// Task type 1 hands the Message to MainService. Nothing is saved or shown until
			// "sendsuccess" comes back.
			Task task = new Task(1);
			task.setObj(msg);
			MainService.addTask(task);
			etMsg.setText("");
		}
	}

	private void show(Chat chat) {
		list.add(chat);
		adapter.setList(list);
		// Selecting the last index scrolls to the newest message. For example, with 12 messages it
		// selects row 11.
		listView.setSelection(list.size() - 1);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(chatReceiver);
		super.onDestroy();
	}

	public class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("sendsuccess".equals(intent.getAction())) {
				Chat chat = new Chat();
				// Own messages are stored under the partner's id, so both directions share one
				// conversation key. The id must parse as an integer.
				chat.setId(Integer.parseInt(item.getId()));
				chat.setName("我");
				chat.setMsg(intent.getStringExtra("msg"));
				chat.setDate(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
				// sendType 0 marks the message as one of ours, and the unread count passed to
				// saveChat is 0.
				chat.setSendType(0);
				ContactsList.saveChat(ChatActivity.this, chat, item.getName(), 0);
				show(chat);
			} else {
				Chat chat = (Chat) intent.getSerializableExtra("chat_info");
				// The id is compared as a string, so messages from other contacts are ignored here
				// and left to ContactsList to store.
				if (String.valueOf(chat.getId()).equals(item.getId())) {
					show(chat);
				}
			}
		}
	}
}

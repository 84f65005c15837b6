/*
 * Lets the user type a message for the company group, send it in the background and wait for a
 * broadcast that confirms it. A tap on send checks the connection and a non-blank text, then
 * disables the button. It then wraps the text and the company id from Preferences in a Message on
 * a Task, queues it with MainService.addTask and shows a progress dialog. GroupSendReceiver,
 * registered in onCreate for new.group.send and unregistered in onDestroy, closes the dialog,
 * re-enables the button, shows a toast and finishes the screen.
 */
package com.talrivex.dongben.activity.notice.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Message;
import com.talrivex.dongben.entity.Task;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.service.impl.MainService;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.CustomProgressDialog;

public class SendGroupMsgActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private Button bt_send;
	private EditText etmsg;
	private String  companyId;
	private CustomProgressDialog prodialog;
	private CustomProgressDialog progressdialog;
	private GroupSendReceiver groupSendReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Slide-in animation on entry; both exit paths, the back key and the back image, play the
		// matching slide-right pair.
		overridePendingTransition(R.anim.translate_to_left,R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_reseale);
		progressdialog=new CustomProgressDialog(this,R.style.progress_dialog);
		companyId =new Preferences(this).getCompanyId();
		// 初始化控件
		init();		// 动态注册广播接收者
		groupSendReceiver = new GroupSendReceiver();
		IntentFilter filter1 = new IntentFilter();// 创建IntentFilter对象
		filter1.addAction("new.group.send");// 注册一个广播
		registerReceiver(groupSendReceiver, filter1);// 注册BroadcastReceiver
	}

	// 初始化方法
	public void init() {
		prodialog=new CustomProgressDialog(this,R.style.progress_dialog);
		etmsg = (EditText) findViewById(R.id.resealetmsg);
		bt_send = (Button) findViewById(R.id.resealgsend);
		bt_send.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.resealback);
		iv_back.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
	}
	@Override
	public void onClick(View v) {
		if (v == iv_back) {
			finish();
			overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
			
		}
		if (v == bt_send) {
			if (!ConnectionUtil.isConnection(this)) {

				Toast.makeText(this, "网络异常!", 1000).show();

			} else {				
				// The text is trimmed first, so input made only of spaces counts as empty and
				// nothing is queued.
				if ("".equals(etmsg.getText().toString().trim())) {
					Toast.makeText(SendGroupMsgActivity.this, "发送消息为空！", 1000).show();
				} else {
					// Blocks further taps while the task is pending so one message is not queued
					// twice; only GroupSendReceiver makes the button clickable again.
					bt_send.setClickable(false);
					Task task = new Task(4);
					Message msg = new Message();
					msg.setGroupId(companyId);
					msg.setText(etmsg.getText().toString().trim());
					Log.i("群组消息", etmsg.getText().toString().trim());
					// The Message travels as the task's object; the group id set on it is the
					// company id read from Preferences in onCreate.
					task.setObj(msg);
					MainService.addTask(task);

					if (progressdialog != null) {

						progressdialog.show();
					}

				}
			}
		}

	}
	
	public class GroupSendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any new.group.send broadcast ends the wait, whatever extras it carries.
			if (intent.getAction().equals("new.group.send")) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				bt_send.setClickable(true);
				Toast.makeText(SendGroupMsgActivity.this, "发送成功", 1000).show();
				finish();			
			}
		}
	}



	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(groupSendReceiver);
		super.onDestroy();
	}


}

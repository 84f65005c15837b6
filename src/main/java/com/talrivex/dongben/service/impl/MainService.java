/*
 * Runs a background chat service: a worker thread takes Task objects off a shared static queue and
 * acts on each one by its status code. Status 0 connects ChatService with the stored token, and 1
 * and 4 send a personal or group text. Status 2 turns a received Message into broadcasts and,
 * depending on which activity is in front, a status-bar notification, while 3 is only logged. Any
 * code can queue work through the static addTask, and onDestroy stops the loop by clearing flag
 * and interrupting the blocked thread.
 */
package com.talrivex.dongben.service.impl;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.impl.MasterActivity;
import com.talrivex.dongben.application.ApplicationData;
import com.talrivex.dongben.entity.Chat;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.entity.Message;
import com.talrivex.dongben.entity.Task;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.network.ChatService;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MainService extends Service implements Runnable {
	private     NotificationManager mNotificationManager;
	private static String TAG = "MainService";
	private boolean flag; 
	private Chat chat;
	private Thread thread;
	private EmpManager emp;//整个员工通讯录
	
	private String token;
	
	private ChatService chatService;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		init();
	}

	private void init() {
		flag = true;
		emp = EmpManager.getInstance(this);
		// The thread starts before token and chatService are set, but it blocks in take() until
		// the Task(0) queued last, so the connect step sees both.
		thread = new Thread(this);
		thread.start();
		token = new Preferences(this).getToken();
		chatService = new ChatService();
		addTask(new Task(0));
		Log.v(TAG, "service init");
	}

	/**
	 * Static, so addTask works without a service instance, and tasks queued before the service
	 * starts wait for the loop. put blocks once 1024 tasks are waiting.
	 */
	protected static BlockingQueue<Task> list = new ArrayBlockingQueue<Task>(
			1024);

	@Override
	public void run() {
		while (flag) {
			Task t = null;
			Log.v(TAG, "循环启动");
			try {
				// take() blocks while the queue is empty. An interrupt from onDestroy lands here
				// and leaves t null, and the loop then exits because flag is already false.
				t = get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (t != null) {
				switch (t.getStatus()) {
				case 0:
					Log.v(TAG, "连接");
					chatService.connect(token);
					break;
				//链接后接收 消息
				case 2:
					Log.v(TAG, "接受消息" + ((Message) t.getObj()).getText());
					 System.out.println("接收到的离线消息++"+((Message) t.getObj()).getText());
					Message msager = (Message) t.getObj();
					if(msager!=null){
					
					// A message whose target equals ApplicationData.id is reported back as a
					// sendsuccess broadcast carrying its text.
					if(!StringUtil.isStringEmpty(msager.getTarget())){
						if (msager.getTarget().equals(ApplicationData.id)) {
							Intent intent = new Intent();
							intent.setAction("sendsuccess");
							intent.putExtra("msg", msager.getText());
							MainService.this.sendBroadcast(intent);
						}
					}
					// The three fromId/groupId checks do not overlap. Empty groupId with a fromId
					// is a personal message, and both set is a public group message. A groupId
					// alone only broadcasts new.group.send with no extras.
					if(!StringUtil.isStringEmpty(msager.getFromId())&&StringUtil.isStringEmpty(msager.getGroupId())){//个人和群组聊天中
						Log.v(TAG, "msager.getFromId()"+msager.getFromId());
						List<Item> list = emp.getPerSonIdinfo(msager.getFromId());
						chat = new Chat();
						System.out.println("list"+list.size());
						// A sender not found by getPerSonIdinfo gets no chat broadcast and no
						// notification.
						if(list.size()>0){
							String name = list.get(0).getName();
							SimpleDateFormat df = new SimpleDateFormat(
									"MM-dd HH:mm");
							// fromId must parse as an int, since parseInt throws
							// NumberFormatException otherwise.
							chat.setId(Integer.parseInt(msager.getFromId()));
							chat.setName(name);
							chat.setDate(df.format(new Date()));
							chat.setSendType(1);
							chat.setMsg(msager.getText());
							Intent intent = new Intent();
							intent.setAction("new.msg");
							Bundle bundle = new Bundle();
							bundle.putSerializable("chat_info",chat);
							intent.putExtras(bundle);
							MainService.this.sendBroadcast(intent);
							Log.v(TAG, "msager.getFromId() new.msg");
							ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
							  ComponentName cn = am.getRunningTasks(1).get(0).topActivity; 
							  // getRunningTasks(1) gives only the front task. The notification is
							  // skipped while the main screen or the chat screen is in front.
							  if (!cn.getClassName().equals("com.talrivex.dongben.activity.main.impl.MasterActivity")&&!cn.getClassName().equals("com.talrivex.dongben.activity.Im.impl.ChatActivity")) { 
							    sendNotification(msager.getText());
							   
							  }else{
								  	Log.v(TAG, "此程序正在占有界面不推送通知");
							   }	
							Log.v(TAG, "msager.getFromId() ok");
						}
						
					}
					if(!StringUtil.isStringEmpty(msager.getGroupId())&&!StringUtil.isStringEmpty(msager.getFromId())){//公共群发消息的接收
						SimpleDateFormat df = new SimpleDateFormat(
								"MM-dd HH:mm");
						List<Item> list = emp.getPerSonIdinfo(msager.getFromId());
					
						chat = new Chat();
						if(list.size()==0){
							List<Item> grouplist = emp.getManagerinfo(msager.getGroupId());
							// If no person matches fromId, the group's first manager name is used
							// instead, with a missing manager or null name shown as blank.
							String s = grouplist.size()==0||grouplist.get(0).getName()==null?"":grouplist.get(0).getName();
							chat.setGroupId(msager.getGroupId());
							chat.setDate(df.format(new Date()));
							chat.setMsg(msager.getText());
							chat.setName(s);
						}else{
							chat.setGroupId(msager.getGroupId());
							chat.setDate(df.format(new Date()));
							chat.setMsg(msager.getText());
							chat.setName(list.get(0).getName());
						}
						
						Intent intent = new Intent();
						intent.setAction("new.group");
						Bundle b = new Bundle();
						b.putSerializable("chat_group",chat);
						intent.putExtras(b);
						sendBroadcast(intent);
						
						  ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
						  ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
					      
					      // Example: with MasterActivity in front, a message for the stored
					      // company id raises no notification, but one for any other group still
					      // does.
					      if(!cn.getClassName().equals("com.talrivex.dongben.activity.main.impl.MasterActivity")||!new Preferences(this).getCompanyId().equals(msager.getGroupId())){//当前界面不是主界面或消息不属于本公司群组时推送通知
					    	  sendNotification(msager.getText());
					     }
					}
						if(!StringUtil.isStringEmpty(msager.getGroupId())&&StringUtil.isStringEmpty(msager.getFromId())){////个人群发消息的接收
								Intent intent = new Intent();
								intent.setAction("new.group.send");
								sendBroadcast(intent);
						}
						
					}
					break;
				// 发送消息
				case 1:
					try {
						Message msg = (Message) t.getObj();
						Log.v(TAG, "发送消息" + msg.getText());
						String sendTxt = "&target=" + msg.getTarget()
								+ "&text=" + msg.getText();
						// The payload is a query-style string passed to send with 60002, so target
						// 7 and text hi give &target=7&text=hi. Any exception, a failed cast
						// included, shows the failure toast instead of ending the loop.
						if(chatService.s.isConnected()){
							chatService.send(60002, sendTxt.getBytes());
						}else{
							showToast("没有连接，发送失败！");
						}
	
					} catch (Exception e) {
						showToast("发送失败！");
					}
					break;
				case 3:
					Log.v(TAG, "Activity不存在,推送消息");
					break;
				case 4:
					Log.v(TAG, "发送群组消息");
					try {
						Message msg = (Message) t.getObj();
						Log.v(TAG, "发送群组消息" + msg.getText());
						// Same path as status 1 but keyed by groupid: group 12 with text hi sends
						// &groupid=12&text=hi. Failures are also logged with their stack trace.
						String sendStr = "&groupid=" + msg.getGroupId()
								+ "&text=" + msg.getText();
						if(chatService.s.isConnected()){
							chatService.send(60002, sendStr.getBytes());
						}else{
							showToast("没有连接，发送失败！");
						}
					} catch (Exception e) {
						Log.e(TAG, "发送群组消息失败", e);
						showToast("发送失败！");
					}
					break;
				}
			
			}
		}
	}

	private void showToast(final String text) {
		// run() executes on the worker thread, which never prepares a Looper, so the toast is
		// posted to the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainService.this, text, 1000).show();
			}
		});
	}

	public void sendNotification(String pushStr){
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager)getSystemService(ns);   
		int icon = R.drawable.notifications;
		CharSequence tickerText = pushStr;
		long when = System.currentTimeMillis();
		// This Notification is replaced below by the Builder result; only its icon, ticker and
		// time values carry over.
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Context context = getApplicationContext();
		// The unread count is kept in Preferences: a stored 2 gives a title counting 3 and saves
		// 3, so each notification raises it by one.
		int newMsgNum = new Preferences(this).getNewMsgNum();
		newMsgNum++;
		CharSequence contentTitle = "您接受到"+newMsgNum+"条新消息";
		CharSequence contentText = pushStr;
		Intent notificationIntent = new Intent(this, MasterActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).build();
		// sum never changes, so every notification uses id 1 and replaces the previous one.
		// Tapping it opens MasterActivity, and auto-cancel then clears it.
		mNotificationManager.notify(sum, notification);
		new Preferences(this).setNewMsgNum(newMsgNum);
	}
	@Override
	public void onDestroy() {
		// Stops the chat's reconnect first: the "false" below makes the server close the socket.
		chatService.flag = false;
		try {
			chatService.send(60002, "false".getBytes());
		} catch (Exception e) {
			Toast.makeText(this, "服务器连接失败", 1000).show();
		}
		// Clearing flag before the interrupt makes the loop exit rather than wait for another
		// task.
		flag = false;
		thread.interrupt();
		super.onDestroy();
	}
	
	public Task get() throws InterruptedException {
		Log.v(TAG, "get task");
		return list.take();
	}

	/**
	 * put waits for space when the queue is full. An interrupt during that wait drops the task
	 * after printing the trace.
	 */
	public static void addTask(Task task) {
		try {
			Log.v(TAG, "add task status = " + task.getStatus());
			list.put(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private int sum=1;

}

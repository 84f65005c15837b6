/*
 * Handles callbacks from the Tencent XG push service and turns custom push payloads into system
 * notifications. onTextMessage parses the payload's JSON, picks a notice, wages or remind branch
 * by key, and queues a Runnable on one static single-thread executor, so pushes are processed one
 * at a time in arrival order. Each Runnable reads the saved token, fetches data through a manager
 * class, sends an app broadcast and posts an Object array to mHandler, whose handleMessage builds
 * the Intent and calls notification. The registration, tag and click callbacks only log a status
 * text and pass it to show.
 */
package com.talrivex.dongben.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.msg.MessageDetailActivity;
import com.talrivex.dongben.activity.remind.RemindDetailActivity;
import com.talrivex.dongben.activity.wages.WagesDetailActivity;
import com.talrivex.dongben.component.manager.NoticeManager;
import com.talrivex.dongben.component.manager.RemindManager;
import com.talrivex.dongben.component.manager.UserAmountManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.entity.WagesDetail;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TPush推送服务Receiver。
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	/**
	 * These what codes tie each Runnable to its branch in mHandler; objects[0] holds the entity,
	 * objects[1] the Context and, for wages only, objects[2] the tip text.
	 */
	private static final int message_id_push_notice = 3000;
	private static final int message_id_push_wages = 3001;
	private static final int message_id_push_remind = 3002;
	/**
	 * Static and seeded once, it supplies both the PendingIntent request code and the notification
	 * id in notification(), so successive notifications normally get distinct ids and do not
	 * replace one another.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private NotificationManager notificationManager;
	/**
	 * One worker thread is shared by every receiver instance, so a fetch that blocks delays all
	 * later pushes.
	 */
	private static ExecutorService mThreadPool = Executors
			.newSingleThreadExecutor();

	/**
	 * Called when a notification is shown/displayed.
	 * 
	 * @param context
	 *            应用的上下文
	 * @param notifiShowedRlt
	 *            通知被展示之后的回调结果，通知相关信息请参考XGPushShowedResult
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {

	}

	private void show(Context context, String text) {

	}

	/**
	 * 
	 * 弹出通知
	 */
	private void notification(Context context, Intent intent, String tips) {
		// Builds a notification with lights, sound and vibration that clears itself when tapped
		// and opens the given intent.
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.img_login_logo;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		// FLAG_ACTIVITY_NEW_TASK is set because the Context here is not an Activity; the other
		// flags reuse an existing instance of the target screen and keep it out of recents and the
		// back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A random request code keeps each PendingIntent separate; with a fixed code,
		// FLAG_UPDATE_CURRENT would overwrite the extras of earlier pending notifications with the
		// newest ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "动本", tips, contentIntent);
		notificationManager.notify(random.nextInt(), notification);
	}

	/**
	 * Called when a message is unregistered
	 * 
	 * @param context
	 *            应用Context
	 * @param code
	 *            反注册结果返回值: 0 注册成功 其他值：注册失败
	 */
	@Override
	public void onUnregisterResult(Context context, int code) {
		if (context == null) {
			return;
		}
		String text = "";
		// Success is reported only when code equals XGPushBaseReceiver.SUCCESS; any other value is
		// logged as a failure along with the code.
		if (code == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + code;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	/**
	 * Called when a message is tagged. Gives information about a success or
	 * failure of a tag operation order to the tag management server side.
	 * 
	 * @param context
	 *            Application context
	 * @param errorCode
	 *            0表示成功其他值表示失败
	 * @param tagName
	 *            Tag that was specified by client upon registration request
	 *            手机客户端发来的设置的Tag
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		// 处理tag的回调信息。
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	/**
	 * Called when a tag is removed. Gives information about a success or
	 * failure of a tag deletion ordered from a client side to the tag
	 * management server.
	 * 
	 * @param context
	 *            Application context
	 * @param errorCode
	 *            0表示成功其他值表示失败
	 * @param tagName
	 *            Tag that was specified by client upon registration request
	 *            手机客户端发来的设置的Tag
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	/**
	 * Called when a notification is tapped.
	 * 
	 * @param context
	 *            Application context
	 * @param message
	 *            Notification that was received and tapped by the user
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = null;
		// text stays null when the action type is neither clicked nor deleted.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Only the "key" entry of the custom JSON is read, and it is only logged; malformed JSON
		// is caught and printed so the click callback still finishes.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d(LogTag, text);
		show(context, text);
	}

	/**
	 * Called when the client registers or reregisters successfully. Returning
	 * device token and message are contained in the response
	 * parameter.注册成功调用
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码，0表示注册成功
	 * @param message
	 *            注册结果
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	/**
	 * Called when a message arrives, either sent from an individual device or
	 * as a part of a campaign initiated from the server side.
	 * 
	 * @param context
	 *            应用Context
	 * @param message
	 *            推送的消息
	 */
	@SuppressWarnings("unused")
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取消息内容
		try {
			// A null message throws here and, like any JSON or lookup error below, is caught at
			// the end, so a bad payload is dropped after its stack trace is printed.
			String messageStr = message.getCustomContent();
			if (StringUtil.isStringEmpty(messageStr)) {
				return;
			}
			JSONObject object = new JSONObject(messageStr);
			// Keys are tested in the order notice_id, wages_id, remind_id; a payload carrying
			// several keys is handled only by the first matching branch, and a payload with none
			// of them is ignored.
			if (object.has("notice_id")) {
				String idString = object.getString("notice_id");
				// Notices already recorded in the local database are skipped, so a repeated push
				// for the same id produces no second notification.
				boolean hasExist = NoticeDbManager.getInstance(context)
						.hasNoticeRecord(idString);
				if (!hasExist) {
					runNoticePush(context, idString);
				}
			} else if (object.has("wages_id")) {
				// book_id, years and AlertStr are optional and default to empty strings; this
				// branch requires wages_id.
				String bookId = "";
				if (object.has("book_id")) {
					bookId = object.getString("book_id");
				}
				String wagesId = object.getString("wages_id");
				String year = "";
				if (object.has("years")) {
					year = object.getString("years");
				}
				String tips = "";
				if (object.has("AlertStr")) {
					tips = object.getString("AlertStr");
				}
				runWagesPush(context, bookId, wagesId, year, tips);
			} else if (object.has("remind_id")) {
				String idString = object.getString("remind_id");
				runRemindPush(context, idString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runNoticePush(Context context, String noticeId) {
		MyThread bookChangeThread = new MyThread(context, noticeId);
		mThreadPool.execute(bookChangeThread);
	}

	private void runWagesPush(Context context, String bookId, String wagesId,
			String year, String tips) {
		MyWagesThread thread = new MyWagesThread(context, bookId, wagesId,
				year, tips);
		mThreadPool.execute(thread);
	}

	private void runRemindPush(Context context, String noticeId) {
		MyRemindThread bookChangeThread = new MyRemindThread(context, noticeId);
		mThreadPool.execute(bookChangeThread);
	}

	/**
	 * Fetches reminders starting from the timestamp stored by getTimesPanOnRemind and notifies
	 * only for the one whose id equals the pushed id.
	 */
	private class MyRemindThread implements Runnable {
		private Context mContext = null;
		private String mNoticeId = "";

		public MyRemindThread(Context context, String noticeId) {
			mContext = context;
			mNoticeId = noticeId;
		}

		@Override
		public void run() {
			Preferences pre = new Preferences(mContext);
			String token = pre.getToken();
			// Without a saved token, nothing is fetched, broadcast or shown.
			if (!TextUtils.isEmpty(token)) {
				long startTimeStamp = pre.getTimesPanOnRemind();
				Msg msg = RemindManager.getNoticeList(mContext, token, ""
						+ startTimeStamp);
				if (msg.isSuccess()) {
					List<Notice> list = (List<Notice>) msg.getData();
					Notice notice = null;
					if (list != null) {
						for (Notice item : list) {
							if (item.getId().equals(mNoticeId)) {
								notice = item;
								break;
							}
						}
					}
					// Unlike the notice path, the broadcast and the notification happen only when
					// a reminder with the pushed id is in the fetched list.
					if (notice != null) {
						Intent intent = new Intent(
								"intent_filter_string_receive_remind");
						intent.putExtra("book_id", notice.getCompanyId());
						intent.putExtra("notice_text", notice.getContent());
						mContext.sendBroadcast(intent);
						Object[] objects = new Object[3];
						objects[0] = notice;
						objects[1] = mContext;
						Message message = new Message();
						message.obj = objects;
						message.what = message_id_push_remind;
						mHandler.sendMessage(message);
					}
				}
			}
		}
	}

	/**
	 * Fetches the notice history with "-1" as the start argument and looks up the pushed id in it.
	 */
	private class MyThread implements Runnable {
		private Context mContext = null;
		private String mNoticeId = "";

		public MyThread(Context context, String noticeId) {
			mContext = context;
			mNoticeId = noticeId;
		}

		@Override
		public void run() {
			Preferences pre = new Preferences(mContext);
			String token = pre.getToken();
			if (!TextUtils.isEmpty(token)) {
				Msg msg = NoticeManager.getNoticeHistoryList(mContext, token,
						"-1");
				if (msg.isSuccess()) {
					List<Notice> noticeList = (List<Notice>) msg.getData();
					String book_id = "0";
					String notice_text = "";
					Notice notice = null;
					// If no id matches, or the list is empty, book_id, notice_text and notice keep
					// "0", "" and null, and the handler then shows nothing.
					for (int i = 0; i < noticeList.size(); i++) {
						if (noticeList.get(i).getId().equals(mNoticeId)) {
							notice = noticeList.get(i);
							book_id = notice.getCompanyId();
							notice_text = notice.getContent();
							break;
						}
					}
					// The broadcast is sent after every successful fetch, even when no notice
					// matched.
					Intent intent = new Intent(
							"intent_filter_string_receive_notice");
					intent.putExtra("book_id", book_id);
					intent.putExtra("notice_text", notice_text);
					mContext.sendBroadcast(intent);
					Object[] objects = new Object[3];
					objects[0] = notice;
					objects[1] = mContext;
					Message message = new Message();
					message.obj = objects;
					message.what = message_id_push_notice;
					mHandler.sendMessage(message);

					return;
				}
			}
		}
	}
	
	
	

	/**
	 * Refreshes wage records for the pushed book and year through UserAmountManager, then reads
	 * the pushed wage entry from the local database.
	 */
	private class MyWagesThread implements Runnable {
		private Context mContext = null;
		private String mWagesId = "";
		private String mBookId = "";
		private String mYear = "";
		private String mTips = "";

		public MyWagesThread(Context context, String bookId, String wagesId,
				String year, String tips) {
			mContext = context;
			mBookId = bookId;
			mWagesId = wagesId;
			mYear = year;
			mTips = tips;
		}

		@Override
		public void run() {
			Preferences pre = new Preferences(mContext);
			String token = pre.getToken();
			if (!TextUtils.isEmpty(token)) {
				Msg msg = UserAmountManager.dealChaYiDataOnWagesRecord(mContext,
						token, mBookId, mYear);
				if (msg.isSuccess()) {
					Intent intent = new Intent(
							"intent_filter_string_receive_wages_push");
					mContext.sendBroadcast(intent);
					// The lookup runs only after a successful refresh; if no entry matches, wd is
					// null and the notification opens WagesDetailActivity without the
					// current_wages_info extra.
					WagesDetail wd = UserAmountDbManager.getInstance(mContext)
							.getWagesDeatilById(mBookId, mWagesId);
					Object[] objects = new Object[3];
					objects[0] = wd;
					objects[1] = mContext;
					objects[2] = mTips;
					Message message = new Message();
					message.obj = objects;
					message.what = message_id_push_wages;
					mHandler.sendMessage(message);

					return;
				}
			}
		}
	}

	/**
	 * The Handler is built without a Looper argument, so it binds to the Looper of the thread that
	 * creates the receiver, and notification runs there rather than on the executor thread.
	 */
	protected Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case message_id_push_notice:
				Object[] objects = (Object[]) msg.obj;
				Notice notice = (Notice) objects[0];
				Context context = (Context) objects[1];
				if (notice != null) {
					// Each null image field is replaced by the literal string "null" before the
					// notice is serialized into the Intent for MessageDetailActivity.
					if (notice.getImg1s() == null) {
						notice.setImg1s("null");
					}
					if (notice.getImg2s() == null) {
						notice.setImg2s("null");
					}
					if (notice.getImg3s() == null) {
						notice.setImg3s("null");
					}
					if (notice.getImg1() == null) {
						notice.setImg1("null");
					}
					if (notice.getImg2() == null) {
						notice.setImg2("null");
					}
					if (notice.getImg3() == null) {
						notice.setImg3("null");
					}
					Intent intent = new Intent(context,
							MessageDetailActivity.class);
					if (notice != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("notification_entity", notice);
						intent.putExtras(bundle);
					}
					notification(context, intent, "您有新动态需要阅读~");// 发推送
				}
				break;
			case message_id_push_wages:
				Object[] objWages = (Object[]) msg.obj;
				WagesDetail wd = (WagesDetail) objWages[0];
				Context cxt = (Context) objWages[1];
				String tips = (String) objWages[2];
				Intent intent = new Intent(cxt, WagesDetailActivity.class);
				// Unlike the notice and remind cases, the wages case notifies even when wd is
				// null, using the tip text from AlertStr, which may be empty.
				if (wd != null) {
					intent.putExtra("current_wages_info", wd);
				}
				notification(cxt, intent, tips);// 发推送
				break;
			case message_id_push_remind:
				Object[] objectsRemind = (Object[]) msg.obj;
				Notice remind = (Notice) objectsRemind[0];
				Context contextRemind = (Context) objectsRemind[1];
				if (remind != null) {
					Intent intentRemind = new Intent(contextRemind,
							RemindDetailActivity.class);
					if (remind != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("notification_entity", remind);
						intentRemind.putExtras(bundle);
					}
					notification(contextRemind, intentRemind, "您有新提醒需要阅读~");// 发推送
				}
				break;
			default:
				break;
			}
		}
	};
}

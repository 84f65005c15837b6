/*
 * Shows a caller-ID overlay for incoming calls from known members. Each broadcast builds a new set
 * of preferences, member manager, window manager and inflated view. If a token and login phone are
 * stored, the first broadcast that is not an outgoing call registers this instance's call-state
 * listener. On ringing, a worker thread looks the number up and posts the first match to the
 * handler, which fills the view and adds it as a top-of-screen window. The idle state, or a tap on
 * the view, posts a hide message that removes the window and clears the show flag stored in
 * preferences.
 */
package com.talrivex.dongben.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

public class MyPhoneReceiver extends BroadcastReceiver {

	/**
	 * 手机信息传递常量
	 */
	public static final String INTENT_BUNDLE_KEY_SHOW_PHONE_INFO = "intent_bundle_key_show_phone_info";

	/**
	 * 5000 ms
	 */
	public static final int TIMER_TIME = 5000;

	/**
	 * 隐藏来电信息
	 */
	public static final int MESSAGE_ID_HIDE_INFO = 2001;

	/**
	 * Sent by MyThread with a bundle holding the matched member, the show flag and the incoming
	 * number.
	 */
	public static final int MESSAGE_ID_SHOW_INFO = 2002;

	/**
	 * These fields are reassigned on every onReceive, but call events reach only the instance
	 * whose listener was registered first.
	 */
	private MemberManager mEmpManager = null;
	private Preferences mPreference = null;

	private WindowManager mWinManger = null;

	private View mView = null;

	/**
	 * The one call-state listener kept registered for the life of the process.
	 */
	private static PhoneStateListener sCallStateListener = null;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the receiver, so window
	 * changes happen there while the lookup runs on MyThread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MESSAGE_ID_HIDE_INFO:
				// Clearing the flag lets the next ringing state start a new lookup; it is cleared
				// even when no overlay was shown.
				mPreference.setShowImageFlag(false);
				// The parent check skips removeView for a view that was never added, which
				// WindowManager would reject.
				if (mView != null && mView.getParent() != null) {
					mWinManger.removeView(mView);
				}
				break;

			case MESSAGE_ID_SHOW_INFO:
				if (msg.getData() != null) {
					Member item = (Member) msg.getData().getSerializable(
							INTENT_BUNDLE_KEY_SHOW_PHONE_INFO);

					boolean isShow = msg.getData().getBoolean(
							"is_show_call_view");

					String incomingPhone = msg.getData().getString(
							"incoming_phone_num");
					// With no matching member nothing is shown, but the flag set on ringing stays
					// true until the idle state clears it.
					if (item != null && isShow) {
						TextView tvName = (TextView) mView
								.findViewById(R.id.re_ph_name);
						TextView tvPhone = (TextView) mView
								.findViewById(R.id.re_ph_phone);
						TextView tvPost = (TextView) mView
								.findViewById(R.id.re_ph_post);
						tvName.setText(item.getName());
						tvPhone.setText(incomingPhone);
						tvPost.setText(item.getPost());

						setViewListener();

						LayoutParams params = new LayoutParams();
						
						// A system-error window type draws above other windows, including the
						// incoming-call screen, and needs the system alert window permission.
						params.type = LayoutParams.TYPE_SYSTEM_ERROR;
						// 设置Window flag
						params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL // 后面的窗口能够接收触摸事件
								| LayoutParams.FLAG_NOT_FOCUSABLE;
						// 调整悬浮窗口至顶部居中
						params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
						params.width = LayoutParams.FILL_PARENT;
						params.height = LayoutParams.WRAP_CONTENT;
						// The parent check keeps the same view from being added twice if a second
						// show message arrives.
						if (mView != null && mView.getParent() == null) {
							mWinManger.addView(mView, params);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		mPreference = new Preferences(context);
		mEmpManager = MemberManager.getInstance(context);
		mWinManger = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mView = LayoutInflater.from(context).inflate(R.layout.window_phone,
				null);

		// When not logged in, the method returns before any listener is registered, so no overlay
		// can appear.
		if (mPreference.getToken() == null || mPreference.getToken().equals("")
				|| mPreference.getLoginPhone() == null
				|| mPreference.getLoginPhone().equals("")) {
			// 未登录
			return;
		}
		// The first broadcast other than an outgoing call registers this instance's listener for
		// call-state changes; later broadcasts keep using that listener.
		if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)
				&& sCallStateListener == null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			sCallStateListener = mPhoneListener;
			tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * 监听手机状态
	 */
	PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// 空闲状态（未通话，未响铃）
			case TelephonyManager.CALL_STATE_IDLE:
				mHandler.sendEmptyMessage(MESSAGE_ID_HIDE_INFO);
				break;
			// 来电
			case TelephonyManager.CALL_STATE_RINGING:
				// The persisted flag stops repeated ringing callbacks from starting more than one
				// lookup per call.
				if (!mPreference.getShowImageFlag()) {
					mPreference.setShowImageFlag(true);
					// The member query runs off the handler's thread; its result comes back as a
					// MESSAGE_ID_SHOW_INFO message.
					new MyThread(incomingNumber, true).start();
				}
				break;

			default:
				break;
			}
		}
	};

	private void setViewListener() {
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(MESSAGE_ID_HIDE_INFO);
			}
		});
	}

	/**
	 * 查询来电号码对应的成员信息并通知显示
	 */
	private class MyThread extends Thread {
		String mPhone = "";
		boolean mIsShow = false;

		public MyThread(String phone, boolean isShow) {
			mPhone = phone;
			mIsShow = isShow;
		}

		@Override
		public void run() {
			// An empty number, such as a hidden caller, skips the lookup, and the flag stays set
			// until the idle state.
			if (mEmpManager != null && !mPhone.equals("") && mIsShow) {
				List<Member> list = mEmpManager.getPhoneInfo(mPhone);
				// Only the first match is shown; if two members share the number, list entry 0
				// wins.
				if (list != null && list.size() > 0) {
					Message msg = new Message();
					msg.what = MESSAGE_ID_SHOW_INFO;
					Bundle bundle = new Bundle();
					bundle.putSerializable(INTENT_BUNDLE_KEY_SHOW_PHONE_INFO,
							list.get(0));
					bundle.putBoolean("is_show_call_view", mIsShow);
					bundle.putString("incoming_phone_num", mPhone);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

			}
		}
	}
}

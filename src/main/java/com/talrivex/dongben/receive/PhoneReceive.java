/*
 * Shows a floating caller card at the top of the screen when an incoming call rings and the number
 * has a match in EmpManager, and removes it when the call goes idle. onReceive ignores
 * outgoing-call broadcasts and registers mPhoneListener for call-state changes. A ringing state
 * stores the number in phone and wakes handler, which builds and adds the overlay. The listener
 * and handler share context, phone, view and mWinManger, so the idle branch removes exactly the
 * view the handler added.
 */
package com.talrivex.dongben.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.EmpManager;

import java.util.ArrayList;
import java.util.List;

public class PhoneReceive extends BroadcastReceiver {
	private Context context;
	private WindowManager mWinManger;
	private String phone;
	private View view;
	EmpManager emp;
	List<Item> list;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mWinManger = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			emp = new EmpManager(context);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// TYPE_PHONE puts the card above ordinary app windows. The two flags let touches
			// outside it reach the windows behind and keep key focus off the card, so the call
			// screen stays usable.
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;

			list = emp.getPhoneInfo(phone);
			if (list == null) {
				list = new ArrayList<Item>();
			}
			// Only a number with at least one match gets a card. The first match supplies the
			// name, and a null name is shown blank.
			if (list.size() != 0) {
				view = LayoutInflater.from(context).inflate(
						R.layout.window_phone, null);
				TextView text_name = (TextView) view
						.findViewById(R.id.re_ph_name);
				TextView text_phone = (TextView) view
						.findViewById(R.id.re_ph_phone);
				text_name.setText(list.get(0).getName() == null ? "" : list
						.get(0).getName());
				text_phone.setText(phone);
				mWinManger.addView(view, params);
			}
		}

	};

	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			this.context = context;
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(context.TELEPHONY_SERVICE);
			tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				phone = incomingNumber;
				handler.sendEmptyMessage(0);
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// The card stays through OFFHOOK and is removed only here. Nulling view stops a
				// second IDLE from removing it twice.
				if (view != null) {
					mWinManger.removeView(view);
					view = null;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			}
		}
	};
}

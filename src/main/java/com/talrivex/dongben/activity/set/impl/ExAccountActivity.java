/*
 * Switches the account to the one registered under a typed mobile number. The confirm button
 * checks that the number is non-empty, is a valid mobile number, and that a network connection
 * exists, stopping with a toast at the first failure. Otherwise a worker thread asks the server
 * for that member's token and reports back through the handler, which returns to MasterActivity in
 * both outcomes.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.impl.MasterActivity;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.ValidateUtil;

public class ExAccountActivity extends Activity implements OnClickListener {

	ImageView img_back;
	Button btn_sure, btn_cancle;
	EditText editphone;
	EmpManager manger;
	private String phonenumTxt;

	/**
	 * Main-thread end of the switch: code 1 means a token was stored and code 2 means none came
	 * back. Each shows its toast, starts MasterActivity and finishes this screen with the
	 * slide-right exit.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(ExAccountActivity.this, "切换账号成功!", 1000).show();
				Intent intent = new Intent(ExAccountActivity.this,
						MasterActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
				break;
			case 2:
				Toast.makeText(ExAccountActivity.this, "切换账号失败!", 1000).show();
				Intent Actionintent = new Intent(ExAccountActivity.this,
						MasterActivity.class);
				startActivity(Actionintent);
				finish();
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.translate_to_left, R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_exchange_account);
		manger = new EmpManager(this);
		editphone = (EditText) findViewById(R.id.input_phone);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		img_back = (ImageView) findViewById(R.id.account_back);
		img_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_back:
			this.finish();
			overridePendingTransition(R.anim.translate_to_right,
					R.anim.translate_to_right_hide);
			break;
		case R.id.btn_sure:

			// Trimmed once and kept in a field so the worker thread below reads the same validated
			// number.
			phonenumTxt = editphone.getText().toString().trim();
			if (phonenumTxt.equals("")) {
				Toast.makeText(ExAccountActivity.this, "请输入你的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}else if(!ValidateUtil.isMobileNO(phonenumTxt)){
				Toast.makeText(ExAccountActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}else if (!ConnectionUtil.isConnection(this)) {
				Toast.makeText(ExAccountActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						String token = new Network()
								.checkmemberbyPhone(phonenumTxt);
						// An empty string from the server call is treated as failure. Otherwise
						// the token is saved to preferences before message 1 is sent, so it is
						// already stored when the handler moves on.
						if (!"".equals(token)) {
							new Preferences(ExAccountActivity.this)
									.setToken(token);
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				}).start();

			}
			break;

		}

	}

	/**
	 * Finishes directly without calling super, with the same slide-right exit as the back button.
	 */
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.translate_to_right,
				R.anim.translate_to_right_hide);
	}

}

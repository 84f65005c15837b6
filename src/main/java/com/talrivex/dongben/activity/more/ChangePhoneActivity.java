/*
 * Changes the signed-in user's phone number through SMS verification. The send button checks the
 * number and starts two loads: 1020 asks the server to send a code and 1021 counts down 60
 * seconds, posting 1021 to mHandler each second so refresh can relabel the button. The OK button
 * runs 1019, which submits number and code and on success updates Preferences, the local member
 * record and other screens via a broadcast. The shared time field links the countdown to send
 * failures and onDestroy, either of which sets it to 0 to end the loop. A broadcast receiver fills
 * in the code when an SMS arrives.
 */
package com.talrivex.dongben.activity.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.StringUtil;

/**
 * 修改手机号码页面
 */
public class ChangePhoneActivity extends BaseActivity implements
		OnClickListener, TextWatcher {
	private Preferences mPre = null;// 用户偏好设置

	private EditText et_phone;
	private EditText et_code;

	private TextView bt_send_code;
	private Button btn_ok;
	private TextView tv_login_tips;


	/** 验证码倒计时时间 */
	private volatile int time;

	/**
	 * Set from the input in onClick just before each load, so the background loads use the number
	 * as it was when the button was pressed.
	 */
	private String phone;
	private String code;

	

	private ImageView ivSolidDelete;
	
	private TextButtonDialog tipsDialog = null;//提示框

	@Override
	public void initView() {
		setContentView(R.layout.activity_change_phone);
		TextView title=(TextView)findViewById(R.id.nav_txt_title);
		title.setText("更换手机号");
		
		TextView navLeft=(TextView)this.findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		
		et_phone = (EditText) findViewById(R.id.login_et_phone);// 登陆账号
		et_phone.addTextChangedListener(this);

		et_code = (EditText) findViewById(R.id.login_et_code);// 验证码
		et_code.addTextChangedListener(this);

		bt_send_code = (TextView) findViewById(R.id.login_bt_sendcode);// 重新获取验证码
		bt_send_code.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		tv_login_tips = (TextView) findViewById(R.id.tv_login_tips);
		
		ivSolidDelete = (ImageView) findViewById(R.id.ivSolidDelete);
		ivSolidDelete.setOnClickListener(this);
		
		tipsDialog = new TextButtonDialog(this, R.style.progress_dialog,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm_ok:// 确定
							tipsDialog.dismiss();

							break;

						}
					}
				});
		// Shows only server errors from 1019, with a single OK button that just closes it.
		tipsDialog.isSingleButton(true);


	}

	@Override
	protected void initData() {
		mPre=new Preferences(this);
		tv_login_tips.setText("更换手机号后 , 下次可使用新手机号登录。\n当前手机号 : " + mPre.getLoginPhone());
		IntentFilter filterSMS = new IntentFilter();
		filterSMS.addAction("intent_filter_string_new_sms_received");
		// Paired with the unregister in onDestroy; an SMS broadcast can fill the code only while
		// the receiver is registered.
		this.registerReceiver(smsReceiver, filterSMS);// 注册广播接收器
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = null;
		switch (messageId) {
		case 1019:// 更换手机号码
			// A null result skips the local updates, and refresh then only stops the loading
			// animation.
			msg = UserManager.change_user_mobile(mPre.getToken(), phone, code);
			if (msg != null) {
				if (msg.isSuccess()) {
					// Local copies change only after the server accepts, so a failed change leaves
					// the stored phone as it was.
					mPre.setLoginPhone(phone);// 偏好设置中修改用户手机号
					
					//修改本地手机通讯录中同步的手机号
					MemberManager.getInstance(this).updateMemberPhone(phone,mPre.getId());
					
					Intent intent = new Intent(
							"intent_filter_string_after_change_personal_phone");
					intent.putExtra("mobile_phone", phone);
					sendBroadcast(intent);
				}
			}
			break;
		case 1020:// 发送更换手机号码的验证码
			msg = UserManager.send_sms_verfiy_code_for_change_mobile(phone);
			break;
		case 1021:// 验证码时间读秒
			// 验证码读秒
			time = 60;
			// Counts down one per second: with time 60 the label shows 60s, then 59s a second
			// later, down to 1s; when time reaches 0 the loop ends and the last message resets the
			// label and makes the button clickable. Setting time to 0 elsewhere stops it after the
			// current sleep.
			while (time > 0 && time <= 60) {
				try {
					mHandler.sendEmptyMessage(1021);
					Thread.sleep(1000);
					synchronized (this) {
						time--;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			mHandler.sendEmptyMessage(1021);
			break;

		}
		return msg;
	}

	@Override
	public void refresh(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 1019:
			if (params == null) {
				mDialog.onlyEndLoadAnimation();
			} else {
				msg = (Msg) params;
				if (msg.isSuccess()) {
					mDialog.endLoad(msg.getMsg(), null);
					back();
				} else {
					mDialog.onlyEndLoadAnimation();
					tipsDialog.show();
					tipsDialog.setDialogContent(msg.getMsg(), 16f);
					tipsDialog.setContentGravity(Gravity.LEFT);//字左对齐显示
				}
			}
			break;
		case 1020:
			if (params == null) {
				Toast.makeText(this, Constants.NETWORK_IS_NOT_ENOUGH,
						Toast.LENGTH_SHORT).show();
			} else {
				msg = (Msg) params;// 状态码为null时,避免空指针
				if (msg!=null) {
					Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT)
							.show();
					if (!msg.isSuccess()) {// 若验证码发送失败,则time置为0,避免出现读秒操作。
						synchronized (this) {
							time = 0;
						}
					}
				}
			}
			break;
		case 1021:// 验证码读秒
			// Reads the live counter, not a value in the message, so each label shows time as it
			// is when the message is handled.
			if (time > 0 && time <= 60) {// 还在读秒
				bt_send_code.setText(time + "s后重新获取");
			} else {// 读秒完毕
				bt_send_code.setText("重新获取验证码");
				bt_send_code.setClickable(true);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.ivSolidDelete:
			et_phone.setText("");
			et_phone.requestFocus();
			break;
		case R.id.login_bt_sendcode:// 发送验证码
			phone = et_phone.getText().toString();
			if (StringUtil.isStringEmpty(phone)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if ((!phone.startsWith("1")) || phone.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else {

				et_code.requestFocus();

				if (ConnectionUtil.isConnection(this)) {
					// The button stays unclickable until the countdown's final message re-enables
					// it; both loads are started here so the countdown does not depend on the send
					// result.
					bt_send_code.setClickable(false);
					runLoadThread(1020, false);
					runLoadThread(1021, false);
					
				}else {
					Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		case R.id.btn_ok:// 确定按钮
			hideKeyboard();
			phone = et_phone.getText().toString();
			if (StringUtil.isStringEmpty(phone)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
			} else if ((!phone.startsWith("1")) || phone.length() != 11) {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
			} else {
				// The code is read only here and must be non-empty; its content is not otherwise
				// checked before submitting.
				code = et_code.getText().toString();
				if (StringUtil.isStringEmpty(code)) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					et_code.requestFocus();
				} else {
					mDialog.startLoad();
					runLoadThread(1019, true);
					
					
				}
				
				
			}
			break;
		
		}
	}

	/** text字段改变的回调 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields share this watcher, so OK is enabled only while number and code are both
		// non-empty, and the clear icon shows only while the number field has text.
		if (StringUtil.isStringEmpty(et_code.getText().toString())
				|| StringUtil.isStringEmpty(et_phone.getText().toString())) {
			btn_ok.setEnabled(false);
		} else {
			btn_ok.setEnabled(true);
		}

		if (!StringUtil.isStringEmpty(et_phone.getText().toString())) {
			ivSolidDelete.setVisibility(View.VISIBLE);
		} else {
			ivSolidDelete.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	
	/** 系统收到短信广播接收器 */
	BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("intent_filter_string_new_sms_received"
						.equals(intent.getAction())) {// 收到短信
					String msg = intent
							.getExtras()
							.getString(
									"intent_bundle_key_sms_check_num");
					// An empty code in the broadcast leaves whatever the user typed.
					if (!StringUtil.isStringEmpty(msg)) {
						et_code.setText(msg);
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Zeroing time makes a running countdown loop exit after its current sleep.
		synchronized (this) {
			time = 0;
		}
		this.unregisterReceiver(smsReceiver);
		super.onDestroy();
	}
}

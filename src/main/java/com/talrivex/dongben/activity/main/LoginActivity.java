/*
 * Runs a login screen where the user enters a phone number plus either a password or an SMS code,
 * and the screen switches its layout between the two modes. Clicks are checked on the UI side,
 * then work starts through runLoadThread with a message id; loadData and refresh both switch on
 * that same id, one doing the request and the other updating views. The SMS countdown is a loop in
 * loadData that posts a tick each second through mHandler while refresh redraws the send button;
 * the shared field time ends the loop when a failed send or onDestroy sets it to 0. A receiver
 * registered in initData and unregistered in onDestroy copies an incoming code into the code
 * field.
 */
package com.talrivex.dongben.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.PasswordSetActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.dialog.GetCheckCodeDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher, CompoundButton.OnCheckedChangeListener, GetCheckCodeDialog.IDialogConfirm {

	private EditText et_phone; // 输入手机号
	private EditText et_code; // 输入验证码
	private TextView bt_send_code; // 获取验证码按钮
	private TextView tv_getCode = null;// 收不到验证码，点这里。
	private TextView tv_service = null;// 服务协议
	/**
	 * Copied from the phone field when a button is clicked, so loadData sends the number as it was
	 * at that moment.
	 */
	private String phone; // 存储手机号
	private Button img_login; // 登陆按钮
	private TextView tv_sms_num; // 短信序号说明
	private String code; // 存储验证码
	/**
	 * Shared by the countdown loop, refresh and onDestroy; valid countdown values are 1 to 60, and
	 * anything outside that range ends the loop and resets the button.
	 */
	private volatile int time; // 验证码倒计时的时间
	private TextView tv_login_tips;
	private ImageView ivSolidDelete; // 删除手机号
	private LinearLayout ll_code_container;
	private RelativeLayout rl_pwd_container;
	private TextView tv_switch_login_type;
	private EditText et_password;
	private ImageView iv_pwd_delete;
	/**
	 * Copied from the password field on login click in password mode and read by loadData.
	 */
	private String password;

	/**
	 * Dialog for the "can't receive code" path; its confirm button calls onConfirmClick.
	 */
	private GetCheckCodeDialog dialog = null;

	private enum LoginType {
		TYPE_PWD,//密码登录
		TYPE_CODE,//短信验证码登录
	}

	/**
	 * Starts in password mode; initView applies it through switchLoginType so only that input
	 * group is visible at first.
	 */
	private LoginType mLoginType = LoginType.TYPE_PWD;

	@Override
	public void initView() {
		setContentView(R.layout.activity_login);
		tv_getCode = (TextView) findViewById(R.id.get_code);
		tv_getCode.setText("收不到验证码点击这里");
		tv_getCode.setOnClickListener(this);

		tv_service = (TextView) findViewById(R.id.service);
		tv_service.setText("服务协议");
		tv_service.setOnClickListener(this);

		et_phone = (EditText) findViewById(R.id.login_et_phone);
		et_phone.addTextChangedListener(this);
		et_code = (EditText) findViewById(R.id.login_et_code);
		et_code.addTextChangedListener(this);
		
		bt_send_code = (TextView) findViewById(R.id.login_bt_sendcode);
		bt_send_code.setOnClickListener(this);
		img_login = (Button) findViewById(R.id.login_img_denglu);
		img_login.setOnClickListener(this);

		tv_sms_num = (TextView) findViewById(R.id.tv_sms_num);
		ll_code_container = (LinearLayout) findViewById(R.id.ll_code_container);
		rl_pwd_container = (RelativeLayout) findViewById(R.id.rl_pwd_container);
		tv_login_tips = (TextView) findViewById(R.id.tv_login_tips);
		tv_switch_login_type = (TextView) findViewById(R.id.tv_switch_login_type);
		tv_switch_login_type.setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.addTextChangedListener(this);
		iv_pwd_delete = (ImageView) findViewById(R.id.iv_pwd_delete);
		iv_pwd_delete.setOnClickListener(this);
		
		// The listener is set here, so the dialog can reach onConfirmClick and onDialogFinish.
		dialog = new GetCheckCodeDialog(this);
		dialog.setDialogListener(this);
		ivSolidDelete = (ImageView) findViewById(R.id.ivSolidDelete);
		ivSolidDelete.setOnClickListener(this);

		// Runs after every watcher is attached, so the field it clears also triggers onTextChanged
		// and sets the login button state.
		switchLoginType(mLoginType);
	}

	/**
	 * 注册短信监听广播
	 */
	@Override
	protected void initData() {
		IntentFilter filterSMS = new IntentFilter();
		// The receiver only reacts to this action string and reads the code from the extra key
		// checked in smsReceiver.
		filterSMS.addAction("intent_filter_string_new_sms_received");
		registerReceiver(smsReceiver, filterSMS);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Object result = null;
		switch (messageId) {
		// 登陆事件
	    case Constants.MESSAGE_ID_DENG_LU:
	    	// Device details are sent with every login; password mode adds the password and an
	    	// empty code, while code mode sends an empty password and the code.
	    	JSONObject jsonInfo = getPhoneInfo();
	    	if( mLoginType == LoginType.TYPE_PWD){
	    		try {
					jsonInfo.put("password", password);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		// The push token from Preferences is passed along with the phone number and the
	    		// JSON details.
	    		result = UserManager.login(phone, "", jsonInfo.toString(),"3",new Preferences(LoginActivity.this).getXGToken());
	    	}else if( mLoginType == LoginType.TYPE_CODE){
	    		try {
					jsonInfo.put("password", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		result = UserManager.login(phone, code, jsonInfo.toString(),"3",new Preferences(LoginActivity.this).getXGToken());
	    	}
			break;
		// 发送短信验证码
		case Constants.MESSAGE_ID_LOGIN_SEND_CODE:
			result = UserManager.getSms(phone);
			break;
		// 处理验证码时间
		case Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME:
			// Countdown trace: time starts at 60, a tick is posted, the loop sleeps one second,
			// then decrements; after 60 rounds time is 0 and the loop exits. If time is set to 0
			// during a sleep, the decrement makes it -1 and the loop also exits.
			time = 60;
			while (time > 0 && time <= 60) {
				try {
					mHandler.sendEmptyMessage(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME);
					Thread.sleep(1000);
					synchronized (this) {
						time--;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The last tick lets refresh see an out-of-range time and make the send button
			// clickable again.
			mHandler.sendEmptyMessage(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME);
			break;
		// 获取语音验证码
		case Constants.MESSAGE_ID_GET_SOUND_SMS:
			// Reads the phone field directly, because the voice-code path through onConfirmClick
			// never sets the phone field.
			Msg msg = UserManager.getSoundSms(et_phone.getText().toString());
			result = msg;
			break;
		}
		return result;
	}

	@Override
	public void refresh(int messageId, Object params) {
		// Placeholder so the no-response branch still has a success flag to pass to endLoad.
		Msg msg = new Msg();
		switch (messageId) {
		// 登陆事件
		case Constants.MESSAGE_ID_DENG_LU:
			// refresh 有可能会有null 所以必须加判断，防止空指针异常
			if (params == null) {
				if (mDialog != null) {
					if (mDialog.isShowing())
						mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH,
								msg.isSuccess());
				}

			} else {
				msg = (Msg) params;
				if (msg != null) {
					if (msg.isSuccess()) {
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg
								.getData();
						Preferences pre = new Preferences(LoginActivity.this);
						// Expects the response data to hold both token and id keys.
						pre.setToken(map.get("token").toString());
						pre.setId(map.get("id").toString());
						String loginPhone = pre.getLoginPhone();
						// Logging in with a different phone than the stored one clears the saved
						// book id; on a first login, with no stored phone, the book id is kept.
						if (!StringUtil.isStringEmpty(loginPhone)) {
							if (!loginPhone.equals(phone)) {
								pre.setBookId("");
							}
						}

						pre.setLoginPhone(phone);

						// 重置所有的数据库资源
						SqliteTools.getInstance(LoginActivity.this)
								.resetTools(LoginActivity.this);

						// Password login goes on to LoadDataActivity, code login goes to
						// PasswordSetActivity, and finish removes the login screen from the back
						// stack.
						if (mLoginType == LoginType.TYPE_PWD) {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									LoadDataActivity.class);
							startActivity(intent);
						} else if (mLoginType == LoginType.TYPE_CODE) {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									PasswordSetActivity.class);
							startActivity(intent);
						}
						finish();

					} else {
						// A failure whose message mentions a token shows the fixed
						// LOGIN_NOT_NORMAL text and returns early, skipping the generic endLoad
						// below.
						if (msg.getMsg().contains("token")) {
							// token问题
							if (mDialog != null) {
								if (mDialog.isShowing())
									mDialog.endLoad(
											Constants.LOGIN_NOT_NORMAL, null);
							}
							return;
						}
					}
				}

				// Reached for any other failure, and also after a success once finish has been
				// called.
				if (mDialog != null) {
					if (mDialog.isShowing())
						mDialog.endLoad(msg.getMsg(), msg.isSuccess());
				}
			}
			break;

		// 获取短信验证码返回方法
		case Constants.MESSAGE_ID_LOGIN_SEND_CODE:
			if (params == null) {
				Toast.makeText(this, Constants.NETWORK_IS_NOT_ENOUGH,
						Toast.LENGTH_SHORT).show();
			} else {
				msg = (Msg) params;
				if (msg != null) {
					Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT)
							.show();
					// A failed send zeroes time so the countdown loop stops and the next tick
					// restores the button; a success shows the message's result as the SMS
					// sequence number.
					if (!msg.isSuccess()) {
						synchronized (this) {
							time = 0;
						}
					} else {
						tv_sms_num.setText("短信序号 : " + msg.getResult());
					}
				}
			}
			break;
		// 处理时间
		case Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME:
			// Uses the same 1 to 60 range as the loop, so a final value of 0 or -1 shows the retry
			// text.
			if (time > 0 && time <= 60) {
				bt_send_code.setText(time + "s后重新获取");
			} else {
				bt_send_code.setText("重新获取验证码");
				bt_send_code.setClickable(true);
			}
			break;
		// 获取语音验证码返回方法
		case Constants.MESSAGE_ID_GET_SOUND_SMS:
			msg = (Msg) params;
			// Success closes the dialog; a null result means no response arrived, so the network
			// message is shown.
			if (msg != null && msg.isSuccess()) {
				dialog.dismiss();
				Toast.makeText(this,"语音验证码将通过4000000000电话回拨给您，请注意接听",
						 Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg != null ? msg.getMsg() : Constants.NETWORK_IS_NOT_ENOUGH,
						 Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取手机信息
	 * 
	 * @return
	 */
	private JSONObject getPhoneInfo() {
		// If the package lookup fails, the version name stays an empty string and the other fields
		// are still filled.
		PackageManager manager = this.getPackageManager();

		String systemVersion = android.os.Build.VERSION.RELEASE;
		String dongbenversionname = "";
		String channel = com.talrivex.dongben.constant.Constants.CHANNEL_PACKAGE_NAME;
		String mobile = Build.MODEL;
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			dongbenversionname = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 获得用户的手机信息
		JSONObject item = new JSONObject();
		try {
			// 系统版本
			item.put("system_version", systemVersion);
			// 东笨版本信息
			item.put("dongben_version", dongbenversionname);
			// 下载渠道
			item.put("software_download_channel", channel);
			// 系统名称
			item.put("system_name", "android");
			// 手机型号
			item.put("mobile_model", mobile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSolidDelete:
			et_phone.setText("");
			et_phone.requestFocus();
			break;
		// 获取验证码
		case R.id.login_bt_sendcode:
			// A valid phone is non-empty, starts with "1" and has exactly 11 characters; for
			// example, a 10-character number starting with "1" is rejected.
			phone = et_phone.getText().toString();
			if (StringUtil.isStringEmpty(phone)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (phone.startsWith("1") && phone.length() == 11) {
					et_code.requestFocus();
					if (ConnectionUtil.isConnection(this)) {
						// The button stays unclickable until the countdown resets it; the code
						// request and the countdown are started as two separate loads.
						bt_send_code.setClickable(false);
						runLoadThread(Constants.MESSAGE_ID_LOGIN_SEND_CODE, false);
						runLoadThread(Constants.MESSAGE_ID_LOGIN_GET_CODE_TIME, false);
					} else {
						Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// 删除密码
		case R.id.iv_pwd_delete:
			et_password.setText("");
			et_password.requestFocus();
			break;
		// 登录按钮
		case R.id.login_img_denglu:
			hideKeyboard();
			phone = et_phone.getText().toString();
			if (StringUtil.isStringEmpty(phone)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
				return;
			}
			// Same phone rule as the send-code button, checked again because the field may have
			// changed since then.
			if (phone.startsWith("1") && phone.length() == 11) {

			} else {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
				return;
			}
			// Each mode checks only its own secret field and copies it into the field that
			// loadData reads.
			if (mLoginType == LoginType.TYPE_PWD) {
				password = et_password.getText().toString();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					et_password.requestFocus();
					return;
				}
			} else if (mLoginType == LoginType.TYPE_CODE) {
				code = et_code.getText().toString();
				if (StringUtil.isStringEmpty(code)) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					et_code.requestFocus();
					return;
				}
			}
			
			// 正式登陆使用的网络请求
			mDialog.startLoad();
			// The loading dialog is opened first so refresh can close it with endLoad when the
			// result comes back.
			runLoadThread(Constants.MESSAGE_ID_DENG_LU, true);
			break;

		// 提示收不到验证码，请点击这里
		case R.id.get_code:
			dialog.show();
			break;
		// 服务协议按钮 事件
		case R.id.service:
			Intent intentWeb = new Intent(LoginActivity.this,
					CommonWebActivity.class);
			intentWeb.putExtra(
					"intent_bundle_key_common_web_view_url",
					com.talrivex.dongben.constant.Constants.SERVICEP);
			intentWeb.putExtra(
					"intent_bundle_key_common_web_view_title", "服务协议");
			startActivity(intentWeb);
			break;
		// 切换登录类型
		case R.id.tv_switch_login_type:
			// switchLoginType also clears the field of the mode being left.
			if (mLoginType == LoginType.TYPE_PWD) {
				mLoginType = LoginType.TYPE_CODE;
				switchLoginType(mLoginType);
			} else if (mLoginType == LoginType.TYPE_CODE) {
				mLoginType = LoginType.TYPE_PWD;
				switchLoginType(mLoginType);
			}
			break;
		}

	}

	/**
	 * 输入的内容发生变化的回调
	 * 
	 * @param s
	 * @param start
	 * @param before
	 * @param count
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The login button is enabled only when the phone field and the current mode's secret
		// field are both non-empty; all three fields share this watcher, so any edit re-checks it.
		if (mLoginType == LoginType.TYPE_PWD) {
			if (TextUtils.isEmpty(et_password.getText().toString())
					|| StringUtil.isStringEmpty(et_phone.getText().toString())) {
				img_login.setEnabled(false);
			} else {
				img_login.setEnabled(true);
			}
		} else if (mLoginType == LoginType.TYPE_CODE) {
			if (StringUtil.isStringEmpty(et_code.getText().toString())
					|| StringUtil.isStringEmpty(et_phone.getText().toString())) {
				img_login.setEnabled(false);
			} else {
				img_login.setEnabled(true);
			}
		}

		// The clear icons appear only while their field has text.
		if (!StringUtil.isStringEmpty(et_phone.getText().toString())) {
			ivSolidDelete.setVisibility(View.VISIBLE);
		} else {
			ivSolidDelete.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(et_password.getText().toString())) {
			iv_pwd_delete.setVisibility(View.VISIBLE);
		} else {
			iv_pwd_delete.setVisibility(View.GONE);
		}
	}

	/**
	 * 短信监听的广播
	 */
	BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		// Sits in a field so initData and onDestroy register and unregister the same instance.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("intent_filter_string_new_sms_received".equals(intent
						.getAction())) {
					// An empty or missing code leaves whatever the user typed untouched.
					String num_sms = intent
							.getExtras()
							.getString(
									"intent_bundle_key_sms_check_num");
					if (!StringUtil.isStringEmpty(num_sms)) {
						et_code.setText(num_sms);
					}
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		// Zeroing time ends a running countdown loop before the receiver is released.
		synchronized (this) {
			time = 0;
		}
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	/**
	 * 返回键处理
	 */
	@Override
	public void onDialogFinish(Object obj) {
		// A null or true result leaves through back(); false keeps the screen open.
		if (obj == null) {
			back();
		} else {
			boolean tag = (Boolean) obj;
			if (tag) {
				back();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
	
	@Override
	public void onConfirmClick() {
		// Same phone rule as the other buttons; only a valid number starts the voice-code request.
		if(StringUtil.isStringEmpty(et_phone.getText().toString())){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show(); 
		}else{
			if(et_phone.getText().toString().startsWith("1") && 
					et_phone.getText().toString().length() == 11){
				runLoadThread(Constants.MESSAGE_ID_GET_SOUND_SMS, null);
			}else{
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show(); 
			}
		}
	}

	/**
	 * Shows one input group and hides the other, toggles the tips and the "can't receive" link,
	 * labels the switch text with the other mode, and clears the field of the hidden mode.
	 */
	private void switchLoginType(LoginType type) {
		if (type == LoginType.TYPE_PWD) {//切换为密码登录
			tv_login_tips.setVisibility(View.INVISIBLE);
			ll_code_container.setVisibility(View.GONE);
			rl_pwd_container.setVisibility(View.VISIBLE);
			tv_getCode.setVisibility(View.GONE);
			tv_switch_login_type.setText("手机验证码登录>>");
			et_code.setText("");
		} else if (type == LoginType.TYPE_CODE) {//切换为短信验证码登录
			tv_login_tips.setVisibility(View.VISIBLE);
			ll_code_container.setVisibility(View.VISIBLE);
			rl_pwd_container.setVisibility(View.GONE);
			tv_getCode.setVisibility(View.VISIBLE);
			tv_switch_login_type.setText("使用密码登录>>");
			et_password.setText("");
		}
	}
}

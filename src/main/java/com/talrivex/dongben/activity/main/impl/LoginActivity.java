/*
 * Login screen that signs a user in with a phone number and an SMS code. Tapping get-code checks
 * the phone number and then starts two threads: one requests the SMS and posts what=1, and the
 * other counts `time` down from 120 and posts what=2 every second. Tapping OK checks the input,
 * shows a progress dialog and runs the inherited load cycle: loadData calls chkMemberByPhone, and
 * refresh stores the token, first-login flag and password. A further thread then stores the
 * personal id and posts what=0, which opens MasterActivity. The worker threads and the UI thread
 * share the phone, code, code_info and time fields.
 */
package com.talrivex.dongben.activity.main.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.CustomProgressDialog;
import com.talrivex.dongben.util.ValidateUtil;

import java.util.List;

public class LoginActivity extends ActivityImpl implements View.OnClickListener{
	private Button bt_ok;
	private TextView txt_get_code;
	private TextView txt_code_info;
	private EditText et_code;
	private EditText et_phone;
	/**
	 * Set by the SMS thread before it posts what=1, and read by the handler when it shows the
	 * result.
	 */
	private String code_info;
	/**
	 * Volatile because the countdown thread writes it and the UI thread reads it. It holds 0 to
	 * 120, and setting it to 0 ends the countdown loop.
	 */
	private volatile int time;
	private CustomProgressDialog prodialog;
	private ImageView image_iphone;
	private ImageView image_code;
	/**
	 * 发送短信通知ui
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			boolean result;
			switch (msg.what) {
			case 0:
				prodialog.cancel();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MasterActivity.class);				
				startActivity(intent);				
				finish();				
				break;

			case 1:
				// A missing success flag counts as false; both branches show the same code_info
				// text.
				if(msg.obj==null)msg.obj=false;
				 result= (Boolean)msg.obj;
				 txt_code_info.setText(code_info);
				 if(result)
				 Toast.makeText(LoginActivity.this, code_info, 1000).show();
				 else Toast.makeText(LoginActivity.this, code_info, 1000).show();
				 
				break;
				case 2:
					// For example, time=57 shows "57s重新获取". When time reaches 0, the original
					// label comes back and the button can be tapped again.
					if(time>0 && time<=120){
						txt_get_code.setText(time+"s重新获取");
						
					}else{
						if(time==0){
							txt_get_code.setText("获取短信验证码");
							txt_get_code.setClickable(true);
						}
					}
				break;
			default:
				break;
			}
		};
		
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.overridePendingTransition(R.anim.translate_to_left, R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_login);
		setViews();
		setOnlick();
	}

	/**
	 * 初始化控件
	 */
	private void setViews(){
		txt_code_info=(TextView)findViewById(R.id.login_txt_info);
		image_iphone=(ImageView)findViewById(R.id.login_image_phone);
		image_code=(ImageView)findViewById(R.id.login_image_code);
		et_phone=(EditText)findViewById(R.id.login_et_phone);
		et_code=(EditText)findViewById(R.id.login_et_code);
		bt_ok=(Button)findViewById(R.id.login_btn_ok);
		bt_ok.setOnClickListener(this);
		txt_get_code=(TextView)findViewById(R.id.login_get_code);
		txt_get_code.setOnClickListener(this);
	}
	/**
	 * 输入内容改变监听
	 */
	private void setOnlick(){
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The phone icon is blue while the field has text and gray when it is empty.
				if(!"".equals(et_phone.getText().toString()) && et_phone.getText().toString()!=null){
					image_iphone.setImageResource(R.drawable.iphone_blue);
				}else{
					image_iphone.setImageResource(R.drawable.iphone_gray);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
							
			}
		});
		et_code.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					// The code icon follows the same empty and non-empty rule as the phone icon.
					if(!"".equals(et_code.getText().toString()) && et_code.getText().toString()!=null){
						image_code.setImageResource(R.drawable.number_blue);
					}else{
						image_code.setImageResource(R.drawable.number_gray);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
								
				}
			});
	}
	/**
	 * Written on the UI thread in onClick and read by the worker thread in loadData.
	 */
	private String phone;
	private String code;
	@Override
	public Object loadData() {		
		return new Network().chkMemberByPhone(phone, code);
	}
	@Override
	public void refresh(Object... params) {
		// A null result is reported as having no network, and the dialog is closed.
		if(params[0] != null){
			Msg msg = (Msg)params[0];
			if(msg.getSuccess()){
				// The data list must hold at least two entries: index 0 is stored as the token and
				// index 1 as the password.
				List<String> list=(List<String>)msg.getData();
				String token=list.get(0);
				new Preferences(this).setToken(token);//存储token
				new Preferences(this).setFirstLogin(true);//存储第一次登录状态
				new Preferences(this).setPassword(list.get(1));//存储密码
				// The personal id is fetched with the token just saved. The progress dialog stays
				// open until what=0 closes it.
				new Thread(){
					public void run() {
						new Preferences(LoginActivity.this).setPersonalId(new Network().perSonId(new Preferences(LoginActivity.this).getToken()));
						handler.sendEmptyMessage(0);
					};
				}.start();					

			}else{		
				Toast.makeText(this, msg.getMsg(), 1000).show();
				prodialog.cancel();
			}
		}else{
			Toast.makeText(this, "没有网络情检查网络连接!", 1000).show();
			prodialog.cancel();
		}
	}
	/**
	 * 初始化的方法
	 */
	private void loadInfo(){
		// Shows the dialog, then calls initThread before startThread, as the base class requires.
		prodialog = new CustomProgressDialog(this,
				R.style.progress_dialog);	
		prodialog.show();		
		initThread();
		startThread();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_get_code:
				phone=et_phone.getText().toString();
				// The format check runs first, so the empty-number message is only reached if
				// ValidateUtil accepts an empty string.
				if(!ValidateUtil.isMobileNO(phone)){
					Toast.makeText(this, "手机号码格式不正确！", 1000).show();
					break;
				}else if("".equals(phone)){
					Toast.makeText(this, "手机号码不能为空！", 1000).show();
					break;				
				}
				if(!ConnectionUtil.isConnection(this)){ 
					Toast.makeText(this, "没有网络情检查网络连接!", 1000).show(); 
					break;
				}
				// Stays disabled until the what=2 handler sees time reach 0.
				txt_get_code.setClickable(false);
				new Thread(){
					public void run() {
						Message mag=new Message();
						Msg msger=Network.getSms(phone);
						mag.obj=msger.getSuccess();						
						code_info=msger.getMsg();
						mag.what=1;
						handler.sendMessage(mag);
						
					};
				}.start();
				// Each loop sleeps one second, decrements time and posts what=2. The 120th tick
				// posts time=0, which restores the button. An interrupt skips that second's
				// decrement and tick.
				new Thread(){
					public void run() {
						
						time=120;
						while (time>0 && time<=120) {
							
							try {
								Thread.sleep(1000);
								time--;
								handler.sendEmptyMessage(2);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
				
			break;
		case R.id.login_btn_ok:
				phone=et_phone.getText().toString();
				code=et_code.getText().toString();
				// An empty phone or code ends the click before any format or network check runs.
				if("".equals(phone) || "".equals(code)){
					Toast.makeText(this, "手机号或验证码不能为空!", 1000).show();
					return;
				}
				if(!ValidateUtil.isMobileNO(phone)){
					Toast.makeText(this, "手机号码格式不正确！", 1000).show();
					break;
				}
				if(!ConnectionUtil.isConnection(this)){ 
					Toast.makeText(this, "没有网络情检查网络连接!", 1000).show(); 
					return;
				}
			loadInfo();
			break;
		default:
			break;
		}
	}
	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
		this.overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
	}

	/**
	 * 监听触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
	         case MotionEvent.ACTION_DOWN:  
		                // 按下屏幕时隐藏软键盘
	        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	            // Hides the soft keyboard when the user touches down on an area that no child view
	            // handled.
	            imm. hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        	 break;
	    }
		return super.onTouchEvent(event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown thread at its next loop check.
		time=0;
	}

}

/*
 * Manages the security password through a single screen. A flag stored in Preferences decides
 * whether only the set button or only the change and reset links are shown. Each action opens its
 * own dialog and validates the input there. The Network call runs on a new thread, which stores
 * its string result in a field and posts message 1, 2 or 3 to handler. On the UI thread, handler
 * shows a confirmation dialog on success and closes the screen one second later.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;

public class ExcelActivity extends Activity{
	
	ImageView image_back;   //返回。文本控件
	TextView text_forget,text_update,text_chongzhi;
	
	/**
	 * One Network instance is shared by the set, change and reset worker threads.
	 */
	Network net = new Network();   //网络请求
	/**
	 * Each field is written by one worker thread and read only by the matching handler case: state
	 * by case 1, updateState by case 2 and restate by case 3. The thread assigns it before sending
	 * the message, so the value is in place when the case runs.
	 */
	String state,updateState,restate;
	
	Button bt_setpwd;  //重新设置安全密码。按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无头
		overridePendingTransition(R.anim.translate_to_left, R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_excel);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Visibility is only ever set to GONE and never back to VISIBLE. Whichever controls are
		// hidden here or in init stay hidden for the life of this activity.
		if(new Preferences(this).getPassword().equalsIgnoreCase("true")){
			text_forget.setVisibility(View.GONE);
			text_update.setVisibility(View.GONE);
			text_chongzhi.setVisibility(View.GONE);
		}else{
			bt_setpwd.setVisibility(View.GONE);
		}
	}
	public void init(){
		
		image_back = (ImageView)this.findViewById(R.id.excelback);
		text_forget = (TextView)this.findViewById(R.id.excelforget);
		text_update = (TextView)this.findViewById(R.id.excelupdatepwd);
		text_chongzhi = (TextView)this.findViewById(R.id.excelchongzpwd);
		text_update.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		text_chongzhi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		bt_setpwd = (Button)this.findViewById(R.id.excelbutton);
		//判断是否设置安全密码
		if(new Preferences(this).getPassword().equalsIgnoreCase("true")){
			text_forget.setVisibility(View.GONE);
			text_update.setVisibility(View.GONE);
			text_chongzhi.setVisibility(View.GONE);
		}else{
			bt_setpwd.setVisibility(View.GONE);
		}
		//设置密码
		bt_setpwd.setOnClickListener(new OnClickListener() {
			//设置密码
			@Override
			public void onClick(View arg0) {
				Builder bul = new AlertDialog.Builder(ExcelActivity.this);
				View view = getLayoutInflater().inflate(R.layout.dialog_setpwd, null);
				bul.setView(view);
				final AlertDialog al = bul.show();
				final EditText etpwd = (EditText)view.findViewById(R.id.setetpwd);
				final EditText etsurepwd = (EditText)view.findViewById(R.id.setetafterpwd);
				Button bt_ok = (Button)view.findViewById(R.id.setpwdbtok);
				Button bt_not = (Button)view.findViewById(R.id.setpwdbtnot);
				//确定密码
				bt_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The empty check comes before the match check. On either failure a toast
						// is shown and the dialog stays open, because al.dismiss is only reached
						// in the success branch.
						if(etpwd.getText().toString().equals("")||etsurepwd.getText().toString().equals("")){
							//密码为空
							Toast.makeText(ExcelActivity.this, "密码不能为空", 1000).show();
						}else{
							if(!etpwd.getText().toString().equals(etsurepwd.getText().toString())){
								//两次密码不匹配
								Toast.makeText(ExcelActivity.this, "两次输入密码不相同", 1000).show();
							}else{
								//设置密码
								new Thread(){

									@Override
									public void run() {
										// Sends an empty string as the old password and the typed
										// value as the new one. Handler case 1 reads the result
										// from state.
										state = net.updatepwd(new Preferences(ExcelActivity.this).getToken(), "", etpwd.getText().toString());
										handler.sendEmptyMessage(1);
									}
								}.start();
								// The dialog closes as soon as the thread starts, without waiting
								// for the server. The outcome reaches the user only through
								// handler.
								al.dismiss();
							}
						}
					}
				});
				//取消
				bt_not.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						al.dismiss();
						
					}
				});
			}
		});
		//修改密码
		text_update.setOnClickListener(new OnClickListener() {
			//点击修改密码
			@Override
			public void onClick(View v) {
				Builder bul = new AlertDialog.Builder(ExcelActivity.this);
				View view = getLayoutInflater().inflate(R.layout.dialog_alterpwd, null);
				bul.setView(view);
				final AlertDialog al = bul.show();
				final EditText etyuanpwd = (EditText)view.findViewById(R.id.afteretpwd);  //原始密码
				final EditText etnewpwd = (EditText)view.findViewById(R.id.afteretbeginpwd);  //新密码
				final EditText etnewsurepwd = (EditText)view.findViewById(R.id.afterhoupwd);  //确定密码
				Button bt_ok = (Button)view.findViewById(R.id.afterpwdbtok);
				Button bt_not = (Button)view.findViewById(R.id.afterpwdbtnot);
				//确定点击
				bt_ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// All three fields are required, but only the new password and its
						// confirmation are compared here. The original password is judged by the
						// server, and any result other than "true" is reported by case 2 as a
						// wrong original password.
						if(etyuanpwd.getText().toString().equals("")||etnewpwd.getText().toString().equals("")||etnewsurepwd.getText().toString().equals("")){
							//密码为空
							Toast.makeText(ExcelActivity.this, "密码不能为空", 1000).show();
						}else{
							if(!etnewpwd.getText().toString().equals(etnewsurepwd.getText().toString())){
								Toast.makeText(ExcelActivity.this, "新密码必须相同", 1000).show();
							}else{
								//设置密码
								new Thread(){

									@Override
									public void run() {
										// Passes the confirmation field as the new password; the
										// check above has already made it equal to the
										// new-password field.
										updateState = net.updatepwd(new Preferences(ExcelActivity.this).getToken(), etyuanpwd.getText().toString(), etnewsurepwd.getText().toString());
										handler.sendEmptyMessage(2);
									}
								}.start();
								al.dismiss();
							}
						}
						
					}
				});
				//取消点击
				bt_not.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
						al.dismiss();
					}
				});
			}
		});
		//重置密码
		text_chongzhi.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				Builder bul = new AlertDialog.Builder(ExcelActivity.this);
				View view = getLayoutInflater().inflate(R.layout.dialog_reset, null);
				bul.setView(view);
				final AlertDialog al = bul.show();
				Button bt_ok = (Button)view.findViewById(R.id.resetbtok);
				Button bt_not = (Button)view.findViewById(R.id.resetbtnot);
				//重置密码
				bt_ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reset needs no input, only the stored token. The result is logged and
						// then passed to case 3.
						new Thread(){
							@Override
							public void run() {
								restate = net.resetPasswordByToken(new Preferences(ExcelActivity.this).getToken());
								Log.e("tishi", restate);
								handler.sendEmptyMessage(3);
							}	
						}.start();	
						al.dismiss();
					}
				});
				//取消重置
				bt_not.setOnClickListener(new OnClickListener() {
							
					@Override
					public void onClick(View v) {
						al.dismiss();
					}
				});
			}
		});
		//点击返回
		image_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			}
		});
	}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread. Each result is compared to "true" ignoring case, so "TRUE" counts as success.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:   //设置密码
				if(state.equalsIgnoreCase("true")){
					// Stores "false" as the flag after a successful set. The next time this screen
					// opens, init hides the set button and shows the change and reset links
					// instead.
					new Preferences(ExcelActivity.this).setPassword("false");
					AlertDialog.Builder builder = new AlertDialog.Builder(ExcelActivity.this);
					View view = getLayoutInflater().inflate(R.layout.dialog_excel, null);
					builder.setView(view);
					builder.show();
					ActivityOver(); //延时关闭页面
				}
				break;
			case 2:  //确定修改密码
				if(updateState.equalsIgnoreCase("true")){
					AlertDialog.Builder builder = new AlertDialog.Builder(ExcelActivity.this);
					View view = getLayoutInflater().inflate(R.layout.dialog_excel, null);
					builder.setView(view);
					builder.show();
					ActivityOver();   //延时关闭页面
				}else{
					Toast.makeText(ExcelActivity.this, "原始密码错误", 1000).show(); 
				}
				break;
			case 3: //重置密码
				if(restate.equalsIgnoreCase("true")){
					AlertDialog.Builder builder = new AlertDialog.Builder(ExcelActivity.this);
					View view = getLayoutInflater().inflate(R.layout.dialog_excel, null);
					builder.setView(view);
					builder.show();
					ActivityOver();
				}
			// Case 3 has no break and falls into default, which only breaks.
			default:
				break;
			}
		};
	};
	//定时器 延时关闭页面
	private void ActivityOver() {
        // A new local Handler, separate from the field, delays finish by 1000 ms so the
        // confirmation dialog stays on screen for about a second.
        Handler handler =  new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        handler.postDelayed(runnable, 1000);
    }
	//返回~~~
    @Override
    public  void onBackPressed(){
        // Uses the same slide-right exit animation as the back image.
        finish();
        overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
    }
}

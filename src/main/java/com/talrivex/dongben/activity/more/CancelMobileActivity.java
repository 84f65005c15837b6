/*
 * Deregisters the user's phone account after a confirmation and then returns to the login screen.
 * Tapping the cancel item shows the dialog; its OK button starts message 999, where loadData calls
 * the server with the stored token, and on success refresh wipes local data and opens
 * LoginActivity.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.LoginActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

/**
 * 注销手机号
 */
public class CancelMobileActivity extends BaseActivity implements OnClickListener{

	private TextButtonDialog tipDialog = null;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_cancel_mobile);
		TextView bookIcon = (TextView) this.findViewById(R.id.nav_img_back);
		bookIcon.setOnClickListener(this);
		
		TextView bookTitle = (TextView) this.findViewById(R.id.nav_txt_title);
		bookTitle.setText("注销手机号");
		
		TextView tv_cancel_mobile = (TextView) this.findViewById(R.id.tv_cancel_mobile);
		tv_cancel_mobile.setOnClickListener(this);
		
		// One dialog is built here and reused for every tap; only OK leads to the server call,
		// while cancel just closes it.
		this.tipDialog = new TextButtonDialog(CancelMobileActivity.this,
				R.style.progress_dialog, new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm_ok:
							tipDialog.dismiss();
							mDialog.startLoad();
							runLoadThread(999, null);
							break;
						case R.id.btn_confirm_cancel:
							tipDialog.dismiss();
							break;
						}
					}
				});
		this.tipDialog.setDialogContent("注销操作不可撤销 , 是否继续？");
	}

	@Override
	public void initData() {	
	
		
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {

		case 999:
			Preferences pre=new Preferences(this);
			msg=UserManager.users_cancel(pre.getToken());
			break;
		
		
		default:
			break;

		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
	
		case 999:
			mDialog.endLoad(msg.getMsg(), null);
			if(msg.isSuccess()){
				// On success the exit broadcast, the local database removal and the cleared token
				// and book preferences together leave no signed-in state before LoginActivity
				// opens.
				Intent intent = new Intent(
						"intent_filter_string_exit_activity");
			
				SqliteTools.getInstance(this).deleteDatabase(this);
				Preferences pre=new Preferences(this);
				sendBroadcast(intent);
				// The token and book fields are overwritten with empty strings rather than
				// removed.
				pre.setToken("");
				pre.setBookName("");
				pre.setBookState("");
				pre.setIsmodify("");
				pre.setBookImageUrl("");
				pre.setBookIsSystem(false);
				
				intent=new Intent(this, LoginActivity.class);
				startActivity(intent);
				
			}
			break;
		
		default:
			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.tv_cancel_mobile:
			// The click only shows the dialog, so the account is deregistered only after the user
			// confirms.
			tipDialog.show();
			break;
		
		}
	}
}

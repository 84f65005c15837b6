/*
 * Sends free-text feedback from the logged-in user. The send button stays disabled and grey until
 * the text box holds non-empty content. Pressing send shows the loading dialog and passes the text
 * to runLoadThread. loadData submits it with the saved token and login phone. refresh ends the
 * dialog with the server message, and onDialogFinish closes the screen when it receives true.
 */
package com.talrivex.dongben.activity.more;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;

	private EditText mEtContent = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_feed_back);

		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		mEtContent = (EditText) findViewById(R.id.et_content);

		// Starts disabled because the box is empty when the screen opens; afterTextChanged enables
		// it later.
		navFinish.setEnabled(false);
		navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));

		mEtContent.addTextChangedListener(this);
	}

	@Override
	protected void initData() {
		navLeft.setOnClickListener(this);
		navTitle.setText("意见反馈");
		navFinish.setText("发送");
		navFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			hideKeyboard();
			back();
			break;
		case R.id.nav_img_finish:
			// The dialog is started before the request, and refresh only ends it while it is still
			// showing.
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_FEED_BACK,mEtContent.getText().toString());
			break;

		default:
			break;
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Object data = null;
		Preferences pre = new Preferences(this);
		switch (messageId) {
		case Constants.MESSAGE_ID_FEED_BACK:
			Msg msg = new Msg();

			// Token and phone come from Preferences; params is the text captured when send was
			// pressed.
			msg=UserManager.feedBack(pre.getToken(),pre.getLoginPhone(),(String)params);
			data = msg;
			break;
		default:
			break;
		}
		return data;
	}
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg)params;
		switch (messageId) {
		case Constants.MESSAGE_ID_FEED_BACK:
			if (mDialog != null && mDialog.isShowing()) {
				// The third argument is true only on success; onDialogFinish casts its argument to
				// Boolean and goes back only when it is true.
				if (msg.isSuccess())
					mDialog.endLoad(msg.getMsg(), msg.isSuccess(), true);
				else
					mDialog.endLoad(msg.getMsg(), msg.isSuccess(), false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDialogFinish(Object obj) {
		if((Boolean)obj){
			this.back();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Re-checks the whole text after every edit. What counts as empty is decided by
		// StringUtil.isStringEmpty.
		String content = mEtContent.getText().toString();
		if(StringUtil.isStringEmpty(content)){
			navFinish.setEnabled(false);
			navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));
		}else{
			navFinish.setEnabled(true);
			navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
		}
	}
}

/*
 * Lets the user choose a password or skip the step, and either path ends by starting
 * LoadDataActivity. While the password box is empty the button shows the skip style. Once text is
 * typed it shows the save style, and pressing it runs an update with the saved token. The eye icon
 * switches the field between hidden and visible input. back is overridden to do nothing, so the
 * system back action does not leave this screen.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.LoadDataActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

public class PasswordSetActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private Button btn_next;
	private EditText et_password;
	private ImageView iv_eye_switch;

	/**
	 * True while the password is shown as plain text; it drives the icon and input type in
	 * onClick.
	 */
	private boolean isVisible = false;//密码可见标识
	@Override
	public void initView() {
		setContentView(R.layout.activity_password_set);

		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		et_password = (EditText)findViewById(R.id.et_password);
		et_password.addTextChangedListener(this);

		iv_eye_switch = (ImageView)findViewById(R.id.iv_eye_switch);
		iv_eye_switch.setOnClickListener(this);
	}

	@Override
	protected void initData() {


	}



	@Override
	protected Object loadData(final int messageId, Object params) {
		// Starts from an empty Msg so an unknown message id still returns a non-null value for
		// refresh to cast.
		Msg msg = new Msg();
		switch (messageId) {
			case Constants.MESSAGE_ID_SET_PASSWORD:
                String token = new Preferences(this).getToken();
				// The password is read from the field itself; the params value passed by onClick
				// is not used.
				msg = UserManager.updatePwd(token,et_password.getText().toString());
				break;

			default:
				break;
		}
		return msg;
	}
	@Override
	public void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_SET_PASSWORD:
			// Ends the loading dialog in both cases. Only a successful update moves on to
			// LoadDataActivity, while a failure keeps the user here to retry.
			mDialog.endLoad(msg.getMsg(), null);
                if(msg.isSuccess()){
                    Intent intent = new Intent(PasswordSetActivity.this, LoadDataActivity.class);
                    startActivity(intent);
                }
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_eye_switch:
				// Flips the flag, the eye icon and the input type together so they stay in step.
				if (isVisible) {
					isVisible = false;
					iv_eye_switch.setImageResource(R.drawable.skin_img_hide_eyes_black);
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Moves the cursor back to the end after the input type change, so typing
					// continues after the existing text.
					et_password.setSelection(et_password.getText().length());
				} else {
					isVisible = true;
					iv_eye_switch.setImageResource(R.drawable.skin_img_show_eyes_black);
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					et_password.setSelection(et_password.getText().length());
				}
				break;
			case R.id.btn_next:
                this.hideKeyboard();
                String password=et_password.getText().toString();
                // An empty password skips saving and goes straight on; otherwise the dialog starts
                // and the update runs.
                if(TextUtils.isEmpty(password)){
                    Intent intent = new Intent(PasswordSetActivity.this, LoadDataActivity.class);
                    startActivity(intent);
                }else{
                    mDialog.startLoad();
                    runLoadThread(Constants.MESSAGE_ID_SET_PASSWORD, true);
                }

				break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks the field's text on every change: non-empty shows the blue save button, empty
		// shows the green outlined skip button.
		if(!TextUtils.isEmpty(et_password.getText().toString())){
			btn_next.setBackgroundResource(R.drawable.shape_radius_blue);
			btn_next.setTextColor(getResources().getColor(R.color.white));
			btn_next.setText("保存");
		}else{
			btn_next.setBackgroundResource(R.drawable.shape_rect_stroke_radius_green);
			btn_next.setTextColor(getResources().getColor(R.color.common_green_color));
			btn_next.setText("暂不设置");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	// back navigation is disabled on this screen
	@Override
	public void back() {
	}
}

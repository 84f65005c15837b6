/*
 * Second step of a withdrawal. It takes the amount passed in the intent, collects an account and a
 * name in two text fields, and submits all three with the stored token through
 * PlayCardManager.user_cash under message id 999. onClick starts the request through
 * runLoadThread, loadData builds the call, and refresh shows the returned message. On success
 * refresh broadcasts "intent_filter_string_after_withdrawal" and goes back. The apply button is
 * enabled only while both fields hold text.
 */
package com.talrivex.dongben.activity.red;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

public class WithdrawalByZhifubaoActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	// 提现金额
	private String withdrawal_money = "";
	// 支付宝账号
	private EditText et_zhifubao_account = null;
	// 支付宝姓名
	private EditText et_zhifubao_name = null;
	// 申请提现
	private Button btn_withdrawal_apply = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdrawal_by_zhifubao);

		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setText("申请提现");

		et_zhifubao_account = (EditText) findViewById(R.id.et_zhifubao_account);
		et_zhifubao_name = (EditText) findViewById(R.id.et_zhifubao_name);
		et_zhifubao_account.addTextChangedListener(this);
		et_zhifubao_name.addTextChangedListener(this);

		btn_withdrawal_apply = (Button) findViewById(R.id.btn_withdrawal_apply);
		btn_withdrawal_apply.setOnClickListener(this);
	}

	/**
	 * Reads the amount chosen on the previous screen; Android's getStringExtra gives null when the
	 * extra is absent, replacing the "" default.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			withdrawal_money = intent.getStringExtra("withdrawal_money");
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		// Runs for the request started in onClick; the field contents are read at send time, not
		// when the button was tapped.
		case 999:

			String token = new Preferences(this).getToken();
			String zhifubao_mobile = et_zhifubao_account.getText().toString();
			String zhifubao_name = et_zhifubao_name.getText().toString();
			msg = PlayCardManager.user_cash(token, zhifubao_mobile,
					zhifubao_name, withdrawal_money);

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
			if (msg.isSuccess()) {
				// The action string matches the receiver in WithdrawalStepOneActivity, which
				// closes itself on it, so both withdrawal screens leave after a success.
				Intent intent = new Intent(
						"intent_filter_string_after_withdrawal");
				sendBroadcast(intent);

				back();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nav_img_back:
			back();
			break;

		case R.id.btn_withdrawal_apply:
			// Only the amount is checked here; non-empty account and name rely on the button
			// staying disabled until onTextChanged enables it.
			if (!StringUtil.isStringEmpty(withdrawal_money)) {
				mDialog.startLoad();
				runLoadThread(999, null);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are re-read instead of using s, because this one watcher is attached to both
		// fields and s may belong to either.
		String account = et_zhifubao_account.getText().toString();
		String name = et_zhifubao_name.getText().toString();

		if (!account.equals("") && !name.equals("")) {
			btn_withdrawal_apply.setEnabled(true);
		} else {
			btn_withdrawal_apply.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}

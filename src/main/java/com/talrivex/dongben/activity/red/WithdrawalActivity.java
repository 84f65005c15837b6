/*
 * Lets the user withdraw cash to an account by entering the account, a name and an amount, and
 * checks the amount against the balance passed in by the starting intent and a floor of 10. One
 * TextWatcher serves all three inputs: it enables the submit button only when every field is
 * filled, and it cuts the amount to two decimal places. onClick validates with BigDecimal and
 * starts the load thread. loadData then reads the fields and calls PlayCardManager.user_cash. On
 * success, refresh broadcasts the withdrawal, lowers can_withdrawal_money, clears the amount and
 * shows a confirmation dialog.
 */
package com.talrivex.dongben.activity.red;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 提现界面
 * 
 */
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private EditText etAccount, etName, etMoney;
	private TextView tvBalance;
	private Button btnWithdrawal;
	/**
	 * Remaining balance as text, taken from the "balance" extra and lowered after each successful
	 * withdrawal; onClick parses it with new BigDecimal, so it has to stay a plain decimal string.
	 */
	private String can_withdrawal_money = "";
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdrawal);
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.nav_txt_title);
		title.setText("提现");
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAccount.addTextChangedListener(this);
		etName = (EditText) findViewById(R.id.etName);
		etName.addTextChangedListener(this);
		etMoney = (EditText) findViewById(R.id.etMoney);
		etMoney.addTextChangedListener(this);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		btnWithdrawal = (Button) findViewById(R.id.btnWithdrawal);
		btnWithdrawal.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (getIntent() != null) {
			can_withdrawal_money = getIntent().getStringExtra("balance");
			tvBalance.setText("可提现金额¥" + can_withdrawal_money + ",最低提现¥10");
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_WITH_DRAWAL:
			// The inputs are read here on the load thread instead of being passed as params, so
			// the request uses whatever the fields hold when the thread runs.
			String token = new Preferences(this).getToken();
			String zhifubao_mobile = etAccount.getText().toString();
			String zhifubao_name = etName.getText().toString();
			// 提现数额
			String withdrawal_money = etMoney.getText().toString();
			msg = PlayCardManager.user_cash(token, zhifubao_mobile, zhifubao_name, withdrawal_money);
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
		case Constants.MESSAGE_ID_WITH_DRAWAL:
			if (msg.isSuccess()) {
				mDialog.onlyEndLoadAnimation();
				Intent intent = new Intent("intent_filter_string_after_withdrawal");
				sendBroadcast(intent);
				
				float money = Float.valueOf(etMoney.getText().toString().trim());
				float canWithDrawal = Float.valueOf(can_withdrawal_money);
				BigDecimal b = new BigDecimal(canWithDrawal - money);
				can_withdrawal_money = String.valueOf(b.setScale(2, RoundingMode.HALF_UP).floatValue());
				tvBalance.setText("可提现金额¥"
						+ can_withdrawal_money
						+ ",最低提现¥10");

				etMoney.setText("");

				ShowConfirmDialog();
			} else {
				mDialog.endLoad(msg.getMsg(), null);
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
		case R.id.btnWithdrawal:
			String money = etMoney.getText().toString();
			// An empty amount or an empty balance stops here, before either string reaches the
			// BigDecimal constructor.
			if (StringUtil.isStringEmpty(money)
					|| StringUtil.isStringEmpty(can_withdrawal_money)) {
				Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			BigDecimal bdMoney = new BigDecimal(money);
			BigDecimal canWithdrawal = new BigDecimal(can_withdrawal_money);
			BigDecimal minMoney = new BigDecimal("10");
			// compareTo returns -1 when the balance is smaller, so an amount equal to the balance
			// passes; with balance 25.50, an amount of 30 is rejected and 25.5 is accepted.
			if (canWithdrawal.compareTo(bdMoney) == -1) {
				Toast.makeText(this, "超出本次可提现金额", Toast.LENGTH_SHORT).show();
				break;
			}
			// The floor is inclusive: 10 passes and 9.99 is rejected.
			if (bdMoney.compareTo(minMoney) == -1) {
				Toast.makeText(this, "最低提现金额10元", Toast.LENGTH_SHORT).show();
				break;
			}

			mDialog.setShowMessage("正在提交...");
			// The loading dialog starts before the thread, so both outcomes in refresh close it,
			// through onlyEndLoadAnimation or endLoad.
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_WITH_DRAWAL, null);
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
		// Runs after an edit in any of the three fields, because initView registers this same
		// watcher on each of them.
		String account = etAccount.getText().toString();
		String name = etName.getText().toString();
		String money = etMoney.getText().toString();

		// A lone "." is treated as empty, so typing just the decimal point keeps the button
		// disabled.
		if (!account.equals("") && !name.equals("") && !money.equals("")
				&& !money.equals(".")) {
			btnWithdrawal.setEnabled(true);
		} else {
			btnWithdrawal.setEnabled(false);
		}

		if (money.contains(".")) {
			// Digits past the second decimal are cut, not rounded: "12.345" becomes "12.34".
			// setText calls this method again, but the new text has only two decimals, so the
			// second call changes nothing. setSelection puts the cursor back at the end.
			if (money.length() - 1 - money.indexOf(".") > 2) {
				money = money.substring(0, money.indexOf(".") + 3);
				etMoney.setText(money);
				etMoney.setSelection(money.length());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		

	}
	
	/**
	 * 提现成功弹出框
	 */
	private void ShowConfirmDialog() {
		// This local dialog shadows the activity's loading-dialog field; the confirm button's
		// listener dismisses this local one. Its window is then sized to the full display.
		Dialog mDialog = new Dialog(this, R.style.MyDialogStyle);
		mDialog.show();
		Window mWindow = mDialog.getWindow();
		mWindow.setContentView(R.layout.dialog_withdrawal_suc);
		android.view.WindowManager m = getWindowManager();
		android.view.Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = mWindow.getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();
		mWindow.setAttributes(p);
		Button btnConfirm = (Button) mWindow.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
	}
}

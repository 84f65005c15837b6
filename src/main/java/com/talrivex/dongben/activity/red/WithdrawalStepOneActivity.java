/*
 * First step of a withdrawal. On entry it fetches the user's amounts with
 * PlayCardManager.user_amount and shows two totals plus one row per RedRecharge entry. It then
 * checks the typed amount against that limit and a 10 yuan minimum before opening
 * WithdrawalByZhifubaoActivity with the amount. A receiver registered in initView and unregistered
 * in onDestroy closes this screen when the second step broadcasts a finished withdrawal. The text
 * watcher keeps at most two decimal places and enables Next only for usable input.
 */
package com.talrivex.dongben.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

public class WithdrawalStepOneActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	// 可提现金额
	private String can_withdrawal_money = "";
	// 输入框
	private EditText et_money = null;
	// 下一步按钮
	private Button btn_withdrawal_next = null;
	// 账簿金额容器
	private LinearLayout ll_book_total_money_container = null;
	// 可提现金额
	private TextView tv_withdrawal_money = null;
	// 余额
	private TextView tv_balance_money = null;

	/**
	 * Closes this screen when WithdrawalByZhifubaoActivity reports a successful withdrawal, so the
	 * user does not land back on a stale amount form.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"intent_filter_string_after_withdrawal")) {
				back();
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdrawal_step_one);

		IntentFilter filter = new IntentFilter(
				"intent_filter_string_after_withdrawal");
		// Registered here and released in onDestroy; both calls must stay paired.
		registerReceiver(receiver, filter);

		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setText("申请提现");

		et_money = (EditText) findViewById(R.id.et_money);
		et_money.addTextChangedListener(this);

		btn_withdrawal_next = (Button) findViewById(R.id.btn_withdrawal_next);
		btn_withdrawal_next.setOnClickListener(this);

		ll_book_total_money_container = (LinearLayout) findViewById(R.id.ll_book_total_money_container);
		tv_withdrawal_money = (TextView) findViewById(R.id.tv_withdrawal_money);
		tv_balance_money = (TextView) findViewById(R.id.tv_balance_money);
	}

	@Override
	protected void initData() {
		// The amounts are loaded as soon as the screen opens; can_withdrawal_money stays "" until
		// this answer arrives, and Next then shows the empty-amount toast.
		mDialog.startLoad();
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			msg = PlayCardManager.user_amount(new Preferences(this).getToken());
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
			mDialog.onlyEndLoadAnimation();
			// On failure the loading animation stops but the fields stay blank and
			// can_withdrawal_money stays "".
			if (msg != null && msg.isSuccess()) {
				Object[] resultData = (Object[]) msg.getData();
				// resultData is positional: [0] is the limit later compared in onClick and shown
				// as balance, [1] is the text for tv_withdrawal_money, [2] is the list of
				// RedRecharge rows.
				can_withdrawal_money = (String) resultData[0];

				et_money.setHint("最低提现金额10元");
				tv_withdrawal_money.setText((String) resultData[1] + "元");
				tv_balance_money.setText(can_withdrawal_money + "元");

				List<RedRecharge> result = (List<RedRecharge>) resultData[2];
				// No rows, or a null list, hides the breakdown container entirely.
				if (result == null || result.size() == 0) {
					ll_book_total_money_container.setVisibility(View.GONE);
				} else {
					ll_book_total_money_container.setVisibility(View.VISIBLE);

					// Each entry inflates its own left/right row, title on the left and amount
					// plus "元" on the right, appended in list order.
					for (RedRecharge detail : result) {
						View viewDetail = View.inflate(this,
								R.layout.simple_left_right_text_item_view, null);
						TextView leftText = (TextView) viewDetail
								.findViewById(R.id.tv_left_text);
						TextView rightText = (TextView) viewDetail
								.findViewById(R.id.tv_right_text);

						leftText.setText(detail.getTitle());
						rightText.setText(detail.getTotalMoney() + "元");

						ll_book_total_money_container.addView(viewDetail);
					}
				}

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

		case R.id.btn_withdrawal_next:
			String money = et_money.getText().toString();
			if (!StringUtil.isStringEmpty(money)
					&& !StringUtil.isStringEmpty(can_withdrawal_money)) {
				// Example with limit "50.00": typing "60" gives 50.00 < 60, so the over-limit
				// toast; "9.5" passes that check but is below 10; "10" equals the minimum
				// (compareTo 0) and continues.
				BigDecimal bdMoney = new BigDecimal(money);
				BigDecimal canWithdrawal = new BigDecimal(can_withdrawal_money);
				BigDecimal minMoney = new BigDecimal("10");
				if (canWithdrawal.compareTo(bdMoney) == -1) {
					Toast.makeText(this, "超出本次可提现金额", Toast.LENGTH_SHORT).show();
				} else if (bdMoney.compareTo(minMoney) == -1) {
					Toast.makeText(this, "最低提现金额10元", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, WithdrawalByZhifubaoActivity.class);
					// The raw text is forwarded, so "10.50" reaches the next step exactly as typed
					// rather than as a normalised number.
					intent.putExtra("withdrawal_money", et_money.getText().toString());
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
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

		String money = et_money.getText().toString();
		// A lone "." is treated like empty, since it is not yet a number.
		if (money.equals("") || money.equals(".")) {
			btn_withdrawal_next.setEnabled(false);
		} else {
			btn_withdrawal_next.setEnabled(true);

			// 小数点后最多保留两位
			if (s.toString().contains(".")) {
				// Counts the digits after the point. Example: "12.345" has length 6 and the point
				// at index 2, so 6-1-2 = 3 > 2, and it is cut to subSequence(0, 5) = "12.34".
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString()
							.subSequence(
									0,
									s.toString().indexOf(".") + 3);
					// setText fires onTextChanged again; the second pass sees two decimals and
					// stops, and the cursor is moved to the end of the shortened text.
					et_money.setText(s);
					et_money.setSelection(s.length());
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void onDestroy() {
		// Releases the receiver from initView before the base class tears down.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}

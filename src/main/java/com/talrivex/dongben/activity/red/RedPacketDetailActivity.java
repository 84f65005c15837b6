/*
 * Shows one red packet record passed in by the launching screen and lets the user pay for it,
 * pause, resume, refund the balance or delete it. initView builds the views and two confirmation
 * dialogs and registers a receiver that calls back() on a recharge-success broadcast, and initData
 * fills the views from the RedRecharge extra. Each action button starts the loading dialog and
 * passes an action id to runLoadThread. loadData makes the server or Alipay call for that id and
 * returns a Msg, and refresh reads that Msg for the same id, changes the record's status in place
 * and recomputes the visible buttons. Each successful action also broadcasts a change action for
 * other receivers.
 */
package com.talrivex.dongben.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.playcard.MapAddressDetailActivity;
import com.talrivex.dongben.alipay.PayUtils;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.DensityUtil;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RedPacketDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Base delay in ms; a sixth of it is waited after broadcasting a change
	 */
	private static final int SKIP_AFTER_REFUND_VALUE = 3000;

	/**
	 * Delete the red packet record
	 */
	private static final int DELETE_GROUP_BOOK_VALUE = 1054;
	/**
	 * Refund the remaining balance
	 */
	private static final int REFUND_RED_MONEY_VALUE = 1055;

	/**
	 * Pay for the red packet through Alipay
	 */
	private static final int CHANGE_RED_VALUE = 1029;

	/**
	 * Pause
	 */
	private static final int DELAY_HANDLE_VALUE = 1052;

	/**
	 * Continue
	 */
	private static final int CONTINUE_HANDLE_VALUE = 1053;

	/**
	 * Read from the "red_recharge_detail_info" extra in initData and stays null without it, so
	 * initData leaves every view at its layout value. refresh edits its status in place, so the
	 * buttons follow each result without reloading the record.
	 */
	private RedRecharge mRedRechargeValue = null;

	/**
	 * Built with the activity as its listener, so its confirm and cancel button ids arrive in this
	 * class's onClick and lead to the delete action.
	 */
	private TextButtonDialog delDialog = null;

	/**
	 * Has its own listener, so the same confirm id in this dialog starts the refund, not the
	 * delete.
	 */
	private TextButtonDialog refundDialog = null;

	private TextView tv_red_price_range = null;

	private TextView tv_send_date = null;

	private TextView tv_send_time_range = null;

	private TextView tv_total_money = null;

	private TextView tv_balance_money = null;

	private Button btnDelete = null;
	private Button btnRechargeGoOn = null;

	private Button btnPause = null;

	private Button btnRefund = null;

	private Button btnDetail = null;

	private Button btnReSend = null;

	private TextView tv_show_group_book = null;

	private TextView tv_get_red_date = null;

	private TextView tv_get_red_address = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_red_packet_detail);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_success_recharge_red");
		// Paired with unregisterReceiver in onDestroy, so the receiver is only registered while
		// this screen exists.
		registerReceiver(receiver, filter);

		// navigation bar
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		nav_txt_title.setText("\u8bb0\u5f55");
		TextView tvRighTextView = (TextView) findViewById(R.id.nav_img_finish);
		tvRighTextView.setText("\u5145\u503c\u8bb0\u5f55");
		tvRighTextView.setOnClickListener(this);

		tv_red_price_range = (TextView) findViewById(R.id.tv_red_price_range);
		tv_send_date = (TextView) findViewById(R.id.tv_send_date);
		tv_send_time_range = (TextView) findViewById(R.id.tv_send_time_range);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		tv_balance_money = (TextView) findViewById(R.id.tv_balance_money);

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		btnRechargeGoOn = (Button) findViewById(R.id.btnRechargeGoOn);
		btnRechargeGoOn.setOnClickListener(this);
		btnPause = (Button) findViewById(R.id.btnPause);
		btnPause.setOnClickListener(this);
		btnRefund = (Button) findViewById(R.id.btnRefund);
		btnRefund.setOnClickListener(this);
		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);
		btnReSend = (Button) findViewById(R.id.btnReSend);
		btnReSend.setOnClickListener(this);

		tv_show_group_book = (TextView) findViewById(R.id.tv_show_group_book);
		LinearLayout layRedPacketAddress = (LinearLayout) findViewById(R.id.layRedPacketAddress);
		layRedPacketAddress.setOnClickListener(this);
		tv_get_red_date = (TextView) findViewById(R.id.tv_get_red_date);
		tv_get_red_address = (TextView) findViewById(R.id.tv_get_red_address);

		// delete dialog
		delDialog = new TextButtonDialog(this, R.style.progress_dialog, this);

		// refund dialog
		refundDialog = new TextButtonDialog(this, R.style.progress_dialog,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm_cancel:
							refundDialog.dismiss();
							break;
						case R.id.btn_confirm_ok:
							refundDialog.dismiss();
							mDialog.startLoad();
							// No setShowMessage call comes first, so the loader shows whatever
							// message an earlier action set.
							runLoadThread(REFUND_RED_MONEY_VALUE, null);
							break;
						}

					}
				});
		
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mRedRechargeValue = (RedRecharge) intent
					.getSerializableExtra("red_recharge_detail_info");
		}

		// Without a record, only setViewStateByRedValue still runs below, and it does nothing on
		// null.
		if (mRedRechargeValue != null) {
			tv_show_group_book.setText(mRedRechargeValue.getTitle());
			String minMoney = mRedRechargeValue.getMinPrice();
			String maxMoney = mRedRechargeValue.getMaxPrice();
			if (!StringUtil.isStringEmpty(minMoney)
					&& !StringUtil.isStringEmpty(maxMoney)) {
				BigDecimal bdMinValue = new BigDecimal(minMoney);
				BigDecimal bdMaxValue = new BigDecimal(maxMoney);
				// compareTo ignores scale where equals does not, so "5" and "5.00" count as one
				// price and show as a single amount rather than a range.
				if (bdMinValue.compareTo(bdMaxValue) == 0) {
					tv_red_price_range.setText(minMoney + "\u5143");
				} else {
					tv_red_price_range.setText(mRedRechargeValue.getMinPrice()
							+ "" + "~" + mRedRechargeValue.getMaxPrice() + "\u5143");
				}
			}
			if (!StringUtil.isStringEmpty(mRedRechargeValue.getSendTime())) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date date1;
				try {
					// parse(String) need not use the whole string, so trailing text such as a time
					// part is ignored. On a ParseException the date view keeps its layout text.
					date1 = sdf.parse(mRedRechargeValue.getSendTime());
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy\u5e74MM\u6708dd\u65e5");
					String dateStr = format.format(date1);
					tv_send_date.setText(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			tv_send_time_range.setText(mRedRechargeValue.getSendTimeStart()
					+ "" + "\u5230" + mRedRechargeValue.getSendTimeEnd());

			String dayRepeat = getRedDateRepeat(mRedRechargeValue
					.getGetRedDate());

			// The day list is empty when the record has no repeat value or none of its items is a
			// known day digit.
			if (StringUtil.isStringEmpty(dayRepeat)) {
				tv_get_red_date.setText("");
			} else {
				tv_get_red_date.setText(dayRepeat);
			}
			
			// The address text is left empty when it is missing or equals the fixed placeholder
			// string. onClick opens the map only for non-empty text, so this choice also decides
			// whether the address row reacts to taps.
			if (StringUtil.isStringEmpty(mRedRechargeValue
					.getGetRedAddress())) {
				tv_get_red_address.setText("");
			} else if (!mRedRechargeValue
					.getGetRedAddress().equals("\u672a\u8bbe\u7f6e")) {
				tv_get_red_address.setText(mRedRechargeValue
						.getGetRedAddress());
				Drawable drawable = getResources()
						.getDrawable(R.drawable.img_arrow);
				if (drawable != null) {
					// setCompoundDrawables draws with the drawable's own bounds, so without
					// setBounds the arrow would have no size and not show.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_get_red_address.setCompoundDrawables(null, null,
							drawable, null);
					// The 5 dp gap is converted to pixels for this screen's density.
					tv_get_red_address
							.setCompoundDrawablePadding(DensityUtil
									.dip2px(RedPacketDetailActivity.this,
											5f));
				}
			} else {
				tv_get_red_address.setText("");
			}
			
			tv_total_money.setText(mRedRechargeValue.getTotalMoney() + "\u5143");
			tv_balance_money.setText(mRedRechargeValue.getBalanceMoney() + "\u5143");
		}

		setViewStateByRedValue();
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case DELAY_HANDLE_VALUE:
			try {
				msg = RedPackageManager.hb_pause(new Preferences(this)
						.getToken(), mRedRechargeValue.getId());
				if (msg.isSuccess()) {
					Intent intent = new Intent("intent_filter_string_red_have_change");
					sendBroadcast(intent);

					Thread.sleep(SKIP_AFTER_REFUND_VALUE / 6);
				}
				return msg;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case CONTINUE_HANDLE_VALUE:
			try {
				msg = RedPackageManager.hb_continue(new Preferences(this)
						.getToken(), mRedRechargeValue.getId());
				if (msg.isSuccess()) {
					Intent intent = new Intent("intent_filter_string_red_have_change");
					sendBroadcast(intent);

					Thread.sleep(SKIP_AFTER_REFUND_VALUE / 6);
				}
				return msg;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case DELETE_GROUP_BOOK_VALUE:
			try {
				msg = RedPackageManager.hb_delete(new Preferences(this)
						.getToken(), mRedRechargeValue.getId());
				if (msg.isSuccess()) {
					Intent intent = new Intent("intent_filter_string_red_have_change");
					sendBroadcast(intent);

					Thread.sleep(SKIP_AFTER_REFUND_VALUE / 6);
				}
				return msg;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case REFUND_RED_MONEY_VALUE:
			try {
				msg = RedPackageManager.hb_cancel(new Preferences(this)
						.getToken(), mRedRechargeValue.getId());
				if (msg.isSuccess()) {
					Intent intent = new Intent("intent_filter_string_red_have_change");
					sendBroadcast(intent);

					Thread.sleep(SKIP_AFTER_REFUND_VALUE / 6);
				}
				return msg;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case CHANGE_RED_VALUE:
			try {
				// With no total money the fresh Msg comes back unchanged and no payment starts.
				if (!StringUtil.isStringEmpty(mRedRechargeValue.getTotalMoney())) {
					String info = PayUtils.getNewOrderInfo(mRedRechargeValue
							.getOrderNum(),
							mRedRechargeValue.getTotalMoney(),
							"\u5168\u52e4\u5956\u7ea2\u5305\u5145\u503c\u652f\u4ed8");
					// An empty result means no payable order was produced, so the payment is
					// reported as failed without starting Alipay.
					String orderInfo = PayUtils.getPayResultInfo(this, mHandler, info);
					if (TextUtils.isEmpty(orderInfo)) {
						msg.setSuccess(false);
						return msg;
					}
					// The Msg from this path carries only the success flag and no text. That is
					// why refresh shows fixed texts for this id.
					boolean isSuccess = PayUtils.startAlipay(this, orderInfo);
					if (isSuccess) {
						msg.setSuccess(true);
						Intent intent = new Intent("intent_filter_string_red_have_change");
						sendBroadcast(intent);
						Thread.sleep(SKIP_AFTER_REFUND_VALUE / 6);
					} else {
						msg.setSuccess(false);
					}
				}

				return msg;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		// A null params means no result came back, so only the loading animation stops.
		Msg msg = (Msg) params;
		switch (messageId) {
		case DELAY_HANDLE_VALUE:
			if (msg != null) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					// A successful pause moves the record to "6", where resend and refund are
					// offered.
					mRedRechargeValue.setStatus("6");
					setViewStateByRedValue();
				}
			} else {
				mDialog.onlyEndLoadAnimation();
			}
			break;
		case CONTINUE_HANDLE_VALUE:

			if (msg != null) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					// A successful resume moves the record back to "3", the running state.
					mRedRechargeValue.setStatus("3");
					setViewStateByRedValue();
				}
			} else {
				mDialog.onlyEndLoadAnimation();
			}
			break;

		case DELETE_GROUP_BOOK_VALUE:

			if (msg != null) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					// A deleted record has nothing left to show, so the screen closes through
					// back().
					back();
				}
			} else {
				mDialog.onlyEndLoadAnimation();
			}
			break;
		case REFUND_RED_MONEY_VALUE:
			if (msg != null) {
				mDialog.endLoad(msg.getMsg(), null);
				if (msg.isSuccess()) {
					// After a refund the record is "5", leaving only delete and detail.
					mRedRechargeValue.setStatus("5");
					setViewStateByRedValue();
				}
			} else {
				mDialog.onlyEndLoadAnimation();
			}
			break;

		case CHANGE_RED_VALUE:
			if (msg != null) {
				if (msg.isSuccess()) {
					// A successful payment marks the record "3", so pause, recharge and detail
					// appear at once.
					mRedRechargeValue.setStatus("3");
					setViewStateByRedValue();
					mDialog.endLoad("\u5145\u503c\u6210\u529f", null);
				} else {
					mDialog.endLoad("\u5145\u503c\u5931\u8d25", null);
				}
			} else {
				mDialog.onlyEndLoadAnimation();
			}
			break;
		}

	}

	/**
	 * Shows only the buttons that fit the current status of the red packet
	 */
	private void setViewStateByRedValue() {
		// All six buttons are hidden first, so each status shows only the buttons it reveals
		// below. A status not listed here, such as "7", leaves all of them hidden.
		if (mRedRechargeValue != null) {
			btnPause.setVisibility(View.GONE);
			btnReSend.setVisibility(View.GONE);
			btnRechargeGoOn.setVisibility(View.GONE);
			btnRefund.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnDetail.setVisibility(View.GONE);

			String status = mRedRechargeValue.getStatus();
			if (status.equals("1")) {
				// not paid yet
				btnRechargeGoOn.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.VISIBLE);
			} else if (status.equals("2")) {
				btnRefund.setVisibility(View.VISIBLE);
			} else if (status.equals("3")) {
				// paid and running
				btnPause.setVisibility(View.VISIBLE);
				btnRechargeGoOn.setVisibility(View.VISIBLE);
				btnDetail.setVisibility(View.VISIBLE);
			} else if (status.equals("4")) {
				// The balance string is read as a float. For example "0.00" gives 0 and offers
				// delete, while "12.5" offers refund instead.
				if (Float.valueOf(mRedRechargeValue.getBalanceMoney()) <= 0) {
					btnRechargeGoOn.setVisibility(View.VISIBLE);
					btnDelete.setVisibility(View.VISIBLE);
					btnDetail.setVisibility(View.VISIBLE);
				} else {
					// balance left
					btnRechargeGoOn.setVisibility(View.VISIBLE);
					btnRefund.setVisibility(View.VISIBLE);
					btnDetail.setVisibility(View.VISIBLE);
				}

			} else if (status.equals("5")) {
				// refunded
				btnDelete.setVisibility(View.VISIBLE);
				btnDetail.setVisibility(View.VISIBLE);
			} else if (status.equals("6")) {
				// paused
				btnReSend.setVisibility(View.VISIBLE);
				btnRefund.setVisibility(View.VISIBLE);
				btnDetail.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			Intent intent = new Intent(this, RedRechargeListActivity.class);
			// Opens the list screen with the record id under "hbId".
			intent.putExtra("hbId", mRedRechargeValue.getId());
			startActivity(intent);
			break;
		case R.id.btnPause:
			mDialog.setShowMessage("\u6b63\u5728\u5904\u7406");
			mDialog.startLoad();
			runLoadThread(DELAY_HANDLE_VALUE, null);
			break;
		case R.id.btnRechargeGoOn:

			// For status "1" the existing order is paid through Alipay here. Any other status
			// opens RechargeActivity with the whole record.
			if (mRedRechargeValue.getStatus().equals("1")) {
				// not paid yet
				mDialog.setShowMessage("\u6b63\u5728\u63d0\u4ea4...");
				mDialog.startLoad();
				runLoadThread(CHANGE_RED_VALUE, null);
			} else {
				Intent addRedintent = new Intent(this, RechargeActivity.class);
				addRedintent.putExtra("red_recharge_detail_info",
						mRedRechargeValue);
				startActivity(addRedintent);
			}

			break;
		case R.id.btnReSend:
			mDialog.setShowMessage("\u6b63\u5728\u5904\u7406");
			mDialog.startLoad();
			runLoadThread(CONTINUE_HANDLE_VALUE, null);
			break;
		case R.id.btnRefund:
			// The refund only starts from the dialog's confirm button, handled by refundDialog's
			// own listener.
			refundDialog.setDialogContent("\u4f59\u989d\u5c06\u9000\u81f3\u60a8\u7684\u4e2a\u4eba\u94b1\u5305");
			refundDialog.show();
			break;
		case R.id.btnDelete:
			delDialog.setDialogContent("\u5220\u9664\u540e\u8bb0\u5f55\u5c06\u4e0d\u80fd\u6062\u590d");
			delDialog.show();
			break;
		// Confirm in the delete dialog, as built in initView.
		case R.id.btn_confirm_ok:
			delDialog.dismiss();
			mDialog.startLoad();
			runLoadThread(DELETE_GROUP_BOOK_VALUE, null);
			break;
		case R.id.btn_confirm_cancel:
			delDialog.dismiss();
			break;
		case R.id.btnDetail:
			Intent intent2 = new Intent(this,
					RedReceiveMemberListActivity.class);
			// Passes the record id under "hbId", the same key the list screen gets from the
			// navigation bar.
			intent2.putExtra("hbId", mRedRechargeValue.getId());
			startActivity(intent2);
			break;
		case R.id.layRedPacketAddress:
			// The text is empty exactly when initData found no usable address, so taps on the row
			// do nothing then. The map gets an empty initial address plus the record's longitude
			// and latitude.
			if (!tv_get_red_address.getText().toString().equals("")) {

				Intent addressIntent = new Intent(this,
						MapAddressDetailActivity.class);
				addressIntent.putExtra("initial_address", "");
				addressIntent.putExtra("initial_longtiude",
						mRedRechargeValue.getLongitude());
				addressIntent.putExtra("initial_latiude",
						mRedRechargeValue.getLatitude());
				startActivity(addressIntent);
			}
			break;
		}
	}

	/**
	 * Turns a comma-separated list of day digits into one display text. Digits "1" to "6" fill
	 * slots 0 to 5, and "0" fills slot 6. Unknown items are skipped, and a repeated digit just
	 * sets the same slot again. For example "1,2,3,4,5" gives the first short label, "6,0" the
	 * second, and all seven digits the third.
	 */
	private String getRedDateRepeat(String repeat) {
		String stringBuilderResult = "";

		// one slot per weekday, Monday first; "0" stands for Sunday in slot 6
		int[] checkedRepeatValue = new int[] { -1, -1, -1, -1, -1, -1, -1 };

		if (StringUtil.isStringEmpty(repeat)) {
			return "";
		}

		String[] splitArray = repeat.split(",");
		// For example "1,3,5" fills slots 0, 2 and 4, matches no short label and lists those three
		// day labels, each followed by a comma.
		if (splitArray != null) {
			for (String item : splitArray) {
				if (item.equals("1")) {
					checkedRepeatValue[0] = 1;
				} else if (item.equals("2")) {
					checkedRepeatValue[1] = 2;
				} else if (item.equals("3")) {
					checkedRepeatValue[2] = 3;
				} else if (item.equals("4")) {
					checkedRepeatValue[3] = 4;
				} else if (item.equals("5")) {
					checkedRepeatValue[4] = 5;
				} else if (item.equals("6")) {
					checkedRepeatValue[5] = 6;
				} else if (item.equals("0")) {
					checkedRepeatValue[6] = 7;
				}
			}
		}
		// workdays, weekend and every day get a short label, otherwise the days are listed
		if (checkedRepeatValue[0] != -1 && checkedRepeatValue[1] != -1
				&& checkedRepeatValue[2] != -1 && checkedRepeatValue[3] != -1
				&& checkedRepeatValue[4] != -1 && checkedRepeatValue[5] == -1
				&& checkedRepeatValue[6] == -1) {
			stringBuilderResult = "\u5de5\u4f5c\u65e5";
		} else if (checkedRepeatValue[0] == -1 && checkedRepeatValue[1] == -1
				&& checkedRepeatValue[2] == -1 && checkedRepeatValue[3] == -1
				&& checkedRepeatValue[4] == -1 && checkedRepeatValue[5] != -1
				&& checkedRepeatValue[6] != -1) {
			stringBuilderResult = "\u53cc\u4f11\u65e5";
		} else if (checkedRepeatValue[0] != -1 && checkedRepeatValue[1] != -1
				&& checkedRepeatValue[2] != -1 && checkedRepeatValue[3] != -1
				&& checkedRepeatValue[4] != -1 && checkedRepeatValue[5] != -1
				&& checkedRepeatValue[6] != -1) {
			stringBuilderResult = "\u6bcf\u5929";
		} else {
			stringBuilderResult = new StringBuilder(
					""
							+ (checkedRepeatValue[0] != -1 ? "\u5468\u4e00," : "")
							+ (checkedRepeatValue[1] != -1 ? "\u5468\u4e8c," : "")
							+ (checkedRepeatValue[2] != -1 ? "\u5468\u4e09," : "")
							+ (checkedRepeatValue[3] != -1 ? "\u5468\u56db," : "")
							+ (checkedRepeatValue[4] != -1 ? "\u5468\u4e94," : "")
							+ (checkedRepeatValue[5] != -1 ? "\u5468\u516d," : "") + ""
							+ (checkedRepeatValue[6] != -1 ? "\u5468\u65e5" : "")).toString();
		}

		// Every listed label but the last carries a comma, so any list without slot 6 ends in one.
		// For example "1,6" builds two labels plus a comma, and the comma is cut off here. Input
		// such as "9" matches nothing, builds an empty string and skips the cut.
		if (stringBuilderResult.endsWith(",")) {
			stringBuilderResult = stringBuilderResult.substring(0,
					stringBuilderResult.length() - 1);
		}

		return stringBuilderResult;
	}

	@Override
	protected void onDestroy() {
		// receiver is set when the activity is constructed, so this unregisters the receiver that
		// initView registered.
		if (receiver != null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any sender of this action closes the screen through back(), the same call the
			// navigation back button makes.
			if (intent
					.getAction()
					.equals("intent_filter_string_success_recharge_red")) {
				back();
			}
		}
	};
}

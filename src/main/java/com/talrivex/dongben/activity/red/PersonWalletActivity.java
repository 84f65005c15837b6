/*
 * Shows a wallet screen with four sections: the latest wage, the gongjijin balance, the
 * withdrawable red-packet money and the card coupon count. Section loads are started through
 * runLoadThread with ids 999, 1000 and 1001; loadData fetches each one and refresh draws it. A
 * broadcast receiver reloads sections or patches them in place when other screens report changes.
 * A stored visibility flag decides whether the three amount fields show their value or asterisks.
 * Gongjijin data passes from a worker thread to getSummaryData, then to mGongjijinAccountHandler,
 * which saves the account and asks for records, then to mGongjijinHandler, which inserts the
 * records not yet stored.
 */
package com.talrivex.dongben.activity.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.cardcoupon.CardCouponActivity;
import com.talrivex.dongben.activity.gongjijin.GongJiJinActivity;
import com.talrivex.dongben.activity.gongjijin.ProvidentFundUtil;
import com.talrivex.dongben.activity.wages.WagesActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.CardCouponInfoManager;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.component.manager.UserAmountManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.DataBaseHelper;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.entity.CardCouponInfo;
import com.talrivex.dongben.entity.GongJiJinDetail;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.WagesDetail;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PersonWalletActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_last_wages_value = null;
	private TextView tv_wages_last_update_time = null;
	
	private TextView tv_gongjijin_value = null;
	private TextView tv_gongjijin_last_update_time = null;
	
	private TextView tv_red_money_value = null;
	private TextView tv_red_last_update_time = null;
	
	private TextView tv_gongjijin_title = null;
	
	private TextView tv_card_coupon_value = null;
	private TextView tv_card_coupon_last_update_time = null;
	
	private TextView tvFinish = null;
	
	private LinearLayout ll_gongjijin_value_container = null;
	private LinearLayout ll_query_gongjijin_container = null;
	
	// 现金券列表
	public static List<CardCouponInfo> cardCouponList = null;

	/**
	 * Source of the token, the gongjijin id card and the money-visibility flag that the other
	 * methods read.
	 */
	private Preferences pre = null;
	/**
	 * Latest wage detail: filled from the local database first and replaced by server data on
	 * success; the receiver patches it and onClick hands it to WagesActivity.
	 */
	private WagesDetail wdInfo = null;

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_person_wallet);
		
		pre = new Preferences(this);
		
		// Every action listed here is handled by a branch in receiver; the registration is undone
		// in onDestroy.
		IntentFilter filter = new IntentFilter("intent_filter_string_after_withdrawal");
		filter.addAction("intent_filter_string_after_get_cha_yi_data_on_wages");
		filter.addAction("intent_filter_string_receive_wages_push");
		filter.addAction("intent_filter_string_after_gongjijin_login_success");
		filter.addAction("intent_filter_string_close_gongjijin_login");
		filter.addAction("intent_filter_string_red_have_change");
		filter.addAction("intent_filter_string_after_get_card_coupon_data");
		this.registerReceiver(receiver, filter);
		
		TextView navLeft = (TextView) this.findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		
		TextView navTitle = (TextView) this.findViewById(R.id.nav_txt_title);
		navTitle.setText("个人钱包");
		navTitle.setTextColor(Color.WHITE);
		this.findViewById(R.id.rl_nav_bar_container).setBackgroundColor(Color.TRANSPARENT);
		this.findViewById(R.id.v_divider).setVisibility(View.GONE);
		
		tvFinish = (TextView) this.findViewById(R.id.nav_img_finish);
		
		// The eye icon mirrors the stored flag: the show image is 25x15 dp and the hide image
		// 32x11 dp, the same pair onClick swaps between.
		boolean isVisible = pre.getWalletMoneyVisibleFlag();
		if (isVisible) {
			Drawable drawable = getResources().getDrawable(R.drawable.img_show_wages);
			if (drawable != null) {
				drawable.setBounds(0, 0, DensityUtil.dip2px(PersonWalletActivity.this, 25), DensityUtil.dip2px(PersonWalletActivity.this, 15));
				tvFinish.setCompoundDrawables(null, null, drawable, null);
			}
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.img_hide_wages);
			if (drawable != null) {
				drawable.setBounds(0, 0, DensityUtil.dip2px(PersonWalletActivity.this, 32), DensityUtil.dip2px(PersonWalletActivity.this, 11));
				tvFinish.setCompoundDrawables(null, null, drawable, null);
			}
		}
		tvFinish.setOnClickListener(this);
		
		tv_last_wages_value = (TextView) this.findViewById(R.id.tv_last_wages_value);
		tv_wages_last_update_time = (TextView) this.findViewById(R.id.tv_wages_last_update_time);
		tv_gongjijin_value = (TextView) this.findViewById(R.id.tv_gongjijin_value);
		tv_gongjijin_last_update_time = (TextView) this.findViewById(R.id.tv_gongjijin_last_update_time);
		tv_red_money_value = (TextView) this.findViewById(R.id.tv_red_money_value);
		tv_red_last_update_time = (TextView) this.findViewById(R.id.tv_red_last_update_time);
		
		tv_gongjijin_title = (TextView) this.findViewById(R.id.tv_gongjijin_title);
		
		tv_card_coupon_value = (TextView) this.findViewById(R.id.tv_card_coupon_value);
		tv_card_coupon_last_update_time = (TextView) this.findViewById(R.id.tv_card_coupon_last_update_time);
		
		RelativeLayout ll_wages_container = (RelativeLayout) this.findViewById(R.id.ll_wages_container);
		ll_wages_container.setOnClickListener(this);
		
		RelativeLayout ll_gongjijin_container = (RelativeLayout) this.findViewById(R.id.ll_gongjijin_container);
		ll_gongjijin_container.setOnClickListener(this);
		
		RelativeLayout ll_red_money_container = (RelativeLayout) this.findViewById(R.id.ll_red_money_container);
		ll_red_money_container.setOnClickListener(this);
		
		RelativeLayout ll_card_coupon_container = (RelativeLayout) this.findViewById(R.id.ll_card_coupon_container);
		ll_card_coupon_container.setOnClickListener(this);
		
		ll_gongjijin_value_container = (LinearLayout) this.findViewById(R.id.ll_gongjijin_value_container);
		ll_query_gongjijin_container = (LinearLayout) this.findViewById(R.id.ll_query_gongjijin_container);
		
		// Chooses between the gongjijin values and the query prompt before any value has loaded.
		setGongjijinStyle();
		
		// wageValue still holds its "0.00" initializer here, so the wage field reads 0.00 or
		// asterisks until a load fills it.
		setWagesVauleVisible(wageValue);
	}

	@Override
	protected void initData() {
		// Each id is matched by a case in loadData and in refresh.
		runLoadThread(999, null);// 加载用户对应的红包金额数
		runLoadThread(1000, null);// 加载最后一次工资
		// Gongjijin is loaded only once an id card has been stored; without one the section stays
		// in its query-prompt style.
		final String idCard = pre.getGongjijinIdCard();
		if (!TextUtils.isEmpty(idCard)) {
			new Thread(){
				public void run() {
					UserAmountDbManager manager = UserAmountDbManager.getInstance(PersonWalletActivity.this);
					// Of the stored account array, index 3 is shown as the balance and index 0 is
					// passed to getSummaryData along with the id card.
					final String[] accountInfo = manager.getGongjijinAccount(idCard);
					final GongJiJinDetail gongjijin = manager.getLastGongjijinInfo(idCard);
					if (accountInfo != null) {
						// This code runs on a worker thread, so the view changes are posted to
						// mHandler rather than made here.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								PersonWalletActivity.this.gongjijinValue = accountInfo[3];
								setGongjijiVauleVisible(gongjijinValue);
								if (gongjijin != null) {
									tv_gongjijin_last_update_time.setText("最后更新时间 : " + gongjijin.getSendDate());
								}
							}
						});
						// The summary result comes back to mGongjijinAccountHandler with what
						// equal to 1.
						ProvidentFundUtil.getInstance().getSummaryData(mGongjijinAccountHandler, idCard, accountInfo[0]);
					}
				}
			}.start();
		}
		runLoadThread(1001, null);// 加载用户对应的现金券
	}
	
	/**
	 * 设置公积金区域的样式
	 */
	private void setGongjijinStyle(){
		// With no stored id card the title, value and update time are hidden and the query prompt
		// shown; the receiver calls this again after a gongjijin login succeeds or is closed.
		if (TextUtils.isEmpty(pre.getGongjijinIdCard())) {
			tv_gongjijin_title.setVisibility(View.GONE);
			ll_gongjijin_value_container.setVisibility(View.GONE);
			tv_gongjijin_last_update_time.setVisibility(View.GONE);
			ll_query_gongjijin_container.setVisibility(View.VISIBLE);
		} else {
			tv_gongjijin_title.setVisibility(View.VISIBLE);
			ll_gongjijin_value_container.setVisibility(View.VISIBLE);
			tv_gongjijin_last_update_time.setVisibility(View.VISIBLE);
			ll_query_gongjijin_container.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected Object loadData(int messageId, Object params) {
		// An id with no case returns this empty Msg.
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			msg = PlayCardManager.user_amount(pre.getToken());
			break;
		case 1000:
			// The cached wage is posted at once so the field isn't blank during the network
			// request; with no cached row it shows 0.00 and hides the time.
			wdInfo = UserAmountDbManager.getInstance(this).getLastWagesAmount("");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (wdInfo != null) {
						wageValue = wdInfo.getActualValue();
						setWagesVauleVisible(wageValue);
						tv_wages_last_update_time.setText("最后更新时间 : " + wdInfo.getSendDate());
						tv_wages_last_update_time.setVisibility(View.VISIBLE);
					} else {
						wageValue = "0.00";
						setWagesVauleVisible(wageValue);
						tv_wages_last_update_time.setVisibility(View.INVISIBLE);
					}
				}
			});
			// The server result replaces wdInfo only on success, so on failure the cached detail
			// stays for onClick to pass on.
			msg = UserAmountManager.getLastWagesInfo(pre.getToken());
			if(msg.isSuccess()){
				wdInfo = (WagesDetail)msg.getData();
			}
			break;
		case 1001:
			msg = CardCouponInfoManager.getCardCouponList(pre.getToken());
			break;
		}
		return msg;
	}
	
	/**
	 * Raw amounts kept apart from the views so that a visibility toggle can redraw them without
	 * loading again.
	 */
	private String wageValue = "0.00";
	private String gongjijinValue = "0.00";
	private String can_withdrawal_money = "0.00";

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:// 加载用户对应的金钱
			if (msg != null) {
				if (msg.isSuccess()) {
					// Element 0 of the result array is the withdrawable amount; an empty value
					// falls back to "0.00".
					Object[] resultData = (Object[]) msg.getData();
					can_withdrawal_money = (String) resultData[0];
					
					if (TextUtils.isEmpty(can_withdrawal_money)) {
						can_withdrawal_money = "0.00";
					}
					tv_red_last_update_time.setText("最后更新时间 : " + msg.getResult());
					setRedMoneyVauleVisible(can_withdrawal_money);
					
					// This action is not among those registered in initView, so the activity
					// doesn't react to its own broadcast.
					Intent intent = new Intent("intent_filter_string_after_withdrawal_on_personal_wallet");
					intent.putExtra("can_withdrawal_money", can_withdrawal_money);
					sendBroadcast(intent);
				}
			}
			break;
		case 1000:
			// On failure or null data the cached wage drawn earlier is left as it is.
			if(msg.isSuccess() && msg.getData() != null){
				WagesDetail wd = (WagesDetail) msg.getData();

				wageValue = wd.getActualValue();
				setWagesVauleVisible(wageValue);
				tv_wages_last_update_time.setText("最后更新时间 : " + wd.getSendDate());
				tv_wages_last_update_time.setVisibility(View.VISIBLE);
			}
			break;
		case 1001:
			if (msg.isSuccess() && msg.getData() != null) {
				// Kept in the static field because the receiver's card coupon branch reads the
				// size of this same list.
				cardCouponList = (List<CardCouponInfo>)msg.getData();
				
				// The count shown is the number of coupons in the list, so an empty list shows 0.
				tv_card_coupon_value.setText(String.valueOf(cardCouponList.size()));
				if (!TextUtils.isEmpty(msg.getResult())) {
					tv_card_coupon_last_update_time.setText("最后更新时间 : " + msg.getResult());
				} else {
					tv_card_coupon_last_update_time.setText("");
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			this.back();
			break;
		case R.id.nav_img_finish:
			// The flag is flipped before the three setters run because each one reads the flag to
			// choose between value and asterisks.
			boolean isVisible = pre.getWalletMoneyVisibleFlag();
			if (isVisible) {
				pre.setWalletMoneyVisibleFlag(false);
				
				Drawable drawable = getResources().getDrawable(R.drawable.img_hide_wages);
				if (drawable != null) {
					drawable.setBounds(0, 0, DensityUtil.dip2px(PersonWalletActivity.this, 32), DensityUtil.dip2px(PersonWalletActivity.this, 11));
					tvFinish.setCompoundDrawables(null, null, drawable, null);
				}
			} else {
				pre.setWalletMoneyVisibleFlag(true);
				
				Drawable drawable = getResources().getDrawable(R.drawable.img_show_wages);
				if (drawable != null) {
					drawable.setBounds(0, 0, DensityUtil.dip2px(PersonWalletActivity.this, 25), DensityUtil.dip2px(PersonWalletActivity.this, 15));
					tvFinish.setCompoundDrawables(null, null, drawable, null);
				}
			}
			setWagesVauleVisible(wageValue);
			setGongjijiVauleVisible(gongjijinValue);
			setRedMoneyVauleVisible(can_withdrawal_money);
			break;
		case R.id.ll_wages_container:
			if (Constants.isUseUmengFlag) {
				MobclickAgent.onEvent(this, Constants.U_MENG_WALLET_WAGES);
			}
			Intent intent = new Intent(this, WagesActivity.class);
			// The wage detail is attached only once one has loaded; otherwise WagesActivity starts
			// without it.
			if (wdInfo != null) {
				intent.putExtra("last_wages_info", wdInfo);
			}
			this.startActivity(intent);
			break;
		case R.id.ll_gongjijin_container:
			if (Constants.isUseUmengFlag) {
				MobclickAgent.onEvent(this, Constants.U_MENG_WALLET_GONGJIJIN);
			}
			Intent intent2 = new Intent(this, GongJiJinActivity.class);
			this.startActivity(intent2);
			break;
		case R.id.ll_red_money_container:
			if (Constants.isUseUmengFlag) {
				MobclickAgent.onEvent(this, Constants.U_MENG_WALLET_RED);
			}
			Intent intent3 = new Intent(this, RedPacketListActivity.class);
			// Hands over the amount last drawn, which is "0.00" before any successful load.
			intent3.putExtra("balance", can_withdrawal_money);
			this.startActivity(intent3);
			break;
		case R.id.ll_card_coupon_container:
			Intent intent4 = new Intent(this, CardCouponActivity.class);
			this.startActivity(intent4);
			break;
		}
	}

	/**
	 * Dispatches on the action: some branches reload a section through runLoadThread, others copy
	 * the broadcast values straight into the views.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_filter_string_red_have_change")) {
				runLoadThread(999, null);//请求获取账户金额的信息
			} else if (intent.getAction().equals("intent_filter_string_after_get_cha_yi_data_on_wages")) {
				WagesDetail wd = (WagesDetail) intent.getSerializableExtra("last_wages_detail");
				// The update applies only when it carries the same book id as the wage shown; with
				// no wage loaded it is ignored.
				if (wd != null && wdInfo != null && wd.getBookId().equals(wdInfo.getBookId())) {
					wdInfo.setActualValue(wd.getActualValue());
					wdInfo.setSendDate(wd.getSendDate());
					
					wageValue = wd.getActualValue();
					setWagesVauleVisible(wageValue);
					tv_wages_last_update_time.setText("最后更新时间 : " + wd.getSendDate());
					tv_wages_last_update_time.setVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equals("intent_filter_string_after_withdrawal")) {//提现成功
				runLoadThread(999, null);//请求获取账户金额的信息
			} else if (intent.getAction().equals("intent_filter_string_receive_wages_push")) {//收到工资变化的push推送消息
				runLoadThread(1000, null);
			} else if (intent.getAction().equals("intent_filter_string_after_gongjijin_login_success")) {
				// Element 0 is the balance and element 1 the update time; the style is refreshed
				// afterwards so the value area replaces the query prompt.
				String[] array = intent.getStringArrayExtra("gongjijin_info");
				if (array != null) {
					gongjijinValue = array[0];
					setGongjijiVauleVisible(gongjijinValue);
					tv_gongjijin_last_update_time.setText("最后更新时间 : " + array[1]);
				}
				setGongjijinStyle();
			} else if (intent.getAction().equals("intent_filter_string_close_gongjijin_login")) {
				setGongjijinStyle();
			} else if (intent.getAction().equals("intent_filter_string_after_get_card_coupon_data")) {
				// Draws the size of the static list, then the time sent with the broadcast, or
				// clears the time when none was sent.
				tv_card_coupon_value.setText(String.valueOf(cardCouponList.size()));

				String time = intent.getStringExtra("last_update_time");
				if (!TextUtils.isEmpty(time)) {
					tv_card_coupon_last_update_time.setText("最后更新时间 : " + time);
				} else {
					tv_card_coupon_last_update_time.setText("");
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		
		// clear empties the list object itself, so any other holder of this reference sees it
		// empty; the field then starts null for the next instance.
		if (cardCouponList != null) {
			cardCouponList.clear();
			cardCouponList = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 设置工资是否显示值
	 */
	private void setWagesVauleVisible(String wageValue) {
		// All three setters follow this pattern: the real value when the flag is on, six asterisks
		// when it is off.
		boolean isVisible = pre.getWalletMoneyVisibleFlag();
		if (isVisible) {
			tv_last_wages_value.setText(wageValue);
		} else {
			tv_last_wages_value.setText("******");
		}
	}
	
	/**
	 * 设置公积金是否显示值
	 */
	private void setGongjijiVauleVisible(String gongjijinValue) {
		boolean isVisible = pre.getWalletMoneyVisibleFlag();
		if (isVisible) {
			tv_gongjijin_value.setText(gongjijinValue);
		} else {
			tv_gongjijin_value.setText("******");
		}
	}
	
	/**
	 * 设置红包是否显示值
	 */
	private void setRedMoneyVauleVisible(String redMoneyValue) {
		boolean isVisible = pre.getWalletMoneyVisibleFlag();
		if (isVisible) {
			tv_red_money_value.setText(redMoneyValue);
		} else {
			tv_red_money_value.setText("******");
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor during field initialization, so it is bound
	 * to the looper of the thread that creates the activity.
	 */
	private Handler mGongjijinAccountHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final ProvidentFundUtil.ProvidentFund fund = (ProvidentFundUtil.ProvidentFund) msg.obj;
				if (fund != null) {
					// The summary balance replaces any value set from the local database in
					// initData.
					gongjijinValue = fund.getBalance();
					setGongjijiVauleVisible(gongjijinValue);
					tv_gongjijin_last_update_time.setText("最后更新时间 : " + fund.getPayDate());
					
					// The database write and the date parsing run on a new thread; the record
					// request's result goes to mGongjijinHandler.
					new Thread() {
						public void run() {
							UserAmountDbManager manager = UserAmountDbManager.getInstance(PersonWalletActivity.this);
							manager.updateGongjijinAccount(fund.getName(), fund.getPayCompany(), fund.getAcountState(), fund.getBalance(), pre.getGongjijinIdCard());
							
							GongJiJinDetail gongjijin = manager.getLastGongjijinInfo(pre.getGongjijinIdCard());
							
							// If the newest stored record and the pay date fall in the same year,
							// records are requested from that record's date; otherwise, or with no
							// stored record, from January 1 of the pay date's year. If either date
							// fails to parse as yyyy-MM-dd, the catch ends the thread without a
							// request.
							try {
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
								String lastDate = fund.getPayDate();
								String lastYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(df.parse(lastDate));
								if (gongjijin != null) {
									String startYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(df.parse(gongjijin.getSendDate()));
									if (startYear.equals(lastYear)) {// 属于同一年的两个时间
										ProvidentFundUtil.getInstance().getListData(mGongjijinHandler, gongjijin.getSendDate(), lastDate);
									} else {
										ProvidentFundUtil.getInstance().getListData(mGongjijinHandler, lastYear + "-01-01", lastDate);
									}
								} else {
									ProvidentFundUtil.getInstance().getListData(mGongjijinHandler, lastYear + "-01-01", lastDate);
								}
							} catch (Exception e) {
							}
						};
					}.start();
				}
				break;
			}
			// Every message is reported as handled, whatever its what value.
			return true;
		}
	});
	
	private Handler mGongjijinHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final List<ProvidentFundUtil.FundRecord> fundRecords = (List<ProvidentFundUtil.FundRecord>) msg.obj;
				// A null record list ends handling here with false, before any thread starts.
				if (fundRecords == null) {
					return false;
				}
				new Thread() {
					public void run() {
						UserAmountDbManager manager = UserAmountDbManager.getInstance(PersonWalletActivity.this);
						String idCard = pre.getGongjijinIdCard();
						
						// Opens its own writable database so that every check and insert below
						// shares one transaction.
						DataBaseHelper dbHelper = new DataBaseHelper(PersonWalletActivity.this, null, 10);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// Inserts commit together only if the loop finishes and
						// setTransactionSuccessful runs; an exception that escapes the loop leaves
						// the transaction unmarked.
						db.beginTransaction();
						try {
						for (ProvidentFundUtil.FundRecord re : fundRecords) {
							GongJiJinDetail detail = new GongJiJinDetail();;
							detail.setGongJiJinDate(re.getPayForDate());
							detail.setBalance(re.getBalance());
							detail.setInMoney(re.getAddMoney());
							detail.setOutMoney(re.getReduceMoney());
							detail.setSendDate(re.getTradeDate());
							detail.setType(re.getOperationType());
							
							// Each record is first counted with a query built by the manager, so
							// re-fetched or overlapping ranges don't insert duplicates; a failed
							// count query leaves isExit false and the record is inserted.
							boolean isExit = false;
							Cursor cursor = null;
							try {
								String sql = manager.getSqlForSelectGongjijin(detail, idCard);
								cursor = db.rawQuery(sql, null);
								if (cursor.moveToFirst()) {
									int count = cursor.getInt(0);// 返回符合查询条件的条数
									if (count > 0) {
										isExit = true;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
							
							if (!isExit) {
								String recordInfoSql = manager.getSqlForInsertGongjijin(detail, idCard);
								db.execSQL(recordInfoSql);
							}
						}
						db.setTransactionSuccessful();
						} finally {
							// The transaction is ended and the database closed whether or not the
							// loop succeeded.
							db.endTransaction();
							db.close();
						}
					};
				}.start();
				break;
			}
			return true;
		}
	});
}

/*
 * Lets a user enter an ID-card number and a name, then runs a three-stage lookup that ends with
 * the screen closing. A worker thread checks for a local account row and asks ProvidentFundUtil
 * for the account summary. mGongjijinAccountHandler saves that summary to the database and
 * requests the transaction list. mGongjijinHandler stores any new records and then calls
 * loginSuccess. The fields totalBalance, payDate and isLoginLocal carry state from the worker
 * threads to the handlers, and loginSuccess broadcasts the balance and pay date before playing an
 * exit animation.
 */
package com.talrivex.dongben.activity.gongjijin;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.entity.GongJiJinDetail;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

/**
 * 公积金查询登录界面
 */
public class GongJiJinLoginActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	/** 身份证号码 **/
	private EditText et_id_card = null;
	/** 用户名 **/
	private EditText et_name = null;

	/** 登录按钮 **/
	private Button btn_login = null;

	/** 返回/关闭 布局控件 **/
	private LinearLayout ll_close_container = null;
	/** 包含动画的控件 **/
	private LinearLayout ll_anim_container = null;

	/** 总余额 **/
	private String totalBalance = "";
	/** 最后缴存日期 **/
	private String payDate = "";

	/** 是否本地有数据库记录 **/
	private boolean isLoginLocal = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_gongjijin_login);
		TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);
		txt_title.setTextColor(Color.BLACK);
		txt_title.setText("查询公积金");
		// The bar's finish and back views are hidden, so the only way out is ll_close_container,
		// which calls back() and sends the close broadcast.
		TextView rightBtn = (TextView) findViewById(R.id.nav_img_finish);
		rightBtn.setVisibility(View.INVISIBLE);
		View rl_nav_bar_container = findViewById(R.id.rl_nav_bar_container);
		rl_nav_bar_container.setBackgroundColor(getResources().getColor(
				R.color.app_background_gray));
		findViewById(R.id.v_divider).setVisibility(View.GONE);
		TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
		imgLeft.setVisibility(View.INVISIBLE);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		// Both fields share this activity as their watcher, so onTextChanged can re-check the
		// login button whenever either one is edited.
		et_id_card.addTextChangedListener(this);

		et_name = (EditText) findViewById(R.id.et_name);
		et_name.addTextChangedListener(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		ll_close_container = (LinearLayout) findViewById(R.id.ll_close_container);
		ll_close_container.setOnClickListener(this);
		ll_anim_container = (LinearLayout) findViewById(R.id.ll_anim_container);
	}

	@Override
	protected void initData() {
		// The caller opts into the pop-in animation with the is_do_in_anim extra; when it is
		// absent the container shows with no animation.
		boolean isDoInAnim = getIntent().getBooleanExtra("is_do_in_anim", false);
		if (isDoInAnim) {
			Animation animation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.short_menu_pop_in);
			ll_anim_container.startAnimation(animation);
		}

	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Returns a new empty Msg for every messageId; the login flow below runs through its own
		// threads and handlers instead.
		Msg msg = new Msg();
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_login:
			hideKeyboard();
			// The inputs are copied before the thread starts, so the worker reads a fixed
			// snapshot: index 0 is the ID-card number and index 1 is the name.
			final String[] resultData = new String[] { et_id_card.getText()
					.toString(), et_name.getText().toString() };

			// The loading dialog stays up until one of the two handlers ends it.
			mDialog.startLoad();
			// 判断本地是否有记录，然后从网络获取账户信息
			new Thread() {
				@Override
				public void run() {
					UserAmountDbManager dbManager = UserAmountDbManager
							.getInstance(GongJiJinLoginActivity.this);
					String[] account = dbManager
							.getGongjijinAccount(resultData[0]);

					// A local record counts only when its first column equals the typed name. Its
					// column at index 3 seeds totalBalance, so loginSuccess still has a balance if
					// the network call fails.
					if (account != null && account[0].equals(resultData[1])) {
						isLoginLocal = true;
						totalBalance = account[3];
					} else {
						isLoginLocal = false;
					}
					Preferences pref = new Preferences(
							GongJiJinLoginActivity.this);
					// The ID card is saved before the request because the save step in
					// mGongjijinAccountHandler reads it back from Preferences, not from
					// resultData.
					pref.setGongjijinIdCard(resultData[0]);
					// The argument order is card number first, then name.
					ProvidentFundUtil.getInstance().getSummaryData(
							mGongjijinAccountHandler, resultData[0],
							resultData[1]);

				}
			}.start();

			break;

		case R.id.ll_close_container:
			back();
			break;
		default:
			break;
		}

	}

	/**
	 * Handles the summary result: what=0 means failure, and what=1 carries a ProvidentFund in obj.
	 */
	private Handler mGongjijinAccountHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 获取网络账户信息失败
				// Without a matching local record, the saved ID card is cleared and the dialog
				// shows an error. With one, the balance cached in totalBalance is used and the
				// screen closes as a success.
				if (!isLoginLocal) {
					Preferences pref = new Preferences(
							GongJiJinLoginActivity.this);
					pref.setGongjijinIdCard("");
					mDialog.endLoad("根据所输入公积金账号(或姓名)和身份证号找不到匹配的账户信息！", null);
				} else {
					mDialog.onlyEndLoadAnimation();
					loginSuccess();
				}
				break;
			case 1:
				// 获取网络账户信息成功，如果数据库有记录则更新否则存入数据库
				final ProvidentFundUtil.ProvidentFund fund = (ProvidentFundUtil.ProvidentFund) msg.obj;
				if (fund != null) {
					// Values from the network replace any balance taken from the local record.
					totalBalance = fund.getBalance();
					payDate = fund.getPayDate();
					new Thread() {
						@Override
						public void run() {
							final String idCard = new Preferences(
									GongJiJinLoginActivity.this)
									.getGongjijinIdCard();
							final UserAmountDbManager dbManager = UserAmountDbManager
									.getInstance(GongJiJinLoginActivity.this);
							// Runs in one SqliteTools transaction. A count query for this ID card
							// decides between updating the existing account row and inserting a
							// new one, so a repeat login updates rather than adds.
							SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {
								@Override
								public Object execSQL(SQLiteDatabase dataBase) {
									Cursor cursor = null;
									boolean isExit;
									try {
										String sqlForSelect = dbManager
												.getSqlForSelectGongjijinAccount(idCard);
										cursor = dataBase.rawQuery(
												sqlForSelect, null);
										if (cursor.moveToFirst()) {
											int num = cursor.getInt(0);
											// num is the first column of the first row. A missing
											// row or any query error is treated as not found,
											// which leads to an insert.
											if (num > 0) {
												isExit = true;
											} else {
												isExit = false;
											}
										} else {
											isExit = false;
										}
									} catch (Exception e) {
										e.printStackTrace();
										isExit = false;
									} finally {
										if (cursor != null) {
											cursor.close();
										}

									}

									String sql;
									if (isExit) {
										sql = dbManager
												.getSqlForUpdateGongjijinAccount(
														fund.getName(),
														fund.getPayCompany(),
														fund.getAcountState(),
														fund.getBalance(),
														idCard);
										dataBase.execSQL(sql);

									} else {
										sql = dbManager
												.getSqlForInsertGongjijinAccount(
														fund.getName(),
														fund.getPayCompany(),
														fund.getAcountState(),
														fund.getBalance(),
														idCard);
										dataBase.execSQL(sql);

									}
									return null;

								}
							};
							SqliteTools.getInstance(GongJiJinLoginActivity.this)
									.execTransaction(iTranscation);
							// The list request is made only after the transaction finishes, and it
							// relies on the cookie that the summary call stored.
							ProvidentFundUtil.getInstance().getListData(
									mGongjijinHandler);

						}

					}.start();

				} else {
					// A null fund ends the animation but neither shows an error nor closes the
					// screen.
					mDialog.onlyEndLoadAnimation();
				}
				break;

			}
			return true;
		}
	});

	/**
	 * Handles the transaction list. Every outcome here ends in loginSuccess, because the summary
	 * has already succeeded.
	 */
	private Handler mGongjijinHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 获取交易明细失败
				mDialog.onlyEndLoadAnimation();
				loginSuccess();
				break;
			case 1:
				final List<ProvidentFundUtil.FundRecord> fundRecords = (List) msg.obj;
				if (fundRecords == null) {
					mDialog.onlyEndLoadAnimation();
					loginSuccess();
					// Returning false lets the Handler's own handleMessage run too; it is the
					// default one, since only a callback is supplied.
					return false;
				}

				new Thread() {
					@Override
					public void run() {
						final UserAmountDbManager dbManager = UserAmountDbManager
								.getInstance(GongJiJinLoginActivity.this);
						final String idCard = new Preferences(
								GongJiJinLoginActivity.this).getGongjijinIdCard();
						// Each record is mapped to a GongJiJinDetail and inserted only when
						// getSqlForSelectGongjijin reports no matching row for it and this card.
						// setOutMoney always receives "0", because loadNetworkData never sets
						// reduceMoney.
						SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

							@Override
							public Object execSQL(SQLiteDatabase dataBase) {
								// One cursor variable is reused for every record, and the finally
								// block closes each cursor before the next query.
								Cursor cursor = null;
								for (ProvidentFundUtil.FundRecord fundRecord : fundRecords) {
									GongJiJinDetail item = new GongJiJinDetail();
									item.setGongJiJinDate(fundRecord
											.getPayForDate());
									item.setBalance(fundRecord.getBalance());
									item.setInMoney(fundRecord.getAddMoney());
									item.setOutMoney(fundRecord
											.getReduceMoney());
									item.setSendDate(fundRecord.getTradeDate());
									item.setType(fundRecord.getOperationType());

									boolean isExit;
									try {
										String sqlForSelect = dbManager
												.getSqlForSelectGongjijin(item,
														idCard);
										cursor = dataBase.rawQuery(
												sqlForSelect, null);
										if (cursor.moveToFirst()) {
											int num = cursor.getInt(0);
											if (num > 0) {
												isExit = true;
											} else {
												isExit = false;
											}
										} else {
											isExit = false;
										}
									} catch (Exception e) {
										e.printStackTrace();
										isExit = false;
									} finally {
										if (cursor != null) {
											cursor.close();
										}

									}

									String sql;
									if (!isExit) {// 数据库没有就创建
										sql = dbManager.getSqlForInsertGongjijin(
												item, idCard);
										dataBase.execSQL(sql);
									}
								}

								return null;
							}
						};
						SqliteTools.getInstance(GongJiJinLoginActivity.this)
								.execTransaction(iTranscation);
						// loginSuccess touches views, so it is posted through mHandler rather than
						// called from this worker thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mDialog.onlyEndLoadAnimation();
								loginSuccess();

							}
						});
					}

				}.start();

				break;
			}
			return true;
		}
	});

	@Override
	public void back() {
		// The close action is broadcast before the base class handles back, so receivers hear of
		// it before the screen goes away.
		final Intent intent = new Intent(
				"intent_filter_string_close_gongjijin_login");
		sendBroadcast(intent);
		super.back();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button is enabled only when both fields have text; for example, an ID card with an
		// empty name leaves it disabled.
		if (TextUtils.isEmpty(et_id_card.getText())
				|| TextUtils.isEmpty(et_name.getText())) {
			btn_login.setEnabled(false);
		} else {
			btn_login.setEnabled(true);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void loginSuccess() {
		// The broadcast is sent only when a balance is known. It carries gongjijin_info as
		// {totalBalance, payDate}, and payDate is still "" when the balance came only from the
		// local record. setPackage keeps delivery inside this app.
		if (!TextUtils.isEmpty(totalBalance)) {
			Intent intent = new Intent(
					"intent_filter_string_after_gongjijin_login_success");
			intent.putExtra("gongjijin_info", new String[] { totalBalance, payDate });
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		if (ll_anim_container != null) {
			Animation animation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.short_menu_pop_out);
			// The activity finishes when the pop-out animation ends, not straight away.
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					finish();
				}
			});
			ll_anim_container.startAnimation(animation);
		}
	}
}

/*
 * Shows a yearly salary summary for one ledger: the latest payslip amount, the average and total
 * of the chosen year's payslips, and a per-month chart. initData fills a first view from a payslip
 * passed in the intent or read locally, then starts load 999, which checks that any ledger exists.
 * Its refresh starts load 1000, which resolves the ledger and year, reads that year's payslips and
 * builds the chart map and sums for refresh to show. Picking another ledger or year runs load 1000
 * again. The fields mCurrentSelectBookId, mCurrentYear, wagesList, wd, lastWagesValue and the two
 * BigDecimal sums are shared by the loads, the eye toggle and the screens opened from here.
 */
package com.talrivex.dongben.activity.wages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.SelectBookActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.MengbanView;
import com.talrivex.dongben.component.TimeChartView.XYChartView;
import com.talrivex.dongben.component.datetimepicker.SingleYearPickerActivity;
import com.talrivex.dongben.component.manager.UserAmountManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.WagesDetail;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class WagesActivity extends BaseActivity implements View.OnClickListener {
	// 偏好设置
	private Preferences pre = null;
	// 账本的名称
	private TextView tv_book_name = null;
	// 当前被选中的账本ID
	private String mCurrentSelectBookId = "";
	// 主要内容
	private RelativeLayout rl_main_content_view = null;
	// 无账本时候的提示内容
	private View v_no_book_layout = null;
	// 工资条的标题
	private TextView txt_title = null;
	// 右上角按钮
	private TextView rightBtn = null;
	// 最后一次工资的时间
	private TextView tv_last_wages_time = null;
	// 小眼睛切换标志
	private ImageView iv_eye_switch = null;
	// 最后一次工资的金额
	private TextView tv_last_wages_value = null;
	// 当前选中年份
	private int mCurrentYear = 0;
	// 选中的日期
	private TextView tv_date_value = null;
	// 图标显示的区域
	private XYChartView xycv_chat_data = null;
	// 平均值的显示
	private TextView tv_average_value = null;
	// 总的金额显示
	private TextView tv_total_value = null;
	// 工资条列表
	private List<WagesDetail> wagesList = new ArrayList<>();
	// 最后一次工资的详情
	private WagesDetail wd = null;
	// 平均值
	private BigDecimal bdAvergeMoney = new BigDecimal("0");
	// 总额
	private BigDecimal bdTotalMoney = new BigDecimal("0");
	// 蒙版
	private MengbanView mbv_mengban_view = null;
	// 最后一次工资的金额值
	private String lastWagesValue = "";
	// 提示对话框
	private TextButtonDialog tipsDialog = null;
	// 查看明细的提示
	private TextView tv_click_detail = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_wages);

		txt_title = (TextView) findViewById(R.id.nav_txt_title);

		rightBtn = (TextView) findViewById(R.id.nav_img_finish);
		rightBtn.setVisibility(View.VISIBLE);

		TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);

		imgLeft.setOnClickListener(this);
		LinearLayout ll_book_name_container = (LinearLayout) findViewById(R.id.ll_book_name_container);
		ll_book_name_container.setOnClickListener(this);
		tv_book_name = (TextView) findViewById(R.id.tv_book_name);

		rl_main_content_view = (RelativeLayout) findViewById(R.id.rl_main_content_view);

		v_no_book_layout = findViewById(R.id.v_no_book_layout);

		tv_last_wages_time = (TextView) findViewById(R.id.tv_last_wages_time);

		iv_eye_switch = (ImageView) findViewById(R.id.iv_eye_switch);
		iv_eye_switch.setOnClickListener(this);

		tv_last_wages_value = (TextView) findViewById(R.id.tv_last_wages_value);

		LinearLayout ll_date_filter_container = (LinearLayout) findViewById(R.id.ll_date_filter_container);
		ll_date_filter_container.setOnClickListener(this);

		tv_date_value = (TextView) findViewById(R.id.tv_date_value);

		RelativeLayout ll_wages_value_container = (RelativeLayout) findViewById(R.id.ll_wages_value_container);
		ll_wages_value_container.setOnClickListener(this);

		tv_average_value = (TextView) findViewById(R.id.tv_average_value);

		tv_total_value = (TextView) findViewById(R.id.tv_total_value);

		xycv_chat_data = (XYChartView) findViewById(R.id.xycv_chat_data);
		// The chart's colours are set once here and are not changed again by later loads; each
		// load 1000 only replaces its data through setMap.
		xycv_chat_data.setDyValue(1000);
		xycv_chat_data.setFontColor(getResources().getColor(R.color.skin_font_color_10_white));
		xycv_chat_data.setLineColor(getResources().getColor(R.color.skin_font_color_11_white));
		xycv_chat_data.setAxisColor(Color.parseColor("#c8c8c8"));

		tv_click_detail = (TextView) findViewById(R.id.tv_click_detail);

		mbv_mengban_view = (MengbanView) findViewById(R.id.mbv_mengban_view);
		// Sizes and offsets are given in dp and converted to pixels, so the guide image keeps the
		// same on-screen size across screen densities.
		mbv_mengban_view.setTipsViewInfo(R.drawable.img_mengban_wages_detail, DensityUtil.dip2px(WagesActivity.this,
				256), DensityUtil.dip2px(WagesActivity.this, 150), -DensityUtil.dip2px(WagesActivity.this, 130),
				DensityUtil.dip2px(WagesActivity.this, 180));
		mbv_mengban_view.setOnClickListener(this);

		// Both buttons only dismiss the dialog; the dismiss listener below then decides what
		// happens next.
		tipsDialog = new TextButtonDialog(WagesActivity.this, R.style.progress_dialog, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_confirm_cancel:
					tipsDialog.dismiss();
					break;
				case R.id.btn_confirm_ok:
					tipsDialog.dismiss();
					break;
				}

			}
		});

		// Any dismissal of the no-ledger dialog closes this screen, since the feature cannot work
		// without a ledger.
		tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				WagesActivity.this.back();
			}
		});

		// The dialog is only shown by setNoBookLayoutVisible(true), when load 999 finds no ledger.
		tipsDialog.isSingleButton(true);
		tipsDialog.setDialogContent("您还没有创建名单，该功能无法使用。");
	}

	@Override
	protected void initData() {
		Calendar cal = Calendar.getInstance();
		pre = new Preferences(WagesActivity.this);
		UserAmountDbManager dbManager = UserAmountDbManager.getInstance(WagesActivity.this);
		// This local shadows the field wd, so the field stays null until a 1000 load finishes.
		// The wallet hands on the newest payslip; without it the last local one is shown.
		WagesDetail wd = getIntent().hasExtra("last_wages_info") ? (WagesDetail) getIntent()
				.getSerializableExtra("last_wages_info") : dbManager.getLastWagesAmount("");
		// With no payslip at all, the header and book name stay empty and mCurrentYear stays 0
		// until load 1000 sets them.
		if (wd != null) {
			mCurrentSelectBookId = wd.getBookId();

			// 显示默认时间
			DateFormat formatDate = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
			SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.getDefault());
			try {
				// The payslip month is parsed as yyyy-MM and re-formatted as yyyy, so "2023-07"
				// gives the year 2023; an unparseable date falls back to the current calendar
				// year.
				String year = format.format(formatDate.parse(wd.getWagesDate()));
				mCurrentYear = Integer.valueOf(year);
				tv_date_value.setText(year + "年");
			} catch (Exception e) {
				mCurrentYear = cal.get(Calendar.YEAR);
				tv_date_value.setText(String.valueOf(mCurrentYear) + "年");
			}

			tv_last_wages_time.setText(wd.getSendDate() + "   最近收入:");

			lastWagesValue = wd.getActualValue();

			// 设置小眼睛的状态
			boolean isVisible = pre.getWagesVisibleFlag();
			if (isVisible) {
				iv_eye_switch.setImageResource(R.drawable.skin_img_show_eyes_white);
				tv_last_wages_value.setText(lastWagesValue);
			} else {
				iv_eye_switch.setImageResource(R.drawable.skin_img_hide_eyes_white);
				tv_last_wages_value.setText("*****");
			}
			// The ledger name is read off the main thread and handed back through mHandler,
			// because only the main thread may touch tv_book_name.
			new Thread() {
				@Override
				public void run() {
					// 查询账本名称
					Book book = BookManager.getInstance(WagesActivity.this).getBookById(mCurrentSelectBookId);
					if (book != null) {
						final String title = book.getName();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								tv_book_name.setText(title);
							}
						});
					}
				}
			}.start();
		}

		// Load 999 always runs, whether or not a payslip was found above; its result decides
		// whether the no-ledger dialog appears.
		mDialog.startLoad();
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// An id other than 999 or 1000, or load 1000 without params, returns this empty Msg
		// unchanged.
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			// 查询是否有名单
			List<Book> bookList = BookManager.getInstance(WagesActivity.this).getAllBook();
			boolean isHasBook = false;
			// A null list and an empty list both count as having no ledger.
			if (bookList != null && bookList.size() > 0) {
				isHasBook = true;
			}

			if (isHasBook) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setNoBookLayoutVisible(false);
					}
				});
				msg = new Msg();
				msg.setSuccess(true);
			} else {
				// Success is left unset here, which sends refresh into its no-ledger branch, where
				// the Boolean false opens the dialog.
				msg = new Msg();
				msg.setData(isHasBook);
			}
			break;
		case 1000:
			if (params != null) {
				String[] info = (String[]) params;
				// info holds the requested ledger id and year; the first load passes two empty
				// strings, and the returned data is read as a ledger id and a year string.
				msg = UserAmountManager.dealChaYiDataOnWagesRecord(WagesActivity.this, pre.getToken(), info[0], info[1]);
				try {
					// Each blank or missing returned value falls back on its own: the ledger to
					// the one stored in Preferences, the year to the current calendar year.
					if (msg.getData() != null) {
						String[] resultData = (String[]) msg.getData();
						if (!TextUtils.isEmpty(resultData[0])) {
							mCurrentSelectBookId = resultData[0];
						} else {
							mCurrentSelectBookId = pre.getBookId();
						}
						if (!TextUtils.isEmpty(resultData[1])) {
							mCurrentYear = Integer.parseInt(resultData[1]);
						} else {
							mCurrentYear = Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
						}
					} else {
						mCurrentSelectBookId = pre.getBookId();
						mCurrentYear = Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
					}
				} catch (Exception e) {
				}
				// 查询账本名称
				Book book = BookManager.getInstance(WagesActivity.this).getBookById(mCurrentSelectBookId);
				if (book != null) {
					final String title = book.getName();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							tv_book_name.setText(title);
							tv_date_value.setText(String.valueOf(mCurrentYear) + "年");
						}
					});
				}

				UserAmountDbManager dbManager = UserAmountDbManager.getInstance(WagesActivity.this);
				// The field wd is set here, which is what makes the payslip-detail tap in onClick
				// work after this load.
				wd = dbManager.getLastWagesAmount(mCurrentSelectBookId);

				// 发送广播
				Intent intent = new Intent("intent_filter_string_after_get_cha_yi_data_on_wages");
				intent.putExtra("last_wages_detail", wd);
				sendBroadcast(intent);
				// wagesList is kept in a field so the history and detail screens can be sent the
				// same year's records later.
				wagesList = dbManager.getWagesAmountByYear(mCurrentSelectBookId, String.valueOf(mCurrentYear));

				DateFormat formatDate = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
				// Pattern M gives the month without a leading zero, so "2023-03" yields "3" and
				// matches the key built from i.
				SimpleDateFormat format = new SimpleDateFormat("M", Locale.getDefault());

				double totalMoney = 0;
				int validateMonth = 0;
				LinkedHashMap<String, Double> map = new LinkedHashMap<String, Double>();
				boolean isNoData = true;
				for (int i = 1; i <= 12; i++) {
					String key = String.valueOf(i);

					boolean isExit = false;
					// Only the first record found for a month is used because of the break; a
					// record whose date cannot be parsed is skipped by the catch.
					for (WagesDetail item : wagesList) {
						try {
							Date dDate = formatDate.parse(item.getWagesDate());
							String time = format.format(dDate);
							if (key.equals(time)) {
								isExit = true;
								isNoData = false;
								double d = 0;
								// A payslip with a blank amount counts as 0 but still counts as a
								// month with data, so it lowers the average.
								if (TextUtils.isEmpty(item.getActualValue())) {
									d = 0;
								} else {
									d = Double.valueOf(item.getActualValue());
								}
								totalMoney += d;
								validateMonth++;
								map.put(key, d);
								break;
							}
						} catch (Exception e) {

						}
					}

					// Months without any record get -1.00, which keeps all twelve keys in order 1
					// to 12 for the chart.
					if (!isExit) {
						map.put(key, -1.00);
					}

				}

				// With no months found the divisor becomes 1, so the average is 0 instead of a
				// division by zero.
				if (validateMonth == 0) {
					validateMonth = 1;
				}

				// The average is rounded to cents: 5000, 6000 and a blank month give 11000 / 3 =
				// 3666.666..., times 100 rounds to 366667, divided by 100 gives 3666.67.
				double avergeMoney = Math.round(((totalMoney / validateMonth) * 100)) / 100.00;
				// The array order is fixed: latest payslip, average, total, month map, no-data
				// flag; refresh reads it by these positions.
				Object[] obj = new Object[5];
				obj[0] = wd;
				BigDecimal bdAverge = new BigDecimal(avergeMoney);
				BigDecimal bdTotal = new BigDecimal(totalMoney);
				try {
					// Scale 2 with HALF_UP makes the shown text always have two decimals, for
					// example 11000 becomes 11000.00.
					obj[1] = bdAverge.setScale(2, RoundingMode.HALF_UP);
					obj[2] = bdTotal.setScale(2, RoundingMode.HALF_UP);
				} catch (Exception e) {
					obj[1] = bdAverge;
					obj[2] = bdTotal;
				}
				obj[3] = map;
				obj[4] = isNoData;

				msg = new Msg();
				msg.setSuccess(true);
				msg.setData(obj);
			}
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		// params is expected to be the Msg that loadData returns for the same message id.
		Msg msg = (Msg) params;
		mDialog.onlyEndLoadAnimation();
		switch (messageId) {
		case 999:
			if (msg.isSuccess()) {
				setNoBookLayoutVisible(false);
				// The guide overlay is considered only once a ledger is known to exist.
				setMengbanVisible();
				mDialog.startLoad();
				// Empty ledger and year let load 1000 choose both from its result or from the
				// stored defaults.
				runLoadThread(1000, new String[] { "", "" });
			} else {// 没有账本，显示空数据
				// A Msg with no data reaches neither branch, so the layout stays as it is.
				if (msg.getData() != null) {
					if (msg.getData() instanceof Boolean) {
						boolean isHasBook = (Boolean) msg.getData();
						if (!isHasBook) {
							setNoBookLayoutVisible(true);
						}
					} else {
						setNoBookLayoutVisible(false);
					}
				}
			}
			break;
		case 1000:
			Object[] obj = (Object[]) msg.getData();
			WagesDetail wd = (WagesDetail) obj[0];
			bdAvergeMoney = (BigDecimal) obj[1];
			bdTotalMoney = (BigDecimal) obj[2];
			LinkedHashMap<String, Double> map = (LinkedHashMap<String, Double>) obj[3];
			boolean isNoData = (Boolean) obj[4];
			// Without a payslip the amount becomes 0.00 and the hint to open the detail is hidden.
			if (wd != null) {
				tv_last_wages_time.setText(wd.getSendDate() + "   最近收入:");

				lastWagesValue = wd.getActualValue();
				tv_click_detail.setVisibility(View.VISIBLE);
			} else {
				tv_last_wages_time.setText("最近收入:");
				lastWagesValue = "0.00";
				tv_click_detail.setVisibility(View.INVISIBLE);
			}

			// 设置小眼睛的状态
			boolean isVisible = pre.getWagesVisibleFlag();
			if (isVisible) {
				iv_eye_switch.setImageResource(R.drawable.skin_img_show_eyes_white);
				tv_last_wages_value.setText(lastWagesValue);
				tv_average_value.setText(bdAvergeMoney.toString());
				tv_total_value.setText(bdTotalMoney.toString());
			} else {
				iv_eye_switch.setImageResource(R.drawable.skin_img_hide_eyes_white);
				tv_last_wages_value.setText("*****");
				tv_average_value.setText("*****");
				tv_total_value.setText("*****");
			}

			// isNoData tells the chart that no month in the year has a record.
			xycv_chat_data.setMap(map, isNoData);
			break;
		}
	}

	/**
	 * Both calls show the main content and set the title; only a true argument also opens the
	 * dialog that leads back out of the screen.
	 */
	private void setNoBookLayoutVisible(boolean isShow) {
		if (isShow) {
			tipsDialog.show();
		}
		txt_title.setText("工资条");
		rl_main_content_view.setVisibility(View.VISIBLE);
		v_no_book_layout.setVisibility(View.GONE);
		rightBtn.setText("全年");
		// The year-history button reacts to taps only after this runs, because its listener is set
		// here and not in initView.
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mbv_mengban_view:
			mbv_mengban_view.setVisibility(View.GONE);
			break;
		case R.id.iv_eye_switch:
			// Each tap flips the stored flag and updates the icon and all three amounts together,
			// so they never disagree.
			boolean isVisible = pre.getWagesVisibleFlag();
			if (isVisible) {
				pre.setWagesVisibleFlag(false);
				iv_eye_switch.setImageResource(R.drawable.skin_img_hide_eyes_white);
				tv_last_wages_value.setText("*****");
				tv_average_value.setText("*****");
				tv_total_value.setText("*****");
			} else {
				pre.setWagesVisibleFlag(true);
				iv_eye_switch.setImageResource(R.drawable.skin_img_show_eyes_white);
				tv_last_wages_value.setText(lastWagesValue);
				tv_average_value.setText(bdAvergeMoney.toString());
				tv_total_value.setText(bdTotalMoney.toString());
			}
			break;
		case R.id.nav_img_back:
			WagesActivity.this.back();
			break;
		case R.id.nav_img_finish:
			Intent intent = new Intent(WagesActivity.this, WagesHistoryActivity.class);
			// The list is sent as an ArrayList extra so the history screen receives the same
			// year's records shown here.
			if (wagesList != null) {
				intent.putExtra("wages_list", (ArrayList<WagesDetail>) wagesList);
			}

			startActivity(intent);
			break;
		case R.id.ll_date_filter_container:
			// 选择年份
			intent = new Intent(WagesActivity.this, SingleYearPickerActivity.class);
			intent.putExtra("request_code", Constants.REQUEST_CODE_YEAR_FILTER_SETTING);
			intent.putExtra("initial_year", mCurrentYear);
			// The picker is given 1 January of the current year as its start, since only a year is
			// chosen.
			intent.putExtra("initial_month", 1);
			intent.putExtra("initial_day", 1);
			startActivityForResult(intent, Constants.REQUEST_CODE_YEAR_FILTER_SETTING);
			break;
		case R.id.ll_book_name_container:
			// 跳转到选择账本
			intent = new Intent(WagesActivity.this, SelectBookActivity.class);
			// The ledger is chosen with request code 0, which onActivityResult handles.
			intent.putExtra("selected_book_id", mCurrentSelectBookId);
			intent.putExtra("title_name", "工资条");
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_wages_value_container:
			// Nothing happens until a load 1000 has found a latest payslip for the current ledger.
			if (wd != null) {
				intent = new Intent(WagesActivity.this, WagesDetailActivity.class);
				intent.putExtra("current_wages_info", wd);

				if (wagesList != null) {
					// Only non-empty payslip dates of the loaded year are passed on to the detail
					// screen.
					ArrayList<String> dateList = new ArrayList<String>();
					for (int i = 0; i < wagesList.size(); i++) {
						String strDate = wagesList.get(i).getWagesDate();
						if (!TextUtils.isEmpty(strDate)) {
							dateList.add(strDate);
						}
					}
					intent.putExtra("date_list", dateList);
				}

				startActivity(intent);
			}

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing and start no load.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// A result without a ledger in this extra is ignored, so the current ledger and
				// data stay as they are.
				Book book = (Book) data.getSerializableExtra("intent_bundle_key_select_group");
				if (book != null) {
					mCurrentSelectBookId = book.getId();
					tv_book_name.setText(book.getName());

					mDialog.startLoad();
					runLoadThread(1000, new String[] { mCurrentSelectBookId, String.valueOf(mCurrentYear) });
				}
				break;
			case Constants.REQUEST_CODE_YEAR_FILTER_SETTING:
				if (data != null) {
					// A missing extra gives year 0, which is still shown and used for the reload.
					mCurrentYear = data.getIntExtra("select_single_date", 0);
					tv_date_value.setText(String.valueOf(mCurrentYear) + "年");

					mDialog.startLoad();
					runLoadThread(1000, new String[] { mCurrentSelectBookId, String.valueOf(mCurrentYear) });
				}
				break;
			}
		}
	}

	private void setMengbanVisible() {
		Preferences pre = new Preferences(WagesActivity.this);
		// The flag is stored before the overlay is shown, so the guide appears only the first time
		// a ledger exists; tapping it hides it in onClick.
		if (!pre.getGuideWagesDetailFlag()) {
			pre.setGuideWagesDetailFlag(true);
			mbv_mengban_view.setHighLightView(rightBtn);
			mbv_mengban_view.setVisibility(View.VISIBLE);
		} else {
			mbv_mengban_view.setVisibility(View.GONE);
		}
	}

}

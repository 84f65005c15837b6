/*
 * Shows the attendance screen: a title bar, a RadioGroup, and a ViewPager that cannot be swiped
 * and holds the today-record page. Month-record requests arrive by broadcast as a date plus a
 * source tag. startGetData posts them after 500 ms to runLoadThread with id 1045. loadData checks
 * whether the local database holds the first and last requested months, downloads the missing
 * range from the server and inserts it in one transaction. refresh then uses the source tag either
 * to refresh the today page or to broadcast that month data is ready. The receiver is registered
 * in initView and unregistered in onDestroyView. initData sets the Preferences that loadData uses
 * for the token.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.db.DataBaseHelper;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.preferences.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayCardFragment2 extends BaseFram implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * The adapter's page count is this array's length, so the pager has one page. mFramentList
	 * must hold at least as many fragments as there are titles.
	 */
	private final String[] tabTitles = new String[] { "今天" };
	private List<Fragment> mFramentList = new ArrayList<Fragment>();
	// 对不同的Item布局，分别定义对应的Fragment
	private PlayCardTodayRecordFragment2 mTodayRecordFragment;
	private RadioGroup rg_play_card = null;
	private ViewPager vp_play_card = null;
	private Preferences pre;
	private int mCurrentPage = 0;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_play_card, container,
				false);
		// 界面重新初始化之前进行注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_switch_to_play_card_today_tab");
		filter.addAction("intent_filter_string_after_request_month_play_log");
		getActivity().registerReceiver(mReceiver, filter);
		// 初始化顶部
		TextView txt_title = (TextView) view.findViewById(R.id.nav_txt_title);
		txt_title.setTextColor(Color.WHITE);
		txt_title.setText("考勤打卡");

		View vDivider = view.findViewById(R.id.v_divider);
		vDivider.setVisibility(View.GONE);

		View rl_nav_bar_container = view
				.findViewById(R.id.rl_nav_bar_container);
		rl_nav_bar_container.setBackgroundColor(Color.TRANSPARENT);

		TextView nav_img_back = (TextView) view.findViewById(R.id.nav_img_back);
		nav_img_back.setVisibility(View.INVISIBLE);

		// 初始化主ViewPager
		if (mTodayRecordFragment == null) {
			// The null guard means a recreated view reuses the same child fragment and does not
			// add it to the list twice.
			mTodayRecordFragment = new PlayCardTodayRecordFragment2();
			// 将Fragment添加到列表中
			mFramentList.add(mTodayRecordFragment);
		}
		// 创建ViewPager对象
		vp_play_card = new ViewPager(getActivity()) {
			// Both touch methods return false, so swipes never change the page. Only
			// setCurrentItem, driven by the RadioGroup, does.
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				// 拦截事件分发机制，不让ViewPager执行滑动方法，禁止ViewPager滚动
				return false;
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// 拦截触摸方法，不让ViewPager执行切换事件，禁止ViewPager切换页面：
				return false;
			}
		};
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		vp_play_card.setOffscreenPageLimit(2);
		// A ViewPager built in code has no id, and FragmentPagerAdapter names its fragments by the
		// container id, so a fixed id is set before the adapter is attached.
		vp_play_card.setId(1001);
		// 设置ViewPager的Adapter
		vp_play_card.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// 设置ViewPager滑动监听事件
		vp_play_card.setOnPageChangeListener(this);

		LinearLayout ll_play_card_main_view = (LinearLayout) view
				.findViewById(R.id.ll_play_card_main_view);
		ll_play_card_main_view.addView(vp_play_card, lp);

		rg_play_card = (RadioGroup) view.findViewById(R.id.rg_play_card);
		// The listener is set before the default check so that the check goes through
		// onCheckedChanged and selects page 0.
		rg_play_card.setOnCheckedChangeListener(this);

		// 默认选中第一个
		rg_play_card.check(R.id.rb_today_record);

		return view;
	}

	@Override
	protected void initData() {
		pre = new Preferences(getActivity());
	}

	/**
	 * The object is an Object[] holding a Date[] of months and a String source tag. The 500 ms
	 * delay applies before the load starts.
	 */
	public void startGetData(final Object object) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 请求网络数据
				runLoadThread(1045, object);
			}
		}, 500);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		// A null params or an empty date array skips all work and returns a Msg with nothing set.
		if (params != null) {
			// 参数为：要拉取数据的月份数组，以及请求来源
			Object[] object = (Object[]) params;
			Date[] dates = (Date[]) object[0];
			if (dates.length > 0) {
				switch (messageId) {
				case 1045:
					int datesMaxIndex = dates.length - 1;
					String startDateStr = new SimpleDateFormat("yyyy/MM",
							Locale.getDefault()).format(dates[0]);
					String endDateStr = new SimpleDateFormat("yyyy/MM",
							Locale.getDefault()).format(dates[datesMaxIndex]);
					// 默认不需要去服务器拉取打卡记录
					boolean isLoadNetWork = false;
					// Only the first and last months are checked against the database. Months
					// between them are not checked.
					Date startDate = null;
					Date endDate = null;
					// 如果不存在相应月份的本地打卡记录，则记录下来，待拉取
					if (!PlayCardDbManager.getInstance(getActivity()).isExist(
							startDateStr)) {
						startDate = dates[0];
						isLoadNetWork = true;
					}
					if (!PlayCardDbManager.getInstance(getActivity()).isExist(
							endDateStr)) {
						endDate = dates[datesMaxIndex];
						isLoadNetWork = true;
					}

					// 如果之前的日历中有的日期，当前没有打卡记录，则需要去网络拉取数据更新本地
					if (isLoadNetWork) {
						// When only one end is missing, the range collapses to that end. For
						// example, if the first month is stored and the last is missing, only the
						// last month is downloaded.
						if (startDate == null) {
							startDate = endDate;
						}
						if (endDate == null) {
							endDate = startDate;
						}
						// startDate为这一次获取的打卡记录的开始月份，endDate为结束月份
						String token = pre.getToken();
						try {
							// The range runs from the first day at 00:00:00 of the start month to
							// the last day at 23:59:59 of the end month. getActualMaximum gives
							// that day, so a 30-day month yields the pattern "yyyy/MM/30
							// 23:59:59". Both strings are parsed back to milliseconds and passed
							// through Utils.getDateStampOfServer.
							String date1 = new SimpleDateFormat(
									"yyyy/MM/01 00:00:00").format(startDate);
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(endDate);
							String monthLengthStr = String.valueOf(calendar
									.getActualMaximum(Calendar.DATE));
							String date2 = new SimpleDateFormat("yyyy/MM/"
									+ monthLengthStr + " 23:59:59")
									.format(endDate);
							long startTimeStamp = Utils
									.getDateStampOfServer(new SimpleDateFormat(
											"yyyy/MM/dd HH:mm:ss").parse(date1)
											.getTime());
							long endTimeStamp = Utils
									.getDateStampOfServer(new SimpleDateFormat(
											"yyyy/MM/dd HH:mm:ss").parse(date2)
											.getTime());

							// 去网络拉取打卡记录
							Msg data = PlayCardManager.getPlayCardRecord(token,
									startTimeStamp, endTimeStamp);
							// 获得网络拉取的数据后，更新到本地数据库
							if (data != null && data.isSuccess()) {
								// A failed or empty response writes nothing to the database.
								List<PlayCardRecord> cardRecords = (List<PlayCardRecord>) data
										.getData();

								if (cardRecords.size() > 0) {
									SQLiteDatabase dataBase = new DataBaseHelper(
											getActivity(), null,
											10)
											.getWritableDatabase();
									// All rows are committed together or not at all. The finally
									// block ends the transaction and closes the database even if
									// an insert throws.
									dataBase.beginTransaction();
									try {
									for (int i = 0; i < cardRecords.size(); i++) {
										String sqlInserData = PlayCardDbManager
												.getInstance(getActivity())
												.getSqlForInsertPlayCardRecord(
														cardRecords.get(i));
										dataBase.execSQL(sqlInserData);
									}
									dataBase.setTransactionSuccessful();
									} finally {
									dataBase.endTransaction();
									dataBase.close();
									}
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Success is set even when no download happened or it failed, and the source
					// tag is passed through, so refresh always runs the follow-up for that source.
					msg.setSuccess(true);
					msg.setData(object[1]);
					break;
				}
			}
		}

		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1045:
			if (msg.isSuccess()) {
				String fromWhich = (String) msg.getData();
				// An empty tag or "TODAY" reloads the today page, "WEEK" does nothing, and "MONTH"
				// broadcasts that the month data has been answered.
				if (TextUtils.isEmpty(fromWhich) || fromWhich.equals("TODAY")) {
					// 更新今天的打卡记录列表
					mTodayRecordFragment.startGetData();
				} else if (fromWhich.equals("WEEK")) {

				} else if (fromWhich.equals("MONTH")) {
					getActivity()
							.sendBroadcast(
									new Intent(
											"intent_filter_string_after_response_month_play_log"));
				}
			}
			break;
		}
	}

	/**
	 * 获取Tab显示的内容
	 * 
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFramentList.get(position);
		}

	}

	/**
	 * The today-tab action re-checks the today button. A month request wraps its single date in a
	 * one-element array, so the first and last months are the same. A missing "date" extra becomes
	 * 0 milliseconds.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("intent_filter_string_after_switch_to_play_card_today_tab"
						.equals(action)) {
					rg_play_card.check(R.id.rb_today_record);
				} else if ("intent_filter_string_after_request_month_play_log"
						.equals(action)) {
					long dateTime = intent.getLongExtra("date", 0);
					Date date = new Date(dateTime);
					String action1 = intent.getStringExtra("action");

					Object[] object = new Object[2];
					object[0] = new Date[] { date };
					object[1] = action1;
					startGetData(object);
				}
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_today_record:
			vp_play_card.setCurrentItem(0);
			break;
		case R.id.rb_month_record:
			vp_play_card.setCurrentItem(1);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case -1:

			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Only page 0 is recorded, and getCurrentPage returns that value.
		switch (arg0) {
		case 0:
			mCurrentPage = 0;
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mReceiver != null){
			// Unregistering here matches the registration in initView, which runs again whenever
			// the view is recreated.
			getActivity().unregisterReceiver(mReceiver);
		}
	}
	

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void initLocation() {
		// Does nothing until the today fragment has been created in initView.
		if (mTodayRecordFragment != null) {
			mTodayRecordFragment.initLocation();
		}
	}

}

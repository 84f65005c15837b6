/*
 * Hosts the attendance punch screen: a title bar with a button that opens
 * PlayCardMonthRecordActivity, a radio group, and a ViewPager whose only page is a
 * PlayCardTodayRecordFragment. Record loads start in startGetData, called either by a caller or by
 * a broadcast. After a 500 ms delay they go through runLoadThread into loadData, which fetches
 * from the server only the months the local database lacks and stores them. refresh then acts on
 * the request source: TODAY (or empty) saves the returned time span and reloads the today page,
 * while MONTH broadcasts a response that the month activity listens for. The broadcast receiver is
 * registered in initView and unregistered in onDestroyView.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.preferences.Utils;
import com.talrivex.dongben.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayCardFragment extends BaseFram implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {

	private Preferences pre;

	/**
	 * Its length sets the pager's page count, so it must match the number of fragments in
	 * mFramentList.
	 */
	private final String[] tabTitles = {"今天"};

	/**
	 * Backing list for MyPagerAdapter.getItem; it holds only the today page, added in initView.
	 */
	private List<Fragment> mFramentList = new ArrayList<Fragment>();

	private PlayCardTodayRecordFragment mTodayRecordFragment;

	private RadioGroup rg_play_card = null;

	private ViewPager vp_play_card = null;

	/**
	 * 当前所在页面(切换页面时记录)
	 */
	private int mCurrentPage = 0;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_play_card,
				container, false);
		// mReceiver handles both actions; this registration is paired with the unregister in
		// onDestroyView.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_switch_to_play_card_today_tab");
		filter.addAction("intent_filter_string_after_request_month_play_log");
		getActivity().registerReceiver(mReceiver, filter);

		((TextView) contentView.findViewById(R.id.nav_txt_title)).setText("考勤打卡");

		((TextView) contentView.findViewById(R.id.nav_img_back)).setVisibility(View.INVISIBLE);
		
		Context mContext = getMyContext();
		
		TextView tvMonthRecord = (TextView) contentView.findViewById(R.id.nav_img_finish);
		tvMonthRecord.setVisibility(View.VISIBLE);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to 18 dp
		// square first; with empty bounds the icon would not show.
		Drawable drawable =  getResources().getDrawable(R.drawable.iv_playcard_log);
		if (drawable != null) {
			drawable.setBounds(0,0,DensityUtil.dip2px(mContext, 18),DensityUtil.dip2px(mContext, 18));
			tvMonthRecord.setCompoundDrawables(null,null, drawable, null);
		}
		tvMonthRecord.setOnClickListener(this);
		
		mTodayRecordFragment = new PlayCardTodayRecordFragment();
		mFramentList.add(mTodayRecordFragment);
		// 禁止手势滑动翻页
		vp_play_card = new ViewPager(mContext) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onTouchEvent(MotionEvent arg0) {
				return false;
			}
		};
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		vp_play_card.setOffscreenPageLimit(2);
		// FragmentPagerAdapter builds its fragment tags from the container id, so a pager created
		// in code needs an id before the adapter is set.
		vp_play_card.setId(1001);
		vp_play_card.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		vp_play_card.setOnPageChangeListener(this);

		LinearLayout mainView = (LinearLayout)contentView.findViewById(R.id.ll_play_card_main_view);
		mainView.addView(vp_play_card, lp);
		
		rg_play_card = (RadioGroup) contentView
				.findViewById(R.id.rg_play_card);
		rg_play_card.setOnCheckedChangeListener(this);
		// Checking the button fires onCheckedChanged, which moves the pager to page 0.
		rg_play_card.check(R.id.rb_today_record);
		return contentView;
	}

	@Override
	protected void initData() {
		pre = new Preferences(getMyContext());
	}

	/**
	 * 延迟启动打卡记录请求，参数为 {Date[], 请求来源}
	 */
	public void startGetData(Object object) {
		// The argument must be an Object[] of {Date[], String source}, or the casts fail. Only an
		// empty source or TODAY marks the today page as refreshing; refresh clears the flag for
		// the same sources.
		Object[] objects = (Object[]) object;
		String fromWhich = (String) objects[1];

		if (TextUtils.isEmpty(fromWhich) || fromWhich.equals("TODAY"))
		{
			mTodayRecordFragment.isRefreshing = true;
		}

		// The same array is passed on 500 ms later, so loadData receives it under
		// MESSAGE_ID_GET_PLAY_CARD_RECORD.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD,
						object);
			}
		}, 500L);
	}
	
	@Override
	protected Object loadData(int actionId, Object object) {
		// When object is null or the date array is empty, the Msg comes back as constructed,
		// without success or data set here.
		Msg msg = new Msg();
		if(object != null)
		{
			Object[] objects = (Object[]) object;
			Date[] dates = (Date[])objects[0];
			if (dates.length > 0) {
				switch (actionId) {
				case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD:
					int datesMaxIndex = dates.length - 1;
					Context context = getMyContext();
					// Dates are reduced to their month, yyyy/MM, because the database is asked
					// whether a whole month is already stored.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM", Locale.getDefault()); 
					String startDateStr = formatter.format(dates[0]);
					String endDateStr = formatter.format(dates[datesMaxIndex]);
					Date startDate = null;
					Date endDate = null;
					boolean isLoadNetWork = false;
					// Each end of the range is requested only if its month is missing locally. If
					// only one end is missing, the other stays null and is filled from it below,
					// so the request covers just that month.
					if (!PlayCardDbManager.getInstance(context).isExist(startDateStr))
					{
						startDate = dates[0];
						isLoadNetWork = true;
					}

					if (!PlayCardDbManager.getInstance(context).isExist(endDateStr))
					{
						endDate = dates[datesMaxIndex];
						isLoadNetWork = true;
					}

					if (isLoadNetWork)
					{
						if (startDate == null)
						{
							startDate = endDate;
						}
						if (endDate == null)
						{
							endDate = startDate;
						}

						String token = pre.getToken();
						try {
							// Digits and slashes in a SimpleDateFormat pattern are copied
							// literally, so this yields the first day of startDate's month at
							// 00:00:00.
							String date1 = new SimpleDateFormat("yyyy/MM/01 00:00:00").format(startDate);

							Calendar calendar = Calendar.getInstance();
							calendar.setTime(endDate);
							String monthLengthStr = String.valueOf(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

							// The month length is inserted as literal text: for a 30-day month
							// this gives that month's 30th at 23:59:59, the last second of the
							// range.
							String date2 = new SimpleDateFormat("yyyy/MM/" + monthLengthStr + " 23:59:59").format(endDate);

							// Both bounds are parsed back to milliseconds and passed through
							// Utils.getDateStampOfServer before the request.
							long startTimeStamp = Utils.getDateStampOfServer(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date1).getTime());

							long endTimeStamp = Utils.getDateStampOfServer(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date2).getTime());

							Msg data = PlayCardManager.getPlayCardRecord(context,
									token, startTimeStamp, endTimeStamp);

							if (data != null && data.isSuccess()) {
								@SuppressWarnings("unchecked")
								List<PlayCardRecord> cardRecords = (List<PlayCardRecord>) data
										.getData();
								// Only a non-empty list is written, and it is written in one
								// transaction.
								if (cardRecords.size() > 0) 
								{
									PlayCardDbManager.getInstance(context)
											.execInsertByTransaction(cardRecords);
								}

								// refresh later reads this result string as a time span for the
								// TODAY source.
								msg.setResult(data.getResult());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
					// Success is set even when no network load was needed, and the source string
					// travels as data so refresh knows who asked.
					msg.setSuccess(true);
					msg.setData(objects[1]);
					break;
				}
			}
		}
		return msg;
	}

	@Override
	protected void refresh(int actionId, Object object) {
		Msg msg = (Msg) object;
		switch (actionId) {
		case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD:
			if(msg.isSuccess())
			{
				String fromWhich = (String) msg.getData();
				if (TextUtils.isEmpty(fromWhich) || fromWhich.equals("TODAY")) {
					String timespanStr = msg.getResult();
					if (!TextUtils.isEmpty(timespanStr)) {
						Preferences preferences = new Preferences(
								getMyContext());
						// Long.valueOf throws on a non-numeric string, so a non-empty result must
						// be a decimal long.
						preferences.setTimesPanOnPlayCard(Long
								.valueOf(timespanStr));
					}

					mTodayRecordFragment.isRefreshing = false;
					// Reloads the today page after clearing its refreshing flag.
					mTodayRecordFragment.startGetData(true);
				}else if (fromWhich.equals("WEEK"))
				{

				}else if(fromWhich.equals("MONTH"))
				{
					// PlayCardMonthRecordActivity listens for this action and reloads its month
					// from the database.
					getMyContext().sendBroadcast(new Intent("intent_filter_string_after_response_month_play_log"));
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_today_record:// Fragment：今日记录
			vp_play_card.setCurrentItem(0);
			break;

		case R.id.rb_month_record:
			vp_play_card.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The title bar's right button opens the monthly record screen.
		case R.id.nav_img_finish: {
			Intent intent = new Intent(getMyContext(),
					PlayCardMonthRecordActivity.class);
			startActivity(intent);
			break;
		}
		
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
		// Only page 0 updates mCurrentPage.
		switch (arg0) {
		case 0:
			mCurrentPage = 0;
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 得到当前所在页面(切换页面时记录)
	 */
	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * 翻页适配器，提供已存放的Fragment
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
			// The page count comes from tabTitles, while getItem reads mFramentList.
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFramentList.get(position);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("intent_filter_string_after_switch_to_play_card_today_tab".equals(
						intent.getAction())) {// -- 切换到考勤打卡的今日记录
					rg_play_card.check(R.id.rb_today_record);
				} else if ("intent_filter_string_after_request_month_play_log".equals(
						intent.getAction())) {
					// A missing date extra defaults to 0, and the action extra becomes the request
					// source, such as MONTH from the month activity.
					long date = intent.getLongExtra("date", 0);
					String action = intent.getStringExtra("action");
					// Wraps the single date into the {Date[], source} shape that startGetData
					// expects.
					startGetData(new Object[] { new Date[] { new Date(date) }, action });
				}
			}
		}
	};

	/**
	 * 初始化今日记录页面的定位
	 */
	public void initLocation() {
		// The today fragment exists only after initView, so calls before then do nothing.
		if (mTodayRecordFragment != null) {
			mTodayRecordFragment.initLocation();
		}
	}

	/**
	 * 父级选项卡被点击时通知今日记录页面
	 */
	public void onParentTabClick() {
		if (mTodayRecordFragment != null) {
			mTodayRecordFragment.onParentTabClick();
		}
	}
}

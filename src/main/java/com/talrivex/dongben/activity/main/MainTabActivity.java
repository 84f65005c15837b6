/*
 * Hosts the main screen as four swipeable tabs and coordinates their shared services. initView
 * builds the fragments, the pager and the tab strip, then registers a receiver for notice and book
 * broadcasts. initData starts background loads and creates the location helper, which is started
 * only while tab 0 is selected and stopped on the other tabs. Results from loadData feed refresh,
 * which toggles the contact tab's empty-data view. A static badge view shows the unread notice
 * count, counted from the database off the UI thread.
 */
package com.talrivex.dongben.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.PagerSlidingTabStrip;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.fragment.ContactPinyinFragment;
import com.talrivex.dongben.fragment.MoreFragment;
import com.talrivex.dongben.fragment.PersonalAccountFragment;
import com.talrivex.dongben.fragment.PlayCardFragment;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.LocationUtil;
import com.talrivex.dongben.util.XgTokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseActivity {

	/**
	 * Badge container for tab 3; setUnReadMsgState looks up tvUnReadCount inside it and shows or
	 * hides the whole container.
	 */
	public static View RedPointMessage=null;

	private ContactPinyinFragment mContactFragment;

	private PersonalAccountFragment mPersonalAccountFragment;
	private MoreFragment mMoreFragment;
	private PlayCardFragment mPlayCardFragment;

	private PagerSlidingTabStrip mTabs;
	private DisplayMetrics dm;

	LocationUtil mLocationUtil = null;

	/**
	 * Supplies one page per entry of titles (four), using the same position to index the fragment
	 * list and both icon arrays, so all four must stay the same length and order.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
		private final String[] titles = { "", "", "", "" };
		private final int[] iconId = { R.drawable.img_foot_1, R.drawable.img_foot_2, R.drawable.img_foot_3,
				R.drawable.img_foot_4 };
		private final int[] iconSelectedId = { R.drawable.img_foot_1_press, R.drawable.img_foot_2_press,
				R.drawable.img_foot_3_press, R.drawable.img_foot_4_press };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// mFramentList is filled in initView in the same order as the icon arrays: play card,
			// contacts, more, personal account.
			return mFramentList.get(position);
		}

		@Override
		public int getPageIconResId(int position) {
			return iconId[position];
		}

		@Override
		public int getPageSelectedIconResId(int position) {
			return iconSelectedId[position];
		}

	}

	private List<Fragment> mFramentList = new ArrayList<Fragment>();
	private ViewPager mViewPager = null;
	private long mExitTime = 0;

	private int mCurrentPage = 0;

	private String mUIInfo = "2";

	@Override
	protected void initView() {
		setIsHasFragment(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);

		mPlayCardFragment = new PlayCardFragment();
		mContactFragment = new ContactPinyinFragment();
		mMoreFragment = new MoreFragment();
		mPersonalAccountFragment = new PersonalAccountFragment();

		// This order fixes the tab positions that onPageSelected and onClickTab switch on.
		mFramentList.add(mPlayCardFragment);
		mFramentList.add(mContactFragment);
		mFramentList.add(mMoreFragment);
		mFramentList.add(mPersonalAccountFragment);

		dm = getResources().getDisplayMetrics();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mTabs.setViewPager(mViewPager);
		setTabsValue();

		// With four pages, a limit of 4 keeps every fragment alive, so the direct calls on the
		// fragment fields from the listeners reach live fragments.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setCurrentItem(0);

		// The static badge view used by setUnReadMsgState. It is assigned before the receiver is
		// registered and cleared in onDestroy, so it does not keep a finished screen alive.
		RedPointMessage=findViewById(R.id.tab_layout_3);

		// Only these five actions reach mContactReceiver, and onReceive branches on the same
		// strings.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_receive_notice");
		filter.addAction("intent_filter_string_read_notification");
		filter.addAction("intent_filter_string_after_select_book");
		filter.addAction("intent_filter_string_delete_or_exit_book");
		filter.addAction("intent_filter_string_after_create_book_by_take_photo");
		registerReceiver(mContactReceiver, filter);
	}

	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		mTabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		mTabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));

		// 设置Tab标题文字的颜色
		mTabs.setTextColor(Color.parseColor("#8e8e8e"));

		// 设置Tab Indicator的颜色
		mTabs.setIndicatorColor(Color.parseColor("#00000000"));
		// 设置选中Tab文字的颜色
		mTabs.setSelectedTextColor(Color.parseColor("#007aff"));

		mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any scroll between pages hides the contact tab's sort sidebar dialog so it does
				// not stay over another tab.
				if (mContactFragment != null) {
					mContactFragment.setVisibleOfSortSideBarDialog(false);
				}
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// 打卡
					mCurrentPage = 0;
					// 启动定位,每5秒执行一次
					mPlayCardFragment.initLocation();
					// Location runs with a 5000 ms span only while tab 0 is shown; every other tab
					// calls stopLocation, so leaving tab 0 ends the updates.
					MainTabActivity.this.startLocation(5000);
					mPlayCardFragment.onParentTabClick();

					// U盟事件
					if (Constants.isUseUmengFlag) {
						MobclickAgent.onEvent(MainTabActivity.this, Constants.U_MENG_TAB_PLAY_CARD_ID);
					}

					break;
				case 1:
					// 通讯录
					mCurrentPage = 1;
					// 停止定位
					MainTabActivity.this.stopLocation();

					if (mContactFragment != null) {
						mContactFragment.onAfterPlayCardResume();
					}

					// U盟事件
					if (Constants.isUseUmengFlag) {
						MobclickAgent.onEvent(MainTabActivity.this, Constants.U_MENG_TAB_CONTACT_ID);
					}

					break;
				case 2:
					// 更多
					mCurrentPage = 2;
					// 停止定位
					MainTabActivity.this.stopLocation();

					break;
				case 3:
					// 个人账户
					mCurrentPage = 3;
					// 停止定位
					MainTabActivity.this.stopLocation();

					break;
				default:
					break;
				}
			}
		});

		mTabs.setOnStripListener(new PagerSlidingTabStrip.IPagerTabStripListener() {

			@Override
			public boolean onClickTab(int position) {
				switch (position) {
				case 0:
					// Broadcasts when the user taps tab 0 from another tab, or from tab 0 while
					// the play card fragment is on an inner page other than 0.
					if (mCurrentPage != 0 || mPlayCardFragment.getCurrentPage() != 0) {
						Intent intentBroad = new Intent("intent_filter_string_after_switch_to_play_card_today_tab");
						MainTabActivity.this.sendBroadcast(intentBroad);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The body is empty and super is not called, so no instance state, including fragment state,
	 * is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void initData() {
		// Message 999 decides whether the contact tab shows its empty-data view; see loadData and
		// refresh.
		runLoadThread(999, null);
		// 获取启动界面图片
		runLoadThread(Constants.MESSAGE_ID_GET_IMG, null);
		// 所有通讯组GroupId
		runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);

		// 获取坐标
		mLocationUtil = new LocationUtil(getApplicationContext()) {

			@Override
			protected void doOperation(double longitude, double latitude, String detailPoiAddr) {
				super.doOperation(longitude, latitude, detailPoiAddr);

				// Each fix is stored as strings in MainApplication statics before the broadcast,
				// so receivers can read the new values when it arrives.
				MainApplication.mLongitude = String.valueOf(longitude);
				MainApplication.mLatitude = String.valueOf(latitude);
				MainApplication.mLocAddress = detailPoiAddr;

				Intent intent = new Intent("intent_filter_string_after_get_location");
				MainTabActivity.this.sendBroadcast(intent);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 启动信鸽推送服务
		XgTokenUtil.startPushService(getApplicationContext());
	}

	// 启动定位
	public void startLocation(int timeSpan) {
		// timeSpan is in milliseconds; onPageSelected passes 5000.
		if (mLocationUtil != null) {
			mLocationUtil.setTimeSpan(timeSpan);
			mLocationUtil.startLocation();
		}
	}

	// 关闭定位
	public void stopLocation() {
		if (mLocationUtil != null) {
			mLocationUtil.stopLocation();
		}
	}

	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Both notice actions only re-read the unread count; the three book actions
				// recompute the has-books flag through message 999.
				if ("intent_filter_string_receive_notice".equals(intent.getAction())) {
					// 处理收到的通知
					setUnReadMsgState();
				} else if ("intent_filter_string_read_notification".equals(intent.getAction())) {
					// 处理用户读过的通知
					setUnReadMsgState();
				} else if ("intent_filter_string_after_select_book".equals(intent.getAction())
						|| "intent_filter_string_delete_or_exit_book".equals(intent.getAction())
						|| "intent_filter_string_after_create_book_by_take_photo".equals(intent.getAction())) {
					runLoadThread(999, null);
				}
			}
		}
	};

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			Preferences preferences = new Preferences(this);
			List<Book> list = BookManager.getInstance(this).getAllBook();
			// A null book list is treated as empty, so the request is still sent with no books.
			if (list == null) {
				list = new ArrayList<Book>();
			}
			// 获取收藏簿最新修改时间
			for (Book book : list) {
				// Each book's modify time is taken from preferences by book id before the list is
				// sent with the token.
				book.setModifyTime(preferences.getTimesPanOnSingleBook(book.getId()));
			}
			msg = BookInfoManager.get_deleted_book_group_contact_ids(MainApplication.instance, preferences.getToken(), list);
			if (msg.isSuccess()) {
				ChaYiDataControl.dealChaYiDataOnAllBook(this);
			}
			break;

		case Constants.MESSAGE_ID_GET_IMG:
			msg = UserManager.getStartImage("qidongye");
			if (msg != null && msg.isSuccess()) {
				Preferences preferences1 = new Preferences(this);
				// The image is downloaded and the URL stored only when the returned URL differs
				// from the stored one, so an unchanged URL reuses the existing file.
				if (!preferences1.getStartImageURL().equals((String) msg.getData())) {
					HttpUtils_2.storeBitmapToFile(this, (String) msg.getData(), Constants.APP_START_PAGE_FILE_NAME);
					preferences1.setStartImageURL((String) msg.getData());
				}
			}
			break;
		case 999:
			msg = new Msg();
			List<Book> bookList = BookManager.getInstance(this).getAllBook();
			msg.setSuccess(true);
			// For example, an empty or null book list gives "1" and three books give "2"; refresh
			// reads this string.
			String info = "1";// 没有备份
			if (bookList != null && bookList.size() > 0) {
				info = "2";// 有备份
			}
			msg.setData(info);
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		super.refresh(messageId, params);
		// Only message 999 changes the UI here: "1" shows the contact tab's no-data view and any
		// other value hides it.
		if (params != null) {
			Msg msg = (Msg) params;
			switch (messageId) {
			case 999:
				if (msg != null && msg.getData() != null) {
					mUIInfo = (String) msg.getData();
					if (mUIInfo.equals("1")) {
						if (mContactFragment != null) {
							mContactFragment.setNoDataVisible(true);
						}
					} else {
						if (mContactFragment != null) {
							mContactFragment.setNoDataVisible(false);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The static view is cleared only when it is this instance's own badge, so a newer
		// instance's assignment is not wiped.
		if (RedPointMessage != null && RedPointMessage == findViewById(R.id.tab_layout_3)) {
			RedPointMessage = null;
		}
		super.onDestroy();
		// Stopping location and unregistering the receiver pair with initData and initView;
		// registerReceiver always ran in initView.
		stopLocation();
		if (mContactReceiver != null) {
			this.unregisterReceiver(mContactReceiver);
		}
	}

	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the first exits: pressing at 10000 ms and again at
		// 11500 ms sends the exit broadcast, while a second press at 12500 ms shows the toast
		// again and restarts the window.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(MainTabActivity.this, "再按一次退出动本", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent("intent_filter_string_exit_activity");
			sendBroadcast(intent);
		}
	}

	private void setUnReadMsgState() {
		try {
			new Thread() {
				@Override
				public void run() {
					// The count is read on a worker thread; the view update is posted to mHandler.
					final int unreadCount = NoticeDbManager.getInstance(MainTabActivity.this).getUnreadCount();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The badge may have been cleared in onDestroy before this runnable
							// runs.
							if (RedPointMessage == null) {
								return;
							}
							if (unreadCount > 0) {
								TextView tvUnReadCount = (TextView) RedPointMessage.findViewById(R.id.tvUnReadCount);
								tvUnReadCount.setText(unreadCount + "");
								// Examples: 5 shows "5" at size 10, 42 shows "42" at size 8, and
								// 150 shows "99+" at size 6.
								if (unreadCount < 10) {
									tvUnReadCount.setTextSize(10);
								} else if (unreadCount < 100) {
									tvUnReadCount.setTextSize(8);
								} else if (unreadCount >= 100) {
									tvUnReadCount.setTextSize(6);
									tvUnReadCount.setText("99+");
								}
								RedPointMessage.setVisibility(View.VISIBLE);
							} else {
								RedPointMessage.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the personal account fragment only; super is not called.
		mPersonalAccountFragment.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Returns the tab index last set by onPageSelected, starting at 0.
     */
    public int getCurrentPage(){
        return mCurrentPage;
    }
}

/*
 * Shows company-wide attendance results for a book id and date range taken from the launching
 * Intent. They appear in a pull-to-refresh list with a sticky search bar and a date-range header.
 * initData reads the extras, attaches an empty adapter and starts a refresh. onRefresh posts
 * runLoadThread(999) after 200 ms; loadData fetches rows in the background and refresh swaps them
 * into the adapter. Without the book_is_modify flag, listeners and touch are removed, and after
 * the first load a blurred snapshot of the screen is laid over the list. Tapping a row opens the
 * per-member statistics screen for that member and range.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WorkAttendFindResultAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomSpeechSearchView;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XStickyListView;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.FastBlur;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 考勤查询的查询结果页面
 */
public class WorkAttendFindResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XStickyListView mSingleListView = null;
	/**
	 * Static, so the list can be reached outside this instance; onDestroy sets it back to null. In
	 * each entry, indexes 1 and 5 are passed on by onItemClick.
	 */
	public static List<String[]> mDataList = null;
	private CustomSpeechSearchView mSearchView = null;

	private TextView tv_find_date_area = null;

	private WorkAttendFindResultAdapter mListAdapter = null;
	private String findDateStart = "";// 查询开始日期
	private String findDateEnd = "";// 查询结束日期
	private String bookId = "";// 要查询的考勤表id
	/**
	 * Comes from the book_is_modify extra. It decides whether the list is interactive and whether
	 * the blur overlay is drawn.
	 */
	private boolean bookIsModify = false;

	/**
	 * Lets setGaosiMengban act on the first completed load only.
	 */
	private boolean isFirstEnter = true;
	private RelativeLayout rl_gaosi_mengban_container = null;
	private ImageView iv_gaosi_mengban = null;
	private TextView tv_query_authority = null;

	private LinearLayout ll_preview_container = null;
	private EditText etSearch = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_work_attend_find_result);
		// 导航栏
		TextView tvTitle = (TextView) findViewById(R.id.nav_txt_title);
		tvTitle.setText("查询结果");
		TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);
		TextView rightBtn = (TextView) findViewById(R.id.nav_img_finish);
		rightBtn.setVisibility(View.INVISIBLE);

		ll_preview_container = (LinearLayout) findViewById(R.id.ll_preview_container);

		mSingleListView = (XStickyListView) findViewById(R.id.my_listview_single);
		mSingleListView.setPullLoadEnable(false);
		mSingleListView.setCacheColorHint(0);
		mSingleListView.setXListViewListener(this);
		mSingleListView.hideFoooterView();
		mSingleListView.setOnItemClickListener(this);
		mSingleListView.setHeaderBackGround(0);
		// Called here so the header shows a refresh time before any data arrives.
		onLoaded();

		mSearchView = (CustomSpeechSearchView) findViewById(R.id.custom_speech_view);
		etSearch = (EditText) mSearchView.findViewById(R.id.search_edit);
		etSearch.setFocusable(false);
		etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);
		View rl_main_search_layout = mSearchView.findViewById(R.id.rl_main_search_layout);
		rl_main_search_layout.setBackgroundColor(getResources().getColor(R.color.skin_bg_color_search_layout_white));
		TextView search_logo_speech = (TextView) mSearchView.findViewById(R.id.search_logo_speech);
		search_logo_speech.setTextColor(getResources().getColor(R.color.skin_font_color_search_white));
		// The search view stays on screen while the list scrolls.
		mSingleListView.setStickyView(mSearchView);

		tv_find_date_area = new TextView(this);
		tv_find_date_area.setTextColor(Color.rgb(164, 164, 164));
		tv_find_date_area.setTextSize(14.0f);
		tv_find_date_area.setClickable(true);
		int padding = DensityUtil.dip2px(this, 10.0f);
		tv_find_date_area.setPadding(padding, padding, padding, padding);
		// Added as a list header, which shifts list positions; onItemClick therefore indexes by
		// the id argument, not by position.
		mSingleListView.addHeaderView(tv_find_date_area);

		rl_gaosi_mengban_container = (RelativeLayout) findViewById(R.id.rl_gaosi_mengban_container);
		iv_gaosi_mengban = (ImageView) findViewById(R.id.iv_gaosi_mengban);
		tv_query_authority = (TextView) findViewById(R.id.tv_query_authority);
		tv_query_authority.setText(Html.fromHtml("<u>查询权限</u>"));
		tv_query_authority.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The dates come in as yyyy/MM/dd strings and are kept that way, because loadData
			// parses them and the next screens receive them as extras.
			findDateStart = intent.getStringExtra("find_date_start");
			findDateEnd = intent.getStringExtra("find_date_end");
			bookId = intent.getStringExtra("book_id");
			bookIsModify = intent.getBooleanExtra("book_is_modify", false);
			if (!TextUtils.isEmpty(findDateStart) && !TextUtils.isEmpty(findDateEnd)) {
				SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
				try {
					String strLeftDate = formatter.format(formatDate.parse(findDateStart));
					String strRightDate = formatter.format(formatDate.parse(findDateEnd));
					// The header stays blank if either date is missing or fails to parse.
					tv_find_date_area.setText(strLeftDate + "—" + strRightDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// A fresh empty list and adapter are attached before any data arrives; refresh later
		// replaces the list.
		mDataList = new ArrayList<String[]>();
		mListAdapter = new WorkAttendFindResultAdapter(this);
		mListAdapter.setData(mDataList);
		mSingleListView.setAdapter(mListAdapter);
		mSingleListView.startRefresh();

		// For editable books, the listeners from initView are registered again and the preview
		// area and search box become clickable. Read-only books have all of these cleared and lose
		// pull refresh and touch, leaving the list display-only.
		if (bookIsModify) {
			rl_gaosi_mengban_container.setVisibility(View.GONE);
			ll_preview_container.setOnClickListener(this);
			etSearch.setOnClickListener(this);
			mSingleListView.setXListViewListener(this);
			mSingleListView.setOnItemClickListener(this);
			mSingleListView.setPullRefreshEnable(true);
			mSingleListView.setEnabled(true);
		} else {
			ll_preview_container.setOnClickListener(null);
			etSearch.setOnClickListener(null);
			mSingleListView.setXListViewListener(null);
			mSingleListView.setOnItemClickListener(null);
			mSingleListView.setPullRefreshEnable(false);
			mSingleListView.setEnabled(false);
			mSingleListView.setNoTouch(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		// Opens a search limited to this book and range; it is reachable only when bookIsModify
		// attached the click listener.
		case R.id.search_edit:
			Intent intent = new Intent(this, SearchInFindResultActivity.class);
			intent.putExtra("book_id", bookId);
			intent.putExtra("start_date", findDateStart);
			intent.putExtra("end_date", findDateEnd);
			startActivity(intent);
			break;
		// Opens the sheet view for the same book and date range.
		case R.id.ll_preview_container:
			Intent intent2 = new Intent(this, AttendanceSheetActivity.class);
			intent2.putExtra("book_id", bookId);
			intent2.putExtra("start_date", findDateStart);
			intent2.putExtra("end_date", findDateEnd);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			Preferences sp = new Preferences(this);
			String token = sp.getToken();
			// findDateStart and findDateEnd must be strings that Date(String) can parse, or this
			// call throws on the load thread.
			msg = WorkAttendManager.get_company_attendance_list(token, bookId, new Date(findDateStart), new Date(findDateEnd));
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:
			// On failure the previous rows stay on screen; either way, onLoaded stops the refresh
			// indicator.
			if (msg.isSuccess()) {
				mDataList = (List<String[]>) msg.getData();
				mListAdapter.setData(mDataList);
				mListAdapter.notifyDataSetChanged();
			}
			// 设置列表相关
			onLoaded();
			// 首次进入时按权限设置高斯蒙版
			setGaosiMengban();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Loading starts 200 ms after the pull, posted through mHandler.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				runLoadThread(999, null);
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses id rather than position so the header added in initView does not shift the index.
		// The bounds check drops any id outside the list, such as the -1 that a header row gets
		// from HeaderViewListAdapter.
		int index = (int) id;
		if (index >= 0 && index < mDataList.size()) {
			String[] member = mDataList.get(index);
			Intent intent = new Intent(this, WorkAttendDaysStatisticActivity.class);
			// Order matters, because the receiving screen reads data_info by index: member[1],
			// book id, member[5], start date, end date.
			String[] data = new String[] { member[1], bookId, member[5], findDateStart, findDateEnd };
			intent.putExtra("data_info", data);
			startActivity(intent);
		}
	}

	/**
	 * 设置列表相关内容
	 */
	private void onLoaded() {
		mSingleListView.stopRefresh();
		mSingleListView.stopLoadMore();
		// Stamps the list header with the current time as MM-dd HH:mm after each load.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		mSingleListView.setRefreshTime(strDate);
	}

	@Override
	protected void onDestroy() {
		// Clears the static list so it holds no rows once this screen is gone.
		mDataList = null;
		super.onDestroy();
	}

	/**
	 * 判断是否需要设置高斯蒙版
	 */
	private void setGaosiMengban() {
		// Only the first load gets past here; later refreshes leave the overlay as it is.
		if (isFirstEnter) {
			isFirstEnter = false;

			// 如果是编辑权限，则直接不显示高斯蒙版
			if (!bookIsModify) {
				// 延迟700毫秒
				mHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							View view = findViewById(R.id.rl_main_layout_container);
							if (view != null) {
								view.setDrawingCacheEnabled(true);
								Bitmap temp = view.getDrawingCache();
								if (temp != null) {
									// The drawing cache is copied before destroyDrawingCache so
									// the bitmap stays usable afterwards.
									temp = Bitmap.createBitmap(temp);
								}
								view.destroyDrawingCache();

								if (temp != null) {
									int[] location = new int[2];
									mSingleListView.getLocationInWindow(location);
									// Crops from 25 dp above the list's top, in window
									// coordinates, down to the bottom, so the blurred area covers
									// the list and a strip above it.
									int y = location[1] - DensityUtil.dip2px(WorkAttendFindResultActivity.this, 25);
									Bitmap overlay = Bitmap.createBitmap(temp, 0, y, temp.getWidth(), temp.getHeight() - y);
									if (overlay != null) {
										// The blurred bitmap is applied in a further post on
										// mHandler; for read-only books, this is the only place
										// that makes the overlay container visible.
										final Bitmap bm = FastBlur.doBlur(overlay, 35, true);
										mHandler.post(new Runnable() {

											@Override
											public void run() {
												iv_gaosi_mengban.setImageBitmap(bm);
												rl_gaosi_mengban_container.setVisibility(View.VISIBLE);
											}
										});
									}
								}
							}
						} catch (Exception e) {
							// A crop outside the bitmap bounds throws here and is only logged, and
							// the overlay is not shown.
							e.printStackTrace();
						}
					}
				}, 700L);
			}
		}
	}

}

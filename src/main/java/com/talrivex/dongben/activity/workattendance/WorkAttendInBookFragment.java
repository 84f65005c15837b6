/*
 * Shows a book's company attendance as a histogram of counts per x-value and, below it, a list of
 * rows for the selected bar, split into normal and exception tabs. initData takes the book from
 * the host WorkAttendNewActivity and enables interaction only when its modify flag is "True".
 * Otherwise the list is disabled and setGaosiMengban later covers it with a blurred snapshot.
 * Message 999 loads the detail through WorkAttendManager, and refresh stores the bars and rows,
 * then checks the exception tab, which leads to message 1000. Message 1000 filters the rows by
 * mCurrentPosition's bar and the checked tab. The search header opens a two-date picker, and
 * onActivityResult validates the chosen range before opening the results page.
 */
package com.talrivex.dongben.activity.workattendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WorkAttendInBookListAdapter;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XListView.IXListViewListener;
import com.talrivex.dongben.component.TimeChartView.HistogramView;
import com.talrivex.dongben.component.TimeChartView.HistogramView.HistogramEntity;
import com.talrivex.dongben.component.TimeChartView.HistogramView.OnHistogramViewListener;
import com.talrivex.dongben.component.datetimepicker.DoubleDatePickerActivity;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.DensityUtil;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.FastBlur;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkAttendInBookFragment extends BaseFram implements OnClickListener, OnItemClickListener, IXListViewListener, OnCheckedChangeListener, OnHistogramViewListener {

	private XListView xlv_work_attend = null;
	private RadioGroup rg_work_attend_status = null;
	private HistogramView hv_histogram = null;
	/**
	 * Rows from the detail result: item[8] is matched against a bar's xValue and item[7] holds the
	 * normal flag as a string.
	 */
	private List<String[]> mDataList = new ArrayList<String[]>();
	private List<HistogramEntity> mHeDataList = new ArrayList<HistogramEntity>();
	/**
	 * Last range returned by the picker, in the form "Y/M/D-Y/M/D"; empty until the first pick,
	 * and reused to prefill the next one.
	 */
	private String findDateArea = "";
	private Book mCurrentBook = null;
	private WorkAttendInBookListAdapter mAdapter = null;

	/**
	 * Index of the selected histogram bar; onRefresh resets it to 0 so it cannot point past a
	 * shorter reloaded list.
	 */
	private int mCurrentPosition = 0;

	private RelativeLayout rl_gaosi_mengban_container = null;
	private ImageView iv_gaosi_mengban = null;
	private TextView tv_query_authority = null;

	/**
	 * Makes setGaosiMengban capture and blur only on the first call.
	 */
	private boolean isFirstEnter = true;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_work_attend_in_book, container, false);

		xlv_work_attend = (XListView) view.findViewById(R.id.xlv_work_attend);
		// Only pull-to-refresh is used; the list never loads more pages.
		xlv_work_attend.setPullLoadEnable(false);
		xlv_work_attend.setCacheColorHint(0);
		xlv_work_attend.hideFoooterView();

		View topView = LayoutInflater.from(getMyContext()).inflate(R.layout.work_attend_in_book_list_top_view, null);

		rg_work_attend_status = (RadioGroup) topView.findViewById(R.id.rg_work_attend_status);

		hv_histogram = (HistogramView) topView.findViewById(R.id.hv_histogram);
		hv_histogram.setFontColor(getResources().getColor(R.color.skin_font_color_1_white));
		hv_histogram.setAxisColor(getResources().getColor(R.color.skin_bg_color_11_white));

		LinearLayout ll_search_container = (LinearLayout) topView.findViewById(R.id.ll_search_container);
		ll_search_container.setOnClickListener(this);

		// The header sits inside the list, so it needs AbsListView params; its height is fixed at
		// 250dp.
		topView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getMyContext(), 250)));

		xlv_work_attend.addHeaderView(topView);
		// Stops any refresh state and stamps the current time as the refresh time before the first
		// load.
		onLoaded();

		rl_gaosi_mengban_container = (RelativeLayout) view.findViewById(R.id.rl_gaosi_mengban_container);

		iv_gaosi_mengban = (ImageView) view.findViewById(R.id.iv_gaosi_mengban);

		tv_query_authority = (TextView) view.findViewById(R.id.tv_query_authority);
		tv_query_authority.setText(Html.fromHtml("<u>查询权限</u>"));
		tv_query_authority.setOnClickListener(this);

		return view;
	}

	@Override
	protected void initData() {

		// When the fragment is detached or hosted elsewhere, mCurrentBook stays null and the
		// non-interactive branch below is taken.
		if (getActivity() != null && getActivity() instanceof WorkAttendNewActivity) {
			mCurrentBook = ((WorkAttendNewActivity) getActivity()).getCurrentBook();
		}

		// Only a modify flag equal to "True", ignoring case, wires the listeners and
		// pull-to-refresh; any other flag or a null book strips them and blocks touches on the
		// list.
		if (mCurrentBook != null && mCurrentBook.getIsModify().equalsIgnoreCase("True")) {
			rl_gaosi_mengban_container.setVisibility(View.GONE);
			hv_histogram.setOnHistogramViewListener(this);
			hv_histogram.setAllowInterceptTouch(false);
			rg_work_attend_status.setOnCheckedChangeListener(this);
			xlv_work_attend.setXListViewListener(this);
			xlv_work_attend.setOnItemClickListener(this);

			xlv_work_attend.setPullRefreshEnable(true);
			xlv_work_attend.setEnabled(true);
		} else {
			hv_histogram.setOnHistogramViewListener(null);
			hv_histogram.setAllowInterceptTouch(true);
			rg_work_attend_status.setOnCheckedChangeListener(null);
			xlv_work_attend.setXListViewListener(null);
			xlv_work_attend.setOnItemClickListener(null);

			xlv_work_attend.setPullRefreshEnable(false);
			xlv_work_attend.setEnabled(false);
			xlv_work_attend.setNoTouch(true);
		}

		// Both branches load the detail, so a non-interactive book still gets its histogram drawn.
		mDialog.startLoad();
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {

		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			Context context = getMyContext();
			String token = new Preferences(context).getToken();
			// With no book the default Msg is returned, and refresh skips everything because
			// isSuccess is false.
			if (mCurrentBook != null) {
				msg = WorkAttendManager.get_company_attendance_detail(token, mCurrentBook.getId());
			}
			break;
		case 1000:
			// The bound check makes an empty histogram yield no data, which refresh turns into an
			// empty list.
			if (mDataList != null && mHeDataList != null && mCurrentPosition < mHeDataList.size()) {
				String xValue = mHeDataList.get(mCurrentPosition).xValue;

				List<String[]> list = new ArrayList<String[]>();
				boolean isNormal = true;
				// The tab state is read here, so both radio buttons can start the same message;
				// with nothing checked the id is -1 and normal rows are selected.
				if (rg_work_attend_status.getCheckedRadioButtonId() == R.id.rb_exception) {
					isNormal = false;
				}

				for (String[] item : mDataList) {
					String s = "";

					// An empty flag counts as "false", so such rows appear under the exception
					// tab.
					if (TextUtils.isEmpty(item[7])) {
						s = "false";
					} else {
						s = item[7];
					}

					// The flag must equal "true" or "false" exactly; for example item[7]="True"
					// matches neither tab.
					if (xValue.equals(item[8]) && s.equals(String.valueOf(isNormal))) {
						list.add(item);
					}
				}
				msg.setData(list);
			}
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
			onLoaded();

			if (msg.isSuccess()) {
				if (msg.getData() != null) {
					// The result array holds the histogram entities at [0], the row list at [1]
					// and the Integer maximum y value at [2].
					Object[] resultData = (Object[]) msg.getData();
					mHeDataList = (List<HistogramEntity>) resultData[0];
					mDataList = (List<String[]>) resultData[1];
					int maxYValue = (Integer) resultData[2];
					hv_histogram.setDataList(mHeDataList, maxYValue, "实时考勤(人)");
					hv_histogram.start(true);

					// For an interactive book the checked-change listener starts the filter; the
					// group is cleared first, so the check fires it even when the exception tab is
					// checked already. A book without it has no listener, so the filter is started
					// directly below.
					rg_work_attend_status.clearCheck();
					rg_work_attend_status.check(R.id.rb_exception);
					if (mCurrentBook != null && !mCurrentBook.getIsModify().equalsIgnoreCase("True")) {
						runLoadThread(1000, null);
					}
				}
			}
			break;
		case 1000:
			mDialog.onlyEndLoadAnimation();
			// Missing data becomes an empty list so the adapter is cleared rather than left with
			// the previous bar's rows.
			List<String[]> list = null;
			if (msg.getData() != null) {
				list = (List<String[]>) msg.getData();
			} else {
				list = new ArrayList<String[]>();
			}

			// The adapter is created on the first filter result and only refilled afterwards.
			if (mAdapter == null) {
				mAdapter = new WorkAttendInBookListAdapter(getMyContext());
				mAdapter.setData(list);
				xlv_work_attend.setAdapter(mAdapter);
			} else {
				mAdapter.setData(list);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	}

	private void onLoaded() {
		xlv_work_attend.stopRefresh();
		xlv_work_attend.stopLoadMore();
		// 设置更新时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		xlv_work_attend.setRefreshTime(strDate);
	}

	@Override
	public void onRefresh() {
		// After a 500 ms delay the first bar is selected again and the detail is reloaded.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mCurrentPosition = 0;
				runLoadThread(999, null);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both tabs run the same filter; loadData reads the checked id to choose normal or
		// exception rows.
		switch (checkedId) {
		case R.id.rb_exception:
			mDialog.startLoad();
			runLoadThread(1000, null);
			break;
		case R.id.rb_normal:
			mDialog.startLoad();
			runLoadThread(1000, null);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search_container:
			int left_start_year = 0;
			int left_start_month = 0;
			int left_start_day = 0;
			int left_end_year = 0;
			int left_end_month = 0;
			int left_end_day = 0;
			// With no previous pick, the range runs from the 1st of yesterday's month to
			// yesterday; on the 1st of a month this covers the whole previous month, because
			// Calendar rolls the date back.
			if (StringUtil.isStringEmpty(findDateArea)) {
				// 默认结束日期为昨天，起始日期为同月的1号
				Calendar calRightTime = Calendar.getInstance();
				calRightTime.add(Calendar.DAY_OF_MONTH, -1);
				left_start_year = left_end_year = calRightTime.get(Calendar.YEAR);
				left_start_month = left_end_month = (calRightTime.get(Calendar.MONTH) + 1); // 因为Calendar中0代表1月所以加1
				left_start_day = 1;
				left_end_day = calRightTime.get(Calendar.DATE);
			} else {
				// Parts that do not split into exactly three numbers leave their fields at 0.
				String[] arrayDate = findDateArea.split("-");
				if (arrayDate != null && arrayDate.length == 2) {
					String[] leftDate = arrayDate[0].split("/");
					String[] rightDate = arrayDate[1].split("/");
					if (leftDate != null && leftDate.length == 3) {
						left_start_year = Integer.parseInt(leftDate[0]);
						left_start_month = Integer.parseInt(leftDate[1]);
						left_start_day = Integer.parseInt(leftDate[2]);
					}

					if (rightDate != null && rightDate.length == 3) {
						left_end_year = Integer.parseInt(rightDate[0]);
						left_end_month = Integer.parseInt(rightDate[1]);
						left_end_day = Integer.parseInt(rightDate[2]);
					}
				}
			}
			Intent intent = new Intent(getMyContext(), DoubleDatePickerActivity.class);
			intent.putExtra("initial_title", "查询日期");
			intent.putExtra("request_code", Constants.REQUEST_CODE_WORK_ATTEND_FIND_TIME_SETTING);
			intent.putExtra("initial_year_left", left_start_year);
			intent.putExtra("initial_month_left", left_start_month);
			intent.putExtra("initial_day_left", left_start_day);
			intent.putExtra("initial_year_right", left_end_year);
			intent.putExtra("initial_month_right", left_end_month);
			intent.putExtra("initial_day_right", left_end_day);
			// The picked range comes back in onActivityResult under this request code.
			startActivityForResult(intent, Constants.REQUEST_CODE_WORK_ATTEND_FIND_TIME_SETTING);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constants.REQUEST_CODE_WORK_ATTEND_FIND_TIME_SETTING:

				// 校验所选日期范围，通过后打开查询结果
				Context context = getMyContext();
				if (data != null) {
					// The range is stored before validation, so a rejected pick still prefills the
					// next picker.
					findDateArea = data.getStringExtra("select_double_date");
					if (!StringUtil.isStringEmpty(findDateArea)) {
						String[] arrayDate = findDateArea.split("-");
						if (arrayDate != null && arrayDate.length == 2) {
							String[] leftDate = arrayDate[0].split("/");
							String[] rightDate = arrayDate[1].split("/");
							int left_start_year = 0;
							int left_start_month = 0;
							int left_start_day = 0;
							int left_end_year = 0;
							int left_end_month = 0;
							int left_end_day = 0;
							if (leftDate != null && leftDate.length == 3) {
								left_start_year = Integer.parseInt(leftDate[0]);
								left_start_month = Integer.parseInt(leftDate[1]);
								left_start_day = Integer.parseInt(leftDate[2]);
							}

							if (rightDate != null && rightDate.length == 3) {
								left_end_year = Integer.parseInt(rightDate[0]);
								left_end_month = Integer.parseInt(rightDate[1]);
								left_end_day = Integer.parseInt(rightDate[2]);
							}

							// The limit is yesterday, so any end date from today onward is
							// rejected.
							Calendar calBaseTime = Calendar.getInstance();
							calBaseTime.add(Calendar.DAY_OF_MONTH, -1);
							int baseYear = calBaseTime.get(Calendar.YEAR);
							int baseMonth = calBaseTime.get(Calendar.MONTH) + 1; // 因为Calendar中0代表1月所以加1
							int baseDay = calBaseTime.get(Calendar.DATE);

							// Year, then month, then day are compared in turn; a later component
							// only matters when the earlier ones are equal.
							if (left_end_year > baseYear) {
								Toast.makeText(context, "不能查询今天及以后的数据", Toast.LENGTH_SHORT).show();
								return;
							} else if (left_end_year == baseYear) {
								if (left_end_month > baseMonth) {
									Toast.makeText(context, "不能查询今天及以后的数据", Toast.LENGTH_SHORT).show();
									return;
								}

								if (left_end_month == baseMonth) {
									if (left_end_day > baseDay) {
										Toast.makeText(context, "不能查询今天及以后的数据", Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}

							// Any range crossing a year boundary is rejected, even from December
							// to January.
							if (left_end_year - left_start_year >= 1) {
								Toast.makeText(context, "目前只支持查询两个月的数据", Toast.LENGTH_SHORT).show();
								return;
							}

							// Only months are compared: a start month of 3 and an end month of 5
							// give 2 and pass, even from the 1st to the 31st, while an end month
							// of 6 gives 3 and fails.
							if (left_end_month - left_start_month >= 3) {
								Toast.makeText(context, "目前只支持查询两个月的数据", Toast.LENGTH_SHORT).show();
								return;
							}

							// The unparsed start and end strings are passed on together with the
							// book id and its modify flag as a boolean.
							Intent intent = new Intent(context, WorkAttendFindResultActivity.class);
							intent.putExtra("find_date_start", arrayDate[0]);
							intent.putExtra("find_date_end", arrayDate[1]);
							if (mCurrentBook != null) {
								intent.putExtra("book_id", mCurrentBook.getId());
								intent.putExtra("book_is_modify", mCurrentBook.getIsModify().equalsIgnoreCase("True"));
							}
							startActivity(intent);
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClickHistogram(List<HistogramEntity> dataList, int position) {
		// The tapped bar becomes the filter key for message 1000.
		mCurrentPosition = position;
		mDialog.startLoad();
		runLoadThread(1000, null);
	}

	/**
	 * <p>
	 * 模糊高斯蒙版
	 * <p>
	 * void
	 */
	public void setGaosiMengban() {
		if (isFirstEnter) {
			isFirstEnter = false;
			// 只能管理员用户查询公司考勤
			if (mCurrentBook == null || !mCurrentBook.getIsModify().equalsIgnoreCase("True")) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							// Runs on the UI thread 1.2 s later, so the company page has time to
							// be laid out before it is captured.
							Context context = getActivity();
							View view = ((WorkAttendNewActivity) getActivity()).findViewById(R.id.rl_main_layout_container);
							if (view != null) {
								view.setDrawingCacheEnabled(true);
								Bitmap temp = view.getDrawingCache();
								if (temp != null) {
									// The cache bitmap is copied because destroyDrawingCache
									// releases it on the next line.
									temp = Bitmap.createBitmap(temp);
								}
								view.destroyDrawingCache();

								if (temp != null) {
									int[] location = new int[2];
									rg_work_attend_status.getLocationInWindow(location);
									// The crop starts 40dp above the status tabs; for example,
									// tabs at 600px with a density of 2 give y = 600 - 80 = 520,
									// and the rest down to the bottom is blurred.
									int y = location[1] - DensityUtil.dip2px(context, 40);
									Bitmap overlay = Bitmap.createBitmap(temp, 0, y, temp.getWidth(), temp.getHeight() - y);
									if (overlay != null) {
										final Bitmap bm = FastBlur.doBlur(overlay, 35, true);
										// The blurred image is posted to the handler, and the mask
										// becomes visible only after the image is set.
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
							// Any failure, such as a host that is not WorkAttendNewActivity or a
							// crop outside the bitmap, only logs the error, and the mask stays
							// hidden.
							e.printStackTrace();
						}
					}
				}, 1200);
			}
		}
	}
}

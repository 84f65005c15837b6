/*
 * Shows one month of clock-in records as a daily-hours chart above a list of days. When the chart
 * moves to another month, either the parent PlayCardFragment is asked to fetch data or, for a
 * future month, runLoadThread reads the local database only. loadData builds the month's date list
 * and queries PlayCardDbManager, and refresh turns that result into hours per day for both the
 * chart map and the list. dataList is the same list instance the adapter was built with, so
 * refresh edits it in place and then notifies the adapter. A clock-in broadcast only sets a flag,
 * which onAfterPlayCardResume later consumes to reload once.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.playcard.PlayCardDetailActivity;
import com.talrivex.dongben.adapter.WeekRecordAdapter;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.TimeChartView.TimeChartContainerView;
import com.talrivex.dongben.component.TimeChartView.TimeChartView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.entity.PlayCardRecordGroup;
import com.talrivex.dongben.util.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class PlayCardMonthRecordFragment extends BaseFram implements AdapterView.OnItemClickListener {
    /**
     * Days of the shown month up to today, newest first. The adapter holds this same list, so it
     * is cleared and filled in place, never reassigned.
     */
    private List<PlayCardRecordGroup> dataList = new ArrayList<PlayCardRecordGroup>();

    private WeekRecordAdapter adapter;
    private ListView lvWorkTime;

    private TimeChartContainerView tcView;
    /**
     * Chart values keyed by "yyyy/MM/dd": hours worked for days up to today, -1.0 for later days.
     * Insertion order keeps the days in calendar order.
     */
    private LinkedHashMap<String, Double> map = new LinkedHashMap<String, Double>();
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * First day of the month currently on the chart. It is null until the first month-change
     * callback and is read by startGetData and the broadcast receiver.
     */
    private Date curDate = null;
    /**
     * 打卡完成后是否刷新 默认不刷新
     */
    private boolean isAfterPlayCardRefresh = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_card_week_record, container, false);

        IntentFilter filter =new IntentFilter();
        filter.addAction("intent_filter_string_after_play_card");
        // Paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(mContactReceiver, filter);
        // 打卡信息
        lvWorkTime = (ListView) view.findViewById(R.id.lvWorkTime);
        lvWorkTime.setOnItemClickListener(this);

        // 时间轴组件
        tcView = new TimeChartContainerView(getActivity());
        tcView.setChartType(TimeChartView.TimeChartType.Month);
        // Only month changes are handled; the week callback is left empty for this Month chart.
        tcView.setListener(new TimeChartContainerView.ITimeChartContainerListener() {
			@Override
			public void onChangeDataByWeek(Date[] dateArray) {
			}

			@Override
			public void onChangeDataByMonth(int year, int month) {
				// Builds the first day of the picked month as "yyyy/MM/01". month is written
				// straight into the MM field, so it is taken as 1-based: month 3 gives
				// "yyyy/03/01" with the year filled in.
				String dateString;
                if (month <= 9) {
                    dateString = "" + year + "/" + "0" + month + "/01";
                } else {
                    dateString = "" + year + "/" + month + "/01";
                }

                Date date = null;
                try {
                    date = formatter.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The first callback only records the month, because curDate is still null. Later
                // callbacks load only when the year-month really differs, so picking the shown
                // month again does nothing.
                if (PlayCardMonthRecordFragment.this.curDate != null) {
                    String curDateString = new SimpleDateFormat("yyyyMM", Locale.getDefault()).format(PlayCardMonthRecordFragment.this.curDate);
                    String dateDateString = new SimpleDateFormat("yyyyMM", Locale.getDefault()).format(date);

                    if (!curDateString.equals(dateDateString)) {
                        // Compares the month's first day with now. The current month and past
                        // months go to the parent with a one-element date array and the "MONTH"
                        // tag. A month whose first day is after now reads only local records.
                        if (date.getTime() <= new Date().getTime()) {
                            Object[] object = {new Date[]{date}, "MONTH"};
                            ((PlayCardFragment)(getParentFragment())).startGetData(object);
                        } else {
                            // 未来月份只读取本地数据
                            runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD, date);
                        }
                    }
                }

                // Stored whether or not a load started, so startGetData and the receiver always
                // see the latest picked month.
                PlayCardMonthRecordFragment.this.curDate = date;
			}
		});

        tcView.initData();

        LinearLayout headerRootView = new LinearLayout(getActivity());
        // 8dp converted to pixels and applied on the left, right and bottom. The chart itself is
        // 200dp tall.
        int paddingDp = DensityUtil.dip2px(getActivity(), 8);
        headerRootView.setPadding(paddingDp, 0, paddingDp, paddingDp);
        headerRootView.addView(tcView, new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 200)));
        // Added as a non-selectable header, which shifts every list position by one; onItemClick
        // subtracts it.
        lvWorkTime.addHeaderView(headerRootView, null, false);
        return view;
    }

    @Override
    protected void initData() {
        adapter = new WeekRecordAdapter(getActivity(), dataList);
        lvWorkTime.setAdapter(adapter);
    }

    /**
     * For MESSAGE_ID_GET_PLAY_CARD_RECORD, params must be a Date on the first day of a month,
     * because the loop walks getActualMaximum(DAY_OF_MONTH) days forward from it. Other ids or
     * null params return null. Otherwise the result has two elements: index 0 holds the month's
     * dates as bare strings and index 1 holds what getPlayCardRecord returns.
     */
    @Override
    protected Object loadData(int messageId, Object params) {
        Object[] object = null;
        if (params != null) {
            Date date = (Date) params;

            switch (messageId) {
            case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD:
                // 按月获取数据
                // 日期
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int monthLength = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                StringBuffer sb = new StringBuffer();
                SimpleDateFormat loadFormatter = new SimpleDateFormat("yyyy/MM/dd");

                // For a 30-day month this yields 30 quoted entries like
                // 'yyyy/MM/01','yyyy/MM/02'…, with commas only between them; this is the form
                // passed to getPlayCardRecord.
                for (int i = 1; i <= monthLength; i++) {
                    sb.append("'" + loadFormatter.format(calendar.getTime()) + "'");

                    if (i != monthLength) {
                        sb.append(",");
                    }

                    calendar.add(Calendar.DATE, 1);
                }

                object = new Object[2];

                // Stripping the quotes and splitting gives the same days as bare "yyyy/MM/dd"
                // strings, in order.
                object[0] = sb.toString().replace("'", "").split(",");
                Context context = getActivity();
                // getActivity() is null once the fragment is detached, so the application instance
                // serves as the database context instead.
                if (null == context) {

                    context = MainApplication.instance;
                }
                object[1] = PlayCardDbManager.getInstance(context)
                        .getPlayCardRecord(sb.toString(), true);
                break;
            }
        }
        return object;
    }

    /**
     * Rebuilds map and dataList from scratch on each call, so no days from a previously shown
     * month remain. A null array leaves everything unchanged.
     */
    @Override
    protected void refresh(int messageId, Object params) {
        Object[] object = (Object[]) params;
        if (object != null) {
            switch (messageId) {
                case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD:

                    map.clear();
                    dataList.clear();

                    // 填充map
                    String todayDateStr = formatter.format(new Date());
                    String[] dateStrs = (String[]) object[0];
                    for (int i = 0; i < dateStrs.length; i++) {
                        PlayCardRecordGroup cardRecordGroup = new PlayCardRecordGroup();
                        cardRecordGroup.setDate(dateStrs[i]);
                        cardRecordGroup.setDuration("0.0");
                        // The strings are zero-padded "yyyy/MM/dd", so string order equals date
                        // order. Days up to today get 0.0 and a row inserted at the front, which
                        // leaves the list newest first; later days get -1.0 and no row. For
                        // example, a 30-day month viewed on its 12th gives 12 rows and 18 entries
                        // of -1.0.
                        if (dateStrs[i].compareTo(todayDateStr) <= 0) {
                            // 今天之前
                            map.put(dateStrs[i], 0.0);
                            dataList.add(0, cardRecordGroup);
                        } else {
                            // 未来
                            map.put(dateStrs[i], -1.0);
                        }
                    }

                    List<PlayCardRecord> playCardRecords = (List<PlayCardRecord>) object[1];
                    // With no records the else branch still gives the chart the 0.0 and -1.0
                    // placeholders, passing true, and empties the list, so no rows show.
                    if (playCardRecords != null && playCardRecords.size() > 0)
                    {
                        // 填充dataList
                        String tag = "";
                        // Groups records into runs of equal date: a record joins the current group
                        // only when its date equals the previous record's. Records of one day must
                        // therefore be adjacent to land in one group. A date split into two runs
                        // forms two groups, and the later group's values overwrite the earlier
                        // one's in the matching loop below.
                        List<PlayCardRecordGroup> parentList = new ArrayList<PlayCardRecordGroup>();
                        List<PlayCardRecord> childList = null;
                        for (int i = 0; i < playCardRecords.size(); i++) {
                            PlayCardRecord mem = playCardRecords.get(i);

                            String date = mem.getDate();
                            if (date.equals(tag)) {
                                if (childList != null) {
                                    childList.add(mem);
                                }
                            } else {
                                tag = date;

                                PlayCardRecordGroup group = new PlayCardRecordGroup();
                                group.setDate(date);

                                childList = new ArrayList<PlayCardRecord>();
                                childList.add(mem);

                                group.setPlayCardRecords(childList);
                                parentList.add(group);
                            }
                        }

                        for (int i = 0; i < dataList.size(); i++) {
                            String date = dataList.get(i).getDate();
                            for (int j = 0; j < parentList.size(); j++) {

                                if (date.equals(parentList.get(j).getDate()))
                                {
                                    List<PlayCardRecord> cardRecords = parentList.get(j)
                                            .getPlayCardRecords();
                                    if (cardRecords != null) {
                                        // Hours are the span from the day's first record to its
                                        // last, taken in list order, and rounded half-up to one
                                        // decimal. 09:00:00 to 18:30:00 gives 34200 s, which is
                                        // 9.5 h. 08:59:00 to 18:00:00 gives 32460 s, about 9.017,
                                        // stored as 9.0. A single record gives 0.0.
                                        String todayFirstTime = cardRecords.get(0).getTime();
                                        String todayLastTime = cardRecords.get(cardRecords.size() - 1)
                                                .getTime();
                                        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                                        try {
                                            Date date1 = df.parse(todayFirstTime);
                                            Date date2 = df.parse(todayLastTime);
                                            long diff = (date2.getTime() - date1.getTime()) / 1000;
                                            double workTime = (double) diff / 3600;
                                            // 小数点精确
                                            BigDecimal bd = new BigDecimal(workTime);
                                            workTime = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
                                                    .doubleValue();
                                            dataList.get(i).setDuration(String.valueOf(workTime));
                                            dataList.get(i).setPlayCardRecords(cardRecords);
                                            // Uses the raw date key, so this replaces the 0.0
                                            // placeholder set for that day.
                                            map.put(date, workTime);

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            try {
                                Calendar calendar = Calendar.getInstance();
                                // Relabels the row from "yyyy/MM/dd" to a month-day form such as
                                // "3月5日"; Calendar.MONTH is 0-based, hence the +1. This runs after
                                // the matching loop because the new label no longer equals the
                                // group dates or map keys.
                                calendar.setTime(formatter.parse(date));
                                dataList.get(i).setDate(calendar.get(Calendar.MONTH) + 1 + "月"
                                        + calendar.get(Calendar.DAY_OF_MONTH) + "日");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // The chart and list are updated only after every row has been filled.
                        tcView.setMap(map, false);
                        adapter.notifyDataSetChanged();
                    } else {
                        // 重置
                        tcView.setMap(map, true);
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PlayCardDetailActivity.class);
        // The header sits at position 0, so dataList row i is at position i+1.
        intent.putExtra("dataList", dataList.get(position - 1));
        startActivity(intent);
    }

    /**
     * Reloads curDate's month through runLoadThread; loadData returns null when handed a null
     * date.
     */
    public void startGetData() {
        runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD, curDate);
    }

    public void onAfterPlayCardResume() {
        // Consumes the receiver's flag, so one clock-in broadcast leads to at most one reload.
        if (isAfterPlayCardRefresh) {
            startGetData();
            isAfterPlayCardRefresh = false;
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

        if (mContactReceiver != null) {
            // Undoes the registration made in initView.
            getActivity().unregisterReceiver(mContactReceiver);
        }
	}
    //注册的广播接收器
    private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only marks a pending refresh; the reload itself waits for onAfterPlayCardResume. The
            // flag is set only when the shown month's "yyyyMM" equals the current month's.
            if (intent != null
                    && "intent_filter_string_after_play_card"
                    .equals(intent.getAction())) {

                if (curDate != null) {
                    Calendar ca = Calendar.getInstance();
                    ca.setTime(curDate);
                    String curDateStr = new SimpleDateFormat("yyyyMM").format(ca.getTime());

                    ca.setTime(new Date());
                    String todayDateStr = new SimpleDateFormat("yyyyMM").format(ca.getTime());

                    if (curDateStr.equals(todayDateStr)) {
                        isAfterPlayCardRefresh = true;
                    }
                }
            }
        }
    };

    /**
     * Re-initialises the chart; the null check covers calls made before initView has created it.
     */
    public void resetDataForToday() {
        if (tcView != null)
            tcView.initData();
    }
}

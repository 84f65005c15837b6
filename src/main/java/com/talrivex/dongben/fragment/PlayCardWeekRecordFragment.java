/*
 * Shows one week of clock-in records as a daily-hours chart above a list of days, driven by an
 * array of dates. When the chart moves to another week, a week holding any date after now is read
 * only from the local database through runLoadThread, while fully past weeks are requested from
 * the parent PlayCardFragment. loadData wraps the week's date strings and database records in a
 * Msg. refresh converts them into hours per day for mapWeek and for dataList, which the adapter
 * shares by reference. A clock-in broadcast sets a flag that onAfterPlayCardResume consumes to
 * reload once.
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
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.TimeChartView.TimeChartContainerView;
import com.talrivex.dongben.component.TimeChartView.TimeChartView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.Msg;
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

public class PlayCardWeekRecordFragment extends BaseFram implements AdapterView.OnItemClickListener {
    /**
     * Days of the shown week up to today, newest first. The adapter holds this same list, so it is
     * filled and cleared in place.
     */
    private List<PlayCardRecordGroup> dataList = new ArrayList<PlayCardRecordGroup>();

    private WeekRecordAdapter adapter;
    private ListView lvWorkTime;

    private TimeChartContainerView tcView;
    /**
     * Chart values keyed by "yyyy/MM/dd": hours worked, or -1.0 for days after today, kept in
     * calendar order.
     */
    private LinkedHashMap<String, Double> mapWeek = new LinkedHashMap<String, Double>();
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Dates of the week currently on the chart, null until the first week-change callback. Element
     * 0 identifies the week for change detection and for the broadcast check.
     */
    private Date[] curDateArray = null;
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
        tcView.setChartType(TimeChartView.TimeChartType.Week);
        tcView.setListener(new TimeChartContainerView.ITimeChartContainerListener() {
            @Override
            public void onChangeDataByWeek(Date[] dateArray) {

                // A week is identified by its first date formatted as "yyyy-MM-dd". The first
                // callback only records the array; later callbacks load only when that first date
                // changes.
                if (PlayCardWeekRecordFragment.this.curDateArray != null) {
                    String curDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(PlayCardWeekRecordFragment.this.curDateArray[0]);
                    String dateDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateArray[0]);

                    if (!curDateStr.equals(dateDateStr)) {

                        boolean isBigtoCurDate = false;

                        // Every date is compared with now, and a single later date sends the whole
                        // week to the local-only load. For example, the week containing today is
                        // read locally unless all its dates have passed. The month view, by
                        // contrast, checks only the first day.
                        long time = new Date().getTime();

                        for (int i = 0; i < dateArray.length; i++) {
                            if (dateArray[i].getTime() > time) {
                                isBigtoCurDate = true;
                                break;
                            }
                        }

                        if (isBigtoCurDate) {
                            // 含有未来日期时只读取本地数据
                            runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_WEEK_RECORD, dateArray);
                        } else {
                            // Fully past weeks go to the parent with the whole date array and the
                            // "WEEK" tag.
                            Object[] object = {dateArray, "WEEK"};
                            ((PlayCardFragment)(getParentFragment())).startGetData(object);
                        }

                    }
                }

                // Stored whether or not a load started, so startGetData and the receiver see the
                // latest week.
                PlayCardWeekRecordFragment.this.curDateArray = dateArray;

            }

            @Override
            public void onChangeDataByMonth(int year, int month) {
            }
        });

        tcView.initData();

        LinearLayout headerRootView = new LinearLayout(getActivity());
        int paddingDp = DensityUtil.dip2px(getActivity(), 8);
        // Unlike the month view, no bottom padding is applied here.
        headerRootView.setPadding(paddingDp, 0, paddingDp, 0);
        headerRootView.addView(tcView, new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 200)));
        lvWorkTime.addHeaderView(headerRootView, null, false);
        return view;
    }

    @Override
    protected void initData() {
        adapter = new WeekRecordAdapter(getActivity(), dataList);
        lvWorkTime.setAdapter(adapter);
    }

    /**
     * For MESSAGE_ID_GET_PLAY_CARD_WEEK_RECORD, params must be a Date array. The result is then a
     * Msg marked successful whose data has two elements: the dates as bare "yyyy/MM/dd" strings
     * and the records returned by getPlayCardRecord. Other ids or null params return null.
     */
    @Override
    protected Object loadData(int messageId, Object params) {
        Msg data = null;
        if (params != null) {
            Date[] datas = (Date[]) params;

            switch (messageId) {
            case Constants.MESSAGE_ID_GET_PLAY_CARD_WEEK_RECORD:
                data = new Msg();
                // 按周获取数据
                StringBuffer sb = new StringBuffer();
                SimpleDateFormat loadFormatter = new SimpleDateFormat("yyyy/MM/dd");

                // Builds "'d1','d2',…" with commas only between entries, so seven dates give seven
                // quoted entries and six commas. Stripping the quotes and splitting recovers the
                // plain strings in the same order.
                for (int i = 0; i < datas.length; i++) {
                    sb.append("'" + loadFormatter.format(datas[i]) + "'");
                    if (i != datas.length - 1) {
                        sb.append(",");
                    }
                }

                Object[] object = {sb.toString().replace("'", "").split(","),
                        PlayCardDbManager.getInstance(getActivity())
                                .getPlayCardRecord(sb.toString(), true)};

                data.setSuccess(true);
                data.setData(object);
                break;
            }
        }
        return data;
    }

    /**
     * Clears mapWeek and dataList before inspecting the result. A null or failed Msg therefore
     * ends with an empty map passed to the chart with false.
     */
    @Override
    protected void refresh(int messageId, Object params) {
        Msg data = (Msg) params;
        switch (messageId) {
            case Constants.MESSAGE_ID_GET_PLAY_CARD_WEEK_RECORD:

                mapWeek.clear();
                dataList.clear();

                if (data != null && data.isSuccess()) {
                    // 数据加载成功

                    if (data.getData() != null) {
                        Object[] objects = (Object[]) data.getData();
                        // 填充mapWeek
                        String todayDateStr = formatter.format(new Date());
                        String[] dateStrs = (String[]) objects[0];
                        for (int i = 0; i < dateStrs.length; i++) {
                            PlayCardRecordGroup cardRecordGroup = new PlayCardRecordGroup();
                            cardRecordGroup.setDate(dateStrs[i]);
                            cardRecordGroup.setDuration("0.0");
                            // Zero-padded dates compare in date order, so days up to today get 0.0
                            // and a row at the front (newest first), and later days get -1.0 and
                            // no row. A seven-day week viewed on its third day gives three rows.
                            if (dateStrs[i].compareTo(todayDateStr) <= 0) {
                                // 今天之前
                                mapWeek.put(dateStrs[i], 0.0);
                                dataList.add(0, cardRecordGroup);
                            } else {
                                // 未来
                                mapWeek.put(dateStrs[i], -1.0);
                            }
                        }

                        List<PlayCardRecord> playCardRecords = (List<PlayCardRecord>) objects[1];

                        // With no records, the else branch passes the placeholder map to the chart
                        // with true and empties the list. Its break then skips the update further
                        // down that passes false.
                        if (playCardRecords != null && playCardRecords.size() > 0) {
                            // mapWeek中存在打卡数据
                            // 填充dataList

                            String tag = "";
                            // Records of one date must be adjacent to form one group. A date split
                            // into two runs yields two groups, and the later group's values win in
                            // the matching loop.
                            List<PlayCardRecordGroup> parentList =
                                    new ArrayList<PlayCardRecordGroup>();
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

                                    if (date.equals(parentList.get(j).getDate())) {
                                        List<PlayCardRecord> cardRecords = parentList.get(j)
                                                .getPlayCardRecords();
                                        if (cardRecords != null) {
                                            // Hours are last minus first record time, rounded
                                            // half-up to one decimal: 08:30:00 to 17:45:00 is
                                            // 33300 s, 9.25 h, stored as 9.3. Matching uses the
                                            // raw date, so it must run before the row is
                                            // relabelled below.
                                            String todayFirstTime = cardRecords.get(0).getTime();
                                            String todayLastTime = cardRecords
                                                    .get(cardRecords.size() - 1).getTime();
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

                                                // Replaces the 0.0 placeholder for that day with the
                                                // computed hours.
                                                mapWeek.put(date, workTime);

                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                try {
                                    Calendar calendar = Calendar.getInstance();
                                    // Relabels the row from "yyyy/MM/dd" to a month-day form such
                                    // as "3月5日"; Calendar.MONTH is 0-based, hence the +1.
                                    calendar.setTime(formatter.parse(date));
                                    dataList.get(i).setDate(calendar.get(Calendar.MONTH) + 1 + "月"
                                            + calendar.get(Calendar.DAY_OF_MONTH) + "日");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // 重置
                            tcView.setMap(mapWeek, true);
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // Reached when records were present, or when the Msg was missing, failed or
                // carried no data; in that second case mapWeek is empty.
                tcView.setMap(mapWeek, false);
                adapter.notifyDataSetChanged();
                break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PlayCardDetailActivity.class);
        // The header occupies position 0, so the row index is position minus one.
        intent.putExtra("dataList", dataList.get(position - 1));
        startActivity(intent);
    }

    /**
     * Reloads the last shown week through runLoadThread; loadData returns null for a null array.
     */
    public void startGetData() {
        runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_WEEK_RECORD, curDateArray);
    }

    public void onAfterPlayCardResume() {
        // Consumes the receiver's flag, so a clock-in triggers at most one reload.
        if (isAfterPlayCardRefresh) {
            startGetData();
            isAfterPlayCardRefresh = false;
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

        if (mContactReceiver != null) {
            getActivity().unregisterReceiver(mContactReceiver);
        }
	}
    //注册的广播接收器
    private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && "intent_filter_string_after_play_card"
                    .equals(intent.getAction())) {
                // Sets the flag only when the shown week's first date and today have the same
                // WEEK_OF_YEAR under the default Calendar.
                if (curDateArray != null) {
                    Calendar ca = Calendar.getInstance();
                    ca.setTime(curDateArray[0]);
                    int curWeek = ca.get(Calendar.WEEK_OF_YEAR);

                    ca.setTime(new Date());
                    int todayWeek = ca.get(Calendar.WEEK_OF_YEAR);

                    if (curWeek == todayWeek) {
                        isAfterPlayCardRefresh = true;
                    }
                }
            }
		}
	};

    /**
     * Re-initialises the chart; the null check covers calls made before initView.
     */
    public void resetDataForToday() {
        if (tcView != null)
            tcView.initData();
    }
}

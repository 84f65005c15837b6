/*
 * Shows the attendance books the user can punch in for, today's punch records, and the on-work,
 * off-work and out-of-attendance punch buttons. Each request code given to runLoadThread (999,
 * 1000, 1043 and 2017) has a case in loadData that builds a Msg and a matching case in refresh
 * that casts its arg to Msg and updates the views. 999 builds the book pages and then starts 1000,
 * which merges server states into those pages. 1043 sends a punch, merges the returned states and
 * saves the record locally; 2017 reloads the day's records from the local database. A broadcast
 * receiver and onResume start reloads when books, location, network or the current date change,
 * and all paths share mList, mListViews, playCardLogList, curPageIndex and curDate.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.activity.playcard.MapAddressDetailActivity;
import com.talrivex.dongben.activity.playcard.PlayCardResultActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendNewActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendSelectBookActivity;
import com.talrivex.dongben.adapter.AttendListAdapter;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.CustomView.AttendListViewpager;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.preferences.Utils;
import com.talrivex.dongben.util.ConnectionUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * 今日打卡记录
 */
public class PlayCardTodayRecordFragment2 extends BaseFram implements View.OnClickListener, ViewPager.OnPageChangeListener, AttendListViewpager.OnPagerItemClickListener, AdapterView.OnItemClickListener {


    /**
     * Pager adapter over the prebuilt page views. It makes no views itself: initAttendList fills
     * mList and mListViews in step, so position N of one matches position N of the other.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count comes from mList, but pages are served from mListViews, so both lists
            // must keep the same length or instantiateItem will index out of range.
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as its key object, so identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view comes from the list rather than being inflated, so the same instance
            // is added back each time the pager needs it.
            if (mListViews != null) {
                container.addView(mListViews.get(position));
                return mListViews.get(position);
            } else {
                return super.instantiateItem(container, position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mListViews and can be attached again when the
            // user pages back.
            container.removeView(mListViews.get(position));
        }
    }

    // 左右按钮
    private LinearLayout layPre, layNext;

    // 书本列表
    private AttendListViewpager vpAttendList;

    // 个人地址
    private TextView tvAddress;
    // 上班，下班，考勤外
    private ImageView ivOnWrok, ivOffWrok, ivAttendOut;

    // 打卡记录列表
    private ListView lvPlayCardLog;
    // 无打卡记录
    private TextView tvNoData;

    // 号本列表
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Parallel to mList: one inflated page per entry. mList holds one map per book, with keys
     * book_info, state, state_name and work_time, and a null entry stands for the trailing "add
     * attendance" page.
     */
    private List<View> mListViews = new ArrayList<View>();

    // 当前显示号本下标
    private int curPageIndex = 0;

    /**
     * Taken from the inflated root view and used later for inflating pages, the adapter,
     * Preferences and starting activities.
     */
    private Context mContext;

    /**
     * Created in initData, and loadData cases 1000 and 1043 read the token from it, so initData
     * must run before either request.
     */
    private Preferences pre;

    private ImageView ivPlayLog;

    /**
     * Registers the receiver before inflating, binds every clickable view to this fragment, and
     * asks the parent fragment to start its own data load. The cast requires this fragment to be
     * hosted inside a PlayCardFragment2.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * 注册广播
         */
        IntentFilter filter = new IntentFilter();
        // Book-related actions make the receiver reload the book list (999); the location and
        // network actions update the address or restart location.
        filter.addAction("intent_filter_string_after_select_book"); // 添加到考勤
        filter.addAction("intent_filter_string_edit_book"); // 编辑考勤
        filter.addAction("intent_filter_string_update_manager");
        filter.addAction("intent_filter_string_after_get_cha_yi_data"); // 查异成功
        filter.addAction("intent_filter_string_after_get_location"); // 获取地理位置
        filter.addAction("intent_filter_string_after_network_change"); // 网络变更
        filter.addAction("intent_filter_string_after_add_work_attend_for_book"); // 添加考勤成功
        // Registered on the activity and released in onDestroy; the receiver reads fields such as
        // tvAddress, so it checks them for null.
        getActivity().registerReceiver(mEditContactReceiver, filter);

        View view = inflater.inflate(R.layout.fragment_play_card_today_record2, container, false);
        mContext = view.getContext();

        layPre = (LinearLayout) view.findViewById(R.id.layPre);
        layPre.setOnClickListener(this);
        layNext = (LinearLayout) view.findViewById(R.id.layNext);
        layNext.setOnClickListener(this);

        vpAttendList = (AttendListViewpager) view.findViewById(R.id.vpAttendList);
        vpAttendList.setTouchIntercept(true);
        vpAttendList.setOnPageChangeListener(this);
        vpAttendList.setPagerItemClickListener(this);
        // curPageIndex is still 0 here; the real starting page is set again in refresh 999 after
        // loadData picks the saved book.
        vpAttendList.setCurrentItem(curPageIndex);

        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvAddress.setOnClickListener(this);

        ivPlayLog = (ImageView) view.findViewById(R.id.ivPlayLog);
        ivPlayLog.setOnClickListener(this);

        lvPlayCardLog = (ListView) view.findViewById(R.id.lvPlayCardLog);
        lvPlayCardLog.setOnItemClickListener(this);
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);

        ivAttendOut = (ImageView) view.findViewById(R.id.ivAttendOut);
        ivAttendOut.setOnClickListener(this);
        ivOffWrok = (ImageView) view.findViewById(R.id.ivOffWrok);
        ivOffWrok.setOnClickListener(this);
        ivOnWrok = (ImageView) view.findViewById(R.id.ivOnWrok);
        ivOnWrok.setOnClickListener(this);

        // The parent receives an array holding a one-element Date array with the current time plus
        // the tag "TODAY".
        Object []params = new Object[]{new Date[]{new Date()},"TODAY"};
        ((PlayCardFragment2)getParentFragment()).startGetData(params);

        return view;
    }

    /**
     * Punching needs a resolved address: while MainApplication.mLocAddress is empty (for example
     * right after initLocation clears it) only a toast is shown and no request is sent.
     */
    private void startPlayCard(String type) {
        if (TextUtils.isEmpty(MainApplication.mLocAddress)) {
            Toast.makeText(getActivity(), "正在获取地理位置...", Toast.LENGTH_SHORT).show();
        } else {
            // All three punch buttons are disabled until refresh 1043 turns them back on, so a
            // second punch cannot start while one is in flight.
            ivOnWrok.setEnabled(false);
            ivOffWrok.setEnabled(false);
            ivAttendOut.setEnabled(false);
            // 开始打卡
            runLoadThread(1043, type);
            // The analytics event is sent only when the Umeng flag is on and a punch request was
            // actually started.
            if (Constants.isUseUmengFlag) {
                MobclickAgent.onEvent(getActivity(), Constants.U_MENG_PLAY_CARD_OPERATION_ID);
            }
        }
    }

    //声明AttendListAdapter对象
    private AttendListAdapter playCardLogAdapter;
    /**
     * Rows for the today list, backed by the adapter. Each map uses the keys date, time, wifi,
     * address, longitude, latitude and type, and the newest punch is inserted at index 0.
     */
    private ArrayList<Map<String, String>> playCardLogList = new ArrayList<Map<String, String>>();

    /**
     * Falls back to the application context when detached so pre is never left null, wires the
     * list adapter to playCardLogList, then starts the book load.
     */
    @Override
    protected void initData() {

        if (getActivity() == null) {
            pre = new Preferences(MainApplication.instance);
        } else {
            pre = new Preferences(getActivity());
        }

        //实例化对象
        playCardLogAdapter = new AttendListAdapter(playCardLogList, mContext);

        //设置Adapter对象
        lvPlayCardLog.setAdapter(playCardLogAdapter);

        // Loads the book pages; refresh 999 chains into 1000 to fetch each book's online state.
        runLoadThread(999, null);

    }

    /**
     * 初始化添加考勤列表
     *
     * @param mLists
     */
    private void initAttendList(List<Map<String, Object>> mLists) {

        // An empty or null input leaves mList, mListViews and the arrows as they were, so a failed
        // book load keeps the previous pages.
        if (mLists != null && mLists.size() != 0) {
            // Locked on mList because loadData case 1000 mutates the same maps under the same
            // lock.
            synchronized (mList) {
            mList.clear();
            mListViews.clear();
            for (int i = 0; i < mLists.size(); i++) {
                Map<String, Object> map = mLists.get(i);

                // 每个条目一个view
                View view = LayoutInflater.from(mContext).inflate(R.layout.attendlist_view_pager, null);

                // A null map becomes the "add attendance" page: the info block is hidden and the
                // add block shown.
                if (map == null) {
                    // 添加考勤入口
                    view.findViewById(R.id.layInfo).setVisibility(View.GONE);
                    view.findViewById(R.id.layAdd).setVisibility(View.VISIBLE);

                } else {
                    // 号本信息
                    view.findViewById(R.id.layAdd).setVisibility(View.GONE);
                    view.findViewById(R.id.layInfo).setVisibility(View.VISIBLE);

                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    TextView tvState = (TextView) view.findViewById(R.id.tvState);
                    TextView tvWorkLong = (TextView) view.findViewById(R.id.tvWorkLong);
                    // 号本名称
                    if (map.get("book_info") != null) {
                        tvTitle.setText(((Book) map.get("book_info")).getName());
                    } else {
                        tvTitle.setText("");
                    }
                    // 颜色
                    if (((String) map.get("state")).equalsIgnoreCase("True")) {
                        // State text "True", in any letter case, is shown in green; anything else,
                        // including the empty placeholder from 999, is shown in yellow.
                        tvState.setTextColor(Color.parseColor("#28d391"));
                    } else {
                        tvState.setTextColor(Color.parseColor("#fadf2d"));
                    }
                    // 在线离线状态
                    tvState.setText((String) map.get("state_name"));
                    // 工作时长
                    tvWorkLong.setText("工作时长:" + (String) map.get("work_time") + "h");
                }
                // The map and its view are appended together, keeping both lists the same length.
                mList.add(map);
                mListViews.add(view);
            }
            }

            // Uses the existing curPageIndex, which loadData 999 may have set to the saved book's
            // position.
            setArrowVisible(curPageIndex);
        }

    }

    /**
     * 更新号本状态
     */
    private void updateAttendList() {
        // Rewrites state colour, state text and work time on the existing page views from the maps
        // that 1000 or 1043 updated, without re-inflating anything.
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> currentItemData = mList.get(i);
            // Skips the add page and any index without a view. A placeholder entry shows yellow,
            // an empty state and "工作时长:h".
            if (currentItemData == null || i >= mListViews.size()) continue;
            View currentItemView = mListViews.get(i);
            TextView tvState = (TextView) currentItemView.findViewById(R.id.tvState);
            TextView tvWorkLong = (TextView) currentItemView.findViewById(R.id.tvWorkLong);
            // 颜色
            if (((String) currentItemData.get("state")).equalsIgnoreCase("True")) {
                tvState.setTextColor(Color.parseColor("#28d391"));
            } else {
                tvState.setTextColor(Color.parseColor("#fadf2d"));
            }
            // 在线离线状态
            tvState.setText((String) currentItemData.get("state_name"));
            // 工作时长
            tvWorkLong.setText("工作时长:" + (String) currentItemData.get("work_time") + "h");
        }
    }

    /**
     * Builds a Msg for each request code; refresh receives it as arg. Cases 1000 and 1043 also
     * write server values straight into the shared mList maps, so refresh only has to repaint.
     */
    @Override
    protected Object loadData(int what, Object arg) {
        Context context;
        // Uses the application context when the fragment is detached, so database and network
        // helpers still get a context.
        if (getActivity() == null) {
            context = MainApplication.instance;
        } else {
            context = getActivity();
        }
        Object result = null;
        switch (what) {
            case 999:
                // 获取号本列表
                List<Book> books = BookManager.getInstance(context).getAllBook();

                int location = books.size();
                // Walks backwards so removing index i never shifts an item not yet checked. With
                // three books where 0 and 2 are dropped, index 2 goes first, then index 0, leaving
                // the old index 1.
                for (int i = location - 1; i >= 0; --i) {
                    Book item = books.get(i);
                    // Keeps only books whose capture is neither in progress nor failed, that were
                    // not system-created, and whose attendance status is "1".
                    if (item.getMessageTipStatus().equals(Book.BOOK_STATE_CAPTURE_PROGRESSING)
                            || item.getMessageTipStatus().equals(Book.BOOK_STATE_CAPTURE_FAILED)
                            || item.isSystemCreate() || (!item.getWorkAttendStatus().equals("1"))) {
                        books.remove(i);
                    }
                }

                // Each kept book gets a map with empty state placeholders; a null is appended
                // after the loop for the add page, so the list is never empty.
                List<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
                if (books != null) {
                    // 默认显示号本
                    String bookId = new Preferences(mContext).getBookId();
                    for (int i = 0; i < books.size(); i++) {
                        Book book = books.get(i);
                        // The page index follows the filtered order, so the saved book id from
                        // Preferences picks its page; if no id matches, curPageIndex keeps its
                        // previous value.
                        if (book.getId().equals(bookId))
                            curPageIndex = i;
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("book_info", book); // 号本
                        map.put("state_name", "");
                        map.put("state", "");
                        map.put("work_time", "");
                        bookList.add(map);
                    }
                }
                // 添加号本
                bookList.add(null);

                Msg bookMsg = new Msg();
                bookMsg.setData(bookList);
                result = bookMsg;
                break;

            case 1000:
                Msg msg = new Msg();
                // On success the server's list is matched to pages by comparing mobile_book_id
                // with each book's id; the first matching row wins because of the break.
                msg = BookInfoManager.get_user_attendance_list_state(pre.getToken());
                if (msg != null && msg.isSuccess() && msg.getData() != null) {
                    List<Map<String, Object>> userLists = (List<Map<String, Object>>) msg.getData();
                    // Same lock as initAttendList so a rebuild of mList cannot interleave with
                    // this merge.
                    synchronized (mList) {
                    for (int i = 0; i < mList.size(); i++) {
                        Map<String, Object> item = mList.get(i);
                        if (item == null) continue;
                        Book book = (Book) (item).get("book_info");
                        if (book == null) continue;
                        for (int j = 0; j < userLists.size(); j++) {
                            Map<String, Object> user = userLists.get(j);
                            if (user == null) continue;
                            if (((String) user.get("mobile_book_id")).equals(book.getId())) {
                                item.put("state_name", user.get("state_name"));
                                item.put("state", user.get("state"));
                                item.put("work_time", user.get("work_time"));
                                break;
                            }
                        }

                    }
                    }
                }
                result = msg;
                break;

            case 1043:
                // 打卡
                String token = pre.getToken();
                String wifi = ConnectionUtil.getWifiName(context);
                Msg playCardRet = new Msg();
                String type = (String) arg;
                // A missing punch type defaults to "1", the same value the on-work button sends.
                if (TextUtils.isEmpty(type)) type = "1";
                playCardRet = PlayCardManager.user_punch(token, MainApplication.mLongitude, MainApplication.mLatitude,
                        MainApplication.mLocAddress, wifi, type);
                if (playCardRet != null && playCardRet.isSuccess() && playCardRet.getData() != null) {
                    List<Object> data = (List<Object>) playCardRet.getData();
                    // Element 0 of the returned data is the per-book state list, merged into mList
                    // the same way as case 1000.
                    List<Map<String, Object>> attendLists = (List<Map<String, Object>>) data.get(0);

                    for (int i = 0; i < mList.size(); i++) {
                        Map<String, Object> item = mList.get(i);
                        if (item == null) continue;
                        Book book = (Book) (item).get("book_info");
                        if (book == null) continue;
                        for (int j = 0; j < attendLists.size(); j++) {
                            Map<String, Object> user = attendLists.get(j);
                            if (user == null) continue;
                            if (((String) user.get("mobile_book_id")).equals(book.getId())) {
                                item.put("state_name", user.get("state_name"));
                                item.put("state", user.get("state"));
                                item.put("work_time", user.get("work_time"));
                                break;
                            }
                        }
                    }

                    // Element 1 is a six-string array: timestamp, wifi, address, longitude,
                    // latitude and attendance type, in that order; refresh reads the same indexes.
                    String[] playCardInfo = (String[]) data.get(1);
                    // 获取服务器返回时间戳
                    String serverTime = playCardInfo[0];
                    String serverWifi = playCardInfo[1];
                    String serverAddress = playCardInfo[2];
                    String serverLongitude = playCardInfo[3];
                    String serverLatitude = playCardInfo[4];
                    String serverAttendT = playCardInfo[5];
                    // 日期
                    Date mServerDate = Utils.getDateOfSerVer(Long.parseLong(serverTime));
                    SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    String serverDateStr = dateSdf.format(mServerDate);
                    // 时间
                    SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String serverTimeStr = timeSdf.format(mServerDate);
                    PlayCardRecord playCardRecord = new PlayCardRecord();
                    // 记录,日期，时间，地址,经纬度,wifi
                    playCardRecord.setDate(serverDateStr);
                    playCardRecord.setTime(serverTimeStr);
                    playCardRecord.setAddress(serverAddress);
                    playCardRecord.setLongitude(serverLongitude);
                    playCardRecord.setLatitude(serverLatitude);
                    playCardRecord.setWifi(serverWifi);
                    playCardRecord.setAttendStatus(serverAttendT);
                    // The record is stored with the server's date and time, so case 2017 can find
                    // it by the same "yyyy/MM/dd" string.
                    PlayCardDbManager.getInstance(context).savePlayCardRecord(playCardRecord);
                }
                result = playCardRet;
                break;

            case 2017:
                // curDate is the day the local records are queried for; onResume and a successful
                // punch set it to now.
                if (curDate == null) {
                    curDate = new Date();
                }
                Msg mData = new Msg();
                // The formatted date is wrapped in single quotes before being handed to the
                // database manager as the lookup value.
                List<PlayCardRecord> maps = PlayCardDbManager.getInstance(context).getPlayCardRecord(
                        "'" + (new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())).format(curDate) + "'",
                        true);
                List<PlayCardRecord> mapsOrder = new ArrayList<PlayCardRecord>();
                if (maps != null) {
                    // Copies the records in reverse of the order the database manager returned
                    // them.
                    for (int i = maps.size() - 1; i >= 0; i--) {
                        mapsOrder.add(maps.get(i));
                    }
                }
                mData.setData(mapsOrder);
                mData.setSuccess(true);
                mData.setMsg("获取成功");
                result = mData;
                break;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void refresh(int what, Object arg) {
        // Every case treats arg as the Msg built by the matching loadData case.
        Msg data = (Msg) arg;
        switch (what) {
            case 999:

                // A null payload becomes an empty list, which initAttendList ignores, leaving the
                // current pages in place.
                List<Map<String, Object>> baseMap = new ArrayList<Map<String, Object>>();
                if (data.getData() != null)
                    baseMap.addAll((List<Map<String, Object>>) data.getData());

                initAttendList(baseMap);

                // A new adapter is set each time so the pager rebuilds from the freshly filled
                // view list, then jumps to the saved book's page.
                MyAdapter mAdapter = new MyAdapter();
                vpAttendList.setAdapter(mAdapter);
                vpAttendList.setCurrentItem(curPageIndex);

                // 获取号本考勤状态
                runLoadThread(1000, null);

                break;

            case 1000:
                if (data != null && data.isSuccess() && data.getData() != null) {
                    updateAttendList();
                }
                break;

            case 1043:
                // A null result skips the success and failure handling but still reaches the
                // button re-enable below.
                if (data != null) {
                    // 成功打卡
                    if (data.isSuccess() && data.getData() != null) {

                        // The payload has three elements: the state list, the six-string punch
                        // array and an advert array.
                        List<Object> returnList = (List<Object>) data.getData();
                        List<Map<String, Object>> attendLists = (List<Map<String, Object>>) returnList.get(0);

                        if (attendLists != null) {
                            // 更新考勤状态
                            updateAttendList();
                        }

                        // 获取服务器返回时间戳
                        String[] playCardInfo = (String[]) returnList.get(1);

                        String serverTime = playCardInfo[0];
                        String serverWifi = playCardInfo[1];
                        String serverAddress = playCardInfo[2];
                        String serverLongitude = playCardInfo[3];
                        String serverLatitude = playCardInfo[4];
                        String serverAttendT = playCardInfo[5];

                        // 日期
                        Date mServerDate = Utils.getDateOfSerVer(Long.parseLong(serverTime));
                        SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                        String serverDateStr = dateSdf.format(mServerDate);
                        // 时间
                        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        String serverTimeStr = timeSdf.format(mServerDate);

                        // Advert array element 3 is passed as hongbao, element 1 as the image URL
                        // and element 2 as the link URL.
                        String []advertInfoArray = (String [])returnList.get(2);

                        // 跳转广告页面
                        startPlayCardResultActivity(advertInfoArray[3],advertInfoArray[1],advertInfoArray[2]);

                        // The device's own date is compared with the server's date: a punch is
                        // prepended only when both format to the same "yyyy/MM/dd" string.
                        Date todayDate = new Date();
                        curDate = todayDate;
                        SimpleDateFormat dateSdfC = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
                        String todayDateStr = dateSdfC.format(todayDate);

                        // 更新打卡记录
                        if (serverDateStr.equals(todayDateStr)) {
                            // 本次保存当天的记录
                            Map<String, String> map = new HashMap<String, String>();
                            // Uses the same keys as the rows built in refresh 2017, so the adapter
                            // can read either kind.
                            map.put("date", serverDateStr);
                            map.put("time", serverTimeStr);
                            map.put("wifi", serverWifi);
                            map.put("address", serverAddress);
                            map.put("longitude", serverLongitude);
                            map.put("latitude", serverLatitude);
                            map.put("type", serverAttendT);
                            // 将新货获得的数据添加到原有数据的首部
                            playCardLogList.add(0, map);
                        }

                        // If any row carries a date other than today, for example rows loaded
                        // before midnight while the screen stayed open, the whole list is reloaded
                        // from the database instead of being patched.
                        boolean isRefresh = false;
                        // 检查错误日期的记录
                        for (int i = 0; i < playCardLogList.size(); i++) {
                            String dateStr = playCardLogList.get(i).get("date");
                            if (!dateStr.equals(todayDateStr)) {
                                isRefresh = true;
                                break;
                            }
                        }

                        // startGetData runs 2017, which clears and rebuilds playCardLogList for
                        // curDate, just set to today.
                        if (isRefresh) {
                            // 刷新打卡记录
                            startGetData();
                        } else {
                            // 直接刷新列表
                            if (playCardLogList.size() > 0) {
                                setListViewAnim();
                                // 通知数据源更新
                                playCardLogAdapter.notifyDataSetChanged();
                                tvNoData.setVisibility(View.GONE);
                                lvPlayCardLog.setVisibility(View.VISIBLE);
                            } else {
                                // 没有记录
                                tvNoData.setVisibility(View.VISIBLE);
                                lvPlayCardLog.setVisibility(View.GONE);
                            }
                            // 计算打卡时长
                            countWorkLong();
                        }
                        // 发送打卡完成广播
                        Context mContext;
                        // Local context fallback so the broadcast is still sent when the fragment
                        // is detached.
                        if (getActivity() == null) {
                            mContext = MainApplication.instance;
                        } else {
                            mContext = getActivity();
                        }
                        // Other listeners are told a punch finished successfully; onResume sends
                        // the same action after a date rollover reload.
                        Intent intent = new Intent("intent_filter_string_after_play_card");
                        mContext.sendBroadcast(intent);

                    } else {
                        // 打卡失败
                        mDialog.endLoad(data.getMsg(), null);
                    }
                }

                // Re-enables the buttons disabled in startPlayCard on every outcome, including a
                // null result.
                ivOnWrok.setEnabled(true);
                ivOffWrok.setEnabled(true);
                ivAttendOut.setEnabled(true);

                break;
            case 2017:
                // Only a successful Msg clears the list; each PlayCardRecord becomes a row map,
                // and the empty text replaces the list when there are no rows.
                if (data != null && data.isSuccess()) {
                    // 刷新打卡条目
                    playCardLogList.clear();
                    if (data.getData() != null) {
                        List<PlayCardRecord> groups = (List<PlayCardRecord>) data.getData();
                        for (int i = 0; i < groups.size(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("date", groups.get(i).getDate());
                            map.put("time", groups.get(i).getTime());
                            map.put("address", groups.get(i).getAddress());
                            map.put("longitude", groups.get(i).getLongitude());
                            map.put("latitude", groups.get(i).getLatitude());
                            map.put("wifi", groups.get(i).getWifi());
                            map.put("type",groups.get(i).getAttendStatus());
                            playCardLogList.add(map);
                        }
                        if (playCardLogList.size() > 0) {
                            // 为listview添加动画效果
                            setListViewAnim();
                            // 通知数据源更新
                            playCardLogAdapter.notifyDataSetChanged();
                            tvNoData.setVisibility(View.GONE);
                            lvPlayCardLog.setVisibility(View.VISIBLE);
                        } else {
                            // 没有记录
                            tvNoData.setVisibility(View.VISIBLE);
                            lvPlayCardLog.setVisibility(View.GONE);
                        }
                        // 计算打卡时长
                        countWorkLong();
                    }
                }
                break;
        }

    }

    /**
     * Opens the result screen only when hongbao parses as a JSON array with at least one element;
     * a blank value or a parse error means no screen opens.
     */
    private void startPlayCardResultActivity(String hongbao, String adImgUrl, String adLinkUrl) {
        if(!TextUtils.isEmpty(hongbao)) {
            try {
                JSONArray jsonArr = new JSONArray(hongbao);
                if(jsonArr.length() > 0) {
                    Intent intentPlayCard = new Intent(getActivity(), PlayCardResultActivity.class);
                    intentPlayCard.putExtra("hongbao", hongbao);
                    intentPlayCard.putExtra("ad_img_url",adImgUrl);
                    intentPlayCard.putExtra("ad_link_url", adLinkUrl);
                    startActivity(intentPlayCard);
                }
            }catch (Exception e) {
            }
        }
    }

    private void countWorkLong() {
    }

    //查询当天日期的记录
    private Date curDate = null;

    /**
     * The three punch buttons send type "1" for on-work, "2" for off-work and "3" for out of
     * attendance, through startPlayCard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The map page opens only after location has produced an address, and is given the
            // current coordinates.
            case R.id.tvAddress:
                //跳转到地图页
                if (!TextUtils.isEmpty(MainApplication.mLocAddress)) {
                    Intent intentMap = new Intent(getActivity(), MapAddressDetailActivity.class);
                    intentMap.putExtra("initial_address", MainApplication.mLocAddress);
                    intentMap.putExtra("initial_longtiude", MainApplication.mLongitude);
                    intentMap.putExtra("initial_latiude", MainApplication.mLatitude);
                    startActivity(intentMap);
                }
                break;
            case R.id.layPre:
                // Paging moves the pager; onPageSelected then updates curPageIndex and the arrows.
                if (curPageIndex > 0) {
                    vpAttendList.setCurrentItem(curPageIndex - 1);
                }
                break;
            case R.id.layNext:
                // With two books plus the add page, mList has size 3, so next works from indexes 0
                // and 1 and stops at 2.
                if (curPageIndex < mList.size() - 1) {
                    vpAttendList.setCurrentItem(curPageIndex + 1);
                }
                break;

            case R.id.ivAttendOut:
                startPlayCard("3");
                break;
            case R.id.ivOnWrok:
                startPlayCard("1");
                break;
            case R.id.ivOffWrok:
                startPlayCard("2");
                break;
            case R.id.ivPlayLog:
                Intent intent = new Intent(mContext,PlayCardMonthRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * The only place a swipe updates curPageIndex; the arrow buttons rely on it too.
     */
    @Override
    public void onPageSelected(int position) {
        curPageIndex = position;

        // 控制箭头
        setArrowVisible(curPageIndex);

    }

    // 根据当前页设置箭头显示
    private void setArrowVisible(int currentIndex) {

        // 按钮显示状态
        if (currentIndex == 0) {
            // Index 0 hides "previous" and the last index hides "next". With size 3 and index 2,
            // previous is shown and next hidden.
            layPre.setVisibility(View.INVISIBLE);
            layNext.setVisibility(View.VISIBLE);
        } else if (currentIndex == mList.size() - 1) {
            layPre.setVisibility(View.VISIBLE);
            layNext.setVisibility(View.INVISIBLE);
        } else {
            layPre.setVisibility(View.VISIBLE);
            layNext.setVisibility(View.VISIBLE);
        }
        // When the only page is the add page, or there are no pages, both arrows are hidden
        // whatever the index.
        if ((mList.size() == 1 && mList.get(0) == null) || (mList.size() <= 0)) {
            layPre.setVisibility(View.INVISIBLE);
            layNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page tap: the add page opens book selection, and a book page opens that book's attendance
     * screen with the Book as an extra.
     */
    @Override
    public void onItemClick(int position) {
        if (mList.get(position) == null) {
            // 添加考勤
            Intent intent = new Intent(mContext, WorkAttendSelectBookActivity.class);
            startActivity(intent);
        } else {
            // 进入号本
            Book book = (Book) mList.get(position).get("book_info");
            if (book != null) {
                Intent intent = new Intent(mContext, WorkAttendNewActivity.class);
                intent.putExtra("book_info", book);
                startActivity(intent);
            }
        }
    }

    /**
     * Book changes reload the pages via 999. A location update only copies the address into
     * tvAddress. A network change clears the stored location and, when connected, restarts it.
     */
    private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions are compared with equals on the constant, so a null action matches none
            // of the branches.
            if (intent == null) return;
            if ("intent_filter_string_update_manager".equals(intent.getAction())
                    || "intent_filter_string_edit_book".equals(intent.getAction())
                    || "intent_filter_string_after_get_cha_yi_data".equals(intent.getAction())
                    || "intent_filter_string_after_add_work_attend_for_book".equals(intent.getAction())
                    || "intent_filter_string_after_select_book".equals(intent.getAction())) {
                // 刷新考勤号本列表
                runLoadThread(999, null);
            } else if ("intent_filter_string_after_get_location".equals(intent.getAction())) {
                if (tvAddress != null)
                    tvAddress.setText(MainApplication.mLocAddress);
            } else if ("intent_filter_string_after_network_change".equals(intent.getAction())) {
                // 重置定位信息
                boolean isConnected = intent.getBooleanExtra("is_net_connected", true);
                // Clearing the location first means punching is refused with the "getting
                // location" toast until a new address arrives.
                initLocation();
                // A missing is_net_connected extra counts as connected, so location is restarted.
                if (isConnected) {
                    // 开始定位
                    ((MainTabActivity) getActivity()).startLocation(5000);
                }
            }
        }
    };

    /**
     * Public entry to reload the current day's records through request 2017.
     */
    public void startGetData() {
        runLoadThread(2017, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location runs only while the main tab activity shows page 2; on any other page it is
        // stopped.
        if (getActivity() != null && getActivity() instanceof MainTabActivity) {
            if (((MainTabActivity) getActivity()).getCurrentPage() == 2) {
                initLocation();
                ((MainTabActivity) getActivity()).startLocation(5000);
            } else {
                ((MainTabActivity) getActivity()).stopLocation();
            }
        }

        // Same stale-date check as after a punch. If the screen resumes on a new day, rows from
        // the previous day trigger a reload and a punch-finished broadcast.
        Date todayDate = new Date();
        curDate = todayDate;
        SimpleDateFormat dateSdfC = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
        String todayDateStr = dateSdfC.format(todayDate);
        boolean isRefresh = false;
        // 处理错误日期的记录
        for (int i = 0; i < playCardLogList.size(); i++) {
            String dateStr = playCardLogList.get(i).get("date");
            if (!dateStr.equals(todayDateStr)) {
                isRefresh = true;
                break;
            }
        }

        if (isRefresh) {
            // 刷新打卡记录
            startGetData();
            getActivity().sendBroadcast(new Intent("intent_filter_string_after_play_card"));
        }
    }

    /**
     * Stops location whenever the fragment leaves the foreground; onResume decides again whether
     * to restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity() instanceof MainTabActivity) {
            // 停止定位
            ((MainTabActivity) getActivity()).stopLocation();
        }
    }

    /**
     *
     * 为listView添加动画效果
     */
    private void setListViewAnim() {
        // Builds a layout animation from list_item_anim with zero delay between rows in normal
        // order; callers set it just before notifying the adapter.
        Animation alphaInitialy = AnimationUtils.loadAnimation(mContext, R.anim.list_item_anim);
        LayoutAnimationController lac = new LayoutAnimationController(alphaInitialy);
        lac.setDelay(0);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        lvPlayCardLog.setLayoutAnimation(lac);
    }

    /**
     * Releases the receiver registered on the activity in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mEditContactReceiver);
    }

    /**
     * Resets the shared location to "0", "0" and an empty address, which blocks punching until
     * location fills it again.
     */
    public void initLocation() {
        MainApplication.mLongitude = "0";
        MainApplication.mLatitude = "0";
        MainApplication.mLocAddress = "";
        if (tvAddress != null) {
            tvAddress.setText("");
        }
    }

    /**
     * A record row opens the map at the address and coordinates saved with that punch; rows
     * without an address do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The position is checked against the adapter count before reading the row.
        if(playCardLogAdapter != null && position < playCardLogAdapter.getCount()) {
            Map<String, String> currentItem = playCardLogAdapter.getItem(position);
            if(currentItem != null) {
                String address = currentItem.get("address");
                String longitude = currentItem.get("longitude");
                String latitude = currentItem.get("latitude");
                if(!TextUtils.isEmpty(address)) {
                    //跳转到地图页
                    Intent intentMap = new Intent(getActivity(),MapAddressDetailActivity.class);
                    intentMap.putExtra("initial_address",address);
                    intentMap.putExtra("initial_longtiude",longitude);
                    intentMap.putExtra("initial_latiude",latitude);
                    startActivity(intentMap);
                }
            }
        }
    }
}

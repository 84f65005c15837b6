/*
 * Shows today's attendance for the user as a row of swipeable book pages plus a pull-to-refresh
 * list of today's punch records, and sends clock-in, clock-out and out-of-office punches. Each
 * data request goes through runLoadThread with a message id. loadData builds a Msg for that id,
 * and refresh applies the same Msg to the views under the same id. Two lists are shared by these
 * steps: mListViews holds one page view per attendance book, and playCardLogList holds the record
 * rows behind the list adapter. curPageIndex is the page on show and is written under
 * pageIndexLock. Broadcasts, pull-to-refresh, resume and the punch buttons all start these
 * reloads.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.talrivex.dongben.component.CustomView.MTextView;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.preferences.Preferences;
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

public class PlayCardTodayRecordFragment extends BaseFram implements View.OnClickListener,
        ViewPager.OnPageChangeListener, AttendListViewpager.OnPagerItemClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    /**
     * Context of the inflated root view, set in initView; page and list-item layouts are inflated
     * with it.
     */
    private Context mContext;
    /* 3个图片控件 */
    private ImageView ivOnWrok, ivOffWrok, ivAttendOut;
    private Preferences pre;
    private AttendListViewpager vpAttendList;
    /**
     * One page view per entry of the processed attendance list, with the last page reserved for
     * adding a book. MyAdapter reads this list directly, so it must be resized before a new
     * adapter is set.
     */
    private List<View> mListViews = new ArrayList<View>();
    /**
     * Index of the page on show. It starts at -1 meaning none chosen yet, and updateAttendList
     * clamps it to 0 when it is out of range for the new list.
     */
    private volatile int curPageIndex = -1;
    /**
     * Guards writes to curPageIndex from updateAttendList, which runs inside loadData, and from
     * onPageSelected.
     */
    private final Object pageIndexLock = new Object();
    /**
     * Built in initData over playCardLogList itself, so rows must be changed in that same list
     * object followed by notifyDataSetChanged.
     */
    private AttendListAdapter playCardLogAdapter;
    private LinearLayout layPre, layNext;
    private XListView lvPlayCardLog;
    private MTextView tvAddress;
    private TextView tvNoData;
    /**
     * Rows for the record list, each a map with date, time, wifi, address, longitude, latitude,
     * type and typeStr. The refresh steps check every date against today's yyyy/MM/dd string to
     * decide whether to reload.
     */
    private ArrayList<Map<String, String>> playCardLogList = new ArrayList<Map<String, String>>();
    /**
     * Day queried by MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY. It is reset to now whenever fresh
     * records are applied or the fragment resumes.
     */
    private Date curDate = null;
    /**
     * True from a pull-to-refresh until the MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY_NEW result has
     * been applied.
     */
    public boolean isRefreshing = false;
    private View v_wifi_icon = null;
    private TextView tv_wifi = null;
    /**
     * Registered in initView and unregistered in onDestroy. It reacts to book changes, location
     * updates and network changes.
     */
    private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1 != null) {
                // Any of these six book and attendance changes reloads the server attendance list
                // with false, so the page on show is kept, only clamped if the list shrank.
                if ("intent_filter_string_update_manager".equals(arg1
                        .getAction())
                        || "intent_filter_string_edit_book"
                        .equals(arg1.getAction())
                        || "intent_filter_string_after_get_cha_yi_data"
                        .equals(arg1.getAction())
                        || "intent_filter_string_after_add_work_attend_for_book"
                        .equals(arg1.getAction())
                        || "intent_filter_string_after_select_book"
                        .equals(arg1.getAction())
                        || "intent_filter_string_delete_or_exit_book"
                        .equals(arg1.getAction())) {
                    runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY_NEW,
                            false);
                } else if ("intent_filter_string_after_get_location"
                        .equals(arg1.getAction())) {
                    // The address comes from the shared MainApplication field. While it is empty
                    // the placeholder text stays shown.
                    if (tvAddress != null) {
                        if (TextUtils.isEmpty(MainApplication.mLocAddress)) {
                            tvAddress.setMText("正在获取地理位置...");
                        } else {
                            tvAddress.setMText(MainApplication.mLocAddress);
                        }
                    }
                } else if ("intent_filter_string_after_network_change"
                        .equals(arg1.getAction())) {
                    // A missing extra counts as connected.
                    boolean isConnected = arg1.getBooleanExtra("is_net_connected", true);
                    // Clears the shared coordinates and address before any new fix, so a punch
                    // sent right now would carry "0", "0" and an empty address.
                    initLocation();
                    if (isConnected) {
                        ((MainTabActivity) getActivity()).startLocation(5000);
                    }
                    // The wifi name row is shown only when a name is found, so both views are
                    // hidden when there is none.
                    String wifiName = ConnectionUtil.getWifiName(mContext);
                    if (!TextUtils.isEmpty(wifiName)) {
                        v_wifi_icon.setVisibility(View.VISIBLE);
                        tv_wifi.setVisibility(View.VISIBLE);
                        tv_wifi.setText(wifiName);
                    } else {
                        v_wifi_icon.setVisibility(View.GONE);
                        tv_wifi.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Registers the broadcast receiver before inflating, looks up every control and wires this
     * fragment as their listener. onDestroy undoes the registration, so the two must stay paired.
     */
    @Override
    protected View initView(LayoutInflater landInflater,
                            ViewGroup container, Bundle initBundle) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_filter_string_after_select_book");
        intentFilter.addAction("intent_filter_string_edit_book");
        intentFilter.addAction("intent_filter_string_update_manager");
        intentFilter.addAction("intent_filter_string_after_get_cha_yi_data");
        intentFilter.addAction("intent_filter_string_after_get_location");
        intentFilter.addAction("intent_filter_string_after_network_change");
        intentFilter.addAction("intent_filter_string_after_add_work_attend_for_book");
        intentFilter.addAction("intent_filter_string_delete_or_exit_book");
        // Registered on the host activity, so onDestroy must unregister on that same activity.
        getActivity().registerReceiver(mEditContactReceiver, intentFilter);
        View mainView = landInflater.inflate(
                R.layout.fragment_play_card_today_record2, container, false);
        // Taken from the inflated view and used later for inflating pages and starting activities.
        mContext = mainView.getContext();
        layPre = (LinearLayout) mainView.findViewById(R.id.layPre);
        layPre.setOnClickListener(this);
        layNext = (LinearLayout) mainView.findViewById(R.id.layNext);
        layNext.setOnClickListener(this);
        vpAttendList = (AttendListViewpager) mainView
                .findViewById(R.id.vpAttendList);
        // Pages of this pager are tapped through onItemClick(int) via the pager item listener, not
        // through child click listeners.
        vpAttendList.setTouchIntercept(true);
        vpAttendList.setOnPageChangeListener(this);
        vpAttendList.setPagerItemClickListener(this);
        tvAddress = (MTextView) mainView.findViewById(R.id.tvAddress);
        tvAddress.setTextColor(Color.WHITE);
        tvAddress.setMaxLines(2);
        // Placeholder text shown until the location broadcast supplies an address.
        tvAddress.setMText("正在获取地理位置...");
        tvAddress.setOnClickListener(this);
        lvPlayCardLog = (XListView) mainView.findViewById(R.id.lvPlayCardLog);
        lvPlayCardLog.setOnItemClickListener(this);
        lvPlayCardLog.setXListViewListener(this);
        tvNoData = (TextView) mainView.findViewById(R.id.tvNoData);
        /* 获取3个图片控件 */
        ivAttendOut = (ImageView) mainView.findViewById(R.id.ivAttendOut);
        ivAttendOut.setOnClickListener(this);
        ivOffWrok = (ImageView) mainView.findViewById(R.id.ivOffWrok);
        ivOffWrok.setOnClickListener(this);
        ivOnWrok = (ImageView) mainView.findViewById(R.id.ivOnWrok);
        ivOnWrok.setOnClickListener(this);

        v_wifi_icon = mainView.findViewById(R.id.v_wifi_icon);
        tv_wifi = (TextView) mainView.findViewById(R.id.tv_wifi);
        // Same wifi display rule as the network-change branch of the receiver, applied once at
        // creation.
        String wifiName = ConnectionUtil.getWifiName(mContext);
        if (!TextUtils.isEmpty(wifiName)) {
            v_wifi_icon.setVisibility(View.VISIBLE);
            tv_wifi.setVisibility(View.VISIBLE);
            tv_wifi.setText(wifiName);
        } else {
            v_wifi_icon.setVisibility(View.GONE);
            tv_wifi.setVisibility(View.GONE);
        }
        return mainView;
    }

    /**
     * action_type is "1" for on-work, "2" for off-work and "3" for out, as chosen in onClick. All
     * three buttons are disabled until refresh handles MESSAGE_ID_PLAY_CARD, which stops a second
     * punch while one is pending.
     */
    private void startPlayCard(String action_type) {
        ivOnWrok.setEnabled(false);
        ivOffWrok.setEnabled(false);
        ivAttendOut.setEnabled(false);
        // The action type travels as objParam into loadData.
        runLoadThread(Constants.MESSAGE_ID_PLAY_CARD, action_type);
        if (Constants.isUseUmengFlag) {
            MobclickAgent.onEvent(getMyContext(),
                    Constants.U_MENG_PLAY_CARD_OPERATION_ID);
        }
    }

    /**
     * Needs initView to have run first, since it uses lvPlayCardLog. It creates the preferences
     * used by the loaders, resets the pull-to-refresh header and binds the adapter to the shared
     * row list.
     */
    @Override
    protected void initData() {
        Context context = getMyContext();
        pre = new Preferences(context);
        {
            // Stops any refresh animation and stamps the header time before the first load.
            onLoaded();
            playCardLogAdapter = new AttendListAdapter(playCardLogList, mContext);
            lvPlayCardLog.setAdapter(playCardLogAdapter);
            // The parent PlayCardFragment gets a one-element date array for today and the tag
            // "TODAY" to start its own loading.
            Object[] object = new Object[]{new Date[]{new Date()},
                    "TODAY"};
            ((PlayCardFragment) getParentFragment()).startGetData(object);
        }

    }

    /**
     * Cleans the server's attendance list in place for paging. Entries whose mobile_book_id
     * matches no locally stored Book are removed, and kept entries get that Book under
     * "book_info". A null entry is then appended for the add-book page. With isChangeCurIndex the
     * page index moves to the book saved in preferences. Example: server entries for books A, X
     * and B, with X not stored locally, become [A, B, null], and a saved id of B gives
     * curPageIndex 1.
     */
    private void updateAttendList(Context context,
                                  List<Map<String, Object>> attendList, boolean isChangeCurIndex) {
        List<Book> listBook = BookManager.getInstance(context).getAllBook();
        // Walks backwards so that remove(i) does not shift entries that are still to be checked.
        for (int i = attendList.size() - 1; i >= 0; i--) {
            Map<String, Object> mapAttendTem = attendList.get(i);
            boolean isExistBook = false;
            for (Book book : listBook) {
                if (book.getId().equals(
                        (String) mapAttendTem.get("mobile_book_id"))) {
                    isExistBook = true;
                    // The matched Book object is what the page title and the page tap handler read
                    // later.
                    mapAttendTem.put("book_info", book);
                    break;
                }
            }
            if (!isExistBook) {
                attendList.remove(i);
            }
        }
        // The trailing null becomes the add-book page, so the list is never empty after this call.
        attendList.add(null);
        synchronized (pageIndexLock) {
        // Without a match for the saved book id, the previous index is kept and only range-checked
        // below.
        if (isChangeCurIndex) {
            String myCurBookId = pre.getBookId();
            for (int i = 0; i < attendList.size(); i++) {
                Map<String, Object> mapTem = attendList.get(i);
                if (mapTem != null) {
                    Book book = (Book) mapTem.get("book_info");
                    if (book != null) {
                        if (book.getId().equals(myCurBookId)) {
                            curPageIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        // Example: curPageIndex 4 against a list of 3 entries resets to 0, and so does the initial
        // -1.
        if (curPageIndex < 0 || curPageIndex >= attendList.size()) {
            curPageIndex = 0;
        }
        }
    }

    /**
     * Makes mListViews the same size as attendList, reusing existing views, dropping extras from
     * the end and inflating new pages as needed. It then binds each view to its entry through the
     * tag. Example: 5 views and 3 entries removes indexes 4 and 3, while 2 views and 3 entries
     * inflates one more.
     */
    private void updateAttendListView(List<Map<String, Object>> attendList) {
        int curAttendCount = mListViews.size();
        int newAttendCount = attendList.size();
        // Removal runs from the end so the indexes still to be removed stay valid.
        if (curAttendCount >= newAttendCount) {
            for (int i = curAttendCount - 1; i >= newAttendCount; i--) {
                mListViews.remove(i);
            }
        } else {
            int addCount = newAttendCount - curAttendCount;
            for (int i = 0; i < addCount; i++) {
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.attendlist_view_pager, null);
                mListViews.add(view);
            }
        }
        // Always true after the resize above, so every page is rebound.
        if (attendList.size() == mListViews.size()) {
            for (int i = 0; i < mListViews.size(); i++) {
                View view = mListViews.get(i);
                Map<String, Object> attendMap = attendList.get(i);
                // The tag is the entry map or null. onItemClick and setArrowVisible both read it
                // to tell a book page from the add-book page.
                view.setTag(attendMap);
                // The null sentinel page shows only the add layout.
                if (attendMap == null) {
                    view.findViewById(R.id.layInfo).setVisibility(View.GONE);
                    view.findViewById(R.id.layAdd).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.layAdd).setVisibility(View.GONE);
                    view.findViewById(R.id.layInfo).setVisibility(View.VISIBLE);
                    TextView tvTitle = (TextView) view
                            .findViewById(R.id.tvTitle);
                    TextView tvState = (TextView) view
                            .findViewById(R.id.tvState);
                    TextView tvWorkLong = (TextView) view
                            .findViewById(R.id.tvWorkLong);
                    if (attendMap.get("book_info") != null) {
                        tvTitle.setText(((Book) attendMap.get("book_info"))
                                .getName());
                    } else {
                        tvTitle.setText("");
                    }
                    // A state of "True" in any letter case picks the first color and anything else
                    // the second. A missing state value throws here.
                    if (((String) attendMap.get("state"))
                            .equalsIgnoreCase("True")) {
                        tvState.setTextColor(Color.parseColor("#28d391"));
                    } else {
                        tvState.setTextColor(Color.parseColor("#fadf2d"));
                    }
                    tvState.setText((String) attendMap.get("state_name"));
                    // Example: a work_time of "8.5" shows the 工作时长 label followed by 8.5h.
                    tvWorkLong.setText("工作时长:"
                            + (String) attendMap.get("work_time") + "h");
                }
            }
        }
    }

    /**
     * Builds a Msg for the given message id. Results that refresh reads by position are packed
     * into Object arrays or lists, so both methods must agree on that layout.
     */
    @Override
    protected Object loadData(int what, Object objParam) {
        Context context = getMyContext();
        Msg msg = new Msg();
        switch (what) {
            // Sends a punch with the shared location, the trimmed wifi name, the action type and
            // the stored time span. On success only the attendance list, element 0 of the result,
            // is processed here. refresh later reads element 1 as the records and element 2 as a
            // String array.
            case Constants.MESSAGE_ID_PLAY_CARD: {
                String token = pre.getToken();
                String wifi = ConnectionUtil.getWifiName(context);
                // getWifiName may give an empty value, which is sent as is without trimming.
                if (!TextUtils.isEmpty(wifi)) {
                    wifi = wifi.trim();
                }
                Msg uploadRst = new Msg();
                String action_type = (String) objParam;
                // An empty or null type becomes "1", the on-work punch.
                if (TextUtils.isEmpty(action_type)) {
                    action_type = "1";
                }
                // The stored long is sent to the server as its decimal string.
                long TimesPanOnPlayCard = pre.getTimesPanOnPlayCard();
                msg = PlayCardManager.user_punch(context, token,
                        MainApplication.mLongitude, MainApplication.mLatitude,
                        MainApplication.mLocAddress, wifi, action_type, TimesPanOnPlayCard + "");
                if (msg != null && msg.isSuccess()) {
                    if (msg.getData() != null) {
                        List<Object> rstList = (List<Object>) (msg.getData());
                        List<Map<String, Object>> attendList = (List<Map<String, Object>>) rstList
                                .get(0);
                        // false keeps the page the user is on, only clamped if the list shrank.
                        updateAttendList(context, attendList, false);
                    }
                }
            }
            break;

            // Reads the records for curDate from the local database, querying with the date as a
            // quoted yyyy/MM/dd literal, and reverses their order. Example: rows returned as r1,
            // r2, r3 are listed r3, r2, r1. objParam is passed back unchanged as element 1 so
            // refresh knows whether to chain a server reload.
            case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY: {
                // Falls back to today when no day has been set yet.
                if (curDate == null) {
                    curDate = new Date();
                }
                msg = new Msg();
                List<PlayCardRecord> listTem = PlayCardDbManager
                        .getInstance(context).getPlayCardRecord(
                                "'"
                                        + new SimpleDateFormat("yyyy/MM/dd",
                                        Locale.getDefault()).format(curDate)
                                        + "'", true);
                List<PlayCardRecord> list = new ArrayList<PlayCardRecord>();
                if (listTem != null) {
                    for (int i = listTem.size() - 1; i >= 0; i--) {
                        list.add(listTem.get(i));
                    }
                }
                // Layout read by refresh: [0] the reversed records, [1] the caller's Boolean flag.
                Object[] dataObj = new Object[2];
                dataObj[0] = list;
                dataObj[1] = objParam;
                msg.setData(dataObj);
                msg.setSuccess(true);
                msg.setMsg("获取成功");
            }
            break;
            // Fetches every book's attendance state and the recent records from the server. A
            // Boolean objParam of true moves the pager to the book saved in preferences, while any
            // other value keeps the current page.
            case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY_NEW: {
                boolean isChangeCurIndex = false; // 是否要根据上次记录的bookId,来
                // 重新设置 PlayCardFragment 当前默认显示页号
                if (objParam != null && objParam instanceof Boolean)
                    isChangeCurIndex = (Boolean) objParam;
                Msg uploadRst = new Msg();
                long TimesPanOnPlayCard = pre.getTimesPanOnPlayCard();
                String token = pre.getToken();
                // The time span from preferences is sent as its decimal string, the same as in the
                // punch call.
                msg = PlayCardManager.get_user_attendance_list_and_state(context,
                        token, TimesPanOnPlayCard + "");
                if (msg != null && msg.isSuccess()) {
                    // The server result is expected as [0] attendance list and [1] record list.
                    Object[] rstObj = (Object[]) msg.getData();
                    List<Map<String, Object>> attendList = (List<Map<String, Object>>) rstObj[0];
                    // Runs before the result array is replaced so that refresh receives the
                    // cleaned list with its add-book sentinel.
                    updateAttendList(context, attendList, isChangeCurIndex);
                    List<PlayCardRecord> listTem = (List<PlayCardRecord>) rstObj[1];
                    // Today's rows reach the adapter's list in refresh, on the main thread.
                    List<Map<String, String>> newLogList = new ArrayList<Map<String, String>>();
                    // Layout read by refresh: [0] attendance list, [1] raw records, [2] display
                    // rows for today, filled below.
                    msg.setData(new Object[]{attendList, listTem, newLogList});
                    if (listTem != null && listTem.size() > 0) {
                        try {
                            // The server records are stored locally so later date-based reads from
                            // the database can find them.
                            PlayCardDbManager.getInstance(getMyContext()).execInsertByTransaction(listTem);
                        } catch (Exception ex) {
                        }
                        // Records are kept only if their date string equals today's yyyy/MM/dd
                        // form, so records from other days are stored locally but not shown.
                        Date date = new Date();
                        curDate = date;
                        String dateStr = new SimpleDateFormat("yyyy/MM/dd",
                                Locale.getDefault()).format(date);
                        for (int i = 0; i < listTem.size(); i++) {
                            PlayCardRecord playCardRecord = listTem.get(i);
                            if (playCardRecord.getDate().equals(dateStr)) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("date",
                                        playCardRecord.getDate());
                                map.put("time",
                                        playCardRecord.getTime());
                                map.put("wifi",
                                        playCardRecord.getWifi());
                                map.put("address",
                                        playCardRecord.getAddress());
                                map.put("longitude",
                                        playCardRecord.getLongitude());
                                map.put("latitude",
                                        playCardRecord.getLatitude());
                                String attendStatus = playCardRecord
                                        .getAttendStatus();
                                if (TextUtils.isEmpty(attendStatus)) {
                                    map.put("type", "");
                                    map.put("typeStr", "");
                                } else {
                                    // attendStatus is split on the literal bar character. "A|B"
                                    // gives type A and typeStr B, "A" gives type A and an empty
                                    // typeStr, and "|" splits into no parts, so both values are
                                    // empty.
                                    String[] attendStatusList = attendStatus
                                            .split("\\|");
                                    int mLength = attendStatusList.length;
                                    if (mLength > 1) {
                                        map.put("type",
                                                attendStatusList[0]);
                                        map.put("typeStr",
                                                attendStatusList[1]);
                                    } else if (mLength > 0) {
                                        map.put("type",
                                                attendStatusList[0]);
                                        map.put("typeStr", "");
                                    } else {
                                        map.put("type", "");
                                        map.put("typeStr", "");
                                    }
                                }
                                // Inserting at index 0 reverses the server order. Example: records
                                // t1, t2 in that order become rows t2, t1.
                                newLogList.add(0, map);
                            }
                        }
                    }
                } else {
                    // On failure the pager still gets a list holding only the add-book sentinel,
                    // and no records, so refresh shows just the add page.
                    Object[] rstObj = new Object[2];
                    List<Map<String, Object>> attendList = new ArrayList<Map<String, Object>>();
                    attendList.add(null);
                    rstObj[0] = attendList;

                    List<PlayCardRecord> listTem = new ArrayList<PlayCardRecord>();
                    rstObj[1] = listTem;
                    msg.setData(rstObj);
                }
            }
            break;
        }
        return msg;
    }

    /**
     * Applies a loaded Msg to the views on the same message id as loadData. Each branch reads the
     * Object array or list layout its loadData branch produced.
     */
    @Override
    protected void refresh(int what, Object objParam) {
        Msg msg = (Msg) objParam;
        switch (what) {
            // Redraws the pager, prepends today's new records, broadcasts that a punch happened
            // and may open the result screen. The buttons disabled in startPlayCard are enabled
            // again whether or not the punch succeeded.
            case Constants.MESSAGE_ID_PLAY_CARD: {
                if (msg != null) {
                    // Failures and missing data fall through to the dialog message below.
                    if (msg.isSuccess() && msg.getData() != null) {
                        List<Object> rstList = (List<Object>) (msg.getData());
                        // A null attendance list leaves the pager as it was, while the records are
                        // still applied.
                        if (rstList.get(0) != null) {
                            updateAttendListView((List<Map<String, Object>>) rstList
                                    .get(0));
                            MyAdapter mMyAdapter = new MyAdapter();
                            vpAttendList.setAdapter(mMyAdapter);
                            // A new adapter is set each time because the page views may have been
                            // replaced. curPageIndex was clamped in loadData.
                            vpAttendList.setCurrentItem(curPageIndex);
                            setArrowVisible(curPageIndex);
                        }
                        Date date = new Date();
                        curDate = date;
                        String dateStr = new SimpleDateFormat("yyyy/MM/dd",
                                Locale.getDefault()).format(date);
                        // Only records dated today are turned into rows, each placed at the top of
                        // the existing list.
                        List<PlayCardRecord> listTem = (List<PlayCardRecord>) (rstList
                                .get(1));
                        for (int i = 0; i < listTem.size(); i++) {
                            PlayCardRecord playCardRecord = listTem.get(i);
                            if (playCardRecord.getDate().equals(dateStr)) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("date",
                                        playCardRecord.getDate());
                                map.put("time",
                                        playCardRecord.getTime());
                                map.put("wifi",
                                        playCardRecord.getWifi());
                                map.put("address",
                                        playCardRecord.getAddress());
                                map.put("longitude",
                                        playCardRecord.getLongitude());
                                map.put("latitude",
                                        playCardRecord.getLatitude());
                                String attendStatus = playCardRecord
                                        .getAttendStatus();
                                if (TextUtils.isEmpty(attendStatus)) {
                                    map.put("type", "");
                                    map.put("typeStr", "");
                                } else {
                                    String[] attendStatusList = attendStatus
                                            .split("\\|");
                                    int mLength = attendStatusList.length;
                                    if (mLength > 1) {
                                        map.put("type",
                                                attendStatusList[0]);
                                        map.put("typeStr",
                                                attendStatusList[1]);
                                    } else if (mLength > 0) {
                                        map.put("type",
                                                attendStatusList[0]);
                                        map.put("typeStr", "");
                                    } else {
                                        map.put("type", "");
                                        map.put("typeStr", "");
                                    }
                                }
                                // Unlike the TODAY branch, rows are added to the existing list
                                // without clearing it.
                                playCardLogList.add(0, map);
                            }
                        }
                        // Any row whose date is not today means the day has changed since the list
                        // was filled. The whole list is then reread from the database instead of
                        // being shown.
                        boolean isRefresh = false;
                        for (int i = 0; i < playCardLogList.size(); i++) {
                            Map<String, String> map = playCardLogList.get(i);
                            String dateStrTem = map.get("date");
                            if (!dateStrTem.equals(dateStr)) {
                                isRefresh = true;
                                break;
                            }
                        }
                        // startGetData(false) reloads the day's rows without a follow-up server
                        // reload.
                        if (isRefresh) {
                            startGetData(false);
                        } else {
                            if (playCardLogList.size() > 0) {
                                setListViewAnim();
                                playCardLogAdapter.notifyDataSetChanged();
                                tvNoData.setVisibility(View.GONE);
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                            }
                        }

                        // Sent after every successful punch, including when the list is reloaded.
                        Context mContext = getMyContext();
                        mContext.sendBroadcast(new Intent(
                                "intent_filter_string_after_play_card"));

                        // Element 2 must be a String array of at least four entries. Index 3 is
                        // the JSON array text, index 1 the ad image URL and index 2 the ad link
                        // URL.
                        String[] strFloatTongJi = (String[]) rstList.get(2);
                        startPlayCardResultActivity(strFloatTongJi[3],
                                strFloatTongJi[1], strFloatTongJi[2]);

                    } else {
                        // Shows the failure text from the Msg through the base class dialog.
                        mDialog.endLoad(msg.getMsg(), null);
                    }
                }
                // Runs even when msg is null, so the buttons never stay disabled.
                ivOnWrok.setEnabled(true);
                ivOffWrok.setEnabled(true);
                ivAttendOut.setEnabled(true);
            }
            break;

            // Replaces every row with the database records in the order loadData gave them. When
            // the Boolean in element 1 is true, it then starts the server reload that moves the
            // pager to the saved book.
            case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY: {
                if (msg != null) {
                    if (msg.isSuccess()) {
                        // Cleared before the null-data check, so a success without data empties
                        // the list without redrawing it.
                        playCardLogList.clear();
                        if (msg.getData() != null) {
                            Object[] dataObj = (Object[]) msg.getData();
                            // Rows copy every field of the record, and the type split follows the
                            // same bar rule as in loadData.
                            List<PlayCardRecord> list = (List<PlayCardRecord>) dataObj[0];
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("date", list.get(i)
                                        .getDate());
                                map.put("time", list.get(i)
                                        .getTime());
                                map.put("address", list.get(i)
                                        .getAddress());
                                map.put("longitude", list
                                        .get(i).getLongitude());
                                map.put("latitude", list.get(i)
                                        .getLatitude());
                                map.put("wifi", list.get(i)
                                        .getWifi());
                                String attendStatus = list.get(i)
                                        .getAttendStatus();
                                if (TextUtils.isEmpty(attendStatus)) {
                                    map.put("type", "");
                                    map.put("typeStr", "");
                                } else {
                                    String[] attendStatusList = attendStatus
                                            .split("\\|");
                                    int mLength = attendStatusList.length;
                                    if (mLength > 1) {
                                        map.put("type",
                                                attendStatusList[0]);
                                        map.put("typeStr",
                                                attendStatusList[1]);
                                    } else if (mLength > 0) {
                                        map.put("type",
                                                attendStatusList[0]);
                                        map.put("typeStr", "");
                                    } else {
                                        map.put("type", "");
                                        map.put("typeStr", "");
                                    }
                                }
                                // Appended in list order, which keeps the reversed order made in
                                // loadData.
                                playCardLogList.add(map);
                            }
                            if (playCardLogList.size() > 0) {
                                setListViewAnim();
                                playCardLogAdapter.notifyDataSetChanged();
                                tvNoData.setVisibility(View.GONE);
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                            }

                            // startGetData(true) reaches this step and chains a TODAY_NEW load
                            // with true, so the pager moves to the book saved in preferences.
                            if (dataObj[1] != null
                                    && dataObj[1] instanceof Boolean) {
                                boolean isRefreshWorkAttendData = (Boolean) dataObj[1];
                                if (isRefreshWorkAttendData) {
                                    runLoadThread(
                                            Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY_NEW,
                                            true);
                                }
                            }
                        }
                    }
                }
            }
            break;
            // Applies the server attendance list and the today rows prepared in loadData, then
            // ends the pull-to-refresh state. All of this runs only when the Msg carries data.
            case Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY_NEW: {
                // loadData always replaces or sets the data on a non-null Msg, so a message
                // without data leaves the refreshing state and disabled buttons unchanged.
                if (msg.getData() != null) {
                    Object[] rstObj = (Object[]) msg.getData();
                    List<Map<String, Object>> attendList = (List<Map<String, Object>>) rstObj[0];
                    updateAttendListView(attendList);
                    // A new adapter is needed because mListViews may have been resized above.
                    MyAdapter mMyAdapter = new MyAdapter();
                    vpAttendList.setAdapter(mMyAdapter);
                    vpAttendList.setCurrentItem(curPageIndex);
                    setArrowVisible(curPageIndex);
                    List<PlayCardRecord> listTem = (List<PlayCardRecord>) rstObj[1];
                    // New rows are added only when the server sent records. Rows built from
                    // records of other days were filtered out in loadData.
                    if (listTem != null && listTem.size() > 0) {
                        // The prepared rows go on top of the existing ones, in the order loadData
                        // built them.
                        playCardLogList.addAll(0, (List<Map<String, String>>) rstObj[2]);
                        Date date = new Date();
                        curDate = date;
                        String dateStr = new SimpleDateFormat("yyyy/MM/dd",
                                Locale.getDefault()).format(date);
                        boolean isRefresh = false;
                        for (int i = 0; i < playCardLogList.size(); i++) {
                            Map<String, String> map = playCardLogList.get(i);
                            String dateStrTem = map.get("date");
                            if (!dateStrTem.equals(dateStr)) {
                                isRefresh = true;
                                break;
                            }
                        }
                        // Same day-change check as the punch branch: any row not dated today
                        // causes a full reload from the database.
                        if (isRefresh) {
                            startGetData(false);
                        } else {
                            if (playCardLogList.size() > 0) {
                                setListViewAnim();
                                playCardLogAdapter.notifyDataSetChanged();
                                tvNoData.setVisibility(View.GONE);
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Ends the state begun in onRefresh and enables the punch buttons again.
                    isRefreshing = false;
                    ivOnWrok.setEnabled(true);
                    ivOffWrok.setEnabled(true);
                    ivAttendOut.setEnabled(true);
                    // Stops the list header animation and stamps the update time.
                    onLoaded();
                }
            }
            break;
        }
    }

    /**
     * Opens the punch result screen only when strTongJi parses as a non-empty JSON array. The raw
     * text is passed along with the two ad URLs, and text that does not parse opens nothing.
     */
    private void startPlayCardResultActivity(String strTongJi, String adImgUrl, String adLinkUrl) {
        // An empty or null text skips parsing.
        if (!TextUtils.isEmpty(strTongJi)) {
            try {
                JSONArray jsonArr = new JSONArray(strTongJi);
                // An empty array such as "[]" opens nothing.
                if (jsonArr.length() > 0) {
                    Intent intentPlayCard = new Intent(getMyContext(), PlayCardResultActivity.class);
                    intentPlayCard.putExtra("hongbao", strTongJi);
                    intentPlayCard.putExtra("ad_img_url", adImgUrl);
                    intentPlayCard.putExtra("ad_link_url", adLinkUrl);
                    startActivity(intentPlayCard);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Routes taps on the address, the two arrows and the three punch buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The map screen opens only once an address is known, using the shared location
            // values.
            case R.id.tvAddress:
                if (!TextUtils.isEmpty(MainApplication.mLocAddress)) {
                    Intent intentMap = new Intent(getMyContext(),
                            MapAddressDetailActivity.class);
                    intentMap.putExtra("initial_address",
                            MainApplication.mLocAddress);
                    intentMap.putExtra("initial_longtiude",
                            MainApplication.mLongitude);
                    intentMap.putExtra("initial_latiude",
                            MainApplication.mLatitude);
                    startActivity(intentMap);
                }
                break;
            case R.id.layPre:
                // The arrows move one page and stop at the first and the last page. onPageSelected
                // then updates the index and the arrows.
                if (curPageIndex > 0) {
                    vpAttendList.setCurrentItem(curPageIndex - 1);
                }
                break;
            case R.id.layNext:
                // The last valid index is mListViews.size() - 1, the add-book page.
                if (curPageIndex < mListViews.size() - 1) {
                    vpAttendList.setCurrentItem(curPageIndex + 1);
                }
                break;
            // Each punch button maps to its action type: 3 for out, 1 for on-work, 2 for off-work.
            case R.id.ivAttendOut:
                startPlayCard("3");
                break;
            case R.id.ivOnWrok:
                startPlayCard("1");
                break;
            case R.id.ivOffWrok:
                startPlayCard("2");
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
     * Records the new page under the lock shared with updateAttendList, then redraws the arrows.
     */
    @Override
    public void onPageSelected(int arg0) {
        synchronized (pageIndexLock) {
            curPageIndex = arg0;
        }
        setArrowVisible(curPageIndex);
    }

    /**
     * Hides the arrow that would go past either end. Example: with 3 pages, index 0 hides prev,
     * index 2 hides next, and index 1 shows both.
     */
    private void setArrowVisible(int currentIndex) {
        // Checked before the last-page case, so with a single page only prev is hidden until the
        // check below.
        if (currentIndex == 0) {
            layPre.setVisibility(View.INVISIBLE);
            layNext.setVisibility(View.VISIBLE);
        } else if (currentIndex == mListViews.size() - 1) {
            layPre.setVisibility(View.VISIBLE);
            layNext.setVisibility(View.INVISIBLE);
        } else {
            layPre.setVisibility(View.VISIBLE);
            layNext.setVisibility(View.VISIBLE);
        }
        // Both arrows are hidden when there are no pages, or when the only page is the add-book
        // page, whose tag is null.
        if ((mListViews.size() == 1 && mListViews.get(0) != null && mListViews
                .get(0).getTag() == null) || mListViews.size() <= 0) {
            layPre.setVisibility(View.INVISIBLE);
            layNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A tap on the add-book page, whose tag is null, opens book selection. A tap on a book page
     * opens that book's attendance. Positions outside mListViews are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position >= 0 && position < mListViews.size()) {
            View view = mListViews.get(position);
            if (view.getTag() == null) { // 添加新的考勤本
                Intent intent = new Intent(mContext,
                        WorkAttendSelectBookActivity.class);
                startActivity(intent);
            } else { // 查看当前考勤
                Map<String, Object> mapTem = (Map<String, Object>) view
                        .getTag();
                Book book = (Book) mapTem.get("book_info");
                if (book != null) {
                    Intent intent = new Intent(mContext,
                            WorkAttendNewActivity.class);
                    // The book passed to the attendance screen has its work attend status set to
                    // "1" first, which also changes the shared Book object held in the page tag.
                    book.setWorkAttendStatus("1");
                    intent.putExtra("book_info", book);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reloads the day's records from the local database. With true, a server reload that also
     * moves the pager to the saved book follows.
     */
    public void startGetData(boolean isRefreshWorkAttendData) {
        runLoadThread(
                Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY,
                isRefreshWorkAttendData);
    }

    /**
     * Starts location updates only while the host tab is on its first page, and stops them
     * otherwise. It also reloads the list when the day has changed since the rows were loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null
                && getActivity() instanceof MainTabActivity) {
            // initLocation clears the old fix before startLocation with 5000 is called.
            if (((MainTabActivity) getActivity()).getCurrentPage() == 0) {
                initLocation();
                ((MainTabActivity) getActivity())
                        .startLocation(5000);
            } else {
                ((MainTabActivity) getActivity()).stopLocation();
            }
        }
        // Example: rows loaded on one day and the fragment resumed after midnight gives rows whose
        // date differs from the new day's string, so the list is reloaded and the punch broadcast
        // is sent.
        Date date = new Date();
        curDate = date;
        String dateStr = new SimpleDateFormat("yyyy/MM/dd",
                Locale.getDefault()).format(date);
        // An empty row list never triggers this reload.
        boolean isRefresh = false;
        for (int i = 0; i < playCardLogList.size(); i++) {
            Map<String, String> map = playCardLogList.get(i);
            String dateStrTem = map.get("date");
            if (!dateStrTem.equals(dateStr)) {
                isRefresh = true;
                break;
            }
        }
        if (isRefresh) {
            startGetData(false);
            Context mContext = getMyContext();
            mContext.sendBroadcast(new Intent(
                    "intent_filter_string_after_play_card"));
        }
    }

    /**
     * Location updates stop whenever the fragment is paused, whichever tab is on show.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null
                && getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).stopLocation();
        }
    }

    /**
     * Sets a layout animation on the record list so rows animate the next time it lays them out.
     * It is called right before each notifyDataSetChanged.
     */
    private void setListViewAnim() {
        Animation mAnim = AnimationUtils.loadAnimation(mContext,
                R.anim.list_item_anim);
        LayoutAnimationController lac = new LayoutAnimationController(mAnim);// 动画指定对象
        lac.setDelay(0f);// 设置动画延迟时间
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);// 设置动画顺序
        lvPlayCardLog.setLayoutAnimation(lac);// 为ListView设置LayoutAnimationController属性
    }

    /**
     * Pairs with the registration in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity() must still return the host here, since the receiver was registered on it.
        getActivity().unregisterReceiver(mEditContactReceiver);
    }

    /**
     * Clears the location shared through MainApplication and shows the placeholder address. Until
     * a new location broadcast arrives, punches would carry these reset values.
     */
    public void initLocation() {
        // Coordinates are kept as strings, so the reset values are "0" rather than numbers.
        MainApplication.mLongitude = "0";
        MainApplication.mLatitude = "0";
        MainApplication.mLocAddress = "";
        if (tvAddress != null) {
            tvAddress.setMText("正在获取地理位置...");
        }
    }

    /**
     * Opens the map screen for the tapped record's saved address and coordinates. Nothing opens
     * when the row has no address.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list position is replaced by the row id, so the lookup relies on the adapter's ids
        // matching its row indexes.
        position = (int) id;
        // Positions at or past the adapter count are ignored.
        if (playCardLogAdapter != null && position < playCardLogAdapter.getCount()) {
            Map<String, String> map = playCardLogAdapter.getItem(position);
            if (map != null) {
                String address = map
                        .get("address");
                String longitude = map
                        .get("longitude");
                String latitude = map
                        .get("latitude");
                // The coordinates are passed as stored strings and may be empty.
                if (!TextUtils.isEmpty(address)) {
                    Intent intentMap = new Intent(getMyContext(),
                            MapAddressDetailActivity.class);
                    intentMap.putExtra("initial_address", address);
                    intentMap.putExtra("initial_longtiude",
                            longitude);
                    intentMap.putExtra("initial_latiude",
                            latitude);
                    startActivity(intentMap);
                }
            }
        }
    }

    /**
     * Has an empty body, so a tap on the parent tab does nothing here.
     */
    public void onParentTabClick() {
    }

    /**
     * Pull-to-refresh handler. It blocks punches while the server list reloads, and refresh for
     * MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY_NEW enables them again.
     */
    @Override
    public void onRefresh() {
        Log.d("gyb", "onRefresh");
        isRefreshing = true;
        ivOnWrok.setEnabled(false);
        ivOffWrok.setEnabled(false);
        ivAttendOut.setEnabled(false);
        // false keeps the page the user is looking at.
        runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY_NEW, false);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Ends both list header and footer animations and shows the current time in yyyy-MM-dd
     * HH:mm:ss form as the last refresh time.
     */
    private void onLoaded() {
        lvPlayCardLog.stopRefresh();
        lvPlayCardLog.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        // This local date shadows the field of the same name, so curDate used by the database
        // query is not changed here.
        Date curDate = new Date(System.currentTimeMillis());
        String str = sdf.format(curDate);
        lvPlayCardLog.setRefreshTime(str);
    }

    /**
     * Pager adapter over mListViews. A new instance is set after each rebuild, so it always reads
     * the current list.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Adds the stored view for the position to the pager and returns it as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // mListViews is set at construction, so the super call is not reached in the shown
            // code.
            if (mListViews != null) {
                View view = mListViews.get(position);
                // 添加view
                container.addView(view);
                return view;
            }
            return super.instantiateItem(container, position);
        }

        /**
         * Removes the page view only when the position still exists, since mListViews may have
         * shrunk after a rebuild.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Example: with views shrunk from 4 to 2, a destroy call for position 3 does nothing.
            if (position < mListViews.size()) {
                container.removeView(mListViews.get(position));
            }
        }
    }


}

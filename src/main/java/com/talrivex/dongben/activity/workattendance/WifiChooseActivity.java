/*
 * Shows nearby Wi-Fi networks merged with networks already chosen, and lets the user toggle which
 * ones are chosen. initData reads the chosen names from the launching intent and starts load 999.
 * loadData builds a sorted list of WifiResult rows from the current scan results plus the chosen
 * names, and refresh hands that list to the adapter. Taps flip a row's checked state and add or
 * remove its name in wifiList, the selection that back() returns to the caller. A receiver
 * registered in initView and removed in onDestroy reruns the load on network state changes.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WifiListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent key for the names already chosen when the screen opens.
     */
    public static final String INTENT_BUNDLE_KEY_INITIAL_ADDRESS = "initial_address";

    /**
     * Result key under which back() returns the edited selection.
     */
    public static final String INTENT_BUNDLE_KEY_SET_DETAIL_ADDRESS = "set_detail_address";


    /**
     * Read from the launching intent and echoed unchanged to the caller in back().
     */
    int request_code = 0;

    private LinearLayout ll_has_data = null;
    private LinearLayout ll_no_data = null;
    private TextView tv_tips = null;

    private ListView lv_wifi = null;

    /**
     * Names currently chosen. Taps edit it and the merge reads it, each inside synchronized
     * (wifiList), and back() returns this same list.
     */
    private ArrayList<String> wifiList = null;

    private WifiListAdapter mListAdapter = null;

    private WifiIntentReceiver receiver;

    /**
     * Assigned in initView; loadData reads the Wi-Fi state and scan results through it.
     */
    private WifiManager wifiManager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wifi_choose);
        // 注册广播
        receiver = new WifiIntentReceiver();
        IntentFilter wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// WIFI开关
        wifiIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);//信号强度
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//连接状态的改变
        wifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态改变
        // Registered here and unregistered in onDestroy; in the receiver, only
        // NETWORK_STATE_CHANGED_ACTION triggers a reload.
        registerReceiver(receiver, wifiIntentFilter);

        TextView mTvTitle = (TextView) findViewById(R.id.nav_txt_title);
        mTvTitle.setText("选择WIFI");

        TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
        leftBtn.setOnClickListener(this);
        TextView mBtnRight = (TextView) findViewById(R.id.nav_img_finish);
        mBtnRight.setVisibility(View.INVISIBLE);


        lv_wifi = (ListView) findViewById(R.id.lv_wifi);
        lv_wifi.setOnItemClickListener(this);

        tv_tips = (TextView) findViewById(R.id.tv_tips);
        ll_has_data = (LinearLayout) findViewById(R.id.ll_has_data);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);

        TextView tv_connect_wifi = (TextView) findViewById(R.id.tv_connect_wifi);
        tv_connect_wifi.setOnClickListener(this);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            wifiList = intent.getStringArrayListExtra(INTENT_BUNDLE_KEY_INITIAL_ADDRESS);
            request_code = intent.getIntExtra("request_code", 0);
            // A missing extra becomes an empty list, so later code can call size() and synchronize
            // on it without null checks.
            if (wifiList == null) {
                wifiList = new ArrayList<String>();
            }
            // Starts load 999, handled by the matching cases in loadData and refresh.
            runLoadThread(999, null);
        }
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg msg = new Msg();
        switch (messageId) {
            case 999:
                // 加载wifi
                ArrayList<WifiResult> list = null;
                // 当前wifi已打开，则搜索附近的wifi
                if (wifiManager.isWifiEnabled() && wifiManager.getScanResults() != null) {
                    // View updates are posted with runOnUiThread so they run on the main thread,
                    // whatever thread loadData is called on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_tips.setText("搜索附近WIFI");
                            ll_has_data.setVisibility(View.VISIBLE);
                            ll_no_data.setVisibility(View.GONE);
                        }
                    });

                    list = mergeData(wifiList);
                    msg.setSuccess(true);
                } else {
                    if (wifiList.size() > 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_tips.setText("未开启WIFI , 无法搜索附近的WIFI");
                                ll_has_data.setVisibility(View.VISIBLE);
                                ll_no_data.setVisibility(View.GONE);
                            }
                        });

                        // 没有打开WIFI且已经有数据
                        HashMap<String, WifiResult> total = new HashMap<String, WifiChooseActivity.WifiResult>();
                        // Starting from an empty map, the list holds only the chosen names, all
                        // marked checked.
                        list = mergeSortWifis(total, wifiList);
                        msg.setSuccess(true);
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_tips.setText("");
                                ll_has_data.setVisibility(View.GONE);
                                ll_no_data.setVisibility(View.VISIBLE);
                            }
                        });

                        // On failure, refresh leaves the adapter untouched, so rows from an
                        // earlier load stay in it.
                        msg.setSuccess(false);
                    }
                }

                // Ensures refresh always receives a non-null list, even when the load failed.
                if (list == null) {
                    list = new ArrayList<WifiResult>();
                }
                msg.setData(list);
                break;
        }
        return msg;
    }

    @Override
    protected void refresh(int messageId, Object params) {
        Msg msg = (Msg) params;
        ArrayList<WifiResult> list = null;
        switch (messageId) {
            case 999:
                // 加载wifi
                if (msg.isSuccess() && msg.getData() != null) {
                    list = (ArrayList<WifiResult>) msg.getData();
                    // The adapter is created on the first successful load and reused afterwards
                    // with the new list.
                    if (mListAdapter == null) {
                        mListAdapter = new WifiListAdapter(WifiChooseActivity.this, list);
                        lv_wifi.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.setList(list);
                        mListAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.tv_connect_wifi:

                // Opens the system Wi-Fi settings; if the connection state then changes, the
                // receiver reloads the list.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    @Override
    public void back() {
        // Always reports RESULT_OK with the current selection, so leaving by back keeps every
        // toggle made on this screen.
        Intent intent = new Intent();
        intent.putExtra("request_code", request_code);
        intent.putStringArrayListExtra(INTENT_BUNDLE_KEY_SET_DETAIL_ADDRESS, wifiList);
        setResult(RESULT_OK, intent);
        super.back();
    }

    /**
     * 将扫描到的wifi与已选wifi合并，并按名字(中文取拼音)排序
     */
    private ArrayList<WifiResult> mergeData(List<String> wifiList) {
        // Scan results are keyed by tag in a map. An SSID containing a Chinese character is tagged
        // with its pinyin from HanziToPinyin; any other SSID is its own tag. Networks sharing a
        // tag, such as two access points both named "Office", collapse into one row.
        List<ScanResult> list = wifiManager.getScanResults();

        // 准备好分组的数据
        HashMap<String, WifiResult> total = new HashMap<String, WifiChooseActivity.WifiResult>();
        for (ScanResult item : list) {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher m = p.matcher(item.SSID);
            WifiResult result = new WifiResult();
            result.setContent(item.SSID);
            // find() succeeds if any character of the SSID lies in the Chinese range, not only the
            // first one.
            if (m.find()) {
                String pingYin = HanziToPinyin.getInstance().getPinYinAndFirstSpell(item.SSID)[0];
                result.setTag(pingYin);
                total.put(pingYin, result);
            } else {
                result.setTag(item.SSID);
                total.put(item.SSID, result);
            }
        }

        ArrayList<WifiResult> sortWifis = mergeSortWifis(total, wifiList);

        return sortWifis;
    }

    /**
     * 将已选wifi(标记为选中)加入total，再按标签排序返回
     */
    private ArrayList<WifiResult> mergeSortWifis(HashMap<String, WifiResult> total, List<String> wifiList) {
        // Chosen names go into the same map after the scanned ones, so a chosen name replaces the
        // unchecked scanned row with the same tag. A chosen network that is out of range still
        // appears, checked.
        ArrayList<WifiResult> sortWifis = new ArrayList<WifiResult>();
        if (total != null) {

            if (wifiList != null && wifiList.size() > 0) {
                synchronized (wifiList) {
                for (String item : wifiList) {
                    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                    Matcher m = p.matcher(item);
                    WifiResult result = new WifiResult();
                    result.setContent(item);
                    // Rows built from the selection start checked, and onItemClick relies on that
                    // flag to decide whether a tap removes or adds the name.
                    result.setIsChecked(true);
                    if (m.find()) {
                        String pingYin = HanziToPinyin.getInstance().getPinYinAndFirstSpell(item)[0];
                        result.setTag(pingYin);
                        total.put(pingYin, result);
                    } else {
                        result.setTag(item);
                        total.put(item, result);
                    }
                }
                }
            }

            Set<Map.Entry<String, WifiResult>> entrySet = total.entrySet();
            for (Map.Entry<String, WifiResult> item : entrySet) {
                sortWifis.add(item.getValue());
            }

            // Order comes from WifiResult.compareTo on tags, so the HashMap iteration order above
            // does not matter.
            Collections.sort(sortWifis);

            return sortWifis;
        }

        return sortWifis;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a click arriving before the adapter exists or past its last row.
        if (mListAdapter != null && position < mListAdapter.getCount()) {
            WifiResult item = mListAdapter.getItem(position);
            // A checked row means its name is in wifiList, so a tap removes the name. An unchecked
            // row adds its name, only if it is not already present, so the selection holds no
            // duplicates.
            boolean isChecked = item.getIsChecked();

            synchronized (wifiList) {
            if (isChecked) {
                if (wifiList.contains(item.getContent())) {
                    wifiList.remove(item.getContent());
                }
            } else {
                if (!wifiList.contains(item.getContent()))
                    wifiList.add(item.getContent());
            }
            }
            // The row object itself is flipped, so the list redraws without a reload.
            item.setIsChecked(!isChecked);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出时注销广播
     */
    @Override
    protected void onDestroy() {
        // Unregister broadcast listeners
        if (receiver != null) {
            // receiver is set in initView, so this call balances that registration.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public class WifiIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 得到信号强度发生变化
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            }
            // 网络状态的变化
            else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                System.out.println("网络状态改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Every network state broadcast reloads the list, whatever the new state, so the
                // rows follow the latest scan results.
                runLoadThread(999, null);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    // 断开连接
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // 连接成功

                }
            }
            // wifi打开与否
            else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            }
        }
    }

    /**
     * One list row: content is the network name, tag is the sort key (pinyin for Chinese names),
     * and isChecked marks membership in the selection.
     */
    public class WifiResult implements Comparable {
        private String tag;
        private String content;

        private boolean isChecked = false;

        /**
         * 获取 标签
         *
         * @return the tag
         */
        public String getTag() {
            return tag;
        }

        /**
         * 设置 标签
         *
         * @param tag the tag to set
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * 获取 wifi内容
         *
         * @return the content
         */
        public String getContent() {
            return content;
        }

        /**
         * 设置 wifi内容
         *
         * @param content the content to set
         */
        public void setContent(String content) {
            this.content = content;
        }

        /**
         * 获取 是否被选中
         *
         * @return the isChecked
         */
        public boolean getIsChecked() {
            return isChecked;
        }

        /**
         * 设置 是否被选中
         *
         * @param isChecked the isChecked to set
         */
        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        /**
         * 按标签比较
         */
        @Override
        public int compareTo(Object obj) {
            WifiResult result = (WifiResult) obj;
            // Plain String comparison by UTF-16 code, so uppercase sorts before lowercase: tags
            // "Zeta" and "alpha" order with "Zeta" first.
            return this.tag.compareTo(result.getTag());
        }

    }

}

/*
 * Lets the user choose which groups of one phone book take part, either as whole groups by
 * checkbox or as single members picked in MulSelectMemberNewActivity. The choice is kept in two
 * JSON strings. groupJsonStr holds one [id, name, bookId, xgPushTag] array per checked group.
 * contactJsonStr holds contact arrays whose element 3 is the group id, and contactJsonMap keeps
 * the same contacts split per group. initData parses the incoming selection, loadData fetches the
 * book's groups with their member counts, and refresh checks the groups already chosen and
 * installs the adapter. Each checkbox change or member-picker broadcast rebuilds both strings and
 * rebroadcasts them, and a finish signal is forwarded before closing.
 */
package com.talrivex.dongben.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.SelectGroupAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Group;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MulSelectGroupNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView navLeft = null;
    private TextView navTitle = null;
    private TextView navFinish = null;
    private ListView lvMulSelectGroup = null;

    private SelectGroupAdapter<Group> adapter = null;
    /**
     * Groups of the current book, filled in refresh. Their checked flags are what groupJsonStr is
     * rebuilt from, and their memListNum decides when a member pick counts as the whole group.
     */
    private List<Group> mDataList = null;
    /**
     * bookId selects the groups to load; isModify is compared with "True" when members are
     * counted.
     */
    private String bookId, isModify;
    /**
     * Registered in initView and unregistered in onDestroy; it receives picks and finish signals
     * from the member screen.
     */
    private MyBroadCastReceiver receiver = null;
    // 已选联系人的json
    private String contactJsonStr;
    // 组的json
    private String groupJsonStr;
    // map< groupId,contactJson>
    private Map<String, String> contactJsonMap = new HashMap<String, String>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mul_select_group_new);
        navLeft = (TextView) findViewById(R.id.nav_img_back);
        navTitle = (TextView) findViewById(R.id.nav_txt_title);
        navFinish = (TextView) findViewById(R.id.nav_img_finish);
        navFinish.setTextColor(getResources().getColor(R.color.common_green_color));
        navTitle.setTextColor(Color.WHITE);
        findViewById(R.id.rl_nav_bar_container).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.v_divider).setVisibility(View.GONE);
        lvMulSelectGroup = (ListView) findViewById(R.id.lv_mul_select_group);
        // 接收 改选人员 选中返回
        receiver = new MyBroadCastReceiver();
        // Registered before initData runs, so member picks can be received for as long as this
        // screen exists.
        IntentFilter filter = new IntentFilter("intent_filter_string_select_member");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra("bookId");
            isModify = intent.getStringExtra("isModify");
            groupJsonStr = intent.getStringExtra("already_selected_group");
            contactJsonStr = intent.getStringExtra("already_selected_contact");
            // The map is rebuilt from the incoming contact JSON; a null or unparsable string
            // leaves it empty.
            contactJsonMap.clear();
            contactJsonMap.putAll(formatJsonStrToMap(contactJsonStr, true));

        }
        navLeft.setOnClickListener(this);
        navTitle.setText("参与考勤人员");
        navFinish.setText("完成");
        // The finish button starts out enabled only if the caller passed an existing selection.
        setNavFinishEnable();
        navFinish.setOnClickListener(this);
        lvMulSelectGroup.setOnItemClickListener(this);
        this.runLoadThread(Constants.MESSAGE_ID_GET_GROUP_FROM_BOOK, null);
    }

    private void setNavFinishEnable() {
        // Finish is usable when either a whole group or any single contact is selected.
        if (TextUtils.isEmpty(groupJsonStr) && TextUtils.isEmpty(contactJsonStr)) {
            navFinish.setEnabled(false);
        } else {
            navFinish.setEnabled(true);
        }
    }

    /**
     * 解析传入的联系人json，按分组id拆分后返回map
     *
     * @param formatJsonStr 传入的联系人json
     * @param isMember      有没有成员的解析
     * @return 分组id到该组联系人json的map
     */
    private Map<String, String> formatJsonStrToMap(String formatJsonStr, boolean isMember) {
        Map<String, String> mapStr = new HashMap<>();
        try {
            // A null string becomes "", which the JSONArray constructor rejects with a
            // JSONException, so null or empty input returns an empty map.
            JSONArray groupjsonArray = new JSONArray(formatJsonStr == null ? "" : formatJsonStr);
            // tag holds the group id of the run being built; starting at "-1" makes the first
            // entry normally open a new run.
            String tag = "-1";// 用于分组标记
            String jsonStr = "";// 用来拼子数据的json
            for (int i = 0; i < groupjsonArray.length(); i++) {
                // Element 3 of each contact array is its group id.
                String groupID = groupjsonArray.getJSONArray(i).getString(3);
                // Only consecutive entries with the same group id are merged. A later run for an
                // id seen before replaces the earlier one in the map through put.
                if (tag.equals(groupID)) {
                    jsonStr += groupjsonArray.getString(i) + ",";
                } else {
                    // When the id changes, the open run's trailing comma becomes "]" and the run
                    // is stored under the previous tag.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        jsonStr = jsonStr.substring(0, jsonStr.length() - 1) + "]";
                        mapStr.put(tag, jsonStr);
                    }
                    tag = groupID;
                    jsonStr = "[" + groupjsonArray.getString(i) + ",";
                }
                // 最后的数据一个组的单独存一下
                if (i == groupjsonArray.length() - 1 && !TextUtils.isEmpty(jsonStr)) {
                    jsonStr = jsonStr.substring(0, jsonStr.length() - 1) + "]";
                    mapStr.put(groupID, jsonStr);
                    jsonStr = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mapStr;
    }

    @Override
    protected Object loadData(int key, Object params) {
        Object[] objects = null;
        switch (key) {
            case Constants.MESSAGE_ID_GET_GROUP_FROM_BOOK:
                objects = new Object[1];
                GroupManager dm = GroupManager.getInstance(this);
                List<Group> depList = dm.getGroup(bookId);
                for (Group dep : depList) {
                    // Each group's member count is stored in memListNum. The receiver compares it
                    // with the number of picked contacts to decide whether the group counts as
                    // fully selected.
                    int num = MemberManager.getInstance(this).getMemberCountByGroupId(dep.getBookId(), dep.getId(), isModify.equalsIgnoreCase("True"), false);
                    dep.setMemListNum(num);
                }
                objects[0] = depList;
                break;

            default:
                break;
        }
        return objects;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void refresh(int key, Object params) {
        Object[] objects = (Object[]) params;
        switch (key) {
            case Constants.MESSAGE_ID_GET_GROUP_FROM_BOOK:
                mDataList = (List<Group>) objects[0];
                if (mDataList != null) {
                    // With no groups only a toast is shown and no adapter is set, so the list
                    // stays empty and item clicks cannot occur.
                    if (mDataList.size() == 0) {
                        Toast.makeText(this, "此电话本还没有分组~", Toast.LENGTH_SHORT).show();
                    } else {
                        // 根据已选分组设置选中状态
                        try {
                            // A group is checked when its id equals element 0 of any entry in
                            // groupJsonStr. If that string is null or empty, the constructor
                            // throws before the loop and no checked flags are set here.
                            JSONArray bookjsonArray = new JSONArray(groupJsonStr == null ? "" : groupJsonStr);
                            for (int i = 0; i < mDataList.size(); i++) {
                                Group department = mDataList.get(i);
                                boolean isSelect = false;
                                for (int j = 0; j < bookjsonArray.length(); j++) {
                                    if (department.getId().equals(bookjsonArray.getJSONArray(j).getString(0))) {
                                        isSelect = true;
                                        break;
                                    }
                                }
                                department.setChecked(isSelect);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter = new SelectGroupAdapter<Group>(this, mDataList);
                        adapter.setBgTransparent(true);
                        adapter.setOnBoxClickListener(new SelectGroupAdapter.checkBoxClickListener() {
                            @Override
                            public void onClick(boolean isChecked, String id) {
                                // 判断contactJsonMap
                                refreshGroupJsonStr(id);
                                setNavFinishEnable();
                                reSendBrocast();
                            }
                        });
                        lvMulSelectGroup.setAdapter(adapter);
                    }
                }
                break;

            default:
                break;
        }
    }

    // Item点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only unchecked groups open the member picker, seeded with the contacts already chosen in
        // that group. A checked group already stands for all its members, so tapping it does
        // nothing.
        boolean ischecked = mDataList.get(position).isChecked();
        if (!ischecked) {
            // 分组为未选中
            String contactJson = contactJsonMap.get(mDataList.get(position).getId());

            Intent intent = new Intent(this, MulSelectMemberNewActivity.class);
            intent.putExtra("title", mDataList.get(position).getName());
            intent.putExtra("bookId", mDataList.get(position).getBookId());
            intent.putExtra("groupId", mDataList.get(position).getId());
            intent.putExtra("already_selected_contact", contactJson);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_img_back:
                // 退回
                back();
                break;
            case R.id.nav_img_finish:
                // 完成
                if (TextUtils.isEmpty(groupJsonStr) && TextUtils.isEmpty(contactJsonStr)) {
                    Toast.makeText(this, "至少选择一个分组", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tells listeners of the choice-group action that selection is done. The extras
                // carry only the finish flag, because the selection itself went out in earlier
                // reSendBrocast calls.
                Intent inentFinsh = new Intent("intent_filter_string_choice_group");
                inentFinsh.setPackage(getPackageName());
                Bundle bundleFinsh = new Bundle();
                bundleFinsh.putString("finish", "FINISH");
                inentFinsh.putExtras(bundleFinsh);
                sendBroadcast(inentFinsh);
                finish();
                break;
        }
    }

    /**
     * 刷新groupJsonstr
     */
    private void refreshGroupJsonStr(String id) {
        // Reset to "" so an empty selection reads as empty to setNavFinishEnable and the finish
        // check, instead of "[]".
        groupJsonStr = "";
        JSONArray jsonArrayRoot = new JSONArray();
        for (Group item : mDataList) {
            if (item.isChecked()) {
                // Field order is id, name, bookId, xgPushTag; refresh reads the id back from index
                // 0.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(item.getId());
                jsonArray.put(item.getName());
                jsonArray.put(item.getBookId());
                jsonArray.put(item.getXgPushTag());
                jsonArrayRoot.put(jsonArray);
            }
        }
        if (jsonArrayRoot.length() > 0) {
            groupJsonStr = jsonArrayRoot.toString();
        }
        // 当未选中这个group的时候，连contactjson里面的item一起删除掉
        // 措施等于remove这个分组
        try {
            // The group's own contact picks are removed whether it was just checked or unchecked:
            // a checked group stands for all its members, an unchecked one for none. The remaining
            // map entries are then flattened back into one contactJsonStr.
            contactJsonMap.remove(id);
            JSONArray contactJsonArrayRoot = new JSONArray();
            for (String dataKey : contactJsonMap.keySet()) {
                String value = contactJsonMap.get(dataKey);
                JSONArray jsonarray = new JSONArray(value);
                for (int i = 0; i < jsonarray.length(); i++) {
                    contactJsonArrayRoot.put(jsonarray.getJSONArray(i));
                }
            }
            // As with groupJsonStr, no contacts left means "" rather than "[]".
            contactJsonStr = "";
            if (contactJsonArrayRoot.length() > 0) {
                contactJsonStr = contactJsonArrayRoot.toString();
            }
        } catch (Exception e) {
        }
    }

    private void reSendBrocast() {
        // Sent after every change, carrying bookId, the group JSON and the flattened contact JSON.
        Intent intent = new Intent("intent_filter_string_choice_group");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putString("choice_group", groupJsonStr);
        bundle.putString("choice_contact", contactJsonStr);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    class MyBroadCastReceiver extends BroadcastReceiver {
        public MyBroadCastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "intent_filter_string_select_member")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String finish = bundle.getString("finish");
                    // A finish from the member screen is passed on to the choice-group listeners,
                    // and this screen closes too.
                    if (!TextUtils.isEmpty(finish) && finish.equals("FINISH")) {
                        Intent inentFinsh = new Intent("intent_filter_string_choice_group");
                        inentFinsh.setPackage(getPackageName());
                        Bundle bundleFinsh = new Bundle();
                        bundleFinsh.putString("finish", "FINISH");
                        inentFinsh.putExtras(bundleFinsh);
                        sendBroadcast(inentFinsh);
                        finish();
                    } else {
                        // 处理所有成员
                        String groupId = bundle.getString("groupId");
                        String jsonStr = bundle.getString("choice_contact");
                        // An empty pick clears that group's stored contacts.
                        if (TextUtils.isEmpty(jsonStr)) {
                            contactJsonMap.remove(groupId);
                        } else {
                            try {
                                JSONArray contactjsonArray = new JSONArray(jsonStr == null ? "" : jsonStr);
                                int arrayCount = contactjsonArray.length();
                                for (int i = 0; i < mDataList.size(); i++) {
                                    if (groupId.equals(mDataList.get(i).getId())) {
                                        int listCount = mDataList.get(i).getMemListNum();
                                        // A pick equal to the group's member count switches the
                                        // group to checked instead of storing contacts. For
                                        // example, 5 of 5 checks the group and clears its map
                                        // entry through refreshGroupJsonStr, while 3 of 5 stores
                                        // those 3 under groupId.
                                        if (listCount >= 0 && listCount == arrayCount) {
                                            mDataList.get(i).setChecked(true);
                                            adapter.notifyDataSetChanged();
                                            refreshGroupJsonStr(groupId);
                                        } else {
                                            if (!TextUtils.isEmpty(groupId)) {
                                                contactJsonMap.put(groupId, jsonStr);
                                            }
                                        }
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // Flattens every group's contact arrays into one contactJsonStr, giving ""
                        // when the map holds no contacts.
                        try {
                            JSONArray jsonArrayRoot = new JSONArray();
                            for (String dataKey : contactJsonMap.keySet()) {
                                String value = contactJsonMap.get(dataKey);
                                JSONArray jsonarray = new JSONArray(value);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    jsonArrayRoot.put(jsonarray.getJSONArray(i));
                                }
                            }
                            contactJsonStr = "";
                            if (jsonArrayRoot.length() > 0) {
                                contactJsonStr = jsonArrayRoot.toString();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The finish button and the broadcast follow the updated selection.
                        setNavFinishEnable();
                        reSendBrocast();

                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}

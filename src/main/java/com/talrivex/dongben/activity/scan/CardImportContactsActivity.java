/*
 * Lets the user pick a phone contact. On open it reads contacts through
 * TelePhoneUtil.getPhoneContacts, sorts them with ComparatorItem, and shows them in
 * ImportContactsAdapter with a total count, a letter side bar for jumping, and a search box
 * filtering through SearchUtil. Tapping a row, or the row's button via updateCheck, checks it in
 * the adapter. It then scans mContactList for checked members, broadcasts
 * "intent_bundle_key_import_contact" with one of them, and finishes. A receiver for
 * "intent_filter_string_manage_contact" closes the screen; it is registered in initView and
 * released in onDestroy.
 */
package com.talrivex.dongben.activity.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ImportContactsAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.SortSideBar;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.preferences.CustomSearchView;
import com.talrivex.dongben.preferences.SearchUtil;
import com.talrivex.dongben.util.ComparatorItem;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardImportContactsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ImportContactsAdapter.IImportContactsAdapter,
        SearchUtil.ISearInMemberList, CustomSearchView.ICustomSearchListener {
    private TextView navLeft = null; // 标题栏左边按钮
    private TextView navTitle = null; // 标题栏中间显示文本
    private TextView navFinish = null; // 标题栏右边按钮
    private ListView mElvContact = null; // 显示的联系人列表
    private ImportContactsAdapter mAdapter = null; // 适配器
    /**
     * Holds the sorted list from getData; the selection scans, the checked count, and the search
     * all read this list.
     */
    private List<Member> mContactList = new ArrayList<Member>();
    private CheckBox mCbSelectAll = null; // 全选
    /**
     * Tracks the select-all state toggled in onClick and set from outside through updateAllCheck.
     */
    private boolean mIsAllCheck = false; // 是否全选 （判断手动点击全选）
    private SearchUtil mSearchUtil = null; // 搜索工具类

    Group item = null;

    @Override
    protected void initView() {

        // The receiver is registered before the layout is set and stays until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_string_manage_contact");
        registerReceiver(receiver, filter);

        setContentView(R.layout.activity_import_contacts);

        navLeft = (TextView) findViewById(R.id.nav_img_back);
        navTitle = (TextView) findViewById(R.id.nav_txt_title);
        navFinish = (TextView) findViewById(R.id.nav_img_finish);
        // The finish button and select-all box start invisible.
        navFinish.setVisibility(View.INVISIBLE);

        mElvContact = (ListView) findViewById(R.id.lv_select_contact);
        mCbSelectAll = (CheckBox) findViewById(R.id.cb_all_select);
        mCbSelectAll.setVisibility(View.INVISIBLE);

        mSearchUtil = new SearchUtil();
        CustomSearchView searchView = (CustomSearchView) findViewById(R.id.search_view);
        searchView.setCustomSearchListener(this);

        SortSideBar mSideBar = (SortSideBar) findViewById(R.id.sort_sidr_bar);
        TextView mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The bar can be touched before the contacts finish loading, so an absent adapter
                // ignores the touch.
                if (mAdapter == null) {
                    return;
                }
                // "#" jumps to the first row when the list is non-empty. Any other letter asks the
                // adapter for its first position; -1 means no contact under that letter and the
                // list stays put.
                if (s.equals("#") && mAdapter.getCount() > 0) {
                    mElvContact.setSelection(0);
                } else {
                    int position = mAdapter.getPositionForSection(s);
                    if (position != -1) {
                        mElvContact.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        navLeft.setOnClickListener(this);
        navTitle.setText("选择联系人");
        mElvContact.setOnItemClickListener(this);

        mDialog.startLoad();
        // Loading and sorting contacts go through runLoadThread, and the result arrives in refresh
        // under the same message id.
        runLoadThread(Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO, null);
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Object data = null;
        switch (messageId) {
            case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
                data = getData();
                break;

            default:
                break;
        }
        return data;
    }

    @Override
    public void refresh(int messageId, Object params) {
        // A null result shows Constants.NETWORK_IS_NOT_ENOUGH, even though this load reads the
        // device rather than the network.
        if (params == null) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);
            }
        } else {
            switch (messageId) {
                case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
                    mDialog.onlyEndLoadAnimation();
                    List<Member> data = (List<Member>) params;
                    TextView allCount = (TextView) findViewById(R.id.cb_all_count);
                    // The count is the size of the full loaded list, not of later search results.
                    allCount.setText("共 " + data.size() + " 人");
                    // The adapter is created only here, which is why the side bar, select-all,
                    // item clicks and search results all return early while mAdapter is null.
                    mAdapter = new ImportContactsAdapter(
                            CardImportContactsActivity.this, data, this);
                    mElvContact.setAdapter(mAdapter);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 获取手机通讯录联系人并排序
     */
    private List<Member> getData() {
        // Replaces mContactList with the freshly read contacts, sorts it in place, and hands back
        // that same list, so refresh passes these Member objects to the adapter.
        mContactList = TelePhoneUtil.getPhoneContacts(this);
        ComparatorItem comparator = new ComparatorItem();
        Collections.sort(mContactList, comparator);
        return mContactList;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();
        switch (id) {
            case R.id.nav_img_back:
                back();
                break;
            case R.id.cb_all_select:
                if (mAdapter == null) {
                    return;
                }
                // Select-all flips the stored flag, pushes it to the adapter, and then refreshes
                // the label, the finish button, and the title count from mContactList.
                mIsAllCheck = !mIsAllCheck;
                mAdapter.setAllCheck(mIsAllCheck);
                mAdapter.notifyDataSetChanged();
                setCheckBoxText(mIsAllCheck);
                setNextBtnEnable();

                navTitle.setText("已选择 " + getCheckedCount() + " 人");
                break;

            case R.id.nav_img_finish:
                // Gathers every checked member; if none is checked, a toast is shown and the
                // method returns.
                List<Member> memList = new ArrayList<Member>();
                boolean isEmpty = true;
                for (Member item : mContactList) {
                    if (item.isChecked()) {
                        memList.add(item);
                        isEmpty = false;
                    }
                }
                if (isEmpty) {
                    Toast.makeText(CardImportContactsActivity.this, "请选择联系人",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(intent);

            default:
                break;

        }
    }

    /**
     * 设置全选按钮文字
     */
    private void setCheckBoxText(boolean isChecked) {
        if (isChecked) {
            mCbSelectAll.setText("取消");
        } else {
            mCbSelectAll.setText("全选");
        }
    }

    /**
     * The row's "添加" button picks the contact as a tap on the row does.
     */
    @Override
    public void updateCheck(int index, int[] imgHead_location) {
        // Index is passed as both position and id, with no view. onItemClick uses only the
        // position, so the result is the same as tapping the row. The head-image location is not
        // used.
        onItemClick(mElvContact, null, index, index);
    }

    /**
     * Syncs the flag, the box, and its label without touching the adapter.
     */
    public void updateAllCheck(boolean isAllCheck) {
        mIsAllCheck = isAllCheck;
        mCbSelectAll.setChecked(isAllCheck);
        setCheckBoxText(mIsAllCheck);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mAdapter == null) {
            return;
        }
        // The adapter toggles the row. The loop below then reads checks back from mContactList,
        // keeping the last checked member in list order: with A and C checked, C is sent.
        mAdapter.setItemCheck(position);
        mAdapter.notifyDataSetChanged();

        Member member = null;
        boolean isEmpty = true;
        for (Member item : mContactList) {
            if (item.isChecked()) {
                member = item;
                isEmpty = false;
            }
        }
        // With nothing checked after the toggle, the screen shows a toast and stays open instead
        // of broadcasting.
        if (isEmpty) {
            Toast.makeText(CardImportContactsActivity.this, "请选择联系人",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(
                "intent_bundle_key_import_contact");
        Bundle bundle = new Bundle();
        // member is non-null whenever isEmpty is false, so this guard passes on every path that
        // reaches it.
        if (member != null) {
            bundle.putSerializable("member", member);
        }
        intent.putExtras(bundle);
        sendBroadcast(intent);
        finish();
    }

    /**
     * 设置完成按钮是否可用
     */
    private void setNextBtnEnable() {
        // The finish button is enabled and blue when at least one contact is checked, and disabled
        // and gray otherwise.
        boolean isHasCheck = false;
        for (Member obj : mContactList) {
            if (obj != null && obj.isChecked()) {
                isHasCheck = true;
            }
        }

        if (isHasCheck) {
            navFinish.setEnabled(true);
            navFinish.setTextColor(getResources().getColor(
                    R.color.text_blue));
        } else {
            navFinish.setEnabled(false);
            navFinish.setTextColor(getResources().getColor(
                    R.color.text_normal_gray));
        }
    }

    /**
     * Counts checks over the full list, including contacts hidden by a search filter.
     */
    private int getCheckedCount() {
        int count = 0;
        for (Member item : mContactList) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent_filter_string_manage_contact")) {
                back();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in initView.
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onTextChanged(String text) {
        // 根据输入的text 获取相应的匹配信息
        mSearchUtil.searchInMemList(text, mContactList, this);
    }

    @Override
    public void searInfo(List<Member> memList, int size) {
        // 更新适配器的内容
        if (mAdapter == null) {
            return;
        }
        // Only the filtered list is shown; the size argument is not used, and results arriving
        // before the adapter exists are dropped.
        mAdapter.setList(memList);
    }
}

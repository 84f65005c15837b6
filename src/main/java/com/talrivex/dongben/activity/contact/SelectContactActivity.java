/*
 * Lets the user tick contacts of the current book in an expandable list of groups. The ticked
 * contacts then either get an SMS draft (start mode 0) or are added to a group (start mode 1).
 * initView reads the mode and target group from the Intent, initData starts the local load, and
 * refresh builds the adapter over the list that getData put into mContactDepList. Search, the
 * phone list and the group join all walk that same mContactDepList and read the checked state from
 * its Member objects. Text typed in the search view goes to SearchUtil with this activity as the
 * callback whose searInfo receives the filtered groups.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.SelectContactExpandAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.MemberInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.CustomSearchView;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.preferences.SearchUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

/**
 * 联系人选择Activity
 * 
 */
public class SelectContactActivity extends BaseActivity implements View.OnClickListener, SearchUtil.SearInter,
        CustomSearchView.ICustomSearchListener, ExpandableListView.OnChildClickListener {
    /** 联系人列表 */
    private ExpandableListView mElvContact = null;
    /** 切换展开折叠视图标题文本控件 */
    private TextView mTvExpand = null;
    /** 联系人可展开列表数据适配器 */
    private SelectContactExpandAdapter mAdapter = null;
    /** 联系人、部门查询插件 */
    private SearchUtil mSearchUtil = null;
    /** 联系人部门集 */
    private List<Group> mContactDepList = null;
    /** 是否全选 */
    private boolean mIsAllCheck = false;
    /**
     * Holds the list; swapped for mTvNoData when a group-mode load returns no groups.
     */
    private LinearLayout mLyContactList = null;
    private TextView mTvNoData = null;
    /**
     * Confirm button in the title bar; hidden together with the list when group mode has nothing
     * to show.
     */
    private TextView imgdown = null;
    /**
     * 0 opens an SMS draft to the chosen contacts and 1 adds them to mGroupId; it stays 0 when the
     * Intent has no extras, since Bundle.getInt returns 0 for a missing key.
     */
    private int mStartMode = 0;

    /**
     * Target group for mode 1; read from the extras only in that mode and sent with the join
     * request.
     */
    private String mGroupId = "";
    private String mGroupName = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_contact_people);
        TextView image_back = (TextView) findViewById(R.id.nav_img_back);
        image_back.setOnClickListener(this);
        TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);

        mLyContactList = (LinearLayout) findViewById(R.id.ly_content_list);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mStartMode = bundle.getInt("intent_bundle_key_start_mode");
                if (mStartMode == 1) {
                    mGroupId = bundle.getString("groupID");
                    mGroupName = bundle.getString("groupName");
                }
            }
        }

        // Both known modes set the same title; any other value leaves the layout's own title.
        switch (mStartMode) {
        case 0:
            txt_title.setText("选择联系人");
            break;
        case 1:
            txt_title.setText("选择联系人");
            break;
        }

        mElvContact = (ExpandableListView) findViewById(R.id.elv_select_contact);
        mElvContact.setOnChildClickListener(this);
        imgdown = (TextView) findViewById(R.id.nav_img_finish);
        imgdown.setOnClickListener(this);
        imgdown.setText("确定");

        mTvExpand = (TextView) findViewById(R.id.tv_expand);
        mTvExpand.setOnClickListener(this);
        mSearchUtil = new SearchUtil();
        CustomSearchView searchView = (CustomSearchView) findViewById(R.id.search_view);
        searchView.setCustomSearchListener(this);
    }

    @Override
    protected void initData() {
        // Reads groups and members from local storage; the list is built in refresh from this
        // load's result.
        runLoadThread(Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO, null);
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        // Starts as an empty Msg, so an unknown id returns it as is.
        Msg data = new Msg();
        switch (messageId) {
        // 获取数据
        case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
            data.setSuccess(true);
            data.setData(this.getData());
            break;
        // 将选中的联系人加入群组
        case 1011:
            Preferences pre = new Preferences(this);
            StringBuilder sbMcId = new StringBuilder();
            // Collects the relation ids of every checked member across all groups, comma-joined;
            // for example, checked ids 7 and 9 give "7,9," and the trailing comma is cut to "7,9".
            for (Group dept : mContactDepList) {
                List<Member> itemList = dept.getItemList();
                for (Member member : itemList) {
                    if (member != null && member.isChecked()) {
                        sbMcId.append(member.getRelationId() + ",");
                    }
                }
            }
            String strMcid = sbMcId.toString();
            if (strMcid != null && strMcid.endsWith(",")) {
                strMcid = strMcid.substring(0, strMcid.lastIndexOf(","));
            }

            // With nothing checked no request is sent, and data only carries the prompt to pick at
            // least one contact.
            if (!StringUtil.isStringEmpty(strMcid)) {
                data = MemberInfoManager.contact_change_group(pre.getToken(), pre.getBookId(), this.mGroupId,
                        strMcid);
            } else {
                data.setMsg("请选择至少一个联系人");
            }
            // After the server accepts, the local member records of the group are updated with the
            // sent ids and the member list the server returned, keeping the local copy in step.
            if (data.isSuccess()) {
                MemberManager.getInstance(this).updateGroup(pre.getBookId(), this.mGroupId, strMcid,
                        (List<Member>) data.getData());
            }
            break;
        default:
            break;
        }
        return data;
    }

    @Override
    public void refresh(int messageId, Object params) {
        // A null result is treated as a network failure: the loading dialog ends with the network
        // message and nothing else changes.
        if (params == null) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);
            }
            return;
        }
        Msg msg = (Msg) params;
        switch (messageId) {
        // 获取数据
        case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.onlyEndLoadAnimation();
            }
            List<Group> data = (List<Group>) msg.getData();
            // The adapter wraps the very list held in mContactDepList, so the 1011 case and
            // getContactPhone read isChecked from the same Member objects the adapter shows.
            mAdapter = new SelectContactExpandAdapter(this, data);
            mElvContact.setAdapter(mAdapter);
            // Runs the search with an empty query, the same call onTextChanged makes, so the list
            // and the expand label start from the search path's state.
            mSearchUtil.searchInDepartList("", data, this);

            // Only group mode hides the list and confirm button when there are no groups; SMS mode
            // shows the list even when it is empty.
            if (mStartMode == 1 && data.size() == 0) {
                mLyContactList.setVisibility(View.GONE);
                mTvNoData.setVisibility(View.VISIBLE);
                imgdown.setVisibility(View.GONE);
            } else {
                mLyContactList.setVisibility(View.VISIBLE);
                mTvNoData.setVisibility(View.GONE);
                imgdown.setVisibility(View.VISIBLE);
            }
            break;
        // 联系人加入群组完成
        case 1011:
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.endLoad(msg.getMsg(), (Boolean) msg.isSuccess(), true);
            }
            // On success a broadcast with the manage-contact action goes out and the screen
            // closes; on failure it stays open with its selection.
            if (msg.isSuccess()) {
                Intent intent = new Intent("intent_filter_string_manage_contact");
                sendBroadcast(intent);
                this.back();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 获取数据
     * 
     * @return
     */
    private List<Group> getData() {
        GroupManager dm = GroupManager.getInstance(this);
        MemberManager em = MemberManager.getInstance(this);
        // 获取已保存信息
        Preferences pre = new Preferences(this);
        String isModify = pre.getIsmodify();
        // Groups of the book id saved in Preferences; each gets its member list attached below,
        // replacing any earlier one.
        mContactDepList = dm.getGroup(new Preferences(this).getBookId());
        for (Group group : mContactDepList) {
            String depId = group.getId();
            String companyId = group.getBookId();
            List<Member> empList = null;
            // Mode 0 passes the login phone to both queries; which query runs depends on the saved
            // modify flag, matched case-insensitively against "True". ChangeManagerActivity sets
            // that flag to "false" after a manager change. Mode 1 lists every member of the group,
            // and any other mode attaches a null list.
            if (mStartMode == 0) {
                if (isModify.equalsIgnoreCase("True")) {
                    empList = em.getMemberListExceptMe(depId, companyId, pre.getLoginPhone());
                } else {
                    empList = em.getAllMemberExceptMe(depId, companyId, pre.getLoginPhone());
                }
            } else if (mStartMode == 1) {
                empList = em.getMemberList(depId, companyId);
            }
            group.setItemList(empList);
        }
        return mContactDepList;
    }

    @Override
    public void searInfo(List<Group> departlist, int size, int countActivity) {
        // The adapter shows the groups passed in, while the checked state read later comes from
        // mContactDepList.
        mAdapter.setContactList(departlist);
        EditText etSearch = (EditText) findViewById(R.id.search_edit);

        // A non-empty query with results expands every group and sets the label to the collapse
        // text; an empty query or no groups collapses all and resets it, so the label always names
        // the next action of tv_expand.
        if (!etSearch.getText().toString().equals("") && mAdapter.getGroupCount() > 0) {
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mElvContact.expandGroup(i);
            }
            mTvExpand.setText(getResources().getString(R.string.colapse));
        } else {
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mElvContact.collapseGroup(i);
            }
            mTvExpand.setText(getResources().getString(R.string.expand));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
        case R.id.nav_img_back:
            this.back();
            break;
        // 确定
        case R.id.nav_img_finish: {
            String phone = getContactPhone();
            switch (mStartMode) {
            case 0: {
                // Mode 0 opens the SMS composer addressed to all checked phones with an empty
                // body; an empty selection gives an empty recipient.
                sendSmsInfo(phone, "");
            }
                break;
            case 1:
                // Mode 1 shows the loading dialog and runs the join request under id 1011, whose
                // result refresh handles.
                mDialog.startLoad();
                runLoadThread(1011, null);
                break;
            }
        }
            break;
        // 切换折叠和展开
        case R.id.tv_expand:
            if (mAdapter != null) {
                // The label text is the toggle's only state: when it equals the expand string all
                // groups expand, otherwise all collapse, and the label flips either way.
                if (mTvExpand.getText().toString().equals(getResources().getString(R.string.expand))) {
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mElvContact.expandGroup(i);
                    }
                    mTvExpand.setText(getResources().getString(R.string.colapse));
                } else {
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mElvContact.collapseGroup(i);
                    }
                    mTvExpand.setText(getResources().getString(R.string.expand));
                }
            }
            break;
        case R.id.cb_all_select:
            if (mAdapter != null) {
                // Flips the select-all flag and applies it to every row through the adapter.
                mIsAllCheck = !mIsAllCheck;
                mAdapter.setAllCheck(mIsAllCheck);
                mAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (mAdapter != null) {
            // Toggles the tapped row's check; returning false leaves the click unconsumed, so the
            // list's own handling still runs.
            mAdapter.setItemCheck(groupPosition, childPosition);
            mAdapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * 获取选择联系人手机号码
     * 
     * @return
     */
    private String getContactPhone() {
        // Joins the phones of every checked member with semicolons; for example, "p1;p2;" is
        // trimmed to "p1;p2", and no checks give an empty string.
        StringBuilder sbPhone = new StringBuilder();
        for (Group dept : mContactDepList) {
            List<Member> itemList = dept.getItemList();
            for (Member obj : itemList) {
                if (obj != null && obj.isChecked()) {
                    sbPhone.append(obj.getPhone() + ";");
                }
            }
        }
        String strPhone = sbPhone.toString();
        if (strPhone != null && strPhone.endsWith(";")) {
            strPhone = strPhone.substring(0, strPhone.lastIndexOf(";"));
        }
        return strPhone;
    }

    /** 跳转到短信界面，并赋值号码及内容 */
    private void sendSmsInfo(String phone, String info) {
        // An smsto: URI with ACTION_SENDTO opens a messaging app's draft to those numbers, and the
        // sms_body extra fills its text.
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", info);
        startActivity(intent);
    }

    @Override
    public void onTextChanged(String text) {
        // Every text change searches the full group list again.
        mSearchUtil.searchInDepartList(text, mContactDepList, this);
    }
}

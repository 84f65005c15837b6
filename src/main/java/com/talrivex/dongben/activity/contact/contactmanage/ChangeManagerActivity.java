/*
 * Lets the current manager pick one contact of the book and hand the manager role to them. Groups
 * and their members load from local storage into an expandable list, with each group's members
 * fetched through getAllMemberExceptMe using the login phone. Each tap clears the adapter's
 * selection before setting the tapped row, and selectedMem tracks the result. Confirm opens a
 * TextButtonDialog whose buttons report back to onClick; its OK runs the change on the server and,
 * on success, in the local book record and the modify flag, then broadcasts and closes. Search
 * filters through SearchUtil and searInfo.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ChangeManagerAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.CustomSearchView;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.preferences.SearchUtil;

import java.util.List;

/**
 * 修改管理员
 * 
 */
public class ChangeManagerActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, SearchUtil.SearInter, CustomSearchView.ICustomSearchListener {
    /** 联系人列表 */
    private ExpandableListView mElvContact = null;
    /** 切换展开折叠视图标题文本控件 */
    private TextView mTvExpand = null;
    /** 联系人可展开列表数据适配器 */
    private ChangeManagerAdapter mAdapter = null;
    /** 联系人、部门查询插件 */
    private SearchUtil mSearchUtil = null;
    /** 联系人部门集 */
    private List<Group> mContactDepList = null;
    /** 联系人全选 */
    private CheckBox mCbSelectAll = null;
    /** 是否全选 */
    private boolean mIsAllCheck = false;
    private int acount = 0;
    /**
     * The member chosen to become manager; null until a row is checked and again after it is
     * unchecked.
     */
    private Member selectedMem = null;
    /**
     * Confirmation dialog, created in initData with this activity as its click listener.
     */
    private TextButtonDialog dialog = null;
    private LinearLayout mLyContactList = null;
    private TextView mTvNoData = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_contact_people);
        TextView image_back = (TextView) findViewById(R.id.nav_img_back);
        image_back.setOnClickListener(this);
        TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);

        txt_title.setText("选择联系人");

        mElvContact = (ExpandableListView) findViewById(R.id.elv_select_contact);
        mElvContact.setOnChildClickListener(this);
        TextView imgdown = (TextView) findViewById(R.id.nav_img_finish);
        imgdown.setOnClickListener(this);
        imgdown.setText("确定");

        mTvExpand = (TextView) findViewById(R.id.tv_expand);
        mTvExpand.setText("展开");
        mTvExpand.setOnClickListener(this);
        mSearchUtil = new SearchUtil();
        CustomSearchView searchView = (CustomSearchView) findViewById(R.id.search_view);
        searchView.setCustomSearchListener(this);

        mLyContactList = (LinearLayout) findViewById(R.id.ly_content_list);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        // The list is always shown here; this screen never switches to the no-data text.
        mLyContactList.setVisibility(View.VISIBLE);
        mTvNoData.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {
        dialog = new TextButtonDialog(this, R.style.progress_dialog, this);
        runLoadThread(Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO, null);
    }

    @Override
    protected Object loadData(int messageId, Object params) {
        Msg data = new Msg();
        Preferences preferences = new Preferences(this);
        switch (messageId) {
        // 获取数据
        case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
            data.setData(this.getData());
            data.setSuccess(true);
            break;
        // 确认设置管理员
        case Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA:
            // Looks up the logged-in user's member rows in this book; the first row's relation id
            // is sent as the current manager and selectedMem's as the new one.
            List<Member> dataList = MemberManager.getInstance(this).getMemberInfo(preferences.getLoginPhone(),
                    preferences.getBookId());
            // Without a row for the current user or without a selection no request is made and the
            // empty Msg is returned.
            if (dataList != null && dataList.size() > 0 && selectedMem != null) {
                data = BookInfoManager.changeManager(preferences.getToken(), preferences.getBookId(), dataList.get(0)
                        .getRelationId(), selectedMem.getRelationId());
                // Only after the server accepts is the local book record switched and the modify
                // flag set to "false", which makes SelectContactActivity's SMS mode use
                // getAllMemberExceptMe from then on.
                if (data.isSuccess()) {
                    BookManager.getInstance(this).changeManager(preferences.getBookId(), dataList.get(0).getRelationId(),
                            selectedMem.getRelationId());
                    preferences.setIsmodify("false");

                }
            }
            break;
        default:
            break;
        }
        return data;
    }

    @Override
    public void refresh(int messageId, Object params) {
        Msg msg = (Msg) params;
        switch (messageId) {
        // 获取数据
        case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
            List<Group> data = (List<Group>) msg.getData();
            // The adapter wraps the same group list kept in mContactDepList, which the search
            // later filters.
            mAdapter = new ChangeManagerAdapter(this, data);
            mElvContact.setAdapter(mAdapter);
            break;
        // 确认设置管理员
        case Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA:
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.endLoad(msg.getMsg(), null);
            }
            // Success broadcasts the manager-updated action and closes; failure keeps the screen
            // and its selection.
            if (msg.isSuccess()) {
                Intent intent = new Intent("intent_filter_string_update_manager");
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
        mContactDepList = dm.getGroup(new Preferences(this).getBookId());
        for (Group group : mContactDepList) {
            String depId = group.getId();
            String companyId = group.getBookId();
            // Every group gets its members this one way; there is no start mode here.
            List<Member> empList = em.getAllMemberExceptMe(depId, companyId, new Preferences(this).getLoginPhone());
            group.setItemList(empList);
        }
        return mContactDepList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
        case R.id.nav_img_back:
            this.back();
            break;
        // 确定
        case R.id.nav_img_finish:
            // With no selection only a toast appears; otherwise the dialog asks to confirm the
            // chosen name, and the request waits for its OK button.
            if (selectedMem == null) {
                Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
            } else {
                dialog.setDialogContent("确认将" + selectedMem.getName() + "设置为管理员");
                dialog.show();
            }
            break;
        case R.id.tv_expand:
            if (mAdapter != null) {
                // The label text is the toggle state: matching the expand string expands every
                // group, anything else collapses them, and the label flips.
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
        case R.id.btn_confirm_cancel:
            dialog.dismiss();
            break;
        // OK closes the dialog, shows the loading dialog and starts the manager change, whose
        // result refresh handles.
        case R.id.btn_confirm_ok:
            dialog.dismiss();
            mDialog.startLoad();
            runLoadThread(Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA, null);
        default:
            break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (mAdapter != null) {
            // Reads the tapped row's state before clearMap wipes the selection, then sets only
            // that row to the opposite; for example, with A checked, tapping B leaves just B
            // checked, and tapping B again leaves none.
            boolean isCheck = ((Member) mAdapter.getChild(groupPosition, childPosition)).isChecked();
            mAdapter.clearMap();
            mAdapter.changeMap(groupPosition, childPosition, !isCheck);
            mAdapter.notifyDataSetChanged();
            // selectedMem follows the row's state after the change, so it is either the single
            // checked row or null.
            if (((Member) mAdapter.getChild(groupPosition, childPosition)).isChecked()) {
                selectedMem = (Member) mAdapter.getChild(groupPosition, childPosition);
            } else {
                selectedMem = null;
            }
        }
        return false;
    }

    /**
     * 获取选择联系人手机号码
     * 
     * @return
     */
    private String getContactPhone() {
        // Joins the phones of checked members with semicolons and cuts the trailing one; for
        // example, "p1;" becomes "p1".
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

    @Override
    public void onTextChanged(String text) {
        // Each text change runs the search again over the full group list.
        mSearchUtil.searchInDepartList(text, mContactDepList, this);
    }

    @Override
    public void searInfo(List<Group> departlist, int size, int countActivity) {
        // This adapter takes the filtered groups through setList; the expand and collapse rule
        // that follows matches the contact picker's.
        mAdapter.setList(departlist);
        EditText etSearch = (EditText) findViewById(R.id.search_edit);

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
}

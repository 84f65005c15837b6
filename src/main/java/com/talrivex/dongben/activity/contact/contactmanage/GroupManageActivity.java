/*
 * Screen for listing, adding, renaming and deleting the contact groups of the current book. Each
 * change is sent to the server through GroupInfoManager and then copied into the local
 * GroupManager store. Taps on list rows, the adapter callbacks and two EditGroupDialog instances
 * start numbered jobs with runLoadThread. loadData carries out the job and returns a Msg, and
 * refresh reacts to that Msg for the same id. After a successful add, delete or rename, the group
 * list is reloaded from the local store and an update broadcast is sent. mContactDepList is the
 * shared list behind the adapter, and the indexes passed between the dialogs and the jobs point
 * into it, placeholder row included.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.GroupManageAdapter;
import com.talrivex.dongben.adapter.GroupManageAdapter.IGroupManageAdapterListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.GroupInfoManager;
import com.talrivex.dongben.component.manager.MemberInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.EditGroupDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupManageActivity extends BaseActivity implements
        OnClickListener, IGroupManageAdapterListener, OnItemClickListener {
    private TextView navLeft = null;
    private TextView navTitle = null;

    /**
     * Id given to the placeholder row that opens the add dialog; onItemClick compares against it
     * to choose between adding and editing.
     */
    public static String ADD_GROUP_VIEW_ID = "add_group_view_id";

    /**
     * Holds the loaded groups plus the placeholder row. The load job replaces this list, and the
     * adapter, editGroup and the delete job all index into it, so an index taken before a reload
     * may point at a different group after it.
     */
    private List<Group> mContactDepList = new ArrayList<Group>();
    private ListView mLvDepart = null;
    private GroupManageAdapter mAdapter = null;
    /**
     * Confirmation dialog for deletion, kept as a field so its own click listener can dismiss it;
     * a new one is built on every delete request.
     */
    private TextButtonDialog dialog = null;
    /**
     * The add and edit flows use separate dialog instances, so each keeps its own listener, index
     * and start mode.
     */
    private EditGroupDialog mEditGroupDialog = null;
    private EditGroupDialog mAddGroupDialog = null;

    /**
     * Supplies the token and current book id for the jobs below; it is set in initData.
     */
    private Preferences pre = null;

    /**
     * Binds the views and builds both group dialogs once; they are reused later by setting new
     * values and showing them again.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_manage);
        navLeft = (TextView) findViewById(R.id.nav_img_back);
        navTitle = (TextView) findViewById(R.id.nav_txt_title);
        mLvDepart = (ListView) findViewById(R.id.lv_contact_manage_group);
        mLvDepart.setOnItemClickListener(this);
        mAddGroupDialog = new EditGroupDialog(this, R.style.progress_dialog,
                mAddGroupListener);
        mEditGroupDialog = new EditGroupDialog(this, R.style.progress_dialog,
                mEditGroupListener);
    }

    /**
     * Shows the loading dialog and starts the first group load; the adapter is only created in
     * refresh for that job, so the list stays empty until the load completes.
     */
    @Override
    protected void initData() {
        navLeft.setOnClickListener(this);
        navTitle.setText("管理分组");
        pre = new Preferences(this);
        mDialog.startLoad();
        runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
    }

    /**
     * Only the back button in the navigation bar is handled here; list rows go through
     * onItemClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_img_back:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first, because deleting a group also deletes its contacts. Only the OK
     * button starts the delete job, and it passes the row index unchanged, so that index must
     * still match mContactDepList when loadData runs.
     */
    @Override
    public void deleteGroup(final int index) {
        dialog = new TextButtonDialog(this, R.style.progress_dialog,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_confirm_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.btn_confirm_ok:
                                dialog.dismiss();
                                mDialog.startLoad();
                                runLoadThread(Constants.MESSAGE_ID_DELETE_GROUP_ITEM, index);
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.setDialogContent("删除组时，此组下的联系人也会被删除");
        dialog.show();
    }

    /**
     * Moves the manager member into the first group flagged as system, then saves it on the
     * server. On success, the local record is replaced with one carrying the server's relation id,
     * id, order number and activation state. If no system group is in the list, the member keeps
     * its old group and is still sent. delMember runs before the fields are overwritten because it
     * needs the old relation id to find the old row. Returns the server result, which the delete
     * job uses to decide whether to go on.
     */
    private boolean changeManagerToSystemGroup(Member member) {
        Msg msg = new Msg();
        // 将管理员的组改变为系统组
        for (Group group : mContactDepList) {
            if (group.isSystem()) {
                member.setGroupId(group.getId());
                member.setGroupName(group.getName());
                break;
            }
        }
        msg = MemberInfoManager
                .addOrEditMember(pre.getToken(), member,"");

        if (msg.isSuccess()) {
            if (msg.getData() != null) {
                MemberManager.getInstance(this).delMember(
                        member.getRelationId(), member.getBookId());
                Member resultMember = (Member) msg.getData();
                member.setRelationId(resultMember.getRelationId());
                member.setId(resultMember.getId());
                member.setOrdernum(resultMember.getOrdernum());
                member.setIsActivating(resultMember.getIsActivating());
                // An empty image URL from the server does not overwrite the one the member already
                // has.
                if (!StringUtil.isStringEmpty(resultMember.getImgurl())) {
                    member.setImgurl(resultMember.getImgurl());
                }
                MemberManager.getInstance(this).saveMember(member);
            }
        }

        return msg.isSuccess();
    }

    /**
     * Fills the shared edit dialog for the row at index. The index is stored in the dialog so that
     * mEditGroupDialog's listener can find the same row when OK is pressed.
     */
    @Override
    public void editGroup(int index) {
        if (mContactDepList != null) {
            Group group = mContactDepList.get(index);
            mEditGroupDialog.setIndex(index);
            mEditGroupDialog.setGroupName(group.getName());
            mEditGroupDialog.setStartMode("edit_group");
            mEditGroupDialog.setDialogTitle("编辑分组");
            mEditGroupDialog.show();
        }
    }

    /**
     * Runs the job chosen by id and returns a Msg with a success flag and a message text; refresh
     * reads this object back as a Msg for the same id.
     */
    @Override
    protected Object loadData(int id, Object paramObj) {
        Msg msg = new Msg();
        switch (id) {
            case Constants.MESSAGE_ID_LOAD_GROUPS:
                mContactDepList = GroupManager.getInstance(this).getGroup(
                        pre.getBookId());
                // A null result from the store is treated as no groups, so the placeholder row is
                // still added.
                if (mContactDepList == null) {
                    mContactDepList = new ArrayList<Group>();
                }
                Group addGroup = new Group();
                addGroup.setId(ADD_GROUP_VIEW_ID);
                addGroup.setName("新建分组");
                // The placeholder is inserted before the last loaded group, not appended. With
                // four groups (indices 0 to 3), it lands at index 3 and the fourth group moves to
                // index 4; with none it is the only row.
                mContactDepList.add(Math.max(mContactDepList.size() - 1, 0), addGroup);
                msg.setSuccess(true);
                msg.setMsg("加载成功");
                break;
            case Constants.MESSAGE_ID_ADD_GROUP: {
                // The name arrives already trimmed and checked for emptiness and duplicates by
                // mAddGroupListener.
                String depName = (String) paramObj;
                // "0" sits in the group id position, where the update job passes the id of an
                // existing group.
                msg = GroupInfoManager.addOrEditGroup(pre.getToken(),
                        pre.getBookId(), "0", depName);

                // The local store receives the group object returned by the server, not one built
                // here.
                if (msg != null && msg.isSuccess()) {
                    GroupManager.getInstance(this).saveGroup(
                            (Group) msg.getData());
                }
                break;
            }
            case Constants.MESSAGE_ID_DELETE_GROUP_ITEM:
                // paramObj is the row index from deleteGroup, looked up in the current list.
                Group group = mContactDepList.get((Integer) paramObj);
                Member manager = MemberManager.getInstance(this).getManagerInfo(
                        pre.getBookId());
                // 如果是管理员所在的组，则将管理员的组改变为系统组
                if (manager != null && manager.getGroupId().equals(group.getId())) {
                    // If moving the manager fails, the group is not deleted.
                    if (!changeManagerToSystemGroup(manager)) {
                        msg.setSuccess(false);
                        msg.setMsg("删除失败");
                        break;
                    }
                }
                // The server delete uses the book id stored on the group itself, not the one in
                // Preferences.
                if (group != null) {
                    msg = GroupInfoManager.deleteGroup(pre.getToken(),
                            group.getBookId(), group.getId());
                }
                // Local data is removed only after the server confirms: first the group, then its
                // members through deleteSqlOnDeleteGroup.
                if (msg != null && msg.isSuccess()) {
                    GroupManager.getInstance(this).deleteGroup(group);
                    MemberManager.getInstance(this).deleteSqlOnDeleteGroup(group);
                }
                break;
            case Constants.MESSAGE_ID_UPDATE_GROUP_ITEM:
                // The group object already carries the new name, set by mEditGroupDialog's
                // listener before the job started.
                Group editGroup = (Group) paramObj;
                msg = GroupInfoManager.addOrEditGroup(pre.getToken(),
                        pre.getBookId(), editGroup.getId(), editGroup.getName());
                if (msg != null && msg.isSuccess()) {
                    GroupManager.getInstance(this).updateGroup(editGroup);
                }
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Updates the screen once a job returns, ending the loading dialog with the job's message
     * text.
     */
    @Override
    protected void refresh(int id, Object paramObj) {
        Msg msg = (Msg) paramObj;
        switch (id) {
            case Constants.MESSAGE_ID_LOAD_GROUPS:
                mDialog.onlyEndLoadAnimation();
                // The adapter is created on the first load only; later loads hand it the newly
                // built list.
                if (mAdapter == null) {
                    mAdapter = new GroupManageAdapter(this, mContactDepList,
                            this);
                    mLvDepart.setAdapter(mAdapter);
                } else {
                    mAdapter.setList(mContactDepList);
                }
                break;
            case Constants.MESSAGE_ID_ADD_GROUP:
                mDialog.endLoad(msg.getMsg(), false);
                if (msg != null && msg.isSuccess()) {
                    // A successful change reloads the list from the local store and broadcasts the
                    // update action for any registered receivers.
                    runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);

                    Intent intent = new Intent(
                            "intent_filter_string_update_group");
                    sendBroadcast(intent);
                }
                break;
            case Constants.MESSAGE_ID_DELETE_GROUP_ITEM:
                mDialog.endLoad(msg.getMsg(), false);
                if (msg != null && msg.isSuccess()) {
                    runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
                    Intent intent = new Intent(
                            "intent_filter_string_update_group");
                    sendBroadcast(intent);
                }
                break;
            case Constants.MESSAGE_ID_UPDATE_GROUP_ITEM:
                mDialog.endLoad(msg.getMsg(), false);
                if (msg != null && msg.isSuccess()) {
                    runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
                    Intent intent = new Intent(
                            "intent_filter_string_update_group");
                    sendBroadcast(intent);
                } else {
                    // Reloading on failure matters here. The Group in the list was already renamed
                    // in memory before the request, but the local store is only updated on
                    // success, so the reload brings back the stored name.
                    runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
                }
                break;
            default:
                // Any other id closes a loading dialog that is still showing, using a failure
                // text.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.endLoad("加载失败", false, false);
                }
                break;
        }

    }

    /**
     * Leaves the screen when no result is given or when the result is Boolean true; false keeps it
     * open.
     */
    @Override
    public void onDialogFinish(Object obj) {
        if (obj == null) {
            back();
        } else {
            if (((Boolean) obj)) {
                back();
            }
        }
    }

    /**
     * Handles the add dialog's buttons; OK validates the trimmed name before any request is made.
     */
    private OnClickListener mAddGroupListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm_cancel:
                    hideKeyboard();
                    if (mAddGroupDialog != null && mAddGroupDialog.isShowing()) {
                        mAddGroupDialog.dismiss();
                    }
                    break;
                case R.id.btn_confirm_ok:
                    hideKeyboard();
                    String name = mAddGroupDialog.getGroupName().trim();
                    if (StringUtil.isStringEmpty(name)) {
                        Toast.makeText(GroupManageActivity.this, "分组名称不能为空",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The duplicate check covers every adapter row, the placeholder included,
                        // so a name equal to the placeholder's "新建分组" is also refused. For
                        // example, with groups A and B, entering " B " trims to "B", matches row B
                        // and shows the duplicate toast while the dialog stays open.
                        if (mAdapter != null) {
                            int count = mAdapter.getCount();
                            for (int i = 0; i < count; i++) {
                                Group depart = (Group) mAdapter.getItem(i);
                                if (depart != null
                                        && depart.getName().equals(name)) {
                                    Toast.makeText(GroupManageActivity.this,
                                            "分组名称不能重复", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                            }
                        }
                        if (mAddGroupDialog != null
                                && mAddGroupDialog.isShowing()) {
                            mAddGroupDialog.dismiss();
                        }
                        mDialog.startLoad();
                        runLoadThread(Constants.MESSAGE_ID_ADD_GROUP, name);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Handles the edit dialog's buttons. OK renames the row stored at the dialog's index after the
     * same empty-name and duplicate checks used when adding.
     */
    private OnClickListener mEditGroupListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm_cancel:
                    mEditGroupDialog.dismiss();

                break;
                case R.id.btn_confirm_ok:
                    hideKeyboard();
                    int index = mEditGroupDialog.getIndex();
                    String name = mEditGroupDialog.getGroupName().trim();
                    if (StringUtil.isStringEmpty(name)) {
                        Toast.makeText(v.getContext(), "分组名称不能为空",
                                Toast.LENGTH_SHORT).show();
                    } else {
                    	// This is the row being edited; its name is changed in place further down,
                    	// before the server answers.
                    	Group group = (Group) mAdapter.getItem(index);
                    	
                        if (mAdapter != null) {
                            int count = mAdapter.getCount();
                            for (int i = 0; i < count; i++) {
                                Group depart = (Group) mAdapter.getItem(i);
                                if (depart != null
                                        && depart.getName().equals(name)) {
                                	// A match on the row itself means the name is unchanged, so
                                	// the dialog just closes and no request is sent. For example,
                                	// opening row 2 named "Family" and pressing OK without changes
                                	// matches at i == 2 and returns.
                                	if(index == i){
                                		mEditGroupDialog.dismiss();
                                		return;
                                	}
                                    Toast.makeText(v.getContext(), "分组名称不能重复",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        if (mEditGroupDialog != null
                                && mEditGroupDialog.isShowing()) {
                            mEditGroupDialog.dismiss();
                        }
                        mDialog.startLoad();
                        group.setName(name);
                        runLoadThread(Constants.MESSAGE_ID_UPDATE_GROUP_ITEM, group);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the item id, cast to int, as the row index and ignores clicks outside the adapter's
     * range. The placeholder row opens an empty add dialog; any other row opens the edit dialog
     * for that index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int ind = (int) id;
        if (ind >= 0 && ind < mAdapter.getCount()) {
            Group group = (Group) mAdapter.getItem(ind);
            if (group.getId().equals(ADD_GROUP_VIEW_ID)) {
                mAddGroupDialog.setGroupName("");
                mAddGroupDialog.setStartMode("add_group");
                mAddGroupDialog.setDialogTitle("新建分组");
                mAddGroupDialog.show();
            } else {
                editGroup(ind);
            }
        }
    }
}

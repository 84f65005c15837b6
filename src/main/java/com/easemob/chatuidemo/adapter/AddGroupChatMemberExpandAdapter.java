/*
 * Backs a two-level expandable list in which each top row is a Group and each child row is one of
 * its members, with a checkbox on both levels. Row views are built once and reused through holder
 * objects kept in each view's tag, and every bind re-reads name, phone, photo and checked state
 * from the model. Check state lives only in the Group and Member objects: the group checkbox,
 * setAllCheck and setItemCheck change those objects, and the list is then redrawn from them. Each
 * time a group row is drawn, an optional listener is told whether every group is currently
 * checked.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.chat.loadimage.ImageLoaders;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.List;

public class AddGroupChatMemberExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Group> mContactList;
    private ImageLoaders imageLoader;
    /**
     * Stays null until setListener is called; while it is null, getGroupView skips the all-checked
     * scan entirely.
     */
    private ISelectContactExpandListener mListener = null;

    public void setListener(ISelectContactExpandListener listener) {
        this.mListener = listener;
    }

    /**
     * One image loader is created per adapter and shared by every child row for loading head
     * photos.
     */
    public AddGroupChatMemberExpandAdapter(Context context, List<Group> contactList) {
        this.context = context;
        this.mContactList = contactList;
        imageLoader = new ImageLoaders(context);
    }

    /**
     * 设置数据集
     *
     * @param contactList
     */
    public void setContactList(List<Group> contactList) {
        // Swapping the list and refreshing at once keeps the group and child counts consistent
        // with what is drawn.
        this.mContactList = contactList;
        notifyDataSetChanged();
    }

    @Override
    public Member getChild(int groupPosition, int childPosition) {
        // Both positions must be in range for the current list; the element is cast to Member.
        return (Member) mContactList.get(groupPosition).getItemList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child position alone, so children in different groups share ids;
        // hasStableIds returns false, so the list does not rely on these ids across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder childHolder = null;

        // On first use the row is inflated and its views are looked up once and cached in a holder
        // stored as the view's tag; a recycled row reuses that holder instead of calling
        // findViewById again.
        if (convertView == null) {
            childHolder = new ChildHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_contact_expand_child_chat, null);

            childHolder.mIvHead = (ImageView) convertView.findViewById(R.id.adapter_contact_child_imghead);
            childHolder.mTvName = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtname);
            childHolder.mTvPhone = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtphone);
            childHolder.mCbSelect = (CheckBox) convertView.findViewById(R.id.cb_select_self);

            convertView.setTag(childHolder);

        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        //名称
        String name = mContactList.get(groupPosition).getItemList().get(childPosition).getName();
        childHolder.mTvName.setText(name);
        //手机
        String phone = mContactList.get(groupPosition).getItemList().get(childPosition).getPhone();
        childHolder.mTvPhone.setText(phone);
        //设置是否选中
        boolean isChecked = mContactList.get(groupPosition).getItemList().get(childPosition).isChecked();
        // The checkbox is set on every bind because a recycled row would otherwise keep the tick
        // of the member it showed before.
        childHolder.mCbSelect.setChecked(isChecked);

        //imgurl
        String url = mContactList.get(groupPosition).getItemList().get(childPosition).getImgurl();
        // The default head is set explicitly when there is no URL, so a recycled row does not keep
        // the previous member's photo.
        if (!StringUtil.isStringEmpty(url)) {
            imageLoader.DisplayImage(url, childHolder.mIvHead, R.drawable.img_head_default);
        } else {
            childHolder.mIvHead.setImageResource(R.drawable.img_head_default);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list or a group with a null item list gives zero children instead of failing.
        return mContactList != null && mContactList.get(groupPosition).getItemList() != null
                ? mContactList.get(groupPosition).getItemList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mContactList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mContactList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder = null;

        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_contact_expand_group_chat, null);

            groupHolder.linear_back = (RelativeLayout) convertView.findViewById(R.id.adapter_contact_group_linear);
            groupHolder.image_arrow = (ImageView) convertView.findViewById(R.id.adapter_contact_group_arrow);
            groupHolder.txt_groupName = (TextView) convertView.findViewById(R.id.adapter_contact_group_name);
            groupHolder.mCbSelect = (CheckBox) convertView.findViewById(R.id.cb_select_all);

            convertView.setTag(groupHolder);

        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        groupHolder.txt_groupName.setText(mContactList.get(groupPosition).getName());

        // A new listener is attached on every bind so it captures this row's groupPosition; a
        // recycled view would otherwise toggle the group it showed earlier. A click flips the
        // group's flag and redraws the whole list, so the children and the all-checked state are
        // rebuilt from the model.
        groupHolder.mCbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = mContactList.get(groupPosition).isChecked();
                mContactList.get(groupPosition).changeChecked(!flag);
                AddGroupChatMemberExpandAdapter.this.notifyDataSetChanged();
            }
        });

        // Setting the state after attaching the listener causes no loop, because setChecked does
        // not fire an OnClickListener.
        groupHolder.mCbSelect.setChecked(mContactList.get(groupPosition).isChecked());

        // Expanded groups get the gray background and a down arrow; collapsed groups get a white
        // background and a right arrow.
        if (isExpanded) {
            groupHolder.linear_back.setBackgroundResource(R.color.app_gray_background);
            groupHolder.image_arrow.setImageResource(R.drawable.img_down_arrow);
        } else {
            groupHolder.linear_back.setBackgroundResource(R.color.white_white);
            groupHolder.image_arrow.setImageResource(R.drawable.img_right_arrow);
        }

        // This runs on every group-row bind and stops at the first unchecked group. For example,
        // groups [checked, unchecked] report false, and an empty list reports true.
        if (mListener != null) {
            boolean isAllCheck = true;
            for (Group g : mContactList) {
                if (!g.isChecked()) {
                    isAllCheck = false;
                    break;
                }
            }
            mListener.updateAllCheck(isAllCheck);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child-click listener, where a caller
        // can flip a member with setItemCheck.
        return true;
    }

    public class ChildHolder {
        ImageView mIvHead;
        TextView mTvName;
        TextView mTvPhone;
        CheckBox mCbSelect;
    }

    public class GroupHolder {
        RelativeLayout linear_back;
        ImageView image_arrow;
        TextView txt_groupName;
        CheckBox mCbSelect;
    }

    /**
     * 是否全选
     *
     * @param isChecked
     */
    public void setAllCheck(boolean isChecked) {
        // This only changes the model and does not refresh the list; a null list is ignored.
        if (mContactList != null) {
            for (Group g : mContactList) {
                g.changeChecked(isChecked);
            }
        }
    }

    public void setItemCheck(int groupPosition, int childPosition) {
        if (mContactList != null) {
            // This flips one member's flag in place without refreshing, so the row shows the new
            // state at its next bind.
            boolean flag = mContactList.get(groupPosition).getItemList().get(childPosition).isChecked();
            mContactList.get(groupPosition).getItemList().get(childPosition).changeChecked(!flag);
        }
    }

    /**
     * The listener receives true only when every group reports checked; it is called from
     * getGroupView.
     */
    public interface ISelectContactExpandListener {
        void updateAllCheck(boolean isCheck);
    }

}

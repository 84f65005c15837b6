/*
 * Backs an expandable contact list. Each Group is a department header showing its name and member
 * count, and each Item under it is a member row showing name, post and phone. setGroupList swaps
 * the list and waits for the caller's next refresh, while updateListView swaps and redraws. Header
 * and member views are reused through holder objects kept in each view's tag.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;

import java.util.List;

/**
 * 公司通讯录: departments as groups, their members as children.
 */
public class ContactExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Group> groupList;

	public ContactExpandableListAdapter(Context context, List<Group> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Replaces the list and redraws at once.
	 */
	public void updateListView(List<Group> groupList) {
		this.groupList = groupList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList != null ? groupList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose item list is null has no children, so it expands to nothing and its header
		// reads 0人.
		List<Item> items = groupList.get(groupPosition).getItemList();
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This is reached only for existing children, because getChildrenCount reports 0 when the
		// item list is null.
		return groupList.get(groupPosition).getItemList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat from group to group; since hasStableIds returns false, the list does
		// not rely on them being unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_group, null);
			holder = new GroupHolder();
			holder.arrow = (ImageView) convertView.findViewById(R.id.adapter_contact_group_arrow);
			holder.name = (TextView) convertView.findViewById(R.id.adapter_contact_group_name);
			holder.count = (TextView) convertView.findViewById(R.id.adapter_contact_group_num);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The arrow is set from isExpanded on every bind, so a recycled header never keeps another
		// group's arrow.
		holder.arrow.setImageResource(isExpanded ? R.drawable.img_down_arrow : R.drawable.img_right_arrow);
		holder.name.setText(groupList.get(groupPosition).getName());
		// The count comes from getChildrenCount; for example, a department with 3 members shows
		// "3人".
		holder.count.setText(getChildrenCount(groupPosition) + "人");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_item, null);
			holder = new ChildHolder();
			holder.name = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtname);
			holder.post = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtpost);
			holder.phone = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtphone);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		Item item = (Item) getChild(groupPosition, childPosition);
		holder.name.setText(item.getName());
		// A post stored as the text "null" shows empty, as in the other contact lists.
		String post = item.getPost();
		// An actual null post is also blanked, so a recycled row never keeps the previous member's
		// post.
		holder.post.setText(post == null || post.equals("null") ? "" : post);
		holder.phone.setText(item.getPhone());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the expandable list deliver clicks on member rows.
		return true;
	}

	class GroupHolder {
		ImageView arrow;
		TextView name, count;
	}

	class ChildHolder {
		TextView name, post, phone;
	}
}

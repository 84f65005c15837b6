/*
 * Feeds a sectioned list of contacts. Each Group in mContactList is a section whose header shows
 * the group name, and each entry in its item list is a row showing a Member's name. Row and header
 * views are inflated once and reused through holder objects stored in the view tag. setList swaps
 * the data and asks the list to redraw, and getPositionForSection finds the first group whose name
 * starts with a given letter.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.component.ListView.SectionedBaseAdapter;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

/**
 * @Description 联系人列表适配器
 */
public class AllContactSingleListAdapter extends SectionedBaseAdapter {
	private Context mContext;
	/**
	 * May be null; the counts then report zero sections.
	 */
	private List<Group> mContactList;

	public AllContactSingleListAdapter(Context context, List<Group> list) {
		this.mContext = context;
		this.mContactList = list;
	}

	/**
	 * 刷新列表数据
	 */

	public void setList(List<Group> list) {
		mContactList = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int section, int position) {
		// Guards only against null or empty data; section and position are used as given and must
		// be in range.
		if (mContactList != null && mContactList.size() > 0 && mContactList.get(section).getItemList() != null)
			return mContactList.get(section).getItemList().get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// The id is the row's index within its section, so rows in different sections can share an
		// id.
		return position;
	}

	@Override
	public int getSectionCount() {
		return mContactList != null ? mContactList.size() : 0;
	}

	@Override
	public int getCountForSection(int section) {
		if (mContactList != null && mContactList.size() > 0 && mContactList.get(section).getItemList() != null) {
			return mContactList.get(section).getItemList().size();
		} else {
			return 0;
		}
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		// Unused parts of the shared row layout are hidden only at first inflation; a reused view
		// keeps that state, so only the name and divider are set for every row.
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_single_list_child, null);
			convertView.findViewById(R.id.adapter_contact_child_imghead).setVisibility(View.GONE);
			childHolder.mTvName = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtname);
			convertView.findViewById(R.id.adapter_contact_child_txtpost).setVisibility(View.GONE);
			convertView.findViewById(R.id.adapter_contact_child_dial).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.adapter_contact_child_manager_icon).setVisibility(View.GONE);
			childHolder.dividerView = convertView.findViewById(R.id.view_divider_single_contact_list_item);
			convertView.findViewById(R.id.adapter_contact_child_play_card_state).setVisibility(View.GONE);
			convertView.findViewById(R.id.adapter_contact_child_remark).setVisibility(View.GONE);// 备注
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Every item in a group's list must be a Member, or this cast fails.
		Member memInfo = (Member) mContactList.get(section).getItemList().get(position);
		String name = memInfo.getName();
		childHolder.mTvName.setText(name);

		// The last row of a section hides its divider and every other row shows it; both branches
		// are needed because views are reused.
		if (mContactList.get(section).getItemList().size() - 1 == position) {
			childHolder.dividerView.setVisibility(View.INVISIBLE);
		} else {
			childHolder.dividerView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_single_list_group, null);
			groupHolder.txt_groupName = (TextView) convertView.findViewById(R.id.adapter_contact_group_name);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.txt_groupName.setText(mContactList.get(section).getName());
		return convertView;
	}

	public int getPositionForSection(String section) {// 由首字返回当前列位置
		if (mContactList != null) {
			int count = mContactList.size();
			for (int i = 0; i < count; i++) {
				String sortStr = mContactList.get(i).getName();
				if (!StringUtil.isStringEmpty(sortStr)) {
					// Only the first character of each group name is compared, ignoring case, so
					// "a" matches a group named "A"; the first match wins, and -1 means no match
					// or no data.
					String firstChar = sortStr.substring(0, 1);
					if (section.equalsIgnoreCase(firstChar)) {
						return getPositionBySection(i);
					}
				}
			}
			return -1;
		}
		return -1;
	}

	public class ChildHolder {
		TextView mTvName;
		View dividerView;
	}

	public class GroupHolder {
		TextView txt_groupName;
	}
}

/*
 * Adapts a list of department groups, each holding contact items, to an ExpandableListView whose
 * host context must be a MassActivity, since both row builders cast it. Group rows show an expand
 * arrow, the department name, the item count and a selection mark; touching a group row toggles
 * that group and asks the activity to recompute its selection. Child rows show name, post, phone
 * and the item's check state. The host replaces the data through updateListView, and ids are plain
 * positions, so they do not survive such replacements.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.set.impl.MassActivity;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;

import java.util.List;

/**
 * ExpandableListView配置器
 * 
 */
public class ContactMassExpandableListAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "ContactMassExpandableListAdapter";

	private Context context;
	private List<Group> groupList;

	public ContactMassExpandableListAdapter(Context context, List<Group> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	/**
	 * Keeps the caller's list reference as given and redraws; the host must call this whenever it
	 * swaps its own group list.
	 */
	public void updateListView(List<Group> groupList) {
		this.groupList = groupList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getItemList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getItemList().get(childPosition);
	}

	/**
	 * Ids are positions, consistent with hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		//采用ViewHolder的方式来提高ExpandableListView的效率
		final GroupHolder holder;
		// A recycled row reuses the holder kept in its tag, so every field below is reset on each
		// bind.
		if (convertView == null) {
			Log.i(TAG, "Mass_group");
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_group_mass, null);
			holder = new GroupHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.group_icon_mass);
			holder.department = (TextView) convertView.findViewById(R.id.group_department_mass);
			holder.count = (TextView) convertView.findViewById(R.id.group_count_mass);
			holder.groupCheckBox = (CheckBox) convertView.findViewById(R.id.group_check_all);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.group_mass_ll);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// 设置组视图的图片
		if (isExpanded) {
			holder.imageView.setImageResource(R.drawable.img_arrow_white_up);
		} else {
			holder.imageView.setImageResource(R.drawable.img_arrow_white_down);
		}

		// 设置文本和图片
		Group group = (Group) getGroup(groupPosition);
		String name = group.getName();
		String groupCount = group.getItemList().size() + "";

		if (group.isChecked()) {
			holder.groupCheckBox.setBackgroundResource(R.drawable.select);
		} else {
			holder.groupCheckBox.setBackgroundResource(R.drawable.un_selected);
		}
		// The group is stored on the row layout on every bind, so a recycled row's touch listener
		// acts on the group it currently shows rather than the one it was first built for.
		holder.ll.setTag(group);
		// ACTION_DOWN toggles the group and refreshes both the list and the activity's counts;
		// returning true for every event keeps the touch on this layout.
		holder.ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) { // 根据当前的状态判断，执行后状态的为反
				case MotionEvent.ACTION_DOWN: {
					Group group = (Group) view.getTag();
					group.changeChecked(); // 更改checkBox状态
					notifyDataSetChanged();
					((MassActivity)context).reFlashGridView();
					break;
				}
				default:
					break;
				}
				return true;
			}
		});
		
		holder.department.setText(name);
		holder.count.setText(groupCount + "人");

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			Log.i(TAG, "Mass_child");
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_item_mass_show, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_mass_name);
			holder.info = (TextView) convertView.findViewById(R.id.contact_mass_info);
			holder.sign = (TextView) convertView.findViewById(R.id.contact_mass_sign);
			holder.childCheckBox = (CheckBox) convertView.findViewById(R.id.group_check);
			holder.phone = (TextView) convertView.findViewById(R.id.contact_mass_phonenum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 获取并显示数据
		Item item = (Item) getChild(groupPosition, childPosition);
		String contactName = item.getName();
		String contactPost = "";
		// A missing post, or one stored as the literal text "null", shows as empty.
		if (item.getPost() != null &&  !item.getPost().equals("null")) {
			contactPost = item.getPost();
		}
		item.getDepartment();
		String contactPhone = item.getPhone();
		
		holder.phone.setText(contactPhone);
		// The same bind also recomputes the activity's selection, so the recount runs once per
		// child row drawn.
		holder.childCheckBox.setChecked(item.isChecked());
		((MassActivity) context).reFlashGridView(); // 更新grivView()
		holder.name.setText(contactName);
		holder.info.setText(contactPost);
		// The check state is shown twice, as the CheckBox value and as its background drawable.
		if (item.isChecked()) 
			holder.childCheckBox.setBackgroundResource(R.drawable.select);
		else 
			holder.childCheckBox.setBackgroundResource(R.drawable.un_selected);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached views of one group row, stored as the row's tag.
	 */
	class GroupHolder {
		ImageView imageView;
		TextView department;
		TextView count;
		CheckBox groupCheckBox;
		LinearLayout ll;
	}

	/**
	 * Cached views of one child row, stored as the row's tag.
	 */
	class Holder {
		TextView name;
		TextView sign;
		TextView info;
		TextView phone;
		CheckBox childCheckBox;
	}
}

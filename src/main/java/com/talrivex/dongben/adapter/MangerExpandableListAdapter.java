/*
 * Shows each Group as an expandable row with its name, member count, expand arrow and check box,
 * and each of its Items as a child row with name, post, phone and check box. Rows are recycled:
 * the holder is stored in the view's tag, and every bind resets all fields from the model.
 * Pressing down on a group row toggles the group through changeChecked, rebinds the whole list and
 * asks the host activity to refresh its grid. Binding a child row asks for the same grid refresh.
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
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;

import java.util.List;

/**
 * Two-level list of Group rows and their Item children. The context must be the ActivityImpl of
 * the list (MagerPowerActivity or MagerPower2Activity), because both row kinds cast it to that to
 * refresh its grid.
 */
public class MangerExpandableListAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private List<Group> groupList;
	private static final String TAG ="ContactMassExpandableListAdapter";
	public MangerExpandableListAdapter(Context context, List<Group> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	/**
	 * Keeps the given list reference rather than a copy, then rebinds every visible row.
	 */
	public void updateListView(List<Group> groupList) {
		this.groupList = groupList;
		notifyDataSetChanged();
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Each group's item list must be non-null, or this throws.
		return groupList.get(groupPosition).getItemList().size();
	}

	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getItemList().get(childPosition);
	}

	/**
	 * Ids are plain positions. hasStableIds returns false, so the list does not rely on them
	 * across data changes.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The child id is only its position, so children in different groups share ids.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		// The row is inflated without a parent and its holder is cached in the tag, so a recycled
		// row skips the findViewById lookups.
		if (convertView == null) {
			Log.i(TAG, "Mass_group");
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_magerpower_group, null);
			holder = new GroupHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.group_icon_mass);
			holder.department = (TextView) convertView.findViewById(R.id.group_department_mass);
			holder.count = (TextView) convertView.findViewById(R.id.group_count_mass);
			holder.groupCheckBox=((CheckBox) convertView.findViewById(R.id.group_check_all));
			holder.ll=((LinearLayout) convertView.findViewById(R.id.group_mass_ll));
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The arrow follows the expansion state passed in by the list, not any value stored in the
		// group.
		if (isExpanded) {
			holder.imageView.setImageResource(R.drawable.img_arrow_white_up);
		} else {
			holder.imageView.setImageResource(R.drawable.img_arrow_white_down);
		}

		final Group group = (Group) getGroup(groupPosition);
		String department = group.getName();
		// The count is the size of the group's item list; three items show as "3人".
		String count = group.getItemList().size() + "";
		// The listener is replaced on every bind so it captures the group now bound to this
		// recycled row. Only ACTION_DOWN toggles, so one press toggles once. Returning true
		// consumes every event on this layout, including move and up.
		holder.ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					group.changeChecked();
					// Rebinding redraws each check box from the new model state before the grid
					// refresh.
					notifyDataSetChanged();
					((ActivityImpl) context).reFlashGridView();
				}
				return true;
			}
		});

		holder.department.setText(department);
		// A recycled row may still show another group's state, so the check box is always set from
		// the model.
		holder.groupCheckBox.setChecked(group.isChecked());
		holder.count.setText(count + "人");
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			Log.i(TAG, "Mass_child");
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_item_magerpower_show, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_mass_name);
			holder.info = (TextView) convertView.findViewById(R.id.contact_mass_info);
			holder.sign = (TextView) convertView.findViewById(R.id.contact_mass_sign);
			holder.childCheckBox=(CheckBox) convertView.findViewById(R.id.group_check);
			holder.phone= (TextView) convertView.findViewById(R.id.contact_mass_phonenum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Item item = (Item) getChild(groupPosition, childPosition);
		String name = item.getName();
		String info = item.getPost();
		String sign = item.getDepartment();
		String phone=item.getPhone();
		// The phone text is set as is, with no null check.
		holder.phone.setText(phone);
		// The child check box shows only the item's stored flag.
		holder.childCheckBox.setChecked(item.isChecked());
		((ActivityImpl)context).reFlashGridView();
		holder.name.setText(name);
		// A null post is shown as an empty string.
		holder.info.setText(info == null ? "" : info);
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		ImageView imageView;
		TextView department;
		TextView count;
		CheckBox groupCheckBox;
		LinearLayout ll;
	}

	class Holder {
		TextView name;
		TextView info;
		TextView sign;
		CheckBox childCheckBox;
		TextView phone;
	}
}

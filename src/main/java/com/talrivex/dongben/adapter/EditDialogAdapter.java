/*
 * Backs a single-choice list of names, built either from Group names or from a given string list.
 * Both constructors reset the static selection map to one false entry per row. getView binds each
 * recycled row's text and checks its box only when the row is currentid and its map entry is true,
 * so the caller must set both before redrawing.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single-choice list of the old dialogs. The caller toggles the tapped row's box, stores its
 * state in getIsSelected() and sets currentid; every other row then shows unchecked.
 */
public class EditDialogAdapter extends BaseAdapter {
	/**
	 * Shared by all instances; each new adapter starts it again with every row unchecked.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/**
	 * -1 matches no row, so every box shows unchecked until the caller stores a tapped index here.
	 */
	public int currentid = -1;
	private List<String> names = new ArrayList<String>();
	private Context context;

	/**
	 * Only the group names are copied, so later changes to the group list do not reach this
	 * adapter.
	 */
	public EditDialogAdapter(List<Group> list, Context context) {
		this.context = context;
		for (Group group : list) {
			names.add(group.getName());
		}
		initSelected();
	}

	public EditDialogAdapter(Context context, List<String> names) {
		this.context = context;
		// Keeps the caller's list itself, so later changes to it show on the next redraw.
		this.names = names;
		initSelected();
	}

	private void initSelected() {
		// The map object is replaced rather than cleared, so a map fetched from getIsSelected
		// before a newer adapter was built no longer belongs to the rows on screen.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < names.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_dialog_check_item, null);
			holder = new MyHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_is_select);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		holder.tv.setText(names.get(position));
		// Boolean.TRUE.equals turns a missing entry into unchecked. For example, a row added after
		// construction has no key, so its box shows unchecked.
		holder.cb.setChecked(position == currentid && Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class MyHolder {
		public TextView tv;
		public CheckBox cb;
	}
}

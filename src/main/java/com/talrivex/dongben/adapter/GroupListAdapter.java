/*
 * Shows each group's name and member count from a list the caller supplies. Rows are inflated once
 * and then reused through a holder. A null list gives no rows.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Group;

import java.util.List;

/**
 * Groups of one book, each with its member count.
 */
public class GroupListAdapter extends BaseAdapter {
	private List<Group> list;
	private Context context;

	public GroupListAdapter(Context context, List<Group> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<Group> list) {
		// Only swaps the list; the caller must call notifyDataSetChanged for the screen to change.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The screens read the clicked group by id, past their header rows, so the id is the list
	 * index.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_grouplist, null);
			h = new Holder();
			h.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
			h.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		Group group = list.get(position);
		h.tvGroupName.setText(group.getName());
		// The count is followed by "人", so 5 members shows "5人".
		h.tvCount.setText(group.getMemListNum() + "人");
		return convertView;
	}

	class Holder {
		private TextView tvGroupName, tvCount;
	}
}

/*
 * Shows each suggested place name in a single-text row. The list is the screen's own reference, so
 * the screen's edits followed by notifyDataSetChanged are enough to redraw.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;

import java.util.ArrayList;

/**
 * Place names suggested by the address search; the screen changes the list and redraws.
 */
public class WifiAddressSearchAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context context;

	public WifiAddressSearchAdapter(Context context, ArrayList<String> list) {
		this.context = context;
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView tvTitle;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_wifi_address_search, null);
			tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			// The TextView itself is the tag, so no holder class is needed.
			convertView.setTag(tvTitle);
		} else {
			tvTitle = (TextView) convertView.getTag();
		}
		tvTitle.setText(list.get(position));
		return convertView;
	}
}

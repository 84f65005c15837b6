/*
 * Binds each WifiResult's name and chosen flag into a row with a check box. The choice lives on
 * the WifiResult items, so it survives scrolling and redraws.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.workattendance.WifiChooseActivity.WifiResult;

import java.util.ArrayList;

/**
 * Wi-Fi names to bind for punching, each ticked while chosen. The screen flips the choice on
 * item click.
 */
public class WifiListAdapter extends BaseAdapter {
	private ArrayList<WifiResult> list;
	private Context context;

	public WifiListAdapter(Context context, ArrayList<WifiResult> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(ArrayList<WifiResult> list) {
		// Only swaps the list; the caller must redraw.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public WifiResult getItem(int position) {
		// Returns the typed item, so the screen can read and flip its choice without a cast.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_wifi_list, null);
			h = new Holder();
			h.tv_wifi_name = (TextView) convertView.findViewById(R.id.tv_wifi_name);
			h.cb_is_select = (CheckBox) convertView.findViewById(R.id.cb_is_select);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		WifiResult item = list.get(position);
		h.tv_wifi_name.setText(item.getContent());
		// The box is set on every bind, so recycled rows show their own item's state.
		h.cb_is_select.setChecked(item.getIsChecked());
		return convertView;
	}

	class Holder {
		private TextView tv_wifi_name;
		private CheckBox cb_is_select;
	}
}

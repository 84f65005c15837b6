/*
 * Shows chat messages in one of two layouts: a `sendType` of 1 uses the "to" layout and any other
 * value uses the "from" layout. Each row shows the name, the message and the date, and `setList`
 * swaps the data and refreshes the list.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Chat;

import java.util.List;

public class HiChatAdapter extends BaseAdapter {

	private List<Chat> list;

	private Context context;

	public HiChatAdapter(Context context, List<Chat> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// A null list shows as empty instead of throwing.
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		// Builds a new view on every call and ignores the recycled one, so a row never reuses a
		// view from the other layout.
		Holder holder = new Holder();
		if (list.get(position).getSendType() != 1) {
			view = LayoutInflater.from(context).inflate(R.layout.activity_hichat_from, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.activity_hichat_to, null);
		}
		holder.name = (TextView) view.findViewById(R.id.uname);
		holder.msg = (TextView) view.findViewById(R.id.msg);
		holder.date = (TextView) view.findViewById(R.id.time);
		Log.v("chatAdapter", "pos:" + position);

		holder.name.setText(list.get(position).getName());
		holder.msg.setText(list.get(position).getMsg());
		holder.date.setText(list.get(position).getDate());

		return view;
	}

	private class Holder {
		TextView name;
		TextView msg;
		TextView date;
	}

	public void setList(List<Chat> chatList) {
		list = chatList;
		notifyDataSetChanged();
	}

}

/*
 * Binds each question and answer map from the caller's list into two text views. Recycled rows are
 * reused through a holder, so views are looked up only once per row.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;

import java.util.HashMap;
import java.util.List;

/**
 * 帮助列表: each map holds a "question" and its "answer". A null list shows no rows.
 */
public class HelpAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private Context context;

	public HelpAdapter(Context context, List<HashMap<String, Object>> list) {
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
		final Holder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_help_item, null);
			h = new Holder();
			h.question = (TextView) convertView.findViewById(R.id.tvTitle);
			h.answer = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		HashMap<String, Object> item = list.get(position);
		// String.valueOf turns a missing key into the text "null" instead of throwing.
		h.question.setText(String.valueOf(item.get("question")));
		h.answer.setText(String.valueOf(item.get("answer")));
		return convertView;
	}

	class Holder {
		private TextView question, answer;
	}
}

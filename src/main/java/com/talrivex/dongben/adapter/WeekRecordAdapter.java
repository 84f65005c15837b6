/*
 * Binds each day's PlayCardRecordGroup into one row. The day's records are taken in list order:
 * the first is shown as the in time and the last as the out time. The group's duration is shown
 * with an "h" suffix.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.entity.PlayCardRecordGroup;

import java.util.List;

/**
 * One row per day: the date, the first and last punch of the day and the hours between them. The
 * list is the caller's own, refreshed with notifyDataSetChanged.
 */
public class WeekRecordAdapter extends BaseAdapter {
	private List<PlayCardRecordGroup> list;
	private Context context;

	public WeekRecordAdapter(Context context, List<PlayCardRecordGroup> list) {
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
			convertView = View.inflate(context, R.layout.adapter_playcard_week_item, null);
			h = new Holder();
			h.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			h.play_card_in = (TextView) convertView.findViewById(R.id.play_card_in);
			h.play_card_out = (TextView) convertView.findViewById(R.id.play_card_out);
			h.tv_time_duration = (TextView) convertView.findViewById(R.id.tv_time_duration);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		PlayCardRecordGroup group = list.get(position);
		h.tvDate.setText(group.getDate());
		List<PlayCardRecord> records = group.getPlayCardRecords();
		// A day without punches shows no times.
		if (records != null && records.size() > 0) {
			// With a single record, the in and out columns show the same time.
			h.play_card_in.setText(records.get(0).getTime());
			h.play_card_out.setText(records.get(records.size() - 1).getTime());
		} else {
			// Both times are cleared explicitly, because a recycled row would otherwise keep the
			// previous day's times.
			h.play_card_in.setText("");
			h.play_card_out.setText("");
		}
		// The duration is followed by "h", so 8 shows "8h".
		h.tv_time_duration.setText(group.getDuration() + "h");
		return convertView;
	}

	class Holder {
		private TextView tvDate, play_card_in, play_card_out, tv_time_duration;
	}
}

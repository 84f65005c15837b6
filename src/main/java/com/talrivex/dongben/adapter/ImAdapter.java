/*
 * Shows one row per conversation, with its name, date, last message and an unread badge.
 * `updateListView` replaces the backing list and refreshes the rows.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Chat;

import java.util.List;

public class ImAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<Chat> list;

	public int currentid = -1;

	public ImAdapter(Context context,List<Chat> mchatList) {
		super();
		this.mContext = context;
		this.list = mchatList;
	}
	public void updateListView(List<Chat> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check, so a null list throws here.
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the view lookups only when no view can be recycled.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_imitem, null);
			holder.tvname = (TextView) convertView.findViewById(R.id.zu_name);
			holder.tv_count=(TextView) convertView.findViewById(R.id.msg_newcount);
			holder.img_newbg = (ImageView) convertView.findViewById(R.id.img_news);
			holder.tv_content=(TextView) convertView.findViewById(R.id.zu_content);
		    holder.tv_date = (TextView) convertView.findViewById(R.id.zu_date);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tvname.setText(list.get(position).getName());
		holder.tv_date.setText(list.get(position).getDate());
		holder.tv_content.setText(list.get(position).getMsg());
		holder.tv_count.setText(list.get(position).getNewMsgTotal() + "");
		// Both branches set visibility because a recycled row keeps its last state. A total of 5
		// shows the badge with "5", and 0 hides both the badge image and the count.
		if (list.get(position).getNewMsgTotal() != 0) {
			holder.img_newbg.setVisibility(View.VISIBLE);
			holder.tv_count.setVisibility(View.VISIBLE);
		} else {
			holder.img_newbg.setVisibility(View.GONE);
			holder.tv_count.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView img_newbg;
		public TextView tvname,tv_count,tv_content,tv_date;
	}

}

/*
 * Binds each News into a share cell, with the icon from the drawable id in commodityId and the
 * name from the title. Rows are reused through a holder. The red-envelope share grid uses these
 * same cells by subclassing.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.News;

import java.util.List;

/**
 * Grid of share targets: icon (News.commodityId) over name (News.newsTitle).
 */
public class ShareGridViewAdapter extends BaseAdapter {
	private List<News> list;
	private Context context;

	public ShareGridViewAdapter(Context context, List<News> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the list; the caller redraws with notifyDataSetChanged.
	 */
	public void setData(List<News> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public News getItem(int position) {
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
			convertView = View.inflate(context, R.layout.adapter_share_grid_view_item, null);
			h = new Holder();
			h.icon = (ImageView) convertView.findViewById(R.id.icon);
			h.tv_share_title = (TextView) convertView.findViewById(R.id.tv_share_title);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		News item = list.get(position);
		// commodityId must be a valid drawable resource id.
		h.icon.setImageResource(item.getCommodityId());
		h.tv_share_title.setText(item.getNewsTitle());
		return convertView;
	}

	class Holder {
		private ImageView icon;
		private TextView tv_share_title;
	}
}

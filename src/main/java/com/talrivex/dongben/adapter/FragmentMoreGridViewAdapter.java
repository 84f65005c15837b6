/*
 * Feeds a drag-to-reorder app grid. getView binds each cell from its News entry and reads
 * Preferences on every bind to decide the NEW marker. While a drag runs, the grid calls
 * setHideItem to blank the cell being dragged and reorderItems to move its entry within the list
 * shared with the caller.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.component.GridView.DragGridBaseAdapter;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.fragment.MoreFragment;
import com.talrivex.dongben.preferences.Preferences;

import java.util.Collections;
import java.util.List;

/**
 * 应用 tab grid. Each News is one app: author its code, commodityId its icon, title its name;
 * isSelect shows the unread badge with the count held in newsContent. Dragging reorders the
 * caller's own list, which the sort upload then reads.
 */
public class FragmentMoreGridViewAdapter extends BaseAdapter implements DragGridBaseAdapter {
	private Context context;
	private List<News> list;
	private Preferences pre;
	/**
	 * INVALID_POSITION matches no cell, so nothing is hidden until a drag sets a position.
	 */
	private int mHidePosition = AdapterView.INVALID_POSITION;

	public FragmentMoreGridViewAdapter(Context context, List<News> list) {
		this.context = context;
		this.list = list;
		pre = new Preferences(context);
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
			convertView = View.inflate(context, R.layout.adapter_more_fragment_grid_item, null);
			h = new Holder();
			h.grid_item_img = (ImageView) convertView.findViewById(R.id.grid_item_img);
			h.grid_item_tv = (TextView) convertView.findViewById(R.id.grid_item_tv);
			h.unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
			h.v_new_icon = convertView.findViewById(R.id.v_new_icon);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		News item = list.get(position);
		// commodityId is used directly as a drawable resource id.
		h.grid_item_img.setImageResource(item.getCommodityId());
		h.grid_item_tv.setText(item.getNewsTitle());
		if (item.isSelect()) {
			h.unread_msg_number.setVisibility(View.VISIBLE);
			h.unread_msg_number.setText(item.getNewsContent());
		} else {
			h.unread_msg_number.setVisibility(View.GONE);
		}
		// "NEW" stays on the remind app until it is first opened.
		if (MoreFragment.ITEM_TYPE_REMIND.equals(item.getNewsAuthor()) && !pre.getGuideRemindNewIconFlag()) {
			h.v_new_icon.setVisibility(View.VISIBLE);
		} else {
			h.v_new_icon.setVisibility(View.GONE);
		}
		// INVISIBLE keeps the dragged cell's slot in the grid. Every other cell is set back to
		// VISIBLE, because a recycled view may still be hidden from an earlier drag.
		convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Moves the entry by adjacent swaps, which shifts the entries in between by one. For
		// example, on [A,B,C,D,E], moving 1 to 4 swaps (1,2), (2,3) and (3,4), giving [A,C,D,E,B].
		// Equal positions change nothing. This method does not redraw.
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(list, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(list, i, i - 1);
			}
		}
	}

	@Override
	public void setHideItem(int hidePosition) {
		mHidePosition = hidePosition;
		// The redraw here makes the hidden cell and any reordered entries show at once.
		notifyDataSetChanged();
	}

	class Holder {
		private ImageView grid_item_img;
		private TextView grid_item_tv, unread_msg_number;
		private View v_new_icon;
	}
}

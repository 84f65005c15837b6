/*
 * Shows a list of rows, each with a left image, a title, a text line and a checkbox, all taken
 * from ImageTitleTextCheckBox items. The check state lives on the items; getView copies it into
 * the checkbox, and setAllCheck changes it on every item. Rows are recycled through a Holder kept
 * in the tag.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.ImageTitleTextCheckBox;

import java.util.List;

public class ImageTitleTextCheckBoxAdapter extends BaseAdapter {
	private List<ImageTitleTextCheckBox> list;
	private Context context;

	public ImageTitleTextCheckBoxAdapter(Context context, List<ImageTitleTextCheckBox> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// No null guard here: the list must be non-null whenever the view asks for the count.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.custom_image_title_text_check_box, null);
			holder = new Holder();
			holder.iv_leftImg = (ImageView) convertView.findViewById(R.id.custom_iv_left_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.custom_tv_title);
			holder.tv_text = (TextView) convertView.findViewById(R.id.custom_tv_text);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.custom_right_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageTitleTextCheckBox item = list.get(position);
		// The item's left image is an int passed straight to setImageResource, so it must be a
		// drawable resource id, not a URL.
		holder.iv_leftImg.setImageResource(item.getLeftImageUrl());
		holder.tv_title.setText(item.getTitle());
		holder.tv_text.setText(item.getText());
		// Rebinding the check state from the model keeps recycled rows from showing another item's
		// state.
		holder.mCheckBox.setChecked(item.isChecked());

		return convertView;
	}

	/**
	 * Sets the flag on every item and does nothing when the list is null. There is no
	 * notifyDataSetChanged, so rows on screen show the change only when they are next bound.
	 */
	public void setAllCheck(boolean isChecked) {
		if (list != null) {
			for (ImageTitleTextCheckBox item : list) {
				item.setChecked(isChecked);
			}
		}
	}

	/**
	 * Caches the four row views so lookups run only when a row is inflated.
	 */
	class Holder {
		private ImageView iv_leftImg;
		private TextView tv_title;
		private TextView tv_text;
		private CheckBox mCheckBox;
	}
}

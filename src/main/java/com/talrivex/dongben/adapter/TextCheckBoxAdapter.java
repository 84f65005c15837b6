package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrivex.dongben.component.CustomView.CustomTextCheckBoxView;
import com.talrivex.dongben.entity.TextCheckBox;

import java.util.List;

/**
 * Rows of reason text with a check box showing each item's checked flag. The screens flip the
 * flags on item click and redraw.
 */
public class TextCheckBoxAdapter extends BaseAdapter {
	private List<TextCheckBox> list;
	private Context context;

	public TextCheckBoxAdapter(Context context, List<TextCheckBox> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Sets every item's flag; the caller redraws.
	 */
	public void setAllCheck(boolean isChecked) {
		for (TextCheckBox item : list) {
			item.setChecked(isChecked);
		}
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
		final CustomTextCheckBoxView view;
		if (convertView instanceof CustomTextCheckBoxView) {
			view = (CustomTextCheckBoxView) convertView;
		} else {
			view = new CustomTextCheckBoxView(context);
		}
		TextCheckBox item = list.get(position);
		view.setContent(item.getReason());
		view.setClicked(item.isChecked());
		return view;
	}
}

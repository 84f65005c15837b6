package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Group;

import java.util.List;

/**
 * Choice list of the "select type/group" screens: a name per row, ticked when the item is
 * checked.
 */
public class TextImageAdapter extends BaseAdapter {
	private List<Group> list;
	private Context context;

	public TextImageAdapter(Context context, List<Group> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<Group> list) {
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

	/**
	 * Screens with a header row read the clicked item by id, so the id is the list index.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.custom_text_image, null);
			holder = new Holder();
			holder.tvText = (TextView) convertView.findViewById(R.id.custom_ti_left_text);
			holder.ivSelected = (ImageView) convertView.findViewById(R.id.custom_ti_right_image);
			holder.view_divider_list_item = convertView.findViewById(R.id.view_divider_list_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Group item = list.get(position);
		holder.tvText.setText(item.getName());
		holder.ivSelected.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
		// The last row hides its divider.
		holder.view_divider_list_item.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	class Holder {
		private TextView tvText;
		private ImageView ivSelected;
		private View view_divider_list_item;
	}
}

/*
 * Adapts a caller-supplied list of CallDialogEntity rows, each drawn as a single TextView showing
 * a number and a left icon. The list reference is stored as passed, so later changes to it appear
 * after notifyDataSetChanged.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;

import java.util.List;

/**
 * Rows of the call dialog: one number each, with the icon of its kind on the left.
 */
public class CallDialogListAdapter extends BaseAdapter {
	private List<CallDialogEntity> list;
	private Context context;

	public CallDialogListAdapter(Context context, List<CallDialogEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public CallDialogEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView tvPhone;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_call_dialog, null);
			tvPhone = (TextView) convertView.findViewById(R.id.adapter_dialog_call_txt);
			// The row's TextView itself is stored as the tag, so no separate holder object is
			// needed.
			convertView.setTag(tvPhone);
		} else {
			tvPhone = (TextView) convertView.getTag();
		}
		CallDialogEntity item = list.get(position);
		tvPhone.setText(item.phone);
		// The icon is set on every bind, which replaces any icon left from a recycled row; a
		// drawableId of 0 shows no icon.
		tvPhone.setCompoundDrawablesWithIntrinsicBounds(item.drawableId, 0, 0, 0);
		return convertView;
	}

	public static class CallDialogEntity {
		public int drawableId;
		public String phone;
	}
}

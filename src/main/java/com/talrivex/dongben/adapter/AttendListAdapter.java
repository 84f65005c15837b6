/*
 * Binds attendance records held as string maps into rows showing a state label, a time, an
 * optional Wi-Fi name and an address. The keys read are "type", "typeStr", "time", "wifi" and
 * "address", and a missing key behaves like an empty value. Views come from a ViewHolder kept in
 * the row's tag. The address goes into an MTextView through setMText rather than setText.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.component.CustomView.MTextView;

import java.util.ArrayList;
import java.util.Map;

public class AttendListAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> mList;
	private Context context;

	public AttendListAdapter(ArrayList<Map<String, String>> mData, Context ctx) {
		this.mList = mData;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_attend_list_item, null);
			holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
			holder.mTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvWifi = (TextView) convertView.findViewById(R.id.tvWifi);

			holder.tvAddress = (MTextView) convertView
					.findViewById(R.id.tvAddress);
			// Colour and line limit are set once at inflation, because no later bind changes them
			// and recycled rows keep them.
			holder.tvAddress.setTextColor(context.getResources().getColor(
					R.color.skin_font_color_1_white));

			holder.tvAddress.setMaxLines(2);
			holder.ivWifi = convertView.findViewById(R.id.ivWifi);
			holder.ivAddress = convertView.findViewById(R.id.ivAddress);
			holder.v_divider = convertView.findViewById(R.id.v_divider);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = mList.get(position);
		String typeStr = map.get("type");
		// Without a type code the label stays blank, even if "typeStr" is set.
		if (TextUtils.isEmpty(typeStr)) {
			holder.tvState.setText("");
		} else {

			// A non-empty "typeStr" takes precedence. Otherwise codes 1, 2 and 3 map to fixed
			// labels, and any other code clears the text.
			if (TextUtils.isEmpty(map.get("typeStr"))) {
				if (typeStr.equals("1")) {
					holder.tvState.setText("上班");
				} else if (typeStr.equals("2")) {
					holder.tvState.setText("下班");
				} else if (typeStr.equals("3")) {
					holder.tvState.setText("外出");
				} else {
					holder.tvState.setText("");
				}
			} else {
				holder.tvState.setText(map.get("typeStr"));
			}
		}
		holder.mTime.setText(map.get("time"));

		String wifiStr = map.get("wifi");
		// The Wi-Fi icon collapses when no name is present. The text is cleared so a recycled row
		// does not keep an old value.
		if (TextUtils.isEmpty(wifiStr)) {
			holder.ivWifi.setVisibility(View.GONE);
			holder.tvWifi.setText("");
		} else {
			holder.ivWifi.setVisibility(View.VISIBLE);
			holder.tvWifi.setText(wifiStr);
		}
		String addressStr = map.get("address");
		// An empty address is replaced by a fixed placeholder text, and the address icon is
		// hidden.
		if (TextUtils.isEmpty(addressStr)) {
			addressStr = "暂无位置信息";
			holder.ivAddress.setVisibility(View.GONE);
		} else {
			holder.ivAddress.setVisibility(View.VISIBLE);
		}

		holder.tvAddress.setMText(new SpannableString(addressStr));
		// Only the final row hides its divider; every other row sets it visible again to undo
		// recycling.
		if (position == mList.size() - 1) {
			holder.v_divider.setVisibility(View.INVISIBLE);
		} else {
			holder.v_divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvState;
		private TextView mTime;
		private TextView tvWifi;
		private MTextView tvAddress;
		private View ivWifi;
		private View ivAddress;

		private View v_divider;
	}
}

/*
 * Renders an app-centre list from News objects, where rows whose content equals "group_title" act
 * as section headers and all others as app entries. News fields are reused: the title is the
 * label, the commodity id is a drawable resource id for the icon, isSelect drives the toggle, and
 * a date of "1" swaps the toggle for an already-added marker. Dividers are decided per row after
 * binding, based on the next item and the list length.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.News;

import java.util.List;

public class AppCenterListAdapter extends BaseAdapter {
	private List<News> list;
	private Context context;

	public AppCenterListAdapter(Context context, List<News> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Only swaps the backing list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<News> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
			convertView = View.inflate(context,
					R.layout.adapter_app_center_item_view, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_has_add = (TextView) convertView
					.findViewById(R.id.tv_has_add);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.v_divider = convertView.findViewById(R.id.v_divider);
			holder.ll_container = convertView.findViewById(R.id.ll_container);
			holder.tb_is_open = (ToggleButton) convertView
					.findViewById(R.id.tb_is_open);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		News item = list.get(position);

		// Header rows hide the entry container, so only the title text shows.
		if (!TextUtils.isEmpty(item.getNewsContent())
				&& item.getNewsContent().equals("group_title")) {

			holder.tv_title.setVisibility(View.VISIBLE);
			holder.ll_container.setVisibility(View.GONE);
			holder.v_divider.setVisibility(View.INVISIBLE);
			holder.tv_title.setText(item.getNewsTitle());
		} else {
			holder.tv_title.setVisibility(View.GONE);
			holder.ll_container.setVisibility(View.VISIBLE);
			holder.v_divider.setVisibility(View.VISIBLE);

			holder.tv_name.setText(item.getNewsTitle());
			// getCommodityId must hold a valid drawable resource id here.
			holder.iv_icon.setImageResource(item.getCommodityId());
			holder.tb_is_open.setChecked(item.isSelect());
			// Entry rows need a non-null date, since equals is called on it.
			if (item.getNewsDate().equals("1")) {
				holder.tv_has_add.setVisibility(View.VISIBLE);
				holder.tb_is_open.setVisibility(View.GONE);
			} else {
				holder.tv_has_add.setVisibility(View.GONE);
				holder.tb_is_open.setVisibility(View.VISIBLE);
			}

		}
		//如果下一项为头部隐藏分割
		if (position + 1 < list.size()
				&& !TextUtils.isEmpty(list.get(position + 1).getNewsContent())
				&& list.get(position + 1).getNewsContent()
						.equals("group_title")) {
			holder.v_divider.setVisibility(View.INVISIBLE);
		}

		// Runs after the earlier visibility calls, so the last row never shows a divider, whatever
		// its type.
		if (position == getCount() - 1) {
			holder.v_divider.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class Holder {
		private TextView tv_name;
		private TextView tv_title;

		private TextView tv_has_add;
		private ImageView iv_icon;
		private View v_divider;
		private View ll_container;
		private ToggleButton tb_is_open;
	}
}

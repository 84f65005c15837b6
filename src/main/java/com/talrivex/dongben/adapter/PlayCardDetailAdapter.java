/*
 * Binds PlayCardRecord check-in entries to rows that show a time and an address. getView reuses a
 * recycled row through the ChildHolder stored in its tag, or inflates a new row, and then fills
 * both views from the record at that position. A call to setIsShowAllAddress only affects rows
 * bound after it, because getView reads the flag on each bind.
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
import com.talrivex.dongben.entity.PlayCardRecord;

import java.util.List;

/**
 * 打卡记录adapter
 */
public class PlayCardDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<PlayCardRecord> mList;

	/**
	 * Read on every bind. True passes 0 to the address view's setMaxLines and false passes 1.
	 */
	private boolean mIsShowAll = false;

	public PlayCardDetailAdapter(Context context, List<PlayCardRecord> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setIsShowAllAddress(boolean isShowAll) {
		this.mIsShowAll = isShowAll;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChildHolder cH;
		if (convertView == null) {
			cH = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_play_card_detail_item, null);

			cH.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			cH.tvAddress = (MTextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(cH);
		} else {
			cH = (ChildHolder) convertView.getTag();
		}

		PlayCardRecord bean = mList.get(position);

		// Date
		cH.tvDate.setText(bean.getTime());

		// address 
		String addressStr = bean.getAddress();
		// A null or empty address is replaced by a fixed placeholder text, so the address row
		// never shows blank.
		if (TextUtils.isEmpty(addressStr)) {
			addressStr = "暂无位置信息";
		}
		// Colour and size are applied on every bind, not only when the row is inflated.
		cH.tvAddress.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_5_white));
		cH.tvAddress.setTextSize(14f);
		SpannableString ss = new SpannableString(addressStr);
		cH.tvAddress.setMText(ss);
		if (mIsShowAll) {
			cH.tvAddress.setMaxLines(0);
		} else {
			cH.tvAddress.setMaxLines(1);
		}

		return convertView;
	}

	public class ChildHolder {
		TextView tvDate;
		MTextView tvAddress;
	}

}

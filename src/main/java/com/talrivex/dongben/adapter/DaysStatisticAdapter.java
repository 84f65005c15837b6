/*
 * Shows a flat list of strings that mixes date entries and plain text entries. Each string is
 * tried as a date: if it parses, it is rendered as "MM月dd日" in an inflated row with a divider, and
 * otherwise it is shown as-is in a plain grey TextView. The two row kinds use different holder
 * classes, and a recycled view is rebuilt when its holder type does not match the row being drawn.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DaysStatisticAdapter extends BaseAdapter {
	public class ChildHolder {
		TextView tv_date;
		View dividerView;
	}

	public class ChildNumHolder {
		TextView tv_num;
	}

	private Context mContext;
	private List<String> mDataList;

	public DaysStatisticAdapter(Context mContext) {
		super();
		this.mContext = mContext;

	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged, and getCount requires
	 * that this was called first.
	 */
	public void setData(List<String> list) {
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null && mDataList.size() > 0 ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String itemInfo = mDataList.get(position);
		boolean isdate = true;
		String dateStr = "";
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.getDefault());
		Date curDate = null;
		// The Date(String) constructor throws on text it cannot parse, and that exception is the
		// only thing deciding whether a row is a date row.
		try {
			curDate = new Date(itemInfo);
			dateStr = formatter.format(curDate);
		} catch (Exception e) {
			isdate = false;
		}
		if (isdate == false) {
			ChildNumHolder holder;
			// A view built for the other row kind is discarded, because its tag holds the wrong
			// holder type.
			if (convertView == null || convertView.getTag() instanceof ChildHolder) {
				holder = new ChildNumHolder();
				convertView = new TextView(mContext);
				holder.tv_num = (TextView) convertView;
				// Text size is in sp; the padding is 15dp left, 5dp top, 10dp right and 2dp
				// bottom, converted to pixels.
				holder.tv_num.setTextSize(14);
				holder.tv_num.setClickable(true);
				holder.tv_num.setTextColor(Color.rgb(164, 164, 164));
				holder.tv_num.setPadding(DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 5),
						DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 2));
				convertView.setTag(holder);
			} else {
				holder = (ChildNumHolder) convertView.getTag();
			}
			holder.tv_num.setText(itemInfo);
		} else {
			ChildHolder holder;
			if (convertView == null || convertView.getTag() instanceof ChildNumHolder) {
				holder = new ChildHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_days_statistic_item,
						null);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.dividerView = convertView.findViewById(R.id.view_divider_single_contact_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			holder.tv_date.setText(dateStr);
			// The divider is hidden on the last row, and on any date row followed by a non-date
			// row, so a date and the text entries below it stay visually grouped.
			if ((getCount() - 1) == position) {
				holder.dividerView.setVisibility(View.INVISIBLE);
			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			// isdate is still true on this path, so it only turns false when the next item fails
			// to parse.
			if (position + 1 < mDataList.size()) {
				String itemInfo_next = mDataList.get(position + 1);
				try {
					curDate = new Date(itemInfo_next);
					formatter.format(curDate);
				} catch (Exception e) {
					isdate = false;
				}
				if (isdate == false) {
					holder.dividerView.setVisibility(View.INVISIBLE);
				} else {
					holder.dividerView.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;

	}

}

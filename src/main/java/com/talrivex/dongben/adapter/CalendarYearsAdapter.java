/*
 * Shows one cell per year from a list of two-element Integer arrays. Element 0 is the year, shown
 * with the suffix 年, and element 1 is a selection flag. Selected cells get a blue rounded
 * background and white text, and unselected cells get a transparent background and the skin font
 * colour. setData swaps the list without notifying the view.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;

import java.util.List;

/**
 * 日历—年视图适配器类
 */
public class CalendarYearsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each entry is {year, flag}, with flag 0 for unselected and 1 for selected; for example, an
	 * entry {y, 1} renders as y年 on the blue background.
	 */
	private List<Integer[]> mDataList;

	public CalendarYearsAdapter(Context context,List<Integer[]> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	/**
	 * Only the reference is replaced, so call notifyDataSetChanged after this.
	 */
	public void setData(List<Integer[]> data) {
		mDataList = data;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null && mDataList.size() > 0 ? mDataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int groupPosition, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_calendar_years_item, null);
			childHolder.tv_year_value = (TextView) convertView.findViewById(R.id.tv_year_value); 
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		Integer[] childInfo = mDataList.get(groupPosition);
		childHolder.tv_year_value.setText(String.valueOf(childInfo[0])+"年");
		//颜色背景,0未选中,1选中
		if(childInfo[1]==0){
			childHolder.tv_year_value.setBackgroundResource(R.color.transparency);
			childHolder.tv_year_value.setTextColor(mContext.getResources().
					getColor(R.color.skin_font_color_1_white));
		}else if(childInfo[1]==1){
			childHolder.tv_year_value.setBackgroundResource(R.drawable.shape_radius_blue);
			childHolder.tv_year_value.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		
		return convertView;
	}

	public class ChildHolder {
		TextView tv_year_value;
	}

}

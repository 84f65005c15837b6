/*
 * Shows wage history rows with the raw wage month, a title built from it, the send date and the
 * actual amount. The title is produced by parsing wagesDate as "yyyy-MM" and keeping only the
 * month.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.WagesDetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WagesHistoryListAdapter extends BaseAdapter {
	private Context mContext;
	private List<WagesDetail> mDataList;

	public WagesHistoryListAdapter(Context context,List<WagesDetail> list) {
		mContext = context; 
		mDataList = list;
	}
	
	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged for the
	 * ListView to redraw.
	 */
	public void setData(List<WagesDetail> list){
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty, rather than indexing into it.
		return  (mDataList != null && mDataList.size() > 0)? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_wages_history_item, null);

			
			childHolder.tv_wages_date = (TextView) convertView
					.findViewById(R.id.tv_wages_date);
			childHolder.tv_wages_title = (TextView) convertView
					.findViewById(R.id.tv_wages_title);
			childHolder.tv_send_date = (TextView) convertView
					.findViewById(R.id.tv_send_date);
			childHolder.tv_wages_value = (TextView) convertView
					.findViewById(R.id.tv_wages_value);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		WagesDetail wagesInfo = mDataList.get(position);
		
		childHolder.tv_wages_date.setText(wagesInfo.getWagesDate());
		try
		{
			// A wagesDate whose month part is 07 yields the title "07月份工资项". If parsing fails, the
			// exception is swallowed and the title text is not set on this bind.
			DateFormat formatDate = new SimpleDateFormat("yyyy-MM",Locale.getDefault());
			SimpleDateFormat format = new SimpleDateFormat("MM",Locale.getDefault());
			Date dDate = formatDate.parse(wagesInfo.getWagesDate());
			childHolder.tv_wages_title.setText(format.format(dDate) +"月份工资项");
		}catch(Exception e){
		}
		childHolder.tv_send_date.setText(wagesInfo.getSendDate());
		// The amount is shown with a "￥" prefix followed by getActualValue as returned.
		childHolder.tv_wages_value.setText("￥"+ wagesInfo.getActualValue());
		
		return convertView;
	}

	public class ChildHolder {
		TextView tv_wages_date,tv_wages_title,tv_send_date,tv_wages_value;
	}
}

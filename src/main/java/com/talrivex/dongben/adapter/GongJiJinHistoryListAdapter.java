/*
 * Binds GongJiJinDetail history records to list rows showing a period title, send date, amount in,
 * an optional amount out and the balance. getView reuses rows through a ChildHolder tag, then
 * parses the record's yyyyMM period and its yyyy-MM-dd send date to build short labels, and falls
 * back to the raw strings if either parse fails. The amount out is shown only when it parses as a
 * BigDecimal greater than zero. setData swaps the list without notifying, so the caller has to
 * refresh the list.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.GongJiJinDetail;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公积金历史数据Adapter
 */
public class GongJiJinHistoryListAdapter extends BaseAdapter {
	private Context mContext;
	private List<GongJiJinDetail> mDataList;
	
	public GongJiJinHistoryListAdapter(Context context,
			List<GongJiJinDetail> list) {
		super();
		this.mContext = context;
		this.mDataList = list;
	}
	
	public void setData(List<GongJiJinDetail> list) {
		mDataList=list;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list, while getCount and getView use the list directly;
		// a position out of range on a non-empty list still throws.
		if (mDataList != null && mDataList.size() > 0) {
			return mDataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_gongjijin_history_item,null);
			holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
			holder.tv_gongjijin_title = (TextView) convertView.findViewById(R.id.tv_gongjijin_title);
			holder.tv_send_date = (TextView) convertView.findViewById(R.id.tv_send_date);
			holder.tv_gongjijin_money_in = (TextView) convertView.findViewById(R.id.tv_gongjijin_money_in);
			holder.tv_gongjijin_money_out = (TextView) convertView.findViewById(R.id.tv_gongjijin_money_out);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		GongJiJinDetail gongjijinInfo = mDataList.get(position);
		try {
			// Example: period "202403" with send date "2024-04-15" gives matching years, so the
			// title is "03月份" plus the type and the date reads "04-15"; with send date
			// "2025-01-10" the title becomes "24年03月份" plus the type.
			DateFormat formatDate = new SimpleDateFormat("yyyyMM",Locale.getDefault());
			Date date = formatDate.parse(gongjijinInfo.getGongJiJinDate());
			String year = new SimpleDateFormat("yyyy",Locale.getDefault()).format(date);
			
			formatDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			Date SendDate = formatDate.parse(gongjijinInfo.getSendDate());
			String sendYear = new SimpleDateFormat("yyyy",Locale.getDefault()).format(SendDate);
			
			if (year.equals(sendYear)) {
				holder.tv_gongjijin_title.setText(new SimpleDateFormat("MM月份",Locale.getDefault()).format(date) + gongjijinInfo.getType());
			} else {
				holder.tv_gongjijin_title.setText(new SimpleDateFormat("yy年MM月份",Locale.getDefault()).format(date) + gongjijinInfo.getType());
			}
			holder.tv_send_date.setText(new SimpleDateFormat("MM-dd",Locale.getDefault()).format(SendDate));
		} catch (Exception e) {
			holder.tv_send_date.setText(gongjijinInfo.getSendDate());
			holder.tv_gongjijin_title.setText(gongjijinInfo.getGongJiJinDate() + " " + gongjijinInfo.getType());
		}
		// The amount in and the balance are shown as stored, with only the ￥ prefix added and no
		// number formatting.
		holder.tv_gongjijin_money_in.setText("￥" + gongjijinInfo.getInMoney());
		holder.tv_balance.setText("余额 : ￥" + gongjijinInfo.getBalance());
		
		if (!TextUtils.isEmpty(gongjijinInfo.getOutMoney())) {
			try {
				// BigDecimal.compareTo returns -1, 0 or 1. "120.5" shows "-￥120.5", while "0.00"
				// or a negative value gives 0 or -1 and hides the field. Text that is not a number
				// throws and is hidden by the catch.
				BigDecimal bdZero = new BigDecimal("0");
				BigDecimal bdOut = new BigDecimal(gongjijinInfo.getOutMoney());
				if (bdOut.compareTo(bdZero) == 1) { //大于0
					holder.tv_gongjijin_money_out.setText("-￥" + gongjijinInfo.getOutMoney());
					holder.tv_gongjijin_money_out.setVisibility(View.VISIBLE);
				} else {
					holder.tv_gongjijin_money_out.setVisibility(View.GONE);
				}
				
			} catch(Exception e) {
				holder.tv_gongjijin_money_out.setVisibility(View.GONE);
			}
			
		} else {
			holder.tv_gongjijin_money_out.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public class ChildHolder {
		TextView tv_gongjijin_title;
		TextView tv_send_date;
		TextView tv_gongjijin_money_in;
		TextView tv_gongjijin_money_out;	
		TextView tv_balance;
	}
}

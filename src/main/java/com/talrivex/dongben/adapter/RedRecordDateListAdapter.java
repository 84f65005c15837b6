/*
 * Shows rows built from String arrays, where index 0 holds a title, index 1 a time and index 2 an
 * amount text. Each bind reformats the time from "yyyy-MM-dd HH:mm" into a month-day-time pattern.
 * The exception is an adapter built with type "type_date", which shows the time string unchanged.
 * The last row hides its divider, so the list ends without a trailing line.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.component.CustomView.MTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RedRecordDateListAdapter extends BaseAdapter {
	private List<String[]> list=new ArrayList<String[]>();
	private Context context;
	/**
	 * "type_date": each row is one month or day, shown as the server gives it.
	 */
	private String type="";
	/**
	 * This constructor leaves type at its default, so times are always reformatted.
	 */
	public RedRecordDateListAdapter(Context context) {
		this.context=context;
	}
	public RedRecordDateListAdapter(Context context, String type) {
		this(context);
		this.type=type;
	}

	public void setDataList(List<String[]> mList){
		this.list=mList;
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
		final Holder h;
		if (convertView!=null&&convertView.getTag() instanceof Holder) {
			h = (Holder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.adapter_wallet_record_date_item, null);
			h = new Holder();
			h.tvTitle=(MTextView)convertView.findViewById(R.id.tvTitle);
			h.tvDate=(TextView)convertView.findViewById(R.id.tvDate);
			h.tvMoney=(TextView)convertView.findViewById(R.id.tvMoney);
			// The title colour is set only once, at inflation, because it does not depend on the
			// item.
			h.tvTitle.setTextColor(context.getResources().getColor(R.color.skin_font_color_1_white));
			h.v_divider=convertView.findViewById(R.id.v_divider);
			convertView.setTag(h);
		}
		if (list.get(position) instanceof String[]) {
			String[] item=list.get(position);
			String contextDateStr="";
			try {
				// If the time fails to parse, the exception is swallowed and contextDateStr stays
				// empty. Outside "type_date" mode the date view then shows nothing, not the raw
				// text.
				Date date=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault()).parse(item[1]);
				contextDateStr=new SimpleDateFormat("MM月dd日 HH:mm",Locale.getDefault()).format(date);
			} catch (Exception e) {
			}
			// A null or empty title becomes "" before it is wrapped in a SpannableString.
			String title=TextUtils.isEmpty(item[0])?"":item[0];
			h.tvTitle.setMText(new SpannableString(title));
			h.tvDate.setText("type_date".equals(type)?item[1]:contextDateStr);
			h.tvMoney.setText(item[2]);
			// Divider visibility is set in both branches because a view once used as the last row
			// can later be recycled into the middle of the list.
			if(position==this.getCount()-1){
				h.v_divider.setVisibility(View.INVISIBLE);
			}else{
				h.v_divider.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	class Holder{
		private MTextView tvTitle;
		private TextView tvDate,tvMoney;
		private View v_divider;
	}
}

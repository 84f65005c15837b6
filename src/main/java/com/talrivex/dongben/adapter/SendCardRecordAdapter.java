/*
 * Binds card-send records into list rows grouped by day, where a row shows a date header only when
 * its day differs from the record just above it. Each record's scanDate is parsed with the
 * "yyyy/MM/dd HH:mm:ss" pattern and re-formatted twice: as a "yyyy年MM月dd日" day string for the
 * header comparison and as "HH:mm" for the row's time. The remark and phone fields decide which
 * text lines show and how the phone line is styled. The list and context fields come from
 * DBBaseAdapter, and setDataList swaps the list and redraws.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.NameCardInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *@Description 展示发送记录 
 */
public class SendCardRecordAdapter extends DBBaseAdapter<NameCardInfo.SendCardRecordBean, ListView> {

    /**
     * The list is assigned here as well as being passed to the superclass, so getView reads the
     * same list the caller supplied.
     */
    public SendCardRecordAdapter(Context context,
                           List<NameCardInfo.SendCardRecordBean> list) {
        super(context, list);
        this.list = list;
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged, so the ListView redraws at once
     * with the new records.
     */
    public void setDataList(List<NameCardInfo.SendCardRecordBean> dataList) {
        this.list = dataList;
        notifyDataSetChanged();
    }

	@Override
	public int getViewTypeCount() {
		return 2;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// Views are reused only when their tag is a Holder2; any other view is ignored and a fresh
    	// row is inflated and injected through ViewUtils.
    	final NameCardInfo.SendCardRecordBean row = list.get(position);
        Holder2 holder2;
        if(convertView!=null && convertView.getTag() instanceof Holder2){
        	holder2 = (Holder2) convertView.getTag();
        } else {
        	convertView = LayoutInflater.from(context).inflate(R.layout.adapter_send_card_record, null);
        	holder2 = new Holder2();
	        ViewUtils.inject(holder2, convertView);
	        convertView.setTag(holder2);
        }
        String nextTime, preTime = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
        DateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.getDefault());
        // The first row has no neighbour above it, so it always shows its date header and hides
        // the horizontal divider.
        if (position == 0) {
            String nextTimeString = list.get(position).scanDate;
            try {
                Date dDate = formatDate.parse(nextTimeString);
                nextTime = format.format(dDate);
            } catch (Exception e) {
                nextTime = "";
                e.printStackTrace();
            }
            holder2.mLayout.setVisibility(View.VISIBLE);
            holder2.tv_date.setText(nextTime);
            holder2.v_divider_horizontal.setVisibility(View.GONE);
        } else {
            String nextTimeString = list.get(position).scanDate;
            try {
                Date dDate = formatDate.parse(nextTimeString);
                nextTime = format.format(dDate);
            } catch (Exception e) {
                nextTime = "";
                e.printStackTrace();
            }
            // The header shows only when this row's day string differs from the previous row's.
            // For example, records at 09:10:00 and 17:45:30 on the same calendar day give equal
            // strings, so the second row hides its header and shows the divider instead. If both
            // parses fail, both strings are "" and the header is hidden too.
            String preTimeString = list.get(position - 1).scanDate;
            try {
                Date dDate = formatDate.parse(preTimeString);
                preTime = format.format(dDate);
            } catch (Exception e) {
                preTime = "";
                e.printStackTrace();
            }
            if (nextTime.equals(preTime)) {
                holder2.mLayout.setVisibility(View.GONE);
                holder2.v_divider_horizontal.setVisibility(View.VISIBLE);
            } else {
                holder2.mLayout.setVisibility(View.VISIBLE);
                holder2.tv_date.setText(nextTime);
                holder2.v_divider_horizontal.setVisibility(View.GONE);
            }
        }
        // With a remark, the phone becomes a smaller grey secondary line (the size is in sp) under
        // the name. Without one, the phone is the main line at 18 sp in the skin colour. Both
        // branches set colour and size because rows are recycled.
        if(!TextUtils.isEmpty(row.sendRemark)){
        	holder2.tv_name.setText(row.sendRemark);
        	holder2.tv_name.setVisibility(View.VISIBLE);
        	holder2.tv_phone.setTextColor(Color.parseColor("#a3a3a3"));
        	holder2.tv_phone.setTextSize(14);
        } else {
        	holder2.tv_name.setVisibility(View.GONE);
        	holder2.tv_phone.setTextColor(context.getResources().getColor(R.color.skin_font_color_1_white));
        	holder2.tv_phone.setTextSize(18);
        }
        if(! TextUtils.isEmpty(row.sendPhone)){
        	holder2.tv_phone.setText(row.sendPhone);
        	holder2.tv_phone.setVisibility(View.VISIBLE);
        } else {
        	holder2.tv_phone.setVisibility(View.GONE);
        }
        // The time is re-parsed with formatDate, and a scanDate such as "… 13:05:09" shows as
        // "13:05". On a parse failure the raw scanDate string is shown as it is.
        format = new SimpleDateFormat("HH:mm",Locale.getDefault());
        String time = row.scanDate;
		try {
			Date dDate = formatDate.parse(time);
			time = format.format(dDate);
		} catch (Exception e) {
		}
        holder2.tv_time.setText(time);
        return convertView;
    }

    class Holder2 {
    	@ViewInject(R.id.ll_date_container)
        private LinearLayout mLayout;
    	@ViewInject(R.id.tv_date)
        private TextView tv_date;// 显示日期（yyyy年MM月dd日）
    	@ViewInject(R.id.v_divider_horizontal)
        private View v_divider_horizontal;
    	@ViewInject(R.id.tv_name)
        private TextView tv_name;
    	@ViewInject(R.id.tv_phone)
        private TextView tv_phone;
    	@ViewInject(R.id.tv_time)
        private TextView tv_time;
    }
}

/*
 * Lists notices with the sender's avatar and name, the content, an unread badge and a relative add
 * time. Each add time is parsed and turned into minutes, hours or days ago, or a calendar date for
 * older notices. All ages are measured from the moment the adapter was constructed, not from when
 * each row is drawn.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<Notice> mDataList = null;
	private ImageLoader mImageLoader;//加载图片
	/**
	 * The 60l literal makes the whole chain long; D_YEAR comes to 31,536,000,000 ms, well past the
	 * int range.
	 */
	final private long D_SECOND = 1000*60l;//一分钟
	final private long D_HOUR = D_SECOND * 60;//一个小时 
	final private long D_DAY = D_HOUR * 24;//一天
	final private long D_MONTH = D_DAY * 30;//一个月
	final private long D_YEAR = D_DAY * 365;//一年
	/**
	 * Fixed at construction, so a long-lived adapter keeps showing ages as of that moment.
	 */
	private long localDateTemp;//当天的日期时间戳
	public NoticeListAdapter(Context context) {
		super();
		this.mContext = context;
		mImageLoader = new ImageLoader(context);
		Date date = new Date();
		localDateTemp = date.getTime();
	}
	
	/**
	 * Stores the list without notifyDataSetChanged; the caller must refresh.
	 */
	public void setDataList(List<Notice> dataList) {
		this.mDataList = dataList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows before setDataList is called.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Notice getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dongtai_list_item, null);
			viewHolder.ivImghead = (ImageView) convertView.findViewById(R.id.ivImghead);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvUnReadCount = (TextView) convertView.findViewById(R.id.tvUnReadCount);
			viewHolder.layUnreadMsg = (RelativeLayout) convertView.findViewById(R.id.layUnreadMsg);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Notice member = mDataList.get(position);
		String time = member.getAddTime();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = sdf.parse(time);
			// A negative distance, meaning a time later than the construction moment, falls into
			// the first branch and shows "1分钟前".
			long dateDistance = localDateTemp - date.getTime();
			if(dateDistance < 1000*60*2){
				time = "1分钟前";
			}else if(dateDistance<1000*60*60){
				// Integer division rounds down: 45 minutes 50 seconds is 2,750,000 ms, which
				// divided by 60,000 gives "45分钟前".
				time = dateDistance/(1000*60)+"分钟前";
			}else if(dateDistance<1000*60*60*24){//今天
				time = dateDistance/(1000*60*60)+"小时前";
			}else if(dateDistance < 1000L*60*60*24*30){//一个月以内
				time = dateDistance/(1000*60*60*24)+"天前";
			}else if(dateDistance < D_YEAR){
				SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日");
				time = sdf2.format(date);
			}else{
				SimpleDateFormat sdf3 = new SimpleDateFormat("yy年M月d日");
				time = sdf3.format(date);
			}
		} catch (ParseException e) {
			// On a parse failure the raw addTime string is shown unchanged.
			e.printStackTrace();
		}

		viewHolder.tvTime.setText(time);
		
		viewHolder.tvContent.setText(member.getContent());
		viewHolder.tvName.setText(member.getMemberName());
		mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(member.getUserImg()),
				viewHolder.ivImghead, R.drawable.img_head_default);

		// Only the exact string "true" shows the badge; any other value hides it, which also
		// resets recycled rows.
		if (member.getUnRead().equals("true")) {
			// The badge is shown with no count text.
			viewHolder.tvUnReadCount.setText("");
			viewHolder.layUnreadMsg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.layUnreadMsg.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView ivImghead;
		private TextView tvName;
		private TextView tvUnReadCount;
		private TextView tvContent;
		private TextView tvTime;
		private RelativeLayout layUnreadMsg;
	}

}

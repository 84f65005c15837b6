/*
 * Shows attendance clock-in records, one row per member given as a String array. Index 0 is the
 * avatar URL, 1 the name, 2 the post, 3 the clock time, 4 the address, 5 the Wi-Fi name and 6 a
 * status code. The status code picks which of the time, address and Wi-Fi lines is drawn in a
 * highlight colour instead of the skin font colour. For the no-record code it also replaces the
 * address text. The list is supplied only through setData.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

/**
 *@Description 考勤打卡记录列表适配器
 */
public class WorkAttendInBookListAdapter extends BaseAdapter {
	private Context mContext;
	private List<String[]> mContactList;
	private ImageLoader mImageLoader;

	/**
	 * mContactList stays null until setData is called, so setData must come before getCount is
	 * used.
	 */
	public WorkAttendInBookListAdapter(Context context) {
		mContext = context; 
		mImageLoader = new ImageLoader(context);
	}
	
	/**
	 * Does not notify the ListView; the caller must call notifyDataSetChanged after swapping the
	 * data.
	 */
	public void setData(List<String[]> list){
		mContactList = list;
	}

	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return  (mContactList != null && mContactList.size() > 0)? mContactList.get(position) : null;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_work_attend_in_book_list_item, null);

			childHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			childHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			childHolder.tv_post = (TextView) convertView
					.findViewById(R.id.tv_post);
			childHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			childHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			childHolder.tv_wifi = (TextView) convertView
					.findViewById(R.id.tv_wifi);
			childHolder.v_divider = convertView
					.findViewById(R.id.v_divider);
			
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Each array must hold at least seven entries, because indexes 0 to 6 are read and index 6
		// is compared with equals.
		String[] member = mContactList.get(position);
		childHolder.tv_name.setText(member[1]);

		String post = member[2];
		childHolder.tv_post.setText(post);
		// An empty post hides the post line, and both branches set visibility because rows are
		// recycled.
		if (StringUtil.isStringEmpty(post)) {
			childHolder.tv_post.setVisibility(View.GONE);
		} else {
			childHolder.tv_post.setVisibility(View.VISIBLE);
		}
		String imgUrl = member[0];
		// With no URL the default head image is set directly; otherwise the URL goes to the
		// ImageLoader with the default drawable.
		if (!StringUtil.isStringEmpty(imgUrl)) {
			mImageLoader.DisplayImage(imgUrl,
					childHolder.iv_head , R.drawable.img_head_default);
		} else {
			childHolder.iv_head.setImageResource(R.drawable.img_head_default);
		}
		
		childHolder.tv_time.setText(member[3]);
		// The address is set here before the status check, so the status "1" branch below can
		// overwrite it.
		childHolder.tv_address.setText(member[4]);
		
		// A non-empty name shows as "WIFI : " plus the name. An empty one clears the text so that
		// a recycled row does not keep an older name.
		if (! TextUtils.isEmpty(member[5])){
			childHolder.tv_wifi.setText("WIFI : "+member[5]);
		}else {
			childHolder.tv_wifi.setText("");
		}
		// With 3 rows, only position 2 hides its divider. INVISIBLE keeps the divider's space.
		if (mContactList.size() - 1 == position){
			childHolder.v_divider.setVisibility(View.INVISIBLE);
		}else {
			childHolder.v_divider.setVisibility(View.VISIBLE);
		}
		
		// Every branch sets all three colours, because a recycled row may still carry a highlight
		// from its last status. Status 0 leaves all three lines in the skin colour.
		if(member[6].equals("0")){//正常
			childHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_address.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_wifi.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
		}else if(member[6].equals("1")){//无打卡记录
			childHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_address.setTextColor(Color.rgb(235, 198, 83));
			childHolder.tv_wifi.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_address.setText("无打卡记录");
		}else if(member[6].equals("2")){//未连接考勤wifi
			childHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_address.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_wifi.setTextColor(Color.rgb(235, 198, 83));
		}else if(member[6].equals("5") || member[6].equals("6")){//漏签
			childHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_address.setTextColor(Color.rgb(235, 198, 83));
			childHolder.tv_wifi.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
		}else if(member[6].equals("3") || member[6].equals("4") || member[6].equals("7") || member[6].equals("8")){//迟到,早退
			childHolder.tv_time.setTextColor(Color.rgb(235, 198, 83));
			childHolder.tv_address.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_wifi.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
		}else{
			childHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_address.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
			childHolder.tv_wifi.setTextColor(mContext.getResources().getColor(R.color.skin_font_color_1_white));
		}
		
		return convertView;
	}

	public class ChildHolder {
		ImageView iv_head;
		TextView tv_name, tv_post, tv_time, tv_address ,tv_wifi;
		View v_divider;
	}
}

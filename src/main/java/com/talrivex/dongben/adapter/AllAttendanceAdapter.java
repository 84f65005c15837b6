/*
 * Binds attendance rows, each a String array, into list items showing a head image, a name, an
 * optional post and two text lines taken from indices 4 and 5. The mode passed to the constructor
 * decides how those two lines render. In STATE_UNNORMAL mode an empty pair is replaced by an
 * orange notice, and indices 8 and 9 flag which line turns orange; any other mode just copies the
 * text. Rows are recycled through a ChildHolder kept in the view tag, and head images go through
 * one ImageLoader created per adapter.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AllAttendanceAdapter extends BaseAdapter {
	public static final String STATE_NORMAL = "normal";
	public static final String STATE_UNNORMAL = "unnoraml";

	/**
	 * Compared with equals in getView, so the constructor must not receive null.
	 */
	private String type = STATE_NORMAL;
	private Context mContext;
	private ImageLoader mImageLoader;
	private List<String[]> list = new ArrayList<String[]>();

	public AllAttendanceAdapter(Context ctx, String type) {
		this.mContext = ctx;
		this.type = type;
		mImageLoader = new ImageLoader(ctx);
	}

	/**
	 * Replaces the reference without notifying; the caller must call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void setDataList(List<String[]> data) {
		this.list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_all_attendance, null);
			childHolder.mIvHead = (ImageView) convertView
					.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView) convertView
					.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mTvPost = (TextView) convertView
					.findViewById(R.id.adapter_contact_child_txtpost);
			childHolder.mTvAmount = (TextView) convertView
					.findViewById(R.id.tvDate);
			childHolder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		// Index 0 is never read here; 1 is a relative image path, 2 the name and 3 the post.
		String temp[] = list.get(position);
		childHolder.mTvName.setText(temp[2]);
		String post = temp[3];
		childHolder.mTvPost.setText(post);
		// GONE rather than INVISIBLE, so an empty post takes no space in the row.
		if (StringUtil.isStringEmpty(post)) {
			childHolder.mTvPost.setVisibility(View.GONE);
		} else {
			childHolder.mTvPost.setVisibility(View.VISIBLE);
		}
		if (type.equals(STATE_UNNORMAL)) {
			// Both empty means there is no record, so the first line is removed and the address
			// line carries the orange notice instead.
			if (TextUtils.isEmpty(temp[4]) && TextUtils.isEmpty(temp[5])) {
				childHolder.mTvAmount.setVisibility(View.GONE);
				childHolder.tvAddress.setVisibility(View.VISIBLE);
				childHolder.tvAddress.setText("无签到信息");
				childHolder.tvAddress.setTextColor(mContext.getResources()
						.getColor(R.color.orange));
			} else {
				childHolder.mTvAmount.setVisibility(View.VISIBLE);
				childHolder.tvAddress.setVisibility(View.VISIBLE);
				// Colours are reset to grey before the flags are applied, because a recycled row
				// may still be orange from an earlier bind.
				childHolder.mTvAmount.setTextColor(mContext.getResources()
						.getColor(R.color.text_normal_gray));
				childHolder.tvAddress.setTextColor(mContext.getResources()
						.getColor(R.color.text_normal_gray));

				childHolder.mTvAmount.setText(temp[4]);
				childHolder.tvAddress.setText(temp[5]);
				// A value of "1" at index 8 or 9 turns that line orange. These indices must be
				// non-null whenever index 4 or 5 has text.
				if (temp[8].equals("1")) {
					childHolder.mTvAmount.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
				}
				if (temp[9].equals("1")) {
					childHolder.tvAddress.setTextColor(mContext.getResources()
							.getColor(R.color.orange));
				}
			}
		} else {
			childHolder.mTvAmount.setText(temp[4]);
			childHolder.tvAddress.setText(temp[5]);
		}

		String imgUrl = temp[1];
		if (!StringUtil.isStringEmpty(imgUrl)) {
			// The path is appended to Constants.HOST_URL, with the default head as placeholder; an
			// empty path sets that default directly.
			mImageLoader.DisplayImage(Constants.HOST_URL + imgUrl,
					childHolder.mIvHead, R.drawable.img_head_default);
		} else {
			childHolder.mIvHead.setImageResource(R.drawable.img_head_default);
		}
		return convertView;
	}

	public class ChildHolder {
		ImageView mIvHead;
		TextView mTvName;
		TextView mTvPost;
		TextView mTvAmount;
		TextView tvAddress;
	}

}

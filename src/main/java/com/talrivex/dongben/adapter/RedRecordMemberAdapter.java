/*
 * Lists members from String arrays that hold a name, a post, an amount and an avatar path at
 * indexes 0 to 3. Each bind shows the amount with "元" and hides the post when it is empty. The
 * avatar is loaded through one ImageLoader created with the adapter, and the default head image is
 * used when the array has no path. The last row hides its divider.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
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

public class RedRecordMemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<String[]> list = new ArrayList<String[]>();
	private ImageLoader mImageLoader;

	public RedRecordMemberAdapter(Context context) {
		this.mContext = context;
		// A single ImageLoader per adapter serves every row.
		mImageLoader = new ImageLoader(context);
	}

	public void setDataList(List<String[]> list) {
		this.list = list;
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

		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_red_record_member, null);

			childHolder.mIvHead = (ImageView) convertView.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mTvPost = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtpost);
			childHolder.mTvAmount = (TextView) convertView.findViewById(R.id.tvMoney);
			childHolder.v_divider = convertView.findViewById(R.id.v_divider);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		// Each array needs at least four elements. A shorter one throws
		// ArrayIndexOutOfBoundsException below.
		String[] member = list.get(position);

		// title
		childHolder.mTvName.setText(member[0]);
		String post = member[1];
		childHolder.mTvPost.setText(post);
		// 显示和隐藏
		if (StringUtil.isStringEmpty(post)) {
			childHolder.mTvPost.setVisibility(View.GONE);
		} else {
			childHolder.mTvPost.setVisibility(View.VISIBLE);
		}
		// 金额
		childHolder.mTvAmount.setText(member[2] + "元");
		// 头像
		String imgUrl = member[3];
		// The path is appended to Constants.HOST_URL to form the load URL, and the default head
		// serves as the placeholder.
		if (!StringUtil.isStringEmpty(imgUrl)) {
			mImageLoader.DisplayImage(Constants.HOST_URL + imgUrl, childHolder.mIvHead, R.drawable.img_head_default);
		} else {
			// Setting the default image directly also replaces any avatar left on a recycled row.
			childHolder.mIvHead.setImageResource(R.drawable.img_head_default);
		}
		
		// The divider is hidden on the last row and shown again elsewhere, because recycled views
		// carry their old visibility.
		if(position==this.getCount()-1){
			childHolder.v_divider.setVisibility(View.INVISIBLE);
		}else{
			childHolder.v_divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public class ChildHolder {
		ImageView mIvHead;
		TextView mTvName;
		TextView mTvPost;
		TextView mTvAmount;
		View v_divider;
	}

}

/*
 * Binds a list of Member records to rows that show a name, a phone number, a head image and a
 * divider. The list is held by reference, and setData only swaps that reference, so the caller
 * must call notifyDataSetChanged afterwards. getView reuses rows through a ChildHolder stored as
 * the view tag. The head image is stored as a Base64 string, so it is decoded to bytes and handed
 * to an ImageLoader that was put in setUseByteBmp mode at construction.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;

import java.util.List;

public class BackupMemberListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Member> mContactList;
	private ImageLoader mImageLoader;

	public BackupMemberListAdapter(Context context, List<Member> contactList) {
		mContext = context;
		mContactList = contactList;
		mImageLoader = new ImageLoader(context);
		// This mode is set once, before any row is bound, because every row passes decoded bytes
		// rather than a URL to DisplayImage.
		mImageLoader.setUseByteBmp();
	}

	public void setData(List<Member> contactData) {
		mContactList = contactData;
	}

	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Member getItem(int position) {
		// Returns null only when the list is null or empty; any other out-of-range position still
		// throws from List.get.
		return mContactList != null && mContactList.size() > 0 ? mContactList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int groupPosition, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a holder; recycled rows then skip the findViewById lookups.
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_back_up_member_list_item, null);
			childHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			childHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			childHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			childHolder.v_divider = convertView.findViewById(R.id.v_divider);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		Member childInfo = mContactList.get(groupPosition);
		childHolder.tv_name.setText(childInfo.getName());
		childHolder.tv_phone.setText(childInfo.getPhone());
		// An empty or null imgurl shows the default head; otherwise the string is decoded as
		// Base64 and the default head serves as the placeholder.
		if (!TextUtils.isEmpty(childInfo.getImgurl())) {
			byte[] bt = Base64.decode(childInfo.getImgurl(), Base64.DEFAULT);
			mImageLoader.DisplayImage(bt, childHolder.iv_head,
					R.drawable.img_head_default);
		} else {
			childHolder.iv_head.setImageResource(R.drawable.img_head_default);
		}
		/* 最后一个子条目，分隔线隐藏 */
		if (mContactList.size() - 1 == groupPosition)
			childHolder.v_divider.setVisibility(View.INVISIBLE);
		else
			childHolder.v_divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	public class ChildHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_phone;
		View v_divider;
	}

}

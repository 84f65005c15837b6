/*
 * Shows attendance search results, one row per member, each given as a String array. Index 0 is
 * the avatar URL, 1 the name, 2 the post, and 3 and 4 the normal-day and exception-day counts. The
 * list is supplied only through setData, and the last row hides its divider.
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
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

/**
 *@Description 考勤情况搜索结果适配器
 */
public class WorkAttendFindResultAdapter extends BaseAdapter {
	private Context mContext;
	private List<String[]> mContactList;
	private ImageLoader mImageLoader;

	/**
	 * mContactList stays null until setData is called, so setData must come before getCount is
	 * used.
	 */
	public WorkAttendFindResultAdapter(Context context) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_work_attend_find_result_item, null);

			childHolder.mIvHead = (ImageView) convertView
					.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView) convertView
					.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mTvPost = (TextView) convertView
					.findViewById(R.id.adapter_contact_child_txtpost);
			childHolder.mTvNormalNum = (TextView) convertView
					.findViewById(R.id.tv_normal_num);
			childHolder.mTvExceptionNum = (TextView) convertView
					.findViewById(R.id.tv_exception_num);
			childHolder.dividerView = convertView
					.findViewById(R.id.view_divider_single_contact_list_item);
			
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Each array must hold at least five entries, because indexes 0 to 4 are all read.
		String[] member = mContactList.get(position);
		childHolder.mTvName.setText(member[1]);

		String post = member[2];
		childHolder.mTvPost.setText(post);
		// An empty post hides the post line, and both branches set visibility so that a recycled
		// row does not keep the wrong state.
		if (StringUtil.isStringEmpty(post)) {
			childHolder.mTvPost.setVisibility(View.GONE);
		} else {
			childHolder.mTvPost.setVisibility(View.VISIBLE);
		}
		String imgUrl = member[0];
		// With no URL the default head image is set directly; otherwise the URL goes to the
		// ImageLoader with the default drawable.
		if (!StringUtil.isStringEmpty(imgUrl)) {
			mImageLoader.DisplayImage(imgUrl,
					childHolder.mIvHead , R.drawable.img_head_default);
		} else {
			childHolder.mIvHead.setImageResource(R.drawable.img_head_default);
		}
		
		// The counts are shown as given with a "天" suffix, so "3" becomes "3天".
		childHolder.mTvNormalNum.setText(member[3] + "天");
		childHolder.mTvExceptionNum.setText(member[4] + "天");
		
		// With 3 rows, only position 2 hides its divider. INVISIBLE keeps the divider's space, so
		// row heights stay equal.
		if (mContactList.size() - 1 == position){
			childHolder.dividerView.setVisibility(View.INVISIBLE);
		}else {
			childHolder.dividerView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ChildHolder {
		ImageView mIvHead;
		TextView mTvName, mTvPost, mTvNormalNum, mTvExceptionNum;
		View dividerView;
	}
}

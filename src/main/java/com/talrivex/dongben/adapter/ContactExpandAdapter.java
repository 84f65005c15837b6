/*
 * Backs an expandable contact list: groups of members, each row showing avatar, name, optional
 * post, a dial button and a clock-in state icon. Group headers show the name and a count from
 * getChildrenCount. setContactList swaps the data and redraws, and getAmountMenber totals members
 * across all groups. Views are recycled through holder objects stored in each view's tag.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class ContactExpandAdapter extends BaseExpandableListAdapter {

	private List<Group> mContactList;
	private Context mContext;
	private ImageLoader mImageLoader;

	public ContactExpandAdapter(Context context, List<Group> contactList) {
		this.mContext = context;
		this.mContactList = contactList;
		mImageLoader = new ImageLoader(context);
	}
	
	public void setContactList(List<Group> contactList){
		this.mContactList = contactList;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return mContactList.get(groupPosition).getItemList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_expand_child, null);

			childHolder.mIvHead = (ImageView) convertView.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mTvPost = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtpost);
			childHolder.mIvDial = (ImageView) convertView.findViewById(R.id.adapter_contact_child_dial);
			childHolder.mIvPlayCardState = (ImageView) convertView.findViewById(R.id.adapter_contact_child_play_card_state);

			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		
		// Each field is read fresh from the list by position, so recycled rows are fully rebound.
		String name = ((Member) mContactList.get(groupPosition).getItemList().get(childPosition)).getName();
		childHolder.mTvName.setText(name);
		
		String post = ((Member) mContactList.get(groupPosition).getItemList().get(childPosition)).getPost();
		childHolder.mTvPost.setText(post);
		
		if(StringUtil.isStringEmpty(post)){
			childHolder.mTvPost.setVisibility(View.GONE);
		}else{
			childHolder.mTvPost.setVisibility(View.VISIBLE);
		}
		
		String phone = ((Member) mContactList.get(groupPosition).getItemList().get(childPosition)).getPhone();
		// The number lives in the button's tag, and the listener reads it from there, so the
		// number dialled is the one bound to that button when it is tapped.
		childHolder.mIvDial.setTag(phone);
		childHolder.mIvDial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					String tel = (String)v.getTag();
					// An empty or missing number makes the tap do nothing.
					if(!StringUtil.isStringEmpty(tel)){
						// The direct-call action is tried first. If it throws SecurityException,
						// for example when the call permission is not granted, the code falls back
						// to ACTION_DIAL with the same tel: URI, which opens the dialer with the
						// number filled in.
						Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + tel));
						try {
							mContext.startActivity(intent);
						} catch (SecurityException e) {
							mContext.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
					}
			}
		});
		
		
		
		String imgUrl = ((Member) mContactList.get(groupPosition).getItemList().get(childPosition)).getImgurl();
		// An empty URL sets the default head directly so recycled rows drop the previous avatar.
		if(!StringUtil.isStringEmpty(imgUrl)){
			mImageLoader.DisplayImage(imgUrl, childHolder.mIvHead, R.drawable.img_head_default);
		}else{
			childHolder.mIvHead.setImageResource(R.drawable.img_head_default);
		}
		
		String playCardState = ((Member) mContactList.get(groupPosition).getItemList().get(childPosition)).getPlayCardState();
		// "1" shows the normal-state icon and "3" the abnormal one. Every other value hides the
		// icon, and it is shown again whenever a row is rebound with 1 or 3.
		if(playCardState.equals("1")){//正常
			childHolder.mIvPlayCardState.setImageResource(R.drawable.img_play_card_state);
			childHolder.mIvPlayCardState.setVisibility(View.VISIBLE);
		}else if(playCardState.equals("3")){//异常
			childHolder.mIvPlayCardState.setImageResource(R.drawable.img_play_card_state_not_normal);
			childHolder.mIvPlayCardState.setVisibility(View.VISIBLE);
		}else{//其他状态隐藏
		
			childHolder.mIvPlayCardState.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the outer list or the group's item list is null, instead of calling size
		// on it.
		return mContactList != null && mContactList.get(groupPosition).getItemList() != null?mContactList.get(groupPosition).getItemList().size():0;
	}

	@Override
	public Group getGroup(int groupPosition) {
		return mContactList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mContactList.size();
	}
	
	/**
	 * Adds up the item-list sizes across all groups; groups of 3 and 5 members give 8.
	 */
	public int getAmountMenber(){
		int sum = 0;
		int amountGroup = getGroupCount();
		for(int i=0;i<amountGroup;i++){
			sum += getGroup(i).getItemList().size();
		}
		return sum;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_contact_expand_group, null);
			groupHolder.linear_back = (RelativeLayout) convertView
					.findViewById(R.id.adapter_contact_group_linear);
			groupHolder.image_arrow = (ImageView) convertView
					.findViewById(R.id.adapter_contact_group_arrow);
			groupHolder.txt_groupName = (TextView) convertView
					.findViewById(R.id.adapter_contact_group_name);
			groupHolder.txt_groupNum = (TextView) convertView
					.findViewById(R.id.adapter_contact_group_num);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.txt_groupName.setText(mContactList.get(groupPosition).getName());
		// Uses getChildrenCount, so a group with a null item list shows "0人".
		groupHolder.txt_groupNum.setText(getChildrenCount(groupPosition) + "人");

		// Expanded headers turn gray with a down arrow; collapsed ones turn white with a right
		// arrow.
		if (isExpanded)// 展开
		{
			groupHolder.linear_back.setBackgroundResource(R.color.app_background_gray);
			groupHolder.image_arrow
					.setImageResource(R.drawable.img_down_arrow);
		} else// 关闭
		{
			groupHolder.linear_back.setBackgroundResource(R.color.white);
			groupHolder.image_arrow
					.setImageResource(R.drawable.img_right_arrow);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Group header view cache, set once at inflation.
	 */
	public class GroupHolder {
		RelativeLayout linear_back;
		ImageView image_arrow;
		TextView txt_groupName;
		TextView txt_groupNum;
	}

	/**
	 * Child row view cache, set once at inflation.
	 */
	public class ChildHolder {
		ImageView mIvHead;
		TextView mTvName;
		TextView mTvPost;
		ImageView mIvDial;
		ImageView mIvPlayCardState;
	}

}

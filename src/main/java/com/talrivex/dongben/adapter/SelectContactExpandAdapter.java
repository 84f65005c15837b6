/*
 * Shows contact groups as expandable rows with their members as children, each with a checkbox.
 * Checked state lives in the Group and Member objects, and views are always re-bound from them. A
 * group's checkbox flips the whole group through changeChecked and redraws. Every group redraw
 * tells the listener whether every group is checked. setAllCheck and setItemCheck change the model
 * without redrawing, so the caller must call notifyDataSetChanged afterwards.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class SelectContactExpandAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference, so changes made by the check methods are visible to the caller's list and
	 * the reverse.
	 */
	private List<Group> mContactList;
	private Context context;
	private ImageLoader imageLoader;
	private ISelectContactExpandListener mListener = null;
	
	public SelectContactExpandAdapter(Context context,
			List<Group> mContactList) {
		this.context = context;
		this.mContactList = mContactList;
		imageLoader = new ImageLoader(context);
	}
	
	public void setListener(ISelectContactExpandListener listener){
		this.mListener = listener;
	}

	public void setContactList(List<Group> mContactList) {
		this.mContactList = mContactList;
		// Redraw after swapping lists, which also re-runs the all-checked report.
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads the item list directly, so it must not be null for any position the list view asks
		// about.
		return mContactList.get(groupPosition).getItemList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_select_contact_expand_child, null);
			childHolder.mIvHead = (ImageView) convertView
					.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView) convertView
					.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mTvPost = (TextView) convertView
					.findViewById(R.id.adapter_contact_child_txtpost);

			childHolder.mCbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_select_self);

			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		childHolder.mTvName.setText(mContactList.get(groupPosition)
				.getItemList().get(childPosition).getName());
		String post = mContactList.get(groupPosition).getItemList()
				.get(childPosition).getPost();
		childHolder.mTvPost.setText(post);
		// Bound from the model on every call, so a recycled row never keeps a previous member's
		// tick; toggling a member goes through setItemCheck, as this checkbox has no listener.
		childHolder.mCbSelect
				.setChecked(mContactList.get(groupPosition).getItemList()
						.get(childPosition).isChecked());
		String imgUrl = mContactList.get(groupPosition).getItemList()
				.get(childPosition).getImgurl();
		// An empty URL sets the default head at once; otherwise the loader is given it as the
		// placeholder.
		if (!StringUtil.isStringEmpty(imgUrl)) {
			imageLoader.DisplayImage(imgUrl, childHolder.mIvHead,
					R.drawable.img_head_default);
		} else {
			childHolder.mIvHead.setImageResource(R.drawable.img_head_default);
		}
		// Visibility is set both ways because the row view may be recycled from a member that had
		// a post.
		if(StringUtil.isStringEmpty(post)){
			childHolder.mTvPost.setVisibility(View.GONE);
		}else{
			childHolder.mTvPost.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives 0 when the group list or a group's item list is null, e.g. a group with a null
		// item list shows no children.
		return (mContactList != null && mContactList.get(groupPosition)
				.getItemList() != null) ? mContactList.get(groupPosition)
				.getItemList().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mContactList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Reads size directly, so the list given to the constructor or setContactList must be
		// non-null.
		return mContactList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_select_contact_expand_group, null);

			groupHolder.linear_back = (RelativeLayout) convertView
					.findViewById(R.id.adapter_contact_group_linear);
			groupHolder.image_arrow = (ImageView) convertView
					.findViewById(R.id.adapter_contact_group_arrow);
			groupHolder.txt_groupName = (TextView) convertView
					.findViewById(R.id.adapter_contact_group_name);

			groupHolder.mCbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_select_all);

			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		groupHolder.txt_groupName.setText(mContactList.get(groupPosition)
				.getName());
		// A new listener is attached on each bind, capturing groupPosition, so a recycled group
		// view toggles the group it currently shows.
		groupHolder.mCbSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean flag = mContactList.get(groupPosition).isChecked();
				mContactList.get(groupPosition).changeChecked(!flag);
				notifyDataSetChanged();
			}
		});
		// Set after the listener is attached; setChecked does not fire an OnClickListener, so
		// binding never toggles the model.
		groupHolder.mCbSelect.setChecked(mContactList.get(groupPosition)
				.isChecked());
		if (isExpanded) {
			groupHolder.linear_back.setBackgroundResource(R.color.app_background_gray);
			groupHolder.image_arrow.setImageResource(R.drawable.img_down_arrow);
		} else {
			groupHolder.linear_back.setBackgroundResource(R.color.white);
			groupHolder.image_arrow
					.setImageResource(R.drawable.img_right_arrow);
		}
		// Recomputed on every group redraw: true only if every group is checked, and an empty
		// group list also gives true.
		if(mListener!=null){
			boolean isAllCheck=true;
			for(Group group : mContactList) {
				if(!group.isChecked()){
					isAllCheck=false;
					break;
				}
			}
			mListener.updateAllCheck(isAllCheck);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class GroupHolder {
		ImageView image_arrow;
		RelativeLayout linear_back;
		TextView txt_groupName;
		CheckBox mCbSelect;
	}

	public class ChildHolder {
		ImageView mIvHead;
		TextView mTvName;
		TextView mTvPost;
		CheckBox mCbSelect;
	}

	public interface ISelectContactExpandListener {
		public void updateAllCheck(boolean isAllCheck);
	}

	/**
	 * Sets every group via changeChecked without redrawing.
	 */
	public void setAllCheck(boolean isChecked) {
		if (mContactList != null) {
			for(Group group:mContactList){
				group.changeChecked(isChecked);
			}
		}
	}
	
	/**
	 * Flips one member's flag without redrawing; positions must be valid for the current list.
	 */
	public void setItemCheck(int groupPosition,int childPosition) {
		if (mContactList != null) {
			boolean flag = mContactList.get(groupPosition).getItemList()
					.get(childPosition).isChecked();
			mContactList.get(groupPosition).getItemList()
			.get(childPosition).changeChecked(!flag);
		}
	}
}

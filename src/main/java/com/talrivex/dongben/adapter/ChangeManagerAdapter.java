/*
 * Backs an expandable list of groups whose children are members, each shown with name, post,
 * avatar and a checkbox. Selection is kept on the Member objects themselves. clearMap resets every
 * flag, changeMap sets one by group and child index, and getChildView copies the flag into the
 * checkbox on each bind. Group headers show their name and member count and switch background and
 * arrow when expanded.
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

import java.util.HashMap;
import java.util.List;

public class ChangeManagerAdapter extends BaseExpandableListAdapter{

	private List<Group> departList;
	private Context context;
	private HashMap<Integer, Boolean> map;
	private ImageLoader imageLoader;
	
	public ChangeManagerAdapter(Context context, List<Group> departList){
		this.departList = departList;
		this.context = context;
		imageLoader = new ImageLoader(context);
		// Resets every member's checked flag at construction, so selections left on these same
		// Member objects elsewhere do not show up here.
		clearMap();
	}
	
	
	
	/**
	 * Replaces the data and redraws. The new list's checked flags are kept as they are; clearMap
	 * is not called.
	 */
	public void setList(List<Group> departList){
		this.departList = departList; 
		notifyDataSetChanged();
	}
	
	/**
	 * Walks every group and every child, casting each item to Member. It needs departList and each
	 * item list to be non-null. It does not call notifyDataSetChanged.
	 */
	public void clearMap(){
		for(int i=0;i<departList.size();i++){
			for(int j=0;j<departList.get(i).getItemList().size();j++){
				((Member) departList.get(i).getItemList().get(j)).setChecked(false);
			}
		}
	}
	

	/**
	 * i is the group index and j the child index within that group. There is no notify here, so
	 * the checkbox shows the new state only when the row is next bound.
	 */
	public void changeMap(int i, int j, boolean isCheck){
		((Member) departList.get(i).getItemList().get(j)).setChecked(isCheck);
	}

	
	public HashMap<Integer, Boolean> getMap(){
		return map;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return departList.get(groupPosition).getItemList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if(convertView == null){
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_changemanager_child, null);
			childHolder.txt_itemName = (TextView) convertView.findViewById(R.id.adapter_changemanager_child_txtname);
			childHolder.txt_itemPost = (TextView) convertView.findViewById(R.id.adapter_changemanager_child_txtpost);
			childHolder.image_imgHead = (ImageView) convertView.findViewById(R.id.adapter_changemanager_child_imghead);
			childHolder.check_itemCheck = (CheckBox) convertView.findViewById(R.id.adapter_changemanager_child_check);
			convertView.setTag(childHolder);
		}else{
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		// Every child access goes through departList by group and child position, so the row
		// always reflects the current list after setList.
		childHolder.txt_itemName.setText(((Member) departList.get(groupPosition).getItemList().get(childPosition)).getName());
		childHolder.txt_itemPost.setText(((Member) departList.get(groupPosition).getItemList().get(childPosition)).getPost());
		
		// An empty URL sets the default head directly, so a recycled row does not keep the
		// previous member's avatar.
		if(!StringUtil.isStringEmpty(((Member) departList.get(groupPosition).getItemList().get(childPosition)).getImgurl())){
			imageLoader.DisplayImage(((Member) departList.get(groupPosition).getItemList().get(childPosition)).getImgurl(), childHolder.image_imgHead, R.drawable.img_head_default);

		}else{
			childHolder.image_imgHead.setImageResource(R.drawable.img_head_default);
		}

		
		// Set on every bind from the model so a recycled row never shows another member's check
		// state.
		childHolder.check_itemCheck.setChecked(((Member) departList.get(groupPosition).getItemList().get(childPosition)).isChecked());
		
		
		// Hides the post line when empty so the name is not followed by a blank line.
		if(StringUtil.isStringEmpty(((Member) departList.get(groupPosition).getItemList().get(childPosition)).getPost())){
			childHolder.txt_itemPost.setVisibility(View.GONE);
		}else{
			childHolder.txt_itemPost.setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return departList.get(groupPosition).getItemList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return departList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return departList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if(convertView == null){
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_changemanager_group, null);
			groupHolder.relative_back = (RelativeLayout) convertView.findViewById(R.id.adapter_changemanager_group_relative);
			groupHolder.image_arrow = (ImageView) convertView.findViewById(R.id.adapter_changemanager_group_arrow);
			groupHolder.txt_groupName = (TextView) convertView.findViewById(R.id.adapter_changemanager_group_name);
			groupHolder.txt_groupCount = (TextView) convertView.findViewById(R.id.adapter_changemanager_group_count);
			convertView.setTag(groupHolder);
		}else{
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// Expanded headers get a gray background and a down arrow; collapsed ones get white and a
		// right arrow.
		if (isExpanded)// 展开
		{
			groupHolder.relative_back.setBackgroundResource(R.color.app_background_gray);
			groupHolder.image_arrow.setImageResource(R.drawable.img_down_arrow);
		} else// 关闭
		{
			groupHolder.relative_back.setBackgroundResource(R.color.white);
			groupHolder.image_arrow.setImageResource(R.drawable.img_right_arrow);
		}
		groupHolder.txt_groupName.setText(departList.get(groupPosition).getName());
		// The count is the group's item-list size followed by "人"; for example, 4 members show
		// "4人".
		groupHolder.txt_groupCount.setText(departList.get(groupPosition).getItemList().size()+"人");

		return convertView;
	}

	/**
	 * Ids are plain positions, so they are not reported as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
	
	/**
	 * Header view cache, filled once per inflated header.
	 */
	public class GroupHolder{
		RelativeLayout relative_back;
		ImageView image_arrow;
		TextView txt_groupName;
		TextView txt_groupCount;
	}
	/**
	 * Child row view cache, filled once per inflated row.
	 */
	public class ChildHolder{
		TextView txt_itemName;
		TextView txt_itemPost;
		ImageView image_imgHead;
		CheckBox check_itemCheck;
	}

}

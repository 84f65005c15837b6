/*
 * Lists Group entries for editing. Each row shows a name and a delete icon, except a row whose id
 * equals GroupManageActivity.ADD_GROUP_VIEW_ID, which shows an add icon with no click action. The
 * adapter is its own click listener: getView stores the row position in the delete icon's tag, and
 * onClick hands it to IGroupManageAdapterListener.deleteGroup. setList replaces the data and
 * notifies the list.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.GroupManageActivity;
import com.talrivex.dongben.entity.Group;

import java.util.List;

public class GroupManageAdapter extends BaseAdapter implements OnClickListener {
	private Context context;
	private List<Group> mList;
	private IGroupManageAdapterListener mListener = null;
	public GroupManageAdapter(Context context,List<Group> list,IGroupManageAdapterListener listener) {
		this.context = context;
		this.mList=list;
		this.mListener=listener;
	}

	public void setList(List<Group> list){
		this.mList= list;
		// Notifying here means callers need no separate refresh after replacing the list.
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHodler myHodler= null;
		if(convertView == null){
			myHodler = new MyHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_group_edit, null);
			myHodler.mIvDelete= (ImageView) convertView.findViewById(R.id.iv_delete_group);
			myHodler.mTvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			myHodler.v_listview_divider = convertView.findViewById(R.id.v_listview_divider);
			convertView.setTag(myHodler);
		}else{
			myHodler = (MyHodler) convertView.getTag();
		}
		// getId must be non-null for every group, because equals is called on it.
		if (mList.get(position).getId().equals(GroupManageActivity.ADD_GROUP_VIEW_ID)) {
			myHodler.mIvDelete.setVisibility(View.VISIBLE);
			myHodler.mIvDelete.setImageResource(R.drawable.img_add_contact);
			// The listener is cleared and clicks disabled because a recycled row may still carry
			// the delete listener from an earlier bind.
			myHodler.mIvDelete.setOnClickListener(null);
			myHodler.mIvDelete.setClickable(false);
			myHodler.mTvGroupName.setText(mList.get(position).getName());
		} else {
			myHodler.mIvDelete.setTag(position);
			myHodler.mTvGroupName.setTag(position);
			myHodler.mIvDelete.setOnClickListener(this);
			myHodler.mTvGroupName.setText(mList.get(position).getName());
			myHodler.mIvDelete.setImageResource(R.drawable.img_delete_contact);
			// System groups get INVISIBLE rather than GONE, so the icon's space stays in the
			// layout while it cannot be seen or tapped.
			if (mList.get(position).isSystem()) {
				myHodler.mIvDelete.setVisibility(View.INVISIBLE);
			} else {
				myHodler.mIvDelete.setVisibility(View.VISIBLE);
			}
		}
		// The divider is hidden only under the last row.
		if (position == getCount()-1) {
			myHodler.v_listview_divider.setVisibility(View.INVISIBLE);
		} else {
			myHodler.v_listview_divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class MyHodler {
		public TextView mTvGroupName;
		public ImageView mIvDelete;
		public  View v_listview_divider;
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_delete_group:
			if (v.getTag() != null) {
				// The tag is the Integer position set in getView, so it is an index into the
				// current list.
				int index = (Integer) v.getTag();
				if (mListener != null) {
					mListener.deleteGroup(index);
				}
			}
			break;
		}
	}

	public interface IGroupManageAdapterListener {
		public void editGroup(int index);
		public void deleteGroup(int index);
	}
}

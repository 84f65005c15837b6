/*
 * Shows the members a user has checked as a list, with a delete button on each row. Tapping delete
 * unchecks the member at once, shrinks the row away, and only then removes it from the backing
 * list, refreshes the list and reports the removed index through the IImportDisplayCheckedAdapter
 * callback. The backing list is the caller's own, so removals here change it for the caller too.
 * getPositionForSection finds the first row for an index letter.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class ImportDisplayCheckedAdapter extends BaseAdapter{
private Context context;
	
	private List<Member> mList;
	
	private IImportDisplayCheckedAdapter mListener = null;
	
	public ImportDisplayCheckedAdapter(Context context, List<Member> mlist,
			IImportDisplayCheckedAdapter listener) {
		this.context = context;
		this.mList = mlist;
		mListener = listener;
	}

	public void setList(List<Member> list) {
		this.mList = list;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_import_display_checked_child, null);

			childHolder.mIvHead = (ImageView)convertView.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView)convertView.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mIvDelete = (ImageView)convertView.findViewById(R.id.adapter_delete);
			
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		childHolder.mTvName.setText(mList.get(position).getName());
		// The row position is stored on the delete button so the one shared click listener can
		// tell which member was tapped; it is rewritten on every bind because rows are recycled.
		childHolder.mIvDelete.setTag(position);
		childHolder.mIvDelete.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.adapter_delete:
				if(mListener != null && v.getTag() != null) {
					// The position is read from the tag before any change to the list, so it still
					// matches the row the user saw.
					final int position = (Integer)v.getTag();					
					// The member is unchecked at once, but it leaves the backing list and the
					// ListView is refreshed only after the shrink animation ends.
					final Member member = mList.get(position);
					member.setChecked(false);
					
					// Scales the whole row from full size to zero around its centre over 300 ms;
					// the member stays in the list until onAnimationEnd.
					ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					sa.setDuration(300);
					sa.setAnimationListener(new SimpleAnimationListener() {
						
						@Override
						public void onAnimationEnd(Animation animation) {
							removeMember(member);
						}
					});
					// With no parent view to animate, the member is removed at once.
					if(v.getParent() != null) {
						((View)v.getParent()).clearAnimation();
						((View)v.getParent()).startAnimation(sa);
					}else {
						removeMember(member);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Matches by reference rather than equals, so only that exact object is removed. If the delete
	 * button is tapped twice, the second removal finds no match and does nothing. The index passed
	 * to delete is the position the member held before it was removed.
	 */
	private void removeMember(Member member) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) == member) {
				mList.remove(i);
				notifyDataSetChanged();
				// mListener is known to be non-null here, because removeMember is only reached
				// from the click branch that checked it.
				mListener.delete(i);
				return;
			}
		}
	}
	
	/**
	 * Flips the checked flag without notifyDataSetChanged, so the caller must refresh the list if
	 * the change should show.
	 */
	public void setItemCheck(int position){
		if (mList != null) {
			boolean flag = mList.get(position).isChecked();
			mList.get(position).setChecked(!flag);
		}
	}
	
	public class ChildHolder {
		ImageView mIvHead;
		TextView mTvName;
		ImageView mIvDelete;
	}
	
	
	public interface IImportDisplayCheckedAdapter{
		/**
		 * 删除按钮回调接口
		 * @param deletePosition 要删除项的索引
		 */
		public void delete(int deletePosition);
	}
	
	/**
	 * Returns the first row whose abbr starts with the given letter, ignoring case, or -1 if there
	 * is none; rows with an empty abbr are skipped. For example, "z" matches a row whose abbr is
	 * "ZS".
	 */
	public int getPositionForSection(String pinYinHead) {
		int totalCount = getCount();
		for (int i = 0; i < totalCount; i++) {
			String sortStr = mList.get(i).getAbbr();
			if (!StringUtil.isStringEmpty(sortStr)) {
				String str = sortStr.substring(0, 1);
				if (pinYinHead.equalsIgnoreCase(str))
					return i;
			}
		}
		return -1;
	}
}

/*
 * Lists Member entries for import, grouped by the first letter of getAbbr(), with a header letter
 * on the first row of each letter and an add action on unchecked rows. Clicking add passes the row
 * position and the horizontal centre of the row's head image, in window coordinates, to
 * IImportContactsAdapter.updateCheck. The adapter does not change the checked flag on that click;
 * setItemCheck and setAllCheck change Member flags without notifying, so the caller has to
 * refresh. getPositionForSection maps a letter to the first row whose abbreviation starts with it.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class ImportContactsAdapter extends BaseAdapter {
	private Context context;
	private List<Member> mList;
	private IImportContactsAdapter mListener = null;

	public ImportContactsAdapter(Context context,List<Member> list, IImportContactsAdapter listener) {
		this.context = context;
		this.mList = list;
		this.mListener = listener;
	}

	public void setList(List<Member> list) {
		this.mList = list;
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
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_import_contact_child, null);
			childHolder.mIvHead = (ImageView) convertView.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mTvPost = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtpost);
			childHolder.mTvSelect = (TextView) convertView.findViewById(R.id.cb_select_self);
			childHolder.mTvFirst = (TextView) convertView.findViewById(R.id.adapter_contact_child_first_txt);
			childHolder.dividerView=convertView.findViewById(R.id.view_divider_import_contact_list_item);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		childHolder.mTvName.setText(mList.get(position).getName());
		childHolder.mTvPost.setVisibility(View.GONE);
		
		// The tag carries both the position and the head ImageView, and the click listener reads
		// them back by index 0 and 1.
		Object tagSelect[] = {position,childHolder.mIvHead};
		childHolder.mTvSelect.setTag(tagSelect);
		
		boolean isChecked=mList.get(position).isChecked();
		// Checked rows show a grey "已添加" with no listener, so they cannot be added twice;
		// unchecked rows show a green "添加" wired to mOnClickListener.
		if (isChecked) {
			childHolder.mTvSelect.setText("已添加");
			childHolder.mTvSelect.setTextColor(Color.rgb(200, 200, 200));
			childHolder.mTvSelect.setTextSize(15);
			childHolder.mTvSelect.setOnClickListener(null);
		} else {
			childHolder.mTvSelect.setText("添加");
			childHolder.mTvSelect.setTextColor(context.getResources()
					.getColor(R.color.common_green_color));
			childHolder.mTvSelect.setTextSize(15);
			childHolder.mTvSelect.setOnClickListener(mOnClickListener);
		}
		
		// getAbbr must be non-empty here, because substring(0, 1) throws on an empty string.
		// Example: abbreviations "ab", "ac", "bd" show header "A" on row 0, no header on row 1 and
		// "B" on row 2.
		String str = mList.get(position).getAbbr().substring(0, 1).toUpperCase();
		if (position > 0) {
			if (mList.get(position - 1).getAbbr().substring(0, 1)
					.equalsIgnoreCase(str)) {
				childHolder.mTvFirst.setVisibility(View.GONE);
			} else {
				childHolder.mTvFirst.setText(str);
				childHolder.mTvFirst.setVisibility(View.VISIBLE);
			}
		} else {
			childHolder.mTvFirst.setText(str);
			childHolder.mTvFirst.setVisibility(View.VISIBLE);
		}
		
		// The divider is shown only when the next row has the same letter; for "ab", "ac", "bd" it
		// is visible under row 0 and hidden under rows 1 and 2.
		if (position + 1 < getCount()) {
			if (mList.get(position + 1).getAbbr().substring(0, 1)
					.equalsIgnoreCase(str)) {
				childHolder.dividerView.setVisibility(View.VISIBLE);
			} else {
				childHolder.dividerView.setVisibility(View.INVISIBLE);
			}
		} else {
			childHolder.dividerView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cb_select_self:
				if (mListener != null && v.getTag() != null) {
			        Object[] data = (Object[]) v.getTag();
					int position = (Integer) data[0];
					View headView = (View) data[1];
					// getLocationInWindow yields the image's top-left corner; adding half the
					// width moves x to the horizontal centre while y stays at the top edge.
					int[] start_location = new int[2];
					headView.getLocationInWindow(start_location);// 获取在当前窗口内的绝对坐标
					int width = headView.getWidth();
					start_location[0] +=width/2;
					
					mListener.updateCheck(position,start_location);
				}
				break;
			}
		}
	};

	/**
	 * 设置item项的多选框状态
	 */
	public void setItemCheck(int i) {
		// Flips the flag for row i and does not redraw; i must be a valid index.
		if (mList != null) {
			boolean flag = mList.get(i).isChecked();
			mList.get(i).setChecked(!flag);
		}
	}

	/**
	 * Checks or unchecks every row, without notifying.
	 */
	public void setAllCheck(boolean isAllCheck) {
		// Unlike setItemCheck, the list is not null-checked here.
		for (Member member : mList) {
			member.setChecked(isAllCheck);
		}
	}

	/**
	 * 代表每个项上要显示的控件
	 */
	public class ChildHolder {
		ImageView mIvHead;// 头像
		TextView mTvName;// 姓名
		TextView mTvPost;// 职位
		TextView mTvSelect;// 选中与否
		TextView mTvFirst;// 首字母
		View dividerView;
	}

	/**
	 * Scans in list order and returns the first row whose abbreviation starts with str, ignoring
	 * case, and skips empty abbreviations; returns -1 when no row matches. With "ab", "ac", "bd",
	 * asking for "b" returns 2.
	 */
	public int getPositionForSection(String str) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			String sortStr = mList.get(i).getAbbr();
			if (StringUtil.isStringEmpty(sortStr)) {
				continue;
			}
			String firstChar = sortStr.substring(0, 1);
			if (str.equalsIgnoreCase(firstChar)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 用来代表item项上的一些控件的动作
	 */
	public interface IImportContactsAdapter {
		/**
		 * 更新item选中与非选中状态
		 */
		public void updateCheck(int index, int[] imgHead_location);
	}

}

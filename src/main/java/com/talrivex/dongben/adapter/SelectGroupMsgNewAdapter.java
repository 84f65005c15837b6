/*
 * Shows a selectable list of Book, Group or Member entities. Each row has a title and a checkbox
 * image that reflects the item's order number as a selection state: 0 unselected, 1 partly
 * selected, 2 selected. Tapping the checkbox area writes the toggled state back onto the entity
 * and refreshes the list. It then reports the new state, an id, the name and one extra string to
 * the registered checkBoxClickListener. A Book tap also resets every other item to 0; Group and
 * Member taps change only the tapped item. Member rows also show an avatar and an optional post.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class SelectGroupMsgNewAdapter<T> extends BaseAdapter {
	private List<T> list;
	private Context context;
	private ImageLoader mImageLoader;

	public checkBoxClickListener getOnBoxClickListener() {
		return onBoxClickListener;
	}

	public void setOnBoxClickListener(checkBoxClickListener onBoxClickListener) {
		this.onBoxClickListener = onBoxClickListener;
	}

	/**
	 * Optional. Every click handler checks it for null before calling it.
	 */
	private checkBoxClickListener onBoxClickListener;

	public SelectGroupMsgNewAdapter(Context context, List<T> mDataList) {
		this.list = mDataList;
		this.context = context;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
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
		final Holder h;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.custom_send_select_box, null);
			h = new Holder();
			h.tv_title = (TextView) convertView
					.findViewById(R.id.custom_rl_tc_left_text);
			h.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
			h.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
			h.layCheckbox = (LinearLayout) convertView
					.findViewById(R.id.layCheckbox);
			h.ivImghead = (ImageView) convertView.findViewById(R.id.ivImghead);
			h.tvPost = (TextView) convertView.findViewById(R.id.tvPost);
			h.v_divider=convertView
					.findViewById(R.id.v_divider);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// The branch is chosen by the item's runtime type. An item of any other type leaves the
		// row as it was last bound.
		if (list.get(position) instanceof Book) {
			final Book reason = (Book) list.get(position);
			h.tv_title.setText(reason.getName());
			// Book stores its state as an int. The "more" arrow shows unless the state is 2, and a
			// value outside 0 to 2 leaves the arrow and the checkbox image unchanged.
			int state = reason.getOrderNum();
			if (state == 0) {
				h.ivMore.setVisibility(View.VISIBLE);
				h.ivSelect.setImageResource(R.drawable.no_selected_checkbox);
			} else if (state == 1) {
				h.ivMore.setVisibility(View.VISIBLE);
				h.ivSelect.setImageResource(R.drawable.part_selected_checkbox);
			} else if (state == 2) {
				h.ivMore.setVisibility(View.GONE);
				h.ivSelect.setImageResource(R.drawable.selected_checkbox);
			}

			// The click handler finds its item through the position stored in this tag, which each
			// bind overwrites with the row's current position.
			h.layCheckbox.setTag(position);
			h.layCheckbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					Book dataItem = (Book) list.get(index);
					int state = dataItem.getOrderNum();
					// The loop casts every element to Book, so this branch expects a list made
					// only of Books. Every other item is set to 0, and the tapped item toggles: 2
					// becomes 0, while 0 or 1 becomes 2. For example, states [1,0,2] become
					// [2,0,0] after a tap on index 0.
					for (int i = 0; i < list.size(); i++) {
						if (index == i) {

							if (state == 2) {
								state = 0;

							} else {
								state = 2;

							}
							((Book) list.get(index)).setOrderNum(state);

						} else {
							((Book) list.get(i)).setOrderNum(0);
						}
					}
					// The entities are updated before the listener runs. The listener receives the
					// new state with the Book's id, name and getIsModify value.
					notifyDataSetChanged();
					if (getOnBoxClickListener() != null) {
						getOnBoxClickListener().onClick(state,
								dataItem.getId(), dataItem.getName(),
								dataItem.getIsModify());
					}

				}
			});

		} else if (list.get(position) instanceof Group) {
			final Group reason = (Group) list.get(position);
			h.tv_title.setText(reason.getName());
			// Group and Member store the state as a string and it is parsed with Integer.valueOf.
			// A non-numeric value throws NumberFormatException during the bind.
			int state = Integer.valueOf(reason.getOrdernum());
			if (state == 0) {
				h.ivMore.setVisibility(View.VISIBLE);
				h.ivSelect.setImageResource(R.drawable.no_selected_checkbox);
			} else if (state == 1) {
				h.ivMore.setVisibility(View.VISIBLE);
				h.ivSelect.setImageResource(R.drawable.part_selected_checkbox);
			} else if (state == 2) {
				h.ivMore.setVisibility(View.GONE);
				h.ivSelect.setImageResource(R.drawable.selected_checkbox);
			}

			h.layCheckbox.setTag(position);
			h.layCheckbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					Group dataItem = (Group) list.get(index);
					// Only the tapped Group changes. The toggled state is stored back as a string,
					// and the listener receives the Group's id, name and getXgPushTag value.
					int state = Integer.valueOf(dataItem.getOrdernum());
					if (state == 2) {
						state = 0;

					} else {
						state = 2;

					}
					((Group) list.get(index)).setOrdernum(state + "");
					notifyDataSetChanged();
					if (getOnBoxClickListener() != null) {
						getOnBoxClickListener().onClick(state,
								dataItem.getId(), dataItem.getName(),
								dataItem.getXgPushTag());
					}

				}
			});
		} else if (list.get(position) instanceof Member) {
			final Member reason = (Member) list.get(position);
			h.tv_title.setText(reason.getName());
			int state = Integer.valueOf(reason.getOrdernum());
			// Members use only states 0 and 2. Any other value keeps the previous checkbox image,
			// and ivMore is not touched in this branch.
			if (state == 0) {
				h.ivSelect.setImageResource(R.drawable.no_selected_checkbox);
			} else if (state == 2) {
				h.ivSelect.setImageResource(R.drawable.selected_checkbox);
			}

			h.layCheckbox.setTag(position);
			h.layCheckbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					Member dataItem = (Member) list.get(index);
					int state = Integer.valueOf(dataItem.getOrdernum());
					if (state == 2) {
						state = 0;

					} else {
						state = 2;

					}
					((Member) list.get(index)).setOrdernum(state + "");
					notifyDataSetChanged();
					if (getOnBoxClickListener() != null) {
						// The listener receives the relation id of the Member bound to this row
						// instead of getId, together with an empty fourth argument.
						getOnBoxClickListener()
								.onClick(state, reason.getRelationId(),
										dataItem.getName(), "");
					}

				}
			});
			// Only the Member branch sets the avatar and post views.
			h.ivImghead.setVisibility(View.VISIBLE);
			String imgUrl = reason.getImgurl();
			// An empty image path shows the default head directly. Otherwise formatThumbImgUrl
			// builds the URL that the ImageLoader fetches.
			if (!StringUtil.isStringEmpty(imgUrl)) {
				mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(imgUrl),
						h.ivImghead, R.drawable.img_head_default);
			} else {
				h.ivImghead.setImageResource(R.drawable.img_head_default);
			}
			if (!TextUtils.isEmpty(reason.getPost())) {// 职务
				h.tvPost.setVisibility(View.VISIBLE);
				h.tvPost.setText(reason.getPost());
			} else {
				h.tvPost.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Receives the new state, which the handlers above only ever set to 0 or 2, then an id, the
	 * item's name, and an extra string whose content depends on the item type.
	 */
	public interface checkBoxClickListener {
		public void onClick(int isCheck, String id, String position,
				String xgId);
	}

	class Holder {
		private TextView tv_title, tvPost;
		private ImageView ivSelect, ivMore, ivImghead;
		private LinearLayout layCheckbox;
		private View v_divider;
	}
}

/*
 * One generic adapter serves both groups and members. getView branches on each item's runtime type
 * to fill the title, arrow, avatar and post line. It draws the box from the item's own checked
 * flag, so the state lives on the caller's items and survives redraws. The box area's click
 * handler flips that flag, redraws, and then reports the new state to the optional listener.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

/**
 * Check list of groups or members to send a notice to. Tapping the box flips the item's checked
 * flag, redraws and reports the new state with the group id (or the member's relation id); the
 * rest of the row is left to the list's item click.
 */
public class SelectGroupAdapter<T> extends BaseAdapter {
	private List<T> list;
	private Context context;
	private ImageLoader mImageLoader;
	/**
	 * When true, every bound row's background is cleared to transparent. When false, the inflated
	 * background is left as it is.
	 */
	private boolean isBgTransparent = false;
	/**
	 * May stay null; a box tap then only flips the flag and redraws.
	 */
	private checkBoxClickListener onBoxClickListener;

	public SelectGroupAdapter(Context context, List<T> mDataList) {
		this.list = mDataList;
		this.context = context;
		// One loader per adapter fetches the member avatars.
		mImageLoader = new ImageLoader(context);
	}

	public void setBgTransparent(boolean isTransparent) {
		this.isBgTransparent = isTransparent;
	}

	public void setOnBoxClickListener(checkBoxClickListener onBoxClickListener) {
		this.onBoxClickListener = onBoxClickListener;
	}

	@Override
	public int getCount() {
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
			convertView = View.inflate(context, R.layout.custom_send_select_box, null);
			h = new Holder();
			h.tv_title = (TextView) convertView.findViewById(R.id.custom_rl_tc_left_text);
			h.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
			h.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
			h.layCheckbox = (LinearLayout) convertView.findViewById(R.id.layCheckbox);
			h.ivImghead = (ImageView) convertView.findViewById(R.id.ivImghead);
			h.tvPost = (TextView) convertView.findViewById(R.id.tvPost);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		if (isBgTransparent) {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		T item = list.get(position);
		// Stays false for an item that is neither a Group nor a Member, so its box shows
		// unchecked.
		boolean isChecked = false;
		if (item instanceof Group) {
			Group group = (Group) item;
			isChecked = group.isChecked();
			h.tv_title.setText(group.getName());
			// A fully picked group needs no member picker, so its arrow hides.
			h.ivMore.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			h.ivImghead.setVisibility(View.GONE);
			h.tvPost.setVisibility(View.GONE);
		} else if (item instanceof Member) {
			Member member = (Member) item;
			isChecked = member.isChecked();
			h.tv_title.setText(member.getName());
			h.ivMore.setVisibility(View.GONE);
			h.ivImghead.setVisibility(View.VISIBLE);
			// An empty URL falls back to the default head explicitly, so a recycled row does not
			// keep another member's picture. Otherwise the thumbnail form of the URL is loaded,
			// with the default drawable passed to the loader.
			if (!StringUtil.isStringEmpty(member.getImgurl())) {
				mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(member.getImgurl()), h.ivImghead,
						R.drawable.img_head_default);
			} else {
				h.ivImghead.setImageResource(R.drawable.img_head_default);
			}
			// The post line shows only when the member has a post.
			h.tvPost.setVisibility(TextUtils.isEmpty(member.getPost()) ? View.GONE : View.VISIBLE);
			h.tvPost.setText(member.getPost());
		}
		// The box is drawn from the flag on every bind, because recycled rows would otherwise show
		// a stale state.
		h.ivSelect.setImageResource(isChecked ? R.drawable.selected_checkbox : R.drawable.no_selected_checkbox);

		// The position is read at click time, so a recycled row acts on the item it shows now.
		h.layCheckbox.setTag(position);
		h.layCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				T dataItem = list.get((Integer) v.getTag());
				boolean checked;
				String id;
				if (dataItem instanceof Group) {
					Group group = (Group) dataItem;
					checked = !group.isChecked();
					group.setChecked(checked);
					id = group.getId();
				} else {
					Member member = (Member) dataItem;
					checked = !member.isChecked();
					member.setChecked(checked);
					id = member.getRelationId();
				}
				// The redraw comes before the callback, so the box already shows the new state.
				// The listener gets that state with the group id or the member's relation id. For
				// example, tapping an unchecked group "g1" gives onClick(true, "g1"), and tapping
				// it again gives onClick(false, "g1").
				notifyDataSetChanged();
				if (onBoxClickListener != null) {
					onBoxClickListener.onClick(checked, id);
				}
			}
		});
		return convertView;
	}

	/**
	 * Callback for box taps, receiving the item's state after the flip and the item's id.
	 */
	public interface checkBoxClickListener {
		public void onClick(boolean isChecked, String id);
	}

	class Holder {
		private TextView tv_title, tvPost;
		private ImageView ivSelect, ivMore, ivImghead;
		private LinearLayout layCheckbox;
	}
}

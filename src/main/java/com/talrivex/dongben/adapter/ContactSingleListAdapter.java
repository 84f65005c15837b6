/*
 * Renders a sectioned contact directory in which each Group becomes a header and each of its
 * Member entries becomes a row showing name, post, manager badge, attendance state title, avatar
 * and a dial button. The list can be swapped with setList, and getPositionForSection maps an index
 * letter to a list position for jump-to-section navigation. Avatars come from ImageLoader either
 * as a thumbnail URL or as Base64-decoded bytes. A single click listener is shared by every dial
 * button and by the tips dialog's confirm button: it places a call when the member's number is
 * public and otherwise shows the dialog.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.component.ListView.SectionedBaseAdapter;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

/**
 * 通讯录adapter
 */
public class ContactSingleListAdapter extends SectionedBaseAdapter {

	/**
	 * Caches a child row's views and is stored as that row's tag, so a recycled row reuses them
	 * instead of calling findViewById again.
	 */
	public class ChildHolder {

		ImageView mIvHead;
		TextView mTvName, mTvPost, mTvRemark;
		ImageView mIvDial, mIvManagerIcon;
		View dividerView;
		ImageView mIvPlayCardState;

		TextView tvStateTitle;

	}

	public class GroupHolder {
		TextView txt_groupName;
	}

	private Context mContext;
	private List<Group> mContactList;
	private ImageLoader mImageLoader;
	private boolean isShowHeaderNumber = false;

	public ContactSingleListAdapter(Context mContext, List<Group> mContactList, boolean isShowHeaderNumber) {
		super();
		this.mContext = mContext;
		this.mContactList = mContactList;
		this.isShowHeaderNumber = isShowHeaderNumber;
		mImageLoader = new ImageLoader(mContext);
		mImageLoader.setUseByteBmp();
		// Field initializers run before the constructor body, so mClickListener is already set
		// when it is handed to the dialog; the dialog's confirm button therefore reports back to
		// that same listener.
		tipsDialog = new TextButtonDialog(mContext, R.style.progress_dialog, mClickListener);
	}

	/**
	 * Replaces the backing list by reference and redraws, so later changes to the caller's list
	 * also show up here after a refresh.
	 */
	public void setList(List<Group> mContactList) {
		this.mContactList = mContactList;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int section, int position) {
		// Yields null when the list is null or empty or when the section's item list is null;
		// otherwise it indexes the section and position directly.
		return mContactList != null && mContactList.size() > 0
				&& mContactList.get(section).getItemList() != null ? mContactList.get(section).getItemList()
				.get(position) : null;
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return mContactList != null ? mContactList.size() : 0;
	}

	@Override
	public int getCountForSection(int section) {
		return mContactList != null && mContactList.size() > 0
				&& mContactList.get(section).getItemList() != null ? mContactList.get(section).getItemList()
				.size() : 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {

		int countForSection = getCountForSection(section);

		// Indices outside the data leave convertView untouched, which may be null.
		if (section < getSectionCount() && position < countForSection) {

			ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.adapter_contact_single_list_child, null);
				holder.mIvHead = (ImageView) convertView.findViewById(R.id.adapter_contact_child_imghead);
				holder.mTvName = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtname);
				holder.mTvPost = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtpost);
				holder.mIvDial = (ImageView) convertView.findViewById(R.id.adapter_contact_child_dial);
				holder.mIvManagerIcon = (ImageView) convertView
						.findViewById(R.id.adapter_contact_child_manager_icon);
				holder.dividerView = convertView.findViewById(R.id.view_divider_single_contact_list_item);

				holder.mIvPlayCardState = (ImageView) convertView
						.findViewById(R.id.adapter_contact_child_play_card_state);

				holder.mTvRemark = (TextView) convertView.findViewById(R.id.adapter_contact_child_remark);
				holder.tvStateTitle = (TextView) convertView.findViewById(R.id.tvStateTitle);

				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			// Every item in a group's list is treated as a Member; a DetailMemberInfo also carries
			// a remark.
			Member memberInfo = (Member) mContactList.get(section).getItemList().get(position);
			String name = memberInfo.getName();
			holder.mTvName.setText(name);
			// 职位
			String post = memberInfo.getPost();
			boolean isManager = false;
			// The manager flag is a string, so "True" and "true" both count as manager and
			// anything else hides the badge.
			if (memberInfo.getIsManager().equalsIgnoreCase("True")) {
				isManager = true;
			} else {
				isManager = false;
			}
			if (isManager) {
				holder.mIvManagerIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mIvManagerIcon.setVisibility(View.GONE);
			}
			holder.mTvPost.setText(post);

			if (StringUtil.isStringEmpty(post)) {
				holder.mTvPost.setVisibility(View.GONE);
			} else {
				holder.mTvPost.setVisibility(View.VISIBLE);
			}
			// Only DetailMemberInfo has a remark, so rows for plain Member entries don't set
			// mTvRemark.
			if (memberInfo instanceof DetailMemberInfo) {
				holder.mTvRemark.setText(((DetailMemberInfo) memberInfo).getRemark());
			}
			// The icon only signals whether the number is public; the member is stored as the
			// button's tag so the click handler knows which number to use.
			if (memberInfo.isPublicForOther()) {
				holder.mIvDial.setImageResource(R.drawable.img_call);
			} else {
				holder.mIvDial.setImageResource(R.drawable.img_call_forbidden);
			}
			holder.mIvDial.setTag(memberInfo);
			holder.mIvDial.setOnClickListener(mClickListener);

			// card status
			boolean isMengBlackTrans = false;
			String playCardState = memberInfo.getPlayCardState();
			// States "1" and "3" show the status name, and they set the flag that is passed along
			// with URL-based avatar loads.
			if (playCardState.equals("1") || playCardState.equals("3")) {
				holder.tvStateTitle.setText(memberInfo.getPlayCardStatusname());
				holder.tvStateTitle.setVisibility(View.VISIBLE);
				isMengBlackTrans = true;
			} else {
				holder.tvStateTitle.setVisibility(View.GONE);
				isMengBlackTrans = false;
			}

			String imgStr = memberInfo.getImgurl();
			if (!TextUtils.isEmpty(imgStr)) {
				if (imgStr.startsWith("http://"))// 不是以http开头的图片地址，默认当成base64编码处理
				{
					mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(imgStr), holder.mIvHead,
							R.drawable.img_head_default, isMengBlackTrans);
				} else {
					try {
						byte[] bt = Base64.decode(imgStr, Base64.DEFAULT);
						mImageLoader.DisplayImage(bt, holder.mIvHead, R.drawable.img_head_default);
					} catch (Exception e) {
						mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(imgStr), holder.mIvHead,
								R.drawable.img_head_default, isMengBlackTrans);
					}
				}
			} else {

				holder.mIvHead.setImageResource(R.drawable.img_head_default);
			}
			// The last row of a section hides its divider; for example, with 4 members, position 3
			// gets INVISIBLE.
			if ((countForSection - 1) == position) {
				holder.dividerView.setVisibility(View.INVISIBLE);
			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (section < getSectionCount()) {
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_contact_single_list_group, null);
				holder.txt_groupName = (TextView) convertView.findViewById(R.id.adapter_contact_group_name);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// With the flag on, a header reads, for example, "Sales(5人)" for a group of five
			// members.
			if (isShowHeaderNumber) {
				holder.txt_groupName.setText(mContactList.get(section).getName() + "(" + getCountForSection(section) + "人)");
			} else {
				holder.txt_groupName.setText(mContactList.get(section).getName());
			}

		}
		return convertView;
	}

	/**
	 * Scans groups in order and stops at the first one whose name starts with sectionStr, ignoring
	 * case, then passes that group's index to getPositionBySection. It returns -1 when the list is
	 * null or no group matches, and groups with empty names are skipped.
	 */
	public int getPositionForSection(String sectionStr) {
		int position = -1;
		if (mContactList != null) {
			int listLen = mContactList.size();
			for (int i = 0; i < listLen; i++) {
				String str = mContactList.get(i).getName();
				if (!StringUtil.isStringEmpty(str)) {
					String subStr = str.substring(0, 1);
					if (sectionStr.equalsIgnoreCase(subStr)) {
						position = getPositionBySection(i);
						break;
					}
				}
			}
		}
		return position;
	}

	private TextButtonDialog tipsDialog = null;

	/**
	 * Serves two sources: dial buttons carry a Member tag, and the dialog's confirm button only
	 * dismisses the dialog.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.adapter_contact_child_dial:
				if (v.getTag() != null && v.getTag() instanceof Member) {
					Member memInfo = (Member) v.getTag();
					String phoneNumber = memInfo.getPhone();
					// 可以拨打电话
					if (memInfo.isPublicForOther()) {
						if (!StringUtil.isStringEmpty(phoneNumber)) {
							// ACTION_CALL needs the call permission; if it throws
							// SecurityException, ACTION_DIAL opens the dialer with the same tel:
							// number without placing the call.
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
									+ phoneNumber));
							try {
								mContext.startActivity(callIntent);
							} catch (SecurityException e) {
								mContext.startActivity(new Intent(Intent.ACTION_DIAL, callIntent.getData()));
							}
						}
					} else {
						// A hidden number never starts a call, even when a phone value is present;
						// the user just sees the notice.
						tipsDialog.show();
						tipsDialog.setDialogContent("该联系人的号码已被管理员隐藏 , 不能进行通话");
						tipsDialog.isSingleButton(true);
						tipsDialog.setSingleButtonText("知道了");
					}
				}
				break;
			case R.id.btn_confirm_ok:
				tipsDialog.dismiss();
				break;
			default:
				break;
			}
		}// end onclick
	};

}

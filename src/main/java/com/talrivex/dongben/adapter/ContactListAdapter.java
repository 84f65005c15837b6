/*
 * Lists Member contacts, showing each one's head image, name, post, manager icon, remark, a state
 * title and a dial button. Rows are recycled through a ChildHolder tag. The dial button carries
 * its Member as a tag and shares mClickListener with the tips dialog's confirm button. That
 * listener calls the number when the member is public and otherwise shows the dialog. A head image
 * string that is not an http URL is first tried as Base64 bytes and falls back to being loaded as
 * a URL.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

/**
 * 联系人列表
 *
 * 拨打电话时若联系人号码被隐藏，则弹框提示（参见 TextButtonDialog类）
 */
public class ContactListAdapter extends BaseAdapter {
	/**
	 * One dialog is created up front and reused for every hidden-number tap.
	 */
	private TextButtonDialog tipsDialog = null;
	private Context mContext;
	private List<Member> mContactList;
	private ImageLoader mImageLoader;

	public ContactListAdapter(Context context, List<Member> contactList) {
		mContext = context;
		mContactList = contactList;
		mImageLoader = new ImageLoader(context);
		mImageLoader.setUseByteBmp();
		// The dialog is built with mClickListener, so its btn_confirm_ok click reaches the same
		// switch that handles dialling and dismisses the dialog there.
		tipsDialog = new TextButtonDialog(mContext, R.style.progress_dialog, mClickListener);
	}

	public void setData(List<Member> contactData) {
		mContactList = contactData;
	}

	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactList != null && mContactList.size() > 0 ? mContactList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private android.view.View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		     switch (v.getId()) {
			case R.id.adapter_contact_child_dial:
				/* 拨打电话 */
				if (v.getTag() != null && v.getTag() instanceof Member) {
					Member memInfo = (Member) v.getTag();
					String phone = memInfo.getPhone();
					boolean isPublicForOther = memInfo.isPublicForOther();
										
					// Public members with an empty phone do nothing; members that are not public
					// show the tips dialog and are never dialled.
					if(isPublicForOther){
						if (!StringUtil.isStringEmpty(phone)) {
							// This is the ACTION_CALL action, which needs the CALL_PHONE
							// permission. When it is refused, startActivity throws
							// SecurityException, and the catch opens the dialer with the number
							// filled in instead of placing the call.
							Intent intent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + phone));
							try {
								mContext.startActivity(intent);
							} catch (SecurityException e) {
								mContext.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
							}
					}
					}else{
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
             }
		}
	};
	
	@Override
	public View getView(int groupPosition, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_contact_expand_child, null);
			childHolder.mIvHead = (ImageView) convertView.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mTvPost = (TextView) convertView.findViewById(R.id.adapter_contact_child_txtpost);
			childHolder.mIvDial = (ImageView) convertView.findViewById(R.id.adapter_contact_child_dial);
			childHolder.mIvManagerIcon = (ImageView) convertView.findViewById(R.id.adapter_contact_child_manager_icon);
			childHolder.dividerView = convertView.findViewById(R.id.view_divider_single_contact_list_item);
			childHolder.mIvPlayCardState = (ImageView) convertView.findViewById(R.id.adapter_contact_child_play_card_state);
			childHolder.mTvRemark = (TextView) convertView.findViewById(R.id.adapter_contact_child_remark);
			childHolder.tvStateTitle = (TextView) convertView.findViewById(R.id.tvStateTitle);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		Member childInfo = mContactList.get(groupPosition);
		childHolder.mTvName.setText(childInfo.getName());
		String post = childInfo.getPost();
		// "True" is matched ignoring case; any other value hides the manager icon.
		boolean isManager = childInfo.getIsManager().equalsIgnoreCase(
				"True");
		if (isManager) {
			childHolder.mIvManagerIcon.setVisibility(View.VISIBLE);
		} else {
			childHolder.mIvManagerIcon.setVisibility(View.GONE);
		}
		childHolder.mTvPost.setText(post);
		// The post text is set first and then hidden entirely when StringUtil.isStringEmpty
		// reports it empty, so an empty post takes no space in the row.
		if (StringUtil.isStringEmpty(post)) {
			childHolder.mTvPost.setVisibility(View.GONE);
		} else {
			childHolder.mTvPost.setVisibility(View.VISIBLE);
		}
		// Only DetailMemberInfo carries a remark. For a plain Member, the remark view is
		// cleared.
		if (childInfo instanceof DetailMemberInfo) {
			childHolder.mTvRemark
					.setText(((DetailMemberInfo) childInfo).getRemark());
		} else {
			childHolder.mTvRemark.setText("");
		}
		
		// The icon reflects the same isPublicForOther flag that the click listener checks before
		// dialling.
		if(childInfo.isPublicForOther()){
			childHolder.mIvDial.setImageResource(R.drawable.img_call);
		}else{
			childHolder.mIvDial.setImageResource(R.drawable.img_call_forbidden);
		}

		// The tag and listener are reset on every bind because a recycled row may still carry a
		// different member.
		childHolder.mIvDial.setTag(childInfo);
		childHolder.mIvDial.setOnClickListener(mClickListener);

		String playCardState = childInfo.getPlayCardState();
		boolean isMengBlackTrans = false;
		// Only states "1" and "3" show the status name. They also set isMengBlackTrans, which is
		// passed to the loader on the URL paths; the Base64 byte path does not pass it.
		if (playCardState.equals("1")
				||playCardState.equals("3")) {
			childHolder.tvStateTitle.setText(childInfo.getPlayCardStatusname());
			childHolder.tvStateTitle.setVisibility(View.VISIBLE);
			isMengBlackTrans = true;
		}else {
			childHolder.tvStateTitle.setVisibility(View.GONE);
		}
		
		final String imgStr = childInfo.getImgurl();
		if (!TextUtils.isEmpty(imgStr)) {
			if (!imgStr.startsWith("http://")) {
				try {
					byte[] bt = Base64.decode(imgStr, Base64.DEFAULT);
					mImageLoader.DisplayImage(bt, childHolder.mIvHead,
							R.drawable.img_head_default);
				} catch (Exception e) {
					mImageLoader.DisplayImage(
							StringUtil.formatThumbImgUrl(imgStr),
							childHolder.mIvHead, R.drawable.img_head_default, isMengBlackTrans);
				}
			} else {
				mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(imgStr),
						childHolder.mIvHead, R.drawable.img_head_default, isMengBlackTrans);
			}
		} else {
			childHolder.mIvHead.setImageResource(R.drawable.img_head_default);
		}

		/* 最后一个子条目，分隔线隐藏 */
		if (mContactList.size() - 1 == groupPosition)
			childHolder.dividerView.setVisibility(View.INVISIBLE);
		else
			childHolder.dividerView.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	public class ChildHolder {
		ImageView mIvHead;
		TextView mTvName;
		TextView mTvPost;
		ImageView mIvDial;
		ImageView mIvManagerIcon;
		View dividerView;
		ImageView mIvPlayCardState;
		TextView mTvRemark;
		TextView  tvStateTitle;
	}
	
}

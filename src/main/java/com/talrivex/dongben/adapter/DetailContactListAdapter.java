/*
 * Binds a list of DetailMemberInfo records to list rows, each showing name, post, book, group, a
 * manager badge and a rebuilt block of phone entries. getView reuses rows through a ChildHolder
 * kept in the row's tag, fills the text fields, and passes the row position to the shared pop-menu
 * listener through that view's tag. Phone entries come from TelePhoneUtil.getPhoneNumbers on the
 * member's other contacts, with the main phone put first when the member is public to others.
 * buildPhoneItem then clears the phone container and inflates one sub-view per number, each with
 * dial and SMS actions.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.entity.PhoneNumber;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.List;

public class DetailContactListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DetailMemberInfo> mContactList;
	/**
	 * One listener is shared by every row's pop-menu view; the clicked row is identified by the
	 * Integer position stored in that view's tag, not by the listener instance.
	 */
	private OnClickListener mListener =null;
	public DetailContactListAdapter(Context context,
			List<DetailMemberInfo> list,OnClickListener l) {
		super();
		this.mContext = context;
		this.mContactList = list;
		this.mListener=l;
	}
	
	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<DetailMemberInfo> list) {
		mContactList=list;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null, since getCount, getItem and getView use it directly.
		return mContactList.size();
	}

	@Override
	public DetailMemberInfo getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once setData replaces the list.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		// A new row is inflated only when there is no recycled view; recycled rows keep their
		// looked-up views in the tag, so every field below must be reset on each bind.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_detail_contact_item_view,null);
			holder.tv_detail_name = (TextView) convertView.findViewById(R.id.tv_detail_name);
			holder.tv_detail_post = (TextView) convertView.findViewById(R.id.tv_detail_post);
			holder.tv_detail_book = (TextView) convertView.findViewById(R.id.tv_detail_book);
			holder.tv_detail_group = (TextView) convertView.findViewById(R.id.tv_detail_group);
			holder.lv_detail_member_phones = (LinearLayout) convertView.findViewById(R.id.lv_detail_member_phones);
			holder.ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
			holder.tv_pop_menu = (TextView) convertView.findViewById(R.id.tv_pop_menu);
			holder.iv_manager_icon = (ImageView) convertView.findViewById(R.id.iv_manager_icon);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		DetailMemberInfo memberInfo=mContactList.get(position);
		String name=memberInfo.getName();
		// An empty or null name shows the placeholder "未命名" instead of a blank.
		holder.tv_detail_name.setText(TextUtils.isEmpty(name)?"未命名":name);
		String post=memberInfo.getPost();
		// The empty string is set explicitly so a recycled row never keeps the previous member's
		// post.
		holder.tv_detail_post.setText(TextUtils.isEmpty(post)?"":post);
		holder.tv_detail_book.setText(memberInfo.getBookName());
		holder.tv_detail_group.setText(memberInfo.getGroupName());
		// The group line is hidden when the group name is null or empty, and shown again
		// otherwise, because a recycled row may still carry the old visibility.
		if (TextUtils.isEmpty(memberInfo.getGroupName())) {
			holder.ll_group.setVisibility(View.GONE);
		} else {
			holder.ll_group.setVisibility(View.VISIBLE);
		}
		boolean isManager=false;
		
		// getIsManager must return a non-null string here; the match is case-insensitive, so
		// "true" or "TRUE" show the badge and any other value hides it.
		if(memberInfo.getIsManager().equalsIgnoreCase("True")){
			isManager=true;
		}
		if (isManager) {
			holder.iv_manager_icon.setVisibility(View.VISIBLE);
		} else {
			holder.iv_manager_icon.setVisibility(View.GONE);
		}
		// The tag is rewritten on each bind because a recycled view may still hold another row's
		// position.
		holder.tv_pop_menu.setTag(Integer.valueOf(position));
		holder.tv_pop_menu.setOnClickListener(mListener);
		
		// The returned list is changed by the insert below, so getPhoneNumbers must return a
		// modifiable list.
		List<PhoneNumber> listTemp = TelePhoneUtil.getPhoneNumbers(memberInfo.getContactOther());
		// When the member is public to others, the main phone is inserted at index 0 with the
		// label "手机", so it always comes before the other numbers.
		if(memberInfo.isPublicForOther()){
			PhoneNumber mainPhone = new PhoneNumber();
			mainPhone.setNumberText("手机");
			mainPhone.setPhoneNumber(memberInfo.getPhone());
			listTemp.add(0, mainPhone);
		}
		buildPhoneItem(mContext, listTemp, holder.lv_detail_member_phones);
		
		return convertView;
	}
	
	public class ChildHolder {
		TextView tv_detail_name;
		TextView tv_detail_post;
		TextView tv_detail_book;
		TextView tv_detail_group;
		LinearLayout lv_detail_member_phones;
		LinearLayout ll_group;
		ImageView iv_manager_icon;
		TextView tv_pop_menu;
	}
	
	/**
     * 构建电话项目布局
     */
    private void buildPhoneItem(Context context, List<PhoneNumber> listTemp, ViewGroup viewGroup) {
        // Clearing first matters because the container is reused with the row; without
        // removeAllViews each bind would append another member's numbers below the old ones.
        int count = listTemp.size();
        viewGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.custom_text_number_detail_item, null);
            TextView leftText = (TextView) view.findViewById(R.id.custom_tv_text);
            TextView phoneNumber = (TextView) view.findViewById(R.id.custom_tv_number);
            ImageView sendSms = (ImageView)view.findViewById(R.id.custom_iv_send_sms);
            // Text colours are read from the skin resources for each inflated item.
            leftText.setTextColor(context.getResources().getColor(R.color.skin_font_color_4_white));
            phoneNumber.setTextColor(context.getResources().getColor(R.color.skin_font_color_5_white));
            ImageView dial = (ImageView)view.findViewById(R.id.custom_iv_dial);
            leftText.setText(listTemp.get(i).getNumberText());
            final String phone = listTemp.get(i).getPhoneNumber();
            phoneNumber.setText(phone);
            sendSms.setVisibility(View.VISIBLE);
            dial.setVisibility(View.VISIBLE);
            // The number travels in the view's tag, and the click handler reads it back from
            // there, so the tag is what decides which number gets dialled.
            dial.setTag(phone);
            dial.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing unless the tag is a non-empty String.
                    if (v.getTag() != null && v.getTag() instanceof String) {
                        String mainPhone = (String) v.getTag();
                        if (!StringUtil.isStringEmpty(mainPhone)) {
                            // ACTION_CALL places the call directly and needs call permission; if
                            // the system refuses with a SecurityException, the same tel: URI is
                            // sent as ACTION_DIAL, which opens the dialer with the number filled
                            // in.
                            Intent intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mainPhone));
                            try {
                                mContext.startActivity(intentDial);
                            } catch (SecurityException e) {
                                mContext.startActivity(new Intent(Intent.ACTION_DIAL, intentDial.getData()));
                            }
                        }
                    }
                }
            });
            sendSms.setTag(phone);
            sendSms.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (v.getTag() != null && v.getTag() instanceof String) {
                        String mainPhone = (String) v.getTag();
                        if (!StringUtil.isStringEmpty(mainPhone)) {
                        	// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to
                        	// this number, with an empty sms_body extra.
                        	Uri smsToUri_tel = Uri.parse("smsto:"+mainPhone);    
                        	Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri_tel);    
                        	intent.putExtra("sms_body", "");   
							mContext.startActivity(intent);
                        }
                    }
                }
            });
            // Each phone item spans the container width, with a 15 dp top margin converted to
            // pixels by DensityUtil.dip2px.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = DensityUtil.dip2px(context, 15);
            viewGroup.addView(view, lp);
        }
    }
}

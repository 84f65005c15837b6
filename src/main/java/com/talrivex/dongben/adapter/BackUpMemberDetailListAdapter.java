/*
 * Lists backed-up contacts, binding each Member's name, book name, group and phone numbers into a
 * row. Phone numbers come from a JSON string in the member's contactOther field, which
 * TelePhoneUtil parses into PhoneNumber entries. On every bind, buildPhoneItem rebuilds one child
 * view per number inside the row's container. Each child carries its number in the tags of its
 * dial and SMS icons, and click listeners read it back to start a call or compose a message.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.PhoneNumber;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.List;

public class BackUpMemberDetailListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Member> mContactList;

	public BackUpMemberDetailListAdapter(Context context, List<Member> list) {
		mContext = context;
		mContactList = list;
	}

	/**
	 * Only replaces the list; a redraw needs notifyDataSetChanged from the caller.
	 */
	public void setData(List<Member> data) {
		mContactList = data;
	}

	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Member getItem(int arg0) {
		return mContactList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_back_up_member_detail_item_view, null);
			childHolder.tv_detail_name = (TextView) convertView
					.findViewById(R.id.tv_detail_name);
			childHolder.tv_detail_book = (TextView) convertView
					.findViewById(R.id.tv_detail_book);
			childHolder.tv_detail_group = (TextView) convertView
					.findViewById(R.id.tv_detail_group);
			childHolder.lv_detail_member_phones = (LinearLayout) convertView
					.findViewById(R.id.lv_detail_member_phones);
			childHolder.ll_group = (LinearLayout) convertView
					.findViewById(R.id.ll_group);;
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		Member member = mContactList.get(position);
		String name = member.getName();
		// An empty or null name falls back to a fixed placeholder label.
		childHolder.tv_detail_name.setText(TextUtils.isEmpty(name) ? "未命名"
				: name);
		childHolder.tv_detail_book.setText(member.getBookName());
		childHolder.tv_detail_group.setText(member.getGroupName());
		// The whole group line is hidden when there is no group name, not just its text.
		if (TextUtils.isEmpty(member.getGroupName())) {
			childHolder.ll_group.setVisibility(View.GONE);
		} else {
			childHolder.ll_group.setVisibility(View.VISIBLE);
		}

		String otherJson = member.getContactOther();
		if (!TextUtils.isEmpty(otherJson)) {
			List<PhoneNumber> listTemp = TelePhoneUtil
					.getLocalPhoneNumbers(otherJson);
			buildPhoneItem(mContext, listTemp, childHolder.lv_detail_member_phones);
		} else {
			// a recycled row may still hold the previous member's numbers
			childHolder.lv_detail_member_phones.removeAllViews();
		}

		return convertView;
	}

	/**
	 * Clears the container first and then inflates one item per entry, so calling it again for
	 * another member replaces the rows rather than adding to them. An empty list leaves the
	 * container empty.
	 */
	private void buildPhoneItem(Context context,
			List<PhoneNumber> listTemp, ViewGroup linearLayout) {

		int count = listTemp.size();
		linearLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.custom_text_number_detail_item, null);
			TextView leftTV = (TextView) view.findViewById(R.id.custom_tv_text);
			TextView rightTV = (TextView) view
					.findViewById(R.id.custom_tv_number);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.custom_iv_send_sms);
			leftTV.setTextColor(context.getResources().getColor(
					R.color.skin_font_color_4_white));
			rightTV.setTextColor(context.getResources().getColor(
					R.color.skin_font_color_5_white));
			ImageView leftImage = (ImageView) view
					.findViewById(R.id.custom_iv_dial);
			leftTV.setText(listTemp.get(i).getNumberText());
			String phone = listTemp.get(i).getPhoneNumber();
			rightTV.setText(phone);
			imageView.setVisibility(View.VISIBLE);

			leftImage.setVisibility(View.VISIBLE);
			// Storing the number in the tag lets the listener read it at click time instead of
			// capturing loop state.
			leftImage.setTag(phone);
			leftImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a non-empty String tag leads to a call; anything else is ignored.
					if (v.getTag() != null && v.getTag() instanceof String) {
						String mainPhone = (String) v.getTag();
						if (!StringUtil.isStringEmpty(mainPhone)) {
							Intent intentDial = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + mainPhone));
							// ACTION_CALL throws SecurityException when the app lacks call
							// permission. The fallback opens the dialer with the same tel: URI,
							// leaving the user to press call.
							try {
								mContext.startActivity(intentDial);
							} catch (SecurityException e) {
								mContext.startActivity(new Intent(Intent.ACTION_DIAL, intentDial.getData()));
							}

						}
					}
				}
			});
			imageView.setTag(phone);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null && v.getTag() instanceof String) {
						String mainPhone = (String) v.getTag();
						if (!StringUtil.isStringEmpty(mainPhone)) {
							// The smsto: URI with ACTION_SENDTO opens a messaging screen addressed
							// to the number, with an empty body.
							Uri smsToUri_tel = Uri.parse("smsto:" + mainPhone);
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									smsToUri_tel);
							intent.putExtra("sms_body", "");
							mContext.startActivity(intent);
						}
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 15 dp, converted to pixels, goes above each number row.
			lp.topMargin = DensityUtil.dip2px(context, 15);
			linearLayout.addView(view, lp);

		}
	}

	public class ChildHolder {
		TextView tv_detail_name;
		TextView tv_detail_book;
		TextView tv_detail_group;
		LinearLayout ll_group;
		LinearLayout lv_detail_member_phones;
	}

}

/*
 * Lists members with their name, post and avatar, and gives each row a button that opens a text
 * message to that member's phone. The action value passed at construction decides once whether
 * that button is shown. Views are recycled through ChildHolder, and each bind rewrites every field
 * so no value from an earlier row shows through.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class MessageReadMemberAdapter extends BaseAdapter{
	private Context mContext = null;
	
	private List<Member> mContactList = null;
	private ImageLoader mImageLoader = null;
	private int action = 0;//1: 隐藏右侧按钮
	
	public MessageReadMemberAdapter(Context context, List<Member> data, int action) {
		this.mContext = context;
		this.mContactList = data;
		mImageLoader = new ImageLoader(context);
		this.action = action;
	}
	
	/**
	 * Replaces the list without notifyDataSetChanged; the caller has to refresh the list itself.
	 */
	public void setData(List<Member> data) {
		this.mContactList = data;
	}
	
	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_message_read_child, null);
			
			childHolder.mIvHead = (ImageView)convertView.findViewById(R.id.adapter_contact_child_imghead);
			childHolder.mTvName = (TextView)convertView.findViewById(R.id.adapter_contact_child_txtname);
			childHolder.mTvPost = (TextView)convertView.findViewById(R.id.adapter_contact_child_txtpost);
			childHolder.ivImgDial = (ImageView)convertView.findViewById(R.id.adapter_contact_child_dial);
			
			// INVISIBLE keeps the button's space in the row, so the text lines up the same either
			// way. This is set only when the view is inflated, which is enough because action
			// never changes after construction.
			if (action == 1) {
				childHolder.ivImgDial.setVisibility(View.INVISIBLE);
			}
			
			// These two icons from the shared row layout are always hidden in this list.
			convertView.findViewById(R.id.adapter_contact_child_manager_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.adapter_contact_child_play_card_state).setVisibility(View.GONE);
			
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		Member member = mContactList.get(position);
		childHolder.mTvName.setText(member.getName());		
		String post = member.getPost();		
		childHolder.mTvPost.setText(post);
		// Both branches are needed: a recycled row whose post was hidden must be shown again when
		// the new member has a post.
		if(StringUtil.isStringEmpty(post)){
			childHolder.mTvPost.setVisibility(View.GONE);
		}else{
			childHolder.mTvPost.setVisibility(View.VISIBLE);
		}
		
		String imgUrl = member.getImgurl();
		// Members without an image URL get the default head drawable directly instead of a load
		// request.
		if (!StringUtil.isStringEmpty(imgUrl)) {
			mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(imgUrl),
					childHolder.mIvHead,
					R.drawable.img_head_default);
		} else {
			childHolder.mIvHead.setImageResource(R.drawable.img_head_default);
		}
		
		// The phone number travels in the view tag, so the listener always reads the number of the
		// row as currently bound.
		childHolder.ivImgDial.setTag(member.getPhone());
		childHolder.ivImgDial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tel = (String)v.getTag();
				if(!StringUtil.isStringEmpty(tel)){
					// SENDTO with an smsto: URI opens a message composer addressed to that number
					// with an empty body; a null or empty number does nothing.
					Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"+ tel));
					intent.putExtra("sms_body", ""); // 短信内容
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	public class ChildHolder {
		ImageView mIvHead;
		TextView mTvName;
		TextView mTvPost;
		ImageView ivImgDial;//发送短信
	}
}

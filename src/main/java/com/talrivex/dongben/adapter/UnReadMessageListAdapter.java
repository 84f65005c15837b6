/*
 * Lists members with name, phone and avatar, and offers an SMS invitation to those who are not
 * activated. Tapping the invite view opens the SMS composer addressed to the member's phone. Its
 * body is built from the notice_invate string resource filled with the sender and company name
 * stored by setInfo.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class UnReadMessageListAdapter extends BaseAdapter {

	private List<Member> list;
	private Context context;
	private ImageLoader mLoader;
	private String mCompanyNameString = null;
	private String mFromWho = null;

	/**
	 * The ImageLoader is created once per adapter and reused for every row's avatar.
	 */
	public UnReadMessageListAdapter(Context context, List<Member> list) {
		this.list = list;
		this.context = context;
		mLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Must be called before any invite tap; otherwise both values passed to String.format in
	 * sendMessage are still null.
	 */
	public void setInfo(String companyName,String fromWho){
		mCompanyNameString = companyName;
		mFromWho = fromWho;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.adapter_unread_message_list, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_mobile = (TextView) convertView
					.findViewById(R.id.tv_mobile);
			holder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img_head);
			holder.iv_send = (TextView) convertView
					.findViewById(R.id.iv_img_send);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Member user = list.get(position);
		holder.tv_name.setText(user.getName());
		holder.tv_mobile.setText(user.getPhone());
		// Only an isActivating value of "1" hides the invite view. Every other value shows it, and
		// both branches set visibility because rows are recycled.
		if(user.getIsActivating().equalsIgnoreCase("1")){
			holder.iv_send.setVisibility(View.GONE);
		}else {
			holder.iv_send.setVisibility(View.VISIBLE);
		}
		
		holder.iv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage(user.getPhone());
			}
		});
		// The avatar URL is passed through StringUtil.formatThumbImgUrl, along with the default
		// head drawable.
		mLoader.DisplayImage(
				StringUtil.formatThumbImgUrl(user.getImgurl()),
				holder.iv_img, R.drawable.img_head_default);
		return convertView;
	}

	class Holder {
		private ImageView iv_img;
		private TextView tv_name, tv_mobile, iv_send;

	}

	/**
	 * The "smsto:" URI with ACTION_SENDTO opens an SMS app addressed to tel, and the "sms_body"
	 * extra pre-fills the message text.
	 */
	public void sendMessage(String tel) {
		String infoFormat = context.getResources().getString(R.string.notice_invate);

		String info = String.format(infoFormat,mFromWho,mCompanyNameString);
		Uri smsToUri = Uri.parse("smsto:" + tel);
		Intent intentSms = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intentSms.putExtra("sms_body", info);
		context.startActivity(intentSms);
	}

}

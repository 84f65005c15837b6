/*
 * Lists business-card exchange records. Each row shows the other party's name and the time, plus
 * an icon and sentence that depend on whether the current user sent or received the card. Rows are
 * recycled through a Holder kept in the view's tag.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.CardMessageRecord;

import java.util.List;

public class CardMessageListAdapter extends BaseAdapter {

	private List<CardMessageRecord> list;
	private Context context;

	public CardMessageListAdapter(Context context,
			List<CardMessageRecord> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null?list.size():0;
	}

	@Override
	public CardMessageRecord getItem(int position) {
		return list != null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Inflation and findViewById happen only for new rows; a recycled row reuses the cached
		// views.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.fragment_message_card_item, null);
			holder = new Holder();
			holder.otherName = (TextView) convertView
					.findViewById(R.id.message_card_other_name);
			
			holder.time = (TextView) convertView.findViewById(R.id.message_card_time);
			holder.content = (TextView) convertView.findViewById(R.id.message_card_content);
			
			holder.img = (ImageView) convertView.findViewById(R.id.message_card_img);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		CardMessageRecord reacord = list.get(position);
		holder.otherName.setText(reacord.getOtherName());
		
		holder.time.setText(reacord.getTime());
	
		// "1" means sent by the user and "0" means received. Any other value leaves the icon and
		// sentence as the last record bound to this recycled row set them.
		if(reacord.getIsFromMe().equals("1")){
			holder.img.setImageResource(R.drawable.img_send_other);
			holder.content.setText("您给"+reacord.getOtherName()+"发了一张名片");
		}else if(reacord.getIsFromMe().equals("0")){
			holder.img.setImageResource(R.drawable.img_receive_other);
			holder.content.setText(reacord.getOtherName()+"给您"+"发了一张名片");
		}

		return convertView;
	}

	/**
	 * View cache for one row, filled once at inflation.
	 */
	class Holder {
		private TextView time;
		private TextView otherName;
		private TextView content;
		private ImageView img;
	}
}

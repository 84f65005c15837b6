/*
 * Lists RedRecharge records, and each row shows the remaining balance, the number sent, a status
 * title and the total amount. The backing list starts empty, so getCount returns 0 before
 * setDataList is called. setDataList keeps the caller's list itself rather than a copy.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.RedRecharge;

import java.util.ArrayList;
import java.util.List;

public class RechargeRedListAdapter extends BaseAdapter{
	private List<RedRecharge> list=new ArrayList<RedRecharge>();
	private Context context;
	
	public RechargeRedListAdapter(Context context) {
		this.context=context;
	}

	public void setDataList(List<RedRecharge> list){
		this.list=list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder h;
		// The instanceof test also rejects a null tag, so any view that this adapter did not set
		// up is inflated afresh.
		if (convertView!=null&&convertView.getTag() instanceof Holder) {
			h = (Holder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.adapter_recharge_red_item_view, null);
			h = new Holder();
			h.tvBalance=(TextView)convertView.findViewById(R.id.tvBalance);
			h.tvSendMonery=(TextView)convertView.findViewById(R.id.tvSendMonery);
			h.tvState=(TextView)convertView.findViewById(R.id.tvState);
			h.tvTotalMonery=(TextView)convertView.findViewById(R.id.tvTotalMonery);
			convertView.setTag(h);
		}
		if (list.get(position) instanceof RedRecharge) {
			RedRecharge item=list.get(position);
			// Balance and total get a "¥" prefix and the send count gets a "个" suffix. The values
			// are shown exactly as the entity returns them.
			h.tvBalance.setText("¥"+item.getBalanceMoney());
			// Status "3" gets the green colour. Every other status sets the default colour
			// explicitly, which a recycled row needs after it has shown a status-3 item.
			if(item.getStatus().equals("3")){
				h.tvBalance.setTextColor(context.getResources().getColor(R.color.common_green_color));
			}else{
				h.tvBalance.setTextColor(context.getResources().getColor(R.color.skin_font_color_1_white));
			}
			h.tvState.setText(item.getStatusTitle());
			h.tvSendMonery.setText(item.getSendcount()+"个");
			h.tvTotalMonery.setText("¥"+item.getTotalMoney());
		}
		return convertView;
	}
	class Holder{
		private TextView tvBalance,tvSendMonery,tvState,tvTotalMonery;
	}
}

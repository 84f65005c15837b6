/*
 * Lists Company names, one row per company, with a state image that is visible only when the
 * company's isState is exactly "true".
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Company;

import java.util.List;

public class PopAdapter  extends BaseAdapter {
	Context context;
	List<Company>list;
	public PopAdapter(Context context, List<Company> list) {
		this.context = context;
		this.list = list;
	}
	/**
	 * Keeps the given list reference and rebinds every row.
	 */
	public void setList(List<Company>list){
		this.list=list;
		notifyDataSetChanged();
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
		MyHolder myholder;
		// The holder is stored in the tag so recycled rows reuse their looked-up views.
		if(convertView==null){
			myholder=new MyHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_pinpow, null);
			myholder.company_txt=(TextView) convertView.findViewById(R.id.adapter_pop_text);
			myholder.image_state=(ImageView) convertView.findViewById(R.id.popstate);
			convertView.setTag(myholder);
		}else{
			myholder=(MyHolder) convertView.getTag();
		}
		myholder.company_txt.setText(list.get(position).getName());
		// Any other value, such as "True" or "false", hides the image. A null isState throws here.
		if(list.get(position).getIsState().equals("true")){
			myholder.image_state.setVisibility(View.VISIBLE);
		}else{
			myholder.image_state.setVisibility(View.GONE);
		}
		return convertView;
	}
	public class MyHolder{
		public ImageView image_state;
		public TextView company_txt;
	}

}

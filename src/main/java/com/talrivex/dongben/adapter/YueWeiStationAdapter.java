/*
 * Binds each station's picture, number, type, price and unit into a row. Each bind sets a click
 * listener on the whole row. That listener starts YueWeiStationActivity with the station and the
 * place as extras under "yue_wei_station_info" and "yue_wei_detail". setYueweiInfo should run
 * before any tap, or the place extra is null.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.yuewei.YueWeiStationActivity;
import com.talrivex.dongben.entity.YueWeiInfo;
import com.talrivex.dongben.entity.YueWeiStationInfo;
import com.talrivex.dongben.loadimage.ImageLoader;

import java.util.List;

/**
 * Stations of one 约位 place: picture, style, type and price per unit. Tapping a station opens
 * its detail with the place set by setYueweiInfo.
 */
public class YueWeiStationAdapter extends BaseAdapter {
	private List<YueWeiStationInfo> list;
	private Context context;
	/**
	 * Read when a row is tapped, not when it is bound, so setting it later still reaches rows
	 * already shown.
	 */
	private YueWeiInfo mYueweiInfo;
	private ImageLoader mImageLoader;

	public YueWeiStationAdapter(Context context, List<YueWeiStationInfo> list) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
		mImageLoader.setRoundImgUseful(false);
	}

	public void setYueweiInfo(YueWeiInfo info) {
		mYueweiInfo = info;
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
			convertView = View.inflate(context, R.layout.adapter_yuewei_station, null);
			h = new Holder();
			h.iv_station_img = (ImageView) convertView.findViewById(R.id.iv_station_img);
			h.tv_station_detail = (TextView) convertView.findViewById(R.id.tv_station_detail);
			h.tv_station_type = (TextView) convertView.findViewById(R.id.tv_station_type);
			h.tv_station_price = (TextView) convertView.findViewById(R.id.tv_station_price);
			h.tv_station_unit = (TextView) convertView.findViewById(R.id.tv_station_unit);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// Final so the row's listener captures the station bound at this position.
		final YueWeiStationInfo item = list.get(position);
		// The station's number is what fills the detail text.
		h.tv_station_detail.setText(item.getNumber());
		h.tv_station_type.setText(item.getType());
		h.tv_station_price.setText(item.getPrice());
		h.tv_station_unit.setText(item.getUnit());
		mImageLoader.DisplayImage(item.getImgUrl(), h.iv_station_img, R.drawable.img_yuewei_default);
		// The listener is set on every bind, so a recycled row opens the station it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, YueWeiStationActivity.class);
				intent.putExtra("yue_wei_station_info", item);
				intent.putExtra("yue_wei_detail", mYueweiInfo);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		private ImageView iv_station_img;
		private TextView tv_station_detail, tv_station_type, tv_station_price, tv_station_unit;
	}
}

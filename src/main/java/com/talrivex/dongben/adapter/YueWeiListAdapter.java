/*
 * Shows places from a list that starts empty and is replaced by setDataList. getView binds the
 * text fields from the News getters and asks the image loader for each place's picture, with a
 * default drawable.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.loadimage.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 约位 list. Each News is one place: title its name, smallPictureUrl its picture, newsContent
 * the price, newsDate the area and targetURL the number of stations.
 */
public class YueWeiListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before any data is set.
	 */
	private List<News> list = new ArrayList<News>();
	private Context context;
	private ImageLoader mImageLoader;

	public YueWeiListAdapter(Context context) {
		this.context = context;
		mImageLoader = new ImageLoader(context);
		mImageLoader.setRoundImgUseful(false);
	}

	public void setDataList(List<News> mList) {
		// Does not redraw; the caller calls notifyDataSetChanged. A null list shows no rows.
		this.list = mList;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The screen reads the clicked place by id, so the id is the list index.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_yuewei_list_item, null);
			h = new Holder();
			h.iv_yuewei_img = (ImageView) convertView.findViewById(R.id.iv_yuewei_img);
			h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			h.price = (TextView) convertView.findViewById(R.id.price);
			h.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
			h.tv_station_num = (TextView) convertView.findViewById(R.id.tv_station_num);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		News item = list.get(position);
		h.tv_title.setText(item.getNewsTitle());
		h.price.setText(item.getNewsContent());
		h.tv_area.setText(item.getNewsDate());
		h.tv_station_num.setText(item.getTargetURL());
		// The picture is requested on every bind, so a recycled row loads its current place's
		// picture.
		mImageLoader.DisplayImage(item.getSmallPictureUrl(), h.iv_yuewei_img, R.drawable.img_yuewei_default);
		return convertView;
	}

	class Holder {
		private ImageView iv_yuewei_img;
		private TextView tv_title, price, tv_area, tv_station_num;
	}
}

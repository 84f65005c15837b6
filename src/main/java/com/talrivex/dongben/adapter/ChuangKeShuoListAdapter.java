/*
 * Binds a list of News articles to rows showing a picture, title, summary and date, reusing row
 * views through a Holder kept in each view's tag. One ImageLoader per adapter fetches the small
 * pictures, with rounding turned off in the constructor. setDataList swaps the list without
 * redrawing, so callers must call notifyDataSetChanged afterwards.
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
 * 创客说文章列表: picture, title, summary and date of each article.
 */
public class ChuangKeShuoListAdapter extends BaseAdapter {
	private List<News> list = new ArrayList<News>();
	private Context context;
	private ImageLoader mImageLoader;

	public ChuangKeShuoListAdapter(Context context) {
		this.context = context;
		mImageLoader = new ImageLoader(context);
		// This is set once, before any row requests a picture, so every image from this loader is
		// drawn unrounded.
		mImageLoader.setRoundImgUseful(false);
	}

	public void setDataList(List<News> mList) {
		this.list = mList;
	}

	@Override
	public int getCount() {
		// A null list passed to setDataList counts as empty instead of failing here.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The screen reads the clicked article by id, so the id is the list index.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_chuangkeshuo_list_item, null);
			h = new Holder();
			h.iv_chaungkeshuo_img = (ImageView) convertView.findViewById(R.id.iv_chaungkeshuo_img);
			h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			h.tv_zhaiyao = (TextView) convertView.findViewById(R.id.tv_zhaiyao);
			h.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		News item = list.get(position);
		h.tv_title.setText(item.getNewsTitle());
		h.tv_zhaiyao.setText(item.getNewsContent());
		h.tv_date.setText(item.getNewsDate());
		// The picture is requested on every bind, including recycled rows, so each row asks for
		// its current article's image.
		mImageLoader.DisplayImage(item.getSmallPictureUrl(), h.iv_chaungkeshuo_img, 0);
		return convertView;
	}

	class Holder {
		private ImageView iv_chaungkeshuo_img;
		private TextView tv_title, tv_zhaiyao, tv_date;
	}
}

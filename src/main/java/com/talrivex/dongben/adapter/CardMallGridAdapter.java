/*
 * Fills a grid of card templates. Each cell shows the template name, its image (loaded from a URL
 * or a placeholder), and a free or paid marker chosen from the price string. Cells are recycled
 * through a Holder stored in the view's tag.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.CardMallTemplate;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class CardMallGridAdapter extends BaseAdapter{

	private List<CardMallTemplate> list;
	private Context context;
	private ImageLoader mImageLoader;

	public CardMallGridAdapter(Context context,
			List<CardMallTemplate> list) {
		this.list = list;
		this.context = context;
		// One loader is shared by all cells, set to square corners and to the full-size image.
		mImageLoader = new ImageLoader(context);
		mImageLoader.setRoundImgUseful(false);
		mImageLoader.setIsUseOriginalImg(true);
	}

	@Override
	public int getCount() {
		return list != null?list.size():0;
	}

	@Override
	public CardMallTemplate getItem(int position) {
		return list != null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The item is read before the view is inflated or reused, and every cell field is then
		// reset from it.
		CardMallTemplate itemData = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.adapter_card_mall_grid_item, null);
			holder = new Holder();
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.tv_template_name);
			
			holder.mIvTemplate= (ImageView) convertView
					.findViewById(R.id.iv_template_img);
			
			holder.mIvLock= (ImageView) convertView
					.findViewById(R.id.iv_template_lock);
			

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.mTvName.setText(itemData.getName());
		
		// Both branches set the image, so a recycled cell never keeps the previous template's
		// picture; an empty URL shows placeholder f4 straight away.
		if(!StringUtil.isStringEmpty(itemData.getTemplateImgUrl())){
			mImageLoader.DisplayImage(itemData.getTemplateImgUrl(), holder.mIvTemplate,R.drawable.f4);
		}else{
			holder.mIvTemplate.setImageResource(R.drawable.f4);
		}
		
		// Exact string match: only "0.00" counts as free, so "0" or "0.0" would get the paid
		// marker.
		if(itemData.getPrice().equals("0.00")){
			holder.mIvLock.setImageResource(R.drawable.img_card_mall_free);
		}else{
			holder.mIvLock.setImageResource(R.drawable.img_card_mall_pay);
		}
		
		
		return convertView;
	}

	/**
	 * Caches the three child views so findViewById runs only when a cell is first inflated.
	 */
	class Holder {
		private TextView mTvName;
		private ImageView mIvTemplate;
		private ImageView mIvLock;
	}

	
}

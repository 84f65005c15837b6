/*
 * Pages a set of full-size News images, building one ImageView per item up front in setDataList.
 * The pager then adds and removes those same views as pages come and go, and each page's key is
 * its own view. Before setDataList the count is 0, so the pager shows nothing. setCurrentImage
 * reloads one existing page with a new image URL.
 */
package com.talrivex.dongben.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.loadimage.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片自动切换防止无数据时闪退问题
 */
public class ViewPagerAdapterAutoNewsNoClick extends PagerAdapter {
	private List<View> mChildViewList = null;
	private Context mContext = null;
	private ImageLoader mLoaders = null;
	
	
	public ViewPagerAdapterAutoNewsNoClick(final Context context){
		mContext = context;
		mLoaders = new ImageLoader(context);
		// Configured for square-cornered, original-size images suited to full-page display.
		mLoaders.setRoundImgUseful(false);
		mLoaders.setIsUseOriginalImg(true);
	}
	
	public void setDataList(List<News> infoList){
		// Needs a non-null list; each call rebuilds every page view, and the caller must call
		// notifyDataSetChanged.
		int count = infoList.size();
		mChildViewList = new ArrayList<View>();
		for(int i = 0; i < count; i++){
			final News newsInfo = infoList.get(i);
			ImageView view = new ImageView(mContext);
			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The listener does nothing, so taps on a page have no effect.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			// 0 passes no placeholder resource to the loader.
			mLoaders.DisplayImage(newsInfo.getBigPictureUrl(), view, 0);
			
			mChildViewList.add(view);
		}
	}
	
	@Override
	public int getCount() {
		return mChildViewList!=null?mChildViewList.size():0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(mChildViewList != null){
			View view = mChildViewList.get(position);
			// The stored view is added directly, so it must not still be attached, which
			// destroyItem ensures by removing it.
			container.addView(view);
			return view;
		}else{
			return super.instantiateItem(container, position);
		}
	}
	 
	@Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
        container.removeView((View) object);  
    } 
	
	public void setCurrentImage(int pageIndex,String imageUrl){
		if(mChildViewList != null && mLoaders != null){
			// pageIndex must be within the list built by setDataList.
			ImageView view = (ImageView) mChildViewList.get(pageIndex);
			mLoaders.DisplayImage(imageUrl, view, 0);
		}
	}
}

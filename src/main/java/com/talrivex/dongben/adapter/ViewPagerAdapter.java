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
 * Pager over a list of page views: given ones, or one picture per News (its small picture) built
 * by setDataList.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mChildViewList = new ArrayList<View>();
	private Context mContext = null;
	private ImageLoader mLoaders = null;

	public ViewPagerAdapter(List<View> views) {
		mChildViewList = views;
	}

	public ViewPagerAdapter(Context context) {
		mContext = context;
		mLoaders = new ImageLoader(context);
		mLoaders.setRoundImgUseful(false);
		mLoaders.setIsUseOriginalImg(true);
	}

	/**
	 * Replaces every page with one picture per item, shown with the given scale type.
	 */
	public void setDataList(List<News> infoList, ImageView.ScaleType type) {
		mChildViewList = new ArrayList<View>();
		for (News newsInfo : infoList) {
			ImageView view = new ImageView(mContext);
			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			view.setScaleType(type);
			mLoaders.DisplayImage(newsInfo.getSmallPictureUrl(), view, 0);
			mChildViewList.add(view);
		}
		notifyDataSetChanged();
	}

	/**
	 * Loads the picture again into the page at pageIndex, which must be within the pages.
	 */
	public void setCurrentImage(int pageIndex, String imageUrl) {
		if (mLoaders != null) {
			mLoaders.DisplayImage(imageUrl, (ImageView) mChildViewList.get(pageIndex), 0);
		}
	}

	@Override
	public int getCount() {
		return mChildViewList != null ? mChildViewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = mChildViewList != null ? mChildViewList.indexOf(object) : -1;
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mChildViewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

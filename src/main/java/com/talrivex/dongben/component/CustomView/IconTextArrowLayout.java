/*
 * Settings-style row inflated from a layout: a left icon, a title, an optional subtitle and a
 * right-hand TextView that can carry an arrow drawable and text. setContent fills every part at
 * once, while the other setters change one part each. setLeftImg loads the icon from a URL through
 * the project's ImageLoader instead of a resource.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.StringUtil;

public class IconTextArrowLayout extends RelativeLayout
{
	private LayoutInflater inflater = null;
	private ImageView leftImg = null;
	private TextView rightImg = null;
	private TextView title = null;
	private TextView subTitle = null;
	
	private ImageLoader imgLoader = null;
	
	/**
	 * Only the XML constructor exists, so the row cannot be built with a bare Context and is
	 * created by layout inflation.
	 */
	public IconTextArrowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.custom_icon_text_arrow, this);
		//左侧小图
		leftImg = (ImageView) findViewById(R.id.custom_more_item_left_img);
		//右侧按钮
		rightImg = (TextView) findViewById(R.id.custom_more_item_right_img);
		
		// Each row creates its own loader once here; setLeftImg reuses it, setting the size limits
		// before every display call.
		imgLoader = new ImageLoader(context);
		//标题
		title = (TextView) findViewById(R.id.custom_more_item_title);
		//副标题
		subTitle = (TextView) findViewById(R.id.custom_more_item_subtitle);
	}
	
	public void setContent(int imageID, String titleText, String subTitleText, boolean isShowArrow)
	{
		leftImg.setImageResource(imageID);
		title.setText(titleText);
		
		// An empty subtitle is hidden with GONE, so it takes no space in the row.
		if(!StringUtil.isStringEmpty(subTitleText))
		{
			subTitle.setVisibility(View.VISIBLE);
			subTitle.setText(subTitleText);
		}
		else
		{
			subTitle.setVisibility(View.GONE);
		}
		
		if(isShowArrow)
		{
			Drawable imageDrawable = getResources().getDrawable(R.drawable.img_arrow);
			if(imageDrawable != null)
			{
				// setCompoundDrawables draws with the bounds already on the drawable, so they are
				// set to its minimum size first; with empty bounds the arrow would not appear.
				imageDrawable.setBounds(0, 0, imageDrawable.getMinimumWidth(), imageDrawable.getMinimumHeight());
				rightImg.setCompoundDrawables(null, null, imageDrawable, null);
			}
		}
		else
		{
			// Removes every compound drawable from the right TextView but keeps any text set by
			// setRightText.
			rightImg.setCompoundDrawables(null, null, null, null);
		}
	}
	
	public void setTitleText(String titleText){
		if(title!=null){title.setText(titleText);}
	}
	
	public void setRightText(String text)
	{
		rightImg.setText(text);
	}
	
	public void setTextColor(int titleColor, int subTitleColor){
		if(title!=null)title.setTextColor(titleColor);
		if(subTitle!=null)subTitle.setTextColor(subTitleColor);
	}
	
	public void setArrowIcon(int resId){
		if(rightImg!=null){
			Drawable imageDrawable = getResources().getDrawable(resId);
			if(imageDrawable != null){
				imageDrawable.setBounds(0, 0, imageDrawable.getMinimumWidth(), imageDrawable.getMinimumHeight());
				rightImg.setCompoundDrawables(null, null, imageDrawable, null);
			}
		}
	}
	
	/**
	 * 设置左侧图片
	 * @param imgUrl
	 * @param defResId
	 * @param width
	 * @param height
	 */
	public void setLeftImg(String imgUrl, int defResId, int width, int height) {
		if(rightImg!=null) {
			imgLoader.setMaxSize(width, height);
			imgLoader.DisplayImage(imgUrl, leftImg, defResId);
		}
	}
}

/*
 * A photo tile that inflates a layout with a photo and a delete icon, and remembers the file path
 * of the bitmap it shows. setImageBitmap stores the path together with the picture so that getPath
 * can identify it later. setLayoutParams keeps the inner photo a fixed number of density-scaled
 * pixels smaller than the tile.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrivex.dongben.R;

/**
 * 显示图片和删除图标
 */
public class ImageNew extends RelativeLayout {
	Context context;
	LayoutInflater inflater;
	ImageView								mPhoto	= null;
	/**
	 * Exposed publicly, and this class attaches no listener to it.
	 */
	public ImageView								mRemaind	= null;
	String							mPath	= null;
	public ImageNew(Context context) {
		super(context);
		// Both constructors go through init, so the layout is inflated however the view is
		// created.
		init(context);
	}
	
	public ImageNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.image_custom, this);
		mPhoto = (ImageView) findViewById(R.id.image_custom_photo);
		mRemaind = (ImageView) findViewById(R.id.image_custom_delete);
		// CENTER_CROP fills the photo area and crops any overflow while keeping the aspect ratio.
		mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	/**
	 * @param batBitmap
	 * @param path
	 */
	public void setImageBitmap(Bitmap batBitmap, String path) {
		mPath = path;
		mPhoto.setImageBitmap(batBitmap);
	}
	
	/** 获取图片对应的，在sd卡中的路径 */
	public String getPath() {
		return mPath;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Worked example: with density 2.0 and a 200x200 tile, the photo becomes 200-30 = 170 wide
		// and 200-32 = 168 high. This only works when params holds explicit pixel sizes:
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2) would give negative values.
		mPhoto.getLayoutParams().width = (int) (params.width - 15 * dm.density);
		mPhoto.getLayoutParams().height = (int) (params.height - 16 * dm.density);
	}
}

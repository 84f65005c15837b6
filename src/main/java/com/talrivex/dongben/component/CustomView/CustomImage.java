/*
 * Shows one photo with a delete button and keeps a Base64 copy of the last image loaded through
 * displayImage. displayImage records the path, takes a fresh load id and asks the Universal Image
 * Loader for the bitmap. On success the bitmap is shown and then encoded on a worker thread; on
 * failure the stored string is emptied. A result is stored only if its id is still the newest, so
 * an older load that finishes late cannot overwrite a newer one. Tapping delete detaches the view
 * from its parent, then reports its path to the listener.
 */
package com.talrivex.dongben.component.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.talrivex.dongben.R;
import com.talrivex.dongben.preferences.Base64Util;

public class CustomImage extends RelativeLayout implements View.OnClickListener
{
	Context context;
	LayoutInflater inflater;
	public ImageView mPhoto = null;
	public ImageView mDelete = null;
	String mPath = null;
	private DeleteImgListener mListener;
	/**
	 * Volatile because the worker thread writes it under the lock while getBase64ImgStr reads it
	 * without one; stays empty until a load succeeds.
	 */
	private volatile String mBase64ImgStr = "";
	private int mLoadId = 0;
	
	
	public interface DeleteImgListener
	{
		public void deleteImg(String path);
	}
	
	public CustomImage(Context context)
	{
		super(context);
		init(context);
	}
	
	public CustomImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public void setDeleteImgListener(DeleteImgListener listener)
	{
		this.mListener = listener;
	}
	
	private void init(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.image_custom, this);

		mPhoto = (ImageView)findViewById(R.id.image_custom_photo);
		mDelete = (ImageView)findViewById(R.id.image_custom_delete);
		mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		mDelete.setOnClickListener(this);
	}
	
	/**
	 * Updates the path and the shown bitmap but leaves the load id and the Base64 string as they
	 * were.
	 */
	public void setImageBitmap(Bitmap batBitmap, String path)
	{
		mPath = path;
		mPhoto.setImageBitmap(batBitmap);
	}
	
	public void displayImage(ImageLoader imageLoader ,DisplayImageOptions options, String path)
	{
		mPath = path;
		final int loadId = nextLoadId();
		imageLoader.loadImage(path, options, new SimpleImageLoadingListener(){
			View target; // loadImage's own ImageView, which the library holds only weakly: a GC cancelled the load

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				target = view;
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				setBase64ImgStr(loadId, "");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage)
			{
				mPhoto.setImageBitmap(loadedImage);
				// Encoding runs on its own thread; the loadId captured when displayImage was
				// called decides whether the result is kept.
				new Thread(){
					public void run(){
						if(loadedImage!=null)
							setBase64ImgStr(loadId, Base64Util.bitmapToBase64(loadedImage));
						else
							setBase64ImgStr(loadId, "");
					}
				}.start();
			}
		});
	}
	
	public String getPath()
	{
		return mPath;
	}

	private synchronized int nextLoadId()
	{
		return ++mLoadId;
	}

	private synchronized void setBase64ImgStr(int loadId, String str)
	{
		// Example: two displayImage calls take ids 1 and 2; if the first encoding finishes last,
		// setBase64ImgStr(1, ...) sees mLoadId 2 and drops the string.
		if(loadId == mLoadId)
			mBase64ImgStr = str;
	}
	public String getBase64ImgStr() {
		return mBase64ImgStr;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.image_custom_delete:{
			// The listener is told only after the view was actually removed, so a view without a
			// ViewGroup parent stays put and reports nothing.
			if(getParent() != null && getParent() instanceof ViewGroup){
				ViewGroup p = (ViewGroup) getParent();
				p.removeView(CustomImage.this);
				if(mListener!=null){mListener.deleteImg(getPath());}
			}
		}
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}
}

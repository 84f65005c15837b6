/*
 * Shows network images in ImageView widgets through the library's singleton loader, and decodes
 * raw image bytes on a worker thread. Each bitmap can be resized, given rounded corners or cropped
 * to a circle before display. The constructor initialises the singleton with a 512x512
 * memory-cache limit and builds one shared option set. Its processor reads the size, corner and
 * rounding fields at processing time, so setter changes apply to bitmaps processed afterwards. The
 * byte-array path works only after setUseByteBmp has created the executor and handler. Failed or
 * empty loads fall back to the caller's drawable resource.
 */
package com.talrivex.dongben.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.talrivex.dongben.preferences.Base64Util;
import com.talrivex.dongben.preferences.BitmapUtil;
import com.talrivex.dongben.preferences.DensityUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示图片工具类。基于universalimageloader
 */
public class ImageLoader{
	
	/**
	 * Target size in pixels: the constructor replaces these defaults with 100dp converted to
	 * pixels, and setMaxSize overrides both.
	 */
	private int mWidth = 100;
	private int mHeight = 100;
	/**
	 * A radius above zero takes priority over circular cropping: toRoundCorner is used in place of
	 * getNewBitmap plus toRoundBitmap.
	 */
	private int mRonderCorner = 0;
	private com.nostra13.universalimageloader.core.ImageLoader mImageLoader = null;
	private boolean mIsUseRound = true;
	/**
	 * When true, the processors return the bitmap as decoded and skip resizing and both kinds of
	 * rounding.
	 */
	private boolean mIsUseOriginal = false;
	private BitmapProcessor mBitmapProcessor = null;
	private DisplayImageOptions mOptions = null;
	private Context mContext = null;
	/**
	 * Both stay null until setUseByteBmp; DisplayImage(byte[]) checks mThreadPool to choose
	 * between decoding and showing the fallback at once.
	 */
	private ExecutorService mThreadPool = null;
	private Handler mHandler = null;
	
	public ImageLoader(Context context){
		mContext = context;
		mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(512, 512).build();
		mImageLoader.init(config);
		
		mWidth = DensityUtil.dip2px(context, 100);
		mHeight = DensityUtil.dip2px(context, 100);
		
		/*
		 * 获取到bitmap后、显示到imageview之前的图片预处理，在此处进行图片的裁剪以及图片圆角化等处理
		 */
		
		mBitmapProcessor = new BitmapProcessor() {
			
			@Override
			public Bitmap process(Bitmap bitmap) {
				
				if(null != bitmap){
					if(!mIsUseOriginal){						
						// Example: a radius of 10 gives a corner-rounded bitmap at mWidth x
						// mHeight. A radius of 0 with mIsUseRound true resizes and then crops to a
						// circle. With mIsUseRound false it only resizes.
						if(mRonderCorner > 0){
							//圆角化
							bitmap = BitmapUtil.toRoundCorner(bitmap, mWidth, mHeight, mRonderCorner);
						}else{
							bitmap = BitmapUtil.getNewBitmap(bitmap, mWidth, mHeight);
							if(mIsUseRound){
								//圆形化
								bitmap = BitmapUtil.toRoundBitmap(bitmap);
							}
						}
					}
				}
				
				return bitmap;
			}
		};
		
		// Shared by every call without isMengBlackTrans and by loadImageForBase64Str.
		mOptions = new DisplayImageOptions.Builder()  
			.showImageForEmptyUri(0) //设置空的URL图的图片  
			.showImageOnFail(0) //设置加载出错的图片  
			.cacheOnDisc() //设置加载后的图片要存储在硬盘上  
			.imageScaleType(ImageScaleType.EXACTLY) //完全拉伸
			.bitmapConfig(Bitmap.Config.RGB_565)//对于透明图的bitmap颜色质量不能使用RGB_565  
			.preProcessor(mBitmapProcessor)  
			.displayer(new FadeInBitmapDisplayer(0))
			.build();  //创建配置过得DisplayImageOption 对象  		
		
	}
	
	/**
	 * 显示图片
	 * @param url 	图片网络路径
	 * @param imageView	显示所使用的imageview
	 * @param defaultId 显示出错的默认图地址
	 */
	public void DisplayImage(String url, final ImageView imageView, final int defaultId){
		DisplayImage(url, imageView, defaultId, false);
	}
	
	/**
	 * When the flag is true, a fresh option set is built for each call, and its processor passes
	 * the flag on to toRoundBitmap. Otherwise the shared mOptions is reused.
	 */
	public void DisplayImage(String url, final ImageView imageView, final int defaultId, final boolean isMengBlackTrans){
		DisplayImageOptions options;
		if(isMengBlackTrans){
			options = new DisplayImageOptions.Builder()  
			.showImageForEmptyUri(0) //设置空的URL图的图片  
			.showImageOnFail(0) //设置加载出错的图片  
			.cacheOnDisc() //设置加载后的图片要存储在硬盘上  
			.imageScaleType(ImageScaleType.EXACTLY) //完全拉伸
			.bitmapConfig(Bitmap.Config.RGB_565)//对于透明图的bitmap颜色质量不能使用RGB_565  
			.preProcessor(new BitmapProcessor() {
			
				@Override
				public Bitmap process(Bitmap bitmap) {
					
					if(null != bitmap){
						if(!mIsUseOriginal){						
							if(mRonderCorner > 0){
								//圆角化
								bitmap = BitmapUtil.toRoundCorner(bitmap, mWidth, mHeight, mRonderCorner);
							}else{
								bitmap = BitmapUtil.getNewBitmap(bitmap, mWidth, mHeight);
								if(mIsUseRound){
									//圆形化
									bitmap = BitmapUtil.toRoundBitmap(bitmap, isMengBlackTrans);
								}
							}
						}
					}
					
					return bitmap;
				}
			})  
			.displayer(new FadeInBitmapDisplayer(0))
			.build();  //创建配置过得DisplayImageOption 对象  
		}else{
			options = mOptions;
		}
		// The fallback path rounds the default image only by mIsUseRound; it ignores the corner
		// radius and mIsUseOriginal.
		mImageLoader.displayImage(url, imageView, options,  new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				if(view instanceof ImageView){
					Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), defaultId);
					
					// decodeResource returns null for resources that are not bitmaps, so those are
					// set by id and left unrounded.
					if(null != bm){
						if(mIsUseRound){
							bm = BitmapUtil.toRoundBitmap(bm, isMengBlackTrans);
						}
						
						((ImageView) view).setImageBitmap(bm);
					}else{
						((ImageView) view).setImageResource(defaultId);
					}
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				
				// A completion without a bitmap is treated the same as a failure.
				if(null == loadedImage){
					if(view instanceof ImageView){
						Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), defaultId);
						if(null != bm){
							if(mIsUseRound){
								bm = BitmapUtil.toRoundBitmap(bm, isMengBlackTrans);
							}
							
							((ImageView) view).setImageBitmap(bm);
						}else{
							((ImageView) view).setImageResource(defaultId);
						}
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Loads without a target view through the shared options, so the result is already processed.
	 * On failure the listener gets null and an empty string on the library callback thread. On
	 * success it is called from a new background thread.
	 */
	public void loadImageForBase64Str(String path, final IImageLoaderListener listener){
		
				mImageLoader.loadImage(path, mOptions, new SimpleImageLoadingListener(){
					View target; // loadImage's own ImageView, which the library holds only weakly: a GC cancelled the load

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						target = view;
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if(null != listener){
							listener.loadImgCompleted(null, "");
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
						// A new thread per completion keeps Base64 encoding off the callback
						// thread. The listener must therefore not touch views directly.
						new Thread(){
							public void run() {
								String strBase64 = "";
								if(null != loadedImage){
									strBase64 = Base64Util.bitmapToBase64(loadedImage);
								}
								
								if(null != listener){
									listener.loadImgCompleted(loadedImage, strBase64);
								}
							};
						}.start();
					}
					
				});
		
	}
	
	/**
	 * 显示图片
	 * @param btImg 	图片byte[]
	 * @param imageView	显示所使用的imageview
	 * @param defaultId 显示出错的默认图地址
	 */
	public void DisplayImage(byte[] btImg, final ImageView imageView, final int defaultId){
		
		// Requires setUseByteBmp first; without it, or with null or empty bytes, the fallback
		// resource is shown immediately.
		if(null != mThreadPool && null != btImg && 0 != btImg.length){
			
			MyThread bookChangeThread = new MyThread(imageView, btImg, defaultId);
			mThreadPool.execute(bookChangeThread);
		}else{
			imageView.setImageResource(defaultId);
		}
		
	}
	
	/**
	 * Creates the executor and handler only once, so repeated calls do nothing. The handler runs
	 * on the looper of the calling thread, and view updates happen on that thread.
	 */
	public void setUseByteBmp(){
		
		if(null == mThreadPool){
			mThreadPool = Executors.newSingleThreadExecutor();
			mHandler = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					boolean result = false;
					switch (msg.what) {
					case 0:
						// Message layout from MyThread: index 0 holds the bitmap or null, index 1
						// the ImageView, index 2 the Integer fallback id.
						if(null != msg.obj && msg.obj instanceof Object[]){
							Object[] objects = (Object[]) msg.obj;
							if(null != objects[1] && objects[1] instanceof ImageView){
								ImageView iv = (ImageView) objects[1];
								if(null != objects[0] && objects[0] instanceof Bitmap){
									iv.setImageBitmap((Bitmap) objects[0]);
								}else{
									iv.setImageResource((Integer) objects[2]);
								}
							}
						}
						result = true;
						break;

					default:
						break;
					}
					return result;
				}
			});
		}
		
	}
	
	public void setRoundImgUseful(boolean isUseRound){
		mIsUseRound = isUseRound;
	}
	
	public void setIsUseOriginalImg(boolean isUseOriginal){
		mIsUseOriginal = isUseOriginal;
	}
	
	/**
	 * 圆角大小
	 * @param corner
	 */
	public void setRoundCorner(int corner){
		mRonderCorner = corner;
	}
	
	/**
	 * 最大长宽
	 * @param width
	 * @param height
	 */
	public void setMaxSize(int width, int height){
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * strBase64 is an empty string whenever loadedImage is null.
	 */
	public interface IImageLoaderListener{
		
		public void loadImgCompleted(Bitmap loadedImage, String strBase64);
	}
	
	/**
	 * Decodes bytes on the single worker thread, resizes unless mIsUseOriginal is set, and crops
	 * to a circle when mIsUseRound is set; the corner radius is not applied here. It posts a
	 * message even when decoding fails, so the handler can show the fallback.
	 */
	private class MyThread implements Runnable{

		private ImageView mIvHead = null;
		private byte[] mBtImg = null;
		private int mDefaultId = 0;
		
		public MyThread(ImageView iv, byte[] btImg, int dafaultId){
			mIvHead = iv;
			mBtImg = btImg;
			mDefaultId = dafaultId;
		}
		
		@Override
		public void run() {
			Object[] objects = new Object[3]; 
			objects[1] = mIvHead;
			objects[2] = mDefaultId;
			if(null != mBtImg){
				Bitmap bmp = BitmapFactory.decodeByteArray(mBtImg, 0, mBtImg.length);
				if(null != bmp){
					if(!mIsUseOriginal){
						bmp = BitmapUtil.getNewBitmap(bmp, mWidth, mHeight);
					}
					if(null != bmp){
						if(mIsUseRound){
							bmp = BitmapUtil.toRoundBitmap(bmp, false);
						}
						objects[0] = bmp;
					}
				}
				
			}
			
			Message message = new Message();
			message.obj = objects;
			message.what = 0;
			// mHandler is non-null here because tasks are only submitted when mThreadPool exists,
			// and setUseByteBmp creates both together.
			mHandler.sendMessage(message); 
			
		}
		
	}
	
}

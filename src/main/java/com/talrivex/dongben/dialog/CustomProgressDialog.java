/*
 * Non-cancelable loading dialog that spins an image with the progress_animation tween under a
 * status text. Callers open it with startLoad and close it with endLoad or onlyEndLoadAnimation;
 * the order matters because the views are looked up in onCreate, which runs during the first show.
 * The three-argument endLoad also reports back to the ICustomProgressDialog given to the
 * constructor.
 */
package com.talrivex.dongben.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.StringUtil;

/**
 * 自定义进度条 
 */
public class CustomProgressDialog extends ProgressDialog 
{
	/**
	 * May be null; endLoad checks it before notifying.
	 */
	private ICustomProgressDialog mListener = null;
	ImageView imageView;
	TextView mTvInfo;
	
	/**
	 * Receives the isCloseActivity flag, boxed as a Boolean, after the dialog has been dismissed.
	 */
	public interface ICustomProgressDialog
	{
		public void onDialogFinish(Object obj);
	}
	
	public CustomProgressDialog(Context context, int theme, ICustomProgressDialog listener) {
		super(context, theme);
		
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_progress);

		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();  
        windowManager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
		
		imageView = (ImageView) findViewById(R.id.img_view);
		mTvInfo = (TextView)findViewById(R.id.tv_info);

		getWindow().getAttributes().dimAmount = 0.3f;
		// Moves the window up from its default position by a sixth of the screen height, e.g. a
		// 1920-pixel-tall display gives y = -320.
		getWindow().getAttributes().y = -height/6;
	
		// Neither outside touches nor the back key close it, so only the end methods dismiss it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	/**
	 * Field initializers run after the super constructor, so getContext already returns the
	 * dialog's context here.
	 */
	Animation mProgressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_animation);

	/**
	 * 开始加载
	 */
	public void startLoad()
	{
		// show must come first: it triggers onCreate, which assigns the imageView and mTvInfo used
		// on the next lines.
		show();
		
		imageView.setImageResource(R.drawable.img_loading);
		mTvInfo.setText("正在载入...");
		imageView.startAnimation(mProgressAnimation);
	}
	
	/**
	 * 结束加载，提示信息并关闭窗口
	 * @param info
	 * @param isSuccess
	 */
	public void endLoad(String info, Object isSuccess)
	{
		Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
		
		if (imageView != null)
			imageView.clearAnimation();
		
		dismiss();
	}
	
	/**
	 * 结束加载，提示信息并关闭窗口，然后通知监听器
	 * @param info
	 * @param isSuccess
	 * @param isCloseActivity
	 */
	public void endLoad(String info, Object isSuccess, final boolean isCloseActivity)
	{
		Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
		
		if (imageView != null)
			imageView.clearAnimation();
		
		dismiss();
		
		// Posting to a Handler on the calling thread's looper delivers the callback after this
		// method and the dismiss have returned.
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				if (mListener != null)
					mListener.onDialogFinish(isCloseActivity);
			}
		});
	}

	/**
	 * 结束进度条动画
	 */
	public void onlyEndLoadAnimation()
	{
		if (imageView != null)
			imageView.clearAnimation();
		dismiss();
	}
	
	/**
	 * 停止动画，并且更新显示信息
	 */
	private long stopAnimation(String info, Object isSuccess)
	{
		if (imageView != null)
		{
			imageView.clearAnimation();
			
			if (isSuccess instanceof Boolean)
			{
				if ((Boolean)isSuccess)
					imageView.setImageResource(R.drawable.img_refresh_finish);
				else
					imageView.setImageResource(R.drawable.img_refresh_fail);
			}
			
			mTvInfo.setText(info);
		}
		
		long time = 1000;
		if (!StringUtil.isStringEmpty(info)){
			if(info.length() >= 10 && info.length() < 15){
				time = 2000;
			}
			else if(info.length() >= 15){
				time = 4000;
			}
		}
			
		return time;
	}
	
}

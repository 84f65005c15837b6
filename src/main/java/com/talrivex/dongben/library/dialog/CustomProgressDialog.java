/*
 * Shows a progress dialog with a spinning image and a message, then closes it with a toast.
 * startLoad is the entry point: its show() call runs onCreate, which inflates the layout and finds
 * the image and text views that the other methods use. The endLoad variants stop the animation and
 * dismiss the dialog. The three-argument variant also posts the close flag to the listener after
 * dismissal.
 */
package com.talrivex.dongben.library.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.library.R;

public class CustomProgressDialog extends ProgressDialog {

	private ICustomProgressDialog mListener = null;
	Animation mProgressAnimation = null;
	ImageView imageView;
	TextView mTvInfo = null;
	private String showMessage;

	public String getShowMessage() {
		return showMessage;
	}

	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}

	public CustomProgressDialog(Context context, int theme, ICustomProgressDialog listener) {
		super(context, theme);

		// Loaded once here and reused on every startLoad, so repeated loads share one Animation
		// instance.
		mProgressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_animation);
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.dialog_custom_progress);

			// 获取屏幕的分辨率
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;

			imageView = (ImageView) findViewById(R.id.img_view);
			mTvInfo = (TextView) findViewById(R.id.tv_info);

			getWindow().getAttributes().dimAmount = 0.3f;
			// Shifts the dialog up by a sixth of the screen height from its normal position; on a
			// 1920 px tall display this is -320 px.
			getWindow().getAttributes().y = -height / 6;
			setCanceledOnTouchOutside(false);
			setCancelable(true);
		} catch (Exception e) {

		}

	}

	// 开始加载
	public void startLoad() {
		try {
			// show() must come first because it triggers onCreate, which assigns imageView and
			// mTvInfo; using them before that would dereference null.
			show();
			imageView.setImageResource(R.drawable.img_loading);
			// Falls back to the built-in loading text when setShowMessage was never called or was
			// given an empty string.
			mTvInfo.setText(TextUtils.isEmpty(showMessage) ? "正在载入..." : showMessage);
			imageView.startAnimation(mProgressAnimation);
		} catch (Exception e) {

		}
	}

	// 结束加载
	public void endLoad(String info, Object obj) {
		try {
			Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
			if (imageView != null)
				imageView.clearAnimation();
			dismiss();

		} catch (Exception e) {

		}
	}

	// 结束加载
	public void endLoad(String info, Object obj, final boolean isCloseActivity) {
		try {
			Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
			if (imageView != null)
				imageView.clearAnimation();
			dismiss();
			// The Handler is bound to the calling thread's Looper, so the listener runs after this
			// dismiss call returns. The boolean reaches onDialogFinish boxed as its Object
			// argument.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				public void run() {
					if (mListener != null)
						mListener.onDialogFinish(isCloseActivity);
				}
			});
		} catch (Exception e) {

		}
	}

	// 只结束加载动画
	public void onlyEndLoadAnimation() {
		try {
			if (imageView != null)
				imageView.clearAnimation();
			dismiss();
		} catch (Exception e) {

		}
	}

	public interface ICustomProgressDialog {
		public void onDialogFinish(Object data);
	}
}

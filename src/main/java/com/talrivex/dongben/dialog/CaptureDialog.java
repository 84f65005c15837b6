/*
 * Offers three choices: a local image, a new capture, or cancel. Cancel only closes the dialog.
 * The other two close it and then pass the clicked view to the caller's listener, which tells them
 * apart by v.getId().
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.util.DensityUtil;

/**
 * 选择拍照 或 选择本地图片
 */
public class CaptureDialog extends Dialog implements View.OnClickListener {

	private View.OnClickListener mListener = null;

	public CaptureDialog(Context context, int theme,
			View.OnClickListener captrueListener) {
		super(context, theme);
		mListener = captrueListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_capture);
		TextView tv_local_image = (TextView) findViewById(R.id.tv_local_image);
		TextView tv_capture_image = (TextView) findViewById(R.id.tv_capture_image);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);

		tv_local_image.setOnClickListener(this);
		tv_capture_image.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		// The window is 250 dp wide, dims what is behind it to 0.3, and sits 40 dp above its
		// default position.
		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		lp.width = DensityUtil.dip2px(getContext(), 250);
		lp.dimAmount = 0.3f;
		lp.y = -DensityUtil.dip2px(getContext(), 40);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_local_image:
		case R.id.tv_capture_image:
			// The dialog closes first, then the listener runs. A null listener means a pick only
			// closes the dialog.
			dismiss();
			if (mListener != null)
				mListener.onClick(v);
			break;
		default:
			break;
		}
	}

}

/*
 * Shows a cancelable dialog with two choice labels and a cancel button. All three send their
 * clicks to the one listener that the caller passes in, so that listener must tell them apart by
 * view id. When the dialog is created, its window is sized and moved relative to the screen.
 */
package com.talrivex.dongben.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrivex.dongben.R;

public class NewPassingTypeDialog extends Dialog {
	
	/**
	 * Given to each clickable view as is; when it is null, taps on those views do nothing.
	 */
	private View.OnClickListener mListener = null;
	
	public NewPassingTypeDialog(Context context, View.OnClickListener listener){
		super(context, R.style.progress_dialog);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_new_passing_type);
		TextView mTvTitle = (TextView) findViewById(R.id.passing_new_title);
		TextPaint tp = mTvTitle.getPaint(); 
		tp.setFakeBoldText(true); 
		
		TextView mTvHavingCar = (TextView) findViewById(R.id.passing_new_having_car);
		mTvHavingCar.setOnClickListener(mListener);
		TextView mTvNoCar = (TextView) findViewById(R.id.passing_new_no_car);
		mTvNoCar.setOnClickListener(mListener);
		Button mBtnCancel = (Button) findViewById(R.id.btn_confirm_cancel);
		mBtnCancel.setOnClickListener(mListener);
		
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// The width is the screen width minus 100 pixels, so a 1080 px wide screen gives a 980 px
		// dialog.
		getWindow().getAttributes().width = dm.widthPixels - 100;
		getWindow().getAttributes().dimAmount = 0.3f;
		// The window moves up by a tenth of the screen height; for a 1920 px tall screen, y =
		// -1920 * 1 / 10 = -192.
		getWindow().getAttributes().y = -dm.heightPixels * 1 / 10;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
}

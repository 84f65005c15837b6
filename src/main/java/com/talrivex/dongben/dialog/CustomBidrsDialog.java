/*
 * Progress dialog that shows the birds_fly layout and plays the frame animation set as the
 * background of its image view, with no dimming behind it and no cancel on outside touches.
 */
package com.talrivex.dongben.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.talrivex.dongben.R;

public class CustomBidrsDialog extends ProgressDialog 
{
	private AnimationDrawable anime;
	public CustomBidrsDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birds_fly);

		ImageView imageView = (ImageView) findViewById(R.id.img_view_birds);		
		anime = (AnimationDrawable)imageView.getBackground();
		anime.start();		
		getWindow().getAttributes().dimAmount = 0.0F;
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onCreate runs only once, so each later show restarts here the animation that dismiss
		// stopped.
		if(anime != null){
			anime.start();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(anime != null){
			anime.stop();
		}
	}

}

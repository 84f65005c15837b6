/*
 * Shows a full-screen introduction picture chosen by the intent's introduction_name extra, and any
 * tap on the container closes the screen.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;

public class FunctionIntroductionActivity extends BaseActivity{
	@Override
	protected void initView() {
		setContentView(R.layout.activity_function_introduction);

		// Tapping anywhere on the root container leaves the screen.
		findViewById(R.id.rl_main_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		ImageView iv_introduction = (ImageView)findViewById(R.id.iv_introduction);

		Intent intent = getIntent();
		if(intent!= null){
			String type = intent.getStringExtra("introduction_name");
			// Each known type pairs a background colour with its picture. An unrecognised type
			// leaves the image view as the layout defines it.
			if(type.equals("customer")){
				iv_introduction.setBackgroundColor(Color.rgb(237,174,72));
				iv_introduction.setImageResource(R.drawable.img_introduction_kehu);
			}else if(type.equals("order")){
				iv_introduction.setBackgroundColor(Color.rgb(249, 136, 132));
				iv_introduction.setImageResource(R.drawable.img_introduction_dingdan);
			}else if(type.equals("casme")){
				iv_introduction.setBackgroundColor(Color.rgb(106, 216, 229));
				iv_introduction.setImageResource(R.drawable.img_introduction_shangpiao);
			}else if(type.equals("changyong_lianxiren")){
				iv_introduction.setBackgroundColor(Color.rgb(246, 246, 246));
				iv_introduction.setImageResource(R.drawable.img_introduction_changyonglianxiren);

			}
		}
	}

	@Override
	protected void initData() {

	}
}

/*
 * Shows the about-us screen, with a back image that closes it using a slide-right animation and a
 * call row that phones the number in its tel: URI.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivex.dongben.R;

public class AboutUsActivity extends Activity implements View.OnClickListener {

	ImageView img_back;
	LinearLayout btn_call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.translate_to_left,
				R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_about_us);
		img_back = (ImageView) findViewById(R.id.back);
		btn_call = (LinearLayout) findViewById(R.id.call);
		btn_call.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by layout id, so a new clickable view needs its own case here.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.translate_to_right,
					R.anim.translate_to_right_hide);
			break;
		case R.id.call:
			// ACTION_CALL places the call at once without showing the dialer first.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + "00000000000"));
			try {
				startActivity(intent);
			} catch (SecurityException e) {
				startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_to_right,
				R.anim.translate_to_right_hide);
	}
}

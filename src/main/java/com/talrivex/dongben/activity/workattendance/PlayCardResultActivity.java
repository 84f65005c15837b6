/*
 * Shows the outcome of a clock-in: the launching intent supplies the time and a percentage string,
 * and the screen displays the time, the percentage truncated to a whole number with a percent
 * sign, and a badge image chosen by percentage band. The first time the window gains focus, a
 * non-empty "hongbao" extra in the intent makes the screen open OpenRedEnvelopeActivity, passing
 * on both that extra and the raw percentage string. The title bar's back control calls back().
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.red.OpenRedEnvelopeActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.util.StringUtil;

public class PlayCardResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_per;
	private TextView tv_time_show;
	private ImageView iv_nickname;
	/**
	 * Stays true until the first focus gain, so the red-envelope screen is launched at most once
	 * per instance.
	 */
	private boolean mFirstStartSelf = true;

	@Override
	protected void initView() {
		ShareSDK.initSDK(this);
		setContentView(com.talrivex.dongben.R.layout.activity_play_card_result);
		((TextView) findViewById(R.id.nav_txt_title)).setText("打卡联萌");
		TextView backView = (TextView) findViewById(R.id.nav_img_back);
		backView.setOnClickListener(this);
		String time = getIntent().getStringExtra("play_card_time");
		String per = getIntent().getStringExtra("percentage");
		// Fallback when the extra is empty or does not parse as a number; 1 lands in the lowest
		// badge band.
		int percentage = 1;
		if (!per.equals("")) {
			try {
				float percent = Float.parseFloat(per);
				// The cast truncates toward zero, so "80.9" becomes 80 and picks the second badge,
				// not the first; a parse failure is swallowed and leaves the value at 1.
				percentage = (int) percent;
			} catch (Exception e) {

			}

		}
		init(time, percentage);
	}

	@Override
	protected void initData() {

	}

	private void init(String time, int percentage) {
		iv_nickname = (ImageView) findViewById(R.id.iv_nickname);
		tv_time_show = (TextView) findViewById(R.id.tv_time_show);
		tv_per = (TextView) findViewById(R.id.tv_per);
		tv_time_show.setText(time);
		tv_per.setText(percentage + "%");
		getNickName(percentage);

	}

	/**
	 * Bands: above 80 uses image 1, 61–80 image 2, 41–60 image 3, 21–40 image 4, and 1–20 uses
	 * image 5, as does anything else such as 0 or a negative value. For example, 45 gives image 3.
	 */
	private void getNickName(int percentage) {
		if (percentage > 80) {
			iv_nickname.setImageResource(R.drawable.img_sign_in_nickname1);
		} else if (percentage >= 61 && percentage <= 80) {
			iv_nickname.setImageResource(R.drawable.img_sign_in_nickname2);
		} else if (percentage >= 41 && percentage <= 60) {
			iv_nickname.setImageResource(R.drawable.img_sign_in_nickname3);
		} else if (percentage >= 21 && percentage <= 40) {
			iv_nickname.setImageResource(R.drawable.img_sign_in_nickname4);
		} else if (percentage >= 1 && percentage <= 20) {
			iv_nickname.setImageResource(R.drawable.img_sign_in_nickname5);
		} else {
			iv_nickname.setImageResource(R.drawable.img_sign_in_nickname5);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus is regained when returning from another screen, so without the flag every return
		// from the red-envelope screen would launch it again.
		if (mFirstStartSelf && hasFocus) {
			mFirstStartSelf = false;

			String per = getIntent().getStringExtra("percentage");
			String hongbao = getIntent().getStringExtra("hongbao");
			if (!StringUtil.isStringEmpty(hongbao)) {
				Intent intent = new Intent(PlayCardResultActivity.this, OpenRedEnvelopeActivity.class);
				// Forwards the untruncated string from the intent, not the integer shown on this
				// screen.
				intent.putExtra("percentage", per);
				intent.putExtra("hongbao", hongbao);
				startActivity(intent);
			}
		}
	}

}

/*
 * Builds one FIT_CENTER ImageView per URL and loads each through a single ImageLoader set to
 * original, non-rounded images. The views are shown in a pager, and the remark line follows the
 * selected page. Tapping an image goes back.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WelcomeViewPagerAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.loadimage.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：左右滑动查看图片，点击图片返回。
 * 多张图：key_img_url_array、key_current_index、key_remark_array（每张图的说明，可无）、key_default_res_id；
 * 单张图：img_url、default_res_id。
 */
public class ShowBigImageActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager vp_big_image = null;
	private TextView tv_remark = null;
	private String[] mRemarkArray = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_show_big_image);
		vp_big_image = (ViewPager) findViewById(R.id.vp_big_image);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		String[] imgUrlArray = intent.getStringArrayExtra("key_img_url_array");
		int defaultResId = intent.getIntExtra("key_default_res_id", 0);
		// When the array extra is absent, the single-image keys are used, and the default resource
		// then comes from default_res_id instead.
		if (imgUrlArray == null) {
			imgUrlArray = new String[] { intent.getStringExtra("img_url") };
			defaultResId = intent.getIntExtra("default_res_id", 0);
		}
		mRemarkArray = intent.getStringArrayExtra("key_remark_array");

		ImageLoader imageLoader = new ImageLoader(this);
		imageLoader.setRoundImgUseful(false);
		imageLoader.setIsUseOriginalImg(true);
		List<View> views = new ArrayList<View>();
		for (String imgUrl : imgUrlArray) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each page uses this activity as its click listener, so tapping any image goes back.
			iv.setOnClickListener(this);
			imageLoader.DisplayImage(imgUrl, iv, defaultResId);
			views.add(iv);
		}
		vp_big_image.setAdapter(new WelcomeViewPagerAdapter(views));
		vp_big_image.setOnPageChangeListener(this);
		int index = intent.getIntExtra("key_current_index", 0);
		vp_big_image.setCurrentItem(index);
		// This is called directly so the first page's remark shows even when the pager reports no
		// page change, as when the index is 0.
		onPageSelected(index);
	}

	@Override
	public void onClick(View v) {
		back();
	}

	@Override
	public void onPageSelected(int position) {
		// A missing or shorter remark array gives null for that page. For example, 3 images with 2
		// remarks hide the line on the third page.
		String remark = mRemarkArray != null && position < mRemarkArray.length ? mRemarkArray[position] : null;
		tv_remark.setText(remark);
		tv_remark.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/*
 * Collects img1, img2 and so on until the first missing or empty key, so a gap ends the list. Each
 * picture becomes a page in mViews. onPageSelected takes the total count for the title from
 * mViews, and delete shrinks that list in place. Images are loaded through the universal image
 * loader, initialised with MainApplication's configuration.
 */
package com.talrivex.dongben.activity.msg;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ViewPagerAdapter;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片: the pictures img1..imgN (paths or URLs) one page each, opened at "index" (from 1). With
 * "isCanDelOperate" the title bar's "删除" drops the shown picture and sends
 * intent_filter_string_after_delete_upload_image with its deleteIndex (from 0, in the callers' order).
 */
public class ViewPagerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mPager = null;
	private TextView tvTitle = null;
	private List<View> mViews = new ArrayList<View>();

	@Override
	protected void initView() {
		setContentView(R.layout.ac_pageview);
		findViewById(R.id.nav_img_back).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.nav_txt_title);
		TextView tvDelete = (TextView) findViewById(R.id.nav_img_finish);
		tvDelete.setOnClickListener(this);
		tvDelete.setVisibility(getIntent().getBooleanExtra("isCanDelOperate", false) ? View.VISIBLE : View.GONE);
		mPager = (ViewPager) findViewById(R.id.vp_picture);
		mPager.setOnPageChangeListener(this);
	}

	@Override
	protected void initData() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(MainApplication.instance.mImageLoaderConfig);
		Intent intent = getIntent();
		// For example, with img1 and img2 set and img3 missing, there are two pages.
		for (int i = 1; !TextUtils.isEmpty(intent.getStringExtra("img" + i)); i++) {
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLoader.displayImage(intent.getStringExtra("img" + i), view);
			mViews.add(view);
		}
		mPager.setAdapter(new ViewPagerAdapter(mViews));
		// "index" counts from 1 and defaults to 1, while the pager counts from 0, so 1 opens the
		// first page.
		mPager.setCurrentItem(intent.getIntExtra("index", 1) - 1);
		// This is called directly so the title shows, for example, "1/3" on opening even when no
		// page change is reported.
		onPageSelected(mPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			int index = mPager.getCurrentItem();
			// The broadcast is sent before removal, with the index in the current order. That
			// index matches the caller's list only if the caller removed every earlier deletion
			// too.
			Intent intent = new Intent("intent_filter_string_after_delete_upload_image");
			intent.putExtra("deleteIndex", index);
			sendBroadcast(intent);
			mViews.remove(index);
			if (mViews.isEmpty()) {
				back();
			} else {
				// A fresh adapter is set so the pager drops the removed page.
				mPager.setAdapter(new ViewPagerAdapter(mViews));
				// The same position now shows the next picture, or the new last one. For example,
				// deleting index 2 of 3 leaves index 1 shown with the title "2/2".
				mPager.setCurrentItem(Math.min(index, mViews.size() - 1));
				onPageSelected(mPager.getCurrentItem());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The title counts from 1. For example, position 0 of 4 reads "1/4".
		tvTitle.setText((position + 1) + "/" + mViews.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

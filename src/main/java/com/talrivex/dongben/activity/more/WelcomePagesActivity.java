/*
 * Shows the first-install welcome pages in a ViewPager. initData starts a load, and loadData
 * builds one ImageView per drawable in imgs. Each image is decoded on its own thread, scaled to
 * the screen size and posted back through mHandler. Each thread is kept in mThreadList so
 * onDestroy can interrupt it. refresh attaches the adapter that initPager built, and tapping any
 * page finishes the activity.
 */
package com.talrivex.dongben.activity.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WelcomeViewPagerAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.preferences.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页
 * 
 */
public class WelcomePagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager mPager = null;
	private WelcomeViewPagerAdapter mAdapter = null;
	private List<View> mViews = null;
	/**
	 * Set to the selected page plus one, so it counts pages from 1.
	 */
	private int currentIndex;

	/**
	 * One welcome page is built for each entry, in this order.
	 */
	private static int[] imgs = {R.drawable.welcom_page1, R.drawable.welcom_page2, R.drawable.welcom_page3};
	/**
	 * Decode threads started by loadBitmap, kept so onDestroy can interrupt them.
	 */
	private List<Thread> mThreadList = new ArrayList<Thread>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_welcome_pages);

		mPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		mPager.setOnPageChangeListener(this);
	}

	@Override
	protected void initData() {
		runLoadThread(Constants.MESSAGE_ID_LOAD_FIRST_INSTALL_PAGES,null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Object data = null;
		switch (messageId) {
			case Constants.MESSAGE_ID_LOAD_FIRST_INSTALL_PAGES:
				// Builds the views and adapter inside loadData. Nothing is returned, and refresh
				// reads the mAdapter field instead.
				initPager();
				break;
			default:
				break;
		}
		return data;
	}

	@Override
	public void refresh(int messageId, Object params) {
		switch (messageId) {
			case Constants.MESSAGE_ID_LOAD_FIRST_INSTALL_PAGES:
				// mAdapter stays null if initPager threw, and then no adapter is set.
				if (mPager != null && mAdapter != null) {
					mPager.setAdapter(mAdapter);
				}
				break;
			default:
				break;
		}
	}

	private void initPager() {
		try {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);

			mViews = new ArrayList<View>();
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Runs i from 0 through length - 1 inclusive, so every drawable gets a page.
			for (int i = 0, size = imgs.length - 1; i <= size; i++) {
				ImageView ivTemp = new ImageView(this);
				ivTemp.setLayoutParams(mParams);
				ivTemp.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        // A tap on any page closes the welcome screen.
		        ivTemp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				mViews.add(ivTemp);
				final ImageView view = ivTemp;
		        final	int resId =imgs[i];
		        // Screen pixel size is the upper bound handed to BitmapUtil.comp when the image is
		        // decoded.
		        final int maxWidth =dm.widthPixels;
		        final int maxHeight=dm.heightPixels;
		        // The view is added to mViews before its bitmap exists; the thread fills it in
		        // later.
		        Thread th=loadBitmap(resId,view,maxWidth,maxHeight);
		        mThreadList.add(th);
			}

			mAdapter = new WelcomeViewPagerAdapter(mViews);
		} catch (Exception e) {

		}
	}
	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public void onPageSelected(int arg0) {
		// Page 0 gives 1, page 2 gives 3.
		currentIndex = arg0+1;
	}
	private Thread loadBitmap(final int resId,final ImageView view,final int maxWidth,final int maxHeight){
		Thread th=new Thread(){
			public void run(){
				try{
					// Decoding runs on this thread, and only setImageBitmap is posted to mHandler.
					// A null bitmap or a missing handler leaves the page blank.
					final Bitmap bmFinal=BitmapUtil.comp(getResources(), resId, maxWidth, maxHeight);
					if(bmFinal!=null&&mHandler!=null){
						  mHandler.post(new Runnable(){
							  public void run() {
								  if(view!=null){
									  view.setImageBitmap(bmFinal);
								  }
								 
							}
						});
					

					}
				}catch(Exception e){
					
				}
			}
			
		};
		th.start();
		return th;
	}
	@Override
	protected void onDestroy() {
		// Interrupts every decode thread still listed, then empties the list so no references to
		// them remain.
		super.onDestroy();
		try{
			  if(mThreadList!=null){
				  for(Thread th: mThreadList){
					  if(th!=null){
					     th.interrupt();
					  }
				  }
				  mThreadList.clear();
			  }
		}catch(Exception e){
			
		}
	}

	
}

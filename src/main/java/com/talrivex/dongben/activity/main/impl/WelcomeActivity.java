/*
 * Welcome pager showing four intro pages with a row of dot indicators. If the first-login flag
 * stored by LoginActivity is set, it opens MasterActivity and finishes. Otherwise the button on
 * the last page opens LoginActivity. Selecting a page highlights the dot at the same index.
 */
package com.talrivex.dongben.activity.main.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ViewPagerAdapter;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity{
	/**
	 * The adapter wraps this list when the field is created, so the pages added in onCreate must
	 * be in place before setAdapter.
	 */
	ArrayList<View> list = new ArrayList<View>();		
	ViewPagerAdapter viewadpter = new ViewPagerAdapter(list);
	List<ImageView> imagelist = new ArrayList<ImageView>();
	ImageView image_1;
	ImageView image_2;
	ImageView image_3;
	ImageView image_4;
	View view1;
	View view2;
	View view3;
	View view4;
	ViewPager viewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.overridePendingTransition(R.anim.translate_to_left, R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_welcome);
		boolean isfirst=new Preferences(this).getFirstLogin();
		// finish() does not return from onCreate, so the pager setup below still runs in this
		// branch.
		if(isfirst){
			Intent intent = new Intent();
			intent.setClass(this, MasterActivity.class);				
			startActivity(intent);
			finish();
			this.overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
		}
		viewPager = (ViewPager) findViewById(R.id.pager);	
		view1 = getLayoutInflater().inflate( R.layout.view_1, null);            
        view2 = getLayoutInflater().inflate( R.layout.view_2, null);            
        view3 = getLayoutInflater().inflate( R.layout.view_3, null);       
        view4 = getLayoutInflater().inflate( R.layout.view_4, null);
        // The dots come from the activity's own layout, while the pages are inflated from separate
        // layouts.
        image_1=(ImageView)findViewById(R.id.welimage_1);
        image_2=(ImageView)findViewById(R.id.welimage_2);
        image_3=(ImageView)findViewById(R.id.welimage_3);
        image_4=(ImageView)findViewById(R.id.welimage_4);
       
        imagelist.add(image_1);
        imagelist.add(image_2);
        imagelist.add(image_3);
        imagelist.add(image_4);
        // Dot 0 starts highlighted because the pager opens on page 0.
        imagelist.get(0).setImageResource(R.drawable.point_backgroud_enable); 
        list.add(view1);       
   		list.add(view2);   		
   		list.add(view3);
   		list.add(view4);   		
   		viewPager.setAdapter(viewadpter); 
   		// The next button lives in the fourth page's layout, so it is looked up on view4.
   		Button bt_next=(Button)view4.findViewById(R.id.view4btnext);   		
   		bt_next.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, LoginActivity.class);				
				startActivity(intent);
				finish();
				WelcomeActivity.this.overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			}
		});
   		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override 
			public void onPageSelected(int arg0) {
				
				// For example, selecting page 2 highlights dot 2 and resets dots 0, 1 and 3; this
				// relies on imagelist being in page order.
				for(int i=0;i<imagelist.size();++i ){					
					if(i==arg0){
						imagelist.get(arg0).setImageResource(R.drawable.point_backgroud_enable);
					}else{
						imagelist.get(i).setImageResource(R.drawable.point_backgroud_normal);						
					}					
				}
			}					
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
	}
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
		// Plays the slide-right animation when leaving with the back key.
		this.overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
	}
}

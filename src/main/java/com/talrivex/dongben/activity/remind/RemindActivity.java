/*
 * Hosts two RemindFragment pages in a ViewPager built in code and keeps it in step with a
 * two-button RadioGroup. Page 0 is created with TYPE_REMIND and page 1 with TYPE_NOTES. Checking a
 * radio button moves the pager, and selecting a page checks the matching button, so either control
 * drives the other. The title bar's right button opens PublishRemindActivity.
 */
package com.talrivex.dongben.activity.remind;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒页面
 * 
 * 
 */
public class RemindActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{

	private TextView txt_title=null;
	
	private RemindFragment mMyAttendFragment=null;//我的提醒
	
	private RemindFragment mBookAttendFragment=null;//共享给我
	
	/**
	 * Its length sets the adapter's page count, so it must hold exactly as many entries as
	 * mFramentList.
	 */
	private final String[] tabTitles = { "我的提醒","共享给我"};
	
	/**
	 * Order is fixed by initView: index 0 is the reminder tab and index 1 the shared tab, matching
	 * tabTitles and the radio mapping below.
	 */
	private List<Fragment> mFramentList=new ArrayList<Fragment>();
	
	private RadioGroup rg_work_attend=null;
	
	private ViewPager vp_work_attend=null;

	private TextView rightBtn = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_remind);
		txt_title=(TextView) findViewById(R.id.nav_txt_title);
		txt_title.setText("提醒");
		
		// 左边按钮
		TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);
		
		// 右边按钮
		rightBtn = (TextView) findViewById(R.id.nav_img_finish);
		Drawable drawable = getResources().getDrawable(
				R.drawable.skin_img_publish_dynamic_white);
		if (drawable != null) {
			drawable.setBounds(0, 0, DensityUtil.dip2px(this, 18),DensityUtil.dip2px(this, 18));
			rightBtn.setCompoundDrawables(null, null, drawable, null);
		}
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		
		//隐藏标题分割线
		findViewById(R.id.v_divider).setVisibility(View.GONE);
		
		//我的提醒
		mMyAttendFragment=new RemindFragment();
		Bundle bundle1=new Bundle();
		// RemindFragment reads this "type" argument in its initView to decide which rows to drop
		// and whether to show its create hint.
		bundle1.putInt("type", RemindFragment.TYPE_REMIND);
		mMyAttendFragment.setArguments(bundle1);
		
		//共享给我
		mBookAttendFragment=new RemindFragment();
		Bundle bundle2=new Bundle();
		bundle2.putInt("type", RemindFragment.TYPE_NOTES);
		mBookAttendFragment.setArguments(bundle2);
		
		mFramentList.add(mMyAttendFragment);
		mFramentList.add(mBookAttendFragment);
		
		vp_work_attend=new ViewPager(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// A limit of 2 keeps the other page's view alive, so switching between the two tabs does
		// not tear it down.
		vp_work_attend.setOffscreenPageLimit(2); 
		// A pager created in code has no id; FragmentPagerAdapter adds its fragments into the
		// container by id, so one is set before setAdapter.
		vp_work_attend.setId(1006);
		vp_work_attend.setOnPageChangeListener(this);
		
		LinearLayout mainView=(LinearLayout) findViewById(R.id.ll_view_pager_container);
		mainView.addView(vp_work_attend, lp);
		
		rg_work_attend=(RadioGroup) findViewById(R.id.rg_work_attend);
		rg_work_attend.setOnCheckedChangeListener(this);
		// The adapter is set before check, so the onCheckedChanged fired by check moves a pager
		// that already has pages.
		vp_work_attend.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));  
		// Checks the first tab at start, which also selects page 0 through onCheckedChanged.
		rg_work_attend.check(R.id.rb_my_attend);

	}

	@Override
	protected void initData() {
		

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			intent = new Intent(this, PublishRemindActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter{  
		  
        public MyPagerAdapter(FragmentManager fm) {  
            super(fm);  
        }  
  
        @Override  
        public CharSequence getPageTitle(int position) {  
            return tabTitles[position];  
        }  
  
        @Override  
        public int getCount() {  
            return tabTitles.length;  
        }  
  
        @Override  
        public Fragment getItem(int position) {  
            // Returns the prebuilt instance from the list rather than creating a new fragment, so
            // each position always maps to the fragment configured in initView.
            return mFramentList.get(position);
        }  
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// rb_my_attend selects page 0 and rb_company_attend selects page 1; any other id leaves
		// the pager where it is.
		switch (checkedId) {
		case R.id.rb_my_attend:
			vp_work_attend.setCurrentItem(0);
			break;
		case R.id.rb_company_attend:
			vp_work_attend.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		// Mirrors onCheckedChanged: page 0 checks rb_my_attend and page 1 checks
		// rb_company_attend.
		switch (position) {
		case 0:
			rg_work_attend.check(R.id.rb_my_attend);
			break;
		case 1:
			rg_work_attend.check(R.id.rb_company_attend);
			break;
		default:
			break;
		}
	}

	

	
}

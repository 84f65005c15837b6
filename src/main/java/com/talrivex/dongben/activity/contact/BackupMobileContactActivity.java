/*
 * Backs up the phone's address book into the system-created book and shows a progress percentage
 * while it runs. A load pass (999) finds the backup book, counts its stored members and opens the
 * phone contacts cursor. Tapping the refresh area starts two tasks: the real backup (1038) and a
 * paced percentage counter (1031). Both wait until the 999 pass has finished. The counter's speed
 * depends on the contact count. When the backup finishes, the counter is sped up to 99, or the
 * display is finalised at 100 if it is already there. While the "syncing" tip is visible, back()
 * refuses to leave.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.DealImportAndAddContactTool;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.List;
import java.util.Random;

/**
 * 备份手机通讯录
 */
public class BackupMobileContactActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Loaded in initData and started on v_refresh when a sync begins, replacing the pulse
	 * animation.
	 */
	private Animation mProgressAnimation = null;
	private RelativeLayout rl_refresh_layout = null;
	private View v_refresh = null;
	private TextView tv_mobile_people_num = null;
	private TextView tv_dongben_people_num = null;
	private TextView tv_synchronize_tips = null;
	private TextView tv_synchronize_percent = null;	
	/**
	 * Set false at the start of the 999 load and true at its end. Cases 1031 and 1038 poll it
	 * every second, so they never read mBackupBook, mCursor or the counts before those are filled.
	 */
	private boolean mIsGetDataCompleted = true;
	private Book mBackupBook = null;
	private int mDongbenCount = 0;
	private int mPercentValue = 0;
	private Random mRandom = new Random();
	/**
	 * Set by refresh(1038) when the backup ends before the counter reaches 99. It cuts each
	 * remaining step to 7 ms, so the last 60 steps take about 420 ms.
	 */
	private boolean isUseQuickTime = false;
	/**
	 * Row count of the phone contacts cursor. It picks the counter's pacing and blocks a sync
	 * start when it is 0.
	 */
	private int mRealPeopleCount = 0;	
	/**
	 * Opened in the 999 pass and reused by the backup in case 1038. It is closed only in
	 * onDestroy.
	 */
	private Cursor mCursor = null;
	
	/**
	 * Read from the intent extra "is_go_to_main_page". On a successful backup it makes the backup
	 * book the current book and closes this screen.
	 */
	private boolean mIsGotoMainPageAndCloseActivity = false;
	/**
	 * Set when the screen should close but back() was refused because the syncing tip was still
	 * visible. refresh(1031) calls back() again once the tip is hidden.
	 */
	private boolean mCloseAfterProgress = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_back_up_mobile_contact);
				
		// 顶部
        TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);
		txt_title.setText("手机通讯录备份");
		txt_title.setTextColor(Color.WHITE);
		
		findViewById(R.id.rl_nav_bar_container).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.v_divider).setVisibility(View.GONE);
		
		TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
		imgLeft.setOnClickListener(this);
		
		rl_refresh_layout = (RelativeLayout)findViewById(R.id.rl_refresh_layout);
		rl_refresh_layout.setOnClickListener(this);
		v_refresh = (View)findViewById(R.id.v_refresh);
		tv_mobile_people_num = (TextView)findViewById(R.id.tv_mobile_people_num);
		tv_dongben_people_num = (TextView)findViewById(R.id.tv_dongben_people_num);
		tv_synchronize_tips = (TextView)findViewById(R.id.tv_synchronize_tips);
		tv_synchronize_percent = (TextView)findViewById(R.id.tv_synchronize_percent);
	}

	@Override
	protected void initData() {
		mProgressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_animation);
		
		// After 500 ms, starts an endless reversing pulse that scales v_refresh from 1.0 to 1.15
		// about its centre. It stays until onClick clears it.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				scaleAnimation.setRepeatCount(Animation.INFINITE);
				scaleAnimation.setRepeatMode(Animation.REVERSE);
				scaleAnimation.setStartOffset(0);
				v_refresh.startAnimation(scaleAnimation);
			}
		}, 500);
		
		Intent intent = getIntent();
		if(intent != null){
			mIsGotoMainPageAndCloseActivity  = intent.getBooleanExtra("is_go_to_main_page", false);
		}
		
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int what, Object param) {
		Msg msg = new Msg();
		
		switch(what){
		case 999: // 加载人数
			msg = new Msg();
			mIsGetDataCompleted = false;
			List<Book> bookList = BookManager.getInstance(this).getAllBook();
			// The first system-created book found is the backup target. If none exists, the count
			// stays 0 and case 1038 skips the backup.
			for(Book book : bookList){
				if(book.isSystemCreate()){
					mBackupBook = book;
					break;
				}
			}
			// 通讯录人数
			if(mBackupBook == null || TextUtils.isEmpty(mBackupBook.getId())){
				mDongbenCount = 0;
			}else {
				mDongbenCount = MemberManager.getInstance(this).getMemberCount(mBackupBook.getId(), true);
				// Subtracts one from a positive count, so 5 stored members show as 4. A count of 0
				// stays 0.
				if(mDongbenCount >0){
					mDongbenCount-- ;
				}
			}	
			
			mCursor = TelePhoneUtil.getAllContactsCursor(this);
			if(mCursor != null){
				mRealPeopleCount = mCursor.getCount();
			}
			mIsGetDataCompleted = true;
		    break;			      
		case 1031: // 同步进度
			while(!mIsGetDataCompleted){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mPercentValue = 0;
			// Posts message 1031 on mHandler, waits, and adds 1 per step until 99. It never
			// reaches 100 here; only refresh sets 100.
			while(mPercentValue < 99){
				try {
					mHandler.sendEmptyMessage(1031);
					if(isUseQuickTime){
						Thread.sleep(7);
					}else {
						// A step whose value matches a random 0–99 draw pauses 500 ms instead of
						// the normal delay.
						if(mPercentValue == mRandom.nextInt(100)){
							Thread.sleep(500);
						}else {
							// The normal delay adds 30 ms only when the book already holds
							// members. For example, 1,000 phone contacts with stored members sleep
							// 70 + 30 = 100 ms per step, about 10 s in all. Counts under 800 use
							// 50 ms without the extra.
							long extraTime = mDongbenCount > 0 ? 30 : 0;											
							if(mRealPeopleCount > 0 && mRealPeopleCount < 800){
								Thread.sleep(50);
							}else if(mRealPeopleCount >= 800 && mRealPeopleCount < 1500){
								Thread.sleep(70 + extraTime);												
							}else if(mRealPeopleCount >= 1500 && mRealPeopleCount < 2500){
								Thread.sleep(110 + extraTime);												
							}else if(mRealPeopleCount >= 2500){
								Thread.sleep(170 + extraTime);
							}											
						}
					}			
					mPercentValue ++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1038: // 同步通讯录
			while(!mIsGetDataCompleted){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Without a backup book id nothing is imported, and msg stays the empty Msg created
			// above.
			if(mBackupBook != null && !TextUtils.isEmpty(mBackupBook.getId())){
				List<Member> contactList = TelePhoneUtil.getAllContacts(this,mCursor,true);
				msg = DealImportAndAddContactTool.excuteBackupBook(this, mBackupBook.getId(), contactList);
				if (msg.isSuccess()) {
					if(mIsGotoMainPageAndCloseActivity){
						// Stores the backup book as the selected book and announces it with a
						// broadcast. Otherwise a broadcast reports only that the backup finished.
						Preferences pre = new Preferences(this);
					    pre.setBookId(mBackupBook.getId());
					    pre.setBookName(mBackupBook.getName());
					    pre.setBookState(mBackupBook.getIsState());
					    pre.setIsmodify(mBackupBook.getIsModify());
					    pre.setBookImageUrl(mBackupBook.getImgUrl());
					    pre.setBookIsSystem(mBackupBook.isSystemCreate());
		                Intent intentBroad = new Intent("intent_filter_string_after_select_book");
		                sendBroadcast(intentBroad);
					}else{
						Intent intent = new Intent("intent_filter_string_after_back_up_contact_book");
						sendBroadcast(intent);
					}
				}
			}
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int what, Object param) {
		Msg msg = (Msg)param;
		switch(what){
		case 999:
			tv_mobile_people_num.setText(String.valueOf(mRealPeopleCount));
			tv_dongben_people_num.setText(String.valueOf(mDongbenCount));
		    break;			      
		case 1031:
			// Finalises only in quick mode at 99 or more: shows 100, stops the animation and hides
			// the tip. Hiding the tip lets a pending back() go through.
			if(isUseQuickTime && mPercentValue >= 99){
				mPercentValue = 100;
				isUseQuickTime = false;
				v_refresh.clearAnimation(); // 进度动画停止
				tv_synchronize_tips.setVisibility(View.INVISIBLE); // 正在同步提示隐藏
				if(mCloseAfterProgress){
					back();
				}
			}
			tv_synchronize_percent.setText(mPercentValue > 100 ? "100" : String.valueOf(mPercentValue));
			break;
		case 1038:
			// If the counter is still below 99, it is only sped up, and refresh(1031) finishes the
			// display later. Otherwise it is finished here.
			if(mPercentValue < 99){ // 进度快进
				isUseQuickTime = true;
			}else{
				mPercentValue = 100;
				isUseQuickTime = false;
				v_refresh.clearAnimation(); // 进度动画停止
				tv_synchronize_tips.setVisibility(View.INVISIBLE); // 正在同步提示隐藏
			}
			
			if(msg.isSuccess()){			
				tv_synchronize_percent.setText(mPercentValue > 100 ? "100" : String.valueOf(mPercentValue));
				tv_dongben_people_num.setText(String.valueOf(mRealPeopleCount)); // 显示同步后的通讯录人数 
				mDongbenCount = mRealPeopleCount; // 同步后的通讯录人数
				// back() is ignored while the tip is visible, so in the sped-up case
				// mCloseAfterProgress makes refresh(1031) close the screen later.
				if(mIsGotoMainPageAndCloseActivity){ // 进入主页面、且备份完关闭该Activity
					mCloseAfterProgress = true;
					back();
				}
			}else{
				// 如果同步失败，进度重置为0
				tv_synchronize_percent.setText("0");
			}
			
			mDialog.endLoad(msg.getMsg(), null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_refresh_layout: // 同步开始
			// Ignores taps when there are no phone contacts or a sync is already showing its tip.
			if(mRealPeopleCount == 0 || tv_synchronize_tips.getVisibility() == View.VISIBLE){
				return;
			}
			tv_synchronize_tips.setVisibility(View.VISIBLE); // 正在同步提示显示
			v_refresh.clearAnimation();
			v_refresh.startAnimation(mProgressAnimation); // 进度动画开始
			
			// Both tasks are started back to back. The counter only paces the display; the
			// backup's result decides success.
			runLoadThread(1038, null);
			runLoadThread(1031, null);
			break;
		case R.id.nav_img_back: // 返回
			back();
			break;
		}		
	}

	@Override
	protected void onDestroy() {
		if(mCursor != null){
			mCursor.close();
		}
		super.onDestroy();
	}

	// 手机通讯录正在与动本同步时，不允许返回
	@Override
	public void back() {
		// Leaves only when the syncing tip is hidden.
		if(tv_synchronize_tips.getVisibility() != View.VISIBLE){
			super.back();
		}
	}
}

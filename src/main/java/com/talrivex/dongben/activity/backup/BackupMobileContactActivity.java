/*
 * Backs up the phone's contacts to a cloud store, or overwrites the local contacts with the cloud
 * copy. The user starts either job by dragging one of two handles past the middle of the main
 * container; a short tap only plays a shake animation. A committed drag runs endDrag, and its end
 * listener starts two jobs through runLoadThread: the real work in loadData and a simulated
 * progress counter. refresh writes each job's result to the views. The flags mIsGetDataCompleted,
 * mIsAnimating and mIsSynchronizing are shared across these paths: the first makes the jobs wait
 * for counts, the others block touches and back navigation until a job ends.
 */
package com.talrivex.dongben.activity.backup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.animation.SimpleAnimatorListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.MengbanView;
import com.talrivex.dongben.component.manager.BackupContactsManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

//手机通讯录- 备份
public class BackupMobileContactActivity extends BaseActivity implements OnClickListener, OnTouchListener {
	
	private View rl_main_container = null;
	private View v_push_up = null;
	private View v_push_down = null;
	private TextView tv_mobile_people_num = null;
	private TextView tv_dongben_people_num = null;
	private TextView tv_synchronize_tips = null;
	private TextView tv_synchronize_percent = null;
	/**
	 * Shown when a drag reaches its target but the side it would copy from has no contacts; each
	 * has a single button that dismisses it.
	 */
	private TextButtonDialog noMobileDataDialog = null;
	private TextButtonDialog noDongbenDataDialog = null;
	
	//非UI变量
	private boolean mIsGetDataCompleted = true;
	/**
	 * Contact count from the latest cloud backup record, or 0 if it is missing or unparsable.
	 * After a successful upload refresh sets it to mRealPeopleCount.
	 */
	private int mDongbenCount = 0;
	/**
	 * Simulated progress from 0 to 100. The timing job increments it, and refresh speeds it up or
	 * sets it to 100 once the real job reports.
	 */
	private int mPercentValue = 0;
	private Random mRandom = new Random();
	/**
	 * When true, the timing job waits only 7 ms per step, so the remaining progress plays out
	 * quickly after the real job has finished.
	 */
	private boolean isUseQuickTime = false;
	/**
	 * Row count of mCursor, taken on each 999 load; after a successful overwrite refresh sets it
	 * to mDongbenCount.
	 */
	private int mRealPeopleCount = 0;
	/**
	 * Cursor over the local contacts, replaced on each 999 load and closed in onDestroy; doBackup
	 * reads both its rows and its count.
	 */
	private Cursor mCursor = null;
	
	private MengbanView mbv_mengban_view = null;
	private TextView imgRight = null;
	
	/**
	 * Picks which pacing branch the timing job uses: contact-count tiers for upload, a cloud-based
	 * estimate for overwrite.
	 */
	private boolean isUpload = false;
	/**
	 * Batch id of the latest cloud backup; the overwrite job downloads this batch's pages.
	 */
	private String mLastBatchId = "";
	/**
	 * Lets the 999 refresh set the tips text only on its first run, so later reloads update the
	 * counts alone.
	 */
	private boolean isFirst = true;
	
	private View ll_cloud_container = null;
	private View ll_mobile_container = null;
	private Animation shakeAnimDown = null;
	private Animation shakeAnimUp = null;
	private float mDownY = 0.0f;
	private float mMoveY = 0.0f;
	private float mOriginalY = 0.0f;
	/**
	 * Set true before every shake or drag animation and cleared by its end listener; while true,
	 * touches are passed on unconsumed.
	 */
	private boolean mIsAnimating = false;
	/**
	 * Set when a drag commits and cleared in refresh when the job ends; it blocks touches and
	 * back().
	 */
	private boolean mIsSynchronizing = false;
	private boolean mIsDown = false;
	
	/**
	 * Snap-back end: shows both handles again, since a drag hides the handle that is not being
	 * dragged.
	 */
	private SimpleAnimatorListener mCancelListener = new SimpleAnimatorListener() {
		@Override
		public void onAnimationEnd(Animator animation) {
			v_push_down.setVisibility(View.VISIBLE);
			v_push_up.setVisibility(View.VISIBLE);
			mIsAnimating = false;
		}
	};
	
	/**
	 * Upload commit end: puts the now-invisible handle back at its start Y so refresh can show it
	 * there, then starts the upload job and the progress job together.
	 */
	private SimpleAnimatorListener mUpListener = new SimpleAnimatorListener() {
		@Override
		public void onAnimationEnd(Animator animation) {
			mIsAnimating = false;
			v_push_up.setVisibility(View.INVISIBLE);
			v_push_up.setY(mOriginalY);
			tv_synchronize_percent.setVisibility(View.VISIBLE);
			tv_synchronize_tips.setText("正在上传......");
			isUpload = true;
			
			runLoadThread(Constants.MESSAGE_ID_SYNCHRONIZE_LOCAL_CONTACT, null);
			runLoadThread(Constants.MESSAGE_ID_FOR_TIMING, null);
		}
	};
	
	/**
	 * Overwrite commit end: the same reset as the upload path, but it starts job 1039 and sets
	 * isUpload false so the timing job paces itself from the cloud count.
	 */
	private SimpleAnimatorListener mDownListener = new SimpleAnimatorListener() {
		@Override
		public void onAnimationEnd(Animator animation) {
			mIsAnimating = false;
			v_push_down.setVisibility(View.INVISIBLE);
			v_push_down.setY(mOriginalY);
			tv_synchronize_percent.setVisibility(View.VISIBLE);
			tv_synchronize_tips.setText("正在覆盖......");
			isUpload = false;
			
			runLoadThread(1039, null);
			runLoadThread(Constants.MESSAGE_ID_FOR_TIMING, null);
		}
	};
			
	/**
	 * The overwrite job sends this action after it succeeds, so the screen reloads its counts with
	 * job 999.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "intent_filter_string_after_back_up_contact_book".equals(intent.getAction())) {
				runLoadThread(999, null);
			}
		}
	};	
	
	/**
	 * Tells a tap from a drag on the handles and their containers. On a tap it plays a shake
	 * animation and returns true, which stops onTouch from treating the gesture as a drag.
	 */
	private OnTouchListener mTouchClickListener = new OnTouchListener() {
		
		// Holds the ACTION_DOWN position so ACTION_UP can measure how far the finger moved.
		PointF downPoint = new PointF();
		
		@Override
		public boolean onTouch(View v, MotionEvent evt) {
			
			boolean isConsumed = false;
			if (mIsAnimating || mIsSynchronizing) {
				return false;//在动画播放中和同步过程中, 点击不会消费
			}
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downPoint.x = evt.getX();
				downPoint.y = evt.getY();
				break;
			case MotionEvent.ACTION_UP:
				// A tap means moving less than 5 pixels. Example: down at (10,10), up at (13,14)
				// gives a length of exactly 5, which is not below 5, so it is not a tap.
				if (PointF.length(evt.getX() - downPoint.x, evt.getY() - downPoint.y) < 5.0f) {
					switch (v.getId()) {
					case R.id.v_push_down:
					case R.id.ll_cloud_container:
						// The flag is raised before the shake so that touches during it are
						// ignored; the shake listeners set in initView clear it.
						mIsAnimating = true;
						v_push_down.startAnimation(shakeAnimDown);
						isConsumed = true;
						break;
					case R.id.v_push_up:
					case R.id.ll_mobile_container:
						mIsAnimating = true;
						v_push_up.startAnimation(shakeAnimUp);
						isConsumed = true;
						break;
					// A tap on any other view is consumed without an animation.
					default:
						isConsumed = true;
						break;
					}
				}
				break;
			default:
				break;
			}
			return isConsumed;
		}
	};

	@Override
	protected void initView() {
		
		// The receiver is registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_back_up_contact_book");
		registerReceiver(mReceiver, filter);
		setContentView(R.layout.activity_back_up_mobile_contact);
		
		((TextView) findViewById(R.id.nav_txt_title)).setText("手机通讯录备份");  
		
		//导航条背景色透明  
		View rl_nav_bar_container = findViewById(R.id.rl_nav_bar_container);
		rl_nav_bar_container.setBackgroundColor(Color.TRANSPARENT);
		
		findViewById(R.id.v_divider).setVisibility(View.GONE);
		
		//导航条左侧按钮
		TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
		imgLeft.setOnClickListener(this);
		Drawable drawableLeft = getResources().getDrawable(R.drawable.img_back);
		if (drawableLeft != null) {
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
			// first or the icon will not appear.
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			imgLeft.setCompoundDrawables(drawableLeft, null, null, null);
		}
		
		//导航条右侧按钮
		imgRight = (TextView) findViewById(R.id.nav_img_finish);
		Drawable drawable = getResources().getDrawable(R.drawable.img_back_up_history);
		if (drawable != null) {
			drawable.setBounds(0, 0, DensityUtil.dip2px(this, 18.0f), DensityUtil.dip2px(this, 17.0f));
			imgRight.setCompoundDrawables(null, null, drawable, null);
		}
		imgRight.setOnClickListener(this);
		
		//获取控件
		tv_mobile_people_num = (TextView) findViewById(R.id.tv_mobile_people_num);
		tv_dongben_people_num = (TextView) findViewById(R.id.tv_dongben_people_num);
		tv_synchronize_tips = (TextView) findViewById(R.id.tv_synchronize_tips);
		tv_synchronize_percent = (TextView) findViewById(R.id.tv_synchronize_percent);
		v_push_up = findViewById(R.id.v_push_up);
		v_push_down = findViewById(R.id.v_push_down);
		v_push_up.setOnTouchListener(this);
		v_push_down.setOnTouchListener(this);
		rl_main_container = findViewById(R.id.rl_main_container);
		
		noMobileDataDialog = new TextButtonDialog(this, R.style.progress_dialog, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_confirm_ok:
					noMobileDataDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		noMobileDataDialog.setDialogContent("提示\n本地无数据 , 暂不能进行上传");
		noMobileDataDialog.isSingleButton(true);
		
		noDongbenDataDialog = new TextButtonDialog(this, R.style.progress_dialog, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_confirm_ok:
					noDongbenDataDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		noDongbenDataDialog.setDialogContent("提示\n云端无数据 , 请先进行上传");
		noDongbenDataDialog.isSingleButton(true);
		
		mbv_mengban_view = (MengbanView) findViewById(R.id.mbv_mengban_view);
		mbv_mengban_view.setOnClickListener(this);
		mbv_mengban_view.setHighLight(false);
		
		//拖动效果
		ll_cloud_container = findViewById(R.id.ll_cloud_container);
		ll_mobile_container = findViewById(R.id.ll_mobile_container);
		
		// Tapped handles play these shakes; their listeners show both handles again and release
		// mIsAnimating.
		shakeAnimDown = AnimationUtils.loadAnimation(this, R.anim.anim_back_up_contact_down);
		shakeAnimUp = AnimationUtils.loadAnimation(this, R.anim.anim_back_up_contact_up);
		
		shakeAnimDown.setAnimationListener(new SimpleAnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				v_push_down.setVisibility(View.VISIBLE);
				v_push_up.setVisibility(View.VISIBLE);
				mIsAnimating = false;
			}

		});
		
		shakeAnimUp.setAnimationListener(new SimpleAnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				v_push_down.setVisibility(View.VISIBLE);
				v_push_up.setVisibility(View.VISIBLE);
				mIsAnimating = false;
			}
			
		});
		
		// Runs once after layout, when view positions are known. It builds the handle's hit
		// rectangle in container coordinates, then removes itself.
		ll_cloud_container.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int left = (int) (v_push_down.getX() - ll_cloud_container.getX());
				int top = (int) (v_push_down.getY() - ll_cloud_container.getY());
				// The rectangle is trimmed so it stops at the container's bottom edge. Example:
				// container y 100, height 200 (bottom 300); handle y 250, height 80 (bottom 330).
				// top = 150, and bottom = 150 + 80 - (330 - 300) = 200, which is the container
				// bottom in local coordinates.
				final Rect rect = new Rect(left, top, left + v_push_down.getWidth(), top + v_push_down.getHeight() - (int) (v_push_down.getY() + v_push_down.getHeight() - (ll_cloud_container.getY() + ll_cloud_container.getHeight())));
				ll_cloud_container.setTouchDelegate(new TouchDelegate(rect, v_push_down) {
					
					private boolean isContain = false;
					
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						
						boolean isConsumed = false;
						
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Inside or outside is decided only on ACTION_DOWN and kept for the
							// rest of the gesture, so every event of one gesture goes to the same
							// handler.
							if (rect.contains((int)event.getX(), (int)event.getY())) {
								isContain = true;//处在<按钮>范围内
							} else {
								isContain = false;
							}
							break;
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							break;
						default:
							break;
						}
						// Inside the rectangle the delegate forwards the event to the handle, and
						// so to its touch listener. Outside, the tap logic runs against the
						// container, and true is returned anyway so the container keeps receiving
						// the gesture.
						if (isContain) {
							isConsumed = super.onTouchEvent(event);
						} else {
							isConsumed = mTouchClickListener.onTouch(ll_cloud_container, event);
							isConsumed = true;
						}
						return isConsumed;
					}
				});
				ll_cloud_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		ll_mobile_container.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int left = (int) (v_push_up.getX() - ll_mobile_container.getX());
				// Covers only the part of the handle below the container's top. Example: handle y
				// 50, height 80; container y 100. The bottom is 80 - (100 - 50) = 30, local 0..30,
				// which is absolute 100..130 and matches the handle's lower end.
				final Rect rect = new Rect(left, 0, left + v_push_up.getWidth(), (int) (v_push_up.getHeight() - (ll_mobile_container.getY() - v_push_up.getY())));
				ll_mobile_container.setTouchDelegate(new TouchDelegate(rect, v_push_up) {
					
					private boolean isContain = false;
					
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						
						boolean isConsumed = false;
						
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (rect.contains((int)event.getX(), (int)event.getY())) {
								isContain = true;//处在<按钮>范围内
							} else {
								isContain = false;
							}
							break;
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							break;
						default:
							break;
						}
						if (isContain) {
							isConsumed = super.onTouchEvent(event);
						} else {
							isConsumed = mTouchClickListener.onTouch(ll_mobile_container, event);
							isConsumed = true;
						}
						return isConsumed;
					}
				});
				ll_mobile_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	protected void initData() {
		// The guide overlay is set up before the first count load starts.
		setMengbanVisible();//设置蒙板
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		
		// Unknown ids, and paths that return early, hand back this default Msg.
		Msg msg = new Msg();
		
		switch (messageId) {
		case 999:
			// While this is false, the sync and timing jobs poll once a second before starting.
			mIsGetDataCompleted = false;//数据获取状态 -- 正在获取
			//先查询最近一次的备份信息
			msg = BackupContactsManager.get_nearly_back_up(new Preferences(this).getToken());
			if (msg.isSuccess() && msg.getData() != null) {
				// Index 0 is the batch id and index 1 the count; refresh reads index 2 as the last
				// backup time.
				String[] info = (String[]) msg.getData();
				mLastBatchId = info[0];
				try {
					mDongbenCount = TextUtils.isEmpty(info[1]) ? 0 : Integer.parseInt(info[1]);
				} catch (Exception e) {
					mDongbenCount = 0;
				}
			}
			
            // The old cursor is closed before it is replaced, because doBackup reads mCursor.
            if (mCursor != null) {
            	mCursor.close();
            	mCursor = null;
            }
            
            //获取真实联系人游标
            mCursor = TelePhoneUtil.getAllContactsCursor(BackupMobileContactActivity.this);
            if (mCursor != null) {
            	// If no cursor is returned, the previous count is kept.
            	mRealPeopleCount = mCursor.getCount();//真实联系人数
            }
            
            //数据获取状态 -- 获取成功
            mIsGetDataCompleted = true;
			break;
		case Constants.MESSAGE_ID_FOR_TIMING: // -- 同步进度线程

			//首先等待数据获取完成
			while (!mIsGetDataCompleted) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mPercentValue = 0;//清空进度值
			// Each step sends a timing message and then sleeps. The loop stops at 99, which leaves
			// the final value of 100 to refresh once the real job ends.
			while (mPercentValue < 99) {
				try {
					mHandler.sendEmptyMessage(Constants.MESSAGE_ID_FOR_TIMING);
					//1.快速模式下加速播放剩余进度
					if (isUseQuickTime) {
						Thread.sleep(7L);
					} else { 
						//2.随机命中时停顿
						if (mPercentValue == mRandom.nextInt(100)) {
							Thread.sleep(400L);
						} else {
							//2.1播放 -- 用户上传
							if (isUpload) {
								// Tiers by local count. Example: 1000 contacts gives 50 ms × 99
								// steps, about 5 s. A count of 0 falls through every tier with no
								// sleep.
								if (mRealPeopleCount > 0 && mRealPeopleCount < 800) {
									Thread.sleep(30L);
								} else if (mRealPeopleCount >= 800 && mRealPeopleCount < 1500) {
									Thread.sleep(50L);
								} else if (mRealPeopleCount >= 1500 && mRealPeopleCount < 2500) {
									Thread.sleep(90L);
								} else if (mRealPeopleCount >= 2500) {
									Thread.sleep(150L);
								}
							} else {
								//2.2播放 -- 云端覆盖
								
								//按云端与本机人数估算每1%的耗时
								float virtualTime = mDongbenCount * 75.0f;
								// The sum is cast to int before the integer division. Example: 100
								// local, 200 cloud: 1590.9 + 5454.5 + 15000 = 22045 after the
								// cast, / 100 = 220 ms per step.
								int time = (int) (mRealPeopleCount * 15.909091f + mDongbenCount * 27.272728f + virtualTime) / 100;
								Thread.sleep(time);
							}
						}
					}
					// An interrupt skips the increment, so that step is repeated.
					mPercentValue++;//进度每次+1
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;
		case Constants.MESSAGE_ID_SYNCHRONIZE_LOCAL_CONTACT:  //上传(联系人备份)

			//首先等待数据获取完成
			while (!mIsGetDataCompleted) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			//备份动作
			msg = doBackup("1");

            if (msg.isSuccess()) {
                // Reloads the counts after a successful upload; because isFirst is already false,
                // only the count labels change.
                runLoadThread(999, null);
            }
			
			break;
		case 1039:  //覆盖(删除本地)
			//1.首先等待数据获取完成
			while (!mIsGetDataCompleted) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			//2.先备份本地联系人
			msg = doBackup("2");
			// Stops only when contacts existed and their backup failed. With no contacts, doBackup
			// returns a default Msg and the overwrite still proceeds.
			if (mRealPeopleCount > 0 && !msg.isSuccess()) {
				break;
			}
			
			//3.获取云端动本数据
			List<String> jsonList = new ArrayList<String>();
            // Starts at 1 and is raised from each page's result, so the loop runs as many pages as
            // the server reports.
            int totalPageNum = 1;
            for (int curPageNum = 1; curPageNum <= totalPageNum; curPageNum++) {
				
            	//获取云端数据
				msg = BackupContactsManager.get_back_up_detail(new Preferences(BackupMobileContactActivity.this).getToken(), mLastBatchId, curPageNum, false);
				if (!TextUtils.isEmpty(msg.getResult())) {
					totalPageNum = Integer.valueOf(msg.getResult());
				}

				if (msg.isSuccess() && msg.getData() != null) {
					
					//添加云端数据
					jsonList.addAll((List<String>)msg.getData());
				} else {//如果任何一页获取失败, 终止循环
					// A failed page leaves msg unsuccessful, which skips the delete below.
					break;
				}
				
				//判断云端是否还没加载完成, 决定是否终止循环
				if (curPageNum >= totalPageNum) {
					break;
				}
			}
            
            // Local contacts are deleted first and the cloud rows added only if the delete returns
            // true; otherwise isSuccess stays false.
            if (msg.isSuccess() && jsonList.size() > 0) {
            	try {
            		boolean isSuccess = false;
            		if (TelePhoneUtil.deleteLocalContacts(BackupMobileContactActivity.this)) {
            			isSuccess = TelePhoneUtil.addContactsToLocal(BackupMobileContactActivity.this, jsonList, true);
            		}
            		msg.setSuccess(isSuccess);
            		msg.setMsg(isSuccess ? "覆盖成功" : "覆盖失败");
            		if (isSuccess) {
        				Intent intent = new Intent("intent_filter_string_after_back_up_contact_book");
        				sendBroadcast(intent);
        			}
				} catch (Exception e) {
					e.printStackTrace();
					msg.setSuccess(false);
					msg.setMsg("覆盖失败");
				}
			}
            
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		// Every handled id reads params as the Msg that loadData builds; the timing case ignores
		// it.
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999://重新获取真实数据, 并初始化手机真实联系人和云端同步联系人
			
			tv_mobile_people_num.setText("本机 : " + String.valueOf(mRealPeopleCount));
			tv_dongben_people_num.setText("动本 : " + String.valueOf(mDongbenCount));
			
			// The tips line is set from the cloud record only once; later reloads leave the text
			// set by the upload or overwrite paths.
			if (isFirst) {//只添加一次, 从云端返回的
				isFirst = false;
				if (msg.isSuccess() && msg.getData() != null) {
					String[] array = (String[]) msg.getData();
					String lastBackTime = array[2];
					
					//获取最近一次备份数据, 设置相应文字
					if (TextUtils.isEmpty(lastBackTime)) {
						tv_synchronize_tips.setText("尚未备份");
						tv_synchronize_percent.setText("");
					} else {
						tv_synchronize_tips.setText("上次备份时间\n" + lastBackTime);
						tv_synchronize_percent.setText("");
					}
				}
			}
			break;
		case Constants.MESSAGE_ID_FOR_TIMING:
			// In quick mode, reaching 99 jumps to 100 and leaves quick mode.
			if (isUseQuickTime && mPercentValue >= 99) {
				mPercentValue = 100;
				isUseQuickTime = false;
			}
			// The shown value is capped at 100.
			tv_synchronize_percent.setText(new StringBuilder(mPercentValue > 100 ? "100" : String.valueOf(mPercentValue)).append("%").toString());
			break;
		case Constants.MESSAGE_ID_SYNCHRONIZE_LOCAL_CONTACT://备份上传完成
			//如果小于99, 加速播放剩余进度
			if (mPercentValue < 99) {
				isUseQuickTime = true;
			} else {
				mPercentValue = 100;
				isUseQuickTime = false;
			}

            if (msg.isSuccess()) {
                // doBackup stores this time whenever create_back_up returns one as a String.
                String lastBackUpTime = new Preferences(this).getLastBackupTime();
                if (TextUtils.isEmpty(lastBackUpTime)) {
                    tv_synchronize_tips.setText("");
                } else {
                    tv_synchronize_tips.setText("上次备份时间\n" + lastBackUpTime);
                }
                tv_synchronize_percent.setText("");
                tv_synchronize_percent.setVisibility(View.GONE);
                // After a successful upload the cloud count is taken to be the local count.
                tv_dongben_people_num.setText("动本 : " + String.valueOf(mRealPeopleCount));
                mDongbenCount = mRealPeopleCount;
            } else {
                tv_synchronize_percent.setText("0%");//进度条 -- 归0
            }
            mDialog.endLoad(msg.getMsg(), null);//结束加载提示
            // Both handles are shown at full alpha again and touches are unlocked, whether the job
            // succeeded or failed.
            v_push_down.setVisibility(View.VISIBLE);
            v_push_down.setAlpha(1.0f);
            v_push_up.setVisibility(View.VISIBLE);
            v_push_up.setAlpha(1.0f);
            mIsSynchronizing = false;

			break;
		case 1039://本地覆盖完成
			if (mPercentValue < 99) {
				isUseQuickTime = true;
			} else {
				mPercentValue = 100;
				isUseQuickTime = false;
			}
			if (msg.isSuccess()) {
				tv_synchronize_tips.setText("覆盖完成");
				tv_synchronize_percent.setText("");
				tv_synchronize_percent.setVisibility(View.GONE);
				tv_mobile_people_num.setText("本机 : " + String.valueOf(mDongbenCount));
				// After a successful overwrite the local count is taken to be the cloud count.
				mRealPeopleCount = mDongbenCount;
			} else {
				tv_synchronize_percent.setText("0%");//进度条 -- 归0
			}
			
			mDialog.endLoad(msg.getMsg(), null);//结束加载提示
			v_push_down.setVisibility(View.VISIBLE);
			v_push_down.setAlpha(1.0f);
			v_push_up.setVisibility(View.VISIBLE);
			v_push_up.setAlpha(1.0f);
			mIsSynchronizing = false;
			break;
		}
	}
	
	/**
	 * Returns an empty Msg when there are no local contacts. Otherwise it returns the result of
	 * the last request made: create_back_up if no batch was sent, else the first failed or the
	 * final detail upload.
	 */
	private Msg doBackup(String type) {
		Msg msg = new Msg();
		
		// The list is built from mCursor, so a 999 load must have set it; an empty list skips
		// every request.
		List<String> contactList = TelePhoneUtil.getContactsFromLocal(this, mCursor, false);
		if (contactList.size() > 0) {
			int groupCount = TelePhoneUtil.getGroupList(this).size();
			int contactCount = mCursor.getCount();
	        //创建一个备份任务
	        Preferences pre = new Preferences(this);
	        String token = pre.getToken();
	        msg = BackupContactsManager.create_back_up(token, type, groupCount, contactCount, Build.MODEL, contactList.size());
            String batchId = msg.getResult();
            if (msg.getData() != null && msg.getData() instanceof String) {
            	String time = (String) msg.getData();
            	// The time is saved whenever it is returned as a String, even if the request
            	// failed.
            	pre.setLastBackupTime(time);
			}
	        if (msg.isSuccess() && !TextUtils.isEmpty(batchId)) {
	        	// An upload records the new batch id. An overwrite keeps the previous mLastBatchId
	        	// as the recorded batch, although its details still go to the new batchId.
	        	if (type.equals("1")) {
	        		pre.setLastBackupBatchId(batchId);
	        	} else {
	        		pre.setLastBackupBatchId(mLastBatchId);
	        	}
	        	//按大小分批上传备份详情
	            int maxSize = 51200;
	            try {
	                int curSize = 0;
	                int curCount = 0;
	                JSONArray curArray = new JSONArray();
	                for (String item : contactList) {
	                    int itemSize = item.getBytes().length;
	                    // The current batch is sent before adding an item that would reach the
	                    // limit. Example: curSize 50000 plus a 1300-byte item is 51300 ≥ 51200, so
	                    // the batch is sent and the item starts a new one. An oversize item ends
	                    // up in a batch by itself.
	                    if (itemSize >= maxSize || curSize + itemSize >= maxSize) {
	                        if (curCount > 0) {
	                            //当前批次完成
	                            msg = BackupContactsManager.set_back_up_detail(token, batchId, curArray.toString(), curCount);
	                            if (!msg.isSuccess()) {
	                                // After a failure, msg stays unsuccessful, so the final send
	                                // below is skipped.
	                                break;
	                            }
	                            curArray = new JSONArray();
	                            curSize = 0;
	                            curCount = 0;
	                        }
	                    }

	                    curArray.put(new JSONObject(item));
	                    curSize += itemSize;
	                    curCount++;
	                }
	                if (curCount > 0 && msg.isSuccess()) {
	                    //最后上传当前批次
	                    msg = BackupContactsManager.set_back_up_detail(token, batchId, curArray.toString(), curCount);
	                }
	            } catch (Exception e) {
	            	// A JSON parse error or any other exception marks the current msg as failed.
	            	msg.setSuccess(false);
	            }
	        }
		}
		return msg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击蒙板: 切换提示
		case R.id.mbv_mengban_view:
			// Each tap moves the guide on: push up, then push down, then the history button, then
			// the overlay is hidden.
			switch (mbv_mengban_view.getResId()) {//根据当前提示图片切换下一步
			case R.drawable.img_mengban_back_up_push_up:
				mbv_mengban_view.setTipsViewInfo(R.drawable.img_mengban_back_up_push_down, DensityUtil.dip2px(this, 71.0f), DensityUtil.dip2px(this, 150.0f), DensityUtil.dip2px(this, 100.0f), DensityUtil.dip2px(this, 210.0f));
				mbv_mengban_view.setHighLightView(v_push_down);
				mbv_mengban_view.invalidate();
				break;
			case R.drawable.img_mengban_back_up_push_down:
				mbv_mengban_view.setTipsViewInfo(R.drawable.img_mengban_back_up_history, DensityUtil.dip2px(this, 207.0f), DensityUtil.dip2px(this, 150.0f), -DensityUtil.dip2px(this, 115.0f), DensityUtil.dip2px(this, 182.0f));
				mbv_mengban_view.setHighLightView(imgRight);
				mbv_mengban_view.invalidate();
				break;
			case R.drawable.img_mengban_back_up_history:
				mbv_mengban_view.setVisibility(View.GONE);
				break;
			default:
				break;								
			}
			break;
		//返回
		case R.id.nav_img_back:
			back();
			break;
		//手机通讯录上传<历史记录页面>
		case R.id.nav_img_finish:
			Intent intent = new Intent(this, BackupHistoryListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		if (mCursor != null) {
			mCursor.close();
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void back() {
		// Leaving is blocked while a sync job is running.
		if (!mIsSynchronizing) {
			super.back();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mIsAnimating || mIsSynchronizing) {
			return false;//在动画播放中和同步过程中, 点击不会消费
		}
		boolean isConsumed = false;
		// A tap is handled first. On ACTION_DOWN the tap listener returns false, so the drag
		// branch also records its start positions.
		if (mTouchClickListener.onTouch(v, ev)) {
			isConsumed = true;
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recorded on every down; snap-back animations return the handle to this Y.
				mOriginalY = v.getY();
				mDownY = ev.getRawY();
				mMoveY = ev.getRawY();
				mIsDown = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsDown) {
					// dy is measured from the previous move in raw screen coordinates, so moving
					// the view does not distort it.
					float dy = ev.getRawY() - mMoveY;
					switch (v.getId()) {
					case R.id.v_push_down:
						// The lower handle can only move down: an upward move pins it at its
						// start, and it follows only while the finger is below the down point.
						if (mOriginalY > v.getY() + dy) {
							v.setY(mOriginalY);
						} else if (mMoveY > mDownY) {
							if (v_push_up.getVisibility() != View.INVISIBLE) {
								v_push_up.setVisibility(View.INVISIBLE);
							}
							v.setY(v.getY() + dy);
							// The drag commits when the handle's bottom passes half the container
							// height. Example: height 1000, handle y 450, height 80: 530 > 500.
							if (v.getY() + v.getHeight() > rl_main_container.getHeight() / 2.0f) {
								//拖动到下方区域, 首先要区分下云端数量是否为0
								if (mDongbenCount == 0) {//请先进行备份~~~
									mIsAnimating = true;
									endDrag(false, v, v.getY(), mOriginalY, mCancelListener);
									
									//提示语
									noDongbenDataDialog.show();
									noDongbenDataDialog.setSingleButtonText("知道了");
								} else {
									mIsAnimating = true;
									
									//执行同步动画
									mIsSynchronizing = true;
									// The commit slides the handle 100 dp further while fading it
									// out; endDrag clears mIsDown, so later moves are ignored.
									endDrag(true, v, v.getY(), v.getY() + DensityUtil.dip2px(this, 100.0f), mDownListener);
								}
							}
						}
						break;
					case R.id.v_push_up:
						if (mOriginalY < v.getY() + dy) {
							v.setY(mOriginalY);
						} else if (mMoveY < mDownY) {
							if (v_push_down.getVisibility() != View.INVISIBLE) {
								v_push_down.setVisibility(View.INVISIBLE);
							}
							v.setY(v.getY() + dy);
							// The upper handle commits once its top rises above half the container
							// height.
							if (v.getY() < rl_main_container.getHeight() / 2.0f) {
								//拖动到上方区域, 首先要区分下手机数量是否为0
								if (mRealPeopleCount == 0) {//提示本地通讯录为空
									mIsAnimating = true;
									endDrag(false, v, v.getY(), mOriginalY, mCancelListener);
									
									//提示语
									noMobileDataDialog.show();
									noMobileDataDialog.setSingleButtonText("知道了");
								} else {
									mIsAnimating = true;
									
									//执行同步动画
									mIsSynchronizing = true;
									endDrag(true, v, v.getY(), v.getY() - DensityUtil.dip2px(this, 100.0f), mUpListener);
								}
							}
						}
						break;
					default:
						break;
					}
					// Updated after handling, so the next dy is measured from this event.
					mMoveY = ev.getRawY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// After a commit, mIsAnimating stops events at the top of this method, so this
				// snap-back runs only for drags that did not commit.
				mIsAnimating = true;
				endDrag(false, v, v.getY(), mOriginalY, mCancelListener);
				break;
			default:
				break;
			}
			isConsumed = true;
		}
		return isConsumed;
	}
	
	//抽象出来公共方法
	private void endDrag(boolean isSuccess, View v, float startY, float endY, Animator.AnimatorListener listener) {
		// Clearing mIsDown stops further ACTION_MOVE events from moving the view.
		mIsDown = false;
		if (isSuccess) {
			// Success moves and fades the view over 400 ms; failure only moves it back. The
			// listener given decides what happens next.
			ObjectAnimator animY = ObjectAnimator.ofFloat(v, "y", startY, endY);
			ObjectAnimator animAlpha = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animY, animAlpha);
			set.setDuration(400L);
			set.addListener(listener);
			set.start();
		} else {
			ObjectAnimator animY = ObjectAnimator.ofFloat(v, "y", startY, endY);
			animY.setDuration(400L);
			animY.addListener(listener);
			animY.start();
		}
	}
	
	//首次进入时显示蒙板引导
	private void setMengbanVisible() {
		Preferences pre = new Preferences(this);
		// The flag is saved before the guide is shown, so the guide appears only on the first
		// visit.
		if (!pre.getGuideBackupFlag()) {
			pre.setGuideBackupFlag(true);
			mbv_mengban_view.setTipsViewInfo(R.drawable.img_mengban_back_up_push_up, DensityUtil.dip2px(this, 70.0f), DensityUtil.dip2px(this, 150.0f), DensityUtil.dip2px(this, 26.0f), DensityUtil.dip2px(this, 48.0f));
			mbv_mengban_view.setHighLightView(v_push_up);
			mbv_mengban_view.setVisibility(View.VISIBLE);
		} else {
			mbv_mengban_view.setVisibility(View.GONE);
		}
	}
}

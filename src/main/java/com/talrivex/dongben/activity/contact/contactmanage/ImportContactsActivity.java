/*
 * Lets the user pick phone contacts to import into a contact group (a Book), then hands the picks
 * to SelectGroupForImportActivity. initView builds the views and registers a broadcast receiver.
 * initData reads the target Book and starts the load through runLoadThread; loadData wraps
 * getData's sorted, pre-marked list in a Msg, and refresh puts it into the list adapter. Row taps
 * come back through updateCheck, which grows mCheckedList and flies a dot to the counter; the
 * counter toggles a grid of picks whose removals come back through delete. mContactList is the
 * same list object the main adapter shows, and mCheckedList the one the grid adapter shows.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ImportContactsAdapter;
import com.talrivex.dongben.adapter.ImportDisplayCheckedAdapter;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.SortSideBar;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.ComparatorItem;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportContactsActivity extends BaseActivity implements View.OnClickListener, ImportContactsAdapter.IImportContactsAdapter, TextWatcher, ImportDisplayCheckedAdapter.IImportDisplayCheckedAdapter {

	/**
	 * 导入的联系人列表
	 */
	public static List<Member> mImportContactList = null;

	/**
	 * 要导入的分组
	 */
	private Book mImportBook = null;

	/**
	 * 右侧完成按钮
	 */
	private TextView navFinish = null;

	/**
	 * 手机通讯录列表显示
	 */
	private ListView mElvContact = null;

	/**
	 * Created in refresh, so it is null until the contact load finishes; updateCheck checks for
	 * that, while the side bar listener and delete assume it exists.
	 */
	private ImportContactsAdapter mAdapter = null;

	/**
	 * Replaced in getData by the sorted phone contacts, and that same object reaches the main
	 * adapter, so updateCheck can index it with an adapter position.
	 */
	private List<Member> mContactList = new ArrayList<Member>();

	/**
	 * 设置选中的联系人列表
	 */
	private List<Member> mCheckedList = new ArrayList<Member>();

	/**
	 * 联系人个数统计
	 */
	private TextView mTvCountNum = null;

	/**
	 * 进度条
	 */
	private ImageView loading_img_view = null;

	private LinearLayout loading_container_view = null;

	/**
	 * 右侧索引
	 */
	private SortSideBar mSideBar = null;

	private LinearLayout ll_sort_sidr_bar = null;

	/**
	 * Counter of picks: tapping it toggles the grid, and it is where the flying dot lands.
	 */
	private TextView tv_checked_count = null;

	/**
	 * Its visibility changes only when a show or hide animation ends, so checks on it during the
	 * 500 ms animation still see the old state.
	 */
	private GridView gv_checked_list = null;

	/**
	 * Built lazily on the first counter tap over mCheckedList itself, so later changes show after
	 * notifyDataSetChanged.
	 */
	private ImportDisplayCheckedAdapter mDisplayCheckedAdapter = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_import_contacts);

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_contact");
		// Paired with unregisterReceiver in onDestroy; a broadcast of this action makes the screen
		// go back.
		this.registerReceiver(mContactReceiver, filter);

		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navLeft.setOnClickListener(this);
		navTitle.setText("手机通讯录导入联系人");

		navFinish = (TextView) findViewById(R.id.nav_img_finish);

		mElvContact = (ListView) findViewById(R.id.lv_select_contact);

		tv_checked_count = (TextView) findViewById(R.id.tv_checked_count);
		gv_checked_list = (GridView) findViewById(R.id.gv_checked_list);

		tv_checked_count.setOnClickListener(this);

		// 获取右侧索引框
		ll_sort_sidr_bar = (LinearLayout) findViewById(R.id.ll_sort_sidr_bar);
		mSideBar = (SortSideBar) findViewById(R.id.sort_sidr_bar);
		TextView mTextDialog = (TextView) findViewById(R.id.text_dialog);
		mSideBar.setTextView(mTextDialog);
		mSideBar.setTextColor(getResources().getColor(R.color.skin_font_color_1_white));
		// 设置右侧触摸监听
		mSideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means the touched letter has no section, and the list then stays put.
				int position = mAdapter.getPositionForSection(s);
				if (position != -1) {
					// ListView positions count header views before adapter rows, so the header
					// count is added.
					mElvContact.setSelection(mElvContact.getHeaderViewsCount() + position);
				}
			}
		});

		loading_container_view = (LinearLayout) findViewById(R.id.loading_container_view);
		loading_img_view = (ImageView) findViewById(R.id.loading_img_view);

		// Footer under the list; refresh fills it with the contact count.
		mTvCountNum = new TextView(this);
		mTvCountNum.setTextColor(Color.rgb(144, 144, 144));
		mTvCountNum.setTextSize(14);
		mTvCountNum.setGravity(Gravity.CENTER_HORIZONTAL);
		mTvCountNum.setBackgroundColor(Color.rgb(238, 238, 238));
		mTvCountNum.setPadding(0, DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 45));
		mElvContact.addFooterView(mTvCountNum);
	}

	@Override
	protected void initData() {

		Intent intent = getIntent();
		if (intent != null) {
			mImportBook = (Book) intent.getSerializableExtra("intent_bundle_key_import_contact");
		}

		// Without a Book extra, a placeholder with id "0" and an empty name is used.
		if (mImportBook == null) {
			mImportBook = new Book();
			mImportBook.setId("0");
			mImportBook.setName("");
			mImportBook.setCreatLocation("");
			mImportBook.setLordName("未命名");
		}

		navFinish.setText("下一步");
		// Next stays disabled until setNextBtnEnable finds a pick and a non-empty book name, so
		// with the placeholder's empty name it stays disabled.
		navFinish.setEnabled(false);
		navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));
		navFinish.setOnClickListener(this);

		loading_container_view.setVisibility(View.VISIBLE);
		Animation progressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_animation);
		loading_img_view.startAnimation(progressAnimation);

		// refresh, handling the same message id, stops this spinner and fills the list.
		runLoadThread(Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO, null);
	}

	@Override
	protected Object loadData(int style, Object params) {
		Msg data = new Msg();
		// Any other style returns a Msg with no data set.
		switch (style) {
			case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
				data.setData(getData());
				break;
		}
		return data;
	}

	@Override
	public void refresh(int style, Object params) {
		Msg msg = (Msg) params;
		switch (style) {
			case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
				loading_img_view.clearAnimation();
				loading_container_view.setVisibility(View.GONE);
				// The data is the list returned by getData.
				List<Member> list = (List<Member>) msg.getData();
				// With no contacts, the side bar and counter are hidden and the footer is blanked,
				// but the adapter is still set with the empty list.
				if (list.size() > 0) {
					ll_sort_sidr_bar.setVisibility(View.VISIBLE);
					mTvCountNum.setText(list.size() + "位联系人");
					tv_checked_count.setVisibility(View.VISIBLE);
				} else {
					ll_sort_sidr_bar.setVisibility(View.INVISIBLE);
					mTvCountNum.setText("");
					tv_checked_count.setVisibility(View.GONE);
				}
				mAdapter = new ImportContactsAdapter(this, list, this);
				mElvContact.setAdapter(mAdapter);

				break;
		}
	}

	/**
	 * Reads the phone's contacts, sorts them with ComparatorItem, and pre-checks each contact
	 * whose phone string equals that of a member already in the target group, comparing every
	 * contact with every member. Pre-checked contacts are not added to mCheckedList, so they do
	 * not count as picks.
	 */
	private List<Member> getData() {


		// 所有手机联系人
		mContactList = TelePhoneUtil.getPhoneContacts(this);
		ComparatorItem comparator = new ComparatorItem();
		Collections.sort(mContactList, comparator);

		// 标记当前分组已有的联系人
		if (mImportBook != null) {
			MemberManager mm = MemberManager.getInstance(this);
			List<Member> memberList = mm.getMemberList(mImportBook.getId());
			if (memberList != null && memberList.size() > 0 && mContactList != null && mContactList.size() > 0) {//分组有联系人/手机通讯录有联系人
				int count = mContactList.size();
				// Example: contacts A (111) and B (222) with one group member 222 leave only B
				// checked; the break stops at the first matching member.
				for (int i = count - 1; i >= 0; i--) {
					Member memItem = mContactList.get(i);
					for(Member temp : memberList){//MC在MP里
						if(memItem.getPhone().equals(temp.getPhone())){
							memItem.setChecked(true); // MC的置为选中
							break;
						}
					}
				}
			}
		}

		return mContactList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_checked_count: // 显示已选列表按钮
				if (mDisplayCheckedAdapter == null) {
					// The grid adapter gets mCheckedList itself, not a copy.
					mDisplayCheckedAdapter = new ImportDisplayCheckedAdapter(this, mCheckedList, this);
					gv_checked_list.setAdapter(mDisplayCheckedAdapter);
				} else {
					mDisplayCheckedAdapter.notifyDataSetChanged();
				}
				// 显示隐藏grid
				if (gv_checked_list.getVisibility() == View.VISIBLE) {
					showOrHideDisplayGrid(false);
				} else {
					if (mCheckedList.size() > 0) {
						showOrHideDisplayGrid(true);
					}
				}
				break;
			case R.id.nav_img_back: // 返回
				back();
				break;
			case R.id.nav_img_finish: // 下一步

				boolean isEmpty = true;
				if (mCheckedList.size() > 0) {
					isEmpty = false;
				}
				if (isEmpty) {
					Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
				} else {
					// The picks are handed over by placing mCheckedList itself in a static field;
					// onDestroy clears that list, which empties mCheckedList too.
					mImportContactList = mCheckedList;
					Intent intent = new Intent(this, SelectGroupForImportActivity.class);
					if (mImportBook != null) {
						intent.putExtra("intent_bundle_key_import_contact", mImportBook);
					}
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * 显示隐藏图层
	 * 
	 * @param isShow
	 *            true 显示
	 */
	private void showOrHideDisplayGrid(boolean isShow) {
		if (isShow) {

			// The grid grows out of its own bottom-right corner (pivot 1f, 1f relative to itself)
			// from nothing to full size over 500 ms, and the hide branch reverses this; visibility
			// is set only in onAnimationEnd.
			ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
			sa.setDuration(500);
			sa.setInterpolator(new AccelerateDecelerateInterpolator());
			sa.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					gv_checked_list.setVisibility(View.VISIBLE);
				};
			});
			gv_checked_list.startAnimation(sa);
		} else {
			ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
			sa.setDuration(500);
			sa.setInterpolator(new AccelerateDecelerateInterpolator());
			sa.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					gv_checked_list.setVisibility(View.INVISIBLE);
				};
			});
			gv_checked_list.startAnimation(sa);
		}
	}

	/**
	 * Called by the main adapter with a row position and the tapped point; start_location is
	 * treated as window coordinates, since it is subtracted from a getLocationInWindow result.
	 */
	@Override
	public void updateCheck(int position, int[] start_location) {

		if (mAdapter != null) {
			// 更改状态
			mAdapter.setItemCheck(position);
			mAdapter.notifyDataSetChanged();
			// 更新已选中列表
			Member mem = mContactList.get(position);
			// Only a checked contact not already listed is added (indexOf uses Member.equals), and
			// only then does the dot fly; the new size goes along so the counter shows it when the
			// dot lands.
			if (mem.isChecked() && mCheckedList.indexOf(mem) == -1) {
				mCheckedList.add(mem);
				// 添加动画效果
				executeDotAnim(start_location, mCheckedList.size());
			}
			setNextBtnEnable();
		}
	}

	private void setNextBtnEnable() {
		boolean isHasCheck = false;
		isHasCheck = mCheckedList.size() > 0 ? true : false;
		// Next needs at least one pick and a non-empty target group name.
		if (isHasCheck && !mImportBook.getName().equals("")) {
			navFinish.setEnabled(true);
			navFinish.setTextColor(getResources().getColor(R.color.skin_font_color_6_white));
		} else {
			navFinish.setEnabled(false);
			navFinish.setTextColor(getResources().getColor(R.color.text_hint_gray));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	};

	/**
	 * 执行动画
	 */
	private void executeDotAnim(int[] start_location, final int size) {

		final ImageView v = new ImageView(this);
		v.setBackgroundResource(R.drawable.img_improt_display_dot);

		final ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		// The dot is added to the decor view so it can fly across every layout; it is removed when
		// the second stage ends.
		rootView.addView(v);

		addViewToAnimLayout(rootView, v, start_location);

		int[] end_location = new int[2];
		// The target is the counter's right edge at its vertical centre.
		tv_checked_count.getLocationInWindow(end_location);
		end_location[0] += tv_checked_count.getWidth();
		end_location[1] += tv_checked_count.getHeight() / 2;

		// 第一个动画
		int endTopX = DensityUtil.dip2px(this, 30);
		// First stage, 200 ms: the dot slides 30 dp right with accelerating X while rising 20 dp
		// with linear Y, a short upward arc.
		int endTopY = -DensityUtil.dip2px(this, 20);

		TranslateAnimation tranAnimX = new TranslateAnimation(0, endTopX, 0, 0);
		tranAnimX.setInterpolator(new AccelerateInterpolator());
		tranAnimX.setRepeatCount(0);
		tranAnimX.setFillAfter(true);
		TranslateAnimation tranAnimY = new TranslateAnimation(0, 0, 0, endTopY);
		tranAnimY.setInterpolator(new LinearInterpolator());
		tranAnimY.setRepeatCount(0);
		tranAnimY.setFillAfter(true);

		// 第二个动画
		int endX = end_location[0] - start_location[0];
		// Offsets are from the dot's start, since translations are relative to where it is laid
		// out. Example: start (100, 500) and a counter at (300, 900) sized 80 × 40 give end (380,
		// 920), so endX = 280 and endY = 420.
		int endY = end_location[1] - start_location[1];

		// Begins at (endTopX, endTopY), where stage one stopped, so the dot does not jump; linear
		// X with accelerating Y makes it fall in a curve.
		TranslateAnimation translateAnimationX = new TranslateAnimation(endTopX, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, endTopY, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY.setFillAfter(true);

		// false keeps each child's own interpolator; the set's 800 ms duration is applied to both
		// children.
		final AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);

		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setStartOffset(0);
		set.setDuration(800);

		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// Removal runs later through mHandler rather than inside this callback, which the
				// framework calls while drawing the view.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (v.getParent() != null) {
							((ViewGroup) v.getParent()).removeView(v);
						}
					}
				});

				// size was captured when this dot started, so with quick taps each landing shows
				// the count of its own tap.
				tv_checked_count.setText(String.valueOf(size));

				tv_checked_count.clearAnimation();
				// Pulse: grows to 1.2 times about its centre for 150 ms, then reverses once.
				Animation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
				scaleAnimation.setRepeatCount(1);// 动画的重复次数
				scaleAnimation.setDuration(150);
				scaleAnimation.setRepeatMode(Animation.REVERSE);// 设置反方向执行
				scaleAnimation.setStartOffset(0);
				tv_checked_count.startAnimation(scaleAnimation);
			}
		});

		AnimationSet set1 = new AnimationSet(false);
		set1.setFillAfter(false);
		set1.addAnimation(tranAnimY);
		set1.addAnimation(tranAnimX);
		set1.setDuration(200);
		// Stage one runs first, and its end listener starts stage two on the same view; setting
		// the listener after startAnimation still works, because the animation only begins on the
		// next draw.
		v.startAnimation(set1);

		set1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.startAnimation(set);
			}
		});
	}

	/**
	 * 把动画小球添加到动画层
	 * 
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// Centres a 10 dp square on location by shifting its top-left half a width up and left; at
		// 2 px per dp the width is 20 px, so location (100, 500) gives margins (90, 490).
		int x = location[0];
		int y = location[1];

		int width = DensityUtil.dip2px(this, 10);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
		lp.leftMargin = x - width / 2;
		lp.topMargin = y - width / 2;

		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Called by the grid adapter (position is not read here). It shows the current mCheckedList
	 * size, pulses the counter, closes the grid once it is empty, rechecks Next and redraws the
	 * main list.
	 */
	@Override
	public void delete(int position) {
		tv_checked_count.setText(String.valueOf(mCheckedList.size()));

		tv_checked_count.clearAnimation();
		Animation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		scaleAnimation.setRepeatCount(1);// 动画的重复次数
		scaleAnimation.setDuration(150);
		scaleAnimation.setRepeatMode(Animation.REVERSE);// 设置反方向执行
		scaleAnimation.setStartOffset(0);
		tv_checked_count.startAnimation(scaleAnimation);

		// 没有元素就隐藏起来
		if (mCheckedList.size() == 0 && gv_checked_list.getVisibility() == View.VISIBLE) {
			showOrHideDisplayGrid(false);
		}

		setNextBtnEnable();

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void back() {
		// An open grid is closed first, and only a later back leaves; the broadcast receiver also
		// goes through here, so a broadcast while the grid is open only closes it.
		if (gv_checked_list.getVisibility() == View.VISIBLE) {
			showOrHideDisplayGrid(false);
		} else {
			super.back();
		}
	}

	/**
	 * 广播接收者-接收管理联系人的广播，然后返回
	 */
	private BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "intent_filter_string_manage_contact".equals(intent.getAction())) {
				back();
			}
		};
	};

	@Override
	protected void onDestroy() {
		if (mContactReceiver != null) {
			unregisterReceiver(mContactReceiver);
		}
		// mImportContactList is static and is the same object as mCheckedList after Next, so
		// clearing it here also empties that list.
		if (mImportContactList != null) {
			mImportContactList.clear();
			mImportContactList = null;
		}
		super.onDestroy();
	}

}

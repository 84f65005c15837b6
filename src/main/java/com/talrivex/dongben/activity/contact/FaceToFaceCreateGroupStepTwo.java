/*
 * Shows the code from step one with a pulsing fade animation above a growing list of members. The
 * list starts with three members. A background thread then builds one new member on each cycle and
 * hands it to a handler on the main thread, which appends it, refreshes the adapter and scrolls to
 * the bottom. onDestroy interrupts the thread and drops any queued messages, so no member is added
 * after the screen is gone.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.FaceToFaceStepTwoListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.ListView.ListViewForScrollView;
import com.talrivex.dongben.entity.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 面对面建群第二步
 */
public class FaceToFaceCreateGroupStepTwo extends BaseActivity {
	/**
	 * The layout that the infinite fade animation is attached to.
	 */
	private View view = null;
	private TextView tvNum = null;
	private FaceToFaceStepTwoListAdapter mAdapter = null;
	private List<Member> mDataList = null;
	private ListViewForScrollView mListViewForScrollView = null;
	private ScrollView mScrollView = null;
	/**
	 * Kept so that onDestroy can interrupt the loop.
	 */
	private Thread mThread = null;
	/**
	 * Runs on the main thread. It adds the member and refreshes the list first, then posts the
	 * scroll so that the scroll runs after the refresh has been handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDataList.add((Member) msg.obj);
			mAdapter.notifyDataSetChanged();
			post(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}

	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_face_to_face_step_two);
		view = findViewById(R.id.face_to_face_step_two_layout);
		tvNum = (TextView) findViewById(R.id.face_to_face_num);
		mListViewForScrollView = (ListViewForScrollView) findViewById(R.id.list_for_srcoll);
		mScrollView = (ScrollView) findViewById(R.id.face_to_face_step_two_scroll);
		// 设置动画
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1500);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		view.setAnimation(animation);
		animation.startNow();
	}

	@Override
	protected void initData() {

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// The key must match the one step one puts into the bundle; without extras, the text
			// view keeps its layout value.
			String numString = intent.getExtras().getString("number");
			tvNum.setText(numString);
		}

		mDataList = new ArrayList<Member>();

		Member member = new Member();
		member.setName("张三");
		member.setPhone("156246522");
		member.setImgurl("http://f.hiphotos.baidu.com/image/pic/item/f11f3a292df5e0fe94e635085e6034a85edf7238.jpg");
		mDataList.add(member);
		Member member1 = new Member();
		member1.setName("张五");
		member1.setPhone("156246552");
		member1.setImgurl("http://a.hiphotos.baidu.com/image/pic/item/50da81cb39dbb6fd02d9592f0b24ab18972b373c.jpg");
		mDataList.add(member1);
		Member member2 = new Member();
		member2.setName("张八");
		member2.setPhone("1562fdf552");
		member2.setImgurl("http://a.hiphotos.baidu.com/image/pic/item/2f738bd4b31c8701294a0eef257f9e2f0708ff3f.jpg");
		mDataList.add(member2);

		// The adapter is given mDataList, which is the list the handler later appends to.
		mAdapter = new FaceToFaceStepTwoListAdapter(this);
		mAdapter.setDataList(mDataList);
		mListViewForScrollView.setAdapter(mAdapter);

		// 每隔4秒添加一个示例成员并刷新列表
		mThread = new Thread() {
			@Override
			public void run() {
				// The only way out of this loop is an InterruptedException; any other exception is
				// printed and the loop continues.
				while (true) {
					try {
						sleep(4 * 1000);
						Member member = new Member();
						member.setName("张三");
						member.setPhone("156246522");
						member.setImgurl("");
						// The worker thread only builds the member. Adding it to the list and the
						// view refresh are left to the handler, which runs on the main thread.
						Message message = new Message();
						message.obj = member;
						mHandler.sendMessage(message);
					} catch (InterruptedException e) {
						// Returning ends the thread after onDestroy interrupts it.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mThread != null) {
			// If the thread is sleeping, sleep throws at once; if it is mid-cycle, the interrupt
			// flag stays set and the next sleep throws.
			mThread.interrupt();
		}
		// Passing null removes every pending message and posted runnable, including a member
		// already sent but not yet handled.
		mHandler.removeCallbacksAndMessages(null);
	}
}

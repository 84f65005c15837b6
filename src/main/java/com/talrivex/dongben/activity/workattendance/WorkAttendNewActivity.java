/*
 * Hosts two pages in a ViewPager, personal attendance statistics and the company attendance
 * fragment, and keeps the page and the radio tabs in step in both directions. initData reads the
 * Book from the "book_info" extra, sets the title and shows the settings button only when the
 * modify flag is "True". Message 999 resolves the user id. Only on success does refresh pass it to
 * the personal page, attach the pager adapter and check the first tab, so no page appears before
 * then. The company fragment reads the book back through getCurrentBook, and checking its tab asks
 * it to apply the blur mask.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkAttendNewActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener, OnPageChangeListener {

	private TextView txt_title = null;

	private WorkAttendDaysStatisticFragment mMyAttendFragment = null;
	private WorkAttendInBookFragment mBookAttendFragment = null;
	private final String[] tabTitles = { "我的考勤", "公司考勤" };
	private List<Fragment> mFramentList = new ArrayList<Fragment>();
	private RadioGroup rg_work_attend = null;
	private ViewPager vp_work_attend = null;

	private TextView rightBtn = null;

	private Book mCurrentBook = null;

	@Override
	protected void initView() {
		setIsHasFragment(true);
		setContentView(R.layout.activity_work_attend_new);

		txt_title = (TextView) findViewById(R.id.nav_txt_title);
		TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.nav_img_finish);

		mMyAttendFragment = new WorkAttendDaysStatisticFragment();
		mBookAttendFragment = new WorkAttendInBookFragment();

		mFramentList.add(mMyAttendFragment);
		mFramentList.add(mBookAttendFragment);

		// The pager is built in code, so it is given an id; FragmentPagerAdapter needs a container
		// id to attach its fragments.
		vp_work_attend = new ViewPager(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// With only two pages, this keeps both fragments' views alive, so the company page exists
		// when its tab starts the blur.
		vp_work_attend.setOffscreenPageLimit(2);
		vp_work_attend.setId(1006);
		vp_work_attend.setOnPageChangeListener(this);
		LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_view_pager_container);
		mainView.addView(vp_work_attend, lp);
		rg_work_attend = (RadioGroup) findViewById(R.id.rg_work_attend);
		rg_work_attend.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The book extra is used at once for the title, so the intent must carry it.
			mCurrentBook = (Book) intent.getSerializableExtra("book_info");
			txt_title.setText(mCurrentBook.getName());
			if (!mCurrentBook.getIsModify().equalsIgnoreCase("True")) {
				rightBtn.setCompoundDrawables(null, null, null, null);
				rightBtn.setVisibility(View.INVISIBLE);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.skin_img_work_attend_set_white);
				if (drawable != null) {
					/// 这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, DensityUtil.dip2px(this, 18), DensityUtil.dip2px(this, 18));
					rightBtn.setCompoundDrawables(null, null, drawable, null);
				}
				rightBtn.setOnClickListener(this);
				rightBtn.setVisibility(View.VISIBLE);
			}
		}

		// 判断user_id
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {

		Msg data = new Msg();
		switch (messageId) {
		case 999:
			String userId = "";
			try {
				// An empty book id leaves userId empty, so refresh shows nothing.
				if (!TextUtils.isEmpty(mCurrentBook.getId())) {
					// 优先取该群中当前登录手机号对应成员的id，否则用登录用户的id
					String phone = new Preferences(this).getLoginPhone();
					// The member in this book whose phone matches the login phone comes first;
					// otherwise the logged-in user's id is used.
					List<Member> list = MemberManager.getInstance(this).getMemberInfo(phone, mCurrentBook.getId());
					if (list != null && list.size() > 0) {
						userId = list.get(0).getId();
					} else {
						userId = new Preferences(this).getId();
					}
				}
			} catch (Exception e) {

			}

			// Success is reported only for a non-empty id, including after a swallowed exception.
			if (!TextUtils.isEmpty(userId)) {
				data.setSuccess(true);
				data.setData(userId);
			}
			break;
		}
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:
			if (msg.isSuccess()) {
				String userId = (String) msg.getData();
				mMyAttendFragment.setDataInfo(new String[] { mCurrentBook.getId(), userId, "", "" });
				// The adapter is attached only here, so the fragments are created only after the
				// user id is known.
				vp_work_attend.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
				// Checking the tab fires onCheckedChanged, which moves the pager to page 0.
				rg_work_attend.check(R.id.rb_my_attend);
			}
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			if (mCurrentBook != null) {
				Intent intent = new Intent(this, WorkAttendSetActivity.class);
				intent.putExtra("intent_bundle_key_select_group", mCurrentBook);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_my_attend:
			vp_work_attend.setCurrentItem(0);
			break;
		case R.id.rb_company_attend:
			vp_work_attend.setCurrentItem(1);
			// This runs on every check of the company tab; the fragment's first-entry flag limits
			// the capture to once.
			mBookAttendFragment.setGaosiMengban();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// A swipe checks the matching tab; the resulting setCurrentItem targets the page already
		// shown, so the two listeners do not loop.
		switch (arg0) {
		case 0:
			rg_work_attend.check(R.id.rb_my_attend);
			break;
		case 1:
			rg_work_attend.check(R.id.rb_company_attend);
			break;
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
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
			// The same two fragment instances created in initView are always returned.
			return mFramentList.get(position);
		}
	}

	/**
	 * <p>
	 * 获取当前选中的群
	 * <p>
	 * @return Book
	 */
	public Book getCurrentBook() {
		return mCurrentBook;
	}
}

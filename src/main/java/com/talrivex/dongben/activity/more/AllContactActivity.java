/*
 * Shows the phone's contacts as a list split into alphabetical sections, which a search box can
 * filter, and broadcasts the tapped contact back before closing. initData starts a load with no
 * search text. loadData reads the contacts into mContactList once, then either marks the result
 * unsuccessful for empty text, so refresh shows the full list, or runs SearchUtil, whose results
 * arrive through searInfo. Both paths end in displayData, which sorts the members and groups them
 * by the first letter of their abbreviation. switchSingleOrExpand then hands these sections to the
 * adapter and updates the footer count, and the side bar and item clicks read positions back from
 * that adapter.
 */
package com.talrivex.dongben.activity.more;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.AllContactSingleListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomSpeechSearchView;
import com.talrivex.dongben.component.CustomView.SortSideBar;
import com.talrivex.dongben.component.ListView.StickyHeaderListView;
import com.talrivex.dongben.component.ListView.XPinnedHeaderListView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.SearchUtil;
import com.talrivex.dongben.util.ComparatorCharItem;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有联系人
 * 
 */

public class AllContactActivity extends BaseActivity implements View.OnClickListener,
		CustomSpeechSearchView.ICustomSearchListener, SearchUtil.ISearInMemberList {

	/**
	 * Sticky-header list for the sectioned contacts; its adapter is created on the first display
	 * and reused for every later one.
	 */
	private StickyHeaderListView mSingleListView = null;
	private AllContactSingleListAdapter mSingleAdapter = null;

	/**
	 * Footer text with the total number of members shown, rewritten on each display by
	 * switchSingleOrExpand.
	 */
	private TextView mTvContactNum = null;

	/** 全部号码 */
	private List<Member> mContactList = null;
	private CustomSpeechSearchView mSearchView = null;
	/** 字母选择弹窗 */
	private TextView mTextDialog = null;

	/** 搜索工具类 */
	private SearchUtil mSearchUtil = null;
	/**
	 * Spinner image and its container, shown while the first contact load runs; refresh stops the
	 * animation, hides them and reveals rl_main_container.
	 */
	private ImageView loading_img_view = null;
	private LinearLayout loading_container_view = null;
	private RelativeLayout rl_main_container = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_all_contact);

		TextView tvLeft = (TextView) findViewById(R.id.nav_img_back);
		tvLeft.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("所有联系人");
		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);

		// 联系人 显示列表
		mSingleListView = (StickyHeaderListView) findViewById(R.id.my_listview_single);
		// Both pull gestures are off because each display fills the whole list in one pass from
		// displayData.
		mSingleListView.setPullRefreshEnable(false);
		mSingleListView.setPullLoadEnable(false);

		// 去掉滚动时的缓存背景色
		mSingleListView.setCacheColorHint(0);
		// 隐藏底部 加载更多条
		mSingleListView.hideFoooterView();
		mSingleListView.setOnItemClickListener(mOnChildItemClick);

		// The footer is inflated without a parent and added once, so its count text can be updated
		// on every later display.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mFooterView = inflater.inflate(R.layout.fragment_contact_list_footer_view, null);
		mSingleListView.addFooterView(mFooterView);
		mTvContactNum = (TextView) mFooterView.findViewById(R.id.tv_mem_list_size);
		// 初始化搜索工具类
		mSearchUtil = new SearchUtil();
		// 搜索框
		mSearchView = (CustomSpeechSearchView) findViewById(R.id.custom_speech_view);
		mSearchView.setCustomSearchListener(this);
		// The search box is passed to the list as its sticky view, and its text changes arrive in
		// onTextChanged.
		mSingleListView.setStickyView(mSearchView);

		rl_main_container = (RelativeLayout) findViewById(R.id.rl_main_container);
		loading_container_view = (LinearLayout) findViewById(R.id.loading_container_view);
		loading_img_view = (ImageView) findViewById(R.id.loading_img_view);

		/** 字母选择条 */
		SortSideBar mSideBar = (SortSideBar) findViewById(R.id.sort_sidr_bar);
		mTextDialog = (TextView) findViewById(R.id.text_dialog);
		mSideBar.setTextView(mTextDialog);

		mSideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mSingleAdapter.getPositionForSection(s);
				// -1 means no section starts with the touched letter, so the list stays put.
				// Otherwise the header view count is added because setSelection counts list
				// headers before adapter rows.
				if (position != -1) {
					try {
						mSingleListView.requestFocusFromTouch();
						mSingleListView.setSelection(mSingleListView.getHeaderViewsCount() + position);
					} catch (Exception e) {
						// 定位失败时忽略
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		loading_container_view.setVisibility(View.VISIBLE);
		Animation progressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_animation);
		loading_img_view.startAnimation(progressAnimation);
		// Null params means no search text, so the first load ends with the full list.
		runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
	}

	@Override
	protected Object loadData(int key, Object params) {

		Object data = new Msg();
		switch (key) {
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			// The phone's contacts are read only on the first call; later searches reuse this
			// list, so contacts added while the screen is open do not appear.
			if (mContactList == null) {
				mContactList = new ArrayList<Member>();
				mContactList.addAll(TelePhoneUtil.getPhoneContacts(this));
			}
			data = new Msg();
			String content = (String) params;
			// Empty text gives success=false, which refresh turns into the full list. Non-empty
			// text gives success=true, and the filtered members arrive through searInfo rather
			// than through this return value.
			if (TextUtils.isEmpty(content)) {
				((Msg) data).setSuccess(false);
			} else {
				((Msg) data).setSuccess(true);
				mSearchUtil.searchInMemList(content, mContactList, this);
			}
			break;
		}
		return data;
	}

	@Override
	public void refresh(int key, Object params) {
		Msg data = (Msg) params;
		switch (key) {
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			loading_img_view.clearAnimation();
			loading_container_view.setVisibility(View.GONE);
			rl_main_container.setVisibility(View.VISIBLE);
			// A successful Msg is not displayed here, because searInfo delivers the filtered
			// members for that case.
			if (!data.isSuccess()) {
				displayData(null);
			}
			break;

		}

	}

	/** 单组 与 多组 切换 */
	private void switchSingleOrExpand(List<Group> mContactDepList) {
		mSingleListView.setVisibility(View.VISIBLE);
		// The adapter is built on the first call and only given the new sections afterward, so
		// list state is kept across searches.
		if (mSingleAdapter == null) {
			mSingleAdapter = new AllContactSingleListAdapter(this, mContactDepList);
			mSingleListView.setAdapter(mSingleAdapter);
		} else
			mSingleAdapter.setList(mContactDepList);

		// Counts members across sections and skips null item lists. Members that displayData
		// dropped for a blank abbreviation are not counted, so sections A(2) and B(1) give
		// "3位联系人".
		int size = 0;
		for (Group depart : mContactDepList) {
			if (depart.getItemList() != null)
				size += depart.getItemList().size();
		}
		mTvContactNum.setText(size + "位联系人");
	}

	/**
	 * 设置 字母分组 索引浮动窗口是否显示
	 * 
	 * @param isShow
	 */
	public void setVisibleOfSortSideBarDialog(boolean isShow) {
		// Guards calls made before initView has looked up the dialog view.
		if (mTextDialog != null)
			mTextDialog.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		}
	}

	@Override
	public void onTextChanged(String str) {
		runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, str);
	}

	/***
	 * 函数名：searInfo <br>
	 * 功能说明：搜索结果通知
	 */
	@Override
	public void searInfo(final List<Member> memList, int type) {
		// The list and adapter are touched only on the UI thread, whatever thread delivers the
		// search results.
		runOnUiThread(new Runnable() {
			public void run() {
				displayData(memList);
			}
		});
	}

	/** 显示数据 */
	private void displayData(List<Member> list) {
		List<Group> mContactDepList = new ArrayList<Group>();
		List<Member> temp = new ArrayList<Member>();

		// Null means show everything: mContactList is copied, or temp stays empty when no contacts
		// were read. Copying keeps the sort from reordering mContactList itself.
		if (list == null) {
			if (mContactList != null && mContactList.size() > 0)
				temp.addAll(mContactList);
		} else
			temp.addAll(list);

		// 排序
		ComparatorCharItem comp = new ComparatorCharItem();
		// Sorting first lets one pass build the sections. A new Group starts whenever a member's
		// first letter differs from the previous one, so the abbreviations "ab", "ac", "bd" become
		// section A with two members and section B with one.
		Collections.sort(temp, comp);
		int count = temp.size();
		String section = "";
		Group department = null;
		List<Member> itemLst = null;
		for (int i = 0; i < count; i++) {
			Member mem = temp.get(i);
			// Members with a null or empty abbreviation get no section and are not listed.
			if (mem.getAbbr() == null || mem.getAbbr().equals(""))
				continue;
			String first = mem.getAbbr().substring(0, 1).toUpperCase();
			if (first.equalsIgnoreCase(section)) {
				/** 添加到子节点 */
				if (itemLst != null)
					itemLst.add(mem);
			} else {
				section = first;
				/** 添加一个新段落 */
				department = new Group();
				department.setName(section);
				itemLst = new ArrayList<Member>();
				itemLst.add(mem);
				department.setItemList(itemLst);
				mContactDepList.add(department);
			}
		}
		switchSingleOrExpand(mContactDepList);
	}

	private XPinnedHeaderListView.OnItemClickListener mOnChildItemClick = new XPinnedHeaderListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int sectionnumber, int position, long id) {
			// The chosen member travels as the "member" extra of a broadcast limited to this app's
			// package. If the adapter returns null, the broadcast goes out without it.
			Intent it = new Intent("intent_bundle_key_import_contact");
			it.setPackage(getPackageName());
			Member member = (Member) mSingleAdapter.getItem(sectionnumber, position);
			if (member != null)
				it.putExtra("member", member);
			sendBroadcast(it);
			// The screen closes after every item tap, whether or not a member was found.
			finish();
		}

		@Override
		public void onSectionClick(AdapterView<?> parent, View view, int sectionNumber, long id) {
		};
	};
}

/*
 * Shows the contacts of the currently selected book as a list grouped by the first letter of each
 * name's pinyin, with an A–Z side bar, a search box and a header of shortcuts. initView builds the
 * views and registers a broadcast receiver, and initData starts two background loads. The first
 * load builds the grouped list in getData and publishes it through refresh. The second load
 * fetches attendance state and remarks, and waits on mIsGetDataSuccess until the first load has
 * finished before writing into the same Member objects. Broadcasts for contact, book, remark,
 * phone and head-image changes either restart this pair of loads or patch members in place and
 * then notify the adapter.
 */
package com.talrivex.dongben.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.backup.MobileContactActivity;
import com.talrivex.dongben.activity.contact.ContactBookListActivity;
import com.talrivex.dongben.activity.contact.ContactStructureActivity;
import com.talrivex.dongben.activity.contact.CreateBookTypeActivity;
import com.talrivex.dongben.activity.contact.SearchContactActivity;
import com.talrivex.dongben.activity.contact.contactmanage.DetailContactActivity;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.activity.more.FunctionIntroductionActivity;
import com.talrivex.dongben.adapter.ContactSingleListAdapter;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.CustomView.CustomSpeechSearchView;
import com.talrivex.dongben.component.CustomView.IconTextArrowLayout;
import com.talrivex.dongben.component.CustomView.SortSideBar;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XPinnedHeaderListView;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.DensityUtil;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ComparatorCharItem;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.HanziToPinyin;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 
 * <p>
 * 类功能说明 通讯录碎片页 拼音列表
 * </p>
 *
 */
public class ContactPinyinFragment extends BaseFram implements
		XListView.IXListViewListener, View.OnClickListener {
	private XPinnedHeaderListView mSingleListView = null;
	private ContactSingleListAdapter mSingleAdapter = null;
	private TextView mTvContactNum = null;

	/**
	 * The groups most recently built by getData. The play-card load and the phone and head-image
	 * threads mutate Members inside it, and switchSingleOrExpand counts it for the footer.
	 */
	private List<Group> mContactDepList = new ArrayList<Group>();

	private TextView mTextDialog = null;

	/**
	 * Written by getData and the receiver, and polled by the sleeping loop in loadData from
	 * another thread, hence volatile.
	 */
	private volatile boolean mIsGetDataSuccess = false;// 是否加载数据成功。防止视觉效果，先显示拼音的联系人列表，不传值播卡状态。
	/**
	 * Set by the after-play-card broadcast and consumed by onAfterPlayCardResume, so the state
	 * request runs once when the page next shows rather than on every broadcast.
	 */
	private boolean isAfterPlayCardRefresh = false;
	private Preferences pre = null;
	private IconTextArrowLayout ital_organizational_structure = null;

	private View v_no_data = null;
	/**
	 * Changed only through setNoDataVisible; onClick reads it to choose between creating a book
	 * and opening its structure.
	 */
	private boolean isNoBookData = false;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every action added here must also be matched in mEditContactReceiver, and the
		// registration is undone in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_contact");
		filter.addAction("intent_filter_string_update_group");
		filter.addAction("intent_filter_string_after_select_book");
		filter.addAction("intent_filter_string_update_manager");
		filter.addAction("intent_filter_string_delete_contact");
		filter.addAction("intent_filter_string_after_play_card");
		filter.addAction("intent_filter_string_after_edit_contact_remark");
		filter.addAction("intent_filter_string_inform_to_refresh_after_get_cha_yi_data_by_loop");
		filter.addAction("intent_filter_string_after_change_personal_phone");
		filter.addAction("intent_filter_string_after_change_personal_headimg");

		getActivity().registerReceiver(mEditContactReceiver, filter);
		View view = inflater.inflate(R.layout.fragment_contact_pinyin,
				container, false);

		pre = new Preferences(getMyContext());

		TextView txt_title = (TextView) view.findViewById(R.id.nav_txt_title);
		txt_title.setText("联系人");
		TextView txt_left = (TextView) view.findViewById(R.id.nav_img_back);
		txt_left.setVisibility(View.INVISIBLE);

		mSingleListView = (XPinnedHeaderListView) view
				.findViewById(R.id.my_listview_single);

		mSingleListView.setPullLoadEnable(false); // 设置不允许加载更多
		mSingleListView.setCacheColorHint(0);
		mSingleListView.setXListViewListener(this);
		mSingleListView.hideFoooterView();

		mSingleListView.setOnItemClickListener(mOnChildItemClick);

		// 设置单种列表分页效果
		mSingleListView.setHeaderBackGround(0);

		// 底部个数显示部分
		LayoutInflater inflator = (LayoutInflater) getMyContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflator.inflate(
				R.layout.fragment_contact_list_footer_view, null);
		mSingleListView.addFooterView(footerView);
		mTvContactNum = (TextView) footerView.findViewById(R.id.tv_mem_list_size);
		
		// Stops any refresh indicator and stamps the refresh time before the first load starts.
		onLoaded();

		// 设置列表右边的字母查询栏
		SortSideBar mSideBar = (SortSideBar) view
				.findViewById(R.id.sort_sidr_bar);
		mTextDialog = (TextView) view.findViewById(R.id.text_dialog);
		mSideBar.setTextView(mTextDialog);
		mSideBar.setTextColor(getResources().getColor(
				R.color.skin_font_color_1_white));
		// 设置字母滑动监听
		mSideBar
				.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = mSingleAdapter.getPositionForSection(s);
						// The adapter returns -1 when no group starts with the touched letter, so
						// the list is left where it is.
						if (position != -1) {
							try {
								mSingleListView.requestFocusFromTouch();
								// Header views occupy the first list positions, so the adapter
								// position is shifted by their count. For example, with one
								// header, section start 12 becomes list position 13.
								mSingleListView
										.setSelection(position
												+ mSingleListView
														.getHeaderViewsCount());
							} catch (Exception e) {
							}
						}
					}
				});
		// 顶部个数显示部分
		View headerView = LayoutInflater.from(getMyContext()).inflate(
				R.layout.fragment_contact_list_header_view, null);

		View ll_mobile = headerView.findViewById(R.id.ll_mobile);
		ll_mobile.setOnClickListener(this);
		View ll_book = headerView.findViewById(R.id.ll_book);
		ll_book.setOnClickListener(this);
		View ll_frequent = headerView.findViewById(R.id.ll_frequent);
		ll_frequent.setOnClickListener(this);

		ital_organizational_structure = (IconTextArrowLayout) headerView
				.findViewById(R.id.ital_organizational_structure);
		ital_organizational_structure.setOnClickListener(this);
		ital_organizational_structure.setTextColor(getResources().getColor(
				R.color.skin_font_color_1_white), getResources().getColor(
				R.color.skin_font_color_2_white));

		CustomSpeechSearchView mSearchView = (CustomSpeechSearchView) headerView
				.findViewById(R.id.custom_speech_view);
		EditText etSearch = (EditText) mSearchView
				.findViewById(R.id.search_edit);
		// With focus disabled, a tap does not raise the keyboard here; it only fires onClick,
		// which opens the search screen instead.
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(this);
		etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);
		View rl_main_search_layout = mSearchView
				.findViewById(R.id.rl_main_search_layout);
		rl_main_search_layout.setBackgroundColor(getResources().getColor(
				R.color.skin_bg_color_search_layout_white));
		TextView search_logo_speech = (TextView) mSearchView
				.findViewById(R.id.search_logo_speech);
		search_logo_speech.setTextColor(getResources().getColor(
				R.color.skin_font_color_search_white));
		mSingleListView.addHeaderView(headerView);

		v_no_data = view.findViewById(R.id.v_no_data);

		return view;
	}

	@Override
	protected void initData() {
		// The contact list and the attendance state are requested together; the attendance request
		// blocks until the contact list exists.
		runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
		runSetPlayCardState();

	}

	@Override
	protected Object loadData(int what, Object object) {
		Msg msg = new Msg();
		Context context = getMyContext();
		switch (what) {
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			// 加载本地数据
			msg = new Msg();
			msg.setSuccess(true);
			// The list goes in slot 0 of the data array, which is the only slot refresh reads.
			msg.setData(new Object[] { getData(), false });
			break;
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			// 有本地信息，通过轮盘获取数据（或者更新组织架构）
			String bookid = pre.getBookId();
			List<Book> list = new ArrayList<Book>();
			Book book = BookManager.getInstance(context).getBookById(bookid);
			// If the stored book id matches no local book, the list stays empty and the request is
			// still sent.
			if (book != null) {
				// The per-book timestamp stored in preferences is sent as the modify time, so the
				// server can report what changed since then.
				book.setModifyTime(pre.getTimesPanOnSingleBook(book.getId()));
				list.add(book);
			}
			Msg panMsg = BookInfoManager.get_deleted_book_group_contact_ids(
					MainApplication.instance, pre.getToken(), list);
			// Nothing is written back to msg in this case, so refresh gets a fresh Msg and reloads
			// either way.
			if (panMsg.isSuccess()) {
				// 成功时存储差异数据id
				ChaYiDataControl.dealChaYiDataOnSingleBook(context, bookid);
			}

			break;
		case Constants.MESSAGE_ID_GET_PLAY_CARD_STATE:
			// 获取打卡状态
			msg = PlayCardManager.getPlayCardState(pre.getToken(),
					pre.getBookId(), "0", MainApplication.mLongitude,
					MainApplication.mLatitude, ConnectionUtil
							.getWifiName(context));
			if (msg != null && msg.isSuccess()) {
				Object[] objs = (Object[]) msg.getData();
				HashMap<String, String[]> playCardStateMap = (HashMap<String, String[]>) objs[0];
				HashMap<String, String> remarkMap = (HashMap<String, String>) objs[1];

				// Polls once a second until getData has finished and the adapter exists, so the
				// states below land on the members the list actually shows.
				while (!mIsGetDataSuccess || mSingleAdapter == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				for (Group group : mContactDepList) {
					List<Member> memberList = group.getItemList();
					for (Member mem : memberList) {
						if (mem instanceof DetailMemberInfo) {
							DetailMemberInfo detailMem = (DetailMemberInfo) mem;
							if (playCardStateMap.containsKey(detailMem.getId())) {
								String[] infoPlayCard = playCardStateMap
										.get(detailMem.getId());
								// Only a six-element array is applied, in the order state, time,
								// longitude, latitude, address, status name; any other length
								// leaves the member unchanged.
								if (infoPlayCard != null
										&& infoPlayCard.length == 6) {
									detailMem.setPlayCardState(infoPlayCard[0]);
									detailMem.setLastTime(infoPlayCard[1]);
									detailMem.setLastLongitude(infoPlayCard[2]);
									detailMem.setLastLatitude(infoPlayCard[3]);
									detailMem.setLastAddress(infoPlayCard[4]);
									detailMem
											.setPlayCardStatusname(infoPlayCard[5]);
								}

							} else {
								// Members absent from the server map are forced to state "2".
								detailMem.setPlayCardState("2");
							}
							// Remarks are keyed by relation id, not by member id.
							if (remarkMap.containsKey(detailMem.getRelationId())) {
								detailMem.setRemark(remarkMap.get(detailMem
										.getRelationId()));
							}
						}
					}

				}
			}
			break;
		default:

			break;
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int what, Object object) {
		Msg msg = (Msg) object;
		switch (what) {
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			// The loading animation is ended even when there is no data.
			mDialog.onlyEndLoadAnimation();
			
			if (msg.getData() != null) {
				List<Group> list = (List<Group>) ((Object[]) msg.getData())[0];
				switchSingleOrExpand(list);
			}
			break;
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			// 有本地信息，通过轮盘获取数据（或者更新组织架构）

			mIsGetDataSuccess = false;
			runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
			runSetPlayCardState();
			try {
				Context context = getMyContext();
				Intent broad = new Intent(
						"intent_filter_string_after_get_cha_yi_data");
				// Exceptions from broadcasting are swallowed so that the reload already started
				// still goes ahead.
				context.sendBroadcast(broad);
			} catch (Exception e) {

			}

			break;
		case Constants.MESSAGE_ID_GET_PLAY_CARD_STATE:
			// The members were changed in place by loadData, so a redraw is enough.
			if (mSingleAdapter != null) {
				mSingleAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	// 切换成平铺样式
	private void switchSingleOrExpand(List<Group> data) {
		Context context = getMyContext();
		mSingleListView.setVisibility(View.VISIBLE);
		// The adapter is created on the first load and later only given the new list.
		if (mSingleAdapter == null) {
			mSingleAdapter = new ContactSingleListAdapter(context, data, false);
			mSingleListView.setAdapter(mSingleAdapter);
		} else {
			mSingleAdapter.setList(data);
		}

		int count = 0;
		// Counts every member across groups. For example, groups A with 3 members and B with 2
		// give "5位联系人" in the footer and "5人" in the header.
		for (Group group : mContactDepList) {
			if (group.getItemList() != null) {
				count += group.getItemList().size();
			}
		}
		if (count > 0) {
			mTvContactNum.setText(count + "位联系人");
			ital_organizational_structure.setRightText(count + "人");
		} else {
			mTvContactNum.setText("");
			ital_organizational_structure.setRightText("");
		}
		// Reapplies the current no-book flag, since setContent there rewrites the header row whose
		// right text was just set.
		setNoDataVisible(isNoBookData);
		
		onLoaded();
	}

	// 获取联系人信息，此方法为耗时方法，需要运行到线程。
	private List<Group> getData() {

		String loginPhone = pre.getLoginPhone();

		synchronized (mContactDepList) {
			// Marks the list as not ready for the play-card loop while it is being rebuilt.
			mIsGetDataSuccess = false;
			Context context = getMyContext();
			MemberManager mm = MemberManager.getInstance(context);
			String bookId = new Preferences(context).getBookId();

			// A new list, kept once it is full: the one the adapter shows is only replaced on the main thread (refresh).
			List<Group> list = new ArrayList<Group>();

			List<Member> memberList = mm.getMemberList(bookId);
			if (memberList == null) {
				memberList = new ArrayList<Member>();
			}

			if (memberList.size() > 0) {
				char initialChar;
				String pinyin;
				// Assigns each member's sort key from the first element returned for its name. A
				// key that is empty or does not start with a Latin letter becomes "#"; for
				// example, a name whose pinyin is "zhangsan" keeps "zhangsan", while a name
				// starting with a digit gets "#".
				for (int i = memberList.size() - 1; i >= 0; i--) {
					Member mem = memberList.get(i);
					pinyin = HanziToPinyin.getInstance().getPinYinAndFirstSpell(
									mem.getName())[0];
					if (pinyin == null || pinyin.equals("")) {
						mem.setAbbr("#");
					} else {
						initialChar = pinyin.charAt(0);
						if ((initialChar >= 'a' && initialChar <= 'z')
								|| (initialChar >= 'A' && initialChar <= 'Z')) {
							mem.setAbbr(pinyin);
						} else {
							mem.setAbbr("#");
						}
					}
					
					// Broadcasts once for each member whose phone equals the login phone.
					if (mem.getPhone().equals(loginPhone)) {
						// 登陆人
						getMyContext().sendBroadcast(
								new Intent(
										"intent_filter_string_after_local_data_success"));
					}
				}

				// 排序
				ComparatorCharItem comparator = new ComparatorCharItem();
				Collections.sort(memberList, comparator);

				int size = memberList.size();
				String groupName = "";
				List<Member> childList = null;
				// Walks the sorted members and opens a new Group whenever the upper-cased first
				// character differs from the previous member's. For example, keys "li", "liu",
				// "wang" give L with 2 members and W with 1.
				for (int i = 0; i < size; i++) {
					Member mem = memberList.get(i);
					// Members without a key are left out of every group.
					if (mem.getAbbr() == null || mem.getAbbr().equals("")) {
						continue;
					}
					String firstChar = mem.getAbbr().substring(0, 1)
							.toUpperCase();
					if (firstChar.equalsIgnoreCase(groupName)) {
						if (childList != null) {
							childList.add(mem);
						}
					} else {
						groupName = firstChar;
						Group group = new Group();
						group.setName(groupName);

						childList = new ArrayList<Member>();
						childList.add(mem);
						group.setItemList(childList);
						list.add(group);
					}
				}
			}
			// Publishing the list before setting the flag means the play-card loop never sees the
			// flag set on an outdated list.
			mContactDepList = list;
			mIsGetDataSuccess = true;
			return list;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initView.
		getActivity().unregisterReceiver(mEditContactReceiver);
	}

	private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("intent_filter_string_manage_contact".equals(intent
						.getAction())
						|| "intent_filter_string_update_group"
								.equals(intent.getAction())
						|| "intent_filter_string_after_select_book"
								.equals(intent.getAction())
						|| "intent_filter_string_update_manager"
								.equals(intent.getAction())
						|| "intent_filter_string_delete_contact"
								.equals(intent.getAction())) {

					// The adapter shows an empty list at once, before the background reload
					// finishes.
					mContactDepList = new ArrayList<Group>();
					if (mSingleAdapter != null) {
						mSingleAdapter.setList(mContactDepList);
						mSingleAdapter.notifyDataSetChanged();
					}
					ital_organizational_structure.setTitleText(pre.getBookName());
					// Makes the play-card request started next wait for the reloaded list.
					mIsGetDataSuccess = false;
					runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
					runSetPlayCardState();
				} else if ("intent_filter_string_after_play_card"
						.equals(intent.getAction())) {
					isAfterPlayCardRefresh = true;
				} else if ("intent_filter_string_after_edit_contact_remark"
						.equals(intent.getAction())) { // 修改联系人备注名
					Preferences pre = new Preferences(context);
					// The state request, which also applies remarks, runs only when a book is
					// selected and a list is already shown.
					if (pre.getBookId() != null && !pre.getBookId().equals("")) {
						if (mSingleAdapter != null
								&& mContactDepList.size() > 0) {
							runSetPlayCardState();
						}
					}
				}  else if ("intent_filter_string_inform_to_refresh_after_get_cha_yi_data_by_loop"
						.equals(intent.getAction())) {
					// 更新企业名单时
					String bookId = intent.getStringExtra("book_id");
					// Only the book currently shown is reloaded; getData clears and sets the ready
					// flag itself, and the attendance state is not requested again.
					if (bookId.equals(pre.getBookId())) {
						
						ital_organizational_structure.setTitleText(pre.getBookName());
						
						runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
					}
				} else if ("intent_filter_string_after_change_personal_phone".equals(intent
						.getAction())){
					// 更改本人的手机号码后，刷新
				
				    if (mContactDepList!=null){
				    	final String changePhone=intent.getStringExtra("mobile_phone");
				    final	String	memId=pre.getId();
						new Thread() {
							@Override
							public void run() {
								// Scans on a background thread for the member whose id equals the
								// stored user id. The break leaves only the current group, so
								// later groups are still scanned.
								for (Group group : mContactDepList) {
									List<Member> memList = group.getItemList();
									if (memList != null) {
										for (Member mem : memList) {
											if (memId.equals(mem
													.getId())) {
												mem.setPhone(changePhone);
												break;
											}
										}
									}
								}
								// The adapter is notified through mHandler after the scan
								// finishes.
								mHandler.post(new Runnable() {
									public void run() {
										if (mSingleAdapter!=null){
										  mSingleAdapter.notifyDataSetChanged();	
										}
									}
								});
							}
						}.start();
				    }
				} else if ("intent_filter_string_after_change_personal_headimg".equals(intent
						.getAction())){
			       String user_id=intent.getStringExtra("user_id");
			       String img_url=intent.getStringExtra("img_url");
			       modifyHeadImg( user_id, img_url);
				}
			}

		}
	};

	private XPinnedHeaderListView.OnItemClickListener mOnChildItemClick = new XPinnedHeaderListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section,
				int position, long id) {
			// The adapter resolves the tapped row by section and position within the section; null
			// rows such as headers do nothing.
			Member item = (Member) mSingleAdapter.getItem(section, position);
			if (item != null) {

				Intent intent = new Intent(getMyContext(),
						DetailContactActivity.class);
				intent.putExtra("intent_bundle_key_single_member_item", item);
				startActivity(intent);

			}
		}

		@Override
		public void onSectionClick(AdapterView<?> parent, View view,
				int section, long id) {

		}
	};

	// 更改头像
	private void modifyHeadImg(final String itemId,final String url){
		// An empty URL leaves every member unchanged.
		if (!StringUtil.isStringEmpty(url)){
			new Thread(){
				public void run(){
					for (Group  group: mContactDepList){
						List<Member>  empList= group.getItemList();
						// Updates every group's first member whose id matches, then notifies the
						// adapter through mHandler.
						for (Member emp : empList){
							if (itemId.equals(emp.getId())) {
							   emp.setImgurl(url);
							   break;
							}
						}
					}
					mHandler.post(new Runnable() {
						public void run() {
							if (mSingleAdapter!=null){
							    mSingleAdapter.notifyDataSetChanged();
							}
							
						}
					});
				}
			}.start();
		}
	}

	// 页面显示时，若打卡后需要刷新，则重新获取打卡状态
	public void onAfterPlayCardResume() {
		// The flag is cleared whether or not the request runs, so one play-card broadcast causes
		// at most one reload.
		if (isAfterPlayCardRefresh) {
			Preferences pre = new Preferences(getMyContext());
			if (pre.getBookId() != null && !pre.getBookId().equals("")) {
				if (mSingleAdapter != null && mContactDepList.size() > 0) {
					runSetPlayCardState();
				}
			}
			isAfterPlayCardRefresh = false;
		}
	}

	// 设置显示打卡状态
	public void runSetPlayCardState() {
		// Posting through mHandler lets the receiver and refresh call this from any point without
		// starting runLoadThread directly.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_STATE, null);
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull-down waits 200 ms, then asks for the changes of the current book; its refresh
		// case reloads contacts and attendance state.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		// Loading more is turned off in initView, so this only stops the indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				onLoaded();
			}
		}, 200);
	}

	private void onLoaded() {
		mSingleListView.stopRefresh();
		mSingleListView.stopLoadMore();
		// For example, a refresh at 14:05 on 7 March shows "03-07 14:05".
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		mSingleListView.setRefreshTime(strDate);
	}

	public void setVisibleOfSortSideBarDialog(boolean isShow) {
		if (mTextDialog != null) {
			// INVISIBLE rather than GONE keeps the letter bubble's space in the layout.
			mTextDialog.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Passed to FunctionIntroductionActivity to pick which introduction it shows.
	 */
	public static final String ITEM_TYPE_CHANGYONG_LIANXIREN = "changyong_lianxiren";

	@Override
	public void onClick(View v) {
		Context context = getMyContext();
		Intent intent;
		switch (v.getId()) {
		case R.id.ital_organizational_structure:
			// With no book, the header row leads to creating one instead of the structure view.
			if (isNoBookData) {
				intent = new Intent(context,
						CreateBookTypeActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context,
						ContactStructureActivity.class);
				intent.putExtra("book_id",
						pre.getBookId());
				intent.putExtra("book_name",
						pre.getBookName());
				// The manager flag is true only when the stored value equals "True", ignoring
				// case.
				intent.putExtra("is_manager",
						pre.getIsmodify().equalsIgnoreCase("True"));
				startActivity(intent);
			}
			break;
		case R.id.search_edit:
			intent = new Intent(context, SearchContactActivity.class);
			intent.putExtra("book_id",
					pre.getBookId());
			startActivity(intent);
			break;
		case R.id.ll_mobile:
			intent = new Intent(context, MobileContactActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_book:
			intent = new Intent(context, ContactBookListActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_frequent:
			intent = new Intent(context, FunctionIntroductionActivity.class);
			intent.putExtra("introduction_name",
					ITEM_TYPE_CHANGYONG_LIANXIREN);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The flag is stored even before the views exist; when v_no_data is still null, only the flag
	 * changes.
	 */
	public void setNoDataVisible(boolean isNoBookData) {
		this.isNoBookData = isNoBookData;
		if (v_no_data != null) {
			if (isNoBookData) {
				v_no_data.setVisibility(View.VISIBLE);
				// In the no-book mode, the structure row becomes a create prompt with "立即创建" on
				// its right.
				ital_organizational_structure.setContent(R.drawable.img_structure, "企业名单", "", true);
				ital_organizational_structure.setRightText("立即创建");
			} else {
				v_no_data.setVisibility(View.GONE);
				ital_organizational_structure.setContent(R.drawable.img_book_default_logo, pre.getBookName(), "组织架构", true);
				// 40 dp is converted to pixels for the width and height of the book image.
				int size = DensityUtil.dip2px(MainApplication.instance, 40F);
				ital_organizational_structure.setLeftImg(pre.getBookImageUrl(), R.drawable.img_book_default_logo, size, size);
				
			}
		}
	}
}

/*
 * Shows one contact book's departments and, after a department is tapped, that department's
 * members, both in a single sticky pull-to-refresh list that swaps between a group adapter (mLevel
 * 0) and a contact adapter (mLevel 1). Work is requested through runLoadThread. loadData builds a
 * Msg off the main thread, and refresh applies it to the views for the same message id. Member
 * loading and play-card loading share tempMembers and the mIsGetDataSuccess flag: the play-card
 * load waits until refresh has shown the member list, then writes state and remarks into those
 * members. A registered broadcast receiver reloads data when contacts, groups, manager rights,
 * remarks or head images change elsewhere.
 */
package com.talrivex.dongben.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.AddContactActivity;
import com.talrivex.dongben.activity.contact.contactmanage.DetailContactActivity;
import com.talrivex.dongben.activity.contact.contactmanage.GroupManageActivity;
import com.talrivex.dongben.activity.contact.contactmanage.ImportContactsActivity;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.adapter.ContactListAdapter;
import com.talrivex.dongben.adapter.GroupListAdapter;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomSpeechSearchView;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.ListView.XStickyListView;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.ListViewDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 组织架构列表
 */
public class ContactStructureActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * One list view serves both levels; the adapter set on it decides whether departments or
	 * members are shown.
	 */
	private XStickyListView mSingleListView = null;
	private GroupListAdapter mSingleAdapter = null;
	private ContactListAdapter adapter = null;
	private TextView tv_structure = null;
	private TextView tv_group = null;
	/**
	 * Replaced by getData on every group load; onItemClick at level 0 indexes into it and
	 * switchSingleOrExpand sums its member counts for the title.
	 */
	private List<Group> mContactDepList = new ArrayList<Group>();// 贴书的总部门
	private CustomSpeechSearchView mSearchView = null;
	private Preferences pre = null;
	private String bookId = "", bookName = "";
	private boolean isManager = false;
	private TextView navTitle = null, mImgAdd = null;

	// record current level.
	// 目前实现了 0,1 两个级别. 1 代表二级菜单， 当有多个二级菜单的时候， 请修改这个值. 默认为 0
	private int mLevel = 0;
	/**
	 * Set false when a member load starts and true once refresh has installed the members, which
	 * releases a waiting play-card load.
	 */
	private boolean mIsGetDataSuccess = false;
	/**
	 * Members of mSelectGroup. It is reassigned, not cleared, on each member load, and play-card
	 * state, remarks and head-image URLs are written into its items.
	 */
	private List<Member> tempMembers = new ArrayList<Member>();
	/**
	 * Last department whose members were loaded; broadcasts use it to reload members while mLevel
	 * is 1.
	 */
	private Group mSelectGroup = null;
	
	// edit contact broadcast
	private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions that change contacts, groups, the selected book or manager rights trigger a
			// full reload; a remark edit only refetches play-card data, and a head-image change
			// patches one member in place.
			if (intent != null) {
				if ("intent_filter_string_manage_contact".equals(intent.getAction()) 
						|| "intent_filter_string_update_group".equals(intent.getAction()) 
						|| "intent_filter_string_after_select_book".equals(intent.getAction()) 
						|| "intent_filter_string_update_manager".equals(intent.getAction()) 
						|| "intent_filter_string_delete_contact".equals(intent.getAction())) {
					
					// Manager rights were withdrawn, so the add button loses its icon and its
					// click handler.
					if ("intent_filter_string_update_manager".equals(intent.getAction())) {
						isManager = false;
						mImgAdd.setCompoundDrawables(null, null, null, null);
						mImgAdd.setOnClickListener(null);
					}
					
					// Departments are always reloaded. Members and play-card state are reloaded
					// only while a department's members are on screen.
					mContactDepList.clear();
					mSingleAdapter.notifyDataSetChanged();
					runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
					if (mLevel == 1 && mSelectGroup != null) {
						runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, mSelectGroup);
						runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_STATE, null);
					}
				} else if("intent_filter_string_after_edit_contact_remark".equals(intent.getAction())) {
					// Remarks come back with the play-card result (remarkMap), so refetching it is
					// enough; nothing runs at level 0 or before members exist.
					if (adapter != null && tempMembers.size() > 0) {
						if (mLevel == 1) {
							runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_STATE, null);
						}
					}
				}else if ("intent_filter_string_after_change_personal_headimg".equals(intent.getAction())) {
					String user_id = intent.getStringExtra("user_id");
					String img_url = intent.getStringExtra("img_url");
						
					// The member whose id matches user_id gets the new URL; an empty URL is
					// ignored inside modifyHeadImg.
					modifyHeadImg(user_id, img_url);
				}
			}
		}
	};
	

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_structure);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_contact");
		filter.addAction("intent_filter_string_update_group");
		filter.addAction("intent_filter_string_update_manager");
		filter.addAction("intent_filter_string_after_select_book");
		filter.addAction("intent_filter_string_delete_contact");
		filter.addAction("intent_filter_string_after_edit_contact_remark");
		filter.addAction("intent_filter_string_after_change_personal_headimg");// 个人中心个人头像修改
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(mEditContactReceiver, filter);
		
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);// 设置截断标示
		mImgAdd = (TextView) findViewById(R.id.nav_img_finish);

		// initial the tab title.
		mSingleListView = (XStickyListView) findViewById(R.id.my_listview_single);
		// Only pull-down refresh is used; onLoadMore just ends the loading state.
		mSingleListView.setPullLoadEnable(false);
		mSingleListView.setCacheColorHint(0);
		mSingleListView.setXListViewListener(this);
		mSingleListView.hideFoooterView();
		mSingleListView.setOnItemClickListener(this);
		mSingleListView.setHeaderBackGround(0);
		
		// The header is a breadcrumb: tv_structure returns to the department level and tv_group
		// names the open department with its member count.
		View headerView = LayoutInflater.from(this).inflate(R.layout.view_contact_structure_list_top, null);
		tv_structure = (TextView) headerView.findViewById(R.id.tv_structure);
		tv_structure.setOnClickListener(this);
		tv_structure.setText("组织架构");
		tv_group = (TextView) headerView.findViewById(R.id.tv_group);
		mSingleListView.addHeaderView(headerView);
		
		// Stops any refresh indicator and stamps the refresh time before data arrives.
		onLoaded();
		mSearchView = (CustomSpeechSearchView) findViewById(R.id.custom_speech_view);
		EditText etSearch = (EditText)mSearchView.findViewById(R.id.search_edit);
		// The field cannot take focus, so a tap goes to onClick and opens SearchContactActivity
		// instead of typing here.
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(this);
		etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);
		
		View rl_main_search_layout = mSearchView.findViewById(R.id.rl_main_search_layout);
		rl_main_search_layout.setBackgroundColor(getResources().getColor(R.color.skin_bg_color_search_layout_white));
		TextView search_logo_speech = (TextView)mSearchView.findViewById(R.id.search_logo_speech);
		search_logo_speech.setTextColor(getResources().getColor(R.color.skin_font_color_search_white));
		
		mSingleListView.setStickyView(mSearchView);

	}

	@Override
	protected void initData() {
		pre = new Preferences(this);
		Intent intent = getIntent();
		// With no intent, the title, the add button and the first group load are all skipped.
		if (intent != null) {
			bookId = intent.getStringExtra("book_id");
			bookName = intent.getStringExtra("book_name");
			isManager = intent.getBooleanExtra("is_manager", false);
			// 根据传递过来的bookid 查询数据库的联系人，和部门
			navTitle.setText(bookName);
			if (isManager) {
				Drawable drawable = getResources().getDrawable(R.drawable.img_add_white);
				if (drawable != null) {
					//一定要加上此行，不然按钮中不会显示图片
					drawable.setBounds(0, 0, DensityUtil.dip2px(this, 18), DensityUtil.dip2px(this, 18));
					mImgAdd.setCompoundDrawables(null, null, drawable, null);
				}
				
				mImgAdd.setOnClickListener(this);
			}else{
				mImgAdd.setCompoundDrawables(null, null, null, null);
				mImgAdd.setOnClickListener(null);
			}
			// First data load; its result reaches switchSingleOrExpand through refresh.
			runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
		}

	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// Cases that never reassign data return this empty Msg, as in the diff-sync case, whose
		// refresh branch does not read it.
		Msg data = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_GROUPS:
			data = new Msg();
			data.setSuccess(true);
			data.setData(getData());
			break;
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			// get member
			if (params != null) {
				// Saved here so refresh can show the department name and later broadcasts can
				// reload the same department.
				mSelectGroup = (Group) params;
				mIsGetDataSuccess = false;
				data = new Msg();
				// A new list replaces the shown one; clearing the shown list here, off the main thread,
				// emptied the adapter's list under the list view (IndexOutOfBounds in a refresh).
				tempMembers = MemberManager.getInstance(this).getMemberList(mSelectGroup.getId(), bookId);
				// A null result from the database becomes an empty list, so the size and loop
				// calls in refresh and the play-card merge stay valid.
				if (tempMembers == null) {
					tempMembers = new ArrayList<Member>();
				}
				data.setSuccess(true);
				data.setMsg("加载完成");
			}
			break;
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			// The diff sync covers only the current book; its stored timestamp is sent so the
			// server can report deletions since then.
			List<Book> bList = new ArrayList<Book>();
			Book b = BookManager.getInstance(this).getBookById(bookId);
			if (b != null) {
				b.setModifyTime(pre.getTimesPanOnSingleBook(b.getId()));
				bList.add(b);
			}
			Msg result = BookInfoManager.get_deleted_book_group_contact_ids(this, pre.getToken(), bList);
			// Local data is adjusted only when the server call succeeds; refresh reloads the lists
			// either way.
			if (result.isSuccess()) {
				ChaYiDataControl.dealChaYiDataOnSingleBook(this, bookId);
			}
			break;
		case Constants.MESSAGE_ID_GET_PLAY_CARD_STATE:
			// get play-card state, waiting up to 10 seconds for the member list.
			data = PlayCardManager.getPlayCardState(pre.getToken(), bookId, "0", MainApplication.mLongitude, MainApplication.mLatitude, ConnectionUtil.getWifiName(this));
			// update member
			if (data.isSuccess()) {
				// resultData[0] maps member id to six state fields; resultData[1] maps relation id
				// to a remark.
				Object[] resultData = (Object[]) data.getData();
				HashMap<String, String[]> stateMap = (HashMap) resultData[0];
				HashMap<String, String> remarkMap = (HashMap) resultData[1];
				// Polls until refresh has shown the members. Starting at 10, each failed check
				// sleeps 1 s and counts down, so there are at most 11 checks and about 10 s of
				// waiting before data becomes null and refresh skips the update.
				int timeStamp = 10;
				while (true) {
					if (mIsGetDataSuccess && adapter != null) {
						// update member play-card state.
						for (Member mem : tempMembers) {
							// Only DetailMemberInfo items can carry play-card data; other members
							// are left as they are.
							if (mem instanceof DetailMemberInfo) {
								DetailMemberInfo detailMem = (DetailMemberInfo) mem;
								if (stateMap.containsKey(detailMem.getId())) {
									String[] infoPlayCard = stateMap.get(detailMem.getId());
									// Entries without exactly six fields leave the member
									// unchanged.
									if (infoPlayCard != null && infoPlayCard.length == 6) {
										detailMem.setPlayCardState(infoPlayCard[0]);
										detailMem.setLastTime(infoPlayCard[1]);
										detailMem.setLastLongitude(infoPlayCard[2]);
										detailMem.setLastLatitude(infoPlayCard[3]);
										detailMem.setLastAddress(infoPlayCard[4]);
										detailMem.setPlayCardStatusname(infoPlayCard[5]);
									}
								}else{
									// Members absent from the server's state map get state "2".
									detailMem.setPlayCardState("2");
								}
								// Remarks are keyed by relation id, not member id.
								if(remarkMap.containsKey(detailMem.getRelationId())){
									detailMem.setRemark(remarkMap.get(detailMem.getRelationId()));
								}
							}
						}
						break;
					} else {
						if (timeStamp <= 0) {
							data = null;
							break;
						}
						timeStamp--;
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		default:
			break;
		}
		return data;
	}

	@Override
	public void refresh(int messageId, Object params) {
		// params is the Msg returned by loadData for the same id, or null when the play-card wait
		// timed out.
		Msg data = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_GROUPS:
			mDialog.onlyEndLoadAnimation();
			if (data.getData() != null) {
				List<Group> list = (List<Group>) data.getData();
				// 刷新单级标题
				switchSingleOrExpand(list);
			}
			break;
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			// Marks the members as ready for a play-card load that is waiting in loadData.
			mIsGetDataSuccess = true;
			mDialog.onlyEndLoadAnimation();
			if (adapter == null) {
				adapter = new ContactListAdapter(this, tempMembers);
			} else {
				adapter.setData(tempMembers);
			}
			// At level 0 the adapter gets the data but is not attached, so the department list
			// stays in view.
			if (mLevel == 1) {
				if (mSingleListView.getAdapter() != null && mSingleListView.getAdapter() instanceof ContactListAdapter) {
					adapter.notifyDataSetChanged();
				} else {
					mSingleListView.setAdapter(adapter);
				}
				if (mSelectGroup != null && tempMembers != null) {
					// For example, department "Sales" with 4 loaded members shows "  >
					// Sales(4人)", using the real list size rather than the stored count.
					tv_group.setText("  >  " + mSelectGroup.getName() + "(" + tempMembers.size() + "人" + ")");
				}
			}
			break;
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			// After a diff sync every visible level is reloaded, and other screens are told
			// through a broadcast.
			runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
			if (mLevel == 1 && mSelectGroup != null) {
				runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, mSelectGroup);
				runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_STATE, null);
			}
			try {
				Intent broad = new Intent("intent_filter_string_after_get_cha_yi_data");
				sendBroadcast(broad);
			} catch (Exception e) {
			}
			break;
		case Constants.MESSAGE_ID_GET_PLAY_CARD_STATE:
			if (params != null && adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Installs the department list at level 0, updates the title total and ends the refresh
	 * indicator.
	 */
	private void switchSingleOrExpand(List<Group> data) {
		if (mSingleAdapter == null) {
			mSingleAdapter = new GroupListAdapter(this, data);
		} else {
			mSingleAdapter.setData(data);
		}
		// At level 1 the group adapter is only updated; tapping tv_structure attaches it again.
		if (mLevel == 0) {
			if (mSingleListView.getAdapter() != null
					&& mSingleListView.getAdapter() instanceof GroupListAdapter) {
				mSingleAdapter.notifyDataSetChanged();
			} else {
				mSingleListView.setAdapter(mSingleAdapter);
			}
		}
		// Sums the counts set by getData; departments holding 3 and 5 members give a title of
		// "bookName ( 8人 )".
		int count = 0;
		for (Group group : mContactDepList) {
			count = count + group.getMemListNum();
		}
		navTitle.setText(bookName+" ( "+count+"人 )");
		onLoaded();
	}

	/**
	 * 本地获取数据
	 */
	private List<Group> getData() {
		synchronized (mContactDepList) {
			GroupManager gm = GroupManager.getInstance(this);
			MemberManager mm = MemberManager.getInstance(this);
			// The database result replaces the list, leaving the one the adapter shows untouched.
			// A null result becomes an empty list.
			mContactDepList = gm.getGroup(bookId);
			// A null database result becomes an empty list, so the counting loop and the level-0
			// index checks work on an empty book.
			if (mContactDepList == null) {
				mContactDepList = new ArrayList<Group>();
			}
			// Each department's member count comes from a separate database query and is stored on
			// the Group for the title and the tap check.
			int num = 0;
			for (Group group : mContactDepList) {
				num = mm.getMemberCountByGroupId(group.getBookId(),
						group.getId(), false);
				group.setMemListNum(num);
			}
		}
		return mContactDepList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mEditContactReceiver);
	}

	private void modifyHeadImg(final String itemId, final String url) {
		// Empty URLs are ignored. Otherwise the first member with a matching id is updated off the
		// main thread and the list is redrawn through mHandler.
		if (!StringUtil.isStringEmpty(url)) {
			new Thread() {
				public void run() {
					if (tempMembers != null) {
						for (Member emp : tempMembers) {
							if (itemId.equals(emp.getId())) {
								emp.setImgurl(url);
								break;
							}
						}
						mHandler.post(new Runnable() {	
							@Override
							public void run() {
								if(adapter != null)
									adapter.notifyDataSetChanged();
							}
						});
					}
				};
			}.start();
		}
	}

	private AdapterView.OnItemClickListener mClickListenerOnManager = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

			// Positions follow the order of entries built in showTypeDlg: import, manual add,
			// manage departments.
			switch (position) {
			case 0: // 手机通讯录导入
				Intent intent = new Intent(view.getContext(), ImportContactsActivity.class);
				Book book = new Book();
				book.setId(bookId);
				book.setName(bookName);
				// The book's id and name travel as a Book extra, so the target screen works on
				// this book.
				intent.putExtra("intent_bundle_key_import_contact", book);
				startActivity(intent);
				break;
			case 1: // 手动添加
				Intent intentAdd = new Intent(view.getContext(), AddContactActivity.class);
				Book bookAdd = new Book();
				bookAdd.setId(bookId);
				bookAdd.setName(bookName);
				intentAdd.putExtra("intent_bundle_key_add_member_on_book", bookAdd);
				startActivity(intentAdd);
				break;
			case 2: // 部门
				Intent intentGroup = new Intent(view.getContext(), GroupManageActivity.class);
				startActivity(intentGroup);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 和XListView相关的控制方法
	 */
	@Override
	public void onRefresh() {
		// Pull-down refresh starts a diff sync with the server after 200 ms; the list reloads when
		// its result reaches refresh.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// refresh the data.
				runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		// Pull-load is disabled in initView, so this only ends the loading state.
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
		// The refresh time is shown as month-day and hour:minute in the device locale.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String strDate = formatter.format(curDate);
		mSingleListView.setRefreshTime(strDate);
	}

	/**
	 * XListView
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row id, not the position, picks the item; the bounds checks drop any id outside the
		// current list, such as a negative one.
		int index = (int) id;
		if (mLevel == 0) {
			if (index >= 0 && index < mContactDepList.size()) {
				Group group = mContactDepList.get(index);
				// Departments with no members do not open.
				if (group.getMemListNum() > 0) {
					// 标记当前的级别
					mLevel = 1;
					tv_structure.setTextColor(getResources().getColor(R.color.common_green_color));
					tv_group.setText("  >  " + group.getName() + "(" + group.getMemListNum() + "人" + ")");
					// Both loads start together; the play-card load waits in loadData until the
					// member list has been shown.
					runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, group);
					runLoadThread(Constants.MESSAGE_ID_GET_PLAY_CARD_STATE, null);
				}
			}
		} else if (mLevel == 1) {
			// 当前的级别为一级装载二级
			if (index >= 0 && index < tempMembers.size()) {
				Member item = tempMembers.get(index);
				if (item != null) {
					Intent intent =  new Intent(this, DetailContactActivity.class);
					// The tapped Member is passed whole as an intent extra.
					intent.putExtra("intent_bundle_key_single_member_item", item);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			showTypeDlg();	
			break;
		case R.id.search_edit:
			Intent intent = new Intent(this, SearchContactActivity.class);
			intent.putExtra("book_id", bookId);
			startActivity(intent);
			break;
		case R.id.tv_structure:
			// Going back resets the breadcrumb and attaches the group adapter again; mSelectGroup
			// is kept but unused while mLevel is 0.
			if (mLevel == 1) {
				tv_structure.setTextColor(Color.parseColor("#848484"));
				tv_group.setText("");
				mLevel = 0;
				if (mSingleAdapter != null) {
					mSingleListView.setAdapter(mSingleAdapter);//返回一级
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void showTypeDlg() {

		// The order of these entries must match the position cases in mClickListenerOnManager.
		List<ListViewDialog.ListDataEntity> dataList = new ArrayList<ListViewDialog.ListDataEntity>();

		ListViewDialog.ListDataEntity item = new ListViewDialog.ListDataEntity();
		item.text = "手机通讯录导入";
		dataList.add(item);

		ListViewDialog.ListDataEntity item1 = new ListViewDialog.ListDataEntity();
		item1.text = "手动添加";
		dataList.add(item1);

		ListViewDialog.ListDataEntity item2 = new ListViewDialog.ListDataEntity();
		item2.text = "管理组织";
		dataList.add(item2);

		ListViewDialog dlgAddType = new ListViewDialog(this, R.style.MyDialogStyle, "", dataList, mClickListenerOnManager) {
			@Override
			protected void setLocation(Context context, WindowManager.LayoutParams lP) {
				super.setLocation(context, lP);

				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(dm);
				// The menu opens undimmed at the top right. At density 2 it is offset 34 px from
				// the right and 80 px from the top, and is 320 px wide.
				lP.dimAmount = 0;
				lP.gravity = Gravity.RIGHT | Gravity.TOP;
				lP.x = (int) (17 * dm.density);
				lP.y = (int) (40 * dm.density);
				lP.width = (int) (160 * dm.density);
			}
		};
		dlgAddType.setContentItemCenter(true);
		dlgAddType.setCancelable(true);
		dlgAddType.setCanceledOnTouchOutside(true);
		dlgAddType.show();

	}
}

/*
 * Searches the contacts of one source as the user types: either the phone's local contacts or the
 * members of one book, chosen by extras read in initData. Each text change calls runLoadThread
 * with message 999. loadData builds and caches the member list with pinyin and initials, then
 * hands a non-empty query to SearchUtil, whose callback searInfo shows the matches on the UI
 * thread. An empty query instead makes refresh show an empty list. A receiver registered in
 * initView and unregistered in onDestroy does one of two things: on contact changes it drops the
 * cache and clears the query, and on a head image change it patches that image in the shown
 * results.
 */
package com.talrivex.dongben.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.backup.BackupMemberDetailActivity;
import com.talrivex.dongben.activity.contact.contactmanage.DetailContactActivity;
import com.talrivex.dongben.adapter.ContactListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.CustomSearchView;
import com.talrivex.dongben.preferences.SearchUtil;
import com.talrivex.dongben.util.HanziToPinyin;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.TelePhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		CustomSearchView.ICustomSearchListener, SearchUtil.ISearInMemberList {

	private ListView lvContactList = null;
	private CustomSearchView mSearchView = null;//搜索输入框控件		

	private ContactListAdapter adapter;

	/**
	 * Searchable members shared by loadData and the receiver; null means the next search rebuilds
	 * them with getData.
	 */
	private volatile List<Member> tempMembers = null;
	/**
	 * One list instance kept by displayData and given to the adapter; modifyHeadImg edits its
	 * members in place.
	 */
	private List<Member> searchResultList = null;

	private SearchUtil mSearchUtil = null;

	/**
	 * From the is_system_create extra: true searches the phone's contacts, false searches the book
	 * named by bookId.
	 */
	private boolean isSystemCreate = false;
	private String bookId = "";

	private BroadcastReceiver mEditContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Any of these four actions may leave the cached members stale, so the cache is
				// dropped and the query cleared; the next search reloads from the source.
				if ("intent_filter_string_manage_contact".equals(intent.getAction())
						|| "intent_filter_string_update_manager".equals(intent.getAction())
						|| "intent_filter_string_delete_contact".equals(intent.getAction())
						|| "intent_filter_string_after_edit_contact_remark".equals(intent.getAction())) {
					if (tempMembers != null) {
						tempMembers = null;
					}
					mSearchView.clearText();
				} else if ("intent_filter_string_after_change_personal_headimg".equals(intent.getAction())) {
					// Only the image of a member already in the results changes here; the cache is
					// left alone.
					String user_id = intent.getStringExtra("user_id");
					String img_url = intent.getStringExtra("img_url");
					modifyHeadImg(user_id, img_url);
				}
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_contact);

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_contact");
		filter.addAction("intent_filter_string_update_manager");
		filter.addAction("intent_filter_string_delete_contact");
		filter.addAction("intent_filter_string_after_edit_contact_remark");
		filter.addAction("intent_filter_string_after_change_personal_headimg");
		// The filter lists the same five actions the receiver handles.
		registerReceiver(mEditContactReceiver, filter);

		lvContactList = (ListView) findViewById(R.id.lv_search_result);

		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);

		mSearchUtil = new SearchUtil();

		mSearchView = (CustomSearchView) findViewById(R.id.custom_speech_view);
		mSearchView.setCustomSearchListener(this);
		EditText etSearch = (EditText) mSearchView.findViewById(R.id.search_edit);

		etSearch.setTextColor(getResources().getColor(R.color.skin_font_color_1_white));

		etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);
		mSearchView.findViewById(R.id.rl_main_search_layout).setBackgroundColor(
				android.graphics.Color.TRANSPARENT);
		TextView search_logo_speech = (TextView) mSearchView.findViewById(R.id.search_logo_speech);
		search_logo_speech.setTextColor(getResources().getColor(R.color.skin_font_color_search_white));

	}

	@Override
	protected void initData() {
		lvContactList.setOnItemClickListener(this);

		//获取传递参数
		Intent intent = getIntent();
		if (intent != null) {
			isSystemCreate = intent.getBooleanExtra("is_system_create", false);
			bookId = intent.getStringExtra("book_id");
		}

	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = null;
		switch (messageId) {
		case 999:
			data = new Msg();
			// Reads the field once into a local, so a reset by the receiver cannot turn the list
			// null between the check and the search.
			List<Member> members = tempMembers;
			if (members == null) {
				members = getData();
				tempMembers = members;
			}
			if (params != null) {
				String text = (String) params;
				// A non-empty query only starts the search, and its matches arrive later through
				// searInfo. Empty or missing text yields a failed Msg, which refresh turns into an
				// empty list.
				if (!text.equals("")) {
					data.setSuccess(true);
					mSearchUtil.searchInMemList(text, members, SearchContactActivity.this);
				} else {
					data.setSuccess(false);
				}

			} else {
				data.setSuccess(false);
			}
			break;
		}
		return data;
	}

	private List<Member> getData() {
		List<Member> tempList = null;
		// With neither local contacts nor a book id the list stays null and is replaced by an
		// empty one below, so every search finds nothing.
		if (isSystemCreate) {

			tempList = TelePhoneUtil.getContactsFromLocal(SearchContactActivity.this, "");
		} else {

			if (!TextUtils.isEmpty(bookId)) {
				tempList = MemberManager.getInstance(SearchContactActivity.this).getMemberList(bookId);
			}
		}

		if (tempList == null) {
			tempList = new ArrayList<Member>();
		}
		// Each member gets full pinyin and initials derived from its name, with null parts stored
		// as "".
		for (int i = tempList.size() - 1; i >= 0; i--) {
			Member mem = tempList.get(i);
			if (isSystemCreate) {

				// Local contacts belong to no book, so they get a fixed label as their book name.
				mem.setBookName("手机通讯录");
			}

			String[] result = HanziToPinyin.getInstance().getPinYinAndFirstSpell(mem.getName());
			String pinyin = result[0];
			String abbr = result[1];

			if (pinyin == null) {
				pinyin = "";
			}
			mem.setPinyin(pinyin);
			if (abbr == null) {
				abbr = "";
			}
			mem.setAbbr(abbr);
		}

		return tempList;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:

			// A successful 999 needs no work here; searInfo shows the results once SearchUtil
			// finishes.
			if (!msg.isSuccess()) {
				displayData(null);
			}

			break;

		}
	}

	/**
	 * Clears the one result list and copies in the new matches, leaving it empty on null. The
	 * adapter is created on the first call and only notified after that.
	 */
	private void displayData(List<Member> list) {
		if (searchResultList == null) {
			searchResultList = new ArrayList<Member>();
		} else {
			searchResultList.clear();
		}
		if (list != null) {
			searchResultList.addAll(list);
		}

		if (adapter == null) {
			adapter = new ContactListAdapter(this, searchResultList);
			lvContactList.setAdapter(adapter);
		} else {
			adapter.setData(searchResultList);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		Member item = (Member) adapter.getItem(position);
		if (item != null) {
			// Local contacts open the backup detail screen with its add-to-local option hidden;
			// book members open the regular contact detail.
			if (isSystemCreate) {
				Intent intent = new Intent(this, BackupMemberDetailActivity.class);
				intent.putExtra("intent_bundle_key_single_member_item", item);
				intent.putExtra("is_show_add_to_local", false);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, DetailContactActivity.class);
				intent.putExtra("intent_bundle_key_single_member_item", item);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_cancel:
			back();
			break;
		}
	}

	@Override
	public void onTextChanged(String text) {
		runLoadThread(999, text);
	}

	/** 搜索线程结束后的回调动作 */
	@Override
	public void searInfo(final List<Member> memList, final int size) {
		// displayData touches the adapter and the list, so the update is posted to the UI thread;
		// size is not used.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayData(memList);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mEditContactReceiver);
	}

	private void modifyHeadImg(final String itemId, final String url) {
		// An empty url is ignored. The loop updates the first shown member whose id matches, then
		// a second post makes the adapter redraw so the new image appears.
		if (!StringUtil.isStringEmpty(url)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (searchResultList != null) {
						for (Member emp : searchResultList) {
							if (itemId.equals(emp.getId())) {
								emp.setImgurl(url);
								break;
							}
						}
						// 刷新列表以显示新头像
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			});
		}
	}

}

/*
 * Holds the selection in a static map that outlives this screen and is shared with the lower
 * picker levels; initData creates it only when it is null. refresh builds the list after
 * updateStates has worked out each book's state into Book.orderNum, which onItemClick reads. A
 * checkbox click here replaces the whole selection with at most one fully selected book. Changes
 * made at the group level arrive as INTENT_FILTER_STRING_CHOICE_GROUP broadcasts and trigger only
 * a recount, unless they carry the finish signal.
 */
package com.talrivex.dongben.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.SelectGroupMsgNewAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择发送对象(通讯录): the first level of the recipient picker. The selection lives in
 * selectSendMapData, bookId -> {id, name, state, data: groupId -> {id, name, tag, state, data:
 * relationId -> {id, name}}}; a book's state is 0 none, 1 part, 2 all. Checking a book selects all
 * its groups; a row opens MulSelectGroupActivity. "完成" here or in a lower level sends
 * INTENT_FILTER_STRING_CHOICE_BOOK (with the caller's "position") and closes the picker.
 */
public class MulSelectBookActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The map is static, so a selection made earlier survives into the next opening. Only a
	 * checkbox click here clears it.
	 */
	public static Map<String, Object> selectSendMapData = null;

	private TextView navFinish = null;
	private ListView lvMulSelectBook = null;
	private SelectGroupMsgNewAdapter<Book> adapter = null;
	private List<Book> mDataList = null;
	/**
	 * The position is -1 when the caller gives none. It is echoed back in the result broadcast
	 * unchanged.
	 */
	private int position = -1;
	private MyBroadCastReceiver receiver = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mul_select_group);
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		navLeft.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("发送给");
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		navFinish.setText("完成");
		navFinish.setOnClickListener(this);
		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
		lvMulSelectBook = (ListView) findViewById(R.id.lv_mul_select_group);
		lvMulSelectBook.setOnItemClickListener(this);
		receiver = new MyBroadCastReceiver();
		registerReceiver(receiver, new IntentFilter(Constants.INTENT_FILTER_STRING_CHOICE_GROUP));
	}

	@Override
	protected void initData() {
		position = getIntent().getIntExtra("position", -1);
		if (selectSendMapData == null) {
			selectSendMapData = new HashMap<String, Object>();
		}
		setNavFinishEnable();
		runLoadThread(1023, null);
	}

	private void setNavFinishEnable() {
		// The finish button is enabled only while at least one book entry is selected.
		navFinish.setEnabled(selectSendMapData != null && selectSendMapData.size() > 0);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// The message id is ignored, since this screen only ever loads all books.
		return BookManager.getInstance(this).getAllBook();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		mDataList = (List<Book>) params;
		if (mDataList == null) {
			return;
		}
		// States are computed before the adapter is built, so the first drawing already shows
		// them.
		updateStates();
		adapter = new SelectGroupMsgNewAdapter<Book>(this, mDataList);
		adapter.setOnBoxClickListener(new SelectGroupMsgNewAdapter.checkBoxClickListener() {
			@Override
			public void onClick(int state, String id, String name, String isModify) {
				// The map is cleared first, so checking one book drops every other book's
				// selection, and unchecking leaves the map empty. For example, checking B while A
				// had some groups leaves only B.
				selectSendMapData.clear();
				if (state == 2) {
					selectSendMapData.put(id, getBookMap(id, name));
				}
				setNavFinishEnable();
			}
		});
		lvMulSelectBook.setAdapter(adapter);
	}

	/** Each book's state from the selection: 2 as stored, else 1 when some group is chosen. */
	@SuppressWarnings("unchecked")
	private void updateStates() {
		for (Book book : mDataList) {
			int state = 0;
			Map<String, Object> bookMap = (Map<String, Object>) selectSendMapData.get(book.getId());
			if (bookMap != null) {
				// A stored state of 2 is kept as 2; any other stored state starts at 0 and is
				// recounted from the groups.
				state = (Integer) bookMap.get("state") == 2 ? 2 : 0;
				for (Object groupItem : ((Map<String, Object>) bookMap.get("data")).values()) {
					// The first group with a nonzero state turns 0 into 1. For example, a book
					// stored as 1 whose groups are all back at 0 shows 0.
					if (state == 0 && (Integer) ((Map<String, Object>) groupItem).get("state") != 0) {
						state = 1;
					}
				}
			}
			// orderNum holds the selection state here, overwriting the order value on these
			// freshly loaded objects.
			book.setOrderNum(state);
		}
	}

	/** The whole book: every group in state 2 with all its members. */
	private Map<String, Object> getBookMap(String bookId, String name) {
		Map<String, Object> groups = new HashMap<String, Object>();
		for (Group group : GroupManager.getInstance(this).getGroup(bookId)) {
			Map<String, Object> members = new HashMap<String, Object>();
			for (Member mem : MemberManager.getInstance(this).getMemberList(group.getId(), bookId)) {
				Map<String, Object> memMap = new HashMap<String, Object>();
				memMap.put("id", mem.getRelationId());
				memMap.put("name", mem.getName());
				// Members are keyed by relationId, so a repeated relationId collapses to one
				// entry.
				members.put(mem.getRelationId(), memMap);
			}
			Map<String, Object> groupMap = new HashMap<String, Object>();
			groupMap.put("id", group.getId());
			groupMap.put("name", group.getName());
			groupMap.put("tag", group.getXgPushTag());
			groupMap.put("state", 2);
			groupMap.put("data", members);
			groups.put(group.getId(), groupMap);
		}
		Map<String, Object> bookMap = new HashMap<String, Object>();
		bookMap.put("id", bookId);
		bookMap.put("name", name);
		bookMap.put("state", 2);
		bookMap.put("data", groups);
		return bookMap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		Book book = mDataList.get(index);
		// A fully selected book does not open; one with no selection or a partial selection opens
		// the group level.
		if (book.getOrderNum() != 2) {
			Intent intent = new Intent(this, MulSelectGroupActivity.class);
			intent.putExtra("title", book.getName());
			intent.putExtra("bookId", book.getId());
			intent.putExtra("isModify", book.getIsModify());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			if (selectSendMapData != null && selectSendMapData.size() > 0) {
				sendChoice();
			} else {
				Toast.makeText(this, "至少选择一个分组", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void sendChoice() {
		Intent intent = new Intent(Constants.INTENT_FILTER_STRING_CHOICE_BOOK);
		Bundle bundle = new Bundle();
		// The caller's position is returned so it can tell which request this choice answers.
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// A "finish" extra equal to "FINISH" means a lower level pressed 完成, so this level
			// sends the result and closes. Anything else only recounts the states.
			String finish = bundle == null ? null : bundle.getString("finish");
			if (!TextUtils.isEmpty(finish) && finish.equals("FINISH")) {
				sendChoice();
			} else if (adapter != null) {
				updateStates();
				adapter.notifyDataSetChanged();
				setNavFinishEnable();
			}
		}
	}
}

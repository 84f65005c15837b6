/*
 * Lets the user tick whole groups of one phone book as message recipients, keeping the choice in
 * the static nested map MulSelectBookActivity.selectSendMapData, keyed by book id, then group id,
 * then member relation id. initView registers a receiver, initData reads the extras and starts the
 * group load, and refresh turns each group's stored "state" into its ordernum. Ticking a box
 * rewrites the map and broadcasts on "intent_filter_string_choice_group". Tapping a group opens
 * MulSelectMemberActivity, whose broadcasts reach the receiver, which recomputes every group's
 * state.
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
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MulSelectGroupActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;
	private ListView lvMulSelectGroup = null;
	private SelectGroupMsgNewAdapter adapter = null;
	/**
	 * The groups of the current book. Each group's ordernum holds its selection state as text
	 * ("0", "1" or "2"), and memListNum holds its member count.
	 */
	private List<Group> mDataList = null;
	private String title = "发送给";
	private String bookId;
	private String isModify;


	/**
	 * Created and registered in initView and unregistered in onDestroy, so it listens only while
	 * this screen exists.
	 */
	private MyBroadCastReceiver receiver = null;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_mul_select_group);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
		lvMulSelectGroup = (ListView) findViewById(R.id.lv_mul_select_group);
		//答应广播接收
		receiver = new MyBroadCastReceiver();
		// This action must match the one MulSelectMemberActivity sends on every box change and on
		// Finish.
		IntentFilter filter = new IntentFilter("intent_filter_string_select_member");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			bookId = intent.getStringExtra("bookId");
			isModify = intent.getStringExtra("isModify");
		}
		navLeft.setOnClickListener(this);
		navTitle.setText(title);
		navFinish.setText("完成");
		setNavFinishEnable();
		navFinish.setOnClickListener(this);
		lvMulSelectGroup.setOnItemClickListener(this);
		runLoadThread(Constants.MESSAGE_ID_GET_GROUP_FROM_BOOK, null);
	}

	/**
	 * Enables Finish as soon as the shared map holds any book entry, even one without groups.
	 * onClick does the stricter group check.
	 */
	private void setNavFinishEnable() {
		Map<String, Object> mapItem = MulSelectBookActivity.selectSendMapData;
		if (mapItem != null && mapItem.size() > 0) {
			navFinish.setEnabled(true);
		} else {
			navFinish.setEnabled(false);
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Object[] objects = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_GROUP_FROM_BOOK:
			objects = new Object[1];
			GroupManager dm = GroupManager.getInstance(this);
			List<Group> depList = dm.getGroup(bookId);
			for(Group group : depList) {
				// The member count is kept on the group so the receiver can compare it with the
				// number of chosen members to tell a partial selection from a full one.
				int num = MemberManager.getInstance(this).getMemberCountByGroupId(group.getBookId(),group.getId(),false);
				group.setMemListNum(num);
			}
			objects[0] = depList;
			break;
		default:
			break;
		}
		return objects;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Object[] objects = (Object[]) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_GROUP_FROM_BOOK:
			mDataList = (List<Group>) objects[0];
			if (mDataList != null) {
				if (mDataList.size() == 0) {
					Toast.makeText(this, "此电话本还没有分组~", 2000).show();
				} else {
					for (int i = 0; i < mDataList.size(); i++) {
						Group group = mDataList.get(i);
						int state = 0;// 0没选中，1选择了一部分，2是全选了
						// State comes from selectSendMapData[bookId]["data"][groupId]["state"]. A
						// group with no entry stays 0. For example, a stored entry with state 1
						// gives ordernum "1".
						if (MulSelectBookActivity.selectSendMapData.get(bookId) != null) {
							Map<String, Object> groupMap = (Map<String, Object>) ((Map) MulSelectBookActivity.selectSendMapData.get(bookId)).get("data");
							if (groupMap.get(group.getId()) != null) {
								state = (Integer) ((Map<String, Object>) groupMap.get(group.getId())).get("state");
							}
						}
						group.setOrdernum(state + "");
					}
					adapter = new SelectGroupMsgNewAdapter<Group>(this,mDataList);
					adapter.setOnBoxClickListener(new SelectGroupMsgNewAdapter.checkBoxClickListener() {
						
						@Override
						public void onClick(int state, String id, String name, String isModify) {
							// The map is updated first so that setNavFinishEnable sees the new
							// size, and the broadcast then tells other screens that the selection
							// changed.
							refreshGroupJsonStr(state, id, name, isModify);
							setNavFinishEnable();
							reSendBrocast();
						}
					});
					lvMulSelectGroup.setAdapter(adapter);
				}
					
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A group in state 2 already has all its members chosen, so tapping it does nothing.
		// Groups in states 0 and 1 open the member screen, passing the book title as "bookName"
		// and the group's push tag as "groupTag".
		if (Integer.valueOf(mDataList.get(position).getOrdernum()) != 2) {
			Intent intent = new Intent(this,MulSelectMemberActivity.class);
			intent.putExtra("title", mDataList.get(position).getName());
			intent.putExtra("bookId", mDataList.get(position).getBookId());
			intent.putExtra("groupId", mDataList.get(position).getId());
			intent.putExtra("bookName", title);
			intent.putExtra("groupTag", mDataList.get(position).getXgPushTag());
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
			Map<String, Object> mapItem = MulSelectBookActivity.selectSendMapData;
			if (mapItem != null && mapItem.size() > 0) {
				// Finish needs an entry for this book with at least one group in its data. On
				// success it broadcasts FINISH so listeners can close too, then closes this
				// screen.
				Map<String, Object> groupItem = mapItem.get(bookId) == null ? null : (Map<String, Object>) ((Map) mapItem.get(bookId)).get("data");
				if (groupItem != null && groupItem.size() > 0) {
					// 完成之后，发送广播
					Intent finishIntent = new Intent("intent_filter_string_choice_group");
					Bundle finishBundle = new Bundle();
					finishBundle.putString("finish", "FINISH");
					finishIntent.putExtras(finishBundle);
					sendBroadcast(finishIntent);
					finish();
				} else {
					Toast.makeText(this,"至少选择一个分组",Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this,"至少选择一个分组",Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Maps each member's relation id to {id, name} for every member of the group. A group with no
	 * members gives an empty map.
	 */
	private Map<String, Object> getMemberListByID(String groupId,String bookId) {
		Map<String, Object> mapItem = new HashMap<String, Object>();

		MemberManager mm = MemberManager.getInstance(this);
		List<Member> tempMembers = mm.getMemberList(groupId,bookId);
		for(int i = 0; i < tempMembers.size(); i++) {
			Member mem = tempMembers.get(i);
			Map<String, Object> memMap = new HashMap<String, Object>();
			memMap.put("id", mem.getRelationId());
			memMap.put("name", mem.getName());
			mapItem.put(mem.getRelationId(), memMap);
		}
		return mapItem;
	}


	/**
	 * Wraps one fully chosen group as id -> {id, data: all its members, name, tag: the isModify
	 * value, state 2}.
	 */
	private Map<String, Object> getGroupLisByID(String id, String name,String isModify) {
		Map<String, Object> mapItem = new HashMap<String, Object>();
		Map<String, Object> groupMap = new HashMap<String, Object>();
		groupMap.put("id", id);
		groupMap.put("data", getMemberListByID(id, bookId));
		groupMap.put("name", name);
		groupMap.put("tag", isModify);
		groupMap.put("state", 2);
		mapItem.put(id, groupMap);
		return mapItem;
	}
	/**
	 * There are three cases. With an empty map, a new book entry is created holding this group.
	 * With another book stored, the map is cleared first, so only one book is kept at a time. With
	 * this book present, state 0 removes the group, and any other state replaces it with all
	 * members and state 2. The first two cases add the group whatever the state.
	 */
	private void refreshGroupJsonStr(int state, String id, String name,String isModify) {
		if (MulSelectBookActivity.selectSendMapData.size() == 0) {
			Map<String, Object> bookMap = new HashMap<String, Object>();
			bookMap.put("id", bookId);
			bookMap.put("name", title);
			bookMap.put("state", 0);
			bookMap.put("data", getGroupLisByID(id, name,isModify));
			MulSelectBookActivity.selectSendMapData.put(bookId, bookMap);
		} else {
			if (MulSelectBookActivity.selectSendMapData.get(bookId) == null) {
				MulSelectBookActivity.selectSendMapData.clear();
				Map<String, Object> bookMap = new HashMap<String, Object>();
				bookMap.put("id", bookId);
				bookMap.put("name", title);
				bookMap.put("state", 0);
				bookMap.put("data", getGroupLisByID(id, name,isModify));
				MulSelectBookActivity.selectSendMapData.put(bookId, bookMap);
			} else {
				if (state == 0) {
					Map<String, Object> groupMap = (Map<String, Object>) ((Map) MulSelectBookActivity.selectSendMapData.get(bookId)).get("data");
					if (groupMap.get(id) != null) {
						groupMap.remove(id);
					}
				} else {
					Map<String, Object> groupMap = (Map<String, Object>) ((Map) MulSelectBookActivity.selectSendMapData.get(bookId)).get("data");
					Map<String, Object> groupMapSet = new HashMap<String, Object>();
					groupMapSet.put("id", id);
					groupMapSet.put("data", getMemberListByID(id, bookId));
					groupMapSet.put("name", name);
					groupMapSet.put("tag", isModify);
					groupMapSet.put("state",2);
					groupMap.put(id, groupMapSet);
				}

			}
		}
	}
	
	private void reSendBrocast() {
		// The bundle is empty, so receivers find no "finish" extra and treat this as a plain
		// change notice.
		Intent intent = new Intent("intent_filter_string_choice_group");
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_filter_string_select_member")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String finish = bundle.getString("finish");
					// A FINISH from the member screen is forwarded on the choice-group action, and
					// this screen then closes, so the whole chain of selection screens shuts.
					if (!TextUtils.isEmpty(finish) && finish.equals("FINISH")) {
						Intent finishIntent = new Intent("intent_filter_string_choice_group");
						Bundle finishBundle = new Bundle();
						finishBundle.putString("finish", "FINISH");
						finishIntent.putExtras(finishBundle);
						sendBroadcast(finishIntent);
						finish();
					} else {
						// Recomputes each group from its chosen members k against memListNum n: k
						// = 0 gives 0, 0 < k < n gives 1, and k = n gives 2. For example, 3 of 5
						// gives 1, and 5 of 5 gives 2. The result is written back into the map, so
						// later taps and refreshes see it.
						for (int i = 0; i < mDataList.size(); i++) {
							Group group = mDataList.get(i);
							int state = 0;// 0没选中，1选择了一部分，2是全选了
							if (MulSelectBookActivity.selectSendMapData.get(bookId) != null) {
								Map<String, Object> groupItem = (Map<String, Object>) ((Map) MulSelectBookActivity.selectSendMapData.get(bookId)).get("data");
								if (groupItem != null && groupItem.get(group.getId()) != null) {
									Map<String, Object> groupMapItem = (Map<String, Object>) groupItem.get(group.getId());
									Map<String, Object> memItem = (Map<String, Object>)groupMapItem.get("data");
									if (memItem != null && memItem.size() > 0) {
										groupMapItem.put("state", 1);
										if (memItem.size() == mDataList.get(i).getMemListNum()) {
											groupMapItem.put("state", 2);
										}
									} else {
										groupMapItem.put("state", 0);
									}
									state = (Integer)groupMapItem.get("state");
								}
							}
							group.setOrdernum(state+"");
						}
						// The list is redrawn, the Finish button is re-evaluated, and the change
						// is passed on to listeners of the choice-group action.
						adapter.notifyDataSetChanged();
						setNavFinishEnable();
						reSendBrocast();
					}
				}
					
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where initView never ran, so there is no receiver to
		// unregister.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}

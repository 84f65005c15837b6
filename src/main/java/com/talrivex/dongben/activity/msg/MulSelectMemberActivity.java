/*
 * Lets the user tick single members of one group, writing the choice into
 * MulSelectBookActivity.selectSendMapData under bookId, then groupId, then the id the adapter
 * reports. initData reads the book, group and tag extras and starts the load. loadData wraps the
 * members in a Msg, and refresh marks a member 2 when its relation id is already in the map. Every
 * box change edits the map and broadcasts "intent_filter_string_select_member", which
 * MulSelectGroupActivity uses to recompute group states. Finish sends the same action with a
 * FINISH extra.
 */
package com.talrivex.dongben.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.SelectGroupMsgNewAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MulSelectMemberActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;
	private ListView lvMulSelectGroup = null;
	private SelectGroupMsgNewAdapter adapter = null;
	/**
	 * The members of the group. ordernum holds "0" for not chosen or "2" for chosen.
	 */
	private List<Member> mDataList = null;
	private String title = "发送给";
	private String bookId;
	private String groupId;
	/**
	 * Used as the book entry's name when this screen creates that entry.
	 */
	private String bookName;
	/**
	 * Stored as the group entry's "tag" when this screen creates the group.
	 */
	private String groupTag;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mul_select_group);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
		lvMulSelectGroup = (ListView) findViewById(R.id.lv_mul_select_group);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			bookId = intent.getStringExtra("bookId");
			groupId = intent.getStringExtra("groupId");
			bookName = intent.getStringExtra("bookName");
			groupTag = intent.getStringExtra("groupTag");
		}
		navLeft.setOnClickListener(this);
		navTitle.setText(title);
		navFinish.setText("完成");
		setNavFinishEnable();
		navFinish.setOnClickListener(this);
		lvMulSelectGroup.setOnItemClickListener(this);
		runLoadThread(Constants.MESSAGE_ID_GET_CONTACT_INFO, null);
	}

	/**
	 * Enables Finish whenever the shared map holds any book entry.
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
		Msg data = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			data = new Msg();
			MemberManager mm = MemberManager.getInstance(this);
			// Always reports success. An empty list leads refresh to show a toast instead of
			// binding the list.
			List<Member> tempMembers = mm.getMemberList(groupId,bookId);
			data.setSuccess(true);
			data.setMsg("加载完成");
			data.setData(tempMembers);
			break;
		default:
			break;
		}
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			if (msg != null) {
				mDataList = (List<Member>) msg.getData();
				if (mDataList != null) {
					if (mDataList.size() == 0) {
						Toast.makeText(this, "此分组还没有成员~", 2000).show();
					} else {
						for (int i = 0; i < mDataList.size(); i++) {
							Member member = mDataList.get(i);
							int state = 0;// 0没选中，2是选中了
							// Looks up
							// selectSendMapData[bookId]["data"][groupId]["data"][relationId]. Any
							// missing level leaves the member at 0.
							if (MulSelectBookActivity.selectSendMapData.get(bookId) != null) {
								Map<String, Object> groupMap = (Map<String, Object>) ((Map) MulSelectBookActivity.selectSendMapData.get(bookId)).get("data");
								if (groupMap.get(groupId) != null) {
									Map<String, Object> memMap = (Map<String, Object>) ((Map) groupMap.get(groupId)).get("data");
									if (memMap.get(member.getRelationId()) != null) {
										state = 2;
									}
								}
							}
							member.setOrdernum(state + "");
						}
						adapter = new SelectGroupMsgNewAdapter<Member>(this,mDataList);
						adapter.setOnBoxClickListener(new SelectGroupMsgNewAdapter.checkBoxClickListener() {
									@Override
									public void onClick(int state, String id,
											String name, String isModify) {
										// With an empty map, or with the map holding another book
										// (in which case it is cleared first), a new book entry is
										// made whose group holds only the ticked member, whatever
										// the state. For an existing book, state 0 removes the
										// member if its group is present. Any other state adds the
										// member, or creates the group with just this member.
										if (MulSelectBookActivity.selectSendMapData.size() == 0) {
											Map<String, Object> bookMap = new HashMap<String, Object>();
											bookMap.put("id", bookId);
											bookMap.put("name", bookName);
											bookMap.put("state", 0);
											bookMap.put("data", getGroupLisByID(id, name,isModify));
											MulSelectBookActivity.selectSendMapData.put(bookId, bookMap);
										} else {
											if (MulSelectBookActivity.selectSendMapData.get(bookId) == null) {
												MulSelectBookActivity.selectSendMapData.clear();
												Map<String, Object> bookMap = new HashMap<String, Object>();
												bookMap.put("id", bookId);
												bookMap.put("name", bookName);
												bookMap.put("state", 0);
												bookMap.put("data", getGroupLisByID(id, name,isModify));
												MulSelectBookActivity.selectSendMapData.put(bookId, bookMap);
											} else {
												if (state == 0) {
													// 取消选中时，移除该成员
													Map<String, Object> groupMap = (Map<String, Object>) ((Map) MulSelectBookActivity.selectSendMapData.get(bookId)).get("data");
													if (groupMap.get(groupId) != null) {
														Map<String, Object> memValueItem = (Map<String, Object>) ((Map) groupMap.get(groupId)).get("data");
														if (memValueItem.get(id) != null) {
															memValueItem.remove(id);
														}
														
													}
												} else {
													// 选中时，添加该成员
													Map<String, Object> groupMap = (Map<String, Object>) ((Map) MulSelectBookActivity.selectSendMapData.get(bookId)).get("data");
													if (groupMap.get(groupId) != null) {
														Map<String, Object> memMap = (Map<String, Object>) ((Map) groupMap.get(groupId)).get("data");
														Map<String, Object> memMapSet = new HashMap<String, Object>();
														memMapSet.put("id", id);
														memMapSet.put("name", name);
														memMap.put(id, memMapSet);
													} else {
														// 该分组尚未记录，新建分组
														Map<String, Object> groupMapSet = new HashMap<String, Object>();
														groupMapSet.put("id", groupId);
														groupMapSet.put("data",getMemberListByID(id, name));
														groupMapSet.put("name",title);
														groupMapSet.put("tag",groupTag);
														// A new group starts at state 0. The group screen's
														// receiver sets it to 1 or 2 after the broadcast
														// below, by comparing the count of chosen members
														// with the group's size.
														groupMapSet.put("state", 0);
														groupMap.put(groupId, groupMapSet);
													}
												}
												}
											}
										setNavFinishEnable();
										// The empty bundle makes the group screen take its
										// recompute branch rather than its finish branch.
										Intent intent = new Intent("intent_filter_string_select_member");
										Bundle bundle = new Bundle();
										intent.putExtras(bundle);
										sendBroadcast(intent);
									}
								});
						lvMulSelectGroup.setAdapter(adapter);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The id and name here belong to the member. The group's own fields come from this screen's
	 * groupId, title and groupTag.
	 */
	private Map<String, Object> getGroupLisByID(String id,String name,String isModify) {
		Map<String, Object> mapItem = new HashMap<String, Object>();
		Map<String, Object> groupMap = new HashMap<String, Object>();
		groupMap.put("id", groupId);
		groupMap.put("data", getMemberListByID(id, name));
		groupMap.put("name", title);
		groupMap.put("tag", groupTag);
		groupMap.put("state", 0);
		mapItem.put(groupId, groupMap);
		return mapItem;
	}
	
	/**
	 * Builds the one-entry member map id -> {id, name} used as a group's "data".
	 */
	private Map<String, Object> getMemberListByID(String id, String name) {
		Map<String, Object> mapItem = new HashMap<String, Object>();
		Map<String, Object> memMap = new HashMap<String, Object>();
		memMap.put("id", id);
		memMap.put("name", name);
		mapItem.put(id, memMap);
		return mapItem;
	}
	
	/**
	 * Row taps do nothing here. The selection changes through the adapter's box listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			Map<String, Object> mapItem = MulSelectBookActivity.selectSendMapData;
			// Requires this book's entry with at least one group. A group whose member map has
			// become empty still counts toward that size.
			if (mapItem != null && mapItem.size() > 0 && mapItem.get(bookId) != null) {
				Map<String, Object> groupItem = (Map<String, Object>) ((Map) mapItem.get(bookId)).get("data");
				if (groupItem != null && groupItem.size() > 0) {
					// 完成之后，发送广播
					Intent finishIntent = new Intent("intent_filter_string_select_member");
					Bundle finishBundle = new Bundle();
					finishBundle.putString("finish", "FINISH");
					finishIntent.putExtras(finishBundle);
					// On a FINISH broadcast, the group screen forwards the signal and closes, and
					// this screen closes as well.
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
}

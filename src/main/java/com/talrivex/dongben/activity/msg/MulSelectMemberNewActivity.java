/*
 * Lets the user tick several contacts from one group of one book and reports each change of the
 * selection to the rest of the app by broadcast. initData reads the title, book, group and any
 * earlier selection from the launching intent, then asks runLoadThread for
 * MESSAGE_ID_GET_CONTACT_INFO. loadData answers that id with a Msg holding the group's members,
 * cut down to public ones plus the user when the user lacks modify rights. refresh marks the
 * earlier selection as checked and binds the list. contactJsonStr is the shared selection state:
 * it drives the Finish button and is rebuilt on every checkbox click.
 */
package com.talrivex.dongben.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.SelectGroupAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 多选联系人
 */
public class MulSelectMemberNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;
	private ListView lvMulSelectGroup = null;
	private String bookId;
	private String groupId;
	private SelectGroupAdapter<Member> adapter = null;
	private List<Member> mDataList = null;
	/**
	 * JSON array of selected entries, each an inner array [relationId, name, bookId, groupId];
	 * empty string means nothing is selected.
	 */
	private String contactJsonStr = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mul_select_group_new);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		navFinish.setTextColor(getResources().getColor(R.color.common_green_color));
		navTitle.setTextColor(0xFFFFFFFF);
		findViewById(R.id.rl_nav_bar_container).setBackgroundColor(0x00000000);
		findViewById(R.id.v_divider).setVisibility(View.GONE);
		lvMulSelectGroup = (ListView) findViewById(R.id.lv_mul_select_group);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		String title = "发送给";
		if (intent != null) {
			if (intent.getStringExtra("title") != null) {
				title = intent.getStringExtra("title");
			}
			bookId = intent.getStringExtra("bookId");
			groupId = intent.getStringExtra("groupId");
			contactJsonStr = intent.getStringExtra("already_selected_contact");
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
	 * Finish is enabled exactly when contactJsonStr is non-empty, so it starts enabled only if the
	 * intent carried an earlier selection.
	 */
	private void setNavFinishEnable() {
		if (TextUtils.isEmpty(contactJsonStr)) {
			navFinish.setEnabled(false);
		} else {
			navFinish.setEnabled(true);
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = null;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			data = new Msg();
			List<Member> tempMembers = MemberManager.getInstance(this).getMemberList(groupId, bookId);
			Preferences pre = new Preferences(this);
			// The permission check is a case-insensitive match on the text "True"; any other value
			// applies the filter below.
			String isModify = pre.getIsmodify();
			String loginPhone = pre.getLoginPhone();
			// 没有修改权限时，只显示标记为“公开”的联系人以及自己
			if (!isModify.equalsIgnoreCase("True")) {
				// Walks backwards so removing index i never shifts an element that is still to be
				// visited; e.g. with 3 members, removing index 1 leaves index 0 unchanged for the
				// next step.
				for (int i = tempMembers.size() - 1; i >= 0; i--) {
					Member mem = tempMembers.get(i);
					// 公开联系人或者自己
					if (!mem.isPublicForOther() && !mem.getPhone().equals(loginPhone)) {
						tempMembers.remove(i);
					}
				}
			}
			data.setSuccess(true);
			data.setMsg("加载完成");
			data.setData(tempMembers);
			break;
		default:
			break;
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_CONTACT_INFO:
			if (msg != null) {
				mDataList = (List<Member>) msg.getData();
				if (mDataList != null) {
					if (mDataList.size() == 0) {
						Toast.makeText(this, "此电话本还没有分组~", Toast.LENGTH_SHORT).show();
					} else {
						JSONArray bookjsonArray = null;
						try {
							// A null selection becomes "", which org.json rejects with
							// JSONException; the catch then skips the marking loop, but the
							// adapter below is still built and the list shown.
							bookjsonArray = new JSONArray(contactJsonStr == null ? "" : contactJsonStr);
							for (int i = 0; i < mDataList.size(); i++) {
								Member member = mDataList.get(i);
								boolean isSelect = false;
								// Linear scan of the earlier selection for each member, matched on
								// relationId; e.g. [["r7","Li","b1","g2"]] checks only the member
								// whose relationId is "r7".
								for (int j = 0; j < bookjsonArray.length(); j++) {
									// 每个已选项的第一个元素为关系ID
									if (member.getRelationId().equals(bookjsonArray.getJSONArray(j).getString(0))) {
										isSelect = true;
										break;
									}
								}
								member.setChecked(isSelect);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter = new SelectGroupAdapter<Member>(this, mDataList);
						adapter.setBgTransparent(true);

						adapter.setOnBoxClickListener(new SelectGroupAdapter.checkBoxClickListener() {

							@Override
							public void onClick(boolean isChecked, String id) {
								contactJsonStr = "";
								JSONArray jsonArrayRoot = new JSONArray();
								for (Member item : mDataList) {
									if (item.isChecked()) {
										JSONArray jsonArray = new JSONArray();
										jsonArray.put(item.getRelationId());
										jsonArray.put(item.getName());
										jsonArray.put(item.getBookId());
										jsonArray.put(item.getGroupId());
										jsonArrayRoot.put(jsonArray);
									}
								}
								// With no checked members contactJsonStr stays "", which disables
								// Finish and broadcasts an empty choice.
								if (jsonArrayRoot.length() > 0) {
									contactJsonStr = jsonArrayRoot.toString();
								}
								setNavFinishEnable();
								Intent intent = new Intent("intent_filter_string_select_member");
								Bundle arg = new Bundle();
								arg.putString("groupId", groupId);
								arg.putString("choice_contact", contactJsonStr);
								intent.putExtras(arg);
								// Limits delivery of the selection broadcast to receivers inside
								// this app's package.
								intent.setPackage(getPackageName());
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			// Finish needs at least one selected contact; the selection itself was already
			// broadcast on each click, so this broadcast only carries the "finish" flag before the
			// screen closes.
			if (TextUtils.isEmpty(contactJsonStr)) {
				Toast.makeText(this, "至少选择一个联系人", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent("intent_filter_string_select_member");
			Bundle arg = new Bundle();
			arg.putString("finish", "FINISH");
			intent.putExtras(arg);
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Lets the current book's manager hand the role to another member. loadData collects the book's
 * members, keeping all but the logged-in phone. refresh turns them into single-select checkbox
 * rows. Finish sends the chosen row's member to BookInfoManager.changeManager. The members list
 * and textCheckBoxList share indexes, and myRelationId is only found during the first load, so
 * that load must finish before Finish is useful. On success the local book record is updated, a
 * broadcast is sent, and onDialogFinish goes back when handed true.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.TextCheckBoxAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.TextCheckBox;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换管理员
 */
public class SelectNewManagerActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView navLeft = null;
	private TextView navTitle = null;
	private TextView navFinish = null;
	private ListView lvSelectManager = null;
	private TextCheckBoxAdapter adapter = null;
	/**
	 * Rows shown by the adapter, filled in refresh in the same order as members; onClick relies on
	 * that to map a checked row index back to its member.
	 */
	private ArrayList<TextCheckBox> textCheckBoxList = new ArrayList<TextCheckBox>();
	/**
	 * Members of the current book except the logged-in user, built in loadData rather than in
	 * refresh.
	 */
	private List<Member> members = null;
	/**
	 * Member picked on Finish; updateLocationData reads it again to store the new manager locally.
	 */
	private Member memberItem = null;
	/**
	 * Relation id of the logged-in user in this book, taken from the member whose phone equals the
	 * login phone; stays null if none matches.
	 */
	private String myRelationId = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_select_new_manager);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);
		lvSelectManager = (ListView) findViewById(R.id.lv_select_new_manager);
	}

	@Override
	protected void initData() {
		navLeft.setText("返回");
		navLeft.setOnClickListener(this);
		navTitle.setText("选择联系人");
		navFinish.setText("完成");
		navFinish.setOnClickListener(this);
		adapter = new TextCheckBoxAdapter(this, textCheckBoxList);
		lvSelectManager.setAdapter(adapter);
		lvSelectManager.setOnItemClickListener(this);
		// This loading dialog is stopped in refresh with onlyEndLoadAnimation once the rows are
		// built.
		mDialog.startLoad();
		runLoadThread(Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO, null);
	}

	@Override
	protected Object loadData(int message, Object params) {
		Object object = null;
		switch (message) {
		case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
			// 当前名单中除自己以外的成员
			Preferences pre = new Preferences(this);
			members = new ArrayList<Member>();
			for (Member member : MemberManager.getInstance(this).getMemberList(pre.getBookId())) {
				// Splits by phone: with login phone A and members A, B, C, members receives B and
				// C while myRelationId takes A's relation id.
				if (!pre.getLoginPhone().equals(member.getPhone())) {
					members.add(member);
				} else {
					myRelationId = member.getRelationId();
				}
			}
			// An empty Msg is returned so refresh has something to cast; that branch of refresh
			// never reads it.
			object = new Msg();
			break;
		case Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA:
			Preferences preferences = new Preferences(this);
			Msg msgLoction = BookInfoManager.changeManager(preferences.getToken(), preferences.getBookId(), myRelationId,
					((Member) params).getRelationId());
			object = msgLoction;
			// The local book record changes only after the server reports success.
			if (msgLoction.isSuccess()) {
				updateLocationData();
			}
			break;
		}
		return object;
	}

	@Override
	protected void refresh(int message, Object params) {
		Msg msg = (Msg) params;
		switch (message) {
		case Constants.MESSAGE_ID_GET_LOCAL_CONTACT_INFO:
			mDialog.onlyEndLoadAnimation();
			// Rows are created from members in order, so row i always describes members.get(i).
			for (Member member : members) {
				TextCheckBox item = new TextCheckBox();
				item.setId(member.getRelationId());
				item.setReason(member.getName());
				textCheckBoxList.add(item);
			}
			adapter.notifyDataSetChanged();
			break;
		case Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA:

			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(msg.getMsg(), msg.isSuccess(), msg.isSuccess());
			}
			// On failure only the server message is shown; no broadcast or toast follows.
			if (!msg.isSuccess()) {
				break;
			}
			// Receivers registered for this action string are told that the manager changed.
			Intent intentUpdate = new Intent("intent_filter_string_update_manager");
			SelectNewManagerActivity.this.sendBroadcast(intentUpdate);

			Toast.makeText(this, "更新管理员", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			// Scans every row; onItemClick keeps at most one checked, and if several were checked
			// the last one would win.
			int count =textCheckBoxList.size();
			for(int i=0;i<count;i++){
				TextCheckBox item=textCheckBoxList.get(i);
				if(item.isChecked()){
					memberItem=members.get(i);
				}
			}
			if(memberItem==null){
				Toast.makeText(this, "请选择管理员", Toast.LENGTH_SHORT).show();
			}else{
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA, memberItem);
			
				Toast.makeText(this, memberItem.getName(), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on an unchecked row calls setAllCheck(false) before checking it, keeping one
		// selection; tapping the checked row does nothing.
		boolean ischecked = textCheckBoxList.get(position).isChecked();
		if(!ischecked){
			adapter.setAllCheck(false);
			textCheckBoxList.get(position).setChecked(ischecked?false:true);
			adapter.notifyDataSetChanged();
		}
	}
	private void updateLocationData(){
		// As ChangeManagerActivity records a hand-over: the book and the two members, locally.
		Preferences preferences = new Preferences(this);
		// memberItem is set by onClick before this request starts, so it is not null here.
		BookManager.getInstance(this).changeManager(preferences.getBookId(), myRelationId, memberItem.getRelationId());
		preferences.setIsmodify("false");
	}

	@Override
	public void onDialogFinish(Object obj) {
		// obj is cast to Boolean, so the dialog must pass a Boolean; only true leaves the screen.
		if((Boolean) obj){
			back();
		}
	}

}

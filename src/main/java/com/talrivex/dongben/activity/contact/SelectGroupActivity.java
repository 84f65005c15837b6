/*
 * Shows the groups of one book, ticks the one passed in, and returns either a tapped group or a
 * newly created one to the caller. A header row with an add button opens an EditGroupDialog. The
 * dialog is built with this activity, and onClick handles its confirm and cancel button ids.
 * loadData serves two message ids: loading reads groups from GroupManager, while adding sends the
 * name through GroupInfoManager and saves the returned group locally. After a successful add,
 * refresh broadcasts a group update, returns the new group and closes the screen.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.TextImageAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.GroupInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.dialog.EditGroupDialog;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/** 选择分组 */
public class SelectGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView navLeft = null;
	private TextView navTitle = null;
	private ListView lvGroupList = null;

	private List<Group> tempGroups = new ArrayList<Group>();
	private EditGroupDialog addGroupDialog = null;
	private Preferences pre = null;

	private TextImageAdapter mAdapter = null;
	/**
	 * Group passed in by the caller; rows are ticked by matching its name, not its id.
	 */
	private Group currentSelectedGroup = null;
	/**
	 * From the Key_Book_Id extra; while it is empty, neither loading nor adding does anything.
	 */
	private String mBookId = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_select_group);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		lvGroupList = (ListView) findViewById(R.id.lv_groups_list);

		TextView addBtn = new TextView(this);
		addBtn.setTextColor(getResources().getColor(R.color.skin_font_color_1_white));
		addBtn.setTextSize(17);
		addBtn.setBackgroundResource(R.drawable.select_listview_color_2);
		// Padding of 15dp at the sides and 10dp at top and bottom, converted to pixels for the
		// screen density.
		addBtn.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 10));
		addBtn.setText("添加到新分组");
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is created once and reused, so its name, mode and title are reset
				// before every show.
				if (addGroupDialog == null) {
					addGroupDialog = new EditGroupDialog(SelectGroupActivity.this, R.style.progress_dialog,
							SelectGroupActivity.this);
				}
				addGroupDialog.setGroupName("");
				addGroupDialog.setStartMode("add_group");
				addGroupDialog.setDialogTitle("添加到新分组");
				addGroupDialog.show();
			}
		});

		RelativeLayout rlView = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlView.setPadding(0, DensityUtil.dip2px(this, 20), 0, DensityUtil.dip2px(this, 20));
		rlView.addView(addBtn, lp);

		// The header takes list position 0, so group rows start at position 1; this is why
		// onItemClick uses the id, not the position.
		lvGroupList.addHeaderView(rlView);

	}

	@Override
	protected void initData() {
		navLeft.setOnClickListener(this);
		navTitle.setText("选择分组");

		pre = new Preferences(this);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			currentSelectedGroup = (Group) bundle.getSerializable("intent_bundle_key_selected_group");

			mBookId = bundle.getString("Key_Book_Id");
		}

		lvGroupList.setOnItemClickListener(this);
		mDialog.startLoad();
		// 加载分组列表
		runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.btn_confirm_cancel:
			hideKeyboard();
			if (addGroupDialog != null && addGroupDialog.isShowing()) {
				addGroupDialog.dismiss();
			}
			break;

		case R.id.btn_confirm_ok:

			hideKeyboard();
			String name = addGroupDialog.getGroupName();
			// A blank name keeps the dialog open and shows a toast. A valid name closes the dialog
			// and starts the add behind the loading dialog.
			if (StringUtil.isStringEmpty(name)) {
				Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
			} else {

				if (addGroupDialog != null && addGroupDialog.isShowing()) {
					addGroupDialog.dismiss();
				}
				mDialog.startLoad();
				// 添加分组
				runLoadThread(Constants.MESSAGE_ID_ADD_GROUP, name);
			}
			break;

		}
	}

	/** 加载或添加分组 */
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_GROUPS:

			// Without a book id the default Msg is returned, and refresh still binds whatever
			// tempGroups holds.
			if (!TextUtils.isEmpty(mBookId)) {
				tempGroups.clear();
				// 从数据库获取最新的分组数据
				tempGroups = GroupManager.getInstance(this).getGroup(mBookId);

				for (int i = 0; i < tempGroups.size(); i++) {
					Group group = tempGroups.get(i);
					if (currentSelectedGroup != null) {
						// Every group whose name equals the passed-in group's name is ticked, so
						// groups with the same name are all ticked.
						if (group.getName().equals(currentSelectedGroup.getName())) {
							group.setChecked(true);
						}
					}
				}

				msg.setSuccess(true);
				msg.setMsg("加载完成");
			}

			break;
		case Constants.MESSAGE_ID_ADD_GROUP:
			if (!TextUtils.isEmpty(mBookId)) {
				String name = (String) params;
				// The Msg from GroupInfoManager replaces the local one and may be null. The new
				// Group is saved to the database only when the call succeeds.
				msg = GroupInfoManager.addOrEditGroup(pre.getToken(), mBookId, "0", name);
				if (msg != null && msg.isSuccess()) {
					// 保存到本地数据库
					GroupManager.getInstance(this).saveGroup((Group) msg.getData());
				}
			}

			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_LOAD_GROUPS:

			mDialog.onlyEndLoadAnimation();

			if (mAdapter == null) {
				mAdapter = new TextImageAdapter(SelectGroupActivity.this, tempGroups);
				lvGroupList.setAdapter(mAdapter);
			} else {
				mAdapter.setData(tempGroups);
				mAdapter.notifyDataSetChanged();
			}

			break;
		case Constants.MESSAGE_ID_ADD_GROUP:

			// A null result only stops the animation. Otherwise endLoad shows the returned
			// message. On success, the update-group broadcast tells other screens, and the new
			// group goes back with RESULT_OK.
			if (msg == null) {
				mDialog.onlyEndLoadAnimation();
				break;
			}
			mDialog.endLoad(msg.getMsg(), msg.isSuccess());
			if (msg != null && msg.isSuccess()) {

				Intent intent = new Intent("intent_filter_string_update_group");
				sendBroadcast(intent);

				Intent intentBack = new Intent();
				intentBack.putExtra("intent_bundle_key_select_group", (Group) msg.getData());
				setResult(RESULT_OK, intentBack);
				finish();
			}
			break;
		}
	}

	/**
	 * 点击item返回选中的分组
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The list's header wrapper reports id -1 for the header row, so the bounds check skips
		// it. For group rows, the index matches tempGroups only if the adapter's ids equal its
		// positions.
		int index = (int) id;
		if (index >= 0 && index < tempGroups.size()) {
			Intent intent = new Intent();
			intent.putExtra("intent_bundle_key_select_group", tempGroups.get(index));
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}

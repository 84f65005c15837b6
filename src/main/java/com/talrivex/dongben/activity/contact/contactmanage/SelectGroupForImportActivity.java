/*
 * Lets the user pick or create the group that contacts being imported into a book will join, then
 * runs the import. initData reads the Book from the intent and asks loadData for that book's
 * groups. refresh casts each result back to a Msg and binds the groups to the list, with the first
 * system group preselected. Tapping a row moves the check mark and the selection, and the finish
 * button runs the import into the selected group. The header button opens a dialog whose confirm
 * path checks the name, creates the group on the server and in the local database, and then goes
 * straight into the same import.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.adapter.TextImageAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.GroupInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.dialog.EditGroupDialog;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupForImportActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{
	//标题栏控件
	private TextView navFinish = null ;
	private TextView navLeft = null ;
	private TextView navTitle = null ;
	
	//传过来的Book变量
	private Book mImportBook = null ;
	
	private ListView lvGroupList = null ;
	
	/**
	 * Rows shown by the list; onItemClick indexes it by row id and clears every other entry's
	 * checked flag, so only the tapped entry stays checked.
	 */
	private List<Group> tempGroups = new ArrayList<Group>();
	
	private EditGroupDialog addGroupDialog = null;
	
	private Preferences pre = null ;
	
	private TextImageAdapter mAdapter = null ;

	/**
	 * Target group for the import: it defaults to the first system group found on load, then
	 * follows row taps and any newly created group, and the finish button will not proceed while
	 * it is null.
	 */
	private Group currentSelectedGroup = null ;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_select_group);
		navLeft = (TextView)findViewById(R.id.nav_img_back);
		navTitle = (TextView)findViewById(R.id.nav_txt_title);
		navFinish = (TextView)findViewById(R.id.nav_img_finish);
		
		lvGroupList = (ListView)findViewById(R.id.lv_groups_list);
		
		navLeft.setOnClickListener(this);
		navTitle.setText("选择分组");
		
		navFinish.setText("完成");
		navFinish.setOnClickListener(this);
		
		TextView addBtn = new TextView(this);
		addBtn.setTextColor(getResources().getColor(R.color.skin_font_color_1_white)); //白色
		addBtn.setTextSize(17);
		addBtn.setBackgroundResource(R.drawable.select_listview_color_2);
		addBtn.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 10), 
				DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 10));
		addBtn.setText("添加到新分组");
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built once and reused, and its name, mode and title are reset on
				// every show so an earlier entry does not linger. It gets this activity as its
				// third argument, and its confirm and cancel button ids are handled in this
				// activity's onClick.
				if (addGroupDialog == null) {
					addGroupDialog = new EditGroupDialog(
							SelectGroupForImportActivity.this, R.style.progress_dialog, SelectGroupForImportActivity.this);
				}

				addGroupDialog.setGroupName("");
				addGroupDialog.setStartMode("add_group");
				addGroupDialog.setDialogTitle("添加到新分组");
				addGroupDialog.show();
			}
		});
		
		RelativeLayout rlView = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		
		rlView.setPadding(0, DensityUtil.dip2px(this, 20), 0, DensityUtil.dip2px(this, 20));
		rlView.addView(addBtn, lp);
		
		// As a header this row takes list position 0, shifting every group row down by one, so
		// onItemClick works from row ids rather than positions.
		lvGroupList.addHeaderView(rlView);
		lvGroupList.setOnItemClickListener(this);
	}
	
	@Override
	protected void initData() {
		pre = new Preferences(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			if(intent.getExtras() != null) {
				//传过来的Book变量
				mImportBook = (Book) intent.getSerializableExtra("intent_bundle_key_import_contact");
			}
		}
		
		mDialog.startLoad();
		runLoadThread(Constants.MESSAGE_ID_LOAD_GROUPS, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.nav_img_back:
			back();
			break;
		
		case R.id.nav_img_finish: //完成
			// The import cannot start until a group is selected, either by the default from
			// loading or by a tap.
			if (currentSelectedGroup == null) {
				Toast.makeText(this, "请选择分组" , Toast.LENGTH_SHORT).show();
				return ;
			}
			
			//导入并指定分组
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT , null);
			break;
			
			
		case R.id.btn_confirm_cancel: //取消对话框
			hideKeyboard();
			
			if (addGroupDialog != null && addGroupDialog.isShowing()) {
				addGroupDialog.dismiss();
			}
			break;
			
		case R.id.btn_confirm_ok: //确认添加到新分组
			hideKeyboard();
			
			// The name is trimmed before the checks, so "  " counts as empty and " Work " is
			// compared as "Work".
			String name = addGroupDialog.getGroupName().trim() ;
			if (StringUtil.isStringEmpty(name)) {
				Toast.makeText(this, "分组名称不能为空" , Toast.LENGTH_SHORT).show();
				return ;
			} else {
				// The duplicate check is an exact, case-sensitive match against the names in the
				// adapter; if the groups have not loaded yet the adapter is null and the check is
				// skipped.
				if (mAdapter != null) {
					int count = mAdapter.getCount() ;
					for(int i = 0 ; i < count ; i++){
						Group depart = (Group)mAdapter.getItem(i);
						
						if (depart != null)
							if (depart.getName().equals(name)) {
								Toast.makeText(this, "分组名称不能重复" , Toast.LENGTH_SHORT).show();
								return ;
							}
					}
				}
			}
			
			if (addGroupDialog != null && addGroupDialog.isShowing()) {
				addGroupDialog.dismiss();
			}
			
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_ADD_GROUP , name);
			break;

		default:
			break;
		}
	}

	@Override
	protected Object loadData(int what, Object param) {
		Msg msg = new Msg();
		switch (what) {
		
		case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT: //导入并指定分组
			// Without a selected group or an import list, the fresh Msg is returned unchanged; the
			// contacts come from the static list held by ImportContactsActivity.
			if (currentSelectedGroup != null && ImportContactsActivity.mImportContactList != null) {
				//调用 DealImportAndAddContactTool 的 excuteImport 方法
				msg = DealImportAndAddContactTool.excuteImport(this, mImportBook, ImportContactsActivity.mImportContactList, currentSelectedGroup.getId()) ;
			}
			break ;
			
		case Constants.MESSAGE_ID_LOAD_GROUPS : //加载分组信息
			// The groups are those of the imported Book; the first one flagged as system is
			// checked and made the default target, and the loop stops there.
			tempGroups.clear() ;
			
			tempGroups = GroupManager
					.getInstance(this).getGroup(mImportBook.getId()) ;
			
			if (tempGroups != null) {
				for(Group group : tempGroups) {
					if(group.isSystem() == true) {
						group.setChecked(true);
						currentSelectedGroup = group ;
						break ;
					}
				}
			}
			
			msg.setSuccess(true);
			msg.setMsg("加载完成");
			break ;
			
		case Constants.MESSAGE_ID_ADD_GROUP : //添加分组
			String strName = (String) param;
			//添加分组
			msg = GroupInfoManager.addOrEditGroup(pre.getToken(), mImportBook.getId() , "0" , strName);
			if (msg != null && msg.isSuccess()) {
				currentSelectedGroup = (Group) msg.getData();
				//插入数据库
				GroupManager.getInstance(this).saveGroup(
						(Group) msg.getData());
			}
			break ;
		default: break ;
		}
		return msg;
	}

	@Override
	protected void refresh(int what, Object param) {
		Msg msg = (Msg) param;
		switch (what) {
		
		case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT: //导入并指定分组 完成
			// The loading dialog ends with the Msg text whatever the outcome; only on success is
			// the contact-management broadcast sent, this screen closed and the main tab screen
			// opened.
			mDialog.endLoad(msg.getMsg(), null);
			if (msg.isSuccess()) {
		        Intent intent = new Intent("intent_filter_string_manage_contact");
		        sendBroadcast(intent);
		        
				back();
				Intent intentMain = new Intent(this , MainTabActivity.class);
				startActivity(intentMain);
			}
			break ;
			
		case Constants.MESSAGE_ID_LOAD_GROUPS : //加载分组信息 , 完成
			mDialog.onlyEndLoadAnimation();
			// The adapter is created once, and later loads replace its data and notify it.
			if (mAdapter == null) {
				mAdapter = new TextImageAdapter(this , tempGroups);
				lvGroupList.setAdapter(mAdapter);
			} else {
				mAdapter.setData(tempGroups);
				mAdapter.notifyDataSetChanged();
				
			}
			
			break ;

		case Constants.MESSAGE_ID_ADD_GROUP : //添加分组 ,完成
			// After a successful create the loading dialog keeps running and the import starts at
			// once, into the new group now held in currentSelectedGroup; that import branch ends
			// the dialog. On failure the dialog ends here with the server message, or null if no
			// Msg came back.
			if (msg != null && msg.isSuccess()) {
				Intent intent = new Intent("intent_filter_string_update_group");
				sendBroadcast(intent);
				
				runLoadThread(Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT , null) ;
			} else {
				mDialog.endLoad(msg != null ? msg.getMsg() : null, null);
			}
			break ;
			
		default: break ;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id is used as the index into tempGroups; ids outside its range, such as the -1
		// that ListView reports for header rows, are ignored.
		position = (int)id ;
		if (position < 0 || position >= tempGroups.size()) return ;
		
		for(int i = 0 ; i < tempGroups.size() ; i++) {
			Group group = tempGroups.get(i);
			if (position == i) {
				group.setChecked(true);
				currentSelectedGroup = group ;
			} else {
				group.setChecked(false);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
}

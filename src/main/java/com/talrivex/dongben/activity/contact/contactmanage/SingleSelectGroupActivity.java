/*
 * Lets the user pick one group for a batch of contacts staged on the application object, then
 * uploads the batch into that group and stores the returned members locally. initData starts load
 * 1010, which builds the group rows from the local database, and refresh binds them to the list.
 * Tapping a row asks the adapter to clear every check, then flips that row. The finish button
 * passes the checked row to loadData, which posts the contacts as JSON and writes the server's
 * members in one transaction. Adding a group through the dialog reruns load 1010.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.TextCheckBoxAdapter;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.GroupInfoManager;
import com.talrivex.dongben.component.manager.MemberInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.DataBaseHelper;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.EditGroupDialog;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.TextCheckBox;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleSelectGroupActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{

	private TextView navLeft = null, navTitle = null, navFinish = null;
	private ListView lvMulSelectGroup = null;
	private TextCheckBoxAdapter adapter = null;
	private Button btnFinishSelectGroup = null;
	/**
	 * Swapped for a new list on every load 1010 by getData; the adapter and the click handlers all
	 * read from it.
	 */
	private ArrayList<TextCheckBox> mDataList = new ArrayList<TextCheckBox>();
	/**
	 * Taken from MainApplication during load 1010 and never left null after that.
	 */
	private List<Member> mMemList = new ArrayList<Member>();// 要导入的通讯录数据
	private EditGroupDialog mEditGroupDialog = null;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_single_select_group);
		navLeft = (TextView) this.findViewById(R.id.nav_img_back);
		navTitle = (TextView) this.findViewById(R.id.nav_txt_title);
		navFinish = (TextView) this.findViewById(R.id.nav_img_finish);
		btnFinishSelectGroup = (Button) this
				.findViewById(R.id.btn_single_select_group_finish);
		lvMulSelectGroup = (ListView) findViewById(R.id.lv_mul_select_group);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initData()
	{
		navLeft.setOnClickListener(this);
		navTitle.setText("选择分组");
		navFinish.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.img_add);
		if (drawable != null)
		{
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			navFinish.setCompoundDrawables(null, null, drawable, null);
		}
		navFinish.setOnClickListener(this);
		lvMulSelectGroup.setOnItemClickListener(this);
		btnFinishSelectGroup.setOnClickListener(this);
		mDialog.startLoad();
		runLoadThread(1010, null);
		// The activity is the dialog's click listener, so the dialog's confirm and cancel buttons
		// arrive in onClick.
		mEditGroupDialog = new EditGroupDialog(this, R.style.progress_dialog,
				this);
	}

	/**
	 * Returns the Msg that refresh casts back under the same messageId; a case that does nothing
	 * leaves it null.
	 */
	@Override
	protected Object loadData(int messageId, Object params)
	{
		Msg data = null;
		Preferences pre = new Preferences(this);
		switch (messageId)
		{
		case 1010:
			// A null staged list becomes empty, so the import loops below simply do nothing.
			mMemList = MainApplication.instance.mImportMemList;
			if (mMemList == null)
				mMemList = new ArrayList<Member>();
			data = new Msg();
			data.setSuccess(true);
			data.setData(getData());
			break;
		case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
			// Any other params, including null, skip the import and return a null Msg.
			if (params != null && params instanceof TextCheckBox)
			{
				TextCheckBox checkedItem = (TextCheckBox) params;
				JSONArray array = new JSONArray();
				for (Member item : mMemList)
				{
					item.setGroupId(checkedItem.getId());// 设置分组id
					item.setGroupName(checkedItem.getReason());// 设置分组名
					// 组织数据
					JSONObject object = new JSONObject();
					try
					{
						object.put("tel", item.getPhone());
						object.put("name", item.getName());
						object.put("contact_other", item.getContactOther());
						array.put(object);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				// Two contacts give an array of two objects, each holding tel, name and
				// contact_other.
				String jsonContacts = array.toString();
				data = MemberInfoManager.importMembers(pre.getToken(),
						pre.getBookId(), checkedItem.getId(), jsonContacts);
				if (data.isSuccess())
				{
					if (data.getData() != null)
					{
						List<Member> memList = (List<Member>) data.getData();
						// The count is what the server returned, not what was sent: three returned
						// members give "已成功导入3人".
						data.setMsg("已成功导入" + memList.size() + "人");
						SQLiteDatabase sqlDb = new DataBaseHelper(this, null,
								4).getWritableDatabase();
						sqlDb.beginTransaction();
						// Each returned member is matched to a staged one by phone. The first
						// match supplies name, abbr, pinyin, book and group before the insert.
						// Returned members with no matching phone are not stored.
						for (Member mem : memList)
						{
							for (Member item : mMemList)
							{
								if (mem.getPhone().equals(item.getPhone()))
								{
									mem.setAbbr(item.getAbbr());
									mem.setBookId(item.getBookId());
									mem.setName(item.getName());
									mem.setGroupId(item.getGroupId());
									mem.setGroupName(item.getGroupName());
									mem.setPinyin(item.getPinyin());
									String insertMember = MemberManager
											.getInstance(this)
											.getSqlForInsertMember(mem);
									sqlDb.execSQL(insertMember);
									break;
								}
							}
						}
						// Marking success before endTransaction commits the inserts; without it
						// they would all be rolled back.
						sqlDb.setTransactionSuccessful();
						sqlDb.endTransaction();
						sqlDb.close();
					} else
						data.setMsg("已成功导入0人");
				}
			}
			break;

		case Constants.MESSAGE_ID_ADD_GROUP:
			String name = (String) params;
			data = GroupInfoManager.addOrEditGroup(pre.getToken(),
					pre.getBookId(), "0", name);
			if (data != null && data.isSuccess())
			{
				// Stores the Group object the server returned, not one built from the typed name.
				GroupManager.getInstance(this).saveGroup((Group) data.getData());
			}
			break;

		}
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params)
	{
		Msg data = (Msg) params;
		switch (messageId)
		{
		case 1010:
			// Builds a fresh adapter on every load, so a group added later appears unchecked and
			// earlier checks are lost.
			if (data.getData()!=null&&data.isSuccess())
			{
				adapter = new TextCheckBoxAdapter(this, mDataList);
				lvMulSelectGroup.setAdapter(adapter);
			}
			mDialog.onlyEndLoadAnimation();
			break;
		case Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT:
			// On success the import is announced by a broadcast and the screen closes; on failure
			// it stays open for another try.
			mDialog.endLoad(data.getMsg(), null);
			if (data.isSuccess())
			{
				Intent intent = new Intent(
						"intent_filter_string_manage_contact");
				sendBroadcast(intent);
				back();
			}
			break;
		case Constants.MESSAGE_ID_ADD_GROUP:
			mDialog.endLoad(data.getMsg(), false);
			if (data != null && data.isSuccess())
			{
				// Reloads the groups so the new one shows, and broadcasts so other screens can
				// update their group lists.
				runLoadThread(1010, null);
				Intent intentSend = new Intent(
						"intent_filter_string_update_group");
				sendBroadcast(intentSend);
			}

			break;
		}
	}

	/**
	 * 获取分组项数据
	 */
	private List<TextCheckBox> getData()
	{
		// A new list, kept once it is full: the adapter that shows it is only made on the main thread (refresh).
		ArrayList<TextCheckBox> dataList = new ArrayList<TextCheckBox>();
		Preferences pre = new Preferences(this);
		List<Group> list = GroupManager.getInstance(this).getGroup(
				pre.getBookId());
		for (Group group : list)
		{
			TextCheckBox item = new TextCheckBox();
			item.setId(group.getId());
			item.setReason(group.getName());
			dataList.add(item);
		}
		mDataList = dataList;
		return mDataList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The state is read before the checks are cleared. If row 2 was checked, tapping it leaves
		// no row checked; tapping row 0 leaves only row 0 checked.
		boolean ischecked = mDataList.get(position).isChecked();
		adapter.setAllCheck(false);
		mDataList.get(position).setChecked(!ischecked);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.nav_img_back:// 返回
			back();
			break;
		case R.id.nav_img_finish:// 添加

			mEditGroupDialog.setGroupName("");
			mEditGroupDialog.setStartMode("add_group");
			mEditGroupDialog.setDialogTitle("添加分组");
			mEditGroupDialog.show();
			break;
		case R.id.btn_single_select_group_finish:// 完成
			TextCheckBox checkedItem = null;
			// Only the first checked row is used; without a checked row a toast appears and
			// nothing is sent.
			for (TextCheckBox item : mDataList)
			{
				if (item.isChecked())
				{
					checkedItem = item;
					break;
				}
			}
			if (checkedItem == null)
			{
				Toast.makeText(this, "请选择分组", Toast.LENGTH_SHORT).show();
				break;
			}
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT, checkedItem);
			break;
		case R.id.btn_confirm_cancel:
			mEditGroupDialog.dismiss();
			break;
		case R.id.btn_confirm_ok:
			hideKeyboard();
			String name = mEditGroupDialog.getGroupName();
			// An empty name keeps the dialog open and starts no request.
			if (StringUtil.isStringEmpty(name))
			{
				Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (adapter != null)
			{
				int count = adapter.getCount();
				// Names are compared exactly with those in the adapter; a match returns with the
				// dialog still open.
				for (int i = 0; i < count; i++)
				{
					TextCheckBox depart = (TextCheckBox) adapter.getItem(i);
					if (depart != null && depart.getReason().equals(name))
					{
						Toast.makeText(this, "分组名称不能重复", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
			}
			if (mEditGroupDialog != null && mEditGroupDialog.isShowing())
			{
				mEditGroupDialog.dismiss();
			}
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_ADD_GROUP, name);
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Clearing the staged list means a later visit can't import this batch again.
		MainApplication.instance.mImportMemList = null;
		super.onDestroy();
	}
}

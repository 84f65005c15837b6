/*
 * Lists a company's employees grouped by department in an expandable list. The user can tick
 * people one by one, per group or all at once, and can narrow the list with a search string. Each
 * ticked person is then sent an SMS carrying a download link. When the "isHAVE" extra is true, a
 * dialog of department groups appears first; confirming a group calls Network.transferAddMemGroups
 * on a background thread and reports the result to handler. initData must build groupList,
 * itemList and originalItems before the adapter exists. Filtering, refreshing and select-all all
 * read originalItems, so items hidden by a search are still counted. Worker threads only post to
 * handler, which does the view and SMS work on the main thread.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.activity.main.impl.MasterActivity;
import com.talrivex.dongben.adapter.EditDialogAdapter;
import com.talrivex.dongben.adapter.MangerExpandableListAdapter;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class MagerPower2Activity extends ActivityImpl implements
		View.OnClickListener {

	private static final String TAG = "ShareListActivity";
	private ExpandableListView expandableListView;
	private MangerExpandableListAdapter adapter;
	private ImageView cancel;
	private EditText search;
	private TextView action;
	private CheckBox checkAll;
	private Button checkAllBtn;
	private Button send;
	private TextView notice;
	/**
	 * Every employee across all groups, filled once by initData; reFlashGridView compares its size
	 * with the ticked count to label the select-all button.
	 */
	private List<Item> itemList = new ArrayList<Item>();
	private List<Group> groupList = new ArrayList<Group>();
	/**
	 * Each group's full item list, kept apart from the group's own list, which filterContacts
	 * replaces. Being an IdentityHashMap, it matches keys by reference, so each Group object finds
	 * its own list.
	 */
	private Map<Group, List<Item>> originalItems = new IdentityHashMap<Group, List<Item>>();
	/**
	 * The ticked items, rebuilt by reFlashGridView; handler case 1 sends the text to exactly
	 * these.
	 */
	private List<Item> smsList = new ArrayList<Item>();
	private String companyId;
	private EmpManager empManager;
	private DepManager depManager;
	EditDialogAdapter groupadapter;
	String checkname;
	/**
	 * Id of the last group ticked in the dialog; it is null until a group is ticked, and unticking
	 * does not clear it.
	 */
	String groupId;
	View view1, view2, view3, view4, view5, view6;
	Item item;
	List<Group> grouplist = new ArrayList<Group>();
	String ReceiverToken;
	Network net;
	boolean ishave = false;

	@Override
	public void init() {
		Log.i(TAG, "init MassActivity");
		overridePendingTransition(R.anim.translate_to_left,
				R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_manger_list);
		companyId = new Preferences(MagerPower2Activity.this).getCompanyId();
		// Defaults to false when the extra is absent, in which case no dialog is shown.
		ishave = this.getIntent().getBooleanExtra("isHAVE", ishave);
		empManager = EmpManager.getInstance(this);
		depManager = DepManager.getInstance(this);
		net = new Network();
		// This lower-case grouplist feeds only the dialog; the expandable list uses groupList,
		// which initData builds from a different DepManager call.
		grouplist = depManager.getDepGroup(companyId);
		setUpViews();
		setUpListeners();
		// Must follow setUpViews, because it binds the adapter to the expandableListView found
		// there.
		initialise();
		if (ishave) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater()
					.inflate(R.layout.dialog_group, null);
			builder.setView(view);
			final Button btn_ok = (Button) view.findViewById(R.id.editdialogok);
			Button btn_not = (Button) view.findViewById(R.id.editdialognot);
			final AlertDialog al = builder.show();
			ListView listView = (ListView) view
					.findViewById(R.id.editdialoglistview);
			groupadapter = new EditDialogAdapter(grouplist, this);
			listView.setAdapter(groupadapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					EditDialogAdapter.MyHolder holder = (EditDialogAdapter.MyHolder) arg1
							.getTag();
					// Toggles the tapped row's box and stores its state by position in
					// EditDialogAdapter's shared selection map; setting currentid and redrawing
					// let the adapter show the tap.
					holder.cb.toggle();
					EditDialogAdapter.getIsSelected().put(arg2,
							holder.cb.isChecked());
					groupadapter.currentid = arg2;
					groupadapter.notifyDataSetChanged();
					// Only a tick updates the chosen name and id; for example ticking row 2 and
					// then row 0 leaves row 0's group chosen.
					if (holder.cb.isChecked()) {
						checkname = grouplist.get(arg2).getName();
						groupId = grouplist.get(arg2).getId();
					}

				}
			});
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					al.dismiss();
					// The dialog closes in both branches; with no group chosen only a toast
					// appears and no request is made.
					if (groupId == null || groupId.equals("")) {
						Toast.makeText(MagerPower2Activity.this, "请选择分组",
								1000).show();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String restr = net.transferAddMemGroups(
										new Preferences(MagerPower2Activity.this)
												.getToken(), groupId);
								ReceiverToken = restr;
								// An empty reply is failure (message 3); a token is success
								// (message 2).
								if (!"".equals(ReceiverToken)) {
									// On success the modify flag in Preferences is set to "false"
									// before handler is told.
									new Preferences(MagerPower2Activity.this)
											.setIsModify("false");
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(3);
								}
							}
						}).start();
					}

				}
			});
			btn_not.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					al.dismiss();
				}
			});
		}

	}

	private void setUpViews() {
		expandableListView = (ExpandableListView) this
				.findViewById(R.id.contact_share_listview);
		send = (Button) this.findViewById(R.id.sms_share);
		send.setOnClickListener(this);
		cancel = (ImageView) this.findViewById(R.id.share_cancel);
		cancel.setOnClickListener(this);
		checkAll = (CheckBox) this.findViewById(R.id.share_check_all);
		checkAll.setOnClickListener(this);
		checkAllBtn = (Button) this.findViewById(R.id.share_check_all_btn);
		checkAllBtn.setOnClickListener(this);
		notice = (TextView) this.findViewById(R.id.no_contacts_share_notice);
		search = (EditText) this.findViewById(R.id.search_share_edit);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-blank query filters the list; clearing it puts each group's full list back
				// from originalItems.
				if (!"".equals(s.toString().trim())) {
					filterContacts(s.toString().trim());
				} else {
					for (Group group : groupList) {
						group.setItemList(originalItems.get(group));
					}
					adapter.updateListView(groupList);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		action = (TextView) this.findViewById(R.id.share_expandable_ation);
		action.setText("展开");
		action.setOnClickListener(this);
	}

	private void initialise() {
		initData();
		adapter = new MangerExpandableListAdapter(this, groupList);
		expandableListView.setAdapter(adapter);
	}

	private void setUpListeners() {
		// 为子项点击添加监听器
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Reads from the group's current list, so after a search the position
						// refers to the filtered list.
						item = groupList.get(groupPosition).getItemList()
								.get(childPosition);
						item.changeChecked();
						System.out.println("我是好人》》" + item);
						adapter.notifyDataSetChanged();
						reFlashGridView();
						// Returning false leaves the click unconsumed, so the list's default click
						// handling still runs.
						return false;
					}
				});

	}

	/**
	 * For each department group, loads this company's employees whose department column equals the
	 * group's name. Each employee and its group are linked as mutual observers, and the list is
	 * recorded in itemList, in the group and in originalItems.
	 */
	private void initData() {
		List<Group> groups = depManager.getGrouDep(companyId);
		for (int i = 0; i < groups.size(); i++) {
			Group group = groups.get(i);
			String departmentName = group.getName();
			List<Item> items = empManager.getEmpByColumn("department",
					new String[] { departmentName, companyId });
			for (Item it : items) {
				it.addObserver(group);
				group.addObserver(it);
			}
			itemList.addAll(items);
			group.setItemList(items);
			originalItems.put(group, items);
		}
		// groupList is replaced only after every group has its list, so the adapter created next
		// in initialise sees complete groups.
		groupList = groups;
	}

	/**
	 * 刷新电话列表
	 */
	public void reFlashGridView() {
		smsList.clear();
		// Each group adds its checked items, shown or hidden by a search. Toggling a group sets
		// the flags of all of its items.
		for (Group group : groupList) {
			for (Item item : originalItems.get(group)) {
				if (item.isChecked()) {
					smsList.add(item);
				}
			}
		}
		// For example, with 5 employees in all and 5 ticked the button offers to clear all; with 4
		// ticked it offers to select all, and the send button reads "确定（4）".
		if (smsList.size() == itemList.size()) {
			checkAllBtn.setText("取消全选");
		} else {
			checkAllBtn.setText("选择全部");
		}
		send.setText("确定（" + smsList.size() + "）");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancel:
			this.finish();
			overridePendingTransition(R.anim.translate_to_right,
					R.anim.translate_to_right_hide);
			break;
		case R.id.share_expandable_ation:
			// The label itself holds the state: "展开" means expand every group next, and any other
			// text collapses them all.
			if (action.getText().toString().equals("展开")) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
				action.setText("收起");
			} else {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					expandableListView.collapseGroup(i);
				}
				action.setText("展开");
			}
			break;
		case R.id.share_check_all_btn:
			// Sets the checkbox to match the button label, then falls through without a break into
			// the checkbox case, so both controls share one path.
			if (checkAllBtn.getText().toString().equals("选择全部")) {
				checkAll.setChecked(true);
			} else {
				checkAll.setChecked(false);
			}
		case R.id.share_check_all:
			boolean isCheck = false;
			if (checkAll.isChecked()) {
				isCheck = true;
			}
			for (int i = 0; i < groupList.size(); i++) {
				Group group = groupList.get(i);
				// Each group is first set to the opposite state and then toggled, so it ends in
				// the isCheck state whatever it held before.
				group.setChecked(!isCheck);
				group.changeChecked();
			}
			adapter.notifyDataSetChanged();
			reFlashGridView();
			break;
		case R.id.sms_share:
			StringBuilder uri = new StringBuilder();
			// Nothing is sent when no contact is ticked; otherwise only the download path is
			// fetched off the main thread, and handler case 1 does the sending.
			if (smsList == null || smsList.size() == 0) {
				Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
			} else {
				new Thread() {
					@Override
					public void run() {
						String path = new Network().getUploadPath();
						Message msg = new Message();
						msg.what = 1;
						msg.obj = path;
						handler.sendMessage(msg);
					}

				}.start();
			}
			break;
		default:
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 分享通讯录
				String path = (String) msg.obj;
				// divideMessage splits the text into SMS-sized parts, and every part goes to every
				// ticked phone, so 3 contacts and 2 parts make 6 sends.
				SmsManager manage = SmsManager.getDefault();
				ArrayList<String> textList = manage
						.divideMessage("您的好友 "
								+ new Preferences(MagerPower2Activity.this)
										.getShareName() + " 分享了动本通讯录，下载地址为："
								+ path);
				for (int i = 0; i < smsList.size(); i++) {
					Item item = smsList.get(i);
					for (String text : textList) {
						manage.sendTextMessage(item.getPhone(),
								null, text, null, null);
					}
				}
				Toast.makeText(MagerPower2Activity.this, "分享成功！",
						Toast.LENGTH_SHORT).show();
				break;
			// Cases 2 and 3 both return to MasterActivity and close this screen; only the toast
			// text differs.
			case 2:
				Toast.makeText(MagerPower2Activity.this, "更换管理员成功", 1000)
						.show();
				Intent mainintent = new Intent(MagerPower2Activity.this,
						MasterActivity.class);
				startActivity(mainintent);
				finish();
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
				break;
			case 3:
				Toast.makeText(MagerPower2Activity.this, "更换管理员失败", 1000)
						.show();
				Intent intent = new Intent(MagerPower2Activity.this,
						MasterActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 过滤搜索联系人
	 * 
	 * @param filterStr
	 */
	private void filterContacts(String filterStr) {
		// Every group is kept even when none of its items match, with its shown list replaced by
		// the matches. originalItems is left untouched, so clearing the search restores each full
		// list.
		List<Group> groups = new ArrayList<Group>();
		for (int i = 0; i < groupList.size(); i++) {
			Group group = groupList.get(i);
			List<Item> items = originalItems.get(group);
			List<Item> itemed = new ArrayList<Item>();
			for (int j = 0; j < items.size(); j++) {
				Item item = items.get(j);
				if (StringUtil.isStrInString(item.getPhone(), filterStr)
						|| StringUtil.isStrInString(item.getName(), filterStr)
						|| StringUtil.isStrInString(item.getPost(), filterStr)
						|| StringUtil.isStrInString(item.getDepartment(),
								filterStr)
						|| StringUtil.isStrInString(item.getAbbr(), filterStr)
						|| StringUtil.isStrInString(item.getPinyin(), filterStr)) {
					itemed.add(item);
				}
			}
			group.setItemList(itemed);
			groups.add(group);
		}
		adapter.updateListView(groups);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same slide-right exit as the cancel button in onClick.
		overridePendingTransition(R.anim.translate_to_right,
				R.anim.translate_to_right_hide);

	}
}

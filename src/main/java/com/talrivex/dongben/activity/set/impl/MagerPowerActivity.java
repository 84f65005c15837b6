/*
 * Lists a company's employees grouped by department in an expandable list, with search, select-all
 * and an expand/collapse toggle. Tapping one employee asks for confirmation to make that person
 * administrator. init loads the company id and managers, then builds the views, listeners and
 * adapter. groupList and itemList hold the shown data; initData and filterContacts rebuild them,
 * and reFlashGridView derives the selection (smsList) from them. Background threads post to
 * handler: message 1 texts a download link to each selected employee, and message 2 acts on the
 * result of the administrator transfer.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.activity.main.impl.MasterActivity;
import com.talrivex.dongben.adapter.EditDialogAdapter;
import com.talrivex.dongben.adapter.MangerExpandableListAdapter;
import com.talrivex.dongben.constant.Constant;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.CompanyManager;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MagerPowerActivity extends ActivityImpl implements View.OnClickListener {
	private static final String TAG = "ShareListActivity";
	/**
	 * Flat list of the items currently shown; reFlashGridView compares the selection size with it
	 * to choose the select-all label.
	 */
	private List<Item> itemList = new ArrayList<Item>();
	private List<Group> groupList = new ArrayList<Group>();
	/**
	 * Selection rebuilt by reFlashGridView and read on the main thread by handler message 1 when
	 * sending texts.
	 */
	private List<Item> smsList = new ArrayList<Item>();
	private MangerExpandableListAdapter adapter;
	private CheckBox checkAll;
	private Button checkAllBtn;
	private ImageView cancel;
	ImageView img_clean;
	private Button send;
	private TextView notice;
	private TextView action;
	private EditText search;
	private ExpandableListView expandableListView;
	private EmpManager empManager;
	private DepManager depManager;
	private CompanyManager companymanager;
	private String companyId;
	/**
	 * Employee from the most recent child click; the transfer thread reads its id after the dialog
	 * is confirmed.
	 */
	Item item;
	String groupId;
	String ReceiverToken;

	View view1;
	View view2;
	View view3;
	View view4;
	View view5;
	EditDialogAdapter groupadapter;
	String checkname;
	// 网络服务
	Network net;
	List<Group> list = new ArrayList<Group>();
	List<Group> grouplist = new ArrayList<Group>();
	/**
	 * Written by the transfer thread before it posts message 2; handler reads it to choose the
	 * next screen.
	 */
	boolean ishave = false;
	View view6;

	/**
	 * setContentView must run before setUpViews looks up its views, and initialise runs last
	 * because it creates the adapter that the search watcher and onClick use.
	 */
	@Override
	public void init() {
		Log.i(TAG, "init MassActivity");
		super.overridePendingTransition(R.anim.translate_to_left,
				R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_manger_list);
		companyId = new Preferences(MagerPowerActivity.this).getCompanyId();
		empManager = EmpManager.getInstance(this);
		depManager = DepManager.getInstance(this);
		companymanager = CompanyManager.getInstance(this);
		net = new Network();
		grouplist = depManager.getDepGroup(companyId);
		setUpViews();
		setUpListeners();
		initialise();
	}

	private void setUpViews() {
		expandableListView = (ExpandableListView) findViewById(R.id.contact_share_listview);

		send = (Button) findViewById(R.id.sms_share);
		send.setOnClickListener(this);
		cancel = (ImageView) findViewById(R.id.share_cancel);
		cancel.setOnClickListener(this);
		checkAll = (CheckBox) findViewById(R.id.share_check_all);
		checkAll.setOnClickListener(this);

		checkAllBtn = (Button) findViewById(R.id.share_check_all_btn);
		checkAllBtn.setOnClickListener(this);

		img_clean = (ImageView) findViewById(R.id.contact_image_clear);
		notice = (TextView) findViewById(R.id.no_contacts_share_notice);
		search = (EditText) findViewById(R.id.search_share_edit);

		img_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText(null);
			}
		});

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-blank query filters and expands every group. Clearing the query reloads
				// the full data through initData and hands the new groupList to the adapter, since
				// initData replaces that list. It then collapses every group.
				if (!"".equals(s.toString().trim())) {
					filterContacts(s.toString().trim());
					img_clean.setVisibility(View.VISIBLE);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						expandableListView.expandGroup(i);
					}
				} else {
					img_clean.setVisibility(View.GONE);
					initData();
					adapter.updateListView(groupList);
					adapter.notifyDataSetChanged();
					reFlashGridView();
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						expandableListView.collapseGroup(i);
					}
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

		// 默认为收起状态
		action = (TextView) findViewById(R.id.share_expandable_ation);
		action.setText("展开");
		action.setOnClickListener(this);
	}

	private void setUpListeners() {
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View view, final int groupPosition, final int childPosition, long id) {
						// While a search is active groupList holds only the filtered groups, so
						// these positions match what is on screen.
						item = groupList.get(groupPosition).getItemList().get(childPosition);
						item.changeChecked();
						adapter.notifyDataSetChanged();
						reFlashGridView();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MagerPowerActivity.this);
						View view2 = LayoutInflater.from(
								MagerPowerActivity.this).inflate(
								R.layout.dialog_group_manger, null);
						builder.setView(view2);

						TextView dialoget = (TextView) view2
								.findViewById(R.id.del_name);
						dialoget.setText("\'" + item.getName() + "\'将是管理员");
						Button btn_ok = (Button) view2
								.findViewById(R.id.xiugaidialogok);
						Button btn_cancle = (Button) view2
								.findViewById(R.id.xiugaidialognot);

						// The buttons were found on the inflated view before show, so their
						// listeners can dismiss the shown dialog al.
						final AlertDialog al = builder.show();
						al.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

						btn_ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								al.dismiss();
								// The network call runs off the main thread. Any result is acted
								// on only through handler message 2.
								new Thread(new Runnable() {

									@Override
									public void run() {
										String s = Constant.URL;
										Map<String, String> map = new HashMap<String, String>();
										map.put("token",
												new Preferences(
														MagerPowerActivity.this)
														.getToken());
										map.put("id",
												item.getId() == null ? ""
														: item.getId());
										map.put("groupid", companyId);
										String result = HttpUtils
												.sendPostMessage(map,
														"groupTransferAuthority");
										result = result.trim();
										try {
											JSONObject json = new JSONObject(
													result);
											// Message 2 is posted only when success is exactly
											// "True". Any other reply, or a JSON error, which is
											// only printed, leaves this screen as it is.
											if (json.getString("success")
													.equals("True")) {
												JSONObject jstoken = json
														.getJSONObject("result");
												new Preferences(
														MagerPowerActivity.this)
														.setIsModify("false");
												// addMemGroup decides which screen handler message 2
												// opens.
												ishave = jstoken
														.getBoolean("addMemGroup");
												handler.sendEmptyMessage(2);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						});

						btn_cancle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								al.dismiss();
							}
						});

						// Returning false reports the click as not consumed by this listener.
						return false;
					}
				});

	}

	private void initialise() {
		initData();
		adapter = new MangerExpandableListAdapter(this, groupList);
		expandableListView.setAdapter(adapter);
	}

	/**
	 * Rebuilds groups from the department groups of the current company. Each group gets the
	 * employees whose department matches its name, and every item and its group are registered as
	 * observers of each other. For example, two departments with 3 and 2 employees give itemList 5
	 * items. It clears itemList but not groupList, which is simply replaced.
	 */
	private void initData() {
		itemList.clear();
		// 取出部门分组和员工的集合
		List<Group> groups = depManager.getGrouDep(companyId);
		// 读取所有员工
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
		}
		groupList = groups;
	}

	/**
	 * A checked group contributes all its items, whatever their own flags. An unchecked group
	 * contributes only its checked items. For example, with 5 shown items, group A checked (3
	 * items) and one of group B's 2 items checked, size is 4. That differs from 5, so the button
	 * offers to select all and the send label shows 4.
	 */
	public void reFlashGridView() {
		smsList.clear();
		for (Group group : groupList) {
			if (group.isChecked()) {
				for (Item item : group.getItemList()) {
					smsList.add(item);
				}
			} else {
				for (Item item : group.getItemList()) {
					if (item.isChecked()) {
						smsList.add(item);
					}
				}
			}
		}
		int size = smsList.size();
		if (size == itemList.size()) {
			checkAllBtn.setText("取消全选");
		} else {
			checkAllBtn.setText("选择全部");
		}
		send.setText("确定（" + size + "）");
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
			// The label text itself stores the toggle state, so the strings set here must match
			// the one compared here.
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

		// There is no break: after setting the checkbox this case falls into share_check_all, so
		// the button and the checkbox share the loop below.
		case R.id.share_check_all_btn:
			if (checkAllBtn.getText().toString().equals("选择全部")) {
				checkAll.setChecked(true);
			} else {
				checkAll.setChecked(false);
			}
		case R.id.share_check_all:
			// isCheck is the checkbox state after this click, or after the button above set it.
			boolean isCheck = false;
			if (checkAll.isChecked()) {
				isCheck = true;
			}
			for (int i = 0; i < groupList.size(); i++) {
				Group group = groupList.get(i);
				group.setChecked(!isCheck);
				group.changeChecked();
			}
			adapter.notifyDataSetChanged();
			reFlashGridView();
			break;
		case R.id.sms_share:
			StringBuilder sms = new StringBuilder();
			// The upload path is fetched on a worker thread, and the texts are sent in handler
			// message 1 on the main thread.
			if(smsList != null && smsList.size()!= 0){
				new Thread(){
					@Override
					public void run() {
						Network net = new Network();
						String path = net.getUploadPath();
						Message msg = new Message();
						msg.what = 1;
						msg.obj = path;
						handler.sendMessage(msg);
					}
				}.start();
				
			}else{
				Toast.makeText(MagerPowerActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 搜索
	private void filterContacts(String filterStr) {
		// Each call reloads the full list with initData, which clears selections, then filters it
		// and overwrites each matching group's item list.
		initData();
		// Collects only groups with at least one match, so groups with no match disappear from the
		// list.
		List<Group> groups = new ArrayList<Group>();
		// itemList is rebuilt to hold only the matches, so the select-all label in reFlashGridView
		// counts against visible items only.
		itemList.clear();
		for (int i = 0; i < groupList.size(); i++) {
			Group group = groupList.get(i);
			List<Item> items = group.getItemList();
			if (items.size() != 0) {
				List<Item> itemed = new ArrayList<Item>();
				for (int j = 0; j < items.size(); j++) {
					Item item = items.get(j);
					// An item matches when the query occurs in any of its phone, name, post,
					// department, abbreviation or pinyin. For example, a query matching only one
					// employee's phone leaves one group holding that single item.
					if (StringUtil.isStrInString(item.getPhone(), filterStr)
							|| StringUtil.isStrInString(item.getName(),
									filterStr)
							|| StringUtil.isStrInString(item.getPost(),
									filterStr)
							|| StringUtil.isStrInString(item.getDepartment(),
									filterStr)
							|| StringUtil.isStrInString(item.getAbbr(),
									filterStr)
							|| StringUtil.isStrInString(item.getPinyin(),
									filterStr)) {
						itemed.add(item);
					}
				}
				if (itemed != null && itemed.size() != 0) {
					itemList.addAll(itemed);
					group.setItemList(itemed);
					groups.add(group);
				}
			}
		}
		groupList = groups;
		adapter.updateListView(groups);
		reFlashGridView();
	}

	/**
	 * Created as a field while the activity is built, so it handles messages on the main thread.
	 * This lets worker threads trigger UI and SMS work here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String path = (String) msg.obj;
				SmsManager manage = SmsManager.getDefault();
				// divideMessage splits the text into parts that fit one SMS each. Every part is
				// then sent to every selected phone, so 3 recipients and 2 parts make 6 sends.
				ArrayList<String> textList = manage
						.divideMessage("您的好友 "
								+ new Preferences(MagerPowerActivity.this)
										.getShareName() + " 分享了动本通讯录，下载地址为："
								+ path);
				for (int i = 0; i < smsList.size(); i++) {
					Item item = smsList.get(i);

					for (String text : textList) {
						manage.sendTextMessage(item.getPhone(), null, text,
								null, null);
					}
				}

				Toast.makeText(MagerPowerActivity.this, "分享成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// On success the company is marked modified and the next screen opens with the
				// flag. Otherwise a toast shows and the app returns to MasterActivity. Both paths
				// finish this activity with the slide-right animation.
				if (ishave) {
					companymanager.updateIsmodify(companyId);
					Intent intent = new Intent(MagerPowerActivity.this,
							MagerPower2Activity.class);
					intent.putExtra("isHAVE", ishave);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.translate_to_right,
							R.anim.translate_to_right_hide);
				} else {
					Toast.makeText(MagerPowerActivity.this, "更换管理员失败!", 1000)
							.show();

					Intent intent = new Intent(MagerPowerActivity.this,
							MasterActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.translate_to_right,
							R.anim.translate_to_right_hide);
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_to_right,
				R.anim.translate_to_right_hide);
	}
}

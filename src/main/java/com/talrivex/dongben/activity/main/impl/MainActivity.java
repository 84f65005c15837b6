/*
 * Shows the current company's contacts as an expandable list grouped by department, with a left
 * sliding menu of settings rows. init wires the views, then either builds the list from the local
 * database or starts a download through the base class thread; refresh takes the server's Msg,
 * rewrites the company, department and employee tables in one transaction and rebuilds the list
 * through initData. groupId names the company on screen, groupList and itemList hold the rows
 * shown, and Preferences holds the company id, name and edit flag that show() reads to hide or
 * reveal the admin-only menu rows. Worker threads report back through handler message codes 0 to
 * 4.
 */
package com.talrivex.dongben.activity.main.impl;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.activity.set.impl.AboutUsActivity;
import com.talrivex.dongben.activity.set.impl.ContactsDetailActivity;
import com.talrivex.dongben.activity.set.impl.ExcelActivity;
import com.talrivex.dongben.activity.set.impl.GrouActivity;
import com.talrivex.dongben.activity.set.impl.HelpActivity;
import com.talrivex.dongben.activity.set.impl.MagerPowerActivity;
import com.talrivex.dongben.activity.set.impl.MassActivity;
import com.talrivex.dongben.activity.set.impl.ShareActivity;
import com.talrivex.dongben.adapter.ContactExpandableListAdapter;
import com.talrivex.dongben.adapter.PopAdapter;
import com.talrivex.dongben.component.listview.XListView;
import com.talrivex.dongben.db.DataBaseHelper;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.entity.Company;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.manager.CompanyManager;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.manager.HelpManager;
import com.talrivex.dongben.manager.ImEmpManager;
import com.talrivex.dongben.manager.IminfoManager;
import com.talrivex.dongben.manager.NoticeManager;
import com.talrivex.dongben.network.Network;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.CompartorGroup;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.CustomProgressDialog;
import com.talrivex.dongben.util.PinyinUtils;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends ActivityImpl implements OnClickListener {

	final static private String TAG = "MainActivity";

	private ContactExpandableListAdapter adapter;

	private TextView action;

	/**
	 * Groups on screen. initData replaces it with every department of groupId, and filterContacts
	 * replaces it with only the groups that have matches, so the adapter must be handed the new
	 * list each time.
	 */
	private List<Group> groupList = new ArrayList<Group>();
	private List<Item> data = new ArrayList<Item>();

	private XListView expandableListView;

	private TextView notice;
	private String peopleId;
	EmpManager manger;
	private TextView count;
	private String selectInfo;

	private EditText search;

	private List<Company> companylist = new ArrayList<Company>();
	Network net = new Network();
	private IminfoManager immanager;
	private ImEmpManager imempmanager;
	private NoticeManager notivemanager;
	private HelpManager helpManager;
	private EmpManager empManager;
	private DepManager depManager;
	private CompanyManager commanager;

	/**
	 * Id of the current company's manager entry. A long press on that row is consumed without a
	 * delete dialog. It starts empty, so no row matches until refresh or a company switch sets it.
	 */
	private String messagerId = "";
	private RelativeLayout layout;

	private boolean exit = true;
	private LinearLayout linear_network;
	/**
	 * Every member loaded for the groups on screen. Its size drives the count label, and refresh
	 * treats an empty list as the signal to wipe local data and leave.
	 */
	private List<Item> itemList;
	private ImageView image_clan;
	private RelativeLayout managerLayout;

	private RelativeLayout shareLayout;

	private RelativeLayout execlLayout;

	private RelativeLayout exchangelayout;

	private RelativeLayout aboutlayout;

	private RelativeLayout exitlayout;

	private RelativeLayout grouplayout;
	private RelativeLayout helplayout;

	private RelativeLayout exchangpowerlayout;

	private GroupReceiver groupReceiver;

	private ImageView icon;

	/**
	 * Companies read from the local database for the switch popup. It is reloaded each time the
	 * popup opens and when GroupReceiver fires.
	 */
	private List<Company> comlist = new ArrayList<Company>();

	private boolean btn_state = true;

	private Button mass;

	ImageView iv;
	private TextView text_head;
	/**
	 * drawtopup sits on the title while the company popup is open, and drawtopdowm is put back
	 * when it is dismissed.
	 */
	private Drawable drawtopdowm;
	private Drawable drawtopup;

	@Override
	protected void onResume() {
		super.onResume();
		show();
		if (ConnectionUtil.isConnection(this)) {
			linear_network.setVisibility(View.GONE);
		} else {
			linear_network.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void init() {
		Log.v(TAG, "init mainActivity");
		setContentView(R.layout.activity_main);
		progressdialog = new CustomProgressDialog(this, R.style.progress_dialog);

		drawtopdowm = getResources().getDrawable(R.drawable.index_banner_down);
		drawtopup = getResources().getDrawable(R.drawable.index_banner_up);
		immanager = IminfoManager.getInstance(this);
		imempmanager = ImEmpManager.getInstance(this);
		notivemanager = NoticeManager.getInstance(this);
		helpManager = HelpManager.getInstance(this);
		empManager = EmpManager.getInstance(this);
		depManager = DepManager.getInstance(this);
		commanager = CompanyManager.getInstance(this);
		itemList = new ArrayList<Item>();
		groupId = new Preferences(this).getCompanyId();
		comlist = commanager.getAllcom();
		setUpViews();
		initialise();
		setUpListeners();

		popadapter = new PopAdapter(this, comlist);

		groupReceiver = new GroupReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("new.group.main");
		registerReceiver(groupReceiver, filter);

		text_head.setText(new Preferences(this).getGroupName());

		siliding();
		setInit();

	}

	/**
	 * Builds a full-screen, left-side sliding menu from the activity_set layout, with a shadow, an
	 * offset and 0.5 fading. The refresh image opens and closes it.
	 */
	private void siliding() {
		ViewUtils.inject(this);
		final SlidingMenu sm = new SlidingMenu(this);
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowDrawable(R.drawable.shadow);
		// 负责界面位移时候的阴影宽度，这个属性可以在属性中配置
		sm.setShadowWidthRes(R.dimen.shadow_width);
		// 负责你移动的界面的大小，默认的情况为侧边栏隐藏的情况下，这个值越大，侧边栏显示越少。
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.5f);
		sm.setMenu(R.layout.activity_set);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		ImageView btn = (ImageView) findViewById(R.id.refresh);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sm.toggle();

			}
		});

	}

	View view1;
	View view2;
	View view3;
	View view4;
	View view5;
	View view6;
	View view;
	private String groupname;
	private TextView text_groupname;

	/**
	 * Binds the sliding-menu rows and divider views, shows the stored group name, hides the
	 * admin-only rows through show(), and routes every row to onClick.
	 */
	private void setInit() {
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		view5 = findViewById(R.id.view5);
		view6 = findViewById(R.id.view6);
		view = findViewById(R.id.views);

		groupname = new Preferences(this).getGroupName();
		grouplayout = (RelativeLayout) findViewById(R.id.setrelatgroupname);
		text_groupname = (TextView) findViewById(R.id.settvgname);
		text_groupname.setText(groupname);
		managerLayout = (RelativeLayout) findViewById(R.id.setrelatgroup);
		shareLayout = (RelativeLayout) findViewById(R.id.setrelatinform);
		execlLayout = (RelativeLayout) findViewById(R.id.setrelatexecl);
		aboutlayout = (RelativeLayout) findViewById(R.id.setrelatalter);
		exchangelayout = (RelativeLayout) findViewById(R.id.exchang_account);
		exchangpowerlayout = (RelativeLayout) findViewById(R.id.exchang_power);
		helplayout = (RelativeLayout) findViewById(R.id.set_help);
		exitlayout = (RelativeLayout) findViewById(R.id.set_exit);
		show();
		grouplayout.setOnClickListener(this);
		managerLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		execlLayout.setOnClickListener(this);
		aboutlayout.setOnClickListener(this);
		exitlayout.setOnClickListener(this);
		helplayout.setOnClickListener(this);
		exchangelayout.setOnClickListener(this);
		exchangpowerlayout.setOnClickListener(this);
	}

	/**
	 * When online and the employee table is empty, the list is downloaded, and the adapter is
	 * created later in refresh. When online with stored employees, or offline (a toast is also
	 * shown), the list is built straight from the database.
	 */
	private void initialise() {

		if (ConnectionUtil.isConnection(this)) {
			// 查询是否有网络连接
			if (empManager.getAllEmp() == null
					|| empManager.getAllEmp().size() == 0) {
				loadContactsInfo();// 下载网络信息

			} else {
				initData();
				adapter = new ContactExpandableListAdapter(this, groupList);
				expandableListView.setAdapter(adapter);
			}
		} else {
			Toast.makeText(this, "没有网络,请尝试网络连接", Toast.LENGTH_SHORT).show();
			initData();
			adapter = new ContactExpandableListAdapter(this, groupList);
			expandableListView.setAdapter(adapter);
		}

	}

	/**
	 * 加载组信息
	 */
	private void initData() {
		// A fixed group with id "0" and order "0" is put first. Its members are the employees
		// stored under the department "管理员", which refresh writes for each company's manager. For
		// example, with a manager plus departments A (3 members) and B (2), itemList holds 6 and
		// the label reads "6人".
		final List<Group> groups = new ArrayList<Group>();

		Group groupa = new Group();
		groupa.setId("0");
		groupa.setName("管理员");
		groupa.setCompanyId(groupId);
		groupa.setOrderNum("0");

		groups.add(groupa);

		// Departments of the company named by groupId are added after the fixed group.
		groups.addAll(depManager.getAllDep(groupId));// 从数据库读取出组信息
		// Cleared before the loop so members of a previous company or search do not pile up.
		itemList.clear();
		if (groups == null || groups.size() == 0) {

			iv = (ImageView) findViewById(R.id.no_contacts_image);
			iv.setVisibility(View.VISIBLE);

			iv.setOnClickListener(this);

		} else {
			iv = (ImageView) findViewById(R.id.no_contacts_image);
			iv.setVisibility(View.GONE);
		}

		for (int i = 0; i < groups.size(); i++) {
			Group group = groups.get(i);

			String departmentName = group.getName();
			// Members are loaded per group by department name and company id. This happens only
			// when the name has text.
			if (!StringUtil.isStringEmpty(departmentName)) {
				List<Item> items = empManager.getEmpByColumn("department",
						new String[] { departmentName, groupId });
				itemList.addAll(items);
				group.setItemList(items);
			}

		}
		// A new list object. An adapter still holding the old list shows stale rows until
		// updateListView or setGroupList is called.
		groupList = groups;
		// 组信息排序
		Collections.sort(groupList, new CompartorGroup());

		count.setText(itemList.size() + "人");
	}

	/**
	 * Looks up the title, the mass-send button, the network bar, the search box and the list. It
	 * also installs the search watcher: non-empty text filters and expands every group, while
	 * empty text reloads all data and collapses every group.
	 */
	private void setUpViews() {
		text_head = (TextView) findViewById(R.id.txt_head);
		text_head.setOnClickListener(this);
		mass = (Button) findViewById(R.id.mass);
		mass.setText("群发");
		mass.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.main_expandable_ation_title);
		linear_network = (LinearLayout) findViewById(R.id.main_network);
		notice = (TextView) findViewById(R.id.no_contacts_notice);
		search = (EditText) findViewById(R.id.contact_search_edit);
		image_clan = (ImageView) findViewById(R.id.contact_image_clear);
		selectInfo = search.getText().toString();
		expandableListView = (XListView) findViewById(R.id.contact_listview);

		expandableListView.setGroupIndicator(null);
		image_clan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is compared untrimmed here but trimmed before filtering. A box holding
				// only spaces therefore still goes through filterContacts with an empty string.
				if (!"".equals(s.toString())) {
					// 搜索联系人并展开所有分组
					filterContacts(s.toString().trim());
					image_clan.setVisibility(View.VISIBLE);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						expandableListView.expandGroup(i);
					}
				} else {
					image_clan.setVisibility(View.GONE);
					initData();
					adapter.updateListView(groupList);
					adapter.notifyDataSetChanged();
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

		action = (TextView) findViewById(R.id.main_expandable_ation);
		action.setText("展开");
		action.setOnClickListener(this);
		count = (TextView) findViewById(R.id.main_group_count);
	}

	@Override
	public Object loadData() {
		// 加载服务器信息
		new Network();
		return Network.getContacts(new Preferences(this).getToken(), "");
	}

	/**
	 * Turns pull-to-refresh on and load-more off. It then attaches the long-press delete, the
	 * child-click detail view and the touch handler that hides the keyboard.
	 */
	private void setUpListeners() {

		// 刷新监听事件
		expandableListView.setPullRefreshEnable(true);
		expandableListView.setPullLoadEnable(false);
		expandableListView
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// When online, the download restarts and refresh later sends message 0.
						// When offline, message 0 is sent at once so the pull indicator stops.
						if (ConnectionUtil.isConnection(MainActivity.this)) {
							// 查询是否有网络连接
							updateView();// 下载网络信息
							linear_network.setVisibility(View.GONE);
						} else {
							Toast.makeText(MainActivity.this, "没有网络,请尝试网络连接",
									Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(0);
							linear_network.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadMore() {

					}
				}, 0x100);

		// Token used by the delete thread. The rename dialog reads it again from Preferences when
		// it opens.
		token = new Preferences(this).getToken();
		// 长按删除联系人
		expandableListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					// Works only when the stored edit flag equals "true", ignoring case. Group
					// rows return false and get the default handling. For a child row, the flat
					// position is turned into a packed position, and the group and child indexes
					// are read from that to find the Item in groupList.
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, final long id) {

						// 判断是否有编辑权限
						if (new Preferences(MainActivity.this).getIsModify()
								.equalsIgnoreCase("true")) {

							if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
								return false;
							} else if (ExpandableListView
									.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
								long packedPos = ((ExpandableListView) parent)
										.getExpandableListPosition(position);
								final int groupPosition = ExpandableListView
										.getPackedPositionGroup(packedPos);
								final int childPosition = ExpandableListView
										.getPackedPositionChild(packedPos);
								// The manager's own row is consumed without a dialog, so the
								// manager cannot be deleted from here.
								if (messagerId
										.equals(groupList
												.get(groupPosition)
												.getItemList()
												.get(childPosition).getId())) {
									return true;
								} else {
									final AlertDialog.Builder builder = new AlertDialog.Builder(
											MainActivity.this);

									View view1 = getLayoutInflater()
											.inflate(R.layout.dialog_main, null);
									builder.setView(view1);
									final AlertDialog al = builder.show();

									TextView text_name = (TextView) view1
											.findViewById(R.id.dialog_main_name);
									text_name.setText("您确认要删除掉"
											+ groupList.get(groupPosition)
													.getItemList()
													.get(childPosition)
													.getName() + "吗？");

									Button bt_ok = (Button) view1
											.findViewById(R.id.dialog_main_ok);
									Button bt_not = (Button) view1
											.findViewById(R.id.dialog_main_not);
									bt_not.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											al.dismiss();
										}
									});
									bt_ok.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											final Group delGroup = groupList
													.get(groupPosition);
											final Item delItem = delGroup
													.getItemList().get(childPosition);
											// The server call runs off the main thread. The local
											// row and the database record are removed only when
											// the reply is exactly "True"; any other reply leaves
											// both in place with no message.
											new Thread() {
												public void run() {
													super.run();
													result = net
															.delItemByTypeAndIds(
																	token,
																	delItem.getId(),
																	delGroup.getId());
													if (result
															.equals("True")) {
														// Deletes the employee by its id within the current
														// company groupId.
														empManager
																.delbyDepartmentId(
																		delItem.getId(),
																		groupId);
														// The list's rows change on the main thread, right before message 1
														// tells the list.
														runOnUiThread(new Runnable() {
															public void run() {
																delGroup
																		.getItemList()
																		.remove(
																				delItem);
															}
														});
														handler.sendEmptyMessage(1);
													}
												}
											}.start();
											al.dismiss();

										}
									});
								}
								return true;
							} else {
								return false;
							}
						}
						return false;
					}
				});

		// 联系人点击触发
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			// Opens the detail screen with the tapped Item stored under the key "item". It returns
			// false, so the list still runs its own click handling.
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				Group group = groupList.get(groupPosition);
				Item item = group.getItemList().get(childPosition);
				Intent intent = new Intent(MainActivity.this,
						ContactsDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("item", item);
				intent.putExtras(mBundle);
				startActivity(intent);

				return false;
			}
		});

		expandableListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean tag = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					tag = imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return tag;

			}
		});

	}

	// 下载服务器信息
	void updateView() {
		initThread();
		startThread();
	}

	@Override
	public void refresh(Object... params) {

		if (params[0] != null) {
			Msg msg = (Msg) params[0];

			if (msg.getSuccess()) {
				companylist = (List<Company>) msg.getData();
				if (companylist == null) {
					Toast.makeText(this, "加载失败，网络没有数据", Toast.LENGTH_SHORT)
							.show();
					if (progressdialog != null) {
						progressdialog.cancel();
					}
					handler.sendEmptyMessage(0);
					return;
				}

				// 清楚数据库信息，
				commanager.clean();
				empManager.clean();
				depManager.clean();
				if ("".equals(new Preferences(this).getCompanyId())) {
					new Preferences(this)
							.setCompanyId(companylist.get(0).getId());
					new Preferences(this).setIsModify(companylist.get(0)
							.getIsModify());
					new Preferences(this).setGroupName(companylist.get(0)
							.getName());
					show();
				} else {

					for (int i = 0; i < companylist.size(); i++) {

						if (new Preferences(this).getCompanyId().equals(
								companylist.get(i).getId())) {
							new Preferences(this).setIsModify(companylist.get(
									i).getIsModify());
							new Preferences(this).setGroupName(companylist.get(
									i).getName());
							show();
						}
					}
				}

				// Opens contact.db at version 1 and keeps the writable handle in the static
				// SqliteTools.dataBase. The transaction begun on it is committed by
				// setTransactionSuccessful and endTransaction after all saves below.
				DataBaseHelper open = new DataBaseHelper(this, "contact.db",
						null, 1);

				SqliteTools.dataBase = open.getWritableDatabase();

				SqliteTools.dataBase.beginTransaction();

				text_head.setText(new Preferences(this).getGroupName());
				text_groupname
						.setText(new Preferences(this).getGroupName());
				// 将数据存入sqlite数据库
				for (int z = 0; z < companylist.size(); z++) {
					// Each company is stored with its state set to "false".
					companylist.get(z).setIsState("false");
					commanager.saveCompany(companylist.get(z));
					Item item = new Item();
					new Group();
					// The company's manager is saved as an employee in department "管理员" with order
					// "1". This is the row that initData's fixed group loads by that name.
					if (companylist.get(z).getGroup() != null) {
						item.setCompany(companylist.get(z).getId());
						item.setDepartment("管理员");
						item.setEmail(companylist.get(z).getLordemail());
						item.setId(companylist.get(z).getLordId());
						item.setName(companylist.get(z).getLordName());
						item.setOrders("1");
						item.setPhone(companylist.get(z).getLordPhone());
						item.setPost(companylist.get(z).getLordPost());
						item.setTel(companylist.get(z).getLordTel());

						// Pinyin fields are filled only when the name has text.
						if (!StringUtil.isStringEmpty(companylist.get(z)
								.getLordName())) {
							item.setAbbr(PinyinUtils.getFirstSpell(companylist
									.get(z).getLordName()));
							item.setPinyin(PinyinUtils.getPingYin(companylist
									.get(z).getLordName()));
						}

						empManager.saveEmp1(item);
					}

					List<Group> groupList = companylist.get(z).getGroup();

					for (int i = 0; i < groupList.size(); i++) {
						Group group = groupList.get(i);
						group.setCompanyId(companylist.get(z).getId());
						List<Item> itemList = group.getItemList();
						for (int j = 0; j < itemList.size(); j++) {
							Item item1 = itemList.get(j);
							if (!StringUtil.isStringEmpty(item1.getName())) {
								item1.setAbbr(PinyinUtils
										.getFirstSpell(item1.getName()));
								item1.setPinyin(PinyinUtils
										.getPingYin(item1.getName()));
							}

							empManager.saveEmp1(item1);
						}
						// Each department is saved after its members.
						depManager.saveDep1(group);
					}
				}

				SqliteTools.dataBase.setTransactionSuccessful();
				SqliteTools.dataBase.endTransaction();
				SqliteTools.closeDatabase(null);
			}

		} else {
			Toast.makeText(this, "加载失败，网络没有数据", Toast.LENGTH_SHORT).show();
		}

		if (progressdialog != null) {
			progressdialog.cancel();
		}
		// Read again because the branch above may have set the company id for the first time.
		groupId = new Preferences(this).getCompanyId();
		// 所有员工信息
		initData();

		if (itemList.size() != 0) {
			// The first manager entry for groupId becomes the row that long press will not delete.
			messagerId = empManager.getManagerinfo(groupId).get(0).getId();
		} else {
			// No members at all: every local store is cleared, first-login is set to false, the
			// login screen is started by class name, and the process ends.
			messagerId = "0";

			commanager.clean();
			empManager.clean();
			depManager.clean();
			immanager.clean();
			imempmanager.clean();
			notivemanager.clean();
			helpManager.clean();
			new Preferences(this).setFirstLogin(false);

			Intent intentexit = new Intent();
			// the newer login screen: this program's own LoginActivity is left out (README)
			intentexit.setClassName(this, "com.talrivex.dongben.activity.main.LoginActivity");
			startActivity(intentexit);
			System.exit(0);
		}

		// A fresh adapter over the rebuilt groupList. Message 0 then stops any pull-to-refresh
		// indicator.
		adapter = new ContactExpandableListAdapter(this, groupList);
		expandableListView.setAdapter(adapter);

		handler.sendEmptyMessage(0);

	}

	private String token;

	String groupId;

	private PopAdapter popadapter;

	private CustomProgressDialog progressdialog;

	private String result;

	/**
	 * Handles the main-thread side of worker results. 0 stops refresh. 1 confirms a delete and
	 * rebinds the list. 2 rejects an empty name. 3 applies a rename, using groupname, which the
	 * worker set before sending, to Preferences, the company table and both labels. 4 shows the
	 * server's failure text carried in obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 结束刷新
			case 0:
				expandableListView.stopRefresh();
				break;

			case 1:
				Toast.makeText(MainActivity.this, "删除成功", 1000).show();
				adapter.setGroupList(groupList);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(MainActivity.this, "名称不能为空", 1000).show();
				break;
			case 3:

				if (progressdialog != null) {
					progressdialog.cancel();
				}

				Toast.makeText(MainActivity.this, "修改成功", 1000).show();

				new Preferences(MainActivity.this).setGroupName(groupname);
				commanager.updaCompanyName(groupname, groupId);
				text_groupname.setText(groupname);
				text_head.setText(groupname);

				break;
			case 4:
				if (progressdialog != null) {
					progressdialog.cancel();
				}

				String result = (String) msg.obj;
				Toast.makeText(MainActivity.this, result, 1000).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		final Intent intents;
		switch (v.getId()) {
		case R.id.select_back:
			finish();
			overridePendingTransition(R.anim.translate_to_right,
					R.anim.translate_to_right_hide);
			break;
		// 切换公司
		case R.id.txt_head:

			// The company popup is anchored under the title, shifted 1 pixel right, and closes on
			// an outside touch. The up arrow shows while it is open and the down arrow returns on
			// dismiss.
			text_head.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawtopup, null);
			comlist = commanager.getAllcom();

			View popview = getLayoutInflater().inflate(R.layout.popwindow, null);

			final PopupWindow mPopupWindow = new PopupWindow(popview,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// 设置背景，点击其他区域取消
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.transparent));
			mPopupWindow.setOutsideTouchable(true);
			// 设置动画
			mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			// 设置获取焦点，如果不设置，下面的listview无法;//显示数据
			mPopupWindow.update();
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {

					text_head.setCompoundDrawablesWithIntrinsicBounds(null,
							null, drawtopdowm, null);
				}
			});
			// 在应用的view上显示
			mPopupWindow
					.showAsDropDown(findViewById(R.id.txt_head), 1, // x
																	// 轴的偏移,正数右偏，负数左偏
							0);// y轴的偏移 ,正数下面，负数上面

			ListView poplistview = (ListView) popview
					.findViewById(R.id.popListview);

			popadapter.setList(comlist);
			poplistview.setAdapter(popadapter);

			poplistview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// groupId must be set before initData, which loads by it. The Preferences
					// writes must come before show(), which reads the new company's edit flag.
					text_head.setText(comlist.get(position).getName());
					groupId = comlist.get(position).getId();
					initData();
					messagerId = empManager.getManagerinfo(groupId).get(0)
							.getId();
					adapter.setGroupList(groupList);
					adapter.notifyDataSetChanged();

					new Preferences(MainActivity.this)
							.setGroupName(comlist.get(position).getName());
					new Preferences(MainActivity.this).setIsModify(comlist.get(
							position).getIsModify());
					new Preferences(MainActivity.this).setCompanyId(comlist
							.get(position).getId());

					text_groupname.setText(new Preferences(MainActivity.this)
							.getGroupName());
					show();
					
					popadapter.notifyDataSetChanged();
					mPopupWindow.dismiss();
				}
			});

			break;
		case R.id.mass:
			Intent intent = new Intent(this, MassActivity.class);
			startActivity(intent);

			break;

		case R.id.main_expandable_ation:
			// Expands or collapses every group according to the label's current text, then flips
			// the label.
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


		// 首次进入设置
		case R.id.no_contacts_image:
			// The setup screen is opened with "first" set to true.
			intents = new Intent(this, GrouActivity.class);
			intents.putExtra("first", true);
			startActivity(intents);

			break;

		case R.id.setrelatgroup:
			Intent intent1 = new Intent(this, GrouActivity.class);
			startActivity(intent1);
			break;

		case R.id.setrelatexecl:

			Intent intent11 = new Intent(this, ExcelActivity.class);
			startActivity(intent11);

			break;

		case R.id.setrelatgroupname:
			// Rename dialog. An empty trimmed name sends message 2. Otherwise the progress dialog
			// shows and a worker thread calls the server, ending with message 3 on success or 4 on
			// failure. The token and company id are re-read from Preferences when the dialog
			// opens.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View view = getLayoutInflater().inflate(R.layout.dialog_groupname,
					null);
			builder.setView(view);
			final AlertDialog al = builder.show();
			final EditText edit = (EditText) view
					.findViewById(R.id.dialog_etgroupname);

			edit.setText(new Preferences(this).getGroupName());
			edit.requestFocus();
			Button bt_ok = (Button) view.findViewById(R.id.dialog_group_ok);
			Button bt_not = (Button) view.findViewById(R.id.dialog_group_not);
			token = new Preferences(this).getToken();
			groupId = new Preferences(this).getCompanyId();

			bt_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if ("".equals(edit.getText().toString().trim())) {
						handler.sendEmptyMessage(2);
					} else {

						if (progressdialog != null) {
							progressdialog.show();
						}
						new Thread() {
							@Override
							public void run() {
								Msg msg = net.updateGroupsByToken(token, edit
										.getText().toString().trim(), groupId);
								Message mssage = new Message();
								if (msg.getSuccess()) {
									groupname = edit.getText().toString()
											.trim();
									mssage.what = 3;
								} else {
									mssage.obj = msg.getMsg();
									mssage.what = 4;
								}
								handler.sendMessage(mssage);
							}
						}.start();
						al.dismiss();
					}

				}
			});
			bt_not.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					al.dismiss();
				}
			});
			break;

		case R.id.setrelatinform:

			Intent intent111 = new Intent(this, ShareActivity.class);
			startActivity(intent111);
			break;

		case R.id.exchang_power:
			Intent intent1111 = new Intent(this, MagerPowerActivity.class);
			startActivity(intent1111);

			break;


		case R.id.set_help:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.setrelatalter:

			Intent intent11111 = new Intent(this, AboutUsActivity.class);
			startActivity(intent11111);
			break;

		case R.id.set_exit:

			// Logging out clears all seven local stores, sets first-login to false, starts the
			// login screen and ends the process.
			commanager.clean();
			empManager.clean();
			depManager.clean();
			immanager.clean();
			imempmanager.clean();
			notivemanager.clean();
			helpManager.clean();
			new Preferences(this).setFirstLogin(false);
			Intent intentexit = new Intent();
			// the newer login screen: this program's own LoginActivity is left out (README)
			intentexit.setClassName(this, "com.talrivex.dongben.activity.main.LoginActivity");
			startActivity(intentexit);
			System.exit(0);

			break;

		default:
			break;
		}

	}

	// 自动加载列表
	private void loadContactsInfo() {
		// The progress dialog shown here is cancelled in refresh.
		progressdialog.show();
		initThread();
		startThread();
	}

	// 搜索联系人
	private void filterContacts(String filterStr) {
		// Reloads all data first, so each query filters the full contact set and not the previous
		// result. A member is kept when StringUtil.isStrInString matches the query against any of
		// six fields: phone, name, post, department, abbreviation or pinyin. Groups without a
		// match are dropped, and kept groups hold only their matches. For example, if a single
		// member of one group matches, one group with one row is shown and the label reads "1人".
		initData();
		List<Group> groups = new ArrayList<Group>(); // 搜索结果
		itemList.clear();
		for (int i = 0; i < groupList.size(); i++) {
			Group group = groupList.get(i);
			List<Item> items = group.getItemList();
			if (items.size() != 0) {
				List<Item> itemed = new ArrayList<Item>();
				for (int j = 0; j < items.size(); j++) {
					Item item = items.get(j);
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
		count.setText(itemList.size() + "人");
		groupList = groups;
		adapter.updateListView(groups);
	}

	/**
	 * Exactly "false" hides the admin-only rows and their dividers. Any other value shows them,
	 * while long-press delete needs "true" ignoring case. The exit, help, about and account rows
	 * and view4 and view6 are never changed here.
	 */
	private void show() {

		if (new Preferences(this).getIsModify().equals("false")) {
			managerLayout.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			execlLayout.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
			exchangpowerlayout.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			grouplayout.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
		} else {
			managerLayout.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			execlLayout.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			exchangpowerlayout.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			grouplayout.setVisibility(View.VISIBLE);
			view5.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in init.
		unregisterReceiver(groupReceiver);
		super.onDestroy();
	}

	/**
	 * When "new.group.main" arrives, the company list is reloaded from the database into comlist
	 * and the popup adapter, so the switch popup lists any newly added company.
	 */
	public class GroupReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals("new.group.main")) {

				comlist = commanager.getAllcom();

				popadapter.setList(comlist);
			}

		}

	}

}

/*
 * Shows the company's contacts grouped by department in an expandable list with check boxes, lets
 * the user pick recipients, and texts each picked number an invitation built from the stored share
 * name. init binds the views, then initData loads departments and their employees into groupList
 * and itemList, which the adapter renders. Every selection change (a child tap, a group touch in
 * the adapter, the check-all controls, a finished send) ends in reFlashGridView, which rebuilds
 * smsList and relabels the check-all and send buttons. The search box swaps groupList between a
 * full reload and a filtered copy, and each new list must be handed to the adapter through
 * updateListView.
 */
package com.talrivex.dongben.activity.set.impl;

import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.adapter.ContactShareExpandableListAdapter;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发短信
 * 
 */
public class ShareListActivity extends ActivityImpl implements View.OnClickListener{
	private static final String TAG = "ShareListActivity";
	
	// 组列表及其下属数据列表信息
	private List<Item> itemList = new ArrayList<Item>();
	/**
	 * Replaced rather than mutated by initData and filterContacts, so the adapter keeps its old
	 * reference until updateListView passes the new one.
	 */
	private List<Group> groupList = new ArrayList<Group>();

	private EmpManager empManager; // Emp数据处理器
	private DepManager depManager; // Dep数据处理器
	private ContactShareExpandableListAdapter adapter;
	private ExpandableListView expandableListView;
	private Button send;
	private ImageView cancel;
	private CheckBox checkAll;
	private Button checkAllBtn;
	private TextView notice; // 数据库无数据时显示该控件
	private ImageView image_clear;
	private EditText search;
	private TextView action;
	/**
	 * Recipients derived from the check states by reFlashGridView; the send handler reads phone
	 * numbers from it.
	 */
	private List<Item> smsList = new ArrayList<Item>();
	
	@Override
	public void init() {
		Log.i(TAG, "init MassActivity");
		overridePendingTransition(R.anim.translate_to_left, R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_share_list);
		empManager = EmpManager.getInstance(this);
		depManager = DepManager.getInstance(this);
		// Views must be bound before initialise, because initData ends in reFlashGridView, which
		// writes to checkAllBtn and send.
		setUpViews(); // 初始化控件
		setUpListeners(); // 初始化监听器
		initialise();
	}

	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		// 初始化控件
		expandableListView = (ExpandableListView) findViewById(R.id.contact_share_listview);
		send = (Button) findViewById(R.id.sms_share);
		send.setOnClickListener(this);
		image_clear = (ImageView) findViewById(R.id.share_image_clear);
		cancel = (ImageView) findViewById(R.id.share_cancel);
		cancel.setOnClickListener(this);
		checkAll = (CheckBox) findViewById(R.id.share_check_all);
		checkAll.setOnClickListener(this);
		checkAllBtn = (Button) findViewById(R.id.share_check_all_btn);
		checkAllBtn.setOnClickListener(this);
		notice = (TextView) findViewById(R.id.no_contacts_share_notice);
		search = (EditText) findViewById(R.id.search_share_edit);
		image_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty trimmed query narrows the list and opens every remaining group so
				// matches are visible; clearing the box reloads the full list, hands it to the
				// adapter and collapses all groups.
				if(!"".equals(s.toString().trim())){
					filterContacts(s.toString().trim());
					image_clear.setVisibility(View.VISIBLE);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
	                    expandableListView.expandGroup(i);
	                }
				}else{
					// initData only replaces the activity's groupList, so the adapter must be
					// given the new list explicitly.
					initData();
					adapter.updateListView(groupList);
					adapter.notifyDataSetChanged();
					image_clear.setVisibility(View.GONE);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
	                    expandableListView.collapseGroup(i);
	                }
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		action = (TextView) findViewById(R.id.share_expandable_ation);
		// The label itself is the expand/collapse state that onClick reads back.
		action.setText("展开");
		action.setOnClickListener(this);
	}

	private void setUpListeners() {
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions index the activity's groupList, which matches what the adapter shows
				// as long as both were last set to the same list.
				Group group = groupList.get(groupPosition);
				List<Item> cs = group.getItemList();
				Item child = cs.get(childPosition);
				child.changeChecked(); // 更改checkBox状态
				adapter.notifyDataSetChanged();
				reFlashGridView();
				return false;
			}
		});
	}
	/**
	 * 页面初始化
	 */
	private void initialise() {
		initData(); // 初始化数据
		adapter = new ContactShareExpandableListAdapter(this, groupList);
		expandableListView.setAdapter(adapter);
	}
	/**
	 * Reloads from the managers: for the stored company id, each department group gets the
	 * employees whose department column equals its name, each item and its group are registered as
	 * observers of each other, and itemList collects every item. groupList is replaced by the
	 * returned groups and the selection is recomputed.
	 */
	private void initData() {
		itemList.clear();
		Preferences mPref = new Preferences(this);
		String company = mPref.getCompanyId();
		List<Group> groupListEmp = depManager.getAllDep(company);
		for (int i = 0; i < groupListEmp.size(); i++) {
			Group group = groupListEmp.get(i);
			String depName = group.getName();

			List<Item> soItem = empManager.getEmpByColumn("department",
					new String[] { depName, company });
			for (Item so : soItem) {
				so.addObserver(group);
				group.addObserver(so);
			}
			itemList.addAll(soItem);
			group.setItemList(soItem);
		}
		groupList = groupListEmp;
		reFlashGridView();
	}
	
	/**
	 * A checked group contributes all its items; otherwise only its checked items count. Example:
	 * groups of 3 and 2 items, the first checked and one item of the second checked, give smsList
	 * size 4 against itemList size 5, so the button reads 选择全部 and send shows 确定（4）. Public
	 * because the adapter calls it after group toggles and child binds.
	 */
	public void reFlashGridView() {
		smsList.clear();
		for(Group group:groupList){
			if(group.isChecked())
				for(Item item:group.getItemList()){
					smsList.add(item);
				}
			else
				for(Item item:group.getItemList()){
					if(item.isChecked()){
						smsList.add(item);
					}
				}
		}
		if(smsList.size() == itemList.size()){
			checkAllBtn.setText("取消全选");
		}else{
			checkAllBtn.setText("选择全部");
		}
		send.setText("确定（"+smsList.size()+"）");
	}
	/**
	 * clickListener
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_cancel:
			onBackPressed();
			break;
		case R.id.share_expandable_ation:
			// 展开 means the groups are collapsed now, so expand them all and flip the label.
			if(action.getText().toString().equals("展开")){
				for (int i = 0; i < adapter.getGroupCount(); i++) {
	                expandableListView.expandGroup(i);
	            }
				action.setText("收起");
				break;
			}else{
				for (int i = 0; i < adapter.getGroupCount(); i++) {
	                expandableListView.collapseGroup(i);
	            }
				action.setText("展开");
				break;
			}
		// No break: after syncing the check box to the button label, control falls into the
		// share_check_all case, which applies that state to every group.
		case R.id.share_check_all_btn:
			if(checkAllBtn.getText().toString().equals("选择全部")){
				checkAll.setChecked(true);
			}else{
				checkAll.setChecked(false);
			}
		case R.id.share_check_all:
			boolean isCheck = false;
			if(checkAll.isChecked()){
				isCheck = true;
			}
			// Each group is set to the inverse of the check box state and then passed to
			// changeChecked; the send handler resets groups with the same pair of calls.
			for (int i = 0; i < groupList.size(); i++) {
				Group group = groupList.get(i);
				group.setChecked(!isCheck);
				group.changeChecked();
			}
			adapter.notifyDataSetChanged();
			reFlashGridView();
			break;
		case R.id.sms_share:
			StringBuilder path = new StringBuilder();
			// An empty selection only shows a prompt; otherwise the send is posted to the handler
			// as message 1 and runs on a later pass of the main looper.
			if(smsList == null || smsList.size() == 0){
				Toast.makeText(ShareListActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
				break;
			}else{
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Starts from a fresh initData so successive queries never narrow an already filtered list;
	 * each group keeps only items whose phone, name, post, department, abbr or pinyin matches per
	 * StringUtil.isStrInString, groups with no match are dropped, and itemList is rebuilt from the
	 * kept items so select-all compares against the visible set.
	 */
	private void filterContacts(String filterStr){
		List<Group> groups = new ArrayList<Group>();
		//从全部数据中获取筛选数据
		initData();
		itemList.clear();
		for(int i=0;i<groupList.size();i++){
			Group group = groupList.get(i);
			List<Item> items = group.getItemList();
			if(items.size() != 0){
				List<Item> itemed = new ArrayList<Item>();
				for(int j=0;j<items.size();j++){
					Item item = items.get(j);
					if(StringUtil.isStrInString(item.getPhone(), filterStr) ||StringUtil.isStrInString(item.getName(), filterStr)
								|| StringUtil.isStrInString(item.getPost(), filterStr)||StringUtil.isStrInString(item.getDepartment(), filterStr)
								|| StringUtil.isStrInString(item.getAbbr(), filterStr)||StringUtil.isStrInString(item.getPinyin(), filterStr)){
					itemed.add(item);
					}
				}
				if(itemed != null && itemed.size() != 0){
					itemList.addAll(itemed);
					group.setItemList(itemed);
					groups.add(group);
				}
			}
		}
		groupList = groups;
		adapter.updateListView(groups);
	}
	
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				SmsManager manage = SmsManager.getDefault();
				Preferences mPref = new Preferences(ShareListActivity.this);
				String name = mPref.getShareName();
				String mass = "您的好友 "+name+" 分享了动本通讯录，下载地址:http://download.example";
				// divideMessage splits the text into SMS-sized parts; every part goes separately
				// to each selected phone, with no sent or delivery callbacks.
				ArrayList<String> divide = manage.divideMessage(mass); 
				for(int i = 0;i<smsList.size();i++){
					Item item = smsList.get(i);
					for(String sms:divide){
						manage.sendTextMessage(item.getPhone(), null,sms, null, null);
					}
				}
				// After sending, the check box and every group are reset with the
				// setChecked/changeChecked pairing of the check-all case, then the counts are
				// recomputed.
				checkAll.setChecked(false);
				for(int i=0;i<groupList.size();i++){
					Group sg = groupList.get(i);
					sg.setChecked(true);
					sg.changeChecked();
				}
				adapter.notifyDataSetChanged();
				reFlashGridView();
				Toast.makeText(ShareListActivity.this,
						"分享成功！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
	}
}

/*
 * Lets the user pick contacts from the company's departments and then opens the phone's SMS
 * composer addressed to all of them. On each resume, setUpViews binds widgets and listeners and
 * setUpListeners wires list taps and keyboard hiding. Then initialise loads the data through
 * initData and attaches a fresh adapter. initData fills groupList and itemList from DepManager and
 * EmpManager, and reFlashGridView derives smsList, the selection count and the select-all label
 * from those two lists. Typing in the search box runs filterContacts, which reloads everything and
 * then narrows both lists to matches; clearing the box reloads the full lists.
 */
package com.talrivex.dongben.activity.set.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.impl.ActivityImpl;
import com.talrivex.dongben.adapter.ContactMassExpandableListAdapter;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MassActivity extends ActivityImpl implements View.OnClickListener {

    private static final String TAG = "MassActivity";
	

    /**
     * 联系人数据列表
     */
	private List<Item> itemList = new ArrayList<Item>();
	
	/**
	 * 部门列表
	 */
	private List<Group> groupList = new ArrayList<Group>();
	
	/**
	 * Recipients, recomputed by reFlashGridView. Its size drives the send button's count and is
	 * compared with itemList to choose the select-all label.
	 */
	private List<Item> smsList = new ArrayList<Item>();
	
	/**
	 * 顶部全选框
	 */
	private CheckBox checkAll;
	/**
	 * Its text is also its state: reFlashGridView sets the label, and onClick reads it to decide
	 * whether to check or uncheck everything.
	 */
	private Button checkAllBtn;
	/**
	 * Shown only while the search box holds non-blank text. Tapping it empties the box, which
	 * triggers the reload branch of the text watcher.
	 */
	private ImageView clear;
	private ImageView cancel;
	
	/**
	 * 展开列表
	 */
	private ExpandableListView expandableListView;
	
	/**
	 * 适配器
	 */
	private ContactMassExpandableListAdapter adapter;

	/**
	 * 群发短信按钮
	 */
	private Button send;
	/**
	 * 搜索控件
	 */

	private EditText search;

	private TextView notice;

	/**
	 * Expands or collapses every group. The current label is the only record of which way the next
	 * tap goes.
	 */
	private TextView action;
	
	private EmpManager empManager;
	private DepManager depManager;
	
	

	@Override
	public void init() {
        Log.i(TAG, "init MassActivity");


		overridePendingTransition(R.anim.translate_to_left,R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_mass);
		this.empManager = EmpManager.getInstance(this);
		this.depManager = DepManager.getInstance(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so views are rebound and the data and adapter are rebuilt from the
		// managers each time the screen returns.
		setUpViews();
		setUpListeners();
		initialise();
		
	}
	
	private void setUpViews() {
		this.expandableListView = (ExpandableListView) findViewById(R.id.contact_mass_listview);
		send = (Button) findViewById(R.id.sms_mass);
		send.setOnClickListener(this);


		clear = (ImageView) findViewById(R.id.mass_image_clear);
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		checkAll = (CheckBox) findViewById(R.id.check_all);
		checkAll.setOnClickListener(this);
		checkAllBtn = (Button) findViewById(R.id.check_all_btn);
		checkAllBtn.setOnClickListener(this);

		/**
		 *通知或者在搜索未匹配的联系人时候
		 */
		notice = (TextView) findViewById(R.id.no_contacts_mass_notice);
		/**
		 * 搜索控件
		 */
		search = (EditText) findViewById(R.id.search_mass_edit);

		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				search.setText("");
			}
		});

		search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only input counts as empty. Non-empty text filters the list and
				// expands every remaining group so the matches are visible. Empty text restores
				// the full data and collapses all groups.
				if (!"".equals(s.toString().trim())) {
					filterContacts(s.toString().trim());
					clear.setVisibility(View.VISIBLE);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						expandableListView.expandGroup(i);
					}

				} else {
					initData();
					adapter.updateListView(groupList);
					adapter.notifyDataSetChanged();
					clear.setVisibility(View.GONE);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						expandableListView.collapseGroup(i);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		action = (TextView) findViewById(R.id.expandable_ation);
		action.setText("展开");
		action.setOnClickListener(this);


	}
	
private void setUpListeners() {
		
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition indexes groupList, which is the same list the adapter was last
				// given. While a filter is active, this resolves to the filtered group and its
				// narrowed item list.
				Item child = groupList.get(groupPosition).getItemList().get(childPosition);
				child.changeChecked();
				adapter.notifyDataSetChanged();
				reFlashGridView();
				return false;
			}
		});
		
		
		expandableListView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard when a touch starts on the list. Returning false lets
                // the list still scroll and handle the tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 隐藏输入法
                    InputMethodManager input = (InputMethodManager) MassActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.hideSoftInputFromWindow(MassActivity.this.getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
				return false;
			}
		});
	}
	

	private void initialise() {
		initData();
		adapter = new ContactMassExpandableListAdapter(this,groupList);
		expandableListView.setAdapter(adapter);
	}
	
	/**
	 * Looks up the departments for the stored company id, then loads each department's employees
	 * by matching the department column on the department name and company.
	 */
	private void initData() {
		itemList.clear();
		String company = new Preferences(this).getCompanyId();
		List<Group> groups = depManager.getAllDep(company);
		
		for(int i=0;i<groups.size();i++) {
			Group group = groups.get(i);
			String department = group.getName();
			
			String[] array = new String[]{department,company};
			List<Item> items = empManager.getEmpByColumn("department", array);
			for(Item it : items) {
				// Registers each item and its group as observers of one another, so each can be
				// notified of changes on the other side.
				it.addObserver(group);
				group.addObserver(it);
			}
			itemList.addAll(items);
			group.setItemList(items);
		}
		// groupList is replaced, not merged. itemList is cleared and refilled here, and
		// filterContacts clears it again to keep only the matches.
		this.groupList = groups;
		reFlashGridView();
	}
	
	/**
	 * A checked group contributes all of its items, while an unchecked one contributes only its
	 * checked items. Example: group A (3 items, checked) and group B (3 items, one checked) give
	 * smsList 4 against itemList 6, so the button reads 选择全部 and send shows 确定（4）. If all of B's
	 * items are checked too, 6 equals 6 and the button reads 取消全选.
	 */
	public void reFlashGridView() {
		smsList.clear();
		for(Group group : groupList) {
			if(group.isChecked()) {
				Iterator<Item> itr = group.getItemList().iterator();
				while(itr.hasNext()) {
					smsList.add(itr.next());
				}
			}else {
				Iterator<Item> itr = group.getItemList().iterator();
				while(itr.hasNext()) {
					Item item = itr.next();
					if(item.isChecked()) {
						smsList.add(item);
					}
				}
			}
		}
		
		if(smsList.size()==itemList.size()) {
			checkAllBtn.setText("取消全选");
		}else {
			checkAllBtn.setText("选择全部");
		}

		send.setText("确定（"+smsList.size()+"）");
	}
	
	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		boolean isCheck = false;
		switch (v.getId()) {

		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.expandable_ation:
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
		// There is no break here: after setting checkAll to match the button label, control falls
		// into the check_all case, so both widgets share one toggle path.
		case R.id.check_all_btn:
			if (checkAllBtn.getText().toString().equals("选择全部")) {
				checkAll.setChecked(true);
			} else {
				checkAll.setChecked(false);
			}
		case R.id.check_all:
			isCheck = false;
			if (checkAll.isChecked()) {
				isCheck = true;
			}
			// Each group is first set to the opposite of the target state, and then changeChecked
			// is called on it. What changeChecked does with that state is defined in Group.
			for (int i = 0; i < groupList.size(); i++) {
				Group group = groupList.get(i);
				group.setChecked(!isCheck);
				group.changeChecked();
			}

			adapter.notifyDataSetChanged();
			reFlashGridView();
			break;
		case R.id.sms_mass:

			// Phones are joined with commas and no trailing comma. For example, two recipients
			// give smsto:PHONE1,PHONE2, which ACTION_SENDTO passes to an SMS app as the address
			// list.
			StringBuilder mobile = new StringBuilder();
			if (smsList != null&&smsList.size() != 0) {
				for(int i=0;i<smsList.size();i++) {
					Item item = smsList.get(i);
					if(i==smsList.size()-1) {
						mobile.append(item.getPhone());
					}else {
						mobile.append(item.getPhone()+",");
					}
				}
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(Uri.parse("smsto:"+mobile.toString()));
				startActivity(sendIntent);
			} else {
				Toast.makeText(MassActivity.this, "请选择联系人", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}

	}
	

	/**
	 * 过滤联系人列表
	 * 
	 * @param filterStr
	 */
	private void filterContacts(String filterStr) {
		// initData first reloads the full lists, so every search starts from all contacts rather
		// than from the previous result. itemList is then emptied and refilled with matches only.
		// Example: a group with two matching items keeps just those two, and a group with no match
		// is dropped from groupList entirely.
		List<Group> groups = new ArrayList<Group>();
		initData();
		itemList.clear();
		for(int i=0;i<groupList.size();i++) {
			Group group = groupList.get(i);
			List<Item> items = group.getItemList();
			if (items.size() != 0) {
				List<Item> itemed = new ArrayList<Item>(); 
				for (int j = 0; j < items.size(); j++) {
					Item item = items.get(j);
					// A contact matches when the filter hits any of phone, name, post, department,
					// abbreviation or pinyin, as tested by StringUtil.isStrInString.
					if (StringUtil.isStrInString(item.getPhone(), filterStr)
							|| StringUtil.isStrInString(item.getName(), filterStr)
							|| StringUtil.isStrInString(item.getPost(), filterStr)
							|| StringUtil.isStrInString(item.getDepartment(), filterStr)
							|| StringUtil.isStrInString(item.getAbbr(), filterStr)
							|| StringUtil.isStrInString(item.getPinyin(), filterStr)) {
						itemed.add(item);
					}
				}
				if(itemed!=null&&itemed.size()!=0) {
					itemList.addAll(itemed);
					group.setItemList(itemed);
					groups.add(group);
				}
			}
		}
		groupList = groups;
		adapter.updateListView(groups);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
    }
}

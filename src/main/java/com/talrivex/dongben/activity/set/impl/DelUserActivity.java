/*
 * Screen for one department's employees, opened with the department name in the "groupname" intent
 * extra and sliding in from the right. Each time it returns to the foreground, onResume reloads
 * that department's employees for the current company into the shared list.
 */
package com.talrivex.dongben.activity.set.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public class DelUserActivity extends Activity {

	String departmentName;
	private EmpManager empManager;
	ImageView img_back;
	Item item;
	ListView listview;

	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.translate_to_left, R.anim.translate_to_left_hide);
		setContentView(R.layout.activity_delete_user);
		Intent intent = getIntent();
	    departmentName = intent.getStringExtra("groupname");
		empManager=new EmpManager(this);
		img_back = (ImageView) findViewById(R.id.back);
		listview = (ListView) findViewById(R.id.del_listview);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getAllItem();
	}

	List<Item> list=new ArrayList<Item>();
    private void getAllItem() {
    	// Matches the "department" column against the department name and the company id stored in
    	// preferences. The list is cleared before refilling, so repeated resumes never duplicate
    	// entries.
    	List<Item> items= empManager.getEmpByColumn("department", new String[]{departmentName, new Preferences(this).getCompanyId()});
    	list.clear();
    	list.addAll(items);
    	
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
	}

}

/*
 * Shows the fixed member type labels from Constants.CONTACT_MEMBER_TYPES as a single-choice list
 * and returns the tapped label to the caller. initData checks the entry equal to the label passed
 * in the intent. A tap stores that label in the result intent and finishes with RESULT_OK, while
 * the back button calls back() without setting a result here.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.TextImageAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:团队信息类型选择类
 */
public class SelectMemberInfoTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	//标题栏控件
	private TextView navLeft = null;
	private TextView navTitle = null;
	
	//分组列表控件
	private ListView lvGroupList = null;
	
	private List<Group> list = new ArrayList<Group>();
	
	/**
	 * Label passed by the caller; it stays "" when there are no extras, and becomes null if the
	 * extras lack the key, in which case no entry is checked.
	 */
	private String currentSelectedGroup = ""; //当前选择分组名称
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_select_group);
		navLeft = (TextView)findViewById(R.id.nav_img_back);
		navTitle = (TextView)findViewById(R.id.nav_txt_title);
		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
		lvGroupList = (ListView)findViewById(R.id.lv_groups_list);
	}
    
	@Override
	protected void initData() {
		navLeft.setOnClickListener(this);
		navTitle.setText("标签");
		
		Intent intent = getIntent();
		if(intent != null)
			if(intent.getExtras() != null) {
				currentSelectedGroup = intent.getExtras().getString("intent_bundle_key_selected_group");
			}
		
		// Rows are built in array order, so a list position maps directly to the same index in
		// CONTACT_MEMBER_TYPES.
		for(String str : Constants.CONTACT_MEMBER_TYPES) {
			Group group = new Group();
			if(str.equals(currentSelectedGroup)) {
				group.setName(str);
				group.setChecked(true);
			} else {
				group.setName(str);
				group.setChecked(false);
			}
			list.add(group);
		}
		
        TextImageAdapter adapter = new TextImageAdapter(this, list) ;
		
        lvGroupList.setAdapter(adapter);
        
        lvGroupList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break ;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// No header is added to this list, so position indexes the array directly; the label goes
		// back under intent_bundle_key_select_phone_type, the same key SelectPhoneTypeActivity
		// uses.
		intent.putExtra("intent_bundle_key_select_phone_type",
				Constants.CONTACT_MEMBER_TYPES[position].toString());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}

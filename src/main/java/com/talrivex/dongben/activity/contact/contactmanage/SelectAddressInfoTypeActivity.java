/*
 * Lists the address labels from Constants.CONTACT_ADDRESS_TYPES with the caller's current label
 * checked, and returns the tapped label as the result. initData builds one Group per label in
 * array order, so a list position in onItemClick indexes the same array.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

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

public class SelectAddressInfoTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView navLeft = null;
	private TextView navTitle = null;
	private ListView lvGroupList = null;
	private List<Group> list = new ArrayList<Group>();
	private String currentSelectedGroup = ""; // 当前已选择好的地址标签

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_select_group);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		lvGroupList = (ListView) findViewById(R.id.lv_groups_list);
	}

	@Override
	protected void initData() {
		navLeft.setOnClickListener(this);
		navTitle.setText("标签");

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// Without this extra, getString gives null, no label equals it, and no row is checked.
			currentSelectedGroup = intent.getExtras().getString("intent_bundle_key_selected_group");
		}

		for (String str : Constants.CONTACT_ADDRESS_TYPES) {
			Group group = new Group();
			if (str.equals(currentSelectedGroup)) {
				group.setName(str);
				group.setChecked(true);
			} else {
				group.setName(str);
				group.setChecked(false);
			}
			list.add(group);
		}

		TextImageAdapter adapter = new TextImageAdapter(this, list);
		lvGroupList.setAdapter(adapter);
		lvGroupList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_img_back:
				back();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Sent back under the phone-type key with RESULT_OK; the back button sets no result here.
		intent.putExtra("intent_bundle_key_select_phone_type", Constants.CONTACT_ADDRESS_TYPES[position].toString());
		setResult(RESULT_OK, intent);
		finish();
	}

}

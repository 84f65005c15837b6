/*
 * Lists the Wi-Fi names passed in the "binding_wifi_list" extra, reusing the group-selection
 * layout with a TextImageAdapter. initView finds the views, and initData, which uses them, fills
 * the list, wrapping each name in an unchecked Group.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.TextImageAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiBindListActivity extends BaseActivity implements View.OnClickListener{
	private TextView navLeft=null;
	private TextView navTitle=null;
	private ListView lvGroupList=null;
	private List<Group> list = new ArrayList<Group>();
	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_select_group);
		navLeft=(TextView)findViewById(R.id.nav_img_back);
		navTitle=(TextView)findViewById(R.id.nav_txt_title);
		lvGroupList=(ListView)findViewById(R.id.lv_groups_list);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)lvGroupList.getLayoutParams();
		// Adds a 20 dp top margin, converted to pixels for this screen.
		params.topMargin=DensityUtil.dip2px(this, 20);
	}

	@Override
	protected void initData() {
		navLeft.setOnClickListener(this);
		navTitle.setText("WiFi绑定");
		Intent intent=getIntent();
		// Without extras the list stays empty and no adapter is set.
		if(intent!=null&&intent.getExtras()!=null){
			Bundle bundle=intent.getExtras();
        	ArrayList<String> list1=bundle.getStringArrayList("binding_wifi_list");
        	
        	for(String wifi:list1){
        		Group g=new Group();
            	g.setName(wifi);
            	g.setChecked(false);
            	list.add(g);
        	}
        	
        	TextImageAdapter adapter=new TextImageAdapter(this, list);
    		lvGroupList.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nav_img_back:
				// The back arrow leaves through the base class's back().
				this.back();
				break;
		}
	}

}

/*
 * Loads the user's collected card templates into a grid and returns the tapped one to the caller.
 * initData starts load id 1000; loadData fetches the list from the server with the stored token,
 * and refresh builds the grid adapter from it. A tap puts the chosen template in the result intent
 * under name_card_template_info with RESULT_OK and closes the screen.
 */
package com.talrivex.dongben.activity.scan;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.CardMallGridAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.NameCardManager;
import com.talrivex.dongben.entity.CardMallTemplate;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

/**
 * 选择名片
 */
public class SelectTemplateActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private GridView mGvMall = null;
	private List<CardMallTemplate> mTemplateList = null;
	private CardMallGridAdapter mTemplateAdapter = null;

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_card_more);

		TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
		TextView nav_txt_title = (TextView) findViewById(R.id.nav_txt_title);
		TextView nav_img_finish = (TextView) findViewById(R.id.nav_img_finish);
		nav_txt_title.setText("名片模版");
		nav_img_back.setOnClickListener(this);
		mGvMall = (GridView) findViewById(R.id.fragment_card_more_grid);
		mGvMall.setOnItemClickListener(this);
		
	}

	@Override
	protected void initData() {
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int subThreadId, Object object) {
		Msg data = null;
		switch (subThreadId) {
		case 1000:
			Msg msg = new Msg();
			data = NameCardManager.getMyCollectTemplate(new Preferences(this).getToken());
			break;

		default:
			break;
		}
		return data;
	}

	@Override
	public void refresh(int subThreadId, Object object) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.onlyEndLoadAnimation();
		}
		Msg data = (Msg) object;
		switch (subThreadId) {
		case 1000:// 获取该用户的模板列表
			// The grid is filled only when the call succeeds with data; otherwise it keeps no
			// adapter and there is nothing to tap.
			if (data.isSuccess() && data.getData() != null) {
				mTemplateList = (List<CardMallTemplate>) data.getData();
				mTemplateAdapter = new CardMallGridAdapter(this,
						mTemplateList);
				mGvMall.setAdapter(mTemplateAdapter);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes mTemplateList directly, because the adapter was built from this same
		// list.
		CardMallTemplate itemData = mTemplateList.get(position);
		
		Intent intent = new Intent();
		
		intent.putExtra("name_card_template_info",
				itemData);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}

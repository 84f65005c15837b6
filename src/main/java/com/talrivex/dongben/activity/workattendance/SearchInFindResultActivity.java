/*
 * Searches the attendance result rows already loaded by WorkAttendFindResultActivity and opens the
 * day statistics for a chosen row. Each text change from the custom search view calls
 * runLoadThread with message 999. loadData then filters the shared rows on columns 1 and 2, and
 * refresh passes the matches to displayData, which refills one reused list behind one adapter. The
 * book id and date range from the launching intent play no part in matching; they are only
 * forwarded with the picked row.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.WorkAttendFindResultAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.CustomSearchView;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看考勤查询结果列表的查询界面
 * 
 * @功能描述 1.可以搜索查询考勤结果列表查找记录
 * 
 */
public class SearchInFindResultActivity extends BaseActivity implements
View.OnClickListener, AdapterView.OnItemClickListener,
CustomSearchView.ICustomSearchListener{

	private WorkAttendFindResultAdapter adapter;

	private ListView lvContactList = null;
	private CustomSearchView mSearchView = null;

	/**
	 * Points at WorkAttendFindResultActivity.mDataList itself, not a copy, so searches see that
	 * list as it stands. Each row needs at least six columns, because indexes 1, 2 and 5 are read.
	 */
	private List <String []> tempMembers = null;
	/**
	 * Created on first display and then cleared and refilled in place, so the adapter keeps
	 * holding the same list object.
	 */
	private List <String []> searchResultList = null;

	private String findDateStart = "";
	private String findDateEnd = "";
	private String bookId = "";
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_in_find_result);
		lvContactList = (ListView) findViewById(R.id.lv_search_result);
		lvContactList.setOnItemClickListener(this);

		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);

		mSearchView = (CustomSearchView) findViewById(R.id.custom_speech_view);
		mSearchView.setCustomSearchListener(this);
		
		EditText etSearch = (EditText) mSearchView.findViewById(R.id.search_edit);
		etSearch.setTextColor(getResources().getColor(R.color.skin_font_color_1_white));
		etSearch.setBackgroundResource(R.drawable.shape_radius_light_white_rect);
		mSearchView.findViewById(R.id.rl_main_search_layout).setBackgroundColor(Color.TRANSPARENT);
		TextView search_logo_speech = (TextView) mSearchView.findViewById(R.id.search_logo);
		search_logo_speech.setTextColor(getResources().getColor(R.color.skin_font_color_search_white));
	}

	@Override
	protected void initData() {
		tempMembers = WorkAttendFindResultActivity.mDataList;
		// A missing shared list becomes an empty one, so every search then yields no rows.
		if(tempMembers == null) tempMembers = new ArrayList <String []>();
		
		Intent intent = getIntent();
		if(intent != null) {
			bookId = intent.getStringExtra("book_id");
			findDateStart = intent.getStringExtra("start_date");
			findDateEnd = intent.getStringExtra("end_date");
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg data = null;

		switch (messageId) {
		// Message 999 is the only one handled; any other id returns null.
		case 999:
			data = new Msg();
			if (params != null) {
				String text = (String) params;
				// Empty text is reported as failure, which refresh turns into an empty list rather
				// than showing every row.
				if (!text.equals("")) {
					data.setSuccess(true);
					List <String []> finalItem = new ArrayList <String []>();
					finalItem.clear();
					int count = tempMembers.size();
					for (int j = 0; j < count; j++) {
						String[] item = tempMembers.get(j);
						// A row matches when StringUtil.isStrInString finds the text in column 1
						// or column 2.
						if (StringUtil.isStrInString(item[1], text) || StringUtil.isStrInString(item[2], text)) {
							finalItem.add(item);
						}
					}
					data.setData(finalItem);
				} else {
					data.setSuccess(false);
				}
			} else {
				data.setSuccess(false);
			}
			break;
		}
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;

		switch (messageId) {
		case 999:
			if (!msg.isSuccess()) {
				displayData(null);
			} else {
				displayData((List <String []>) msg.getData());
			}
			break;
		}
	}

	private void displayData(List <String []> list) {
		if (searchResultList == null) {
			searchResultList = new ArrayList <String []>();
		} else {
			searchResultList.clear();
		}

		if (list != null) {
			searchResultList.addAll(list);
		}

		// The adapter is built and attached once; later calls only hand it the refilled list and
		// notify it of the change.
		if (adapter == null) {
			adapter = new WorkAttendFindResultAdapter(this);
			adapter.setData(searchResultList);
			lvContactList.setAdapter(adapter);
		} else {
			adapter.setData(searchResultList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item id is used as the index into searchResultList, and the range check
		// ignores any id outside the current matches.
		int index = (int)id;
		if(index >= 0 && index < searchResultList.size()) {
			String [] member = searchResultList.get(index);
			Intent intent = new Intent(this, WorkAttendDaysStatisticActivity.class);
			// Forwards column 1, the book id, column 5 and the query date range, in that order, to
			// the statistics screen.
			String [] data = new String[] {member[1], bookId, member[5], findDateStart, findDateEnd};
			intent.putExtra("data_info", data);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_cancel:
			back();
			break;
		}
	}

	@Override
	public void onTextChanged(String text) {
		// Each text change reported here starts a new filter pass over the full row list.
		runLoadThread(999, text);
	}

}

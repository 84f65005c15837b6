/*
 * Lists every book that BookManager returns, ticks the one whose id came in the selected_book_id
 * extra, and returns the tapped book to the caller. initData starts the load with message 1012
 * behind a loading dialog. loadData fetches and marks the books, and refresh stops the animation
 * and binds them to the inner adapter. The adapter draws a name, a tick and a divider for each
 * row.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/** 选择通讯录 */
public class SelectBookActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView navLeft = null;
	private TextView navTitle = null;
	private ListView lvBookList = null;

	private List<Book> tempGroups = new ArrayList<Book>();
	private Preferences pre = null;

	private TextImageAdapter mAdapter = null;
	/**
	 * Id of the book to tick; it is null when the extra is absent, and then no row is ticked.
	 */
	private String currentSelectedId = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_select_book);
		navLeft = (TextView) findViewById(R.id.nav_img_back);
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		lvBookList = (ListView) findViewById(R.id.lv_book_list);
	}

	@Override
	protected void initData() {
		navLeft.setOnClickListener(this);

		pre = new Preferences(this);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();

			// title_name sets the header text, so the caller decides the screen's title.
			currentSelectedId = bundle.getString("selected_book_id");// 当前选定的通讯录

			String title = bundle.getString("title_name");
			navTitle.setText(title);
		}

		lvBookList.setOnItemClickListener(this);
		mDialog.startLoad();
		// 加载通讯录列表
		runLoadThread(1012, null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		}
	}

	/** 加载通讯录 */
	@Override
	protected Object loadData(int messageId, Object params) {
		Object data = null;
		Msg msg = new Msg();

		switch (messageId) {
		case 1012:

			tempGroups.clear();
			// 从数据库获取最新的通讯录数据
			tempGroups = BookManager.getInstance(this).getAllBook();

			for (int i = tempGroups.size() - 1; i >= 0; i--) {
				Book group = tempGroups.get(i);
				// Every book whose id equals the selected id is ticked; the other books are left
				// as loaded.
				if (currentSelectedId != null) {
					if (group.getId().equals(currentSelectedId)) {
						group.setChecked(true);
					}
				}
			}

			msg.setSuccess(true);
			msg.setMsg("加载完成");

			data = msg;
			break;
		}
		return data;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1012:

			mDialog.onlyEndLoadAnimation();

			// The adapter is built once; later loads swap in the new list and redraw.
			if (mAdapter == null) {
				mAdapter = new TextImageAdapter(SelectBookActivity.this, tempGroups);
				lvBookList.setAdapter(mAdapter);
			} else {
				mAdapter.setData(tempGroups);
				mAdapter.notifyDataSetChanged();
			}

			break;
		}
	}

	/**
	 * 通讯录列表适配器
	 */
	private class TextImageAdapter extends BaseAdapter {

		private List<Book> list;
		private Context context;

		public TextImageAdapter(Context context, List<Book> list) {
			this.list = list;
			this.context = context;
		}

		/**
		 * Only swaps the reference; the caller must then call notifyDataSetChanged, as refresh
		 * does.
		 */
		public void setData(List<Book> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, and onItemClick relies on this to index tempGroups.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a row is inflated only when none is offered, and its views are
			// kept in a Holder tag so later binds skip the lookups.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.custom_text_image, null);
				holder = new Holder();
				holder.tvText = (TextView) convertView.findViewById(R.id.custom_ti_left_text);
				holder.ivSelected = (ImageView) convertView.findViewById(R.id.custom_ti_right_image);
				holder.view_divider_list_item = convertView.findViewById(R.id.view_divider_list_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Book item = list.get(position);
			holder.tvText.setText(item.getName());
			// INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not a
			// row is ticked.
			if (item.isChecked()) {
				holder.ivSelected.setVisibility(View.VISIBLE);
			} else {
				holder.ivSelected.setVisibility(View.INVISIBLE);
			}
			// position为最后一个的时候item底部的分割线要隐藏
			if (position == getCount() - 1) {
				holder.view_divider_list_item.setVisibility(View.INVISIBLE);
			} else {
				holder.view_divider_list_item.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class Holder {
			private TextView tvText;
			private ImageView ivSelected;
			private View view_divider_list_item;
		}
	}

	/** 点击item返回选中的通讯录 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The id is the row's position, and the bounds check drops any id outside the current
		// list. The chosen Book goes back under the select-group key with RESULT_OK.
		int index = (int) id;
		if (index >= 0 && index < tempGroups.size()) {
			Intent intent = new Intent();
			intent.putExtra("intent_bundle_key_select_group", tempGroups.get(index));
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}

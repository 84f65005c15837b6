/*
 * Shows every local book in a drag-sortable grid and keeps it in step with changes made elsewhere.
 * Message 999 loads all books, and refresh swaps them into mBookList and the adapter. Any of the
 * four registered broadcasts repeats that load. Ending a drag runs message 1000, which writes the
 * new order numbers in one transaction. Selecting a book copies its fields into Preferences and
 * broadcasts a selection that this screen also listens for, before it goes back.
 */
package com.talrivex.dongben.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ContactBookListAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.GridView.DragGridView;
import com.talrivex.dongben.component.GridView.DragGridViewForScrollView;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 名单列表：本地的所有名单，点选即切换为当前名单，点管理员一栏进入名单管理，长按拖动排序，"+"创建名单
 */
public class ContactBookListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ContactBookListAdapter.IBookListAdapter, DragGridView.IDragGridViewListener {

	private DragGridViewForScrollView xdlgv_book_list = null;
	private ContactBookListAdapter mAdapter = null;
	/**
	 * This list holds the order shown in the grid. Click and manage positions index into it
	 * directly.
	 */
	private List<Book> mBookList = new ArrayList<Book>();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are ignored: each of the four actions simply reloads every
			// book.
			runLoadThread(999, null);
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_book_list);
		TextView txt_title = (TextView) findViewById(R.id.nav_txt_title);
		txt_title.setText("企业名单");
		findViewById(R.id.nav_img_back).setOnClickListener(this);
		findViewById(R.id.iv_add_book).setOnClickListener(this);

		xdlgv_book_list = (DragGridViewForScrollView) findViewById(R.id.xdlgv_book_list);
		mAdapter = new ContactBookListAdapter(this, this);
		xdlgv_book_list.setAdapter(mAdapter);
		xdlgv_book_list.setOnItemClickListener(this);
		xdlgv_book_list.setDragListener(this);

		IntentFilter filter = new IntentFilter("intent_filter_string_edit_book");
		filter.addAction("intent_filter_string_delete_or_exit_book");
		filter.addAction("intent_filter_string_after_create_book_by_take_photo");
		filter.addAction("intent_filter_string_after_select_book");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void initData() {
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		switch (messageId) {
		case 999:
			return BookManager.getInstance(this).getAllBook();
		case 1000:
			// 名单按ordernum降序显示，拖动后从首项起依次给出递减的序号
			final List<Book> books = new ArrayList<Book>(mBookList);
			// All order updates run in one transaction, so the order numbers are written together.
			SqliteTools.getInstance(this).execTransaction(new SqliteTools.ITransactionListener() {
				@Override
				public Object execSQL(SQLiteDatabase db) {
					BookManager bookManager = BookManager.getInstance(ContactBookListActivity.this);
					for (int i = 0; i < books.size(); i++) {
						// Order numbers run from the list size down to 1. For example, with three
						// books the first gets 3, the second 2 and the last 1.
						db.execSQL(bookManager.getSqlForUpdateOrderNum(books.get(i).getId(), books.size() - i));
					}
					return null;
				}
			});
			// Message 1000 returns null, and refresh acts only on 999, so saving the order
			// triggers no reload.
			break;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		if (messageId == 999) {
			mBookList = (List<Book>) params;
			// The adapter receives the same list object that clicks index into, so the two stay
			// aligned.
			mAdapter.setData(mBookList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Book book = mBookList.get(position);
		Preferences pre = new Preferences(this);
		pre.setBookId(book.getId());
		pre.setBookName(book.getName());
		pre.setBookState(book.getIsState());
		pre.setIsmodify(book.getIsModify());
		pre.setBookImageUrl(book.getImgUrl());
		pre.setBookIsSystem(book.isSystemCreate());
		// This action is also in this screen's own filter, so it starts a reload just before
		// back() leaves.
		sendBroadcast(new Intent("intent_filter_string_after_select_book"));
		back();
	}

	@Override
	public void editBookName(int position) {
		// Editing a name opens the same management screen as the admin row.
		manageBook(position);
	}

	@Override
	public void manageBook(int position) {
		Intent intent = new Intent(this, ManageBookActivity.class);
		intent.putExtra("book_info", mBookList.get(position));
		startActivity(intent);
	}

	@Override
	public void endDrag() {
		runLoadThread(1000, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.iv_add_book:
			startActivity(new Intent(this, CreateBookTypeActivity.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}

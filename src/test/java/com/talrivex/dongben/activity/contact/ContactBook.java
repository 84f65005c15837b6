package com.talrivex.dongben.activity.contact;

import android.content.Context;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubserver.Server;
import stubserver.State;

/**
 * A book on the server for the contact tests: a new account logged in as its manager, a default group holding the
 * manager and one colleague, and a second group with another colleague; sync() fetches it as the app's start does.
 */
class ContactBook {
	final Server server = AppSupport.server();
	final State st = server.state;
	final Context context = RuntimeEnvironment.getApplication();
	final String phone = AppSupport.newPhone();
	final State.User me = AppSupport.login(phone);
	final State.Book book;
	final State.Group defaultGroup, dev;
	final State.Contact self, colleague, developer;

	ContactBook() {
		synchronized (st) {
			book = st.addBook("星河科技", me);
			defaultGroup = st.addGroup(book, "未分组");
			defaultGroup.isSystem = true;
			dev = st.addGroup(book, "研发部");
			self = st.addContact(defaultGroup, "张三", phone);
			colleague = st.addContact(defaultGroup, "李四", AppSupport.newPhone());
			developer = st.addContact(dev, "王五", AppSupport.newPhone());
		}
	}

	/** What LoadDataActivity (the book list) and then MainTabActivity (deletions, each book's pages) fetch. */
	ContactBook sync() {
		Preferences pre = new Preferences(context);
		Msg msg = BookInfoManager.get_book_list_by_token(pre.getToken());
		ChaYiDataControl.dealChaYiData(context, (ObjectEntity) msg.getData());
		List<Book> books = BookManager.getInstance(context).getAllBook();
		for (Book book : books) {
			book.setModifyTime(pre.getTimesPanOnSingleBook(book.getId()));
		}
		if (BookInfoManager.get_deleted_book_group_contact_ids(context, pre.getToken(), books).isSuccess()) {
			ChaYiDataControl.dealChaYiDataOnAllBook(context);
		}
		return this;
	}
}

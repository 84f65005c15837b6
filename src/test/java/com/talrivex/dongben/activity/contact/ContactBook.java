package com.talrivex.dongben.activity.contact;

import android.content.Context;

import com.talrivex.dongben.AppSupport;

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
		NewBook.sync(context);
		return this;
	}
}

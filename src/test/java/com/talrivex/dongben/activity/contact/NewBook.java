package com.talrivex.dongben.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.activity.contact.contactmanage.DealImportAndAddContactTool;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubserver.Server;
import stubserver.State;

/**
 * A new account logged in that made a book through the app's own create path (as CreateBookByAddContact does),
 * which is now the current book; people are "name phone group" (group may be left out).
 */
class NewBook {
	final Server server = AppSupport.server();
	final Context context = RuntimeEnvironment.getApplication();
	final String phone = AppSupport.newPhone();
	final State.User me = AppSupport.login(phone);
	final Preferences pre = new Preferences(context);
	final State.Book book;

	NewBook(String title, String... people) {
		book = create(title, people);
	}

	/** Another book of the same account, made the same way; it becomes the current one. */
	State.Book create(String title, String... people) {
		Book book = new Book();
		book.setId("0");
		book.setName(title);
		book.setLordName("张经理");
		List<Member> list = new ArrayList<Member>();
		for (String person : people) {
			String[] parts = (person + " ").split(" ");
			Member member = new Member();
			member.setName(parts[0]);
			member.setPhone(parts[1]);
			member.setGroupName(parts.length > 2 ? parts[2] : "");
			list.add(member);
		}
		Msg msg = DealImportAndAddContactTool.excuteCreateBookByImport(context, book, list, false, "");
		if (!msg.isSuccess()) {
			throw new AssertionError(msg.getMsg());
		}
		return server.state.books.get(pre.getBookId());
	}

	/** What the start fetches: the book list, then the deletions and each book's changed groups and contacts. */
	static void sync(Context context) {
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
	}

	/** Every view of a tree, depth first. */
	static List<View> views(View root) {
		List<View> list = new ArrayList<View>();
		list.add(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			list.addAll(views(((ViewGroup) root).getChildAt(i)));
		}
		return list;
	}

	/** The book's live contact of a phone on the server. */
	State.Contact contact(String mobile) {
		synchronized (server.state) {
			for (State.Contact contact : server.state.contactsOf(book.id)) {
				if (contact.live() && contact.mobile.equals(mobile)) {
					return contact;
				}
			}
		}
		return null;
	}
}

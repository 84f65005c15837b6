package com.talrivex.dongben.activity.contact;

import android.content.Context;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.activity.contact.contactmanage.DealImportAndAddContactTool;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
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

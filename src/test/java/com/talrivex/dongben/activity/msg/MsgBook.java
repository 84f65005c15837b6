/*
 * Builds one book on the stub server for the message tests and switches which member is logged in
 * on the device. The constructor logs the reader in, then the sender, adds the book, group and
 * three contacts under a lock on the shared state, and ends logged in as the sender. loginAs
 * mirrors that server book into the local database, so the app's screens find it.
 */
package com.talrivex.dongben.activity.msg;

import android.content.Context;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.ObjectEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubserver.Server;
import stubserver.State;

/**
 * A book on the server for the message and reminder tests, in one group: the sender (logged in), a reader with
 * an account of his own, and a guest who never registered. loginAs logs one in on this device and stores the
 * book in his database through the app's sync (ChaYiDataControl).
 */
public class MsgBook {
	public final Server server = AppSupport.server();
	public final State st = server.state;
	public final Context context = RuntimeEnvironment.getApplication();
	public final String senderPhone = AppSupport.newPhone(), readerPhone = AppSupport.newPhone();
	public final State.User sender, reader;
	public final State.Book book;
	public final State.Group group;
	public final State.Contact senderContact, readerContact, guestContact;

	public MsgBook() {
		// Both log in before the contacts are added, so each has a server user; the sender logs in
		// last.
		reader = AppSupport.login(readerPhone);
		sender = AppSupport.login(senderPhone);
		// Locks the shared server state so the book, group and three contacts are added together.
		synchronized (st) {
			book = st.addBook("星河科技", sender);
			group = st.addGroup(book, "研发部");
			senderContact = st.addContact(group, "张三", senderPhone);
			readerContact = st.addContact(group, "李四", readerPhone);
			guestContact = st.addContact(group, "王五", AppSupport.newPhone());
		}
		loginAs(senderPhone);
	}

	public void loginAs(String phone) {
		AppSupport.login(phone);
		Book local = new Book();
		local.setId(book.id);
		local.setName(book.title);
		// Only the sender's local copy is marked modifiable. Each member's activation comes from
		// st.active for that contact.
		local.setIsModify(String.valueOf(phone.equals(senderPhone)));
		local.setIsState("true");
		local.setDeleted("1");
		Group localGroup = new Group();
		localGroup.setId(group.id);
		localGroup.setName(group.title);
		localGroup.setBookId(book.id);
		localGroup.setDeleted("1");
		List<Member> members = new ArrayList<Member>();
		for (State.Contact contact : new State.Contact[] { senderContact, readerContact, guestContact }) {
			Member member = new Member();
			member.setId(contact.userId);
			member.setRelationId(contact.id);
			member.setName(contact.title);
			member.setPhone(contact.mobile);
			member.setBookId(book.id);
			member.setGroupId(group.id);
			member.setIsActivating(String.valueOf(st.active(contact)));
			member.setDeleted("1");
			members.add(member);
		}
		// All three lists go into one entity, so one dealChaYiData call stores the book, group and
		// members together.
		ObjectEntity entity = new ObjectEntity();
		entity.setBookList(Collections.singletonList(local));
		entity.setGroupList(Collections.singletonList(localGroup));
		entity.setMemberList(members);
		ChaYiDataControl.dealChaYiData(context, entity);
	}
}

/*
 * Checks that syncing mirrors the server's books, groups and contacts into the local database and
 * preferences. It runs three syncs, each after the server state is changed under its lock: a first
 * fetch, a second after a delete, a group rename, an addition and a book rename, and a third after
 * the whole book is deleted.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.AppRunner;
import stubserver.State;

@RunWith(AppRunner.class)
public class ContactSyncTest {

	/**
	 * Each member becomes "name/group" and the list is sorted, so the check does not depend on the
	 * order rows come back in.
	 */
	private static List<String> names(List<Member> members) {
		List<String> names = new ArrayList<String>();
		for (Member member : members) {
			names.add(member.getName() + "/" + member.getGroupName());
		}
		Collections.sort(names);
		return names;
	}

	/** B1: a new login brings the server's book, groups and contacts; a second sync brings changes and deletions. */
	@Test
	public void b1SyncBringsTheBookAndLaterChanges() {
		ContactBook b = new ContactBook();
		synchronized (b.st) {
			b.book.attendanceStatus = "1";
		}
		b.sync();
		Preferences pre = new Preferences(b.context);
		assertEquals(b.book.id, pre.getBookId());
		// The account manages the book here, and the flag reads "true", whereas after a hand-over
		// it reads "false".
		assertEquals("true", pre.getIsmodify());
		Book local = BookManager.getInstance(b.context).getBookById(b.book.id);
		assertEquals("星河科技", local.getName());
		assertEquals("1", local.getWorkAttendStatus());
		// The company count is the number of contacts in ContactBook: three.
		assertEquals("3", local.getCompanynum());
		assertEquals("true", local.getIsState());
		MemberManager members = MemberManager.getInstance(b.context);
		assertEquals("[张三/未分组, 李四/未分组, 王五/研发部]", names(members.getMemberList(b.book.id)).toString());

		State.Contact added;
		synchronized (b.st) {
			b.st.delete(b.colleague);
			b.dev.title = "技术部";
			// The rename is followed by touch, and the second sync then shows the group as 技术部.
			b.st.touch(b.dev);
			added = b.st.addContact(b.dev, "赵六", "13800000001");
			b.book.title = "星河科技集团";
		}
		b.sync();
		assertEquals("[张三/未分组, 王五/技术部, 赵六/技术部]", names(members.getMemberList(b.book.id)).toString());
		// Index 1 in the development group is the new contact, after 王五.
		assertEquals(added.id, members.getMemberList(b.dev.id, b.book.id).get(1).getRelationId());
		assertEquals("星河科技集团", BookManager.getInstance(b.context).getBookById(b.book.id).getName());

		synchronized (b.st) {
			b.st.delete(b.book);
		}
		b.sync();
		// Deleting the book on the server removes the local book and its groups and sets the
		// current book id to the empty string.
		assertNull(BookManager.getInstance(b.context).getBookById(b.book.id));
		assertEquals(0, GroupManager.getInstance(b.context).getGroup(b.book.id).size());
		assertEquals("", pre.getBookId());
	}
}

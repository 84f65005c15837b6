/*
 * Tests the group management screen against the stub server. The screen's list rows are read as
 * group names, and server groups are looked up by title. ContactBook's fields, as used here, name
 * a book, its groups dev and defaultGroup, its contacts, and the server state st. b.sync() runs
 * after each server change and before the screen opens. Groups are added, renamed and deleted
 * through the list's dialogs, and the results are compared across the list, the server state,
 * GroupManager and MemberManager.
 */
package com.talrivex.dongben.activity.contact;

import static com.talrivex.dongben.AppSupport.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.GroupManageActivity;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Group;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.State;

@RunWith(AppRunner.class)
public class GroupManageTest {

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Names come from the adapter's items, so rows without built views still count. With no
		// adapter the list is empty, which lets waitUntil poll before the first load.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(((Group) list.getAdapter().getItem(i)).getName());
		}
		return rows;
	}

	/** Types a name into the open group dialog and confirms it. */
	private static void name(String name) {
		// Acts on whichever dialog was shown last, so the caller must have just opened the group
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_group_name)).setText(name);
		dialog.findViewById(R.id.btn_confirm_ok).performClick();
	}

	/**
	 * Returns the book's live server group with exactly this title, or null; the waits treat null
	 * as not yet created.
	 */
	private static State.Group serverGroup(ContactBook b, String title) {
		synchronized (b.st) {
			for (State.Group group : b.st.groupsOf(b.book.id)) {
				if (group.live() && group.title.equals(title)) {
					return group;
				}
			}
		}
		return null;
	}

	/** B10: add, rename and delete a group (with its contacts; the manager in it moves to the default group). */
	@Test
	public void b10ManageGroups() {
		final ContactBook b = new ContactBook();
		synchronized (b.st) {
			// Moving self into dev on the server lets the deletion later show self being moved
			// back to the default group.
			b.self.groupId = b.dev.id;
		}
		b.sync();
		final ListView list = (ListView) Robolectric.buildActivity(GroupManageActivity.class).setup().visible().get()
				.findViewById(R.id.lv_contact_manage_group);
		AppSupport.waitUntil("the groups", () -> rows(list).size() == 3);
		assertEquals("[未分组, 新建分组, 研发部]", rows(list).toString());

		// Row 1 is the entry that opens the dialog for a new group, as the name call right after
		// relies on.
		clickRow(list, 1);
		name("市场部");
		AppSupport.waitUntil("the new group", () -> rows(list).contains("市场部") && serverGroup(b, "市场部") != null);

		// The index of an existing group's row is not fixed, so it is looked up by name; clicking
		// that row opens the rename dialog.
		clickRow(list, rows(list).indexOf("研发部"));
		name("技术部");
		// The screen renames the row at once and the local DB after the server's reply: wait for all three.
		AppSupport.waitUntil("the rename", () -> serverGroup(b, "技术部") != null && rows(list).contains("技术部")
				&& "技术部".equals(GroupManager.getInstance(b.context).getGroup(b.book.id, b.dev.id).getName()));
		assertEquals("技术部", GroupManager.getInstance(b.context).getGroup(b.book.id, b.dev.id).getName());

		int index = rows(list).indexOf("技术部");
		// The delete icon sits inside the row view, so a fresh view for that position is built and
		// its icon clicked; confirm then answers the dialog that follows.
		list.getAdapter().getView(index, null, list).findViewById(R.id.iv_delete_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the deletion", () -> !rows(list).contains("技术部"));
		synchronized (b.st) {
			// On the server both the group and its contact developer are gone, and self now points
			// at the default group.
			assertFalse(b.dev.live());
			assertFalse(b.developer.live());
			assertEquals(b.defaultGroup.id, b.self.groupId);
		}
		// Locally, no member is counted under the deleted group's id.
		assertEquals(0, MemberManager.getInstance(b.context).getMemberCountByGroupId(b.book.id, b.dev.id, false));
	}

	/** A book without groups lists only the "new group" row; names must be new and not empty. */
	@Test
	public void groupNamesAreCheckedAndAnEmptyBookOpens() {
		ContactBook b = new ContactBook().sync();
		final ListView list = (ListView) Robolectric.buildActivity(GroupManageActivity.class).setup().visible().get()
				.findViewById(R.id.lv_contact_manage_group);
		AppSupport.waitUntil("the groups", () -> rows(list).size() == 3);
		clickRow(list, 1);
		// A name already used in the book is refused with a toast. The name typed next is a single
		// space, and it counts as empty.
		name("研发部");
		assertEquals("分组名称不能重复", ShadowToast.getTextOfLatestToast());
		name(" ");
		assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());

		// Deleting both groups on the server leaves the book with none, so after the sync the
		// reopened screen lists only the create row.
		synchronized (b.st) {
			b.st.delete(b.dev);
			b.st.delete(b.defaultGroup);
		}
		b.sync();
		final ListView empty = (ListView) Robolectric.buildActivity(GroupManageActivity.class).setup().visible().get()
				.findViewById(R.id.lv_contact_manage_group);
		AppSupport.waitUntil("the placeholder", () -> rows(empty).size() == 1);
		assertEquals("[新建分组]", rows(empty).toString());
	}
}

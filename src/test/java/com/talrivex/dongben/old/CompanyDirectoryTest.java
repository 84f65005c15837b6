/*
 * Drives the company directory end to end against the stub server. The test seeds a book with one
 * department and two contacts, builds MainActivity and waits for its asynchronous load. It then
 * searches, long-presses a member to delete him and renames the company through dialogs. Each step
 * is checked both on screen and in the server's state. Reads and writes of server.state always
 * happen inside synchronized(server.state), the same lock the seeding takes.
 */
package com.talrivex.dongben.old;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.impl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/**
 * H2: the company directory (MainActivity, MasterActivity's middle tab): the members download from getContacts,
 * a search narrows them, a long press deletes one (delItemByTypeAndIds) and the menu renames the company
 * (updateGroupsByToken).
 */
@RunWith(AppRunner.class)
public class CompanyDirectoryTest {

	@Test
	public void browseSearchDeleteRename() {
		Server server = AppSupport.server();
		String managerPhone = AppSupport.newPhone();
		State.User manager = AppSupport.login(managerPhone);
		final State.Book book;
		final State.Contact staff;
		// The whole book is built under one hold of the state's lock, so the server never serves a
		// book without its department or contacts.
		synchronized (server.state) {
			book = server.state.addBook("东本科技", manager);
			State.Group dev = server.state.addGroup(book, "研发部");
			server.state.addContact(dev, "王经理", managerPhone);
			staff = server.state.addContact(dev, "李雷", AppSupport.newPhone());
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final TextView count = (TextView) main.findViewById(R.id.main_group_count);
		// The directory loads asynchronously, so nothing is read from the views until the member
		// count shows the expected total.
		AppSupport.waitUntil("the directory", () -> "3人".equals(count.getText().toString()));
		assertEquals("东本科技", ((TextView) main.findViewById(R.id.txt_head)).getText().toString());

		EditText search = (EditText) main.findViewById(R.id.contact_search_edit);
		search.setText("李");
		// The search applies at once: "李" leaves the single matching member. Clearing it
		// afterwards restores the full list that the row positions below rely on.
		assertEquals("1人", count.getText().toString());
		search.setText("");

		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.contact_listview);
		int group = 0;
		// The department is found by name rather than by assuming it is group 0.
		while (!"研发部".equals(((com.talrivex.dongben.entity.Group) list.getExpandableListAdapter().getGroup(group)).getName())) {
			group++;
		}
		list.expandGroup(group);
		// Child 1 is 李雷, the second contact seeded into the department, as the dialog text below
		// confirms. The packed child position is converted to a flat list position because the
		// long-click listener takes the flat position.
		long packed = ExpandableListView.getPackedPositionForChild(group, 1);
		int flat = list.getFlatListPosition(packed);
		// The listener is invoked directly with a null view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, flat, packed);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要删除掉李雷吗？", ((TextView) confirm.findViewById(R.id.dialog_main_name)).getText().toString());
		confirm.findViewById(R.id.dialog_main_ok).performClick();
		AppSupport.waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the manager is left under the department once the delete succeeds.
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(group));
		synchronized (server.state) {
			// The server keeps the contact record and marks it with status "0".
			assertEquals("0", staff.status);
		}

		// The rename dialog's result is checked twice: in the header once the update returns, then
		// in the book's title on the server.
		main.findViewById(R.id.setrelatgroupname).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.dialog_etgroupname)).setText("东本集团");
		rename.findViewById(R.id.dialog_group_ok).performClick();
		final TextView head = (TextView) main.findViewById(R.id.txt_head);
		AppSupport.waitUntil("the new name", () -> "东本集团".equals(head.getText().toString()));
		synchronized (server.state) {
			assertEquals("东本集团", book.title);
		}
	}
}

/*
 * Covers department and contact management against the stub server. A book is seeded under the
 * server state's lock, MainActivity is built, and the test waits for the directory before each
 * flow. From the directory's menu each flow opens GrouActivity or NewContantsActivity through
 * AppSupport.follow, or builds AddUsersActivity directly. Every flow then checks the server's
 * records under the same lock. groupNamed locates a department row by name, since the tests never
 * assume an adapter index.
 */
package com.talrivex.dongben.old;

import static com.talrivex.dongben.AppSupport.follow;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.backup.PhoneBook;
import com.talrivex.dongben.activity.set.impl.AddUsersActivity;
import com.talrivex.dongben.activity.main.impl.MainActivity;
import com.talrivex.dongben.activity.set.impl.ContactsDetailActivity;
import com.talrivex.dongben.activity.set.impl.EditContactActivity;
import com.talrivex.dongben.activity.set.impl.GrouActivity;
import com.talrivex.dongben.activity.set.impl.NewContantsActivity;
import com.talrivex.dongben.entity.Group;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/**
 * H3: departments and contacts. From the directory's menu the manager adds a department (AddMemGroupsByToken), adds
 * a contact to it through its row's "添加成员" (SaveShareMember; a malformed phone number is refused first), then
 * opens a member from the directory and edits him into the new department (updateMemberByToken).
 */
@RunWith(AppRunner.class)
public class DepartmentsTest {

	/**
	 * Walks the adapter's groups from index 0 and returns the first whose Group name equals name.
	 * For example, with groups [研发部, 市场部] and name "市场部" the loop stops at 1.
	 */
	private static int groupNamed(ExpandableListView list, String name) {
		int group = 0;
		while (!name.equals(((Group) list.getExpandableListAdapter().getGroup(group)).getName())) {
			group++;
		}
		return group;
	}

	@Test
	public void addDepartmentAddContactEdit() {
		Server server = AppSupport.server();
		String managerPhone = AppSupport.newPhone();
		State.User manager = AppSupport.login(managerPhone);
		final State.Book book;
		final State.Contact staff;
		synchronized (server.state) {
			book = server.state.addBook("东本科技", manager);
			State.Group dev = server.state.addGroup(book, "研发部");
			server.state.addContact(dev, "王经理", managerPhone);
			staff = server.state.addContact(dev, "李雷", AppSupport.newPhone());
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final TextView count = (TextView) main.findViewById(R.id.main_group_count);
		AppSupport.waitUntil("the directory", () -> "3人".equals(count.getText().toString()));

		// Opens department management from the directory's menu; follow builds the activity that
		// the click started.
		main.findViewById(R.id.setrelatgroup).performClick();
		final GrouActivity departments = follow(main, GrouActivity.class).get();
		departments.findViewById(R.id.managementaddgroup).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.dialogedittext)).setText("市场部");
		add.findViewById(R.id.dialogok).performClick();
		// The new department is added asynchronously, so the test waits until the list holds two
		// groups: the seeded one and the new one.
		AppSupport.waitUntil("the new department", () -> departments.list_view.getExpandableListAdapter().getGroupCount() == 2);
		final State.Group market;
		synchronized (server.state) {
			// The server lists the book's groups in creation order, so the second entry is the
			// department just added.
			market = server.state.groupsOf(book.id).get(1);
			assertEquals("市场部", market.title);
		}

		ExpandableListView list = departments.list_view;
		int row = groupNamed(list, "市场部");
		// The department's child row 0 is built straight from the adapter, without expanding the
		// group, to reach its action buttons.
		View actions = list.getExpandableListAdapter().getChildView(row, 0, true, null, list);
		actions.findViewById(R.id.addmeber).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListView kinds = (ListView) choose.findViewById(R.id.editdialoglistview);
		// The first entry in the choice dialog is selected before OK.
		kinds.getOnItemClickListener().onItemClick(kinds, kinds.getAdapter().getView(0, null, kinds), 0, 0);
		choose.findViewById(R.id.editdialogok).performClick();
		final NewContantsActivity newContact = follow(departments, NewContantsActivity.class).get();
		// The new-contact screen arrives with the department already filled in.
		assertEquals("市场部", ((TextView) newContact.findViewById(R.id.newcontacttextfenzu)).getText().toString());
		((EditText) newContact.findViewById(R.id.newcontactetname)).setText("韩梅梅");
		((EditText) newContact.findViewById(R.id.newcontactetphone)).setText("1390000");
		newContact.findViewById(R.id.newcontactok).performClick();
		AppSupport.waitUntil("the refusal", () -> "手机格式不正确，请检查！".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh, well-formed number replaces the refused one, and the save is retried.
		String phone = AppSupport.newPhone();
		((EditText) newContact.findViewById(R.id.newcontactetphone)).setText(phone);
		((EditText) newContact.findViewById(R.id.newcontactposition)).setText("销售");
		newContact.findViewById(R.id.newcontactok).performClick();
		// The screen closes only after the save succeeds, so isFinishing marks the end of the
		// request.
		AppSupport.waitUntil("the new contact", newContact::isFinishing);
		synchronized (server.state) {
			// Index 2 is the third contact of the book, after the two seeded ones.
			State.Contact added = server.state.contactsOf(book.id).get(2);
			// All fields are joined into one string, so a mismatch shows every field at once.
			assertEquals(phone + " 韩梅梅 销售 " + market.id, added.mobile + " " + added.title + " " + added.position + " " + added.groupId);
		}

		ExpandableListView directory = (ExpandableListView) main.findViewById(R.id.contact_listview);
		int dev = groupNamed(directory, "研发部");
		directory.expandGroup(dev);
		// The click targets child 1 of 研发部 (李雷) by its flat position, with id 1.
		directory.performItemClick(new View(main), directory.getFlatListPosition(ExpandableListView.getPackedPositionForChild(dev, 1)), 1);
		ContactsDetailActivity detail = follow(main, ContactsDetailActivity.class).get();
		assertEquals("李雷", ((TextView) detail.findViewById(R.id.detailtvname)).getText().toString());
		detail.findViewById(R.id.detailedbianji).performClick();
		final EditContactActivity edit = follow(detail, EditContactActivity.class).get();
		((EditText) edit.findViewById(R.id.editcontactetwork)).setText("工程师");
		edit.findViewById(R.id.editcontacttextfenzu).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		ListView groups = (ListView) pick.findViewById(R.id.editdialoglistview);
		int at = 0;
		// The group dialog's items are compared to the name, so the index of 市场部 does not depend
		// on the dialog's order.
		while (!"市场部".equals(groups.getAdapter().getItem(at))) {
			at++;
		}
		groups.getOnItemClickListener().onItemClick(groups, groups.getAdapter().getView(at, null, groups), at, at);
		pick.findViewById(R.id.editdialogok).performClick();
		edit.findViewById(R.id.editcontactok).performClick();
		AppSupport.waitUntil("the edit", edit::isFinishing);
		synchronized (server.state) {
			// The server updated the staff record in place, so the same object shows the new
			// position and department.
			assertEquals("工程师 " + market.id, staff.position + " " + staff.groupId);
		}
	}

	/** H3: a delete the server refuses (the department is gone there already) puts the department back and says so. */
	@Test
	public void aRefusedDeleteKeepsTheDepartment() {
		// The department is deleted on the server only after the app has listed it, so the app
		// asks to delete a group the server no longer has.
		Server server = AppSupport.server();
		String managerPhone = AppSupport.newPhone();
		State.User manager = AppSupport.login(managerPhone);
		final State.Group market;
		synchronized (server.state) {
			State.Book book = server.state.addBook("东本科技", manager);
			server.state.addContact(server.state.addGroup(book, "研发部"), "王经理", managerPhone);
			market = server.state.addGroup(book, "市场部");
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final ExpandableListView directory = (ExpandableListView) main.findViewById(R.id.contact_listview);
		// The adapter exists only once the load finishes, so it is null-checked before its group
		// count is read.
		AppSupport.waitUntil("the directory", () -> directory.getExpandableListAdapter() != null
				&& directory.getExpandableListAdapter().getGroupCount() >= 2);
		main.findViewById(R.id.setrelatgroup).performClick();
		final GrouActivity departments = follow(main, GrouActivity.class).get();
		final ExpandableListView list = departments.list_view;
		// The count before the attempt is compared after the refusal.
		int before = list.getExpandableListAdapter().getGroupCount();
		synchronized (server.state) {
			server.state.delete(market);
		}

		View actions = list.getExpandableListAdapter().getChildView(groupNamed(list, "市场部"), 0, true, null, list);
		actions.findViewById(R.id.popdelete).performClick();
		// Confirms the delete in the dialog.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.xiugaidialogok).performClick();
		AppSupport.waitUntil("the refusal", () -> "删除分组失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the list has as many departments as before.
		assertEquals(before, list.getExpandableListAdapter().getGroupCount());
		// groupNamed only returns if some group is still named 市场部, so this call is the check that
		// the department was put back.
		groupNamed(list, "市场部");
	}

	/** H3: contacts of the phone added to a department; a search keeps the checks on the contacts checked. */
	@Test
	public void addFromThePhone() {
		Server server = AppSupport.server();
		String managerPhone = AppSupport.newPhone();
		State.User manager = AppSupport.login(managerPhone);
		final State.Book book;
		final State.Group dev;
		synchronized (server.state) {
			book = server.state.addBook("东本科技", manager);
			dev = server.state.addGroup(book, "研发部");
			server.state.addContact(dev, "王经理", managerPhone);
		}
		// The phone's address book gets three entries, listed in this order: 张三, 李四, 王五.
		PhoneBook.install();
		String wang = AppSupport.newPhone();
		PhoneBook.add("张三", AppSupport.newPhone());
		PhoneBook.add("李四", AppSupport.newPhone());
		PhoneBook.add("王五", wang);
		AddUsersActivity add = Robolectric.buildActivity(AddUsersActivity.class,
				new Intent().putExtra("groupid", dev.id).putExtra("groupname", "研发部")).setup().visible().get();
		ListView list = (ListView) add.findViewById(R.id.addcontactslistview);
		EditText search = (EditText) add.findViewById(R.id.addcontactsedit);
		AppSupport.clickRow(list, 0);
		// Row 0 (张三) is toggled on and then off again.
		AppSupport.clickRow(list, 0); // 张三 checked and unchecked again is not sent
		// The search "王" leaves 王五 alone at row 0, so this click checks him.
		search.setText("王");
		AppSupport.clickRow(list, 0);
		search.setText("");
		// With the search cleared, each row's checkbox is read from a freshly built view. The
		// check on 王五, the third row, must survive the search.
		List<Boolean> checks = new ArrayList<Boolean>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			checks.add(((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.ischecked)).isChecked());
		}
		assertEquals(List.of(false, false, true), checks);
		add.findViewById(R.id.addcontactbtok).performClick();
		AppSupport.waitUntil("the upload", add::isFinishing);
		// Finishing the screen does not mean the server has the contact yet, so the test also
		// waits for his number there.
		AppSupport.waitUntil("王五 on the server", () -> {
			synchronized (server.state) {
				return server.state.contactsOf(book.id).stream().anyMatch(c -> c.mobile.equals(wang));
			}
		});
		synchronized (server.state) {
			State.Contact added = server.state.contactsOf(book.id).get(1);
			assertEquals(wang + " 王五 " + dev.id, added.mobile + " " + added.title + " " + added.groupId);
			// Two contacts in all, the manager and 王五, shows that 张三 and 李四 were not sent.
			assertEquals(2, server.state.contactsOf(book.id).size());
		}
	}
}

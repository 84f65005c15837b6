/*
 * Walks the older admin screens against the stub server. The first test seeds a book managed by
 * the logged-in user with two departments and a second user who is activated and logged in. It
 * then sets the safety password, hands the admin role to the first member of the first department
 * and joins 市场部, and finally switches the account by the second user's phone, waiting for each
 * step's result before the next. The second test puts a department and its members only in the
 * local database and checks that clearing the search restores the full member list.
 */
package com.talrivex.dongben.old;

import static com.talrivex.dongben.AppSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.impl.MainActivity;
import com.talrivex.dongben.activity.main.impl.MasterActivity;
import com.talrivex.dongben.activity.set.impl.ExAccountActivity;
import com.talrivex.dongben.activity.set.impl.ExcelActivity;
import com.talrivex.dongben.activity.set.impl.MagerPower2Activity;
import com.talrivex.dongben.activity.set.impl.MagerPowerActivity;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/**
 * H5: the manager sets the safety password (updatePasswordByToken), hands the admin rights to a colleague
 * (groupTransferAuthority) and joins a department himself (transferAddMemGroups); then the account is switched by
 * phone number (chkMemberByPhone).
 */
@RunWith(AppRunner.class)
public class AdminTest {

	@Test
	public void passwordTransferSwitch() {
		final Server server = AppSupport.server();
		String hanPhone = AppSupport.newPhone();
		final State.User manager = AppSupport.login(AppSupport.newPhone());
		final State.Book book;
		final State.Group market;
		final State.Contact li;
		final State.User han;
		synchronized (server.state) {
			// The logged-in user manages the new book, and the first department gets one contact,
			// li.
			book = server.state.addBook("东本科技", manager);
			li = server.state.addContact(server.state.addGroup(book, "研发部"), "李雷", AppSupport.newPhone());
			market = server.state.addGroup(book, "市场部");
			server.state.addContact(market, "韩梅梅", hanPhone);
			// han is the server user behind the 市场部 contact's phone; she is activated and logged
			// in so that the switch at the end can reach her account.
			han = server.state.userFor(hanPhone);
			server.state.activate(han);
			server.state.login(han, "her phone");
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final TextView count = (TextView) main.findViewById(R.id.main_group_count);
		// Three people are listed: the manager and the two contacts.
		AppSupport.waitUntil("the directory", () -> "3人".equals(count.getText().toString()));

		main.findViewById(R.id.setrelatexecl).performClick();
		ExcelActivity excel = follow(main, ExcelActivity.class).get();
		excel.findViewById(R.id.excelbutton).performClick();
		AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) set.findViewById(R.id.setetpwd)).setText("1234");
		((EditText) set.findViewById(R.id.setetafterpwd)).setText("1234");
		set.findViewById(R.id.setpwdbtok).performClick();
		// The test takes the stored password preference reading "false" as the sign that the
		// password was set.
		AppSupport.waitUntil("the safety password", () -> "false".equals(new Preferences(main).getPassword()));

		main.findViewById(R.id.exchang_power).performClick();
		MagerPowerActivity power = follow(main, MagerPowerActivity.class).get();
		ExpandableListView members = (ExpandableListView) power.findViewById(R.id.contact_share_listview);
		// Group 0 must be expanded before its first child has a flat list position; that child is
		// li.
		members.expandGroup(0);
		members.performItemClick(new View(power), members.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("'李雷'将是管理员", ((TextView) confirm.findViewById(R.id.del_name)).getText().toString());
		confirm.findViewById(R.id.xiugaidialogok).performClick();
		// After a successful transfer the app starts MagerPower2Activity, which shows a department
		// picker dialog.
		AppSupport.waitUntil("the transfer", () -> shadowOf(power).peekNextStartedActivity() != null);
		MagerPower2Activity join = follow(power, MagerPower2Activity.class).get();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		ListView groups = (ListView) pick.findViewById(R.id.editdialoglistview);
		int at = 0;
		// Scans the picker's items for 市场部 instead of assuming its position in the list.
		while (!"市场部".equals(groups.getAdapter().getItem(at))) {
			at++;
		}
		// The listener is called directly with a freshly built row view, which selects the
		// department before OK is pressed.
		groups.getOnItemClickListener().onItemClick(groups, groups.getAdapter().getView(at, null, groups), at, at);
		pick.findViewById(R.id.editdialogok).performClick();
		AppSupport.waitUntil("the department", () -> shadowOf(join).peekNextStartedActivity() != null);
		// Joining the department ends on MasterActivity.
		assertEquals(MasterActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
		assertEquals("false", new Preferences(main).getIsModify());
		synchronized (server.state) {
			// On the server, li now manages the book and the former manager's own contact sits in
			// 市场部.
			assertEquals(li.userId, book.managerId);
			State.Contact self = server.state.contactOf(book.id, manager.id);
			assertEquals(market.id, self.groupId);
		}

		// The screen is built without an intent, and the phone typed into it is han's.
		ExAccountActivity account = Robolectric.buildActivity(ExAccountActivity.class).setup().get();
		((EditText) account.findViewById(R.id.input_phone)).setText(hanPhone);
		account.findViewById(R.id.btn_sure).performClick();
		AppSupport.waitUntil("the switch", () -> account.isFinishing());
		// The switch replaces the stored token with the token the server holds for han.
		assertEquals(han.token, new Preferences(main).getToken());
	}

	/** H5: a search in the department list, once cleared, shows every member of the department again. */
	@Test
	public void searchThenClearKeepsTheMembers() {
		Context context = RuntimeEnvironment.getApplication();
		// Company id c1 matches the department and both members saved below.
		new Preferences(context).setCompanyId("c1");
		Group group = new Group();
		group.setId("g1");
		group.setName("研发部");
		group.setCompanyId("c1");
		DepManager.getInstance(context).saveDep(group);
		for (String name : new String[] { "李雷", "韩梅梅" }) {
			Item item = new Item();
			item.setName(name);
			item.setPhone(AppSupport.newPhone());
			item.setDepartment("研发部");
			item.setCompany("c1");
			item.setOrders("1");
			EmpManager.getInstance(context).saveEmp(item);
		}
		MagerPower2Activity join = Robolectric.buildActivity(MagerPower2Activity.class).setup().get();
		ExpandableListView members = (ExpandableListView) join.findViewById(R.id.contact_share_listview);
		EditText search = (EditText) join.findViewById(R.id.search_share_edit);
		// Typing one character leaves a single member, and clearing the text must bring both back.
		search.setText("李");
		assertEquals(1, members.getExpandableListAdapter().getChildrenCount(0));
		search.setText("");
		assertEquals(2, members.getExpandableListAdapter().getChildrenCount(0));
	}
}

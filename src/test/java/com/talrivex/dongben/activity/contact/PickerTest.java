/*
 * Tests the app's picker screens: moving contacts into a group, the face-to-face number entry,
 * choosing a book, choosing a new manager and picking a phone contact. Books come from NewBook.
 * Results are read from the server state, the local managers, the activity's result intent,
 * toasts, and broadcasts recorded by the application shadow.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.backup.PhoneBook;
import com.talrivex.dongben.activity.more.AllContactActivity;
import com.talrivex.dongben.activity.more.SelectNewManagerActivity;
import com.talrivex.dongben.adapter.SelectContactExpandAdapter;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.State;

@RunWith(AppRunner.class)
public class PickerTest {

	/**
	 * Looks up the book's local group by exact name, and fails the test with that name if it is
	 * not there.
	 */
	private static Group localGroup(NewBook b, String name) {
		for (Group group : GroupManager.getInstance(b.context).getGroup(b.book.id)) {
			if (group.getName().equals(name)) {
				return group;
			}
		}
		throw new AssertionError(name);
	}

	private static List<String> names(List<Member> members) {
		List<String> names = new ArrayList<String>();
		for (Member member : members) {
			names.add(member.getName());
		}
		return names;
	}

	/**
	 * Returns the latest recorded broadcast with this action, or null if none was sent. The loop
	 * overwrites last on every match, so the newest one wins.
	 */
	private static Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			last = action.equals(intent.getAction()) ? intent : last;
		}
		return last;
	}

	/** B15: pick contacts of the book and move them into a group. */
	@Test
	public void b15MoveIntoGroup() {
		NewBook b = new NewBook("星河科技", "李四 13800000011 研发部", "王五 13800000012");
		Group dev = localGroup(b, "研发部");
		// The start mode and target group extras tell the screen which group the picked contacts
		// move into.
		Intent intent = new Intent(b.context, SelectContactActivity.class).putExtra("intent_bundle_key_start_mode", 1)
				.putExtra("groupID", dev.getId()).putExtra("groupName", dev.getName());
		Activity a = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().visible().get();
		final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.elv_select_contact);
		AppSupport.waitUntil("the groups", () -> list.getExpandableListAdapter() != null);
		SelectContactExpandAdapter adapter = (SelectContactExpandAdapter) list.getExpandableListAdapter();
		// The member is found by name across all groups. Its packed child position maps to a flat
		// list position only after its group is expanded, so expandGroup comes first.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			List<Member> members = ((Group) adapter.getGroup(g)).getItemList();
			for (int c = 0; c < members.size(); c++) {
				if (members.get(c).getName().equals("王五")) {
					list.expandGroup(g);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(null, flat, 0);
				}
			}
		}
		a.findViewById(R.id.nav_img_finish).performClick();
		AppSupport.waitUntil("the move", () -> a.isFinishing());
		// After confirming, both contacts share a group on the server, and the local group lists
		// both.
		assertEquals(b.contact("13800000011").groupId, b.contact("13800000012").groupId);
		assertEquals("[李四, 王五]", names(MemberManager.getInstance(b.context).getMemberList(dev.getId(), b.book.id)).toString());
	}

	/** B16: the face-to-face group takes a name, then four digits, and goes on with that number. */
	@Test
	public void b16FaceToFace() {
		Activity a = Robolectric.buildActivity(FaceToFaceCreateGroupStepOne.class).setup().visible().get();
		View dialog = a.findViewById(R.id.face_to_face_customDialog);
		Button confirm = null;
		// The name dialog is part of the layout, and its confirm button is found by its label
		// anywhere in that tree.
		for (View v : NewBook.views(dialog)) {
			confirm = v instanceof Button && ((Button) v).getText().toString().equals("确定") ? (Button) v : confirm;
		}
		confirm.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// The keypad stays disabled until a name has been accepted.
		assertFalse(a.findViewById(R.id.input_btn_1).isEnabled());

		for (View v : NewBook.views(dialog)) {
			if (v instanceof EditText) {
				((EditText) v).setText("小王");
			}
		}
		confirm.performClick();
		assertTrue(a.findViewById(R.id.input_btn_1).isEnabled());
		// Keys 1, 9, delete, 2, 3, 4 give 1234: delete removes the 9, and the fourth digit moves
		// on to step two.
		for (int id : new int[] { R.id.input_btn_1, R.id.input_btn_9, R.id.input_btn_delete, R.id.input_btn_2,
				R.id.input_btn_3, R.id.input_btn_4 }) {
			a.findViewById(id).performClick();
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FaceToFaceCreateGroupStepTwo.class.getName(), next.getComponent().getClassName());
		assertEquals("1234", next.getStringExtra("number"));
	}

	/** B17: pick a book, a new manager among the book's members, and a phone contact. */
	@Test
	public void b17Pickers() {
		NewBook b = new NewBook("星河科技", "李四 13800000021");
		String first = b.book.id;
		// The second book, made last, becomes the current one.
		State.Book second = b.create("星河物流", "王五 13800000022");

		// The book passed as selected_book_id comes out checked, at row 1, and row 0 is the second
		// book.
		Intent intent = new Intent(b.context, SelectBookActivity.class).putExtra("selected_book_id", first)
				.putExtra("title_name", "选择名单");
		Activity a = Robolectric.buildActivity(SelectBookActivity.class, intent).setup().visible().get();
		final ListView books = (ListView) a.findViewById(R.id.lv_book_list);
		AppSupport.waitUntil("the books", () -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
		assertTrue(((Book) books.getAdapter().getItem(1)).isChecked());
		shadowOf(books).performItemClick(0);
		// The choice comes back as the activity's result intent under this key.
		assertEquals("星河物流", ((Book) shadowOf(a).getResultIntent().getSerializableExtra("intent_bundle_key_select_group")).getName());

		// The manager picker works on the current book, where one other member can be picked.
		Activity manager = Robolectric.buildActivity(SelectNewManagerActivity.class).setup().visible().get();
		final ListView members = (ListView) manager.findViewById(R.id.lv_select_new_manager);
		AppSupport.waitUntil("the members", () -> members.getAdapter().getCount() == 1);
		// Confirming with no pick shows a toast and leaves the screen open.
		manager.findViewById(R.id.nav_img_finish).performClick();
		assertEquals("请选择管理员", ShadowToast.getTextOfLatestToast());
		shadowOf(members).performItemClick(0);
		manager.findViewById(R.id.nav_img_finish).performClick();
		AppSupport.waitUntil("the pick", () -> manager.isFinishing());
		assertTrue("the picked member", ShadowToast.showedToast("王五"));
		assertTrue(lastBroadcast("intent_filter_string_update_manager") != null);
		synchronized (b.server.state) {
			// The server now has the picked member's user as manager of the second book, and the
			// local book's isModify string reads false.
			assertEquals(b.server.state.userFor("13800000022").id, second.managerId);
		}
		assertEquals("false", BookManager.getInstance(b.context).getBookById(second.id).getIsModify());

		PhoneBook.install();
		PhoneBook.add("张三", "13800000031");
		PhoneBook.add("李四", "13800000032");
		Activity all = Robolectric.buildActivity(AllContactActivity.class).setup().visible().get();
		final ListView contacts = (ListView) all.findViewById(R.id.my_listview_single);
		// Four rows besides headers and footers for the two added contacts; the search below
		// narrows them to two.
		AppSupport.waitUntil("the contacts", () -> contacts.getAdapter() != null
				&& contacts.getAdapter().getCount() == contacts.getHeaderViewsCount() + contacts.getFooterViewsCount() + 4);
		((EditText) all.findViewById(R.id.search_edit)).setText("张");
		AppSupport.waitUntil("the search", () -> contacts.getAdapter() != null
				&& contacts.getAdapter().getCount() == contacts.getHeaderViewsCount() + contacts.getFooterViewsCount() + 2);
		// Clicking this row sends the chosen Member in a broadcast with the import action, and
		// that broadcast is read back here.
		contacts.performItemClick(null, contacts.getHeaderViewsCount() + 1, 0);
		Member picked = (Member) lastBroadcast("intent_bundle_key_import_contact").getSerializableExtra("member");
		assertEquals("13800000031", picked.getPhone());
	}
}

/*
 * Tests importing phone contacts into a book. A ContentProvider registered under the contacts
 * authority serves as the phone's address book, and the pick screen lists what it returns. The
 * group screen then creates a new group to import into. After the import both screens finish and
 * the main tab starts. The test then checks the server and local member counts, how a person with
 * two numbers is stored, and that a number already in the book is not added again, even after a
 * later sync.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.ImportContactsActivity;
import com.talrivex.dongben.activity.contact.contactmanage.SelectGroupForImportActivity;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.State;

@RunWith(AppRunner.class)
public class ImportContactsTest {

	/** The phone's address book: its phone numbers with their contact's name and lookup key. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Four number rows for three people: the first two rows share a name and lookup key, so
		 * they belong to one person. The numbers keep their spaces and dashes as typed.
		 */
		static final String[][] ROWS = { { "137 0000 0101", "陈一", "k1" }, { "010-6666 0101", "陈一", "k1" },
				{ "13700000102", "林二", "k2" }, { "13700000103", "李四", "k3" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each query returns every row whatever the uri, projection or selection, with number,
			// display name and lookup key as columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY });
			for (String[] row : ROWS) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The write methods change nothing: insert gives null, and delete and update report zero
		 * rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** B9: picking phone contacts and importing them into a new group; one already in the book stays once. */
	@Test
	public void b9ImportPhoneContacts() {
		final ContactBook b = new ContactBook();
		synchronized (b.st) {
			// The existing colleague gets the same number as the third phone contact, so that
			// contact must not be imported twice.
			b.colleague.mobile = "13700000103";
		}
		b.sync();
		// Registers PhoneBook under ContactsContract.AUTHORITY, so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// The pick screen takes a Book entity built from the server book's id and title.
		Book book = new Book();
		book.setId(b.book.id);
		book.setName(b.book.title);
		final Activity pick = Robolectric.buildActivity(ImportContactsActivity.class,
				new Intent().putExtra("intent_bundle_key_import_contact", book)).setup().visible().get();
		final ListView list = (ListView) pick.findViewById(R.id.lv_select_contact);
		// Four rows, one for each number row of the provider.
		AppSupport.waitUntil("the phone's contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Only the first three rows are set. Rows the screen has already checked are left alone,
		// because a click would uncheck them.
		for (int i = 0; i < 3; i++) {
			Member member = (Member) list.getAdapter().getItem(i);
			if (!member.isChecked()) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.cb_select_self).performClick();
			}
		}
		pick.findViewById(R.id.nav_img_finish).performClick();
		// Confirming starts the group screen instead of importing at once.
		Intent next = shadowOf(pick).getNextStartedActivity();

		assertEquals(SelectGroupForImportActivity.class.getName(), next.getComponent().getClassName());
		final Activity groups = Robolectric.buildActivity(SelectGroupForImportActivity.class, next).setup().visible().get();
		AppSupport.waitUntil("the groups", () -> ((ListView) groups.findViewById(R.id.lv_groups_list)).getAdapter() != null);
		ListView groupList = (ListView) groups.findViewById(R.id.lv_groups_list);
		((ViewGroup) groupList.getAdapter().getView(0, null, groupList)).getChildAt(0).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_group_name)).setText("客户");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the import", () -> groups.isFinishing() && pick.isFinishing());
		assertEquals(MainTabActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());

		State.Group customers = null;
		synchronized (b.st) {
			for (State.Group group : b.st.groupsOf(b.book.id)) {
				// If several groups have this title, the last one in groupsOf order is kept.
				customers = group.title.equals("客户") ? group : customers;
			}
			assertEquals(5, b.st.contactsOf(b.book.id).size());
		}
		assertEquals(5, MemberManager.getInstance(b.context).getMemberList(b.book.id).size());
		Member chen = null;
		for (Member member : MemberManager.getInstance(b.context).getMemberList(customers.id, b.book.id)) {
			chen = member.getName().equals("陈一") ? member : chen;
		}
		// The first number is stored as the phone with its spaces removed. The second number of
		// the same person goes into the other-contact field, with its spaces and dash removed.
		assertEquals("13700000101", chen.getPhone());
		assertTrue(chen.getContactOther(), chen.getContactOther().contains("01066660101"));
		// Another sync must leave the local count at five.
		b.sync();
		assertEquals(5, MemberManager.getInstance(b.context).getMemberList(b.book.id).size());
	}
}

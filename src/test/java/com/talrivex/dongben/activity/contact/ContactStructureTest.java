/*
 * Drives the book's structure screen and search. b3 opens ContactStructureActivity as the manager.
 * It checks the title's head count and the group rows, then drills into the development group and
 * opens the member's card. It also opens the add-contact screen from the "+" menu and, after a
 * contact is added on the server, pulls to refresh. b4 searches by pinyin initials and by phone
 * digits, then opens the card found. Started screens are read back with getNextStartedActivity,
 * and rows are clicked through clickRow.
 */
package com.talrivex.dongben.activity.contact;

import static com.talrivex.dongben.AppSupport.clickRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.AddContactActivity;
import com.talrivex.dongben.activity.contact.contactmanage.DetailContactActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppRunner;

@RunWith(AppRunner.class)
public class ContactStructureTest {

	/** B3: groups with their counts, a group's members, a member's card, the manager's "+" menu and a refresh. */
	@Test
	public void b3OrganisationStructure() {
		final ContactBook b = new ContactBook().sync();
		Intent intent = new Intent().putExtra("book_id", b.book.id).putExtra("book_name", "星河科技")
				.putExtra("is_manager", true);
		final Activity screen = Robolectric.buildActivity(ContactStructureActivity.class, intent).setup().visible().get();
		final TextView title = (TextView) screen.findViewById(R.id.nav_txt_title);
		// The 3 in the title is the number of contacts in ContactBook.
		AppSupport.waitUntil("the groups", () -> "星河科技 ( 3人 )".equals(title.getText().toString()));
		final ListView list = (ListView) screen.findViewById(R.id.my_listview_single);
		int headers = list.getHeaderViewsCount();
		// The group count excludes the header and footer views: two groups, 未分组 and 研发部.
		assertEquals(2, list.getAdapter().getCount() - headers - list.getFooterViewsCount());

		// headers + 1 is the second group, 研发部. The breadcrumb then shows the group's name and
		// size, and the list holds its one member.
		clickRow(list, headers + 1);
		final TextView crumb = (TextView) screen.findViewById(R.id.tv_group);
		AppSupport.waitUntil("the members", () -> crumb.getText().toString().equals("  >  研发部(1人)")
				&& list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 1);
		// Once inside the group, the row at the header offset is its only member, 王五.
		clickRow(list, headers);
		Intent card = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailContactActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("王五", ((Member) card.getSerializableExtra("intent_bundle_key_single_member_item")).getName());

		screen.findViewById(R.id.nav_img_finish).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
		// The second entry of the "+" menu opens AddContactActivity for the current book.
		clickRow(menu, 1);
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(b.book.id, ((Book) add.getSerializableExtra("intent_bundle_key_add_member_on_book")).getId());

		synchronized (b.st) {
			// The contact is added only on the server, so the group shows two members only after a
			// refresh fetches it.
			b.st.addContact(b.dev, "钱九", AppSupport.newPhone());
		}
		((XListView) list).startRefresh();
		// Runs the main-looper work that the refresh posts before the test polls the breadcrumb.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		AppSupport.waitUntil("the refreshed group", () -> crumb.getText().toString().equals("  >  研发部(2人)"));
		assertEquals(2, MemberManager.getInstance(b.context).getMemberList(b.dev.id, b.book.id).size());
	}

	/** B4: searching the book by pinyin initials and by phone digits, then opening the card found. */
	@Test
	public void b4SearchContacts() {
		ContactBook b = new ContactBook().sync();
		final Activity search = Robolectric.buildActivity(SearchContactActivity.class,
				new Intent().putExtra("book_id", b.book.id)).setup().visible().get();
		final ListView results = (ListView) search.findViewById(R.id.lv_search_result);
		EditText box = (EditText) search.findViewById(R.id.search_edit);
		// "ww" matches 王五 by the initials of its pinyin, and only that contact.
		box.setText("ww");
		AppSupport.waitUntil("the pinyin match", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		assertEquals("王五", ((Member) results.getAdapter().getItem(0)).getName());
		// Searching the colleague's mobile without its first five digits checks that a partial
		// phone finds the contact.
		box.setText(b.colleague.mobile.substring(5));
		AppSupport.waitUntil("the phone match", () -> results.getAdapter().getCount() == 1
				&& "李四".equals(((Member) results.getAdapter().getItem(0)).getName()));
		clickRow(results, 0);
		Intent card = shadowOf(search).getNextStartedActivity();
		assertEquals(DetailContactActivity.class.getName(), card.getComponent().getClassName());
		// The card gets the search result's Member, whose relation id is the server contact's id.
		assertEquals(b.colleague.id, ((Member) card.getSerializableExtra("intent_bundle_key_single_member_item")).getRelationId());
	}
}

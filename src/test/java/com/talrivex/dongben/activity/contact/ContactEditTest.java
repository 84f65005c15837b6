/*
 * Covers AddContactActivity and EditContactActivity. Each test fills form fields, presses the
 * finish button and waits for the local Member row. It then compares that row with the server
 * contact found by mobile. serverContact reads the server under its lock and skips contacts that
 * are not live, while local scans the book's local rows. Both helpers return null when no contact
 * matches.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.AddContactActivity;
import com.talrivex.dongben.activity.contact.contactmanage.EditContactActivity;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.State;

@RunWith(AppRunner.class)
public class ContactEditTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static State.Contact serverContact(ContactBook b, String mobile) {
		synchronized (b.st) {
			// A deleted contact can keep its mobile, so live() keeps it from matching.
			for (State.Contact contact : b.st.contactsOf(b.book.id)) {
				if (contact.live() && contact.mobile.equals(mobile)) {
					return contact;
				}
			}
		}
		return null;
	}

	private static Member local(ContactBook b, String mobile) {
		// Returns the first local row with that phone, even if several rows match.
		for (Member member : MemberManager.getInstance(b.context).getMemberList(b.book.id)) {
			if (member.getPhone().equals(mobile)) {
				return member;
			}
		}
		return null;
	}

	/** B6: the structure screen's "手动添加" adds a contact with a second phone to the book's first group. */
	@Test
	public void b6AddContact() {
		final ContactBook b = new ContactBook().sync();
		synchronized (b.st) {
			// The server user with this phone is activated before the contact is added, so the
			// saved row reads IsActivating "true", both at once and after a sync.
			b.st.activate(b.st.userFor("13700000007"));
		}
		Book book = new Book();
		book.setId(b.book.id);
		book.setName(b.book.title);
		final Activity add = Robolectric.buildActivity(AddContactActivity.class,
				new Intent().putExtra("intent_bundle_key_add_member_on_book", book)).setup().visible().get();
		// The form is ready once its group selector shows the book's first group, 未分组.
		AppSupport.waitUntil("the group", () -> "未分组".equals(
				((android.widget.TextView) add.findViewById(R.id.tv_selected_group_text)).getText().toString()));
		type(add, R.id.et_member_name, "孙七");
		type(add, R.id.et_member_post, "会计");
		type(add, R.id.et_member_phone, "13700000007");
		// This click adds the extra phone field, custom_et_number, that the next line fills.
		add.findViewById(R.id.ll_member_add_phone).performClick();
		type(add, R.id.custom_et_number, "01088886666");
		add.findViewById(R.id.nav_img_finish).performClick();
		AppSupport.waitUntil("the saved contact", () -> local(b, "13700000007") != null);

		State.Contact contact = serverContact(b, "13700000007");
		assertEquals("孙七", contact.title);
		assertEquals("会计", contact.position);
		assertEquals(b.defaultGroup.id, contact.groupId);
		assertTrue(contact.contactOther, contact.contactOther.contains("01088886666"));
		assertEquals(contact.id, local(b, "13700000007").getRelationId());
		assertEquals("true", local(b, "13700000007").getIsActivating());
		b.sync();
		// Four rows: the three from ContactBook plus the new contact, which the sync neither
		// duplicates nor drops.
		assertEquals(4, MemberManager.getInstance(b.context).getMemberList(b.book.id).size());
		assertEquals("true", local(b, "13700000007").getIsActivating());
	}

	/** An empty name or a malformed phone is refused on the screen; a phone already in the book by the server. */
	@Test
	public void addRefusesEmptyNameBadPhoneAndATakenPhone() {
		final ContactBook b = new ContactBook().sync();
		Book book = new Book();
		book.setId(b.book.id);
		Activity add = Robolectric.buildActivity(AddContactActivity.class,
				new Intent().putExtra("intent_bundle_key_add_member_on_book", book)).setup().visible().get();
		AppSupport.waitUntil("the form", () -> add.findViewById(R.id.nav_img_finish).hasOnClickListeners());
		type(add, R.id.et_member_phone, "13700000008");
		// The name is checked before the phone, so an empty name gives the name toast even though
		// the phone is valid.
		add.findViewById(R.id.nav_img_finish).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_member_name, "周八");
		// A ten-digit number starting with 2 is rejected on the screen. No wait is needed because
		// the toast shows during the click.
		type(add, R.id.et_member_phone, "2370000000");
		add.findViewById(R.id.nav_img_finish).performClick();
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());

		type(add, R.id.et_member_phone, b.colleague.mobile);
		add.findViewById(R.id.nav_img_finish).performClick();
		// A phone already in the book passes the screen's checks and is refused by the server, so
		// the toast arrives later and the test waits for it.
		AppSupport.waitUntil("the refusal", () -> "该手机号已在通讯录中".equals(ShadowToast.getTextOfLatestToast()));
		// The refused additions leave the local book at its three members.
		assertEquals(3, MemberManager.getInstance(b.context).getMemberList(b.book.id).size());
	}

	/** B7: editing a contact's name, post and visibility reaches the server and replaces the local row. */
	@Test
	public void b7EditContact() {
		final ContactBook b = new ContactBook().sync();
		// This overload filters by group then book. The development group holds only 王五, so
		// rows.get(0) is that contact.
		List<Member> rows = MemberManager.getInstance(b.context).getMemberList(b.dev.id, b.book.id);
		Activity edit = Robolectric.buildActivity(EditContactActivity.class,
				new Intent().putExtra("intent_bundle_key_single_member_item", rows.get(0))).setup().visible().get();
		AppSupport.waitUntil("the form", () -> edit.findViewById(R.id.nav_img_finish).hasOnClickListeners());
		assertEquals("王五", ((EditText) edit.findViewById(R.id.et_member_name)).getText().toString());
		type(edit, R.id.et_member_name, "王五一");
		type(edit, R.id.et_member_post, "工程师");
		// Toggling the hide-phone switch makes the contact invisible to others: isVisible false on
		// the server and isPublicForOther false locally.
		edit.findViewById(R.id.tb_hide_phone).performClick();
		edit.findViewById(R.id.nav_img_finish).performClick();
		AppSupport.waitUntil("the saved edit", () -> "王五一".equals(local(b, b.developer.mobile).getName()));

		synchronized (b.st) {
			assertEquals("王五一", b.developer.title);
			assertEquals("工程师", b.developer.position);
			assertEquals(false, b.developer.isVisible);
		}
		Member saved = local(b, b.developer.mobile);
		assertEquals("工程师", saved.getPost());
		assertEquals(false, saved.isPublicForOther());
		// The edited row keeps its group, 研发部.
		assertEquals("研发部", saved.getGroupName());
	}
}

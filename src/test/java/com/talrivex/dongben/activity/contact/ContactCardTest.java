/*
 * Tests the contact card, DetailContactActivity. card() opens it with the local Member row for a
 * server contact, and menu() opens the pop menu of the card's first membership. b5 sets a remark,
 * sends an invitation SMS recorded by the server and shares the card by SMS intent. b8 deletes a
 * contact and then hands the manager role to another from its card. Each check reads the server
 * state under its lock.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.DetailContactActivity;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.State;

@RunWith(AppRunner.class)
public class ContactCardTest {

	/** The card of a contact, opened as the contact lists open it, once its memberships are listed. */
	private static Activity card(ContactBook b, State.Contact contact) {
		// The loop has no break, so the last matching row wins. If no row matches, the card is
		// opened with a null extra.
		Member row = null;
		for (Member member : MemberManager.getInstance(b.context).getMemberList(b.book.id)) {
			row = member.getRelationId().equals(contact.id) ? member : row;
		}
		final Activity card = Robolectric.buildActivity(DetailContactActivity.class,
				new Intent().putExtra("intent_bundle_key_single_member_item", row)).setup().visible().get();
		final ListView list = (ListView) card.findViewById(R.id.lvfs_detail_contact);
		// Waits for exactly one membership row beyond the headers, because each contact in
		// ContactBook belongs to one group.
		AppSupport.waitUntil("the memberships", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
		return card;
	}

	/** Opens the "…" menu of the card's first membership. */
	private static Dialog menu(Activity card) {
		ListView list = (ListView) card.findViewById(R.id.lvfs_detail_contact);
		// The header count offsets the index, so this is the menu button of the first membership
		// row.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_pop_menu).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** B5: a remark, an invitation to an inactive member and the card sent by SMS. */
	@Test
	public void b5ContactCard() {
		final ContactBook b = new ContactBook().sync();
		final Activity card = card(b, b.colleague);
		final TextView invite = (TextView) card.findViewById(R.id.tv_invite);
		// The colleague was added with a fresh phone and never logged in, so its card offers an
		// invitation.
		assertEquals(View.VISIBLE, invite.getVisibility());

		card.findViewById(R.id.ll_remark).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.et_remark)).setText("老同学");
		remark.findViewById(R.id.btn_confirm).performClick();
		final TextView remarkText = (TextView) card.findViewById(R.id.tv_remark_content);
		AppSupport.waitUntil("the remark", () -> "老同学".equals(remarkText.getText().toString()));
		synchronized (b.st) {
			assertEquals("老同学", b.colleague.remark);
		}

		invite.performClick();
		AppSupport.waitUntil("the invitation", () -> "已邀请".equals(invite.getText().toString()));
		synchronized (b.st) {
			// The server records each contact SMS in this area as a String[]. The last entry is
			// the newest, with the mobile at index 1 and the text at index 2.
			List<String[]> sent = b.st.area("contact-sms", ArrayList::new);
			String[] sms = sent.get(sent.size() - 1);
			assertEquals(b.colleague.mobile, sms[1]);
			assertTrue(sms[2], sms[2].contains("星河科技"));
		}

		Dialog menu = menu(card);
		// The delete entry is shown because the logged-in account manages the book.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_menu_delete).getVisibility());
		menu.findViewById(R.id.tv_menu_send).performClick();
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this one.
		Intent sms = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("姓名：李四\n公司：星河科技\n"));
	}

	/** B8: deleting a contact from its card, then handing the manager role to another. */
	@Test
	public void b8DeleteAndHandOver() {
		final ContactBook b = new ContactBook().sync();
		final Activity card = card(b, b.developer);
		menu(card).findViewById(R.id.tv_menu_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the deletion", card::isFinishing);
		synchronized (b.st) {
			// The server marks the contact as not live, and the local membership row is removed.
			assertFalse(b.developer.live());
		}
		assertNull(MemberManager.getInstance(b.context).getMemberInfo(b.book.id, b.dev.id, b.developer.id));

		final Activity other = card(b, b.colleague);
		menu(other).findViewById(R.id.tv_menu_change_manager).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		// The hand-over gives no view to watch, so the test waits on the preferences flag it
		// changes.
		AppSupport.waitUntil("the hand-over", () -> "false".equals(new Preferences(b.context).getIsmodify()));
		synchronized (b.st) {
			assertEquals(b.colleague.userId, b.book.managerId);
		}
		assertEquals("false", BookManager.getInstance(b.context).getBookById(b.book.id).getIsModify());
		// A fresh sync must not bring the flag back to "true", on the local book or in the
		// preferences.
		b.sync();
		assertEquals("false", BookManager.getInstance(b.context).getBookById(b.book.id).getIsModify());
		assertEquals("false", new Preferences(b.context).getIsmodify());
	}
}

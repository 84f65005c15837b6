/*
 * Opens ChangeManagerActivity without extras over a synced ContactBook. The test picks a member
 * from the expandable list, confirms the hand-over dialog and waits for the screen to finish. It
 * then checks that the server's manager is the colleague's user and that both the preferences and
 * the local book read the modify flag as "false".
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.ChangeManagerActivity;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;

@RunWith(AppRunner.class)
public class ChangeManagerTest {

	/** B8: ChangeManagerActivity (which nothing starts) hands the current book to the member picked. */
	@Test
	public void b8HandOverFromThePicker() {
		final ContactBook b = new ContactBook().sync();
		final Activity picker = Robolectric.buildActivity(ChangeManagerActivity.class).setup().visible().get();
		final ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.elv_select_contact);
		// The adapter is set only once the members have loaded, so the test waits for it before
		// counting.
		AppSupport.waitUntil("the members", () -> list.getExpandableListAdapter() != null);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// The group must be expanded first: flat position 1 is then the first child of group 0,
		// with the group header at 0.
		picker.findViewById(R.id.tv_expand).performClick();
		list.performItemClick(null, 1, 0);
		picker.findViewById(R.id.nav_img_finish).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		// The screen finishes only after the hand-over succeeds, so finishing marks the moment the
		// state can be checked.
		AppSupport.waitUntil("the hand-over", picker::isFinishing);
		synchronized (b.st) {
			assertEquals(b.colleague.userId, b.book.managerId);
		}
		assertEquals("false", new Preferences(b.context).getIsmodify());
		assertEquals("false", BookManager.getInstance(b.context).getBookById(b.book.id).getIsModify());
	}
}

/*
 * Starts the tab shell for a logged-in user and checks several things in order. The pager must
 * hold four pages, and tapping the fourth tab must move both the pager and the activity's own page
 * index to 3. A start image must get stored. An unread notice written to the local database and
 * announced by broadcast must make one tab's badge visible with a count of 1. Finally, the first
 * back press must only show a toast, while the second finishes the activity.
 */
package com.talrivex.dongben.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.util.HttpUtils_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;

/** A6: the shell with its four tabs, the start picture for the next start, the unread badge and exit. */
@RunWith(AppRunner.class)
public class MainTabActivityTest {

	@Test
	public void fourTabsBadgeAndExit() {
		AppSupport.login(AppSupport.newPhone());
		final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// The tab strip's first child holds the tab views, so child 3 is the fourth tab and
		// matches pager index 3.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		tabs.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(3, activity.getCurrentPage());
		AppSupport.waitUntil("the start picture", () -> HttpUtils_2.getBitmapFromFile(activity, "start.png") != null);

		final View badge = activity.findViewById(R.id.tab_layout_3);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		final Notice notice = new Notice();
		notice.setId("70001");
		notice.setCompanyId("1");
		notice.setContent("明天开会");
		notice.setUnRead("true");
		// The notice is written inside a transaction before the broadcast, so it is already in the
		// table when the broadcast goes out. With one unread row, the badge is expected to read 1.
		SqliteTools.getInstance(activity).execTransaction(db -> {
			NoticeDbManager.getInstance(activity).insertNotice(db, notice);
			return null;
		});
		// The action string must match the one the activity listens for; otherwise the badge stays
		// invisible and the wait times out.
		activity.sendBroadcast(new Intent("intent_filter_string_receive_notice"));
		AppSupport.waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) badge.findViewById(R.id.tvUnReadCount)).getText().toString());

		// Two presses are needed: the first is expected to keep the screen open with a toast, and
		// the second to finish it.
		activity.onBackPressed();
		assertEquals("再按一次退出动本", ShadowToast.getTextOfLatestToast());
		AppSupport.waitUntil("the toast", () -> true);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		AppSupport.waitUntil("the exit", activity::isFinishing);
		assertTrue(activity.isFinishing());
	}
}

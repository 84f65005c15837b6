/*
 * Checks the reminder screens against MessageApi's server data. Each test starts from a fresh
 * MsgBook, which holds a sender and a reader in one book together with the context and the server
 * state. Reminders are published through PublishRemindActivity or RemindManager. They are then
 * read back from the local database and from the server's reminds map, which is keyed by the local
 * row's id. The screens are found by walking the view tree: lists gathers the ListViews in tree
 * order, and rows keeps the positions that hold Notice items. waitUntil polls each asynchronous
 * step before the next step relies on it.
 */
package com.talrivex.dongben.activity.remind;

import static com.talrivex.dongben.AppSupport.text;
import static com.talrivex.dongben.AppSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.msg.MsgBook;
import com.talrivex.dongben.component.manager.RemindManager;
import com.talrivex.dongben.db.manager.RemindDbManager;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.fragment.MoreFragment;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppRunner;
import stubserver.MessageApi;

@RunWith(AppRunner.class)
public class RemindJobsTest {

	private static List<Notice> localReminds(MsgBook b) {
		// Reads the locally stored reminders with arguments 1 and 10.
		return RemindDbManager.getInstance(b.context).getNoticeListByCompanyId(1, 10);
	}

	/**
	 * Works for both a new reminder and an edit, depending on the intent. It sets the text, taps
	 * finish and waits until the form closes.
	 */
	private static PublishRemindActivity publish(Intent intent, String content) {
		PublishRemindActivity publish = Robolectric.buildActivity(PublishRemindActivity.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.public_notic_edit)).setText(content);
		publish.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the reminder is published", publish::isFinishing);
		return publish;
	}

	private static RemindDetailActivity detail(Notice notice) {
		// The detail screen takes the reminder as the notification_entity extra.
		Intent intent = new Intent().putExtra("notification_entity", notice);
		return Robolectric.buildActivity(RemindDetailActivity.class, intent).setup().get();
	}

	/** D7: a timed reminder is created; edited from its detail, the detail shows the new text. */
	@Test
	public void d7CreateThenEdit() {
		MsgBook b = new MsgBook();
		PublishRemindActivity create = Robolectric.buildActivity(PublishRemindActivity.class, new Intent()).setup().get();
		((EditText) create.findViewById(R.id.public_notic_edit)).setText("周五交周报");
		((ToggleButton) create.findViewById(R.id.tb_address_is_set)).setChecked(true);
		create.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the reminder is published", create::isFinishing);
		Notice local = localReminds(b).get(0);
		// The server's reminder is looked up under the local row's id, so both stores must share
		// it.
		MessageApi.Remind remind = MessageApi.data(b.st).reminds.get(local.getId());
		assertEquals("周五交周报", remind.content);
		assertNotNull(remind.beginTime);
		assertTrue(remind.contactIds.contains(b.senderContact.id));
		// The creator's local row has isMe "1".
		assertEquals("1", local.getIsMe());

		RemindDetailActivity detail = detail(local);
		// On the creator's detail, the finish icon opens the edit form rather than closing the
		// screen.
		detail.findViewById(R.id.nav_img_finish).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(PublishRemindActivity.class.getName(), edit.getComponent().getClassName());
		publish(edit, "周四交周报");
		// The edit updates the same server reminder and adds no local row, and the open detail
		// reloads to show the new text.
		assertEquals("周四交周报", remind.content);
		assertEquals(1, localReminds(b).size());
		waitUntil("the detail shows the edit", () -> text(detail, R.id.tvContent).equals("周四交周报"));
	}

	private static List<ListView> lists(Activity activity) {
		List<ListView> lists = new ArrayList<ListView>();
		// Walks the tree depth-first from the decor view, so the lists come out in tree order and
		// indexes 0 and 1 match the two tabs.
		collect(activity.getWindow().getDecorView(), lists);
		return lists;
	}

	private static void collect(View view, List<ListView> lists) {
		// Collection stops at a ListView and does not descend into its rows.
		if (view instanceof ListView) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	/** The rows of the tab's list (0 我的提醒, 1 共享给我), found by their positions. */
	private static List<Integer> rows(RemindActivity activity, int tab) {
		List<Integer> rows = new ArrayList<Integer>();
		ListView list = lists(activity).get(tab);
		// Positions that hold something other than a Notice, such as headers or footers, are
		// skipped.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Notice) {
				rows.add(i);
			}
		}
		return rows;
	}

	/** D6: a reminder the sender shares with the reader shows under 共享给我; opening it marks it read. */
	@Test
	public void d6SharedWithMeIsReadFromTheList() {
		MsgBook b = new MsgBook();
		// The sender publishes an untimed reminder to both contacts. The trailing comma in mc_ids
		// is kept as the request sends it.
		RemindManager.publishNotice(new Preferences(b.context).getToken(), "{\"id\":\"0\",\"book_id\":\"" + b.book.id
				+ "\",\"content\":\"团建\",\"mc_ids\":\"" + b.senderContact.id + "," + b.readerContact.id
				+ ",\",\"is_timing\":\"false\",\"begin_time\":\" \",\"frequency\":\"0\",\"people\":\"0\"}");
		b.loginAs(b.readerPhone);
		// The reader pulls the list, so the shared reminder is stored locally before the screen
		// opens.
		RemindManager.getNoticeList(b.context, new Preferences(b.context).getToken(), "0");
		MessageApi.Remind remind = MessageApi.data(b.st).reminds.get(localReminds(b).get(0).getId());
		// visible() attaches the window, so the tab's lists get laid out.
		RemindActivity activity = Robolectric.buildActivity(RemindActivity.class, new Intent()).setup().visible().get();
		waitUntil("the shared list", () -> {
			// On each poll the main looper runs 300 ms of posted work, letting the tabs load.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return lists(activity).size() == 2 && rows(activity, 1).size() == 1;
		});
		// The reader created nothing, so 我的提醒 is empty.
		assertTrue(rows(activity, 0).isEmpty());
		ListView shared = lists(activity).get(1);
		int row = rows(activity, 1).get(0);
		assertEquals("团建", ((Notice) shared.getItemAtPosition(row)).getContent());

		shared.performItemClick(null, row, shared.getItemIdAtPosition(row));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		RemindDetailActivity detail = Robolectric.buildActivity(RemindDetailActivity.class, intent).setup().get();
		// Opening the reminder marks it read both on the server and in the local row.
		waitUntil("the reminder is read", () -> remind.readers.contains(b.reader.id));
		waitUntil("the local row is read", () -> localReminds(b).get(0).getUnRead().equals("false"));
		// The reader did not create the reminder, so the set-remind area is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.laySetRemind).getVisibility());
	}

	/** The remind tile's badge on the apps tab, or null while the grid has no such tile. */
	private static News remindTile(MoreFragment more) {
		// The grid's items are News objects. The reminder tile is the one whose author is
		// "remind".
		ListAdapter grid = ((AbsListView) more.getView().findViewById(R.id.fragment_more_grid)).getAdapter();
		for (int i = 0; i < grid.getCount(); i++) {
			if ("remind".equals(((News) grid.getItem(i)).getNewsAuthor())) {
				return (News) grid.getItem(i);
			}
		}
		return null;
	}

	/** D6's badge: the apps tab counts the unread reminder after a pull, and drops it once the reminder is read. */
	@Test
	public void d6UnreadBadgeOnTheAppsTab() {
		MsgBook b = new MsgBook();
		// This reminder is published without a book_id.
		RemindManager.publishNotice(new Preferences(b.context).getToken(), "{\"id\":\"0\",\"content\":\"交报销单\","
				+ "\"mc_ids\":\"" + b.senderContact.id + "," + b.readerContact.id + "\",\"is_timing\":\"false\"}");
		b.loginAs(b.readerPhone);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		MoreFragment more = new MoreFragment();
		// The fragment is hosted in a bare FragmentActivity. Pending transactions are run so that
		// getView is ready.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		waitUntil("the remind tile", () -> remindTile(more) != null);
		// This broadcast makes the fragment recount its unread reminders.
		host.sendBroadcast(new Intent("intent_filter_string_after_refresh_in_remind_list_activity"));
		// The tile is selected and shows a count of "1" for the one unread reminder.
		waitUntil("the badge", () -> remindTile(more).isSelect() && remindTile(more).getNewsContent().equals("1"));

		// Opening the detail as the reader marks the reminder read, and the badge then clears.
		Robolectric.buildActivity(RemindDetailActivity.class, new Intent().putExtra("notification_entity",
				localReminds(b).get(0))).setup();
		waitUntil("the badge is gone", () -> !remindTile(more).isSelect());
	}

	/** D8: the creator cancels and starts the alarm, then deletes the reminder. */
	@Test
	public void d8CancelStartDelete() {
		MsgBook b = new MsgBook();
		PublishRemindActivity create = Robolectric.buildActivity(PublishRemindActivity.class, new Intent()).setup().get();
		((ToggleButton) create.findViewById(R.id.tb_address_is_set)).setChecked(true);
		((EditText) create.findViewById(R.id.public_notic_edit)).setText("开会");
		create.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the reminder is published", create::isFinishing);
		MessageApi.Remind remind = MessageApi.data(b.st).reminds.get(localReminds(b).get(0).getId());
		RemindDetailActivity detail = detail(localReminds(b).get(0));
		// Waits until the detail has loaded its reader counts.
		waitUntil("the readers", () -> text(detail, R.id.tvUnReadNum).equals("未读0人"));
		// For a reminder whose alarm is on, the creator is offered 取消提醒.
		assertEquals("取消提醒", text(detail, R.id.tvNotice));

		detail.findViewById(R.id.tvNotice).performClick();
		waitUntil("the alarm is off", () -> text(detail, R.id.tvNotice).equals("开始提醒"));
		// Cancelling turns warn off on the server and sets the local isWarn to "0".
		assertFalse(remind.warn);
		assertEquals("0", localReminds(b).get(0).getIsWarn());
		detail.findViewById(R.id.tvNotice).performClick();
		waitUntil("the alarm is on", () -> text(detail, R.id.tvNotice).equals("取消提醒"));
		assertTrue(remind.warn);
		// Starting the alarm again turns warn back on and records a push keyed by the sender id
		// and the reminder id.
		assertTrue(MessageApi.data(b.st).pushes.contains(b.sender.id + ":" + remind.id));

		detail.findViewById(R.id.btn_delete).performClick();
		waitUntil("the reminder is deleted", detail::isFinishing);
		// Deleting marks the server reminder deleted and removes the local row.
		assertTrue(remind.deleted);
		assertTrue(localReminds(b).isEmpty());
	}
}

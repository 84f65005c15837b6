/*
 * Checks that push broadcasts carrying a message, payslip or reminder id each lead to a fetch from
 * the stub server and a notification whose tap intent opens the matching detail screen with the
 * fetched entity attached. Server data is seeded while holding the lock on server.state, and then
 * one broadcast is sent at a time. Each send waits for the notification count to reach the next
 * value before it checks the new notification through opened. The second test pushes an id that no
 * listed message has, waits for the list broadcast plus a margin, and expects no notification.
 */
package com.talrivex.dongben.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.activity.msg.MessageDetailActivity;
import com.talrivex.dongben.activity.remind.RemindDetailActivity;
import com.talrivex.dongben.activity.wages.WagesDetailActivity;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.entity.WagesDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.AppRunner;
import stubserver.MessageApi;
import stubserver.PayslipApi;
import stubserver.Server;
import stubserver.State;

/** A8: a pushed message, payslip or reminder is fetched and becomes a notification that opens its detail. */
@RunWith(AppRunner.class)
public class MessageReceiverTest {

	/**
	 * The receiver reads its JSON payload from the custom_content extra; the action is the one the
	 * push receiver listens for.
	 */
	private static Intent push(String customContent) {
		return new Intent("com.tencent.android.tpush.PUSH").putExtra("custom_content", customContent);
	}

	/** The detail that the notification opening the screen carries, checked against the notification's text. */
	private static Object opened(ShadowNotificationManager notifications, Class<?> screen, String text, String extra) {
		// Returns at the first notification whose saved intent targets screen, so each screen
		// should have only one notification for the checks to reach the right one.
		for (Notification notification : notifications.getAllNotifications()) {
			Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
			if (intent.getComponent().getClassName().equals(screen.getName())) {
				assertEquals("动本", notification.extras.getString(Notification.EXTRA_TITLE));
				assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
				return intent.getSerializableExtra(extra);
			}
		}
		// Reached when no notification opens screen, so a missing or misrouted notification fails
		// here and not as a null cast.
		throw new AssertionError("no notification opens " + screen.getName());
	}

	@Test
	public void pushedMessagePayslipAndReminderOpenTheirDetail() {
		Server server = AppSupport.server();
		State.User user = AppSupport.login(AppSupport.newPhone());
		MessageApi.Message message = new MessageApi.Message();
		MessageApi.Remind remind = new MessageApi.Remind();
		State.Book book;
		PayslipApi.Payslip slip;
		// The stub server reads this state on its own thread, so ids and both maps are changed
		// under its lock.
		synchronized (server.state) {
			book = server.state.addBook("动本科技", user);
			slip = PayslipApi.addPayslip(server.state, book, user, "2024-05", "2024-06-10", "1", "工资", "基本工资", "5000.00");
			// Both ids come from one counter, so the message and the reminder never share an id.
			message.id = server.state.nextId();
			remind.id = server.state.nextId();
			// The message and the reminder share the Item fields, so one loop fills both with the
			// same book, sender, content and time.
			for (MessageApi.Item item : new MessageApi.Item[] { message, remind }) {
				item.bookId = book.id;
				item.senderId = user.id;
				item.content = "周五下午开会";
				item.addTime = server.state.clock.now();
			}
			remind.updated = server.state.stamp();
			MessageApi.data(server.state).messages.put(message.id, message);
			MessageApi.data(server.state).reminds.put(remind.id, remind);
		}
		Context app = RuntimeEnvironment.getApplication();
		// Final so the waitUntil lambdas below can read it.
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		app.sendBroadcast(push("{\"notice_id\":\"" + message.id + "\"}"));
		// The count goes 1, 2, 3 across the three pushes, so each wait also shows that the earlier
		// notifications were neither dropped nor replaced.
		AppSupport.waitUntil("the message's notification", () -> notifications.size() == 1);
		assertEquals(message.id, ((Notice) opened(notifications, MessageDetailActivity.class, "您有新动态需要阅读~", "notification_entity")).getId());

		// Unlike the other two pushes, the payslip push names its book and year, and its AlertStr
		// becomes the notification text that is checked on the next lines.
		app.sendBroadcast(push("{\"wages_id\":\"" + slip.id + "\",\"book_id\":\"" + book.id
				+ "\",\"years\":\"2024\",\"AlertStr\":\"5月工资条已发放\"}"));
		AppSupport.waitUntil("the payslip's notification", () -> notifications.size() == 2);
		assertEquals(slip.id, ((WagesDetail) opened(notifications, WagesDetailActivity.class, "5月工资条已发放", "current_wages_info")).getId());

		app.sendBroadcast(push("{\"remind_id\":\"" + remind.id + "\"}"));
		AppSupport.waitUntil("the reminder's notification", () -> notifications.size() == 3);
		assertEquals(remind.id, ((Notice) opened(notifications, RemindDetailActivity.class, "您有新提醒需要阅读~", "notification_entity")).getId());
	}

	/** A pushed message id that the fetched list lacks shows no notification, not the list's last message. */
	@Test
	public void aPushedMessageMissingFromTheListShowsNothing() {
		Server server = AppSupport.server();
		State.User user = AppSupport.login(AppSupport.newPhone());
		MessageApi.Message message = new MessageApi.Message();
		synchronized (server.state) {
			State.Book book = server.state.addBook("动本科技", user);
			message.id = server.state.nextId();
			message.bookId = book.id;
			message.senderId = user.id;
			message.content = "周五下午开会";
			message.addTime = server.state.clock.now();
			MessageApi.data(server.state).messages.put(message.id, message);
		}
		final Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// Prefixing "0" makes, for example, id 42 into "042", a text that no listed message id
		// equals.
		app.sendBroadcast(push("{\"notice_id\":\"0" + message.id + "\"}"));
		// The list's broadcast goes out just before the notification would be built.
		AppSupport.waitUntil("the fetched list", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> "intent_filter_string_receive_notice".equals(intent.getAction())));
		// After the list broadcast, a further 500 ms gives the step that would build a
		// notification time to run before the count is checked.
		final long handled = System.currentTimeMillis() + 500;
		AppSupport.waitUntil("the handler", () -> System.currentTimeMillis() > handled);
		assertEquals(0, notifications.size());
	}
}

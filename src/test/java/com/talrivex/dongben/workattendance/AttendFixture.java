package com.talrivex.dongben.workattendance;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.AttendApi;
import stubserver.AttendSetApi;
import stubserver.Server;
import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * A book on the server (manager 张经理, members 李四 and 王五 in group 技术部) as the contact sync leaves it in the
 * local database of whoever logs in; shifts and punches made on the server.
 */
final class AttendFixture {
	final Application app = RuntimeEnvironment.getApplication();
	final Server server = AppSupport.server();
	final State st = server.state;
	final String[] phones = { AppSupport.newPhone(), AppSupport.newPhone(), AppSupport.newPhone() };
	final State.User manager, li, wang;
	final State.Book book;
	final State.Group group;
	final State.Contact[] contacts = new State.Contact[3];

	AttendFixture() {
		synchronized (st) {
			manager = st.userFor(phones[0]);
			book = st.addBook("动本科技", manager);
			group = st.addGroup(book, "技术部");
			String[] names = { "张经理", "李四", "王五" };
			for (int i = 0; i < 3; i++) {
				contacts[i] = st.addContact(group, names[i], phones[i]);
			}
			li = st.users.get(contacts[1].userId);
			wang = st.users.get(contacts[2].userId);
		}
	}

	/** Logs the account in (0 manager, 1 李四, 2 王五) and gives its database the book, its group and members. */
	Book login(int who, String workAttendStatus) {
		AppSupport.login(phones[who]);
		Book local = new Book();
		local.setId(book.id);
		local.setName(book.title);
		local.setIsModify(who == 0 ? "True" : "False");
		local.setMessageTipStatus("0");
		local.setWorkAttendStatus(workAttendStatus);
		BookManager.getInstance(app).saveBook(local);
		Group g = new Group();
		g.setId(group.id);
		g.setName(group.title);
		g.setBookId(book.id);
		GroupManager.getInstance(app).saveGroup(g);
		for (State.Contact contact : contacts) {
			Member m = new Member();
			m.setId(contact.userId);
			m.setRelationId(contact.id);
			m.setName(contact.title);
			m.setGroupId(group.id);
			m.setBookId(book.id);
			m.setPhone(contact.mobile);
			MemberManager.getInstance(app).saveMember(m);
		}
		return BookManager.getInstance(app).getBookById(book.id);
	}

	/** A shift for the whole book, every day from 09:00 to 17:00, that began days ago. */
	AttendApi.Shift everyDay(int daysAgo) {
		AttendApi.Shift shift = new AttendApi.Shift();
		shift.id = "s" + book.id;
		shift.title = "班次一";
		shift.bookIds.add(book.id);
		for (int d = 0; d < 7; d++) {
			shift.weekDays.add(String.valueOf(d));
		}
		synchronized (st) {
			AttendApi.data(st).shifts.put(book.id, new ArrayList<AttendApi.Shift>(List.of(shift)));
			AttendSetApi.data(st).since.put(book.id, at(-daysAgo, 0, 0));
			book.attendanceStatus = "1";
		}
		return shift;
	}

	/** A punch of the account in the book, judged as given (code "0" normal, "3" late). */
	void punch(State.User user, long time, String type, String code) {
		AttendApi.Punch punch = new AttendApi.Punch();
		punch.id = "p" + time + user.id;
		punch.userId = user.id;
		punch.type = type;
		punch.time = time;
		punch.address = "中关村";
		punch.wifi = "";
		AttendApi.Verdict verdict = new AttendApi.Verdict();
		verdict.shiftId = "s" + book.id;
		verdict.code = code;
		verdict.normal = code.equals("0");
		verdict.text = verdict.normal ? "正常" : "迟到";
		punch.verdicts.put(book.id, verdict);
		synchronized (st) {
			List<AttendApi.Punch> punches = AttendApi.data(st).punches;
			int i = punches.size();
			while (i > 0 && punches.get(i - 1).time > time) {
				i--;
			}
			punches.add(i, punch);
		}
	}

	/**
	 * Yesterday the manager punched in and out in time, 李四 came late and 王五 not at all; today the manager came in
	 * time and 李四 late. The server's clock stays at noon (the test puts it back).
	 */
	void twoDays() {
		everyDay(1);
		punch(manager, at(-1, 8, 50), "1", "0");
		punch(manager, at(-1, 17, 10), "2", "0");
		punch(li, at(-1, 9, 20), "1", "3");
		punch(li, at(-1, 17, 5), "2", "0");
		punch(manager, at(0, 8, 50), "1", "0");
		punch(li, at(0, 9, 20), "1", "3");
		synchronized (st) {
			st.clock.set(at(0, 12, 0));
		}
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	static void waitFor(String what, java.util.function.BooleanSupplier condition) {
		AppSupport.waitUntil(what, () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** The time days from today at hour:minute. */
	static long at(int days, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_MONTH, days);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time.getTimeInMillis();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
		layout(controller.get());
		return controller.get();
	}

	/** A layout pass of the whole screen (lists make their rows, pagers their pages). */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/** The screen the activity started (for a result or not), which a test then starts itself. */
	static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue("a screen was started", intent != null);
		return intent;
	}
}

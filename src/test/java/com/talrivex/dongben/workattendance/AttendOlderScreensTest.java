/*
 * Drives the older attendance screens in Robolectric against the stub server's state, each test
 * getting its own book from a fresh AttendFixture. The first test seeds two days of shifts and
 * punches with twoDays and logs in as the manager, then walks the home count, the abnormal list,
 * one member's punch list and the old settings screen, ending with what the save wrote into the
 * server's shift. The second test starts the other screens from one shared set of extras and
 * checks that none finishes at once. twoDays moves the server clock to today's noon, so the @After
 * hook resets it.
 */
package com.talrivex.dongben.workattendance;

import static com.talrivex.dongben.AppSupport.rows;
import static com.talrivex.dongben.AppSupport.text;
import static com.talrivex.dongben.workattendance.AttendFixture.at;
import static com.talrivex.dongben.workattendance.AttendFixture.start;
import static com.talrivex.dongben.workattendance.AttendFixture.started;
import static com.talrivex.dongben.workattendance.AttendFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.workattendance.AllAttendanceListActivity;
import com.talrivex.dongben.activity.workattendance.AttendancePlayCardListActivity;
import com.talrivex.dongben.activity.workattendance.DayRepeatActivity;
import com.talrivex.dongben.activity.workattendance.ShareWorkAttendActivity;
import com.talrivex.dongben.activity.workattendance.WifiBindListActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendSettingActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.datetimepicker.SingleDatePickerActivity;
import com.talrivex.dongben.component.datetimepicker.SingleTimePickerActivity;
import com.talrivex.dongben.component.datetimepicker.SingleYearPickerActivity;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.AppRunner;
import stubserver.AttendApi;

/** The older attendance screens that nothing starts, on the same shifts and punches (C12). */
@RunWith(AppRunner.class)
public class AttendOlderScreensTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own phones, book and
	 * group on the shared server.
	 */
	private final AttendFixture f = new AttendFixture();

	/**
	 * Runs after each test, even a failed one, so the noon clock that twoDays sets does not reach
	 * other tests.
	 */
	@After
	public void clock() {
		// Taken on the same lock the fixture holds for every change to the server state.
		synchronized (f.st) {
			f.st.clock.reset();
		}
	}

	/**
	 * C12: the old attendance home counts today's people; its lists of the abnormal and of one member's punches;
	 * the old settings show the shift's hours and save a Wi-Fi into it.
	 */
	@Test
	public void c12OlderScreens() {
		f.twoDays();
		// Index 0 is the manager; "1" is the attendance status the book gets once attendance is
		// turned on, as the settings test asserts.
		f.login(0, "1");
		// The intents for the home and settings screens carry no book, so the current book, its
		// name and the edit right go into the preferences.
		Preferences preferences = new Preferences(f.app);
		preferences.setBookId(f.book.id);
		preferences.setBookName(f.book.title);
		preferences.setIsmodify("True");

		WorkAttendActivity home = start(WorkAttendActivity.class, new Intent(f.app, WorkAttendActivity.class));
		// Today the manager punched in at 08:50 and in time, the second member at 09:20 and late,
		// the third not at all, which gives 3 people, 1 normal, 2 abnormal and 08:50 as the
		// manager's own time.
		waitFor("today's count", () -> text(home, R.id.tv_total_people_num).equals("共3人"));
		assertEquals("正常1人 异常2人 08:50", text(home, R.id.tv_normal_num) + " " + text(home, R.id.tv_exception_num)
				+ " " + text(home, R.id.tv_my_time));
		home.findViewById(R.id.rl_exception).performClick();
		// started takes the intent the click queued; the test starts that screen itself.
		AllAttendanceListActivity abnormal = start(AllAttendanceListActivity.class, started(home));
		waitFor("the abnormal", () -> rows(abnormal, R.id.xlv_red_record) == 2);

		Intent punches = new Intent(f.app, AttendancePlayCardListActivity.class).putExtra("memberName", "李四")
				.putExtra("user_id", f.li.id).putExtra("date_string", new SimpleDateFormat("yyyy/MM/dd").format(at(0, 0, 0)));
		AttendancePlayCardListActivity list = start(AttendancePlayCardListActivity.class, punches);
		waitFor("李四's punches", () -> rows(list, R.id.lvPlayCardDetail) == 1);
		synchronized (f.st) {
			// Emptying the member's punches on the server makes the refresh below come back with
			// none.
			AttendApi.data(f.st).punches.removeIf(p -> p.userId.equals(f.li.id));
		}
		XListView punchList = (XListView) list.findViewById(R.id.lvPlayCardDetail);
		punchList.startRefresh();
		waitFor("no punches", () -> list.findViewById(R.id.layNoData).getVisibility() == android.view.View.VISIBLE);
		// under the header the footer shows, not the punch that is gone
		assertSame(punchList.getAdapter().getView(1, null, punchList), punchList.getChildAt(1));

		WorkAttendSettingActivity settings = start(WorkAttendSettingActivity.class,
				new Intent(f.app, WorkAttendSettingActivity.class));
		LinearLayout times = (LinearLayout) settings.findViewById(R.id.ll_time_container);
		// The hours rows are filled only once the shift arrives from the server, so the test waits
		// for a first child.
		waitFor("the hours", () -> times.getChildCount() > 0);
		// The hours of the every-day shift that everyDay put on the server.
		assertEquals("09:00-17:00", text(settings, R.id.tv_play_card_time));
		settings.findViewById(R.id.ll_wifi_settting).performClick();
		Intent request = started(settings);
		// Hands back the Wi-Fi screen's answer directly, a list holding "Office" under
		// set_detail_address.
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("set_detail_address", new ArrayList<>(List.of("Office"))));
		assertEquals("已设置", text(settings, R.id.tv_wifi_name));
		settings.findViewById(R.id.nav_img_finish).performClick();
		waitFor("the save", settings::isFinishing);
		synchronized (f.st) {
			AttendApi.Shift shift = AttendApi.data(f.st).shifts.get(f.book.id).get(0);
			// The save kept the title and the begin time and stored the Wi-Fi with its check
			// turned on.
			assertEquals("班次一 09:00 [Office] true", shift.title + " " + shift.begin + " " + shift.wifiNames + " "
					+ shift.openWifi);
		}
	}

	/** C12: the other older screens start and show, and so do the pickers that no job above opens. */
	@Test
	public void c12OtherOlderScreensStart() {
		// Index 1 logs in a member who is not the manager, so the book's local copy gets isModify
		// "False".
		f.login(1, "1");
		// One intent carries the extras of every screen in the loop; each screen reads only the
		// keys it uses.
		Intent extras = new Intent().putStringArrayListExtra("binding_wifi_list", new ArrayList<>(List.of("Office")))
				.putStringArrayListExtra("week_array", new ArrayList<>(List.of("1"))).putExtra("rangTime", "09:00-17:00")
				.putExtra("extendDay_array", "[]").putExtra("book_id", f.book.id);
		for (Class<? extends Activity> screen : List.of(DayRepeatActivity.class, WifiBindListActivity.class,
				ShareWorkAttendActivity.class, SingleDatePickerActivity.class, SingleTimePickerActivity.class,
				SingleYearPickerActivity.class)) {
			// new Intent(extras) copies the extras, and setClass points the copy at the screen in
			// turn.
			Activity activity = start(screen, new Intent(extras).setClass(f.app, screen));
			assertEquals(screen.getName(), false, activity.isFinishing());
		}
		WorkAttendSettingActivity settings = start(WorkAttendSettingActivity.class,
				new Intent(f.app, WorkAttendSettingActivity.class));
		// The settings screen shows its not-manager block to a member whose book is not editable.
		assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.fl_not_manager_container).getVisibility());
	}
}

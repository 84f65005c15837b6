/*
 * Tests turning attendance on for a book and editing its shifts in WorkAttendSetActivity. Each
 * sub-screen (time picker, day repeat, calendar, map, Wi-Fi chooser) is started from the intent
 * the editor queued, driven by hand, and its result is passed back to the asker through answer.
 * placeAndWifi shapes the shadowed geocoder, location, connectivity and Wi-Fi scan so the map
 * screen and the Wi-Fi chooser have something to return. After a save the tests read the stub
 * server's shift lists under the state lock; one C7 test then sends a punch to see the server
 * judge it by the new shift.
 */
package com.talrivex.dongben.workattendance;

import static com.talrivex.dongben.AppSupport.clickRow;
import static com.talrivex.dongben.AppSupport.text;
import static com.talrivex.dongben.AppSupport.waitUntil;
import static com.talrivex.dongben.workattendance.AttendFixture.layout;
import static com.talrivex.dongben.workattendance.AttendFixture.start;
import static com.talrivex.dongben.workattendance.AttendFixture.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.amap.api.services.help.Inputtips;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.msg.MulSelectBookActivity;
import com.talrivex.dongben.activity.red.MapAddressSettingActivity;
import com.talrivex.dongben.activity.workattendance.CalendarActivity;
import com.talrivex.dongben.activity.workattendance.DayRepeatNewActivity;
import com.talrivex.dongben.activity.workattendance.WifiAddressSearchActivity;
import com.talrivex.dongben.activity.workattendance.WifiChooseActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendSelectBookActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendSetActivity;
import com.talrivex.dongben.component.datetimepicker.DoubleTimePickerActivity;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.PoiContent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.AttendApi;
import stubserver.State;

/** Turning attendance on for a book and setting its shifts (C6, C7). */
@RunWith(AppRunner.class)
public class AttendSettingsTest {
	/**
	 * A new instance per test method, so each test edits its own book on the shared server.
	 */
	private final AttendFixture f = new AttendFixture();

	/** Waits for a screen's result to come back to the screen that asked for it. */
	private static void answer(Activity asker, Intent request, Activity answerer) {
		// Robolectric does not route a finished screen's result by itself; the answerer must
		// already have set its result and finished, and receiveResult then delivers that code and
		// intent to the asker as if it had come back.
		assertTrue(answerer.isFinishing());
		shadowOf(asker).receiveResult(request, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
	}

	private WorkAttendSetActivity setScreen(Book book, String groupName) {
		// The book goes in as a Serializable extra under the same key the book picker uses when it
		// starts this screen in C6.
		WorkAttendSetActivity set = start(WorkAttendSetActivity.class,
				new Intent(f.app, WorkAttendSetActivity.class).putExtra("intent_bundle_key_select_group", book));
		// The pager makes its pages only in a layout pass, so each poll lays the screen out until
		// the first page exists and shows the expected group name.
		waitUntil("the shift page", () -> {
			layout(set);
			return set.findViewById(R.id.tvGroupName) != null && text(set, R.id.tvGroupName).equals(groupName);
		});
		return set;
	}

	/** The shift page shown gets the place 中关村大厦 (200 m), as the map screen picks it, and the Wi-Fi "Office". */
	private void placeAndWifi(WorkAttendSetActivity set) {
		// The geocoder answer sits at the same coordinates as the GPS fix below, so the map screen
		// can name the spot it finds.
		Address place = new Address(Locale.CHINA);
		place.setFeatureName("中关村大厦");
		place.setLatitude(39.98);
		place.setLongitude(116.31);
		shadowOf(Inputtips.geocoder(f.app)).setFromLocation(List.of(place));
		// Without the fine-location grant the map screen could not read the last known location
		// set below.
		shadowOf(f.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) f.app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.98);
		here.setLongitude(116.31);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		((ToggleButton) set.findViewById(R.id.tb_address_is_set)).setChecked(true);
		set.findViewById(R.id.tv_add_address).performClick();
		Intent request = started(set);
		MapAddressSettingActivity map = start(MapAddressSettingActivity.class, request);
		// The finish button is enabled once the location is found, so its state serves as the
		// signal.
		waitUntil("the location", () -> map.findViewById(R.id.nav_img_finish).isEnabled());
		((EditText) map.findViewById(R.id.et_range_value)).setText("200");
		map.findViewById(R.id.nav_img_finish).performClick();
		answer(set, request, map);

		ConnectivityManager net = (ConnectivityManager) f.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network plus two scan results give the chooser exactly two rows,
		// "Office" first.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ScanResult office = new ScanResult(), cafe = new ScanResult();
		office.SSID = "Office";
		cafe.SSID = "咖啡馆";
		shadowOf((WifiManager) f.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(office, cafe));
		((ToggleButton) set.findViewById(R.id.tb_wifi_is_set)).setChecked(true);
		set.findViewById(R.id.ll_wifi_info).performClick();
		request = started(set);
		WifiChooseActivity wifi = start(WifiChooseActivity.class, request);
		ListView wifiList = (ListView) wifi.findViewById(R.id.lv_wifi);
		waitUntil("the networks", () -> wifiList.getAdapter() != null && wifiList.getAdapter().getCount() == 2);
		// Ticking the first row and going back returns "Office" as the chosen Wi-Fi.
		clickRow(wifiList, 0);
		wifi.onBackPressed();
		answer(set, request, wifi);
		assertEquals("Office", text(set, R.id.tv_wifi_info));
	}

	/**
	 * C6: the manager picks a book without attendance; it gets a first shift, 09:00-17:00 on work days, renamed; and a
	 * second shift.
	 */
	@Test
	public void c6TurnOnAttendanceForABook() {
		synchronized (f.st) {
			// A second book owned by the second member, with the manager only as a contact in it,
			// which should land in the list the manager cannot pick.
			State.Book other = f.st.addBook("别人的名单", f.li);
			f.st.addContact(f.st.addGroup(other, "默认"), "张经理", f.phones[0]);
		}
		// Status "0" leaves attendance off in the book's local copy, so the picker offers it.
		f.login(0, "0");
		WorkAttendSelectBookActivity select = start(WorkAttendSelectBookActivity.class,
				new Intent(f.app, WorkAttendSelectBookActivity.class));
		ListView can = (ListView) select.findViewById(R.id.lv_can_select_book);
		ListView cannot = (ListView) select.findViewById(R.id.lv_not_select_book);
		waitUntil("the books", () -> can.getAdapter() != null && cannot.getAdapter() != null);
		assertEquals(1, can.getAdapter().getCount());
		assertEquals("别人的名单", ((Book) cannot.getAdapter().getItem(0)).getName());
		clickRow(can, 0);
		// The click may start the editor only after further work, so the test waits until an
		// intent is queued.
		waitUntil("the shift screen", () -> shadowOf(select).peekNextStartedActivity() != null);
		Book book = (Book) started(select).getSerializableExtra("intent_bundle_key_select_group");
		assertEquals("0", book.getWorkAttendStatus());

		// A book without attendance opens on a first shift for everybody ("全员").
		WorkAttendSetActivity set = setScreen(book, "全员");
		assertEquals("班次一", ((ViewPager) set.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
		assertEquals("09:00-17:00", text(set, R.id.tv_time));
		assertEquals("工作日", text(set, R.id.tv_repeat_value));
		ViewPager pager = (ViewPager) set.findViewById(R.id.pager);
		((ViewGroup) ((ViewGroup) set.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.et_shift_name)).setText("早班");
		rename.findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals("早班", pager.getAdapter().getPageTitle(0));
		set.findViewById(R.id.ll_add_shift).performClick();
		// Both pages showing "全员" means the second shift's page has been made and filled; each
		// poll lays out again so the pager can create it.
		waitUntil("the second shift", () -> {
			layout(set);
			int whole = 0;
			for (int i = 0; i < pager.getChildCount(); i++) {
				View people = pager.getChildAt(i).findViewById(R.id.tvGroupName);
				whole += people != null && ((TextView) people).getText().toString().equals("全员") ? 1 : 0;
			}
			return whole == 2;
		});
		assertEquals("班次二", pager.getAdapter().getPageTitle(1));
		set.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the save", set::isFinishing);
		synchronized (f.st) {
			assertEquals("班次二", AttendApi.data(f.st).shifts.get(f.book.id).get(1).title);
			AttendApi.Shift shift = AttendApi.data(f.st).shifts.get(f.book.id).get(0);
			// The first shift saved with the new name, Monday to Friday as "0".."6" day strings,
			// the whole book and everybody.
			assertEquals("早班 09:00-17:00 [1, 2, 3, 4, 5] [" + f.book.id + "] 工作日 全员", shift.title + " " + shift.begin
					+ "-" + shift.end + " " + shift.weekDays + " " + shift.bookIds + " " + shift.dayString + " "
					+ shift.peopleStr);
			assertEquals("1", f.book.attendanceStatus);
			// The third member belongs to no chosen group, yet the whole-book shift is the one
			// that applies to them.
			assertEquals(shift, AttendApi.shiftOf(f.st, f.book.id, f.wang.id));
		}
		// The save also turned attendance on in the local copy of the book.
		assertEquals("1", BookManager.getInstance(f.app).getBookById(f.book.id).getWorkAttendStatus());
	}

	/**
	 * C7: a book's shift gets new hours, Saturday, a day that differs, a group, a place and a Wi-Fi; a member's punch
	 * is judged by it.
	 */
	@Test
	public void c7SetShiftTimesDaysPeoplePlaceWifi() throws Exception {
		// everyDay stores this very object in the server's list, so narrowing its days here
		// changes the server's shift to Monday, Wednesday and Friday.
		AttendApi.Shift old = f.everyDay(1);
		old.weekDays.retainAll(List.of("1", "3", "5"));
		WorkAttendSetActivity set = setScreen(f.login(0, "1"), "全员");

		set.findViewById(R.id.ll_time_container).performClick();
		Intent request = started(set);
		// Left picker at 8 and right at 18 give the hours 08:00-18:00.
		DoubleTimePickerActivity time = Robolectric.buildActivity(DoubleTimePickerActivity.class, request).setup().get();
		((TimePicker) time.findViewById(R.id.time_picker_left)).setCurrentHour(8);
		((TimePicker) time.findViewById(R.id.time_picker_right)).setCurrentHour(18);
		time.findViewById(R.id.tv_ok).performClick();
		answer(set, request, time);
		assertEquals("08:00-18:00", text(set, R.id.tv_time));

		set.findViewById(R.id.ll_repeat).performClick();
		request = started(set);
		DayRepeatNewActivity days = start(DayRepeatNewActivity.class, request);
		days.findViewById(R.id.ll_saturday).performClick();
		days.findViewById(R.id.ll_custom_date_container).performClick();
		Intent ask = started(days);
		CalendarActivity calendar = start(CalendarActivity.class, ask);
		View cells = calendar.findViewById(R.id.calendar);
		// The calendar is seven columns wide; taking a row as tall as a column is wide, the tap at
		// (1.5, 3.5) cells lands in the second column of the fourth row, whatever date that is
		// this month.
		float cell = cells.getWidth() / 7f;
		// A down then an up at the same point make a tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			cells.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * 1.5f, cell * 3.5f, 0));
		}
		// The tapped date is read back from the tag instead of being worked out, since it depends
		// on the month.
		String date = (String) calendar.findViewById(R.id.tvTime).getTag();
		calendar.findViewById(R.id.tvSet).performClick();
		calendar.onBackPressed();
		answer(days, ask, calendar);
		days.onBackPressed();
		answer(set, request, days);
		// Saturday added to Monday, Wednesday and Friday.
		assertEquals("周一,周三,周五,周六", text(set, R.id.tv_repeat_value));

		set.findViewById(R.id.ll_member_container).performClick();
		assertEquals(MulSelectBookActivity.class.getName(), started(set).getComponent().getClassName());
		// The member picker is not run: its static selection is filled with the book holding this
		// one group, and the broadcast the editor listens for is sent in its place.
		Map<String, Object> group = new HashMap<>(Map.of("id", f.group.id, "name", "技术部", "tag", "", "state", 2,
				"data", new HashMap<>()));
		MulSelectBookActivity.selectSendMapData = new HashMap<>(Map.of(f.book.id, new HashMap<>(Map.of("id",
				f.book.id, "name", f.book.title, "state", 1, "data", new HashMap<>(Map.of(f.group.id, group))))));
		f.app.sendBroadcast(new Intent("intent_filter_string_choice_book").putExtra("position", 0));
		// The group label ends with a space.
		waitUntil("the group", () -> text(set, R.id.tvGroupName).equals("技术部 "));

		placeAndWifi(set);

		set.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the save", set::isFinishing);
		synchronized (f.st) {
			AttendApi.Shift shift = AttendApi.data(f.st).shifts.get(f.book.id).get(0);
			// New hours, days 1, 3, 5 and 6, the group, Wi-Fi "Office" with its check on, and the
			// 200 m place.
			assertEquals("08:00 18:00 [1, 3, 5, 6] [" + f.group.id + "] 技术部 true [Office] 中关村大厦 200.0",
					shift.begin + " " + shift.end + " " + shift.weekDays + " " + shift.groupIds + " " + shift.peopleStr
							+ " " + shift.openWifi + " " + shift.wifiNames + " " + shift.places.get(0).addr + " "
							+ shift.places.get(0).range);
			Calendar tapped = Calendar.getInstance();
			tapped.setTime(new SimpleDateFormat("yyyyMMdd").parse(date));
			// DAY_OF_WEEK runs from Sunday = 1, so minus 1 matches the "0".."6" day strings; a
			// tapped Tuesday gives "2", not a work day of this shift, so its extra day must be
			// marked as work.
			boolean workDay = shift.weekDays.contains(String.valueOf(tapped.get(Calendar.DAY_OF_WEEK) - 1));
			assertEquals(date + " " + !workDay, shift.extendDays.get(0).date + " " + shift.extendDays.get(0).work);
			// The member is activated and logged in to get the token the punch call below needs.
			f.st.activate(f.li);
			f.st.login(f.li, "phone");
		}
		// Punches in with coordinates away from the place set above, over the Wi-Fi "Office".
		PlayCardManager.user_punch(f.app, f.li.token, "116.5", "39.9", "朝阳区", "Office", "1", "0");
		synchronized (f.st) {
			List<AttendApi.Punch> punches = AttendApi.data(f.st).punches;
			AttendApi.Verdict verdict = punches.get(punches.size() - 1).verdicts.get(f.book.id);
			// The server judged the punch by the new shift: code 5, not at the attendance place.
			assertEquals("5 不在考勤地点", verdict.code + " " + verdict.text);
		}
	}

	/**
	 * C7: a new shift's days, place and Wi-Fi stay on its page while two more shifts are added (they take everybody)
	 * and the second, its Wi-Fi check on, is deleted.
	 */
	@Test
	public void c7EditsSurviveAddingAndDeletingShifts() {
		// Status "0" opens the editor on a new first shift.
		WorkAttendSetActivity set = setScreen(f.login(0, "0"), "全员");
		set.findViewById(R.id.ll_repeat).performClick();
		Intent request = started(set);
		DayRepeatNewActivity days = start(DayRepeatNewActivity.class, request);
		days.findViewById(R.id.ll_saturday).performClick();
		days.onBackPressed();
		answer(set, request, days);
		placeAndWifi(set);
		ViewPager pager = (ViewPager) set.findViewById(R.id.pager);
		for (int added = 1; added <= 2; added++) {
			set.findViewById(R.id.ll_add_shift).performClick();
			// Each new shift's page must show "全员" before the next one is added.
			View page = ((WorkAttendSetActivity.MyPagerAdapter) pager.getAdapter()).getItem(added).getView();
			waitUntil("the new shift", () -> ((TextView) page.findViewById(R.id.tvGroupName)).getText().toString().equals("全员"));
		}
		View second = ((WorkAttendSetActivity.MyPagerAdapter) pager.getAdapter()).getItem(1).getView();
		((ToggleButton) second.findViewById(R.id.tb_wifi_is_set)).setChecked(true);
		second.findViewById(R.id.btn_delete_shift).performClick();
		View first = ((WorkAttendSetActivity.MyPagerAdapter) pager.getAdapter()).getItem(0).getView();
		// The first page keeps everybody, the chosen Wi-Fi and its one place after the other pages
		// changed.
		assertEquals("全员 Office 1", ((TextView) first.findViewById(R.id.tvGroupName)).getText() + " "
				+ ((TextView) first.findViewById(R.id.tv_wifi_info)).getText() + " "
				+ ((ViewGroup) first.findViewById(R.id.ll_address_list_container)).getChildCount());
		set.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the save", set::isFinishing);
		synchronized (f.st) {
			List<AttendApi.Shift> shifts = AttendApi.data(f.st).shifts.get(f.book.id);
			// The first shift has the work days plus Saturday, one place and "Office"; two shifts
			// remain, the one left after the deletion for everybody with its Wi-Fi check off.
			assertEquals("[1, 2, 3, 4, 5, 6] 1 [Office] 2 全员 false", shifts.get(0).weekDays + " " + shifts.get(0).places.size()
					+ " " + shifts.get(0).wifiNames + " " + shifts.size() + " " + shifts.get(1).peopleStr + " " + shifts.get(1).openWifi);
		}
	}

	/** C7: with Wi-Fi on but joined to no network, the Wi-Fi screen still lists the networks nearby. */
	@Test
	public void c7WifiListedWhileNotConnected() {
		// Wi-Fi is on but no connected network is set, unlike in placeAndWifi.
		WifiManager wifiManager = (WifiManager) f.app.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		ScanResult office = new ScanResult();
		office.SSID = "Office";
		shadowOf(wifiManager).setScanResults(List.of(office));
		WifiChooseActivity wifi = start(WifiChooseActivity.class, new Intent(f.app, WifiChooseActivity.class));
		ListView wifiList = (ListView) wifi.findViewById(R.id.lv_wifi);
		waitUntil("the networks", () -> wifiList.getAdapter() != null && wifiList.getAdapter().getCount() == 1);
		assertEquals("Office", ((WifiChooseActivity.WifiResult) wifiList.getAdapter().getItem(0)).getContent());
	}

	/**
	 * The editor's checks: the week days' labels; a shift whose Wi-Fi check is on with every Wi-Fi unticked is
	 * refused with the editor's message; the place search answers the tip picked; the server refuses a member.
	 */
	@Test
	public void settingsRefuseMistakes() throws Exception {
		DayRepeatNewActivity days = start(DayRepeatNewActivity.class, new Intent(f.app, DayRepeatNewActivity.class)
				.putExtra("checked_value_array", new int[] { 1, 2, 3, 4, 5, -1, -1 }));
		days.onBackPressed();
		assertEquals("工作日", shadowOf(days).getResultIntent().getStringExtra("select_week_day"));
		days = start(DayRepeatNewActivity.class, new Intent(f.app, DayRepeatNewActivity.class)
				.putExtra("checked_value_array", new int[] { 1, 2, 3, 4, 5, 6, 7 }));
		days.onBackPressed();
		assertEquals("每天", shadowOf(days).getResultIntent().getStringExtra("select_week_day"));

		AttendApi.Shift shift = f.everyDay(1);
		// Changes the stored shift itself, so the editor opens with the Wi-Fi check on and
		// "Office" chosen.
		shift.openWifi = true;
		shift.wifiNames.add("Office");
		WorkAttendSetActivity set = setScreen(f.login(0, "1"), "全员");
		assertEquals("Office", text(set, R.id.tv_wifi_info));
		set.findViewById(R.id.ll_wifi_info).performClick();
		Intent request = started(set);
		WifiChooseActivity wifi = start(WifiChooseActivity.class, request);
		ListView wifiList = (ListView) wifi.findViewById(R.id.lv_wifi);
		waitUntil("the networks", () -> wifiList.getAdapter() != null && wifiList.getAdapter().getCount() == 1);
		// The only row is "Office", already ticked, so clicking it unticks it and leaves no Wi-Fi
		// chosen while the check stays on.
		clickRow(wifiList, 0);
		wifi.onBackPressed();
		answer(set, request, wifi);
		set.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the refusal", () -> "请先为 '班次一' 选择wifi名称".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (f.st) {
			// After the refusal the server still holds the old Wi-Fi list.
			assertEquals(List.of("Office"), AttendApi.data(f.st).shifts.get(f.book.id).get(0).wifiNames);
		}

		Address tip = new Address(Locale.CHINA);
		tip.setFeatureName("中关村大厦");
		// The geocoder gives a single address, so the search shows one tip.
		shadowOf(Inputtips.geocoder(f.app)).setFromLocation(List.of(tip));
		WifiAddressSearchActivity search = start(WifiAddressSearchActivity.class,
				new Intent(f.app, WifiAddressSearchActivity.class).putExtra("city", "北京"));
		((EditText) search.findViewById(R.id.et_search_content)).setText("中关村");
		ListView tips = (ListView) search.findViewById(R.id.listview_search_content);
		waitUntil("the tips", () -> tips.getAdapter().getCount() == 1);
		clickRow(tips, 0);
		// Picking the tip returns it as the "poi" result.
		assertEquals("中关村大厦", ((PoiContent) shadowOf(search).getResultIntent().getSerializableExtra("poi")).getAddress());

		f.login(1, "1");
		// Sent with a non-manager's token and an empty shift list, the server's answer is refused
		// with the message for non-managers.
		assertEquals("只有管理员才能查看和设置考勤", com.talrivex.dongben.component.manager.WorkAttendManager
				.set_attendance_info(f.li.token, "{\"mobile_book_id\":" + f.book.id + ",\"shifts\":[]}").getMsg());
		// The refused call left the book's shift untouched.
		assertEquals(Arrays.asList("Office"), AttendApi.data(f.st).shifts.get(f.book.id).get(0).wifiNames);
	}
}

/*
 * Runs the punch tab inside MainTabActivity against the stub server's attendance and wallet APIs.
 * memberWithShift seeds the account, book, shift, place, Wi-Fi and packets, and mirrors the book
 * into the phone's database. at moves the phone and the server clock before each punch, while
 * punchElsewhere posts punches over HTTP as if from another phone. punchTab waits for the tab's
 * chained first loads. The helpers log, state and days read the lists and pager as shown, so each
 * test's assertions compare on-screen text.
 */
package com.talrivex.dongben.playcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.activity.playcard.MapAddressDetailActivity;
import com.talrivex.dongben.activity.playcard.PlayCardDetailActivity;
import com.talrivex.dongben.activity.playcard.PlayCardResultActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.PlayCardRecordGroup;
import com.talrivex.dongben.fragment.PlayCardMonthRecordActivity;
import com.talrivex.dongben.util.HttpUtils_2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.AppRunner;
import stubserver.AttendApi;
import stubserver.Server;
import stubserver.WalletApi;
import stubserver.State;

/** The punch tab and the screens it opens (C1-C5). */
@RunWith(AppRunner.class)
public class PunchTest {
	/**
	 * The office point that the shift's place and the test punches are measured from.
	 */
	private static final double OFFICE_LON = 116.3100, OFFICE_LAT = 39.9800;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Server server = AppSupport.server();
	/**
	 * Today's date in the default time zone, as the server clock and the punch tab's lookups use
	 * it.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * Set by memberWithShift, which each test calls first.
	 */
	private State.User user;
	private State.Book book;

	/**
	 * A logged-in account in a book (also on the phone) whose shift runs every day 09:00-18:00 within 200 m of the
	 * office and in its Wi-Fi; the phone can locate, and its place has an address.
	 */
	private void memberWithShift() {
		// The account is logged in on the phone and is also a contact in the book, under the same
		// number.
		String phone = AppSupport.newPhone();
		user = AppSupport.login(phone);
		synchronized (server.state) {
			book = server.state.addBook("动本科技", user);
			server.state.addContact(server.state.addGroup(book, "研发部"), "张三", phone);
			AttendApi.Shift shift = new AttendApi.Shift();
			shift.id = server.state.nextId();
			shift.title = "班次一";
			shift.bookIds.add(book.id);
			// Days "0" to "6" put the shift on every day of the week.
			shift.weekDays.addAll(Arrays.asList("0", "1", "2", "3", "4", "5", "6"));
			shift.openAddr = shift.openWifi = true;
			AttendApi.Place place = new AttendApi.Place();
			place.addr = "动本大厦";
			place.lon = OFFICE_LON;
			place.lat = OFFICE_LAT;
			place.range = 200;
			shift.places.add(place);
			shift.wifiNames.add("DB-Office");
			// The shift list is keyed by book id in the attendance API's data.
			AttendApi.data(server.state).shifts.put(book.id, new ArrayList<AttendApi.Shift>(Arrays.asList(shift)));
		}
		// The book is also saved in the phone's local database, with the server's id and title.
		Book local = new Book();
		local.setId(book.id);
		local.setName(book.title);
		BookManager.getInstance(app).saveBook(local);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The geocoder returns this address for any fix, and the header shows it as "海淀区·中关村大街1号".
		Address address = new Address(Locale.CHINA);
		address.setSubLocality("海淀区");
		address.setThoroughfare("中关村大街");
		address.setSubThoroughfare("1号");
		shadowOf(Inputtips.geocoder(app)).setFromLocation(Arrays.asList(address));
		wifi("DB-Office");
	}

	private void wifi(String name) {
		// Builds a WifiInfo with the given SSID and makes it the phone's current connection.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(name);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The phone is at a place, in a Wi-Fi, at a time of today ("HH:mm:ss") for the server. */
	private void at(double lon, double lat, String wifi, String time) {
		// Main-looper work due within the next six seconds runs before the new fix is simulated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		// The fix is stamped with the current wall and elapsed times.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		wifi(wifi);
		// The server judges the next punch at this time of today.
		server.state.clock.set(today + " " + time);
		// Runs the callbacks that the new fix and Wi-Fi triggered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A punch that reached the server from elsewhere (another phone of the account) at "yyyy-MM-dd HH:mm:ss". */
	private void punchElsewhere(String type, String time, double lon) {
		// The server clock is set to the punch's own time, so it records the punch at that moment.
		server.state.clock.set(time);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.token);
		params.put("json_str", "{\"longitude\":\"" + lon + "\",\"latitude\":\"" + OFFICE_LAT
				+ "\",\"wifi_name\":\"DB-Office\",\"address\":\"动本大厦\",\"type\":\"" + type
				+ "\",\"last_time_span\":\"0\"}");
		// The punch goes straight to the server's user_punch_v45 endpoint with the account's
		// token. The reply must contain "打卡成功".
		assertTrue(HttpUtils_2.connect(Constants.NEW_URL + "user_punch_v45", params).contains("打卡成功"));
	}

	/** The punch tab as the program starts it (in MainTabActivity), after its first loads. */
	private Activity punchTab() {
		// Setup is followed by one second of main-looper time so delayed starts can run.
		Activity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The loads run in a chain (month, stored log, then the state that shows the book page): wait for its end.
		AppSupport.waitUntil("the first loads", () -> !state(activity).isEmpty());
		return activity;
	}

	/** The punch tab's own views (among the other tabs'). */
	private static View punch(Activity tab) {
		// Views are looked up under the parent of ll_play_card_main_view, which keeps the ids of
		// the other tabs out of the search.
		return (View) tab.findViewById(R.id.ll_play_card_main_view).getParent();
	}

	/** The log rows' status texts as the list shows them, newest first. */
	private static List<String> log(Activity activity) {
		ListView list = (ListView) punch(activity).findViewById(R.id.lvPlayCardLog);
		// The header wrapper is unwrapped so that only log rows are counted and read.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tvState)).getText().toString());
		}
		return rows;
	}

	/** The book page of the pager: its state and the hours worked. */
	private static String state(Activity activity) {
		ViewGroup pager = (ViewGroup) punch(activity).findViewById(R.id.vpAttendList);
		// The book's page is the first pager child with a tag. The empty string returned when none
		// has one is what punchTab waits past.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getTag() != null) {
				return text(page, R.id.tvTitle) + " " + text(page, R.id.tvState) + " " + text(page, R.id.tvWorkLong);
			}
		}
		return "";
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** C1: a punch before the first fix is refused; in, in again outside, out; the server judges each. */
	@Test
	public void c1PunchInAndOut() {
		memberWithShift();
		Activity tab = punchTab();
		// With no fix yet the punch is refused with a toast, and the button stays enabled for a
		// retry.
		punch(tab).findViewById(R.id.ivOnWrok).performClick();
		AppSupport.waitUntil("the refusal", () -> "正在获取地理位置, 请稍后再打卡".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(punch(tab).findViewById(R.id.ivOnWrok).isEnabled());

		// 0.0005° of longitude at 39.98° north is about 43 m, inside the 200 m range. 08:50 is
		// before the 09:00 start, so this punch is normal.
		at(OFFICE_LON + 0.0005, OFFICE_LAT, "DB-Office", "08:50:00");
		View header = (View) punch(tab).findViewById(R.id.tvAddress).getParent();
		assertEquals("海淀区·中关村大街1号", text(header, R.id.tvAddress));
		assertEquals("DB-Office", text(header, R.id.tv_wifi));
		punch(tab).findViewById(R.id.ivOnWrok).performClick();
		AppSupport.waitUntil("the punch in", () -> log(tab).size() == 1);
		assertEquals(Arrays.asList("上班"), log(tab));
		assertEquals("动本科技 在岗 工作时长:0.0h", state(tab));

		// 0.01° east is about 850 m, outside the range. The Wi-Fi is not the office's, and 09:30
		// is after 09:00, so the status lists all three faults.
		at(OFFICE_LON + 0.01, OFFICE_LAT, "Cafe", "09:30:00");
		punch(tab).findViewById(R.id.ivOnWrok).performClick();
		AppSupport.waitUntil("the second punch", () -> log(tab).size() == 2);
		assertEquals("上班(不在考勤地点、未连接考勤WiFi、迟到)", log(tab).get(0));

		at(OFFICE_LON, OFFICE_LAT, "DB-Office", "18:10:00");
		punch(tab).findViewById(R.id.ivOffWrok).performClick();
		AppSupport.waitUntil("the punch out", () -> log(tab).size() == 3);
		assertEquals("下班", log(tab).get(0));
		// The hours run from the first punch in, 08:50, to 18:10: 9 h 20 min is 9.33 h, shown as
		// 9.3h.
		assertEquals("动本科技 已下班 工作时长:9.3h", state(tab));
		synchronized (server.state) {
			List<AttendApi.Punch> punches = AttendApi.data(server.state).punches;
			// The second-to-last punch is the late 09:30 one; its verdict for the book has code
			// "5".
			AttendApi.Punch late = punches.get(punches.size() - 2);
			assertEquals("5", late.verdicts.get(book.id).code);
			assertTrue(punches.get(punches.size() - 1).verdicts.get(book.id).normal);
		}
		// The local database holds all three of today's punches. It is queried with a quoted date
		// that uses slashes.
		assertEquals(3, PlayCardDbManager.getInstance(app).getPlayCardRecord(
				"'" + today.replace('-', '/') + "'", true).size());
	}

	/** C4: a punch that wins a red packet opens its result screen with the server's advert; a tap opens its link. */
	@Test
	public void c4PacketAndAdvertAfterAPunch() {
		memberWithShift();
		State.Advert advert;
		synchronized (server.state) {
			WalletApi.Packet packet = new WalletApi.Packet();
			packet.id = server.state.nextId();
			packet.bookId = book.id;
			packet.title = book.title;
			packet.beginDate = today;
			packet.start = "00:00";
			packet.end = "23:59";
			// One packet of exactly 1.00, paid and open all day, so the first punch of today wins
			// it.
			packet.min = packet.max = packet.total = packet.left = new BigDecimal("1.00");
			packet.paid = true;
			WalletApi.data(server.state).packets.put(packet.id, packet);
			// A 320×120 PNG is stored and served as the advert's image.
			advert = new State.Advert(AttendApi.ADVERT, "all", server.store("advert", "png", Server.png(320, 120, 0xE53935)));
			advert.targetUrl = server.baseUrl() + "/aspx/article_detail.aspx?id=1";
			server.state.adverts.add(advert);
		}
		Activity tab = punchTab();
		at(OFFICE_LON, OFFICE_LAT, "DB-Office", "08:50:00");
		punch(tab).findViewById(R.id.ivOnWrok).performClick();
		AppSupport.waitUntil("the punch", () -> log(tab).size() == 1);
		// The punch started the result screen, which follow builds from the started intent.
		PlayCardResultActivity result = AppSupport.follow(tab, PlayCardResultActivity.class).get();
		ImageView picture = (ImageView) result.findViewById(R.id.iv_ad_img);
		// The picture loads asynchronously, so the test waits until the view holds a bitmap.
		AppSupport.waitUntil("the advert's picture", () -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, result.findViewById(R.id.tv_goto_ad_detail).getVisibility());
		picture.performClick();
		assertEquals(advert.targetUrl,
				shadowOf(result).getNextStartedActivity().getStringExtra("intent_bundle_key_common_web_view_url"));
	}

	/** C2: punches made elsewhere show in today's log and the book's state, on opening and after a pull. */
	@Test
	public void c2TodayLogAndState() {
		memberWithShift();
		// A type "1" punch at 08:55 reaches the server before the tab opens, so it must come in
		// with the first loads.
		punchElsewhere("1", today + " 08:55:00", OFFICE_LON);
		Activity tab = punchTab();
		AppSupport.waitUntil("today's log", () -> log(tab).size() == 1);
		assertEquals("动本科技 在岗 工作时长:0.0h", state(tab));

		// This punch is 0.05° away from the office. As the log below shows, type "3" appears as
		// "外出".
		punchElsewhere("3", today + " 11:25:00", OFFICE_LON + 0.05);
		((XListView) punch(tab).findViewById(R.id.lvPlayCardLog)).startRefresh();
		AppSupport.waitUntil("the new punch", () -> log(tab).size() == 2);
		assertEquals(Arrays.asList("外出", "上班"), log(tab));
		// The hours from 08:55 to 11:25 make 2.5h.
		assertEquals("动本科技 外出 工作时长:2.5h", state(tab));
	}

	/** The rows of the month list: "date hours". */
	private static List<String> days(ListView list) {
		// Each data row is a PlayCardRecordGroup, read as date plus duration, with header rows
		// left out.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			PlayCardRecordGroup day = (PlayCardRecordGroup) adapter.getItem(i);
			rows.add(day.getDate() + " " + day.getDuration());
		}
		return rows;
	}

	/** C5: this month's days with their hours, a day's punches and their place; last month from the picker. */
	@Test
	public void c5MonthHistory() {
		memberWithShift();
		// The 15th of last month exists in every month, so it is a safe date for the older
		// punches.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, 15);
		String lastDay = new SimpleDateFormat("yyyy-MM-dd").format(last.getTime());
		// Last month's punches run 09:00-17:30, which is 8.5 h. Today's run 08:30-17:45, which is
		// 9.25 h and shows as 9.3.
		punchElsewhere("1", lastDay + " 09:00:00", OFFICE_LON);
		punchElsewhere("2", lastDay + " 17:30:00", OFFICE_LON);
		punchElsewhere("1", today + " 08:30:00", OFFICE_LON);
		punchElsewhere("2", today + " 17:45:00", OFFICE_LON);
		Activity tab = punchTab();
		AppSupport.waitUntil("today's log", () -> log(tab).size() == 2);
		punch(tab).findViewById(R.id.nav_img_finish).performClick();
		PlayCardMonthRecordActivity month = Robolectric.buildActivity(PlayCardMonthRecordActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		ListView list = (ListView) month.findViewById(R.id.lvWorkTime);
		Calendar now = Calendar.getInstance();
		String todayLabel = (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日";
		// This month's list has one row for each day up to today.
		AppSupport.waitUntil("this month", () -> days(list).size() == now.get(Calendar.DAY_OF_MONTH));
		// The first row is today.
		assertEquals(todayLabel + " 9.3", days(list).get(0));

		// This click opens the day whose detail lists today's two punches.
		list.performItemClick(null, 1, 1);
		PlayCardDetailActivity detail = Robolectric.buildActivity(PlayCardDetailActivity.class,
				shadowOf(month).getNextStartedActivity()).setup().get();
		ListView punches = (ListView) detail.findViewById(R.id.lvPlayCardDetail);
		assertEquals(2, ((HeaderViewListAdapter) punches.getAdapter()).getWrappedAdapter().getCount());
		// A punch's row opens the map screen at that punch's address.
		punches.performItemClick(null, 1, 0);
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapAddressDetailActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("动本大厦", map.getStringExtra("initial_address"));

		((View) find(month.getWindow().getDecorView(), "月").getParent().getParent()).performClick();
		Intent picker = shadowOf(month).getNextStartedActivityForResult().intent;
		// The picked month comes back as {year, month}, with the month counted from 1.
		shadowOf(month).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select_single_date",
				new int[] { last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1 }));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String lastLabel = (last.get(Calendar.MONTH) + 1) + "月15日 8.5";
		AppSupport.waitUntil("last month", () -> days(list).contains(lastLabel));
		// Last month shows a row for each of its days.
		assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), days(list).size());
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly. It returns null
	 * when there is none, and the parent loop then tries the next child.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

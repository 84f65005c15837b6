// Server stand-in, attendance settings, statistics and reports (C6-C12, survey/attend.md): this area's methods of
// the new API, registered here with s.method(name, handler).
//
// The shifts and punches are AttendApi's model (AttendApi.data(state)): set_attendance_info replaces a book's
// shifts, get_attendance_info gives them back, and every statistic is worked out from the punches and the
// verdicts that user_punch_v45 gave them. A member's work day (day()): the shift that applies to the member in
// the book has hours that day (AttendApi.hours); its punches are those judged in the book, an out-punch of a
// cross-day shift before the shift's start belonging to the day before; the day is normal with an in-punch, an
// out-punch (not yet needed today before the shift ends) and every verdict normal. Days before the book's
// attendance began (its first set_attendance_info) don't count.
// This area's own state (Data): when each book's attendance began, the overtime cutoff of the older settings
// screen, and the reports asked for (served as a page and as a CSV download).
package stubserver;

import static stubserver.AttendApi.TYPES;
import static stubserver.Server.obj;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.AttendApi.Place;
import stubserver.AttendApi.Punch;
import stubserver.AttendApi.Shift;
import stubserver.AttendApi.Verdict;
import stubserver.State.Book;
import stubserver.State.Contact;
import stubserver.State.User;

public class AttendSetApi {

	public static class Data {
		/** book id -> the start of the day its attendance began */
		public final Map<String, Long> since = new HashMap<String, Long>();
		public final Map<String, String> overtime = new HashMap<String, String>();
		/** report id -> {book id, first day, last day} (yyyy-MM-dd) */
		public final Map<String, String[]> reports = new HashMap<String, String[]>();
	}

	public static Data data(State st) {
		return st.area("attendset", Data::new);
	}

	static final String REPORT_PAGE = "/attend/report.aspx", REPORT_FILE = "/attend/report.csv";

	static void register(Server s) {
		s.method("get_user_mobile_list_for_set_attendance", AttendSetApi::booksToSet);
		s.method("get_attendance_info", AttendSetApi::getShifts);
		s.method("set_attendance_info", AttendSetApi::setShifts);
		s.method("get_user_attendance_list", AttendSetApi::userDays);
		s.method("get_user_attendance_detail", AttendSetApi::userDayDetail);
		s.method("get_company_attendance_detail", AttendSetApi::companyToday);
		s.method("get_company_attendance_list", AttendSetApi::companyRange);
		s.method("check_get_report_url", r -> report(r, false));
		s.method("check_get_report_download_url", r -> report(r, true));
		s.method("check_get_detail", AttendSetApi::checkDetail);
		s.method("check_get_contant_list", AttendSetApi::checkList);
		s.method("check_get_detail_by_userid", AttendSetApi::checkPunches);
		s.method("contact_check_get_config", AttendSetApi::getConfig);
		s.method("contact_check_save_config", AttendSetApi::saveConfig);
		s.page(REPORT_PAGE, r -> Reply.html(reportPage(r)));
		s.page(REPORT_FILE, r -> Reply.bytes("text/csv; charset=utf-8", reportCsv(r).getBytes(StandardCharsets.UTF_8)));
	}

	// ---- books and shifts

	/** The live books of the account: those it manages without attendance yet can be set up, the others not. */
	private static Reply booksToSet(Request r) {
		State st = r.state;
		User user = r.user();
		JSONArray can = new JSONArray(), cannot = new JSONArray();
		for (Book book : st.booksOf(user)) {
			if (st.liveFor(book, user)) {
				boolean free = st.isManager(book, user.id) && !book.isSystem && shifts(st, book.id).isEmpty();
				(free ? can : cannot).put(obj("bookId", book.id, "bookTitle", book.title));
			}
		}
		return Reply.ok(obj("canSetList", can, "canNotSetList", cannot));
	}

	private static List<Shift> shifts(State st, String bookId) {
		List<Shift> list = AttendApi.data(st).shifts.get(bookId);
		return list == null ? new ArrayList<Shift>() : list;
	}

	private static Book book(State st, User user, String bookId, boolean manager) {
		Book book = st.books.get(bookId);
		if (book == null || !st.liveFor(book, user)) {
			throw Reply.refuse("名单不存在");
		}
		if (manager && !st.isManager(book, user.id)) {
			throw Reply.refuse("只有管理员才能查看和设置考勤");
		}
		return book;
	}

	private static Reply getShifts(Request r) {
		State st = r.state;
		Book book = book(st, r.user(), r.param("mobile_book_id"), false);
		JSONArray list = new JSONArray();
		for (Shift shift : shifts(st, book.id)) {
			JSONArray extend = new JSONArray(), places = new JSONArray(), wifi = new JSONArray();
			for (AttendApi.ExtendDay day : shift.extendDays) {
				extend.put(obj("date", day.date, "begin", day.begin, "end", day.end, "isWork", bool(day.work)));
			}
			for (Place place : shift.places) {
				places.put(obj("addr", place.addr, "lon", String.valueOf(place.lon), "lat", String.valueOf(place.lat),
						"range", String.valueOf((long) place.range)));
			}
			for (String name : shift.wifiNames) {
				wifi.put(obj("name", name, "ip", ""));
			}
			list.put(obj("id", shift.id, "title", shift.title, "peopleStr", shift.peopleStr, "timeRange",
					shift.begin + "-" + shift.end, "begin", shift.begin, "end", shift.end, "dayString", shift.dayString,
					"isSpanDay", bool(shift.spanDay), "isOpenAddr", bool(shift.openAddr), "isOpenWifi",
					bool(shift.openWifi), "peopleList", obj("contactId", shift.contactIds, "groupId", shift.groupIds,
							"mobileBookId", shift.bookIds), "weekDayList", shift.weekDays, "extendDayList", extend,
					"addrList", places, "wifiList", wifi));
		}
		return Reply.ok(list);
	}

	/** "True"/"False", as the shift editor compares them. */
	private static String bool(boolean value) {
		return value ? "True" : "False";
	}

	/** Replaces a book's shifts (the manager's; [] turns its attendance off). */
	private static Reply setShifts(Request r) {
		State st = r.state;
		JSONObject json = r.json();
		Book book = book(st, r.user(), json.optString("mobile_book_id"), true);
		JSONArray items = json.optJSONArray("shifts");
		List<Shift> list = new ArrayList<Shift>();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			Shift shift = new Shift();
			shift.id = item.optString("id").isEmpty() ? st.nextId() : item.optString("id");
			shift.title = item.optString("title");
			shift.begin = item.optString("begin");
			shift.end = item.optString("end");
			if (!shift.begin.matches("\\d\\d:\\d\\d") || !shift.end.matches("\\d\\d:\\d\\d")) {
				return Reply.fail("'" + shift.title + "' 的上下班时间格式错误");
			}
			shift.spanDay = item.optString("isSpanDay").equalsIgnoreCase("true");
			shift.openAddr = item.optString("isOpenAddr").equalsIgnoreCase("true");
			shift.openWifi = item.optString("isOpenWifi").equalsIgnoreCase("true");
			JSONObject people = item.optJSONObject("peopleList");
			addAll(shift.bookIds, people == null ? null : people.optJSONArray("mobileBookId"));
			addAll(shift.groupIds, people == null ? null : people.optJSONArray("groupId"));
			addAll(shift.contactIds, people == null ? null : people.optJSONArray("contactId"));
			addAll(shift.weekDays, item.optJSONArray("weekDayList"));
			JSONArray extend = item.optJSONArray("extendDayList");
			for (int j = 0; extend != null && j < extend.length(); j++) {
				JSONObject e = extend.optJSONObject(j);
				AttendApi.ExtendDay day = new AttendApi.ExtendDay();
				day.date = e.optString("date");
				day.begin = e.optString("begin");
				day.end = e.optString("end");
				day.work = e.optString("isWork").equalsIgnoreCase("true");
				shift.extendDays.add(day);
			}
			JSONArray places = item.optJSONArray("addrList");
			for (int j = 0; places != null && j < places.length(); j++) {
				JSONObject p = places.optJSONObject(j);
				Place place = new Place();
				place.addr = p.optString("addr");
				try {
					place.lon = Double.parseDouble(p.optString("lon"));
					place.lat = Double.parseDouble(p.optString("lat"));
					place.range = Double.parseDouble(p.optString("range"));
				} catch (NumberFormatException e) {
					return Reply.fail("'" + shift.title + "' 的考勤地点或范围无效");
				}
				shift.places.add(place);
			}
			JSONArray wifi = item.optJSONArray("wifiList");
			for (int j = 0; wifi != null && j < wifi.length(); j++) {
				shift.wifiNames.add(wifi.optJSONObject(j).optString("name"));
			}
			shift.dayString = item.optString("dayString").isEmpty() ? dayString(shift.weekDays) : item.optString("dayString");
			shift.peopleStr = peopleStr(st, shift);
			list.add(shift);
		}
		Data d = data(st);
		if (list.isEmpty()) {
			AttendApi.data(st).shifts.remove(book.id);
			d.since.remove(book.id);
		} else {
			AttendApi.data(st).shifts.put(book.id, list);
			if (!d.since.containsKey(book.id)) {
				d.since.put(book.id, startOfDay(st.clock.now()));
			}
		}
		book.attendanceStatus = list.isEmpty() ? "0" : "1";
		st.touch(book);
		return Reply.ok("", "考勤设置成功");
	}

	private static void addAll(List<String> to, JSONArray from) {
		for (int i = 0; from != null && i < from.length(); i++) {
			to.add(from.optString(i));
		}
	}

	/** The week days' label, as the day picker writes it ("0" is Sunday). */
	static String dayString(List<String> weekDays) {
		String[] names = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		String days = "", key = "";
		for (int i = 0; i < 7; i++) {
			boolean on = weekDays.contains(String.valueOf((i + 1) % 7));
			key += on ? "1" : "0";
			days += on ? (days.isEmpty() ? "" : ",") + names[i] : "";
		}
		return key.equals("1111100") ? "工作日" : key.equals("0000011") ? "双休日" : key.equals("1111111") ? "每天" : days;
	}

	/** Who a shift takes in: "全员" for the whole book, else its groups' and contacts' names. */
	private static String peopleStr(State st, Shift shift) {
		if (!shift.bookIds.isEmpty()) {
			return "全员";
		}
		List<String> names = new ArrayList<String>();
		for (String id : shift.groupIds) {
			State.Group group = st.groups.get(id);
			names.add(group == null ? id : group.title);
		}
		for (String id : shift.contactIds) {
			Contact contact = st.contacts.get(id);
			names.add(contact == null ? id : contact.title);
		}
		return String.join(" ", names);
	}

	// ---- work days

	/** A member's work day in a book. */
	static class Day {
		Shift shift;
		final List<Punch> punches = new ArrayList<Punch>();
		boolean hasIn, hasOut, allNormal = true;
		String code = "0";

		boolean normal(boolean finished) {
			return hasIn && (hasOut || !finished) && allNormal;
		}
	}

	/** The member's day (null: no shift applies, a day off, or before the book's attendance began). */
	static Day day(State st, String bookId, String userId, Calendar date) {
		Shift shift = AttendApi.shiftOf(st, bookId, userId);
		Long since = data(st).since.get(bookId);
		if (shift == null || AttendApi.hours(shift, date) == null
				|| since != null && date.getTimeInMillis() < since) {
			return null;
		}
		Day day = new Day();
		day.shift = shift;
		String key = ymd(date.getTimeInMillis());
		for (Punch punch : AttendApi.data(st).punches) {
			Verdict verdict = punch.verdicts.get(bookId);
			if (verdict != null && punch.userId.equals(userId) && key.equals(workDate(shift, punch))) {
				day.punches.add(punch);
				day.hasIn |= "1".equals(punch.type);
				day.hasOut |= "2".equals(punch.type);
				if (!verdict.normal && day.allNormal) {
					day.allNormal = false;
					day.code = verdict.code;
				}
			}
		}
		if (day.punches.isEmpty()) {
			day.code = "1";
		}
		return day;
	}

	/** The work day (yyyyMMdd) a punch belongs to: a cross-day shift's early out-punch ends the day before. */
	private static String workDate(Shift shift, Punch punch) {
		String clock = new SimpleDateFormat("HH:mm").format(punch.time);
		long time = shift.spanDay && "2".equals(punch.type) && clock.compareTo(shift.begin) < 0
				? punch.time - 86400000L : punch.time;
		return ymd(time);
	}

	/** Whether the day is over for judging: the shift's end (on the next day for a cross-day one) has passed. */
	private static boolean finished(State st, Day day, Calendar date) {
		String[] end = AttendApi.hours(day.shift, date)[1].split(":");
		Calendar time = (Calendar) date.clone();
		time.add(Calendar.DAY_OF_MONTH, day.shift.spanDay ? 1 : 0);
		time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end[0]));
		time.set(Calendar.MINUTE, Integer.parseInt(end[1]));
		return st.clock.now() >= time.getTimeInMillis();
	}

	/** The days from first to last (yyyy-MM-dd), up to today. */
	private static List<Calendar> days(State st, String first, String last) {
		List<Calendar> list = new ArrayList<Calendar>();
		long end = Math.min(date(last).getTimeInMillis(), st.clock.now());
		for (Calendar day = date(first); day.getTimeInMillis() <= end; day.add(Calendar.DAY_OF_MONTH, 1)) {
			list.add((Calendar) day.clone());
		}
		return list;
	}

	/** A day (yyyy-MM-dd) at its start. */
	private static Calendar date(String text) {
		Calendar day = Calendar.getInstance();
		try {
			day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text));
		} catch (ParseException e) {
			throw Reply.refuse("日期格式错误");
		}
		return day;
	}

	static long startOfDay(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	private static String ymd(long time) {
		return new SimpleDateFormat("yyyyMMdd").format(time);
	}

	/** The member's live contacts of a book with a shift, the manager first. */
	private static List<Contact> members(State st, Book book) {
		List<Contact> list = new ArrayList<Contact>();
		for (Contact contact : st.contactsOf(book.id)) {
			if (contact.live() && AttendApi.shiftOf(st, book.id, contact.userId) != null) {
				list.add(contact);
			}
		}
		return list;
	}

	/** The account may see the member's statistics: its own, or any in a book it manages. */
	private static Book forMember(Request r, String bookId, String userId) {
		User user = r.user();
		return book(r.state, user, bookId, !user.id.equals(userId));
	}

	// ---- statistics

	/** My days: one row a work day, is_normal "1" for a normal one. */
	private static Reply userDays(Request r) {
		State st = r.state;
		JSONObject json = r.json();
		String userId = json.optString("user_id");
		Book book = forMember(r, json.optString("book_id"), userId);
		JSONArray list = new JSONArray();
		for (Calendar date : days(st, json.optString("begin_day"), json.optString("end_day"))) {
			Day day = day(st, book.id, userId, date);
			boolean finished = day != null && finished(st, day, date);
			if (day != null && (finished || !day.punches.isEmpty())) {
				list.put(obj("is_normal", day.normal(finished) ? "1" : "0", "create_time",
						new SimpleDateFormat("yyyy-MM-dd").format(date.getTime())));
			}
		}
		return Reply.ok(list);
	}

	/** A day's punches with their shift and verdicts; a missing in- or out-punch of a finished work day is listed too. */
	private static Reply userDayDetail(Request r) {
		State st = r.state;
		JSONObject json = r.json();
		String userId = json.optString("user_id");
		Book book = forMember(r, json.optString("book_id"), userId);
		Calendar date = date(json.optString("day"));
		Day day = day(st, book.id, userId, date);
		JSONArray shifts = new JSONArray(), records = new JSONArray();
		if (day != null) {
			String[] hours = AttendApi.hours(day.shift, date);
			shifts.put(obj("work_shift_id", day.shift.id, "title", day.shift.title, "time_range_str",
					hours[0] + "-" + hours[1]));
		}
		boolean other = false;
		String key = ymd(date.getTimeInMillis());
		for (Punch punch : AttendApi.data(st).punches) {
			boolean mine = day != null && day.punches.contains(punch);
			if (!mine && (!punch.userId.equals(userId) || !key.equals(ymd(punch.time)))) {
				continue;
			}
			Verdict verdict = mine ? punch.verdicts.get(book.id) : null;
			other |= !mine;
			records.put(obj("work_shift_id", mine ? day.shift.id : "0", "record_type_title",
					TYPES[Integer.parseInt(punch.type) - 1], "check_time", new SimpleDateFormat("HH:mm").format(punch.time),
					"wifi_name", punch.wifi, "address", punch.address, "is_normal", mine && verdict.normal ? "1" : "0",
					"remark_str", mine ? verdict.text : "", "remark", mine ? "0" : "1"));
		}
		if (other) {
			shifts.put(obj("work_shift_id", "0", "title", "无考勤班次", "time_range_str", ""));
		}
		if (day != null && finished(st, day, date)) {
			for (int type = 1; type <= 2; type++) {
				if (type == 1 ? !day.hasIn : !day.hasOut) {
					records.put(obj("work_shift_id", day.shift.id, "record_type_title", TYPES[type - 1], "check_time", "",
							"wifi_name", "", "address", "", "is_normal", "0", "remark_str",
							"没有" + TYPES[type - 1] + "打卡记录", "remark", "0"));
				}
			}
		}
		return Reply.ok(obj("workshift_list", shifts, "record_list", records));
	}

	/** The company now: each member whose shift works today, with its last punch and how today went so far. */
	private static Reply companyToday(Request r) {
		State st = r.state;
		JSONObject json = r.json();
		Book book = book(st, r.user(), json.optString("book_id"), true);
		Calendar date = date(json.optString("day"));
		JSONArray list = new JSONArray();
		for (Contact contact : members(st, book)) {
			Day day = day(st, book.id, contact.userId, date);
			if (day == null) {
				continue;
			}
			Punch last = day.punches.isEmpty() ? null : day.punches.get(day.punches.size() - 1);
			String[] hours = AttendApi.hours(day.shift, date);
			list.put(obj("img_url", contact.headImg, "title", contact.title, "position", contact.position,
					"check_time", last == null ? "" : new SimpleDateFormat("HH:mm").format(last.time), "address",
					last == null ? "" : last.address, "wifi_name", last == null ? "" : last.wifi, "remark", day.code,
					"is_normal", String.valueOf(day.normal(finished(st, day, date))), "work_time",
					hours[0] + "-" + hours[1]));
		}
		return Reply.ok(list);
	}

	/** The members' normal and abnormal days between two dates. */
	private static Reply companyRange(Request r) {
		JSONObject json = r.json();
		Book book = book(r.state, r.user(), json.optString("book_id"), true);
		JSONArray list = new JSONArray();
		for (Map.Entry<Contact, int[]> row : counts(r.state, book, json.optString("begin_day"),
				json.optString("end_day")).entrySet()) {
			Contact contact = row.getKey();
			list.put(obj("img_url", contact.headImg, "title", contact.title, "position", contact.position, "normal",
					String.valueOf(row.getValue()[0]), "abnormal", String.valueOf(row.getValue()[1]), "user_id",
					contact.userId));
		}
		return Reply.ok(list);
	}

	/** Each member's {normal, abnormal} finished work days in the range. */
	private static Map<Contact, int[]> counts(State st, Book book, String first, String last) {
		Map<Contact, int[]> rows = new LinkedHashMap<Contact, int[]>();
		List<Calendar> dates = days(st, first, last);
		for (Contact contact : members(st, book)) {
			int[] count = new int[2];
			for (Calendar date : dates) {
				Day day = day(st, book.id, contact.userId, date);
				if (day != null && finished(st, day, date)) {
					count[day.normal(true) ? 0 : 1]++;
				}
			}
			rows.put(contact, count);
		}
		return rows;
	}

	// ---- reports

	/** A report of a book's range: its page (url) or its download (download_url), both without the scheme. */
	private static Reply report(Request r, boolean download) {
		Book book = book(r.state, r.user(), r.param("book_id"), true);
		days(r.state, r.param("startday"), r.param("endday"));
		String id = r.state.nextId();
		data(r.state).reports.put(id, new String[] { book.id, r.param("startday"), r.param("endday") });
		String host = r.server.baseUrl().replaceFirst("^http://", "");
		if (download) {
			return Reply.ok(obj("download_url", host + REPORT_FILE + "?id=" + id));
		}
		String url = host + REPORT_PAGE + "?id=" + id;
		return Reply.ok(obj("url", url, "short_url", url));
	}

	private static String[] reportOf(Request r) {
		String[] report = data(r.state).reports.get(r.param("id"));
		if (report == null) {
			throw new Reply.Refused(Reply.text(404, "报表不存在"));
		}
		return report;
	}

	private static String reportPage(Request r) {
		String[] report = reportOf(r);
		Book book = r.state.books.get(report[0]);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>考勤报表</title>"
				+ "</head><body><h2>" + book.title + " 考勤报表</h2><p>" + report[1] + " 至 " + report[2]
				+ "</p><table border=\"1\"><tr><th>姓名</th><th>职务</th><th>正常(天)</th><th>异常(天)</th></tr>");
		for (Map.Entry<Contact, int[]> row : counts(r.state, book, report[1], report[2]).entrySet()) {
			html.append("<tr><td>").append(row.getKey().title).append("</td><td>").append(row.getKey().position)
					.append("</td><td>").append(row.getValue()[0]).append("</td><td>").append(row.getValue()[1])
					.append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	private static String reportCsv(Request r) {
		String[] report = reportOf(r);
		StringBuilder csv = new StringBuilder("姓名,职务,正常(天),异常(天)\n");
		for (Map.Entry<Contact, int[]> row : counts(r.state, r.state.books.get(report[0]), report[1], report[2])
				.entrySet()) {
			csv.append(row.getKey().title).append(',').append(row.getKey().position).append(',')
					.append(row.getValue()[0]).append(',').append(row.getValue()[1]).append('\n');
		}
		return csv.toString();
	}

	// ---- the older attendance screens

	/** The day (slashes or dashes) of a legacy request. */
	private static Calendar legacyDay(Request r) {
		return date(r.param("day").replace('/', '-'));
	}

	/** A member's first in-punch of the day: {check_time, address, longitude, latitude, timeflag, addressflag}. */
	private static String[] firstIn(Day day, String bookId) {
		for (Punch punch : day == null ? new ArrayList<Punch>() : day.punches) {
			if ("1".equals(punch.type)) {
				String code = punch.verdicts.get(bookId).code;
				return new String[] { new SimpleDateFormat("HH:mm").format(punch.time), punch.address, punch.longitude,
						punch.latitude, "3".equals(code) ? "1" : "0", "5".equals(code) ? "1" : "0" };
			}
		}
		return new String[] { "", "", "", "", "", "" };
	}

	/** The day of a book: how many work, how many so far normally, and my first in-punch. */
	private static Reply checkDetail(Request r) {
		State st = r.state;
		User user = r.user();
		Book book = book(st, user, r.param("book_id"), false);
		Calendar date = legacyDay(r);
		int all = 0, normal = 0;
		for (Contact contact : members(st, book)) {
			Day day = day(st, book.id, contact.userId, date);
			if (day != null) {
				all++;
				normal += day.normal(finished(st, day, date)) ? 1 : 0;
			}
		}
		String[] in = firstIn(day(st, book.id, user.id, date), book.id);
		return Reply.ok(obj("allcount", String.valueOf(all), "normal", String.valueOf(normal), "info",
				obj("check_time", in[0], "address", in[1], "timeflag", in[4], "addressflag", in[5])));
	}

	/** The members of a book whose day is (type "normal") or isn't normal so far, with their first in-punch. */
	private static Reply checkList(Request r) {
		State st = r.state;
		Book book = book(st, r.user(), r.param("book_id"), false);
		Calendar date = legacyDay(r);
		JSONArray list = new JSONArray();
		for (Contact contact : members(st, book)) {
			Day day = day(st, book.id, contact.userId, date);
			if (day != null && day.normal(finished(st, day, date)) == "normal".equals(r.param("type"))) {
				String[] in = firstIn(day, book.id);
				list.put(obj("user_id", contact.userId, "img_url", contact.headImg, "title", contact.title, "position",
						contact.position, "check_time", in[0], "address", in[1], "longitude", in[2], "latitude", in[3],
						"timeflag", in[4], "addressflag", in[5]));
			}
		}
		return Reply.ok(list);
	}

	/** A member's punches of a day (the account's own, or a member of a book it manages). */
	private static Reply checkPunches(Request r) {
		State st = r.state;
		User user = r.user();
		String userId = r.param("user_id");
		boolean allowed = user.id.equals(userId);
		for (Contact contact : st.contactsOfUser(userId)) {
			Book book = st.books.get(contact.bookId);
			allowed |= contact.live() && book != null && st.isManager(book, user.id);
		}
		if (!allowed) {
			return Reply.fail("无权查看");
		}
		String key = ymd(legacyDay(r).getTimeInMillis());
		JSONArray list = new JSONArray();
		for (Punch punch : AttendApi.data(st).punches) {
			if (punch.userId.equals(userId) && key.equals(ymd(punch.time))) {
				list.put(obj("user_id", userId, "check_time", new SimpleDateFormat("HH:mm:ss").format(punch.time),
						"address", punch.address, "longitude", punch.longitude, "latitude", punch.latitude));
			}
		}
		return Reply.ok(list);
	}

	/** The older settings: the book's shifts' hours, the first shift's days, Wi-Fi and place, the overtime cutoff. */
	private static Reply getConfig(Request r) {
		State st = r.state;
		Book book = book(st, r.user(), r.param("book_id"), false);
		List<Shift> shifts = shifts(st, book.id);
		JSONArray times = new JSONArray();
		for (Shift shift : shifts) {
			times.put(shift.begin + "-" + shift.end);
		}
		Shift first = shifts.isEmpty() ? null : shifts.get(0);
		Place place = first == null || first.places.isEmpty() ? null : first.places.get(0);
		String overtime = data(st).overtime.get(book.id);
		return Reply.ok(obj("checktime", times, "workingday", first == null ? "" : String.join(",", first.weekDays),
				"overtime", overtime == null ? "" : overtime, "wifiname",
				new JSONArray(first == null ? new ArrayList<String>() : first.wifiNames), "companyaddr",
				place == null ? "" : place.addr, "longitude", place == null ? "" : String.valueOf(place.lon),
				"latitude", place == null ? "" : String.valueOf(place.lat), "companyrange",
				place == null ? "" : String.valueOf((long) place.range)).toString());
	}

	/** Saves the older settings: one shift a time range (the existing ones keep their people), same days, Wi-Fi and place. */
	private static Reply saveConfig(Request r) {
		State st = r.state;
		Book book = book(st, r.user(), r.param("book_id"), true);
		JSONObject json = r.json();
		JSONArray times = json.optJSONArray("checktime");
		List<String[]> hours = new ArrayList<String[]>();
		for (int i = 0; times != null && i < times.length(); i++) {
			String[] time = times.optString(i).split("-");
			if (time.length != 2 || !time[0].matches("\\d\\d:\\d\\d") || !time[1].matches("\\d\\d:\\d\\d")) {
				return Reply.fail("考勤时间格式错误");
			}
			hours.add(time);
		}
		Place place = null;
		if (!json.optString("companyaddr").isEmpty()) {
			place = new Place();
			place.addr = json.optString("companyaddr");
			try {
				place.lon = Double.parseDouble(json.optString("longitude"));
				place.lat = Double.parseDouble(json.optString("latitude"));
				place.range = Double.parseDouble(json.optString("companyrange"));
			} catch (NumberFormatException e) {
				return Reply.fail("考勤地点或范围无效");
			}
		}
		List<Shift> old = shifts(st, book.id), list = new ArrayList<Shift>();
		for (String[] time : hours) {
			Shift shift = list.size() < old.size() ? old.get(list.size()) : new Shift();
			if (shift.id == null) {
				shift.id = st.nextId();
				shift.title = "班次" + (list.size() + 1);
				shift.bookIds.add(book.id);
				shift.peopleStr = "全员";
			}
			shift.begin = time[0];
			shift.end = time[1];
			shift.spanDay = time[1].compareTo(time[0]) <= 0;
			shift.weekDays.clear();
			for (String day : json.optString("workingday").split(",")) {
				if (day.matches("[0-6]")) {
					shift.weekDays.add(day);
				}
			}
			shift.dayString = dayString(shift.weekDays);
			shift.wifiNames.clear();
			addAll(shift.wifiNames, json.optJSONArray("wifiname"));
			shift.openWifi = !shift.wifiNames.isEmpty();
			shift.places.clear();
			if (place != null) {
				shift.places.add(place);
			}
			shift.openAddr = place != null;
			list.add(shift);
		}
		data(st).overtime.put(book.id, json.optString("overtime"));
		if (list.isEmpty()) {
			AttendApi.data(st).shifts.remove(book.id);
		} else {
			AttendApi.data(st).shifts.put(book.id, list);
			data(st).since.putIfAbsent(book.id, startOfDay(st.clock.now()));
		}
		book.attendanceStatus = list.isEmpty() ? "0" : "1";
		st.touch(book);
		return Reply.ok("", "保存成功");
	}
}

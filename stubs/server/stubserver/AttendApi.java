// Server stand-in, work attendance, punching and own history (C1-C5, survey/attend.md): this area's methods of the new API, registered here
// with s.method(name, handler).
//
// The shift model (shared with AttendSetApi, which stores it through set_attendance_info and reads it for the
// statistics): AttendApi.data(state) is this area's state, state.area("attend", Data::new).
//   Data.shifts    book id -> that book's shifts, in order (set_attendance_info replaces the list)
//   Data.punches   every punch; an account's come in time order
//   Shift          id, title, peopleStr, begin/end "HH:mm", dayString, spanDay (end on the next day), openAddr,
//                  openWifi; people: bookIds (the whole book), groupIds, contactIds (contact ids);
//                  weekDays "0" (Sunday) .. "6"; extendDays (dates that differ); places; wifiNames (SSIDs)
//   ExtendDay      date "yyyyMMdd", begin, end, work (false: a day off)
//   Place          addr, lon, lat (GCJ-02 degrees), range (metres)
//   Punch          id, userId, time (server stamp = millis), type "1" in, "2" out, "3" out of office,
//                  longitude, latitude, address, wifi as sent; verdicts: book id -> Verdict, one for each book
//                  where a shift of the user applied at the time of the punch
//   Verdict        shiftId, normal, code (as get_company_attendance_detail's remark: "0" normal, "2" not in the
//                  shift's Wi-Fi, "3" late, "4" early, "5"/"6" punch in/out outside the places), text ("迟到"...)
// user_punch_v45 refuses a punch without a location and judges it in each live book where a shift applies to the
// account: an out-of-office punch is normal; others must lie within a place's range (openAddr), in one of the
// Wi-Fis (openWifi), and on a working day an in punch no later than begin, an out punch no earlier than end.
// Red packets a punch wins come from Data.hongbao (set by the wallet's methods; null: none); its advert is the
// first of state.adverts of type ADVERT ("daka"; none: empty).
// Helpers: shiftOf(state, bookId, userId) is the shift that applies to an account in a book (null: none);
// hours(shift, day) is the shift's {begin, end} on a day, null when it is a day off.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendApi {

	/** A book's shift: when, who, where and in which Wi-Fi its people punch. */
	public static class Shift {
		public String id, title = "", peopleStr = "", begin = "09:00", end = "17:00", dayString = "";
		public boolean spanDay, openAddr, openWifi;
		public final List<String> bookIds = new ArrayList<String>(), groupIds = new ArrayList<String>(),
				contactIds = new ArrayList<String>();
		/** "0" Sunday, "1" Monday .. "6" Saturday. */
		public final List<String> weekDays = new ArrayList<String>();
		public final List<ExtendDay> extendDays = new ArrayList<ExtendDay>();
		public final List<Place> places = new ArrayList<Place>();
		public final List<String> wifiNames = new ArrayList<String>();
	}

	/** A date (yyyyMMdd) whose hours differ from the week days': worked from begin to end, or a day off. */
	public static class ExtendDay {
		public String date, begin, end;
		public boolean work;
	}

	/** A place where punching counts, within range metres of lon/lat. */
	public static class Place {
		public String addr = "";
		public double lon, lat, range;
	}

	/** How a punch counted in one book. */
	public static class Verdict {
		public String shiftId, code, text;
		public boolean normal;
	}

	public static class Punch {
		public String id, userId, type, longitude, latitude, address, wifi;
		public long time;
		public final Map<String, Verdict> verdicts = new LinkedHashMap<String, Verdict>();
	}

	public static class Data {
		public final Map<String, List<Shift>> shifts = new LinkedHashMap<String, List<Shift>>();
		public final List<Punch> punches = new ArrayList<Punch>();
		/** The red packets {title, amount} a punch wins in a book. */
		public BiFunction<Punch, String, JSONArray> hongbao;
	}

	public static Data data(State state) {
		return state.area("attend", Data::new);
	}

	/** The first shift of a book whose people take in the account's live contact there (null: none). */
	public static Shift shiftOf(State st, String bookId, String userId) {
		State.Contact contact = st.contactOf(bookId, userId);
		List<Shift> shifts = data(st).shifts.get(bookId);
		if (contact == null || shifts == null) {
			return null;
		}
		for (Shift shift : shifts) {
			if (shift.bookIds.contains(bookId) || shift.groupIds.contains(contact.groupId)
					|| shift.contactIds.contains(contact.id)) {
				return shift;
			}
		}
		return null;
	}

	/** A shift's {begin, end} on a day: an extend day's when the day is one, else the week days'; null: day off. */
	public static String[] hours(Shift shift, Calendar day) {
		String date = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
		for (ExtendDay extend : shift.extendDays) {
			if (date.equals(extend.date)) {
				return extend.work ? new String[] { extend.begin, extend.end } : null;
			}
		}
		String weekDay = String.valueOf(day.get(Calendar.DAY_OF_WEEK) - 1);
		return shift.weekDays.contains(weekDay) ? new String[] { shift.begin, shift.end } : null;
	}

	static void register(Server s) {
		s.method("user_punch_v45", AttendApi::punch);
		s.method("get_user_attendance_list_and_state", AttendApi::listAndState);
		s.method("GetAttendanceRecord", AttendApi::records);
	}

	static final String[] TYPES = { "上班", "下班", "外出" };
	/** The type of state.adverts that the punch's result screen shows. */
	public static final String ADVERT = "daka";

	/**
	 * A punch: refused without a location (the tab sends "0" until its first fix); judged in each book where a
	 * shift of the user applies (places, Wi-Fi, hours); answers the books' states, the punches since the app's
	 * last one, this punch's time and the red packets it won.
	 */
	private static Reply punch(Request r) {
		State st = r.state;
		State.User user = r.user();
		JSONObject json = r.json();
		String type = json.optString("type");
		if (!type.matches("[123]")) {
			return Reply.fail("打卡类型错误");
		}
		double lon = number(json.optString("longitude")), lat = number(json.optString("latitude"));
		if (lon == 0 && lat == 0) {
			return Reply.fail("正在获取地理位置, 请稍后再打卡");
		}
		Data d = data(st);
		Punch punch = new Punch();
		punch.id = st.nextId();
		punch.userId = user.id;
		punch.type = type;
		long last = 0;
		for (Punch earlier : d.punches) {
			last = earlier.userId.equals(user.id) ? Math.max(last, earlier.time) : last;
		}
		// the account's punches come in time order, so that "since the last one" misses none
		punch.time = Math.max(st.clock.now(), last + 1);
		punch.longitude = json.optString("longitude");
		punch.latitude = json.optString("latitude");
		punch.address = json.optString("address");
		punch.wifi = json.optString("wifi_name");
		JSONArray hongbao = new JSONArray();
		for (State.Book book : st.booksOf(user)) {
			Shift shift = st.liveFor(book, user) ? shiftOf(st, book.id, user.id) : null;
			if (shift != null) {
				punch.verdicts.put(book.id, judge(shift, punch, lon, lat));
				JSONArray won = d.hongbao != null ? d.hongbao.apply(punch, book.id) : null;
				for (int i = 0; won != null && i < won.length(); i++) {
					hongbao.put(won.opt(i));
				}
			}
		}
		d.punches.add(punch);
		State.Advert advert = st.adverts.stream().filter(a -> a.type.equals(ADVERT)).findFirst()
				.orElse(new State.Advert(ADVERT, "all", ""));
		return Reply.ok(Server.obj("group", states(st, user), "records",
				records(d, user, (long) number(json.optString("last_time_span")), Long.MAX_VALUE, "wifi"), "check_time",
				String.valueOf(punch.time), "advert", Server.obj("title", "", "advert_url", advert.imgUrl, "advert_link",
						advert.targetUrl, "hongbao", hongbao)), "打卡成功");
	}

	private static Reply listAndState(Request r) {
		State.User user = r.user();
		return Reply.ok(Server.obj("attendanceList", states(r.state, user), "recordList",
				records(data(r.state), user, (long) number(r.json().optString("lastTimeSpan")), Long.MAX_VALUE, "wifi")));
	}

	private static Reply records(Request r) {
		State.User user = r.user();
		JSONObject json = r.json();
		return Reply.ok(records(data(r.state), user, json.optLong("starttimespan") - 1, json.optLong("endtimespan"),
				"wifi_name"));
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Checks a punch against a shift: in or out at a place and in a Wi-Fi the shift names, within its hours. */
	static Verdict judge(Shift shift, Punch punch, double lon, double lat) {
		List<String> codes = new ArrayList<String>(), texts = new ArrayList<String>();
		if (!"3".equals(punch.type)) {
			if (shift.openAddr && !shift.places.isEmpty() && !near(shift.places, lon, lat)) {
				codes.add("1".equals(punch.type) ? "5" : "6");
				texts.add("不在考勤地点");
			}
			if (shift.openWifi && !shift.wifiNames.isEmpty() && !shift.wifiNames.contains(punch.wifi)) {
				codes.add("2");
				texts.add("未连接考勤WiFi");
			}
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(punch.time);
			String clock = new SimpleDateFormat("HH:mm").format(time.getTime());
			if (shift.spanDay && "2".equals(punch.type) && clock.compareTo(shift.begin) < 0) {
				time.add(Calendar.DAY_OF_MONTH, -1);
				clock = "24:" + clock;
			}
			String[] hours = hours(shift, time);
			if (hours != null && "1".equals(punch.type) && clock.compareTo(hours[0]) > 0) {
				codes.add("3");
				texts.add("迟到");
			}
			String end = hours == null ? null : shift.spanDay ? "24:" + hours[1] : hours[1];
			if (end != null && "2".equals(punch.type) && clock.compareTo(end) < 0) {
				codes.add("4");
				texts.add("早退");
			}
		}
		Verdict verdict = new Verdict();
		verdict.shiftId = shift.id;
		verdict.normal = codes.isEmpty();
		verdict.code = verdict.normal ? "0" : codes.get(0);
		verdict.text = verdict.normal ? "正常" : String.join("、", texts);
		return verdict;
	}

	/** Whether a point lies within the range of one of the places. */
	static boolean near(List<Place> places, double lon, double lat) {
		for (Place place : places) {
			if (metres(lon, lat, place.lon, place.lat) <= place.range) {
				return true;
			}
		}
		return false;
	}

	/** The distance of two points on the sphere, in metres. */
	static double metres(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** The account's punches after "after" up to "to", in time order, as records with the Wi-Fi under wifiKey. */
	private static JSONArray records(Data d, State.User user, long after, long to, String wifiKey) {
		JSONArray list = new JSONArray();
		for (Punch punch : d.punches) {
			if (punch.userId.equals(user.id) && punch.time > after && punch.time <= to) {
				List<String> texts = new ArrayList<String>();
				for (Verdict verdict : punch.verdicts.values()) {
					if (!verdict.normal && !texts.contains(verdict.text)) {
						texts.add(verdict.text);
					}
				}
				String status = TYPES[Integer.parseInt(punch.type) - 1]
						+ (texts.isEmpty() ? "" : "(" + String.join("、", texts) + ")");
				list.put(Server.obj("id", punch.id, "check_time", punch.time, "address", punch.address, "longitude",
						punch.longitude, "latitude", punch.latitude, wifiKey, punch.wifi, "status", punch.type,
						"status_str", status));
			}
		}
		return list;
	}

	/**
	 * The account's state today in each live book where a shift applies to it: "True" while its last punch there
	 * counted as normal; the state's name; the hours from its first to its last punch.
	 */
	private static JSONArray states(State st, State.User user) {
		String today = new SimpleDateFormat("yyyyMMdd").format(st.clock.now());
		JSONArray list = new JSONArray();
		for (State.Book book : st.booksOf(user)) {
			Shift shift = st.liveFor(book, user) ? shiftOf(st, book.id, user.id) : null;
			if (shift == null) {
				continue;
			}
			Punch first = null, last = null;
			for (Punch punch : data(st).punches) {
				if (punch.userId.equals(user.id) && punch.verdicts.containsKey(book.id)
						&& today.equals(new SimpleDateFormat("yyyyMMdd").format(punch.time))) {
					first = first == null ? punch : first;
					last = punch;
				}
			}
			Verdict verdict = last == null ? null : last.verdicts.get(book.id);
			String name = verdict == null ? "未打卡" : !verdict.normal ? verdict.text
					: new String[] { "在岗", "已下班", "外出" }[Integer.parseInt(last.type) - 1];
			list.put(Server.obj("mobile_book_id", book.id, "shift_id", shift.id, "work_time",
					String.format(Locale.US, "%.1f", last == null ? 0 : (last.time - first.time) / 3600000.0), "state",
					verdict != null && verdict.normal ? "True" : "False", "state_name", name));
		}
		return list;
	}
}

// Server stand-in, work attendance, punching and own history (C1-C5, survey/attend.md): this area's methods of the new API, registered here
// with s.method(name, handler).
//
// The shift model (shared with AttendSetApi, which stores it through set_attendance_info and reads it for the
// statistics): AttendApi.data(state) is this area's state, state.area("attend", Data::new).
//   Data.shifts    book id -> that book's shifts, in order (set_attendance_info replaces the list)
//   Data.punches   every punch, in time order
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
// Helpers: shiftOf(state, bookId, userId) is the shift that applies to an account in a book (null: none);
// hours(shift, day) is the shift's {begin, end} on a day, null when it is a day off.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AttendApi {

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
	}
}

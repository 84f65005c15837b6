// Server stand-in, payslips (F10-F11, survey/wallet.md): this area's methods of the new API, registered here with
// s.method(name, handler). A book's back office hands out its members' payslips (addPayslip: the tests and the
// start call it); a member lists the newest ones, a book's year, and confirms a slip, which seals it.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.Server.obj;

public class PayslipApi {

	/** One member's payslip for a month ("yyyy-MM"), paid on paymentDate ("yyyy-MM-dd"). */
	public static class Payslip {
		public final String id, bookId, userId, monthly, paymentDate;
		/** The items {wages_type, wages_name, title, value}: type "1" is paid, "2" is deducted. */
		public final JSONArray bill = new JSONArray();
		public boolean checked;

		Payslip(String id, String bookId, String userId, String monthly, String paymentDate) {
			this.id = id;
			this.bookId = bookId;
			this.userId = userId;
			this.monthly = monthly;
			this.paymentDate = paymentDate;
		}

		/** What is paid out: the paid items less the deducted ones. */
		public String amount() {
			BigDecimal total = BigDecimal.ZERO;
			for (int i = 0; i < bill.length(); i++) {
				JSONObject item = bill.optJSONObject(i);
				BigDecimal value = new BigDecimal(item.optString("value"));
				total = "1".equals(item.optString("wages_type")) ? total.add(value) : total.subtract(value);
			}
			return total.setScale(2).toPlainString();
		}
	}

	public static class Data {
		public final List<Payslip> payslips = new ArrayList<Payslip>();
		/** A book's seal (the stored picture's path), made the first time one of its slips is shown. */
		final Map<String, String> seals = new HashMap<String, String>();
	}

	public static Data data(State state) {
		return state.area("payslip", Data::new);
	}

	/** The book's payslip for a member; items come in fours: type ("1" paid, "2" deducted), group, title, value. */
	public static Payslip addPayslip(State state, State.Book book, State.User user, String monthly, String paymentDate,
			String... items) {
		Payslip slip = new Payslip(state.nextId(), book.id, user.id, monthly, paymentDate);
		for (int i = 0; i + 3 < items.length; i += 4) {
			slip.bill.put(obj("wages_type", items[i], "wages_name", items[i + 1], "title", items[i + 2], "value",
					items[i + 3]));
		}
		data(state).payslips.add(slip);
		return slip;
	}

	static void register(Server s) {
		s.method("get_user_nearly_wage", PayslipApi::nearlyWage);
		s.method("get_user_wage_bills", PayslipApi::wageBills);
		s.method("wages_check_wagesbill", PayslipApi::check);
		s.method("wages_get_newest", PayslipApi::newest);
	}

	/** The member's newest slip (by payment date, then month), null when none. */
	private static Payslip newestOf(State st, State.User user) {
		Payslip newest = null;
		for (Payslip slip : data(st).payslips) {
			if (slip.userId.equals(user.id) && (newest == null
					|| (slip.paymentDate + slip.monthly).compareTo(newest.paymentDate + newest.monthly) > 0)) {
				newest = slip;
			}
		}
		return newest;
	}

	/** The slips of a book's year as both listing methods answer them (the app reads result before success). */
	private static JSONObject year(Request r, State.User user, String bookId, String year) {
		JSONArray bills = new JSONArray();
		for (Payslip slip : data(r.state).payslips) {
			if (slip.userId.equals(user.id) && slip.bookId.equals(bookId) && slip.monthly.startsWith(year + "-")) {
				bills.put(obj("wageId", slip.id, "monthly", slip.monthly, "paymentDate", slip.paymentDate, "amount",
						slip.amount(), "isChecked", slip.checked, "bill", slip.bill));
			}
		}
		String seal = bills.length() == 0 ? "" : data(r.state).seals.computeIfAbsent(bookId,
				id -> r.server.store("seal", "png", Server.png(150, 150, 0xD03030)));
		return obj("sealImg", seal, "bookId", bookId, "year", year, "bills", bills);
	}

	private static Reply nearlyWage(Request r) {
		State.User user = r.user();
		Payslip newest = newestOf(r.state, user);
		if (newest == null) {
			return Reply.envelope("False", "暂无工资条", obj("sealImg", "", "bookId", "", "year", "", "bills",
					new JSONArray()));
		}
		return Reply.ok(year(r, user, newest.bookId, newest.monthly.substring(0, 4)));
	}

	private static Reply wageBills(Request r) {
		State.User user = r.user();
		JSONObject json = r.json();
		String bookId = json.optString("bookId"), year = json.optString("year");
		if (bookId.isEmpty() || !year.matches("\\d{4}")) {
			return Reply.envelope("False", "参数错误", obj("sealImg", "", "bookId", bookId, "year", year, "bills",
					new JSONArray()));
		}
		return Reply.ok(year(r, user, bookId, year));
	}

	private static Reply check(Request r) {
		State.User user = r.user();
		JSONObject json = r.json();
		for (Payslip slip : data(r.state).payslips) {
			if (slip.id.equals(json.optString("id")) && slip.bookId.equals(json.optString("book_id"))
					&& slip.userId.equals(user.id)) {
				slip.checked = true;
				return Reply.ok("", "核对成功");
			}
		}
		return Reply.fail("工资条不存在");
	}

	private static Reply newest(Request r) {
		Payslip newest = newestOf(r.state, r.user());
		if (newest == null) {
			return Reply.envelope("False", "暂无工资条", obj("years", "", "amount", "", "book_id", "", "payment_date",
					""));
		}
		return Reply.ok(obj("years", newest.monthly, "amount", newest.amount(), "book_id", newest.bookId,
				"payment_date", newest.paymentDate));
	}
}

// Server stand-in, wallet, red packets and coupons (F1-F9, F14, survey/wallet.md): the wallet's balance and money
// flow, withdrawals to Alipay, attendance red packets, the payment provider's notify, and sponsor coupons.
//
// The red packet model (state.area("wallet", Data::new), WalletApi.data(state)):
//   Packet   an attendance red packet of a book, sent by userId: hbNo (the trade number that hb_config_create
//            answers and the payment uses), min/max of one grab, total paid, left; beginDate "yyyy-MM-dd", the
//            window start/end "HH:mm", dayValue (week days "0" Sunday .. "6", "" every day), the place (addr, lon,
//            lat, range in metres, 500 when none; no lon/lat: anywhere). It is unpaid until the provider's notify for
//            its hbNo reaches the notify path (Constants.ZHIFU_NOTIFY_URL's path, form fields out_trade_no, total_fee,
//            trade_status TRADE_SUCCESS, trade_no); nothing in the app or the stand-ins sends it, a test may. A
//            later notify for the same hbNo is a top-up. status() is "1" unpaid, "2" not begun, "3" running,
//            "4" ended (less left than one grab), "5" refunded, "6" paused.
//   Grab     one member's grab from a packet (hg_id); Flow: one entry of an account's money flow (+ in, - out);
//            the balance is the sum of the account's flows.
// The punch side: AttendApi's user_punch_v45 calls, for the punching account and each book it punches in with a
// shift, its hook AttendApi.Data.hongbao, which register() sets to
//     JSONArray won = WalletApi.grabForPunch(state, userId, bookId, longitude, latitude, punchMillis);
// and puts the grabs into result.advert.hongbao. Each running packet of the book grabs once a day for a live contact
// there when the punch meets the packet's days, window and place; the items carry title and amount (what
// playcard.PlayCardResultActivity shows) and hb_id, hg_id, img_url, type (what OpenRedEnvelopeActivity reads).
// Sponsor coupons: Sponsor is an offer the server holds (two from the start, sponsor(...) adds one); a member takes
// it once, as a coupon (Ticket, listed by sponsor_activities_receive_list) or as cash into the wallet.
package stubserver;

import static stubserver.AttendApi.metres;
import static stubserver.AttendApi.number;
import static stubserver.Server.obj;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.User;

public class WalletApi {

	/** The path of the payment provider's notify (Constants.ZHIFU_NOTIFY_URL). */
	public static final String NOTIFY_PATH = "/api/payment/alipay/notify_url_mobile.aspx";
	static final String COUPON_PAGE = "/sponsor/coupon.html";

	public static class Packet {
		public String id, hbNo, bookId, userId, title, beginDate, start, end, dayValue = "", addr = "";
		public String lon = "", lat = "";
		public BigDecimal min, max, total, left = BigDecimal.ZERO;
		public double range;
		public long addTime;
		public boolean paid, paused, refunded, deleted;
		/** Payments: {title, time, amount}. */
		public final List<String[]> payments = new ArrayList<String[]>();

		public String status(long now) {
			if (!paid) {
				return "1";
			} else if (refunded) {
				return "5";
			} else if (paused) {
				return "6";
			} else if (left.signum() <= 0 || left.compareTo(min) < 0) {
				return "4";
			}
			return beginDate.compareTo(day(now)) > 0 ? "2" : "3";
		}
	}

	public static class Grab {
		public String id, packetId, userId;
		public BigDecimal amount;
		public long time;
	}

	public static class Flow {
		public String userId, title;
		public BigDecimal amount;
		public long time;
	}

	/** A sponsor's offer: a coupon worth ticketAmount, or cashAmount into the wallet. */
	public static class Sponsor {
		public String id, title, beginDate, endDate, imgUrl = "", ticketAmount, cashAmount, content = "", remark = "",
				address = "", area = "";
	}

	/** A coupon a member took; used is set by the sponsor's shop. */
	public static class Ticket {
		public String id, sponsorId, userId, number;
		public boolean used;
	}

	public static class Data {
		public final Map<String, Packet> packets = new LinkedHashMap<String, Packet>();
		public final List<Grab> grabs = new ArrayList<Grab>();
		public final List<Flow> flows = new ArrayList<Flow>();
		public final Map<String, Sponsor> sponsors = new LinkedHashMap<String, Sponsor>();
		public final List<Ticket> tickets = new ArrayList<Ticket>();
		/** Sponsor ids each account took, as a coupon or as cash. */
		public final Map<String, Set<String>> taken = new LinkedHashMap<String, Set<String>>();
		final Set<String> tradeNos = new HashSet<String>();
		final Random random = new Random();
	}

	public static Data data(State st) {
		return st.area("wallet", Data::new);
	}

	static void register(Server s) {
		s.method("user_amount", WalletApi::userAmount);
		s.method("qb_detail_bymonth", WalletApi::flowOfMonth);
		s.method("qb_detail", WalletApi::flowByMonth);
		s.method("zfb", WalletApi::withdraw);
		s.method("hb_config_create", WalletApi::create);
		s.method("hb_send_records", WalletApi::sent);
		s.method("hb_pause", r -> change(r, "pause"));
		s.method("hb_continue", r -> change(r, "continue"));
		s.method("hb_cancel", r -> change(r, "cancel"));
		s.method("hb_delete", r -> change(r, "delete"));
		s.method("hb_amount_log", WalletApi::payments);
		s.method("hb_grab_records_by_hbid", WalletApi::grabsOfPacket);
		s.method("hb_grab_records", WalletApi::myGrabs);
		s.method("hb_open", WalletApi::open);
		s.method("sponsor_activities_list", WalletApi::offers);
		s.method("sponsor_activities_receive", WalletApi::take);
		s.method("sponsor_activities_receive_list", WalletApi::coupons);
		s.page(NOTIFY_PATH, WalletApi::notifyPaid);
		s.page(COUPON_PAGE, WalletApi::couponPage);
		AttendApi.data(s.state).hongbao = (punch, bookId) -> grabForPunch(s.state, punch.userId, bookId, punch.longitude,
				punch.latitude, punch.time);
		String today = day(s.state.clock.now());
		sponsor(s.state, "街角咖啡", today, "", s.store("sponsor", "png", Server.png(120, 120, 0x8D6E63)), "10元", "2.00",
				"打卡辛苦了，请你喝杯咖啡", "全场通用，每单限用一张", "人民路18号");
		sponsor(s.state, "快捷洗车", today, "", s.store("sponsor", "png", Server.png(120, 120, 0x1E88E5)), "20元", "3.00",
				"洗车立减二十元", "工作日可用", "建设路6号");
	}

	/** Adds a sponsor's offer, open from beginDate for 30 days when endDate is "". */
	public static Sponsor sponsor(State st, String title, String beginDate, String endDate, String imgUrl, String ticketAmount,
			String cashAmount, String content, String remark, String address) {
		Sponsor sponsor = new Sponsor();
		sponsor.id = st.nextId();
		sponsor.title = title;
		sponsor.beginDate = beginDate;
		sponsor.endDate = endDate.isEmpty() ? day(parseDay(beginDate) + 30L * 24 * 3600 * 1000) : endDate;
		sponsor.imgUrl = imgUrl;
		sponsor.ticketAmount = ticketAmount;
		sponsor.cashAmount = cashAmount;
		sponsor.content = content;
		sponsor.remark = remark;
		sponsor.address = address;
		data(st).sponsors.put(sponsor.id, sponsor);
		return sponsor;
	}

	/** The account's balance: the sum of its money flow. */
	public static BigDecimal balance(State st, String userId) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Flow flow : data(st).flows) {
			if (flow.userId.equals(userId)) {
				sum = sum.add(flow.amount);
			}
		}
		return sum;
	}

	public static void flow(State st, String userId, String title, BigDecimal amount) {
		Flow flow = new Flow();
		flow.userId = userId;
		flow.title = title;
		flow.amount = amount.setScale(2, RoundingMode.HALF_UP);
		flow.time = st.clock.now();
		data(st).flows.add(flow);
	}

	/**
	 * A member's punch in a book grabs from each running packet of the book, once a day a packet, when the account
	 * is a live contact there and the punch meets the packet's days, window and place. Answers the grabs as items
	 * of the punch reply's advert.hongbao.
	 */
	public static JSONArray grabForPunch(State st, String userId, String bookId, String longitude, String latitude,
			long time) {
		Data d = data(st);
		JSONArray list = new JSONArray();
		String today = day(time);
		for (Packet packet : d.packets.values()) {
			if (packet.deleted || !packet.bookId.equals(bookId) || !"3".equals(packet.status(time))
					|| st.contactOf(bookId, userId) == null || grabbedOn(d, packet, userId, today)
					|| !meets(packet, longitude, latitude, time)) {
				continue;
			}
			int cents = packet.min.movePointRight(2).intValue();
			cents += d.random.nextInt(packet.max.movePointRight(2).intValue() - cents + 1);
			Grab grab = new Grab();
			grab.id = st.nextId();
			grab.packetId = packet.id;
			grab.userId = userId;
			grab.amount = new BigDecimal(cents).movePointLeft(2).min(packet.left);
			grab.time = time;
			d.grabs.add(grab);
			packet.left = packet.left.subtract(grab.amount);
			flow(st, userId, packet.title + "全勤奖红包", grab.amount);
			list.put(obj("title", packet.title + "全勤奖", "amount", grab.amount.toPlainString(), "hb_id", packet.id,
					"hg_id", grab.id, "img_url", "", "type", "1"));
		}
		return list;
	}

	private static boolean grabbedOn(Data d, Packet packet, String userId, String day) {
		for (Grab grab : d.grabs) {
			if (grab.packetId.equals(packet.id) && grab.userId.equals(userId) && day(grab.time).equals(day)) {
				return true;
			}
		}
		return false;
	}

	private static boolean meets(Packet packet, String longitude, String latitude, long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		String week = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
		String clock = new SimpleDateFormat("HH:mm").format(time);
		if (!packet.dayValue.isEmpty() && !("," + packet.dayValue + ",").contains("," + week + ",")
				|| clock.compareTo(packet.start) < 0 || clock.compareTo(packet.end) > 0) {
			return false;
		}
		if (number(packet.lon) == 0 && number(packet.lat) == 0) {
			return true;
		}
		double lon = number(longitude), lat = number(latitude);
		double range = packet.range > 0 ? packet.range : 500;
		return (lon != 0 || lat != 0) && metres(lon, lat, number(packet.lon), number(packet.lat)) <= range;
	}

	// ---- wallet

	private static Reply userAmount(Request r) {
		User user = r.user();
		BigDecimal balance = balance(r.state, user.id);
		JSONArray logs = new JSONArray();
		for (Flow flow : data(r.state).flows) {
			if (flow.userId.equals(user.id)) {
				logs.put(obj("title", flow.title, "amount", flow.amount.toPlainString()));
			}
		}
		return Reply.ok(obj("amount", balance.toPlainString(), "cash_amount", balance.max(BigDecimal.ZERO).toPlainString(),
				"logs", logs, "new_timespan", String.valueOf(r.state.clock.now())));
	}

	/** The money flow of a month ("yyyy-MM", or a time that starts with one), newest first. */
	private static Reply flowOfMonth(Request r) {
		User user = r.user();
		String month = r.param("month");
		JSONArray list = new JSONArray();
		List<Flow> flows = data(r.state).flows;
		for (int i = flows.size() - 1; i >= 0; i--) {
			Flow flow = flows.get(i);
			if (flow.userId.equals(user.id) && month.length() >= 7 && day(flow.time).startsWith(month.substring(0, 7))) {
				list.put(obj("title", flow.title, "receive_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(flow.time),
						"amount", flow.amount.toPlainString()));
			}
		}
		return Reply.ok(list);
	}

	/** The money flow summed by month ("yyyy-MM"), newest first. */
	private static Reply flowByMonth(Request r) {
		User user = r.user();
		Map<String, BigDecimal> months = new LinkedHashMap<String, BigDecimal>();
		List<Flow> flows = data(r.state).flows;
		for (int i = flows.size() - 1; i >= 0; i--) {
			Flow flow = flows.get(i);
			if (flow.userId.equals(user.id)) {
				months.merge(day(flow.time).substring(0, 7), flow.amount, BigDecimal::add);
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, BigDecimal> month : months.entrySet()) {
			list.put(obj("receive_time", month.getKey(), "amount", month.getValue().toPlainString()));
		}
		return Reply.ok(list);
	}

	private static Reply withdraw(Request r) {
		User user = r.user();
		BigDecimal amount = money(r.param("amount"));
		if (r.param("zfb_no").trim().isEmpty() || r.param("zfb_name").trim().isEmpty()) {
			return Reply.fail("请填写支付宝账号和姓名");
		} else if (amount == null || amount.compareTo(BigDecimal.TEN) < 0) {
			return Reply.fail("最低提现金额10元");
		} else if (amount.compareTo(balance(r.state, user.id)) > 0) {
			return Reply.fail("超出本次可提现金额");
		}
		flow(r.state, user.id, "提现到支付宝 " + r.param("zfb_no").trim(), amount.negate());
		return Reply.ok("", "提现申请已提交");
	}

	// ---- red packets

	private static Reply create(Request r) {
		User user = r.user();
		State.Book book = r.state.books.get(r.param("book_id"));
		if (book == null || !r.state.liveFor(book, user)) {
			return Reply.fail("请选择名单");
		}
		JSONObject json = r.json();
		BigDecimal min = money(json.optString("minval")), max = money(json.optString("maxval")),
				total = money(json.optString("totalamount"));
		String start = json.optString("startTime"), end = json.optString("endTime");
		if (min == null || max == null || total == null || min.signum() <= 0 || min.compareTo(max) > 0) {
			return Reply.fail("红包金额不正确");
		} else if (total.compareTo(max) < 0) {
			return Reply.fail("充值金额不能低于单个红包上限");
		} else if (!start.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d") || start.compareTo(end) >= 0) {
			return Reply.fail("起始时间必须小于终止时间");
		}
		Packet packet = new Packet();
		packet.id = r.state.nextId();
		packet.addTime = r.state.clock.now();
		packet.hbNo = "HB" + new SimpleDateFormat("yyyyMMddHHmmss").format(packet.addTime) + packet.id;
		packet.bookId = book.id;
		packet.userId = user.id;
		packet.title = book.title;
		try {
			String begin = json.optString("begin_time").replace('-', '/');
			packet.beginDate = day(new SimpleDateFormat("yyyy/M/d").parse(begin).getTime());
		} catch (ParseException e) {
			return Reply.fail("投放日期不正确");
		}
		packet.min = min;
		packet.max = max;
		packet.total = total;
		packet.start = start;
		packet.end = end;
		packet.dayValue = json.optString("dayvalue");
		packet.addr = json.optString("companyaddr");
		packet.lon = json.optString("longitude");
		packet.lat = json.optString("latitude");
		packet.range = number(json.optString("companyrange"));
		data(r.state).packets.put(packet.id, packet);
		return Reply.ok(packet.hbNo, "红包已创建, 请支付");
	}

	/** The provider's notify: a payment of a packet's trade number, the first pays it, later ones top it up. */
	private static Reply notifyPaid(Request r) {
		Data d = data(r.state);
		BigDecimal fee = money(r.param("total_fee"));
		String status = r.param("trade_status");
		if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED") || fee == null || fee.signum() <= 0) {
			return Reply.text(200, "fail");
		}
		for (Packet packet : d.packets.values()) {
			if (packet.hbNo.equals(r.param("out_trade_no")) && !packet.deleted) {
				if (!r.param("trade_no").isEmpty() && !d.tradeNos.add(r.param("trade_no"))) {
					return Reply.text(200, "success");
				}
				packet.payments.add(new String[] { packet.paid ? "继续充值" : "支付", State.time(r.state.clock.now()),
						fee.toPlainString() });
				packet.total = packet.paid ? packet.total.add(fee) : fee;
				packet.left = packet.left.add(fee);
				packet.paid = true;
				packet.refunded = false;
				return Reply.text(200, "success");
			}
		}
		return Reply.text(200, "fail");
	}

	private static Reply sent(Request r) {
		User user = r.user();
		String bookId = r.param("book_id");
		long now = r.state.clock.now();
		JSONArray list = new JSONArray();
		List<Packet> packets = new ArrayList<Packet>(data(r.state).packets.values());
		for (int i = packets.size() - 1; i >= 0; i--) {
			Packet p = packets.get(i);
			if (p.deleted || !p.userId.equals(user.id) || !bookId.equals("0") && !bookId.equals(p.bookId)) {
				continue;
			}
			String status = p.status(now);
			String title = new String[] { "待支付", "未开始", "进行中", "已结束", "已退款", "已暂停" }[status.charAt(0) - '1'];
			list.put(obj("id", p.id, "hb_no", p.hbNo, "title", p.title, "add_time", State.time(p.addTime),
					"begin_time", p.beginDate, "min_val", p.min.toPlainString(), "max_val", p.max.toPlainString(),
					"total_amount", p.total.toPlainString(), "left_amount", p.left.toPlainString(), "status", status,
					"status_title", title,
					"sendcount", String.valueOf(grabsOf(r.state, p).size()), "starttime", p.start, "endtime", p.end,
					"dayvalue", p.dayValue, "company_addr", p.addr.isEmpty() ? "未设置" : p.addr, "longitude", p.lon,
					"latitude", p.lat));
		}
		return Reply.ok(list);
	}

	/** Pause, continue, cancel (the rest goes back to the sender's wallet) or delete a packet of one's own. */
	private static Reply change(Request r, String action) {
		User user = r.user();
		Packet p = data(r.state).packets.get(r.param("hb_id"));
		if (p == null || p.deleted || !p.userId.equals(user.id)) {
			return Reply.fail("红包不存在");
		}
		String status = p.status(r.state.clock.now());
		switch (action) {
		case "pause":
			if (!status.equals("2") && !status.equals("3")) {
				return Reply.fail("红包当前不能暂停");
			}
			p.paused = true;
			return Reply.ok("", "红包已暂停");
		case "continue":
			if (!status.equals("6")) {
				return Reply.fail("红包没有暂停");
			}
			p.paused = false;
			return Reply.ok("", "红包已继续发放");
		case "cancel":
			if (!p.paid || p.refunded || p.left.signum() <= 0) {
				return Reply.fail("红包没有可退的余额");
			}
			flow(r.state, user.id, p.title + "红包退款", p.left);
			p.left = BigDecimal.ZERO;
			p.refunded = true;
			return Reply.ok("", "余额已退至个人钱包");
		default:
			if (p.paid && !p.refunded && p.left.signum() > 0) {
				return Reply.fail("红包还有余额, 请先退款");
			}
			p.deleted = true;
			return Reply.ok("", "红包已删除");
		}
	}

	private static Reply payments(Request r) {
		Packet p = own(r);
		JSONArray list = new JSONArray();
		for (String[] payment : p.payments) {
			list.put(obj("title", payment[0], "add_time", payment[1], "amount", payment[2]));
		}
		return Reply.ok(list);
	}

	/** With json_str {month: "yyyy-MM"}: who grabbed in that month; without: the grabs summed by day. */
	private static Reply grabsOfPacket(Request r) {
		Packet p = own(r);
		String month = r.json().optString("month");
		JSONArray list = new JSONArray();
		Map<String, BigDecimal> days = new LinkedHashMap<String, BigDecimal>();
		for (Grab grab : grabsOf(r.state, p)) {
			if (month.isEmpty()) {
				days.merge(day(grab.time), grab.amount, BigDecimal::add);
			} else if (day(grab.time).startsWith(month)) {
				State.Contact contact = r.state.contactOf(p.bookId, grab.userId);
				User member = r.state.users.get(grab.userId);
				list.put(obj("title", contact != null ? contact.title : member.mobile, "position",
						contact != null ? contact.position : "", "amount", grab.amount.toPlainString(), "img_url",
						contact != null && !contact.headImg.isEmpty() ? contact.headImg : member.imgUrl));
			}
		}
		for (Map.Entry<String, BigDecimal> day : days.entrySet()) {
			list.put(obj("grab_time", day.getKey(), "amount", day.getValue().toPlainString()));
		}
		return Reply.ok(list);
	}

	/** The account's grabs in a book ("0": all) and month ("yyyy/MM"). */
	private static Reply myGrabs(Request r) {
		User user = r.user();
		String bookId = r.param("book_id"), month = r.param("grab_date").replace('/', '-');
		Data d = data(r.state);
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		JSONArray records = new JSONArray();
		for (Grab grab : d.grabs) {
			Packet p = d.packets.get(grab.packetId);
			if (grab.userId.equals(user.id) && (bookId.equals("0") || bookId.equals(p.bookId))
					&& day(grab.time).startsWith(month)) {
				sum = sum.add(grab.amount);
				records.put(obj("amount", grab.amount.toPlainString(), "grab_time",
						new SimpleDateFormat("yyyy/MM/dd HH:mm").format(grab.time), "title", p.title + "全勤奖"));
			}
		}
		return Reply.ok(obj("grab_amount", sum.toPlainString(), "records", records));
	}

	/** Opens a grab that a punch made: its amount and the packet's title. */
	private static Reply open(Request r) {
		User user = r.user();
		for (Grab grab : data(r.state).grabs) {
			if (grab.id.equals(r.param("hg_id")) && grab.packetId.equals(r.param("hb_id")) && grab.userId.equals(user.id)) {
				return Reply.ok(obj("price", grab.amount.toPlainString(), "remark",
						data(r.state).packets.get(grab.packetId).title + "全勤奖"), "领取成功");
			}
		}
		return Reply.fail("红包不存在");
	}

	private static Packet own(Request r) {
		User user = r.user();
		Packet p = data(r.state).packets.get(r.param("hb_id"));
		if (p == null || p.deleted || !p.userId.equals(user.id)) {
			throw Reply.refuse("红包不存在");
		}
		return p;
	}

	private static List<Grab> grabsOf(State st, Packet packet) {
		List<Grab> list = new ArrayList<Grab>();
		for (Grab grab : data(st).grabs) {
			if (grab.packetId.equals(packet.id)) {
				list.add(grab);
			}
		}
		return list;
	}

	// ---- sponsor coupons

	/** The offers open today that the account hasn't taken, in its area (json_str area "province,city"). */
	private static Reply offers(Request r) {
		User user = r.user();
		Data d = data(r.state);
		String today = day(r.state.clock.now()), area = r.json().optString("area");
		JSONArray list = new JSONArray();
		for (Sponsor s : d.sponsors.values()) {
			if (today.compareTo(s.beginDate) >= 0 && today.compareTo(s.endDate) <= 0 && area.contains(s.area)
					&& !d.taken.getOrDefault(user.id, new HashSet<String>()).contains(s.id)) {
				list.put(obj("id", s.id, "title", s.title, "ticket_begin_time", s.beginDate, "ticket_end_time", s.endDate,
						"img_url", s.imgUrl, "ticket_amount_str", s.ticketAmount, "cash_amount_str", s.cashAmount,
						"link_url", COUPON_PAGE + "?sponsor=" + s.id, "content", s.content, "ticket_remark", s.remark));
			}
		}
		return Reply.ok(list);
	}

	/** Takes an offer once: type "2" as a coupon, "1" as its cash into the wallet. */
	private static Reply take(Request r) {
		User user = r.user();
		Data d = data(r.state);
		JSONObject json = r.json();
		Sponsor s = d.sponsors.get(json.optString("id"));
		String type = json.optString("type");
		if (s == null || !type.equals("1") && !type.equals("2")) {
			return Reply.envelope("False", "活动不存在", obj("link_url", ""));
		} else if (!d.taken.computeIfAbsent(user.id, k -> new HashSet<String>()).add(s.id)) {
			return Reply.envelope("False", "您已经领取过了", obj("link_url", ""));
		}
		if (type.equals("1")) {
			flow(r.state, user.id, s.title + "红包", money(s.cashAmount));
			return Reply.ok(obj("link_url", COUPON_PAGE + "?sponsor=" + s.id), "领取成功");
		}
		Ticket ticket = new Ticket();
		ticket.id = r.state.nextId();
		ticket.sponsorId = s.id;
		ticket.userId = user.id;
		ticket.number = String.format("%08d", d.random.nextInt(100000000));
		d.tickets.add(ticket);
		return Reply.ok(obj("link_url", COUPON_PAGE + "?ticket=" + ticket.id), "领取成功");
	}

	/** The account's coupons, status "1" unused, "2" used, "3" expired. */
	private static Reply coupons(Request r) {
		User user = r.user();
		Data d = data(r.state);
		String today = day(r.state.clock.now());
		JSONArray list = new JSONArray();
		for (Ticket t : d.tickets) {
			Sponsor s = d.sponsors.get(t.sponsorId);
			if (t.userId.equals(user.id)) {
				list.put(obj("id", t.id, "title", s.title, "ticket_begin_time", s.beginDate, "ticket_end_time", s.endDate,
						"number", t.number, "img_url", s.imgUrl, "ticket_amount_str", s.ticketAmount, "link_url",
						COUPON_PAGE + "?ticket=" + t.id, "status", t.used ? "2" : today.compareTo(s.endDate) > 0 ? "3" : "1",
						"address", s.address));
			}
		}
		return Reply.ok(obj("new_timespan", String.valueOf(r.state.clock.now()), "list", list));
	}

	private static Reply couponPage(Request r) {
		Data d = data(r.state);
		Ticket ticket = null;
		for (Ticket t : d.tickets) {
			if (t.id.equals(r.param("ticket"))) {
				ticket = t;
			}
		}
		Sponsor s = d.sponsors.get(ticket != null ? ticket.sponsorId : r.param("sponsor"));
		if (s == null) {
			return Reply.text(404, "没有这张券");
		}
		return Reply.html(AccountApi.page(s.title, "<p>" + s.content + "</p><p>代金券 " + s.ticketAmount + "，现金 " + s.cashAmount
				+ "元</p>" + (ticket != null ? "<p>券号 " + ticket.number + "</p>" : "") + "<p>" + s.remark + "</p><p>有效期 "
				+ s.beginDate + " 至 " + s.endDate + "</p><p>" + s.address + "</p>"));
	}

	// ---- helpers

	static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(millis);
	}

	private static long parseDay(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(day, e);
		}
	}

	/** An amount of money (two decimals), null when the text isn't one. */
	private static BigDecimal money(String text) {
		try {
			return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

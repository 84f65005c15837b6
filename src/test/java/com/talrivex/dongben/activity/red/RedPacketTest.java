/*
 * Exercises the wallet and red-packet screens against the in-memory server. Before each test,
 * logIn makes a new account the owner of a one-group book, both on the server and in the local
 * database and preferences. Tests then seed money or packets and drive an activity. packet creates
 * a packet through RedPackageManager and can mark it paid by posting the payment notify, punch
 * adds a shift so a punch can win packets, and listed fetches a packet as the sent list returns
 * it. Assertions read WalletApi data under the server.state lock and compare amounts as plain
 * strings with two decimals.
 */
package com.talrivex.dongben.activity.red;

import static com.talrivex.dongben.AppSupport.await;
import static com.talrivex.dongben.AppSupport.rows;
import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.PayService;
import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils_2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.AttendApi;
import stubserver.Server;
import stubserver.State;
import stubserver.WalletApi;

/** F1-F7 and F14: the wallet, attendance red packets and the older wallet screens, on the server stand-in. */
@RunWith(AppRunner.class)
public class RedPacketTest {

	/**
	 * The application context is used for the local database, the preferences and the managers'
	 * calls.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * These three fields are set afresh in logIn before each test.
	 */
	private Server server;
	private State.User user;
	private State.Book book;

	@Before
	public void logIn() {
		server = AppSupport.server();
		String phone = AppSupport.newPhone();
		user = AppSupport.login(phone);
		// The book and its contact are added under the state lock, so the app's requests see both
		// together.
		synchronized (server.state) {
			book = server.state.addBook("星光科技", user);
			server.state.addContact(server.state.addGroup(book, "研发部"), "张三", phone);
		}
		// the book as the contact sync keeps it
		Book local = new Book();
		local.setId(book.id);
		local.setName(book.title);
		BookManager.getInstance(context).saveBook(local);
		new Preferences(context).setBookId(book.id);
		new Preferences(context).setBookName(book.title);
	}

	/**
	 * The balance is computed on the server. toPlainString avoids exponent notation, so for
	 * example 12.50 minus 10 reads "2.50".
	 */
	private String balance() {
		synchronized (server.state) {
			return WalletApi.balance(server.state, user.id).toPlainString();
		}
	}

	/** A packet of the book, created as SendAttendanceRedActivity sends it; paid when its notify is sent. */
	private WalletApi.Packet packet(String min, String max, String total, boolean paid) {
		// Fills the fields the send screen would fill.
		RedRecharge value = new RedRecharge();
		value.setMinPrice(min);
		value.setMaxPrice(max);
		value.setTotalMoney(total);
		// The date is today's in yyyy/M/d form, without zero padding.
		value.setSendTime(new SimpleDateFormat("yyyy/M/d").format(new Date()));
		// The window from 00:00 to 23:59 makes the packet active at whatever time the test runs.
		value.setSendTimeStart("00:00");
		value.setSendTimeEnd("23:59");
		// The create call answers with the packet's hbNo in getResult, not with its id.
		Msg msg = RedPackageManager.hb_create(user.token, book.id, value);
		assertTrue(msg.getMsg(), msg.isSuccess());
		if (paid) {
			// The notify string copies the order's key="value" layout so that notifyPaid's
			// patterns find both keys, for example out_trade_no="X"&total_fee="10".
			notifyPaid("out_trade_no=\"" + msg.getResult() + "\"&total_fee=\"" + total + "\"");
		}
		synchronized (server.state) {
			// The packet is found by its hbNo, because that is all the create call returns.
			for (WalletApi.Packet p : WalletApi.data(server.state).packets.values()) {
				if (p.hbNo.equals(msg.getResult())) {
					return p;
				}
			}
		}
		// Fails the test if the server holds no packet with that number.
		throw new AssertionError("no packet");
	}

	/** A punch of an account (its token) in the book's shift, as the punch tab sends it: the red packets it won. */
	private String punch(String token) {
		synchronized (server.state) {
			// Each call adds a new shift for the book. computeIfAbsent creates the book's shift
			// list on the first call.
			AttendApi.Shift shift = new AttendApi.Shift();
			shift.bookIds.add(book.id);
			AttendApi.data(server.state).shifts.computeIfAbsent(book.id, k -> new ArrayList<AttendApi.Shift>())
					.add(shift);
		}
		// Punches with a fixed position and address, passing the arguments the punch tab sends.
		Msg msg = PlayCardManager.user_punch(context, token, "112.45", "34.62", "人民路", "", "1", "0");
		assertTrue(msg.getMsg(), msg.isSuccess());
		// The punch data is a list whose third element is a String array. Its fourth entry holds
		// the won packets as a JSON array string.
		return ((String[]) ((List<?>) msg.getData()).get(2))[3];
	}

	/** The payment provider's notify for an order as PayUtils describes it. */
	private static void notifyPaid(String order) {
		Map<String, String> params = new HashMap<String, String>();
		for (String key : new String[] { "out_trade_no", "total_fee" }) {
			// Extracts the quoted value of each key; for example, total_fee="6" gives "6".
			Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(order);
			// A missing key fails the test, and the failure message shows the whole order.
			assertTrue(order, m.find());
			params.put(key, m.group(1));
		}
		// TRADE_SUCCESS is the status that marks the order paid.
		params.put("trade_status", "TRADE_SUCCESS");
		// Each notify gets its own trade_no from nanoTime, so repeated notifies for one packet
		// carry different trade numbers.
		params.put("trade_no", String.valueOf(System.nanoTime()));
		// Posts the notify to the server's notify path. The server must answer the literal
		// "success".
		assertEquals("success", HttpUtils_2.connect(Constants.HOST_URL + WalletApi.NOTIFY_PATH, params));
	}

	/** The packet as the sent list hands it to RedPacketDetailActivity. */
	@SuppressWarnings("unchecked")
	private RedRecharge listed(WalletApi.Packet p) {
		// Scans the send records, requested with "0" as the list does, for the packet's id. The
		// returned RedRecharge is the object the detail screens expect as an extra.
		for (RedRecharge value : (List<RedRecharge>) RedPackageManager.hb_send_records(user.token, "0").getData()) {
			if (value.getId().equals(p.id)) {
				return value;
			}
		}
		// Fails the test if the packet is not among the send records.
		throw new AssertionError("not listed");
	}

	private static void confirm() {
		// Confirms with the OK button of whichever dialog opened last.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
	}

	/** F1: the balance that the server computed and this month's money flow with its total. */
	@Test
	public void f1ShowsTheBalanceAndTheMonthsFlow() {
		synchronized (server.state) {
			// A credit of 12.50 and a debit of 10 leave a balance of 2.50, and the month's total
			// is also 2.50.
			WalletApi.flow(server.state, user.id, "星光科技全勤奖红包", new BigDecimal("12.50"));
			WalletApi.flow(server.state, user.id, "提现到支付宝 a@b.cn", new BigDecimal("-10"));
		}
		// as the Me tab loads it and hands it on
		String balance = (String) ((Object[]) PlayCardManager.user_amount(user.token).getData())[0];
		Intent intent = new Intent(context, RedPacketListActivity.class).putExtra("balance", balance);
		Activity activity = Robolectric.buildActivity(RedPacketListActivity.class, intent).setup().get();
		assertEquals("2.50", text(activity, R.id.tv_amount_balance));
		await("the month's flow", () -> text(activity, R.id.tv_total_money).equals("总计 : 2.50"));
		// Each of the two flows shows as one row.
		assertEquals(2, rows(activity, R.id.xlv_red_record));
	}

	/** F2: a packet is created, and as the payment stand-in answers unpaid it stays unpaid on the server. */
	@Test
	public void f2CreatesAPacketThatStaysUnpaid() {
		Activity activity = Robolectric.buildActivity(SendAttendanceRedActivity.class).setup().get();
		// The recharge button only appears once the screen has checked the current book.
		await("the book check", () -> activity.findViewById(R.id.btnRecharge).getVisibility() == View.VISIBLE);
		assertEquals("星光科技", text(activity, R.id.tv_show_group_book));
		((EditText) activity.findViewById(R.id.et_fixed_money)).setText("2");
		((EditText) activity.findViewById(R.id.et_total_money)).setText("1");
		activity.findViewById(R.id.btnRecharge).performClick();
		assertEquals("充值金额不能低于单个红包上限", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_total_money)).setText("20");
		activity.findViewById(R.id.btnRecharge).performClick();
		// A total of 20 passes the check, but the payment answers unpaid, so a failure toast
		// appears and the screen stays open.
		await("the payment's answer", () -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		synchronized (server.state) {
			WalletApi.Packet p = WalletApi.data(server.state).packets.values().stream()
					.filter(x -> x.userId.equals(user.id)).findFirst().get();
			// The server still reports the status that marks this packet as unpaid.
			assertEquals("1", p.status(System.currentTimeMillis()));
			assertEquals(book.id, p.bookId);
			// The fixed amount becomes both min and max, and every amount is scaled to two
			// decimals.
			assertEquals("20.00 2.00 2.00 00:00 23:59", p.total + " " + p.min + " " + p.max + " " + p.start + " " + p.end);
		}
	}

	/** F2: a lone "." typed as the fixed amount keeps the button off instead of crashing the screen. */
	@Test
	public void f2TakesALoneDecimalPoint() {
		Activity activity = Robolectric.buildActivity(SendAttendanceRedActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_total_money)).setText("20");
		((EditText) activity.findViewById(R.id.et_fixed_money)).setText(".");
		assertFalse(activity.findViewById(R.id.btnRecharge).isEnabled());
	}

	/** F3: a sent packet from the list: pause, resume, refund the rest to the wallet, delete. */
	@Test
	public void f3PausesResumesRefundsAndDeletesASentPacket() {
		// Creates a paid packet of 10 that gives 1 per grab.
		WalletApi.Packet p = packet("1", "1", "10", true);
		Intent intent = new Intent(context, RedPacketListActivity.class).putExtra("balance", "0.00");
		Activity list = Robolectric.buildActivity(RedPacketListActivity.class, intent).setup().get();
		((RadioGroup) list.findViewById(R.id.rg_record_type)).check(R.id.rb_type_send_red);
		await("the sent packets", () -> rows(list, R.id.xlv_red_record) == 1);
		ListView listView = (ListView) list.findViewById(R.id.xlv_red_record);
		// Data rows start after the header views, so the first packet sits at the header count.
		int first = listView.getHeaderViewsCount();
		listView.performItemClick(null, first, listView.getAdapter().getItemId(first));
		// The detail screen is built from the intent the list started.
		Activity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		assertEquals("10.00元", text(detail, R.id.tv_balance_money));

		detail.findViewById(R.id.btnPause).performClick();
		// Pausing swaps the pause button for resend, and resending swaps it back.
		await("paused", () -> detail.findViewById(R.id.btnReSend).getVisibility() == View.VISIBLE);
		// p is the server's own object, so its flags can be read directly after each answer.
		assertTrue(p.paused);
		detail.findViewById(R.id.btnReSend).performClick();
		await("resumed", () -> detail.findViewById(R.id.btnPause).getVisibility() == View.VISIBLE);
		assertFalse(p.paused);

		detail.findViewById(R.id.btnRefund).performClick();
		confirm();
		// The refund moves the remaining 10 into the wallet, and only then is delete offered.
		await("refunded", () -> detail.findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE);
		assertEquals("10.00", balance());
		detail.findViewById(R.id.btnDelete).performClick();
		confirm();
		await("deleted", detail::isFinishing);
		assertTrue(p.deleted);
		// Deleting finishes the detail, and the list refreshes to no rows.
		await("the list again", () -> rows(list, R.id.xlv_red_record) == 0);
	}

	/** F4: paying an unpaid packet is answered unpaid; paid by the provider, then topped up. */
	@Test
	public void f4PaysAndTopsUpAPacket() {
		// This packet is never notified as paid, so it stays unpaid.
		WalletApi.Packet p = packet("1", "2", "10", false);
		Intent intent = new Intent(context, RedPacketDetailActivity.class).putExtra("red_recharge_detail_info", listed(p));
		Activity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.btnRechargeGoOn).performClick();
		// With the default cashier the payment fails, and the packet stays unpaid.
		await("the payment's answer", () -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.paid);

		final StringBuilder order = new StringBuilder();
		PayService.Cashier old = PayService.cashier;
		// Swaps the static cashier for one that records the order string and reports success. The
		// finally block puts the old cashier back so later tests see the default.
		PayService.cashier = new PayService.Cashier() {
			public boolean pay(String o) {
				order.setLength(0);
				order.append(o);
				return true;
			}
		};
		try {
			detail.findViewById(R.id.btnRechargeGoOn).performClick();
			// The client treats the payment as done and shows pause.
			await("paid", () -> detail.findViewById(R.id.btnPause).getVisibility() == View.VISIBLE);
			// The server only marks the packet paid once the notify arrives.
			notifyPaid(order.toString());
			assertTrue(p.paid);

			Intent topUp = new Intent(context, RechargeActivity.class).putExtra("red_recharge_detail_info", listed(p));
			Activity recharge = Robolectric.buildActivity(RechargeActivity.class, topUp).setup().get();
			((EditText) recharge.findViewById(R.id.et_recharge_money)).setText("5");
			// A top-up of 5 finishes both the recharge screen and the detail beneath it.
			recharge.findViewById(R.id.btnRecharge).performClick();
			await("the top-up", () -> recharge.isFinishing() && detail.isFinishing());
		} finally {
			PayService.cashier = old;
		}
		// order now holds the top-up's order, so this notify adds 5: the total and the amount left
		// both go from 10 to 15.
		notifyPaid(order.toString());
		assertEquals("15.00 15.00", p.total + " " + p.left);
	}

	/** F5: the payments of a packet. */
	@Test
	public void f5ListsThePaymentsOfAPacket() {
		WalletApi.Packet p = packet("1", "1", "10", true);
		// A second notify of 6 for the same packet gives two payments and therefore two rows.
		notifyPaid("out_trade_no=\"" + p.hbNo + "\"&total_fee=\"6\"");
		Intent intent = new Intent(context, RedRechargeListActivity.class).putExtra("hbId", p.id);
		Activity activity = Robolectric.buildActivity(RedRechargeListActivity.class, intent).setup().get();
		await("the payments", () -> rows(activity, R.id.xlv_red_record) == 2);
		assertEquals(View.GONE, activity.findViewById(R.id.layNoData).getVisibility());
	}

	/** F6: who grabbed from a packet this month, and the sum given out. */
	@Test
	public void f6ListsWhoGrabbed() throws JSONException {
		// Creates a packet of 10 at 1.5 per grab.
		WalletApi.Packet p = packet("1.5", "1.5", "10", true);
		String token;
		synchronized (server.state) {
			// Adds a second member to the book's first group, activates that member and logs it in
			// from another device, which gives it its own token.
			State.User member = server.state.users.get(server.state.addContact(server.state.groupsOf(book.id).get(0),
					"李四", AppSupport.newPhone()).userId);
			server.state.activate(member);
			token = server.state.login(member, "another phone");
		}
		// The member's punch wins exactly one packet.
		assertEquals(1, new JSONArray(punch(token)).length());
		Intent intent = new Intent(context, RedReceiveMemberListActivity.class).putExtra("hbId", p.id);
		Activity activity = Robolectric.buildActivity(RedReceiveMemberListActivity.class, intent).setup().get();
		// 1.50 has been given out, leaving 10 - 1.5 = 8.50 in the packet.
		await("the grabs", () -> text(activity, R.id.tv_total_money).equals("已发放 : 1.50元"));
		assertEquals(1, rows(activity, R.id.xlv_red_record));
		assertEquals("8.50", p.left.toPlainString());
	}

	/** F7: withdraw part of the balance; more than the balance or less than 10 is refused with the app's message. */
	@Test
	public void f7WithdrawsPartOfTheBalance() {
		synchronized (server.state) {
			WalletApi.flow(server.state, user.id, "星光科技全勤奖红包", new BigDecimal("25"));
		}
		// The balance is read from the server, as in F1.
		String balance = (String) ((Object[]) PlayCardManager.user_amount(user.token).getData())[0];
		Intent intent = new Intent(context, WithdrawalActivity.class).putExtra("balance", balance);
		Activity activity = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.etAccount)).setText("zhangsan@mail.cn");
		((EditText) activity.findViewById(R.id.etName)).setText("张三");
		EditText money = (EditText) activity.findViewById(R.id.etMoney);
		// 30 exceeds the balance of 25, and 5 is below the minimum of 10. Both are refused, and
		// the balance stays at 25.00.
		money.setText("30");
		activity.findViewById(R.id.btnWithdrawal).performClick();
		assertEquals("超出本次可提现金额", ShadowToast.getTextOfLatestToast());
		money.setText("5");
		activity.findViewById(R.id.btnWithdrawal).performClick();
		assertEquals("最低提现金额10元", ShadowToast.getTextOfLatestToast());
		assertEquals("25.00", balance());

		money.setText("10");
		activity.findViewById(R.id.btnWithdrawal).performClick();
		// Withdrawing 10 leaves 15. The screen shows it with one decimal while the server keeps
		// two.
		await("the withdrawal", () -> text(activity, R.id.tvBalance).startsWith("可提现金额¥15.0,"));
		assertEquals("15.00", balance());
	}

	/** F7: a second withdrawal on the same screen is counted from the balance the first one left. */
	@Test
	public void f7WithdrawsTwice() {
		synchronized (server.state) {
			WalletApi.flow(server.state, user.id, "星光科技全勤奖红包", new BigDecimal("25"));
		}
		// The balance passed in is the seeded 25.00.
		Intent intent = new Intent(context, WithdrawalActivity.class).putExtra("balance", "25.00");
		Activity activity = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.etAccount)).setText("zhangsan@mail.cn");
		((EditText) activity.findViewById(R.id.etName)).setText("张三");
		EditText money = (EditText) activity.findViewById(R.id.etMoney);
		money.setText("10");
		activity.findViewById(R.id.btnWithdrawal).performClick();
		// The first withdrawal of 10 leaves 15.
		await("the first withdrawal", () -> text(activity, R.id.tvBalance).startsWith("可提现金额¥15.0,"));
		money.setText("10");
		activity.findViewById(R.id.btnWithdrawal).performClick();
		// The second withdrawal is counted from 15 rather than from the 25 the screen started
		// with, leaving 5.
		await("the second withdrawal", () -> text(activity, R.id.tvBalance).startsWith("可提现金额¥5.0,"));
		assertEquals("5.00", balance());
	}

	/** F14: the older screens: create and pay, open a grabbed packet, grabs of the month, the wallet by month. */
	@Test
	public void f14OlderScreensWork() throws JSONException {
		// No total is set here, because the old create screen takes the amount the user types.
		RedRecharge value = new RedRecharge();
		value.setMinPrice("1");
		value.setMaxPrice("1");
		value.setSendTime(new SimpleDateFormat("yyyy/M/d").format(new Date()));
		value.setSendTimeStart("00:00");
		value.setSendTimeEnd("23:59");
		Activity create = Robolectric.buildActivity(RechargeRedActivity.class,
				new Intent(context, RechargeRedActivity.class).putExtra("red_recharge_info_value", value)).setup().get();
		((EditText) create.findViewById(R.id.et_money)).setText("8");
		create.findViewById(R.id.btn_withdrawal_next).performClick();
		// The 8 typed in is not paid, so the old screen also shows the failure toast.
		await("the payment's answer", () -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		// Creates a second packet of 8, this one paid, through the helper.
		WalletApi.Packet p = packet("1", "1", "8", true);

		// The owner's punch wins a packet, and the first entry is handed to the open screen as
		// JSON.
		String hongbao = new JSONArray(punch(user.token)).getJSONObject(0).toString();
		synchronized (server.state) {
			// Both packets of 8.00 exist: the unpaid one from the old screen and the paid one from
			// packet.
			assertEquals(2, WalletApi.data(server.state).packets.values().stream()
					.filter(x -> x.userId.equals(user.id) && x.total.toPlainString().equals("8.00")).count());
		}
		Intent open = new Intent(context, OpenRedEnvelopeActivity.class).putExtra("hongbao", hongbao)
				.putExtra("percentage", "50");
		Activity envelope = Robolectric.buildActivity(OpenRedEnvelopeActivity.class, open).setup().get();
		// Opening shows 1.00. The paid packet drops from 8 to 7.00, so the grab came from p.
		envelope.findViewById(R.id.rl_open_red).performClick();
		await("the opened packet", () -> text(envelope, R.id.tv_price_money).equals("1.00"));
		assertEquals("7.00", p.left.toPlainString());

		Activity grabs = Robolectric.buildActivity(RedRecordListActivity.class).setup().get();
		await("this month's grabs", () -> rows(grabs, R.id.xlv_red_record) == 2);

		Activity months = Robolectric.buildActivity(WalletRecordMonthListActivity.class).setup().get();
		await("the months", () -> rows(months, R.id.xlv_red_record) == 1);
		ListView monthList = (ListView) months.findViewById(R.id.xlv_red_record);
		// Position 1 is the first month after the list's header. The month list then starts the
		// day list with that month.
		monthList.performItemClick(null, 1, 0);
		Activity days = Robolectric.buildActivity(WalletRecordDayListActivity.class, shadowOf(months).getNextStartedActivity())
				.setup().get();
		await("the month's flow", () -> rows(days, R.id.xlv_red_record) == 1);

		// the session has ended on the server, so the grabs' refresh is refused
		synchronized (server.state) {
			server.state.logout(user);
		}
		XListView grabList = (XListView) grabs.findViewById(R.id.xlv_red_record);
		grabList.startRefresh();
		await("the refused refresh to end", () -> "下拉刷新".equals(
				((TextView) grabList.findViewById(R.id.xlistview_header_hint_textview)).getText().toString()));
	}
}

// Server stand-in, the housing-fund site (F12-F13) that activity.gongjijin.ProvidentFundUtil reads with jsoup: its
// pages, registered here with s.fundPage(path, handler) under the site's base (system property dongben.fund.url,
// HOST_URL + "/fund"; path as after the real site's host, e.g. "/gjjcx/..."). The site holds accounts (id card,
// fund account number, name) with their payments; a look-up by id card and account number (or name) opens a
// session (cookie JSESSIONID) in which the payment page shows that account's history.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FundSite {

	/** One line of an account's history: paid on tradeDate ("yyyy-MM-dd") for the month payFor ("yyyyMM"). */
	public static class Record {
		public final String tradeDate, payFor, type;
		public final BigDecimal amount, balance;

		Record(String tradeDate, String payFor, String type, BigDecimal amount, BigDecimal balance) {
			this.tradeDate = tradeDate;
			this.payFor = payFor;
			this.type = type;
			this.amount = amount;
			this.balance = balance;
		}
	}

	public static class Account {
		public final String idCard, account, name, company;
		public String companyAccount = "", bank = "", openDate = "", baseMoney = "0.00", ratio = "12%", state = "正常";
		public final List<Record> records = new ArrayList<Record>();
		public BigDecimal balance = BigDecimal.ZERO.setScale(2);

		Account(String idCard, String account, String name, String company) {
			this.idCard = idCard;
			this.account = account;
			this.name = name;
			this.company = company;
		}

		/** A payment into the account (a negative amount takes money out); the balance follows. */
		public Record pay(String tradeDate, String payFor, String type, String amount) {
			balance = balance.add(new BigDecimal(amount)).setScale(2);
			Record record = new Record(tradeDate, payFor, type, new BigDecimal(amount).setScale(2), balance);
			records.add(record);
			return record;
		}
	}

	public static class Data {
		/** The accounts by id card. */
		public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
		/** Sessions: cookie value to the id card that a look-up opened them for. */
		final Map<String, String> sessions = new HashMap<String, String>();
	}

	public static Data data(State state) {
		return state.area("fund", Data::new);
	}

	public static Account addAccount(State state, String idCard, String account, String name, String company) {
		Account fund = new Account(idCard, account, name, company);
		data(state).accounts.put(idCard, fund);
		return fund;
	}

	static void register(Server s) {
		s.fundPage("/gjjcx/gjjcxjg_grxx.jsp", FundSite::summary);
		s.fundPage("/gjjcx/gjjcxjg_jcmx.jsp", FundSite::payments);
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}

	/** The account's summary for id card (sfzNumber) and account number or name (grzh); else the site's refusal. */
	private static Reply summary(Request r) {
		Account fund = data(r.state).accounts.get(r.param("sfzNumber").trim());
		String key = r.param("grzh").trim();
		boolean found = fund != null && !key.isEmpty() && (key.equals(fund.account) || key.equals(fund.name));
		String[] rows = found ? new String[] { "姓名", fund.name, "职工账号", fund.account, "身份证号", fund.idCard, "缴存基数",
				fund.baseMoney, "单位账号", fund.companyAccount, "缴存单位", fund.company, "开户银行", fund.bank, "开户日期",
				fund.openDate, "个人缴存比例", fund.ratio, "单位缴存比例", fund.ratio, "账户状态", fund.state, "账户余额",
				fund.balance.toPlainString(), "最后缴存日期",
				fund.records.isEmpty() ? "" : fund.records.get(fund.records.size() - 1).tradeDate }
				: new String[] { "姓名", "", "职工账号", "", "身份证号", "", "缴存基数", "", "单位账号", "", "缴存单位", "", "开户银行",
						"", "开户日期", "", "个人缴存比例", "", "单位缴存比例", "", "账户状态", "", "账户余额", "", "最后缴存日期", "" };
		StringBuilder table = new StringBuilder("<table><tbody>");
		for (int i = 0; i < rows.length; i += 2) {
			table.append(i % 4 == 0 ? "<tr>" : "").append("<th>").append(rows[i]).append("</th><td>")
					.append(rows[i + 1]).append("</td>").append(i % 4 == 2 || i + 2 == rows.length ? "</tr>" : "");
		}
		table.append("</tbody></table>");
		String message = found ? "" : "<p class=\"msg\">没有找到相符的公积金账户，请核对公积金账号(或姓名)和身份证号</p>";
		Reply reply = Reply.html(page("个人公积金查询", "<div class=\"info_bstb\">" + message + table + "</div>"));
		if (found) {
			String session = UUID.randomUUID().toString().replace("-", "");
			data(r.state).sessions.put(session, fund.idCard);
			reply.header("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		}
		return reply;
	}

	/** The payment history of the account that the session's look-up found. */
	private static Reply payments(Request r) {
		Account fund = null;
		String cookie = r.headers.getFirst("Cookie");
		for (String pair : cookie == null ? new String[0] : cookie.split(";")) {
			String[] parts = pair.trim().split("=", 2);
			if (parts.length == 2 && parts[0].equals("JSESSIONID") && data(r.state).sessions.containsKey(parts[1])) {
				fund = data(r.state).accounts.get(data(r.state).sessions.get(parts[1]));
			}
		}
		if (fund == null) {
			return Reply.html(page("缴存明细", "<p class=\"msg\">查询已超时，请重新查询</p>"));
		}
		StringBuilder table = new StringBuilder("<div class=\"mxtable\"><table><thead><tr><th>交易日期</th><th>缴存月份</th>"
				+ "<th>发生额</th><th>余额</th><th>业务类型</th></tr></thead><tbody>");
		for (Record record : fund.records) {
			table.append("<tr><td>").append(record.tradeDate).append("</td><td>").append(record.payFor)
					.append("</td><td>").append(record.amount.toPlainString()).append("</td><td>")
					.append(record.balance.toPlainString()).append("</td><td>").append(record.type).append("</td></tr>");
		}
		return Reply.html(page("缴存明细", table.append("</tbody></table></div>").toString()));
	}
}

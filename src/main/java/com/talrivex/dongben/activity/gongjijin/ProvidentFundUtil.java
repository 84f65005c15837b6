/*
 * Scrapes a housing-fund web site for one account in two steps that share state in a lazily
 * created singleton. getSummaryData builds a query from the name and ID-card number, parses the
 * info table into a ProvidentFund, and saves the returned cookie in mManager. It reports through a
 * Handler: what=1 with the fund, or what=0 on any failure. getListData then reuses that cookie to
 * fetch the detail table as FundRecord objects, optionally filtered by trade date. After
 * cleanParams drops the cookie, getListData reports what=0 until a new summary succeeds.
 */
package com.talrivex.dongben.activity.gongjijin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talrivex.dongben.util.HttpUtils_2;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProvidentFundUtil {
	private static ProvidentFundUtil instance = null;
	/** The fund site; the system property dongben.fund.url replaces it. **/
	private static final String FUND_URL = System.getProperty("dongben.fund.url", "http://www.lyzfgjj.com");
	/**
	 * Holds the most recent summary URL; the request thread reads it after getSummaryData assigns
	 * it.
	 */
	private String requestStr = "";
	private CookieManager mManager = null;

	private ProvidentFundUtil() {

	}

	/**
	 * The double-checked lock creates the single instance on the first call.
	 */
	public static ProvidentFundUtil getInstance() {
		if (instance == null) {
			synchronized (ProvidentFundUtil.class) {
				if (instance == null) {
					instance = new ProvidentFundUtil();
				}
			}
		}
		return instance;

	}

	/** 退出公积金查询界面，清楚访问网络相关的参数 **/
	public void cleanParams() {
		mManager = null;
	}

	public void getSummaryData(final Handler handler, String cardNumber,
			String name) {
		try {
			// The name goes into grzh and the card number into sfzNumber, both URL-encoded as
			// UTF-8. If encoding throws, requestStr keeps its previous value.
			requestStr = FUND_URL + "/gjjcx/gjjcxjg_grxx.jsp?grzh="
					+ URLEncoder.encode(name, "utf-8") + "&sfzNumber="
					+ URLEncoder.encode(cardNumber, "utf-8") + "&lmk=";
		} catch (Exception e) {

		}

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// str[0] is parsed as the page body and str[1] is stored as the cookie; null
					// means no response.
					String[] str = HttpUtils_2.httpRequestForCookie(requestStr);
					Message msg = new Message();
					// The message starts as a failure and becomes what=1 only when a name is
					// parsed.
					msg.what = 0;// 此消息会在Handler中设置为对应网络错误信息
					if (str == null) {
						handler.sendMessage(msg);

					} else {
						String returnStr = str[0];
						if (!TextUtils.isEmpty(returnStr)) {

							// A missing element anywhere in the info_bstb, table, tbody chain
							// throws, and the outer catch turns that into what=0.
							Document doc = Jsoup.parse(returnStr);
							Element infoBstb = doc.getElementsByClass(
									"info_bstb").first();
							Element table = infoBstb.getElementsByTag("table")
									.first();
							Element tbody = table.getElementsByTag("tbody")
									.first();

							Elements trList = tbody.getElementsByTag("tr");

							ProvidentFund fund = new ProvidentFund();
							// Only the first two cells of each row are kept. Rows map by position:
							// for example, row 5 gives account state and balance, row 6 gives only
							// the pay date, and later rows are ignored.
							for (int i = 0; i < trList.size(); i++) {
								Element tr = trList.get(i);
								Elements tdList = tr.getElementsByTag("td");
								String[] infoRow = new String[2];
								for (int j = 0; j < tdList.size(); j++) {
									Element td = tdList.get(j);
									String tdStr = td.text();
									switch (j) {
									case 0:
										infoRow[0] = tdStr;
										break;
									case 1:
										infoRow[1] = tdStr;

										break;

									}
								}
								switch (i) {
								case 0:
									fund.setName(infoRow[0]);
									fund.setWorkerAccount(infoRow[1]);

									break;
								case 1:
									fund.setIdCardNum(infoRow[0]);
									fund.setBaseMoney(infoRow[1]);

									break;
								case 2:
									fund.setCompanyAccount(infoRow[0]);
									fund.setPayCompany(infoRow[1]);

									break;

								case 3:
									fund.setBank(infoRow[0]);
									fund.setOpenDate(infoRow[1]);

									break;
								case 4:
									fund.setPersonalRatio(infoRow[0]);
									fund.setCompanyRatio(infoRow[1]);

									break;
								case 5:
									fund.setAcountState(infoRow[0]);
									fund.setBalance(infoRow[1]);

									break;
								case 6:
									fund.setPayDate(infoRow[0]);

									break;
								}

							}
							// 存储cookie
							try {
								// Cookie storage errors are swallowed, so they never change the
								// reported result.
								if (!TextUtils.isEmpty(str[1])) {
									storeCookies(str[1]);
								}

							} catch (Exception e) {
							}

							// 解析完毕判断姓名是否为空，为空则表示出错
							if (TextUtils.isEmpty(fund.getName())) {
								// An empty parsed name is how a page with no matching account is
								// detected; the message stays what=0.
								handler.sendMessage(msg);
							} else {
								msg.what = 1;
								msg.obj = fund;
								handler.sendMessage(msg);
							}

						} else {
							handler.sendMessage(msg);
						}

					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 0;// 此消息会在Handler中设置为对应网络错误信息
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	// 获取公积金交易记录，必须在getSummaryData获取成功后调用
	public void getListData(final Handler handler) {
		// One Message is built up front and sent exactly once, as what=0 on failure or as what=1
		// with the full list.
		final Message msg = new Message();
		msg.what = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<FundRecord> allFundRecords = new ArrayList<FundRecord>();
				try {
					// loadNetworkData rethrows every failure as IllegalStateException, so catching
					// RuntimeException covers all of them.
					loadNetworkData(allFundRecords);
				} catch (RuntimeException e) {
					handler.sendMessage(msg);
					return;
				}
				msg.what = 1;
				msg.obj = allFundRecords;
				handler.sendMessage(msg);

			}
		}).start();

	}

	// 获取交易日期在startDate到endDate(yyyy-MM-dd)之间的公积金交易记录，必须在getSummaryData获取成功后调用
	public void getListData(final Handler handler, final String startDate, final String endDate) {
		// Filters by plain string comparison with both bounds inclusive. This orders correctly
		// only when trade dates and bounds share the same zero-padded yyyy-MM-dd form.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<FundRecord> allFundRecords = new ArrayList<FundRecord>();
				try {
					loadNetworkData(allFundRecords);
				} catch (RuntimeException e) {
					Message errMsg = new Message();
					errMsg.what = 0;// 此消息会在Handler中设置为对应网络错误信息
					handler.sendMessage(errMsg);
					return;
				}
				List<FundRecord> fundRecords = new ArrayList<FundRecord>();
				for (FundRecord record : allFundRecords) {
					// String.valueOf turns an unset trade date into the text null. That text sorts
					// after bounds that start with a digit, so such records are dropped.
					String date = String.valueOf(record.getTradeDate());
					if (date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0) {
						fundRecords.add(record);
					}
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = fundRecords;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Fetches the detail page using the stored cookie's value and appends one FundRecord per table
	 * row. Every failure is rethrown as IllegalStateException, including a missing cookie
	 * (getCookies returns null), an empty body or a missing mxtable element.
	 */
	private void loadNetworkData(List<FundRecord> allFundRecords) {
		try {
			String str = HttpUtils_2.httpRequestByCookie(
					FUND_URL + "/gjjcx/gjjcxjg_jcmx.jsp",
					getCookies().getValue());
			if (!TextUtils.isEmpty(str)) {
				Document doc = Jsoup.parse(str);
				Element infoBstb = doc.getElementsByClass("mxtable").first();
				Element table = infoBstb.getElementsByTag("table").first();
				Element tbody = table.getElementsByTag("tbody").first();

				Elements trList = tbody.getElementsByTag("tr");

				for (int i = 0; i < trList.size(); i++) {
					FundRecord fund = new FundRecord();
					Element tr = trList.get(i);
					Elements tdList = tr.getElementsByTag("td");
					// Cells map by position: 0 trade date, 1 month paid for, 2 deposit, 3 balance,
					// 4 operation type. Extra cells are ignored.
					for (int j = 0; j < tdList.size(); j++) {
						Element td = tdList.get(j);
						String tdStr = td.text();
						switch (j) {
						case 0:
							fund.setTradeDate(tdStr);
							break;
						case 1:
							fund.setPayForDate(tdStr);
							break;
						case 2:
							fund.setAddMoney(tdStr);
							break;

						case 3:
							fund.setBalance(tdStr);
							break;

						case 4:
							fund.setOperationType(tdStr);
							break;
						}

					}
					allFundRecords.add(fund);

				}
			} else {
				throw new IllegalStateException("empty response");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 存储cookie
	 */
	private void storeCookies(String cookie) {
		// The manager is created on the first store and kept until cleanParams clears it.
		if (mManager == null) {
			mManager = new CookieManager();
		}

		mManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

		// The whole cookie text becomes the value of one HttpCookie; only getValue() is passed on
		// later, so the name is not used for requests.
		HttpCookie httpCookie = new HttpCookie("Cookie: ", cookie);
		// A null URI ties the cookie to no site, and getCookies reads the whole store anyway.
		mManager.getCookieStore().add(null, httpCookie);
	}

	/**
	 * 取得Cookie
	 */
	private HttpCookie getCookies() {
		// Returns the first stored cookie, or null when the store is empty or the manager was
		// never created or has been cleared.
		HttpCookie httpCookie = null;

		if (mManager != null) {
			// 获取Cookie存储
			CookieStore cookieStore = mManager.getCookieStore();

			List<HttpCookie> cookies = cookieStore.getCookies();
			if (cookies != null && cookies.size() > 0) {
				httpCookie = cookies.get(0);
			}
		}

		return httpCookie;
	}

	/**
	 * Holds one account summary; every field is the raw cell text scraped from the page.
	 */
	public class ProvidentFund {
		private String name;
		/** 账户状态(公积金) **/
		private String acountState;
		/** 余额(公积金) **/
		private String balance;
		/** 缴存单位(公积金) **/
		private String payCompany;
		/** 职工账号(公积金) **/
		private String workerAccount;
		/** 身份证号码 **/
		private String idCardNum;
		/** 基本工资(公积金) **/
		private String baseMoney;
		/** 单位账号(公积金) **/
		private String companyAccount;
		/** 银行(公积金) **/
		private String bank;
		/** 开户日期(公积金) **/
		private String openDate;
		/** 最后缴存日期(公积金) **/
		private String payDate;
		/** 个人比例(公积金) **/
		private String personalRatio;
		/** 单位比例(公积金) **/
		private String companyRatio;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAcountState() {
			return acountState;
		}

		public void setAcountState(String acountState) {
			this.acountState = acountState;
		}

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public String getPayCompany() {
			return payCompany;
		}

		public void setPayCompany(String payCompany) {
			this.payCompany = payCompany;
		}

		public String getWorkerAccount() {
			return workerAccount;
		}

		public void setWorkerAccount(String workerAccount) {
			this.workerAccount = workerAccount;
		}

		public String getIdCardNum() {
			return idCardNum;
		}

		public void setIdCardNum(String idCardNum) {
			this.idCardNum = idCardNum;
		}

		public String getBaseMoney() {
			return baseMoney;
		}

		public void setBaseMoney(String baseMoney) {
			this.baseMoney = baseMoney;
		}

		public String getCompanyAccount() {
			return companyAccount;
		}

		public void setCompanyAccount(String companyAccount) {
			this.companyAccount = companyAccount;
		}

		public String getBank() {
			return bank;
		}

		public void setBank(String bank) {
			this.bank = bank;
		}

		public String getOpenDate() {
			return openDate;
		}

		public void setOpenDate(String openDate) {
			this.openDate = openDate;
		}

		public String getPayDate() {
			return payDate;
		}

		public void setPayDate(String payDate) {
			this.payDate = payDate;
		}

		public String getPersonalRatio() {
			return personalRatio;
		}

		public void setPersonalRatio(String personalRatio) {
			this.personalRatio = personalRatio;
		}

		public String getCompanyRatio() {
			return companyRatio;
		}

		public void setCompanyRatio(String companyRatio) {
			this.companyRatio = companyRatio;
		}

	}

	/**
	 * One row of the detail table. The three money getters return "0" when their field is null or
	 * empty, so stored amounts are never blank.
	 */
	public class FundRecord {
		/** 交易日期(公积金) **/
		private String tradeDate;
		/** 缴存月份(公积金) **/
		private String payForDate;
		/** 交易类型(公积金) **/
		private String operationType;
		/** 汇缴(公积金) **/
		private String addMoney = "0";
		/** 支付提取(公积金) **/
		private String reduceMoney = "0";
		/** 余额(公积金) **/
		private String balance = "0";

		public String getTradeDate() {
			return tradeDate;
		}

		public void setTradeDate(String tradeDate) {
			this.tradeDate = tradeDate;
		}

		public String getOperationType() {
			return operationType;
		}

		public void setOperationType(String operationType) {
			this.operationType = operationType;
		}

		public String getAddMoney() {

			return TextUtils.isEmpty(addMoney) ? "0" : addMoney;
		}

		public void setAddMoney(String addMoney) {
			this.addMoney = addMoney;
		}

		public String getReduceMoney() {
			return TextUtils.isEmpty(reduceMoney) ? "0" : reduceMoney;
		}

		public void setReduceMoney(String reduceMoney) {
			this.reduceMoney = reduceMoney;
		}

		public String getBalance() {
			return TextUtils.isEmpty(balance) ? "0" : balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public String getPayForDate() {
			return payForDate;
		}

		public void setPayForDate(String payForDate) {
			this.payForDate = payForDate;
		}

	}
}

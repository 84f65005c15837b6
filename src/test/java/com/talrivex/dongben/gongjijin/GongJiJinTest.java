/*
 * Covers the housing fund screens against a fund site kept in the stub server. bind() seeds an
 * account with three payments spread across the turn of the year and opens GongJiJinActivity,
 * which sends the user on to the login screen. There the first try with a wrong account number
 * fails and the second succeeds, and both tests start from that state. One test checks the figures
 * shown and the broadcast sent after login, and the other opens the history and switches between
 * years.
 */
package com.talrivex.dongben.gongjijin;

import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.gongjijin.GongJiJinActivity;
import com.talrivex.dongben.activity.gongjijin.GongJiJinHistoryActivity;
import com.talrivex.dongben.activity.gongjijin.GongJiJinLoginActivity;
import com.talrivex.dongben.component.ListView.HorizontalListView;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.preferences.Preferences;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.FundSite;
import stubserver.Server;

/** The housing fund: binding an account on the fund site and looking it up (F12), its history by year (F13). */
@RunWith(AppRunner.class)
public class GongJiJinTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Server server = AppSupport.server();
	private final String phone = AppSupport.newPhone();
	/**
	 * The identity number is a fixed six-digit prefix, then the phone without its first three
	 * digits, then four fixed digits. An 11-digit phone gives 8 middle digits, which the main
	 * screen shows as 8 asterisks.
	 */
	private final String idCard = "410302" + phone.substring(3) + "1234";
	/**
	 * Takes the current year at run time, so the seeded payments always fall in this year and the
	 * year before.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * An account on the fund site paid last December and this January and February; the user opens the fund from
	 * the apps tab, is sent to the look-up, tries a wrong account number, then the right one.
	 */
	private GongJiJinActivity bind() {
		synchronized (server.state) {
			// The account number is 880 followed by the phone from its sixth digit on; the login
			// screen takes it in the name field.
			FundSite.Account fund = FundSite.addAccount(server.state, idCard, "880" + phone.substring(5), "张三", "动本科技");
			// The arguments are the payment date, the month written as the year plus two digits,
			// the payment type and the amount.
			fund.pay((year - 1) + "-12-10", (year - 1) + "12", "汇缴", "1200");
			fund.pay(year + "-01-10", year + "01", "汇缴", "1200");
			fund.pay(year + "-02-10", year + "02", "汇缴", "1250.50");
		}
		AppSupport.login(phone);
		GongJiJinActivity main = Robolectric.buildActivity(GongJiJinActivity.class,
				new Intent(app, GongJiJinActivity.class)).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GongJiJinLoginActivity.class.getName(), next.getComponent().getClassName());
		GongJiJinLoginActivity login = Robolectric.buildActivity(GongJiJinLoginActivity.class, next).setup().visible()
				.get();
		((EditText) login.findViewById(R.id.et_id_card)).setText(idCard);
		((EditText) login.findViewById(R.id.et_name)).setText("880" + phone.substring(5) + "9");
		// This first try appends a 9 to the account number, so the site finds no match and the app
		// shows the site's refusal as a toast.
		login.findViewById(R.id.btn_login).performClick();
		AppSupport.waitUntil("the refusal", () -> "根据所输入公积金账号(或姓名)和身份证号找不到匹配的账户信息！"
				.equals(ShadowToast.getTextOfLatestToast()));
		// A refused login stores no identity number.
		assertEquals("", new Preferences(app).getGongjijinIdCard());

		((EditText) login.findViewById(R.id.et_name)).setText("880" + phone.substring(5));
		login.findViewById(R.id.btn_login).performClick();
		// After the right number, the main screen shows the balance 1200 + 1200 + 1250.50 =
		// 3650.50.
		AppSupport.waitUntil("the balance", () -> "3650.50".equals(text(main, R.id.tv_gongjijin_value)));
		return main;
	}

	/** F12: the account's balance, holder, company, state and last payment; the wallet's broadcast carries them. */
	@Test
	public void f12BindAndLookUp() {
		GongJiJinActivity main = bind();
		assertEquals("张三", text(main, R.id.tv_name));
		assertEquals("410302********1234", text(main, R.id.tv_id_card));
		assertEquals("动本科技", text(main, R.id.tv_company));
		assertEquals("正常", text(main, R.id.tv_account_state));
		// The last payment shown is the one for month 02, with 1250.50 paid in.
		assertEquals("02月份汇缴", text(main, R.id.tv_last_title));
		assertEquals("+1250.50元", text(main, R.id.tv_last_value_in));
		Intent done = null;
		// Keeps the last matching broadcast in case several were sent.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("intent_filter_string_after_gongjijin_login_success".equals(intent.getAction())) {
				done = intent;
			}
		}
		// The extras carry the balance and the date of the latest payment.
		assertArrayEquals(new String[] { "3650.50", year + "-02-10" }, done.getStringArrayExtra("gongjijin_info"));
	}

	/** F13: this year's payments, last year's, and a year without any (fetched again from the site: no copies). */
	@Test
	public void f13HistoryByYear() {
		GongJiJinActivity main = bind();
		main.findViewById(R.id.ll_gongjijin_value_container).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		GongJiJinHistoryActivity history = Robolectric.buildActivity(GongJiJinHistoryActivity.class, next).setup()
				.visible().get();
		ListView list = (ListView) history.findViewById(R.id.lv_gongjijin_history);
		// The current year lists its two payments.
		AppSupport.waitUntil("this year", () -> list.getCount() == 2);
		assertEquals("01月份汇缴", ((TextView) list.getChildAt(0).findViewById(R.id.tv_gongjijin_title)).getText());
		// The balance after the January payment is 2400.00: last December's 1200 plus January's
		// 1200.
		assertEquals("余额 : ￥2400.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_balance)).getText());

		HorizontalListView years = (HorizontalListView) history.findViewById(R.id.hlv_calendar_year);
		// Position 1 in the year strip is last year, which holds only the December payment.
		years.performItemClick(null, 1, 1);
		AppSupport.waitUntil("last year", () -> list.getCount() == 1);
		assertEquals("￥1200.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_gongjijin_money_in)).getText());

		// Position 2 is a year with no payments, so the list empties and the no-data view shows.
		years.performItemClick(null, 2, 2);
		AppSupport.waitUntil("an empty year", () -> list.getCount() == 0
				&& history.findViewById(R.id.ll_no_data_container).getVisibility() == View.VISIBLE);
		// Local storage still holds only this year's two payments after the switches between
		// years, so fetching a year again adds no duplicate rows.
		assertEquals(2, UserAmountDbManager.getInstance(app).getGongjijinByYear(String.valueOf(year), idCard).size());
	}
}

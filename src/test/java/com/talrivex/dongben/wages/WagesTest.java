package com.talrivex.dongben.wages;

import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.wages.WagesActivity;
import com.talrivex.dongben.activity.wages.WagesDetailActivity;
import com.talrivex.dongben.activity.wages.WagesHistoryActivity;
import com.talrivex.dongben.component.manager.UserAmountManager;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.WagesDetail;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.PayslipApi;
import stubserver.PayslipApi.Payslip;
import stubserver.Server;
import stubserver.State;

/** Payslips: a book's year with its chart and the year's list (F10), a slip's detail and confirming it (F11). */
@RunWith(AppRunner.class)
public class WagesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Server server = AppSupport.server();
	private final String phone = AppSupport.newPhone();
	private State.Book book;
	private Payslip january, february;

	/** A member of a book that paid two slips this year and one last year, logged in with the book saved locally. */
	private void member() {
		synchronized (server.state) {
			State.User user = server.state.userFor(phone);
			book = server.state.addBook("动本科技", user);
			server.state.addContact(server.state.addGroup(book, "技术部"), "张三", phone);
			PayslipApi.addPayslip(server.state, book, user, "2023-12", "2024-01-05", "1", "应发项目", "基本工资", "6000");
			january = PayslipApi.addPayslip(server.state, book, user, "2024-01", "2024-02-05", "1", "应发项目", "基本工资",
					"8000", "1", "应发项目", "绩效奖金", "1500.50", "2", "扣款项目", "个人所得税", "300");
			february = PayslipApi.addPayslip(server.state, book, user, "2024-02", "2024-03-05", "1", "应发项目", "基本工资",
					"8000");
		}
		AppSupport.login(phone);
		Book local = new Book();
		local.setId(book.id);
		local.setName(book.title);
		BookManager.getInstance(app).saveBook(local);
	}

	/** F10: from the apps tab's tile: the newest slips' year, their average, total and chart; another year; the list. */
	@Test
	public void f10YearOfPayslips() {
		member();
		WagesActivity wages = Robolectric.buildActivity(WagesActivity.class, new Intent(app, WagesActivity.class))
				.setup().get();
		AppSupport.waitUntil("the year's slips", () -> "17200.50".equals(text(wages, R.id.tv_total_value)));
		assertEquals("动本科技", text(wages, R.id.tv_book_name));
		assertEquals("2024年", text(wages, R.id.tv_date_value));
		assertEquals("8600.25", text(wages, R.id.tv_average_value));
		assertEquals("8000.00", text(wages, R.id.tv_last_wages_value));
		assertEquals("2024-03-05   最近收入:", text(wages, R.id.tv_last_wages_time));

		// Another year picked: the book's slips of that year come from the server.
		wages.findViewById(R.id.ll_date_filter_container).performClick();
		shadowOf(wages).receiveResult(shadowOf(wages).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("select_single_date", 2023));
		AppSupport.waitUntil("last year's slip", () -> "6000.00".equals(text(wages, R.id.tv_total_value)));
		assertEquals("2023年", text(wages, R.id.tv_date_value));

		wages.findViewById(R.id.nav_img_finish).performClick();
		Intent all = shadowOf(wages).getNextStartedActivity();
		assertEquals(WagesHistoryActivity.class.getName(), all.getComponent().getClassName());
		WagesHistoryActivity history = Robolectric.buildActivity(WagesHistoryActivity.class, all).setup().visible()
				.get();
		AppSupport.waitUntil("the list", () -> ((ListView) history.findViewById(R.id.lv_wages_history)).getCount() == 1);
		ListView list = (ListView) history.findViewById(R.id.lv_wages_history);
		assertEquals("12月份工资项", ((TextView) list.getChildAt(0).findViewById(R.id.tv_wages_title)).getText());
		assertEquals("￥6000.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_wages_value)).getText());
	}

	/** F11: a pushed slip opens its detail (items grouped, the paid total); confirming it seals it on both sides. */
	@Test
	public void f11ConfirmPushedPayslip() {
		member();
		// What the push receiver does before it notifies: the slips come in, the slip is read by its id.
		assertTrue(UserAmountManager.dealChaYiDataOnWagesRecord(app, new Preferences(app).getToken(), book.id, "2024")
				.isSuccess());
		WagesDetail slip = UserAmountDbManager.getInstance(app).getWagesDeatilById(book.id, january.id);
		WagesDetailActivity detail = Robolectric.buildActivity(WagesDetailActivity.class,
				new Intent(app, WagesDetailActivity.class).putExtra("current_wages_info", slip)).setup().get();
		AppSupport.waitUntil("the slip", () -> "9200.50".equals(text(detail, R.id.tv_wages_value)));
		assertEquals("2024-02-05   实发", text(detail, R.id.tv_wages_time));
		LinearLayout items = (LinearLayout) detail.findViewById(R.id.ll_detail_container);
		// 合计项, 应发合计; 应发项目 and its two items; 扣款项目 and its item.
		assertEquals(7, items.getChildCount());
		assertEquals("9500.50元", ((TextView) ((LinearLayout) ((LinearLayout) items.getChildAt(1)).getChildAt(0))
				.getChildAt(1)).getText());
		assertEquals("扣款项目", ((TextView) items.getChildAt(5)).getText());

		detail.findViewById(R.id.btn_check_wages).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the confirmation", () -> "核对成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(january.checked);
		assertFalse(february.checked);
		assertEquals("1", UserAmountDbManager.getInstance(app).getWagesDeatilById(book.id, january.id).getState());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_check_wages).getVisibility());
	}

	/** The detail's arrows walk the months that WagesActivity hands on; a slip the server refuses stays open. */
	@Test
	public void detailMonthsAndRefusedConfirmation() {
		member();
		UserAmountManager.dealChaYiDataOnWagesRecord(app, new Preferences(app).getToken(), book.id, "2024");
		ArrayList<String> months = new ArrayList<String>();
		months.add("2024-01");
		months.add("2024-02");
		WagesDetailActivity detail = Robolectric.buildActivity(WagesDetailActivity.class,
				new Intent(app, WagesDetailActivity.class).putExtra("current_wages_info",
						UserAmountDbManager.getInstance(app).getWagesDeatil(book.id, "2024-02")).putExtra("date_list",
								months)).setup().get();
		AppSupport.waitUntil("February", () -> "8000.00".equals(text(detail, R.id.tv_wages_value)));
		detail.findViewById(R.id.ll_date_switch_right).performClick();
		assertEquals("2024-02", text(detail, R.id.tv_date_month));
		detail.findViewById(R.id.ll_date_switch_left).performClick();
		AppSupport.waitUntil("January", () -> "9200.50".equals(text(detail, R.id.tv_wages_value)));
		assertEquals("2024-01", text(detail, R.id.tv_date_month));

		// A slip the book withdrew is refused: it stays unconfirmed here too.
		synchronized (server.state) {
			PayslipApi.data(server.state).payslips.remove(january);
		}
		detail.findViewById(R.id.btn_check_wages).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the refusal", () -> "工资条不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", UserAmountDbManager.getInstance(app).getWagesDeatilById(book.id, january.id).getState());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_check_wages).getVisibility());
	}
}

/*
 * Checks the attendance statistics screens against a stub server: one member's month and one day's
 * punches, the company's list for today, a per-member date range with search, and the range report
 * with its CSV link shared by SMS. Each test seeds punches with f.twoDays(), logs in through the
 * fixture, and starts screens from the intents that clicks launch (started(...)). Server answers
 * arrive asynchronously, so each check polls with waitFor until the adapter fills. The helpers
 * rows, names and summary turn list adapters into plain values that the tests compare. The clock
 * held in the fixture's st is shared state, and clock() resets it after every test.
 */
package com.talrivex.dongben.workattendance;

import static com.talrivex.dongben.AppSupport.clickRow;
import static com.talrivex.dongben.AppSupport.text;
import static com.talrivex.dongben.workattendance.AttendFixture.at;
import static com.talrivex.dongben.workattendance.AttendFixture.layout;
import static com.talrivex.dongben.workattendance.AttendFixture.start;
import static com.talrivex.dongben.workattendance.AttendFixture.started;
import static com.talrivex.dongben.workattendance.AttendFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.activity.workattendance.AttendanceSheetActivity;
import com.talrivex.dongben.activity.workattendance.SearchInFindResultActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendDaysStatisticActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendDaysStatisticDetailActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendFindResultActivity;
import com.talrivex.dongben.activity.workattendance.WorkAttendNewActivity;
import com.talrivex.dongben.component.ListView.XListView;
import com.talrivex.dongben.component.datetimepicker.DoubleDatePickerActivity;
import com.talrivex.dongben.entity.News;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;

/** Attendance statistics worked out by the server from the punches (C8-C11). */
@RunWith(AppRunner.class)
public class AttendStatisticsTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own fixture.
	 */
	private final AttendFixture f = new AttendFixture();

	/**
	 * The reset runs under the lock on f.st, so it cannot interleave with other code that holds
	 * the same lock while using that state.
	 */
	@After
	public void clock() {
		synchronized (f.st) {
			f.st.clock.reset();
		}
	}

	/**
	 * Formats the date that at(days, 0, 0) gives as yyyy/MM/dd, the form the day list shows; for
	 * example, day(-1) is compared with yesterday's row.
	 */
	private static String day(int days) {
		return new SimpleDateFormat("yyyy/MM/dd").format(at(days, 0, 0));
	}

	/**
	 * Unwraps a HeaderViewListAdapter so that header and footer views, such as the pull-to-refresh
	 * ones of XListView, are not counted as rows. A list without an adapter yields an empty list
	 * because of the null check in the loop guard.
	 */
	private static List<Object> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<Object> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	/**
	 * Every row must be a String[]; any other item throws ClassCastException.
	 */
	private static List<String> names(ListView list, int column) {
		List<String> names = new ArrayList<>();
		for (Object row : rows(list)) {
			names.add(((String[]) row)[column]);
		}
		return names;
	}

	/** The attendance screen of the book for the account, on its company page. */
	private WorkAttendNewActivity companyPage(int who) {
		WorkAttendNewActivity attend = start(WorkAttendNewActivity.class,
				new Intent(f.app, WorkAttendNewActivity.class).putExtra("book_info", f.login(who, "1")));
		waitFor("the pages", () -> {
			layout(attend);
			return attend.findViewById(R.id.xlv_work_attend) != null;
		});
		((RadioGroup) attend.findViewById(R.id.rg_work_attend)).check(R.id.rb_company_attend);
		ListView list = (ListView) attend.findViewById(R.id.xlv_work_attend);
		waitFor("today's exceptions", () -> rows(list).size() == 2);
		return attend;
	}

	/** C8: my month, abnormal days first; a day's punches with the server's verdict. */
	@Test
	public void c8MyMonthAndDay() {
		f.twoDays();
		WorkAttendNewActivity attend = start(WorkAttendNewActivity.class,
				new Intent(f.app, WorkAttendNewActivity.class).putExtra("book_info", f.login(1, "1")));
		waitFor("my days", () -> {
			layout(attend); // the pages, with the list, come with a layout
			ListView days = (ListView) attend.findViewById(R.id.lv_days);
			return days != null && !rows(days).isEmpty();
		});
		ListView days = (ListView) attend.findViewById(R.id.lv_days);
		// Compares the "yyyy/MM" prefixes. The month list holds only days of the current month.
		// When yesterday falls in the previous month, for example when today is the 1st, only
		// today's abnormal day is listed and the count reads 1.
		boolean sameMonth = day(-1).substring(0, 7).equals(day(0).substring(0, 7));
		// The list mixes a count header with day strings: the header comes first, then the days in
		// order.
		assertEquals(sameMonth ? List.of("异常2天", day(-1), day(0)) : List.of("异常1天", day(0)), rows(days));
		// The last row is today in both cases.
		clickRow(days, rows(days).size() - 1);
		WorkAttendDaysStatisticDetailActivity detail = start(WorkAttendDaysStatisticDetailActivity.class, started(attend));
		ListView records = (ListView) detail.findViewById(R.id.lv_work_attend);
		waitFor("the day's punches", () -> !rows(records).isEmpty());
		// Row fields joined by commas: the shift, clock-in, the 09:20 time, a blank field, the
		// place, and the server's 迟到 (late) verdict.
		assertEquals("班次一 09:00-17:00,上班,09:20,,中关村,0,迟到,0", String.join(",", (String[]) rows(records).get(0)));
		layout(detail);
		assertEquals("异常考勤", text(detail, R.id.tv_status));
	}

	/** C8: my month is shown again when the screen is made anew, as after a rotation. */
	@Test
	public void c8MyMonthAfterRotation() {
		f.twoDays();
		// recreate() destroys the activity and builds a new one as a configuration change does.
		// screen.get() is called inside the loop so that it always reads the new instance.
		ActivityController<WorkAttendNewActivity> screen = Robolectric.buildActivity(WorkAttendNewActivity.class,
				new Intent(f.app, WorkAttendNewActivity.class).putExtra("book_info", f.login(1, "1"))).setup().visible();
		screen.recreate();
		waitFor("my days", () -> {
			layout(screen.get());
			ListView days = (ListView) screen.get().findViewById(R.id.lv_days);
			return days != null && !rows(days).isEmpty();
		});
	}

	/** C9: the company now, the exceptions first (late, no punch), then who came in time. */
	@Test
	public void c9CompanyToday() {
		f.twoDays();
		WorkAttendNewActivity attend = companyPage(0);
		ListView list = (ListView) attend.findViewById(R.id.xlv_work_attend);
		assertEquals(List.of("李四:09:20:3:false", "王五::1:false"), summary(list));
		// a pull with the exceptions shown shows them anew
		f.punch(f.wang, at(0, 9, 30), "1", "3");
		((XListView) list).startRefresh();
		// Waits until the pull-to-refresh shows 王五's new 09:30 punch.
		waitFor("王五's punch", () -> summary(list).contains("王五:09:30:3:false"));
		((RadioGroup) attend.findViewById(R.id.rg_work_attend_status)).check(R.id.rb_normal);
		// With the normal tab checked, only 张经理 should remain.
		waitFor("today's normal", () -> names(list, 1).equals(List.of("张经理")));
		assertEquals(List.of("张经理:08:50:0:true"), summary(list));
	}

	/**
	 * Joins columns 1, 3, 6 and 7 with colons, for example "李四:09:20:3:false". An empty time gives
	 * "王五::1:false".
	 */
	private static List<String> summary(ListView list) {
		List<String> rows = new ArrayList<>();
		for (Object row : rows(list)) {
			String[] r = (String[]) row;
			rows.add(r[1] + ":" + r[3] + ":" + r[6] + ":" + r[7]);
		}
		return rows;
	}

	/**
	 * Calendar months are 0-based, and so is the month argument of DatePicker.updateDate, so the
	 * value passes through unchanged.
	 */
	private static void pickDays(DatePicker picker, int days) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(at(days, 0, 0));
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	/** The company page asks for a range; today is refused, yesterday answers each member's days. */
	private WorkAttendFindResultActivity findYesterday(WorkAttendNewActivity attend) {
		// Two rounds. The range yesterday to today (end 0) is refused with a toast. The range
		// yesterday to yesterday (end -1) opens the result screen. receiveResult hands the
		// picker's result back to the attendance screen by hand.
		for (int end : new int[] { 0, -1 }) {
			attend.findViewById(R.id.ll_search_container).performClick();
			Intent request = started(attend);
			DoubleDatePickerActivity picker = Robolectric.buildActivity(DoubleDatePickerActivity.class, request).setup()
					.get();
			pickDays((DatePicker) picker.findViewById(R.id.date_picker_left), -1);
			pickDays((DatePicker) picker.findViewById(R.id.date_picker_right), end);
			picker.findViewById(R.id.tv_ok).performClick();
			shadowOf(attend).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		}
		// This passes only if the accepted second round shows no toast after the refusal.
		assertEquals("不能查询今天及以后的数据", ShadowToast.getTextOfLatestToast());
		WorkAttendFindResultActivity find = start(WorkAttendFindResultActivity.class, started(attend));
		ListView list = (ListView) find.findViewById(R.id.my_listview_single);
		// Three rows, one per member.
		waitFor("the members' days", () -> rows(list).size() == 3);
		return find;
	}

	/** C10: a date range per member; a search among them; one member's days. */
	@Test
	public void c10RangeSearchMember() {
		f.twoDays();
		WorkAttendFindResultActivity find = findYesterday(companyPage(0));
		List<String> counts = new ArrayList<>();
		for (Object row : rows((ListView) find.findViewById(R.id.my_listview_single))) {
			String[] r = (String[]) row;
			// Gives the name followed by columns 3 and 4, for example "李四 0/1".
			counts.add(r[1] + " " + r[3] + "/" + r[4]);
		}
		assertEquals(List.of("张经理 1/0", "李四 0/1", "王五 0/1"), counts);

		find.findViewById(R.id.search_edit).performClick();
		SearchInFindResultActivity search = start(SearchInFindResultActivity.class, started(find));
		((EditText) search.findViewById(R.id.search_edit)).setText("王");
		ListView found = (ListView) search.findViewById(R.id.lv_search_result);
		// Typing "王" leaves only 王五.
		waitFor("the search", () -> names(found, 1).equals(List.of("王五")));
		clickRow(found, 0);
		WorkAttendDaysStatisticActivity member = start(WorkAttendDaysStatisticActivity.class, started(search));
		ListView days = (ListView) member.findViewById(R.id.lv_days);
		waitFor("王五's days", () -> !rows(days).isEmpty());
		// The range covers yesterday only, so 王五 shows a single abnormal day.
		assertEquals(List.of("异常1天", day(-1)), rows(days));
	}

	/** C11: the report page of the range and its download link sent by SMS, both from the punches. */
	@Test
	public void c11ReportAndShare() throws Exception {
		f.twoDays();
		WorkAttendFindResultActivity find = findYesterday(companyPage(0));
		find.findViewById(R.id.ll_preview_container).performClick();
		AttendanceSheetActivity sheet = start(AttendanceSheetActivity.class, started(find));
		WebView web = (WebView) sheet.findViewById(R.id.wbSheet);
		// The shadow WebView only records the URL it was given, so the page is fetched separately
		// to read its content.
		waitFor("the report", () -> shadowOf(web).getLastLoadedUrl() != null);
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		// 李四's row carries the same 0 and 1 counts as the range list.
		assertTrue(page, page.contains("<td>李四</td><td></td><td>0</td><td>1</td>"));

		sheet.findViewById(R.id.btnSend).performClick();
		ShareToFriendActivity share = start(ShareToFriendActivity.class, started(sheet));
		GridView targets = (GridView) share.findViewById(R.id.gv_share_list);
		waitFor("the share targets", () -> targets.getAdapter() != null);
		for (int i = 0; i < targets.getAdapter().getCount(); i++) {
			// Picks the target whose author is "SMS" and clicks it without a view.
			if ("SMS".equals(((News) targets.getAdapter().getItem(i)).getNewsAuthor())) {
				targets.performItemClick(null, i, i);
			}
		}
		waitFor("the SMS", () -> shadowOf(share).peekNextStartedActivity() != null);
		String sms = started(share).getStringExtra("sms_body");
		String csv = fetch(sms.substring(sms.indexOf("http://")));
		// Each CSV line holds the name, an empty field, and the same two counts as the range list.
		assertTrue(csv, csv.contains("张经理,,1,0\n李四,,0,1\n王五,,0,1\n"));
	}

	/**
	 * Reads the whole body as UTF-8; try-with-resources closes the stream, even on failure.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

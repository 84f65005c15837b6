/*
 * Drives the ride-sharing screens end to end under Robolectric against the in-memory server state.
 * Two fresh accounts share one book: the first publishes a ride through the form, the second finds
 * it and answers it, and then the first manages its routes. The helpers book and rides read and
 * write server.state under its monitor, and fill works the form's time picker and place fields
 * before publishing. The single test switches accounts with AppSupport.login between phases. Its
 * later assertions index rides(a) in the order the rides were created.
 */
package com.talrivex.dongben.activity.passing;

import static com.talrivex.dongben.AppSupport.await;
import static com.talrivex.dongben.AppSupport.clickRow;
import static com.talrivex.dongben.AppSupport.follow;
import static com.talrivex.dongben.AppSupport.rows;
import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.AppsApi;
import stubserver.Server;
import stubserver.State;

/** G8: 求捎带, finding a ride, publishing one, my routes, saying hello. */
@RunWith(AppRunner.class)
public class PassingTest {

	/**
	 * One server is used for the whole test. Its state is also touched by the app's requests, so
	 * every read or write here locks server.state.
	 */
	private final Server server = AppSupport.server();

	/**
	 * Returns the rides whose userId equals the user's id, in the server list's order. The test
	 * relies on that order, since get(0) is the first ride published.
	 */
	private List<AppsApi.Ride> rides(State.User user) {
		synchronized (server.state) {
			// The filtered rides are collected into a new list while the lock is held, so later
			// assertions read a snapshot rather than the live data.
			return AppsApi.data(server.state).rides.stream().filter(r -> r.userId.equals(user.id)).collect(java.util.stream.Collectors.toList());
		}
	}

	/** A book of both phones (张三 and 李四), the current book on this device. */
	private void book(String phoneA, String phoneB) {
		// Under one lock, the app's requests see the book, its group and both contacts together.
		synchronized (server.state) {
			// The book belongs to phoneA's user, so 张三 is its owner.
			State.Book book = server.state.addBook("同路", server.state.userFor(phoneA));
			State.Group group = server.state.addGroup(book, "全体");
			server.state.addContact(group, "张三", phoneA);
			server.state.addContact(group, "李四", phoneB);
			// Stores the book's id in the app's preferences as the current book for this device.
			new Preferences(RuntimeEnvironment.getApplication()).setBookId(book.id);
		}
	}

	/** Fills the form's time with the picker and its places, then publishes. */
	private static void fill(Activity form, int hour, int minute, String from, String to) {
		// Tapping the time row opens a TimePickerDialog, so the latest dialog is that picker.
		form.findViewById(R.id.linear_time_pick).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker is set and then confirmed with its positive button, so the form keeps the
		// chosen time.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) form.findViewById(R.id.et_start_place)).setText(from);
		((EditText) form.findViewById(R.id.et_end_place)).setText(to);
		// The finish icon both validates and publishes. A form with empty places stops at a toast
		// instead.
		form.findViewById(R.id.nav_img_finish).performClick();
	}

	@Test
	public void g8PublishesFindsAndManagesRides() {
		// Two fresh phone numbers keep this test's accounts apart from any others on the shared
		// server.
		String phoneA = AppSupport.newPhone(), phoneB = AppSupport.newPhone();
		State.User a = AppSupport.login(phoneA);
		book(phoneA, phoneB);
		Activity list = Robolectric.buildActivity(PassingListActivity.class).setup().get();
		// A new account has no rides, so the no-data view turning visible shows that the first
		// load has finished.
		await("the empty list", () -> list.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

		// 我有车: a ride once, the form checks time and places
		list.findViewById(R.id.iv_passing_add).performClick();
		// The add button opens a choice dialog, and its 我有车 entry leads on to the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.passing_new_having_car).performClick();
		Activity form = follow(list, PublishNeedDetailInfoActivity.class).get();
		// With nothing filled in, the time check fails first.
		form.findViewById(R.id.nav_img_finish).performClick();
		assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());
		// Once a time is set but the places are empty, the place check comes next, which shows the
		// order: time first, then places.
		fill(form, 8, 5, "", "");
		assertEquals("请选择出发地点", ShadowToast.getTextOfLatestToast());
		fill(form, 8, 5, "王城公园", "龙门站");
		// Publishing finishes the form, so the test waits for that before reading the server.
		await("published", () -> form.isFinishing());
		// This is the only ride of 张三 so far, and it should carry the pctype and tooltype values
		// the 我有车 form sends.
		AppsApi.Ride once = rides(a).get(0);
		assertEquals("1", once.pctype);
		assertEquals("1", once.tooltype);
		// The list reloads after publishing and shows the new ride as its one row.
		await("the list again", () -> rows(list, R.id.xlv_passing) == 1);

		// 李四 finds it and says hello; the chat stand-in can't send
		AppSupport.login(phoneB);
		Activity other = Robolectric.buildActivity(PassingListActivity.class).setup().get();
		// 李四 sees 张三's ride because both are contacts of the same current book.
		await("李四's list", () -> rows(other, R.id.xlv_passing) == 1);
		clickRow(other, R.id.xlv_passing, 0);
		// The controller is kept so the detail can be torn down before the test switches accounts
		// back.
		ActivityController<PassingDetailActivity> shown = follow(other, PassingDetailActivity.class);
		Activity detail = shown.get();
		assertEquals("张三", text(detail, R.id.passing_tv_persion_name));
		assertEquals("汽车", text(detail, R.id.passing_tv_tools_right_text));
		// The picker's hour 8 and minute 5 are shown zero-padded as 08:05.
		assertEquals("08:05", text(detail, R.id.passing_tv_start_time_right_text));
		// On someone else's ride, the button asks that person for a lift.
		assertEquals("请TA捎一段", text(detail, R.id.passing_btn_qiushaodai));
		detail.findViewById(R.id.passing_btn_qiushaodai).performClick();
		Dialog hello = ShadowDialog.getLatestDialog();
		((EditText) hello.findViewById(R.id.et_group_name)).setText("明天早上能带我吗？");
		hello.findViewById(R.id.btn_confirm_ok).performClick();
		// The chat send fails here, so the test waits for the failure toast as the end of the
		// hello flow.
		await("the chat's answer", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		shown.pause().stop().destroy();

		// 张三's routes: a 上班 route (after the warning), made private; the ride once deleted
		AppSupport.login(phoneA);
		Activity mine = Robolectric.buildActivity(MyPassingListActivity.class).setup().get();
		await("my route", () -> rows(mine, R.id.xlv_my_passing) == 1);
		// Starting the form directly with start_mode "0" and isNewPassing skips the choice dialog
		// and takes the no-car path.
		Intent noCar = new Intent(RuntimeEnvironment.getApplication(), PublishNeedDetailInfoActivity.class)
				.putExtra("start_mode", "0").putExtra("isNewPassing", true);
		Activity work = Robolectric.buildActivity(PublishNeedDetailInfoActivity.class, noCar).setup().get();
		work.findViewById(R.id.btn_shangban).performClick();
		fill(work, 8, 30, "西工区", "洛龙区");
		// Publishing a 上班 route first shows a warning, and the ride is only created once that
		// warning is confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		// The route is added next to the ride, giving 张三 two rides on the server.
		await("the route", () -> rides(a).size() == 2);
		await("my routes", () -> rows(mine, R.id.xlv_my_passing) == 2);
		ListView lv = mine.findViewById(R.id.xlv_my_passing);
		// Builds the first data row's view from the adapter. Header views come before the data
		// positions, so the position is the header count.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		List<Intent> sent = new ArrayList<Intent>();
		// Records each local broadcast the app sends for ride edits, so every answer to a
		// public/private toggle can be counted.
		LocalBroadcastManager.getInstance(mine).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("passing_add_edit_broad_cast"));
		row.findViewById(R.id.passing_public).performClick();
		// Making the route private sends a broadcast without extras, and the test waits for that
		// answer.
		await("private", () -> sent.stream().anyMatch(i -> i.getExtras() == null));
		// The second ride, which is the route, is now not open on the server.
		assertFalse(rides(a).get(1).open);

		clickRow(mine, R.id.xlv_my_passing, 1);
		Activity own = follow(mine, PassingDetailActivity.class).get();
		// the route opened before a toggle's answer: that answer leaves the open route be
		row.findViewById(R.id.passing_public).performClick();
		// A second toggle sends a second broadcast, while the detail opened before it stays as it
		// is.
		await("public again", () -> sent.size() == 2);
		// On one's own ride, the finish icon opens a popup window that holds the delete action.
		own.findViewById(R.id.nav_img_finish).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.passing_pop_tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		// The delete is confirmed, and one ride remains.
		await("deleted", () -> rides(a).size() == 1);
		// The remaining ride has pctype "2" rather than the "1" of the first ride, so the one-off
		// ride is the one that was deleted.
		assertEquals("2", rides(a).get(0).pctype);
	}
}

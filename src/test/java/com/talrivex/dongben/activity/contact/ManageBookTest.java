/*
 * Tests the book list and book management screens, using books made by NewBook for a freshly
 * logged-in account. tap sends a raw down-and-up touch pair through dispatchTouchEvent instead of
 * calling performClick. manage opens ManageBookActivity on a book read from the local database.
 * confirm presses OK on the last dialog shown. The tests cover switching the current book,
 * renaming, statistics, a complaint, the detail screen, dissolving a managed book and leaving
 * someone else's book.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.BookDetailActivity;
import com.talrivex.dongben.activity.more.TousuBookActivity;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.dialog.EditBookDialog;
import com.talrivex.dongben.entity.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.BookApi;

@RunWith(AppRunner.class)
public class ManageBookTest {

	private static void tap(View v) {
		// Both events share the down time t, and the up is stamped 50 ms later. Both land at point
		// (5, 5) inside the view with no modifier state.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static Activity manage(NewBook b, String bookId) {
		// The Book is read through BookManager, so the book must already be stored locally.
		Book book = BookManager.getInstance(b.context).getBookById(bookId);
		return Robolectric.buildActivity(ManageBookActivity.class, new Intent(b.context, ManageBookActivity.class)
				.putExtra("book_info", book)).setup().visible().get();
	}

	private static void confirm() {
		// Acts on the latest dialog, so it must follow the click that opened that dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
	}

	/** B12: the book list shows both books, the current one marked; a tap switches books, the manager row manages. */
	@Test
	public void b12SwitchBooks() {
		NewBook b = new NewBook("星河科技", "李四 13800000071");
		String first = b.book.id;
		// Creating the second book makes it current. The grid lists it at row 0 with the selected
		// mark, and the first book, with two people, sits at row 1.
		String second = b.create("星河物流").id;
		// Runs the start-up fetch so the list screen finds both books.
		NewBook.sync(b.context);
		final Activity a = Robolectric.buildActivity(ContactBookListActivity.class).setup().visible().get();
		final GridView grid = (GridView) a.findViewById(R.id.xdlgv_book_list);
		AppSupport.waitUntil("the books", () -> grid.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_selected_view).getVisibility());
		assertEquals("2人", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.contact_book_people_num)).getText().toString());

		// Tapping the manager area of row 0 starts management for that row's book, the second one,
		// without switching books.
		tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_manager_info));
		assertEquals(second, ((Book) shadowOf(a).getNextStartedActivity().getSerializableExtra("book_info")).getId());
		// An item click on row 1 switches the current book to the first one and closes the list.
		shadowOf(grid).performItemClick(1);
		assertEquals(first, b.pre.getBookId());
		assertEquals("星河科技", b.pre.getBookName());
		assertTrue(a.isFinishing());
	}

	/** B13: the manager renames a book and reads its statistics, complains about one and dissolves one; a member leaves. */
	@Test
	public void b13ManageBooks() {
		NewBook b = new NewBook("星河科技", "李四 13800000072");
		final Activity a = manage(b, b.book.id);
		new EditBookDialog(a, R.style.progress_dialog, null).dismiss(); // closed before it was ever shown
		a.findViewById(R.id.ll_edit_book_name).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.et_book_name)).setText("");
		// The empty name is refused with a toast and the same dialog stays open, so its field is
		// set again and confirmed a second time.
		confirm();
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.et_book_name)).setText("星河集团");
		confirm();
		// Waits until both the server title and the on-screen name change; after that Preferences
		// must hold the new name as well.
		AppSupport.waitUntil("the new name", () -> b.book.title.equals("星河集团")
				&& ((TextView) a.findViewById(R.id.tv_book_name)).getText().toString().equals("星河集团"));
		assertEquals("星河集团", b.pre.getBookName());

		a.findViewById(R.id.ll_book_statistics).performClick();
		// The statistics screen is built from the intent the manage screen started.
		final Activity stats = Robolectric.buildActivity(BookStatisticsActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().visible().get();
		// With two people on the list, 50.0% means one of them counts as activated.
		AppSupport.waitUntil("the statistics", () -> ((TextView) stats.findViewById(R.id.tv_tips)).getText().toString()
				.equals("当前企业名单2人 , 激活比率50.0%"));

		Activity complain = Robolectric.buildActivity(TousuBookActivity.class).setup().visible().get();
		ListView reasons = (ListView) complain.findViewById(R.id.lv_tousuyuanyin);
		// Reasons at rows 1 and 3 are picked before the complaint is sent.
		shadowOf(reasons).performItemClick(1);
		shadowOf(reasons).performItemClick(3);
		complain.findViewById(R.id.nav_img_finish).performClick();
		// The newest complaint's first field must be this user's id.
		AppSupport.waitUntil("the complaint", () -> BookApi.data(b.server.state).complaints.size() > 0
				&& BookApi.data(b.server.state).complaints.get(BookApi.data(b.server.state).complaints.size() - 1)[0].equals(b.me.id));

		Activity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent(b.context, BookDetailActivity.class)
				.putExtra("intent_bundle_key_book_detail_info", b.book.id)).setup().visible().get();
		final TextView manager = (TextView) detail.findViewById(R.id.tv_book_manager_name);
		AppSupport.waitUntil("the book's details", () -> manager.getText().toString().equals("管理员:张经理"));

		// A fresh manage screen is opened for dissolving; the earlier one stays open.
		final Activity dissolve = manage(b, b.book.id);
		dissolve.findViewById(R.id.rl_delete_book).performClick();
		confirm();
		AppSupport.waitUntil("the dissolution", () -> dissolve.isFinishing());
		// Dissolving removes the book on the server and locally, and sets the current book id to
		// an empty string.
		assertTrue(!b.book.live());
		assertNull(BookManager.getInstance(b.context).getBookById(b.book.id));
		assertEquals("", b.pre.getBookId());

		// A second account makes a book that has this phone as a member. Logging in with that
		// phone makes the manage screen show the member's leave label instead of dissolve.
		NewBook other = new NewBook("星河物流", "王五 13800000073");
		AppSupport.login("13800000073");
		NewBook.sync(other.context);
		final Activity leave = manage(other, other.book.id);
		assertEquals("退出名单", ((TextView) leave.findViewById(R.id.tv_delete_book)).getText().toString());
		leave.findViewById(R.id.rl_delete_book).performClick();
		confirm();
		AppSupport.waitUntil("leaving", () -> leave.isFinishing());
		// Leaving removes the member's contact from the server book and removes the book from the
		// local database.
		assertNull(other.contact("13800000073"));
		assertNull(BookManager.getInstance(other.context).getBookById(other.book.id));
	}
}

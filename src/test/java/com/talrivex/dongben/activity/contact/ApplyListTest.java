/*
 * Tests the application-review screen against the stub server. Two applications are filed directly
 * in the server state, and ApplyListActivity is opened for the book. The test agrees to the first
 * application and refuses the second with the buttons on their rows. It then checks the
 * applications' states, the book's contacts and that the manager API rejects a second decision on
 * the refused application.
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;
import stubserver.BookApi;

@RunWith(AppRunner.class)
public class ApplyListTest {

	/**
	 * Positions count the list's header views, so callers add getHeaderViewsCount() before asking
	 * for a row.
	 */
	private static String row(ListView list, int position) {
		return ((News) list.getAdapter().getItem(position)).getNewsTitle();
	}

	/** B14: the manager agrees to one application (the applicant joins the book) and refuses another. */
	@Test
	public void b14ReviewApplications() {
		NewBook b = new NewBook("星河科技", "李四 13800000041");
		BookApi.Apply first, second;
		// Direct edits to the server state are made under its monitor, the same lock the tests
		// take before reading it.
		synchronized (b.server.state) {
			first = BookApi.apply(b.server.state, b.book, "赵六", "13800000042");
			second = BookApi.apply(b.server.state, b.book, "钱七", "13800000043");
		}
		Intent intent = new Intent(b.context, ApplyListActivity.class).putExtra("book_id", b.book.id);
		Activity a = Robolectric.buildActivity(ApplyListActivity.class, intent).setup().visible().get();
		// Runs the main-looper work posted during start-up before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		final ListView list = (ListView) a.findViewById(R.id.xlv_apply);
		// The target of four is the adapter's total count, which includes more than the two
		// application rows, so rows below are addressed from the header count.
		AppSupport.waitUntil("the applications", () -> list.getAdapter().getCount() == 4);
		int top = list.getHeaderViewsCount();
		// The later application (钱七) is listed first, so the row at top is the second application
		// and top + 1 is the first.
		assertEquals("钱七 ( 13800000043 ) 申请加入星河科技", row(list, top));

		// getView with a null convertView builds a fresh row whose buttons carry the adapter's
		// listeners. Agreeing on top + 1 acts on the first application, whose state becomes "1".
		list.getAdapter().getView(top + 1, null, list).findViewById(R.id.tv_agree).performClick();
		AppSupport.waitUntil("the agreement", () -> first.state.equals("1"));
		list.getAdapter().getView(top, null, list).findViewById(R.id.tv_refuse).performClick();
		AppSupport.waitUntil("the refusal", () -> second.state.equals("2"));
		// The row is rebuilt on each poll because a view taken earlier does not update when the
		// adapter's data changes.
		AppSupport.waitUntil("the rows", () -> ((TextView) list.getAdapter().getView(top, null, list).findViewById(R.id.tv_state))
				.getText().toString().equals("已拒绝"));
		// Agreeing adds the applicant to the book as a contact, while refusing adds nothing.
		assertEquals("赵六", b.contact("13800000042").title);
		assertEquals(null, b.contact("13800000043"));

		// A second decision on an application that has already been refused fails on the server
		// with the message "该申请已处理".
		Msg again = BookInfoManager.pass_book_apply(b.pre.getToken(), second.id);
		assertFalse(again.isSuccess());
		assertEquals("该申请已处理", again.getMsg());
	}
}

/*
 * Runs the loading screen twice against the stub server. The first run seeds a book for a freshly
 * logged-in user and lets the screen finish. It then checks that the next screen is the tab shell,
 * that the chosen book's id and name reach the preferences and the local book table, and that a
 * splash image was stored. The second run puts a forced release on the server, so startup stops at
 * a dialog that cannot be cancelled. That release is removed in finally so it does not stay on the
 * server for other tests.
 */
package com.talrivex.dongben.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.ChangePhoneActivityTest;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/** A4: startup checks for an update, keeps the splash picture, syncs the book list, picks the book and opens the tabs. */
@RunWith(AppRunner.class)
public class LoadDataActivityTest {

	@Test
	public void loadsTheBooksAndOpensTheTabs() {
		Server server = AppSupport.server();
		State.User user = AppSupport.login(AppSupport.newPhone());
		State.Book book;
		// Changes to server.state are made while holding its monitor, as the other tests here do
		// when they edit it.
		synchronized (server.state) {
			book = server.state.addBook("动本科技", user);
		}
		final LoadDataActivity activity = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		// LoadDataActivity finishes itself when its startup work is done, so isFinishing marks the
		// point at which the started intent can be read.
		AppSupport.waitUntil("the tabs", activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		Preferences preferences = new Preferences(activity);
		assertEquals(book.id, preferences.getBookId());
		assertEquals("动本科技", preferences.getBookName());
		assertEquals("动本科技", BookManager.getInstance(activity).getBookById(book.id).getName());
		// The splash file is awaited separately rather than assumed present when the screen
		// finishes, and its URL is then expected in the preferences.
		AppSupport.waitUntil("the splash picture", () -> HttpUtils_2.getBitmapFromFile(activity, "mainpage.png") != null);
		assertFalse(preferences.getMainPageImageURL().isEmpty());
	}

	@Test
	public void aForcedUpdateHoldsTheStartup() throws Exception {
		Server server = AppSupport.server();
		AppSupport.login(AppSupport.newPhone());
		State.Release release = new State.Release("5.0", 50);
		release.description = "必须升级";
		release.forced = true;
		synchronized (server.state) {
			server.state.release = release;
		}
		try {
			// With storage mounted, pressing OK starts a download. The test expects the button
			// text to report a failed download and the screen to stay open, so the forced update
			// keeps startup from going on.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			LoadDataActivity activity = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
			AppSupport.waitUntil("the update dialog", () -> ChangePhoneActivityTest.dialogText().contains("必须升级"));
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A forced release must not be dismissable by back or by a touch outside the dialog,
			// and isCancelable checks exactly that.
			assertFalse(shadowOf(dialog).isCancelable());
			final Button ok = (Button) dialog.findViewById(R.id.btn_confirm_ok);
			ok.performClick();
			AppSupport.waitUntil("the download's end", () -> ok.getText().toString().startsWith("下载失败"));
			assertFalse(activity.isFinishing());
		} finally {
			synchronized (server.state) {
				server.state.release = null;
			}
		}
	}
}

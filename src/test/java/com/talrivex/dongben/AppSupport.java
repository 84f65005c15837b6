package com.talrivex.dongben;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.preferences.Preferences;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Server;
import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the server stand-in (one per run, see stubserver.AppRunner), fresh phone numbers
 * (the server's state lives for the whole run), an account logged in as the app stores a login, and waiting for
 * the replies that the app's worker threads post to the main looper; reading a screen, following an intent.
 */
public final class AppSupport {

	private static final AtomicInteger PHONES = new AtomicInteger();

	private AppSupport() {
	}

	public static Server server() {
		try {
			return Server.startForApp();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A phone number that no other test of this run uses. */
	public static String newPhone() {
		return String.format("139%08d", PHONES.incrementAndGet());
	}

	/** An active account on the server for the phone, logged in on this device: Preferences hold its token and id. */
	public static State.User login(String mobile) {
		Server server = server();
		State.User user;
		synchronized (server.state) {
			user = server.state.userFor(mobile);
			server.state.activate(user);
			server.state.login(user, "robolectric");
		}
		Context context = RuntimeEnvironment.getApplication();
		Preferences preferences = new Preferences(context);
		preferences.setToken(user.token);
		preferences.setId(user.id);
		preferences.setLoginPhone(mobile);
		SqliteTools.resetTools(context);
		return user;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper, its clock too (the lists load 500 ms after a pull), until the condition holds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list's rows (without the pull header and footer), laid out. */
	public static int rows(Activity activity, int id) {
		ListAdapter adapter = ((ListView) activity.findViewById(id)).getAdapter();
		return adapter == null ? 0 : adapter.getCount() - ((ListView) activity.findViewById(id)).getHeaderViewsCount()
				- ((ListView) activity.findViewById(id)).getFooterViewsCount();
	}

	/** Clicks the list's row as a finger does (row leaves the header rows out). */
	public static void clickRow(Activity activity, int id, int row) {
		ListView list = (ListView) activity.findViewById(id);
		clickRow(list, row + list.getHeaderViewsCount());
	}

	/** Clicks the list's row as a finger does (position counts the header rows). */
	public static void clickRow(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, list.getAdapter().getItemId(position));
	}

	/** The screen that the activity started last, started with its intent. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().visible();
	}
}

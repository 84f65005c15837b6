package com.talrivex.dongben;

import android.content.Context;
import android.os.Looper;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.preferences.Preferences;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.Server;
import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the server stand-in (one per run, see stubserver.AppRunner), fresh phone numbers
 * (the server's state lives for the whole run), an account logged in as the app stores a login, and waiting for
 * the replies that the app's worker threads post to the main looper.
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
}

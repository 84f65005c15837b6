/*
 * Exercises account safety against the stub server. The first test gives the user a password and
 * logs in again through UserManager with a device model so the server records a device, then
 * resets the stored token. The screen must list that one device, the toggle must turn protection
 * on in server state, confirming a deletion must remove the device, and the cancel link must open
 * deregistration. The second test confirms deregistration and expects an inactive user, a cleared
 * token and the login screen. The third logs the user in elsewhere and expects this screen to
 * return to login.
 */
package com.talrivex.dongben.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.LoginActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/** A13 login protection and trusted devices; A14 deregistering the account; A10 a login on another phone ends this one. */
@RunWith(AppRunner.class)
public class AccountSafeActivityTest {

	/**
	 * Throws NullPointerException when nothing was started, so where the start is asynchronous the
	 * callers first wait for peekNextStartedActivity to be non-null.
	 */
	private static String nextScreen(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void protectionAndTrustedDevices() {
		Server server = AppSupport.server();
		String phone = AppSupport.newPhone();
		final State.User user = AppSupport.login(phone);
		synchronized (server.state) {
			user.password = "p1";
		}
		// The JSON carries the password set above and a model name for the device record. The
		// preferences are then set to user.token so the screen's requests use the token the server
		// holds for this user.
		UserManager.login(phone, "", "{\"password\":\"p1\",\"mobile_model\":\"Pixel 8\"}", "3", "");
		new Preferences(RuntimeEnvironment.getApplication()).setToken(user.token);

		AccountSafeActivity activity = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		final ViewGroup devices = (ViewGroup) activity.findViewById(R.id.ll_common_equipment);
		// Device rows appear after the server replies, so the child count is awaited rather than
		// read at once.
		AppSupport.waitUntil("the devices", () -> devices.getChildCount() == 1);
		assertEquals("Pixel 8", ((TextView) devices.getChildAt(0).findViewById(R.id.tv_equipment_name)).getText().toString());
		ToggleButton protection = (ToggleButton) activity.findViewById(R.id.tb_save_account);
		// Protection is expected to start off for the new user, so one click should switch it on.
		assertFalse(protection.isChecked());

		protection.performClick();
		AppSupport.waitUntil("protection on", () -> user.protection);

		devices.getChildAt(0).performClick();
		// A tap on a device row asks for confirmation first, and nothing is removed until the
		// dialog's OK is pressed.
		assertEquals("确定删除当前常用设备？", ChangePhoneActivityTest.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the device deleted", () -> devices.getChildCount() == 0);
		// user.devices is the server's list, so this confirms the deletion reached the server and
		// not only the view.
		assertEquals(0, user.devices.size());

		activity.findViewById(R.id.tv_cancel_mobile).performClick();
		assertEquals(CancelMobileActivity.class.getName(), nextScreen(activity));
	}

	@Test
	public void deregister() {
		final State.User user = AppSupport.login(AppSupport.newPhone());
		final CancelMobileActivity activity = Robolectric.buildActivity(CancelMobileActivity.class).setup().get();
		activity.findViewById(R.id.tv_cancel_mobile).performClick();
		assertEquals("注销操作不可撤销 , 是否继续？", ChangePhoneActivityTest.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the deregistration", () -> !user.active);
		// peekNextStartedActivity looks at the queue without removing the intent, so nextScreen
		// can still read it afterwards.
		AppSupport.waitUntil("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), nextScreen(activity));
		assertEquals("", new Preferences(activity).getToken());
		AppSupport.waitUntil("the exit", activity::isFinishing);
	}

	@Test
	public void aLoginOnAnotherPhoneLogsThisOneOut() {
		Server server = AppSupport.server();
		State.User user = AppSupport.login(AppSupport.newPhone());
		synchronized (server.state) {
			// After this server-side login from another phone, the screen opened next is expected
			// to return to login and clear the stored token.
			server.state.login(user, "another phone");
		}
		final AccountSafeActivity activity = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		AppSupport.waitUntil("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), nextScreen(activity));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("", new Preferences(app).getToken());
		AppSupport.waitUntil("the exit", activity::isFinishing);
	}
}

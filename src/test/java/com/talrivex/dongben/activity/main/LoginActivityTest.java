/*
 * Drives the login screen through its two sign-in modes against the stub server. The password test
 * creates an active user with a known password and tries empty input, a wrong password and then
 * the right one. Success must finish the screen, start loading and store the token, id and phone.
 * The code test switches to the code panel and asks for a voice code, then an SMS code. It is
 * refused once with a wrong code, logs in with the code the server issued, and completes on the
 * password-set screen built from the intent the login started.
 */
package com.talrivex.dongben.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.PasswordSetActivity;
import com.talrivex.dongben.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/** A2 and A3: login with phone and password; with phone and an SMS (or voice) code, then a password is set. */
@RunWith(AppRunner.class)
public class LoginActivityTest {

	/**
	 * Writes straight into the EditText with that id. A ClassCastException here means the id is
	 * not an EditText in the current layout.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the class name of the next started intent, or null when none was started.
	 * Robolectric's getNextStartedActivity removes the intent it returns, so repeated calls see
	 * later starts, which the final polling step relies on.
	 */
	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void passwordLogin() {
		Server server = AppSupport.server();
		String phone = AppSupport.newPhone();
		State.User user;
		// The user is activated and given a password before the screen exists, so the
		// right-password attempt later has an account to match.
		synchronized (server.state) {
			user = server.state.userFor(phone);
			server.state.activate(user);
			user.password = "abc123";
		}
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.login_img_denglu).performClick();
		// With both fields empty the refusal is expected without a server round trip, so the toast
		// is read at once instead of being awaited.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.login_et_phone, phone);
		type(activity, R.id.et_password, "wrong");
		activity.findViewById(R.id.login_img_denglu).performClick();
		AppSupport.waitUntil("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must leave the screen open so the user can try again.
		assertFalse(activity.isFinishing());

		type(activity, R.id.et_password, "abc123");
		activity.findViewById(R.id.login_img_denglu).performClick();
		AppSupport.waitUntil("the login", activity::isFinishing);
		assertEquals(LoadDataActivity.class.getName(), next(activity));
		Preferences preferences = new Preferences(activity);
		assertEquals(user.token, preferences.getToken());
		assertEquals(user.id, preferences.getId());
		assertEquals(phone, preferences.getLoginPhone());
	}

	@Test
	public void codeLoginThenPassword() {
		final Server server = AppSupport.server();
		final String phone = AppSupport.newPhone();
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The switch link is expected to show the code container and hide the password one. The
		// two visibility checks pin that swap before any code is requested.
		activity.findViewById(R.id.tv_switch_login_type).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_code_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_pwd_container).getVisibility());
		type(activity, R.id.login_et_phone, phone);

		// No SMS: the voice code.
		activity.findViewById(R.id.get_code).performClick();
		// btn_ok on the latest dialog accepts the voice-code offer. The test then waits until the
		// server holds a code for this phone and checks that the last logged delivery has kind
		// "voice".
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppSupport.waitUntil("the voice code", () -> server.smsCode(phone) != null);
		assertEquals("voice", server.smsLog.get(server.smsLog.size() - 1).kind);

		// The separate send button requests an SMS. The test treats the first non-empty text of
		// the serial label as the reply, then checks the delivery kind and the label's fixed
		// prefix.
		activity.findViewById(R.id.login_bt_sendcode).performClick();
		final TextView serial = (TextView) activity.findViewById(R.id.tv_sms_num);
		AppSupport.waitUntil("the SMS", () -> serial.getText().length() > 0);
		assertEquals("sms", server.smsLog.get(server.smsLog.size() - 1).kind);
		assertTrue(serial.getText().toString().startsWith("短信序号 : "));

		// Six zeros are used as a code the server is expected to reject, which the refusal toast
		// below confirms.
		type(activity, R.id.login_et_code, "000000");
		activity.findViewById(R.id.login_img_denglu).performClick();
		AppSupport.waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// server.smsCode(phone) supplies the code the stub issued, so this attempt matches what
		// the server expects.
		type(activity, R.id.login_et_code, server.smsCode(phone));
		activity.findViewById(R.id.login_img_denglu).performClick();
		AppSupport.waitUntil("the login", activity::isFinishing);
		// After a code login for a user without a password, the next screen is expected to be
		// PasswordSetActivity rather than loading, and its intent is kept to build that screen.
		Intent setPassword = shadowOf(activity).getNextStartedActivity();
		assertEquals(PasswordSetActivity.class.getName(), setPassword.getComponent().getClassName());
		State.User user = server.state.userByMobile(phone);
		assertEquals(user.token, new Preferences(activity).getToken());

		// The captured intent carries whatever extras the login screen set, so the password screen
		// starts as it would in the app. The button label check pins the save mode it chose.
		PasswordSetActivity passwordSet = Robolectric.buildActivity(PasswordSetActivity.class, setPassword).setup().get();
		type(passwordSet, R.id.et_password, "pass99");
		assertEquals("保存", ((TextView) passwordSet.findViewById(R.id.btn_next)).getText().toString());
		passwordSet.findViewById(R.id.btn_next).performClick();
		// user is the server's own record, so the new password is read from it directly once the
		// request has landed.
		AppSupport.waitUntil("the password", () -> "pass99".equals(user.password));
		// next is polled because the loading screen starts only after the server accepts the
		// password, and each poll consumes one started intent.
		AppSupport.waitUntil("loading", () -> LoadDataActivity.class.getName().equals(next(passwordSet)));
	}
}

/*
 * Checks the personal tab against the stub server, first inside MainTabActivity and then alone in
 * a host activity. The avatar test reuses the pick-and-crop step of PersonalCenterActivityTest and
 * waits until the server holds an image URL. The logout test confirms the dialog, then checks the
 * login screen, the cleared local token, the finishing activity and the server-side token. The
 * last test logs the user in elsewhere first, so the fragment's own request is refused.
 */
package com.talrivex.dongben.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.LoginActivity;
import com.talrivex.dongben.activity.main.MainTabActivity;
import com.talrivex.dongben.activity.more.ChangePhoneActivityTest;
import com.talrivex.dongben.activity.more.PersonalCenterActivityTest;
import com.talrivex.dongben.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.State;

/** The "me" tab: A12 my login phone and a new avatar; A11 log out. */
@RunWith(AppRunner.class)
public class PersonalAccountFragmentTest {

	@Test
	public void myPhoneAndANewAvatar() throws Exception {
		String phone = AppSupport.newPhone();
		final State.User user = AppSupport.login(phone);
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The label joins a fixed prefix to the phone number used at login.
		assertEquals("登录手机号 : " + phone, ((TextView) activity.findViewById(R.id.tv_login_phone)).getText().toString());
		activity.findViewById(R.id.iv_member_logo).performClick();
		PersonalCenterActivityTest.pickAndCropAvatar(activity);
		// The upload is asynchronous; it is done once the server's user record holds a non-empty
		// image URL.
		AppSupport.waitUntil("the upload", () -> user.imgUrl.length() > 0);
	}

	@Test
	public void logOut() {
		final State.User user = AppSupport.login(AppSupport.newPhone());
		final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		activity.findViewById(R.id.rl_logout).performClick();
		assertEquals("是否退出登录", ChangePhoneActivityTest.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Locally the token is cleared to an empty string, while on the server it becomes null.
		assertEquals("", new Preferences(activity).getToken());
		AppSupport.waitUntil("the exit", activity::isFinishing);
		AppSupport.waitUntil("the server's logout", () -> user.token == null);
		assertNull(user.token);
	}

	/** A10 on a tab: after a login on another phone the tab's own request (the balance) gets "-1" and ends the session. */
	@Test
	public void aLoginOnAnotherPhoneLogsTheTabOut() {
		State.User user = AppSupport.login(AppSupport.newPhone());
		synchronized (AppSupport.server().state) {
			// A second login for the same user on the server makes the token the app holds
			// invalid, so the fragment's first request fails with "-1".
			AppSupport.server().state.login(user, "another phone");
		}
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalAccountFragment()).commit();
		AppSupport.waitUntil("the login screen", () -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", new Preferences(host).getToken());
	}
}

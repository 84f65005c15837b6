/*
 * Runs the welcome screen three times in one test, with the preferences carried over between runs.
 * The first run shows three guide pages and stores a push token. It turns a page after three
 * seconds of main-looper time and, six seconds later, opens login and stores FIRST_VERSION. With
 * that stored, the second run goes straight to login. After AppSupport.login, the third run opens
 * loading instead.
 */
package com.talrivex.dongben.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.preferences.Preferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;

/** A1: the guide pages on the first run, then login; later runs go straight to login, or to loading once logged in. */
@RunWith(AppRunner.class)
public class WelcomeActivityTest {

	@Test
	public void guideOnceThenRouting() {
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final ViewPager pager = (ViewPager) first.findViewById(1005);
		AppSupport.waitUntil("the pages", () -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(new Preferences(first).getXGToken().length() > 0);
		// idleFor moves the paused main looper's clock forward and runs the tasks due in that
		// span, so the timed page turns happen without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
		assertEquals(Constants.FIRST_VERSION, new Preferences(first).getFirstVersion());

		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		AppSupport.login(AppSupport.newPhone());
		WelcomeActivity loggedIn = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoadDataActivity.class.getName(), shadowOf(loggedIn).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * BaseActivity is checked on two counts. The exit broadcast must finish every open screen, shown
 * with a real screen and the LoadingActivity subclass side by side. The load hooks must also work:
 * loadData runs on a thread other than the main one, and its return value reaches refresh together
 * with the message id given to runLoadThread.
 */
package com.talrivex.dongben.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.activity.more.FunctionIntroductionActivity;
import com.talrivex.dongben.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** A screen whose loadData runs off the main thread and whose refresh records what reached it. */
	public static class LoadingActivity extends BaseActivity {
		/**
		 * Written on the loading thread and read by the test after waitUntil, which compares it
		 * with the main looper's thread.
		 */
		Thread loadThread;
		int refreshedId;
		Object refreshed;

		@Override
		protected void initData() {
			// The id 7 and the params "page 1" are what the second test expects to see arrive in
			// refresh, as 7 and "page 1 loaded".
			runLoadThread(7, "page 1");
		}

		@Override
		protected Object loadData(int messageId, Object params) {
			loadThread = Thread.currentThread();
			return params + " loaded";
		}

		@Override
		protected void refresh(int messageId, Object params) {
			refreshedId = messageId;
			refreshed = params;
		}
	}

	@Test
	public void exitBroadcastFinishesOpenScreens() {
		// FunctionIntroductionActivity is started with an introduction_name extra of customer, so
		// it is a normal open screen when the broadcast arrives.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionIntroductionActivity.class)
				.putExtra("introduction_name", "customer");
		ActivityController<FunctionIntroductionActivity> first = Robolectric.buildActivity(
				FunctionIntroductionActivity.class, intent).setup();
		ActivityController<LoadingActivity> second = Robolectric.buildActivity(LoadingActivity.class).setup();
		assertFalse(first.get().isFinishing());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.INTENT_FILTER_STRING_EXIT_ACTIVITY));
		// Broadcast delivery goes through the main looper, so it is idled before isFinishing is
		// checked. Without this, neither screen would have received the intent yet.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(first.get().isFinishing());
		assertTrue(second.get().isFinishing());
	}

	@Test
	public void loadDataRunsOffTheMainThreadAndItsResultReachesRefresh() {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Loading finishes asynchronously, and refreshed stays null until refresh has run, so
		// waitUntil polls for it instead of asserting at once.
		AppSupport.waitUntil("the refresh", () -> activity.refreshed != null);
		assertEquals(7, activity.refreshedId);
		assertEquals("page 1 loaded", activity.refreshed);
		assertFalse(activity.loadThread == Looper.getMainLooper().getThread());
	}
}

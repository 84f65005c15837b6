package com.talrivex.dongben.activity.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the apps tab's tests share: waiting with the app's clock running, reading a screen, following an intent. */
public final class AppsScreens {

	private AppsScreens() {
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

	/** Clicks the list's row as a finger does (position counts the header rows). */
	public static void clickRow(Activity activity, int id, int row) {
		ListView list = (ListView) activity.findViewById(id);
		int position = row + list.getHeaderViewsCount();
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

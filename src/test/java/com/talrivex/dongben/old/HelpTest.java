/*
 * Checks the help screen and the two call buttons. HelpActivity's list fills asynchronously; the
 * test waits for its three entries, then compares the first question and the local table's size.
 * Each call button must start an ACTION_CALL intent to its number, which assertCall reads from the
 * next started activity.
 */
package com.talrivex.dongben.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.set.impl.AboutUsActivity;
import com.talrivex.dongben.activity.set.impl.HelpActivity;
import com.talrivex.dongben.manager.HelpManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;

/**
 * H6: the help list comes from getHelpList and is kept in the local helpname table; help and about both call the
 * service line.
 */
@RunWith(AppRunner.class)
public class HelpTest {

	@Test
	public void helpListAndCalls() {
		AppSupport.login(AppSupport.newPhone());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
		final ListView list = (ListView) help.findViewById(R.id.listview);
		AppSupport.waitUntil("the help list", () -> list.getAdapter().getCount() == 3);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> first = (HashMap<String, Object>) list.getAdapter().getItem(0);
		assertEquals("1 如何添加同事？", first.get("question"));
		// The local table holds the same three entries as the list.
		assertEquals(3, HelpManager.getInstance(help).getHelpTable().size());
		help.findViewById(R.id.help_call).performClick();
		assertCall(help, "tel:12345678901");

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.call).performClick();
		assertCall(about, "tel:00000000000");
	}

	/**
	 * Takes the next activity the screen started and compares action and number together in one
	 * string.
	 */
	private static void assertCall(Activity activity, String number) {
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " " + number, call.getAction() + " " + call.getDataString());
	}
}

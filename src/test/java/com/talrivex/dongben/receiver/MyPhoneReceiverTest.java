/*
 * Checks that an incoming call from a number saved on a local member puts a card with that
 * member's name, phone and post over the screen. The card is removed when the call goes idle. The
 * call state is driven through the shadow TelephonyManager, and callCard finds the card by
 * searching the window manager's views for re_ph_name. An unknown ringing number is checked first
 * and must add no card.
 */
package com.talrivex.dongben.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.AppRunner;

/** A9: a call from a contact of the local books shows their card over the screen until the call ends. */
@RunWith(AppRunner.class)
public class MyPhoneReceiverTest {

	/**
	 * Returns null when no added window holds re_ph_name, which the test uses to mean that no card
	 * is showing.
	 */
	private static View callCard(Context app) {
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view.findViewById(R.id.re_ph_name) != null) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void aRingingContactShowsTheirCard() {
		AppSupport.login(AppSupport.newPhone());
		final Context app = RuntimeEnvironment.getApplication();
		Member member = new Member();
		member.setId("9001");
		member.setName("张三");
		member.setPhone("13812345678");
		member.setPost("经理");
		member.setBookId("1");
		// The saved member is what the ringing number is matched against; 13812345678 matches and
		// 13900000000 does not.
		MemberManager.getInstance(app).saveMember(member);
		// A ringing broadcast is sent first, before the call state changes below.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// The condition is already true, so this wait does not depend on any check.
		AppSupport.waitUntil("the broadcast", () -> true);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// A number that no contact has shows nothing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		AppSupport.waitUntil("the lookup", () -> true);
		// Checked right away, with no wait for a card to appear.
		assertNull(callCard(app));
		// Returning to idle with an empty number ends the first call before the member's number
		// rings.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		AppSupport.waitUntil("the hang-up", () -> true);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13812345678");
		AppSupport.waitUntil("the card", () -> callCard(app) != null);
		View card = callCard(app);
		assertEquals("张三", ((TextView) card.findViewById(R.id.re_ph_name)).getText().toString());
		assertEquals("13812345678", ((TextView) card.findViewById(R.id.re_ph_phone)).getText().toString());
		assertEquals("经理", ((TextView) card.findViewById(R.id.re_ph_post)).getText().toString());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		// The card must leave the window manager once the call goes idle, not only when the next
		// call comes.
		AppSupport.waitUntil("the card gone", () -> callCard(app) == null);
	}
}

package com.talrivex.dongben.activity.more;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.preferences.Preferences;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/** A15: change the login phone with the code sent to the new phone; the code SMS fills the field by itself. */
@RunWith(AppRunner.class)
public class ChangePhoneActivityTest {

	/** An incoming SMS as the phone's radio hands it on: one SMS-DELIVER PDU in UCS2. */
	public static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // PID
		pdu.write(0x08); // UCS2
		pdu.write(new byte[] { 0x42, 0x10, 0x61, 0x21, 0x43, 0x00, 0x23 }, 0, 7);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
	}

	/** The text of the message dialog on screen ("" when none). */
	public static String dialogText() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View content = dialog.findViewById(R.id.dialog_content);
			if (dialog.isShowing() && content != null) {
				return ((TextView) content).getText().toString();
			}
		}
		return "";
	}

	@Test
	public void changesTheLoginPhoneWithTheCodeFromTheSms() {
		Server server = AppSupport.server();
		String phone = AppSupport.newPhone();
		final String newPhone = AppSupport.newPhone();
		final State.User user = AppSupport.login(phone);
		final Activity activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		final EditText code = (EditText) activity.findViewById(R.id.login_et_code);
		((EditText) activity.findViewById(R.id.login_et_phone)).setText(newPhone);

		// A wrong code is refused with the server's message and nothing changes.
		code.setText("000000");
		activity.findViewById(R.id.btn_ok).performClick();
		AppSupport.waitUntil("the refusal", () -> dialogText().length() > 0);
		assertEquals("验证码错误", dialogText());
		assertEquals(phone, user.mobile);

		// An SMS without the team's signature fills nothing.
		code.setText("");
		RuntimeEnvironment.getApplication().sendBroadcast(sms("10086", "您的验证码是123456"));
		AppSupport.waitUntil("the broadcast", () -> true);
		assertEquals("", code.getText().toString());

		activity.findViewById(R.id.login_bt_sendcode).performClick();
		AppSupport.waitUntil("the code", () -> server.smsCode(newPhone) != null);
		RuntimeEnvironment.getApplication().sendBroadcast(sms("10690000", "【动本团队】您的验证码是" + server.smsCode(newPhone) + "，请勿告诉他人。"));
		AppSupport.waitUntil("the code filled in", () -> code.getText().length() > 0);
		assertEquals(server.smsCode(newPhone), code.getText().toString());

		activity.findViewById(R.id.btn_ok).performClick();
		AppSupport.waitUntil("the change", activity::isFinishing);
		assertEquals(newPhone, user.mobile);
		assertEquals(newPhone, new Preferences(activity).getLoginPhone());
	}
}

package com.talrivex.dongben.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.talrivex.dongben.constant.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码: an incoming SMS signed Constants.SMS_CHECK_INDEX carries a check code; its digits go
 * out as the new-SMS broadcast that the login and phone-change screens fill their code field from.
 */
public class SmsReceiver extends BroadcastReceiver {

	private static final Pattern CODE = Pattern.compile("\\d{4,8}");

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			if (sms != null) {
				body.append(sms.getMessageBody());
			}
		}
		Matcher matcher = CODE.matcher(body);
		if (body.indexOf(Constants.SMS_CHECK_INDEX) >= 0 && matcher.find()) {
			Intent codeIntent = new Intent(Constants.INTENT_FILTER_STRING_NEW_SMS_RECEIVED);
			codeIntent.setPackage(context.getPackageName());
			codeIntent.putExtra(Constants.INTENT_BUNDLE_KEY_SMS_CHECK_NUM, matcher.group());
			context.sendBroadcast(codeIntent);
		}
	}
}

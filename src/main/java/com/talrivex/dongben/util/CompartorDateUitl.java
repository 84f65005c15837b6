/*
 * Orders Chat entries newest first by parsing their date strings as month-day hour:minute and
 * comparing the second date against the first.
 */
package com.talrivex.dongben.util;

import com.talrivex.dongben.entity.Chat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class CompartorDateUitl implements Comparator<Chat> {

	@Override
	public int compare(Chat lhs, Chat rhs) {
		Date time1 = getTime(lhs.getDate());
		Date time2 = getTime(rhs.getDate());

		int flag = time2.compareTo(time1);
		return flag;
	}

	private Date getTime(String date) {
		// The pattern has no year, so every parsed date falls in the same default year and only
		// month, day and time decide the order.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		Date parse = null;
		try {
			// Unparseable text falls back to the epoch.
			parse = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			parse = new Date(0L);
		}

		return parse;
	}

}

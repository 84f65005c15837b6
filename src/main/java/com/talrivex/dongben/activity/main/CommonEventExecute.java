/*
 * Forces a logout: it broadcasts the exit-activity action, clears the token and the home book's
 * name, state, modify flag, image and system flag, then starts LoginActivity; the book id is kept.
 */
package com.talrivex.dongben.activity.main;

import android.content.Context;
import android.content.Intent;

import com.talrivex.dongben.preferences.Preferences;

public class CommonEventExecute {
	public static void controlRemoteLogin(Context context) {
		Intent exit = new Intent("intent_filter_string_exit_activity");
		Preferences pre = new Preferences(context);
		
		//发送退出广播
		context.sendBroadcast(exit);
		
		pre.setToken("");
		pre.setBookName("");
		pre.setBookState("");
		pre.setIsmodify("");
		pre.setBookImageUrl("");
		pre.setBookIsSystem(false);
		Intent loading = new Intent(context, LoginActivity.class);
		context.startActivity(loading);
	}
}

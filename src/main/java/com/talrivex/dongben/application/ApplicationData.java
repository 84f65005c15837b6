/*
 * Application subclass that, when the process creates it, exposes itself and some shared values
 * through static fields.
 */
package com.talrivex.dongben.application;

import android.app.Application;

import com.talrivex.dongben.entity.Chat;

public class ApplicationData extends Application {

	public static ApplicationData instance = null;
	public static String id;
	public static Chat chatsend;
	public static Chat chatGroup;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this; 
		// Only chatsend is created here; id and chatGroup stay null until something assigns them.
		chatsend=new Chat();
	}
	
	
	
}

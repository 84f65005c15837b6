package com.talrivex.dongben.db;

import android.content.Context;

/**
 * What the old program's managers (manager.*) open a database by name with. Every name leads to
 * the user's one database, DataBaseHelper's file, which holds the old program's tables as well.
 */
public class DBManager {
	private static DBManager mInstance;
	private Context mContext;

	private DBManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DBManager getInstance(Context context, String dbName) {
		if (mInstance == null) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}

	Context getContext() {
		return mContext;
	}
}

package com.talrivex.dongben.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Runs SQL on the user's database. Each call takes the database of the current DataBaseHelper,
 * so after resetTools (at login) every manager, even one that kept this object, works on the new
 * user's file.
 */
public class SqliteTools {
	/**
	 * The database that the old program's bulk save opens itself and runs its transaction on.
	 * insert1 writes there, inside that transaction.
	 */
	public static SQLiteDatabase dataBase;
	private static SqliteTools mInstance;
	private Context mContext;

	/**
	 * Maps the cursor's current row; index is that row's position.
	 */
	public interface RowMapper<T> {
		public T mapRow(Cursor cursor, int index);
	}

	/**
	 * The work of one transaction. What it returns, execTransaction returns.
	 */
	public interface ITransactionListener {
		public Object execSQL(SQLiteDatabase db);
	}

	private SqliteTools(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized SqliteTools getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteTools(context);
		}
		return mInstance;
	}

	/**
	 * The old program's managers come through their DBManager. Every caller passes false; there
	 * is one database, always opened for writing.
	 */
	public static SqliteTools getInstance(DBManager manager, boolean readOnly) {
		return getInstance(manager.getContext());
	}

	/**
	 * Closes the current user's database and makes the helper of the user now in the preferences.
	 * It is made here, from the given context, so that a manager that kept this object before
	 * reaches the new file too.
	 */
	public static synchronized void resetTools(Context context) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.close();
		helper.resetHelper();
		DataBaseHelper.getInstance(context.getApplicationContext());
		mInstance = null;
	}

	/**
	 * Closes the user's database; the next call opens it again.
	 */
	public static synchronized void closeDatabase() {
		if (mInstance != null) {
			DataBaseHelper.getInstance(mInstance.mContext).close();
		}
	}

	/**
	 * Closes the cursor, when one is given, and the database of the old bulk save (dataBase).
	 */
	public static synchronized void closeDatabase(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		if (dataBase != null) {
			dataBase.close();
			dataBase = null;
		}
	}

	/**
	 * Closes and deletes the current user's file; the next call creates it anew.
	 */
	public void deleteDatabase(Context context) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.close();
		helper.deleteDataBase(context);
		helper.resetHelper();
	}

	private SQLiteDatabase getDatabase() {
		return DataBaseHelper.getInstance(mContext).getWritableDatabase();
	}

	public void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public long insert(String table, ContentValues values) {
		return getDatabase().insert(table, null, values);
	}

	public long insert1(String table, ContentValues values) {
		return dataBase.insert(table, null, values);
	}

	public boolean isExistsBySQL(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The first row, mapped, or null when there is none.
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs the listener's work in one transaction and returns its result. When the work throws,
	 * all it wrote is rolled back and null is returned.
	 */
	public Object execTransaction(ITransactionListener listener) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			Object result = listener.execSQL(db);
			db.setTransactionSuccessful();
			return result;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			db.endTransaction();
		}
	}
}

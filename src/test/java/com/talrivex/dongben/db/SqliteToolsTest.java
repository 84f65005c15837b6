/*
 * Exercises SqliteTools against the play-card record table under Robolectric. Rows go in through
 * punch and are read back with RowMapper callbacks, and whole blocks of work run inside
 * execTransaction callbacks. Before each test the stored user id is set to 7 and the tools are
 * reset, and loginAs changes users with the same two calls. The last test shows that the rows
 * getInstance sees depend on which user id was stored before the reset.
 */
package com.talrivex.dongben.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrivex.dongben.preferences.Preferences;

/**
 * The local database that every job's managers read and write through SqliteTools.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteToolsTest {
	/**
	 * Counts every record row, whatever its date; count() reads the single column of the result as
	 * an int.
	 */
	private static final String COUNT = "select count(*) from dongben_play_card_record";
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Every test begins as user 7; the third test switches away and back to check that this
		// user's rows are kept.
		loginAs("7");
	}

	private void loginAs(String id) {
		new Preferences(context).setId(id);
		// The reset follows the id change so that the next getInstance serves the new user, as the
		// third test checks.
		SqliteTools.resetTools(context);
	}

	private long punch(SqliteTools tools, String date, String time) {
		ContentValues values = new ContentValues();
		values.put(DataBaseHelper.PLAY_CARD_RECORD_DATE, date);
		values.put(DataBaseHelper.PLAY_CARD_RECORD_TIME, time);
		return tools.insert(DataBaseHelper.PLAY_CARD_RECORD_TABLE_NAME, values);
	}

	private int count(SqliteTools tools) {
		// The mapper receives the first row; with no row at all queryForObject answers null, as
		// the first test checks.
		return tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			public Integer mapRow(Cursor cursor, int index) {
				return cursor.getInt(0);
			}
		}, COUNT, null);
	}

	@Test
	public void rowsAreMappedInOrderWithTheirIndex() {
		SqliteTools tools = SqliteTools.getInstance(context);
		punch(tools, "2024/05/01", "09:00:00");
		punch(tools, "2024/05/02", "08:55:00");
		punch(tools, "2024/05/02", "18:02:00");

		List<String> rows = tools.queryForList(new SqliteTools.RowMapper<String>() {
			public String mapRow(Cursor cursor, int index) {
				// index is the row's position in the result, counted from 0; it is not the table's
				// row id.
				return index + " " + cursor.getString(cursor.getColumnIndex("record_time"));
			}
		}, "select * from dongben_play_card_record where record_date = ? order by record_time", new String[] { "2024/05/02" });

		// Only the two rows of the second date match, and they are ordered by time: the earlier
		// one gets index 0 and the later one index 1. The count of 3 shows that the first date's
		// row is still there.
		assertEquals("[0 08:55:00, 1 18:02:00]", rows.toString());
		assertEquals(3, count(tools));
		assertNull(tools.queryForObject(new SqliteTools.RowMapper<String>() {
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(0);
			}
		}, "select record_time from dongben_play_card_record where record_date = ?", new String[] { "2024/06/01" }));
	}

	@Test
	public void aTransactionKeepsItsWorkOrRollsItAllBack() {
		final SqliteTools tools = SqliteTools.getInstance(context);
		Object result = tools.execTransaction(new SqliteTools.ITransactionListener() {
			public Object execSQL(SQLiteDatabase db) {
				db.execSQL("insert into dongben_play_card_record (record_date) values ('2024/05/01')");
				return true;
			}
		});
		assertEquals(Boolean.TRUE, result);

		result = tools.execTransaction(new SqliteTools.ITransactionListener() {
			public Object execSQL(SQLiteDatabase db) {
				db.execSQL("insert into dongben_play_card_record (record_date) values ('2024/05/02')");
				// A manager called inside the work writes through SqliteTools: the same transaction.
				punch(tools, "2024/05/02", "09:00:00");
				// Throwing after both inserts rolls back the raw insert and the punch together,
				// and execTransaction answers null instead of passing the exception on.
				throw new IllegalStateException("parse failed half way");
			}
		});
		assertNull(result);
		// Only the first transaction's row remains.
		assertEquals(1, count(tools));
	}

	@Test
	public void eachUserHasOwnFileWhateverVersionACallerGives() {
		punch(SqliteTools.getInstance(context), "2024/05/01", "09:00:00");
		// The wallet and import screens open the file with versions of their own.
		SQLiteDatabase db = new DataBaseHelper(context, null, 10).getWritableDatabase();
		// This row goes in through a helper opened with version 10 yet lands in the file
		// SqliteTools reads, so the count becomes 2.
		db.execSQL("insert into dongben_play_card_record (record_date) values ('2024/05/02')");
		db.close();
		assertEquals(2, count(SqliteTools.getInstance(context)));

		// User 8 sees an empty table, and returning to user 7 shows both rows again.
		loginAs("8");
		assertEquals(0, count(SqliteTools.getInstance(context)));
		loginAs("7");
		assertEquals(2, count(SqliteTools.getInstance(context)));
	}
}

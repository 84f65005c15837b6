/*
 * Stores and reads one time string per invited member id in the dongben_invite_member_time_record
 * table. Each write method builds its SQL text with the matching getSqlFor method and hands it to
 * the shared SqliteTools. Single quotes in the values are doubled first. getInviteTime runs the
 * select text and maps each row to its time column.
 */
package com.talrivex.dongben.db.manager;

import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;

import java.util.List;

public class InviteTimeDbManager {
	
	/**
	 * The first getInstance call creates this instance. Later calls return it and ignore their
	 * context argument.
	 */
	private static InviteTimeDbManager inviteTimeManager = null;
	private SqliteTools tools = null;
	
	public InviteTimeDbManager(Context context)
	{
		tools = SqliteTools.getInstance(context);
	}
	
	public static InviteTimeDbManager getInstance(Context context)
	{
		if (inviteTimeManager == null)
		{
			inviteTimeManager = new InviteTimeDbManager(context);
		}
		return inviteTimeManager;
	}
	
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL literal, so Ann's becomes Ann''s.
		// String.valueOf writes a null value as the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	public String getSqlForInsert(String id, String time) {
		String sql = " insert  into dongben_invite_member_time_record(time_record_member_id,time_record_time) values ( '" + escapeSql(id) + "'," + " '"
				+ escapeSql(time) + "' )";
		return sql;
	}
	
	public String getSqlForDelete(String id){
		String sql = " delete from dongben_invite_member_time_record where time_record_member_id='" + escapeSql(id)+"'";
		return sql;
	}
	public String getSqlForUpdate(String id,String time) {
		String sql = " update dongben_invite_member_time_record set time_record_time='" + escapeSql(time) +"' where time_record_member_id='" + escapeSql(id)+"'";
		return sql;
	}
	public String getSqlForSelect(String id) {
		String sql = "select * from dongben_invite_member_time_record where time_record_member_id = '" + escapeSql(id)+"'";

		return sql;
	}
	public void insert(String id, String time) {
		String sql = getSqlForInsert(id, time);
		tools.execSQL(sql);
	}

	public void update(String id, String time) {
		String sql = getSqlForUpdate(id, time);
		tools.execSQL(sql);
	}

	public void delete(String id) {
		String sql = getSqlForDelete(id);
		tools.execSQL(sql);
	}

	public String getInviteTime(String id) {
		List<String> list = tools.queryForList(new RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int rowNum) {
				String time = cursor.getString(cursor.getColumnIndex("time_record_time"));

				return time;
			}
		}, getSqlForSelect(id), null);

		// When one id has several rows, only the first mapped row is returned. When it has none,
		// the result is an empty string.
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return "";
		}

	}

}

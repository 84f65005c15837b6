/*
 * Records individual chat messages in the iminfo table of contact.db and reads back those for one
 * target. saveIminfo appends a message, getperIminfo lists those whose targetId matches, and clean
 * empties the table. All three go through SqliteTools on the DBManager held in static state.
 */
package com.talrivex.dongben.manager;

import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.DBManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.entity.Chat;

import java.util.List;

public class IminfoManager {

	private static IminfoManager iminfoManager = null;
	/**
	 * Shared across instances and reassigned each time the constructor runs.
	 */
	private static DBManager manager = null;

	public IminfoManager(Context context) {
		this.manager = DBManager.getInstance(context, "contact.db");
	}

	public static IminfoManager getInstance(Context context) {
		// Only the first call's context is used.
		if (iminfoManager == null) {
			iminfoManager = new IminfoManager(context);
		}
		return iminfoManager;
	}

	/** 转义 SQL 字符串中的单引号 */
	private static String escape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/***
	 * 保存聊天信息
	 */

	public void saveIminfo(Chat entity) {
		
		SqliteTools  ts = SqliteTools.getInstance(manager,false);
		
		// targetId and sendtype are inserted quoted but unescaped; getperIminfo parses both back
		// with Integer.parseInt, so they must be integer text.
		String sql = "insert " + " into iminfo(" + "infoname,"
				+ "targetId,msg," + "infodate,sendtype)" + "values ('"
				+ escape(entity.getName()) + "'," 
				+ "'" + entity.getId() + "'," 
				+"'" + escape(entity.getMsg())+ "'," 
				+ "'" + escape(entity.getDate()) + "'," + "'"
				+ entity.getSendType()+ "')";
		ts.execSQL(sql);
		
	}
	/**
	 * 根据 id 获得相对应 info
	 */
	public List<Chat> getperIminfo(String id) {
		SqliteTools sqle = SqliteTools.getInstance(manager,false);
		
		// Rows come back in whatever order SQLite returns them, since the query has no ORDER BY.
		List<Chat> result = sqle.queryForList(new SqliteTools.RowMapper<Chat>() {

			@Override
			public Chat mapRow(Cursor cursor, int rowNum) {						
				Chat entity = new Chat();
				 	 entity.setId(Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("targetId"))));
					 entity.setDate(cursor.getString(cursor.getColumnIndex("infodate")));
					 entity.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
					 entity.setName(cursor.getString(cursor.getColumnIndex("infoname")));
					 entity.setSendType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sendtype"))));
				return entity;
			}
		}, "select * from iminfo where targetId = '" + escape(id) +"'", null);
		return result;
	}
	/**重置*/
	public void clean() {
		SqliteTools sqle = SqliteTools.getInstance(manager,false);
		// Deletes every stored message for all targets.
		sqle.execSQL("delete from iminfo");
	}
}

/*
 * Stores chat partner rows in the imemp table of contact.db: the partner's name, last message, its
 * time and an unread count, keyed by personid. Callers get the shared instance through getInstance
 * and add a row with saveImpeo. They keep it current with updateMsg or updatenewtatol, read rows
 * back with getImtable or getImepo, and wipe everything with clean. Each method builds its SQL by
 * concatenation, with most text values passed through escape, and runs it through SqliteTools on
 * the shared DBManager.
 */
package com.talrivex.dongben.manager;

import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.DBManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.entity.Chat;

import java.util.List;

public class ImEmpManager {

	private static ImEmpManager imempManager = null;
	/**
	 * Static but assigned in the constructor, so each new ImEmpManager repoints every instance at
	 * the DBManager for contact.db taken from that constructor's context.
	 */
	private static DBManager manager = null;

	public ImEmpManager(Context context) {
		this.manager = DBManager.getInstance(context, "contact.db");
	}

	/**
	 * Creates the instance on the first call only; later calls ignore their context and return the
	 * same object.
	 */
	public static ImEmpManager getInstance(Context context) {
		if (imempManager == null) {
			imempManager = new ImEmpManager(context);
		}
		return imempManager;
	}

	/** 转义 SQL 字符串中的单引号 */
	private static String escape(Object value) {
		// Doubling each single quote keeps a value inside its quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/** 保存最近聊天信息 */
	public void saveImpeo(Chat entity) {
		SqliteTools sqle = SqliteTools.getInstance(manager, false);
		// Every value is stored as a quoted literal; id and the unread total are not escaped, and
		// the readers parse personid and newtatol with Integer.parseInt, so both must be integer
		// text.
		String sql = "insert into imemp(" + "personid," + "imname,newtatol,newmsg," + "newmsgtime)" + " values ('"
				+ entity.getId() + "'," + "'" + escape(entity.getName()) + "'," + "'" + entity.getNewMsgTotal() + "'," + "'"
				+ escape(entity.getMsg())+ "'," + "'" + escape(entity.getDate()) + "')";		
		sqle.execSQL(sql);		
	}

	/** 获得最近聊天信息 */
	public List<Chat> getImtable() {
		SqliteTools sqles = SqliteTools.getInstance(manager, false);
		// Rows come back newest first by newmsgtime, as SQLite orders the stored values.
		List<Chat> imeposets = sqles.queryForList(new SqliteTools.RowMapper<Chat>() {

			public Chat mapRow(Cursor cursor,int rowNum) {

				Chat entity = new Chat();

				// Throws NumberFormatException if a stored personid or newtatol is not integer
				// text.
				entity.setId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("personid"))));
				entity.setDate(cursor.getString(cursor.getColumnIndex("newmsgtime")));
				entity.setMsg(cursor.getString(cursor.getColumnIndex("newmsg")));
				entity.setName(cursor.getString(cursor.getColumnIndex("imname")));
				entity.setNewMsgTotal(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("newtatol"))));

				return entity;

			}
		}, "select * from imemp order by newmsgtime desc", null);
		return imeposets;
	}
	/** 更新最近聊天信息 */
	public void updateMsg(String id, Chat entity, String newstatol) {				
		SqliteTools sqle = SqliteTools.getInstance(manager, false);
			// Sets last message, its time and the unread total on rows whose personid matches id;
			// with no match nothing changes and no row is created, so saveImpeo must have run
			// first.
			String sql = "update  imemp set " 
				 	+ "newmsg = '" + escape(entity.getMsg())+ "',"
				 	+ "newmsgtime = '" + escape(entity.getDate()) + "',"
				 	+ "newtatol = '" + escape(newstatol) + "'"
				    + "where personid ='" + escape(id) + "'";
			 sqle.execSQL(sql);
	}
	/**根据 id获得相对应   chat list*/
	public List<Chat> getImepo(String id) {					
		 SqliteTools sqle = SqliteTools.getInstance(manager, false);
			// Returns every imemp row for id, so the list may be empty or hold more than one entry
			// if the table allows repeated personids.
			List<Chat> imempch = sqle.queryForList( new SqliteTools.RowMapper<Chat>() {
				
				public Chat mapRow(Cursor cursor ,int row){
					
					         Chat entity = new Chat();
					         	 entity.setId(Integer.parseInt(cursor.getString(cursor
										.getColumnIndex("personid"))));
								 entity.setDate(cursor.getString(cursor.getColumnIndex("newmsgtime")));								 
								 entity.setMsg(cursor.getString(cursor.getColumnIndex("newmsg")));
								 entity.setName(cursor.getString(cursor.getColumnIndex("imname")));
								 entity.setNewMsgTotal(Integer.parseInt(cursor.getString(cursor
											.getColumnIndex("newtatol"))));
									return entity;						
										
				}
			}, "select * from imemp where personid = '" + escape(id)+"'", null);
			return imempch;
	 }
	/** 更新未读数量 */
	public void updatenewtatol(String id) {
		SqliteTools sqle = SqliteTools.getInstance(manager, false);
		// Clears the unread count to 0 for this partner only.
		String sql = "update  imemp set " +
				"newtatol = '" + "0" + "'"
				+ " where personid ='"+ escape(id) +"'";
					sqle.execSQL(sql);
	}
    /***重置*/
	public void clean() {	
		SqliteTools sqle = SqliteTools.getInstance(manager, false);
		// Removes every row of imemp.
		sqle.execSQL("delete from imemp");
	}
}

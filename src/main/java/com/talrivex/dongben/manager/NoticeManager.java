/*
 * Stores notices in the noticeName table of contact.db and lists them per group. savenotice
 * inserts through ContentValues rather than a built SQL string. getNoticeMsg reads one group's
 * notices with the highest _id first, and clean deletes them all. The instance and its DBManager
 * live in static fields set by the constructor.
 */
package com.talrivex.dongben.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.DBManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.entity.Chat;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class NoticeManager {

	private static NoticeManager noticemanager = null;
	private static DBManager manager = null;

	public NoticeManager(Context context) {
		this.manager = DBManager.getInstance(context, "contact.db");
	}

	public static NoticeManager getInstance(Context context) {
		if (noticemanager == null) {
			noticemanager = new NoticeManager(context);
		}
		return noticemanager;
	}
	/***
	 * 保存通知信息
	 */

	public long savenotice(Chat entity) {
		SqliteTools tools = SqliteTools.getInstance(manager,false);
		ContentValues values = new ContentValues();
		// Each field is added only when non-empty per StringUtil.isStringEmpty, so an omitted
		// column takes the table's default for it.
		if(!StringUtil.isStringEmpty(entity.getMsg())) {
			values.put("content", entity.getMsg());
		}
		if(!StringUtil.isStringEmpty(entity.getDate())) {
			values.put("ptime", entity.getDate());
		}
		if(!StringUtil.isStringEmpty(entity.getName())) {
			values.put("pname",entity.getName());
		}
		if(!StringUtil.isStringEmpty(entity.getGroupId())) {
			values.put("groupid",entity.getGroupId());
		}
		// Returns the value SqliteTools.insert reports for the new row.
		return tools.insert("noticeName", values);
	}

	/***
	 *  根据群组获得通知信息，按 _id 降序
	 */

	public List<Chat> getNoticeMsg(String groupId) {
		SqliteTools tools = SqliteTools.getInstance(manager,false);

		List<Chat> result = tools.queryForList(new SqliteTools.RowMapper<Chat>() {

			@Override
			public Chat mapRow(Cursor cursor, int rowNum) {
				Chat unitMessage = new Chat();
				unitMessage.setMsg(cursor.getString(cursor
						.getColumnIndex("content")));
				unitMessage.setDate(cursor.getString(cursor
						.getColumnIndex("ptime")));
				unitMessage.setName(cursor.getString(cursor
						.getColumnIndex("pname")));
				unitMessage.setGroupId(cursor.getString(cursor
						.getColumnIndex("groupid")));
				return unitMessage;
			}
		}, "select * from  noticeName   " + "  where   groupid = '"  +String.valueOf(groupId).replace("'", "''")+"' " 
				+  " order by  _id  desc", null);
		return result;
	}
	/**重置*/
	public void clean() {	
		SqliteTools sqle = SqliteTools.getInstance(manager, false);
		// Empties noticeName for every group.
		sqle.execSQL("delete from noticeName");
	}
}

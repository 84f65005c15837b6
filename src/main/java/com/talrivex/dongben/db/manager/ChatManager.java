/*
 * Stores and reads links between book ids and member-or-group ids in the dongben_chat_to_book
 * table of a per-user SQLite database. The shared DBManager is opened from the login phone kept in
 * Preferences, as a file named phone + "_dongben.db", and every method borrows it through
 * SqliteTools.getInstance(manager, false). Writes build SQL text from values escaped by quote,
 * while reads bind their argument as a query parameter.
 */
package com.talrivex.dongben.db.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.talrivex.dongben.db.DBManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.entity.ChatRelativeBook;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

public class ChatManager {
	/**
	 * Process-wide instance returned by getInstance; manager is static as well, so all instances
	 * share one database handle.
	 */
	private static ChatManager chatManager = null;
	private static DBManager manager=null;
	public ChatManager(Context context) {
		String phoneString=new Preferences(context).getLoginPhone();
		// With no logged-in phone the database is not opened and manager stays null.
		if (!phoneString.equals("")) {
			if (manager==null) {
				manager = DBManager.getInstance(context,phoneString+"_"+"dongben.db");
			}
		}
	}
	
	public static ChatManager getInstance(Context context){
		// While manager is still null the instance is rebuilt, so a call made before login is
		// tried again on the next getInstance once a phone is stored.
		if (chatManager == null || manager == null) {
			chatManager = new ChatManager(context);
		}
		return chatManager;
	}
	/**
	 * 插入新的聊天的图书
	 * @param crb
	 */
	public void insertChat(ChatRelativeBook crb){
		SqliteTools sqliteTools=SqliteTools.getInstance(manager,false);
		String sql="insert into dongben_chat_to_book (chat_to_book_book_id,chat_to_book_member_or_group_id)  values ( "+
		quote(crb.getBookId())+" ,  "+
		quote(crb.getMemberOrGroupId())+" )";
		sqliteTools.execSQL(sql);
	}
	
	/**
	 * 删除一个群里面的好友
	 * @param bookId
	 * @param memberId
	 */
	public void deletechatByMemberId(String bookId,String memberId){
		SqliteTools sqliteTools=SqliteTools.getInstance(manager,false);
		String sql="delete from dongben_chat_to_book where chat_to_book_book_id= "+quote(bookId)+" and chat_to_book_member_or_group_id ="+quote(memberId);
		sqliteTools.execSQL(sql);
	}
	
	/**
	 * Converts the value with String.valueOf, so null becomes the text null, then wraps it in
	 * single quotes and doubles any inner quote, e.g. O'Neil becomes 'O''Neil'.
	 */
	private static String quote(Object value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * 查询好友或群的记录
	 * @param chatId
	 */
	public boolean haChatRecord(String chatId){
		SqliteTools sqliteTools=SqliteTools.getInstance(manager,false);
		String sql="select * from dongben_chat_to_book where chat_to_book_member_or_group_id = ?" ;
		return sqliteTools.isExistsBySQL(sql, new String[]{chatId});
	}
	
	/**
	 * 清空记录
	 */
	public void clean(){
		SqliteTools sqliteTools=SqliteTools.getInstance(manager,false);
		String sql="delete from dongben_chat_to_book";
		sqliteTools.execSQL(sql);
	}
	
	/**
	 * 根据图书id查询群id
	 * @param bookId
	 * @return
	 */
	public List<String> getBookById(String bookId){
		String sqlString ="select * from dongben_chat_to_book where chat_to_book_book_id = ?";
		SqliteTools sqliteTools=SqliteTools.getInstance(manager,false);
		// Each matching row is mapped to its chat_to_book_member_or_group_id column, so the list
		// holds member or group ids linked to the book, not book data.
		List<String> memberOrGroupIds=sqliteTools.queryForList(new SqliteTools.RowMapper<String>(){
			@Override
			public String mapRow(Cursor cursor, int index) {
				String memberOrGroupId=cursor.getString(cursor.getColumnIndex("chat_to_book_member_or_group_id"));
				return memberOrGroupId;
			}
		},sqlString, new String[]{bookId});
		return memberOrGroupIds;
	}
}

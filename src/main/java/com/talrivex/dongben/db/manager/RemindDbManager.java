/*
 * Stores and reads reminder rows in the SQLite table dongben_remind, turning each row into a
 * Notice and back. Some methods run their statements at once through the shared SqliteTools
 * helper. insertNotice, updateNoticeByNoticeId and delNoticeByNoticeId run on a SQLiteDatabase the
 * caller passes in, and the getSql... and getUpdateNotice methods only build SQL text for the
 * caller to run. Values reach SQL either as bound "?" arguments or after escaping through quote.
 * getLastNotification reads the separate dongben_notice table and writes its results into the
 * Notification list it is given.
 */
package com.talrivex.dongben.db.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.entity.Notification;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.List;

public class RemindDbManager {

	/**
	 * Holds the instance that getInstance returns; it is created on the first call and reused
	 * after that, so the Context passed to later calls is ignored.
	 */
	private static RemindDbManager noticeManager = null;
	/**
	 * Helper taken from SqliteTools.getInstance; the methods that receive no database of their own
	 * run their SQL through it.
	 */
	private  SqliteTools tools = null;
	
	/**
	 * Each direct call builds a new manager that is separate from the cached one held in
	 * noticeManager.
	 */
	public RemindDbManager(Context context){
		tools = SqliteTools.getInstance(context);
	}
	
	public static RemindDbManager getInstance(Context context){
		if(null == noticeManager){
			noticeManager = new RemindDbManager(context);
		}
		return noticeManager;
	}
	
	/**
	 * 清理notice模块中已添加的数据
	 */
	public void clean(){
		// Has no where clause, so every reminder row for every book is removed.
		String sql = "delete from dongben_remind";
		tools.execSQL(sql);
	}

	
	/**
	 * @param noticeId
	 * @return 获取消息详情的SQL语句
	 */
	public String getSqlForSelectNotice(String noticeId){
		// Only builds the statement; the id is escaped by quote and the caller must run the SQL.
		String sql = "select * from dongben_remind where remind_id = "+quote(noticeId);
		return sql ;
	}
	
	/**
	 * @param noticeId
	 * @return 判断该备忘录是否已存在
	 */
	public boolean hasNoticeRecord(String noticeId){
		String sql = "select * from dongben_remind where remind_id = ?";
		// The id is bound to the "?" placeholder rather than put into the SQL text, so no escaping
		// is needed here.
		boolean isExists = tools.isExistsBySQL(sql, new String[]{noticeId});
		return isExists;
	}
	
	/**
	 * @param companyId　删除该本子的所有消息
	 */
	public void  cleanNoticeByBookId(String companyId){
		// The parameter is named companyId, but its value is compared against the book_id column,
		// which is also where insertNotice stores getCompanyId.
		String sqlString="delete from dongben_remind where book_id ="+quote(companyId);
		tools.execSQL(sqlString);
	}

	private static String quote(String value){
		// String.valueOf turns null into the text "null", so a null id matches rows storing that
		// text rather than SQL NULL; sqlEscapeString adds single quotes and doubles inner ones,
		// e.g. a'b becomes 'a''b'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * @param sqlite
	 * @param notice
	 */
	public void insertNotice(SQLiteDatabase sqlite,Notice notice){
         	 
		// A null notice is skipped without any error, and nothing is inserted.
		if (null != notice) {
			String sql = " insert  into dongben_remind(remind_id,remind_content,book_id,remind_member_id,remind_member_name,"
					+ "remind_addtime,remind_unread,remind_img,remind_member_img,remind_title,remind_frequency,remind_people,"
					+ "remind_begin_time,remind_is_timing,remind_mc_ids,remind_is_warn,remind_is_delete,remind_is_me) "
					+ "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
			// These 18 values must stay in the same order as the 18 columns listed above; a getter
			// that returns null is stored as the text "null".
			Object[] args = new Object[]{
					String.valueOf(notice.getId()),
					String.valueOf(notice.getContent()),
					String.valueOf(notice.getCompanyId()),
					String.valueOf(notice.getmMemberId()),
					String.valueOf(notice.getMemberName()),
					String.valueOf(notice.getAddTime()),
					String.valueOf(notice.getUnRead()),
					String.valueOf(notice.getImgUrls()),
					String.valueOf(notice.getUserImg()),
					String.valueOf(notice.getTitle()),
					String.valueOf(notice.getFrequency()),
					String.valueOf(notice.getPeople()),
					String.valueOf(notice.getBeginTime()),
					String.valueOf(notice.getIsTiming()),
					String.valueOf(notice.getMcIds()),
					String.valueOf(notice.getIsWarn()),
					String.valueOf(notice.getIsDelete()),
					String.valueOf(notice.getIsMe())
			};
			// Runs on the database the caller supplies, so any transaction around the insert is
			// the caller's to open and close.
			sqlite.execSQL(sql, args);
		}
        	 
    }
    	
	
	
	/**
	 * @param noticeList
	 * @return获取最后一条信息
	 */
	public List<Notification> getLastNotification(List<Notification> noticeList){
		 
		   Notification temNotification;
		   String sqlString;
		   // The given list is changed in place and returned, with one query for each entry.
		   for(int i=0;i<noticeList.size();i++){
			  temNotification= noticeList.get(i);
			   // The subquery picks the highest _id in dongben_notice for the book, meaning the
			   // row inserted most recently; the Notification's id is used as the book_id.
			   sqlString=" select * from dongben_notice where _id= (select max(_id) from dongben_notice where book_id= ?)";
			   // The mapper reads only three columns, so only time, content and unread state can
			   // be copied back.
			   List<Notification> tempList= tools.queryForList(new SqliteTools.RowMapper<Notification>() {
					@Override
					public Notification mapRow(Cursor cs, int index) {
						Notification notice = new Notification();
						notice.setTime(cs.getString(cs.getColumnIndex("notice_addtime")));
						notice.setContent(cs.getString(cs.getColumnIndex("notice_content")));
						notice.setRemaind(cs.getString(cs.getColumnIndex("notice_unread")));
						return notice;
					}
				}, sqlString, new String[]{String.valueOf(temNotification.getId())});
			   
			   
			   // When the book has no notice rows, the entry keeps its current values.
			   if(tempList !=null && tempList.size()>0){
			   Notification tempNotification=tempList.get(0);
			   temNotification.setContent(tempNotification.getContent());
			   temNotification.setTime(tempNotification.getTime());
			   temNotification.setRemaind(tempNotification.getRemaind());
			   }
		   }
		   return noticeList;
	}
	
	/**
	 * @param pageNo
	 * @param pageSize
	 * @return　分页查询备忘录列表
	 */
	public List<Notice> getNoticeListByCompanyId(int pageNo,int pageSize){
		// Counts every reminder row in the table, not only the rows on the requested page.
		String countSql="select count(*) from dongben_remind"; 
		Integer count = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cs, int index) {
				// SQLite names the result column after the expression, so it is looked up as
				// "count(*)".
				int tempInteger = cs.getInt(cs.getColumnIndex("count(*)"));
				return tempInteger;
			}
		}, countSql, null);
		 
		// pageNo counts from 1: pageNo 3 with pageSize 20 gives limit 20 offset 40, which returns
		// rows 41 to 60, newest remind_addtime first. A pageNo of 0 would give a negative offset.
		String sql = "select * from dongben_remind order by remind_addtime desc " +
				" limit "+pageSize+" offset "+(pageNo -1) * pageSize;
		List<Notice> list = tools.queryForList(new SqliteTools.RowMapper<Notice>() {
			@Override
			public Notice mapRow(Cursor cs, int index) {
				Notice notice = new Notice();
				notice.setId(cs.getString(cs.getColumnIndex("remind_id")));
				notice.setAddTime(cs.getString(cs.getColumnIndex("remind_addtime")));
				notice.setContent(cs.getString(cs.getColumnIndex("remind_content")));
				notice.setMemberId(cs.getString(cs.getColumnIndex("remind_member_id")));
				notice.setMemberName(cs.getString(cs.getColumnIndex("remind_member_name")));
				notice.setCompanyId(cs.getString(cs.getColumnIndex("book_id")));
				
				notice.setUnRead(cs.getString(cs.getColumnIndex("remind_unread")));
				notice.setImgUrls(cs.getString(cs.getColumnIndex("remind_img")));
				notice.setUserImg(cs.getString(cs.getColumnIndex("remind_member_img")));
				notice.setTitle(cs.getString(cs.getColumnIndex("remind_title")));
				notice.setFrequency(cs.getString(cs.getColumnIndex("remind_frequency")));
				notice.setPeople(cs.getString(cs.getColumnIndex("remind_people")));
				notice.setBeginTime(cs.getString(cs.getColumnIndex("remind_begin_time")));
				notice.setIsTiming(cs.getString(cs.getColumnIndex("remind_is_timing")));
				notice.setMcIds(cs.getString(cs.getColumnIndex("remind_mc_ids")));
				notice.setIsWarn(cs.getString(cs.getColumnIndex("remind_is_warn")));
				notice.setIsDelete(cs.getString(cs.getColumnIndex("remind_is_delete")));
				notice.setIsMe(cs.getString(cs.getColumnIndex("remind_is_me")));
				// Every Notice on the page carries the same total from the count query, and a null
				// count is stored as 0.
				notice.setCount(count == null ? 0 : count);
				return notice;
			}
		},sql, null);
		return list;
	}
	

	/**
	 * 根据备忘录ID，获取备忘录信息
	 * @param remind_id
	 * @return
	 */
	public Notice getNoticeInfo(String remind_id){	  
		   // When no row matches, this fresh empty Notice is returned, so callers never get null.
		   Notice notice= new Notice();
		   String  sqlString=" select * from dongben_remind  where remind_id= ?";
			   List<Notice> list = tools.queryForList(new SqliteTools.RowMapper<Notice>() {
					@Override
					public Notice mapRow(Cursor cs, int index) {
						Notice notice = new Notice();
						notice.setId(cs.getString(cs.getColumnIndex("remind_id")));
						notice.setAddTime(cs.getString(cs.getColumnIndex("remind_addtime")));
						notice.setContent(cs.getString(cs.getColumnIndex("remind_content")));
						notice.setMemberId(cs.getString(cs.getColumnIndex("remind_member_id")));
						notice.setMemberName(cs.getString(cs.getColumnIndex("remind_member_name")));
						notice.setCompanyId(cs.getString(cs.getColumnIndex("book_id")));
						
						notice.setUnRead(cs.getString(cs.getColumnIndex("remind_unread")));
						notice.setImgUrls(cs.getString(cs.getColumnIndex("remind_img")));
						notice.setUserImg(cs.getString(cs.getColumnIndex("remind_member_img")));
						notice.setTitle(cs.getString(cs.getColumnIndex("remind_title")));
						notice.setFrequency(cs.getString(cs.getColumnIndex("remind_frequency")));
						notice.setPeople(cs.getString(cs.getColumnIndex("remind_people")));
						notice.setBeginTime(cs.getString(cs.getColumnIndex("remind_begin_time")));
						notice.setIsTiming(cs.getString(cs.getColumnIndex("remind_is_timing")));
						notice.setMcIds(cs.getString(cs.getColumnIndex("remind_mc_ids")));
						notice.setIsWarn(cs.getString(cs.getColumnIndex("remind_is_warn")));
						notice.setIsDelete(cs.getString(cs.getColumnIndex("remind_is_delete")));
						notice.setIsMe(cs.getString(cs.getColumnIndex("remind_is_me")));
						return notice;
					}
				}, sqlString, new String[]{String.valueOf(remind_id)});
			   
			   
			   if(list !=null && list.size()>0){
				   notice=list.get(0);
			   }
		   
		   return notice;
	}
    
    public String getUpdateNotice(Notice notice){
    	// The unread value goes through StringUtil.formatSqlInfo and is placed inside single
    	// quotes by hand, while the id is escaped by quote; the statement is returned, not run.
    	String unread = StringUtil.formatSqlInfo(notice.getUnRead());
    	String sql  = " update dongben_remind set " +
				"remind_unread" + "='"+unread+"' " +
				"where " +
				"remind_id" + "="+quote(notice.getId());
    	
		return sql;
    }
    
    /**
     * @return 查询备忘录中未读消息
     */
    public int getUnreadCount(){
    	Integer count = 0;
    	// Matches only rows whose remind_unread text is exactly true; because insertNotice stores
    	// String.valueOf(getUnRead()), the value must have been written as that text.
    	String sql = "select count(*) from dongben_remind where remind_unread=" +
    			"'true'";
    	count = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cs, int index) {
				int tempInteger = cs.getInt(cs.getColumnIndex("count(*)"));
				return tempInteger;
			}
		}, sql, null);
    	// A null result from the query is reported as 0.
    	return count == null ? 0 : count;
    	
    }
    
    /**
     * Gives the same total as the count query inside getNoticeListByCompanyId, without loading any
     * rows.
     */
    public int getListCount(){
    	String countSql = "select count(*) from dongben_remind"; 
		Integer count = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cs, int index) {
				int tempInteger = cs.getInt(cs.getColumnIndex("count(*)"));
				return tempInteger;
			}
		}, countSql, null);
		return count == null ? 0 : count;
    }
    /**
     * @param remindId
     * @return 根据消息ID删除消息
     */
    public String getSqlForDeleteNoticeById(String remindId){
    	String sql = "delete from dongben_remind where" +
				" remind_id= "+quote(remindId);
    	return sql;
    }
    
    
    /**
     * Builds the statement through getSqlForDeleteNoticeById and runs it on the caller's database.
     */
    public void delNoticeByNoticeId(SQLiteDatabase sqlTool,String remindId){
    	String sql = getSqlForDeleteNoticeById(remindId);
    	sqlTool.execSQL(sql);
    }
    
    /**
     * @return　更新一条消息
     */
    private String getSqlForUpdateRemind(Notice notice){
    	// remind_id comes last as the where condition, so getArgsForUpdateRemind must list the id
    	// as its final value.
    	String sql = " update dongben_remind set remind_addtime=? , remind_content=?" +
    			" , remind_member_id=?" +
    			" , remind_member_name=?" +
    			" , book_id=?" +
    			" , remind_unread=?" +
    			" , remind_img=?" +
    			" , remind_member_img=?" +
    			" , remind_title=?" +
    			" , remind_frequency=?" +
    			" , remind_people=?" +
    			" , remind_begin_time=?" +
    			" , remind_is_timing=?" +
    			" , remind_mc_ids=?" +
    			" , remind_is_warn=?" +
    			" , remind_is_delete=?" +
    			" , remind_is_me=?" +
    			" where remind_id=?";
    	return sql;
    }
    
    private Object[] getArgsForUpdateRemind(Notice notice){
    	// The order must follow the placeholders in getSqlForUpdateRemind: 17 column values, then
    	// the id for the where clause.
    	return new Object[]{
    			String.valueOf(notice.getAddTime()),
    			String.valueOf(notice.getContent()),
    			String.valueOf(notice.getmMemberId()),
    			String.valueOf(notice.getMemberName()),
    			String.valueOf(notice.getCompanyId()),
    			String.valueOf(notice.getUnRead()),
    			String.valueOf(notice.getImgUrls()),
    			String.valueOf(notice.getUserImg()),
    			String.valueOf(notice.getTitle()),
    			String.valueOf(notice.getFrequency()),
    			String.valueOf(notice.getPeople()),
    			String.valueOf(notice.getBeginTime()),
    			String.valueOf(notice.getIsTiming()),
    			String.valueOf(notice.getMcIds()),
    			String.valueOf(notice.getIsWarn()),
    			String.valueOf(notice.getIsDelete()),
    			String.valueOf(notice.getIsMe()),
    			String.valueOf(notice.getId())
    	};
    }
    
    public void updateNoticeByNoticeId(SQLiteDatabase sqlTool,Notice notice){
    	String sql = getSqlForUpdateRemind(notice);
    		    	
    	// If no row has the notice's id, the update changes nothing and no row is inserted.
    	sqlTool.execSQL(sql, getArgsForUpdateRemind(notice));
    }
    
    
    private String getUpdateNoticeCancelStr(String noticeID){
    	// remind_is_warn is written as the text 0, the value getUpdateNoticeBeginStr replaces with
    	// 1.
    	String content = "0";
    	String sql  = " update dongben_remind set " +
				"remind_is_warn" + "='"+content+"' " +
				"where " +
				"remind_id" + "="+quote(noticeID);
    	
		return sql;
    }
    
    /**
     * @param noticeID 取消消息通知状态
     */
    public void getUpdateNoticeCancel(String noticeID){
    	// Builds the statement and runs it at once through the shared helper.
    	String sql = getUpdateNoticeCancelStr(noticeID);
    	tools.execSQL(sql);
    }
    
    private String getUpdateNoticeBeginStr(String noticeID){
    	// Writes the text 1 into remind_is_warn, the opposite of the 0 written by
    	// getUpdateNoticeCancelStr.
    	String content = "1";
    	String sql  = " update dongben_remind set " +
				"remind_is_warn" + "='"+content+"' " +
				"where " +
				"remind_id" + "="+quote(noticeID);
    	
		return sql;
    }
    
    /**
     * @param noticeID 开动消息通知状态
     */
    public void getUpdateNoticeBegin(String noticeID){
    	// Runs at once through the shared helper rather than on a database the caller supplies.
    	String sql = getUpdateNoticeBeginStr(noticeID);
    	tools.execSQL(sql);
    }
    
}

/*
 * Stores and reads notices in the dongben_notice SQLite table. Most methods reach the database
 * through the shared SqliteTools instance held in tools, while insertNotice writes on a database
 * handle the caller passes in, and several getSql... methods only build a statement string for the
 * caller to run. Reads map cursor rows to Notice or Notification objects. Every Notice mapper
 * unpacks the JSON kept in notice_reserve_1 into type, userImg, sendTo and link. The unread flag
 * is stored as the text 'true' or 'false', and the paging and count queries filter on it.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeDbManager { 
	/**
	 * Created on the first getInstance call from that call's Context; later calls return it
	 * whatever Context they pass.
	 */
	private static NoticeDbManager noticeManager = null;
	private SqliteTools tools = null;
 
	/**
	 * The constructor is public, so code can also build extra managers; each one takes its
	 * SqliteTools from SqliteTools.getInstance.
	 */
	public NoticeDbManager(Context context) {
		tools = SqliteTools.getInstance(context);
	}

	public static NoticeDbManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeDbManager(context);
		}
		return noticeManager;
	}

	/**
	 * Removes every row of dongben_notice regardless of book, unlike cleanNoticeByBookId.
	 */
	public void clean(){
		String sql = "delete from dongben_notice";
		tools.execSQL(sql); 
	}
	
	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so it's
	 * becomes 'it''s'; String.valueOf turns a null into the literal 'null'.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Only builds the statement and the caller runs it; an id of 7 yields ... where notice_id =
	 * '7'.
	 */
	public String getSqlForSelectNotice(String id){
		String sql = "select * from dongben_notice where notice_id = "+quote(id);
		return sql;
	}
	
	public boolean hasNoticeRecord(String id){
		String sql = "select * from dongben_notice where notice_id = ?";
		boolean isExists = tools.isExistsBySQL(sql, new String[]{id});
		return isExists;
	}
	
	/**
	 * Removes all notices of one book inside a transaction run by SqliteTools, with bookId bound
	 * as a parameter rather than concatenated; the final modifiers let the anonymous listener read
	 * the arguments.
	 */
	public void cleanNoticeByBookId(final String bookId){
		final String sqlString="delete from dongben_notice where book_id = ?";
		tools.execTransaction(new SqliteTools.ITransactionListener() {
			@Override
			public Object execSQL(SQLiteDatabase dataBase) {
				dataBase.execSQL(sqlString, new Object[]{bookId});
				return null;
			}
		});
	}    


	/**
	 * Writes one row on the handle the caller supplies, so it joins whatever transaction the
	 * caller has open; a null notice is skipped without error. Each value goes through
	 * String.valueOf, so a null reference field is stored as the text null. The company id lands
	 * in book_id and the combined type/userImg/sendTo/link string lands in notice_reserve_1, where
	 * the readers parse it back.
	 */
	public void insertNotice(SQLiteDatabase sqlite,Notice notice ) {
		if(notice!=null){
			String sql = " insert  into dongben_notice(notice_id,notice_content," +
					"book_id,notice_member_id,notice_member_name," +
					"notice_addtime,notice_unread,notice_img1,notice_img2,notice_img3" +
					",notice_img1_s,notice_img2_s,notice_img3_s,notice_reserve_1) values (" +
					" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
					")";
			sqlite.execSQL(sql, new Object[]{
					String.valueOf(notice.getId()),
					String.valueOf(notice.getContent()),
					String.valueOf(notice.getCompanyId()),
					String.valueOf(notice.getmMemberId()),
					String.valueOf(notice.getMemberName()),
					String.valueOf(notice.getAddTime()),
					String.valueOf(notice.getUnRead()),
					String.valueOf(notice.getImg1()),
					String.valueOf(notice.getImg2()),
					String.valueOf(notice.getImg3()),
					String.valueOf(notice.getImg1s()),
					String.valueOf(notice.getImg2s()),
					String.valueOf(notice.getImg3s()),
					String.valueOf(notice.getTypeUserImgSendToLink())
			});
		}	
	}
  
	/**
	 * Fills each entry with the content, time and unread flag of the newest notice for its book.
	 * "Newest" means the highest _id, not the latest notice_addtime. The entry's id is used as
	 * book_id.
	 */
	public List<Notification> getLastNotification(List<Notification> list ){
		// One query is run per entry, so a list of n entries costs n queries.
		for(int i=0;i<list.size();i++){ 
			Notification entity = list.get(i);
			
			// The subquery picks the largest _id for the book; when the book has no notices it
			// yields null, no row matches and the entry keeps its old values.
			String sqlString = " select * from dongben_notice where _id= (select max(_id) from dongben_notice where book_id= ?)";
			List<Notification> tempList=tools.queryForList(new SqliteTools.RowMapper<Notification>(){
				@Override
				public Notification mapRow(Cursor cursor, int index){
					Notification info = new Notification();
					int columnIndex=cursor.getColumnIndex("notice_addtime");
					info.setTime(cursor.getString(columnIndex));
					columnIndex=cursor.getColumnIndex("notice_content");
					info.setContent(cursor.getString(columnIndex));
					columnIndex=cursor.getColumnIndex("notice_unread");
					info.setRemaind(cursor.getString(columnIndex));
					return info;
				}
			}, sqlString, new String[]{entity.getId()});
			
			// Only the first mapped row is used, since the outer select is keyed on a single _id
			// value.
			if(tempList != null && tempList.size()>0){
				Notification tempNotification = tempList.get(0);
				entity.setContent(tempNotification.getContent());
				entity.setTime(tempNotification.getTime());
				entity.setRemaind(tempNotification.getRemaind());
			}
		} 
		
		// This is the same list object that was passed in, updated in place.
		return list;
	}
 


	/**
	 * 分页获取通知列表，每条记录带上通知总数
	 * @param pageNumber 页码，从1开始
	 * @param pagesize 每页条数
	 * @return
	 */
	public List<Notice> getNoticeListByCompanyId(int pageNumber,int pagesize ) {   
		
		// The total counts every notice in the table, not just the requested page, and is copied
		// onto each returned Notice through setCount.
		String string = "select count(*) from dongben_notice";
		Integer totalCount=tools.queryForObject(new SqliteTools.RowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor cursor, int index) {  
				int tempInteger = cursor.getInt(cursor.getColumnIndex("count(*)"));
				return tempInteger;
			} 
		}, string, null);
		
		// The offset is (pageNumber-1)*pagesize: page 3 with pagesize 20 gives limit 20 offset 40,
		// and page 1 gives offset 0.
		String sql = "select * from dongben_notice order by notice_addtime desc" +
				" " +
				" limit "+pagesize+" offset "+(pageNumber-1)*pagesize;
		// A null result from queryForObject is treated as a count of 0.
		final int count = totalCount == null ? 0 : totalCount.intValue();
		List<Notice> list = tools.queryForList(new SqliteTools.RowMapper<Notice>() {

			@SuppressWarnings("static-access")
			@Override
			public Notice mapRow(Cursor cursor, int index) {
				Notice notice = new Notice();
				notice.setId(cursor.getString(cursor.getColumnIndex("notice_id")));
				notice.setAddTime(cursor.getString(cursor.getColumnIndex("notice_addtime")));
				notice.setContent(cursor.getString(cursor.getColumnIndex("notice_content")));
				notice.setMemberId(cursor.getString(cursor.getColumnIndex("notice_member_id")));
				notice.setMemberName(cursor.getString(cursor.getColumnIndex("notice_member_name")));
				notice.setCompanyId(cursor.getString(cursor.getColumnIndex("book_id")));
				notice.setUnRead(cursor.getString(cursor.getColumnIndex("notice_unread")));
				notice.setImg1(cursor.getString(cursor.getColumnIndex("notice_img1")));
				notice.setImg2(cursor.getString(cursor.getColumnIndex("notice_img2")));
				notice.setImg3(cursor.getString(cursor.getColumnIndex("notice_img3")));
				notice.setImg1s(cursor.getString(cursor.getColumnIndex("notice_img1_s")));
				notice.setImg2s(cursor.getString(cursor.getColumnIndex("notice_img2_s")));
				notice.setImg3s(cursor.getString(cursor.getColumnIndex("notice_img3_s")));
			
				// JSON with the keys type, userImg, sendTo and link
				String typeUserImgSendToLinkStr = cursor.getString(cursor.getColumnIndex("notice_reserve_1"));
				String type = "";
				String userImg = "";
				String sendTo = "";
				String link = "";
				JSONObject jsonObject = null ;
				try {
					// Keys are read in order, so when the string can't be parsed or a key is
					// missing, the fields read before that point keep their values and the rest
					// stay empty strings; the raw string is still kept via
					// setTypeUserImgSendToLink.
					jsonObject = new JSONObject(typeUserImgSendToLinkStr);
					type = jsonObject.getString("type");
					userImg = jsonObject.getString("userImg");
					sendTo = jsonObject.getString("sendTo");
					link = jsonObject.getString("link");
				} catch (Exception e) {
				}
				notice.setType(type);
				notice.setUserImg(userImg);
				notice.setSendTo(sendTo);
				notice.setLink(link);
				notice.setTypeUserImgSendToLink(typeUserImgSendToLinkStr);
				notice.setCount(count);
				return notice;
			} 
		},sql, null);
		
		return list;
	}
	
	/**
	 * 分页获取通知列表 
	 * 查出未读的记录    +  查询已读的记录
	 * @param pageNumber "-1"为第一页（先取全部未读记录），"0"为已读记录第一页，否则为上一页最后一条记录的notice_id
	 * @param pageSize 每页条数
	 * @return
	 */
	public List<Notice> getNoticeListByPage( String pageNumber,int pageSize ) {
		List<Notice> list = new ArrayList<Notice>();
		
		// pageNumber must not be null, since equals is called on it. With pageSize 10 and 3 unread
		// notices, the 3 are kept, pageNumber becomes 0 and only 7 read notices are fetched; with
		// 12 unread notices all 12 come back, so this first page can hold more than pageSize rows.
		if(pageNumber.equals("-1") ){ //第一页
			list = getNoticeListUnRead(); 
			if(list.size() >= pageSize){
				//如果是获取第一页记录、mStart为-1，并且未读记录不少于pagesize条 则直接返回该list
				return list;
			}
			pageNumber = "0";
			pageSize = pageSize - list.size();//查询已读的记录
		}
		
		
		
		final String start = pageNumber;
		final int size = pageSize;
		String sql ="";
		// "0" asks for the newest read notices. Any other value is parsed as an integer, and only
		// read notices whose numeric notice_id is below it are returned: start "120" gives
		// cast(notice_id as integer) <120. A non-numeric value throws NumberFormatException at
		// Integer.valueOf.
		if(start.equals("0") ){//第一页
			sql = "select * from dongben_notice where notice_unread = 'false' order by notice_addtime desc limit "+size;  
		}else{ 
			Integer intId=Integer.valueOf(start);
			
			//去掉未读记录，分页查询，根据mstart和pagesize
			sql = "select * from dongben_notice where ("
					+"notice_unread = 'false' and cast(notice_id as integer) <"+intId+
					") order by notice_addtime desc limit "+size;

		}
		
		// The row mapping matches getNoticeListUnRead; setCount is not called on these notices.
		List<Notice>list2=tools.queryForList(new SqliteTools.RowMapper<Notice>() {

			@SuppressWarnings("static-access")
			@Override
			public Notice mapRow(Cursor cursor, int index) {
				Notice notice = new Notice();
				notice.setId(cursor.getString(cursor.getColumnIndex("notice_id")));
				notice.setAddTime(cursor.getString(cursor.getColumnIndex("notice_addtime")));
				notice.setContent(cursor.getString(cursor.getColumnIndex("notice_content")));
				notice.setMemberId(cursor.getString(cursor.getColumnIndex("notice_member_id")));
				notice.setMemberName(cursor.getString(cursor.getColumnIndex("notice_member_name")));
				notice.setCompanyId(cursor.getString(cursor.getColumnIndex("book_id")));
				notice.setUnRead(cursor.getString(cursor.getColumnIndex("notice_unread")));
				notice.setImg1(cursor.getString(cursor.getColumnIndex("notice_img1")));
				notice.setImg2(cursor.getString(cursor.getColumnIndex("notice_img2")));
				notice.setImg3(cursor.getString(cursor.getColumnIndex("notice_img3")));
				notice.setImg1s(cursor.getString(cursor.getColumnIndex("notice_img1_s")));
				notice.setImg2s(cursor.getString(cursor.getColumnIndex("notice_img2_s")));
				notice.setImg3s(cursor.getString(cursor.getColumnIndex("notice_img3_s")));
				String typeUserImgSendToLinkStr = cursor.getString(cursor.getColumnIndex("notice_reserve_1"));
				String type = "";
				String userImg = "";
				String sendTo = "";
				String link = "";
				JSONObject jsonObject = null ;
				try {
					jsonObject = new JSONObject(typeUserImgSendToLinkStr);
					type = jsonObject.getString("type");
					userImg = jsonObject.getString("userImg");
					sendTo = jsonObject.getString("sendTo");
					link = jsonObject.getString("link");
				} catch (Exception e) {
				}
			 
				notice.setType(type);
				notice.setUserImg(userImg);
				notice.setSendTo(sendTo);
				notice.setLink(link);
				 
				notice.setTypeUserImgSendToLink(typeUserImgSendToLinkStr);

				return notice;
			} 				
		},sql, null);

		
		// Read notices are appended after the unread ones, so on the first page unread notices
		// come first.
		if(list2 != null && list2.size()>0 ){
			list.addAll(list2);
		} 
		
		return list;
	}
	
	/**
	 * 获取所有未读数据
	 * @return
	 */
	public List<Notice> getNoticeListUnRead(  ) {
		// Returns every unread notice with no limit, newest notice_addtime first.
		String sql = "select * from dongben_notice where notice_unread = 'true' order by notice_addtime desc";  
		List<Notice> list = tools.queryForList(new SqliteTools.RowMapper<Notice>() {

			@SuppressWarnings("static-access")
			@Override
			public Notice mapRow(Cursor cursor, int index) {
				Notice notice = new Notice();
				notice.setId(cursor.getString(cursor.getColumnIndex("notice_id")));
				notice.setAddTime(cursor.getString(cursor.getColumnIndex("notice_addtime")));
				notice.setContent(cursor.getString(cursor.getColumnIndex("notice_content")));
				notice.setMemberId(cursor.getString(cursor.getColumnIndex("notice_member_id")));
				notice.setMemberName(cursor.getString(cursor.getColumnIndex("notice_member_name")));
				notice.setCompanyId(cursor.getString(cursor.getColumnIndex("book_id")));
				notice.setUnRead(cursor.getString(cursor.getColumnIndex("notice_unread")));
				notice.setImg1(cursor.getString(cursor.getColumnIndex("notice_img1")));
				notice.setImg2(cursor.getString(cursor.getColumnIndex("notice_img2")));
				notice.setImg3(cursor.getString(cursor.getColumnIndex("notice_img3")));
				notice.setImg1s(cursor.getString(cursor.getColumnIndex("notice_img1_s")));
				notice.setImg2s(cursor.getString(cursor.getColumnIndex("notice_img2_s")));
				notice.setImg3s(cursor.getString(cursor.getColumnIndex("notice_img3_s")));
				String typeUserImgSendToLinkStr = cursor.getString(cursor.getColumnIndex("notice_reserve_1"));
				String type = "";
				String userImg = "";
				String sendTo = "";
				String link = "";
				JSONObject jsonObject = null ;
				try {
					jsonObject = new JSONObject(typeUserImgSendToLinkStr);
					type = jsonObject.getString("type");
					userImg = jsonObject.getString("userImg");
					sendTo = jsonObject.getString("sendTo");
					link = jsonObject.getString("link");
				} catch (Exception e) {
				}
			 
				notice.setType(type);
				notice.setUserImg(userImg);
				notice.setSendTo(sendTo);
				notice.setLink(link);
				 
				notice.setTypeUserImgSendToLink(typeUserImgSendToLinkStr);
				 
				return notice;
			} 


		},sql, null);
		
		return list;
	}
  
	
	/**
	 * A notice can span several rows, one per group_id. They are folded into a single Notice whose
	 * depart id list holds every group_id. null when no row matches.
	 */
	public Notice getNoticeInfo(String noticeId){
		String sqlString =" select * from dongben_notice  where notice_id= ?";
 
		List<Notice> list = tools.queryForList(new SqliteTools.RowMapper<Notice>(){
			@Override
			public Notice mapRow(Cursor cursor, int index) { 
				// Each row gets its own one-element depart id list holding that row's group_id,
				// and the merge after the query joins these lists.
				Notice entity=new Notice();  
 
				List<String> departid=new ArrayList<String>();		
				int columnIndex=cursor.getColumnIndex("notice_id");
				entity.setId(cursor.getString(columnIndex));		
				
				columnIndex=cursor.getColumnIndex("notice_content");
				entity.setContent(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("notice_addtime");
				entity.setAddTime(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("book_id");
				entity.setCompanyId(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("notice_img1");
				entity.setImg1(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("notice_img2");
				entity.setImg2(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("notice_img3");
				entity.setImg3(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("notice_img1_s");
				entity.setImg1s(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("notice_img2_s");
				entity.setImg2s(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("notice_img3_s");
				entity.setImg3s(cursor.getString(columnIndex));

				columnIndex=cursor.getColumnIndex("notice_member_id");
				entity.setMemberId(cursor.getString(columnIndex));

				columnIndex=cursor.getColumnIndex("notice_member_name");
				entity.setMemberName(cursor.getString(columnIndex));
				
				columnIndex=cursor.getColumnIndex("notice_unread");
				entity.setUnRead(cursor.getString(columnIndex));
				
				String typeUserImgSendToLinkStr = cursor.getString(cursor.getColumnIndex("notice_reserve_1"));
				String type = "";
				String userImg = "";
				String sendTo = "";
				String link = "";
				JSONObject jsonObject = null ;
				try {
					jsonObject = new JSONObject(typeUserImgSendToLinkStr);
					type = jsonObject.getString("type");
					userImg = jsonObject.getString("userImg");
					sendTo = jsonObject.getString("sendTo");
					link = jsonObject.getString("link");
				} catch (Exception e) {
				}
				entity.setType(type);
				entity.setUserImg(userImg);
				entity.setSendTo(sendTo);
				entity.setLink(link);
				entity.setTypeUserImgSendToLink(typeUserImgSendToLinkStr);

				int groupIdIndex=cursor.getColumnIndex("group_id");
				
				String groupId=cursor.getString(groupIdIndex);

				departid.add(groupId);
				entity.setDepartIdList(departid);
				return entity;
			}
		}, sqlString, new String[]{noticeId});  
		
		// merge the group ids of all rows into the first entity
		if(list != null && list.size()>=2 ){
			// Rows with group_id A, B and C give the first entity the list [A, B, C]; every other
			// field comes from the first row only.
			for(int i=1;i<list.size();i++){
				String depardIdString=list.get(i).getDepartIdList().get(0);
				list.get(0).getDepartIdList().add(depardIdString);
			}
		}
		
		return list == null || list.isEmpty() ? null : list.get(0);
	}
	
	
	
	/**
	 * Only builds the statement and nothing is executed. The unread value passes through
	 * StringUtil.formatSqlInfo and is then placed between single quotes, while the id is escaped
	 * by quote.
	 */
	public String getUpdateNotice(Notice entity){	
		String unread = StringUtil.formatSqlInfo(entity.getUnRead());
		
		String sql = " update dongben_notice set notice_unread='"+unread+"' where notice_id="+quote(entity.getId());
		return sql;
	}
	
	
	
	/**
	 * Counts rows whose flag text is exactly 'true'; a null result from queryForObject becomes 0.
	 */
	public int getUnreadCount( ) {
		Integer totalcount = 0;
		String sql = "select count(*) from dongben_notice where notice_unread='true'";

		totalcount = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor cursor, int index) {
				int tempInteger = cursor.getInt(cursor.getColumnIndex("count(*)"));
				return tempInteger;
			}
		}, sql, null);

		if (totalcount == null) {
			return 0;
		}
		return totalcount;
	}
	
	
	/**
	 * Counts all notices regardless of read state, the same total that getNoticeListByCompanyId
	 * stamps on each row.
	 */
	public int getListCount(){
		
		String string = "select count(*) from dongben_notice";
		Integer totalCount=tools.queryForObject(new SqliteTools.RowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor cursor, int index) {
				int tempInteger = cursor.getInt(cursor.getColumnIndex("count(*)"));
				return tempInteger;
			} 

		}, string, null);
		
		if(totalCount == null){
			return 0;
		}
		
		return totalCount;
	}
	
	/**
	 * 获取删除数据库中指定NoticeId的通报记录的sql
	 * @param NoticeId
	 * @return sql
	 */
	public String getSqlForDeleteNoticeById(String NoticeId) {
		String sql = "delete from dongben_notice where notice_id= "+ quote(NoticeId);
		return sql;
	}
	
	
	/**
	 * 删除数据库中的 指定NoticeId的通报记录
	 * @param NoticeId
	 */
	public void delNoticeByNoticeId(String NoticeId) {
		// Runs the statement from getSqlForDeleteNoticeById directly through tools.execSQL,
		// removing every row with that notice_id, including all the per-group rows that
		// getNoticeInfo merges.
		String sql = getSqlForDeleteNoticeById(NoticeId);
		tools.execSQL(sql);
	}
}

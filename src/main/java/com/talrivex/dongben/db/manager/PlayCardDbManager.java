/*
 * Stores and reads records in the dongben_play_card_record table (date, time, address, longitude,
 * latitude, wifi, attend status) through the shared SqliteTools instance. For a batch,
 * execInsertByTransaction checks each record with the query from getSqlPlayCardByDate. It then
 * inserts the new ones with the statement from getSqlForInsertPlayCardRecord, all inside one
 * SqliteTools transaction. A single record can instead go through savePlayCardRecord. Reads either
 * select by a list of dates or test for a date by substring match.
 */
package com.talrivex.dongben.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.List;

public class PlayCardDbManager {
	/**
	 * Created on the first getInstance call from that call's Context; later calls return it
	 * whatever Context they pass.
	 */
	private static PlayCardDbManager playCardManager = null;
	private SqliteTools tools = null;
 
	public PlayCardDbManager(Context context) {
		tools = SqliteTools.getInstance(context);
	}

	public static PlayCardDbManager getInstance(Context context) {
		if (playCardManager == null) {
			playCardManager = new PlayCardDbManager(context);
		}
		return playCardManager;
	}
	
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Every value except the address is escaped by quote; the address passes through
	 * StringUtil.formatSqlInfo and is placed between literal single quotes instead.
	 */
	public String getSqlForInsertPlayCardRecord(PlayCardRecord playCardRecord) {   
		String address = StringUtil.formatSqlInfo(playCardRecord.getAddress());	
		String sql = "insert into dongben_play_card_record (record_id,record_date,record_time,record_address,"
				+"record_longitude, record_latitude, record_wifi, record_attend_status) " +
				" values ( "
				+ quote(playCardRecord.getId()) + " ,  " 
				+ quote(playCardRecord.getDate()) + ", "
				+ quote(playCardRecord.getTime()) + " , '" 
				+ address + "' ,  " 
				+ quote(playCardRecord.getLongitude()) + " , "
				+ quote(playCardRecord.getLatitude()) + " , " 
				+ quote(playCardRecord.getWifi()) + " , "
				+ quote(playCardRecord.getAttendStatus()) + "  "
				
				+ ")";
		return sql;
	}
	
	
	/**
	 * synchronized on this manager, so two batches sent through the same instance run one after
	 * the other.
	 */
	public synchronized void  execInsertByTransaction(final List<PlayCardRecord> cardRecords  ) {	
		
		SqliteTools.ITransactionListener itListener = new SqliteTools.ITransactionListener() {
			@Override
			public Object execSQL(SQLiteDatabase dataBase) { 
				Cursor cursor=null;
				boolean hasExist;
				String sql;
				for(int i=0;i< cardRecords.size();i++ ){
					hasExist=false;
					// If the lookup throws, the stack trace is printed and hasExist stays false,
					// so the record is still inserted; the cursor is closed in finally before the
					// next record is checked.
					try {
						sql= getSqlPlayCardByDate(cardRecords.get(i).getDate(), cardRecords.get(i).getTime());
						cursor=dataBase.rawQuery(sql, null);
						if ( cursor.moveToFirst() ){
							if ( cursor.getInt(0)>0) {
								hasExist=true;
							}
							else{
								hasExist=false;
							}
						}
						else{
							hasExist=false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally{
						if( cursor != null) {
							cursor.close();
						}
					}
					
					// insert only records not already stored for this date and time
					if(!hasExist){
						String sqlInserData=getSqlForInsertPlayCardRecord(cardRecords.get(i));
						dataBase.execSQL(sqlInserData);
					}
					
				}
				return null;
			} 
		};
		tools.execTransaction(itListener);
	}

	public List<PlayCardRecord> getPlayCardRecord(String inWhereDate, boolean isOrderByDateTimeAsc) {	
		String sqlWhere = "record_date";
		// With isOrderByDateTimeAsc false the clause becomes order by record_date desc ,
		// record_time desc; with true both keys sort ascending.
		String order = " order by "+ sqlWhere + (isOrderByDateTimeAsc? "" : " desc") ;
		
		order = order + " , " + "record_time"+ (isOrderByDateTimeAsc? "" : " desc");
		
		// inWhereDate goes into IN ( ) verbatim, so the caller must pass already-quoted,
		// comma-separated literals such as 'a','b'.
		String sql = "select * from  dongben_play_card_record where " +   sqlWhere +	" in ( "+inWhereDate+" )"+ order;
		
		List<PlayCardRecord> list = tools.queryForList(new SqliteTools.RowMapper<PlayCardRecord>() {

			@Override
			public PlayCardRecord mapRow(Cursor cursor, int index) {
				// record_id is not read back, so the returned entities carry no id.
				PlayCardRecord entity  = new PlayCardRecord();
				
				int columnIndex = cursor.getColumnIndex("record_date");
				entity.setDate(cursor.getString(columnIndex));
				
				columnIndex = cursor.getColumnIndex("record_time");
				entity.setTime(cursor.getString(columnIndex));
				
				columnIndex = cursor.getColumnIndex("record_address");
				entity.setAddress(cursor.getString(columnIndex));
				
				columnIndex = cursor.getColumnIndex("record_longitude");
				entity.setLongitude(cursor.getString(columnIndex));
				
				columnIndex = cursor.getColumnIndex("record_latitude");
				entity.setLatitude(cursor.getString(columnIndex));
				
				columnIndex = cursor.getColumnIndex("record_wifi");
				entity.setWifi(cursor.getString(columnIndex)); 
				
				columnIndex = cursor.getColumnIndex("record_attend_status");
				entity.setAttendStatus(cursor.getString(columnIndex)); 
				
				return entity;
			}
		}, sql, null);
		
		return list;
	}
	
	/**
	 * Only non-empty fields are put, so omitted columns get the table's default; the return value
	 * is whatever tools.insert reports.
	 */
	public long savePlayCardRecord(PlayCardRecord entity) {
		ContentValues values = new ContentValues();
		if (!StringUtil.isStringEmpty(entity.getId())) {
			values.put("record_id", entity.getId());
		}
		if (!StringUtil.isStringEmpty(entity.getDate())) {
			values.put("record_date", entity.getDate());
		}
		if (!StringUtil.isStringEmpty(entity.getTime())) {
			values.put("record_time", entity.getTime());
		}
		if (!StringUtil.isStringEmpty(entity.getAddress())) {
			values.put("record_address", entity.getAddress());
		}
		if (!StringUtil.isStringEmpty(entity.getLongitude())) {
			values.put("record_longitude", entity.getLongitude());
		}
		if (!StringUtil.isStringEmpty(entity.getLatitude())) {
			values.put("record_latitude", entity.getLatitude());
		}
		if (!TextUtils.isEmpty(entity.getWifi())) {
			values.put("record_wifi", entity.getWifi());
		}
		if (!TextUtils.isEmpty(entity.getAttendStatus())) {
			values.put("record_attend_status", entity.getAttendStatus());
		}
		return tools.insert("dongben_play_card_record", values); 
	}
	
	public boolean isExist(String dateStr) {
		// The date is bound and wrapped in % on both sides, so any record_date containing dateStr
		// counts, and a % or _ inside dateStr also acts as a wildcard. A null count gives false.
		String sql = "select count(*) from dongben_play_card_record where record_date like '%' || ? || '%'";
		
		Integer count = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int index) {
				Integer count = cursor.getInt(cursor.getColumnIndex("count(*)"));
				return count;
			}
		}, sql, new String[]{dateStr});
		
		boolean isExist = count!=null&&count>0;
		return isExist;
	}
	
	
	/**
	 * Requires an exact match on both date and time, with both values escaped by quote.
	 */
	public String getSqlPlayCardByDate(String date,String time){
		String sql = "select * from dongben_play_card_record where record_date = "+quote(date)+" " +
				"and record_time="+quote(time);
		return sql;
	}
}

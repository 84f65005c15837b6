/*
 * Reads and writes name cards in two SQLite tables through the shared SqliteTools. namecard_new
 * holds the cards, split by namecard_is_self into the holder's own cards and the others.
 * namecard_send_record holds the same card columns plus a send phone and a remark. Write methods
 * build their SQL text with getSqlFor methods, putting every value between quotes as a string
 * literal, and pass it to execSQL. Read methods pass a RowMapper that copies each cursor column
 * into a bean field, parsing the two boolean flags back from the text written on insert.
 */
package com.talrivex.dongben.db.manager;

import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.entity.NameCard.NameCardItem;
import com.talrivex.dongben.entity.NameCard.SendCardRecordItem;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.List;

public class NameCardManager {

	/**
	 * The first getInstance call sets this field. Later calls return the same manager and do not
	 * use their context.
	 */
	private static NameCardManager namecardManager = null;
	/**
	 * All SQL in this class runs through this helper, which the constructor takes from
	 * SqliteTools.getInstance.
	 */
	private SqliteTools tools = null;

	public NameCardManager(Context context) {
		tools = SqliteTools.getInstance(context);
	}

	public static NameCardManager getInstance(Context context) {
		if (namecardManager == null) {
			namecardManager = new NameCardManager(context);
		}
		return namecardManager;
	}

	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays one SQL literal, e.g. Ann's becomes Ann''s.
		// A null value is written as the text "null" by String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	public String getSqlForSelectCard(String id) {
		// Only builds the text. Running it is left to the caller.
		String sql = "select * from namecard_new where namecard_id = '" + escapeSql(id) + "'";
		return sql;
	}

	public String getSqlForDeleteCard(String id) {
		String sql = "delete from namecard_new where namecard_id = '" + escapeSql(id) + "'";
		return sql;
	}

	public String getSqlForInsertCard(NameCardItem bean) {
		// Six free-text fields go through StringUtil.formatSqlInfo, while the other string fields
		// go through escapeSql. A new text field needs one of the two before it is placed between
		// quotes.
		String name = StringUtil.formatSqlInfo(bean.name);
		String comp = StringUtil.formatSqlInfo(bean.comp);
		String dept = StringUtil.formatSqlInfo(bean.dept);
		String title = StringUtil.formatSqlInfo(bean.title);
		String img_addr = StringUtil.formatSqlInfo(bean.img_addr);
		String addr = StringUtil.formatSqlInfo(bean.addr);

		// Values follow the column list position by position: img_url goes to namecard_bg_img_url
		// and img_addr goes to namecard_position. The two booleans are appended as Java prints
		// them, true or false, and the selects later compare against that text.
		String sql = "insert into namecard_new (namecard_id, namecard_name,namecard_mobile,namecard_tel, namecard_email, namecard_comp, namecard_dept, namecard_title, "
				+ "namecard_addr, namecard_bg_img_url, namecard_position, namecard_addtime, namecard_fax, namecard_web, namecard_im, "
				+ "namecard_post, namecard_template_id, namecard_template_imgurl, namecard_is_self, namecard_exchange_relation )  values ( '" + escapeSql(bean.id)
				+ "' , '" + name + "' ," + " '" + escapeSql(bean.mobile) + "' , '" + escapeSql(bean.tel) + "' ," + " '" + escapeSql(bean.email) + "' , '" + comp + "' , '" + dept
				+ "' , '" + title + "' , '" + addr + "' , '" + escapeSql(bean.img_url) + "' , '" + img_addr + "' , '" + escapeSql(bean.add_time) + "' , '" + escapeSql(bean.fax)
				+ "' , '" + escapeSql(bean.web) + "' , '" + escapeSql(bean.im) + "' , '" + escapeSql(bean.post) + "' , '" + escapeSql(bean.template_id) + "' , '" + escapeSql(bean.template_img_url)
				+ "' , '" + bean.is_mine + "' , '" + bean.isExchangeRelation + "'  )";
		return sql;
	}

	public void insertData(NameCardItem bean) {
		String sql = getSqlForInsertCard(bean);
		// No existing row with the same id is looked up first. Whatever the table does with a
		// repeated id decides the outcome.
		tools.execSQL(sql);
	}

	public String getSqlForUpdateCard(NameCardItem bean) {
		String name = StringUtil.formatSqlInfo(bean.name);
		String comp = StringUtil.formatSqlInfo(bean.comp);
		String dept = StringUtil.formatSqlInfo(bean.dept);
		String title = StringUtil.formatSqlInfo(bean.title);
		String img_addr = StringUtil.formatSqlInfo(bean.img_addr);
		String addr = StringUtil.formatSqlInfo(bean.addr);
		// Every column except namecard_id is overwritten from the bean, so the bean must carry all
		// fields and not only the changed ones. The row is chosen by namecard_id alone.
		String sql = "update namecard_new set namecard_name = '" + name + "' , namecard_mobile = '" + escapeSql(bean.mobile) + "' , namecard_tel = '"
				+ escapeSql(bean.tel) + "' , namecard_email = '" + escapeSql(bean.email) + "' , namecard_comp = '" + comp + "' , namecard_dept = '" + dept
				+ "' , namecard_title = '" + title + "' , namecard_addr = '" + addr + "' , namecard_bg_img_url = '" + escapeSql(bean.img_url)
				+ "' , namecard_position = '" + img_addr + "' , namecard_addtime = '" + escapeSql(bean.add_time) + "' , namecard_fax = '" + escapeSql(bean.fax)
				+ "' , namecard_web = '" + escapeSql(bean.web) + "' , namecard_im = '" + escapeSql(bean.im) + "' , namecard_post = '" + escapeSql(bean.post) + "' , namecard_template_id = '"
				+ escapeSql(bean.template_id) + "' , namecard_template_imgurl = '" + escapeSql(bean.template_img_url) + "' , namecard_is_self = '" + bean.is_mine + "' , namecard_exchange_relation = '"
				+ bean.isExchangeRelation + "' where namecard_id= '" + escapeSql(bean.id) + "'";
		return sql;
	}

	public void updateData(NameCardItem bean) {
		String sql = getSqlForUpdateCard(bean);
		// When no card has bean.id, the where clause matches nothing and no row changes.
		tools.execSQL(sql);
	}

	public List<NameCardItem> getNotStarNameCard() {
		// Own cards are left out by comparing namecard_is_self with lowercase 'true', the form the
		// insert writes for a true flag. Rows come newest namecard_addtime first, ties ordered by
		// namecard_position, both compared as stored text.
		List<NameCardItem> list = tools.queryForList(new RowMapper<NameCardItem>() {

			@Override
			public NameCardItem mapRow(Cursor cursor, int rowNum) {
				NameCardItem bean = new NameCardItem();
				// Each field is read by column name, so these names must match the ones in the
				// insert and update text.
				bean.id = cursor.getString(cursor.getColumnIndex("namecard_id"));
				bean.name = cursor.getString(cursor.getColumnIndex("namecard_name"));
				bean.mobile = cursor.getString(cursor.getColumnIndex("namecard_mobile"));
				bean.tel = cursor.getString(cursor.getColumnIndex("namecard_tel"));
				bean.email = cursor.getString(cursor.getColumnIndex("namecard_email"));
				bean.comp = cursor.getString(cursor.getColumnIndex("namecard_comp"));
				bean.dept = cursor.getString(cursor.getColumnIndex("namecard_dept"));
				bean.title = cursor.getString(cursor.getColumnIndex("namecard_title"));
				bean.addr = cursor.getString(cursor.getColumnIndex("namecard_addr"));
				bean.img_url = cursor.getString(cursor.getColumnIndex("namecard_bg_img_url"));
				bean.img_addr = cursor.getString(cursor.getColumnIndex("namecard_position"));
				bean.add_time = cursor.getString(cursor.getColumnIndex("namecard_addtime"));
				bean.fax = cursor.getString(cursor.getColumnIndex("namecard_fax"));
				bean.web = cursor.getString(cursor.getColumnIndex("namecard_web"));
				bean.im = cursor.getString(cursor.getColumnIndex("namecard_im"));
				bean.post = cursor.getString(cursor.getColumnIndex("namecard_post"));
				bean.template_id = cursor.getString(cursor.getColumnIndex("namecard_template_id"));
				bean.template_img_url = cursor.getString(cursor.getColumnIndex("namecard_template_imgurl"));
				// equalsIgnoreCase turns the stored text back into a boolean. Only true in any
				// letter case gives true; any other text reads as false.
				bean.is_mine = cursor.getString(cursor.getColumnIndex("namecard_is_self")).equalsIgnoreCase("True");
				bean.isExchangeRelation = cursor.getString(cursor.getColumnIndex("namecard_exchange_relation")).equalsIgnoreCase("True");
				return bean;

			}
		}, "select * from  namecard_new where namecard_is_self!= 'true'  order by namecard_addtime desc ,namecard_position", null);
		return list;
	}

	public List<NameCardItem> getStarNameCard() {
		// Uses the same mapping as getNotStarNameCard but keeps only rows whose namecard_is_self
		// is 'true', in the same order.
		List<NameCardItem> list = tools.queryForList(new RowMapper<NameCardItem>() {

			@Override
			public NameCardItem mapRow(Cursor cursor, int rowNum) {
				NameCardItem bean = new NameCardItem();
				bean.id = cursor.getString(cursor.getColumnIndex("namecard_id"));
				bean.name = cursor.getString(cursor.getColumnIndex("namecard_name"));
				bean.mobile = cursor.getString(cursor.getColumnIndex("namecard_mobile"));
				bean.tel = cursor.getString(cursor.getColumnIndex("namecard_tel"));
				bean.email = cursor.getString(cursor.getColumnIndex("namecard_email"));
				bean.comp = cursor.getString(cursor.getColumnIndex("namecard_comp"));
				bean.dept = cursor.getString(cursor.getColumnIndex("namecard_dept"));
				bean.title = cursor.getString(cursor.getColumnIndex("namecard_title"));
				bean.addr = cursor.getString(cursor.getColumnIndex("namecard_addr"));
				bean.img_url = cursor.getString(cursor.getColumnIndex("namecard_bg_img_url"));
				bean.img_addr = cursor.getString(cursor.getColumnIndex("namecard_position"));
				bean.add_time = cursor.getString(cursor.getColumnIndex("namecard_addtime"));
				bean.fax = cursor.getString(cursor.getColumnIndex("namecard_fax"));
				bean.web = cursor.getString(cursor.getColumnIndex("namecard_web"));
				bean.im = cursor.getString(cursor.getColumnIndex("namecard_im"));
				bean.post = cursor.getString(cursor.getColumnIndex("namecard_post"));
				bean.template_id = cursor.getString(cursor.getColumnIndex("namecard_template_id"));
				bean.template_img_url = cursor.getString(cursor.getColumnIndex("namecard_template_imgurl"));
				bean.is_mine = cursor.getString(cursor.getColumnIndex("namecard_is_self")).equalsIgnoreCase("True");
				bean.isExchangeRelation = cursor.getString(cursor.getColumnIndex("namecard_exchange_relation")).equalsIgnoreCase("True");
				return bean;

			}
		}, "select * from  namecard_new where namecard_is_self= 'true'  order by namecard_addtime desc ,namecard_position", null);
		return list;
	}

	/**
	 * Every card of the holder: mine first, then the others.
	 */
	public List<NameCardItem> getAllNameCard() {
		// The own-card list is the one returned, with the other cards appended after it. Each half
		// therefore keeps its own sort order.
		List<NameCardItem> list = getStarNameCard();
		list.addAll(getNotStarNameCard());
		return list;
	}

	public void cleanCard() {
		// Removes every row of namecard_new, own cards included. namecard_send_record is not
		// touched.
		String sql = "delete from namecard_new";
		tools.execSQL(sql);
	}

	public void cleanCard(String cardId) {
		// Runs the same delete text that getSqlForDeleteCard builds, removing every row with this
		// id.
		String sql = "delete from namecard_new where namecard_id = '" + escapeSql(cardId) + "'";
		tools.execSQL(sql);
	}

	public int getStarCardListCount() {
		// Stays 0 when queryForObject returns null, so unboxing on return always has a value.
		Integer count = 0;
		String sql = "select count(*) from namecard_new where namecard_is_self= 'true' ";

		Integer temp = tools.queryForObject(new RowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor cursor, int rowNum) {
				// The column is found by the name SQLite gives the expression, count(*), because
				// the select uses no alias.
				int tempInteger = cursor.getInt(cursor.getColumnIndex("count(*)"));
				return tempInteger;
			}
		}, sql, null);
		if (temp != null) {
			count = temp;
		}
		return count;
	}

	public void updateBackImg(String bgImgurl, String id) {
		// Changes only the background image url of the card with this id. Every other column keeps
		// its value.
		String sql = "update namecard_new set  namecard_bg_img_url = '" + escapeSql(bgImgurl) + "'  where   namecard_id= '"
				+ escapeSql(id) + "'";
		tools.execSQL(sql);
	}
	
	
	
	//名片发送记录相关SQL语句
	public String getSqlForDeleteCardRecord(String id) {
		// Only builds the text. Run, it would remove every send record row with this card id.
		String sql = "delete from namecard_send_record where namecard_id = '" + escapeSql(id) + "'";
		return sql;
	}
	
	public List<SendCardRecordItem> getSendCardRecord(int pageNum,int pageSize) {
		// pageNum counts from 1: pageNum 3 with pageSize 10 gives limit 10 offset 20, so rows 21
		// to 30 are returned. Only records whose namecard_is_self is 'true' are paged, newest
		// namecard_addtime first, then namecard_position.
		List<SendCardRecordItem> list = tools.queryForList(new RowMapper<SendCardRecordItem>() {

			@Override
			public SendCardRecordItem mapRow(Cursor cursor, int rowNum) {
				SendCardRecordItem bean = new SendCardRecordItem();
				bean.id = cursor.getString(cursor.getColumnIndex("namecard_id"));
				bean.name = cursor.getString(cursor.getColumnIndex("namecard_name"));
				bean.mobile = cursor.getString(cursor.getColumnIndex("namecard_mobile"));
				bean.tel = cursor.getString(cursor.getColumnIndex("namecard_tel"));
				bean.email = cursor.getString(cursor.getColumnIndex("namecard_email"));
				bean.comp = cursor.getString(cursor.getColumnIndex("namecard_comp"));
				bean.dept = cursor.getString(cursor.getColumnIndex("namecard_dept"));
				bean.title = cursor.getString(cursor.getColumnIndex("namecard_title"));
				bean.addr = cursor.getString(cursor.getColumnIndex("namecard_addr"));
				bean.img_url = cursor.getString(cursor.getColumnIndex("namecard_bg_img_url"));
				bean.img_addr = cursor.getString(cursor.getColumnIndex("namecard_position"));
				bean.add_time = cursor.getString(cursor.getColumnIndex("namecard_addtime"));
				bean.fax = cursor.getString(cursor.getColumnIndex("namecard_fax"));
				bean.web = cursor.getString(cursor.getColumnIndex("namecard_web"));
				bean.im = cursor.getString(cursor.getColumnIndex("namecard_im"));
				bean.post = cursor.getString(cursor.getColumnIndex("namecard_post"));
				bean.template_id = cursor.getString(cursor.getColumnIndex("namecard_template_id"));
				bean.template_img_url = cursor.getString(cursor.getColumnIndex("namecard_template_imgurl"));
				bean.is_mine = cursor.getString(cursor.getColumnIndex("namecard_is_self")).equalsIgnoreCase("True");
				bean.isExchangeRelation = cursor.getString(cursor.getColumnIndex("namecard_exchange_relation")).equalsIgnoreCase("True");
				// Besides the card columns, the two columns that exist only in
				// namecard_send_record are copied into sendPhone and sendRemark.
				bean.sendPhone = cursor.getString(cursor.getColumnIndex("namecard_send_record_phone"));
				bean.sendRemark = cursor.getString(cursor.getColumnIndex("namecard_send_record_remark"));
				return bean;

			}
		}, "select * from  namecard_send_record where namecard_is_self= 'true'  order by namecard_addtime desc ,namecard_position limit "+pageSize+" offset "+ ((pageNum-1)*pageSize), null);
		return list;
	}

	public void deleteRecord(String id) {
		// Runs the same delete text that getSqlForDeleteCardRecord returns.
		String sql = "delete from namecard_send_record where namecard_id = '" + escapeSql(id) + "'";
		tools.execSQL(sql);
		
	}

	public void updateRecordRemark(String id,String remark) {
		// Changes only the remark, in every record row carrying this card id.
		String sql = "update namecard_send_record set  namecard_send_record_remark = '" + escapeSql(remark) + "'  where   namecard_id= '"
				+ escapeSql(id) + "'";
		tools.execSQL(sql);
	}
	
	public String getSqlForSelectCardRecord(String id) {
		String sql = "select * from namecard_send_record where namecard_id = '" + escapeSql(id) + "'";
		return sql;
	}
	
	public String getSqlForInsertCardRecord(SendCardRecordItem bean) {
		// As for cards, the six free-text fields plus the send phone and remark go through
		// StringUtil.formatSqlInfo, and the other strings go through escapeSql.
		String name = StringUtil.formatSqlInfo(bean.name);
		String comp = StringUtil.formatSqlInfo(bean.comp);
		String dept = StringUtil.formatSqlInfo(bean.dept);
		String title = StringUtil.formatSqlInfo(bean.title);
		String img_addr = StringUtil.formatSqlInfo(bean.img_addr);
		String addr = StringUtil.formatSqlInfo(bean.addr);
		String phone = StringUtil.formatSqlInfo(bean.sendPhone);
		String remark = StringUtil.formatSqlInfo(bean.sendRemark);

		// The column list puts namecard_send_record_phone and namecard_send_record_remark before
		// namecard_exchange_relation, and the values follow that order. A column added to one list
		// needs the same place in the other.
		String sql = "insert into namecard_send_record (namecard_id, namecard_name,namecard_mobile,namecard_tel, namecard_email, namecard_comp, namecard_dept, namecard_title, "
				+ "namecard_addr, namecard_bg_img_url, namecard_position, namecard_addtime, namecard_fax, namecard_web, namecard_im, "
				+ "namecard_post, namecard_template_id, namecard_template_imgurl, namecard_is_self, namecard_send_record_phone, namecard_send_record_remark, namecard_exchange_relation )  values ( '" + escapeSql(bean.id)
				+ "' , '" + name + "' ," + " '" + escapeSql(bean.mobile) + "' , '" + escapeSql(bean.tel) + "' ," + " '" + escapeSql(bean.email) + "' , '" + comp + "' , '" + dept
				+ "' , '" + title + "' , '" + addr + "' , '" + escapeSql(bean.img_url) + "' , '" + img_addr + "' , '" + escapeSql(bean.add_time) + "' , '" + escapeSql(bean.fax)
				+ "' , '" + escapeSql(bean.web) + "' , '" + escapeSql(bean.im) + "' , '" + escapeSql(bean.post) + "' , '" + escapeSql(bean.template_id) + "' , '" + escapeSql(bean.template_img_url)
				+ "' , '" + bean.is_mine + "' , '" +phone + "' , '" + remark+ "' , '" + bean.isExchangeRelation + "'  )";
		return sql;
	}

	public void insertRecordData(SendCardRecordItem bean) {
		String sql = getSqlForInsertCardRecord(bean);
		tools.execSQL(sql);
		
	}
	public String getSqlForUpdateCardRecord(SendCardRecordItem bean) {
		String name = StringUtil.formatSqlInfo(bean.name);
		String comp = StringUtil.formatSqlInfo(bean.comp);
		String dept = StringUtil.formatSqlInfo(bean.dept);
		String title = StringUtil.formatSqlInfo(bean.title);
		String img_addr = StringUtil.formatSqlInfo(bean.img_addr);
		String addr = StringUtil.formatSqlInfo(bean.addr);
		String phone = StringUtil.formatSqlInfo(bean.sendPhone);
		String remark = StringUtil.formatSqlInfo(bean.sendRemark);
		// Like getSqlForUpdateCard, this rewrites every column from the bean for all rows with
		// this id, including the send phone and remark.
		String sql = "update namecard_send_record set namecard_name = '" + name + "' , namecard_mobile = '" + escapeSql(bean.mobile) + "' , namecard_tel = '"
				+ escapeSql(bean.tel) + "' , namecard_email = '" + escapeSql(bean.email) + "' , namecard_comp = '" + comp + "' , namecard_dept = '" + dept
				+ "' , namecard_title = '" + title + "' , namecard_addr = '" + addr + "' , namecard_bg_img_url = '" + escapeSql(bean.img_url)
				+ "' , namecard_position = '" + img_addr + "' , namecard_addtime = '" + escapeSql(bean.add_time) + "' , namecard_fax = '" + escapeSql(bean.fax)
				+ "' , namecard_web = '" + escapeSql(bean.web) + "' , namecard_im = '" + escapeSql(bean.im) + "' , namecard_post = '" + escapeSql(bean.post) + "' , namecard_template_id = '"
				+ escapeSql(bean.template_id) + "' , namecard_template_imgurl = '" + escapeSql(bean.template_img_url) + "' , namecard_is_self = '" + bean.is_mine + "' , namecard_send_record_phone = '"
				+ phone + "' , namecard_send_record_remark = '" + remark + "' , namecard_exchange_relation = '"
				+ bean.isExchangeRelation + "' where namecard_id= '" + escapeSql(bean.id) + "'";
		return sql;
	}
	public void updateRecordData(SendCardRecordItem bean) {
		String sql = getSqlForUpdateCardRecord(bean);
		tools.execSQL(sql);
	}
	public int getSendRecordListCount() {
		Integer count = 0;
		// Counts all rows of namecard_send_record, whatever their namecard_is_self value. The
		// result is 0 when queryForObject returns null.
		String sql = "select count(*) from namecard_send_record";

		Integer temp = tools.queryForObject(new RowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor cursor, int rowNum) {
				int tempInteger = cursor.getInt(cursor.getColumnIndex("count(*)"));
				return tempInteger;
			}
		}, sql, null);
		if (temp != null) {
			count = temp;
		}
		return count;
	}
}

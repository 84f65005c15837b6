/*
 * Builds SQL text for three tables, dongben_wages_record, dongben_gongjijin_account and
 * dongben_gongjijin_record, and runs some of it through one shared SqliteTools instance. The
 * getSqlFor* methods only return strings for the caller to execute. The other public methods run
 * queries themselves through queryForList, queryForObject or execSQL, and anonymous RowMapper
 * instances turn cursor rows into WagesDetail, GongJiJinDetail or String arrays. Every value
 * placed in SQL passes through escapeSql first. Gongjijin account and record details are stored as
 * JSON text in a single column, keyed by the static key arrays, so writers and readers must use
 * the same array positions.
 */
package com.talrivex.dongben.db.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.entity.GongJiJinDetail;
import com.talrivex.dongben.entity.WagesDetail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAmountDbManager 
{
	/**
	 * Lazily created shared instance; only the Context from the first getInstance call is used to
	 * build it.
	 */
	private static UserAmountDbManager userAmountManager = null;

	/**
	 * Obtained once in the constructor; every query and statement this class runs goes through it.
	 */
	private SqliteTools tools = null;
	/**
	 * Key order matters: getGongjijinAccount returns the four values in exactly this order as a
	 * String[4].
	 */
	private static String[] GONGJIJIN_ACCOUNT_JSON_KEY = { "name", "company",
			"state", "total_balance" };
	/**
	 * Written under the "city" key of each record JSON; the readers fill detail fields only when
	 * the stored city equals this text.
	 */
	private static String LUO_YANG = "luo_yang";
	/**
	 * Index 0 holds the city marker, and indexes 1 to 5 map to the date, type, in, out and balance
	 * fields of GongJiJinDetail.
	 */
	private static String[] LUO_YANG_GONGJIJIN_JSON_KEY = { "city",
			"jijin_date", "type", "in_money", "out_money", "balance" };

	public UserAmountDbManager(Context context) {

		tools = SqliteTools.getInstance(context);
	}

	/**
	 * Returns the cached instance, so the context argument is ignored once the instance exists.
	 */
	public static UserAmountDbManager getInstance(Context context) {
		if (userAmountManager == null) {
			userAmountManager = new UserAmountDbManager(context);
		}
		return userAmountManager;
	}

	/**
	 * String.valueOf turns null into the text "null", then each single quote is doubled so the
	 * text can sit inside a '...' literal, e.g. O'Neil becomes O''Neil; callers add the
	 * surrounding quotes.
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Every column is written as a quoted string literal, so a null getter value is stored as the
	 * text "null".
	 */
	public String getSqlForInsertWages(WagesDetail wagesItem) {
		String sql = " insert  into dongben_wages_record(wages_id,wages_date,wages_send_date,wages_actual_value,wages_json_in_out,wages_is_checked,wages_seal_img_url,book_id) "
				+ "values ( '"
				+ escapeSql(wagesItem.getId())
				+ "', '"
				+ escapeSql(wagesItem.getWagesDate())
				+ "', '"
				+ escapeSql(wagesItem.getSendDate())
				+ "', '"
				+ escapeSql(wagesItem.getActualValue())
				+ "', '"
				+ escapeSql(wagesItem.getJsonWagesInOut())
				+ "', '"
				+ escapeSql(wagesItem.getState())
				+ "', '"
				+ escapeSql(wagesItem.getImgUrlSeal())
				+ "', '"    
				+ escapeSql(wagesItem.getBookId()) + "' )";
		return sql;
	}

	/**
	 * Rewrites every column except wages_id and matches on wages_id alone, so this update can also
	 * change book_id.
	 */
	public String getSqlForUpdateWages(WagesDetail wagesItem) {
		String sql = " update dongben_wages_record set wages_date='"
				+ escapeSql(wagesItem.getWagesDate()) + "' , wages_send_date='"
				+ escapeSql(wagesItem.getSendDate()) + "' , wages_actual_value='"
				+ escapeSql(wagesItem.getActualValue()) + "' , wages_json_in_out='"
				+ escapeSql(wagesItem.getJsonWagesInOut()) + "' , wages_is_checked='"
				+ escapeSql(wagesItem.getState()) + "' , wages_seal_img_url='"
				+ escapeSql(wagesItem.getImgUrlSeal()) + "' , book_id='"
				+ escapeSql(wagesItem.getBookId()) + "' " + "where wages_id='"
				+ escapeSql(wagesItem.getId()) + "'";

		return sql;
	}

	public String getSqlForSelectWages(String bookId, String id) {
		String sql = "select * from dongben_wages_record where wages_id = '"
				+ escapeSql(id) + "' and book_id = '" + escapeSql(bookId) + "'";
		return sql;

	}

	/**
	 * Matches wages_date with LIKE '%year%', so year "2015" matches "2015-03" and any date
	 * containing that text. Rows are ordered by wages_date as text. Only id, both dates, actual
	 * value and book id are mapped; the JSON breakdown, state and seal URL stay unset.
	 */
	public List<WagesDetail> getWagesAmountByYear(String bookId, String year) {

		 
		List<WagesDetail> list = tools.queryForList(
				new RowMapper<WagesDetail>() {

					@Override
					public WagesDetail mapRow(Cursor cursor, int index) {
						WagesDetail item = new WagesDetail();
						item.setId(cursor.getString(cursor
								.getColumnIndex("wages_id")));
						item.setWagesDate(cursor.getString(cursor
								.getColumnIndex("wages_date")));
						item.setSendDate(cursor.getString(cursor
								.getColumnIndex("wages_send_date")));
						item.setActualValue(cursor.getString(cursor
								.getColumnIndex("wages_actual_value")));
						item.setBookId(cursor.getString(cursor
								.getColumnIndex("book_id")));
						return item;
					}
				},
				"select * from  dongben_wages_record where (book_id = '"
						+ escapeSql(bookId) + "' and wages_date like '%" + escapeSql(year)
						+ "%') order by wages_date", null);

		return list;
	}

	/**
	 * Picks the row whose wages_send_date equals the text maximum, limited to the book or across
	 * all books.
	 */
	public WagesDetail getLastWagesAmount(String bookId) {
		String sql = "";
		// An empty or null bookId drops the book filter from both the subquery and the outer
		// query, so the latest row of any book is returned.
		if (!TextUtils.isEmpty(bookId)) {
			String str = "select max(wages_send_date) from dongben_wages_record where book_id = '"
					+ escapeSql(bookId) + "'";

			sql = "select * from  dongben_wages_record where book_id = '"
					+ escapeSql(bookId) + "' and wages_send_date= (" + str + ")";
		} else {
			String str = "select max(wages_send_date) from dongben_wages_record";
			sql = "select * from  dongben_wages_record" + " where wages_send_date= ("
					+ str + ")";
		}
		// Maps the same partial column set as getWagesAmountByYear.
		WagesDetail item = tools.queryForObject(new RowMapper<WagesDetail>() {

			@Override
			public WagesDetail mapRow(Cursor cursor, int index) {
				WagesDetail item = new WagesDetail();
				item.setId(cursor.getString(cursor.getColumnIndex("wages_id")));
				item.setWagesDate(cursor.getString(cursor
						.getColumnIndex("wages_date")));
				item.setSendDate(cursor.getString(cursor
						.getColumnIndex("wages_send_date")));
				item.setActualValue(cursor.getString(cursor
						.getColumnIndex("wages_actual_value")));
				item.setBookId(cursor.getString(cursor
						.getColumnIndex("book_id")));
				return item;
			}
		},sql, null);

		return item;
	}

	/**
	 * Exact match on wages_date within the book, mapping every column, including the JSON
	 * breakdown, check state and seal URL.
	 */
	public WagesDetail getWagesDeatil(String bookId, String wagesDate) {
		WagesDetail item = tools
				.queryForObject(new RowMapper<WagesDetail>() {

					@Override
					public WagesDetail mapRow(Cursor cursor, int index) {
						WagesDetail item = new WagesDetail();
						item.setId(cursor.getString(cursor
								.getColumnIndex("wages_id")));
						item.setWagesDate(cursor.getString(cursor
								.getColumnIndex("wages_date")));
						item.setSendDate(cursor.getString(cursor
								.getColumnIndex("wages_send_date")));
						item.setActualValue(cursor.getString(cursor
								.getColumnIndex("wages_actual_value")));
						item.setImgUrlSeal(cursor.getString(cursor
								.getColumnIndex("wages_seal_img_url")));
						item.setBookId(cursor.getString(cursor
								.getColumnIndex("book_id")));
						item.setJsonWagesInOut(cursor.getString(cursor
								.getColumnIndex("wages_json_in_out")));
						item.setState(cursor.getString(cursor
								.getColumnIndex("wages_is_checked")));
						return item;
					}
				},
						"select * from  dongben_wages_record where book_id = '"
								+ escapeSql(bookId) + "' and wages_date= '" + escapeSql(wagesDate)
								+ "'", null);

		return item;
	}

	/**
	 * Same full mapping as getWagesDeatil, but the row is found by wages_id within the book.
	 */
	public WagesDetail getWagesDeatilById(String bookId, String wagesId) {
		WagesDetail item = tools
				.queryForObject(new RowMapper<WagesDetail>() {

					@Override
					public WagesDetail mapRow(Cursor cursor, int index) {
						WagesDetail item = new WagesDetail();
						item.setId(cursor.getString(cursor
								.getColumnIndex("wages_id")));
						item.setWagesDate(cursor.getString(cursor
								.getColumnIndex("wages_date")));
						item.setSendDate(cursor.getString(cursor
								.getColumnIndex("wages_send_date")));
						item.setActualValue(cursor.getString(cursor
								.getColumnIndex("wages_actual_value")));
						item.setImgUrlSeal(cursor.getString(cursor
								.getColumnIndex("wages_seal_img_url")));
						item.setBookId(cursor.getString(cursor
								.getColumnIndex("book_id")));
						item.setJsonWagesInOut(cursor.getString(cursor
								.getColumnIndex("wages_json_in_out")));
						item.setState(cursor.getString(cursor
								.getColumnIndex("wages_is_checked")));
						return item;
					}
				},
						"select * from  dongben_wages_record where book_id = '"
								+ escapeSql(bookId) + "' and wages_id= '" + escapeSql(wagesId)
								+ "'", null);

		return item;
	}
	
	/**
	 * Runs at once and sets the text '1' in the column that getState and setState read and write.
	 */
	public void checkWageInfo(String bookId,String wagesId){
		String sql = "update dongben_wages_record set wages_is_checked = '1' where book_id = '" +
		escapeSql(bookId)+"' and wages_id= '"
		+ escapeSql(wagesId) + "'";
		tools.execSQL(sql);
	}

	/**
	 * Packs the four account values into JSON and pairs it with idCard in an insert. With
	 * org.json, putting a null value removes the key, so getGongjijinAccount later throws
	 * JSONException at that key.
	 */
	public String getSqlForInsertGongjijinAccount(String name, String company,
			String state, String balance, String idCard) {
		JSONObject obj = new JSONObject();
		// Failures are swallowed, so obj keeps whatever keys were put before the failure and the
		// SQL is still built.
		try {
			obj.put(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[0], name);
			obj.put(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[1], company);
			obj.put(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[2], state);
			obj.put(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[3], balance);
		} catch (Exception e) {
		}

		String sql = " insert  into dongben_gongjijin_account(gongjijin_account_json,gongjijin_account_idcard) "
				+ "values ( '"
				+ escapeSql(obj.toString())
				+ "', '"
				+ escapeSql(idCard)
				+ "' )";
		return sql;
	}

	/**
	 * Replaces the whole JSON for rows matching idCard; there is no partial update of single
	 * fields.
	 */
	public String getSqlForUpdateGongjijinAccount(String name, String company,
			String state, String balance, String idCard) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[0], name);
			obj.put(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[1], company);
			obj.put(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[2], state);
			obj.put(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[3], balance);
		} catch (Exception e) {
		}

		String sql = " update dongben_gongjijin_account set gongjijin_account_json='"
				+ escapeSql(obj.toString())
				+ "' where gongjijin_account_idcard='"
				+ escapeSql(idCard)
				+ "'";
		return sql;
	}

	/**
	 * Executes immediately; if no row has this idCard nothing changes and nothing is inserted.
	 */
	public void updateGongjijinAccount(String name, String company,
			String state, String balance, String idCard) {
		String sql = getSqlForUpdateGongjijinAccount(name, company, state,
				balance, idCard);
		tools.execSQL(sql);
	}

	public String getSqlForSelectGongjijinAccount(String idCard) {
		String sql = "select * from dongben_gongjijin_account where gongjijin_account_idcard = '"
				+ escapeSql(idCard) + "'";
		return sql;
	}

	/**
	 * Empty or null JSON gives four nulls. getString throws on the first missing key, so that
	 * position and all later ones stay null, e.g. a missing "state" leaves item[2] and item[3]
	 * null.
	 */
	public String[] getGongjijinAccount(String idCard) {
		String[] item = tools.queryForObject(
				new RowMapper<String[]>() {

					@Override
					public String[] mapRow(Cursor cursor, int index) {
						String[] item = new String[4];
						String json = cursor.getString(cursor
								.getColumnIndex("gongjijin_account_json"));
						if (!TextUtils.isEmpty(json)) {
							try {
								JSONObject obj = new JSONObject(json);
								item[0] = obj
										.getString(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[0]);
								item[1] = obj
										.getString(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[1]);
								item[2] = obj
										.getString(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[2]);
								item[3] = obj
										.getString(UserAmountDbManager.GONGJIJIN_ACCOUNT_JSON_KEY[3]);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						return item;
					}
				},
				"select * from  dongben_gongjijin_account where gongjijin_account_idcard = '"
						+ escapeSql(idCard) + "'", null);
		return item;
	}

	/**
	 * City is always LUO_YANG. The send date goes into its own column so the year and latest
	 * queries can filter on it without parsing JSON.
	 */
	public String getSqlForInsertGongjijin(GongJiJinDetail item, String idCard) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[0],
					UserAmountDbManager.LUO_YANG);
			obj.put(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[1],
					item.getGongJiJinDate());
			obj.put(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[2],
					item.getType());
			obj.put(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[3],
					item.getInMoney());
			obj.put(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[4],
					item.getOutMoney());
			obj.put(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[5],
					item.getBalance());
		} catch (Exception e) {
		}

		String sql = " insert  into dongben_gongjijin_record(gongjijin_record_json,gongjijin_send_date,gongjijin_account_idcard) "
				+ "values ( '"
				+ escapeSql(obj.toString())
				+ "', '"
				+ escapeSql(item.getSendDate())
				+ "', '"
				+ escapeSql(idCard) + "' )";
		return sql;
	}

	/**
	 * Builds a lookup by idCard and exact send date, then substring-matches the JSON against
	 * "key":value fragments. Example: balance "100" gives {"balance":"100"}, the braces are
	 * stripped to "balance":"100", and the clause becomes LIKE '%"balance":"100"%'. This matches
	 * only while JSONObject writes the same text that getSqlForInsertGongjijin stored.
	 */
	public String getSqlForSelectGongjijin(GongJiJinDetail item, String idCard) {
		String likeType = "";
		String likeBalance = "";
		try {
			JSONObject objType = new JSONObject();
			objType.put(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[2],
					item.getType());
			// A null type removes the key, so toString gives {} and the fragment becomes empty.
			// LIKE '%%' then matches any JSON; an exception has the same effect.
			likeType = objType.toString().replace("{", "").replace("}", "");

			JSONObject objBalance = new JSONObject();
			objBalance.put(
					UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[5],
					item.getBalance());
			likeBalance = objBalance.toString().replace("{", "")
					.replace("}", "");
		} catch (Exception e) {
		}
		String sql = "select * from dongben_gongjijin_record where gongjijin_account_idcard = '"
				+ escapeSql(idCard)
				+ "' and gongjijin_send_date='"
				+ escapeSql(item.getSendDate())
				+ "' and gongjijin_record_json like '%"
				+ escapeSql(likeBalance)
				+ "%'  and gongjijin_record_json like '%" + escapeSql(likeType) + "%' ";
		return sql;
	}

	/**
	 * 生成按年份查询公积金记录的SQL
	 */
	public String getSqlForSelectGongjijinByYear(String year, String idCard) {
		// Year is matched anywhere inside gongjijin_send_date as a substring.
		String sql = "select * from dongben_gongjijin_record where gongjijin_account_idcard = '"
				+ escapeSql(idCard)
				+ "' and gongjijin_send_date like '%"
				+ escapeSql(year)
				+ "%' ";
		return sql;
	}

	/**
	 * Rows are ordered by _id, not by date. The detail fields are filled only when the JSON city
	 * equals LUO_YANG; other rows carry only the send date.
	 */
	public List<GongJiJinDetail> getGongjijinByYear(String year, String idCard) {
		List<GongJiJinDetail> list = tools.queryForList(
				new RowMapper<GongJiJinDetail>() {
					@Override
					public GongJiJinDetail mapRow(Cursor cursor, int index) {
						GongJiJinDetail item = new GongJiJinDetail();
						String json = cursor.getString(cursor
								.getColumnIndex("gongjijin_record_json"));
						String sendDate = cursor.getString(cursor
								.getColumnIndex("gongjijin_send_date"));
						if (!TextUtils.isEmpty(json)) {
							try {
								JSONObject obj = new JSONObject(json);
								String city = obj
										.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[0]);
								// getString throws if "city" is missing, and the catch then leaves
								// this item with only its send date.
								if (city.equals(UserAmountDbManager.LUO_YANG)) {

									item.setGongJiJinDate(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[1]));
									item.setType(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[2]));
									item.setInMoney(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[3]));
									item.setOutMoney(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[4]));
									item.setBalance(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[5]));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Set after parsing, so rows with empty or unparsable JSON still carry
						// their send date.
						item.setSendDate(sendDate);
						return item;
					}
				},
				"select * from  dongben_gongjijin_record where (gongjijin_account_idcard = '"
						+ escapeSql(idCard)
						+ "' and gongjijin_send_date like '%"
						+ escapeSql(year)
						+ "%') order by _id", null);
		return list;
	}

	/**
	 * Nested subqueries: the innermost finds the latest send date (text max) for idCard, the
	 * middle takes the smallest _id among rows with that date, and the outer loads that one row.
	 * Rows tied on date resolve to the lowest _id. With no rows for idCard, max is NULL, the =
	 * comparison matches nothing, and the outer query finds no row.
	 */
	public GongJiJinDetail getLastGongjijinInfo(String idCard) {
		String strSql = "select max(gongjijin_send_date) from dongben_gongjijin_record where gongjijin_account_idcard = '"
				+ escapeSql(idCard) + "'";
		String str = "select min(_id) from dongben_gongjijin_record where gongjijin_account_idcard = '"
				+ escapeSql(idCard) + "' and gongjijin_send_date= (" + strSql + ")";

		GongJiJinDetail item = tools
				.queryForObject(new RowMapper<GongJiJinDetail>() {

					@Override
					public GongJiJinDetail mapRow(Cursor cursor, int index) {
						GongJiJinDetail item = new GongJiJinDetail();
						String json = cursor.getString(cursor
								.getColumnIndex("gongjijin_record_json"));
						String sendDate = cursor.getString(cursor
								.getColumnIndex("gongjijin_send_date"));
						if (!TextUtils.isEmpty(json)) {
							try {
								JSONObject obj = new JSONObject(json);
								String city = obj
										.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[0]);
								// Same city check and field mapping as getGongjijinByYear, so a
								// change to the JSON layout must be made in both mappers.
								if (city.equals(UserAmountDbManager.LUO_YANG)) {

									item.setGongJiJinDate(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[1]));
									item.setType(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[2]));
									item.setInMoney(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[3]));
									item.setOutMoney(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[4]));
									item.setBalance(obj
											.getString(UserAmountDbManager.LUO_YANG_GONGJIJIN_JSON_KEY[5]));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						item.setSendDate(sendDate);
						return item;
					}
				},
						"select * from  dongben_gongjijin_record where _id= ("
								+ str + ")", null);

		return item;
	}

}

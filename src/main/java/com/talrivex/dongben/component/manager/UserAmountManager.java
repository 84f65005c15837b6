/*
 * Fetches wage data from the server and, for wage bills, copies them into the local SQLite store.
 * The three methods that contact the server each post a token and a JSON string through
 * HttpUtils_2.connect to an endpoint under Constants.NEW_URL, then copy the response's success,
 * code and msg into a new Msg. A null or blank response leaves that Msg as created, and a parse
 * failure overwrites its message with a fixed error text. The wage-bill query also upserts each
 * returned bill inside a SqliteTools transaction before returning the book id and year.
 */
package com.talrivex.dongben.component.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.WagesDetail;
import com.talrivex.dongben.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAmountManager {
	
	//获取最新的工资信息
	public static Msg getLastWagesInfo(String token) {

		// The Msg starts empty and is only filled in if the server answers with a non-blank body.
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// json_str is sent empty here because the newest-wage endpoint needs only the token.
		params.put("json_str", "");

		String result = HttpUtils_2.connect(Constants.NEW_URL + "wages_get_newest", params);

		boolean isSuccess = false;
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);

				// Only a success value equal to "true", ignoring case, counts as success; any
				// other text, for example "1", gives false, and a missing key throws into the
				// catch below.
				isSuccess = rootObject.getString("success").equalsIgnoreCase("true") ? true : false;

				msg.setSuccess(isSuccess);

				if (rootObject.has("code"))
					msg.setStatusCode(rootObject.getString("code"));

				msg.setMsg(rootObject.getString("msg"));
				
				// optJSONObject gives null when "result" is absent, and that value is read only on
				// the success branch.
				JSONObject rootObjectResult = rootObject.optJSONObject("result");
				
				if (isSuccess) {

					// Every field is read with getString, so a missing key throws and lands in the
					// catch; no partial WagesDetail is stored in the Msg then.
					String wagesDate = rootObjectResult.getString("years");
					String actualValue = rootObjectResult.getString("amount");
					String bookId = rootObjectResult.getString("book_id");
					String sendDate = rootObjectResult.getString("payment_date");

					WagesDetail wd = new WagesDetail();
					wd.setActualValue(actualValue);
					wd.setWagesDate(wagesDate);
					wd.setSendDate(sendDate);
					wd.setBookId(bookId);

					msg.setData(wd);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// success and code keep whatever was set before the failure; only the message is
				// replaced.
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}
	
	//工资单核对
	public static Msg checkWages(String token,String bookId,String wagesId){
		
		Msg msg=new Msg();
		
		Map<String,String> params=new HashMap<String,String>();
		params.put("token", token);
		
		// The server identifies the bill to check by its book id and bill id together.
		JSONObject jsb=new JSONObject();
		try {
			jsb.put("book_id", bookId);
			jsb.put("id", wagesId);
		} catch (JSONException e) {
			
		}
		
		params.put("json_str",jsb.toString());
		
		String result=HttpUtils_2.connect(Constants.NEW_URL+"wages_check_wagesbill", params);
		
		if(result!=null && result.trim().length()!=0){
			
			try{
				JSONObject rootObject=new JSONObject(result);
				
				boolean isSuccess=rootObject.getString("success").equalsIgnoreCase("true")?true:false;
				
				msg.setSuccess(isSuccess);
				
				if(rootObject.has("code"))
					msg.setStatusCode(rootObject.getString("code"));
				
				msg.setMsg(rootObject.getString("msg"));
				
			}catch(Exception e){
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
			
		}
		
		return msg;
	}
	
	//公积金查询，返回空结果
	public static Msg dealChaYiDataOnGongjijin(String name,String idCard){
		
		Msg msg=new Msg();
		
		return msg;
		
	}
	
	//处理工资条的查询
	public static Msg dealChaYiDataOnWagesRecord(final Context context, String token, String bookid,
			final String year) {

		// A non-empty bookid requests that book's bills for the given year; otherwise the nearest
		// wage bills are requested with the token alone.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		String result;
		// These are final so the anonymous transaction listener below can capture them.
		final JSONArray rootArray;
		final String resultBookId;
		final String resultYear;
		
		if (!TextUtils.isEmpty(bookid)) {
			JSONObject jsb = new JSONObject();
			try {
				jsb.put("bookId", bookid);
				jsb.put("year", year);
			} catch (JSONException e) {
			}
			
			params.put("json_str", jsb.toString());

			result = HttpUtils_2.connect(Constants.NEW_URL + "get_user_wage_bills", params);
		} else {
			result = HttpUtils_2.connect(Constants.NEW_URL + "get_user_nearly_wage", params);
		}

		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true") ? true : false);
				
				if(rootObject.has("code"))
					msg.setStatusCode(rootObject.getString("code"));

				msg.setMsg(rootObject.getString("msg"));
				
	            // From here rootObject refers to the inner "result" object, not the whole
	            // response.
	            rootObject = rootObject.optJSONObject("result");
	            
				if (msg.isSuccess()) {

					String imgUrlSeal = "";
					
					// The seal image path is prefixed with Constants.NEW_IMG_URL only when it is
					// non-empty, so an empty path stays "" rather than becoming the bare prefix.
					if (!TextUtils.isEmpty(rootObject.getString("sealImg"))) {
						imgUrlSeal = Constants.NEW_IMG_URL + rootObject.getString("sealImg");
					}
					
					resultBookId = rootObject.getString("bookId");
					resultYear = rootObject.getString("year");
					// imgUrlSeal is reassigned above, so a final copy is needed for the listener
					// to capture.
					final String reallySeal=imgUrlSeal;
					rootArray = rootObject.getJSONArray("bills");

					// The database is touched only when at least one bill came back; either way
					// the book id and year are still returned.
					if (rootArray != null && rootArray.length() > 0) {

						final UserAmountDbManager dbManager = UserAmountDbManager.getInstance(context);
						
						SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {
							
							@Override
							public Object execSQL(SQLiteDatabase data) {
								String sql;
								try {
									JSONObject rootObject;
									WagesDetail wd;
									for (int i = 0; i < rootArray.length(); i++) {
										rootObject = rootArray.getJSONObject(i);

										wd = new WagesDetail();
										wd.setId(rootObject.getString("wageId"));
										wd.setWagesDate(rootObject.getString("monthly"));
										wd.setSendDate(rootObject.getString("paymentDate"));
										wd.setActualValue(rootObject.getString("amount"));
										boolean isChecked=rootObject.getBoolean("isChecked");
										// The boolean isChecked is stored as the text "1" or "0".
										wd.setState(isChecked?"1":"0");
										wd.setBookId(resultBookId);
										wd.setJsonWagesInOut(rootObject.getString("bill"));
										wd.setImgUrlSeal(reallySeal);

										Cursor cursor = null;
										boolean isExit = false;
										try {
											
											// Bills are keyed by book id and wage id: the query's
											// first column is read as a count, and a count above
											// zero means the row is updated instead of inserted. A
											// failed query is logged and leaves isExit false, so
											// that bill is inserted.
											sql = dbManager.getSqlForSelectWages(resultBookId, wd.getId());
											cursor = data.rawQuery(sql, null);
											if (cursor.moveToFirst()) {

												if (cursor.getInt(0) > 0)
													isExit = true;
												else
													isExit = false;
											} else {
												isExit = false;
											}

										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											if (cursor != null)
												cursor.close();
										}

										if (isExit) {

											sql = dbManager.getSqlForUpdateWages(wd);
											data.execSQL(sql);

										} else {

											sql = dbManager.getSqlForInsertWages(wd);

											data.execSQL(sql);

										}

									}
								} catch (Exception e) {
									e.printStackTrace();
									// Rethrowing as unchecked lets the failure leave execSQL,
									// whose signature declares no checked exception.
									throw new RuntimeException(e);
								}
								
								return null;
							}
						};
						
						SqliteTools.getInstance(context).execTransaction(iTranscation);

					}
					
					// On success the caller gets the book id and year the server reports, which on
					// the nearest-wage path may differ from the arguments.
					msg.setData(new String[]{resultBookId,resultYear});
					
				}else{
					// On failure the request's own bookid and year are echoed back, so the data
					// array has the same two-element shape either way.
					msg.setData(new String[]{bookid,year});
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

}

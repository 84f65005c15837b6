/*
 * Calls the backend's punch-card and wallet endpoints and turns each JSON reply into a Msg. Each
 * static method builds a form map with the token, often adding a JSON-encoded "json_str" field,
 * and posts it through HttpUtils_2.connect. Every reply is read the same way: the success flag, an
 * optional code and the msg text, then method-specific data from "result", stored through setData
 * and sometimes setResult. A null or blank reply returns the new Msg untouched, and a parse
 * exception only replaces the message text, keeping whatever flags were already set. user_punch
 * and get_user_attendance_list_and_state also keep a punch timestamp in Preferences, and
 * user_punch writes the records it receives to SQLite inside one transaction.
 */
package com.talrivex.dongben.component.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.PlayCardDbManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.preferences.Utils;
import com.talrivex.dongben.util.HttpUtils_2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡相关的管理操作类
 * */
public class PlayCardManager {

	/**
	 * Posts to contact_check_get_record_all_V34 and, when the reply parses, sets data to an
	 * Object[] of two maps: user_id to a six-string array {status, check_time, longitude,
	 * latitude, address, statusname}, and mc_id to remark.
	 */
	public static Msg getPlayCardState(String token, String bookId,
			String mc_id, String longitude, String latitude, String wifi_name) {

		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("book_id", bookId);
		params.put("mc_id", "0");

		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("wifi_name", wifi_name);

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "contact_check_get_record_all_V34", params);
		// A null, empty or whitespace-only reply skips parsing, so the caller gets a Msg carrying
		// only its constructor defaults.
		if (result == null || result.trim().length() == 0) {

		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				// success is true only when the string equals "true" in any letter case; getString
				// throws if the key is absent, which lands in the catch below.
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// getJSONObject and getJSONArray throw on a missing key, so a reply without
				// result, record_list or status_list reaches the catch after success, code and msg
				// were set, and no data is attached.
				rootObject = rootObject.getJSONObject("result");

				JSONArray record = rootObject.getJSONArray("record_list");
				HashMap<String, String[]> stateMap = new HashMap<String, String[]>();

				if (record != null && record.length() > 0) {
					JSONObject item;
					for (int i = 0, count = record.length(); i < count; i++) {
						item = record.getJSONObject(i);

						// A later entry with the same user_id replaces an earlier one, so each
						// user keeps the last entry in record_list order.
						stateMap.put(
								item.getString("user_id"),
								new String[] { item.getString("status"),
										item.getString("check_time"),
										item.getString("longitude"),
										item.getString("latitude"),
										item.getString("address"),
										item.getString("statusname") });
					}
				}

				JSONArray remarkList = rootObject.getJSONArray("status_list");
				HashMap<String, String> remarkMap = new HashMap<String, String>();
				if (remarkList != null && remarkList.length() > 0) {
					JSONObject item;
					for (int i = 0, count = remarkList.length(); i < count; i++) {
						item = remarkList.getJSONObject(i);

						remarkMap.put(item.getString("mc_id"),
								item.getString("remark"));
					}
				}
				// Callers cast data to Object[]: index 0 is the user state map and index 1 is the
				// remark map.
				Object[] resultData = new Object[] { stateMap, remarkMap };
				msg.setData(resultData);

			} catch (Exception e) {

				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 打卡
	 * */
	public static Msg playCard(String token, String relationId,
			String longitude, String latitude, String detailAddr,
			String wifi_name) {
		// Sends mc_id plus a JSON description of location, wifi and address to
		// contact_check_byjson; on a parsed reply, data is a seven-element String[].
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("mc_id", relationId);
		// If building the JSON throws, json_str is left out of the request entirely, because the
		// params.put call sits inside the same try.
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("longitude", longitude);
			srcJsonAddr.put("latitude", latitude);
			srcJsonAddr.put("wifi_name", wifi_name);
			srcJsonAddr.put("address", detailAddr);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "contact_check_byjson", params);
		if (result == null || result.trim().length() == 0) {

		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				rootObject = rootObject.getJSONObject("result");

				// Layout: 0 check_time and 1 hongbao from the server, 2 address, 3 longitude and 4
				// latitude copied from the arguments, 5 image URL, 6 advert_link.
				String[] resultData = new String[7];

				resultData[0] = rootObject.getString("check_time");
				resultData[1] = rootObject.getString("hongbao");

				resultData[2] = detailAddr;
				resultData[3] = longitude;
				resultData[4] = latitude;
				// advert_url
				String imgUrl = rootObject.getString("advert_url"); // 增加图片地址
				// A non-empty advert_url is prefixed with Constants.NEW_IMG_URL, so a relative
				// "a/b.png" becomes NEW_IMG_URL + "a/b.png"; an empty one stays "" so callers can
				// test for no image.
				resultData[5] = TextUtils.isEmpty(imgUrl) ? "" : Constants.NEW_IMG_URL + imgUrl;
				// advert_link  
				resultData[6] = rootObject.getString("advert_link");

				msg.setData(resultData);

			} catch (Exception e) {

				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 获取最新的打卡记录
	 * 
	 */
	public static Msg getPlayCardRecord(Context context, String token,
			long startTimeStamp, long endTimeStamp) {

		// Asks GetAttendanceRecord for the records between the two timestamps, which are sent as
		// JSON numbers inside json_str, and returns them as a List<PlayCardRecord>.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("starttimespan", startTimeStamp);
			srcJsonAddr.put("endtimespan", endTimeStamp);

			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "GetAttendanceRecord", params);

		if (result == null || result.trim().length() == 0) {

		} else {
		
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// Here result is an array, not an object, and success is not checked first, so a
				// failure reply without a result array ends in the catch.
				JSONArray array = rootObject.getJSONArray("result");
				List<PlayCardRecord> playCardRecords = new ArrayList<PlayCardRecord>();

				JSONObject jsonObject;
				// Seeding with the stored preference value means an empty array still reports that
				// value through setResult.
				long jsonTimeLong = new Preferences(context)
						.getTimesPanOnPlayCard();
				for (int i = 0; i < array.length(); i++) {

					jsonObject = array.getJSONObject(i);

					PlayCardRecord cardRecord = new PlayCardRecord();
					// Each pass overwrites the value, so after the loop it holds the check_time of
					// the last array element in server order.
					jsonTimeLong = jsonObject.getLong("check_time"); // 最后一条记录的时间戳
					// The server value becomes a Date through Utils.getDateOfSerVer, then is split
					// into yyyy/MM/dd and HH:mm:ss strings in the device's default time zone.
					Date mDate = Utils.getDateOfSerVer(jsonTimeLong);
					cardRecord
							.setDate(new SimpleDateFormat("yyyy/MM/dd")
									.format(mDate));
					cardRecord
							.setTime(new SimpleDateFormat("HH:mm:ss")
									.format(mDate));
					cardRecord.setAddress(jsonObject.getString("address"));
					cardRecord.setLongitude(jsonObject.getString("longitude"));
					cardRecord.setLatitude(jsonObject.getString("latitude"));
					// The two fields are packed as "status|status_str"; for example, status "2"
					// and status_str "late" give "2|late".
					cardRecord
							.setAttendStatus(jsonObject.getString("status")
									+ "|" + jsonObject.getString("status_str"));
					cardRecord.setWifi(jsonObject.getString("wifi_name"));
					cardRecord.setId(jsonObject.getString("id"));
					playCardRecords.add(cardRecord);
				}
				msg.setData(playCardRecords);
				// The timestamp leaves only as a decimal string through setResult; this method
				// does not write it back to Preferences.
				msg.setResult(jsonTimeLong + "");
				return msg;
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 财源详情 红包
	 * */
	public static Msg qb_detail(String token) {
		// Posts to qb_detail and, only when success is true, sets data to a list of String[3] {"",
		// receive_time, amount}; index 0 is the slot where qb_detail_bymonth puts a title.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// json_str is sent as an empty string, not an empty JSON object.
		params.put("json_str", "");

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "qb_detail", params);
		if (result == null || result.trim().length() == 0) {

		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {

					List<String[]> list = new ArrayList<String[]>();
					JSONArray array = rootObject.getJSONArray("result");
					String[] contentData;
					JSONObject itemJson;
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							itemJson = array.getJSONObject(i);
							contentData = new String[] { "",
									itemJson.getString("receive_time"),
									itemJson.getString("amount") };
							list.add(contentData);
						}
					}
					msg.setData(list);
				}

			} catch (Exception e) {

				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * Like qb_detail, but the request adds a month, each row carries its title at index 0, and the
	 * sum of all amounts is returned through setResult.
	 */
	public static Msg qb_detail_bymonth(String token, String month) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("month", month);
		params.put("json_str", "");

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "qb_detail_bymonth", params);
		if (result == null || result.trim().length() == 0) {

		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {

					// BigDecimal keeps amounts exact, so "0.10" plus "0.20" gives "0.30"; starting
					// from "0.00" sets scale 2, so an empty list reports "0.00" and the total
					// shows at least two decimals.
					BigDecimal bdTotal = new BigDecimal("0.00");
					List<String[]> list = new ArrayList<String[]>();
					JSONArray array = rootObject.getJSONArray("result");
					String[] contentData;
					JSONObject itemJson;
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							itemJson = array.getJSONObject(i);
							contentData = new String[] {
									itemJson.getString("title"),
									itemJson.getString("receive_time"),
									itemJson.getString("amount") };
							try {
								// An empty amount is skipped, and a non-numeric one throws
								// NumberFormatException, which is caught here; either way the
								// total is unchanged but the row is still listed.
								if (TextUtils.isEmpty(contentData[2])) {

								} else {
									BigDecimal bdItem = new BigDecimal(contentData[2]);
									bdTotal = bdTotal.add(bdItem);
								}
							} catch (Exception e) {
								// 金额无法解析时不计入合计
							}
							list.add(contentData);
						}
					}
					msg.setData(list);
					msg.setResult(bdTotal.toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 提现
	 * */
	public static Msg user_cash(String token, String zfb_no, String zfb_name,
			String amount) {
		// Sends zfb_no, zfb_name and amount as plain form fields to the zfb endpoint; only
		// success, code and msg are read back, and no data is set.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("zfb_no", zfb_no);
		params.put("zfb_name", zfb_name);
		params.put("amount", amount);
		String result = HttpUtils_2
				.connect(Constants.NEW_URL + "zfb", params);
		if (result == null || result.trim().length() == 0) {

		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 获取用户金额 和 当前用户余额
	 * */
	public static Msg user_amount(String token) {
		// Posts to user_amount and, on success, returns the balance figures and log entries as
		// data and new_timespan as the result string.
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "user_amount", params);

		if (result == null || result.trim().length() == 0) {

		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");

					// Layout: 0 amount, 1 cash_amount, 2 a List<RedRecharge> built from logs.
					Object[] resultData = new Object[3];
					resultData[0] = rootObject.getString("amount");
					resultData[1] = rootObject.getString("cash_amount"); // 添加最大可提现金额
					List<RedRecharge> list = new ArrayList<RedRecharge>();
					JSONArray logArray = rootObject.getJSONArray("logs");
					JSONObject log;
					RedRecharge item;
					if (logArray != null) {
						for (int i = 0; i < logArray.length(); i++) {
							log = logArray.getJSONObject(i);
							item = new RedRecharge();
							// Log entries carry no id of their own here, so each RedRecharge gets
							// its array index as its id ("0", "1", ...), unique only within one
							// reply.
							item.setId("" + i);
							item.setTitle(log.getString("title"));
							item.setTotalMoney(log.getString("amount"));
							list.add(item);
						}
					}
					resultData[2] = list;
					// new_timespan
					msg.setResult(rootObject.getString("new_timespan"));
					msg.setData(resultData);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 打卡并同步打卡记录到本地数据库
	 * 
	 * @param context
	 * @param token
	 *            用户token
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param detailAddr
	 *            打卡的详细地址
	 * @param wifi_name
	 *            wifi的名称
	 * @param type
	 *            打卡类型
	 * @param lastTimeSpan
	 *            上次打卡时间戳
	 * */
	public static Msg user_punch(final Context context, String token,
			String longitude, String latitude, String detailAddr,
			String wifi_name, String type, String lastTimeSpan) {

		// Sends location, type and the last timestamp to user_punch_v45; on success it parses the
		// groups, stores the returned records locally, and returns a List<Object> of [groupList,
		// playCardList, advertInfo].
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Creating the object before the try means json_str is always sent, holding whatever keys
		// were added before any put threw.
		JSONObject srcJsonAddr = new JSONObject();
		try {
			srcJsonAddr = new JSONObject();
			srcJsonAddr.put("longitude", longitude);
			srcJsonAddr.put("latitude", latitude);
			srcJsonAddr.put("wifi_name", wifi_name);
			srcJsonAddr.put("address", detailAddr);
			srcJsonAddr.put("type", type);
			srcJsonAddr.put("last_time_span", lastTimeSpan);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.put("json_str", srcJsonAddr.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "user_punch_v45", params);

		if (result == null || result.trim().length() == 0) {

		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {

					rootObject = rootObject.getJSONObject("result");
					// Each group becomes a map of five string fields; if any key is missing,
					// getString throws and the whole parse ends in the catch.
					JSONArray groupArray = rootObject.getJSONArray("group");
					List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();

					Map<String, Object> groupItem;
					JSONObject itemObj;
					for (int i = 0; i < groupArray.length(); i++) {
						itemObj = groupArray.getJSONObject(i);

						groupItem = new HashMap<String, Object>();

						groupItem.put("mobile_book_id",
								itemObj.getString("mobile_book_id"));
						groupItem.put("shift_id",
								itemObj.getString("shift_id"));
						groupItem.put("work_time",
								itemObj.getString("work_time"));
						groupItem.put("state", itemObj.getString("state"));
						groupItem.put("state_name",
								itemObj.getString("state_name"));
						groupList.add(groupItem);
					}
					// Declared final so the anonymous transaction listener below can read it.
					final JSONArray playCardArray = rootObject
							.getJSONArray("records");

					/**
					 * 当前打卡时间
					 * */
					String newTimeSpan = rootObject.getString("check_time");

					List<PlayCardRecord> playCardList = new ArrayList<PlayCardRecord>();

					// SqliteTools runs this inside its transaction and passes in the database; it
					// rebuilds the record list and inserts each record not already stored,
					// returning the list as the transaction result.
					SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

						@Override
						public Object execSQL(SQLiteDatabase sqlTool) {
							List<PlayCardRecord> playCardList = new ArrayList<PlayCardRecord>();
							PlayCardRecord cardRecord;
							Date mDate;
							JSONObject palyCardObj;
							String dateStr;
							String timeStr;
							try {
								for (int i = 0; i < playCardArray.length(); i++) {

									palyCardObj = playCardArray.getJSONObject(i);

									cardRecord = new PlayCardRecord();
									mDate = Utils.getDateOfSerVer(Long
											.parseLong(palyCardObj
													.getString("check_time")));
									dateStr = new SimpleDateFormat(
											"yyyy/MM/dd", Locale.getDefault())
											.format(mDate);
									timeStr = new SimpleDateFormat("HH:mm:ss",
											Locale.getDefault()).format(mDate);
									cardRecord.setDate(dateStr);
									cardRecord.setTime(timeStr);
									cardRecord.setAddress(palyCardObj
											.getString("address"));
									cardRecord.setLongitude(palyCardObj
											.getString("longitude"));
									cardRecord.setLatitude(palyCardObj
											.getString("latitude"));
									cardRecord.setWifi(palyCardObj
											.getString("wifi"));
									cardRecord.setAttendStatus(palyCardObj
											.getString("status")
											+ "|"
											+ palyCardObj
													.getString("status_str"));
									cardRecord.setId(palyCardObj
											.getString("id"));
									playCardList.add(cardRecord);

									// A record counts as existing when the query built from its
									// date and time strings returns a positive first column; the
									// match uses those formatted strings, not the server id.
									boolean hasExist = false;
									Cursor cursor = null;
									try {
										String sqlForSelect = PlayCardDbManager
												.getInstance(context)
												.getSqlPlayCardByDate(
														cardRecord.getDate(),
														cardRecord.getTime());

										cursor = sqlTool.rawQuery(sqlForSelect,
												null);

										if (cursor.moveToFirst()) {
											if (cursor.getInt(0) > 0) {
												hasExist = true;
											} else {
												hasExist = false;
											}

										} else {
											hasExist = false;
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// The cursor is closed in finally so each iteration
										// releases it, whether or not the query succeeded.
										if (cursor != null) {
											cursor.close();
										}
									}

									if (!hasExist) {
										String sqlInserData = PlayCardDbManager
												.getInstance(context)
												.getSqlForInsertPlayCardRecord(
														cardRecord);
										sqlTool.execSQL(sqlInserData);
									}
								}

							} catch (Exception e) {
								// An exception inside the loop stops work on later records, but
								// the records built so far are still returned.
								e.printStackTrace();
							}

							return playCardList;
						}
					};

					// If execTransaction returns null, playCardList stays the empty list declared
					// above.
					Object resultObj = SqliteTools.getInstance(context)
							.execTransaction(iTranscation);

					if (resultObj != null) {
						playCardList = (List<PlayCardRecord>) resultObj;
					}

					// Layout: 0 title, 1 image URL prefixed with NEW_IMG_URL or "" when empty, 2
					// link, 3 the raw hongbao JSON array as text.
					String[] advertInfo = new String[4];
					JSONObject advertObject = rootObject
							.getJSONObject("advert");
					advertInfo[0] = advertObject.getString("title");
					// advert_url
					String imgUrl = advertObject.getString("advert_url"); // 增加图片地址
					advertInfo[1] = TextUtils.isEmpty(imgUrl) ? "" : Constants.NEW_IMG_URL + imgUrl;
					// advert_link
					advertInfo[2] = advertObject.getString("advert_link");
					// 获取打卡的红包记录
					advertInfo[3] = advertObject.getJSONArray("hongbao")
							.toString();

					List<Object> resultData = new ArrayList<Object>();
					resultData.add(groupList);
					resultData.add(playCardList);
					resultData.add(advertInfo);

					msg.setData(resultData);

					// 打卡成功了 保存新的打卡时间戳
					if (!TextUtils.isEmpty(newTimeSpan)) {
						// The timestamp is saved only after parsing and the database step have
						// finished; a non-numeric check_time throws NumberFormatException into the
						// catch after data was already set.
						long startTimeStamp = Long.valueOf(newTimeSpan);
						new Preferences(context)
								.setTimesPanOnPlayCard(startTimeStamp);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 获取用户考勤列表和打卡记录
	 * 
	 * @param context
	 * @param token
	 *            用户token
	 * */
	public static Msg get_user_attendance_list_and_state(final Context context,
			String token, String timeSpan) {

		// Sends lastTimeSpan and returns an Object[] of {groupList, playCardRecords}; unlike the
		// other methods, data is set even when success is false, with both lists empty.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		JSONObject josnParam = new JSONObject();
		try {
			josnParam.put("lastTimeSpan", timeSpan);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", josnParam.toString());
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "get_user_attendance_list_and_state", params);

		if (result == null || result.trim().length() == 0) {

		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success")
						.equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// Declared outside the success branch so a failure reply still yields two empty
				// lists instead of no data.
				List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
				List<PlayCardRecord> playCardRecords = new ArrayList<PlayCardRecord>();
				if (msg.isSuccess()) {

					rootObject = rootObject.getJSONObject("result");
					JSONArray groupArray = rootObject
							.getJSONArray("attendanceList");

					Map<String, Object> groupItem;
					JSONObject itemObj;
					for (int i = 0; i < groupArray.length(); i++) {
						itemObj = groupArray.getJSONObject(i);

						groupItem = new HashMap<String, Object>();

						groupItem.put("mobile_book_id",
								itemObj.getString("mobile_book_id"));
						groupItem.put("shift_id",
								itemObj.getString("shift_id"));
						groupItem.put("work_time",
								itemObj.getString("work_time"));
						groupItem.put("state", itemObj.getString("state"));
						groupItem.put("state_name",
								itemObj.getString("state_name"));
						groupList.add(groupItem);
					}
					JSONArray recordArray = rootObject
							.getJSONArray("recordList");
					PlayCardRecord cardRecord;
					Date mDate;
					JSONObject jsonObject;

					// As in getPlayCardRecord, this tracks the last record's check_time, but it is
					// written back to Preferences only when at least one record arrived, so an
					// empty reply keeps the stored value.
					long jsonTimeLong = new Preferences(context)
							.getTimesPanOnPlayCard();
					for (int i = 0; i < recordArray.length(); i++) {

						jsonObject = recordArray.getJSONObject(i);

						cardRecord = new PlayCardRecord();
						// The id is set before check_time is parsed, but any throw abandons the
						// whole list anyway.
						cardRecord.setId(jsonObject.getString("id"));
						jsonTimeLong = jsonObject.getLong("check_time"); // 最后一条记录的时间戳
						mDate = Utils.getDateOfSerVer(jsonTimeLong);
						cardRecord.setDate(new SimpleDateFormat("yyyy/MM/dd",
								Locale.getDefault()).format(mDate));
						cardRecord.setTime(new SimpleDateFormat("HH:mm:ss",
								Locale.getDefault()).format(mDate));
						cardRecord.setAddress(jsonObject.getString("address"));
						cardRecord.setLongitude(jsonObject
								.getString("longitude"));
						cardRecord.setLatitude(jsonObject.getString("latitude"));
						cardRecord.setAttendStatus(jsonObject
								.getString("status")
								+ "|"
								+ jsonObject.getString("status_str"));
						// Records here read wifi from the key "wifi", whereas getPlayCardRecord
						// reads "wifi_name".
						cardRecord.setWifi(jsonObject.getString("wifi"));
						playCardRecords.add(cardRecord);
					}

					if (playCardRecords.size() > 0) {
						new Preferences(context)
								.setTimesPanOnPlayCard(jsonTimeLong);
					}
				}
				Object[] resultData = new Object[] { groupList, playCardRecords };

				msg.setData(resultData);

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

}

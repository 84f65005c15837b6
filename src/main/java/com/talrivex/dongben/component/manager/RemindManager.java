/*
 * Wraps the server's reminder endpoints: each static method puts the token and a JSON parameter
 * string into a map, sends it to Constants.NEW_URL plus an endpoint name through
 * HttpUtils_2.connect, and turns the JSON reply into a Msg holding the success flag, an optional
 * code, a message and data. The list and delete calls then mirror the server into local SQLite by
 * running RemindDbManager operations inside SqliteTools.execTransaction; start and cancel update
 * the local record through RemindDbManager directly. getNoticeList syncs by timespan and saves the
 * server's new_timespan in Preferences, so a later call can pass it back. The class itself holds
 * no state.
 */
package com.talrivex.dongben.component.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.RemindDbManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindManager {



	/**
	 * 发布提醒
	 * @param token
	 * @param json_str
	 * @return
	 */
	public static Msg publishNotice(String token, String json_str) {
		// On a null or empty reply the Msg is returned exactly as constructed, with nothing set on
		// it.
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("json_str", json_str);
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "remind_send", params);
		// In this method and readNotice the catch only logs, so a reply that fails partway keeps
		// whatever fields were already set, e.g. success true with no message if "msg" is missing.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString(
						"success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				// The new reminder's id is read only on success and becomes the Msg data as a
				// plain String.
				if (object.getString("success").equalsIgnoreCase("True")) {
					JSONObject resultObj = object.getJSONObject("result");
					String noticeIdString = resultObj.getString("remind_id");
					msg.setData(noticeIdString);
				}
				// "msg" is read after the result block, so a successful reply without "result" or
				// "remind_id" throws before the message is set.
				msg.setMsg(object.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 通告已读、已确认
	 * 
	 * @param token
	 * @param notice_id
	 * @return
	 */
	public static Msg readNotice(String token, String notice_id) {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Unlike the other calls, the id goes as its own "notice_id" field rather than inside
		// json_str.
		params.put("notice_id", notice_id);
		String result = HttpUtils_2.connect(
				Constants.NEW_URL + "notice_read_V40", params);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object
						.getString("success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 获取提醒简要信息列表
	 * 
	 * @param context
	 * @param token
	 * @param timeSpan
	 * @return
	 */
	public static Msg getNoticeList(final Context context, String token,String timeSpan) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// The request sends only the timespan, taken from the caller.
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("timespan", timeSpan);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// If building json_str failed, the request still goes out with only the token.
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "remind_list_all", params);
		if (result != null && !"".equals(result)) {
			try {
				final JSONObject object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString(
						"success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));

				// The database transaction and the timespan update both run only when the server
				// reports success; otherwise just success, code and message are set.
				if (object.getString("success").equalsIgnoreCase("True")) {
					final JSONObject resultObj = object
							.getJSONObject("result");
					// A one-element array lets the anonymous listener, which can only capture
					// final variables, report a parse failure back to this method after
					// execTransaction returns.
					final boolean[] parseFailed = new boolean[1];
					// 获取提醒列表
					SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

						@Override
						public Object execSQL(SQLiteDatabase sqlTool) {

							// Collects only the notices that stay in the local store; deleted ones
							// are written to the database but left out of this list.
							List<Notice> remindList = new ArrayList<Notice>();
							try {
								JSONArray objArray = resultObj
										.getJSONArray("list");
								// Any exception in an item ends the whole loop: parseFailed is set
								// and the list built so far is returned, with earlier items
								// already written through sqlTool.
								for (int j = 0; j < objArray.length(); j++) {
									Notice notice = new Notice();
									JSONObject obj = objArray.getJSONObject(j);
									String id = obj.getString("id");

									String bookId = obj.getString("book_id");
									String content = obj.getString("content");
									String add_time = obj.getString("add_time");
									String manager_name = obj
											.getString("add_user_name");
									String manager_id = obj
											.getString("add_user_id");
									String img_urls = obj.getString("img_url");

									// add_time is parsed with the legacy Date(String) parser and
									// rewritten as "yyyy/MM/dd HH:mm:ss"; text it cannot parse
									// throws IllegalArgumentException, which counts as a parse
									// failure.
									Date date = new Date(add_time);
									SimpleDateFormat formatter = new SimpleDateFormat(
											"yyyy/MM/dd HH:mm:ss");
									add_time = formatter.format(date);

									String readStatus = obj
											.getString("read_status");

									notice.setId(id);
									notice.setContent(content);
									notice.setAddTime(add_time);
									notice.setCompanyId(bookId);
									// The unread flag is the negated read status as text: "true"
									// gives "false", while any other value, e.g. "1" or "", gives
									// "true".
									notice.setUnRead(!Boolean.valueOf(readStatus) + "");
									notice.setMemberId(manager_id);
									notice.setMemberName(manager_name);
									notice.setImgUrls(img_urls);

									// The avatar path from the server is always prefixed with
									// NEW_IMG_URL, even when it is empty.
									String usr_img_url = Constants.NEW_IMG_URL
											+ obj.getString("add_user_img_url");
									String title = obj.getString("title");
									String frequency = obj
											.getString("frequency");
									String people = obj.getString("people");
									String begin_time = obj
											.getString("begin_time");
									String is_timing = obj
											.getString("is_timing");
									String mc_ids = obj.getString("mc_ids");
									String is_warn = obj.getString("is_warn");
									String is_delete = obj
											.getString("is_delete");
									String is_me = obj.getString("is_me");

									notice.setUserImg(usr_img_url);
									notice.setTitle(title);
									notice.setFrequency(frequency);
									notice.setPeople(people);
									notice.setBeginTime(begin_time);
									notice.setIsTiming(is_timing);
									notice.setMcIds(mc_ids);
									notice.setIsWarn(is_warn);
									notice.setIsDelete(is_delete);
									notice.setIsMe(is_me);

									// 查询此条提醒是否在数据库中存在
									Cursor cursor = null;
									// Existence defaults to false, so a failed query makes the
									// code below insert rather than update.
									boolean hasExist = false;
									try {
										String queryNotice = RemindDbManager
												.getInstance(context)
												.getSqlForSelectNotice(
														notice.getId());
										cursor = sqlTool.rawQuery(queryNotice,
												null);
										// The row counts as existing when the first column of the
										// first row is greater than zero; no rows also means
										// absent.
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
										if (cursor != null) {
											cursor.close();
											cursor = null;
										}
									}
									// An is_delete of exactly "1" removes the local copy; any
									// other value inserts or updates it by id, so a reminder sent
									// twice is updated, not duplicated.
									if (notice.getIsDelete().equals("1")) {
										RemindDbManager.getInstance(context)
												.delNoticeByNoticeId(sqlTool,
														notice.getId());
									} else {
										if (!hasExist) {
											RemindDbManager.getInstance(
													context).insertNotice(
													sqlTool, notice);
										} else {
											RemindDbManager.getInstance(
													context)
													.updateNoticeByNoticeId(
															sqlTool, notice);
										}

										remindList.add(notice);
									}
								}
							} catch (Exception e) {
								parseFailed[0] = true;
								e.printStackTrace();
							}
							return remindList;
						}
					};
					// execTransaction returns whatever the listener returned, here the list built
					// above, so the cast matches execSQL.
					List<Notice> remindList = (List<Notice>) SqliteTools
							.getInstance(context).execTransaction(
									iTranscation);
					
					// The list is attached before the failure check, so a failed parse still
					// returns the notices processed before the error.
					msg.setData(remindList);
					if (parseFailed[0]) {
						msg.setSuccess(false);
						msg.setMsg(Constants.NETWORK_IS_NOT_ENOUGH);
						// Returning here skips saving new_timespan, so the next sync starts again
						// from the old timespan.
						return msg;
					}
					
					// A missing new_timespan, or a value Long.valueOf cannot read, throws into the
					// outer catch and marks the call failed, though the data and local writes
					// above remain.
					String newTimeSpan = resultObj.getString("new_timespan");
					if (!TextUtils.isEmpty(newTimeSpan)) {
						long startTimeStamp = Long.valueOf(newTimeSpan);
						new Preferences(context)
								.setTimesPanOnRemind(startTimeStamp);
					}
				}
			} catch (Exception e) {
				// Any error in the reply or the timespan update turns the result into a failure
				// with the network-not-enough message, replacing the server's message.
				msg.setSuccess(false);
				msg.setMsg(Constants.NETWORK_IS_NOT_ENOUGH);
				e.printStackTrace();
			}
		}
		return msg;
	}

	
	/**
	 * 删除提醒
	 * 
	 * @param context
	 * @param token
	 * @param noticeId
	 * @return
	 */
	public static Msg delNoticeById(final Context context, String token,
			final String noticeId) {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			// The id goes under the plural key "ids" as a single string.
			srcJsonAddr.put("ids", noticeId);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "remind_delete", params);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString(
						"success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				// The local copy is removed only after the server confirms the delete.
				if (object.getString("success").equalsIgnoreCase("True")) {
					// 从本地数据库删除该提醒
					SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

						@Override
						public Object execSQL(SQLiteDatabase dataBase) {
							// The listener returns null because the caller needs no value from the
							// transaction.
							RemindDbManager.getInstance(context)
									.delNoticeByNoticeId(dataBase, noticeId);
							return null;
						}
					};
					SqliteTools.getInstance(context).execTransaction(
							iTranscation);
				}
			} catch (Exception e) {
				// An error thrown by the local delete also lands here, so the call is reported as
				// failed even when the server has already deleted.
				msg.setSuccess(false);
				msg.setMsg(Constants.NETWORK_IS_NOT_ENOUGH);
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	/**
	 * 获取提醒详情
	 */
	public static Msg getNoticeDetailNew(String token, String notice_Id, boolean isPublish) {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("id", notice_Id);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "remind_detail", params);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// This method never copies the server's "msg" into the Msg; a message is set only
				// in the catch below.
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				if (object.getString("success").equalsIgnoreCase("True")) {
					Notice notice = new Notice();

					JSONObject resultObj = object.getJSONObject("result");
					JSONObject obj = resultObj.getJSONObject("info");
					String id = obj.getString("id");
				
					String bookId = obj.getString("book_id");
					String content = obj.getString("content");
					String add_time = obj.getString("add_time");
					String manager_name = obj.getString("add_user_name");
					String manager_id = obj.getString("add_user_id");
					
					String readStatus = obj.getString("read_status");
					String img_urls = obj.getString("img_url");

					// Same date handling as in getNoticeList: parsed by Date(String) and
					// reformatted, with a bad value throwing into the catch.
					Date date = new Date(add_time);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					add_time = formatter.format(date);

					notice.setId(id);
					notice.setContent(content);
					notice.setAddTime(add_time);
					notice.setCompanyId(bookId);
					notice.setUnRead(!Boolean.valueOf(readStatus) + "");
					notice.setMemberId(manager_id);
					notice.setMemberName(manager_name);
					notice.setImgUrls(img_urls);

					String usr_img_url = Constants.NEW_IMG_URL
							+ obj.getString("add_user_img_url");
					String title = obj.getString("title");
					String frequency = obj.getString("frequency");
					String people = obj.getString("people");
					String begin_time = obj.getString("begin_time");
					String is_timing = obj.getString("is_timing");
					String mc_ids = obj.getString("mc_ids");
					String is_delete = obj.getString("is_delete");
					// is_warn and is_me are not read from the reply: both are "1" when isPublish
					// is true and "0" otherwise.
					String is_warn = "0";
					String is_me = "0";
					if(isPublish){
						is_warn = "1";
						is_me = "1";
					}
					
					notice.setUserImg(usr_img_url);
					notice.setTitle(title);
					notice.setFrequency(frequency);
					notice.setPeople(people);
					notice.setBeginTime(begin_time);
					notice.setIsTiming(is_timing);
					notice.setMcIds(mc_ids);
					notice.setIsWarn(is_warn);
					notice.setIsDelete(is_delete);
					notice.setIsMe(is_me);
					List<Member> unreadMembers=new ArrayList<Member>();
					List<Member> readMembers=new ArrayList<Member>();
					// The pair is ordered unread first, then read; readers of the data rely on
					// index 0 and 1.
					Object[] contactdatas=new Object[]{unreadMembers, readMembers};
					JSONArray memberList=resultObj.getJSONArray("contact_list");
					for (int i = 0; i < memberList.length(); i++) {
						JSONObject contactObj=memberList.getJSONObject(i);
						Member member=new Member();
						String name=contactObj.getString("title");
						String img_url=contactObj.getString("img_url");
						String read_status=contactObj.getString("read_status");
						String position=contactObj.getString("position");
						
						member.setName(name);
						member.setPost(position);
						// An empty image path leaves the member's image URL unset instead of
						// pointing at the bare image base URL.
						if(!TextUtils.isEmpty(img_url)){
							member.setImgurl(Constants.NEW_IMG_URL+img_url);
						}
						// Only a read_status equal to "true", in any case, counts as read; empty
						// or other values such as "1" put the member in the unread list.
						if(!TextUtils.isEmpty(read_status)&&read_status.equalsIgnoreCase("true")){
							readMembers.add(member);
						}else {
							unreadMembers.add(member);
						}
					}
					
					// The data is an Object array of the Notice and the two member lists, e.g. a
					// reply with two readers and one non-reader gives {notice, {[1 member], [2
					// members]}}.
					Object[] objectData=new Object[]{notice,contactdatas};
					msg.setData(objectData);
				}
			} catch (Exception e) {
				msg.setSuccess(false);
				msg.setMsg(Constants.NETWORK_IS_NOT_ENOUGH);
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 开始提醒
	 * 
	 * @param context
	 * @param token
	 * @param noticeId
	 * @return
	 */
	public static Msg startNoticeById(final Context context, String token,
			final String noticeId) {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("id", noticeId);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = HttpUtils_2.connect(Constants.NEW_URL + "remind_push",
				params);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString(
						"success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				// The local record is updated only after the server accepts the push, and outside
				// any transaction.
				if (object.getString("success").equalsIgnoreCase("True")) {

					// Only the id is passed; how the stored notice changes is left to
					// RemindDbManager.
					RemindDbManager.getInstance(context)
							.getUpdateNoticeBegin(noticeId);
				}
			} catch (Exception e) {
				msg.setSuccess(false);
				msg.setMsg(Constants.NETWORK_IS_NOT_ENOUGH);
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	/**
	 * 取消提醒
	 * 
	 * @param context
	 * @param token
	 * @param noticeId
	 * @return
	 */
	public static Msg cancelNoticeById(final Context context, String token,
			final String noticeId) {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("id", noticeId);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Uses the same {"id": ...} body as startNoticeById, but on the cancel endpoint.
		String result = HttpUtils_2.connect(Constants.NEW_URL + "remind_cancel_reminder",
				params);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString(
						"success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				if (object.getString("success").equalsIgnoreCase("True")) {

					// Mirrors startNoticeById: after server success the local notice is changed by
					// id through the cancel-specific update.
					RemindDbManager.getInstance(context)
							.getUpdateNoticeCancel(noticeId);
				}
			} catch (Exception e) {
				// A failure in the local update also replaces the server's answer with the
				// network-not-enough message.
				msg.setSuccess(false);
				msg.setMsg(Constants.NETWORK_IS_NOT_ENOUGH);
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	
}

/*
 * Static calls to contact-backup endpoints. Each puts the token in the form parameters and usually
 * a `json_str` JSON object of arguments, then calls `HttpUtils_2.connectByTimeOut` on
 * `Constants.NEW_URL` plus the endpoint name with a timeout value of 300000. A non-blank reply is
 * parsed into a new `Msg` in the same order: success, optional code, msg, then endpoint-specific
 * result and data. A null or blank reply returns the `Msg` untouched. A parse exception keeps the
 * fields set so far and only replaces msg with a fixed error text.
 */
package com.talrivex.dongben.component.manager;

import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupContactsManager {

	// type 是指 联系人的 类型
	public static Msg create_back_up(String token, String type, int groupNum,
			int contactNum, String device, int total_upload_num) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type",type);
			jsonObj.put("group_num", groupNum);
			jsonObj.put("contact_num", contactNum);
			jsonObj.put("device",device);
			jsonObj.put("total_upload_num", total_upload_num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("json_str", jsonObj.toString());
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL
				+ "create_back_up", params,
				300000);
		// `trim` means a whitespace-only reply is treated like no reply and the `Msg` is returned
		// unfilled.
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				// Compared case-insensitively as a string, so "true" and "TRUE" both count. A
				// missing "success" key throws and falls to the catch.
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {
					// On success the nested result object supplies the batch id, stored as the
					// `Msg` result, and the time, stored as the `Msg` data. If either key is
					// missing, success stays true while msg is overwritten by the catch.
					rootObject = rootObject.getJSONObject("result");

					String batchId = rootObject.getString("batchId");
					String backupTime = rootObject.getString("time");

					msg.setResult(batchId);
					msg.setData(backupTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Fields already set, including success, survive; only the message text changes.
				msg.setMsg("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
			}
		}
		return msg;
	}

	public static Msg set_back_up_detail(String token, String batch_id,
			String data, int upload_num) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		JSONObject jsonObj = new JSONObject();
		try {
			// `data` is sent as a string value inside the JSON, so it arrives at the server as a
			// JSON string, not a nested object.
			jsonObj.put("batch_id", batch_id);
			jsonObj.put("data", data);
			jsonObj.put("upload_num", upload_num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("json_str", jsonObj.toString());
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL
				+ "set_back_up_detail", params,
				300000);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				// Only status fields are read; no result or data is set for this call.
				msg.setMsg(rootObject.getString("msg"));
				
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
			}
		}
		return msg;
	}

	public static Msg get_user_back_up_list(String token) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL
				+ "get_user_back_up_list", params,
				300000);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// Created before the success check, so a failed call still returns an empty list
				// as data.
				List<String[]> list = new ArrayList<String[]>();
				if (msg.isSuccess()) {

					JSONArray array = rootObject.getJSONArray("result");

					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// Each row is a fixed five-slot array: batch_id, dateStr, contactNum,
							// groupNum, device. Callers index it by these positions.
							String[] item = new String[5];
							item[0] = obj.getString("batch_id");
							item[1] = obj.getString("dateStr");
							item[2] = obj.getString("contactNum");
							item[3] = obj.getString("groupNum");
							item[4] = obj.getString("device");
							list.add(item);
						}

					}
				}
				msg.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
			}
		}
		return msg;
	}
	
	
	/**
	 * @param isBuildMember 是否返回联系人
	 */
	public static Msg get_back_up_detail(String token, String batch_id,int page_num,boolean isBuildMember) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("batch_id", batch_id);
			jsonObj.put("page_num", page_num);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		params.put("json_str", jsonObj.toString());
		
		
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL
				+ "get_back_up_detail", params,
				300000);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				List<Member> memList = new ArrayList<Member>();
				List<String> jsonList = new ArrayList<String>();
				// Stays empty unless success; it is replaced by "0" below, so the result is always
				// a numeric-looking string when parsing completes.
				String totalNum = "";
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					totalNum = rootObject.getString("totalPageNum");
					// The page's entries arrive as a string holding a JSON array, so they are
					// parsed a second time here. An empty string leaves both lists empty.
					String dataStr = rootObject.getString("data");
					if (!TextUtils.isEmpty(dataStr)) {
						JSONArray array = new JSONArray(dataStr);

						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								// With `isBuildMember` each entry becomes a `Member`; otherwise
								// each element is kept as its raw JSON text in `jsonList`.
								if (isBuildMember) {
									JSONObject obj = array.getJSONObject(i);

									Member mem = new Member();

									// skip entries that only carry a group title
									if (obj.length() > 1
											|| (obj.length() == 1 && !obj.has("group_title"))) {
										if (obj.has("name")) {
											mem.setName(obj.getString("name"));
										}

										// Every built member gets the same fixed book-name
										// literal.
										mem.setBookName("\u624b\u673a\u901a\u8baf\u5f55");
										if (obj.has("photo")) {
											mem.setImgurl(obj
													.getString("photo"));
										}
										// The value is first read as a string to test emptiness,
										// then re-read as an array. Names are joined with commas,
										// so ["A","B"] becomes "A,B,", then "A,B".
										if (obj.has("group_title")
												&& !TextUtils.isEmpty(obj
														.getString("group_title"))) {
											JSONArray arrayGroup = obj
													.getJSONArray("group_title");
											if (arrayGroup != null
													&& arrayGroup.length() > 0) {
												String groupStr = "";
												for (int j = 0; j < arrayGroup
														.length(); j++) {
													String group = arrayGroup
															.getString(j);
													groupStr = groupStr+group+",";
												}
												if (!TextUtils.isEmpty(groupStr) && groupStr.endsWith(",")) {
													groupStr = groupStr.substring(0, groupStr.length()-1);
												}
												
												mem.setGroupName(groupStr);
											}
										}
										if (obj.has("tels")) {
											// Any error reading phones is swallowed, and the
											// member is still added without a phone.
											try {
												JSONArray tels = obj.getJSONArray("tels");
												if (tels != null && tels.length() > 0) {
													// The whole tels array is kept as text. The phone is
													// the value under the first key the iterator yields
													// from the first element, so {"mobile":"123"} gives
													// "123".
													mem.setContactOther(tels.toString());
													JSONObject tel = tels.getJSONObject(0);
													Iterator<String> keyIter = tel.keys();
													if (keyIter.hasNext()) {
														String key = keyIter.next();
														mem.setPhone(tel.getString(key));
													}
												}
											} catch (Exception e) {
												
											}
											
										}

										// The email field receives the entire entry serialized
										// back to JSON, not an address.
										mem.setEmail(obj.toString());

										memList.add(mem);
									}
								}else {
									jsonList.add(array.getString(i));
								}
								

							}
						}

					}
				}
				if (TextUtils.isEmpty(totalNum)) {
					totalNum = "0";
				}
				msg.setResult(totalNum);
				// Data holds a list of `Member` objects or a list of strings depending on the
				// flag, so callers must cast to match what they requested.
				if (isBuildMember) {
					msg.setData(memList);
				}else {
					msg.setData(jsonList);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
			}
		}
		return msg;
	}
	
	/**
	 * 获取最近一次备份
	 */
	public static Msg get_nearly_back_up(String token) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
	
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL
				+ "get_nearly_back_up", params,
				300000);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");

					String batchId = rootObject.getString("batch_id");
					String contactCount = rootObject.getString("contactNum");
					String backTime = rootObject.getString("dateStr");
					
					// Fixed order: batch id, contact count, date string.
					String[] resultData = {batchId,contactCount,backTime};
					
					msg.setData(resultData);
					
				}

				
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
			}
		}
		return msg;
	}
	
}

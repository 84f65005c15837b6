/*
 * Wraps attendance-related server actions as static methods that each build a parameter map, send
 * it through HttpUtils_2 to Constants.NEW_URL plus the action name, and turn the JSON reply into a
 * Msg. Every method reads the reply the same way: success is true only when the "success" field
 * equals "true" ignoring case, "code" is copied when present, and "msg" is required. After that,
 * each method parses a payload of its own shape into setData. A null or blank response returns the
 * new Msg untouched. Any exception during parsing is logged and replaces the message with the
 * parse-error text, keeping the fields already set. The class holds no fields, so calls share no
 * state and need no order.
 */
package com.talrivex.dongben.component.manager;

import android.text.TextUtils;

import com.talrivex.dongben.component.TimeChartView.HistogramView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.AttendShift;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.PlayCardRecord;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkAttendManager {
	/**
	 * 接口名：contact_check_save_config <br/>
	 * 功能：保存员工属性设置 <br/>
	 * 输入：<br/>
	 * token <br/>
	 * book_id 员工卡片id <br/>
	 * json_str <br/>
	 */
	public static Msg contact_check_save_config(String token, String book_id, String json_str) {
		// Only success, status code and message come back; this action sets no payload on the Msg.
		Msg msg = new Msg();
		String action = "contact_check_save_config";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("book_id", book_id);
		params.put("json_str", json_str);

		// connect is called without an explicit timeout, unlike the methods that use
		// connectByTimeOut with 60000 or 15000.
		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);

				// getString throws when "success" is absent, so a reply without it ends in the
				// catch with success left at the Msg default.
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				// "code" is optional; the has check keeps a reply without it from throwing.
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				// "msg" is required and read after success and code are stored, so a missing msg
				// can leave a Msg whose success is already true but whose message is the
				// parse-error text.
				msg.setMsg(jsonObj.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 接口名：contact_check_get_config<br/>
	 * 功能：获取员工在企业中属性设置 <br/>
	 * 输入：<br/>
	 * token <br/>
	 * book_id 员工卡片id
	 */
	public static Msg contact_check_get_config(String token, String book_id) {
		// Same reply handling as the save action, plus the "result" value kept as text through
		// setResult rather than parsed.
		Msg msg = new Msg();
		String action = "contact_check_get_config";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("book_id", book_id);

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);

				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));
				// result is read only on success, so a failure reply that omits it still parses
				// cleanly.
				if(msg.isSuccess()) {
					msg.setResult(jsonObj.getString("result"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 接口名：check_get_detail<br/>
	 * 功能：获取指定日期考勤详情信息<br/>
	 * 输入：<br/>
	 * token <br/>
	 * book_id 员工卡片id <br/>
	 * day 日期（yyyy-MM-dd） <br/>
	 * json_str <br/>
	 * 输出：<br/>
	 * result <br/>
	 * allcount 考勤总人数 <br/>
	 * normal 正常考勤人数 <br/>
	 * info <br/>
	 * check_time 上班时间 <br/>
	 * address 上班地址 <br/>
	 * timeflag 时间标识 <br/>
	 * addressflag 地址标识
	 */
	public static Msg check_get_detail(String token, String book_id, Date day) {
		// SimpleDateFormat is created per call because instances are not thread-safe; the day goes
		// out as yyyy-MM-dd in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Msg msg = new Msg();
		String action = "check_get_detail";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("book_id", book_id);
		params.put("day", sdf.format(day));
		// This action sends its inputs as form fields and an empty json_str.
		params.put("json_str", "");

		// This action gets the longest timeout in the class, 60000, four times the 15000 used by
		// the other timed calls.
		String response = HttpUtils_2.connectByTimeOut(url, params, 60000);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));
                // data slots are 0 date label, 1 check_time, 2 address, 3 allcount, 4 normal, 5
                // timeflag, 6 addressflag.
                String[] data = new String[7];
				SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日", Locale.getDefault());
				// Slot 0 is filled before the success check, so a failure reply still yields the
				// date label plus six nulls; a day of March 5 becomes "03月05日".
				data[0] = sdf1.format(day);
				if (msg.isSuccess()) {
					// jsonObj is reassigned to "result" and then to its "info" child, so the
					// counts must be read before the second step.
					jsonObj = jsonObj.getJSONObject("result");
					String allcount = jsonObj.getString("allcount");
					String normal = jsonObj.getString("normal");
					jsonObj = jsonObj.getJSONObject("info");
					String check_time = jsonObj.getString("check_time");
					String address = jsonObj.getString("address");
					String timeflag = jsonObj.getString("timeflag");
					String addressflag = jsonObj.getString("addressflag");
					data[1] = check_time;
					data[2] = address;
					// An empty or null count falls back to "0" so callers always get a numeric
					// string; check_time, address and the flags pass through unchanged.
					data[3] = TextUtils.isEmpty(allcount) ? "0" : allcount;
					data[4] = TextUtils.isEmpty(normal) ? "0" : normal;
					data[5] = timeflag;
					data[6] = addressflag;
				}

				// setData runs outside the success branch but inside the try, so any missing key
				// skips it and leaves data unset.
				msg.setData(data);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 接口名：check_get_contant_list<br/>
	 * 功能：获取全部考勤员工详情信息<br/>
	 * 输入：<br/>
	 * token <br/>
	 * book_id 员工卡片id <br/>
	 * day 日期 <br/>
	 * type 类型 <br/>
	 * json_str <br/>
	 * 输出：<br/>
	 * result <br/>
	 * user_id 个人卡片id <br/>
	 * img_url 头像 <br/>
	 * title 名字 <br/>
	 * position 职务 <br/>
	 * check_time 上班时间 <br/>
	 * address 上班地址 <br/>
	 * longitude 经度 <br/>
	 * latitude 纬度 <br/>
	 * timeflag 时间标识 <br/>
	 * addressflag 地址标识
	 */
	public static Msg check_get_contant_list(String token, String id, String day, String type) {
		// day and type are sent exactly as given, without the "/" to "-" rewrite that
		// check_get_detail_by_userid applies.
		Msg msg = new Msg();
		String action = "check_get_contant_list";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("book_id", id);
		params.put("day", day);
		params.put("type", type);
		params.put("json_str", "");

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));

				// The list is built only on success; a failure reply leaves data unset rather than
				// empty.
				if (msg.isSuccess()) {
					List<String[]> list = new ArrayList<>();
					// getJSONArray throws when "result" is not an array, for example an empty
					// string, which sends the whole call to the parse-error path.
					JSONArray jsonArray = jsonObj.getJSONArray("result");

					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObj = jsonArray.getJSONObject(i);
							// Item slots are 0 user_id, 1 img_url, 2 title, 3 position, 4
							// check_time, 5 address, 6 longitude, 7 latitude, 8 timeflag, 9
							// addressflag; img_url is passed raw, not prefixed.
							String[] item = new String[10];
							item[0] = jsonObj.getString("user_id");
							item[1] = jsonObj.getString("img_url");
							item[2] = jsonObj.getString("title");
							item[3] = jsonObj.getString("position");
							item[4] = jsonObj.getString("check_time");
							item[5] = jsonObj.getString("address");
							item[6] = jsonObj.getString("longitude");
							item[7] = jsonObj.getString("latitude");
							// Only the two flags are optional and default to ""; each of the other
							// eight keys is required, and one missing key discards the whole list.
							if (jsonObj.has("timeflag")) {
								item[8] = jsonObj.getString("timeflag");
							} else {
								item[8] = "";
							}
							if (jsonObj.has("addressflag")) {
								item[9] = jsonObj.getString("addressflag");
							} else {
								item[9] = "";
							}
							list.add(item);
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
	 * 接口名：get_company_attendance_list<br/>
	 * 功能：获取企业考勤统计概况 <br/>
	 * 输入：<br/>
	 * token <br/>
	 * json_str <br/>
	 * 输出：<br/>
	 * result <br/>
	 * img_url 头像 <br/>
	 * title 名称 <br/>
	 * position 职务 <br/>
	 * normal 正常考勤次数 <br/>
	 * abnormal 异常考勤次数 <br/>
	 * user_id
	 */
	public static Msg get_company_attendance_list(String token, String book_id, Date startday, Date endday) {
		// Only token is a form field; book_id and the date range travel inside the json_str
		// object, both dates formatted as yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Msg msg = new Msg();
		String action = "get_company_attendance_list";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		JSONObject obj = new JSONObject();
		// A JSONException from put is only logged, so the request is still sent with whatever keys
		// were added before it.
		try {
			obj.put("book_id", book_id);
			obj.put("begin_day", sdf.format(startday));
			obj.put("end_day", sdf.format(endday));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", obj.toString());

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));

				// The list exists before the success check, so any reply that parses sets a list,
				// empty on failure or on an empty result.
				List<String[]> list = new ArrayList<>();

				// result is first read as text so that an empty value skips array parsing instead
				// of throwing in getJSONArray; a missing result key still throws.
				if (msg.isSuccess() && !StringUtil.isStringEmpty(jsonObj.getString("result"))) {
					JSONArray jsonArray = jsonObj.getJSONArray("result");
					if (jsonArray != null) {
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							jsonObj = jsonArray.getJSONObject(i);

							// Item slots are 0 image URL, 1 title, 2 position, 3 normal count, 4
							// abnormal count, 5 user_id, so user_id sits last here but first in
							// check_get_contant_list.
							String[] item = new String[6];
							// The image base is prefixed only to a non-empty path: "a/b.jpg"
							// becomes Constants.NEW_IMG_URL + "a/b.jpg", while an empty path stays
							// "" rather than the bare base URL.
							item[0] = StringUtil.isStringEmpty(jsonObj.getString("img_url")) ? ""
									: (Constants.NEW_IMG_URL + jsonObj.getString("img_url"));
							item[1] = jsonObj.getString("title");
							item[2] = jsonObj.getString("position");
							// Empty normal and abnormal counts become "0" so each row always
							// carries two numeric strings.
							item[3] = StringUtil.isStringEmpty(jsonObj.getString("normal")) ? "0"
									: jsonObj.getString("normal");
							item[4] = StringUtil.isStringEmpty(jsonObj.getString("abnormal")) ? "0"
									: jsonObj.getString("abnormal");
							item[5] = jsonObj.getString("user_id");
							list.add(item);
						}
					}
				}
				msg.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 接口名：get_user_attendance_list <br/>
	 * 功能：获取个人考勤统计概况 <br/>
	 * 输入：<br/>
	 * token <br/>
	 * json_str <br/>
	 * 输出：<br/>
	 * result <br/>
	 * is_normal 1正常，其他异常 <br/>
	 * create_time 日期
	 */
	public static Msg get_user_attendance_list(String token, String book_id, String user_id, Date startday, Date endday) {
		// user_id, book_id and the range go inside json_str; the call uses the 15000 timeout.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Msg msg = new Msg();
		String action = "get_user_attendance_list";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", user_id);
			obj.put("book_id", book_id);
			obj.put("begin_day", sdf.format(startday));
			obj.put("end_day", sdf.format(endday));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", obj.toString());

		String response = HttpUtils_2.connectByTimeOut(url, params, 15000);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));
				// sdf parses the server's yyyy-MM-dd dates and sdf1 rewrites them as yyyy/MM/dd;
				// parse reads from the start and ignores trailing text, so a value with a time
				// after the date still converts.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

				// Dates are split into two groups that are later flattened into one list.
				List<String> listfalse = new ArrayList<>();
				List<String> listtrue = new ArrayList<>();

				if (msg.isSuccess() && !StringUtil.isStringEmpty(jsonObj.getString("result"))) {
					JSONArray jsonArray = jsonObj.getJSONArray("result");
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						String is_normal = item.getString("is_normal");
						String create_time = item.getString("create_time");
						// 转化日期
						create_time = sdf1.format(sdf.parse(create_time));
						// Only the exact string "1" counts as normal; "0", "", "true" and any
						// other value go to the abnormal group.
						if (is_normal.equals("1")) {
							listtrue.add(create_time);
						} else {
							listfalse.add(create_time);
						}
					}
				}

				// The flattened list holds a header string followed by that group's dates,
				// abnormal first; two abnormal days d1, d2 and one normal day d3 give ["异常2天", d1,
				// d2, "正常1天", d3], size 5.
				List<String> list = new ArrayList<>();
				// A group with no dates gets no header, so an empty result yields an empty list,
				// and callers must tell headers from dates by content.
				if (listfalse.size() > 0) {
					list.add("异常" + listfalse.size() + "天");
					list.addAll(listfalse);
				}
				if (listtrue.size() > 0) {
					list.add("正常" + listtrue.size() + "天");
					list.addAll(listtrue);
				}

				// The list is set even on a failure reply, where it is empty.
				msg.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 接口名：get_user_attendance_detail <br/>
	 * 功能：获取个人指定日期考勤详情 <br/>
	 * 输入：<br/>
	 * token <br/>
	 * json_str <br/>
	 * 输出：<br/>
	 * result <br/>
	 * workshift_list 班次列表<br/>
	 * work_shift_id 班次ID(0:无考勤班次)<br/>
	 * title 班次名称<br/>
	 * time_range_str 班次时间范围<br/>
	 * record_list 考勤记录列表<br/>
	 * record_type_title 类型<br/>
	 * check_time 考勤时间<br/>
	 * wifi_name WiFi名称<br/>
	 * address 考勤地址<br/>
	 * is_normal 是否正常<br/>
	 * remark_str 标识<br/>
	 * remark 备注
	 */
	public static Msg get_user_attendance_detail(String token, String book_id, String user_id, Date day) {
		// The single day goes inside json_str with user_id and book_id; records are then joined to
		// shift labels through work_shift_id.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Msg msg = new Msg();
		String action = "get_user_attendance_detail";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", user_id);
			obj.put("book_id", book_id);
			obj.put("day", sdf.format(day));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", obj.toString());

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));
                // The list exists before the success check, so a parsed failure or empty result
                // still sets an empty list.
                List<String[]> list = new ArrayList<>();
				if (msg.isSuccess() && !StringUtil.isStringEmpty(jsonObj.getString("result"))) {
					jsonObj = jsonObj.getJSONObject("result");
					JSONArray jsonArray = jsonObj.getJSONArray("workshift_list");
					// LinkedHashMap maps work_shift_id to a display label; a repeated id keeps its
					// first position but takes the later label.
					Map<String, String> map = new LinkedHashMap<>();
					int count = 0;
					if (jsonArray != null) {
						count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							String workshiftname;
							// Id "0" is the no-shift entry and is labelled by its title alone; any
							// other shift gets title, a space and time_range_str, so "Day" and
							// "09:00-18:00" become "Day 09:00-18:00".
							if (item.getString("work_shift_id").equals("0")) {
								workshiftname = item.getString("title");
							} else {
								workshiftname = item.getString("title") + " " + item.getString("time_range_str");
							}
							map.put(item.getString("work_shift_id"), workshiftname);
						}
					}

					// record_list is required once result is non-empty; its absence throws and
					// discards the shift map as well.
					jsonArray = jsonObj.getJSONArray("record_list");
					if (jsonArray != null) {
						count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							// Record slots are 0 shift label, 1 record_type_title, 2 check_time, 3
							// wifi_name, 4 address, 5 is_normal, 6 remark_str, 7 remark.
							String[] info = new String[8];
							// A record whose work_shift_id is not in workshift_list gets null as
							// its label instead of failing.
							info[0] = map.get(item.getString("work_shift_id"));
							info[1] = item.getString("record_type_title");
							info[2] = item.getString("check_time");
							info[3] = item.getString("wifi_name");
							info[4] = item.getString("address");
							info[5] = item.getString("is_normal");
							info[6] = item.getString("remark_str");
							info[7] = item.getString("remark");
							list.add(info);
						}
					}
				}

				msg.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 接口名：check_get_detail_by_userid<br/>
	 * 功能：获取个人考勤卡片位置信息<br/>
	 * 输入：<br/>
	 * token <br/>
	 * user_id 用户卡片id <br/>
	 * day 日期（yyyy-MM-dd） <br/>
	 * json_str <br/>
	 * 输出：<br/>
	 * result <br/>
	 * user_id 个人卡片id <br/>
	 * check_time 考勤时间 <br/>
	 * address 考勤地址 <br/>
	 * longitude 考勤经度 <br/>
	 * latitude 考勤纬度
	 */
	public static Msg check_get_detail_by_userid(String token, String id, String day) {
		// Each result element becomes a PlayCardRecord; data is set only on success.
		Msg msg = new Msg();
		String action = "check_get_detail_by_userid";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("user_id", id);
		// Slashes become dashes so a yyyy/MM/dd label, such as those from
		// get_user_attendance_list, is sent as yyyy-MM-dd; a null day throws NullPointerException
		// to the caller because this runs before the try.
		params.put("day", day.replace("/", "-"));
		params.put("json_str", "");

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));

				if (msg.isSuccess()) {
					List<PlayCardRecord> list = new ArrayList<>();
					JSONArray jsonArray = jsonObj.getJSONArray("result");

					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObj = jsonArray.getJSONObject(i);
							PlayCardRecord item = new PlayCardRecord();
							// The record's id is taken from user_id, and all five keys are
							// required per element.
							item.setId(jsonObj.getString("user_id"));
							item.setTime(jsonObj.getString("check_time"));
							item.setAddress(jsonObj.getString("address"));
							item.setLongitude(jsonObj.getString("longitude"));
							item.setLatitude(jsonObj.getString("latitude"));
							list.add(item);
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
	 * 接口名：check_get_report_url<br/>
	 * 功能：获取打卡统计详情的报表地址<br/>
	 * 输入：<br/>
	 * token <br/>
	 * book_id <br/>
	 * startday 开始日期  <br/>
	 * endday 结束日期 <br/>
	 * json_str 
	 */
	public static Msg check_get_report_url(String token, String id, String starday, String endday) {
		// The date range goes as separate form fields with slashes turned into dashes, while
		// json_str carries only the fixed type "attendance".
		Msg msg = new Msg();
		String action = "check_get_report_url";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("book_id", id);
		params.put("startday", starday.replace("/", "-"));
		params.put("endday", endday.replace("/", "-"));
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "attendance");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", obj.toString());

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));

				if (msg.isSuccess()) {
					// data slots are 0 url and 1 short_url, set only on success.
					String[] item = new String[2];
					JSONObject resultObj = jsonObj.getJSONObject("result");

					if (resultObj != null) {
						item[0] = resultObj.getString("url");
						item[1] = resultObj.getString("short_url");
					}

					msg.setData(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 接口名：check_get_report_download_url<br/>
	 * 功能：获取打卡统计详情的下载地址<br/>
	 * 输入：<br/>
	 * token <br/>
	 * book_id <br/>
	 * startday 开始日期  <br/>
	 * endday 结束日期 <br/>
	 * json_str 
	 */
	public static Msg check_get_report_download_url(String token, String id, String starday, String endday) {
		// The request matches check_get_report_url apart from the action name; the payload is the
		// single download_url string.
		Msg msg = new Msg();
		String action = "check_get_report_download_url";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("book_id", id);
		params.put("startday", starday.replace("/", "-"));
		params.put("endday", endday.replace("/", "-"));
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "attendance");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", obj.toString());

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));

				if (msg.isSuccess()) {
					// item starts as "" and is replaced by download_url; a missing key throws and
					// leaves data unset.
					String item = "";
					JSONObject resultObj = jsonObj.getJSONObject("result");

					if (resultObj != null) {
						item = resultObj.getString("download_url");
					}

					msg.setData(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 接口名：get_company_attendance_detail<br/>
	 * 功能：获取群成员当前日期考勤详情<br/>
	 * 输入：<br/>
	 * token <br/>
	 * json_str（book_id，day 当天日期）<br/>
	 * 输出：<br/>
	 * result <br/>
	 * img_url 头像 <br/>
	 * title 名字 <br/>
	 * position 职务 <br/>
	 * check_time 上班时间 <br/>
	 * address 上班地址 <br/>
	 * wifi_name WiFi名称<br/>
	 * remark 备注 <br/>
	 * is_normal 是否正常打卡 <br/>
	 * work_time 上班时间段
	 */
	public static Msg get_company_attendance_detail(String token, String book_id) {
		// The day is always the device's current date, formatted in the default locale, so callers
		// cannot ask about another day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Msg msg = new Msg();
		String action = "get_company_attendance_detail";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("book_id", book_id);
			obj.put("day", sdf.format(Calendar.getInstance(Locale.getDefault()).getTime()));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", obj.toString());

		// This action gets the 15000 timeout.
		String response = HttpUtils_2.connectByTimeOut(url, params, 15000);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));

				// datalist keeps one row per member, and hedata keeps one histogram bar per
				// distinct work_time.
				List<String[]> datalist = new ArrayList<>();
				List<HistogramView.HistogramEntity> hedata = new ArrayList<>();

				if (msg.isSuccess()) {
					JSONArray jsonArray = jsonObj.getJSONArray("result");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObj = jsonArray.getJSONObject(i);

							boolean isNornal;
							// Row slots are 0 prefixed image URL or "", 1 title, 2 position, 3
							// check_time, 4 address, 5 wifi_name, 6 remark, 7 raw is_normal, 8
							// work_time.
							String[] item = new String[9];
							String img_url = jsonObj.getString("img_url");
							item[0] = TextUtils.isEmpty(img_url) ? "" : Constants.NEW_IMG_URL + img_url;
							item[1] = jsonObj.getString("title");
							item[2] = jsonObj.getString("position");
							item[3] = jsonObj.getString("check_time");
							item[4] = jsonObj.getString("address");
							item[5] = jsonObj.getString("wifi_name");
							item[6] = jsonObj.getString("remark");

							// Here normal means is_normal equals "True" ignoring case, so "1"
							// counts as abnormal, unlike get_user_attendance_list where only "1"
							// is normal.
							isNornal = jsonObj.getString("is_normal").equalsIgnoreCase("True");

							String x = jsonObj.getString("work_time");

							item[7] = jsonObj.getString("is_normal");
							item[8] = x;

							datalist.add(item);

							// 按上班时间段统计正常/异常人数
							HistogramView.HistogramEntity h = null;
							for (HistogramView.HistogramEntity iterator : hedata) {
								if (iterator.xValue.equals(item[8])) {
									h = iterator;
									break;
								}
							}
							if (h != null) {
								// Entities built below always have a two-element array, so this
								// guard passes for every bar made in this method.
								if (h.valueArray != null && h.valueArray.length == 2) {
									if (isNornal) {
										h.valueArray[0]++;
									} else {
										h.valueArray[1]++;
									}
								}
							} else {
								h = new HistogramView.HistogramEntity();
								// position is the bar's index in hedata; for rows "09:00-18:00"
								// normal, "09:00-18:00" abnormal and "10:00-19:00" normal, the
								// bars are [1,1] at 0 and [1,0] at 1.
								h.position = hedata.size();
								h.xValue = item[8];
								h.valueArray = new int[] { isNornal ? 1 : 0, isNornal ? 0 : 1 };

								hedata.add(h);
							}
						}
					}
				}

				// data is an Object[3] of hedata, datalist and the largest per-bar total, and it
				// is set even on failure as two empty lists and 0.
				Object[] obj1 = new Object[3];
				obj1[0] = hedata;
				obj1[1] = datalist;
				// max is the highest normal plus abnormal sum, so the bars [1,1] and [1,0] give 2.
				if (hedata.size() > 0) {
					int max = 0;
					for (HistogramView.HistogramEntity hedatumTemp : hedata) {
						int[] ints=hedatumTemp.valueArray;
						if (ints != null) {
							int number = 0;
							for (int anInt : ints) {
								number += anInt;
							}
							if (max < number) {
								max = number;
							}
						}
					}
					obj1[2] = max;
				} else {
					obj1[2] = 0;
				}
				msg.setData(obj1);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 接口名：get_attendance_info<br/>
	 * 功能：获取群特有考勤设置参数<br/>
	 * 输入：<br/>
	 * token <br/>
	 * mobile_book_id <br/>
	 * 输出：<br/>
	 * result <br/>
	 * id 班次ID <br/>
	 * title 班次名 <br/>
	 * peopleStr 班次适用人员名字 <br/>
	 * timeRange 班次适用时间范围 <br/>
	 * begin 上班时间 <br/>
	 * end 下班时间 <br/>
	 * dayString 适用周日 <br/>
	 * isSpanDay 跨天 <br/>
	 * isOpenAddr 开启考勤地址 <br/>
	 * isOpenWifi 开启考勤WIFI <br/>
	 * peopleList 适用人员 <br/>
	 * contactId 个人卡片ID <br/>
	 * groupId 群卡片ID <br/>
	 * mobileBookId 员工卡片ID <br/>
	 * weekDayList 周 <br/>
	 * List<ExtendDay> extendDayList 班次时间规则 <br/>
	 * date 日期 <br/>
	 * begin 上班时间 <br/>
	 * end 下班时间 <br/>
	 * isWork 当天是否上班 <br/>
	 * List<AttendAddr> addrList 考勤地址列表 <br/>
	 * addr 考勤地址 <br/>
	 * lon 经度 <br/>
	 * lat 纬度 <br/>
	 * range 打卡范围 <br/>
	 * List<AttendWifi> wifiList 考勤wifi列表 <br/>
	 * name wifi名  <br/>
	 * ip wifiip
	 */
	public static Msg get_attendance_info(String token, String book_id) {
		// The card id goes out as mobile_book_id, and on success each result element becomes one
		// AttendShift.
		Msg msg = new Msg();
		String action = "get_attendance_info";
		String url = Constants.NEW_URL + action;
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("mobile_book_id", book_id);
		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));
				if (msg.isSuccess()) {
					List<AttendShift> list = new ArrayList<>();
					// Every nested key below is required; one missing key in any shift discards
					// every shift and leaves data unset.
					JSONArray jsonArray = jsonObj.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						AttendShift item = new AttendShift();
						JSONObject data = jsonArray.getJSONObject(i);
						item.setId(data.getString("id"));
						item.setTitle(data.getString("title"));
						item.setPeopleStr(data.getString("peopleStr"));
						item.setTimeRange(data.getString("timeRange"));
						item.setBegin(data.getString("begin"));
						item.setEnd(data.getString("end"));
						item.setDayString(data.getString("dayString"));
						// isSpanDay, isOpenAddr and isOpenWifi are stored as strings, not
						// booleans.
						item.setIsSpanDay(data.getString("isSpanDay"));
						item.setIsOpenAddr(data.getString("isOpenAddr"));
						item.setIsOpenWifi(data.getString("isOpenWifi"));

						// AttendPeople, ExtendDay, AttendAddr and AttendWifi are inner classes
						// created through item.new, so each belongs to the shift it is built for.
						AttendShift.AttendPeople peopleObj = item.new AttendPeople();
						// peopleList must be an object holding three arrays, contactId, groupId
						// and mobileBookId, whose elements are copied one by one as strings.
						JSONObject people = data.getJSONObject("peopleList");
						List<String> contactId = new ArrayList<>();
						JSONArray contactIdArray = people.getJSONArray("contactId");
						for (int j = 0; j < contactIdArray.length(); j++) {
							contactId.add(contactIdArray.getString(j));
						}
						peopleObj.setContactId(contactId);
						List<String> groupIdId = new ArrayList<>();
						JSONArray groupIdArray = people.getJSONArray("groupId");
						for (int j = 0; j < groupIdArray.length(); j++) {
							groupIdId.add(groupIdArray.getString(j));
						}
						peopleObj.setGroupId(groupIdId);
						List<String> mobileBookId = new ArrayList<>();
						JSONArray mobileBookIdArray = people.getJSONArray("mobileBookId");
						for (int j = 0; j < mobileBookIdArray.length(); j++) {
							mobileBookId.add(mobileBookIdArray.getString(j));
						}
						peopleObj.setMobileBookId(mobileBookId);
						item.setPeopleList(peopleObj);

						// Week days are kept as strings in server order.
						List<String> weekDayList = new ArrayList<>();
						JSONArray weekDayArray = data.getJSONArray("weekDayList");
						for (int j = 0; j < weekDayArray.length(); j++) {
							weekDayList.add(weekDayArray.getString(j));
						}
						item.setWeekDayList(weekDayList);
						// Each extendDayList entry carries a date, begin, end and isWork, all kept
						// as strings.
						List<AttendShift.ExtendDay> extendDayList = new ArrayList<>();
						JSONArray extendDayArray = data.getJSONArray("extendDayList");
						for (int j = 0; j < extendDayArray.length(); j++) {
							AttendShift.ExtendDay extendDay = item.new ExtendDay();
							JSONObject daydata = extendDayArray.getJSONObject(j);
							extendDay.setDate(daydata.getString("date"));
							extendDay.setBegin(daydata.getString("begin"));
							extendDay.setEnd(daydata.getString("end"));
							extendDay.setIsWork(daydata.getString("isWork"));
							extendDayList.add(extendDay);
						}
						item.setExtendDayList(extendDayList);
						// Each address entry keeps lon, lat and range as strings, with no numeric
						// check.
						List<AttendShift.AttendAddr> addrList = new ArrayList<>();
						JSONArray addrArray = data.getJSONArray("addrList");
						for (int j = 0; j < addrArray.length(); j++) {
							AttendShift.AttendAddr addr = item.new AttendAddr();
							JSONObject daydata = addrArray.getJSONObject(j);
							addr.setAddr(daydata.getString("addr"));
							addr.setLon(daydata.getString("lon"));
							addr.setLat(daydata.getString("lat"));
							addr.setRange(daydata.getString("range"));
							addrList.add(addr);
						}
						item.setAddrList(addrList);
						List<AttendShift.AttendWifi> wifiList = new ArrayList<>();
						JSONArray wifiArray = data.getJSONArray("wifiList");
						for (int j = 0; j < wifiArray.length(); j++) {
							AttendShift.AttendWifi wifi = item.new AttendWifi();
							JSONObject daydata = wifiArray.getJSONObject(j);
							wifi.setName(daydata.getString("name"));
							wifi.setIp(daydata.getString("ip"));
							wifiList.add(wifi);
						}
						item.setWifiList(wifiList);

						list.add(item);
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
	 * 接口名：set_attendance_info<br/>
	 * 功能：设置群特有考勤设置参数的接口<br/>
	 * 输入：<br/>
	 * token <br/>
	 * json_str 班次设置参数
	 */
	public static Msg set_attendance_info(String token, String json_str) {
		// json_str is sent unchanged, so the caller must build the full shift settings; the reply
		// carries no payload.
		Msg msg = new Msg();
		String action = "set_attendance_info";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("json_str", json_str);

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 接口名：get_user_mobile_list_for_set_attendance<br/>
	 * 功能：获取允许设置考勤的群<br/>
	 * 输入：<br/>
	 * token <br/>
	 * 输出：<br/>
	 * canSetList 允许设置 <br/>
	 * canNotSetList 不允许设置
	 */
	public static Msg get_user_mobile_list_for_set_attendance(String token) {
		Msg msg = new Msg();
		String action = "get_user_mobile_list_for_set_attendance";
		String url = Constants.NEW_URL + action;

		Map<String, String> params = new HashMap<>();
		params.put("token", token);

		String response = HttpUtils_2.connect(url, params);

		if (response != null && response.trim().length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				if (jsonObj.has("code")) {
					msg.setStatusCode(jsonObj.getString("code"));
				}
				msg.setMsg(jsonObj.getString("msg"));
				// Both lists exist before the success check, so a failure reply still sets two
				// empty lists.
				List<Book> canSetList = new ArrayList<>();
				List<Book> canNotSetList = new ArrayList<>();
				if (msg.isSuccess()) {
					// result must be an object holding both canSetList and canNotSetList; a
					// missing array throws and drops the lists.
					jsonObj = jsonObj.getJSONObject("result");
					JSONArray jArray = jsonObj.getJSONArray("canSetList");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject obj = jArray.getJSONObject(i);
						Book book = new Book();
						book.setId(obj.getString("bookId"));
						book.setName(obj.getString("bookTitle"));
						// checked records which list a Book came from, true for settable and false
						// for not, so the origin survives if callers merge the lists.
						book.setChecked(true);
						canSetList.add(book);
					}
					jArray = jsonObj.getJSONArray("canNotSetList");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject obj = jArray.getJSONObject(i);
						Book book = new Book();
						book.setId(obj.getString("bookId"));
						book.setName(obj.getString("bookTitle"));
						book.setChecked(false);
						canNotSetList.add(book);
					}
				}
				// data is an Object[2] with the settable list at 0 and the non-settable list at 1.
				Object[] resultData = new Object[2];
				resultData[0] = canSetList;
				resultData[1] = canNotSetList;
				msg.setData(resultData);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
}

/*
 * Each static method here makes one call to the remote user and content service and turns its JSON
 * reply into a Msg. The method puts its form fields in a String map, sometimes packing them first
 * into a JSON text under "json_str". It posts them with HttpUtils_2.connect to Constants.NEW_URL
 * plus the endpoint name, then copies "success", the optional "code" and "msg", and any
 * endpoint-specific payload into the Msg. A null or whitespace-only reply returns the Msg with no
 * setter called. A parse failure keeps whatever was set before the failing line and overwrites the
 * message with a fixed fallback text. No state is shared between calls.
 */
package com.talrivex.dongben.component.manager;

import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户系统管理逻辑类：登录等验证和过程逻辑操作
 */
public class UserManager {

	/**
	 * Requests an SMS verification code for the given mobile number; on a successful reply the
	 * "number" field inside the "result" object is copied into the Msg result.
	 */
	public static Msg getSms(String phone) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("mobile", phone);
		result = HttpUtils_2.connect(Constants.NEW_URL + "sms_verify_code_get", requestParams);
		// Trimming makes a reply of only spaces or newlines count as no reply, so the caller gets
		// back a Msg that no setter has touched, not the fallback message.
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				// getString throws when "success" is absent, which lands in the catch; the
				// case-insensitive compare accepts "true", "True" or "TRUE", and any other text,
				// such as "1" or "yes", gives false.
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				// "code" is optional in replies, so it is guarded with has(); without the guard a
				// reply lacking it would throw and take the fallback path even though the call
				// worked.
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					// The "result" object is read only on success; if it is missing, the exception
					// reaches the catch after success was already set to true, so the Msg reports
					// success but carries the fallback message.
					JSONObject jo = rootObject.getJSONObject("result");
					String verfiycode = jo.getString("number");
					msg.setResult(verfiycode);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * Same request and parsing as getSms but against the voice-code endpoint; it reads no payload,
	 * so only success, code and message are filled.
	 */
	public static Msg getSoundSms(String phone) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("mobile", phone);
		result = HttpUtils_2.connect(Constants.NEW_URL + "sms_voice_verify_code_get", requestParams);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
	 * 登录
	 * 
	 * @param phone
	 *            //电话号码
	 * @param code
	 *            //验证码
	 * @param phoneInfo
	 *            //手机属性
	 */
	public static Msg login(String phone, String code, String phoneInfo,
			String pushDeviceType, String pushDeviceToken) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		// Phone and code go as separate top-level form fields here, while change_user_mobile packs
		// the same two values into json_str; each endpoint expects its own layout, so the two must
		// not be swapped.
		requestParams.put("mobile", phone);
		// The form key is spelled "verfiy_code" and must stay exactly as written to match what the
		// endpoint reads.
		requestParams.put("verfiy_code", code);
		// The caller's phoneInfo text is sent as it is under "json_str"; this method does not
		// build or check it.
		requestParams.put("json_str", phoneInfo);
		requestParams.put("push_device_type", pushDeviceType);
		requestParams.put("push_device_token", pushDeviceToken);
		result = HttpUtils_2.connect(Constants.NEW_URL + "login", requestParams);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					JSONObject jo = rootObject.getJSONObject("result");
					// On success the user record is flattened into a String map under the keys
					// token, id, mobile, img_url, status, password and add_time, and that map
					// becomes the Msg data.
					Map<String, String> data = new HashMap<String, String>();
					data.put("token", jo.getString("token"));
					// Only user_id may be absent: a reply without it yields id "-999". Any other
					// missing key throws, so the data map is never set while success is already
					// true.
					data.put("id", jo.has("user_id") ? jo.getString("user_id") : "-999");
					data.put("mobile", jo.getString("mobile"));
					data.put("img_url", jo.getString("img_url"));
					data.put("status", jo.getString("status"));
					data.put("password", jo.getString("password"));
					data.put("add_time", jo.getString("add_time"));
					msg.setData(data);
				}
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	
	/**
	 * 提交投诉
	 */	
	public static Msg complainBook(String token, String mobile, String book_id, String content){
		// Posts a complaint about a book; like the other write calls it reads no payload, and a
		// parse failure sets the message to "提交失败" rather than the "数据解析异常" used by the read-style
		// calls.
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("mobile", mobile);
		requestParams.put("book_id", book_id);
		requestParams.put("content", content);
		result = HttpUtils_2.connect(Constants.NEW_URL + "book_complain_add", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				
				msg.setMsg("提交失败");
			}
		}
		return msg;
	}
	
	/**
	 * 用户意见 反馈
	 */
	public static Msg feedBack(String token, String mobile, String content) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("mobile", mobile);
		requestParams.put("content", content);
		result = HttpUtils_2.connect(Constants.NEW_URL + "system_feedback", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				
				msg.setMsg("提交失败");
			}
		}
		return msg;
	}
	
	/**
	 * 上传头像
	 */
	public static Msg contactUploadImg(String token, String img_byte_str) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		// The image travels as a string form field, so the caller must already have encoded the
		// bytes into text before calling.
		requestParams.put("img_byte_str", img_byte_str);
		result = HttpUtils_2.connect(Constants.NEW_URL + "contact_upload_img", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// Unlike the calls above, "result" is read whether or not success is true, so a
				// failure reply without a "result" key ends in the catch with the message "提交失败".
				msg.setData(rootObject.getString("result"));
			} catch (Exception e) {
				e.printStackTrace();
				
				msg.setMsg("提交失败");
			}
		}
		return msg;
	}
	
	
	/**
	 * Fetches an advert image for the given type and returns one absolute image URL as the data.
	 */
	public static Msg getStartImage(String type) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("type", type);
		// "inpath" is fixed to "all" here, while the two home-screen methods below ask for "top"
		// and "center" of the same endpoint.
		requestParams.put("inpath", "all");
		result = HttpUtils_2.connect(Constants.NEW_URL + "common_advert_get", requestParams);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if(msg.isSuccess()) {
					JSONArray ja = rootObject.getJSONArray("result");
					// Only the first array element is used; an empty array makes getJSONObject(0)
					// throw, so the Msg keeps success true and the message becomes "加载失败".
					JSONObject jo = ja.getJSONObject(0);
					// This URL is built on Constants.HOST_URL, whereas the advert lists below
					// prefix Constants.NEW_IMG_URL; a returned "a.jpg" becomes HOST_URL + "a.jpg".
					String imgUrl =  Constants.HOST_URL + jo.getString("img_url");
					msg.setData(imgUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("加载失败");
			}
		}
		return msg;
	}
	
	/**
	 * 登录以后的注销
	 */
	public static Msg logout(String token, String pushDeviceToken) {
		// Ends the session for the token and sends the push device token along with it; only
		// success, code and message are read back.
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("push_device_token", pushDeviceToken);
		result = HttpUtils_2.connect(Constants.NEW_URL + "logout", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	/**
	 * 更新联系人备注
	 */
	public static Msg editContactRemark(String token, String contact_id, String remark) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		// The contact id and remark are packed into a JSON object whose text is sent as
		// "json_str"; an exception while building it is only printed, and the request is still
		// sent with whatever was put.
		JSONObject obj = new JSONObject();
		try {
			obj.put("contact_id", contact_id);
			obj.put("remark", remark);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("json_str", obj.toString());
		result = HttpUtils_2.connect(Constants.NEW_URL + "contact_save_other", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// The Msg result echoes the caller's remark, not a value from the reply, and it is
				// set whether or not success is true, so callers should check isSuccess before
				// using it.
				msg.setResult(remark);
			} catch (Exception e) {
				e.printStackTrace();
				
				msg.setMsg("提交失败");
			}
		}
		return msg;
	}

	/**
	 * 自动更新
	 */
	public static Msg version_update(String token, String version_name, int version_code) {
		// Reports the app's version to the update endpoint and returns the reply's "result" text
		// as the Msg result.
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("version", version_name);
			// version_code is sent as a string inside the JSON, e.g. 12 becomes "12", and
			// system_name is always "android".
			obj.put("version_code", String.valueOf(version_code));
			obj.put("system_name", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("json_str", obj.toString());
		result = HttpUtils_2.connect(Constants.NEW_URL + "version_update", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// "result" is read even when success is false; a reply without it throws, and the
				// message is replaced by "提交失败".
				msg.setResult(rootObject.getString("result"));
			} catch (Exception e) {
				e.printStackTrace();
				
				msg.setMsg("提交失败");
			}
		}
		return msg;
	}
	
	/**
	 * Loads the top banner adverts for the "appcenter" type and returns them as a List of News,
	 * each carrying only a small picture URL and a target URL.
	 */
	public static Msg getMainADImages() {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("type", "appcenter");
		requestParams.put("inpath", "top");
		result = HttpUtils_2.connect(Constants.NEW_URL + "common_advert_get", requestParams);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if(msg.isSuccess()) {
					JSONArray jsonArray = rootObject.getJSONArray("result");
					int count = jsonArray.length();
					List<News> infoList= new ArrayList<News>();
					
					// An empty "result" array gives an empty list as data; a single element
					// missing "img_url" or "target_url" aborts the loop, so no list is stored at
					// all.
					for(int i=0; i<count; i++) {
						JSONObject infoObject = jsonArray.getJSONObject(i);
						String imgUrl = infoObject.getString("img_url");
						String targetUrl  = infoObject.getString("target_url");
						
						News info = new News();
						
						// A relative path is made absolute with NEW_IMG_URL, e.g. "ad/1.jpg"
						// becomes NEW_IMG_URL + "ad/1.jpg"; an empty path stays "" and is not
						// turned into a bare prefix.
						imgUrl = TextUtils.isEmpty(imgUrl) ? "" : Constants.NEW_IMG_URL + imgUrl;
						
						info.setSmallPictureUrl(imgUrl);
						targetUrl= TextUtils.isEmpty(targetUrl) ? "" : ((targetUrl.startsWith("http://") || targetUrl.startsWith("https://")) ? targetUrl : "http://" + targetUrl);//处理URL
						info.setTargetURL(targetUrl);
						
						infoList.add(info);
					}
					
					msg.setData(infoList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("加载失败");
			}
		}
		return msg;
	}
	
	/**
	 * Loads the single centre advert for the "gengduo" type and returns one News holding a big
	 * picture URL and a target URL.
	 */
	public static Msg getMainCenterImage() {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("type", "gengduo");
		requestParams.put("inpath", "center");
		result = HttpUtils_2.connect(Constants.NEW_URL + "common_advert_get", requestParams);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if(msg.isSuccess()) {
					JSONArray jsonArray = rootObject.getJSONArray("result");
					// With an empty array the Msg keeps success true but no data, so callers must
					// null-check the data before using it as News.
					if(jsonArray != null && jsonArray.length() > 0) {
						JSONObject infoObject = jsonArray.getJSONObject(0);
						String imgUrl = infoObject.getString("img_url");
						String targetUrl  = infoObject.getString("target_url");
						
						News info = new News();
						
						imgUrl = TextUtils.isEmpty(imgUrl) ? "" : Constants.NEW_IMG_URL + imgUrl;
						
						// The centre image fills the big picture field, while the banner list
						// fills the small one; both use the same prefixing and URL rules.
						info.setBigPictureUrl(imgUrl);
						targetUrl= TextUtils.isEmpty(targetUrl) ? "" : ((targetUrl.startsWith("http://") || targetUrl.startsWith("https://")) ? targetUrl : "http://" + targetUrl);//处理URL
						info.setTargetURL(targetUrl);
						msg.setData(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("加载失败");
			}
		}
		return msg;
	}
	
	/**
	 * Uploads a crash or error log text; "json_str" is sent as an empty string, and this method
	 * reads no "msg", so a normal reply leaves the message unset.
	 */
	public static Msg commitErrorLog(String token, String log) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("log", log);
		requestParams.put("json_str", "");
		result = HttpUtils_2.connect(Constants.NEW_URL + "error_log", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * Sends the new password for the token's account with an empty "json_str"; only success, code
	 * and message come back.
	 */
	public static Msg updatePwd(String token, String pwd) {
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("password", pwd);
		requestParams.put("json_str", "");
		result = HttpUtils_2.connect(Constants.NEW_URL + "update_pwd", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
	 * Returns the user's module list as the raw JSONArray from "result", left unparsed, so callers
	 * read the elements themselves.
	 */
	public static Msg get_user_module_by_token(String token){
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("json_str", "");
		result = HttpUtils_2.connect(Constants.NEW_URL + "get_user_module_by_token", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					JSONArray array = rootObject.getJSONArray("result");
					if(array != null){
						msg.setData(array);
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
	 * isOpen is put as a JSON boolean, so the text holds true or false without quotes, e.g.
	 * {"code":"x","isOpen":true}.
	 */
	public static Msg set_user_module_open_state(String token, String code, boolean is_open){
		Msg msg = new Msg();
		String result;
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", code);
			obj.put("isOpen", is_open);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("json_str", obj.toString());
		result = HttpUtils_2.connect(Constants.NEW_URL + "set_user_module_open_state", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
	 * The caller's array is nested as is, giving json_str such as {"codeArray":["a","b"]}; the
	 * order of elements is the order sent to the server.
	 */
	public static Msg set_user_module_sort(String token, JSONArray codeArray){
		Msg msg = new Msg();
		String result;      
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("codeArray", codeArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("json_str", obj.toString());
		result = HttpUtils_2.connect(Constants.NEW_URL + "set_user_module_sort", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
	 * On success the data is an Object[3]: index 0 is the protection flag, index 1 the white-skin
	 * flag (both Boolean), and index 2 a List of String pairs {id, deviceName}; callers must cast
	 * by position.
	 */
	public static Msg get_user_center(String token){
		Msg msg = new Msg();
		String result;      
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		result = HttpUtils_2.connect(Constants.NEW_URL + "get_user_center", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if(msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					JSONObject obj = rootObject.getJSONObject("setting");
					// The flags arrive as text and count as true only when they equal "True"
					// ignoring case, so "true" gives true and "1" or "yes" gives false.
					boolean isOpenProtection = obj.getString("isOpenProtection").equalsIgnoreCase("True") ? true : false;
					boolean isWhiteSkin = obj.getString("isWhiteSkin").equalsIgnoreCase("True") ? true : false;
					JSONArray objArray = rootObject.getJSONArray("commonDeviceList");
					List<String[]> deviceInfoList = new ArrayList<String[]>();
					
					// With no common devices the list stays empty but is still stored at index 2,
					// so callers never get null there on success.
					if(objArray != null && objArray.length() > 0){
						for(int i=0; i<objArray.length(); i++){
							JSONObject commonDevice = objArray.getJSONObject(i);
							String deviceId = commonDevice.getString("id");
							String deviceName = commonDevice.getString("deviceName");
							String[] deviceInfo = new String[2];
							deviceInfo[0] = deviceId;
							deviceInfo[1] = deviceName;
							deviceInfoList.add(deviceInfo);
						}
					}
					
					Object[] resultData = new Object[3];
					resultData[0] = isOpenProtection;
					resultData[1] = isWhiteSkin;
					resultData[2] = deviceInfoList;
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
	 * Switches account protection on or off; the flag is sent as a JSON boolean under
	 * "is_open_protection" inside json_str.
	 */
	public static Msg change_protection_state(String token, boolean is_open){
		Msg msg = new Msg();
		String result;      
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("is_open_protection", is_open);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("json_str", obj.toString());
		result = HttpUtils_2.connect(Constants.NEW_URL + "change_protection_state", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
	 * Removes one saved common device by its id, which is wrapped as {"id":...} in json_str.
	 */
	public static Msg delete_my_common_devices(String token, String id){
		Msg msg = new Msg();
		String result;      
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("json_str", obj.toString());
		result = HttpUtils_2.connect(Constants.NEW_URL + "delete_my_common_devices", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
	 * Sends only the token to the account cancellation endpoint and reports the server's success,
	 * code and message.
	 */
	public static Msg users_cancel(String token){
		Msg msg = new Msg();
		String result;      
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		result = HttpUtils_2.connect(Constants.NEW_URL + "users_cancel", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
	 * Asks for an SMS code sent to the new mobile number; this must come before
	 * change_user_mobile, which submits that code.
	 */
	public static Msg send_sms_verfiy_code_for_change_mobile(String mobile){
		Msg msg = new Msg();
		String result;      
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("mobile", mobile);
		result = HttpUtils_2.connect(Constants.NEW_URL + "send_sms_verfiy_code_for_change_mobile", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
	 * Unlike login, the mobile and code travel inside json_str rather than as top-level fields,
	 * with the same "verfiy_code" spelling.
	 */
	public static Msg change_user_mobile(String token, String mobile, String verfiy_code){
		Msg msg = new Msg();
		String result;      
		Map<String, String> requestParams;
		requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", mobile);
			obj.put("verfiy_code", verfiy_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("json_str", obj.toString());
		result = HttpUtils_2.connect(Constants.NEW_URL + "change_user_mobile", requestParams);
		
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")) {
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
}

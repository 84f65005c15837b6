/*
 * Static wrappers for the server's red-envelope endpoints: each method puts the token and ids into
 * a form map, posts it with HttpUtils_2.connect to Constants.NEW_URL plus an endpoint name, and
 * returns the reply in a new Msg. Every reply is read the same way: "success" compared
 * case-insensitively with "true", an optional "code", then "msg". A few methods also unpack
 * "result" into Msg.setData or Msg.setResult. When the reply is null or blank, the Msg is returned
 * exactly as constructed, with no field set. A JSON failure inside the parse block sets the
 * message to the parse-error text.
 */
package com.talrivex.dongben.component.manager;

import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.RedEnvelope;
import com.talrivex.dongben.entity.RedRecharge;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包相关接口
 * */
public class RedPackageManager {

	/**
	 * 创建红包
	 * */
	public static Msg hb_create(String token, String book_id,RedRecharge redRechargeValue) {
		// The Msg is created first so that every path, including a blank server reply, returns a
		// non-null object.
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("book_id", book_id);
		String json_str = "";
		// The envelope settings travel as one JSON string in the "json_str" form field rather than
		// as separate form fields.
		try {
			JSONObject redRecharge = new JSONObject();
			redRecharge.put("minval", redRechargeValue.getMinPrice());
			redRecharge.put("maxval", redRechargeValue.getMaxPrice());
			redRecharge.put("totalamount", redRechargeValue.getTotalMoney());
			redRecharge.put("begin_time", redRechargeValue.getSendTime());
			// Both "begin_time" and the "startTime"/"endTime" pair are sent, read from three
			// separate getters of the RedRecharge.
			redRecharge.put("startTime", redRechargeValue.getSendTimeStart());
			redRecharge.put("endTime", redRechargeValue.getSendTimeEnd());
			redRecharge.put("companyaddr", redRechargeValue.getGetRedAddress());
			
			redRecharge.put("longitude", redRechargeValue.getLongitude());
			redRecharge.put("latitude", redRechargeValue.getLatitude());
			redRecharge.put("companyrange", redRechargeValue.getRange());
			redRecharge.put("dayvalue", redRechargeValue.getGetRedDate());
			
			json_str = redRecharge.toString();
		} catch (Exception e) {
			// If building the JSON fails, json_str stays "" and the request is still sent with
			// that empty value.
			e.printStackTrace();
		}
		parameters.put("json_str",json_str);

		String urlStr = Constants.NEW_URL + "hb_config_create";
		// connect returns the raw response body; only a null or whitespace-only body skips
		// parsing.
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				// A missing "success" key throws before any field is set, so the catch leaves
				// success at its default and only replaces the message.
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				// "msg" and "result" are read with getString, so a reply lacking either goes to
				// the catch even though success may already be set.
				msg.setMsg(json.getString("msg"));
				msg.setResult(json.getString("result"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 红包发送记录
	 * */
	public static Msg hb_send_records(String token, String book_id) {
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("book_id", book_id);
		String urlStr = Constants.NEW_URL + "hb_send_records";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
				if(msg.isSuccess()){
					// getString is checked for emptiness first, so an empty "result" leaves the
					// data unset rather than failing in getJSONArray; a non-empty value that is
					// not an array lands in the catch.
					if(!StringUtil.isStringEmpty(json.getString("result"))){
						JSONArray jsonArray = json.getJSONArray("result");
						List<RedRecharge> list = new ArrayList<RedRecharge>();
						if(jsonArray!=null){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								RedRecharge entity = new RedRecharge();
								// Every field below is read with getString, so a single missing
								// key in any record aborts the whole list and no data is set.
								entity.setId(obj.getString("id"));
								entity.setOrderNum(obj.getString("hb_no"));
								entity.setTitle(obj.getString("title"));
								entity.setRechargeTime(obj.getString("add_time"));
								entity.setSendTime(obj.getString("begin_time"));
								entity.setMinPrice(obj.getString("min_val"));
								entity.setMaxPrice(obj.getString("max_val"));
								// Blank totals are stored as "0" so callers can treat the money
								// fields as numbers; for example, "" becomes "0" while "12.50"
								// passes through.
								String total_money = obj.getString("total_amount");
								if(StringUtil.isStringEmpty(total_money)){
									total_money = "0";
								}
								entity.setTotalMoney(total_money);
								// The remaining balance gets the same blank-to-"0" rule as the
								// total.
								String balance_money = obj.getString("left_amount");
								if(StringUtil.isStringEmpty(balance_money)){
									balance_money = "0";
								}
								entity.setBalanceMoney(balance_money);
								entity.setStatus(obj.getString("status"));
								entity.setStatusTitle(obj.getString("status_title"));
								entity.setSendcount(obj.getString("sendcount"));
								entity.setSendTimeStart(obj.getString("starttime"));
								entity.setSendTimeEnd(obj.getString("endtime"));
								entity.setGetRedDate(obj.getString("dayvalue"));
								entity.setGetRedAddress(obj.getString("company_addr"));
								entity.setLongitude(obj.getString("longitude"));
								entity.setLatitude(obj.getString("latitude"));
								list.add(entity);
							}
						}
						// The list is stored only after every record parses, so callers see either
						// the full list or none.
						msg.setData(list);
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
	 * 抢红包
	 * */
	public static Msg hb_open(String token,String hb_id,String hg_id,String percent) {
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("hb_id", hb_id);
		parameters.put("hg_id", hg_id);
		// "percent" is forwarded as given, with no check on its range or format.
		parameters.put("percent", percent);
		String urlStr = Constants.NEW_URL + "hb_open";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
				// Callers get a two-slot array: slot 0 is the price and slot 1 is the remark; a
				// slot stays null when its key is absent.
				String[] data = new String[2];
				if(msg.isSuccess()){
					// The "result" object is read only on success, and a missing object lands in
					// the catch below.
					JSONObject obj = json.getJSONObject("result");
					if(obj.has("price")){
						data[0] = obj.getString("price");
					}
					if(obj.has("remark")){
						data[1] = obj.getString("remark");
					}
				}
				// The array is set even when success is false, so callers should check isSuccess
				// before trusting its null slots.
				msg.setData(data);
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the other methods, a parse error here also forces success to false, so a
				// half-read reply never looks like a successful grab.
				msg.setSuccess(false);
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 红包抢得记录 
	 * */
	public static Msg hb_grab_records(String token,String book_id,String grab_date) {
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("book_id", book_id);
		parameters.put("grab_date", grab_date);
		String urlStr = Constants.NEW_URL + "hb_grab_records";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
				if(msg.isSuccess()){
					JSONObject jb = json.getJSONObject("result");
					// The overall grabbed amount is kept as the server's string, without any
					// numeric parsing.
					String grab_amount = jb.getString("grab_amount");
					List<RedEnvelope> list = new ArrayList<RedEnvelope>();
					JSONArray jsonArray = jb.getJSONArray("records");
					if(jsonArray!=null&&jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							RedEnvelope entity = new RedEnvelope();
							// Records carry no server id, so the loop index becomes the id: "0",
							// "1", "2" and so on, in reply order.
							entity.setId(i+"");
							entity.setMoney(obj.getString("amount"));
							entity.setTime(obj.getString("grab_time"));
							entity.setTitle(obj.getString("title"));
							list.add(entity);
						}
					}
					// data[0] is the total amount String and data[1] is the List of RedEnvelope;
					// an empty records array still yields an empty list.
					Object[] data = new Object[2];
					data[0] = grab_amount;
					data[1] = list;
					msg.setData(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 取消红包
	 * */
	public static Msg hb_cancel(String token,String hb_id) {
		// Cancel, delete, pause and continue share this shape: only token and hb_id are posted,
		// and only the status fields are read, with no data or result set.
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("hb_id", hb_id);
		String urlStr = Constants.NEW_URL + "hb_cancel";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 删除红包
	 * */
	public static Msg hb_delete(String token,String hb_id) {
		// Same status-only request as hb_cancel, sent to the "hb_delete" endpoint.
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("hb_id", hb_id);
		String urlStr = Constants.NEW_URL + "hb_delete";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 暂停红包
	 * */
	public static Msg hb_pause(String token,String hb_id) {
		// Same status-only request as hb_cancel, sent to the "hb_pause" endpoint.
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("hb_id", hb_id);
		String urlStr = Constants.NEW_URL + "hb_pause";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 继续红包
	 * */
	public static Msg hb_continue(String token,String hb_id) {
		// Same status-only request as hb_cancel, sent to the "hb_continue" endpoint.
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("hb_id", hb_id);
		String urlStr = Constants.NEW_URL + "hb_continue";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 根据id获取抢包详情
	 * */
	public static Msg hb_detail_by_id(String token,String hb_id) {
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("hb_id", hb_id);
		// An empty json_str is sent to the same endpoint that hb_detail_by_id_by_date calls with a
		// month filter.
		parameters.put("json_str", "");
		String urlStr = Constants.NEW_URL + "hb_grab_records_by_hbid";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
				if(msg.isSuccess()){
					List<String[]> list = new ArrayList<String[]>();
					JSONArray jsonArray = json.getJSONArray("result");
					if(jsonArray!=null&&jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// Each row is {"", grab_time, amount}; slot 0 is always the empty
							// string, keeping a three-column shape.
							String[] str = new String[3];
							str[0] = "";
							str[1] = obj.getString("grab_time");
							str[2] = obj.getString("amount");
							list.add(str);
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
	 * 根据id获取抢包详情
	 * */
	public static Msg hb_detail_by_id_by_date(String token,String hb_id,String date) {
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("hb_id", hb_id);
		try {
			// The date is wrapped as {"month": date} in json_str; if that fails, json_str is never
			// added to the map.
			JSONObject obj = new JSONObject();
			obj.put("month", date);
			parameters.put("json_str", obj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String urlStr = Constants.NEW_URL + "hb_grab_records_by_hbid";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
				if(msg.isSuccess()){
					// Starting from scale 2 keeps the total at two or more decimals: "1.2" plus
					// "0.35" gives 1.20 + 0.35 = "1.55", and an empty list yields "0.00".
					BigDecimal bd0 = new BigDecimal("0.00");
					List<String[]> list = new ArrayList<String[]>();
					JSONArray jsonArray = json.getJSONArray("result");
					if(jsonArray!=null&&jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// Rows here have four slots, title, position, amount and img_url,
							// unlike the three-slot rows of hb_detail_by_id.
							String[] str = new String[4];
							str[0] = obj.getString("title");
							str[1] = obj.getString("position");
							str[2] = obj.getString("amount");
							str[3] = obj.getString("img_url");
							try {
								// Empty amounts are skipped, and any amount BigDecimal cannot
								// parse is dropped from the sum by the inner catch. In both cases
								// the row is still added to the list.
								if(!TextUtils.isEmpty(str[2])){
									BigDecimal bd1 = new BigDecimal(str[2]);
									bd0 = bd0.add(bd1);
								}
							} catch (Exception e) {
								// 金额格式错误时不计入合计
							}
							list.add(str);
						}
					}
					msg.setData(list);
					// The summed amount goes into result as a plain decimal string, while the rows
					// go into data.
					msg.setResult(bd0.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	
	/**
	 * 得到红包金额流水
	 * */
	public static Msg hb_amount_log(String token,String hb_id) {
		Msg msg = new Msg();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("hb_id", hb_id);
		// json_str is sent empty, as in hb_detail_by_id.
		parameters.put("json_str", "");
		String urlStr = Constants.NEW_URL + "hb_amount_log";
		String result = HttpUtils_2.connect(urlStr, parameters);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject json = new JSONObject(result);
				msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
				if (json.has("code")) {
					msg.setStatusCode(json.getString("code"));
				}
				msg.setMsg(json.getString("msg"));
				if(msg.isSuccess()){
					List<String[]> list = new ArrayList<String[]>();
					JSONArray jsonArray = json.getJSONArray("result");
					if(jsonArray!=null&&jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// Each log row is {title, add_time, amount}, kept as the server's
							// strings in reply order.
							String[] str = new String[3];
							str[0] = obj.getString("title");
							str[1] = obj.getString("add_time");
							str[2] = obj.getString("amount");
							list.add(str);
						}
					}
					// On success the list is always set, and it is empty when the server returns
					// an empty array.
					msg.setData(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

}

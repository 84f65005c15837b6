/*
 * Static calls for card coupons. Each posts the token and a `json_str` JSON argument object
 * through `HttpUtils_2.connect` to `Constants.NEW_URL` plus an endpoint name, then parses success,
 * optional code and msg into a new `Msg`. One call fetches received coupons, with colors and a
 * formatted server time; one fetches unreceived ones; one claims a coupon and returns its link.
 * Image and link paths from the server are turned into full URLs by prefixing
 * `Constants.NEW_IMG_URL` or `Constants.HOST_URL`. A null or blank reply returns the `Msg`
 * unfilled, and a parse exception keeps the fields set so far and overwrites msg with a fixed
 * error text.
 */
package com.talrivex.dongben.component.manager;

import android.text.TextUtils;

import com.talrivex.dongben.R;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.CardCouponInfo;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Utils;
import com.talrivex.dongben.util.HttpUtils_2;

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

public class CardCouponInfoManager {

	public static Msg getCardCouponList(String token) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		JSONObject jsonObj = new JSONObject();
		try {
			// The timespan argument is always sent as 0.
			jsonObj.put("timespan", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json_str", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "sponsor_activities_receive_list", params);

		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// The result object is read before checking success, so a failed reply without
				// "result" throws and ends in the catch with no list set.
				rootObject = rootObject.getJSONObject("result");
				String localTimespanStr = "";
				List<CardCouponInfo> list = new ArrayList<CardCouponInfo>();
				if (msg.isSuccess()) {
					String newTimespan = rootObject.getString("new_timespan");
					JSONArray record = rootObject.getJSONArray("list");
					if (record != null && record.length() > 0) {
						int count = record.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = record.getJSONObject(i);
							CardCouponInfo carditem = new CardCouponInfo();
							carditem.setId(item.getString("id"));
							carditem.setTitle(item.getString("title"));
							carditem.setBeginTime(item.getString("ticket_begin_time"));
							carditem.setEndTime(item.getString("ticket_end_time"));
							carditem.setCouponCode(item.getString("number"));
							// Relative paths from the server are made absolute: icons under
							// `NEW_IMG_URL`, links under `HOST_URL`.
							carditem.setIconUrl(Constants.NEW_IMG_URL+item.getString("img_url"));
							carditem.setMoney(item.getString("ticket_amount_str"));
							carditem.setTargetUrl(Constants.HOST_URL+item.getString("link_url"));
							carditem.setType(item.getString("status"));
							carditem.setAddress(item.getString("address"));
							// cycle through the coupon colors
							int index = i%8;
							switch (index) {
							case 0:
								carditem.setColorType(R.color.card_coupon_color_1);
								break;
							case 1:
								carditem.setColorType(R.color.card_coupon_color_2);
								break;
							case 2:
								carditem.setColorType(R.color.card_coupon_color_3);
								break;
							case 3:
								carditem.setColorType(R.color.card_coupon_color_4);
								break;
							case 4:
								carditem.setColorType(R.color.card_coupon_color_5);
								break;
							case 5:
								carditem.setColorType(R.color.card_coupon_color_6);
								break;
							case 6:
								carditem.setColorType(R.color.card_coupon_color_7);
								break;
							case 7:
								carditem.setColorType(R.color.card_coupon_color_8);
								break;
							case 8:
								carditem.setColorType(R.color.card_coupon_color_9);
								break;

							default:
								break;
							}
							list.add(carditem);
						}
					}
					
					
					// `new_timespan` must parse as a long; a non-numeric value throws
					// `NumberFormatException` and goes to the catch. The converted date is then
					// formatted as "yyyy-MM-dd HH:mm" in the device's default locale.
					Date serviceDate = Utils.getDateOfSerVer(Long
							.valueOf(newTimespan));
					SimpleDateFormat fullSdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm", Locale.getDefault());
					localTimespanStr = fullSdf.format(serviceDate);
				}

				// On failure the result is an empty string and data is an empty list.
				msg.setResult(localTimespanStr);
				msg.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
			}
		}
		return msg;
	}
	
	public static Msg getCardCouponUnReceiveList(String token,String area,
			String lon,String lat) {
		// Area and coordinates are passed through as strings, unvalidated.
		JSONObject josnParam = new JSONObject();
		
		try {
			josnParam.put("area", area);
			josnParam.put("longitude", lon);
			josnParam.put("latitude", lat);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		
		params.put("json_str", josnParam.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "sponsor_activities_list", params);

		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// Read as an array without checking success; a reply lacking a "result" array
				// throws to the catch and leaves data unset.
				JSONArray rootArray =  rootObject.getJSONArray("result");
				List<CardCouponInfo> list = new ArrayList<CardCouponInfo>();
				if (rootArray != null && rootArray.length() > 0) {
					int count = rootArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject item = rootArray.getJSONObject(i);
						CardCouponInfo carditem = new CardCouponInfo();
						carditem.setId(item.getString("id"));
						carditem.setTitle(item.getString("title"));
						carditem.setBeginTime(item.getString("ticket_begin_time"));
						carditem.setEndTime(item.getString("ticket_end_time"));
						carditem.setIconUrl(Constants.NEW_IMG_URL+item.getString("img_url"));
						carditem.setMoney(item.getString("ticket_amount_str"));
						carditem.setCash(item.getString("cash_amount_str"));
						carditem.setTargetUrl(Constants.HOST_URL+item.getString("link_url"));
						carditem.setContent(item.getString("content"));
						carditem.setRemark(item.getString("ticket_remark"));
						list.add(carditem);
					}
				}
				
				// An empty or absent-length array gives an empty list as data.
				msg.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
			}
		}
		return msg;
	}
	
	public static Msg receiveCardCoupon(String token,String type,String id) {
		JSONObject josnParam = new JSONObject();
		
		try {
			josnParam.put("type", type);
			josnParam.put("id", id);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		
		params.put("json_str", josnParam.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "sponsor_activities_receive", params);

		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// As in the list call, "result" must be an object even on failure, or parsing ends
				// in the catch.
				rootObject =  rootObject.getJSONObject("result");
				if (msg.isSuccess()) {
					// The `Msg` result is set only on success with a non-empty link, prefixed with
					// `HOST_URL`; otherwise it is left unset.
					if (!TextUtils.isEmpty(rootObject.getString("link_url"))) {
						msg.setResult(Constants.HOST_URL+
								rootObject.getString("link_url"));
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
			}
		}
		return msg;
	}
	
}

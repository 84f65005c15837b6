/*
 * Handles order submissions: each method builds a parameter map, obtains a JSON reply and maps it
 * onto a Msg. submitOrders parses a fixed reply string and, on success, attaches a new empty
 * OrderRecord. submitPrintOrders posts the print order to Constants.NEW_URL plus
 * book_print_order_save and, on success, attaches the created order's fields as an array.
 * Exceptions are printed, and the Msg is returned in whatever state it had reached.
 */
package com.talrivex.dongben.component.manager;

import com.talrivex.dongben.alipay.OrderRecord;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderManager {

	/**
	 * 零元购买
	 * 
	 * @param token
	 * @param book_id
	 * @param mibaoLevel
	 * @return
	 */
	public static Msg submitOrders(String token, String book_id,
			String mibaoLevel) {

		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", token + "");
		params.put("book_id", book_id);
		params.put("mibaoLevel", mibaoLevel);

		// 固定的成功结果，不访问服务器
		String mLoginInfo = "{success:true,msg:成功,result:{}}";
		if (mLoginInfo == null || "".equals(mLoginInfo)) {
			return msg;
		}

		try {
			JSONObject rootObj = new JSONObject(mLoginInfo);

			// Unlike the string comparison in the other managers, getBoolean throws for anything
			// other than a boolean or the strings true and false.
			msg.setSuccess(rootObj.getBoolean("success"));

			if (rootObj.has("code"))
				msg.setStatusCode(rootObj.getString("code"));
			msg.setMsg(rootObj.getString("msg"));
			if (msg.isSuccess()) {
				OrderRecord orderRecord = new OrderRecord();

				// Reading result throws when the key is missing, which skips setData and leaves
				// data empty.
				rootObj.getJSONObject("result");

				msg.setData(orderRecord);
			} else {
				return msg;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * 用户发布印刷订单
	 * 
	 * @param token
	 * @param file_path
	 * @param book_title
	 * @param front_id
	 * @param style_id
	 * @param print_count
	 * @param accept_name
	 * @param mobile
	 * @param area
	 * @param address
	 * @param message
	 * @return
	 */
	public static Msg submitPrintOrders(String token, String file_path,
			String book_title, String front_id, String style_id,
			String print_count, String accept_name, String mobile, String area,
			String address, String message) {

		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with an empty string turns a null token into the text null instead of
		// putting a null value in the map.
		params.put("token", token + "");
		params.put("file_path", file_path);
		params.put("book_title", book_title);
		params.put("front_id", front_id);
		params.put("style_id", style_id);
		params.put("print_count", print_count);
		params.put("accept_name", accept_name);
		params.put("mobile", mobile);
		params.put("area", area);
		params.put("address", address);
		params.put("message", message);

		String url = Constants.NEW_URL + "book_print_order_save";
		String mLoginInfo = HttpUtils_2.connect(url, params);
		if (mLoginInfo == null || "".equals(mLoginInfo)) {
			return msg;
		}

		try {
			JSONObject rootObj = new JSONObject(mLoginInfo);

			msg.setSuccess(rootObj.getBoolean("success"));

			if (rootObj.has("code"))
				msg.setStatusCode(rootObj.getString("code"));
			msg.setMsg(rootObj.getString("msg"));
			if (msg.isSuccess()) {

				JSONObject jsonObj = rootObj.getJSONObject("result");
				String order_id = jsonObj.getString("order_id");
				String order_no = jsonObj.getString("order_no");
				String order_amount = jsonObj.getString("order_amount");
				String order_add_time = jsonObj.getString("add_time");
				// Data is an Object array of four strings, in the order order id, order number,
				// amount and add time.
				Object[] result = new Object[] { order_id, order_no,
						order_amount, order_add_time };

				msg.setData(result);
			} else {
				return msg;
			}

		} catch (Exception e) {
			// A failure after success has been set leaves success true but no data attached.
			e.printStackTrace();
		}

		return msg;
	}
}

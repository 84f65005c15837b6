/*
 * Wraps the name-card HTTP endpoints under Constants.NEW_URL as static calls. Each call builds a
 * string parameter map holding the login token, posts it through HttpUtils_2 and turns the JSON
 * reply into a Msg. Every reply is read the same way first: success as a case-insensitive "true",
 * an optional code, and msg; some calls then put a parsed payload into the Msg data. A null or
 * empty reply leaves the Msg as constructed. The class keeps no state of its own; sendCard also
 * updates two counters on MainApplication, and vcard_save_v_3_2_1 writes server values back into
 * the card it was given.
 */
package com.talrivex.dongben.component.manager;

import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.CardMallTemplate;
import com.talrivex.dongben.entity.CardMessageRecord;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameCardManager {

	
	/**
	 * Fetches the user's cards, sending the given timespan as a string inside json_str and passing
	 * 60*1000 as the timeout argument; on success the data is an ObjectEntity holding the server's
	 * newTimespan and the two card lists built by getObjectEntity.
	 */
	public static Msg getChayiCardInfo(String token,long timesPan){
		JSONObject josnParam = new JSONObject();
		try {
			josnParam.put("timespan", String.valueOf(timesPan));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("json_str", josnParam.toString());
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL
				+ "vcard_get_chayi", params,60*1000);
		// The reply is trimmed before the length check, so a whitespace-only reply is skipped
		// here, unlike the calls below that only compare against "".
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				// success is set before the body is parsed. If result or newTimespan is missing,
				// success is set back to false, the message is replaced and data stays null.
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					ObjectEntity objectEntity = new ObjectEntity();
					rootObject = rootObject.getJSONObject("result");
					long timespan = rootObject.getLong("newTimespan");
					
					objectEntity.setTimesPan(timespan);
					// If any card fails to parse, getObjectEntity throws, so the call fails the
					// same way.
					objectEntity = getObjectEntity(rootObject, objectEntity);
					msg.setData(objectEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setSuccess(false);
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * Sorts three optional arrays into two lists and stores both on entity, which it also returns.
	 * cardList gets the user's own vcard_list entries, then every friend_list entry; recordList
	 * gets the other vcard_list entries, then every send_list entry. An absent array adds nothing,
	 * so both lists are set even when empty, while any missing required field aborts the whole
	 * parse.
	 */
	private static ObjectEntity getObjectEntity(JSONObject rootObject,
			ObjectEntity entity) {
		try {
			List<NameCard.NameCardItem> cardList = new ArrayList<NameCard.NameCardItem>();
			List<NameCard.SendCardRecordItem>  recordList = new ArrayList<NameCard.SendCardRecordItem>();
			if (rootObject.has("vcard_list")) {
				NameCard.NameCardItem cardEntity;
				JSONArray cardArray = rootObject.getJSONArray("vcard_list");
				for (int i = 0; i < cardArray.length(); i++) {
					JSONObject card = cardArray.getJSONObject(i);
					boolean isMine = false;
					// is_mine is compared ignoring case, so "true", "True" and "TRUE" all mark the
					// card as the user's; any other string, "false" included, sends it to the
					// record list, and a missing key throws.
					if (card.getString("is_mine").equalsIgnoreCase("True")) {
						isMine = true;
					} else {
						isMine = false;
					}

					// 非本人的名片归入发送记录列表
					if (isMine) {
						cardEntity = new NameCard.NameCardItem();
						cardList.add(cardEntity);
					} else {
						// Assigning a SendCardRecordItem to a NameCardItem variable lets one set
						// of field assignments fill both kinds; cards built here get no sendPhone
						// or sendRemark, unlike send_list entries.
						cardEntity = new NameCard.SendCardRecordItem();
						recordList.add((NameCard.SendCardRecordItem) cardEntity);
					}
					cardEntity.id = card.getString("id");
					cardEntity.name = card.getString("name");
					cardEntity.mobile = card.getString("mobile");
					cardEntity.tel = card.getString("tel");
					cardEntity.email = card.getString("email");
					cardEntity.comp = card.getString("comp");
					cardEntity.dept = card.getString("dept");
					cardEntity.title = card.getString("title");
					cardEntity.addr = card.getString("addr");
					cardEntity.post = card.getString("post");
					cardEntity.fax = card.getString("fax");
					cardEntity.web = card.getString("web");
					cardEntity.im = card.getString("im");
					cardEntity.add_time = card.getString("add_time");
					// Image fields store NEW_IMG_URL plus the server's relative path with no
					// emptiness check, so an empty img_addr still yields the bare prefix.
					cardEntity.img_addr = Constants.NEW_IMG_URL
							+ card.getString("img_addr");
					cardEntity.img_url = Constants.NEW_IMG_URL
							+ card.getString("bg_url");
					cardEntity.template_id = card.getString("template_id");
					cardEntity.template_img_url = Constants.NEW_IMG_URL
							+ card.getString("template_img_url");
					cardEntity.is_mine = isMine;
					// status is the only optional per-card field; when the key is absent the field
					// is not assigned.
					if(card.has("status")){
						cardEntity.status = card.getString("status");
					}
					
				}
			}

			if (rootObject.has("send_list")) {
				NameCard.SendCardRecordItem cardEntity;
				JSONArray cardArray = rootObject.getJSONArray("send_list");
				for (int i = 0; i < cardArray.length(); i++) {

					// send_list entries are always marked is_mine true and also carry send_mobile
					// as sendPhone and other as sendRemark.
					cardEntity = new NameCard.SendCardRecordItem();
					JSONObject card = cardArray.getJSONObject(i);
					cardEntity.id = card.getString("id");
					cardEntity.name = card.getString("name");
					cardEntity.mobile = card.getString("mobile");
					cardEntity.tel = card.getString("tel");
					cardEntity.email = card.getString("email");
					cardEntity.comp = card.getString("comp");
					cardEntity.dept = card.getString("dept");
					cardEntity.title = card.getString("title");
					cardEntity.addr = card.getString("addr");
					cardEntity.post = card.getString("post");
					cardEntity.fax = card.getString("fax");
					cardEntity.web = card.getString("web");
					cardEntity.im = card.getString("im");
					cardEntity.add_time = card.getString("add_time");
					cardEntity.img_addr = Constants.NEW_IMG_URL
							+ card.getString("img_addr");
					cardEntity.img_url = Constants.NEW_IMG_URL
							+ card.getString("bg_url");
					cardEntity.template_id = card.getString("template_id");
					cardEntity.template_img_url = Constants.NEW_IMG_URL
							+ card.getString("template_img_url");
					
					cardEntity.sendPhone = card.getString("send_mobile");
					cardEntity.sendRemark = card.getString("other");
					cardEntity.is_mine = true;
					if(card.has("status")){
						cardEntity.status = card.getString("status");
					}
					recordList.add(cardEntity);
				}
			}

			if (rootObject.has("friend_list")) {
				NameCard.NameCardItem cardEntity;
				JSONArray cardArray = rootObject.getJSONArray("friend_list");
				for (int i = 0; i < cardArray.length(); i++) {

					// friend_list entries read no template fields, so template_id and
					// template_img_url are not assigned, and is_mine is forced to false.
					cardEntity = new NameCard.NameCardItem();
					JSONObject card = cardArray.getJSONObject(i);
					cardEntity.id = card.getString("id");
					cardEntity.name = card.getString("name");
					cardEntity.mobile = card.getString("mobile");
					cardEntity.tel = card.getString("tel");
					cardEntity.email = card.getString("email");
					cardEntity.comp = card.getString("comp");
					cardEntity.dept = card.getString("dept");
					cardEntity.title = card.getString("title");
					cardEntity.addr = card.getString("addr");
					cardEntity.post = card.getString("post");
					cardEntity.fax = card.getString("fax");
					cardEntity.web = card.getString("web");
					cardEntity.im = card.getString("im");
					cardEntity.add_time = card.getString("add_time");
					cardEntity.img_addr = Constants.NEW_IMG_URL
							+ card.getString("img_addr");
					cardEntity.img_url = Constants.NEW_IMG_URL
							+ card.getString("bg_url");
					cardEntity.is_mine = false;
					if(card.has("status")){
						cardEntity.status = card.getString("status");
					}
					cardList.add(cardEntity);
				}
			}
			entity.setCardList(cardList);
			entity.setCardRecordList(recordList);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return entity;
	}

	
	
	/**
	 *  获取电子名片传送消息
	 *  @param token  登录令牌
	 *  @return
	 *  */
	public static Msg getCardMessageRecord(String token,int pageIndex,int pageSize) {
		// Returns one page of card transfer records; page_index and page_size go as decimal
		// strings, and the data is a list of CardMessageRecord in reply order.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("page_index", pageIndex + "");
		params.put("page_size", pageSize + "");
		
		List<CardMessageRecord> lists = new ArrayList<CardMessageRecord>();
		String result = HttpUtils_2.connect(Constants.NEW_URL + "vcard_record",
				params);
		// Only null and the exact empty string are skipped; a whitespace-only reply reaches the
		// parser and ends in the catch.
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object =  new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
				if(object.has("code")){
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				
				// result, total_count and record_list are required; if one is missing the catch
				// only logs it, data is never set, and the success flag and msg already read stay
				// as parsed.
				JSONObject jsonObject = object.getJSONObject("result");
				
			    String totalCount = jsonObject.getString("total_count");
				JSONArray array = jsonObject.getJSONArray("record_list");
				
				for(int i = 0; i < array.length(); i++) {
					CardMessageRecord cardMessageRecord = new CardMessageRecord();
					JSONObject obj = array.getJSONObject(i);
					String id = obj.getString("id");
					String to_mobile = obj.getString("to_mobile");
					String add_time = obj.getString("add_time");
					String is_accpet = obj.getString("is_accpet");
					
					cardMessageRecord.setId(id);
					
					// The page-wide total_count is parsed again for every record and copied into
					// each one; a non-numeric total throws and drops the whole list.
					cardMessageRecord.setCount(Integer.parseInt(totalCount));
					cardMessageRecord.setTime(add_time);
					
					String string = obj.getString("from_name");
					
					String nameString = "";
					
					// from_name holds a JSON array encoded as a string, so it is parsed a second
					// time; the loop keeps overwriting nameString, leaving the name of the last
					// element, or "" when the array is empty.
					JSONArray array2 = new JSONArray(string);
					for(int j = 0; j < array2.length(); j++) {
						JSONObject ject = array2.getJSONObject(j);
						nameString = ject.getString("姓名");
					}
					
					// Any is_accpet value other than "false" or "true" leaves isFromMe and
					// otherName unset, but the record is still added.
					if(is_accpet.equals("false")) {
					//我发送名片
						cardMessageRecord.setIsFromMe("1");
						//发送给谁
						cardMessageRecord.setOtherName(to_mobile);
					}else if(is_accpet.equals("true")){
					//对方发送的名片
						cardMessageRecord.setIsFromMe("0");
						//发送方的名字显示
						cardMessageRecord.setOtherName(nameString);
					}
						
					lists.add(cardMessageRecord);
					
				}
				
				msg.setData(lists);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		return msg;
	}
	/**
	 * 发送名片
	 * 
	 * @param token
	 *            登录令牌
	 * @param cardId
	 *            名片id
	 * @param receiverPhone
	 *            接收者手机号
	 * @return
	 */
	public static Msg sendCard(String token, String cardId, String receiverPhone) {
		// The data is the share URL string from result.url, or "" when result or url is absent; an
		// exception before the end leaves data unset.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("vcard_id", cardId);
		params.put("to_mobile", receiverPhone);
		String result = HttpUtils_2.connect(
				Constants.NEW_URL + "vcard_send", params);
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString(
						"success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				String cardUrl = "";
				if(object.has("result")){
					object = object.getJSONObject("result");
					if(object.has("url"))
					{
						cardUrl = object.getString("url");
						try {
							// The counters are refreshed only when url is present, and their own
							// try keeps a bad or missing count from losing the URL; if
							// accept_count parses but send_count fails, only mAcceptCardCount
							// changes.
							MainApplication.mAcceptCardCount =Integer.parseInt( object.getString("accept_count"));
							MainApplication.mSendCardCount = Integer.parseInt( object.getString("send_count"));
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				msg.setData(cardUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 设为主卡
	 *  @param token
	 *  @param cardId
	 *  @param isMine
	 *  @return
	 *  */
	public static Msg setMine(String token, String cardId, String isMine) {
		// isMine is sent exactly as given, and only the status fields of the reply are read.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("vcard_id", cardId);
		params.put("is_mine", isMine);
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "vcard_set_mine", params);
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString("success")
						.toLowerCase()));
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
	 * 从名片市场获取所有模板
	 * 
	 * @param token
	 *            登录令牌
	 * @return
	 */
	public static Msg getTemplateFromMall(String token) {
		// Lists all mall templates; each entry needs id, title, img_url, img_url_empty,
		// market_price and status, and one missing key sends the whole list into the catch with
		// data unset.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "vcard_all", params);
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString("success")
						.toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				List<CardMallTemplate> list = new ArrayList<CardMallTemplate>();
				JSONArray rootArray = object.getJSONArray("result");
				for(int i = 0; i < rootArray.length(); i++){
					CardMallTemplate cardMallTemplate = new CardMallTemplate();
					JSONObject child = rootArray.getJSONObject(i);
					String id = child.getString("id");
					String title = child.getString("title");
					String img_url = child.getString("img_url");
					// img_url_empty supplies the back image and market_price supplies the price.
					String img_url_back = child.getString("img_url_empty");
				    String img_url_empty = child.getString("market_price");
					String status = child.getString("status");
				
				    cardMallTemplate.setId(id);
				    cardMallTemplate.setName(title);
				    cardMallTemplate.setPrice(img_url_empty);
					// An image URL gets the NEW_IMG_URL prefix only when StringUtil.isStringEmpty
					// reports the path non-empty; otherwise its setter is not called.
					if(!StringUtil.isStringEmpty(img_url))
					{
						cardMallTemplate.setTemplateImgUrl(Constants.NEW_IMG_URL + img_url);
					}
					if(!StringUtil.isStringEmpty(img_url_back)){
					    cardMallTemplate.setTemplateImgBackUrl(Constants.NEW_IMG_URL + img_url_back);
					}
					// The lock state is the server's status string copied unchanged.
					cardMallTemplate.setLockState(status);
					list.add(cardMallTemplate);
				}
				
				msg.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 获取我收藏的名片模板
	 * 
	 * @param token
	 *            登录令牌
	 * @return
	 */
	public static Msg getMyCollectTemplate(String token) {
		// Parses the reply as getTemplateFromMall does, except that status is never read.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "vcard_favorite_all", params);
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString("success")
						.toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				List<CardMallTemplate> list = new ArrayList<CardMallTemplate>();
				JSONArray rootArray = object.getJSONArray("result");
				for(int i = 0; i < rootArray.length(); i++){
					CardMallTemplate cardMallTemplate = new CardMallTemplate();
					JSONObject child = rootArray.getJSONObject(i);
					String id = child.getString("id");
					String title = child.getString("title");
					String img_url = child.getString("img_url");
					String img_url_back = child.getString("img_url_empty");
				    String img_url_empty = child.getString("market_price");
				
				    cardMallTemplate.setId(id);
				    cardMallTemplate.setName(title);
				    cardMallTemplate.setPrice(img_url_empty);
					if(!StringUtil.isStringEmpty(img_url))
					{
						cardMallTemplate.setTemplateImgUrl(Constants.NEW_IMG_URL + img_url);
					}
					if(!StringUtil.isStringEmpty(img_url_back)){
					    cardMallTemplate.setTemplateImgBackUrl(Constants.NEW_IMG_URL + img_url_back);
					}
					// Every favourite gets lock state "1" whatever the reply holds.
					cardMallTemplate.setLockState("1");
					list.add(cardMallTemplate);
				}
				
				msg.setData(list);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 收藏名片
	 * 
	 * @param token
	 *            登录令牌
	 * @param cardId
	 *            名片id
	 * @return
	 */
	public static Msg collectTemplate(String token, String cardId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// The card id is sent under vcardid, without the underscore the other calls use in
		// vcard_id.
		params.put("vcardid", cardId);
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "vcard_favorite_save", params);
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString("success")
						.toLowerCase()));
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
	 * 购买模板
	 * 
	 * @param token
	 *            登录令牌
	 * @param trmplateId
	 *            模板id
	 * @return data：[0]为订单号，[1]为金额
	 */
	public static Msg buyTemplate(String token, String trmplateId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("templateid", trmplateId);
		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "vcard_order_save", params);
		if (result != null && !"".equals(result)) {
			JSONObject object;
			try {
				object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString("success")
						.toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				
				// Either slot stays null when the reply lacks its key; a missing result object
				// throws before the array is stored, so data stays unset.
				String[] returnData = new String[2];
				JSONObject jsonObj = object.getJSONObject("result");
				if(jsonObj.has("order_no"))
				{
					returnData[0] = jsonObj.getString("order_no");
				}
				
				if(jsonObj.has("order_amount"))
				{
					returnData[1] = jsonObj.getString("order_amount");
				}
				
				msg.setData(returnData);
				

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	/**
	 * Uploads the given string under img_byte_str for card cardId with an empty json_str; the data
	 * is the reply's result read as a string.
	 */
	public static Msg vcard_upload_img(String token,String cardId,String base64Str){
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("vcard_id", cardId);
		params.put("img_byte_str", base64Str);
		params.put("json_str", "");

		String result = HttpUtils_2.connect(Constants.NEW_URL+"vcard_upload_img", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				msg.setData(rootObject.getString("result"));
			} catch (Exception e) {
				// A parse failure replaces msg but does not reset success.
				e.printStackTrace();
				msg.setMsg("提交失败");
			}
		}

		return msg;
	}
	
	/**
	 * 保存电子名片
	 * 
	 * @param token
	 *            令牌
	 * @param userId
	 *            用户id
	 * @param itemData
	 *            电子名片详情
	 * @return
	 */
	public static Msg vcard_save_v_3_2_1(String token, String userId,
			NameCard.NameCardItem itemData) {
		// Posts the card as one JSON string in vcard_json_str, with template_id as a separate
		// parameter; on success it writes the server's id, add_time, template_id, template image
		// URL and is_mine back into itemData, so the caller's object changes in place.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("id", itemData.id);
			jsonObject.put("name", itemData.name);
			jsonObject.put("mobile", itemData.mobile);
			jsonObject.put("tel", itemData.tel);
			jsonObject.put("email", itemData.email);
			jsonObject.put("comp", itemData.comp);
			jsonObject.put("dept", itemData.dept);
			jsonObject.put("title", itemData.title);
			jsonObject.put("addr", itemData.addr);
			jsonObject.put("img_addr", itemData.img_addr);
			// add_time is always sent blank and, on success, taken from the reply instead.
			jsonObject.put("add_time", "");
			jsonObject.put("fax", itemData.fax);
			jsonObject.put("web", itemData.web);
			jsonObject.put("im", itemData.im);
			jsonObject.put("post", itemData.post);
			jsonObject.put("degree", "");
			jsonObject.put("mbox", "");
			jsonObject.put("htel", "");
			jsonObject.put("numOther", "");
			// Only a SendCardRecordItem contributes send_mobile and its own remark as other; a
			// plain card sends other as "".
			if(itemData instanceof NameCard.SendCardRecordItem){
				jsonObject.put("send_mobile",
						((NameCard.SendCardRecordItem) itemData).sendPhone);
				jsonObject.put("other", ((NameCard.SendCardRecordItem) itemData).sendRemark);
			}else{
				jsonObject.put("other", "");
			}
			jsonObject.put("extTel", "");
			// is_mine goes as the string "true" or "false".
			jsonObject.put("is_mine",itemData.is_mine+"");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("vcard_json_str", jsonObject.toString());
			params.put("img_byte_str", "");
		params.put("template_id", itemData.template_id);

		String result = HttpUtils_2.connect(Constants.NEW_URL + "vcard_save_v_3_2_1", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				// The write-back needs result with all five keys; a missing one throws after
				// earlier fields may already be overwritten, and the catch then sets the failure
				// message while success stays true.
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					itemData.id = rootObject.getString("id");
					itemData.add_time = rootObject.getString("add_time");
					itemData.template_id = rootObject.getString("template_id");
					itemData.template_img_url = Constants.NEW_IMG_URL
							+ rootObject.getString("template_img_url");
					itemData.is_mine = rootObject.getString("is_mine").equalsIgnoreCase("True");
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("提交失败");
			}
		}

		return msg;
	}
	
	/**
	 * Deletes by sending type and ids inside json_str; id is passed as one string under ids and
	 * type as given, and only the status fields of the reply are read.
	 */
	public static Msg vcard_delete(String token, String id,String type) {
		Msg msg = new Msg();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		JSONObject josnParam = new JSONObject();
		try {
			josnParam.put("type",type);
			josnParam.put("ids", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json_str", josnParam.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "vcard_delete_V430", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);

				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				// A malformed reply replaces msg but leaves success as already set.
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

}

/*
 * Converts name cards between the stored item form, where each contact field is a JSON array
 * string, and the bean form, where each field is a list of strings. Each array element is an
 * object keyed by the field's Chinese label from SCAN_DICTIONARY_KEY, so the two private helpers
 * are inverses for a given key. The public overloads that create a new target delegate to the ones
 * that fill a given target. Send-record subtypes also carry sendPhone and sendRemark when both
 * sides are that subtype.
 */
package com.talrivex.dongben.activity.scan;

import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameCardConvert {

	/**
	 * Labels used as JSON keys; indexes 0 to 11 map to name through im in both directions, and the
	 * last two labels are not used here.
	 */
	public static String[] SCAN_DICTIONARY_KEY = { "姓名", "手机", "座机", "电邮", "公司", "部门", "职位", "地址", "邮编", "传真", "网址", "通讯", "拍摄地点",
			"拍摄时间" };

	/**
	 * Fills and returns the given cardInfo, which must be non-null when item is; a null item
	 * returns null and leaves the passed bean untouched.
	 */
	public static NameCardInfo.CardNameInfoBean convertItemToCardInfo(NameCard.NameCardItem item, NameCardInfo.CardNameInfoBean cardInfo) {
		if (item == null) {
			cardInfo = null;
		} else {
			cardInfo.id = item.id;
			cardInfo.scanDate = item.add_time;
			cardInfo.scanAddr = item.img_addr;
			cardInfo.imgurl = item.img_url;

			cardInfo.templateId = item.template_id;
			cardInfo.templateImgurl = item.template_img_url;
			cardInfo.isSelf = item.is_mine;
			cardInfo.isExchangeRelation = item.isExchangeRelation;

			// Each field parses its own JSON string, e.g. [{"姓名":"a"},{"姓名":"b"}] becomes
			// ["a","b"], and a blank string gives an empty list.
			cardInfo.name = convertJsonToList(item.name, SCAN_DICTIONARY_KEY[0]);
			cardInfo.mobile = convertJsonToList(item.mobile, SCAN_DICTIONARY_KEY[1]);
			cardInfo.tel = convertJsonToList(item.tel, SCAN_DICTIONARY_KEY[2]);
			cardInfo.email = convertJsonToList(item.email, SCAN_DICTIONARY_KEY[3]);
			cardInfo.comp = convertJsonToList(item.comp, SCAN_DICTIONARY_KEY[4]);
			cardInfo.dept = convertJsonToList(item.dept, SCAN_DICTIONARY_KEY[5]);
			cardInfo.title = convertJsonToList(item.title, SCAN_DICTIONARY_KEY[6]);
			cardInfo.addr = convertJsonToList(item.addr, SCAN_DICTIONARY_KEY[7]);
			cardInfo.post = convertJsonToList(item.post, SCAN_DICTIONARY_KEY[8]);
			cardInfo.fax = convertJsonToList(item.fax, SCAN_DICTIONARY_KEY[9]);
			cardInfo.web = convertJsonToList(item.web, SCAN_DICTIONARY_KEY[10]);
			cardInfo.im = convertJsonToList(item.im, SCAN_DICTIONARY_KEY[11]);
			
			// Both checks are needed: a plain bean given a send-record item, or the reverse, gets
			// only the common fields.
			if(item instanceof NameCard.SendCardRecordItem && cardInfo instanceof NameCardInfo.SendCardRecordBean){
				((NameCardInfo.SendCardRecordBean) cardInfo).sendPhone = ((NameCard.SendCardRecordItem) item).sendPhone;
				((NameCardInfo.SendCardRecordBean) cardInfo).sendRemark = ((NameCard.SendCardRecordItem) item).sendRemark;
			}
		}
		return cardInfo;
	}
	
	/**
	 * Returns null for a null item, otherwise a new bean filled from it.
	 */
	public static NameCardInfo.CardNameInfoBean convertItemToCardInfo(NameCard.NameCardItem item) {
		if (item == null) {
			return null;
		}
		NameCardInfo.CardNameInfoBean cardInfo = new NameCardInfo.CardNameInfoBean();
		return convertItemToCardInfo(item, cardInfo);
	}
	
	/**
	 * Same pattern in reverse: a new item filled from the bean, or null.
	 */
	public static NameCard.NameCardItem convertCardInfoToItem(NameCardInfo.CardNameInfoBean cardInfo) {
		if (cardInfo == null) {
			return null;
		}
		NameCard.NameCardItem item = new NameCard.NameCardItem();
		return convertCardInfoToItem(cardInfo, item);
	}

	/**
	 * A null cardInfo gives null; otherwise item must be non-null and is filled in place.
	 */
	public static NameCard.NameCardItem convertCardInfoToItem(NameCardInfo.CardNameInfoBean cardInfo, NameCard.NameCardItem item) {
		if (cardInfo == null) {
			item = null;
		} else {
			item.id = cardInfo.id;
			item.add_time = cardInfo.scanDate;
			item.img_addr = cardInfo.scanAddr;
			item.img_url = cardInfo.imgurl;

			item.template_id = cardInfo.templateId;
			item.template_img_url = cardInfo.templateImgurl;
			item.is_mine = cardInfo.isSelf;
			item.isExchangeRelation = cardInfo.isExchangeRelation;

			// A null or empty list gives "", which convertJsonToList turns back into an empty
			// list, so empty fields survive a round trip.
			item.name = convertListToJson(cardInfo.name, SCAN_DICTIONARY_KEY[0]);
			item.mobile = convertListToJson(cardInfo.mobile, SCAN_DICTIONARY_KEY[1]);
			item.tel = convertListToJson(cardInfo.tel, SCAN_DICTIONARY_KEY[2]);
			item.email = convertListToJson(cardInfo.email, SCAN_DICTIONARY_KEY[3]);
			item.comp = convertListToJson(cardInfo.comp, SCAN_DICTIONARY_KEY[4]);
			item.dept = convertListToJson(cardInfo.dept, SCAN_DICTIONARY_KEY[5]);
			item.title = convertListToJson(cardInfo.title, SCAN_DICTIONARY_KEY[6]);
			item.addr = convertListToJson(cardInfo.addr, SCAN_DICTIONARY_KEY[7]);
			item.post = convertListToJson(cardInfo.post, SCAN_DICTIONARY_KEY[8]);
			item.fax = convertListToJson(cardInfo.fax, SCAN_DICTIONARY_KEY[9]);
			item.web = convertListToJson(cardInfo.web, SCAN_DICTIONARY_KEY[10]);
			item.im = convertListToJson(cardInfo.im, SCAN_DICTIONARY_KEY[11]);
			
			if(item instanceof NameCard.SendCardRecordItem && cardInfo instanceof NameCardInfo.SendCardRecordBean){
				((NameCard.SendCardRecordItem) item).sendPhone = ((NameCardInfo.SendCardRecordBean) cardInfo).sendPhone;
				((NameCard.SendCardRecordItem) item).sendRemark = ((NameCardInfo.SendCardRecordBean) cardInfo).sendRemark;
			}
		}
		return item;
	}

	
	/**
	 * 原生Json-->字符串List
	 * 获取名片基本信息(姓名、手机、邮箱等)
	 * 
	 * @param json
	 * @param dictonaryKey
	 * @return
	 */
	private static List<String> convertJsonToList(String json, String dictonaryKey) {
		List<String> list = new ArrayList<String>();
		JSONArray array;
		try {
			// Blank input returns an empty list before any parsing.
			if (StringUtil.isStringEmpty(json)) {
				return list;
			}
			array = new JSONArray(json);
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				// Elements without this key, or with an empty value, are skipped, so the list can
				// be shorter than the array.
				if (obj.has(dictonaryKey)) {
					String str = obj.getString(dictonaryKey);
					if (str != null && !str.equals("")) {
						list.add(str);
					}
				}
			}
		} catch (JSONException e) {
			// A parse error keeps what was collected: invalid JSON gives an empty list, while a
			// non-object element at index 2 keeps the values from 0 and 1.
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 字符串List-->原生Json
	 * 
	 * @param list
	 * @param dictonaryKey
	 * @return
	 */
	private static String convertListToJson(List<String> list, String dictonaryKey) {
		// Returned unchanged for a null or empty list, or when building the JSON fails.
		String result = "";
		try {
			if (list == null || list.size() <= 0) {
				return result;
			}
			JSONArray array = new JSONArray();
			for (String str : list) {
				JSONObject nameObj = new JSONObject();
				// One single-key object per string, in list order, e.g. ["a","b"] with "手机"
				// becomes [{"手机":"a"},{"手机":"b"}].
				nameObj.put(dictonaryKey, str);
				array.put(nameObj);
			}
			result = array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}

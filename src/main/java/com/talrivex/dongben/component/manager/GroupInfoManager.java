/*
 * Wraps two group calls, each posting the token and book id through HttpUtils_2.connect and
 * reading the reply envelope (success, optional code, msg) into a Msg. addOrEditGroup also parses
 * the returned group record into a Group set as data, while deleteGroup reports only the envelope.
 * A null or blank reply returns the Msg untouched, and parse errors overwrite msg with an error
 * text.
 */
package com.talrivex.dongben.component.manager;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupInfoManager {
	/**
	 * 添加或重命名分组
	 */
	public static Msg addOrEditGroup(String token,String bookId,String groupId,String title){
		Msg msg = new Msg();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		params.put("book_id", bookId);
		params.put("group_id", groupId);
		params.put("title", title);
		String url =Constants.NEW_URL+"group_add_or_update";
		String result = HttpUtils_2.connect(url, params);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// result is read as a plain string first: an empty string means no group record
				// came back, and non-empty text is parsed again as its own JSON object.
				result=rootObject.getString("result");
				if(!result.equals("")){
					rootObject = new JSONObject(result);
					Group group=new Group();
					group.setId(rootObject.getString("id"));
					group.setBookId(rootObject.getString("book_id"));
					group.setName(rootObject.getString("title"));
					group.setOrdernum(rootObject.getString("sort_id"));
					// Boolean.valueOf yields true only for "true" in any case, so "1" or "yes"
					// become false.
					group.setSystem(Boolean.valueOf(rootObject.getString("is_system")));
					// A non-numeric add_time makes Long.valueOf throw, which lands in the catch,
					// so no Group is set as data.
					group.setCreateTime(Long.valueOf(rootObject.getString("add_time")));
					// push_tag is optional; when absent the Group keeps whatever default tag it
					// has.
					if(rootObject.has("push_tag")){
						group.setXgPushTag(rootObject.getString("push_tag"));
					}
					msg.setData(group);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	/**
	 * 删除分组
	 */
	public static Msg deleteGroup(String token,String bookId,String groupId){
		Msg msg = new Msg();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		// Level "2" marks a group deletion on the shared book_group_contact_delete endpoint;
		// deleteMember uses the same endpoint with level "3" and a member id.
		params.put("level", "2");
		params.put("book_id", bookId);
		params.put("id", groupId);
		String url =Constants.NEW_URL+"book_group_contact_delete";
		String result = HttpUtils_2.connect(url, params);
		if(result != null && result.trim().length()!=0){
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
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

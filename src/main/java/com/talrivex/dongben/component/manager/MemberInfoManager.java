/*
 * Wraps the contact endpoints: paged sync of a book's contacts, delete, bulk import, add or edit,
 * moving contacts between groups, and SMS invitations. Each method builds a form map with the
 * token, posts it through HttpUtils_2, and reads the reply envelope (success, optional code, msg)
 * before mapping the endpoint-specific result into Member objects or an ObjectEntity. Both
 * inviteMember overloads only build a JSON body and hand it to sms_send. importMembers alone
 * compresses and Base64-encodes its payload and decodes a compressed Base64 reply. The list fetch
 * and the import use connectByTimeOut with longer timeouts.
 */
package com.talrivex.dongben.component.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.StringUtil;
import com.talrivex.dongben.util.HttpUtils_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberInfoManager {
	/**
	 * 分页获取通讯录的联系人数据
	 * @param pageIndex 第几页
	 * @param pageSize 分页条数
	 * @param beginTimeSpan 更新的起始时间戳
	 */
	public static Msg get_contact_list_by_book_id(String token,String bookId,int pageIndex,int pageSize,String beginTimeSpan,String endTimeSpan){
		Msg msg = new Msg();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		// The paging parameters travel as one JSON string under json_str rather than as separate
		// form fields.
		JSONObject jsonObj = new JSONObject();
		try{
			jsonObj.put("bookId", bookId);
			jsonObj.put("pageIndex", pageIndex);
			jsonObj.put("beginTimeSpan", beginTimeSpan);
			jsonObj.put("endTimeSpan", endTimeSpan);
			jsonObj.put("pageSize", pageSize);
		}catch(Exception ex){}
		
		params.put("json_str", jsonObj.toString());
		String url =Constants.NEW_URL+"get_contact_list_by_book_id";
		// The timeout argument is 60*1000, i.e. 60000.
		String result = HttpUtils_2.connectByTimeOut(url, params,60*1000);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// objectEntity is created before the success check, so a parsed reply with success
				// false still sets an empty ObjectEntity as data.
				ObjectEntity objectEntity=new ObjectEntity();
				if(msg.isSuccess()){
					rootObject = rootObject.getJSONObject("result");
					// Page 0 is the header page, carrying book info, groups and the contact count,
					// while any other index, negative included, reads only the contacts array.
					// Each section is merged into the same objectEntity through
					// BookInfoManager.getObjectEntity, with null in the unused slots.
					if (pageIndex == 0) {
						if (rootObject.has("bookInfo")) {
							JSONObject bookInfoObj = rootObject.getJSONObject("bookInfo");
							// The single bookInfo object is wrapped in a one-element JSONArray to
							// fit the array parameter.
							objectEntity = BookInfoManager.getObjectEntity(new JSONArray().put(bookInfoObj), null, null, objectEntity);
						}
						if (rootObject.has("groups")) {
							JSONArray groupArray = rootObject.getJSONArray("groups");
							objectEntity = BookInfoManager.getObjectEntity(null, groupArray, null, objectEntity);
						}
						if(rootObject.has("contactsCount")){
							String totalCountStr = rootObject.getString("contactsCount");
							// A blank contactsCount is reported as "0", so the result is never
							// empty when the key exists.
							if (TextUtils.isEmpty(totalCountStr)) {
								totalCountStr = "0";
							}
							msg.setResult(totalCountStr);
						}
						
					}
					else {  //by page 获取第pageIndex页的数据
						if (rootObject.has("contacts")) {
							JSONArray contactsArray = rootObject.getJSONArray("contacts");
							objectEntity = BookInfoManager.getObjectEntity(null, null, contactsArray, objectEntity);
						}
						
					}
					// endTimeSpan is read on every successful page; if it is missing, getLong
					// throws and data is never set.
					objectEntity.setTimesPan(rootObject.getLong("endTimeSpan"));
				}
				msg.setData(objectEntity);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	/**
	 * 删除分组成员
	 * @param memberId 群组成员ID
	 */
	public static Msg deleteMember(String token,String bookId,String memberId){
		Msg msg = new Msg();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		// Level "3" selects member deletion on the shared endpoint, with the member id sent as id.
		params.put("level", "3");
		params.put("book_id", bookId);
		params.put("id", memberId);
		String url =Constants.NEW_URL+"book_group_contact_delete";
		String result = HttpUtils_2.connect(url, params);
		if(result!=null&&result.trim().length()!=0){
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
	/**
	 * 导入手机联系人
	 */
	public static Msg importMembers(String token,String bookId,String groupId,String jsonStr){
		Msg msg = new Msg();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		params.put("book_id", bookId);
		params.put("group_id", groupId);
		String json_str_compress = "";
		try {
			byte[] bytes = StringUtil.compress(jsonStr);
			// Base64.DEFAULT output includes line breaks, and the encoded bytes become the
			// json_str form value.
			bytes = Base64.encode(bytes, Base64.DEFAULT);
			json_str_compress = new String(bytes);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.put("json_str", json_str_compress);
		String url =Constants.NEW_URL+"contact_import_compress_v322";
		// The timeout argument is 2*60*1000, i.e. 120000, double the list fetch.
		String result = HttpUtils_2.connectByTimeOut(url, params,2*60*1000);
		if(result!=null&&result.trim().length()!=0){
			try {
				//解压
				byte[] bt = Base64.decode(result, Base64.DEFAULT);
				result = StringUtil.uncompress(bt);
			} catch (IOException e1) {
				e1.printStackTrace();
				// An IOException here returns the Msg with no envelope fields set.
				return msg;
			}
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				result=rootObject.getString("result");
				if(!result.equals("")){
					rootObject = rootObject.getJSONObject("result");
					// success_list is first read as a string so an empty value can be skipped
					// before it is treated as an array.
					result = rootObject.getString("success_list");
					if(!result.equals("")){
						JSONArray array = rootObject.getJSONArray("success_list");
						int count = array.length();
						List<Member> list=new ArrayList<Member>();
						for (int i = 0; i < count; i++){
							Member member=new Member();
							JSONObject root = array.getJSONObject(i);
							member.setPhone(root.getString("mobile"));
							member.setId(root.getString("user_id"));
							member.setRelationId(root.getString("contact_id"));
							member.setOrdernum(root.getString("sort_id"));
							// Only "1" counts as activated, stored as the string "true".
							member.setIsActivating(root.getString("is_actived").equals("1")?"true":"false");
							// Visibility defaults to "true" when the key is absent; through
							// Boolean.valueOf, a value like "1" becomes false.
							String isVisible = "true";
							if(root.has("is_visible")){
								isVisible = root.getString("is_visible");
							}
							member.setPublicForOther(Boolean.valueOf(isVisible));
							member.setContactOther(root.getString("contact_other"));
							String img_url = "";
							if(root.has("img_url")){
								img_url = root.getString("img_url");
							}
							// A non-empty path gets the image base prefix, e.g. "p.png" becomes
							// NEW_IMG_URL + "p.png".
							if(!com.talrivex.dongben.util.StringUtil.isStringEmpty(img_url)){
								member.setImgurl(Constants.NEW_IMG_URL+img_url);
							}
							else{
								member.setImgurl("");//这里表示没有头像，不为null即可
							}
							list.add(member);
						}
						// Data is set only when success_list is non-empty, so an empty import
						// leaves data unassigned.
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
	 * 添加或修改联系人
	 * @param imgBase64 图片base64编码
	 */
	public static Msg addOrEditMember(String token,Member member,String imgBase64){
		Msg msg = new Msg();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		// All request fields come from member, so member must not be null; imgBase64 is sent as-is
		// under img_byte_str.
		params.put("book_id", member.getBookId());
		params.put("group_id", member.getGroupId());
		params.put("contact_id", member.getRelationId());
		params.put("title", member.getName());
		params.put("position", member.getPost());
		params.put("mobile", member.getPhone());
		// The visibility flag is sent as the text "true" or "false".
		params.put("is_visible", String.valueOf(member.isPublicForOther()));
		params.put("img_byte_str",imgBase64);
		params.put("other_json_str", member.getContactOther());
		String url =Constants.NEW_URL+"contact_add_or_update";
		String result = HttpUtils_2.connect(url, params);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				result=rootObject.getString("result");
				if(!result.equals("")){
					// As in addOrEditGroup, a non-empty result string is parsed again as a
					// separate JSON object.
					rootObject = new JSONObject(result);
					Member mem=new Member();
					mem.setRelationId(rootObject.getString("contact_id"));
					mem.setId(rootObject.getString("user_id"));
					mem.setOrdernum(rootObject.getString("sort_id"));
					// Only "1" counts as activated, matching the mapping in importMembers.
					mem.setIsActivating(rootObject.getString("is_actived").equals("1") ? "true" : "false");

					// Unlike importMembers, an empty img_url leaves the image unset rather than
					// "", and a missing img_url key throws into the catch.
					if (!com.talrivex.dongben.util.StringUtil.isStringEmpty(rootObject.getString("img_url"))) {
						mem.setImgurl(Constants.NEW_IMG_URL+rootObject.getString("img_url"));
					}
					msg.setData(mem);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	/**
	 * 移动联系人
	 */
	public static Msg contact_change_group(String token,String book_id,String target_group_id,String mc_id_str){
		Msg msg = new Msg();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		params.put("book_id", book_id);
		params.put("target_group_id", target_group_id);
		// mc_id_str is passed through unchanged, so its format is up to the caller.
		params.put("mc_id_str", mc_id_str);
		String url =Constants.NEW_URL+"contact_change_group";
		String result = HttpUtils_2.connect(url, params);
		if(result!=null&&result.trim().length()!=0){
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if(rootObject.has("code")){
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				result=rootObject.getString("result");
				List<Member> list=new ArrayList<Member>();
				// The array is parsed only on success with a non-empty result; each entry yields
				// the moved contact's id and its new sort_id.
				if(msg.isSuccess() && !com.talrivex.dongben.util.StringUtil.isStringEmpty(result)){
					JSONArray array = rootObject.getJSONArray("result");
					if(array!=null && array.length()>0){
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonItem = array.getJSONObject(i);
							Member mem=new Member();
							mem.setRelationId(jsonItem.getString("id"));
							mem.setOrdernum(jsonItem.getString("sort_id"));
							list.add(mem);
						}
					}
				}
				// Once the envelope parses, data is always a list, possibly empty.
				msg.setData(list);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}
	
	/**
	 * 邀请联系人
	 * @param myName 我的名字
	 * @param yourName 联系人昵称
	 * @param bookName 通讯录名
	 * @param phone 手机号
	 */
	public static Msg inviteMember(String token, String myName, String yourName,
			String bookName, String phone) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", yourName);
			obj.put("sendtitle", myName);
			obj.put("book_title", bookName);
			obj.put("mobiles", phone);
			// Type "1" is the named invitation to given mobiles; the other overload sends type "2"
			// with only the book id.
			obj.put("type","1");
		} catch (Exception e) {
		}
		
		return sms_send(token, obj.toString());
	}
	
	/**
	 * 邀请联系人
	 */
	public static Msg inviteMember(String token,String bookId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("book_id", bookId);
			obj.put("type","2");
		} catch (Exception e) {
		}
		
		// This overload sends only the book id and type "2", again through sms_send.
		return sms_send(token,obj.toString());
	}
	
	
	
	/**
	 * 短信发送
	 */
	public static Msg sms_send(String token,String json_str){
		Msg msg = new Msg();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		// json_str is forwarded verbatim, and only the reply envelope is read back, with no data
		// set.
		params.put("json_str",json_str);
		String url =Constants.NEW_URL+"sms_send";
		String result = HttpUtils_2.connect(url, params);
		if(result!=null&&result.trim().length()!=0){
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

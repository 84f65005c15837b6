/*
 * Wraps a JSON-over-HTTP API for accounts, contacts, groups and notices. Each method builds a
 * request under Constant.URL with URL-encoded query values, or posts a parameter map through
 * HttpUtils.sendPostMessage, then parses the reply text with org.json into a String, a Msg or
 * entity lists. Replies are read as a "success" string, a "msg" string and a "result" object or
 * array. The token in the login, registration and phone-lookup replies is the value later passed
 * to the token-taking methods. No state is kept between calls; parse errors are printed and turned
 * into empty strings, a failed Msg or whatever the Msg already held.
 */
package com.talrivex.dongben.network;

import android.util.Log;

import com.talrivex.dongben.constant.Constant;
import com.talrivex.dongben.entity.Chat;
import com.talrivex.dongben.entity.Company;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {
	
	private static final String TAG = "Network";
	DepManager manger;
	EmpManager empmanger;
	
	/**
	 * Converts the value with String.valueOf first, so a null argument is sent as the text "null";
	 * for example "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform must support,
	 * so the branch that returns the unencoded text is not expected to run.
	 */
	private static String encode(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	
	
	
	/**
	 * Sends the token and numeric id to transferAuthority. Only the exact string "True" in
	 * "success" counts as success; any other value, including "true", returns an empty string, and
	 * a parse failure returns the empty temp.
	 */
	public String transferAuthority(String token, int    id)
	{
		String temp = "";
		String url  = Constant.URL + "transferAuthority";
		url = HttpUtils.httpRequest(url + "?token=" + encode(token)
								  + "&id=" + id);

		url = url.trim();
try{		
		JSONObject jo = new JSONObject(url);
		
		if(jo.getString("success").equals("True"))
		{
			JSONObject json=jo.getJSONObject("result");
			String message=json.getString("token");
			// The token read on the previous line is replaced, so the method returns the
			// addMemGroup value; the token lookup still throws JSONException, and the method
			// returns "", if that key is absent.
			message=json.getString("addMemGroup");
			return message;
		}
		else
		{
			return "";
		}
}catch (JSONException e) {
	e.printStackTrace();
}	




		return temp;
	}
	
	/**
	 * Same reply handling as transferAuthority, including the case-sensitive "True" check, but
	 * returns result.token for the given member-group id.
	 */
	public String transferAddMemGroups(String token, String    memgroupid)
	{
		String temp = "";
		String url  = Constant.URL + "transferAddMemGroups";
		url = HttpUtils.httpRequest(url + "?token=" + encode(token)
								  + "&memgroupid=" + encode(memgroupid));

		url = url.trim();
try{		
		JSONObject jo = new JSONObject(url);
		
		if(jo.getString("success").equals("True"))
		{
			JSONObject json=jo.getJSONObject("result");
			String message=json.getString("token");
			return message;
		}
		else
		{
			return "";
		}
}catch (JSONException e) {
	e.printStackTrace();
}	




		return temp;
	}
	
	
	
	
	
	/**
	 * Returns result.token when "success" is "true" in any letter case, and an empty string
	 * otherwise or when the reply cannot be parsed.
	 */
	public String checkmemberbyPhone(String phone)
	{
	
		String url = Constant.URL + "chkMemberByPhone";
		url = HttpUtils.httpRequest(url + "?phone=" + encode(phone));
		url=url.trim();
		
		try {
			JSONObject jsonObject = new JSONObject(url);
			if (jsonObject.getString("success").equalsIgnoreCase("true")) {
				JSONObject jon =jsonObject.getJSONObject("result");
				String failmessage=jon.getString("token");
				return failmessage;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		
		}
		return "";
	}
	
	/**
	 * Logs in with the phone and a code sent as "captcha". On success the data list holds two
	 * strings in order: index 0 the token and index 1 the nullpassword flag, which callers read by
	 * position.
	 */
	public Msg chkMemberByPhone(String phone,String pwd)
	{
		Log.v(TAG, "network getItem");
		String url = Constant.URL + "Login";
		url = HttpUtils.httpRequest(url + "?phone=" + encode(phone)+"&captcha="+encode(pwd));
		url = url.trim();
		List<String> data=new ArrayList<String>();
		Msg msg = new Msg();
		try {

			// An empty reply makes the method return null rather than a Msg, so callers must check
			// for null before reading it.
			if (url != null && url.trim().length() != 0) {
				JSONObject rootObject = new JSONObject(url);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				//取数据
				if (msg.getSuccess()) {
					JSONObject oj=rootObject.getJSONObject("result");
					String token=oj.getString("token");
					String isnull=oj.getString("nullpassword");
					data.add(token);
					data.add(isnull);
					msg.setData(data);
				}
				// "msg" is read for both outcomes; if it is missing, the catch below overwrites
				// success with false even when the login succeeded.
				msg.setMsg(rootObject.getString("msg"));
			} else {
				msg = null;
			}
		} catch (JSONException e) {
			// Any JSON error, such as a missing key, yields success false and a fixed
			// network-error message.
			e.printStackTrace();
			msg.setSuccess(false);
			msg.setMsg("网络错误");
		}

		return msg;
	}
	/**
	 * 获取公司下所有的用户
	 * 
	 * @return
	 */
	public static Msg getContacts(String token,String wherestr) {
		// Builds a three-level tree from result.groups: each group becomes a Company with its
		// lord's details, each entry of its "item" array becomes a Group, and each entry of that
		// item's "contacts" becomes an Item. For example, one group with two items of three
		// contacts each gives one Company holding two Groups of three Items. The list goes into
		// data only on success; an empty reply returns null, and a JSON error gives success false.
		Log.v(TAG, "network getItem");
		String url = Constant.URL + "getContacts";
		url = HttpUtils.httpRequest(url + "?token=" + encode(token)+"&wherestr="+encode(wherestr));
		url = url.trim();
		System.out.println("测试数据——————"+url);
		Msg msg = new Msg();
		
		try {

			// 取数据
			if (url != null && url.trim().length() != 0) {
				JSONObject rootObject = new JSONObject(url);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				// 取数据
				if (msg.getSuccess()) {
					List<Company> companyList = new ArrayList<Company>();
					JSONObject oj = (JSONObject) rootObject.get("result");
					JSONArray groups = (JSONArray) oj.get("groups");
					for (int x = 0; x < groups.length(); x++) {
						// 公司数据
						Company company = new Company();
						JSONObject group = (JSONObject) groups.get(x);
						company.setName(group.getString("groupname"));
						company.setId(group.getString("groupid"));
						company.setIsModify(group.getString("isModify"));
						// 公司负责人数据
						JSONObject lord = group.getJSONObject("lord");
						// A missing lord field throws JSONException, which the catch turns into a
						// failed Msg for the whole response rather than one skipped company.
						company.setLordId(lord.getString("id") == null ? "" : lord.getString("id"));
						company.setLordName(lord.getString("name") == null ? "" : lord.getString("name"));
						company.setLordPhone(lord.getString("phone") == null ? "" : lord.getString("phone"));
						company.setLordemail(lord.getString("email") == null ? "" : lord.getString("email"));
						company.setLordTel(lord.getString("tel") == null ? "" : lord.getString("tel"));
						company.setLordPost(lord.getString("position") == null ? "" : lord.getString("position"));
						// 公司的组和组下的用户信息
						JSONArray itemArray = group.getJSONArray("item");
						List<Group> groupList = new ArrayList<Group>();
						company.setGroup(groupList);
						for (int i = 0; i < itemArray.length(); i++) {
							// 组数据
							JSONObject item = itemArray.getJSONObject(i);
							// 用户数据
							List<Item> contactsList = new ArrayList<Item>();
							Group g = new Group();
							g.setName(item.getString("itemname"));
							g.setId(item.getString("itemId"));
							g.setOrderNum(item.getString("orderNum"));
							g.setItemList(contactsList);
							// 加入每一组的数据
							JSONArray contactsArray = item.getJSONArray("contacts");
							for (int j = 0; j < contactsArray.length(); j++) {
								Item t = new Item();
								JSONObject contacts = contactsArray.getJSONObject(j);
								t.setId(contacts.getString("id"));
								t.setName(contacts.getString("name"));
								t.setPhone(contacts.getString("phone"));
								t.setEmail(contacts.getString("email"));
								t.setTel(contacts.getString("tel"));
								t.setPost(contacts.getString("position"));
								t.setActivating(contacts.getString("IsActivating"));
								// Each contact is tagged with its enclosing group id and item
								// name, so an Item alone tells which company and department it
								// came from.
								t.setCompany(group.getString("groupid"));
								t.setDepartment(item.getString("itemname"));
								t.setOrders(contacts.getString("weight"));
								g.getItemList().add(t);
							}
							// 加入每一公司的数据
							company.getGroup().add(g);
						}
						companyList.add(company);
					}
					msg.setData(companyList);
				}
				msg.setMsg(rootObject.getString("msg"));
			} else {
				msg = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.setSuccess(false);
			msg.setMsg("网络错误");
		}

		return msg;
	}
	
	
	/**
	 * Posts the map to SaveShareMember and copies "success" and "msg" into the Msg. Any exception,
	 * including a reply that is not JSON, is only printed, leaving whatever the Msg held after the
	 * steps that completed.
	 */
	public static Msg SaveShareMember( Map<String, String> params)
	{
	
		
		Msg msg = new Msg();

		String result =HttpUtils.sendPostMessage(params,"SaveShareMember");
		result=result.trim();
		
		
		System.out.println("result:______"+result);
		try {
			JSONObject jsonob = new JSONObject(result);
			msg.setSuccess(jsonob.getString("success").equalsIgnoreCase("true"));
			if (msg.getSuccess()) {
			
				msg.setMsg(jsonob.getString("msg"));
			
			}
			else
			{
				msg.setMsg(jsonob.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return msg;
	}
	
	
	
	/**
	 * Returns the raw "success" string from resetPasswordByToken, sending the token under the key
	 * "Token"; the reply is parsed untrimmed, and a failure returns "".
	 */
	public  String 	resetPasswordByToken(String token)
	{
		String url=Constant.URL+"resetPasswordByToken?";
		url=HttpUtils.httpRequest(url+"Token="+encode(token));
		String result="";
		try {
			
			JSONObject jobj=new JSONObject(url);
			result=jobj.getString("success");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns only the raw "success" string; update_pwd calls the same endpoint and also returns
	 * msg and result.
	 */
	public	String	updatepwd(String token,String pwd,String newspwd)
	{
		
		String result="";
		String url=Constant.URL+"updatePasswordByToken?";
		url=HttpUtils.httpRequest(url+"Token="+encode(token)+"&password="+encode(pwd)+"&newPassword="+encode(newspwd));
		System.out.println("zhl修改密码>>>"+url);
		try {
			JSONObject jobj=new JSONObject(url);
			result=jobj.getString("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result;
		
	}
	
	/**
	 * Reads result.nullpassword from getMemberByToken; returns "" when the request or parse fails.
	 */
	public 	String 		psState(String token)
	{
		String result="";
		String url=Constant.URL+"getMemberByToken?";
		url=HttpUtils.httpRequest(url+"Token="+encode(token));
		System.out.println("zhl获取密码返回值>>>"+url);		
		try {
			JSONObject jobj=new JSONObject(url);
			JSONObject oj=(JSONObject) jobj.get("result");
			result=oj.getString("nullpassword");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	/**
	 * Same request as psState but returns result.id, so fetching both values costs two round
	 * trips.
	 */
	public 	String 		perSonId(String token)
	{
		String result="";
		String url=Constant.URL+"getMemberByToken?";
		url=HttpUtils.httpRequest(url+"Token="+encode(token));
		System.out.println("zhl获取密码返回值>>>"+url);		
		try {
			JSONObject jobj=new JSONObject(url);
			JSONObject oj=(JSONObject) jobj.get("result");
			result=oj.getString("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	
	
	/**
	 * 修改个人资料
	 * 
	 * @param params
	 * @return
	 */
	public Msg updateMemberByToken(Map<String, String> params) {
		// Posts the profile fields in params to updateMemberByToken; reply handling matches
		// SaveShareMember except that the text is parsed without trimming.
		Msg msg = new Msg();

		String url = Constant.URL;

		String result = HttpUtils.sendPostMessage(params,"updateMemberByToken");

		

		try {
			JSONObject jsonob = new JSONObject(result);
			msg.setSuccess(jsonob.getString("success").equalsIgnoreCase("true"));
			// 取信息
			if (msg.getSuccess()) {

				msg.setMsg(jsonob.getString("msg"));
			} else {

				msg.setMsg(jsonob.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}
	
	
	/**
	 * Returns the string stored directly under "result", with no success check, or "" on failure.
	 */
	public String getUploadPath()
	{
		String url=Constant.URL+"getUploadPath";
		url=HttpUtils.httpRequest(url);
		String result="";
		try {
			JSONObject jobj=new JSONObject(url);
			result=jobj.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Deletes a member from a group: type is fixed to member and ids joins the two encoded values
	 * with a colon, so person "12" and group "7" send ids=12:7. Returns the raw "success" string
	 * or "".
	 */
	public String delItemByTypeAndIds(String token,String peoId,String groupId)
	{
		
		String result="";
		String url=Constant.URL+"delItemByTypeAndIds?";
		url=HttpUtils.httpRequest(url+"token="+encode(token)+"&type=member&ids="+encode(peoId)+":"+encode(groupId));
		
		try {
			JSONObject jobj=new JSONObject(url);
			result=jobj.getString("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	

	/**
	 * 重命名
	 * @param token
	 * @param name
	 * @param groupId
	 * @return
	 */
	public Msg updateGroupsByToken(String token,String name,String groupId) {
		// Renames a group. A JSON error leaves the Msg as it stood, so success may be set while
		// msg is still unset.
		Msg msg=new Msg();
		String url=Constant.URL+"updateGroupsByToken?";
		url=HttpUtils.httpRequest(url+"token="+encode(token)+"&name="+encode(name)+"&groupid="+encode(groupId));
		try {
			JSONObject json=new JSONObject(url);
			msg.setSuccess(json.getString("success").equalsIgnoreCase("true"));
			if (msg.getSuccess()) {
				msg.setMsg(json.getString("msg"));
				
			} else {
				msg.setMsg(json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return msg;
	}
	
	/**
	 * 获取新的公告列表
	 * @param token
	 * @param groupId
	 * @return
	 */
	public List<Chat> newNoticePagelist(String token,String groupId )
	{
		
		// Maps each result entry's addDT, contents and memName to a Chat's date, message and name.
		// A failure part-way returns the entries parsed before it; a failure at the start returns
		// an empty list, never null.
		String url=Constant.URL+"GetNewNoticeList?";
		List<Chat> list=new ArrayList<Chat>();
		url=HttpUtils.httpRequest(url+"token="+encode(token)+"&groupId="+encode(groupId));
		System.out.println("zhl>>>reliust"+url);
		
		try {
			
			if (url != null && url != "") {
				JSONObject json=new JSONObject(url);
				JSONArray jsay=(JSONArray) json.get("result");
				for (int i = 0 ; i < jsay.length(); i++) {
					JSONObject jsob1 = (JSONObject) jsay.get(i);
					Chat entity = new Chat();
					entity.setDate(jsob1.getString("addDT"));
					entity.setMsg(jsob1.getString("contents"));
					entity.setName(jsob1.getString("memName"));
				
					list.add(entity);
				}
				
				
				
				return list;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Requests the same GetNewNoticeList endpoint with the same parameters and parses the reply
	 * the same way as newNoticePagelist.
	 */
	public 	List<Chat>		newIMPagelist(String token,String groupId)
	{
		
		String url=Constant.URL+"GetNewNoticeList?";
		List<Chat> list=new ArrayList<Chat>();
		url=HttpUtils.httpRequest(url+"token="+encode(token)+"&groupId="+encode(groupId));
		System.out.println("zhl>>>reliust"+url);
		
		try {
			
			if (url != null && url != "") {
				JSONObject json=new JSONObject(url);
				JSONArray jsay=(JSONArray) json.get("result");
				for (int i = 0 ; i < jsay.length(); i++) {
					JSONObject jsob1 = (JSONObject) jsay.get(i);
					Chat entity = new Chat();
					entity.setDate(jsob1.getString("addDT"));
					entity.setMsg(jsob1.getString("contents"));
					entity.setName(jsob1.getString("memName"));
				
					list.add(entity);
				}
				
				
				
				return list;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	
	
	/**
	 * 根据手机号找回密码
	 * @return
	 */
	public static Msg getMemberByPhone( String phone) {
		
		// Looks up an account by phone. Unlike the login reply, the token goes into the Msg token
		// field and data holds the nullpassword string alone, not a list. An empty reply returns a
		// Msg that was never filled.
		String url = Constant.URL + "getMemberByPhone?"; 
		String result = HttpUtils.httpRequest(url + "phone=" + encode(phone));
		Msg msg = new Msg();
		
		if (result != null && result.trim().length() != 0) {
			JSONObject jsob;
			try {
				jsob = new JSONObject(result);
				msg.setSuccess(jsob.getString("success").equalsIgnoreCase("true"));
				// 取信息
				if(msg.getSuccess()){
					msg.setMsg(jsob.getString("msg"));
					JSONObject jsob1 = jsob.getJSONObject("result");
					msg.setToken(jsob1.getString("token"));
					msg.setData(jsob1.getString("nullpassword"));
				}else{
					msg.setMsg(jsob.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		return msg;
	}
	
	/**
	 * Static overload that sets a new password through the resetPassword endpoint, separate from
	 * the one-argument instance method; only success and msg are copied.
	 */
	public static Msg resetPasswordByToken(String token,String pwd)
	{
		Msg msg=new Msg();
		String url = Constant.URL + "resetPassword?"; 
		String result = HttpUtils.httpRequest(url + "token=" + encode(token)+"&newPassword="+encode(pwd));
		
		if (result != null && result.trim().length() != 0) {
			
			try {
				JSONObject jsonObj=new JSONObject(result);
				msg.setSuccess(jsonObj.getString("success").equalsIgnoreCase("true"));
				// 取信息
				if(msg.getSuccess()){
					msg.setMsg(jsonObj.getString("msg"));
				}else{
					msg.setMsg(jsonObj.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return msg;
		
	}
	
	
	
	//修改密码
	public Msg update_pwd(String token,String pwd,String newspwd)
	{

		// "success" is stored before "result" is read in either branch, so a reply lacking
		// "result" keeps the parsed success value with msg set but result unset.
		String url=Constant.URL+"updatePasswordByToken?";
		String result=HttpUtils.httpRequest(url+"Token="+encode(token)+"&password="+encode(pwd)+"&newPassword="+encode(newspwd));
		
				Msg msg=new Msg();
				try {
					JSONObject jsonObject=new JSONObject(result);
					msg.setSuccess(jsonObject.getString("success").equalsIgnoreCase("true"));
						if(msg.getSuccess()){
							msg.setMsg(jsonObject.getString("msg"));
							msg.setResult(jsonObject.getString("result"));
						}else{
							msg.setMsg(jsonObject.getString("msg"));
							msg.setResult(jsonObject.getString("result"));
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
		return msg;		
		
	}
	/**
	 * 注册
	 * @param phone
	 * @return
	 */
	public Msg regiStraTion(String phone)
	{
		// Registers a phone number; the reply is handled as in chkMemberByPhone, with data holding
		// the token then the nullpassword flag, and null returned for an empty reply.
		Log.v(TAG, "network getItem");
		String url = Constant.URL + "Registration";
		url = HttpUtils.httpRequest(url + "?phone=" + encode(phone));
		url = url.trim();
		List<String> data=new ArrayList<String>();
		Msg msg = new Msg();
		try {

			if (url != null && url.trim().length() != 0) {
				JSONObject rootObject = new JSONObject(url);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				//取数据
				if (msg.getSuccess()) {
					JSONObject oj=rootObject.getJSONObject("result");
					String token=oj.getString("token");
					String isnull=oj.getString("nullpassword");
					data.add(token);
					data.add(isnull);
					msg.setData(data);
				}
				msg.setMsg(rootObject.getString("msg"));
			} else {
				msg = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.setSuccess(false);
			msg.setMsg("网络错误");
		}

		return msg;
	}
	
	/**
	 * Requests an SMS code for the phone. On success data receives the RandKey value as whatever
	 * JSON type the server sent, so callers must cast it to match.
	 */
	public static Msg getSms(String phone) {
		Msg msg = new Msg();
		String url = Constant.URL + "GetSms"; 
		String result = HttpUtils.httpRequest(url + "?phone=" + encode(phone));
	
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				// 取信息
				if(msg.getSuccess()){
					msg.setMsg(rootObject.getString("msg"));
					JSONObject ob = (JSONObject) rootObject.get("result");
					msg.setData(ob.get("RandKey"));
				}else{
					msg.setMsg(rootObject.getString("msg"));
				}
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		}
		 return msg;
	}
	
	/**
	 * Lists the companies for the token, filling only id, name and isModify; unlike getContacts,
	 * no lord details or groups are read, and data stays unset when success is false.
	 */
	public static Msg getGroup(String token) {
		Msg msg = new Msg();
		String url = Constant.URL + "getGroups";
		String result = HttpUtils.httpRequest(url + "?token=" + encode(token));
		
		List<Company> list = null;
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				// 取信息
				if(msg.getSuccess()){
					JSONArray rootArray = rootObject.getJSONArray("result");
					list = new ArrayList<Company>();
					for (int i = 0 ; i < rootArray.length(); i++) {
						Company company = new Company();
						JSONObject jsob = (JSONObject) rootArray.get(i);
						company.setId(jsob.getString("groupid"));
						company.setName(jsob.getString("groupname"));
						company.setIsModify(jsob.getString("isModify"));
						list.add(company);
					}
					msg.setData(list);
				}
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	
	
}

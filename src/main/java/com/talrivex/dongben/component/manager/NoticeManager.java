package com.talrivex.dongben.component.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.util.HttpUtils_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * application内部消息记录 manager
 * 
 */
public class NoticeManager {

	/**
	 * 公告（设置）的发布
	 * 
	 * @param groupId 分组ID列表，以","分隔
	 * @param useId 通讯录ID列表，以","分隔
	 */
	public static Msg publishNotice(String token, String groupId, String useId, String xingePushTag, String content,
			String img1, String img2, String img3,String bookId,String addUserName,String addUserId,
			String addUserImgUrl,String sendTo,String addTime) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			JSONArray jsonArrayGroupId = new JSONArray();
			if (!TextUtils.isEmpty(groupId)) {
				String[] strings=groupId.split(",");
				for(int i=0;i<strings.length;i++){
					jsonArrayGroupId.put(strings[i]);
				}
			}
			srcJsonAddr.put("group_ids", jsonArrayGroupId);
			JSONArray jsonArrayUseId = new JSONArray();
			if (!TextUtils.isEmpty(useId)) {
				String[] strings=useId.split(",");
				for(int i=0;i<strings.length;i++){
					jsonArrayUseId.put(strings[i]);
				}
			}
			srcJsonAddr.put("mc_ids", jsonArrayUseId);
			srcJsonAddr.put("content", content);
			srcJsonAddr.put("book_id", bookId);
			srcJsonAddr.put("send_to", sendTo);
			JSONArray jsonArrayImg = new JSONArray();
			if (!TextUtils.isEmpty(img1)) {
				jsonArrayImg.put(img1);
			}if (!TextUtils.isEmpty(img2)) {
				jsonArrayImg.put(img2);
			}if (!TextUtils.isEmpty(img3)) {
				jsonArrayImg.put(img3);
			}
			srcJsonAddr.put("imgs", jsonArrayImg);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = HttpUtils_2.connect(Constants.NEW_URL + "notice_send_v45", params);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// 封装成Msg对象返回
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				if (object.getString("success").equalsIgnoreCase("True")) {
					JSONObject object2 = object.getJSONObject("result");
					String idStr = object2.getString("id");
					String bookIdStr = object2.getString("book_id");
					String contentStr = object2.getString("content");
					String add_time = object2.getString("add_time");
					String managerName = object2.getString("add_user_name");
					String managerId = object2.getString("add_user_id");
					String managerImgUrl = object2.getString("add_user_head_img");
					String sendToStr = object2.getString("send_to");
					String noticeImgUrl = object2.getString("img_url");
					Notice notice = new Notice();
					Map<String, String> strMap = new HashMap<String, String>();
					strMap.put("1", "");
					strMap.put("1s", "");
					strMap.put("2", "");
					strMap.put("2s", "");
					strMap.put("3", "");
					strMap.put("3s", "");
					if (!TextUtils.isEmpty(noticeImgUrl)) {
						String[] imgUrlList = noticeImgUrl.split(",");
						for (int i = 0; i < imgUrlList.length; i++) {
							if (!TextUtils.isEmpty(imgUrlList[i])) {
								String[] imgUrlItems = imgUrlList[i].split("\\|");
								strMap.put((i + 1) + "", imgUrlItems[0]);
								strMap.put((i + 1) + "s", imgUrlItems[1]);
							}
						}
					}
					if(strMap.get("1").equals("")){
						notice.setImg1("");
					}else{
						notice.setImg1(Constants.NEW_IMG_URL + strMap.get("1"));
					}if(strMap.get("1s").equals("")){
						notice.setImg1s("");
					}else{
						notice.setImg1s(Constants.NEW_IMG_URL + strMap.get("1s"));
					}if(strMap.get("2").equals("")){
						notice.setImg2("");
					}else{
						notice.setImg2(Constants.NEW_IMG_URL + strMap.get("2"));
					}if(strMap.get("2s").equals("")){
						notice.setImg2s("");
					}else{
						notice.setImg2s(Constants.NEW_IMG_URL + strMap.get("2s"));
					}if(strMap.get("3").equals("")){
						notice.setImg3("");
					}else{
						notice.setImg3(Constants.NEW_IMG_URL + strMap.get("3"));
					}if(strMap.get("3s").equals("")){
						notice.setImg3s("");
					}else{
						notice.setImg3s( Constants.NEW_IMG_URL + strMap.get("3s"));
					}
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(add_time);
					add_time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
					notice.setId(idStr);
					notice.setContent(contentStr);
					notice.setAddTime(add_time);
					notice.setCompanyId(bookIdStr);
					String readStatus = object2.getString("read_status");
					notice.setUnRead(!Boolean.valueOf(readStatus) + "");
					notice.setMemberId(managerId);
					notice.setMemberName(managerName);
					String type = object2.getString("type");
					String userImg = Constants.NEW_IMG_URL + managerImgUrl;
					String link = "";
					JSONObject typeUserImgSendToObj = new JSONObject();
					typeUserImgSendToObj.put("type", type);
					typeUserImgSendToObj.put("userImg", userImg);
					typeUserImgSendToObj.put("sendTo", sendToStr);
					typeUserImgSendToObj.put("link", link);
					notice.setType(type);
					notice.setUserImg(userImg);
					notice.setSendTo(sendToStr);
					notice.setLink(link);
					notice.setTypeUserImgSendToLink(typeUserImgSendToObj.toString());
					msg.setData(notice);
				}
				msg.setMsg(object.getString("msg"));				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 公告（设置）还未阅读人员列表
	 */
	public static Msg getUnReadList(String token, String noticeId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("notice_id", noticeId);
		String result = HttpUtils_2.connect(Constants.NEW_URL + "notice_unread_list", params);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// 封装成Msg对象返回
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				List<Member> members = new ArrayList<Member>();
				if (msg.isSuccess()) {
					JSONArray array = object.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						Member member = new Member();
						JSONObject jObject = array.getJSONObject(i);
						final String name = jObject.getString("title");
						final String mobile = jObject.getString("mobile");
						final String img_url = jObject.getString("img_url");
						final String user_id = jObject.getString("user_id");
						final String is_actived = jObject.getString("is_actived");
						member.setName(name);
						member.setPhone(mobile);
						member.setId(user_id);
						member.setIsActivating(is_actived);
						if (img_url != null) {
							member.setImgurl(Constants.NEW_IMG_URL + img_url);
						}
						members.add(member);
					}
					msg.setData(members);
				} else {
					msg.setData(members);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 阅读信息公告（设置）
	 */
	public static Msg readNotice(String token, String noticeId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("notice_id", noticeId);
		String result = HttpUtils_2.connect(Constants.NEW_URL + "notice_read_V40", params);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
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
	 * 获取人员已读未读详情
	 */
	public static Msg getReadNameList(String token, String noticeId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("notice_id", noticeId);
		params.put("json_str", "");
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL + "notice_name_list", params, 60 * 1000);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// 封装成Msg对象返回
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				Object[] resultdatas = new Object[2];
				List<Member> unreadMembers = new ArrayList<Member>();
				List<Member> readMembers = new ArrayList<Member>();
				if (msg.isSuccess()) {
					JSONObject jsonObject = object.getJSONObject("result");
					JSONArray array1 = jsonObject.getJSONArray("unread");
					for (int i = 0; i < array1.length(); i++) {
						Member member = new Member();
						JSONObject jObject = array1.getJSONObject(i);
						final String name = jObject.getString("title");
						final String mobile = jObject.getString("mobile");
						final String img_url = jObject.getString("img_url");
						final String user_id = jObject.getString("user_id");
						final String is_actived = jObject.getString("is_actived");
						String position = jObject.getString("position");
						member.setName(name);
						member.setPhone(mobile);
						member.setId(user_id);
						member.setIsActivating(is_actived);
						member.setPost(position);
						if (!TextUtils.isEmpty(img_url)) {
							member.setImgurl(Constants.NEW_IMG_URL + img_url);
						}
						unreadMembers.add(member);
					}
					JSONArray array2 = jsonObject.getJSONArray("read");
					for (int i = 0; i < array2.length(); i++) {
						Member member = new Member();
						JSONObject jObject = array2.getJSONObject(i);
						final String name = jObject.getString("title");
						final String mobile = jObject.getString("mobile");
						final String img_url = jObject.getString("img_url");
						final String user_id = jObject.getString("user_id");
						final String is_actived = jObject.getString("is_actived");
						String position = jObject.getString("position");
						member.setName(name);
						member.setPhone(mobile);
						member.setId(user_id);
						member.setIsActivating(is_actived);
						member.setPost(position);
						if (!TextUtils.isEmpty(img_url)) {
							member.setImgurl(Constants.NEW_IMG_URL + img_url);
						}
						readMembers.add(member);
					}
					resultdatas[0] = unreadMembers;
					resultdatas[1] = readMembers;
					msg.setData(resultdatas);
				} else {
					resultdatas[0] = unreadMembers;
					resultdatas[1] = readMembers;
					msg.setData(resultdatas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	

	/**
	 * 公告（设置）历史列表
	 */
	public static Msg getNoticeHistoryList(final Context context,String token, final String noticeId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("id", noticeId);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = HttpUtils_2.connect(Constants.NEW_URL + "message_list_all", params);
		if (result != null && !"".equals(result)) {
			try {
				final JSONObject object = new JSONObject(result);
				// 封装成Msg对象返回
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				List<Notice> noticeList = new ArrayList<Notice>();
				if (object.getString("success").equalsIgnoreCase("True")) {					
					SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {
						@Override
						public Object execSQL(SQLiteDatabase sqlTool) {
							List<Notice> noticeList = new ArrayList<Notice>();
							try {	
								JSONArray objArray = object.getJSONArray("result");
								for (int j = 0; j < objArray.length(); j++) {
									JSONObject obj = objArray.getJSONObject(j);
									String readStatus = obj.getString("read_status");
									// noticeId 为 "-1" 时全部保留，否则只保留已读的
									if (noticeId.equals("-1")) {
									} else if (!Boolean.valueOf(readStatus)) {
										continue;
									}
									Map<String, String> strMap;
									strMap = new HashMap<String, String>();
									strMap.put("1", "");
									strMap.put("1s", "");
									strMap.put("2", "");
									strMap.put("2s", "");
									strMap.put("3", "");
									strMap.put("3s", "");
									Notice notice = new Notice();
									String id = obj.getString("id");
									String bookId = obj.getString("book_id");
									String content = obj.getString("content");
									String add_time = obj.getString("add_time");
									String managerName = obj.getString("add_user_name");
									String managerId = obj.getString("add_user_id");
									String imgUrl = obj.getString("img_url");
									if (!TextUtils.isEmpty(imgUrl)) {
										String[] imgUrlList = imgUrl.split(",");
										for (int i = 0; i < imgUrlList.length; i++) {
											if (!TextUtils.isEmpty(imgUrlList[i])) {
												String[] imgUrlItems = imgUrlList[i].split("\\|");
												strMap.put((i + 1) + "", imgUrlItems[0]);
												strMap.put((i + 1) + "s", imgUrlItems[1]);
											}
										}
									}
									Date date = new Date(add_time);
									SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
									add_time = format.format(date);
									if (strMap.get("1").equals("")) {
										notice.setImg1("");
									} else {
										notice.setImg1(Constants.NEW_IMG_URL + strMap.get("1"));
									}
									if (strMap.get("1s").equals("")) {
										notice.setImg1s("");
									} else {
										notice.setImg1s(Constants.NEW_IMG_URL + strMap.get("1s"));
									}
									if (strMap.get("2").equals("")) {
										notice.setImg2("");
									} else {
										notice.setImg2(Constants.NEW_IMG_URL + strMap.get("2"));
									}
									if (strMap.get("2s").equals("")) {
										notice.setImg2s("");
									} else {
										notice.setImg2s(Constants.NEW_IMG_URL + strMap.get("2s"));
									}
									if (strMap.get("3").equals("")) {
										notice.setImg3("");
									} else {
										notice.setImg3(Constants.NEW_IMG_URL + strMap.get("3"));
									}
									if (strMap.get("3s").equals("")) {
										notice.setImg3s("");
									} else {
										notice.setImg3s(Constants.NEW_IMG_URL + strMap.get("3s"));
									}
									notice.setId(id);
									notice.setContent(content);
									notice.setAddTime(add_time);
									notice.setCompanyId(bookId);
									notice.setUnRead(!Boolean.valueOf(readStatus) + "");
									notice.setMemberId(managerId);
									notice.setMemberName(managerName);

									String type = obj.getString("type");
									String userImg = Constants.NEW_IMG_URL + obj.getString("add_user_img_url");
									String sendTo = obj.getString("send_to");
									String link = "";
									if (obj.has("link")) {
										link = obj.getString("link");
										if (!TextUtils.isEmpty(link) && !link.startsWith("http://")) {
											link = "http://" + link;
										}
									}
									JSONObject typeUserImgSendToObj = new JSONObject();
									typeUserImgSendToObj.put("type", type);
									typeUserImgSendToObj.put("userImg", userImg);
									typeUserImgSendToObj.put("sendTo", sendTo);
									typeUserImgSendToObj.put("link", link);
									notice.setType(type);
									notice.setUserImg(userImg);
									notice.setSendTo(sendTo);
									notice.setLink(link);
									notice.setTypeUserImgSendToLink(typeUserImgSendToObj.toString());

									// 将公告/通知记录插入到本地数据库中
									if (notice != null) {
										String sqlForSelect;
										boolean hasExist = false;
										Cursor cursor = null;
										try {
											sqlForSelect = NoticeDbManager.getInstance(context).getSqlForSelectNotice(notice.getId());
											cursor = sqlTool.rawQuery(sqlForSelect, null);
											if (cursor.moveToFirst()) {
												if (cursor.getInt(0) > 0) {
													hasExist = true;
												} else {
													hasExist = false;
												}
											} else {
												hasExist = false;
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											if (cursor != null) {
												cursor.close();
											}
										}
										// 不存在才插入
										if (!hasExist) {
											NoticeDbManager.getInstance(context).insertNotice(sqlTool, notice);
										}
									}
									noticeList.add(notice);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return noticeList;
						}						
					};
					Object resultObj = SqliteTools.getInstance(context).execTransaction(iTranscation);
					if(resultObj != null) {
						noticeList = (List<Notice>)resultObj;
					}
				}
				msg.setData(noticeList);
			} catch (Exception e) {
				msg.setSuccess(false);
				msg.setMsg(Constants.NETWORK_IS_NOT_ENOUGH);
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 从服务器删除通知记录
	 */
	public static Msg delNoticeById(final Context context,String token, final String noticeId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("ids", noticeId);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = HttpUtils_2.connect(Constants.NEW_URL + "message_delete_by_notice_id", params);
		if (result != null && !"".equals(result)) {
			try {
				final JSONObject object = new JSONObject(result);
				// 封装成Msg对象返回
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				if (object.getString("success").equalsIgnoreCase("True")) {
					NoticeDbManager.getInstance(context).delNoticeByNoticeId(noticeId);
				}
			} catch (Exception e) {
				msg.setSuccess(false);
				msg.setMsg(Constants.NETWORK_IS_NOT_ENOUGH);
				e.printStackTrace();
			}
		}
		return msg;
	}
	

	/**
	 * 获取人员已读未读详情
	 */
	public static Msg getReadNameListNew(String token, String noticeId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("id", noticeId);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL + "message_detail", params, 60 * 1000);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// 封装成Msg对象返回
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
				if (object.has("code")) {
					msg.setStatusCode(object.getString("code"));
				}
				msg.setMsg(object.getString("msg"));
				Object[] resultdatas = new Object[3];
				List<Member> unreadMembers = new ArrayList<Member>();
				List<Member> readMembers = new ArrayList<Member>();
				if (msg.isSuccess()) {
					JSONObject jsonObject = object.getJSONObject("result");
					JSONArray contactJsonArr = jsonObject.getJSONArray("contact_list");
					for (int i = 0; i < contactJsonArr.length(); i++) {
						JSONObject contactObj = contactJsonArr.getJSONObject(i);
						Member member = new Member();
						String name = contactObj.getString("title");
						String img_url = contactObj.getString("img_url");
						String read_status = contactObj.getString("read_status");
						String position = contactObj.getString("position");
						String mobile = contactObj.getString("mobile");
						String status =  contactObj.getString("status");
						if(status.equals("0")){
							member.setIsActivating("false");
						}
						else{
							member.setIsActivating("true");
						}
						member.setName(name);
						member.setPost(position);
						member.setPhone(mobile);
						if (!TextUtils.isEmpty(img_url)) {
							member.setImgurl(Constants.NEW_IMG_URL + img_url);
						}
						if (!TextUtils.isEmpty(read_status) && read_status.equalsIgnoreCase("true")) {
							readMembers.add(member);
						} else {
							unreadMembers.add(member);
						}
					}
					Notice notice = new Notice();
					JSONArray infoArray = jsonObject.getJSONArray("info");
					
					JSONObject obj = infoArray.getJSONObject(0);
					String id = obj.getString("id");
					String bookId = obj.getString("book_id");
					String content = obj.getString("content");
					String add_time = obj.getString("add_time");
					String managerName = obj.getString("add_user_name");
					String managerId = obj.getString("add_user_id");
					
					Map<String, String> strMap;
					strMap = new HashMap<String, String>();
					strMap.put("1", "");
					strMap.put("1s", "");
					strMap.put("2", "");
					strMap.put("2s", "");
					strMap.put("3", "");
					strMap.put("3s", "");
					
					String imgUrl = obj.getString("img_url");
					//解析图片
					if (!TextUtils.isEmpty(imgUrl)) {
						String[] imgUrlList = imgUrl.split(",");
						for (int i = 0; i < imgUrlList.length; i++) {
							if (!TextUtils.isEmpty(imgUrlList[i])) {
								String[] imgUrlItems = imgUrlList[i].split("\\|");
								strMap.put((i + 1) + "", imgUrlItems[0]);
								strMap.put((i + 1) + "s", imgUrlItems[1]);
							}
						}
					}
					Date date = new Date(add_time);
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					add_time = format.format(date);
					if (strMap.get("1").equals("")) {
						notice.setImg1("");
					} else {
						notice.setImg1(Constants.NEW_IMG_URL + strMap.get("1"));
					}
					if (strMap.get("1s").equals("")) {
						notice.setImg1s("");
					} else {
						notice.setImg1s(Constants.NEW_IMG_URL + strMap.get("1s"));
					}
					if (strMap.get("2").equals("")) {
						notice.setImg2("");
					} else {
						notice.setImg2(Constants.NEW_IMG_URL + strMap.get("2"));
					}
					if (strMap.get("2s").equals("")) {
						notice.setImg2s("");
					} else {
						notice.setImg2s(Constants.NEW_IMG_URL + strMap.get("2s"));
					}
					if (strMap.get("3").equals("")) {
						notice.setImg3("");
					} else {
						notice.setImg3(Constants.NEW_IMG_URL + strMap.get("3"));
					}
					if (strMap.get("3s").equals("")) {
						notice.setImg3s("");
					} else {
						notice.setImg3s(Constants.NEW_IMG_URL + strMap.get("3s"));
					}
					notice.setId(id);
					notice.setContent(content);
					notice.setAddTime(add_time);
					notice.setCompanyId(bookId);
					notice.setUnRead("false");
					notice.setMemberId(managerId);
					notice.setMemberName(managerName);

					String type = obj.getString("type");
					String userImg = Constants.NEW_IMG_URL + obj.getString("add_user_img_url");
					String sendTo = obj.getString("send_to");
					String link = "";
					if (obj.has("link")) {
						link = obj.getString("link");
						if (!TextUtils.isEmpty(link) && !link.startsWith("http://")) {
							link = "http://" + link;
						}
					}
					JSONObject typeUserImgSendToObj = new JSONObject();
					typeUserImgSendToObj.put("type", type);
					typeUserImgSendToObj.put("userImg", userImg);
					typeUserImgSendToObj.put("sendTo", sendTo);
					typeUserImgSendToObj.put("link", link);
					notice.setType(type);
					notice.setUserImg(userImg);
					notice.setSendTo(sendTo);
					notice.setLink(link);
					notice.setTypeUserImgSendToLink(typeUserImgSendToObj.toString());
					
					resultdatas[0] = unreadMembers;
					resultdatas[1] = readMembers;
					resultdatas[2] = notice;
					msg.setData(resultdatas);
				} else {
					resultdatas[0] = unreadMembers;
					resultdatas[1] = readMembers;
					msg.setData(resultdatas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	/**
	 * 未读人员重新推送消息
	 */
	public static Msg pushNoticeToUnRead(String token, String noticeId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		try {
			JSONObject srcJsonAddr = new JSONObject();
			srcJsonAddr.put("id", noticeId);
			params.put("json_str", srcJsonAddr.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL + "message_push", params, 60 * 1000);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// 封装成Msg对象返回
				msg.setSuccess(Boolean.parseBoolean(object.getString("success").toLowerCase()));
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
}

/*
 * Talks to the address-book web service and converts its replies. Most public methods put the
 * token and other arguments into a form map, post it through HttpUtils_2 to an endpoint under
 * Constants.NEW_URL, and fill a Msg with the reply's success flag, optional code, message and a
 * typed payload. Replies carrying books, groups and contacts go through one of two getObjectEntity
 * converters, one for snake_case objects and one for camelCase arrays, which fill the Book, Group
 * and Member lists of an ObjectEntity. getSingleBookInfo instead loops over pages from
 * MemberInfoManager and merges them. get_deleted_book_group_contact_ids applies server-reported
 * deletions to the local SQLite tables in one transaction and updates the saved current-book
 * preferences. No instance state is kept: every method is static and builds its own Msg.
 */
package com.talrivex.dongben.component.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.MibaoTypeItem;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录相关操作
 * 
 */
public class BookInfoManager {

	/**
	 * Converts a reply object whose book_list, group_list and contact_list arrays use snake_case
	 * keys into Book, Group and Member lists on the given entity. An absent array yields an empty
	 * list. The three lists are assigned only after all three loops finish, so a missing or
	 * mistyped required key throws a JSONException, which is caught, and the entity comes back
	 * with its lists untouched.
	 */
	private static ObjectEntity getObjectEntity(JSONObject jsonObject, ObjectEntity entity) {
		try {
			// 通讯录列表
			List<Book> bookList = new ArrayList<Book>();
			if (jsonObject.has("book_list")) {
				JSONArray bookArray = jsonObject.getJSONArray("book_list");
				for (int i = 0; i < bookArray.length(); i++) {
					Book bookEntity = new Book();
					JSONObject book = bookArray.getJSONObject(i);
					// Required fields are read with getInt, getString or getBoolean, which throw
					// when the key is absent and abort the whole conversion. Only
					// last_modify_time, is_system and attendance_status below are optional.
					int id = book.getInt("id");
					String title = book.getString("title");
					String img_url = book.getString("img_url");
					boolean is_public = book.getBoolean("is_public");
					boolean is_manager = book.getBoolean("is_manager");
					String add_time = book.getString("add_time");
					int deleted = book.getInt("deleted");
					// Reading manager_name makes it a required key: a book without it throws here
					// and aborts the conversion of every list.
					book.getString("manager_name");
					int service_level = book.getInt("service_level");
					String location = book.getString("location");
					// A book without last_modify_time gets a modify time of 0.
					// get_deleted_book_group_contact_ids later sends this value as the book's
					// time_span.
					long last_modify_time = 0l;
					if (book.has("last_modify_time")) {
						last_modify_time = book.getLong("last_modify_time");
					}
					
					// is_system is kept as a string, and only a case-insensitive "True" marks the
					// book as system-created. Missing, empty or any other value gives false.
					String strIsSystem = "";
					if (book.has("is_system")) {
						strIsSystem = book.getString("is_system");
					}
					
					// Defaults to the string "0" when the key is absent.
					String workAttendStatus = "0";// 考勤状态的获取
					if(book.has("attendance_status")){
						workAttendStatus = book.getString("attendance_status");
					}

					// Numeric ids are stored as strings, so id 42 becomes "42". The public and
					// manager flags below likewise become "true" or "false".
					bookEntity.setId(id + "");
					bookEntity.setName(title);
					// Relative image paths are prefixed with Constants.NEW_IMG_URL. An empty path
					// stays empty rather than becoming the bare prefix.
					if (!StringUtil.isStringEmpty(img_url)) {
						bookEntity.setImgUrl(Constants.NEW_IMG_URL + img_url);
					} else {
						bookEntity.setImgUrl("");
					}
					bookEntity.setIsState(is_public + "");
					bookEntity.setIsModify(is_manager + "");
					bookEntity.setCreateTime(add_time);
					bookEntity.setModifyTime(last_modify_time);
					bookEntity.setLevel(service_level + "");
					bookEntity.setDeleted(deleted + "");
					bookEntity.setCreatLocation(location);
					if (!StringUtil.isStringEmpty(strIsSystem) && strIsSystem.equalsIgnoreCase("True")) {
						bookEntity.setSystemCreate(true);
					} else {
						bookEntity.setSystemCreate(false);
					}
					bookEntity.setWorkAttendStatus(workAttendStatus);
					bookList.add(bookEntity);
				}

			}

			// 分组列表
			List<Group> groupList = new ArrayList<Group>();
			if (jsonObject.has("group_list")) {
				JSONArray groupArray = jsonObject.getJSONArray("group_list");
				for (int i = 0; i < groupArray.length(); i++) {
					Group groupEntity = new Group();
					JSONObject group = groupArray.getJSONObject(i);

					// Group id and sort order arrive as ints and are stored as strings. Here
					// add_time is a required long, unlike the book's string add_time.
					int book_id = group.getInt("book_id");
					int id = group.getInt("id");
					String title = group.getString("title");
					boolean is_system = group.getBoolean("is_system");
					int sort_id = group.getInt("sort_id");
					long add_time = group.getLong("add_time");
					int deleted = group.getInt("deleted");
					// push_tag is optional and defaults to an empty string.
					String xgPushTag = "";
					if (group.has("push_tag")) {
						xgPushTag = group.getString("push_tag");
					}

					groupEntity.setId(id + "");
					groupEntity.setName(title);
					groupEntity.setBookId(book_id + "");
					groupEntity.setOrdernum(sort_id + "");
					groupEntity.setCreateTime(add_time);
					groupEntity.setDeleted(deleted + "");
					groupEntity.setSystem(is_system);
					groupEntity.setXgPushTag(xgPushTag);
					groupList.add(groupEntity);
				}
			}

			// 联系人列表
			List<Member> memberList = new ArrayList<Member>();
			if (jsonObject.has("contact_list")) {
				JSONArray memberArray = jsonObject.getJSONArray("contact_list");
				for (int i = 0; i < memberArray.length(); i++) {

					Member memberEntity = new Member();
					JSONObject member = memberArray.getJSONObject(i);

					// Ids are read with getString, so numeric JSON values are turned into text.
					// user_id becomes the member id, and contact_id becomes the relation id that
					// single-contact deletes match on.
					String book_id = member.getString("book_id");
					String group_id = member.getString("group_id");
					String id = member.getString("user_id");
					String relationId = member.getString("contact_id");
					String title = member.getString("title");
					String mobile = member.getString("mobile");
					// A contact is visible to others unless is_visible is present and false.
					boolean isVisible = true;
					if(member.has("is_visible")){
						isVisible = member.getBoolean("is_visible");
					}
					String img_url = "";
					if(member.has("img_url")){
						img_url = member.getString("img_url");
					}
					// is_actived is required and compared as text. Only "1" maps to "true", so "0"
					// or even "true" both map to "false".
					String isActiviting = member.getString("is_actived");
					String sort_id = member.getString("sort_id");
					// Optional contact fields default to add_time 0, deleted "0", an empty
					// position and isManager false. contact_other further down is still required.
					long add_time = 0;
					if (member.has("add_time")) {
						add_time = member.getLong("add_time");
					}
					String deleted = "0";
					if (member.has("deleted")) {
						deleted = member.getString("deleted");
					}
					String position = "";
					if (member.has("position")) {
						position = member.getString("position");
					}
					String contact_other = member.getString("contact_other");
					boolean isManager = false;
					if (member.has("is_manager")) {
						isManager = member.getBoolean("is_manager");
					}

					memberEntity.setBookId(book_id);
					memberEntity.setGroupId(group_id);
					memberEntity.setId(id);
					memberEntity.setRelationId(relationId);
					memberEntity.setName(title);
					memberEntity.setPhone(mobile);
					if (!StringUtil.isStringEmpty(img_url)) {
						memberEntity.setImgurl(Constants.NEW_IMG_URL + img_url);
					} else {
						memberEntity.setImgurl("");
					}
					memberEntity.setOrdernum(sort_id);
					memberEntity.setCreateTime(add_time);
					memberEntity.setDeleted(deleted);
					memberEntity.setPost(position);
					memberEntity.setContactOther(contact_other);
					memberEntity.setPublicForOther(isVisible);
					memberEntity.setIsActivating(isActiviting.equals("1") ? "true" : "false");
					memberEntity.setIsManager(isManager+"");
					memberList.add(memberEntity);
				}
			}

			// This step is reached only when every entry of every list parsed, so a partly
			// converted result is never stored.
			entity.setBookList(bookList);
			entity.setGroupList(groupList);
			entity.setMemberList(memberList);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}
	
	/**
	 * Converts three separate camelCase arrays, any of which may be null, into Book, Group and
	 * Member lists on the given entity. Every field is required, and boolean flags arrive as
	 * strings, so "True" in any case maps to true and anything else to false. A null array leaves
	 * the entity's matching list as it was, while an empty array replaces it with an empty list.
	 * On any parse failure the exception is caught and none of the three lists is replaced.
	 */
	public static ObjectEntity getObjectEntity(JSONArray bookArray, JSONArray groupArray, JSONArray memberArray, ObjectEntity entity) {
		try {
			// 通讯录列表
			List<Book> bookList = new ArrayList<Book>();
			if (bookArray != null && bookArray.length() > 0) {
				for (int i = 0; i < bookArray.length(); i++) {
					Book bookEntity = new Book();
					JSONObject book = bookArray.getJSONObject(i);
					// status is stored as the deleted marker. These books carry a manager name and
					// member count, but no modify time is set on them.
					String id = book.getString("bookId");
					String title = book.getString("title");
					String img_url = book.getString("imgUrl");
					String deleted = book.getString("status");
					String add_time = book.getString("addTime");
					// For example "TRUE" or "true" gives true, while "1" gives false.
					boolean is_manager = book.getString("isManager").equalsIgnoreCase("True");
					String location = book.getString("location");
					
					bookEntity.setId(id);
					bookEntity.setName(title);
					// Uses the same image prefix rule as the snake_case converter.
					// TextUtils.isEmpty treats null and "" alike.
					bookEntity.setImgUrl(TextUtils.isEmpty(img_url) ? "" : Constants.NEW_IMG_URL + img_url);
					bookEntity.setIsModify(is_manager + "");
					bookEntity.setLordName(book.getString("managerName"));
					bookEntity.setIsState(book.getString("isPublic").equalsIgnoreCase("True") + "");
					bookEntity.setSystemCreate(book.getString("isSystem").equalsIgnoreCase("True"));
					bookEntity.setWorkAttendStatus(book.getString("attendanceStatus"));
					bookEntity.setCompanynum(book.getString("memberCount"));
					bookEntity.setLevel(book.getString("serviceLevel"));
					bookEntity.setCreateTime(add_time);
					bookEntity.setDeleted(deleted + "");
					bookEntity.setCreatLocation(location);
					bookList.add(bookEntity);
				}
			}

			// 分组列表
			List<Group> groupList = new ArrayList<Group>();
			if (groupArray != null && groupArray.length() > 0) {
				for (int i = 0; i < groupArray.length(); i++) {
					Group groupEntity = new Group();
					JSONObject group = groupArray.getJSONObject(i);
					// Groups in this shape carry no add time or push tag.
					String book_id = group.getString("bookId");
					String id = group.getString("groupId");
					String title = group.getString("groupTitle");
					boolean is_system = group.getString("isSystem").equalsIgnoreCase("True");
					String sort_id = group.getString("sortId");
					String deleted = group.getString("status");

					groupEntity.setId(id);
					groupEntity.setName(title);
					groupEntity.setBookId(book_id);
					groupEntity.setOrdernum(sort_id);
					groupEntity.setSystem(is_system);
					groupEntity.setDeleted(deleted);
					groupList.add(groupEntity);
				}
			}

			// 联系人列表
			List<Member> memberList = new ArrayList<Member>();
			if (memberArray != null && memberArray.length() > 0) {
				for (int i = 0; i < memberArray.length(); i++) {

					Member memberEntity = new Member();
					JSONObject member = memberArray.getJSONObject(i);

					String book_id = member.getString("bookId");
					String group_id = member.getString("groupId");
					String id = member.getString("userId");
					String relationId = member.getString("contactId");
					String title = member.getString("contactTitle");
					String mobile = member.getString("mobile");
					// Unlike the snake_case converter, isVisible and isActive are required here,
					// and a contact counts as active on the string "True" rather than "1".
					boolean isVisible = member.getString("isVisible").equalsIgnoreCase("True");
					String img_url = member.getString("headImg");

					boolean isActiviting = member.getString("isActive").equalsIgnoreCase("True");
					String sort_id = member.getString("sortId");
					String deleted = member.getString("status");
					String position = member.getString("position");
					// The key stays snake_case even inside this camelCase payload.
					String contact_other = member.getString("contact_other");
					boolean isManager = member.getString("isManager").equalsIgnoreCase("True");
					memberEntity.setBookId(book_id);
					memberEntity.setGroupId(group_id);
					memberEntity.setId(id);
					memberEntity.setRelationId(relationId);
					memberEntity.setName(title);
					memberEntity.setPhone(mobile);
					memberEntity.setImgurl(TextUtils.isEmpty(img_url) ? "" : Constants.NEW_IMG_URL + img_url);
					memberEntity.setOrdernum(sort_id);
					memberEntity.setDeleted(deleted);
					memberEntity.setPost(position);
					memberEntity.setContactOther(contact_other);
					memberEntity.setPublicForOther(isVisible);
					memberEntity.setIsActivating(isActiviting+"");
					memberEntity.setIsManager(isManager+"");
					memberList.add(memberEntity);
				}
			}

			// Only non-null arrays replace the entity's lists. get_book_list_by_token passes null
			// group and member arrays, so those two lists keep whatever the entity already held.
			if (bookArray != null) {
				entity.setBookList(bookList);
			}
			if (groupArray != null) {
				entity.setGroupList(groupList);
			}
			if (memberArray != null) {
				entity.setMemberList(memberList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 获取单本通讯录自timespan以来的差异数据：逐页获取并合并，timesPan为最后一页的endTimeSpan
	 */
	public static Msg getSingleBookInfo(String token, String bookId, long timespan) {
		Msg msg = new Msg();
		ObjectEntity entity = new ObjectEntity();
		// pages starts at 0, so the loop runs at least once. The first page's result sets the real
		// bound: "250" gives ceil(2.5) = 3, and because the bound is inclusive the loop then
		// continues through pageIndex 3.
		int pages = 0;
		for (int pageIndex = 0; pageIndex <= pages; pageIndex++) {
			// Each request asks for 100 rows changed since the caller's timespan. It also passes
			// the timesPan left by the previous page, which on the first call is the fresh
			// entity's initial value.
			msg = MemberInfoManager.get_contact_list_by_book_id(token, bookId, pageIndex, 100, String.valueOf(timespan), String.valueOf(entity.getTimesPan()));
			// A failed page returns that page's Msg at once, and the pages merged so far are
			// dropped.
			if (!msg.isSuccess()) {
				return msg;
			}
			if (pageIndex == 0 && !TextUtils.isEmpty(msg.getResult())) {
				// If the first result is empty, pages stays 0 and only one page is fetched. A
				// non-numeric result throws NumberFormatException out of this method, because
				// nothing here catches it.
				pages = (int) Math.ceil(Integer.parseInt(msg.getResult()) / 100.0);
			}
			// The page's data is cast to ObjectEntity, and its three lists are appended in page
			// order.
			ObjectEntity page = (ObjectEntity) msg.getData();
			entity.getBookList().addAll(page.getBookList());
			entity.getGroupList().addAll(page.getGroupList());
			entity.getMemberList().addAll(page.getMemberList());
			// Overwritten on every page, so after the loop the merged entity holds the last page's
			// value.
			entity.setTimesPan(page.getTimesPan());
		}
		// The Msg returned is the last page's, with its data replaced by the merged entity.
		msg.setData(entity);
		return msg;
	}

	/**
	 * 获取通讯录列表
	 * 
	 * @param token
	 * @return
	 */
	public static Msg get_book_list_by_token(String token) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		// Uses a 15-second timeout. A null or blank reply returns the Msg as constructed, with no
		// success, message or data set.
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL + "get_book_list_by_token", params, 15000);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				// success is the string "true" in any case. code is optional, but msg is required,
				// so a reply without it falls into the catch, which replaces msg with a
				// parse-error text while success keeps the value already set.
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				ObjectEntity objectEntity = new ObjectEntity();
				if (msg.isSuccess()) {
					// Only the result array of books is parsed. On a failed reply, data is still
					// set, to an empty ObjectEntity.
					objectEntity = getObjectEntity(rootObject.getJSONArray("result"), null, null, objectEntity);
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
	 * 新增、编辑通讯录
	 * 
	 * @param token
	 * @param title
	 * @return
	 */
	public static Msg addOrEditBook(String token, String bookId, String title, String addUserName, String location, String imgByteStr) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("book_id", bookId);
		params.put("title", title);
		// Every book saved through this call is flagged public.
		params.put("is_public", "true");
		params.put("add_user_name", addUserName);
		params.put("location", location);
		// The form also carries the caller's image string, and the request allows 60 seconds.
		params.put("img_byte_str", imgByteStr);

		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL + "book_add_or_update", params, 60000);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// An empty result string means there is no payload. Otherwise result must be an
				// object containing data, whose snake_case lists are parsed; any other shape
				// throws, and the catch sets the parse-error message.
				if (!rootObject.getString("result").equals("")) {
					rootObject = rootObject.getJSONObject("result").getJSONObject("data");
					ObjectEntity objectEntity = new ObjectEntity();
					objectEntity = getObjectEntity(rootObject, objectEntity);
					msg.setData(objectEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 删除通讯录
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static Msg deleteBook(String token, String bookId, String id) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Level "1", together with book_id and id, selects what this shared delete endpoint
		// removes. cleanBackupBook calls the same endpoint with level "4".
		params.put("level", "1");
		params.put("book_id", bookId);
		params.put("id", id);

		// Uses the connect variant, which takes no explicit timeout. Only the status fields are
		// read from the reply.
		String result = HttpUtils_2.connect(Constants.NEW_URL + "book_group_contact_delete", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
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
	 * 转让通讯录
	 * 
	 * @param token
	 * @param bookId
	 * @param newContactId
	 * @return
	 */
	public static Msg changeManager(String token, String bookId, String originalContactId, String newContactId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("book_id", bookId);
		// Both the current and the new contact id are sent. The reply carries no payload, so data
		// stays unset.
		params.put("original_contact_id", originalContactId);
		params.put("new_contact_id", newContactId);

		String result = HttpUtils_2.connect(Constants.NEW_URL + "book_change_manager", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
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
	 * 退出通讯录
	 * 
	 * @param token
	 * @param bookId
	 * @return
	 */
	public static Msg logoutBook(String token, String bookId, String contactId, String pushDeviceToken) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("book_id", bookId);
		params.put("contact_id", contactId);
		// The push device token travels with the contact id, and only the status fields are read
		// back.
		params.put("push_device_token", pushDeviceToken);

		String result = HttpUtils_2.connect(Constants.NEW_URL + "contact_logout_book", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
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
	 * 获取密保页面信息
	 * 
	 * @return
	 */
	public static Msg getMibaoPageInfo(String token, String bookid) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// This endpoint takes the key bookid, without an underscore.
		params.put("bookid", bookid);

		String result = HttpUtils_2.connect(Constants.NEW_URL + "pwdprotection_get_all", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					JSONArray jsonArray = rootObject.getJSONArray("list");
					List<MibaoTypeItem> mibaoTypeList = new ArrayList<MibaoTypeItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						MibaoTypeItem item = new MibaoTypeItem();
						JSONObject jsonItem = jsonArray.getJSONObject(i);

						item.setMibaoTitle(jsonItem.getString("title"));
						item.setMibaoImgUrl(Constants.NEW_IMG_URL + jsonItem.getString("img_url"));
						// market_price, sort_id and ktstatus are required ints, and sort_id is
						// stored as the item's level.
						item.setMibaoPrice(jsonItem.getInt("market_price"));
						item.setMibaoLevel(jsonItem.getInt("sort_id"));
						item.setMibaoKTStatus(jsonItem.getInt("ktstatus"));

						mibaoTypeList.add(item);
					}

					// Advert entries reuse MibaoTypeItem: inpath goes into the title field, and
					// the image path gets the usual URL prefix.
					JSONArray jsonArrayImages = rootObject.getJSONArray("advert");
					List<MibaoTypeItem> mibaoTopBottomImg = new ArrayList<MibaoTypeItem>();
					for (int j = 0; j < jsonArrayImages.length(); j++) {
						JSONObject jsonItem = jsonArrayImages.getJSONObject(j);
						MibaoTypeItem item = new MibaoTypeItem();
						item.setMibaoTitle(jsonItem.getString("inpath"));
						item.setMibaoImgUrl(Constants.NEW_IMG_URL + jsonItem.getString("img_url"));

						mibaoTopBottomImg.add(item);
					}
					// data is a two-element array, with the item list at index 0 and the advert
					// list at index 1. Callers must cast each element.
					Object[] obj = new Object[] { mibaoTypeList, mibaoTopBottomImg };
					msg.setData(obj);

				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 导入通讯录
	 * 
	 * @param token
	 * @param json_str
	 * @return
	 */
	public static Msg createBookByImport(String token, String json_str) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		// If compression fails, json_str stays empty and the request is still sent.
		String json_str_compress = "";
		try {
			// The JSON text is compressed with the preferences StringUtil and Base64-encoded with
			// DEFAULT flags, which wrap lines. compress_output=true pairs with the decoding of the
			// reply below.
			byte[] bytes = Base64.encode(com.talrivex.dongben.preferences.StringUtil.compress(json_str), Base64.DEFAULT);
			json_str_compress = new String(bytes);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		params.put("json_str", json_str_compress);
		params.put("compress_output", String.valueOf(true));

		// Uses a 120-second timeout for the whole import.
		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL + "create_book_and_contact", params, 120000);
		if (result != null && result.trim().length() != 0) {

			byte[] bt;
			try {
				// The reply is Base64-decoded and then uncompressed before JSON parsing. An
				// IOException at this step returns the bare Msg with nothing set.
				bt = Base64.decode(result, Base64.DEFAULT);
				result = com.talrivex.dongben.preferences.StringUtil.uncompress(bt);
			} catch (IOException e1) {
				e1.printStackTrace();
				return msg;
			}

			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (!rootObject.getString("result").equals("")) {
					// Unlike addOrEditBook, the lists sit directly in result rather than under
					// result.data.
					rootObject = rootObject.getJSONObject("result");
					ObjectEntity objectEntity = new ObjectEntity();
					objectEntity = getObjectEntity(rootObject, objectEntity);
					msg.setData(objectEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 拍照创建通讯录
	 * 
	 * @param token
	 * @param json_str
	 *            包括图片流及通讯录数组
	 * @return
	 */
	public static Msg createBookByTakePhoto(String token, String json_str) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// json_str is sent as given, without compression, and the reply is parsed as plain JSON.
		params.put("json_str", json_str);

		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL + "book_add_upload_img", params, 120000);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (!rootObject.getString("result").equals("")) {
					rootObject = rootObject.getJSONObject("result");
					// The lists may sit in result itself or under result.data, and both shapes are
					// accepted.
					if (rootObject.has("data")) {
						rootObject = rootObject.getJSONObject("data");
					}
					ObjectEntity objectEntity = new ObjectEntity();
					objectEntity = getObjectEntity(rootObject, objectEntity);
					msg.setData(objectEntity);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 备份通讯录
	 * 
	 * @param token
	 * @param json_str
	 * @return
	 */
	public static Msg backupBook(String token, String json_str) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		String json_str_compress = "";
		try {
			// Uses the same compress-and-encode request and decode-and-uncompress reply as
			// createBookByImport. The reply's lists sit directly in result.
			byte[] bytes = Base64.encode(com.talrivex.dongben.preferences.StringUtil.compress(json_str), Base64.DEFAULT);
			json_str_compress = new String(bytes);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		params.put("json_str", json_str_compress);
		params.put("compress_output", String.valueOf(true));

		String result = HttpUtils_2.connectByTimeOut(Constants.NEW_URL + "book_backup", params, 120000);
		if (result != null && result.trim().length() != 0) {

			byte[] bt;
			try {
				bt = Base64.decode(result, Base64.DEFAULT);
				result = com.talrivex.dongben.preferences.StringUtil.uncompress(bt);
			} catch (IOException e1) {
				e1.printStackTrace();
				return msg;
			}

			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (!rootObject.getString("result").equals("")) {
					rootObject = rootObject.getJSONObject("result");
					ObjectEntity objectEntity = new ObjectEntity();
					objectEntity = getObjectEntity(rootObject, objectEntity);
					msg.setData(objectEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	/**
	 * 清除通讯录备份
	 * 
	 * @param token
	 * @param bookId
	 * @return
	 */
	public static Msg cleanBackupBook(String token, String bookId) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Level "4" on the shared delete endpoint, with the book id passed as both book_id and id.
		params.put("level", "4");
		params.put("book_id", bookId);
		params.put("id", bookId);

		String result = HttpUtils_2.connect(Constants.NEW_URL + "book_group_contact_delete", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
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
	 * 获取申请加入列表
	 * 
	 * @param token
	 * @param bookId
	 * @param page_index
	 * @param select_time_span
	 * @return msg的result为新的select_time_span，data为List<News>申请列表
	 */
	public static Msg get_book_apply_list(String token, String bookId, int page_index, String select_time_span) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Paging arguments travel as one JSON string in json_str, with a fixed page size of 15. A
		// JSONException here is only printed, and whatever fields were already put are still sent.
		JSONObject josnParam = new JSONObject();
		try {
			josnParam.put("book_id", bookId);
			josnParam.put("page_index", page_index);
			josnParam.put("page_size", 15);
			josnParam.put("select_time_span", select_time_span);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", josnParam.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "get_book_apply_list", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				List<News> groupList = new ArrayList<News>();
				String timeSpan = "";
				if (msg.isSuccess()) {
					// The new selectTimeSpan goes back to the caller in msg.result, to be passed
					// as select_time_span on the next call.
					JSONObject jsonObj = rootObject.getJSONObject("result");// 每次调用返回的select_time_span
					timeSpan = jsonObj.getString("selectTimeSpan");
					JSONArray groupArray = jsonObj.getJSONArray("applyList");
					for (int i = 0; i < groupArray.length(); i++) {
						JSONObject itemObj = groupArray.getJSONObject(i);
						// Each application is packed into News fields: author holds applyId, date
						// holds time, content holds stateStr and targetURL holds the state code.
						// For example, name "A", mobile "138" and book "B" give the title "A ( 138
						// ) 申请加入B".
						News groupItem = new News();
						groupItem.setNewsAuthor(itemObj.getString("applyId"));
						groupItem.setNewsTitle(itemObj.getString("name") + " ( " + itemObj.getString("mobile") + " ) " + "申请加入" + itemObj.getString("bookTitle"));
						groupItem.setNewsDate(itemObj.getString("time"));
						groupItem.setNewsContent(itemObj.getString("stateStr"));
						groupItem.setTargetURL(itemObj.getString("state"));
						groupList.add(groupItem);
					}
				}

				// Once the reply parses, data is always a list; a failed reply gives result "" and
				// an empty list.
				msg.setResult(timeSpan);
				msg.setData(groupList);

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}

	
	/**
	 * Approves one application, sending apply_id inside json_str. On success, data is a
	 * two-element String array holding the new state and its display text, the same pair that
	 * get_book_apply_list stores in targetURL and content.
	 */
	public static Msg pass_book_apply(String token, String apply_id) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		JSONObject josnParam = new JSONObject();
		try {
			josnParam.put("apply_id", apply_id);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", josnParam.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "pass_book_apply", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					String[] resultData = new String[2];
					resultData[0] = rootObject.getString("state");
					resultData[1] = rootObject.getString("stateStr");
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
	 * Uses the same request and reply shape as pass_book_apply, but calls the reject endpoint.
	 */
	public static Msg reject_book_apply(String token, String apply_id) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		JSONObject josnParam = new JSONObject();
		try {
			josnParam.put("apply_id", apply_id);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", josnParam.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "reject_book_apply", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					String[] resultData = new String[2];
					resultData[0] = rootObject.getString("state");
					resultData[1] = rootObject.getString("stateStr");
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
	 * 获取在备份和更新之间新删除的通讯录、分组、成员，并从本地数据库中删除
	 * 
	 * @param token
	 * @param idAndTimespanList
	 *            本地的所有通讯录(包括系统创建的)id、time_span 的list
	 * @return msg的success表示本地删除是否成功
	 */

	public static Msg get_deleted_book_group_contact_ids(final Context context, String token, final List<Book> idAndTimespanList) {
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		JSONObject josnParam = new JSONObject();
		try {
			// Each local book's id and modify time are sent as mobile_book_id and time_span inside
			// bookIdTimeSpan. A null or empty list sends an empty array.
			JSONArray jsonA = new JSONArray();
			if (idAndTimespanList != null && idAndTimespanList.size() > 0) {
				for (Book idAndTimespan : idAndTimespanList) {
					JSONObject josnIdAndTimespan = new JSONObject();
					josnIdAndTimespan.put("mobile_book_id", idAndTimespan.getId());
					josnIdAndTimespan.put("time_span", idAndTimespan.getModifyTime());
					jsonA.put(josnIdAndTimespan);
				}
			}

			josnParam.put("bookIdTimeSpan", jsonA);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		params.put("json_str", josnParam.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "get_deleted_book_group_contact_ids", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase("true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				// The server's success only gates this step. msg.success is then replaced by the
				// outcome of the local transaction.
				if (msg.isSuccess()) {
					
					JSONObject jsonDeleteInfo = rootObject.getJSONObject("result");
					// All three arrays are required. A missing one throws before the database is
					// touched and ends in the parse-error message.
					final JSONArray deleteBookArray = jsonDeleteInfo.getJSONArray("deleted_book_ids");
					final JSONArray deleteGroupArray = jsonDeleteInfo.getJSONArray("deleted_book_group_ids");
					final JSONArray deleteItemArray = jsonDeleteInfo.getJSONArray("deleted_book_contact_ids");
					
					final BookManager mBookManager = BookManager.getInstance(context);
					final GroupManager mGroupManager = GroupManager.getInstance(context);
					final MemberManager mMemberManager = MemberManager.getInstance(context);
					
					// Runs every delete on the transaction's database handle. It returns true once
					// all statements have run and false if any exception is thrown inside, without
					// printing it.
					SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

						@Override
						public Object execSQL(SQLiteDatabase data) {
							
							final Preferences pre = new Preferences(context);
							
							try {
								if (deleteBookArray != null && deleteBookArray.length() > 0) {
									
									// Read once before the loop, so each comparison below uses the
									// book that was current when deletion began.
									String preBookId = pre.getBookId();
									
									for (int i = 0; i < deleteBookArray.length(); i++) {
										JSONObject jsonBook = deleteBookArray.getJSONObject(i);
										String bookId = jsonBook.getString("book_id");
										// 从传递进来的通讯录列表中移除
										if(idAndTimespanList != null && idAndTimespanList.size() > 0) {
											// Removes the deleted book from the caller's own list,
											// so afterwards that list holds only the surviving
											// books. The break ends the iteration right after the
											// removal.
											for(Book idAndTimespan : idAndTimespanList) {
												if(idAndTimespan.getId().equals(bookId)) {
													idAndTimespanList.remove(idAndTimespan);
													break;
												}
											}
										}
										
										// Deleting a book also deletes all of its groups and
										// members, with the statements run in that order.
										String sqlForDelete = mBookManager.getSqlForDeleteBook(bookId);
										String sqlForDeleteGroup = mGroupManager.getSqlForDeleteGroupInBook(bookId);
										String sqlForDeleteMem = mMemberManager.getSqlForDeleteMemberInBook(bookId);
										
										data.execSQL(sqlForDelete);
										data.execSQL(sqlForDeleteGroup);
										data.execSQL(sqlForDeleteMem);
										
										// 清除缓存
										pre.setTimesPanOnSingleBook(bookId, 0);
										
										// 若删除的是最后一次操作的通讯录，则清空缓存里最后一次操作的通讯录
										if(preBookId.equals(bookId)) {
											// Clears every saved field of the current book, so the
											// check after the loop sees an empty book id.
											pre.setBookId("");
											pre.setBookName("");
											pre.setBookState("");
											pre.setIsmodify("");
											pre.setBookImageUrl("");
											pre.setBookIsSystem(false);
										}
										
									}
									
									// 最后一次操作的通讯录已被删除时，将剩余的第一本通讯录设置为最后一次操作的通讯录
									if(TextUtils.isEmpty(pre.getBookId()) && (idAndTimespanList != null && idAndTimespanList.size() > 0)) {
										// For example, if current book "7" is deleted and the list
										// still holds books "3" and "9", book "3" becomes current
										// with its name, state, manager flag, image and system
										// flag.
										Book book = idAndTimespanList.get(0);
										pre.setBookId(book.getId());
										pre.setBookName(book.getName());
										pre.setBookState(book.getIsState());
										pre.setIsmodify(book.getIsModify());
										pre.setBookImageUrl(book.getImgUrl());
										pre.setBookIsSystem(book.isSystemCreate());
									}
								}
								
								if (deleteGroupArray != null && deleteGroupArray.length() > 0) {
									for (int i = 0; i < deleteGroupArray.length(); i++) {
										JSONObject jsonGroup = deleteGroupArray.getJSONObject(i);
										String bookId = jsonGroup.getString("book_id");
										String groupId = jsonGroup.getString("group_id");
										// Deleting a group also deletes the members in that group.
										// Both statements are scoped by book id and group id.
										String sqlForDelete = mGroupManager.getSqlForDeleteGroup(bookId, groupId);
										String sqlForDeleteMem = mMemberManager.getSqlForDeleteMemberInGroup(bookId, groupId);
										data.execSQL(sqlForDelete);
										data.execSQL(sqlForDeleteMem);
									}
								}
								
								if (deleteItemArray != null && deleteItemArray.length() > 0) {
									for (int i = 0; i < deleteItemArray.length(); i++) {
										JSONObject jsonItem = deleteItemArray.getJSONObject(i);
										String bookId = jsonItem.getString("book_id");
										String relationId = jsonItem.getString("contact_id");
										
										// Single contacts are matched by book id and contact id,
										// the value stored as a Member's relation id.
										String sqlForDelete = mMemberManager.getSqlForDeleteMember(bookId, relationId);
										data.execSQL(sqlForDelete);
									}
								}

								return true;
							} catch (Exception e) {
								return false;
							}
						}
					
					};
					
					// A null or non-Boolean result from the transaction counts as failure.
					Object resultSql = SqliteTools.getInstance(context).execTransaction(iTranscation);
					if(resultSql != null && resultSql instanceof Boolean) {
						msg.setSuccess((Boolean)resultSql);
					}else {
						msg.setSuccess(false);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}

		return msg;
	}
}

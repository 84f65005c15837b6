/*
 * Reads the Android contacts provider and turns each contact into a JSON string for export,
 * rebuilds contacts in the provider from such strings, and builds Member lists for display. The
 * export path starts at getAllContactsCursor, runs through the private getContactsFromLocal, and
 * reads each data kind into an in-memory list; addContactsToLocal reads the same JSON keys back
 * into batched provider inserts. Multi-valued fields travel as label/value arrays built and parsed
 * by the getLocalPhoneNumbers pair. Every method is static and holds no state between calls, so
 * each call queries the provider again on the calling thread.
 */
package com.talrivex.dongben.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.PhoneNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper class; each public method opens and closes its own cursors, except
 * getAllContactsCursor, which hands its cursor to the caller.
 */
public class TelePhoneUtil {

	/**
	 * 获取apk版本号
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {
		// Stays empty if the package lookup throws, so callers get "" rather than null on failure.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 处理电话号码JSON格式字符串
	 * @param phoneNumberList 电话号码列表
	 * @return Json格式电话号码字符串
	 */
	public static String getPhoneNumbers(ArrayList<PhoneNumber> phoneNumberList) {
		// Builds the server-style phone array, one object per number with a fixed "type" of
		// "mobile", e.g. text "work" and number "123" give
		// [{"type":"mobile","type_title":"work","content":"123"}]; this differs from the
		// label-keyed format of getLocalPhoneNumbers.
		JSONArray JsonArray = new JSONArray();
		JSONObject jsonObj;
		for(PhoneNumber phoneNumber : phoneNumberList){
			// Entries with an empty number are dropped, so the array can be shorter than the input
			// list, and an empty or all-empty list yields "[]".
			if(!StringUtil.isStringEmpty(phoneNumber.getPhoneNumber())){
				jsonObj = new JSONObject();
				try {
					jsonObj.put("type", "mobile");
					jsonObj.put("type_title", phoneNumber.getNumberText());
					jsonObj.put("content", phoneNumber.getPhoneNumber());
					JsonArray.put(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return JsonArray.toString();
	}

	/**
	 * 提取电话号码信息
	 * @param jsonResult json电话号码字符串
	 * @return 电话号码列表
	 */
	public static ArrayList<PhoneNumber> getPhoneNumbers(String jsonResult){
		// Reverses the list-to-JSON overload above; a missing "type_title" or "content" key
		// throws, which ends the loop and returns the entries parsed so far.
		ArrayList<PhoneNumber> phoneNumbersList = new ArrayList<PhoneNumber>();
		if(!StringUtil.isStringEmpty(jsonResult)){
			try {
				JSONArray jsonArray = new JSONArray(jsonResult);
				for(int i=0;i<jsonArray.length();i++){
					PhoneNumber phoneNumber = new PhoneNumber();
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					phoneNumber.setNumberText(jsonObj.getString("type_title"));
					phoneNumber.setPhoneNumber(jsonObj.getString("content"));
					phoneNumbersList.add(phoneNumber);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return phoneNumbersList;
	}

	/**
	 * 获取手机通讯录联系人
	 * @param context
	 * @return
	 */
	public static List<Member> getPhoneContacts(Context context) {

		// Walks the Phone table once and merges rows that share a lookup key into one Member; the
		// HashMap gives no ordering, so the returned list is unsorted and callers must sort it
		// themselves if order matters.
		Cursor cursor = null;
		List<Member> list = new ArrayList<Member>();
		String contactId;
		try {
			Member item;
			String phoneNumber;
			HashMap<String,Member> groups = new HashMap<String,Member>();
			// Any exception, including a null cursor here, is swallowed by the catch below, and
			// the method then returns whatever was collected, possibly an empty list.
			cursor = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, android.provider.ContactsContract.Contacts.LOOKUP_KEY },
					null, null, null);

			// The first row is read before the loop because the while condition advances the
			// cursor; without this step the first phone row would be skipped.
			if (cursor.moveToFirst()) {
				item = getMemberInfo(cursor);
				groups.put(item.getId(), item);
				while (cursor.moveToNext()) {
					// The lookup key serves as the Member id, so a second number of the same
					// contact is found by key instead of creating a duplicate Member.
					contactId = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
					if(groups.containsKey(contactId)){
						item = groups.get(contactId);
						phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
						if (phoneNumber != null && !phoneNumber.equals("")) {
							// Only later numbers go into contactOther; the first row's number
							// stays in the phone field set by getMemberInfo. Spaces and hyphens
							// are stripped, e.g. "138-0013 8000" becomes "13800138000".
							phoneNumber = phoneNumber.replace(" ", "").replace("-", "").trim();
							PhoneNumber other = new PhoneNumber();
							// Extra numbers all get the same fixed label from the phone-type
							// table, whatever their real type in the provider.
							other.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
							other.setPhoneNumber(phoneNumber);
							// contactOther is kept as a JSON string, so each added number costs a
							// full parse, append and re-serialise round trip through the
							// getPhoneNumbers pair.
							ArrayList<PhoneNumber> phoneNumberList = TelePhoneUtil.getPhoneNumbers(item.getContactOther());
							phoneNumberList.add(other);
							item.setContactOther(TelePhoneUtil.getPhoneNumbers(phoneNumberList));
						}
					}else{
						item = getMemberInfo(cursor);
						groups.put(item.getId(), item);
					}
				}
			}

			// A second pass resets abbr: it is replaced by the whole pinyin string when that
			// starts with an ASCII letter, otherwise "#". This overrides the first-letter value
			// getMemberInfo stored.
			Iterator<Entry<String, Member>> iter = groups.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,Member> entry = iter.next();
				Member mem = entry.getValue();
				String pinyin = mem.getPinyin();
				if(pinyin != null && !pinyin.equals("")){
					char c = pinyin.charAt(0);
					// For example, pinyin "zhangsan" keeps abbr "zhangsan", while a pinyin
					// starting with a digit or with the "#" fallback gets "#".
					if(c >= 'a' && c<='z' || c >= 'A' && c<='Z'){
						mem.setAbbr(pinyin);
					}else{
						mem.setAbbr("#");
					}
				}else{
					mem.setAbbr("#");
				}
				list.add(entry.getValue());
			}
		} catch (Exception e) {
		} finally{
			// The cursor is closed even when the loop fails partway, which matters because the
			// catch block swallows every exception.
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取联系人信息
	 * @param cursor
	 * @return Member
	 */
	private static Member getMemberInfo(Cursor cursor){
		// Builds one Member from the cursor's current row and reads only the three projected
		// columns, so the cursor must come from the Phone query above.
		Member item = new Member();
		String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
		String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		String contactId = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
		item.setId(contactId);
		item.setName(name);
		if (phoneNumber != null && !phoneNumber.equals("")) {
			phoneNumber = phoneNumber.replace(" ", "").replace("-", "").trim();
		}
		item.setPhone(phoneNumber);
		String[] result = null;
		try {
			// The pinyin conversion failing is swallowed, leaving result null, which falls through
			// to the "#" defaults below.
			result = HanziToPinyin.getInstance().getPinYinAndFirstSpell(item.getName());
		} catch (Exception e) {
		}
		// The converter is expected to return exactly {full pinyin, first letters}; any other
		// length is treated as failure and both fields become "#".
		if(result != null && result.length==2){
			item.setPinyin(!TextUtils.isEmpty(result[0]) ? result[0] : "#");
			item.setAbbr(!TextUtils.isEmpty(result[1]) ? result[1] : "#");
		}else{
			item.setAbbr("#");
			item.setPinyin("#");
		}
		return item;
	}

	/**
	 * 获取一个组的所有手机通讯录联系人
	 * @param context
	 * @param groupId 分组id， -1为默认分组，空为所有联系人
	 * @return
	 */
	public static List<Member> getContactsFromLocal(Context context, String groupId) {
		// The groupId argument picks the result: null or empty returns every contact, "-1" returns
		// only contacts in no group, and any other value returns the members of the group with
		// that row id.
		List<Member> list = new ArrayList<Member>();
		Cursor cursor = getAllContactsCursor(context);
		if(cursor != null){
			// Passing false keeps every group membership of a contact, so a contact in two groups
			// matches either group id.
			getContactsFromLocal(context, cursor, false, list, groupId);
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取手机通讯录联系人
	 * @param context
	 * @param cursor
	 * @param isdistinctContactInDiffGroup
	 * @return 返回json数据list
	 */
	public static List<String> getContactsFromLocal(Context context, Cursor cursor, boolean isdistinctContactInDiffGroup) {
		// Export entry point: the Member list is null and the group filter is empty, so only the
		// JSON strings are produced; the caller owns and must close the cursor.
		return getContactsFromLocal(context, cursor, isdistinctContactInDiffGroup, null, "");
	}

	/**
	 * 获取手机通讯录联系人
	 * @param context
	 * @param cursor
	 * @param isdistinctContactInDiffGroup
	 * @return
	 */
	private static List<String> getContactsFromLocal(Context context, Cursor cursor, boolean isdistinctContactInDiffGroup, List<Member> memList, String groupId) {

		// Produces one JSON string per contact, then one group-only string per existing group, the
		// shape addContactsToLocal reads back. The cursor is expected to carry display name,
		// HAS_PHONE_NUMBER and lookup key columns, as getAllContactsCursor provides.
		List<String> list = new ArrayList<String>();
		if(cursor == null){
			return list;
		}
		String contactsName;
		int contactsHasPhone;
		String contactId;
		try {
			// An empty cursor skips all the auxiliary queries below and returns an empty list,
			// with no group-only records either.
			if (cursor.moveToFirst()) {
				// Each data kind is loaded once for all contacts and then matched by lookup key in
				// memory, instead of one query per contact per kind.
				List<Group> groupList = getGroupList(context);
				List<PhoneNumber> phoneList = getContactPhoneList(context);
				List<Group> groupIdList = getGroupIdList(context);
				List<Object[]> photoList = getContactPhotoList(context);
				List<String[]> nameList = getContactNameList(context); //姓名 昵称
				List<PhoneNumber> emailList = getContactEmailList(context);
				List<String[]> organizationList = getContactOrganizationList(context);//公司
				List<PhoneNumber> websiteList = getContactWebsiteList(context);//网址
				List<PhoneNumber> dateList = getContactDateList(context);//日期
				List<String[]> noteList = getContactNoteList(context);//备注
				// Each pass leaves the cursor on one contact row; the do-while relies on
				// moveToFirst above having already positioned it.
				do {
					Member item = new Member();
					contactsName = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME));
					contactsHasPhone = cursor.getInt(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.HAS_PHONE_NUMBER));
					contactId = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
					item.setName(contactsName);

					//获取手机号
					if (contactsHasPhone > 0) {
						// Phones are only looked up when the provider reports HAS_PHONE_NUMBER
						// greater than 0.
						int phoneListSize = phoneList.size();
						// Scanning from the end lets matched entries be removed without shifting
						// the indexes still to be visited, and removal keeps the list shorter for
						// later contacts.
						for(int i=phoneListSize-1;i>=0;i--){
							PhoneNumber plItem = phoneList.get(i);
							if(plItem.getType().equals(contactId)){
								phoneList.remove(i);
								String phoneNumber = plItem.getPhoneNumber();
								String numberText = plItem.getNumberText();
								if (!TextUtils.isEmpty(phoneNumber)) {
									phoneNumber = phoneNumber.replace(" ", "").replace("-", "").trim();
								}
								// The main phone becomes the first match found, which, because of
								// the backward scan, is the last of the contact's rows in query
								// order.
								if(TextUtils.isEmpty(item.getPhone())){
									item.setPhone(phoneNumber);
								}
								PhoneNumber other = new PhoneNumber();
								other.setNumberText(numberText);
								other.setPhoneNumber(phoneNumber);
								// Numbers accumulate in contactOther as label-keyed JSON, e.g.
								// [{"label":"123"}], using the getLocalPhoneNumbers pair rather
								// than the server format.
								ArrayList<PhoneNumber> phoneNumberList = TelePhoneUtil.getLocalPhoneNumbers(item.getContactOther());
								phoneNumberList.add(other);
								item.setContactOther(TelePhoneUtil.getLocalPhoneNumbers(phoneNumberList));
							}
						}
					}

					//获取分组
					List<Group> multiGroupList = new ArrayList<Group>();
					int groupIdListSize = groupIdList.size();
					// Membership rows come from getGroupIdList, where each Group's name holds the
					// contact's lookup key and its id holds the group row id.
					for(int j=groupIdListSize-1;j>=0;j--){
						Group idItem = groupIdList.get(j);
						if(idItem.getName().equals(contactId)){
							groupIdList.remove(j);
							// Only groups present in groupList, which excludes deleted groups, add
							// a title; a membership in any other group is dropped without output.
							for(Group group : groupList){
								if(group.getId().equals(idItem.getId())){
									Group multi = new Group();
									multi.setId(group.getId());
									multi.setName(group.getName());
									multiGroupList.add(multi);
									break;
								}
							}
							// With the flag set, the scan stops at the first membership, so each
							// contact appears under a single group.
							if(isdistinctContactInDiffGroup){
								break;
							}
						}
					}

					//头像
					String photoBase64 = "";
					// Photo is single-valued: the scan stops at the first match from the end, and
					// any other photo rows of the same contact stay in the list unused.
					int photoListSize = photoList.size();
					for(int k=photoListSize-1;k>=0;k--){
						Object[] photoItem = photoList.get(k);
						if(((String)photoItem[0]).equals(contactId)){
							photoList.remove(k);
							byte[] bt = (byte[])photoItem[1];
							if(bt!=null){
								// Base64.DEFAULT inserts line breaks into long output; the
								// trailing one is trimmed when the value is written to JSON.
								photoBase64 = Base64.encodeToString(bt, Base64.DEFAULT);
							}
							break;
						}
					}

					//姓名
					String[] nameArray = null;
					int nameListSize = nameList.size();
					// nameItem layout: index 0 lookup key, 1 to 8 structured name parts, 9
					// nickname, as filled by getContactNameList.
					for(int l=nameListSize-1;l>=0;l--){
						String[] nameItem = nameList.get(l);
						if(nameItem[0].equals(contactId)){
							nameList.remove(l);
							nameArray = nameItem;
							break;
						}
					}

					//邮箱
					int emailListSize = emailList.size();
					// Every email row of the contact is collected, in the same label-keyed JSON
					// format as the phones.
					for(int m=emailListSize-1;m>=0;m--){
						PhoneNumber emailItem = emailList.get(m);
						if(emailItem.getType().equals(contactId)){
							emailList.remove(m);
							PhoneNumber other = new PhoneNumber();
							other.setNumberText(emailItem.getNumberText());
							other.setPhoneNumber(emailItem.getPhoneNumber());
							ArrayList<PhoneNumber> phoneNumberList = TelePhoneUtil.getLocalPhoneNumbers(item.getEmail());
							phoneNumberList.add(other);
							item.setEmail(TelePhoneUtil.getLocalPhoneNumbers(phoneNumberList));
						}
					}

					//组织信息
					String[] organizationArray = null;
					int organizationListSize = organizationList.size();
					for(int n=organizationListSize-1;n>=0;n--){
						String[] organizationItem = organizationList.get(n);
						if(organizationItem[0].equals(contactId)){
							organizationList.remove(n);
							organizationArray = organizationItem;
							break;
						}
					}

					//网址
					int websiteListSize = websiteList.size();
					// Website entries are accumulated as label-keyed JSON in the Member's abbr
					// field and read back from it below as "urls".
					for(int o=websiteListSize-1;o>=0;o--){
						PhoneNumber websiteItem = websiteList.get(o);
						if(websiteItem.getType().equals(contactId)){
							websiteList.remove(o);
							PhoneNumber other = new PhoneNumber();
							other.setNumberText(websiteItem.getNumberText());
							other.setPhoneNumber(websiteItem.getPhoneNumber());
							ArrayList<PhoneNumber> phoneNumberList = TelePhoneUtil.getLocalPhoneNumbers(item.getAbbr());
							phoneNumberList.add(other);
							item.setAbbr(TelePhoneUtil.getLocalPhoneNumbers(phoneNumberList));
						}
					}

					//日期
					int dateListSize = dateList.size();
					// Date entries are accumulated as label-keyed JSON in the Member's pinyin
					// field and split into "dates" and "birthday" below.
					for(int p=dateListSize-1;p>=0;p--){
						PhoneNumber dateItem = dateList.get(p);
						if(dateItem.getType().equals(contactId)){
							dateList.remove(p);
							PhoneNumber other = new PhoneNumber();
							other.setNumberText(dateItem.getNumberText());
							other.setPhoneNumber(dateItem.getPhoneNumber());
							ArrayList<PhoneNumber> phoneNumberList = TelePhoneUtil.getLocalPhoneNumbers(item.getPinyin());
							phoneNumberList.add(other);
							item.setPinyin(TelePhoneUtil.getLocalPhoneNumbers(phoneNumberList));
						}
					}

					//备注
					String[] noteArray = null;
					int noteListSize = noteList.size();
					for(int q=noteListSize-1;q>=0;q--){
						String[] noteItem = noteList.get(q);
						if(noteItem[0].equals(contactId)){
							noteList.remove(q);
							noteArray = noteItem;
							break;
						}
					}

					//创建json对象，用于导入导出
					JSONObject jsonObj = new JSONObject();
					// The photo key is only written when a blob was found, so importers must treat
					// it as optional.
					if(!TextUtils.isEmpty(photoBase64)){
						jsonObj.put("photo", photoBase64.trim());
					}
					// The name key is always present, even when the display name is null, which
					// makes the record count as a contact on import.
					jsonObj.put("name", contactsName);

					// Each structured name part becomes its own key only when non-empty, following
					// the index layout of getContactNameList.
					if(nameArray != null){
						if(!TextUtils.isEmpty(nameArray[1])){
							jsonObj.put("family_name", nameArray[1]);
						}
						if(!TextUtils.isEmpty(nameArray[2])){
							jsonObj.put("given_name", nameArray[2]);
						}
						if(!TextUtils.isEmpty(nameArray[3])){
							jsonObj.put("name_prefix", nameArray[3]);
						}
						if(!TextUtils.isEmpty(nameArray[4])){
							jsonObj.put("middle_name", nameArray[4]);
						}
						if(!TextUtils.isEmpty(nameArray[5])){
							jsonObj.put("suffix_name", nameArray[5]);
						}
						if(!TextUtils.isEmpty(nameArray[6])){
							jsonObj.put("phonetic_family_name", nameArray[6]);
						}
						if(!TextUtils.isEmpty(nameArray[7])){
							jsonObj.put("phonetic_given_name", nameArray[7]);
						}
						if(!TextUtils.isEmpty(nameArray[8])){
							jsonObj.put("phonetic_middle_name", nameArray[8]);
						}
						if(!TextUtils.isEmpty(nameArray[9])){
							jsonObj.put("nick_name", nameArray[9]);
						}
					}
					// The label-keyed phone string is parsed back into a JSONArray so it is nested
					// as an array and not as a quoted string.
					if(!TextUtils.isEmpty(item.getContactOther())){
						jsonObj.put("tels", new JSONArray(item.getContactOther()));
					}
					if(!TextUtils.isEmpty(item.getEmail())){
						jsonObj.put("emails", new JSONArray(item.getEmail()));
					}
					if(organizationArray != null){
						if(!TextUtils.isEmpty(organizationArray[1])){
							jsonObj.put("company", organizationArray[1]);
						}
						if(!TextUtils.isEmpty(organizationArray[2])){
							jsonObj.put("department", organizationArray[2]);
						}
						if(!TextUtils.isEmpty(organizationArray[3])){
							jsonObj.put("job", organizationArray[3]);
						}
					}
					if(!TextUtils.isEmpty(item.getAbbr())){
						jsonObj.put("urls", new JSONArray(item.getAbbr()));
					}

					//处理日期、生日信息
					ArrayList<PhoneNumber> dateTempList = TelePhoneUtil.getLocalPhoneNumbers(item.getPinyin());
					int dateTempListSize = dateTempList.size();
					PhoneNumber dateBirth = null;
					// One entry whose label equals the birthday constant is pulled out into the
					// "birthday" key; others remain under "dates", so a second birthday-labelled
					// entry stays in "dates".
					for(int z=dateTempListSize-1;z>=0;z--){
						if (dateTempList.get(z).getNumberText().equals(Constants.CONTACT_DATE_TYPES[1])) {
							dateBirth = dateTempList.remove(z);
							break;
						}
					}
					// If the birthday was the only date, no "dates" key is written.
					if(dateTempList.size() > 0){
						String strDate = TelePhoneUtil.getLocalPhoneNumbers(dateTempList);
						if(!TextUtils.isEmpty(strDate)){
							jsonObj.put("dates", new JSONArray(strDate));
						}
					}
					if (dateBirth != null) {
						jsonObj.put("birthday", dateBirth.getPhoneNumber());
					}

					if(noteArray != null && !TextUtils.isEmpty(noteArray[1])){
						jsonObj.put("note", noteArray[1]);
					}
					// groupStr joins the titles with commas for display, e.g. "A" and "B" give
					// "A,B" once the trailing comma is removed below.
					String groupStr = "";
					JSONArray arrayGroup = new JSONArray();
					for(Group group : multiGroupList){
						String groupName = group.getName();
						if(!TextUtils.isEmpty(groupName)){
							arrayGroup.put(groupName);
							groupStr += groupName + ",";
						}
					}
					if(!TextUtils.isEmpty(groupStr) && groupStr.endsWith(",")){
						groupStr = groupStr.substring(0,groupStr.length()-1);
					}
					if(arrayGroup.length() > 0){
						jsonObj.put("group_title", arrayGroup);
					}
					// The string is added even if the Member filter below rejects the contact, so
					// the JSON output is never filtered by groupId.
					String resultItem = jsonObj.toString();
					list.add(resultItem);

					//联系人对象
					if(memList != null){
						// A second, lighter Member is built for display; the photo travels as a
						// Base64 string in the image url field.
						Member mem = new Member();
						mem.setName(contactsName);
						mem.setImgurl(photoBase64);
						mem.setPhone(item.getPhone());
						mem.setGroupName(groupStr);
						mem.setContactOther(item.getContactOther());
						// Follows the groupId rules of the public overload: a non-empty id other
						// than "-1" needs a matching membership, "-1" needs none.
						if(!TextUtils.isEmpty(groupId)){
							if(!groupId.equals("-1")){
								for(Group multi : multiGroupList){
									if(multi.getId().equals(groupId)){
										memList.add(mem);
										break;
									}
								}
							}else{
								if(multiGroupList.size() == 0){
									// A contact with no group is labelled with the fixed
									// default-group title in place of the empty group string.
									mem.setGroupName("默认分组");
									memList.add(mem);
								}
							}
						}else{
							memList.add(mem);
						}
					}

				} while (cursor.moveToNext());
				// One extra record per group with only a "group_title" array, so groups that have
				// no members are still exported and recreated on import.
				for(Group group : groupList){
					JSONArray arrayGroup = new JSONArray();
					arrayGroup.put(group.getName());
					JSONObject jsonObjNew = new JSONObject();
					jsonObjNew.put("group_title", arrayGroup);
					list.add(jsonObjNew.toString());
				}
			}
		} catch (Exception e) {
		}
		// Any exception mid-loop is swallowed, so the caller receives only the records built
		// before the failure.
		return list;
	}

	/**
	 * 获取group的属性值
	 * @param context
	 * @return
	 */
	public static List<Group> getGroupList(Context context) {
		// Returns non-deleted groups ordered by title; these supply the titles matched against
		// membership ids during export.
		Cursor cursor = null;
		List<Group> groupList = new ArrayList<Group>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Groups.CONTENT_URI, new String[] {
							ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.DELETED},
							null, null, ContactsContract.Groups.TITLE + " asc");
			String groupId, groupName;
			while (cursor.moveToNext()) {
				groupId = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID)); // 获取该group的id
				groupName = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)); // 获取该group的名字
				String delected = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.DELETED));
				// Rows flagged DELETED as "1" are skipped.
				if(!delected.equals("1")){
					Group ge = new Group();
					ge.setId(groupId);
					ge.setName(groupName);
					groupList.add(ge);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupList;
	}

	/**
	 * 获取联系人phone对应的ID
	 * @param context
	 * @return
	 */
	private static List<PhoneNumber> getContactPhoneList(Context context) {
		// Loads every phone row with its lookup key in the type field, its number, and a label
		// picked from the phone-type table.
		Cursor cursor = null;
		List<PhoneNumber> phoneList = new ArrayList<PhoneNumber>();
		try {
			cursor = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL, android.provider.ContactsContract.Contacts.LOOKUP_KEY },
					null,
					null, null);
			while (cursor.moveToNext()) {
				PhoneNumber pn = new PhoneNumber();
				String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				String phoneKey = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
				// Several provider types share a label, e.g. TYPE_WORK, TYPE_WORK_MOBILE and
				// TYPE_COMPANY_MAIN all use entry 1, so on import they all come back as TYPE_WORK.
				switch (type) {
				case Phone.TYPE_HOME:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[0]);
					break;
				case Phone.TYPE_MOBILE:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[3]);
					break;
				case Phone.TYPE_WORK:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[1]);
					break;
				case Phone.TYPE_WORK_MOBILE:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[1]);
					break;
				case Phone.TYPE_FAX_HOME:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[5]);
					break;
				case Phone.TYPE_FAX_WORK:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[6]);
					break;
				case Phone.TYPE_PAGER:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[7]);
					break;
				case Phone.TYPE_OTHER:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				case Phone.TYPE_CUSTOM:
					// A custom type keeps its own label text, and on import an unmatched label
					// falls back to type 0, TYPE_CUSTOM, with that text as the label.
					String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
					if(!TextUtils.isEmpty(label)){
						pn.setNumberText(label);
					}
					break;
				case Phone.TYPE_CALLBACK:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				case Phone.TYPE_CAR:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				case Phone.TYPE_COMPANY_MAIN:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[1]);
					break;
				case Phone.TYPE_ISDN:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				case Phone.TYPE_MAIN:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[4]);
					break;
				case Phone.TYPE_OTHER_FAX:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[5]);
					break;
				case Phone.TYPE_RADIO:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				case Phone.TYPE_TELEX:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				case Phone.TYPE_TTY_TDD:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				case Phone.TYPE_WORK_PAGER:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[7]);
					break;
				case Phone.TYPE_ASSISTANT:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				case Phone.TYPE_MMS:
					pn.setNumberText(Constants.CONTACT_PHONE_TYPES[8]);
					break;
				// Unlisted types leave the label null, which getLocalPhoneNumbers writes as an
				// empty key.
				default:
					break;
				}
				pn.setPhoneNumber(phoneNumber);
				pn.setType(phoneKey);
				phoneList.add(pn);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phoneList;
	}

	/**
	 * 获取联系人分组id
	 * @param context
	 * @return
	 */
	public static List<Group> getGroupIdList(Context context) {
		// Reads every group membership row; the Group objects are reused as pairs, with id as the
		// group row id and name as the contact lookup key.
		Cursor cursor = null;
		List<Group> list = new ArrayList<Group>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.DATA1, android.provider.ContactsContract.Contacts.LOOKUP_KEY },
					ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
					null, null);
			while (cursor.moveToNext()) {
				Group gp = new Group();
				String groupId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
				String groupKey = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				gp.setId(groupId);
				gp.setName(groupKey);
				list.add(gp);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取联系人头像
	 * @param context
	 * @return
	 */
	private static List<Object[]> getContactPhotoList(Context context) {
		// Each element is {lookup key as String, photo blob as byte[] or null}, matched by casts
		// in getContactsFromLocal.
		Cursor cursor = null;
		List<Object[]> list = new ArrayList<Object[]>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.DATA15, android.provider.ContactsContract.Contacts.LOOKUP_KEY },
					ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
					null, null);
			while (cursor.moveToNext()) {
				Object object[] = new Object[2];
				object[0] = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				object[1] = cursor.getBlob(cursor.getColumnIndex(ContactsContract.Data.DATA15));
				list.add(object);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取联系人姓名
	 * @param context
	 * @return
	 */
	private static List<String[]> getContactNameList(Context context) {
		// Builds ten-slot arrays: lookup key, eight structured name parts, and the nickname pulled
		// from a second cursor.
		Cursor cursor = null;
		Cursor cursorNick = null;
		List<String[]> list = new ArrayList<String[]>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] {
							ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
							ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
							ContactsContract.CommonDataKinds.StructuredName.PREFIX,
							ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
							ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
							android.provider.ContactsContract.Contacts.LOOKUP_KEY },
					ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",
					null, null);
			cursorNick = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.DATA1, android.provider.ContactsContract.Contacts.LOOKUP_KEY },
					ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'",
					null, null);
			while (cursor.moveToNext()) {
				String names[] = new String[10];
				names[0] = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				names[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)); // 姓
				names[2] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)); // 名
				names[3] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX)); 		// 名称前缀
				names[4] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)); 	// 中间名
				names[5] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)); 		// 名称后缀
				names[6] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)); // 拼音姓
				names[7] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)); 		// 拼音名
				names[8] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)); 	// 拼音中间名
				// The nickname cursor is rewound for each name row and scanned linearly, so the
				// cost grows with names times nicknames; the first matching nickname wins.
				cursorNick.moveToPosition(-1);
				while(cursorNick.moveToNext()){
					String lookUp = cursorNick.getString(cursorNick.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
					if(lookUp.equals(names[0])){
						names[9] = cursorNick.getString(cursorNick.getColumnIndex(ContactsContract.Data.DATA1));
						break;
					}
				}
				list.add(names);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursorNick != null) {
				cursorNick.close();
			}
		}
		return list;
	}

	/**
	 * 获取联系人电子邮箱
	 * @param context
	 * @return
	 */
	private static List<PhoneNumber> getContactEmailList(Context context) {
		// Same shape as the phone list: type holds the lookup key and the label comes from the
		// email-type table or the custom label.
		Cursor cursor = null;
		List<PhoneNumber> list = new ArrayList<PhoneNumber>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Email.LABEL,
							android.provider.ContactsContract.Contacts.LOOKUP_KEY },
							ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'",
							null,
							null);
			while (cursor.moveToNext()) {
				PhoneNumber pn = new PhoneNumber();
				String lookKey = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
				switch (type) {
				case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
					String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
					if(!TextUtils.isEmpty(label)){
						pn.setNumberText(label);
					}
					break;
				case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
					pn.setNumberText(Constants.CONTACT_EMAIL_TYPES[0]);
					break;
				case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
					pn.setNumberText(Constants.CONTACT_EMAIL_TYPES[2]);
					break;
				case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
					pn.setNumberText(Constants.CONTACT_EMAIL_TYPES[3]);
					break;
				case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
					pn.setNumberText(Constants.CONTACT_EMAIL_TYPES[1]);
					break;
				default:
					break;
				}
				pn.setPhoneNumber(address);
				pn.setType(lookKey);
				list.add(pn);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取联系人组织信息
	 * @param context
	 * @return
	 */
	private static List<String[]> getContactOrganizationList(Context context) {
		// Array layout: lookup key, company, department, job title, read by index in the export
		// loop.
		Cursor cursor = null;
		List<String[]> list = new ArrayList<String[]>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Organization.COMPANY,
							ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
							ContactsContract.CommonDataKinds.Organization.TITLE,
							android.provider.ContactsContract.Contacts.LOOKUP_KEY },
							ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
							+ "'", null, null);
			while (cursor.moveToNext()) {
				String organization[] = new String[4];
				organization[0] = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				organization[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
				organization[2] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
				organization[3] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
				list.add(organization);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取联系人网址信息
	 * @param context
	 * @return
	 */
	private static List<PhoneNumber> getContactWebsiteList(Context context) {
		// Website rows always get a label, since unknown types fall back to the "other" entry in
		// the default branch.
		Cursor cursor = null;
		List<PhoneNumber> list = new ArrayList<PhoneNumber>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Website.URL, ContactsContract.CommonDataKinds.Website.TYPE,
							android.provider.ContactsContract.Contacts.LOOKUP_KEY },
							ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'",
							null,
							null);
			while (cursor.moveToNext()) {
				PhoneNumber pn = new PhoneNumber();
				String lookKey = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
				switch (type) {
				case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
					pn.setNumberText(Constants.CONTACT_WEBSITE_TYPES[0]);
					break;
				case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
					pn.setNumberText(Constants.CONTACT_WEBSITE_TYPES[1]);
					break;
				case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
					pn.setNumberText(Constants.CONTACT_WEBSITE_TYPES[2]);
					break;
				case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
					pn.setNumberText(Constants.CONTACT_WEBSITE_TYPES[3]);
					break;
				default:
					pn.setNumberText(Constants.CONTACT_WEBSITE_TYPES[3]);
					break;
				}
				pn.setPhoneNumber(address);
				pn.setType(lookKey);
				list.add(pn);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取联系人日期信息
	 * @param context
	 * @return
	 */
	private static List<PhoneNumber> getContactDateList(Context context) {
		// Event rows keep START_DATE as provided; the date text is not parsed, so any format
		// passes through unchanged.
		Cursor cursor = null;
		List<PhoneNumber> list = new ArrayList<PhoneNumber>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Event.START_DATE, ContactsContract.CommonDataKinds.Event.TYPE,
							ContactsContract.CommonDataKinds.Event.LABEL,
							android.provider.ContactsContract.Contacts.LOOKUP_KEY },
							ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'",
							null,
							null);
			while (cursor.moveToNext()) {
				PhoneNumber pn = new PhoneNumber();
				String lookKey = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				String date = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
				switch (type) {
				case ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM:
					String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));
					if(!TextUtils.isEmpty(label)){
						pn.setNumberText(label);
					}
					break;
				case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
					pn.setNumberText(Constants.CONTACT_DATE_TYPES[0]);
					break;
				case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
					pn.setNumberText(Constants.CONTACT_DATE_TYPES[1]);
					break;
				case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:
					pn.setNumberText(Constants.CONTACT_DATE_TYPES[2]);
					break;
				default:
					break;
				}
				pn.setPhoneNumber(date);
				pn.setType(lookKey);
				list.add(pn);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取联系人备注信息
	 * @param context
	 * @return
	 */
	private static List<String[]> getContactNoteList(Context context) {
		// Array layout: lookup key, note text.
		Cursor cursor = null;
		List<String[]> list = new ArrayList<String[]>();
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Note.NOTE,
							android.provider.ContactsContract.Contacts.LOOKUP_KEY },
							ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'",
							null,
							null);
			while (cursor.moveToNext()) {
				String note[] = new String[2];
				note[0] = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY));
				note[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
				list.add(note);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取电话号码json字符串
	 * @param phoneNumberList
	 * @return
	 */
	public static String getLocalPhoneNumbers(ArrayList<PhoneNumber> phoneNumberList){
		// Writes each entry as a one-key object from label to value, e.g. label "home" with value
		// "123" gives [{"home":"123"}]; a null label becomes the empty key, and empty values are
		// skipped.
		JSONArray JsonArray = new JSONArray();
		for(PhoneNumber phoneNumber : phoneNumberList){
			if(!StringUtil.isStringEmpty(phoneNumber.getPhoneNumber())){
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject();
					jsonObj.put(phoneNumber.getNumberText() != null ? phoneNumber.getNumberText() : "", phoneNumber.getPhoneNumber());
					JsonArray.put(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return JsonArray.toString();
	}

	/**
	 * 解析电话号码json字符串
	 * @param jsonResult
	 * @return
	 */
	public static ArrayList<PhoneNumber> getLocalPhoneNumbers(String jsonResult) {
		// Parses the label-keyed format back; only the first key of each object is read, and
		// objects without keys are skipped.
		ArrayList<PhoneNumber> phoneNumbersList = new ArrayList<PhoneNumber>();
		if(!StringUtil.isStringEmpty(jsonResult)){
			try {
				JSONArray jsonArray = new JSONArray(jsonResult);
				for(int i=0;i<jsonArray.length();i++){
					PhoneNumber phoneNumber = new PhoneNumber();
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Iterator<String> keyIter = jsonObj.keys();
					if(keyIter.hasNext()){
						String key = keyIter.next();
						phoneNumber.setNumberText(key);
						// A malformed element throws JSONException, which ends the loop and
						// returns the entries parsed before it.
						phoneNumber.setPhoneNumber(jsonObj.getString(key));
						phoneNumbersList.add(phoneNumber);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return phoneNumbersList;
	}

	/**
	 * 删除手机通讯录联系人
	 * @param context
	 * @return boolean 是否成功删除
	 */
	public static boolean deleteLocalContacts(Context context) {
		// Queues deletes on the whole RawContacts and Groups tables with no selection, so every
		// contact and group the provider allows this app to delete is removed in one batch.
		boolean isSuccess = false;
		try {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation operation = ContentProviderOperation.newDelete(
					ContactsContract.RawContacts.CONTENT_URI).build();
			operations.add(operation);
			operation = ContentProviderOperation.newDelete(
					android.provider.ContactsContract.Groups.CONTENT_URI).build();
			operations.add(operation);
			// The authority string is the contacts provider authority; isSuccess turns true only
			// if applyBatch did not throw.
			context.getContentResolver().applyBatch("com.android.contacts", operations);
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}

	/**
	 * 添加通讯录联系人
	 * @param context
	 * @return boolean 是否成功添加
	 */
	public static boolean addContactsToLocal(Context context, List<String> list, boolean isCreateGroup) {
		// Each string is one exported record; contact records become a raw contact plus data rows,
		// and group records create groups when isCreateGroup is set. Inserts are batched, and the
		// method returns true if the whole loop ran, false on any exception.
		boolean isSuccess = false;
		try {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			JSONObject groupJson = new JSONObject();
			Uri uri = ContactsContract.Data.CONTENT_URI;
			int listTotalSize = list.size();
			for (int i = 0; i < listTotalSize; i++) {
				JSONObject jsonObj = new JSONObject(list.get(i));
				// previousResult is the index the raw contact insert will have in this batch, so
				// every data row can back-reference its new raw contact id.
				int previousResult = operations.size();
				// A record with only "group_title" is a group-only record from export; anything
				// else, including a lone "name", creates a contact.
				if(jsonObj.length() > 1 || (jsonObj.length() == 1 && !jsonObj.has("group_title"))){
					// Aggregation is disabled so imported raw contacts are not merged with
					// existing ones, and the account name is null, giving a local contact.
					ContentProviderOperation operation = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
							.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
							.withYieldAllowed(true)
							.withValue(RawContacts.ACCOUNT_NAME, null)
							.build();
					operations.add(operation);
	
					//添加头像
					if(jsonObj.has("photo")){
						String photoBase64 = jsonObj.getString("photo");
						if(!TextUtils.isEmpty(photoBase64)){
							byte[] bt = Base64.decode(photoBase64, Base64.DEFAULT);
							if(bt != null){
								// The photo is decoded from Base64 and stored as the full blob; a
								// string that is not valid Base64 throws and ends the import.
								operation = ContentProviderOperation
										.newInsert(uri)
										.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, previousResult)
										.withYieldAllowed(true)
										.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
										.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bt).build();
								operations.add(operation);
							}
						}
					}
	
					//添加姓名、昵称
					ContentProviderOperation.Builder opBuilderName = ContentProviderOperation
							.newInsert(uri)
							.withValueBackReference(
									ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, previousResult)
											.withYieldAllowed(true)
											.withValue(
													ContactsContract.Data.MIMETYPE,
													ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
	
					//姓名
					if(jsonObj.has("name")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, jsonObj.getString("name"));
					}
					//姓 
					if(jsonObj.has("family_name")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, jsonObj.getString("family_name"));
					}
					//名
					if(jsonObj.has("given_name")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, jsonObj.getString("given_name"));
					}
					//称谓
					if(jsonObj.has("name_prefix")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, jsonObj.getString("name_prefix"));
					}
					//中间名
					if(jsonObj.has("middle_name")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, jsonObj.getString("middle_name"));
					}
					//后缀
					if(jsonObj.has("suffix_name")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, jsonObj.getString("suffix_name"));
					}
					//拼音姓
					if(jsonObj.has("phonetic_family_name")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, jsonObj.getString("phonetic_family_name"));
					}
					//拼音名
					if(jsonObj.has("phonetic_given_name")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, jsonObj.getString("phonetic_given_name"));
					}
					//拼音中间名
					if(jsonObj.has("phonetic_middle_name")){
						opBuilderName = opBuilderName
								.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, jsonObj.getString("phonetic_middle_name"));
					}
					// The name row is added for every contact record, even when none of the name
					// keys is present.
					operations.add(opBuilderName.build());
	
					//昵称
					if(jsonObj.has("nick_name")){
						operation = ContentProviderOperation
								.newInsert(uri)
								.withValueBackReference(
										ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, previousResult)
												.withYieldAllowed(true)
												.withValue(
														ContactsContract.Data.MIMETYPE,
														ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
														.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, 
																jsonObj.getString("nick_name"))
																.build();
						operations.add(operation);
					}
	
					//添加电话号码
					if(jsonObj.has("tels")){
						ArrayList<PhoneNumber> phoneNumberList = TelePhoneUtil.getLocalPhoneNumbers(
								jsonObj.getString("tels"));
						for(PhoneNumber pn : phoneNumberList){
							// Type 0 is TYPE_CUSTOM, so a label matching none of the table entries
							// keeps type 0 and is written as the custom label below.
							int type = 0;
							String nt = pn.getNumberText();
							if(nt.equals(Constants.CONTACT_PHONE_TYPES[0])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
							}else if(nt.equals(Constants.CONTACT_PHONE_TYPES[1])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
							}else if(nt.equals(Constants.CONTACT_PHONE_TYPES[2])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
							}else if(nt.equals(Constants.CONTACT_PHONE_TYPES[3])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
							}else if(nt.equals(Constants.CONTACT_PHONE_TYPES[4])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
							}else if(nt.equals(Constants.CONTACT_PHONE_TYPES[5])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
							}else if(nt.equals(Constants.CONTACT_PHONE_TYPES[6])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
							}else if(nt.equals(Constants.CONTACT_PHONE_TYPES[7])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
							}else if(nt.equals(Constants.CONTACT_PHONE_TYPES[8])){
								type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
							}
							ContentProviderOperation.Builder opBuilder = ContentProviderOperation
									.newInsert(uri)
									.withValueBackReference(
											ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, previousResult)
													.withYieldAllowed(true)
													.withValue(ContactsContract.Data.MIMETYPE,
															ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
															.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, pn.getPhoneNumber());
							// For example, an exported custom label "Office line" matches no table
							// entry, so the number is inserted with TYPE_CUSTOM and label "Office
							// line".
							if(type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM){
								opBuilder = opBuilder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, pn.getNumberText());
							}
							operations.add(opBuilder.build());
						}
					}
	
					//添加邮箱
					if(jsonObj.has("emails")){
						ArrayList<PhoneNumber> emailNumberList = TelePhoneUtil.getLocalPhoneNumbers(
								jsonObj.getString("emails"));
						for(PhoneNumber pn : emailNumberList){
							int type = 0;
							String nt = pn.getNumberText();
							if(nt.equals(Constants.CONTACT_EMAIL_TYPES[0])){
								type = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
							}else if(nt.equals(Constants.CONTACT_EMAIL_TYPES[1])){
								type = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
							}else if(nt.equals(Constants.CONTACT_EMAIL_TYPES[2])){
								type = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
							}else if(nt.equals(Constants.CONTACT_EMAIL_TYPES[3])){
								type = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
							}
							ContentProviderOperation.Builder opBuilder = ContentProviderOperation
									.newInsert(uri)
									.withValueBackReference(
											ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, previousResult)
													.withYieldAllowed(true)
													.withValue(ContactsContract.Data.MIMETYPE,
															ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
															.withValue(ContactsContract.CommonDataKinds.Email.TYPE,type)
															.withValue(ContactsContract.CommonDataKinds.Email.DATA, pn.getPhoneNumber());
							if(type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM){
								opBuilder = opBuilder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, pn.getNumberText());
							}
							operations.add(opBuilder.build());
						}
					}
	
					//添加组织信息
					ContentProviderOperation.Builder opBuilderOrganization = ContentProviderOperation
							.newInsert(uri)
							.withValueBackReference(
									ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, previousResult)
											.withYieldAllowed(true)
											.withValue(
													ContactsContract.Data.MIMETYPE,
													ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
					//公司
					if(jsonObj.has("company")){
						opBuilderOrganization = opBuilderOrganization
								.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, jsonObj.getString("company"));
					}
					//部门
					if(jsonObj.has("department")){
						opBuilderOrganization = opBuilderOrganization
								.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, jsonObj.getString("department"));
					}
					//职位
					if(jsonObj.has("job")){
						opBuilderOrganization = opBuilderOrganization
								.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jsonObj.getString("job"));
					}
					// The organization row is inserted for every contact record, even when
					// company, department and job are all absent.
					operations.add(opBuilderOrganization.build());
	
					//添加网址
					if(jsonObj.has("urls")){
						ArrayList<PhoneNumber> urlList = TelePhoneUtil.getLocalPhoneNumbers(jsonObj.getString("urls"));
						for(PhoneNumber pn : urlList){
							int type = 0;
							String nt = pn.getNumberText();
							if(nt.equals(Constants.CONTACT_WEBSITE_TYPES[0])){
								type = ContactsContract.CommonDataKinds.Website.TYPE_HOME;
							}else if(nt.equals(Constants.CONTACT_WEBSITE_TYPES[1])){
								type = ContactsContract.CommonDataKinds.Website.TYPE_WORK;
							}else if(nt.equals(Constants.CONTACT_WEBSITE_TYPES[2])){
								type = ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
							}else if(nt.equals(Constants.CONTACT_WEBSITE_TYPES[3])){
								type = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
							}else{
								// Unknown website labels become TYPE_OTHER; websites have no
								// custom-label path on import.
								type = ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
							}
							operation = ContentProviderOperation
									.newInsert(uri)
									.withValueBackReference(
											ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, previousResult)
													.withYieldAllowed(true)
													.withValue(ContactsContract.Data.MIMETYPE,
															ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
															.withValue(ContactsContract.CommonDataKinds.Website.TYPE, type)
															.withValue(ContactsContract.CommonDataKinds.Website.URL, pn.getPhoneNumber())
															.build();
							operations.add(operation);
						}
					}
	
					//添加日期和生日
					ArrayList<PhoneNumber> dateList = new ArrayList<PhoneNumber>(); 
					// The birthday key is turned back into a dated entry with the birthday label
					// and merged with "dates", mirroring the split done during export.
					if(jsonObj.has("birthday")){
						PhoneNumber pn = new PhoneNumber();
						pn.setNumberText(Constants.CONTACT_DATE_TYPES[1]);
						pn.setPhoneNumber(jsonObj.getString("birthday"));
						dateList.add(pn);
					}
					if(jsonObj.has("dates")){
						ArrayList<PhoneNumber> pnList = TelePhoneUtil.getLocalPhoneNumbers(jsonObj.getString("dates"));
						dateList.addAll(pnList);
					}
					if(dateList.size() > 0){
						for(PhoneNumber pn : dateList){
							int type = 0;
							String nt = pn.getNumberText();
							if(nt.equals(Constants.CONTACT_DATE_TYPES[0])){
								type = ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;
							}else if(nt.equals(Constants.CONTACT_DATE_TYPES[1])){
								type = ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
							}else if(nt.equals(Constants.CONTACT_DATE_TYPES[2])){
								type = ContactsContract.CommonDataKinds.Event.TYPE_OTHER;
							}
							ContentProviderOperation.Builder opBuilder = ContentProviderOperation
									.newInsert(uri)
									.withValueBackReference(
											ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, previousResult)
													.withYieldAllowed(true)
													.withValue(ContactsContract.Data.MIMETYPE,
															ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
															.withValue(ContactsContract.CommonDataKinds.Event.TYPE, type)
															.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, pn.getPhoneNumber());
							if(type == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM){
								opBuilder = opBuilder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, pn.getNumberText());
							}
							operations.add(opBuilder.build());
						}
					}
	
					//添加备注
					if(jsonObj.has("note")){
						operation = ContentProviderOperation
								.newInsert(uri)
								.withValueBackReference(
										ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, previousResult)
												.withYieldAllowed(true)
												.withValue(ContactsContract.Data.MIMETYPE,
														ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
														.withValue(ContactsContract.CommonDataKinds.Note.NOTE, 
																jsonObj.getString("note"))
																.build();
						operations.add(operation);
					}
				}

				//添加分组
				if(isCreateGroup && jsonObj.has("group_title") && !TextUtils.isEmpty(jsonObj.getString("group_title"))){
					// group_title is read as an array, the shape export produces; a plain string
					// value throws and aborts the import.
					JSONArray arrayGroup = jsonObj.getJSONArray("group_title");
					if(arrayGroup != null && arrayGroup.length() > 0){
						for(int j=0;j<arrayGroup.length();j++){
							String group = arrayGroup.getString(j);
							if(!TextUtils.isEmpty(group)){
								// groupJson caches title to new group id for this call, so each
								// title is created once, even when many records name it.
								if(!groupJson.has(group)){
									//创建组
									ContentProviderOperation op1 = ContentProviderOperation
											.newInsert(android.provider.ContactsContract.Groups.CONTENT_URI)
											.withYieldAllowed(true)
											.withValue(ContactsContract.Groups.TITLE, group)
											.build();
									ArrayList<ContentProviderOperation> operationsTemp = new ArrayList<ContentProviderOperation>();
									operationsTemp.add(op1);
									// The group is inserted in its own batch at once, because its
									// row id is needed before the membership rows can be written.
									ContentProviderResult[] result = context.getContentResolver().applyBatch("com.android.contacts", operationsTemp);
									//获取刚刚创建组的id 
									String groupId = "";
									if(result != null && result.length > 0){
										Cursor cursor = null;
										try {
											cursor = context.getContentResolver().query(result[0].uri,
													new String[]{"_id"}, // 这里返回的还是这个group的id
													null, null, null);
											if (cursor.moveToNext()) {
												groupId = cursor.getString(cursor.getColumnIndex("_id"));
											}
										} catch (Exception e) {
										} finally {
											if(cursor != null){
												cursor.close();
											}
										}
									}
									// If no id could be read, the title is not cached, and
									// groupJson.getString below throws for it, which ends the
									// import through the outer catch.
									if(!TextUtils.isEmpty(groupId)){
										groupJson.put(group, groupId);
									}
								}
								// Group-only records stop after creating the group; only contact
								// records get a membership row tied to their raw contact.
								if(jsonObj.length() > 1 || (jsonObj.length() == 1 && !jsonObj.has("group_title"))){
									//添加到通讯录
									ContentProviderOperation operation = ContentProviderOperation
											.newInsert(uri)
											.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, previousResult)
				                            .withYieldAllowed(true)
				                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
				                            .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupJson.getString(group))
				                            .build();
					                operations.add(operation);
								}
							}
						}
					}
				}

				// The batch is flushed after a record once it holds more than 1500 operations or
				// after the last record, so back-references never cross a flush.
				if(operations.size() > 1500 || i == listTotalSize-1){
					context.getContentResolver().applyBatch("com.android.contacts", operations);
					operations.clear();
				}
			}
			// Earlier flushed batches stay applied if a later one fails, since the method returns
			// false without undoing them.
			return true;
		} catch (Exception e) {
		}
		return isSuccess;
	}

	/**
	 * 获取所有联系人
	 * @param context
	 * @return
	 */
	public static Cursor getAllContactsCursor(Context context) {
		// The caller must close the returned cursor, which is null if the query threw, and is
		// sorted by display name.
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Contacts.CONTENT_URI,
					new String[] { Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, android.provider.ContactsContract.Contacts.LOOKUP_KEY },
					null, null, Contacts.DISPLAY_NAME +" asc");
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * 获取未加入分组的联系人数量
	 * @param context
	 * @param lookupKeys 分组已加入联系人的唯一标识符
	 * @return
	 */
	public static int getContactNumNotInGroup(Context context, String lookupKeys) {
		// Counts contacts whose lookup key is not in lookupKeys, which is inserted into the SQL as
		// given and so must already be a comma-separated list of quoted keys.
		Cursor cursor = null;
		try {
			String selection = null;
			// With an empty lookupKeys there is no filter, and the count covers every contact.
			if(!TextUtils.isEmpty(lookupKeys))
				selection = Contacts.LOOKUP_KEY + " not in (" + lookupKeys + ")";
			cursor = context.getContentResolver().query(
					Contacts.CONTENT_URI,
					new String[] { Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, android.provider.ContactsContract.Contacts.LOOKUP_KEY },
					selection, null, null);
		} catch (Exception e) {
		}
		// A failed query leaves the count at 0, indistinguishable from no matching contacts.
		int count = 0;
		if(cursor != null){
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
}

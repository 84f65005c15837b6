/*
 * Static helpers that turn contacts or book data into JSON, send it through BookInfoManager or
 * MemberInfoManager with the stored token, and write what the server returns into local SQLite
 * tables inside one transaction. excuteImport adds members to an existing book. Both create-book
 * methods pass their result to excuteDBOperation, which inserts the returned book, groups and
 * members. excuteBackupBook passes its result to ChaYiDataControl. Each method returns the server
 * Msg, with the message text rewritten to a count on some successful paths.
 */
package com.talrivex.dongben.activity.contact.contactmanage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.component.manager.BookInfoManager;
import com.talrivex.dongben.component.manager.MemberInfoManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 导入联系人、添加联系人、创建图书、 <br />
 *  拍照识别图书、备份的操作工具类
 * */
public class DealImportAndAddContactTool {

	
	/**
	 *  导入联系人
	 * @param mImportGroupId   分组Id
	 */
	public static Msg excuteImport(final Context context,Book mImportBook,final List<Member> importList,String mImportGroupId){
		Msg msg = new Msg();
		JSONArray jsonArry = new JSONArray();
		// Every member gets the book and group ids, even ones then skipped; only members with both
		// a name and a phone are sent.
		for (Member mem : importList) {	
			mem.setBookId(mImportBook.getId());
			mem.setGroupId(mImportGroupId);
			if (mem.getPhone() == null || mem.getPhone().equals("") || mem.getName() == null
					|| mem.getName().equals("")) {
				continue;
			}
			JSONObject jsonObj = new JSONObject();
			// A JSON error drops only that member from the payload.
			try {
				jsonObj.put("tel", mem.getPhone());
				jsonObj.put("name", mem.getName());
				jsonObj.put("contact_other",mem.getContactOther());
				jsonArry.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Preferences pre = new Preferences(context);
		final String jsonContacts = jsonArry.toString();
		msg = MemberInfoManager.importMembers(pre.getToken(),
				mImportBook.getId(), mImportGroupId, jsonContacts);
		
		// A success with no data reports zero imported and writes nothing locally.
		if (msg.isSuccess()) {
			if (msg.getData() != null) {
				final List<Member> memList = (List<Member>) msg.getData();
				msg.setMsg("成功导入" + memList.size() + "人");
				
				// Server results are matched back to the input by phone number. On the first
				// match, the local abbr, pinyin, name, book and group are copied onto the server
				// member before its insert runs, so returned members with no phone match are not
				// stored.
				SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

					@Override
					public Object execSQL(SQLiteDatabase dataBase) {

						for (Member mem : memList) {
							for (Member item : importList) {
								if (mem.getPhone().equals(item.getPhone())) {
									mem.setAbbr(item.getAbbr());
									mem.setBookId(item.getBookId());
									mem.setName(item.getName());
									mem.setGroupId(item.getGroupId());
									mem.setPinyin(item.getPinyin());
									MemberManager mMemberManager = MemberManager
											.getInstance(context);
									String insertMember = mMemberManager.getSqlForInsertMember(mem);
									dataBase.execSQL(insertMember);
									break;
								}
							}
						}
						return null;

					}
				};
				SqliteTools.getInstance(context)
						.execTransaction(iTranscation);
			} else {
				msg.setMsg("成功导入0人");
			}
		}
		return msg;
	}
	
	
	
	/** 
	 * 根据导入和创建生成图书
	 * @param mImportBook 图书
	 * @param isImport 是创建还是导入 true 表示导入  false  表示创建
	 * @param logoImg  logo
	 */
	public static Msg excuteCreateBookByImport(final Context context,Book mImportBook,final List<Member> importList,boolean isImport,String logoImg){
		final Msg msg = new Msg();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", mImportBook.getId());
			jsonObj.put("title", mImportBook.getName());
			jsonObj.put("add_user_name",mImportBook.getLordName());
			JSONArray jsonArry = new JSONArray();
			for (Member mem : importList) {
				if(mem.getPhone() == null || mem.getPhone().equals("") || mem.getName() == null
						|| mem.getName().equals("")   ){
					continue;
				}
				JSONObject jsonObj_1 = new JSONObject();
				jsonObj_1.put("tel", mem.getPhone());
				jsonObj_1.put("name", mem.getName());
				// Extra phones are always sent as an empty JSON array string here, unlike
				// excuteImport, which sends each member's own value.
				jsonObj_1.put("contact_other",new JSONArray().toString());  // 电话额外部分
				jsonObj_1.put("group_title", mem.getGroupName());
				jsonArry.put(jsonObj_1);
			}
			jsonObj.put("import", jsonArry);
			jsonObj.put("location", mImportBook.getCreatLocation());
			jsonObj.put("img_byte_str",logoImg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Preferences pre = new Preferences(context);
		final Msg data = BookInfoManager.createBookByImport(pre.getToken(),jsonObj.toString());
		
		// The count message is set only when the result holds an ObjectEntity with a member list;
		// isImport chooses the import or add wording.
		if (data.isSuccess() && data.getData() != null && data.getData() instanceof ObjectEntity) {
			ObjectEntity entity = (ObjectEntity)data.getData();
			if(entity.getMemberList() != null) {
				if(isImport) {
					data.setMsg("成功导入" + entity.getMemberList().size() +"人");
				}else {
					data.setMsg("成功添加" + entity.getMemberList().size() +"人");
				}
			}
		}
		// true makes excuteDBOperation also record the new book as the current one in preferences.
		excuteDBOperation(context, data, pre,true);
		return data;
	}
	/**
	 * 拍照识别保存图书名等信息
	 * @param imgs 拍摄的联系人图片，取前三张
	 */
	public static Msg excuteCreateBookByTakePhoto(Context contect,String bookName,String createrName,String location,String logoImg,String...imgs){
		Msg msg = new Msg();
		JSONObject json_str = new JSONObject();
		try {
			json_str.put("title", bookName);
			json_str.put("add_user_name", createrName);
			json_str.put("location", location);
			json_str.put("img_byte_str", logoImg);
			// imgs is read at indexes 0 to 2; any exception while building, including a shorter
			// array, is caught and the JSON is sent with the keys put so far.
			json_str.put("img_byte_str1", imgs[0]);
			json_str.put("img_byte_str2", imgs[1]);
			json_str.put("img_byte_str3", imgs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Preferences pre = new Preferences(contect);
		msg = BookInfoManager.createBookByTakePhoto(pre.getToken(),json_str.toString());
		// false leaves the current-book preferences unchanged.
		excuteDBOperation(contect, msg, pre,false);
		return msg;
	}
	
	/**
	 * 处理数据库操作
	 */
	private static void excuteDBOperation(final Context context,Msg msg,final Preferences pre,final boolean isSetPreference){
		// Nothing is written unless the call succeeded and returned an ObjectEntity.
		if (msg.isSuccess() && msg.getData()!= null && msg.getData() instanceof ObjectEntity) {
			final ObjectEntity entity = (ObjectEntity)msg.getData();
			
			final BookManager mBookManager = BookManager.getInstance(context);
			final GroupManager mGroupManager = GroupManager.getInstance(context);
			final MemberManager mMemberManager = MemberManager.getInstance(context);
			// Computed once before the transaction: the new book is ordered one past the highest
			// existing order, e.g. a maximum of 4 gives 5.
			final int maxOrder = BookManager.getInstance(context).getMaxOrderIndex() + 1;
			SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

				@Override
				public Object execSQL(SQLiteDatabase dataBase) {
					// Only the first book in the list is inserted and, when isSetPreference is
					// true, stored as the current book in preferences.
					if (entity.getBookList().size() > 0) {
						Book book = entity.getBookList().get(0);
						if (book != null) {
							book.setOrderNum(maxOrder);
							String sqlForInsert = mBookManager.getSqlForInsertBook(book);
							dataBase.execSQL(sqlForInsert);
							if(isSetPreference){
								pre.setBookId(book.getId());
								pre.setBookName(book.getName());
								pre.setBookState(book.getIsState());
								pre.setIsmodify(book.getIsModify());
								pre.setBookImageUrl(book.getImgUrl());
								pre.setBookIsSystem(book.isSystemCreate());
							}
						}
					}
					// Groups and then members are inserted in the same transaction as the book.
					if (entity.getGroupList().size() > 0) {
						List<Group> groupList = entity.getGroupList();
						for (Group group : groupList) {
							String sqlForInsert = mGroupManager.getSqlForInsertGroup(group);
							dataBase.execSQL(sqlForInsert);
						}
					}
					if (entity.getMemberList().size() > 0) {
						List<Member> memList = entity.getMemberList();
						for (Member mem : memList) {
							String insertMember = mMemberManager.getSqlForInsertMember(mem);
							dataBase.execSQL(insertMember);
						}
					}
					return null;
				}
			};
			SqliteTools.getInstance(context).execTransaction(iTranscation);
		}
	}
	/**
	 *  备份图书
	 * @param mCurrBookId 当前图书Id
	 * @param backupList   备份的联系人
	 */
	public static Msg excuteBackupBook(Context context,String mCurrBookId,final List<Member> backupList){
		Msg msg = new Msg();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", mCurrBookId);
			JSONArray jsonArry = new JSONArray();
			// Unlike the import paths, no member is skipped for a blank name or phone.
			for (Member mem : backupList) {
				JSONObject json_tem = new JSONObject();
				json_tem.put("tel", mem.getPhone());
				json_tem.put("name", mem.getName());
				json_tem.put("contact_other",mem.getContactOther());
				json_tem.put("group_title", mem.getGroupName());
				jsonArry.put(json_tem);
			}
			jsonObj.put("import", jsonArry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Preferences pre = new Preferences(context);
		msg = BookInfoManager.backupBook(pre.getToken(),jsonObj.toString());
		// A successful ObjectEntity result is handed to ChaYiDataControl instead of being inserted
		// here.
		if (msg.isSuccess() && msg.getData() != null && msg.getData() instanceof ObjectEntity) {
			ObjectEntity entity = (ObjectEntity) msg.getData();
			ChaYiDataControl.dealChaYiData(context, entity);
		}
		return msg;
	}
	
}

/*
 * Reads and writes rows of the dongben_member table in the local SQLite database, through one
 * shared SqliteTools instance. Most methods build a SQL string by concatenation, passing each
 * quoted value through escape, and then run it with tools.execSQL, tools.queryForList or
 * tools.queryForObject. Reads use anonymous RowMapper instances that copy cursor columns into
 * DetailMemberInfo objects, and many queries join dongben_group and dongben_book for group and
 * book names. The getSqlFor* methods only return statements and leave running them to the caller.
 * Every flag column is stored and compared as the text 'true' or 'false'.
 */
package com.talrivex.dongben.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.preferences.LangUtil;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the shared instance from getInstance, the public constructor lets callers build separate
 * managers; each one still gets its database helper from SqliteTools.getInstance.
 */
public class MemberManager {
	/**
	 * Database helper that runs every statement built in this class; it is set once in the
	 * constructor.
	 */
	private SqliteTools tools = null;

	public MemberManager(Context context) {
		tools = SqliteTools.getInstance(context);
	}

	/**
	 * Shared instance returned by getInstance; it stays null until the first call.
	 */
	private static MemberManager memberManager = null;

	/**
	 * The manager is created lazily on the first call, and that call's context is the one used;
	 * later calls return the same object and ignore their context argument.
	 */
	public static MemberManager getInstance(Context context) {
		if (memberManager == null)
			memberManager = new MemberManager(context);
		return memberManager;
	}

	/**
	 * Doubles each single quote so a value can sit inside a '...' SQL literal, e.g. O'Brien
	 * becomes O''Brien. Because String.valueOf turns null into the text "null", a null argument
	 * ends up stored or compared as the four letters null, not as SQL NULL.
	 */
	private static String escape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns an insert statement without running it. Name, pinyin, abbreviation and post go
	 * through StringUtil.formatSqlInfo, the other text values go through escape, and the public
	 * flag is concatenated directly, so it renders as true or false.
	 */
	public String getSqlForInsertMember(Member member) {
		String name = StringUtil.formatSqlInfo(member
				.getName());
		String pinyin = StringUtil.formatSqlInfo(member
				.getPinyin());
		String abbr = StringUtil.formatSqlInfo(member
				.getAbbr());
		String post = StringUtil.formatSqlInfo(member
				.getPost());
		// The seventeen column names and the seventeen values below are paired by position, so
		// adding or moving a column means changing both lists in the same order.
		String sql = "insert  into dongben_member(" + "member_id,"
				+ "member_relation_id," + "member_name," + "member_phone,"
				+ "member_contact_other," + "member_email," + "member_post,"
				+ "member_abbr," + "member_pinyin," + "ordernum,"
				+ "member_isactiating," + "book_id," + "group_id , " + "member_create_time , "
				+ "member_is_public, " + "member_img, " + "member_is_manager "
				+ " ) " + " values " + "( '" + escape(member.getId()) + "' , '"
				+ escape(member.getRelationId()) + "' , '" + name + "' ,'"
				+ escape(member.getPhone()) + "' , '" + escape(member.getContactOther())
				+ "' , '" + escape(member.getEmail()) + "' , '" + post + "' ,'" + abbr
				+ "' ," + "'" + pinyin + "', '" + escape(member.getOrdernum()) + "', '"
				+ escape(member.getIsActivating()) + "' , '" + escape(member.getBookId())
				+ "' ," + "'" + escape(member.getGroupId()) + "' , '" + escape(member.getCreateTime()) + "' , '" + member.isPublicForOther() + "' , '" + escape(member.getImgurl()) + "' , '" + escape(member.getIsManager()) + "' " + ")";
		return sql;
	}

	/**
	 * @param bookId
	 * @param memberInfo
	 * @return sql update
	 */
	public String getSqlForDeleteMember(String bookId, String memberInfo) {
		// Only removes the member whose relation id matches within the given book; the same
		// relation id in other books is untouched. The statement is returned for the caller to
		// run.
		String sql = "delete from dongben_member where  member_relation_id= '"
				+ escape(memberInfo) + "'  and  book_id= '" + escape(bookId) + "'";
		return sql;
	}

	/**
	 * 删除某通讯本下的所有成员
	 * 
	 * @param bookId
	 * @return sql update
	 */
	public String getSqlForDeleteMemberInBook(String bookId) {
		// Matches on book_id alone, so the returned statement removes every member of that book in
		// all of its groups.
		String sql = "delete from dongben_member where book_id= '" + escape(bookId)
				+ "'";
		return sql;
	}

	/**
	 * Both conditions must hold, so a group id that also appears in another book leaves that
	 * book's members alone.
	 */
	public String getSqlForDeleteMemberInGroup(String bookId, String groupId) {
		String sql = "delete from dongben_member where book_id= '" + escape(bookId)
				+ "' and group_id= '" + escape(groupId) + "'";
		return sql;
	}

	/**
	 * @param bookId
	 * @param memberInfo
	 * @return select sql
	 */
	public String getSqlForSelectMember(String bookId, String memberInfo) {
		// Selects every column of the rows matching both the book and the relation id; the caller
		// runs it and maps the result.
		String sql = "select * from dongben_member" + " where book_id= '"
				+ escape(bookId) + "'" + " and member_relation_id= '" + escape(memberInfo) + "'";
		return sql;
	}

	/**
	 * Returns the managers of all given books in one query. An empty list skips the query entirely
	 * and returns null, not an empty list.
	 */
	public List<Member> getManagerInfo(List<Book> bookArray) {
		List<Member> lsManager = null;
		// The size check keeps the trimming step below from running on an empty string, where
		// substring(0, -1) would throw.
		if (bookArray.size() >= 1) {
			String bookIds = "";
			for (int i = 0; i < bookArray.size(); i++) {
				bookIds += bookArray.get(i).getId() + ",";
			}
			// The loop leaves a trailing comma, which is cut here; for books with ids 3 and 7 the
			// text grows to "3,7," and becomes "3,7".
			bookIds = bookIds.substring(0, bookIds.length() - 1);
			SqliteTools.RowMapper<Member> rowMapper = new SqliteTools.RowMapper<Member>() {
				@Override
				public Member mapRow(Cursor cursor, int rowNum) {
					DetailMemberInfo tempMemInfo = new DetailMemberInfo();
					tempMemInfo.setId(cursor.getString(
							cursor.getColumnIndex("member_id")));
					tempMemInfo.setRelationId(cursor.getString(
							cursor.getColumnIndex("member_relation_id")));
					tempMemInfo.setName(cursor.getString(
							cursor.getColumnIndex("member_name")));
					tempMemInfo.setImgurl(cursor.getString(
							cursor.getColumnIndex("member_img")));
					tempMemInfo.setPhone(cursor.getString(
							cursor.getColumnIndex("member_phone")));
					tempMemInfo.setBookId(cursor.getString(
							cursor.getColumnIndex("book_id")));
					return tempMemInfo;
				}
			};
			// Book ids go into the in list as written, without quotes, and a row counts as a
			// manager only when member_is_manager holds exactly the text 'true'.
			String sql = "select * from   dongben_member"
					+ " where book_id in (" + bookIds
					+ ") and member_is_manager ='true'";
			// The mapper fills only id, relation id, name, image, phone and book id, so other
			// fields of the returned members stay unset.
			lsManager = tools.queryForList(rowMapper, sql, null);
		}
		return lsManager;
	}

	/**
	 * 查找初始化关联人和馆长数据
	 * 
	 * @param bookId
	 * @return
	 */
	public Member getManagerInfo(String bookId) {
		// Maps the full member row plus group_name, which is present because the query below
		// selects it from the joined group table.
		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				return tempMemInfo;
			}
		};
		// The join on group_id means a manager whose group row is missing from dongben_group is
		// not found, and the method then returns whatever queryForObject yields for no rows.
		String sql = "select dongben_member.*, dongben_group.group_name from   dongben_member, dongben_group"
				+ " where dongben_member.book_id='"
				+ escape(bookId)
				+ "'"
				+ "" + " and  member_is_manager= 'true'" + " and  dongben_member.group_id=dongben_group.group_id";
		Member mem = tools.queryForObject(rowMapper, sql, null);
		return mem;
	}

	/**
	 * Unlike the getSqlFor* methods, this runs the delete immediately, removing the members of the
	 * group identified by both its id and its book id.
	 */
	public void deleteSqlOnDeleteGroup(Group group) {
		String sql = "delete from dongben_member " + " where   group_id= '"
				+ escape(group.getId()) + "' and book_id= '" + escape(group.getBookId()) + "'";
		tools.execSQL(sql);
	}

	/**
	 * Inserts one member through ContentValues; each text field is added only when
	 * StringUtil.isStringEmpty says it is not empty, so skipped columns are left out of the insert
	 * entirely. No creation time is written here, unlike the statement from getSqlForInsertMember.
	 */
	public long saveMember(Member member) {
		ContentValues values = new ContentValues();
		if (!StringUtil.isStringEmpty(member.getId())) {
			values.put("member_id", member.getId());
		}

		if (!StringUtil.isStringEmpty(member.getRelationId())) {
			values.put("member_relation_id", member.getRelationId());
		}

		if (!StringUtil.isStringEmpty(member.getName())) {
			values.put("member_name", member.getName());
		}

		if (!StringUtil.isStringEmpty(member.getGroupId())) {
			values.put("group_id", member.getGroupId());
		}

		if (!StringUtil.isStringEmpty(member.getPhone())) {
			values.put("member_phone", member.getPhone());
		}

		if (!StringUtil.isStringEmpty(member.getContactOther())) {
			values.put("member_contact_other", member.getContactOther());
		}

		if (!StringUtil.isStringEmpty(member.getPost())) {
			values.put("member_post", member.getPost());
		}
		if (!StringUtil.isStringEmpty(member.getOrdernum())) {
			values.put("ordernum", member.getOrdernum());
		}
		if (!StringUtil.isStringEmpty(member.getEmail())) {
			values.put("member_email", member.getEmail());
		}

		if (!StringUtil.isStringEmpty(member.getBookId())) {
			values.put("book_id", member.getBookId());
		}

		if (!StringUtil.isStringEmpty(member.getIsActivating())) {
			values.put("member_isactiating", member.getIsActivating());
		}

		if (!StringUtil.isStringEmpty(member.getAbbr())) {
			values.put("member_abbr", member.getAbbr());
		}

		if (!StringUtil.isStringEmpty(member.getPinyin())) {
			values.put("member_pinyin", member.getPinyin());
		}

		if (!StringUtil.isStringEmpty(member.getImgurl())) {
			values.put("member_img", member.getImgurl());
		}

		// String.valueOf on a boolean yields "true" or "false", and that text is what queries
		// elsewhere compare against 'true'.
		if (!StringUtil.isStringEmpty(String.valueOf(member.isPublicForOther()))) {
			values.put("member_is_public", String.valueOf(member.isPublicForOther()));
		}
		if (!StringUtil.isStringEmpty(member.getIsManager())) {
			values.put("member_is_manager", member.getIsManager());
		}
		
		// The result of tools.insert is returned unchanged to the caller.
		long ret = tools.insert("dongben_member", values);
		return ret;

	}

	/**
	 * Lists the members of one group in one book, excluding rows whose phone equals the given
	 * phone, sorted by ordernum. Since NULL != value is not true in SQL, members with no phone
	 * stored are excluded as well.
	 */
	public List<Member> getAllMemberExceptMe(String groupId, String bookId, String phone) {
		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				return tempMemInfo;
			}
		};
		// The run of empty string literals adds no text; the query joins dongben_group to pick up
		// group_name, so a member whose group row is missing does not appear.
		String sql = new StringBuilder(200).append(
				"select dongben_member.*, dongben_group.group_name from   dongben_member, dongben_group").append(
				" where dongben_member.group_id = '").append(escape(groupId)).append(
				"'").append("" + "" + "" + "" + "" + "" + "" + "" + "" + ""
				+ "" + "" + "" + "" + "  and  dongben_member.book_id='").append(
				escape(bookId)).append(
				"'  and  dongben_member.group_id=dongben_group.group_id and dongben_member.member_phone!='")
				.append(escape(phone)).append("' order by dongben_member.ordernum")
				.toString();

		List<Member> members = tools.queryForList(rowMapper, sql, null);

		return members;
	}

	/**
	 * Builds the same query and mapping as getAllMemberExceptMe: one group of one book, the given
	 * phone excluded, ordered by ordernum.
	 */
	public List<Member> getMemberListExceptMe(String groupId, String bookId, String phone) {
		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				return tempMemInfo;
			}
		};
		String sql = new StringBuilder(200)
								.append("select dongben_member.*, dongben_group.group_name from   dongben_member, dongben_group")
								.append(" where dongben_member.group_id = '").append(escape(groupId))
								.append("'").append("" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + ""
								+ "" + "" + "" + "  and  dongben_member.book_id='")
								.append(escape(bookId))
								.append("'  and  dongben_member.group_id=dongben_group.group_id and dongben_member.member_phone!='")
								.append(escape(phone))
								.append("' order by dongben_member.ordernum")
								.toString();

		List<Member> members = tools.queryForList(rowMapper, sql, null);

		return members;
	}

	/**
	 * Same group and book filter as the methods above, without the phone exclusion, so the current
	 * user's own row is included.
	 */
	public List<Member> getMemberList(String groupId, String bookId) {
		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				return tempMemInfo;
			}
		};
		String sql = new StringBuilder(200).append(
				"select dongben_member.*, dongben_group.group_name from   dongben_member, dongben_group").append(
				" where dongben_member.group_id = '").append(escape(groupId)).append(
				"'").append("" + "" + "" + "" + "" + "" + "" + "" + "" + ""
				+ "" + "" + "" + "" + "  and  dongben_member.book_id='").append(
				escape(bookId)).append(
				"'  and  dongben_member.group_id=dongben_group.group_id order by dongben_member.ordernum")
				.toString();

		List<Member> members = tools.queryForList(rowMapper, sql, null);

		return members;
	}

	/**
	 * 按联系人的排序字段排序
	 * 
	 * @return
	 */
	public List<Member> getMemberList(String bookId) {
		// Lists every member of the book across all groups, ordered by the ordernum column, with
		// group_name taken from the joined group table.
		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				return tempMemInfo;
			}
		};
		// Only members whose group_id has a matching dongben_group row are returned, because of
		// the join condition appended last.
		StringBuilder sq = new StringBuilder(160);
		sq.append("select dongben_member.*, dongben_group.group_name")
				.append(" from   dongben_member, dongben_group").append(
						" where ").append("dongben_member.book_id" + "='")
				.append(escape(bookId)).append("'").append(
						"  and  dongben_member.group_id=dongben_group.group_id order by dongben_member.ordernum");
		List<Member> members = tools.queryForList(rowMapper, sq.toString(), null);

		return members;
	}

	/**
	 * Removes every row of dongben_member, for all books and groups.
	 */
	public void clean() {
		String sql = "delete from dongben_member";
		tools.execSQL(sql);
	}

	/**
	 * Matches on member_id only, so every row carrying that id, in any book, gets the new image.
	 */
	public void updateMemberHeadImg(String headImg, String memberId) {
		String sql = "update dongben_member set  member_img = '" + escape(headImg)
				+ "' " + " where   member_id= '" + escape(memberId) + "'";
		tools.execSQL(sql);
	}

	/**
	 * Runs immediately the same delete that getSqlForDeleteMember returns as text.
	 */
	public void delMember(String relationId, String bookId) {
		StringBuilder sq = new StringBuilder(100);
		sq.append("delete from dongben_member where  member_relation_id= '")
				.append(escape(relationId)).append("'  and  book_id= '").append(escape(bookId))
				.append("'");
		tools.execSQL(sq.toString());
	}

	/**
	 * Deletes a book's members; when retain is true, rows marked as manager survive.
	 */
	public void delMemberByCompany(String bookId, boolean retain) {
		StringBuilder sq = new StringBuilder(100);
		sq.append("delete from dongben_member where book_id= '").append(escape(bookId))
				.append("'");
		// A row with NULL in member_is_manager also survives here, because NULL != 'true' does not
		// evaluate to true in SQL.
		if (retain) {
			sq.append(" and member_is_manager!= 'true'");
		}
		tools.execSQL(sq.toString());
	}

	/**
	 * Looks up the name of the member with the given phone in the given book; if several rows
	 * match, the choice among them is left to queryForObject.
	 */
	public String getLoginName(String bookId, String phone) {
		String ret = "";
		RowMapper<Member> m = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo info = new DetailMemberInfo();
				info.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				return info;
			}
		};
		StringBuilder sq = new StringBuilder(200);
		sq.append("select * from   dongben_member").append(
				" where book_id='").append(escape(bookId)).append("' and member_phone='")
				.append(escape(phone)).append("'");

		Member info = tools.queryForObject(m, sq.toString(), null);
		// When no row matches, the method returns the empty string it started with rather than
		// null.
		if (info != null) {
			ret = info.getName();
		}
		return ret;
	}

	/**
	 * Finds members across all books whose phone equals the given one or whose other contact text
	 * contains it.
	 */
	public List<Member> getPhoneInfo(String phone) {
		List<Member> members = null;
		// An empty phone returns an empty list without querying, since LIKE '%%' would match every
		// row that has any contact text.
		if (StringUtil.isStringEmpty(phone)) {
			members = new ArrayList<Member>();
		} else {
			RowMapper<Member> m = new RowMapper<Member>() {
				@Override
				public Member mapRow(Cursor cursor, int rowNum) {
					DetailMemberInfo info = new DetailMemberInfo();
					info.setId(cursor.getString(
							cursor.getColumnIndex("member_id")));
					info.setName(cursor.getString(
							cursor.getColumnIndex("member_name")));
					info.setPhone(cursor.getString(
							cursor.getColumnIndex("member_phone")));
					info.setPost(cursor
							.getString(cursor.getColumnIndex("member_post")));
					info.setContactOther(cursor.getString(cursor
							.getColumnIndex("member_contact_other")));
					return info;
				}
			};
			// The phone is escaped for the quotes, but % or _ inside it still act as LIKE
			// wildcards in the second condition.
			StringBuilder sq = new StringBuilder(200);
			sq.append("select * from   dongben_member").append(
					" where member_phone='").append(escape(phone)).append(
					"' or member_contact_other like '%").append(escape(phone)).append(
					"%'");

			members = tools.queryForList(m, sq.toString(), null);
		}
		return members;
	}

	/**
	 * Finds members with exactly this name in the listed books, joining group and book tables to
	 * add group_name and book_name, ordered by book id.
	 */
	public List<Member> getEmpInfoByName(String name, String ids) {
		StringBuilder sq = new StringBuilder(400);
		// ids is appended as given inside in (...), so the caller must pass a ready
		// comma-separated list in the form the book_id column compares against.
		sq.append(
				"select dongben_member.*, dongben_book.book_name, dongben_group.group_name")
				.append(" from   dongben_member, dongben_group, dongben_book").append(
						" where ").append("dongben_member.group_id = ")
				.append("dongben_group.group_id  and  ").append(
						"dongben_member.book_id=dongben_book.book_id  and  ")
				.append("dongben_member.member_name='").append(escape(name)).append("'")
				.append(" and ").append("dongben_book.book_id in (").append(ids)
				.append(") ").append(" order by dongben_member.book_id");

		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				tempMemInfo.setBookName(cursor.getString(
						cursor.getColumnIndex("book_name")));
				return tempMemInfo;
			}
		};

		List<Member> members = tools.queryForList(rowMapper, sq.toString(),
				null);
		return members;
	}

	/**
	 * 根据选中的成员id列表，查询成员信息
	 * 
	 * @param bookId
	 * @param selMemberids
	 * @return
	 */
	public List<Member> getMemberInfoByIds(String bookId,
			String selMemberids) {
		// The list is created here, so the caller gets an empty list, never null, when no ids are
		// given.
		List<Member> selectedMems = new ArrayList<Member>();
		// Skipping empty input avoids sending "in ()" to SQLite.
		if(!TextUtils.isEmpty(selMemberids)) {
			StringBuilder sq = new StringBuilder(400);
			// selMemberids is inserted verbatim, so the caller supplies the relation ids already
			// separated by commas and quoted as needed; results are sorted by book, then group,
			// both descending.
			sq.append("select dongben_member.* from   dongben_member").append(
					" where ").append("dongben_member.book_id='")
					.append(escape(bookId)).append("'").append(" and ").append(
							"dongben_member.member_relation_id in (").append(
							selMemberids)
					.append(") ORDER BY book_id DESC, group_id DESC");
	
			SqliteTools.RowMapper<Member> rowMapper = new SqliteTools.RowMapper<Member>() {
				@Override
				public Member mapRow(Cursor cursor, int rowNum) {
					DetailMemberInfo tempMemInfo = new DetailMemberInfo();
					tempMemInfo.setId(cursor.getString(
							cursor.getColumnIndex("member_id")));
					tempMemInfo.setName(cursor.getString(
							cursor.getColumnIndex("member_name")));
					tempMemInfo.setImgurl(cursor.getString(
							cursor.getColumnIndex("member_img")));
					tempMemInfo.setPhone(cursor.getString(
							cursor.getColumnIndex("member_phone")));
					tempMemInfo.setRelationId(cursor.getString(
							cursor.getColumnIndex("member_relation_id")));
					tempMemInfo.setGroupId(cursor.getString(
							cursor.getColumnIndex("group_id")));
					tempMemInfo.setBookId(cursor.getString(
							cursor.getColumnIndex("book_id")));
					return tempMemInfo;
				}
			};
	
			List<Member> members = tools.queryForList(rowMapper, sq.toString(),
					null);
			selectedMems.addAll(members);
		}
		return selectedMems;
	}

	/**
	 * Returns one row per distinct combination of phone, name and image for members with this name
	 * in the listed books, so the same person in two books collapses to one entry only when all
	 * three values agree.
	 */
	public List<Member> getEmpInfoByNameDistinct(String name, String ids) {
		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				return tempMemInfo;
			}
		};
		StringBuilder sq = new StringBuilder(400);
		// As in getEmpInfoByName, ids is appended unchanged inside in (...).
		sq.append(
				"select distinct member_phone, member_name, member_img from dongben_member, dongben_book")
				.append(" where ").append(
						"dongben_member.book_id=dongben_book.book_id and ")
				.append("member_name='").append(escape(name)).append("'").append(
						" and ").append("dongben_book.book_id in (").append(ids)
				.append(")");

		List<Member> ret = tools.queryForList(rowMapper, sq.toString(), null);

		return ret;
	}

	/**
	 * Builds a single string of all distinct member names across every book, cleaned for the given
	 * language and joined with " | ".
	 */
	public String getContactNames(final String currLang) {
		RowMapper<String> rowMapper = new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int rowNum) {
				String name = cursor.getString(
						cursor.getColumnIndex("member_name"));
				return name;
			}
		};
		StringBuilder sq = new StringBuilder(160);
		sq.append("select distinct member_name from   dongben_member");

		List<String> names = tools.queryForList(rowMapper, sq.toString(), null);
		// The loop below drops spaces and skips names that end up empty.
		int count = names.size();
		StringBuilder contactNames = new StringBuilder();

		for (int i = 0; i < count; i++) {
			String name = names.get(i);
			// Cleanup runs before the space removal, and both run before the empty check, so a
			// name that becomes empty after either step is skipped.
			name = LangUtil.removeSpecialChar(name, currLang);
			name = name.replaceAll(" ", "");
			if (name != null && !name.equals("")) {
				// A separator is added only when something is already present, so there is never a
				// leading or trailing " | "; if cleanup leaves "Li Lei" and "Han Mei", the result
				// is "LiLei | HanMei".
				if (contactNames.length() > 0) {
					contactNames.append(" | ");
				}
				contactNames.append(name);
			}
		}
		return contactNames.toString();
	}

	/**
	 * Returns the rows for this phone within one book, joined with group and book so that
	 * group_name and book_name are filled.
	 */
	public List<Member> getMemberInfo(String phone, String bookId) {
		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setBookName(cursor.getString(
						cursor.getColumnIndex("book_name")));
				return tempMemInfo;
			}
		};
		StringBuilder sq = new StringBuilder(200);
		sq.append(
				"select dongben_member.*, dongben_book.book_name, dongben_group.group_name")
				.append(" from   dongben_member, dongben_group, dongben_book")
				.append(" where ").append(
						"dongben_member.group_id = dongben_group.group_id  and  ")
				.append("dongben_member.book_id=dongben_book.book_id  and  ")
				.append("dongben_member.member_phone='").append(escape(phone)).append(
						"'").append(" and ").append(
						"dongben_member.book_id='").append(escape(bookId)).append("'");

		List<Member> members = tools.queryForList(rowMapper, sq.toString(),
				null);

		return members;
	}

	/**
	 * Counts every member row of the book, managers included.
	 */
	public int getMemberCount(String bookId) {
		StringBuilder sq = new StringBuilder(120);
		sq.append(
				"select count(*) from dongben_member where book_id='").append(
				escape(bookId)).append("'");
		// SQLite names the result column after its expression, which is why the mapper looks up
		// "count(*)".
		Integer m = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int rowNum) {
				int m = cursor.getInt(
						cursor.getColumnIndex("count(*)"));
				return m;
			}
		}, sq.toString(), null);
		// A null result from queryForObject is reported as a count of zero.
		return m == null ? 0 : m.intValue();
	}

	/**
	 * Returns every row with this member id, one per book the member appears in, with only id,
	 * name, image, phone and book id filled.
	 */
	public List<Member> getBookInfo(String memberId) {
		RowMapper<Member> rowMapper = new RowMapper<Member>() {
			@Override
			public Member mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				return tempMemInfo;
			}
		};
		StringBuilder sq = new StringBuilder(200);
		sq.append("select * from   dongben_member")
				.append(" where member_id ='").append(escape(memberId))
				.append("'");

		List<Member> members = tools.queryForList(rowMapper, sq.toString(),
				null);

		return members;
	}

	/**
	 * 该组织机构下所有成员数
	 * 
	 * @param bookId
	 * @return
	 */
	public int getMemberCountByGroupId(String bookId, String groupId, boolean exceptManager) {
		// Counts members of one group in one book; when exceptManager is true, rows marked 'true'
		// as manager are left out, and so are rows with NULL there, because NULL != 'true' is not
		// true.
		StringBuilder sq = new StringBuilder(160);
		sq.append("select count(*) from dongben_member where book_id='")
				.append(escape(bookId)).append("' and ").append("group_id")
				.append(
						"='").append(escape(groupId)).append("'");
		if (exceptManager) {
			sq.append(" and member_is_manager !='true'");
		}
		Integer m = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int rowNum) {
				int m = cursor.getInt(
						cursor.getColumnIndex("count(*)"));
				return m;
			}
		}, sq.toString(), null);
		return m == null ? 0 : m.intValue();
	}

	/**
	 * 该组织机构下列表显示的成员数：无修改权限时只计公开的成员，系统通讯录不计管理员
	 */
	public int getMemberCountByGroupId(String bookId, String groupId, boolean isModify, boolean isSystemBook) {
		// Unlike the other counts, book and group ids are passed as bound arguments for the two ?
		// placeholders instead of being spliced into the text.
		StringBuilder sq = new StringBuilder("select count(*) from dongben_member where book_id=? and group_id=?");
		if (!isModify) {
			sq.append(" and member_is_public='true'");
		}
		if (isSystemBook) {
			sq.append(" and member_is_manager!='true'");
		}
		// The column is read by position 0, so its name does not matter here.
		Integer m = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int rowNum) {
				return cursor.getInt(0);
			}
		}, sq.toString(), new String[] { bookId, groupId });
		return m == null ? 0 : m.intValue();
	}

	/**
	 * Moves the members whose relation ids appear in mcIds to group id within the book, then
	 * writes each listed member's ordernum. mcIds goes into the in list unchanged, so it must
	 * already be a comma-separated list in the form member_relation_id compares against.
	 */
	public void updateGroup(String bookId, String id, String mcIds, List<Member> lsMem) {
		String sql = "update dongben_member set  group_id = '" + escape(id) + "' "
				+ " where   member_relation_id in (" + mcIds
				+ ") and book_id = '" + escape(bookId) + "'";
		tools.execSQL(sql);
		// The ordernum updates match on relation id and book only, so they apply whichever group
		// the member is in after the move; a null or empty list skips them.
		if (lsMem != null && lsMem.size() > 0) {
			for (Member mem : lsMem) {
				String sqlUpdateOrderNum = "update dongben_member set  ordernum = '"
						+ escape(mem.getOrdernum())
						+ "' "
						+ " where   member_relation_id = '"
						+ escape(mem.getRelationId())
						+ "' and book_id = '"
						+ escape(bookId) + "'";
				tools.execSQL(sqlUpdateOrderNum);
			}
		}
	}

	/**
	 * Returns the member rows for this phone across all books, newest book first, each carrying
	 * the book name, the book's ismodify flag, and whether the book is a system book.
	 */
	public List<DetailMemberInfo> getMemberInfo(String phone) {
		RowMapper<DetailMemberInfo> rowMapper = new RowMapper<DetailMemberInfo>() {
			@Override
			public DetailMemberInfo mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setBookName(cursor.getString(
						cursor.getColumnIndex("book_name")));
				tempMemInfo.setHasModify(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("ismodify"))));
				// dongben_book.book_is_system =’True’,
				String isSystem = cursor.getString(
						cursor.getColumnIndex("book_is_system"));
				// Boolean.parseBoolean ignores case, so 'True', 'TRUE' and 'true' in
				// book_is_system all mark the member as being in a system book; anything else,
				// including an empty value, marks it as not.
				if (!StringUtil.isStringEmpty(isSystem) && Boolean.parseBoolean(isSystem)) {
					tempMemInfo.setInSystemBook(true);
				} else {
					tempMemInfo.setInSystemBook(false);
				}
				return tempMemInfo;
			}
		};
		// The three-table join drops members whose group or book row is missing, and ordering by
		// book_create_time descending puts the newest book first.
		StringBuilder sq = new StringBuilder(200);
		sq.append(
				"select dongben_member.*, dongben_book.book_name,")
				.append(" dongben_book.ismodify, dongben_book.book_is_system, ")
				.append("dongben_group.group_name")
				.append(" from   dongben_member, dongben_group, dongben_book")
				.append(" where ").append(
						"dongben_member.group_id = dongben_group.group_id  and  ")
				.append("dongben_member.book_id=dongben_book.book_id  and  ")
				.append("dongben_member.member_phone='").append(escape(phone)).append(
						"' ").append(" order by book_create_time desc");

		List<DetailMemberInfo> members = tools.queryForList(rowMapper,
				sq.toString(), null);

		return members;
	}

	/**
	 * Fetches one member identified by relation id, group and book, with the same extra book
	 * fields as the phone lookup above.
	 */
	public DetailMemberInfo getMemberInfo(String bookId,
			String groupId, String relationId) {
		RowMapper<DetailMemberInfo> rowMapper = new RowMapper<DetailMemberInfo>() {
			@Override
			public DetailMemberInfo mapRow(Cursor cursor, int rowNum) {
				DetailMemberInfo tempMemInfo = new DetailMemberInfo();
				tempMemInfo.setId(cursor.getString(
						cursor.getColumnIndex("member_id")));
				tempMemInfo.setRelationId(cursor.getString(
						cursor.getColumnIndex("member_relation_id")));
				tempMemInfo.setName(cursor.getString(
						cursor.getColumnIndex("member_name")));
				tempMemInfo.setGroupId(cursor.getString(
						cursor.getColumnIndex("group_id")));
				tempMemInfo.setGroupName(cursor.getString(
						cursor.getColumnIndex("group_name")));
				tempMemInfo.setBookId(cursor.getString(
						cursor.getColumnIndex("book_id")));
				tempMemInfo.setImgurl(cursor.getString(
						cursor.getColumnIndex("member_img")));
				tempMemInfo.setIsActivating(cursor.getString(
						cursor.getColumnIndex("member_isactiating")));
				tempMemInfo.setOrdernum(cursor.getString(
						cursor.getColumnIndex("ordernum")));
				tempMemInfo.setEmail(cursor.getString(
						cursor.getColumnIndex("member_email")));
				tempMemInfo.setPhone(cursor.getString(
						cursor.getColumnIndex("member_phone")));
				tempMemInfo.setContactOther(cursor.getString(
						cursor.getColumnIndex("member_contact_other")));
				tempMemInfo.setAbbr(cursor.getString(
						cursor.getColumnIndex("member_abbr")));
				tempMemInfo.setPinyin(cursor.getString(
						cursor.getColumnIndex("member_pinyin")));
				tempMemInfo.setPost(cursor.getString(
						cursor.getColumnIndex("member_post")));
				tempMemInfo.setPublicForOther(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("member_is_public"))));
				tempMemInfo.setIsManager(cursor.getString(
						cursor.getColumnIndex("member_is_manager")));
				tempMemInfo.setBookName(cursor.getString(
						cursor.getColumnIndex("book_name")));
				tempMemInfo.setHasModify(Boolean.parseBoolean(cursor
						.getString(cursor.getColumnIndex("ismodify"))));
				// dongben_book.book_is_system =’True’,
				String isSystem = cursor.getString(
						cursor.getColumnIndex("book_is_system"));
				if (!StringUtil.isStringEmpty(isSystem) && Boolean.parseBoolean(isSystem)) {
					tempMemInfo.setInSystemBook(true);
				} else {
					tempMemInfo.setInSystemBook(false);
				}
				return tempMemInfo;
			}
		};
		StringBuilder sq = new StringBuilder(200);
		sq.append(
				"select dongben_member.*, dongben_book.book_name,")
				.append(" dongben_book.ismodify, dongben_book.book_is_system, ")
				.append("dongben_group.group_name")
				.append(" from   dongben_member, dongben_group, dongben_book")
				.append(" where ").append(
						"dongben_member.group_id = dongben_group.group_id  and  ")
				.append("dongben_member.book_id=dongben_book.book_id  and  ")
				.append("dongben_member.member_relation_id='").append(escape(relationId)).append("' and ").append("dongben_member.group_id='").append(escape(groupId)).append("' and ").append(
						"dongben_member.book_id='").append(escape(bookId)).append(
						"'");

		// When no row matches, the result is whatever queryForObject returns for an empty query,
		// which callers must handle.
		DetailMemberInfo members = tools.queryForObject(rowMapper,
				sq.toString(), null);

		return members;
	}

	/**
	 * Counts the book's members whose activation flag matches the given boolean.
	 */
	public int getMemberCount(String bookId, boolean isactivating) {
		StringBuilder sq = new StringBuilder(120);
		// lower() lets stored text in any case match the lowercase "true" or "false" from
		// String.valueOf, so a row holding 'True' counts when isactivating is true.
		sq.append("select count(*) from dongben_member where book_id='").append(
					escape(bookId)).append("'")
				.append(" and lower(member_isactiating)='")
				.append(String.valueOf(isactivating)).append("'");
		Integer m = tools.queryForObject(new SqliteTools.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int rowNum) {
				int m = cursor.getInt(
						cursor.getColumnIndex("count(*)"));
				return m;
			}
		}, sq.toString(), null);
		return m == null ? 0 : m.intValue();
	}

	/**
	 * Like updateMemberHeadImg, this matches on member_id, so every row with that id, in any book,
	 * gets the new phone.
	 */
	public void updateMemberPhone(String phone, String uid) {
		String sql = "update dongben_member set  member_phone = '" + escape(phone)
				+ "' " + " where   member_id= '" + escape(uid) + "'";
		tools.execSQL(sql);
	}

}

/*
 * Keeps the group rows of the dongben_group table, each tied to a book by book_id, through the
 * shared SqliteTools instance. saveGroup inserts through ContentValues, and string builders quote
 * values with escapeSql for statements run by updateGroup, deleteGroup, delGroupInBook and clean.
 * Most lookups bind the book and group ids as query parameters. Every Group mapper reads
 * group_is_system_create back as a boolean and group_create_time as a long, and list queries sort
 * by ordernum.
 */
package com.talrivex.dongben.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupManager {
    /**
     * Shared instance, created lazily by getInstance; later calls return it and ignore their
     * Context.
     */
    private static GroupManager groupManager = null;
    private SqliteTools tools = null;

    public GroupManager(Context context) {
        tools = SqliteTools.getInstance(context);
    }

    public static GroupManager getInstance(Context context) {
        if (groupManager == null) {
            groupManager = new GroupManager(context);
        }
        return groupManager;
    }

    /**
     * Returns an insert for seven columns without running it. isSystem is concatenated as true or
     * false, the text that delGroupInBook compares with 'true'.
     */
    public String getSqlForInsertGroup(Group group) {
        String groupName = StringUtil.formatSqlInfo(group.getName());
        String sql = " insert  into dongben_group(group_id,group_name,book_id,group_create_time,group_is_system_create,group_xin_ge_tag,ordernum)" +
                " values " +
                "(" +
                " '" + escapeSql(group.getId()) + "', '" + groupName + "'" +
                " , '" + escapeSql(group.getBookId()) + "', '" + escapeSql(group.getCreateTime()) + "', '" + group.isSystem() + "', '" + escapeSql(group.getXgPushTag()) + "', '" + escapeSql(group.getOrdernum()) + "' )";
        return sql;
    }

    /**
     * Matches on both group_id and book_id, so a group id under another book is left alone.
     */
    public String getSqlForDeleteGroup(String bookId, String groupId) {
        String sql = " delete from dongben_group where group_id='" + escapeSql(groupId) + "' and book_id= '" + escapeSql(bookId) + "'";
        return sql;
    }

    /**
     * Removes every group of the book, system groups included; delGroupInBook with isRetainSystem
     * set keeps them.
     */
    public String getSqlForDeleteGroupInBook(String bookId) {
        String sql = "delete from dongben_group where book_id= '" + escapeSql(bookId) + "'";
        return sql;
    }

    /**
     * Changes only group_name and ordernum of the row matching both ids.
     */
    public String getSqlForUpdateGroup(Group group) {
        String depName = StringUtil.formatSqlInfo(group.getName());
        String sql = " update dongben_group set group_name='" + depName + "' , " +
                "ordernum='" + escapeSql(group.getOrdernum()) + "'" +
                " where group_id='" + escapeSql(group.getId()) + "' and book_id= '" + escapeSql(group
                .getBookId()) + "'";
        return sql;
    }

    /**
     * Only builds the text, keyed by both ids.
     */
    public String getSqlForSelectGroup(String bookId, String groupId) {
        String sql = "select * from dongben_group where group_id = '" + escapeSql(groupId) + "' and book_id= '" + escapeSql(bookId) + "'";
        return sql;
    }

    public void updateGroup(Group group) {
        String sql = getSqlForUpdateGroup(group);
        tools.execSQL(sql);
    }

    public void deleteGroup(Group group) {
        String sql = getSqlForDeleteGroup(group.getBookId(), group.getId());
        tools.execSQL(sql);
    }

    /**
     * Returns all groups of one book, sorted by ordernum.
     */
    public List<Group> getGroup(String bookId) {

        List<Group> list = tools.queryForList(new RowMapper<Group>() {
            @Override
            public Group mapRow(Cursor cr, int index) {
                Group entity = new Group();
                entity.setId(cr.getString(cr
                        .getColumnIndex("group_id")));
                entity.setName(cr.getString(cr
                        .getColumnIndex("group_name")));
                entity.setOrdernum(cr.getString(cr
                        .getColumnIndex("ordernum")));
                entity.setBookId(cr.getString(cr
                        .getColumnIndex("book_id")));
                // Boolean.valueOf is true only for "true" in any letter case. null or any other
                // text gives false.
                entity.setSystem(Boolean.valueOf(cr.getString(cr
                        .getColumnIndex("group_is_system_create"))));
                entity.setCreateTime(cr.getLong(cr
                        .getColumnIndex("group_create_time")));
                entity.setXgPushTag(cr.getString(cr
                        .getColumnIndex("group_xin_ge_tag")));
                return entity;
            }
        }, " select * from dongben_group  where book_id= ?" +
                " order by ordernum", new String[]{String.valueOf(bookId)});
        return list;
    }

    /**
     * Returns the first group matching both ids, or null when there is none.
     */
    public Group getGroup(String bookId, String groupId) {

        List<Group> list = tools.queryForList(new RowMapper<Group>() {
            @Override
            public Group mapRow(Cursor cr, int index) {
                Group entity = new Group();
                entity.setId(cr.getString(cr
                        .getColumnIndex("group_id")));
                entity.setName(cr.getString(cr
                        .getColumnIndex("group_name")));
                entity.setOrdernum(cr.getString(cr
                        .getColumnIndex("ordernum")));
                entity.setBookId(cr.getString(cr.getColumnIndex("book_id")));
                entity.setSystem(Boolean.valueOf(cr.getString(cr
                        .getColumnIndex("group_is_system_create"))));
                entity.setCreateTime(cr.getLong(cr
                        .getColumnIndex("group_create_time")));
                entity.setXgPushTag(cr.getString(cr
                        .getColumnIndex("group_xin_ge_tag")));
                return entity;
            }
        }, " select * from dongben_group  where book_id= ? and group_id= ?",
                new String[]{String.valueOf(bookId), String.valueOf(groupId)});
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Deletes every row of dongben_group, whatever its book.
     */
    public void clean() {
        String sql = "delete from dongben_group";
        tools.execSQL(sql);
    }

    /**
     * With isRetainSystem, only rows whose group_is_system_create differs from 'true' are deleted.
     * For example, flags 'true', 'false' and NULL keep the first and third rows, because a
     * comparison with NULL is never true in SQL.
     */
    public void delGroupInBook(String bookId, boolean isRetainSystem) {
        String sql = "";
        if (isRetainSystem) {
            sql = "delete from dongben_group where book_id= '" + escapeSql(bookId) + "' and group_is_system_create!= 'true'";
        } else {
            sql = "delete from dongben_group where book_id= '" + escapeSql(bookId) + "'";
        }
        tools.execSQL(sql);
    }

    public long saveGroup(Group group) {
        ContentValues contentValues = new ContentValues();
        if (!StringUtil.isStringEmpty(group.getId()))
            contentValues.put("group_id", group.getId());
        if (!StringUtil.isStringEmpty(group.getName()))
            contentValues.put("group_name", group.getName());
        if (!StringUtil.isStringEmpty(group.getBookId()))
            contentValues.put("book_id", group.getBookId());
        if (!StringUtil.isStringEmpty(group.getOrdernum()))
            contentValues.put("ordernum", group.getOrdernum());
        // String.valueOf of a number is never empty, so group_create_time is always put.
        if (!StringUtil.isStringEmpty(String.valueOf(group.getCreateTime())))
            contentValues.put("group_create_time", group.getCreateTime());
        // String.valueOf of a boolean is always "true" or "false", so the flag is always put.
        if (!StringUtil.isStringEmpty(String.valueOf(group.isSystem())))
            contentValues.put("group_is_system_create", String.valueOf(group
                    .isSystem()));
        if (!StringUtil.isStringEmpty(group.getXgPushTag()))
            contentValues.put("group_xin_ge_tag", group.getXgPushTag());
        return tools.insert("dongben_group", contentValues);
    }

    /**
     * Returns how many groups the book has, or 0 when queryForObject returns null.
     */
    public int getGroupCountByBookId(String bookId) {
        Integer count = 0;
        String sql = "select count(*) from dongben_group where book_id=?";
        count = tools.queryForObject(new RowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cr, int index) {
                // Without an alias, SQLite names the result column count(*), which is the label
                // looked up here.
                int tempInteger = cr.getInt(cr.getColumnIndex("count(*)"));
                return tempInteger;
            }

        }, sql, new String[]{String.valueOf(bookId)});
        return count != null ? count : 0;
    }


    /**
     * Returns only the group ids of the book, in ordernum order.
     */
    public List<String> getGroupIdByBookId(String bookId) {

        List<String> list = tools.queryForList(new RowMapper<String>() {
            @Override
            public String mapRow(Cursor cr, int index) {
                String tempString = new String();
                tempString = cr.getString(cr.getColumnIndex("group_id"));
                return tempString;
            }
        }, " select * from dongben_group  where book_id= ?" +
                " order by ordernum", new String[]{String.valueOf(bookId)});
        return list;
    }

    /**
     * selGroupids goes into the IN list exactly as given, so it must already be comma-separated
     * SQL literals, such as 'g1','g2'. A null or empty selGroupids returns an empty list without
     * querying.
     */
    public List<Group> getGroupIdByGroupIds(String bookId, String selGroupids) {
        List<Group> groupList = new ArrayList<Group>();

        if (!TextUtils.isEmpty(selGroupids)) {
            List<Group> list = tools.queryForList(new RowMapper<Group>() {
                @Override
                public Group mapRow(Cursor cr, int index) {
                    Group entity = new Group();
                    entity.setId(cr.getString(cr
                            .getColumnIndex("group_id")));
                    entity.setName(cr.getString(cr
                            .getColumnIndex("group_name")));
                    entity.setOrdernum(cr.getString(cr
                            .getColumnIndex("ordernum")));
                    entity.setBookId(cr.getString(cr.getColumnIndex("book_id")));
                    entity.setSystem(Boolean.valueOf(cr.getString(cr
                            .getColumnIndex("group_is_system_create"))));
                    entity.setCreateTime(cr.getLong(cr
                            .getColumnIndex("group_create_time")));
                    entity.setXgPushTag(cr.getString(cr
                            .getColumnIndex("group_xin_ge_tag")));
                    return entity;
                }
            }, " select * from dongben_group  where book_id='" + escapeSql(bookId) +
                    "' and group_id in(" + selGroupids + ") order by ordernum", null);
            groupList.addAll(list);
        }

        return groupList;


    }

    /**
     * String.valueOf turns null into the text "null", and single quotes are doubled so the value
     * stays inside a quoted literal.
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
}

/*
 * Manages rows of the Department table in contact.db and maps each to a Group, with id taken from
 * _id and name from department. Departments are looked up by company, by name within a company, or
 * by _id. They can be saved, renamed, deleted by name or cleared. Most queries build SQL by
 * concatenating values passed through escape, while findIdByName and findNameById bind their
 * argument to a ? parameter. Like the other managers, every method relies on the static DBManager
 * set when the first instance is built.
 */
package com.talrivex.dongben.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.DBManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class DepManager {
    /**
     * Cached instance returned by getInstance, created on the first call.
     */
    private static DepManager depManager = null;
    /**
     * Shared static handle. Each constructor call reassigns it, and every method reads it to get
     * SqliteTools.
     */
    private static DBManager manager = null;


    public DepManager(Context context) {
        manager = DBManager.getInstance(context, "contact.db");
    }

    /**
     * Only the first call's Context is used to build the instance. Later calls return the cached
     * one.
     */
    public static DepManager getInstance(Context context) {
        if (depManager == null) {
            depManager = new DepManager(context);
        }
        return depManager;
    }

    /**
     * 转义单引号，防止拼接 SQL 时被注入
     */
    private static String escape(String value) {
        // A null value becomes the text null through String.valueOf. Example: R'D is sent as R''D,
        // which SQLite reads back as R'D.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 查询单位下的所有部门
     *
     * @return List
     */

    public List<Group> getAllDep(String id) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Group> list = tools.queryForList(new RowMapper<Group>() {
            @Override
            public Group mapRow(Cursor cursor, int index) {
                Group group = new Group();
                group.setId(cursor.getString(cursor.getColumnIndex("_id")));
                group.setName(cursor.getString(cursor.getColumnIndex("department")));
                group.setOrderNum(cursor.getString(cursor.getColumnIndex("ordernum")));
                // getAllDep is the only reader here that fills ordernum and companyid. The other
                // department readers set only id and name.
                group.setCompanyId(cursor.getString(cursor.getColumnIndex("companyid")));

                return group;
            }
        }, "select * from Department where  companyid = '" + escape(id) + "'", null);

        return list;
    }

    /**
     * 查询单位下的部门ID和名称
     *
     * @return List
     */

    public List<Group> getGrouDep(String id) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Group> list = tools.queryForList(new RowMapper<Group>() {
            @Override
            public Group mapRow(Cursor cursor, int index) {
                Group group = new Group();
                group.setId(cursor.getString(cursor.getColumnIndex("_id")));
                group.setName(cursor.getString(cursor.getColumnIndex("department")));

                return group;
            }
        }, "select * from Department where companyid = '" + escape(id) + "'", null);

        return list;
    }

    /**
     * 查询除了“管理员”之外的部门名称
     *
     * @return List
     */
    public List<Group> getDepGroup(String companyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        List<Group> list = tools.queryForList(new RowMapper<Group>() {
            @Override
            public Group mapRow(Cursor cursor, int index) {
                Group group = new Group();
                group.setId(cursor.getString(cursor.getColumnIndex("_id")));
                group.setName(cursor.getString(cursor.getColumnIndex("department")));
                return group;
            }
        }, "select * from Department where department!='管理员' and companyid =" + "'" + escape(companyId) + "' ", null);
        return list;
    }

    public List<Group> getGrou(String groupname, String companyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Group> list = tools.queryForList(new RowMapper<Group>() {
            @Override
            public Group mapRow(Cursor cursor, int index) {
                Group group = new Group();
                group.setId(cursor.getString(cursor.getColumnIndex("_id")));
                group.setName(cursor.getString(cursor.getColumnIndex("department")));
                return group;
            }
        }, "select * from Department where department = '" + escape(groupname) + "' and " + "  companyid='" + escape(companyId) + "'", null);

        return list;

    }

    public long saveDep1(Group group) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        ContentValues cv3 = new ContentValues();
        // A column is put only when its value has text. Other
        // fields are left out of the row.
        if (!StringUtil.isStringEmpty(group.getId())) {
            cv3.put("_id", group.getId());
        }
        if (!StringUtil.isStringEmpty(group.getName())) {
            cv3.put("department", group.getName());
        }
        if (!StringUtil.isStringEmpty(group.getOrderNum())) {
            cv3.put("ordernum", group.getOrderNum());
        }
        if (!StringUtil.isStringEmpty(group.getCompanyId())) {
            cv3.put("companyid", group.getCompanyId());
        }

        // Unlike saveDep, this goes through insert1, although both methods build the same
        // ContentValues.
        return tools.insert1("Department", cv3);
    }

    public long saveDep(Group group) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        ContentValues cv3 = new ContentValues();
        // Uses the same column rules as saveDep1: each field is put only when
        // StringUtil.isStringEmpty reports it non-empty.
        if (!StringUtil.isStringEmpty(group.getId())) {
            cv3.put("_id", group.getId());
        }
        if (!StringUtil.isStringEmpty(group.getName())) {
            cv3.put("department", group.getName());
        }
        if (!StringUtil.isStringEmpty(group.getOrderNum())) {
            cv3.put("ordernum", group.getOrderNum());
        }
        if (!StringUtil.isStringEmpty(group.getCompanyId())) {
            cv3.put("companyid", group.getCompanyId());
        }

        // Returns whatever insert yields for the Department table.
        return tools.insert("Department", cv3);
    }

    public String findIdByName(String name) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        Group group = tools.queryForObject(new RowMapper<Group>() {
            @Override
            public Group mapRow(Cursor cursor, int index) {
                Group g = new Group();
                g.setId(cursor.getString(cursor.getColumnIndex("_id")));
                return g;
            }
        }, "select * from Department where department =?", new String[]{name});
        // Returns null when queryForObject yields no Group, otherwise the _id of that one row.
        return group == null ? null : group.getId();

    }


    /***
     * 按部门名称删除部门
     */
    public void delbyDepartmentId(String groupId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        // The argument is compared with the department name column, not with _id. The delete is
        // not restricted to one company, so every department row with that name is removed.
        String delSql = "delete from Department where department = '" + escape(groupId) + "'";
        tools.execSQL(delSql);

    }

    /**
     * 清空表内容
     */
    public void clean() {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        String newSql = "delete from Department";
        // Removes every Department row with no condition.
        tools.execSQL(newSql);

    }

    public void updateName(String groupid, String groupname) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Renames by _id only. The emp table refers to departments by name, so renaming here
        // without EmpManager.updateDepartmentName leaves those people under the old name.
        String newSql = "update Department set department = '" + escape(groupname) + "' where _id = '" + escape(groupid) + "'";
        tools.execSQL(newSql);
    }
    public String findNameById(String gid) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        Group group = tools.queryForObject(new RowMapper<Group>() {
            @Override
            public Group mapRow(Cursor cursor, int index) {
                Group g = new Group();
                g.setName(cursor.getString(cursor.getColumnIndex("department")));
                return g;
            }
        }, "select * from Department where _id =?", new String[]{gid});
        // Returns null when no row has that _id, otherwise that row's department name.
        return group == null ? null : group.getName();
    }
}

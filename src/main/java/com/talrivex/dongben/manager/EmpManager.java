/*
 * Stores and looks up people in the emp table of contact.db, and maps each row to an Item. People
 * are found by phone, by personid, by company plus department, by a caller-named column, or as
 * members of a company's 管理员 department. getAllEmp and getEmpByColumn sort their results with
 * CompartorItem before returning them. Department membership is kept as a department name plus a
 * company id, so the deletes and the rename here take names rather than Department ids. Rows are
 * written through saveEmp or saveEmp1, and both put only non-empty fields.
 */
package com.talrivex.dongben.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.DBManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.entity.Item;
import com.talrivex.dongben.util.CompartorItem;
import com.talrivex.dongben.util.StringUtil;

import java.util.Collections;
import java.util.List;

public class EmpManager {
    /**
     * Cached instance returned by getInstance, created on the first call and then reused.
     */
    private static EmpManager empManager = null;
    /**
     * Static and shared. Each constructor call reassigns it to the contact.db DBManager that every
     * method reads.
     */
    private static DBManager manager = null;


    public EmpManager(Context context) {
        manager = DBManager.getInstance(context, "contact.db");
    }

    /**
     * The Context only matters when no instance exists yet.
     */
    public static EmpManager getInstance(Context context) {
        if (empManager == null) {
            empManager = new EmpManager(context);
        }
        return empManager;
    }

    /**
     * 转义单引号，防止拼接 SQL 时被注入
     */
    private static String escape(String value) {
        // A null value becomes the text null. Example: a department named Q'A is sent as Q''A, so
        // the quoted literal stays one string.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 查找所有人员信息，并排序
     *
     * @return List
     */


    public List<Item> getAllEmp() {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Item> list = tools.queryForList(new RowMapper<Item>() {
            @Override
            public Item mapRow(Cursor cursor, int index) {
                // Eleven columns are copied by name. The isactiating column written by the save
                // methods is not read here, so loaded Items carry no activating value.
                Item emp = new Item();
                emp.setId(cursor.getString(cursor.getColumnIndex("personid")));
                emp.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                emp.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
                emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                emp.setName(cursor.getString(cursor.getColumnIndex("empname")));
                emp.setOrders(cursor.getString(cursor.getColumnIndex("orders")));
                emp.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                emp.setPost(cursor.getString(cursor.getColumnIndex("post")));
                emp.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                emp.setAbbr(cursor.getString(cursor.getColumnIndex("abbr")));
                emp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                return emp;
            }
        }, "select * from emp", null);
        // Sorts the list in place with CompartorItem, so callers get its order rather than the
        // table's order.
        Collections.sort(list, new CompartorItem());
        return list;
    }



    /**
     * 查询手机号是否存在
     *
     * @return list
     */

    public List<Item> getPhoneInfo(String phone) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Item> list = tools.queryForList(new RowMapper<Item>() {
            @Override
            public Item mapRow(Cursor cursor, int index) {
                Item emp = new Item();
                emp.setId(cursor.getString(cursor.getColumnIndex("personid")));
                emp.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                emp.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
                emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                emp.setName(cursor.getString(cursor.getColumnIndex("empname")));
                emp.setOrders(cursor.getString(cursor.getColumnIndex("orders")));
                emp.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                emp.setPost(cursor.getString(cursor.getColumnIndex("post")));
                emp.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                emp.setAbbr(cursor.getString(cursor.getColumnIndex("abbr")));
                emp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                return emp;
            }
        }, "select * from emp  where  phone='"
                + escape(phone) + "'", null);

        return list;
    }

    /**
     * 查询人员ID信息是否存在
     *
     * @return List
     */
    public List<Item> getPerSonIdinfo(String id) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Item> list = tools.queryForList(new RowMapper<Item>() {
            @Override
            public Item mapRow(Cursor cursor, int index) {
                Item emp = new Item();
                emp.setId(cursor.getString(cursor.getColumnIndex("personid")));
                emp.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                emp.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
                emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                emp.setName(cursor.getString(cursor.getColumnIndex("empname")));
                emp.setOrders(cursor.getString(cursor.getColumnIndex("orders")));
                emp.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                emp.setPost(cursor.getString(cursor.getColumnIndex("post")));
                emp.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                emp.setAbbr(cursor.getString(cursor.getColumnIndex("abbr")));
                emp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                return emp;
            }
        }, "select * from emp  where personid='"
                + escape(id) + "'", null);
        return list;
    }

    /**
     * 获取管理员信息
     *
     * @return List
     */
    public List<Item> getManagerinfo(String groupId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Item> list = tools.queryForList(new RowMapper<Item>() {
            @Override
            public Item mapRow(Cursor cursor, int index) {
                Item emp = new Item();
                emp.setId(cursor.getString(cursor.getColumnIndex("personid")));
                emp.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                emp.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
                emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                emp.setName(cursor.getString(cursor.getColumnIndex("empname")));
                emp.setOrders(cursor.getString(cursor.getColumnIndex("orders")));
                emp.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                emp.setPost(cursor.getString(cursor.getColumnIndex("post")));
                emp.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                emp.setAbbr(cursor.getString(cursor.getColumnIndex("abbr")));
                emp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                return emp;
            }
        }, "select * from emp  where company='"
                + escape(groupId) + "' and  department = '管理员'", null);

        return list;


    }


    /**
     * Writes through insert1 and returns its result. Each of the twelve fields below is put only
     * when StringUtil.isStringEmpty reports it non-empty.
     */
    public long saveEmp1(Item item) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        ContentValues cv = new ContentValues();
        // A column is put only when its value has text. Other
        // fields are left out of the inserted row.
        if (!StringUtil.isStringEmpty(item.getId())) {
            cv.put("personid", item.getId());
        }
        if (!StringUtil.isStringEmpty(item.getName())) {
            cv.put("empname", item.getName());
        }
        if (!StringUtil.isStringEmpty(item.getDepartment())) {
            cv.put("department", item.getDepartment());
        }
        if (!StringUtil.isStringEmpty(item.getPhone())) {
            cv.put("phone", item.getPhone());
        }
        if (!StringUtil.isStringEmpty(item.getTel())) {
            cv.put("tel", item.getTel());

        }
        if (!StringUtil.isStringEmpty(item.getPost())) {
            cv.put("post", item.getPost());
        }
        if (!StringUtil.isStringEmpty(item.getOrders())) {
            cv.put("orders", item.getOrders());
        }
        if (!StringUtil.isStringEmpty(item.getEmail())) {
            cv.put("email", item.getEmail());
        }
        if (!StringUtil.isStringEmpty(item.getCompany())) {
            cv.put("company", item.getCompany());
        }
        // The Item's activating value is stored in the column spelled isactiating.
        if (!StringUtil.isStringEmpty(item.getActivating())) {
            cv.put("isactiating", item.getActivating());
        }
        if (!StringUtil.isStringEmpty(item.getAbbr())) {
            cv.put("abbr", item.getAbbr());
        }
        if (!StringUtil.isStringEmpty(item.getPinyin())) {
            cv.put("pinyin", item.getPinyin());
        }
        return tools.insert1("emp", cv);
    }

    /**
     * Builds the same twelve-column ContentValues as saveEmp1, but hands them to insert instead of
     * insert1.
     */
    public long saveEmp(Item item) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        ContentValues cv = new ContentValues();
        if (!StringUtil.isStringEmpty(item.getId())) {
            cv.put("personid", item.getId());
        }
        if (!StringUtil.isStringEmpty(item.getName())) {
            cv.put("empname", item.getName());
        }
        if (!StringUtil.isStringEmpty(item.getDepartment())) {
            cv.put("department", item.getDepartment());
        }
        if (!StringUtil.isStringEmpty(item.getPhone())) {
            cv.put("phone", item.getPhone());
        }
        if (!StringUtil.isStringEmpty(item.getTel())) {
            cv.put("tel", item.getTel());

        }
        if (!StringUtil.isStringEmpty(item.getPost())) {
            cv.put("post", item.getPost());
        }
        if (!StringUtil.isStringEmpty(item.getOrders())) {
            cv.put("orders", item.getOrders());
        }
        if (!StringUtil.isStringEmpty(item.getEmail())) {
            cv.put("email", item.getEmail());
        }
        if (!StringUtil.isStringEmpty(item.getCompany())) {
            cv.put("company", item.getCompany());
        }
        if (!StringUtil.isStringEmpty(item.getActivating())) {
            cv.put("isactiating", item.getActivating());
        }
        if (!StringUtil.isStringEmpty(item.getAbbr())) {
            cv.put("abbr", item.getAbbr());
        }
        if (!StringUtil.isStringEmpty(item.getPinyin())) {
            cv.put("pinyin", item.getPinyin());
        }
        // Returns whatever insert yields for the emp table.
        return tools.insert("emp", cv);

    }


    /**
     * The query is built only from args: args[0] is the department name and args[1] the company
     * id. args must hold at least two entries, or ArrayIndexOutOfBoundsException is thrown.
     */
    public List<Item> getEmpByColumn(String column, String[] args) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        List<Item> list = tools.queryForList(new RowMapper<Item>() {
            @Override
            public Item mapRow(Cursor cursor, int index) {
                Item emp = new Item();
                emp.setId(cursor.getString(cursor.getColumnIndex("personid")));
                emp.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                emp.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
                emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                emp.setName(cursor.getString(cursor.getColumnIndex("empname")));
                emp.setOrders(cursor.getString(cursor.getColumnIndex("orders")));
                emp.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                emp.setPost(cursor.getString(cursor.getColumnIndex("post")));
                emp.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                emp.setAbbr(cursor.getString(cursor.getColumnIndex("abbr")));
                emp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                return emp;
            }
        }, "select * from emp  where company = '" + escape(args[1]) + "' " + "and  department = '" + escape(args[0]) + "'", null);
        Collections.sort(list, new CompartorItem());
        return list;
    }


    /***
     * 删除某部门下的所有人员
     */
    public void delbyDepartmentName(String groupname, String companyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Matches department name and company together, so people in a department with the same
        // name under another company stay.
        String delSql = "delete from emp where department = '" + escape(groupname)
                + "' and company='" + escape(companyId) + "' ";
        tools.execSQL(delSql);

    }

    /**
     * 按指定列查找人员信息
     *
     * @param column
     * @return List
     */

    public List<Item> getUserByColumn(String column, String[] args) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        List<Item> list = tools.queryForList(new RowMapper<Item>() {
            @Override
            public Item mapRow(Cursor cursor, int index) {
                Item mem = new Item();
                mem.setId(cursor.getString(cursor.getColumnIndex("personid")));
                mem.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                mem.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
                mem.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                mem.setName(cursor.getString(cursor.getColumnIndex("empname")));
                mem.setOrders(cursor.getString(cursor.getColumnIndex("orders")));
                mem.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                mem.setPost(cursor.getString(cursor.getColumnIndex("post")));
                mem.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                mem.setAbbr(cursor.getString(cursor.getColumnIndex("abbr")));
                mem.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                return mem;
            }
        }, "select * from emp where " + column + " = ?", args);

        return list;


    }

    /***
     * 从部门里面删除人员
     */

    public void delbyDepartmentId(String peopleId, String companyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Removes one person from one company by personid. The same personid stored under another
        // company is kept.
        String delSql = "delete from emp where personid = '" + escape(peopleId) + "' and  company = '" + escape(companyId) + "'";
        tools.execSQL(delSql);

    }

    /**
     * 清空表内容
     */
    public void clean() {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Removes every emp row with no condition.
        String newSql = "delete from emp";
        tools.execSQL(newSql);

    }

    public void updateDepartmentName(String groupname, String oldName, String companyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Example: groupname Sales, oldName Market and companyId c1 moves every c1 person in
        // Market to Sales. The matching Department row is renamed separately through
        // DepManager.updateName.
        String newSql = "update emp set department = '" + escape(groupname) + "' where department = '" + escape(oldName) + "' and company='" + escape(companyId) + "' ";
        tools.execSQL(newSql);
    }
}

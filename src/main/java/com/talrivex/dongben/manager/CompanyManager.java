/*
 * Reads and writes rows of the company table in the contact.db database through SqliteTools, and
 * maps each row to a Company entity. Every method gets a SqliteTools from the static DBManager
 * that the constructor sets, so an instance must be built, normally through getInstance, before
 * any query runs. Reads copy the companyid, companyname, ismodify and isupdate columns into id,
 * name, isModify and isState. Updates, lookups and deletes are sent as literal SQL, with each
 * value passed through escape first.
 */
package com.talrivex.dongben.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.DBManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.entity.Company;
import com.talrivex.dongben.util.StringUtil;

import java.util.List;

public class CompanyManager {
    /**
     * Single instance handed out by getInstance. It is created on the first call and then kept in
     * this static field.
     */
    private static CompanyManager comManager = null;
    /**
     * Static, so it is shared by all instances. Every constructor call reassigns it to the
     * DBManager returned for contact.db.
     */
    private static DBManager manager = null;


    public CompanyManager(Context context) {
        manager = DBManager.getInstance(context, "contact.db");
    }

    /**
     * The Context only matters on the first call. Later calls return the cached instance and
     * ignore the argument.
     */
    public static CompanyManager getInstance(Context context) {
        if (comManager == null) {
            comManager = new CompanyManager(context);
        }
        return comManager;
    }

    /**
     * 转义单引号，防止拼接 SQL 时被注入
     */
    private static String escape(String value) {
        // String.valueOf turns a null argument into the text null, so a null id matches only rows
        // whose column holds that text. Example: O'Neil becomes O''Neil, which SQLite reads inside
        // quotes as the single literal O'Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 查询所有单位
     *
     * @return List
     */

    public List<Company> getAllcom() {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Company> list = tools.queryForList(new RowMapper<Company>() {
            @Override
            public Company mapRow(Cursor cursor, int index) {
                Company entity = new Company();
                // Columns are looked up by name, so the column order returned by select * does not
                // matter. The isupdate column feeds the isState property, not a property named
                // after it.
                entity.setId(cursor.getString(cursor.getColumnIndex("companyid")));
                entity.setName(cursor.getString(cursor.getColumnIndex("companyname")));
                entity.setIsModify(cursor.getString(cursor.getColumnIndex("ismodify")));
                entity.setIsState(cursor.getString(cursor.getColumnIndex("isupdate")));

                return entity;
            }
        }, "select * from company", null);

        return list;
    }

    public long saveCompany(Company company) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        ContentValues cv2 = new ContentValues();
        // A column is put only when its value has text. Any other
        // field is left out of the row and takes the table default.
        if (!StringUtil.isStringEmpty(company.getId())) {
            cv2.put("companyid", company.getId());
        }
        if (!StringUtil.isStringEmpty(company.getName())) {
            cv2.put("companyname", company.getName());
        }
        if (!StringUtil.isStringEmpty(company.getIsModify())) {
            cv2.put("ismodify", company.getIsModify());
        }
        if (!StringUtil.isStringEmpty(company.getIsState())) {
            cv2.put("isupdate", company.getIsState());
        }
        // Returns whatever insert1 yields for the company table. The row holds only the columns
        // put above.
        return tools.insert1("company", cv2);

    }

    /***
     * 将单位的 ismodify 置为 false
     */
    public void updateIsmodify(String companyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Stores the text false rather than a boolean, so any reader of ismodify must compare
        // strings.
        String newSql = "update company  set  ismodify = 'false'  where companyid ='" + escape(companyId) + "' ";
        tools.execSQL(newSql);
    }

    public void updaCompanyName(String name, String companyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Renames by companyid only. Both the new name and the id are quote-escaped, so a name
        // containing an apostrophe is stored as typed.
        String newSql = "update company set  companyname = '" + escape(name) + "'  where companyid ='" + escape(companyId) + "' ";
        tools.execSQL(newSql);
    }


    /***
     * 更新单位的 isupdate 状态
     */
    public void updateState(String state, String companyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // The state value is stored as given into isupdate, which getAllcom and selcetState read
        // back as isState.
        String newSql = "update company  set  isupdate = '" + escape(state) + "'  where companyid ='" + escape(companyId) + "' ";
        tools.execSQL(newSql);
    }
    /**
     * 查询单位ID是否存在
     *
     * @return List
     */

    public List<Company> selcetState(String CompanyId) {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<Company> list = tools.queryForList(new RowMapper<Company>() {
            @Override
            public Company mapRow(Cursor cursor, int index) {
                Company entity = new Company();
                entity.setId(cursor.getString(cursor.getColumnIndex("companyid")));
                entity.setName(cursor.getString(cursor.getColumnIndex("companyname")));
                entity.setIsModify(cursor.getString(cursor.getColumnIndex("ismodify")));
                entity.setIsState(cursor.getString(cursor.getColumnIndex("isupdate")));

                return entity;
            }
        }, "select * from company where companyid='" + escape(CompanyId) + "'", null);

        return list;
    }


    public void clean() {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Removes every company row with no condition. The table itself stays.
        String newSql = "delete from company";
        tools.execSQL(newSql);
    }
}

/*
 * Stores help entries in the helpname table of contact.db and reads them back as maps. Callers use
 * the keys question and answer, which map onto the columns helpnum and helpcontent in both
 * directions. Like the other managers, every method uses the static DBManager set when the first
 * instance is built.
 */
package com.talrivex.dongben.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.DBManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class HelpManager {
    /**
     * Cached instance returned by getInstance, created on the first call.
     */
    private static HelpManager helpManager = null;
    private static DBManager manager = null;


    public HelpManager(Context context) {
        manager = DBManager.getInstance(context, "contact.db");
    }

    /**
     * Only the first call's Context is used. Later calls return the cached instance.
     */
    public static HelpManager getInstance(Context context) {
        if (helpManager == null) {
            helpManager = new HelpManager(context);
        }
        return helpManager;
    }


    /**
     * The map must hold non-null values for both question and answer, because a missing key or
     * null value makes toString throw NullPointerException. An empty value leaves its column out
     * of the inserted row.
     */
    public long saveHelpContent(HashMap<String, Object> map) {

        SqliteTools tools = SqliteTools.getInstance(manager, false);
        ContentValues cv4 = new ContentValues();
        if (!StringUtil.isStringEmpty(map.get("question").toString())) {
            cv4.put("helpnum", map.get("question").toString());
        }
        if (!StringUtil.isStringEmpty(map.get("answer").toString())) {
            cv4.put("helpcontent", map.get("answer").toString());
        }
        return tools.insert("helpname", cv4);
    }

    public List<HashMap<String, Object>> getHelpTable() {
        SqliteTools tools = SqliteTools.getInstance(manager, false);

        List<HashMap<String, Object>> list = tools.queryForList(new RowMapper<HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> mapRow(Cursor cursor, int index) {
                // Each row becomes a new map keyed question and answer, the same keys that
                // saveHelpContent reads, so saved entries come back in the shape they were given.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("question", cursor.getString(cursor.getColumnIndex("helpnum")));
                map.put("answer", cursor.getString(cursor.getColumnIndex("helpcontent")));
                return map;
            }
        }, "select * from  helpname", null);

        return list;
    }

    /**
     * 清空表内容
     */
    public void clean() {
        SqliteTools tools = SqliteTools.getInstance(manager, false);
        // Removes every help row with no condition. Saved entries are not kept.
        String newSql = "delete from helpname";
        tools.execSQL(newSql);
    }
}

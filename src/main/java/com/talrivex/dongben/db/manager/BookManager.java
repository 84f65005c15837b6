/*
 * Stores and reads book rows in the dongben_book table through the shared SqliteTools instance,
 * and also updates the dongben_member table when a book's manager changes. Writes take two routes:
 * saveBook inserts through ContentValues, while the getSqlFor... builders assemble literal SQL
 * text with values quoted by escapeSql. updateBook and delBook run those builders through execSQL;
 * the insert, select and order-number builders only return their text. Every full-row query maps
 * columns onto a Book the same way, with book_reserve_1 holding the modify time as decimal text
 * and book_reserve_2 the work attend status. The ismodify column, 'true' or 'false', splits books
 * between the lists returned by getBookOnManager and getBookOnJoin.
 */
package com.talrivex.dongben.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.SqliteTools.RowMapper;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.preferences.StringUtil;

import java.util.List;

public class BookManager {
    /**
     * Shared instance, created lazily by getInstance; once it exists, later calls return it and
     * ignore the Context they pass.
     */
    private static BookManager bookManager = null;
    private SqliteTools tools = null;

    /**
     * Public, so calling new directly gives a separate manager, though it still reaches the
     * database through SqliteTools.getInstance.
     */
    public BookManager(Context context) {
        tools = SqliteTools.getInstance(context);
    }

    public static BookManager getInstance(Context context) {
        if (bookManager == null) {
            bookManager = new BookManager(context);
        }
        return bookManager;
    }

    /**
     * Returns an insert statement without running it. It names fourteen columns and supplies
     * fourteen single-quoted values in the same order. Null fields become '' through escapeSql,
     * while the name goes through StringUtil.formatSqlInfo instead. isSystemCreate is concatenated
     * as the text true or false, which is the form the row mappers test for.
     */
    public String getSqlForInsertBook(Book book) {
        String bookName = StringUtil.formatSqlInfo(book.getName());
        String sql = "insert into dongben_book (book_id,book_name,ismodify,book_is_public, bookcount, book_create_time," +
                " ordernum, book_service_level, book_message_tip_status, book_is_system, book_create_location, imgurl," +
                " book_reserve_1, book_reserve_2)  " +
                "values ( '" + escapeSql(book.getId()) + "' ,  '" + bookName + "', '" + escapeSql(book.getIsModify()) + "' , '"
                + escapeSql(book.getIsState()) + "' ,  '" + escapeSql(book.getCompanynum()) + "' ,  '" + escapeSql(book.getCreateTime()) + "' , " +
                " '" + book.getOrderNum() + "' ,  '" + escapeSql(book.getLevel()) + "' ,  '" + escapeSql(book.getMessageTipStatus()) + "' , " +
                " '" + book.isSystemCreate
                () + "' ,  '" + escapeSql(book.getCreatLocation()) + "'" +
                " ,  '" + escapeSql(book.getImgUrl()) + "' ,  '" + escapeSql(book.getModifyTime()) + "' ,  '" + escapeSql(book.getWorkAttendStatus())
                + "'  )";
        return sql;
    }

    /**
     * Run by delBook; a bookId with no matching row deletes nothing.
     */
    public String getSqlForDeleteBook(String bookId) {
        String sql = "delete from dongben_book where book_id= '" + escapeSql(bookId)
                + "'";
        return sql;
    }

    /**
     * The imgurl assignment is added only when the image URL is non-empty, so an empty URL keeps
     * the stored one. ordernum and book_is_system are never changed by this statement. The WHERE
     * on book_id means an unknown id updates no rows.
     */
    public String getSqlForUpdateBook(Book book) {
        String bookName = StringUtil.formatSqlInfo(book.getName());
        String sql = "update  dongben_book set   book_name= '" + bookName
                + "'   ,   " + (StringUtil.isStringEmpty(book
                .getImgUrl()) ? "" : " imgurl = '" + escapeSql(book.getImgUrl()) + "', ") + "bookcount = '" + escapeSql(book.getCompanynum()) + "' , book_create_time= '" + escapeSql(book
                .getCreateTime()) + "' , book_reserve_1= '" + escapeSql(book
                .getModifyTime()) + "' , book_reserve_2= '" + escapeSql(book.getWorkAttendStatus()) + "' , book_service_level= '" + escapeSql(book
                .getLevel()) + "' , book_message_tip_status= '" + escapeSql(book.getMessageTipStatus()) + "' , book_create_location= '" + escapeSql(book
                .getCreatLocation()) + "' , ismodify= '" + escapeSql(book
                .getIsModify()) + "' , book_is_public= '" + escapeSql(book.getIsState()) + "'   where    book_id= '"
                + escapeSql(book.getId()) + "'";
        return sql;
    }

    /**
     * Only builds the text; bookId is quoted through escapeSql, and null becomes ''.
     */
    public String getSqlForSelectBook(String bookId) {
        String sql = "select * from dongben_book where book_id = '" + escapeSql(bookId) + "'";
        return sql;
    }

    /**
     * Returns every book, highest ordernum first.
     */
    public List<Book> getAllBook() {

        List<Book> list = tools.queryForList(new RowMapper<Book>() {
            @Override
            public Book mapRow(Cursor cr, int index) {
                Book book = new Book();
                book.setId(cr.getString(cr
                        .getColumnIndex("book_id")));
                book.setName(cr.getString(cr
                        .getColumnIndex("book_name")));
                book.setIsModify(cr.getString(cr
                        .getColumnIndex("ismodify")));
                book.setIsState(cr.getString(cr
                        .getColumnIndex("book_is_public")));
                book.setCompanynum(cr.getString(cr
                        .getColumnIndex("bookcount")));
                book.setImgUrl(cr.getString(cr
                        .getColumnIndex("imgurl")));
                book.setCreateTime(cr.getString(cr
                        .getColumnIndex("book_create_time")));
                book.setOrderNum(cr.getInt(cr
                        .getColumnIndex("ordernum")));
                book.setLevel(cr.getString(cr
                        .getColumnIndex("book_service_level")));
                book.setMessageTipStatus(cr.getString(cr
                        .getColumnIndex("book_message_tip_status")));
                book.setCreatLocation(cr.getString(cr
                        .getColumnIndex("book_create_location")));
                // book_reserve_1 carries the modify time that saveBook writes from getModifyTime.
                String modifyTime = cr.getString(cr.getColumnIndex
                        ("book_reserve_1"));
                // When the column is null or empty, the Book keeps its default modify time. Text
                // that is not a whole number makes Long.parseLong throw NumberFormatException out
                // of the mapper.
                if (!StringUtil.isStringEmpty(modifyTime)) {
                    book.setModifyTime(Long.parseLong(modifyTime));
                }
                String isSystem = cr.getString(cr
                        .getColumnIndex("book_is_system"));
                // saveBook stores this flag as "true" or "false". Any letter case of "true" maps
                // to true; null, empty or any other text maps to false.
                if (!StringUtil.isStringEmpty(isSystem) && isSystem.equalsIgnoreCase("True"))
                    book.setSystemCreate(true);
                else {
                    book.setSystemCreate(false);
                }

                book.setWorkAttendStatus(cr.getString(cr
                        .getColumnIndex("book_reserve_2")));
                return book;
            }

        }, "select * from  dongben_book order by ordernum desc", null);
        return list;
    }

    /**
     * Returns books whose ismodify is exactly 'true', with the newest book_create_time first and
     * the higher _id first on ties.
     */
    public List<Book> getBookOnManager() {

        List<Book> list = tools.queryForList(new RowMapper<Book>() {
            @Override
            public Book mapRow(Cursor cr, int index) {
                // Same column mapping as getAllBook.
                Book book = new Book();
                book.setId(cr.getString(cr
                        .getColumnIndex("book_id")));
                book.setName(cr.getString(cr
                        .getColumnIndex("book_name")));
                book.setIsModify(cr.getString(cr
                        .getColumnIndex("ismodify")));
                book.setIsState(cr.getString(cr
                        .getColumnIndex("book_is_public")));
                book.setCompanynum(cr.getString(cr
                        .getColumnIndex("bookcount")));
                book.setImgUrl(cr.getString(cr
                        .getColumnIndex("imgurl")));
                book.setCreateTime(cr.getString(cr
                        .getColumnIndex("book_create_time")));
                book.setOrderNum(cr.getInt(cr
                        .getColumnIndex("ordernum")));
                book.setLevel(cr.getString(cr
                        .getColumnIndex("book_service_level")));
                book.setMessageTipStatus(cr.getString(cr
                        .getColumnIndex("book_message_tip_status")));
                book.setCreatLocation(cr.getString(cr
                        .getColumnIndex("book_create_location")));
                String modifyTime = cr.getString(cr.getColumnIndex
                        ("book_reserve_1"));
                if (!StringUtil.isStringEmpty(modifyTime)) {
                    book.setModifyTime(Long.parseLong(modifyTime));
                }
                String isSystem = cr.getString(cr
                        .getColumnIndex("book_is_system"));
                if (!StringUtil.isStringEmpty(isSystem) && isSystem.equalsIgnoreCase("True"))
                    book.setSystemCreate(true);
                else {
                    book.setSystemCreate(false);
                }
                book.setWorkAttendStatus(cr.getString(cr
                        .getColumnIndex("book_reserve_2")));
                return book;
            }

        }, "select * from  dongben_book where   ismodify = 'true'  order by book_create_time desc, _id desc ", null);
        return list;
    }

    /**
     * Deletes every row of dongben_book and no other table.
     */
    public void clean() {
        String sql = "delete from dongben_book";
        tools.execSQL(sql);
    }

    /**
     * Returns the highest ordernum among all books. For example, stored values 3, 7 and 5 give 7.
     */
    public int getMaxOrderIndex() {
        Integer count = 0;
        String sql = "select max(ordernum) as max_order_num from dongben_book";
        count = tools.queryForObject(new RowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cr, int index) {
                int tempInteger = cr.getInt(cr.getColumnIndex("max_order_num"));
                return tempInteger;
            }

        }, sql, null);
        // A null result from queryForObject falls back to 0.
        return count != null ? count : 0;
    }

    /**
     * The id is bound as a parameter, so quotes need no escaping here. String.valueOf turns a null
     * id into the text "null". Returns the first matching book, or null when there is none.
     */
    public Book getBookById(String bookId) {
        String sqlString = "select * from dongben_book where book_id = ?";
        List<Book> list = tools.queryForList(new RowMapper<Book>() {
            @Override
            public Book mapRow(Cursor cr, int index) {
                Book book = new Book();
                book.setId(cr.getString(cr.getColumnIndex("book_id")));
                book.setName(cr.getString(cr
                        .getColumnIndex("book_name")));
                book.setIsModify(cr.getString(cr
                        .getColumnIndex("ismodify")));
                book.setIsState(cr.getString(cr
                        .getColumnIndex("book_is_public")));
                book.setCompanynum(cr.getString(cr
                        .getColumnIndex("bookcount")));
                book.setImgUrl(cr.getString(cr
                        .getColumnIndex("imgurl")));
                book.setCreateTime(cr.getString(cr
                        .getColumnIndex("book_create_time")));
                book.setOrderNum(cr.getInt(cr
                        .getColumnIndex("ordernum")));
                book.setLevel(cr.getString(cr
                        .getColumnIndex("book_service_level")));
                book.setMessageTipStatus(cr.getString(cr
                        .getColumnIndex("book_message_tip_status")));
                book.setCreatLocation(cr.getString(cr
                        .getColumnIndex("book_create_location")));
                String modifyTime = cr.getString(cr.getColumnIndex
                        ("book_reserve_1"));
                if (!StringUtil.isStringEmpty(modifyTime)) {
                    book.setModifyTime(Long.parseLong(modifyTime));
                }
                String isSystem = cr.getString(cr
                        .getColumnIndex("book_is_system"));
                if (!StringUtil.isStringEmpty(isSystem) && isSystem.equalsIgnoreCase("True"))
                    book.setSystemCreate(true);
                else {
                    book.setSystemCreate(false);
                }
                book.setWorkAttendStatus(cr.getString(cr
                        .getColumnIndex("book_reserve_2")));
                return book;
            }
        }, sqlString, new String[]{String.valueOf(bookId)});
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Puts the identity and descriptive columns only when their text is non-empty. A column left
     * out of the insert gets whatever the table supplies for it.
     */
    public long saveBook(Book book) {
        ContentValues contentValues = new ContentValues();
        if (!StringUtil.isStringEmpty(book.getId()))
            contentValues.put("book_id", book.getId());
        if (!StringUtil.isStringEmpty(book.getName()))
            contentValues.put("book_name", book.getName());
        if (!StringUtil.isStringEmpty(book.getIsState()))
            contentValues.put("book_is_public", book.getIsState());
        if (!StringUtil.isStringEmpty(book.getIsModify()))
            contentValues.put("ismodify", book.getIsModify());
        if (!StringUtil.isStringEmpty(book.getCompanynum()))
            contentValues.put("bookcount", book.getCompanynum());
        if (!StringUtil.isStringEmpty(book.getImgUrl()))
            contentValues.put("imgurl", book.getImgUrl());
        if (!StringUtil.isStringEmpty(book.getCreatLocation()))
            contentValues.put("book_create_location", book.getCreatLocation());
        // These four columns are always put, whatever their value.
        contentValues.put("book_create_time", book.getCreateTime());
        contentValues.put("book_reserve_1", book.getModifyTime());
        contentValues.put("book_reserve_2", book.getWorkAttendStatus());
        contentValues.put("ordernum", book.getOrderNum());
        if (!StringUtil.isStringEmpty(book.getLevel()))
            contentValues.put("book_service_level", book.getLevel());
        if (!StringUtil.isStringEmpty(book.getMessageTipStatus()))
            contentValues.put("book_message_tip_status", book.getMessageTipStatus());
        // Concatenation stores the flag as "true" or "false", which is the text the row mappers
        // compare against.
        contentValues.put("book_is_system", book.isSystemCreate() + "");
        // Returns the value reported by tools.insert for the new row.
        return tools.insert("dongben_book", contentValues);
    }

    /**
     * Runs the statement from getSqlForUpdateBook, so an empty image URL leaves imgurl unchanged.
     */
    public void updateBook(Book book) {
        String sql = getSqlForUpdateBook(book);
        tools.execSQL(sql);
    }

    /**
     * Sets only the message tip status of the row with this book_id.
     */
    public void updateBookTipState(String bookId, String state) {
        String sql = "update  dongben_book set book_message_tip_status= '" + escapeSql(state) + "' where book_id= '" + escapeSql(bookId) + "'";
        tools.execSQL(sql);
    }

    /**
     * Moving ismodify between 'true' and 'false' moves the book between the getBookOnManager and
     * getBookOnJoin lists.
     */
    public void updateBookIsmodify(String bookId, String ismodify) {
        String sql = "update  dongben_book set   ismodify= '" + escapeSql(ismodify)
                + "'    where    book_id= '" + escapeSql(bookId) + "'";
        tools.execSQL(sql);
    }

    /**
     * Runs the statement from getSqlForDeleteBook; group and member rows for the book are not
     * touched here.
     */
    public void delBook(String bookId) {
        String sql = getSqlForDeleteBook(bookId);
        tools.execSQL(sql);
    }

    /**
     * 查询团队集合
     *
     * @return 团队列表
     */
    public List<Book> getBookOnJoin() {

        // Returns books whose ismodify is exactly 'false', ordered like getBookOnManager;
        // changeManager puts a book into this set.
        List<Book> list = tools.queryForList(new RowMapper<Book>() {
            @Override
            public Book mapRow(Cursor cr, int index) {
                Book book = new Book();
                book.setId(cr.getString(cr
                        .getColumnIndex("book_id")));
                book.setName(cr.getString(cr
                        .getColumnIndex("book_name")));
                book.setIsModify(cr.getString(cr
                        .getColumnIndex("ismodify")));
                book.setIsState(cr.getString(cr
                        .getColumnIndex("book_is_public")));
                book.setCompanynum(cr.getString(cr
                        .getColumnIndex("bookcount")));
                book.setImgUrl(cr.getString(cr
                        .getColumnIndex("imgurl")));
                book.setCreateTime(cr.getString(cr
                        .getColumnIndex("book_create_time")));
                book.setOrderNum(cr.getInt(cr
                        .getColumnIndex("ordernum")));
                book.setLevel(cr.getString(cr
                        .getColumnIndex("book_service_level")));
                book.setMessageTipStatus(cr.getString(cr
                        .getColumnIndex("book_message_tip_status")));
                book.setCreatLocation(cr.getString(cr
                        .getColumnIndex("book_create_location")));
                String modifyTime = cr.getString(cr.getColumnIndex
                        ("book_reserve_1"));
                if (!StringUtil.isStringEmpty(modifyTime)) {
                    book.setModifyTime(Long.parseLong(modifyTime));
                }
                String isSystem = cr.getString(cr
                        .getColumnIndex("book_is_system"));
                if (!StringUtil.isStringEmpty(isSystem) && isSystem.equalsIgnoreCase("True"))
                    book.setSystemCreate(true);
                else {
                    book.setSystemCreate(false);
                }
                book.setWorkAttendStatus(cr.getString(cr
                        .getColumnIndex("book_reserve_2")));
                return book;
            }

        }, "select * from  dongben_book where   ismodify = 'false' order by book_create_time desc, _id desc ", null);
        return list;
    }

    /**
     * Only builds the text. orderNum is written inside quotes, and the id goes through escapeSql.
     */
    public String getSqlForUpdateOrderNum(String bookId, int orderNum) {
        String sql = "update dongben_book set  ordernum= '" + orderNum + "' where book_id= '" + escapeSql(bookId) + "'";
        return sql;
    }

    /**
     * Hands management of a book from one member relation to another. It sets the book's ismodify
     * to 'false' and clears member_is_manager for the old relation id, then sets it to 'true' for
     * the new relation id. Both member updates are limited to rows of this book.
     */
    public void changeManager(String bookId, String oldRelationId, String
            newRelationId) {
        String sqlForBook = "update dongben_book set ismodify = 'false' where book_id = '" + escapeSql(bookId) + "'";
        String sqlForMemberOld = "update dongben_member set member_is_manager = " +
                "'false' where book_id = '" + escapeSql(bookId) + "' and member_relation_id = '" + escapeSql(oldRelationId) + "'";
        String sqlForMemberNew = "update dongben_member set member_is_manager = " +
                "'true' where book_id = '" + escapeSql(bookId) + "' and member_relation_id = '" + escapeSql(newRelationId) + "'";
        // Each of the three statements is a separate execSQL call, run in this order.
        tools.execSQL(sqlForBook);
        tools.execSQL(sqlForMemberOld);
        tools.execSQL(sqlForMemberNew);
    }

    /**
     * Returns every book_id. The query has no ORDER BY, so the order is whatever SQLite returns.
     */
    public List<String> getBookIdList() {

        List<String> list = tools.queryForList(new RowMapper<String>() {
            @Override
            public String mapRow(Cursor cr, int index) {
                String bookId = cr.getString(cr.getColumnIndex("book_id"));
                return bookId;
            }
        }, "select book_id from  dongben_book", null);
        return list;
    }

    public void updateBookWorkAttendStatus(String bookId, String status) {
        // book_reserve_2 is the column the row mappers read into setWorkAttendStatus.
        String sql = "update  dongben_book set book_reserve_2= '" + escapeSql(status) + "' where book_id= '" + escapeSql(bookId) + "'";
        tools.execSQL(sql);
    }

    /** 名单数量, isExceptSystem 时不计系统名单 */
    public int getBookCount(boolean isExceptSystem) {
        // Counts by loading all books through getAllBook. For example, with five books of which
        // two are system-created, the count is 3 when isExceptSystem is true and 5 when it is
        // false.
        int count = 0;
        for (Book book : getAllBook()) {
            if (!isExceptSystem || !book.isSystemCreate()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Doubles every single quote so the value fits inside a quoted SQL literal, turning it's into
     * it''s. A null value becomes empty text.
     */
    private static String escapeSql(Object value) {
        return value == null ? "" : String.valueOf(value).replace("'", "''");
    }
}

/*
 * Wraps the private SharedPreferences file "setting_v45" in typed getter and setter pairs for
 * login, account-book, card, guide-flag and visibility settings. Each setter opens an editor,
 * writes one key and commits it synchronously. Each getter reads the same key and falls back to an
 * empty string, 0 or false unless noted. Many keys are prefixed with the user id from getId(), so
 * those values are kept per user and follow whatever id setId last saved; until an id is saved the
 * prefix is empty. Save the id before using the user-scoped keys.
 */
package com.talrivex.dongben.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * Values are never cached in fields, so every getter reads what the latest commit stored.
     */
    private SharedPreferences mySetting;

    public Preferences(Context context) {
        // The file name is fixed, so instances created from any context in the app share the same
        // data.
        this.mySetting = context.getSharedPreferences("setting_v45",
                Context.MODE_PRIVATE);

    }

    /**
     * 设置登录
     *
     * @param login
     */
    public void setFirstLogin(boolean login) {
        // Writes the "firstLogin" key, which has no getter in this class. commit() blocks until
        // the value is stored, and its boolean result is not checked.
        mySetting.edit().putBoolean("firstLogin", login).commit();
    }

    /**
     * 设置token
     */
    public void setToken(String token) {
        mySetting.edit().putString("token", token).commit();
    }

    /**
     * 获取token
     */
    public String getToken() {
        // Returns an empty string, not null, when no token has been saved.
        return mySetting.getString("token", "");
    }

    /**
     * 设置id
     */
    public void setId(String id) {
        mySetting.edit().putString("id", id).commit();
    }

    /**
     * 获取id
     */
    public String getId() {
        // The returned id is the prefix of every per-user key below, so changing it changes which
        // values those methods see.
        return mySetting.getString("id", "");
    }

    /**
     * 获取信鸽 token
     */
    public String getXGToken() {
        // "xg_token" is separate from the "token" key, so the two tokens never overwrite each
        // other.
        return mySetting.getString("xg_token", "");
    }

    /**
     * 保存信鸽token
     */
    public void setXGToken(String Token) {
        mySetting.edit().putString("xg_token", Token).commit();
    }

    /**
     * 设置单个台账的时间
     */
    public void setTimesPanOnSingleBook(String bookid, long tem) {
        // The key combines user id and book id: id "42" and book "7" give "42_7_temespan_time",
        // and with no id saved the key becomes "_7_temespan_time".
        mySetting.edit()
                .putLong(getId() + "_" + bookid + "_temespan_time", tem)
                .commit();
    }

    /**
     * 获取单个台账的时间
     */
    public long getTimesPanOnSingleBook(String bookid) {
        // Returns 0 when this user and book have no saved time.
        return mySetting.getLong(getId() + "_" + bookid + "_temespan_time", 0);
    }

    /**
     * 设置台账创建时间
     */
    public void setBookCreateTime(long tem) {
        mySetting.edit().putLong("book_create_time", tem).commit();
    }

    /**
     * 获取台账创建时间
     */
    public long getBookCreateTime() {
        // Returns 0 when no creation time was stored; the key is global, not per user.
        return mySetting.getLong("book_create_time", 0);
    }

    /**
     * 设置台账号
     */
    public void setBookId(String bookId) {
        mySetting.edit().putString("bookId", bookId).commit();
    }

    /**
     * 获取台账号
     */
    public String getBookId() {
        return mySetting.getString("bookId", "");
    }


    /**
     * 设置台账名称
     */
    public void setBookName(String bookName) {
        mySetting.edit().putString("bookName", bookName).commit();
    }

    /**
     * 获取台账名称
     */
    public String getBookName() {
        return mySetting.getString("bookName", "");
    }

    /**
     * 设置台账是否被修改过
     */
    public void setIsmodify(String isModify) {
        // Uses the key "isModify". setIsModify below uses the separate key "company_is_modify", so
        // the two pairs never share a value despite their similar names.
        mySetting.edit().putString("isModify", isModify).commit();
    }

    /**
     * 获取台账是否被修改过
     */
    public String getIsmodify() {
        return mySetting.getString("isModify", "");
    }

    /**
     * 设置当前单位id（旧版通讯录）
     */
    public void setCompanyId(String companyId) {
        mySetting.edit().putString("companyId", companyId).commit();
    }

    /**
     * 获取当前单位id（旧版通讯录）
     */
    public String getCompanyId() {
        return mySetting.getString("companyId", "");
    }

    /**
     * 设置当前单位名称
     */
    public void setGroupName(String groupName) {
        mySetting.edit().putString("groupName", groupName).commit();
    }

    /**
     * 获取当前单位名称
     */
    public String getGroupName() {
        return mySetting.getString("groupName", "");
    }

    /**
     * 设置当前单位的管理权限（旧版通讯录，"true"/"false"）
     */
    public void setIsModify(String isModify) {
        // Stores under "company_is_modify", which is distinct from the "isModify" key used by
        // setIsmodify.
        mySetting.edit().putString("company_is_modify", isModify).commit();
    }

    /**
     * 获取当前单位的管理权限
     */
    public String getIsModify() {
        return mySetting.getString("company_is_modify", "");
    }

    /**
     * 设置安全密码状态（"true"：尚未设置）
     */
    public void setPassword(String password) {
        // The getter returns "true" when this key was never written, so an absent value reads the
        // same as a stored "true".
        mySetting.edit().putString("password", password).commit();
    }

    /**
     * 获取安全密码状态
     */
    public String getPassword() {
        // 没有记录时按尚未设置处理
        return mySetting.getString("password", "true");
    }

    /**
     * 设置分享人姓名
     */
    public void setShareName(String shareName) {
        mySetting.edit().putString("shareName", shareName).commit();
    }

    /**
     * 获取分享人姓名
     */
    public String getShareName() {
        return mySetting.getString("shareName", "");
    }

    /**
     * 获取上次检查更新的日期（yyyy-MM-dd）
     */
    public String getEmail() {
        // Reads the "email" key and returns an empty string when it is absent; no method in this
        // class writes it.
        return mySetting.getString("email", "");
    }

    /**
     * 设置未读消息数
     */
    public void setNewMsgNum(int num) {
        mySetting.edit().putInt("newMsgNum", num).commit();
    }

    /**
     * 获取未读消息数
     */
    public int getNewMsgNum() {
        // Returns 0 when no count was saved.
        return mySetting.getInt("newMsgNum", 0);
    }

    /**
     * 设置台账是否为系统
     */
    public void setBookIsSystem(boolean isSystem) {
        mySetting.edit().putBoolean("book_is_system", isSystem).commit();
    }

    /**
     * 返回台账是否为系统
     */
    public boolean getBookIsSystem() {
        return mySetting.getBoolean("book_is_system", false);
    }

    /**
     * 设置，可否拖拽
     */
    public void setBookListDrag(boolean isDrag) {
        // Per-user key: id "42" gives "42_book_list_is_drag".
        mySetting.edit().putBoolean(getId() + "_book_list_is_drag", isDrag)
                .commit();
    }

    /**
     * 获取，可否拖拽
     */
    public boolean getBookListDrag() {
        return mySetting.getBoolean(getId() + "_book_list_is_drag", false);
    }

    /**
     * 设置，台账列表中名片的索引
     */
    public void setCardIndexInBookList(int index, String loginPhone) {
        // Keyed by the passed login phone rather than getId(), so the index stays tied to that
        // phone number even if the stored id changes.
        mySetting.edit()
                .putInt(loginPhone + "_card_index_in_book_list", index)
                .commit();
    }

    /**
     * 获取，台账列表中名片的索引
     */
    public int getCardIndexInBookList(String loginPhone) {
        // Defaults to index 0 for a phone with no saved index.
        return mySetting.getInt(loginPhone + "_card_index_in_book_list", 0);
    }

    /**
     * 保存台账图片的url
     */
    public void setBookImageUrl(String url) {
        mySetting.edit().putString("book_image_url", url).commit();
    }

    /**
     * 获取台账图片的url
     */
    public String getBookImageUrl() {
        return mySetting.getString("book_image_url", "");
    }

    /**
     * 设置台账的状态
     */
    public void setBookState(String state) {
        mySetting.edit().putString("book_state", state).commit();
    }

    /**
     * 获取台账的状态
     */
    public String getBookState() {
        return mySetting.getString("book_state", "");
    }

    /**
     * 保存登录手机号
     */
    public void setLoginPhone(String phone) {
        mySetting.edit().putString("login_phone", phone).commit();
    }

    /**
     * 获取登录手机号
     */
    public String getLoginPhone() {
        return mySetting.getString("login_phone", "");
    }

    /**
     * 保存打电话、发短信的时候是否显示图片的标志
     */
    public void setShowImageFlag(boolean flag) {
        mySetting.edit().putBoolean("show_image_flag_for_call", flag)
                .commit();
    }

    /**
     * 获取打电话、发短信的时候是否显示图片的标志
     */
    public boolean getShowImageFlag() {
        return mySetting.getBoolean("show_image_flag_for_call", false);
    }

    /**
     * 设置首页左上角引导界面是否显示
     */
    public void setGuideMainPageLeftTopFlag(boolean flag) {
        mySetting.edit().putBoolean("guide_main_page_left_top", flag)
                .commit();
    }

    /**
     * 获取首页左上角引导界面是否显示
     */
    public boolean getGuideMainPageLeftTopFlag() {
        return mySetting.getBoolean("guide_main_page_left_top", false);
    }

    /**
     * 设置更新时间
     */
    public void setUpdateTime(long time) {
        mySetting.edit().putLong("update_time", time).commit();
    }

    /**
     * 获取更新时间
     */
    public long getUpdateTime() {
        // Returns 0 when no update time was stored.
        return mySetting.getLong("update_time", 0);
    }

    /**
     * 设置启动画面图片URL
     */
    public void setStartImageURL(String imageURL) {
        mySetting.edit().putString("start_image", imageURL).commit();
    }

    /**
     * 获取启动画面图片URL
     */
    public String getStartImageURL() {
        return mySetting.getString("start_image", "");
    }

    /**
     * 设置当前的用户名片ID
     */
    public void setCurrentNameCardId(String id) {
        // Per-user key, so each saved user id keeps its own current card id.
        mySetting.edit().putString(getId() + "_current_name_card_id", id)
                .commit();
    }

    /**
     * 获取当前的用户名片ID
     */
    public String getCurrentNameCardId() {
        return mySetting.getString(getId() + "_current_name_card_id", "");
    }

    /**
     * 设置首页画面图片URL
     */
    public void setMainPageImageURL(String imageURL) {
        mySetting.edit().putString("main_page_image", imageURL).commit();
    }

    /**
     * 获取首页画面图片URL
     */
    public String getMainPageImageURL() {
        return mySetting.getString("main_page_image", "");
    }

    /**
     * 设置名片页的时间
     */
    public void setTimesPanOnCard(long tem) {
        mySetting.edit().putLong(getId() + "_timespan_on_card", tem)
                .commit();
    }

    /**
     * 获取名片页的时间
     */
    public long getTimesPanOnCard() {
        // Per-user value that returns 0 until setTimesPanOnCard runs for the current id.
        return mySetting.getLong(getId() + "_timespan_on_card", 0);
    }

    /**
     * 设置名片夹详情页是否提示
     */
    public void setGuideNameCardDetailFlag(boolean flag) {
        mySetting.edit().putBoolean("guide_name_card_detail", flag)
                .commit();
    }

    /**
     * 获取名片夹详情页是否提示的标志
     */
    public boolean getGuideNameCardDetailFlag() {
        return mySetting.getBoolean("guide_name_card_detail", false);
    }

    /**
     * 设置钱包里钱是否可见
     */
    public void setWalletMoneyVisibleFlag(boolean flag) {
        mySetting.edit().putBoolean("wallet_money_visible_flag", flag)
                .commit();
    }

    /**
     * 获取钱包里钱是否可见的标志
     */
    public boolean getWalletMoneyVisibleFlag() {
        // Defaults to true, unlike most flags here, so the value reads as visible until it is set
        // to false.
        return mySetting.getBoolean("wallet_money_visible_flag", true);
    }

    /**
     * 设置工资是否可见
     */
    public void setWagesVisibleFlag(boolean flag) {
        mySetting.edit().putBoolean("wages_visible_flag", flag).commit();
    }

    /**
     * 获取工资是否可见的标志
     */
    public boolean getWagesVisibleFlag() {
        // Defaults to true, like the wallet flag.
        return mySetting.getBoolean("wages_visible_flag", true);
    }

    /**
     * 设置公积金是否可见
     */
    public void setGongjijinVisibleFlag(boolean flag) {
        mySetting.edit().putBoolean("gongjijin_visible_flag", flag).commit();
    }

    /**
     * 获取公积金是否可见的标志
     */
    public boolean getGongjijinVisibleFlag() {
        // Defaults to true, like the wallet and wages flags.
        return mySetting.getBoolean("gongjijin_visible_flag", true);
    }

    /**
     * 设置公积金查询的身份证号
     */
    public void setGongjijinIdCard(String id) {
        // Stored per user id, so after setId changes the id the previous user's value is no longer
        // returned.
        mySetting.edit().putString(getId() + "_gongjijin_id_card", id)
                .commit();
    }

    /**
     * 获取公积金查询的身份证号
     */
    public String getGongjijinIdCard() {
        return mySetting.getString(getId() + "_gongjijin_id_card", "");
    }

    /**
     * 设置工资详情的提示
     */
    public void setGuideWagesDetailFlag(boolean flag) {
        mySetting.edit().putBoolean("guide_wages_detail", flag).commit();
    }

    /**
     * 获取工资详情的提示
     */
    public boolean getGuideWagesDetailFlag() {
        return mySetting.getBoolean("guide_wages_detail", false);
    }

    /**
     * 设置提醒是否有新的提示
     */
    public void setGuideRemindNewIconFlag(boolean flag) {
        mySetting.edit().putBoolean("guide_remind_new_icon", flag).commit();
    }

    /**
     * 获取提醒是否有新的提示
     */
    public boolean getGuideRemindNewIconFlag() {
        return mySetting.getBoolean("guide_remind_new_icon", false);
    }

    /**
     * 设置是否有备份的提示
     */
    public void setGuideBackupFlag(boolean flag) {
        mySetting.edit().putBoolean("guide_back_up", flag).commit();
    }

    /**
     * 获取是否有备份的提示
     */
    public boolean getGuideBackupFlag() {
        return mySetting.getBoolean("guide_back_up", false);
    }

    /**
     * 设置提醒的时间
     */
    public void setTimesPanOnRemind(long tem) {
        mySetting.edit()
                .putLong(getId() + "_temespan_on_remind", tem).commit();
    }

    /**
     * 获取提醒的时间
     */
    public long getTimesPanOnRemind() {
        // Per-user value that returns 0 until a time is saved for the current id.
        return mySetting.getLong(getId() + "_temespan_on_remind", 0);
    }

    /**
     * 设置上次名片备份时间
     */
    public void setLastBackupTime(String time) {
        mySetting.edit()
                .putString(getId() + "_last_back_up_time", time).commit();
    }

    /**
     * 获取上次名片备份时间
     */
    public String getLastBackupTime() {
        // Stored as a string, not a long, and empty when this user has no backup recorded.
        return mySetting.getString(getId() + "_last_back_up_time", "");
    }

    /**
     * 设置上次名片备份ID
     */
    public void setLastBackupBatchId(String time) {
        // The parameter is stored as the batch id under a per-user key.
        mySetting.edit().putString(getId() + "_last_back_up_batch_id",
                time).commit();
    }

    /**
     * 获取上次名片备份ID
     */
    public String getLastBackupBatchId() {
        return mySetting.getString(getId() + "_last_back_up_batch_id", "");
    }

    /**
     * 设置播放名片，保存的时间
     */

    public void setTimesPanOnPlayCard(long tem) {
        mySetting.edit()
                .putLong(getId() + "_temespan_on_palycard", tem).commit();
    }

    /**
     * 获取播放名片，保存的时间
     */

    public long getTimesPanOnPlayCard() {
        // Per-user value that returns 0 when nothing was saved for the current id.
        return mySetting.getLong(getId() + "_temespan_on_palycard", 0);
    }


    /**
     * 保存APP排序信息
     */
    public void setAppSortInfo(String info) {
        // Per-user key holding the sort info string exactly as given; no format is checked here.
        mySetting.edit().putString(getId() + "_app_sort_info", info)
                .commit();
    }

    /**
     * 获取APP排序信息
     */
    public String getAppSortInfo() {
        return mySetting.getString(getId() + "_app_sort_info", "");
    }

    /**
     * 获取第一次登录版本信息
     */
    public String getFirstVersion() {
        return mySetting.getString("first_version", "");
    }

    /**
     * 保存第一次登录版本信息
     */
    public void setFirstVersion(String Token) {
        // Writes the same "first_version" key that getFirstVersion reads; the parameter is the
        // version string to store.
        mySetting.edit().putString("first_version", Token).commit();
    }

    /**
     * 保存偷着乐广告位信息
     */
    public void setTouzheleAdInfo(String info) {
        // Stored under a single global key, so the value is shared by every user id.
        mySetting.edit().putString("touzhele_ad_info", info).commit();
    }

    /**
     * 获取偷着乐广告位信息
     */
    public String getTouzheleAdInfo() {
        return mySetting.getString("touzhele_ad_info", "");
    }

}

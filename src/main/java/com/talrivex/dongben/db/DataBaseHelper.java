/*
 * Defines the schema of the app's per-user SQLite file and opens it through one shared
 * SQLiteOpenHelper. The file name is the id read from Preferences plus "_" plus DATABASE_NAME, so
 * each user id gets its own file. The column-name constants are meant for callers building
 * queries, and the CREATE strings assemble them into DDL. onCreate runs those strings once for a
 * new file: thirteen current tables, then seven tables in the older layout. getInstance caches one
 * helper, resetHelper drops the cache so the next call rebuilds the name from the current id, and
 * deleteDataBase removes the file under the same naming rule.
 */
package com.talrivex.dongben.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrivex.dongben.preferences.Preferences;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call. It calls onCreate only when the file has no version yet, and onUpgrade when the stored
 * version is below DATABASE_VERSION.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
	/**
	 * Set only by the constructor; for the shared instance this is the context from the first
	 * getInstance call.
	 */
	private Context mContext = null;
	/**
	 * Never used as the file name by itself: the constructor and deleteDataBase prefix it with the
	 * user id, so an id of 42 gives "42_dongben_v45_start.db".
	 */
	public static final String DATABASE_NAME = "dongben_v45_start.db";//数据库名字
	/**
	 * Stored in the file by SQLiteOpenHelper after onCreate; a file that already holds version 1
	 * skips onCreate, so tables added later to onCreate would not be created in it.
	 */
	public static final int DATABASE_VERSION = 1;//数据库版本
	//数据库表名
	public static final String NOTICE_TABLE_NAME = "dongben_notice";
	/**
	 * Links a book id to a member or group id; the table made by CREATE_CHATT_TO_BOOK_TABLE has
	 * just these two data columns besides _id.
	 */
	public static final String CHATT_TO_BOOK_TABLE_NAME = "dongben_chat_to_book";
	public static final String MEMBER_TABLE_NAME = "dongben_member";
	public static final String GROUP_TABLE_NAME = "dongben_group";
	/**
	 * The book, group, member, notice and remind tables all carry a book_id column, which is the
	 * only shared key between them; no foreign keys are declared, so nothing keeps those ids
	 * consistent.
	 */
	public static final String BOOK_TABLE_NAME = "dongben_book";
	/**
	 * This table name has no "dongben_" prefix, unlike most of the others; queries must use the
	 * constant rather than assume the prefix.
	 */
	public static final String NAMECARD_TABLE_NAME = "namecard_new";
	public static final String PLAY_CARD_RECORD_TABLE_NAME = "dongben_play_card_record";
	public static final String INVITE_MEMBER_TIME_RECORD_TABLE_NAME = "dongben_invite_member_time_record";
	/**
	 * The send-record table repeats all twenty-one columns of the name card table, then adds
	 * NAMECARD_SEND_RECORD_PHONE and NAMECARD_SEND_RECORD_REMARK, so a card row can be copied into
	 * it column for column.
	 */
	public static final String NAMECARD_SEND_RECORD_TABLE_NAME = "namecard_send_record";
	/**
	 * Besides its own columns, this table gets a book_id column through BOOK_ID, tying each wage
	 * record to a book.
	 */
	public static final String WAGES_RECORD_TABLE_NAME = "dongben_wages_record";
	public static final String GONGJIJIN_ACCOUNT_TABLE_NAME = "dongben_gongjijin_account";
	public static final String GONGJIJIN_RECORD_TABLE_NAME = "dongben_gongjijin_record";
	/**
	 * The remind table also has literal book_id, group_id and book_name columns, laid out like the
	 * notice table's leading columns.
	 */
	public static final String REMIND_TABLE_NAME = "dongben_remind";
	//数据库表字段名
	public static final String ID = "_id";

	//工资记录列
	public static final String WAGES_RECORD_ID = "wages_id"; //工资id
	public static final String WAGES_RECORD_DATE = "wages_date"; //工资发放时间
	public static final String WAGES_RECORD_SEND_DATE = "wages_send_date"; //工资所属的日期
	public static final String WAGES_RECORD_ACTUAL_VALUE = "wages_actual_value"; //工资实际值
	public static final String WAGES_RECORD_JSON_IN_OUT = "wages_json_in_out"; //工资的收入和支出json
	public static final String WAGES_RECORD_IS_CHECKED = "wages_is_checked"; //工资是否已经查看
	public static final String WAGES_RECORD_SEAL_IMG_URL = "wages_seal_img_url"; //工资公司章图片地址
	
	//公积金记录列
	public static final String GONGJIJIN_ACCOUNT_JSON = "gongjijin_account_json"; //账户json
	/**
	 * The record table reuses this same column name, so account rows and record rows can be
	 * matched by id card number.
	 */
	public static final String GONGJIJIN_ACCOUNT_IDCARD = "gongjijin_account_idcard"; //账户身份证号
	/**
	 * The whole record is kept as one JSON string in a text column, so SQL cannot filter on fields
	 * inside it; callers parse it after reading.
	 */
	public static final String GONGJIJIN_RECORD_JSON = "gongjijin_record_json"; //记录json
	public static final String GONGJIJIN_RECORD_SEND_DATE = "gongjijin_send_date"; //记录日期

	//提醒详细列
	public static final String REMIND_ID = "remind_id"; //提醒id
	public static final String REMIND_MEMBER_ID = "remind_member_id"; //提醒发送人id
	public static final String REMIND_ADDTIME = "remind_addtime"; //提醒发送时间
	public static final String REMIND_CONTENT = "remind_content"; //提醒内容
	public static final String REMIND_MEMBER_IMG = "remind_member_img"; //发送人头像
	public static final String REMIND_MEMBER_NAME = "remind_member_name"; //发送人姓名
	public static final String REMIND_UNREAD = "remind_unread"; //已读0或未读1
	public static final String REMIND_IMG = "remind_img"; //提醒图片
	public static final String REMIND_TITLE = "remind_title"; //提醒标题
	public static final String REMIND_FREQUENCY = "remind_frequency"; //提醒频率
	public static final String REMIND_PEOPLE = "remind_people"; //提醒人
	public static final String REMIND_BEGIN_TIME = "remind_begin_time"; //提醒开始时间
	public static final String REMIND_IS_TIMING = "remind_is_timing"; //定时提醒标示
	public static final String REMIND_IS_WARN = "remind_is_warn"; //提醒已经启动的标示
	public static final String REMIND_IS_DELETE = "remind_is_delete"; //提醒已经删除的标示
	public static final String REMIND_IS_ME = "remind_is_me"; //是否是我发送的提醒标示
	public static final String REMIND_MC_IDS = "remind_mc_ids"; //meta接收者卡片ids

	//提醒群
	public static final String REMIND_RESERVE_1 = "remind_reserve_1"; //我中心ID
	public static final String REMIND_RESERVE_2 = "remind_reserve_2"; //组ID
	public static final String REMIND_RESERVE_3 = "remind_reserve_3"; //群ID

	//名片列
	public static final String NAMECARD_ID = "namecard_id"; //名片id
	public static final String NAMECARD_NAME = "namecard_name"; //名片名字
	public static final String NAMECARD_MOBILE = "namecard_mobile"; //移动电话
	public static final String NAMECARD_TEL = "namecard_tel"; //固定电话
	public static final String NAMECARD_EMAIL = "namecard_email"; //名片邮箱
	public static final String NAMECARD_COMP = "namecard_comp"; //名片公司
	public static final String NAMECARD_DEPT = "namecard_dept"; //名片部门
	public static final String NAMECARD_TITLE = "namecard_title"; //名片标题
	public static final String NAMECARD_ADDR = "namecard_addr"; //名片地址
	public static final String NAMECARD_IMGURL = "namecard_imgurl"; //名片头像地址
	public static final String NAMECARD_POSITION = "namecard_position"; //名片职位
	public static final String NAMECARD_ADDTIME = "namecard_addtime"; //名片创建时间
	public static final String NAMECARD_FAX = "namecard_fax"; //名片传真电话
	public static final String NAMECARD_WEB = "namecard_web"; //个人主页
	public static final String NAMECARD_IM = "namecard_im"; //名片IM
	public static final String NAMECARD_POST = "namecard_post"; //名片邮编
	public static final String NAMECARD_TEMPLATE_ID = "namecard_template_id"; //名片模板id
	public static final String NAMECARD_TEMPLATE_IMGURL = "namecard_template_imgurl"; //名片模板小图
	public static final String NAMECARD_IS_SELF = "namecard_is_self"; //是否自己名片
	public static final String NAMECARD_EXCHANGE_RELATION = "namecard_exchange_relation"; //交换属性
	public static final String NAMECARD_BG_IMG_URL = "namecard_bg_img_url"; //背景图url
	//名片发送记录列
	public static final String NAMECARD_SEND_RECORD_PHONE = "namecard_send_record_phone"; //电话 or 邮箱
	public static final String NAMECARD_SEND_RECORD_REMARK = "namecard_send_record_remark"; //备注
	
	//考勤记录列
	public static final String PLAY_CARD_RECORD_ID = "record_id"; //我中心ID
	/**
	 * Date and time are stored separately as text, so ORDER BY on them is string order and matches
	 * time order only when every value has the same fixed-width format.
	 */
	public static final String PLAY_CARD_RECORD_DATE = "record_date"; //打卡时间的年月日
	public static final String PLAY_CARD_RECORD_TIME = "record_time"; //打卡时间的几点几分
	public static final String PLAY_CARD_RECORD_ADDRESS = "record_address"; //打卡的地址
	/**
	 * Longitude and latitude are text columns, so numeric comparisons on them in SQL need a CAST.
	 */
	public static final String PLAY_CARD_RECORD_LONGTITUDE = "record_longitude"; //打卡地址经度
	public static final String PLAY_CARD_RECORD_LATITUDE = "record_latitude"; //打卡地址纬度
	public static final String PLAY_CARD_RECORD_WIFI = "record_wifi"; //是否连接wifi
	public static final String PLAY_CARD_RECORD_ATTEND_STATUS = "record_attend_status"; //上下班标示
	
	//邀请记录时间列配置列
	public static final String INVITE_TIME_RECORD_MEMBER_ID = "time_record_member_id"; //邀请人id 或者邀请人号码
	public static final String INVITE_TIME_RECORD_TIME = "time_record_time"; //邀请时间
	
	//聊天列
	public static final String NOTICE_ID = "notice_id"; //我中心ID
	/**
	 * varchar(15) here, like every varchar size in these tables, is not enforced by SQLite, which
	 * only uses the declared type for affinity; longer values are stored whole.
	 */
	public static final String CHATT_TO_BOOK_MEMBER_OR_GROUP_ID = "chat_to_book_member_or_group_id"; //我的ID或者群组ID
	public static final String CHATT_TO_BOOK_BOOK_ID = "chat_to_book_book_id"; //记录的ID
	public static final String CHATT_TO_BOOK_RESERVE_1 = "chat_to_book_reserve_1";
	public static final String CHATT_TO_BOOK_RESERVE_2 = "chat_to_book_reserve_2";
	public static final String CHATT_TO_BOOK_RESERVE_3 = "chat_to_book_reserve_3";
	public static final String NOTICE_MEMBER_ID = "notice_member_id"; //消息发送着ID
	public static final String NOTICE_ADDTIME = "notice_addtime"; //添加时间
	public static final String NOTICE_CONTENT = "notice_content"; //聊天内容
	public static final String NOTICE_MEMBER_NAME = "notice_member_name"; //消息发送者名称
	/**
	 * Stored as text, so queries must compare against the strings "0" and "1".
	 */
	public static final String NOTICE_UNREAD = "notice_unread"; //已读0或未读1
	public static final String NOTICE_IMG_1_S = "notice_img1_s"; //原图
	public static final String NOTICE_IMG_2_S = "notice_img2_s";//原图
	public static final String NOTICE_IMG_3_S = "notice_img3_s";//原图
	public static final String NOTICE_IMG_1 = "notice_img1"; //图片1
	public static final String NOTICE_IMG_2 = "notice_img2";//图片2
	public static final String NOTICE_IMG_3 = "notice_img3";//图片3
	/**
	 * The notice table has no CHATT_TO_BOOK_RESERVE columns; its own three reserve columns come
	 * last in CREATE_NOTICE_TABLE.
	 */
	public static final String NOTICE_RESERVE_1 = "notice_reserve_1"; //聊天类型
	public static final String NOTICE_RESERVE_2 = "notice_reserve_2"; //聊天语言
	public static final String NOTICE_RESERVE_3 = "notice_reserve_3";
	
	//成员列
	public static final String MEMBER_ID = "member_id"; //我ID
	public static final String MEMBER_RELATION_ID = "member_relation_id"; //我中心ID
	/**
	 * The book, group, member, notice and remind CREATE strings write "book_id" as a literal
	 * rather than using this constant; only the wages table uses BOOK_ID. Renaming the constant
	 * would therefore leave those columns named book_id and break queries built from the constant.
	 */
	public static final String BOOK_ID = "book_id";//电子名片ID
	public static final String MEMBER_NAME = "member_name"; //成员名称
	public static final String MEMBER_PHONE = "member_phone"; //成员电话
	public static final String MEMBER_IMG = "member_img";//成员头像
	public static final String MEMBER_CONTACT_OTHER = "member_contact_other";//其它联系方式
	public static final String MEMBER_POST = "member_post";//邮编
	public static final String MEMBER_EMAIL = "member_email";//邮箱
	public static final String MEMBER_ABBR = "member_abbr"; //简介
	public static final String MEMBER_PINYIN = "member_pinyin"; //拼音
	/**
	 * Stored in a varchar(10) column, so the status codes listed here are compared as strings.
	 */
	public static final String MEMBER_ISACTIATING = "member_isactiating"; //激活方式：0短信激活，1邮箱激活；3用户点到群组成员页面激活-开始群组互发状态; 已激活：2；  4盟增加的成员或者盟成员的状态
	public static final String MEMBER_ISMANAGER = "member_is_manager"; //是否是管理员：0不是2是
	public static final String MEMBER_CREATE_TIME = "member_create_time"; //成员创建时间
	public static final String MEMBER_IS_PUBLIC = "member_is_public"; //成员是否公开
	//成员列备注字段
	public static final String MEMBER_RESERVE_1 = "member_reserve_1"; //MEMBER所在的公司名称
	public static final String MEMBER_RESERVE_2 = "member_reserve_2";//MEMBER所在的组织名称
	public static final String MEMBER_RESERVE_3 = "member_reserve_3";//MEMBER是否是个人好友，如果是（0）则不是，如果是1则是
	
	//电子名片本列
	public static final String BOOK_COUNT = "bookcount"; //电子名片册数量
	/**
	 * Written as a literal in the book, notice and remind CREATE strings, so this value and those
	 * columns must stay identical.
	 */
	public static final String BOOK_NAME = "book_name"; //电子名片册名
	public static final String BOOK_IMG = "imgurl";//电子名片册里面电子名片图片
	/**
	 * In the book table ismodify is varchar while ordernum is declared integer, as it is in the
	 * group and member tables. ORDER BY ordernum therefore sorts numerically, putting 2 before 10,
	 * whereas text order would put "10" before "2".
	 */
	public static final String BOOK_ISMODIFY = "ismodify";//电子名片册是否修改
	public static final String BOOK_CREATE_LOCATION = "book_create_location";//电子名片册创建地
	public static final String BOOK_SERVICE_LEVEL = "book_service_level";//电子名片册级别
	public static final String BOOK_MESSAGE_TIP_STATUS = "book_message_tip_status";//电子名片册消息提示
	public static final String BOOK_IS_SYSTEM = "book_is_system";//电子名片册是否是系统创建的 0系统1自己
	public static final String BOOK_CREATE_TIME = "book_create_time";//电子名片册创建时间
	public static final String BOOK_IS_PUBLIC = "book_is_public";//电子名片册是否公开
	//电子名片本备注字段列表
	public static final String BOOK_RESERVE_1 = "book_reserve_1";//电子名片册创建地：xiaoquan 街坊  mengjian盟建 mengchao盟超 aishare分享 jizhan基站 phonestyle代拨
	public static final String BOOK_RESERVE_2 = "book_reserve_2";//电子名片册;盟节点添加电子名片册时，入盟时间；  选择电子名片册时，电子名片册更新时间
	/**
	 * The codes 0, 1 and 9 are stored in a text column, so comparisons must use "0", "1" and "9".
	 */
	public static final String BOOK_RESERVE_3 = "book_reserve_3";//保留字段一：  0=盟节点首次 根据_id 查询完数据库 但未执行UI更新方法； 1= 执行过 后续不再查询与执行；  9= 系统首次创建的发现电子名片
	
	//公共的列
	public static final String ORDERNUM = "ordernum";//序号
	
	//工作组列
	public static final String GROUP_ID = "group_id"; //我中心ID
	/**
	 * group_id and group_name appear as literals in CREATE_GROUP_TABLE, and group_id also in the
	 * member, notice and remind tables, so these constants must match those strings.
	 */
	public static final String GROUP_NAME = "group_name";//工作组名称
	//工作组备注字段列表
	public static final String GROUP_RESERVE_1 = "depart_reserve_1";//盟建创建组标识
	public static final String GROUP_RESERVE_2 = "depart_reserve_2";//组创建时间
	public static final String GROUP_RESERVE_3 = "depart_reserve_3";
	/**
	 * Text column whose value "0" marks a group made by the system and "1" one made by the user.
	 */
	public static final String GROUP_IS_SYSTEM_CREATE = "group_is_system_create";//组是否是系统创建 0系统创建 1用户自己创建
	public static final String GROUP_CREATE_TIME = "group_create_time";//组创建时间
	/**
	 * Only "0" (has update) and "1" (no update) are described for this text column.
	 */
	public static final String GROUP_XINGE_TAG = "group_xin_ge_tag";//信个组标记：0 有更新  1 无更新

	//创建电子名片本表
	public static final String CREATE_BOOK_TABLE = "create  table "+BOOK_TABLE_NAME+" ( "+ID+" "+ " integer primary key autoincrement, book_id "+" varchar(10) , book_name "+" varchar(15), bookcount"+" varchar(10) , imgurl "+" varchar(50) ,  "
	+" ordernum"+" integer , ismodify"+" varchar(10) , "+BOOK_CREATE_LOCATION+" text , "+BOOK_IS_PUBLIC+" text , "+BOOK_CREATE_TIME+" text , "+BOOK_SERVICE_LEVEL+" text , "+BOOK_MESSAGE_TIP_STATUS+" text , "+BOOK_IS_SYSTEM+" text , "+BOOK_RESERVE_1+" text , "
	+BOOK_RESERVE_2+" text , "+BOOK_RESERVE_3+" text ); ";

	//创建工作组表
	public static final String CREATE_GROUP_TABLE = "create  table "+GROUP_TABLE_NAME+" ( "+ID+" "+ " integer primary key autoincrement, group_id"+" varchar(10), group_name"+" varchar(15) , book_id"+" varchar(10), ordernum"+" integer , "
	+GROUP_IS_SYSTEM_CREATE+" text , "+GROUP_CREATE_TIME+" text , "+GROUP_XINGE_TAG+" text , "+GROUP_RESERVE_1+" text , "+GROUP_RESERVE_2+" text , "+GROUP_RESERVE_3+" text ); ";

	//创建成员表
	public static final String CREATE_MEMBER_TABLE = "create  table "+MEMBER_TABLE_NAME+"  (  "+ID+" "+ " integer primary key autoincrement, member_id "+" varchar(10), member_relation_id"+" varchar(10), member_name"+" varchar(15), member_img "+" varchar(20),  "
			+"member_phone"+" varchar(20), "+MEMBER_POST+" varchar(15), "+MEMBER_CONTACT_OTHER+" text, "+MEMBER_EMAIL+" varchar(20) ,member_abbr"+" varchar(20), member_pinyin"+" varchar(100) , member_isactiating"+" varchar(10), book_id"+" varchar(10), group_id"+" varchar(10), ordernum"+" integer  , "
			+MEMBER_ISMANAGER+" text, "+MEMBER_CREATE_TIME+" text , "+MEMBER_IS_PUBLIC+" text , "+MEMBER_RESERVE_1+" text , "+MEMBER_RESERVE_2+" text , "+MEMBER_RESERVE_3+" text ); ";
	//创建消息表
	public static final String CREATE_NOTICE_TABLE = "create  table "+NOTICE_TABLE_NAME+" ( "+ID+" "+ " integer primary key autoincrement, notice_id"+" varchar(10), notice_member_id"+" varchar(15) , book_id"+" varchar(10), group_id"+" varchar(10), book_name"+" varchar(10), "
	+NOTICE_ADDTIME+" text , "+NOTICE_CONTENT+" text , "+NOTICE_MEMBER_NAME+" text , "+NOTICE_UNREAD+" text , "+NOTICE_IMG_1+" text , "+NOTICE_IMG_2+" text , "+NOTICE_IMG_3+" text , "
	+NOTICE_IMG_1_S+" text , "+NOTICE_IMG_2_S+" text , "+NOTICE_IMG_3_S+" text , "+NOTICE_RESERVE_1+" text , "+NOTICE_RESERVE_2+" text , "+NOTICE_RESERVE_3+" text ); ";
	//创建群表
	public static final String CREATE_CHATT_TO_BOOK_TABLE = "create  table "+CHATT_TO_BOOK_TABLE_NAME+" ( "+ID+" "+ " integer primary key autoincrement, "+
	CHATT_TO_BOOK_BOOK_ID+" varchar(10), "+CHATT_TO_BOOK_MEMBER_OR_GROUP_ID+" varchar(15) ); ";
	//创建名片表
	public static final String CREATE_NAMECARD_TABLE = "create table "+NAMECARD_TABLE_NAME+" ( "+ID+" "+"integer primary key autoincrement, "+NAMECARD_ID+" text, "+NAMECARD_NAME+" text, "
	+NAMECARD_MOBILE+" text, "+NAMECARD_TEL+" text, "+NAMECARD_EMAIL+" text, "+NAMECARD_COMP+" text, "+NAMECARD_DEPT+" text, "+NAMECARD_TITLE+" text, "
	+NAMECARD_ADDR+" text, "+NAMECARD_IMGURL+" text, "+NAMECARD_POSITION+" text, "+NAMECARD_ADDTIME+" text, "+NAMECARD_FAX+" text, "+NAMECARD_WEB+" text, "
	+NAMECARD_IM+" text, "+NAMECARD_POST+" text, "+NAMECARD_TEMPLATE_ID+" text, "+NAMECARD_TEMPLATE_IMGURL+" text, "+NAMECARD_IS_SELF+" text, "
	+NAMECARD_EXCHANGE_RELATION+" text, "+NAMECARD_BG_IMG_URL+" text)";
	//创建考勤表
	public static final String CREATE_PLAY_CARD_RECORD_TABLE = "create  table "+PLAY_CARD_RECORD_TABLE_NAME+"  (  "+ID+" "+ " integer primary key autoincrement, "+PLAY_CARD_RECORD_ID+"  text, "
	+PLAY_CARD_RECORD_DATE+" text , "+PLAY_CARD_RECORD_TIME+" text , "+PLAY_CARD_RECORD_ADDRESS+" text , "+PLAY_CARD_RECORD_LONGTITUDE+" text , "
	+PLAY_CARD_RECORD_LATITUDE+" text , "+PLAY_CARD_RECORD_WIFI+" text , "+PLAY_CARD_RECORD_ATTEND_STATUS+" text ); ";
	
	//创建通讯录构建时的邀请时间记录列配置表
	public static final String CREATE_INVITE_MEMBER_TIME_RECORD_TABLE = "create  table "+INVITE_MEMBER_TIME_RECORD_TABLE_NAME+"  (  "+ID+" "+ " integer primary key autoincrement, "+INVITE_TIME_RECORD_MEMBER_ID+"  text, "
	+INVITE_TIME_RECORD_TIME+" text ); ";
	//创建名片发送记录
	public static final String CREATE_NAMECARD_SEND_RECORD_TABLE = "create table "+NAMECARD_SEND_RECORD_TABLE_NAME+" ( "+ID+" "+"integer primary key autoincrement, "+NAMECARD_ID+" text, "+NAMECARD_NAME+" text, "
	+NAMECARD_MOBILE+" text, "+NAMECARD_TEL+" text, "+NAMECARD_EMAIL+" text, "+NAMECARD_COMP+" text, "+NAMECARD_DEPT+" text, "+NAMECARD_TITLE+" text, "
	+NAMECARD_ADDR+" text, "+NAMECARD_IMGURL+" text, "+NAMECARD_POSITION+" text, "+NAMECARD_ADDTIME+" text, "+NAMECARD_FAX+" text, "+NAMECARD_WEB+" text, "
	+NAMECARD_IM+" text, "+NAMECARD_POST+" text, "+NAMECARD_TEMPLATE_ID+" text, "+NAMECARD_TEMPLATE_IMGURL+" text, "+NAMECARD_IS_SELF+" text, "
	+NAMECARD_EXCHANGE_RELATION+" text, "+NAMECARD_BG_IMG_URL+" text, "+NAMECARD_SEND_RECORD_PHONE+" text, "+NAMECARD_SEND_RECORD_REMARK+" text)";
	
	//创建工资表
	public static final String CREATE_WAGES_RECORD_TABLE = "create  table "+WAGES_RECORD_TABLE_NAME+"  (  "+ID+" "+ " integer primary key autoincrement, "+WAGES_RECORD_ID+"  text, "
	+WAGES_RECORD_DATE+" text , "+WAGES_RECORD_SEND_DATE+" text , "+WAGES_RECORD_ACTUAL_VALUE+" text , "+WAGES_RECORD_JSON_IN_OUT+" text , "
	+WAGES_RECORD_IS_CHECKED+" text , "+WAGES_RECORD_SEAL_IMG_URL+" text , "+BOOK_ID+" text ); ";
	
	//创建公积金的账号信息表
	public static final String CREATE_GONGJIJIN_ACCOUNT_TABLE = "create  table "+GONGJIJIN_ACCOUNT_TABLE_NAME+"  (  "+ID+" "+ " integer primary key autoincrement, "+GONGJIJIN_ACCOUNT_JSON+" "+" text, "
	+GONGJIJIN_ACCOUNT_IDCARD+" text ); ";
	
	//创建公积金的记录表
	public static final String CREATE_GONGJIJIN_RECORD_TABLE = "create  table "+GONGJIJIN_RECORD_TABLE_NAME+"  (  "+ID+" "+ " integer primary key autoincrement, "+GONGJIJIN_RECORD_JSON+" "+" text, "+GONGJIJIN_RECORD_SEND_DATE+"  text, "
	+GONGJIJIN_ACCOUNT_IDCARD+" text ); ";
	
	//创建提醒表
	public static final String CREATE_REMIND_TABLE = "create  table "+REMIND_TABLE_NAME+" ( "+ID+" "+ " integer primary key autoincrement, remind_id"+" varchar(10), remind_member_id"+" varchar(15) , book_id"+" varchar(10), group_id"+" varchar(10), book_name"+" varchar(10), "
	+REMIND_ADDTIME+" text , "+REMIND_CONTENT+" text , "+REMIND_MEMBER_IMG+" text , "+REMIND_MEMBER_NAME+" text , "+REMIND_UNREAD+" text , "+REMIND_IMG+" text , "+REMIND_RESERVE_1+" text , "
	+REMIND_RESERVE_2+" text , "+REMIND_RESERVE_3+" text , "+REMIND_TITLE+" text , "+REMIND_FREQUENCY+" text , "+REMIND_PEOPLE+" text , "+REMIND_BEGIN_TIME+" text , "+REMIND_IS_TIMING+" text , "
	+REMIND_IS_WARN+" text , "+REMIND_IS_DELETE+" text , "+REMIND_IS_ME+" text , "+REMIND_MC_IDS+" text ); ";
	
	/**
	 * The old program's tables (manager.*), in the same file: its managers open it through
	 * DBManager. Department's _id holds the server's group id as text.
	 */
	public static final String CREATE_OLD_COMPANY_TABLE = "create table company ( companyid text, companyname text, ismodify text, isupdate text )";
	/**
	 * Like every old table except noticeName, emp declares no primary key, so SQLite keys rows by
	 * its hidden rowid and does not stop duplicate rows.
	 */
	public static final String CREATE_OLD_EMP_TABLE = "create table emp ( personid text, empname text, department text, phone text, tel text, post text, orders text, email text, company text, isactiating text, abbr text, pinyin text )";
	/**
	 * Because _id is text and not "integer primary key", it is an ordinary column here: no
	 * autoincrement and no uniqueness check.
	 */
	public static final String CREATE_OLD_DEPARTMENT_TABLE = "create table Department ( _id text, department text, ordernum text, companyid text )";
	/**
	 * Holds pairs of a number and its content, both stored as text.
	 */
	public static final String CREATE_OLD_HELP_TABLE = "create table helpname ( helpnum text, helpcontent text )";
	/**
	 * Every column, counts included, is text, so totals must be parsed after reading.
	 */
	public static final String CREATE_OLD_IMEMP_TABLE = "create table imemp ( personid text, imname text, newtatol text, newmsg text, newmsgtime text )";
	/**
	 * infodate is text, so ordering by it follows string order, not date order.
	 */
	public static final String CREATE_OLD_IMINFO_TABLE = "create table iminfo ( infoname text, targetId text, msg text, infodate text, sendtype text )";
	/**
	 * The only old table with an autoincrement key, which SQLite keeps increasing even after rows
	 * are deleted.
	 */
	public static final String CREATE_OLD_NOTICE_TABLE = "create table noticeName ( _id integer primary key autoincrement, content text, ptime text, pname text, groupid text )";

	//清除名片表格
	private static final String CLEAN_NAMECARD_TABLE = "delete from "+NAMECARD_TABLE_NAME;
	//清除名片发送记录表格
	private static final String CLEAN_NAMECARD_SEND_RECORD_TABLE = "delete from "+NAMECARD_SEND_RECORD_TABLE_NAME;
	
	/**
	 * Builds the file name the same way as the constructor, so it removes the file of whatever id
	 * Preferences holds at call time. The boolean result of Context.deleteDatabase is ignored, and
	 * the cached mInstance stays in place until resetHelper is called.
	 */
	public void deleteDataBase(Context context){
		context.deleteDatabase(String.valueOf(new Preferences(context).getId())+"_"+DATABASE_NAME);
	}
	/**
	 * Shared helper handed out by getInstance; its file name is fixed when it is built.
	 */
	private static DataBaseHelper mInstance;
	/**
	 * Synchronized on the class, so concurrent first calls still build only one helper. Later
	 * calls return that helper whatever context they pass, so its user id stays the one read at
	 * creation.
	 */
	public static synchronized DataBaseHelper getInstance(Context context){
		if(mInstance==null){
			mInstance = new DataBaseHelper(context);
		}
		return mInstance;
	}
	
	/**
	 * Only clears the static reference without calling close on the old helper. The next
	 * getInstance then builds a new helper and reads the id again, which is how a changed user id
	 * reaches a different file.
	 */
	public void resetHelper(){
		if(mInstance!=null){
			mInstance = null;
		}
	}
	/**
	 * Creating the helper does not open the file; the name is fixed here from the current
	 * Preferences id.
	 */
	public DataBaseHelper(Context context) {
		// A null CursorFactory makes SQLite use its default cursors.
		super(context, (String.valueOf(new Preferences(context).getId())+"_"+DATABASE_NAME), null, DATABASE_VERSION);
		mContext = context ;
	}

	/**
	 * Callers that still give a file name, a cursor factory or a version of their own all open
	 * this user's one file at DATABASE_VERSION, so that none of them misses a table or sends the
	 * file through a downgrade.
	 */
	public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
		this(context);
	}

	public DataBaseHelper(Context context, CursorFactory factory, int version) {
		this(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of these tables declares a foreign key, so the order of the CREATE statements does
		// not matter.
		db.execSQL(CREATE_BOOK_TABLE);
		db.execSQL(CREATE_GROUP_TABLE);
		db.execSQL(CREATE_MEMBER_TABLE);
		db.execSQL(CREATE_NOTICE_TABLE);
		db.execSQL(CREATE_CHATT_TO_BOOK_TABLE);
		db.execSQL(CREATE_NAMECARD_TABLE);
		db.execSQL(CREATE_PLAY_CARD_RECORD_TABLE);
		db.execSQL(CREATE_INVITE_MEMBER_TIME_RECORD_TABLE);
		db.execSQL(CREATE_NAMECARD_SEND_RECORD_TABLE);
		db.execSQL(CREATE_WAGES_RECORD_TABLE);
		db.execSQL(CREATE_GONGJIJIN_ACCOUNT_TABLE);
		db.execSQL(CREATE_GONGJIJIN_RECORD_TABLE);
		db.execSQL(CREATE_REMIND_TABLE);
		// The older-layout tables are created in the same file, so both sets live side by side
		// under one version number.
		db.execSQL(CREATE_OLD_COMPANY_TABLE);
		db.execSQL(CREATE_OLD_EMP_TABLE);
		db.execSQL(CREATE_OLD_DEPARTMENT_TABLE);
		db.execSQL(CREATE_OLD_HELP_TABLE);
		db.execSQL(CREATE_OLD_IMEMP_TABLE);
		db.execSQL(CREATE_OLD_IMINFO_TABLE);
		db.execSQL(CREATE_OLD_NOTICE_TABLE);
	}

	/**
	 * SQLiteOpenHelper calls this when DATABASE_VERSION is raised above a file's stored version.
	 * As written it changes nothing in the file, and the new version is still recorded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

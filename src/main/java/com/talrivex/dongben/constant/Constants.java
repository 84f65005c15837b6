/*
 * Holds the app's shared settings: service addresses, storage paths, keys, and the numeric and
 * string identifiers that other classes compare against. When the class initializes, the service
 * host is read from the dongben.host system property, and several endpoint addresses are then
 * built from it by string concatenation, in declaration order. Each derived address therefore
 * reflects the host at that moment only. Fields that are final with literal values are
 * compile-time constants, which the compiler copies into every class that reads them. The many
 * non-final static fields are read live, and any code can reassign them at run time.
 */
package com.talrivex.dongben.constant;

/**
 * Every member is static, so callers use the fields through the class name and no instance state
 * is involved.
 */
public class Constants {

	/**
	 * The non-final URL and path fields can be reassigned at run time. Anything derived from them
	 * above keeps the value it had when the class loaded. The system property dongben.host, read
	 * when the class loads, replaces the given host.
	 */
	public static String HOST_URL = System.getProperty("dongben.host", "http://sv.appvendor.example");

	/**
	 * This address is not built from HOST_URL, so setting dongben.host leaves it unchanged. It
	 * keeps its literal host unless something reassigns the field.
	 */
	public static String ZHIFU_NOTIFY_URL = "http://uc.appvendor.example/api/payment/alipay/notify_url_mobile.aspx";
	/**
	 * 新地址
	 */
	public static String NEW_URL = HOST_URL + "/dongbenservice.asmx/";

	/**
	 * This equals HOST_URL itself, with no path added, unlike NEW_URL, which appends the service
	 * path. For example, with dongben.host set to H, this field is H while NEW_URL is H followed
	 * by /dongbenservice.asmx/.
	 */
	public static String NEW_IMG_URL = HOST_URL;
	/**
	 * 商城首页物品链接
	 */
	public static  String MALL_MAIN_PAGE_URL = System.getProperty("dongben.mall.url", "http://mall.appvendor.example/mobile/");

	public static String CHANNEL_PACKAGE_NAME = "test";

	/**
	 * This flag is non-final, so it can be switched at run time. Code that checks it sees whatever
	 * value was last assigned, starting from true.
	 */
	public static boolean isUseUmengFlag = true;
	
	public static String FIRST_VERSION = "40";

	public static String XUN_FEI_SPEECH_ID = "YOUR_XUNFEI_APP_ID";

	public static String WEI_CHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * The tracking event codes are short strings grouped by letter: f1 to f10, s1 to s3, t1 and
	 * t2, and r1 to r4. No two fields share a code, so a new one should take an unused code in its
	 * group.
	 */
	public static String U_MENG_HOME_PAGE_MALL = "f1";

	public static String U_MENG_HOME_PAGE_WORKATTEND = "f2";

	public static String U_MENG_HOME_PAGE_NAMECARD = "f3";

	public static String U_MENG_HOME_PAGE_YUEWEI = "f4";

	public static String U_MENG_HOME_PAGE_MESSAGE = "f5";

	public static String U_MENG_HOME_PAGE_CHUANGKESHUO = "f6";

	public static String U_MENG_HOME_PAGE_WALLET = "f7";

	public static String U_MENG_WALLET_WAGES = "f8";

	public static String U_MENG_WALLET_GONGJIJIN = "f9";

	public static String U_MENG_WALLET_RED = "f10";

	public static String U_MENG_TAB_CONTACT_ID = "s1";

	public static String U_MENG_TAB_PLAY_CARD_ID = "t1";

	public static String U_MENG_PLAY_CARD_OPERATION_ID = "t2";

	public static String U_MENG_BOOK_LIST_ID = "s2";

	public static String U_MENG_CREATE_BOOK_ID = "s3";

	public static String U_MENG_SHARE_TO_WECHAT_ID = "r1";

	public static String U_MENG_SHARE_TO_WECHATMOMENTS_ID = "r2";

	public static String U_MENG_SHARE_TO_SINAWEIBO_ID = "r3";

	public static String U_MENG_SHARE_TO_QZONE_ID = "r4";

	/**
	 * This is an int among the string action names. Its value 2016 sits in the 2000 range used by
	 * the request codes and by some message IDs below, and no other field in this class reuses it.
	 */
	public static final int INTENT_FILTER_STRING_AFTER_SPECIAL_DATA_FOR_CALENDAR = 2016;

	/**
	 * Action strings are compared by their text, not by field name. Every value in this class's
	 * action groups is a distinct string, so any equality check tells them apart. A new action
	 * needs text that differs from all of them.
	 */
	public static final String INTENT_FILTER_STRING_EXIT_ACTIVITY = "intent_filter_string_exit_activity";

	public static final String INTENT_FILTER_STRING_AFTER_GET_LOCATION = "intent_filter_string_after_get_location";

	public static final String INTENT_FILTER_STRING_AFTER_SEND_CARD = "intent_filter_string_after_send_card";
	
	public static final String INTENT_FILTER_STRING_AFTER_GET_CARD_COUPON_DATA = "intent_filter_string_after_get_card_coupon_data";

	public static final String INTENT_FILTER_STRING_AFTER_RECEIVE_CARD_COUPON = "intent_filter_string_after_receive_card_coupon";

	public static final String INTENT_FILTER_STRING_AFTER_LOCAL_DATA_SUCCESS = "intent_filter_string_after_local_data_success";

	public static final String INTENT_FILTER_STRING_AFTER_BACK_UP_CONTACT_BOOK = "intent_filter_string_after_back_up_contact_book";

	public static final String INTENT_FILTER_STRING_AFTER_EDIT_CONTACT_REMARK = "intent_filter_string_after_edit_contact_remark";

	public static final String INTENT_FILTER_STRING_AFTER_CREATE_BOOK_BY_TAKE_PHOTO = "intent_filter_string_after_create_book_by_take_photo";

	public static final String INTENT_FILTER_STRING_CHOICE_BOOK = "intent_filter_string_choice_book";

	public static final String INTENT_FILTER_STRING_CHOICE_GROUP = "intent_filter_string_choice_group";

	public static final String INTENT_FILTER_STRING_SELECT_MEMBER = "intent_filter_string_select_member";

	public static final String INTENT_FILTER_STRING_UPDATE_MANAGER = "intent_filter_string_update_manager";

	public static final String INTENT_FILTER_STRING_AFTER_ADD_WORK_ATTEND_FOR_BOOK = "intent_filter_string_after_add_work_attend_for_book";

	public static final String INTENT_FILTER_STRING_INFORM_TO_REFRESH_AFTER_GET_CHA_YI_DATA_BY_LOOP = "intent_filter_string_inform_to_refresh_after_get_cha_yi_data_by_loop";
	
	public static final String INTENT_FILTER_STRING_AFTER_GET_CHA_YI_DATA = "intent_filter_string_after_get_cha_yi_data";

	public static final String INTENT_FILTER_STRING_AFTER_ADD_CARD_TEMPLATE = "intent_filter_string_after_add_card_template";

	public static final String INTENT_FILTER_STRING_EDIT_BOOK = "intent_filter_string_edit_book";

	public static final String INTENT_FILTER_STRING_UPDATE_GROUP = "intent_filter_string_update_group";

	public static final String INTENT_FILTER_STRING_MANAGE_CONTACT = "intent_filter_string_manage_contact";

	public static final String INTENT_FILTER_STRING_MANAGE_NAME_CARD = "intent_filter_string_manage_name_card";

	/**
	 * The value carries a manage_ part that the field name lacks. It still differs from the value
	 * of INTENT_FILTER_STRING_MANAGE_NAME_CARD, so the two remain separate actions.
	 */
	public static final String INTENT_FILTER_STRING_DELETE_NAME_CARD = "intent_filter_string_manage_delete_name_card";

	public static final String INTENT_FILTER_STRING_AFTER_SWITCH_TO_PLAY_CARD_TODAY_TAB = "intent_filter_string_after_switch_to_play_card_today_tab";

	public static final String INTENT_FILTER_STRING_AFTER_SWITCH_ON_APP = "intent_filter_string_after_switch_on_app";

	public static final String INTENT_FILTER_STRING_AFTER_SELECT_BOOK = "intent_filter_string_after_select_book";

	public static final String INTENT_FILTER_STRING_DELETE_CONTACT = "intent_filter_string_delete_contact";

	public static final String INTENT_FILTER_STRING_DELETE_OR_EXIT_BOOK = "intent_filter_string_delete_or_exit_book";
	
	public static final String INTENT_FILTER_STRING_AFTER_DELETE_UPLOAD_IMAGE = "intent_filter_string_after_delete_upload_image";
	
	public static final String INTENT_FILTER_STRING_AFTER_NETWORK_CHANGE = "intent_filter_string_after_network_change";

	public static final String INTENT_FILTER_STRING_READ_NOTIFICATION = "intent_filter_string_read_notification";

	public static final String INTENT_FILTER_STRING_UPDATE_APK_PROGRESS = "intent_filter_string_update_apk_progress";

	public static final String INTENT_FILTER_STRING_READ_REMIND_NOTIFICATION = "intent_filter_string_read_remind_notification";

	public static final String INTENT_FILTER_STRING_RECEIVE_NOTICE = "intent_filter_string_receive_notice";

	public static final String INTENT_FILTER_STRING_RECEIVE_WAGES_PUSH = "intent_filter_string_receive_wages_push";

	public static final String INTENT_FILTER_STRING_RECEIVE_REMIND = "intent_filter_string_receive_remind";

	public static final String INTENT_FILTER_STRING_NEW_SMS_RECEIVED = "intent_filter_string_new_sms_received";


	// 请求获得本地图片
	public static final int REQUEST_CODE_GET_LOCAL_IMAGE = 2001;
	// 请求相机拍照
	public static final int REQUEST_CODE_IMAGE_CAPTURE = 2000;
	// 返回裁切后的图片
	public static final int REQUEST_CODE_RESULT_IMAGE = 2002;

	/**
	 * Request codes run from 2000 to 2011, then 2013 to 2015, then 2020. The gaps 2012, 2016,
	 * 2017, 2018, 2019 and 2021 are taken by other int fields in this class. Before adding a code,
	 * check the whole class for a clash, not just this group.
	 */
	public static final int REQUEST_CODE_PLAY_CARD_TIME_ADD = 2003;

	public static final int REQUEST_CODE_PLAY_CARD_TIME_MODIFY = 2004;

	public static final int REQUEST_CODE_WORK_OVER_TIME_SETTING = 2005;

	public static final int REQUEST_CODE_REPEAT_DAY_SETTING = 2006;

	public static final int REQUEST_CODE_WIFI_LOCATION_SHOW = 2007;

	public static final int REQUEST_CODE_SEND_RED_TIME_SETTING = 2008;

	public static final int REQUEST_CODE_SEND_RED_START_TIME_SETTING = 2009;

	public static final int REQUEST_CODE_SEND_RED_END_TIME_SETTING = 2010;

	public static final int REQUEST_CODE_SEND_RED_ADDRESS_SETTING = 2011;

	public static final int REQUEST_CODE_WIFI_CHOOSE_SETTING = 2013;

	public static final int REQUEST_CODE_WORK_ATTEND_FIND_TIME_SETTING = 2014;

	public static final int REQUEST_CODE_YEAR_FILTER_SETTING = 2015;

	public static final int REQUEST_CODE_SET_CALENDAR_ATTEND = 2020;
	
	/**
	 * Message IDs mostly run from 999 to 1073 but are not in declaration order; for example, 1073
	 * appears between 1035 and 1036. Five of them sit in the 2000 range. Each value is distinct,
	 * so a switch over them has no overlapping cases.
	 */
	public static final int MESSAGE_ID_REFRESH_UI = 999;

	public static final int MESSAGE_ID_LOAD_FIRST_INSTALL_PAGES = 1000;

	public static final int MESSAGE_ID_GET_LOCAL_CONTACT_INFO = 1001;

	public static final int MESSAGE_ID_CHANGE_MANAGER_GET_NETWORK_DATA = 1002;

	public static final int MESSAGE_ID_CHANGE_MANAGER_UPDATE_LOCATION_DATA = 1003;

	public static final int MESSAGE_ID_UPLOAD_TOUSU_REASON = 1004;

	public static final int MESSAGE_ID_CLEAN_NOTIC_MESSAGE = 1005;

	public static final int MESSAGE_ID_EXIT_BOOK_OR_DELETE_BOOK = 1006;

	public static final int MESSAGE_ID_GET_PERSONAL_INFO = 1007;

	public static final int MESSAGE_ID_FEED_BACK = 1008;

	public static final int MESSAGE_ID_CREATE_BOOK = 1009;

	public static final int MESSAGE_ID_GET_CONTACT_INFO = 1010;

	public static final int MESSAGE_ID_ADD_OR_EDIT_IMPORT_CONTACT = 1011;

	public static final int MESSAGE_ID_LOAD_GROUPS = 1012;

	public static final int MESSAGE_ID_ADD_GROUP = 1013;

	public static final int MESSAGE_ID_GET_CHAYI_DATA = 1014;

	public static final int MESSAGE_ID_DELETE_MEMBER_ITEM = 1015;

	public static final int MESSAGE_ID_DELETE_GROUP_ITEM = 1016;

	public static final int MESSAGE_ID_UPDATE_GROUP_ITEM = 1017;

	/**
	 * This ID and the next one use 2018 and 2019 instead of continuing the 1000 sequence. Neither
	 * value is used by any request code or other field here.
	 */
	public static final int MESSAGE_ID_GET_LOACAL_DB_CONTACT_INFO = 2018;

	public static final int MESSAGE_ID_GET_LOACAL_DB_CONTACT_INFO_NO_SHIFT_ID = 2019;

	/**
	 * Here the 1000 sequence resumes at 1018, the value after the last ID used before the two
	 * 2000-range entries above.
	 */
	public static final int MESSAGE_ID_AFTER_DRAG_DROP = 1018;

	public static final int MESSAGE_ID_DENG_LU = 1019;

	public static final int MESSAGE_ID_LOGIN_SEND_CODE = 1020;

	public static final int MESSAGE_ID_LOGIN_GET_CODE_TIME = 1021;

	public static final int MESSAGE_ID_GET_NOTICE_LIST_IN_BOOK = 1022;

	public static final int MESSAGE_ID_GET_GROUP_FROM_BOOK = 1023;

	public static final int MESSAGE_ID_GET_SOUND_SMS = 1024;

	public static final int MESSAGE_ID_UPDATE_PERSONAL_IMG = 1025;

	public static final int MESSAGE_ID_INTSERT_CHAT = 1026;

	public static final int MESSAGE_ID_INIT_MIBAO_ACTIVITY = 1027;

	public static final int MESSAGE_ID_SUBMIT_ORDER = 1028;

	public static final int MESSAGE_ID_SUBMIT_PAY = 1029;

	public static final int MESSAGE_ID_GET_NOTICE_DETAIL = 1030;

	public static final int MESSAGE_ID_FOR_TIMING = 1031;

	public static final int MESSAGE_ID_PUBLISH_NOTICE = 1032;

	public static final int MESSAGE_ID_GET_IMG = 1033;

	public static final int MESSAGE_ID_READ_MESSAGE_DETAIL = 1034;

	public static final int MESSAGE_ID_AUTO_ROLLING = 1035;

	/**
	 * This value is declared out of order: 1073 is the highest in the 1000 range, even though it
	 * sits among the 1030s.
	 */
	public static final int MESSAGE_ID_INIT_AD_IMAGES = 1073;

	public static final int MESSAGE_ID_GET_ROLLING_IMG = 1036;

	public static final int MESSAGE_ID_PUBLISH_SHAO_INFO = 1037;

	public static final int MESSAGE_ID_SYNCHRONIZE_LOCAL_CONTACT = 1038;

	public static final int MESSAGE_ID_GET_GAME_LIST_INFO = 1039;

	public static final int MESSAGE_ID_GET_PRINT_BOOK_INFO = 1040;

	public static final int MESSAGE_ID_CANCEL_PRINT_BOOK_ORDER = 1041;

	public static final int MESSAGE_ID_DELETE_PRINT_BOOK_ORDER = 1042;

	public static final int MESSAGE_ID_PLAY_CARD = 1043;

	public static final int MESSAGE_ID_GET_PLAY_CARD_STATE = 1044;
	
	public static final int MESSAGE_ID_GET_PLAY_CARD_RECORD = 1045;
	
	public static final int MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY = 2017;
	
	public static final int MESSAGE_ID_GET_PLAY_CARD_RECORD_TODAY_NEW = 2021;
	
	/**
	 * The value 2012 fills the gap between request codes 2011 and 2013, keeping all numbers in the
	 * 2000 range unique.
	 */
	public static final int MESSAGE_ID_WITH_DRAWAL = 2012;
	
	public static final int MESSAGE_ID_SEND_CARD = 1046;
	
	public static final int MESSAGE_ID_SET_TO_MINE = 1047;

	public static final int MESSAGE_ID_COLLECT_CARD_TEMPLATE = 1048;
	
	public static final int MESSAGE_ID_SAVE_WORK_ATTEND_INFO = 1049;
	
	public static final int MESSAGE_ID_EDIT_CONTACT_REMARK_INFO = 1050;
	
	public static final int MESSAGE_ID_EDIT_INVITE_CONTACT_TIME_INFO = 1051;
	
	public static final int MESSAGE_ID_PAUSE_RED = 1052;

	public static final int MESSAGE_ID_RE_SEND_RED = 1053;

	public static final int MESSAGE_ID_DELETE_RED = 1054;
	
	public static final int MESSAGE_ID_CANCEL_RED = 1055;

	public static final int MESSAGE_ID_GET_PLAY_CARD_WEEK_RECORD = 1056;

	public static final int MESSAGE_ID_UPDATE_CARD_SEND_RECORD_REMARK = 1057;

	public static final int MESSAGE_ID_DELETE_CARD_SEND_RECORD = 1058;
	
	public static final int MESSAGE_ID_CHECK_WAGES_INFO = 1059;
	
	public static final int MESSAGE_ID_SET_PASSWORD  = 1060;
	
	public static final int MESSAGE_ID_GET_COUPON_UNRECEIVE = 1061;
	
	public static final int MESSAGE_ID_GET_MSG_LIST_FROM_NETWORK = 1062;
	
	public static final int MESSAGE_ID_DEL_MSG_BY_ID = 1063;
	
	public static final int MESSAGE_ID_GET_MSG_BY_ID = 1064;
	
	public static final int MESSAGE_ID_GET_MSG_LOCAL_BY_ID = 1065;
	
	public static final int MESSAGE_ID_GET_REMIND_LIST_FROM_NETWORK = 1066;
	
	public static final int MESSAGE_ID_GET_REMIND_LIST_IN_BOOK = 1067;
	
	public static final int MESSAGE_ID_DEL_REMIND_BY_ID = 1068;
	
	public static final int MESSAGE_ID_BEGIN_REMIND_BY_ID = 1069;
	
	public static final int MESSAGE_ID_CANCEL_REMIND_BY_ID = 1070;

	public static final int MESSAGE_ID_SEND_MSG_TO_UNREAD = 1071;
	
	public static final int MESSAGE_ID_SEND_REMIND_TO_UNREAD = 1072;
	

	/**
	 * This value starts with a capital T. String.equals is case-sensitive, so comparing the text
	 * "true" against it gives false, while equalsIgnoreCase would match both.
	 */
	public static final String TRUE = "True";
	
	/**
	 * These three states are strings "1", "2" and "3", not ints. Comparisons must use these exact
	 * texts; for example, an Integer 1 passed to equals would not equal PLAY_CARD_IN.
	 */
	public static final String PLAY_CARD_IN = "1";
	
	public static final String PLAY_CARD_OUT = "2";
	
	public static final String PLAY_CARD_ATTENT_OUT = "3";

	/**
	 * This field is final but built from the non-final HOST_URL, so it is not a compile-time
	 * constant. It is computed once when the class initializes and does not follow later changes
	 * to HOST_URL.
	 */
	public static final String SERVICEP = HOST_URL + "/aspx/rules.html";

	public static final String HELP_CENTER_HOME_URL = HOST_URL + "/phone/4.0/list.html";

	/**
	 * This value depends on NEW_URL already being set, which holds because static initializers run
	 * in textual order and NEW_URL is declared earlier. A simple-name reference to a field
	 * declared below would not compile. Each endpoint is NEW_URL plus a method name; for example,
	 * host H gives H/dongbenservice.asmx/vcard_save_v_3_2_1.
	 */
	public static final String VCARD_SAVE = NEW_URL + "vcard_save_v_3_2_1";

	public static final String VCARD_DELETE = NEW_URL + "vcard_delete_V430";

	public static final String VCARD_GET_BY_USER_ID = NEW_URL + "vcard_get_by_user_id";

	/**
	 * JSON array text of the characters that are taken out of names for speech grammars.
	 */
	public static final String specialCharUrl = NEW_URL + "special_char_get";

	/**
	 * 电脑批量导入 help page.
	 */
	public static final String HELP_EXCEL_URL = HOST_URL + "/phone/4.0/excel.html";

	/**
	 * These directory paths are non-final and all begin with /dongben. Reassigning one at run time
	 * affects only code that reads it afterwards; values already copied elsewhere keep the old
	 * path.
	 */
	public static String TOUZHELE_APK_FILE_PATH = "/dongben/touzhele";

	public static String MINGPIANJIA_IMAGE_FILE_PATH = "/dongben/mingpianjia";

	public static String PUBLISH_NOTICE_IMAGE_FILE_PATH = "/dongben/publishnotice";

	public static String NAME_CARD_IMAGE_FILE_PATH = "/dongben/namecard";

	public static String DONG_BEN_ERROR_LOG_FILE_PATH = "/dongben/log";

	public static String DONGBEN_IMAGE_FILE_PATH = "/dongben/image";

	public static String LOGIN_NOT_NORMAL = "用户信息已失效";

	public static String APP_START_PAGE_FILE_NAME = "start.png";

	public static String APP_MAIN_PAGE_FILE_NAME = "mainpage.png";

	public static String NETWORK_IS_NOT_ENOUGH = "网络出错啦";

	public static final String KE_FU_PHONE = "400-0000-000";

	public static String SMS_CHECK_INDEX = "动本团队";

	/**
	 * Extras are matched by key text, so the side that puts a value and the side that reads it
	 * must use the same field. Each key here is a distinct string.
	 */
	public static final String INTENT_BUNDLE_KEY_COMMON_WEB_VIEW_TITLE = "intent_bundle_key_common_web_view_title";

	public static final String INTENT_BUNDLE_KEY_COMMON_WEB_VIEW_URL = "intent_bundle_key_common_web_view_url";

	public static final String INTENT_BUNDLE_KEY_COMMON_WEB_VIEW_TOUZHELE_SONGSHENME_SHOUCANG_INDEX = "intent_bundle_key_common_web_view_touzehle_songshenme_shoucang_index";

	public static final String INTENT_BUNDLE_KEY_SMS_CHECK_NUM = "intent_bundle_key_sms_check_num";

	public static final String INTENT_BUNDLE_KEY_SELECT_GROUP = "intent_bundle_key_select_group";

	public static final String INTENT_BUNDLE_KEY_SINGLE_MEMBER_ITEM = "intent_bundle_key_single_member_item";

	public static final String INTENT_BUNDLE_KEY_SELECTED_GROUP = "intent_bundle_key_selected_group";

	public static final String INTENT_BUNDLE_KEY_SELECT_PHONE_TYPE = "intent_bundle_key_select_phone_type";

	public static final String INTENT_BUNDLE_KEY_START_MODE = "intent_bundle_key_start_mode";

	public static final String INTENT_BUNDLE_KEY_ADD_MEMBER_ON_BOOK = "intent_bundle_key_add_member_on_book";

	public static final String INTENT_BUNDLE_KEY_IMPORT_CONTACT = "intent_bundle_key_import_contact";

	public static final String MANAGER = "管理员";

	public static final String NOT_SET_MANAGER_NAME = "未命名";

	public static final String MESSAGE_EXTRA = "message_extra";

	/**
	 * The status key is the text "code", and the remote-login status is the string "-1". A status
	 * read as text must be compared with "-1", not with the int -1.
	 */
	public static final String MSG_STATUS_CODE_KEY = "code";

	public static final String MSG_STATUS_CODE_REMOTE_LOGIN = "-1";
			

	public static final int GET_CHECK_SMS_TIME = 60;

	/**
	 * These three selector values are distinct: 0, 1 and 2. Code that branches on them depends on
	 * them staying different.
	 */
	public static final int ADD_CONTACT_SELECT_GROUP = 0;

	public static final int ADD_CONTACT_SELECT_PHONE_TYPE = 1;

	public static final int ADD_CONTACT_SELECT_ADDRESS_TYPE = 2;

	public static final int CYCLE_TIME = 1;

	public static final int loadDataSize = 10;

	public static final String TEXT_HELP_CENTER = "帮助中心";

	/**
	 * Marking the array final fixes only the reference, not the contents. Any caller can overwrite
	 * an element, such as CONTACT_PHONE_TYPES[0], and every reader then sees the change. This
	 * array has nine entries, indexes 0 to 8, with 其他 last.
	 */
	public static final String[] CONTACT_PHONE_TYPES = { "住宅", "工作", "iPhone", "手机", "主要", "住宅传真",
			"工作传真", "传呼", "其他" };

	/**
	 * This array, the website array, the member array and the address array each have four
	 * entries, and the date array has three. 其他 is the last entry in the phone, email, website and
	 * date arrays but not in the member or address arrays. So taking the last index does not give
	 * the same label in every array.
	 */
	public static final String[] CONTACT_EMAIL_TYPES = { "住宅", "工作", "iCloud", "其他" };

	public static final String[] CONTACT_WEBSITE_TYPES = { "住宅", "工作", "首页", "其他" };

	public static final String[] CONTACT_DATE_TYPES = { "纪念日", "生日", "其他" };

	public static final String[] CONTACT_MEMBER_TYPES = { "手机", "固话", "传真", "电邮" };

	public static final String[] CONTACT_ADDRESS_TYPES = { "地址", "邮编", "网址", "通讯" };
	
	/**
	 * These action strings are declared after the other groups. Each is still distinct from every
	 * value declared earlier.
	 */
	public static final String INTENT_FILTER_STRING_RED_HAVE_CHANGE = "intent_filter_string_red_have_change";

	public static final String INTENT_FILTER_STRING_AFTER_PLAY_CARD = "intent_filter_string_after_play_card";
	
	public static final String INTENT_FILTER_STRING_SUCCESS_RECAHRGE_RED = "intent_filter_string_success_recharge_red";

	public static final String INTENT_FILTER_STRING_CLOSE_GONGJIJIN_LOGIN = "intent_filter_string_close_gongjijin_login";

	public static final String INTENT_FILTER_STRING_AFTER_GONGJIJIN_LOGIN_SUCCESS = "intent_filter_string_after_gongjijin_login_success";
	
	public static final String INTENT_FILTER_STRING_AFTER_WITHDRAWAL = "intent_filter_string_after_withdrawal";

	public static final String INTENT_FILTER_STRING_AFTER_WITHDRAWAL_ON_PERSONAL_WALLET = "intent_filter_string_after_withdrawal_on_personal_wallet";

	public static final String INTENT_FILTER_STRING_AFTER_GET_CHA_YI_DATA_ON_WAGES = "intent_filter_string_after_get_cha_yi_data_on_wages";

	public static final String INTENT_FILTER_STRING_AFTER_CHANGE_PERSONAL_HEADIMG = "intent_filter_string_after_change_personal_headimg";
	
	public static final String INTENT_FILTER_STRING_AFTER_CHANGE_PERSONAL_PHONE = "intent_filter_string_after_change_personal_phone";
	
	/**
	 * These two action values differ only by response versus request, so a match on one never
	 * matches the other.
	 */
	public static final String INTENT_FILTER_STRING_AFTER_RESPONSE_MONTH_PLAY_LOG = "intent_filter_string_after_response_month_play_log";
	
	public static final String INTENT_FILTER_STRING_AFTER_REUQEST_MONTH_PLAY_LOG = "intent_filter_string_after_request_month_play_log";
	
	public static final String INTENT_FILTER_STRING_AFTER_REFRESH_IN_MESSAGE_LIST_ACTIVITY = "intent_filter_string_after_refresh_in_message_list_activity";
	
	/**
	 * This is the last action string in the class. Any action added after it should be checked for
	 * uniqueness against every value above.
	 */
	public static final String INTENT_FILTER_STRING_AFTER_REFRESH_IN_REMIND_LIST_ACTIVITY = "intent_filter_string_after_refresh_in_remind_list_activity";

}

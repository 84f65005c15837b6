/*
 * A share sheet that reads its link, title, text, image and mode flags from the launching Intent
 * and offers four targets: WeChat Moments, WeChat, QQ and SMS. Work runs through numbered
 * requests. 999 builds the grid items, 1000 fetches a work-attendance report link before sharing,
 * and MESSAGE_ID_SEND_CARD sends a name card to a typed phone number. Each request goes through
 * runLoadThread, and refresh handles the same numbers with a Msg. Web shares go through ShareSDK,
 * whose outcome callbacks post to a Handler that shows a toast. For red-packet, attendance and
 * main-page shares, the logo is first written to external storage so the share can attach it by
 * path.
 */
package com.talrivex.dongben.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.ShareGridViewAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.NameCardManager;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks, grid taps and ShareSDK share results, so each of these flows returns
 * into this one instance.
 */
public class ShareToFriendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,PlatformActionListener {

	/**
	 * Each value is both the tag stored on a grid item and the platform name later passed to
	 * ShareSDK.getPlatform in Share.
	 */
	private final String ITEM_TYPE_WECHATMOMENTS = "WechatMoments";
	private final String ITEM_TYPE_WECHAT = "Wechat";
	private final String ITEM_TYPE_QQ = "QQ";
	private final String ITEM_TYPE_SMS = "SMS";
	
	/**
	 * Intent extra keys that the launching screen fills in; initData reads each one once.
	 */
	public static final String SHARE_URL = "share_url";
	public static final String SHARE_TITLE = "share_title";
	public static final String SHARE_CONTENT = "share_content";
	public static final String SHARE_IMG_URL = "share_img_url";
	public static final String SHARE_IS_SEND_NAME_CARD = "share_is_send_name_card";
	public static final String SHARE_NAME_CARD_ID = "share_name_card_id";
	
	public static final String SHARE_IS_RED = "share_is_red";//分享红包相关
	public static final String SHARE_IS_WORK_ATTEND = "share_is_work_attend";//分享考勤相关
	public static final String SHARE_WORK_ATTEND_BOOK_ID= "share_work_attend_book_id";//分享考勤相关
	public static final String SHARE_WORK_ATTEND_START_DATE= "share_work_attend_start_date";//分享考勤相关
	public static final String SHARE_WORK_ATTEND_END_DATE= "share_work_attend_end_date";//分享考勤相关
	
	public static final String SHARE_IS_MAIN_PAGE = "share_is_main_page";//分享主页相关
	public static final String SHARE_IS_YUEWEI = "share_is_yuewei";//分享悦为项目
	
	/**
	 * These start as empty strings, but initData replaces them with getStringExtra, which yields
	 * null for an absent extra. Later checks therefore use TextUtils.isEmpty or StringUtil, which
	 * cover both cases.
	 */
	private String mShareUrl = "";
	private String mShareTitle = "";
	private String mShareContent = "";
	private String mShareImgUrl = "";
	private boolean mIsSendNameCard = false;
	private String mNameCardId = "";
	
	
	private boolean mIsRed = false;//是否分享红包
	
	private boolean mIsWorkAttend = false;//是否分享考勤
	private String mWorkAttendBookId = "";//分享考勤，下载报表id
	private String mWorkAttendStartDate = "";//分享考勤，下载报表开始日期
	private String mWorkAttendEndDate = "";//分享考勤，下载报表结束日期
	
	private boolean mIsMainPage = false;//分享主页相关
	
	private boolean mIsYuewei = false;//分享悦为相关
	
	private GridView gv_share_list = null;
	private ShareGridViewAdapter adapter = null;
	
	
	private LinearLayout ll_edit_phone_container = null;
	private EditText et_send_phone = null;
	
	private LinearLayout ll_grid_container = null;
	
	//保存分享图标的地址
	private String shareImgPath = Environment.getExternalStorageDirectory() + "/dongben/";
	/**
	 * The folder and file name are joined in both saveShareIconBitmap and getShareParams, so the
	 * file written by one is the path the other attaches.
	 */
	private String shareImgName = "img_share_icon.png";
	
	@Override
	protected void initView() {
		// Initialised before anything else, because Share later looks platforms up through
		// ShareSDK.
		ShareSDK.initSDK(this);
		
		setContentView(R.layout.activity_share_to_friend);
		
		gv_share_list = (GridView) findViewById(R.id.gv_share_list);
		gv_share_list.setOnItemClickListener(this);
		
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		
		View rl_share_container = findViewById(R.id.rl_share_container);
		rl_share_container.setOnClickListener(this);
		
		ll_edit_phone_container = (LinearLayout) findViewById(R.id.ll_edit_phone_container);
		et_send_phone = (EditText) findViewById(R.id.et_send_phone);
		ImageView iv_send_to_sms = (ImageView) findViewById(R.id.iv_send_to_sms);
		iv_send_to_sms.setOnClickListener(this);
		
		ll_grid_container = (LinearLayout) findViewById(R.id.ll_grid_container); 
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mShareUrl = intent.getStringExtra(SHARE_URL);
			mShareTitle = intent.getStringExtra(SHARE_TITLE);
			mShareContent = intent.getStringExtra(SHARE_CONTENT);
			mShareImgUrl = intent.getStringExtra(SHARE_IMG_URL);
			mIsSendNameCard = intent.getBooleanExtra(SHARE_IS_SEND_NAME_CARD, false);
			mNameCardId = intent.getStringExtra(SHARE_NAME_CARD_ID);
			
			mIsRed = intent.getBooleanExtra(SHARE_IS_RED, false);
			mIsWorkAttend = intent.getBooleanExtra(SHARE_IS_WORK_ATTEND, false);
			mWorkAttendBookId = intent.getStringExtra(SHARE_WORK_ATTEND_BOOK_ID);
			mWorkAttendStartDate = intent.getStringExtra(SHARE_WORK_ATTEND_START_DATE);
			mWorkAttendEndDate = intent.getStringExtra(SHARE_WORK_ATTEND_END_DATE);
			
			mIsMainPage = intent.getBooleanExtra(SHARE_IS_MAIN_PAGE, false);
			
			mIsYuewei = intent.getBooleanExtra(SHARE_IS_YUEWEI, false);
		}
		// Starts request 999 even when no Intent was read; that request only needs the mode flags,
		// which keep their false defaults.
		runLoadThread(999, null);//加载分享项
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
		case R.id.rl_share_container:
			back();
			break;
		case R.id.iv_send_to_sms:
			String phone = et_send_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "接收者不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The number must start with 1 and be exactly 11 characters, so a 10-character string
			// fails. The isEmpty check above guarantees substring(0, 1) has a character to read.
			if (phone.substring(0, 1).equals("1")&&phone.length() == 11) {
			}else{
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Only a non-empty card id triggers the send. The loading dialog is started here and
			// ended in refresh for MESSAGE_ID_SEND_CARD.
			if (!TextUtils.isEmpty(mNameCardId)) {
				String cardId = mNameCardId;
				String receierName = phone;
				Object[] objects = { cardId, receierName };
				mDialog.setShowMessage("正在发送...");
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_SEND_CARD, objects);//发送名片
			}
			
		}
	}
	@Override
	protected Object loadData(int method, Object params) {
		Msg msg = new Msg();
		switch (method) {
		case 999://加载分享项
			// The logo file is written only for the same three flags that make getShareParams
			// attach it, so the file exists before any share can need it.
			if (mIsRed || mIsWorkAttend || mIsMainPage ) {
				saveShareIconBitmap();
			}
			// The insertion order here is the order the four targets appear in the grid.
			List<News> shareList = new ArrayList<News>();
			News news = new News();
			news.setNewsAuthor(ITEM_TYPE_WECHATMOMENTS);
			news.setCommodityId(R.drawable.img_share_wemoment);
			news.setNewsTitle("朋友圈");
			shareList.add(news);
			
			News news1 = new News();
			news1.setNewsAuthor(ITEM_TYPE_WECHAT);
			news1.setCommodityId(R.drawable.img_share_weixin);
			news1.setNewsTitle("微信");
			shareList.add(news1);
			
			News news2 = new News();
			news2.setNewsAuthor(ITEM_TYPE_QQ);
			news2.setCommodityId(R.drawable.img_share_qq);
			news2.setNewsTitle("QQ");
			shareList.add(news2);
			
			News news3 = new News();
			news3.setNewsAuthor(ITEM_TYPE_SMS);
			news3.setCommodityId(R.drawable.img_share_sms);
			news3.setNewsTitle("短信");
			shareList.add(news3);
			
			msg.setSuccess(true);
			msg.setData(shareList);
			break;
		case 1000://获取考勤报表链接后分享
			// Fetches the report link for the current book and date range. The platform tag passed
			// in as params is stored with setResult, so refresh knows where to send the link.
			msg = WorkAttendManager.check_get_report_download_url(new Preferences(this).getToken(), mWorkAttendBookId, mWorkAttendStartDate, mWorkAttendEndDate);
			String indexStr = "";
			if (params != null) {
				indexStr = (String) params;;
			}
			msg.setResult(indexStr);
			break;
		case Constants.MESSAGE_ID_SEND_CARD://发送名片
			Object[] objects = (Object[]) params;
			String cardIdString = (String) objects[0];
			String receiverNameString = (String) objects[1];
			msg = NameCardManager.sendCard(new Preferences(this).getToken(), cardIdString, receiverNameString);
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int method, Object params) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.onlyEndLoadAnimation();
		}
		Msg msg = (Msg) params;
		switch (method) {
		case 999:
			// The first result creates and attaches the adapter; a repeated 999 result only swaps
			// the list into the existing adapter.
			List<News> shareList = (List<News>) msg.getData();
			if (adapter == null) {
				adapter = new ShareGridViewAdapter(this, shareList);
				gv_share_list.setAdapter(adapter);
			}else{
				adapter.setData(shareList);
				adapter.notifyDataSetChanged();
			}
			break;
		case 1000:
			mDialog.onlyEndLoadAnimation();
			if (msg != null && msg.isSuccess()) {
				// Both the returned link and the platform tag must be present, otherwise sharing
				// stops with a failure toast.
				if (msg.getData() == null || TextUtils.isEmpty(msg.getResult())) {
					Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
					return;
				}
				String url = "http://" + (String) msg.getData();// 分享链接
				if (msg.getResult().equals(ITEM_TYPE_SMS)) {// 短信
					Uri smsToUri_tel = Uri.parse("smsto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri_tel);
					String smsInfo = "来自动本App：【"+mShareTitle+"】\n"+url;
					intent.putExtra("sms_body", smsInfo);
					startActivity(intent);
				}else {
					// The link replaces the share text, so getShareParams sends the report URL as
					// the text for WeChat and QQ.
					mShareContent = url;
					Share(msg.getResult(), url);
				}
			}
			break;
		case Constants.MESSAGE_ID_SEND_CARD:
			// The dialog shows the server's message. On success, the phone field is cleared and
			// back closes the phone panel that is open during this flow.
			mDialog.endLoad(msg.getMsg(), "");
			if (msg.isSuccess()) {
				et_send_phone.setText("");
				back();
			}
			break;
		}
	}
	@Override
	public void back() {
		// While the phone-entry panel is open, back hides the keyboard and restores the grid
		// instead of leaving. A second back then reaches super.back.
		if (ll_edit_phone_container.getVisibility() == View.VISIBLE) {
			hideKeyboard();
			ll_edit_phone_container.setVisibility(View.GONE);
			ll_grid_container.setVisibility(View.VISIBLE);
		}else{
			super.back();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatch is by the tag stored in loadData, not by position. For WeChat, Moments and QQ,
		// attendance mode fetches a fresh link through request 1000; otherwise a share happens
		// only when a URL was supplied.
		News info = adapter.getItem(position);
		if (info.getNewsAuthor().equals(ITEM_TYPE_WECHATMOMENTS)) {//朋友圈分享
			if (mIsWorkAttend) {
				mDialog.startLoad();
				runLoadThread(1000, ITEM_TYPE_WECHATMOMENTS);
			}else if (!TextUtils.isEmpty(mShareUrl)) {
				Share(ITEM_TYPE_WECHATMOMENTS, mShareUrl);
			}
		}else if (info.getNewsAuthor().equals(ITEM_TYPE_WECHAT)) {//微信分享
			if (mIsWorkAttend) {
				mDialog.startLoad();
				runLoadThread(1000, ITEM_TYPE_WECHAT);
			}else if (!TextUtils.isEmpty(mShareUrl)) {
				Share(ITEM_TYPE_WECHAT, mShareUrl);
			}
		}else if (info.getNewsAuthor().equals(ITEM_TYPE_QQ)) {//qq分享
			// QQ is checked here before any request starts. WeChat's client check happens later
			// inside Share.
			if (!Utils.isValid(this)) {
				Toast.makeText(this, "用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上", Toast.LENGTH_SHORT).show();
			}else{
				if (mIsWorkAttend) {
					mDialog.startLoad();
					runLoadThread(1000, ITEM_TYPE_QQ);
				}else if (!TextUtils.isEmpty(mShareUrl)) {
					Share(ITEM_TYPE_QQ, mShareUrl);	
				}
			}
		}else if (info.getNewsAuthor().equals(ITEM_TYPE_SMS)) {//短信分享
			// The branches are checked in order: name card, attendance, Yuewei, then a generic
			// text. A name card opens the phone panel instead of the SMS app.
			if (mIsSendNameCard) {//发送名片
				ll_grid_container.setVisibility(View.GONE);//隐藏分享图标
				ll_edit_phone_container.setVisibility(View.VISIBLE);
				et_send_phone.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Toggling the soft input here brings up the keyboard for the focused phone field.
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}else if (mIsWorkAttend) {
				mDialog.startLoad();
				runLoadThread(1000, ITEM_TYPE_SMS);
			}else if(mIsYuewei){
				Uri smsToUri_tel = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri_tel);
				// The Yuewei text includes both the title and the content, separated by a
				// full-width comma, before the link.
				String smsInfo = "来自动本App：【"+mShareTitle+"，"+mShareContent +"】\n"+mShareUrl;
				intent.putExtra("sms_body", smsInfo);
				startActivity(intent);
			}else{
				Uri smsToUri_tel = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri_tel);
				// The generic text uses the title, or falls back to the content when the title is
				// empty, followed by the link on a new line.
				String smsInfo = "来自动本App：【"+(TextUtils.isEmpty(mShareTitle)?mShareContent:mShareTitle)+"】\n"+mShareUrl;
				intent.putExtra("sms_body", smsInfo);
				startActivity(intent);
			}
		}
	}
	
	private void Share(String wich, String url) {
		Platform plat = ShareSDK.getPlatform(wich);
		// Only WeChat targets are checked for an installed client here; QQ was already checked in
		// onItemClick.
		if ((wich.equals(ITEM_TYPE_WECHAT) || wich.equals(ITEM_TYPE_WECHATMOMENTS)) && !plat.isClientValid()) {
			Toast.makeText(this, "请安装微信后再分享", Toast.LENGTH_SHORT).show();
			return;
		}
		Platform.ShareParams sp = getShareParams(wich, url);
		// Registering this activity as listener routes the share result to onComplete, onError or
		// onCancel.
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	
	private Platform.ShareParams getShareParams(String wich,String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		try {
			// WeChat and QQ get a separate title and text. Moments gets everything in the title,
			// so title "A" with content "B" becomes "A\nB", and an empty part is dropped along
			// with the newline.
			if (wich.equals(ITEM_TYPE_WECHAT)|| wich.equals(ITEM_TYPE_QQ)) {
				sp.setTitle(mShareTitle);
				sp.setText(mShareContent);
				
			} else if (wich.equals(ITEM_TYPE_WECHATMOMENTS)) {
				String temp = "";
				if (TextUtils.isEmpty(mShareTitle)) {
					temp = mShareContent;
				}else if (TextUtils.isEmpty(mShareContent)){
					temp = mShareTitle;
				}else{
					temp = mShareTitle+"\n"+mShareContent;	
				}
				sp.setTitle(temp);
			}
			// Every target shares the same link as a web page, with the link also used as the
			// title URL and site URL.
			sp.setTitleUrl(url);
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			if (!StringUtil.isStringEmpty(mShareImgUrl)) {
				sp.setImageUrl(getRealImgPath(mShareImgUrl));
			}
			sp.setSite(getString(R.string.app_name));
			sp.setSiteUrl(url);
			// For these modes, the saved logo file is attached by path when an SD card is present,
			// and the logo bitmap is always attached as image data.
			if (mIsRed || mIsWorkAttend || mIsMainPage) {
				if (SDCardUtil.hasSDcard()) {
					sp.setImagePath(shareImgPath+shareImgName);
				}
				Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_login_logo);
				sp.setImageData(bm);
			}

		} catch (Exception e) {
		}
		return sp;
	}
	
	private String getRealImgPath(String imgurl){
		String realPath = "";
		String[] arrayUrl = imgurl.split("\\|");
		if(arrayUrl != null){
			if (arrayUrl.length ==1) {
				if(arrayUrl[0].startsWith("http://") || arrayUrl[0].startsWith("https://"))
					realPath = arrayUrl[0];
				else
					realPath = Constants.NEW_IMG_URL + arrayUrl[0];
			}else if (arrayUrl.length >1) {
				if(arrayUrl[1].startsWith("http://") || arrayUrl[1].startsWith("https://"))
					realPath = arrayUrl[1];
				else
					realPath = Constants.NEW_IMG_URL + arrayUrl[1];
			}
		}
		return realPath;
	}
	
	/**
	 * Created with the field initialisers, so it uses the looper of the thread that builds the
	 * activity. The toasts are shown there rather than on the thread that calls the share
	 * listener. arg1 selects the toast: 1 for success, 2 for error, 3 for cancel.
	 */
	private Handler thisHandler = new Handler(new Handler.Callback() {//进行一些操作的回调
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1: 
				Toast.makeText(ShareToFriendActivity.this, "分享成功", Toast.LENGTH_SHORT).show(); 
				break;
			case 2: 
				Toast.makeText(ShareToFriendActivity.this, "分享出现错误", Toast.LENGTH_SHORT).show(); 
				break;
			case 3:
				Toast.makeText(ShareToFriendActivity.this, "取消分享", Toast.LENGTH_SHORT).show(); 
				break;
			default:
				break;
			};
			return false;
		}
	});
	

	@Override
	public void onCancel(Platform platform, int arg1) {
		// arg2 and obj are filled in, but the handler reads only arg1.
		Message message = new Message(); 
		message.arg1 = 3; 
		message.arg2 = arg1; 
		message.obj = platform; 
		thisHandler.sendMessage(message);
	}
	@Override
	public void onComplete(Platform platform, int arg1,HashMap<String, Object> arg2) {
		Message message = new Message(); 
		message.arg1 = 1; 
		message.arg2 = arg1; 
		message.obj = platform; 
		thisHandler.sendMessage(message);
	}
	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		Message message = new Message(); 
		message.arg1 = 2; 
		message.arg2 = arg1; 
		message.obj = platform;
		thisHandler.sendMessage(message);
	}
	
	/**
	 * 保存分享图标图片
	 */
	public void saveShareIconBitmap() {
		// Decodes the login logo and writes it over any existing file at shareImgPath +
		// shareImgName, creating the folder first. PNG is lossless, so the quality value of 90 has
		// no effect. Failures are only printed, so a missing file silently means no local image.
		try {
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_login_logo);
			if (bm != null) {
				if (SDCardUtil.hasSDcard()) {
					File path = new File(shareImgPath);
					if (!path.exists()) {
						path.mkdirs();
					}
					File f = new File(shareImgPath, shareImgName);
					if (f.exists()) {
						f.delete();
					}
					FileOutputStream out = new FileOutputStream(f);
					try {
						bm.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
					} finally {
						out.close();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

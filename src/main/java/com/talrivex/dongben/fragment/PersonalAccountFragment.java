/*
 * Shows the logged-in member's account page: login phone, avatar, balance, and links to red
 * packets, coupons, account safety, sharing, about, the support line and logout. Work is keyed by
 * numeric ids passed to runLoadThread, with 999 for the local avatar, 1000 for the balance and the
 * avatar-upload constant. loadData builds a Msg for an id, and refresh applies that Msg to the
 * views for the same id. A broadcast receiver, registered in initView and removed in onDestroy,
 * restarts these loads when other screens report changes. An avatar goes from onActivityResult
 * through UploadUtil's crop into an upload, then a local database update, then a broadcast that
 * this same receiver answers by reloading the image.
 */
package com.talrivex.dongben.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.cardcoupon.CardCouponActivity;
import com.talrivex.dongben.activity.main.LoginActivity;
import com.talrivex.dongben.activity.more.AboutUs;
import com.talrivex.dongben.activity.more.AccountSafeActivity;
import com.talrivex.dongben.activity.more.ChangePhoneActivity;
import com.talrivex.dongben.activity.red.RedPacketListActivity;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.app.MainApplication;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.manager.PlayCardManager;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.DetailMemberInfo;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.UploadUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * initView must run before initData, because initData writes to tv_login_phone and hands
 * iv_member_logo to UploadUtil.
 */
public class PersonalAccountFragment extends BaseFram implements View.OnClickListener{

	//头像
	private ImageView iv_member_logo = null;
	//登录手机号
	private TextView tv_login_phone = null;
	
	/**
	 * Created in initData, so the receiver and every load id depend on initData having run first.
	 */
	private Preferences pre = null;
	//图片加载器
	private ImageLoader mImageLoader = null;
	
	private UploadUtil mUploadUtil = null;
	
	//账户余额
	private String can_withdrawal_money = "0.00";
	
	private TextView tv_kefu_phone = null;
	private ImageView iv_dial_to_kefu = null;
	
	/**
	 * Built once in initView; onClick resets its text before each show.
	 */
	private TextButtonDialog logoutDialog = null;
	
	/**
	 * A withdrawal or red-packet change reloads the balance (1000). A phone change only rewrites
	 * the label from preferences. An avatar change or a finished local data sync reloads the
	 * avatar from the local database (999), which is how an upload done here ends up on screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if( arg1.getAction().equals("intent_filter_string_after_withdrawal") || 
					arg1.getAction().equals("intent_filter_string_red_have_change") ){
				runLoadThread(1000, null);
			}else if( arg1.getAction().equals("intent_filter_string_after_change_personal_phone") ){
				tv_login_phone.setText("登录手机号 : " +pre.getLoginPhone() );
			}else if( arg1.getAction().equals("intent_filter_string_after_change_personal_headimg") || 
					arg1.getAction().equals("intent_filter_string_after_local_data_success") ){
				//当修改头像之后会发出通知，说明本地数据库已经更新
				runLoadThread(999, null);
			}
		}
	};
	
	@Override
	protected View initView(LayoutInflater arg0, ViewGroup arg1,
			Bundle arg2) {
		View mainView = arg0.inflate( R.layout.fragment_personal_account, arg1, false);
		
		IntentFilter intentFilter = new IntentFilter("intent_filter_string_after_withdrawal");
		intentFilter.addAction("intent_filter_string_red_have_change");
		intentFilter.addAction("intent_filter_string_after_change_personal_phone");
		intentFilter.addAction("intent_filter_string_after_change_personal_headimg");
		intentFilter.addAction("intent_filter_string_after_local_data_success");
		// Registered on the hosting activity; onDestroy unregisters it from that same activity.
		getActivity().registerReceiver(receiver, intentFilter);
		
		mainView.findViewById(R.id.nav_img_back).setVisibility(View.INVISIBLE);
				
		iv_member_logo = (ImageView)mainView.findViewById(R.id.iv_member_logo);
		iv_member_logo.setOnClickListener(this);
		tv_login_phone = (TextView)mainView.findViewById(R.id.tv_login_phone);
		//红包相关
		RelativeLayout rl_red = (RelativeLayout)mainView.findViewById(R.id.rl_red);
		rl_red.setOnClickListener(this);
		//优惠券
		RelativeLayout rl_card_coupon = (RelativeLayout)mainView.findViewById(R.id.rl_card_coupon);
		rl_card_coupon.setOnClickListener(this);
		//退出登录
		RelativeLayout rl_logout = (RelativeLayout)mainView.findViewById(R.id.rl_logout);
		rl_logout.setOnClickListener(this);
		
		//账户安全
		LinearLayout ll_account_safe = (LinearLayout)mainView.findViewById(R.id.ll_account_safe);
		ll_account_safe.setOnClickListener(this);
		//余额
		LinearLayout ll_red = (LinearLayout)mainView.findViewById(R.id.ll_red);
		ll_red.setOnClickListener(this);
		//分享
		LinearLayout ll_share = (LinearLayout)mainView.findViewById(R.id.ll_share);
		ll_share.setOnClickListener(this);
		//关于我们
		LinearLayout ll_about_us = (LinearLayout)mainView.findViewById(R.id.ll_about_us);
		ll_about_us.setOnClickListener(this);
		
		tv_kefu_phone = (TextView)mainView.findViewById(R.id.tv_kefu_phone);
		// The same number is dialled by the iv_dial_to_kefu branch in onClick, so both must change
		// together.
		tv_kefu_phone.setText("400-0000-000");
		
		iv_dial_to_kefu = (ImageView)mainView.findViewById(R.id.iv_dial_to_kefu);
		iv_dial_to_kefu.setOnClickListener(this);
		
		TextView tv_change_login_phone = (TextView)mainView.findViewById(R.id.tv_change_login_phone);
		tv_change_login_phone.setOnClickListener(this);
		
		
		// Cancel only dismisses. Confirm closes the database, tells other activities to exit,
		// starts the server logout, clears the session preferences and opens LoginActivity.
		logoutDialog = new TextButtonDialog(getMyContext(), R.style.progress_dialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btn_confirm_cancel:
					logoutDialog.dismiss();
					break;
				case R.id.btn_confirm_ok:
					logoutDialog.dismiss();
					Preferences pre = new Preferences(MainApplication.instance);
					// Both tokens are read before setToken("") below, because the background
					// logout call still needs their old values.
					final String token = pre.getToken();
					final String pushToken = pre.getXGToken();
					//关闭数据库连接
					SqliteTools.getInstance(getMyContext().getApplicationContext()).closeDatabase();
					Intent intent = new Intent("intent_filter_string_exit_activity");
					getMyContext().sendBroadcast(intent);
					
					// The server logout is not awaited, so the local session is cleared and
					// LoginActivity opens whether or not the call succeeds.
					new Thread(){
						@Override
						public void run() {
							UserManager.logout(token, pushToken);
						}
					}.start();
					// Clears the token and the book fields; the login phone is not cleared here.
					pre.setToken("");
					pre.setBookName("");
					pre.setBookState("");
					pre.setIsmodify("");
					pre.setBookImageUrl("");
					pre.setBookIsSystem(false);
					Intent intent2 = new Intent(getMyContext(), LoginActivity.class);
					startActivity(intent2);
					break;
				}
			}
		});
		
		return mainView;
	}

	@Override
	protected void initData() {
		pre = new Preferences(getMyContext());
		mImageLoader = new ImageLoader(getMyContext());
		mUploadUtil = new UploadUtil(getActivity(), iv_member_logo);
		tv_login_phone.setText("登录手机号 : " + pre.getLoginPhone());
		// Queues two loads: the avatar from the local database, then the balance from the server.
		runLoadThread(999, null);
		runLoadThread(1000, null);
	}

	@Override
	protected Object loadData(int arg0, Object arg1) {
		Msg msg = new Msg();
		Context mContext = getMyContext();
		switch(arg0){
		case 999://加载本地头像  如果本地没有数据 说明还没有上传过图片
			List<DetailMemberInfo> list = MemberManager.getInstance(mContext).getMemberInfo(pre.getLoginPhone());
			// If no member row matches the login phone, the result stays unset, and refresh 999
			// leaves the current image in place.
			if( list != null && list.size()>0 ){
				DetailMemberInfo mem = list.get(0);
				msg.setResult(mem.getImgurl());
			}
			break;
		case 1000://获取到金额
			// Replaces the empty Msg with the server reply; refresh 1000 reads its data as an
			// Object[] whose first element is the balance string.
			msg = PlayCardManager.user_amount(pre.getToken());
			break;
		case Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG:
			// Sends the Base64 of the photo that UploadUtil cropped, so this id is only run after
			// getImageToView succeeds in onActivityResult.
			msg = UserManager.contactUploadImg(pre.getToken(), mUploadUtil.getPhotoBase64());
			if( msg.isSuccess() && msg.getData()!=null ){
				String imgUrl = (String)msg.getData();
				if( !StringUtil.isStringEmpty(imgUrl) ){
					//保存在本地
					List<DetailMemberInfo> listMem = MemberManager.getInstance(mContext).getMemberInfo(pre.getLoginPhone());
					if( listMem != null && listMem.size()>0 ){
						DetailMemberInfo mem = listMem.get(0);
						//更新本地头像地址
						MemberManager.getInstance(mContext).updateMemberHeadImg(Constants.NEW_IMG_URL+imgUrl, mem.getId());
						//再次发送通知
						Intent intent = new Intent("intent_filter_string_after_change_personal_headimg");
						intent.putExtra("img_url", Constants.NEW_IMG_URL+imgUrl);
						intent.putExtra("user_id", mem.getId());
						getMyContext().sendBroadcast(intent);
					}
				}
			}
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int arg0, Object arg1) {
		Msg msg = (Msg)arg1;
		switch(arg0){
		case 999:
			if( !TextUtils.isEmpty(msg.getResult()) ){
				//加载图片
				mImageLoader.DisplayImage(StringUtil.formatThumbImgUrl(msg.getResult()), iv_member_logo, R.drawable.img_head_default);
			}
			break;
		case 1000:
			if( msg!=null && msg.isSuccess()){
				// Takes the first element of the data array. An empty or null string falls back to
				// "0.00", so the wallet broadcast and the red-packet screen always get a value.
				can_withdrawal_money = (String)((Object[])msg.getData())[0];
				if( TextUtils.isEmpty(can_withdrawal_money) ){
					can_withdrawal_money = "0.00";
				}
				//发消息到钱包 刷新显示
				Intent intent = new Intent("intent_filter_string_after_withdrawal_on_personal_wallet");
				intent.putExtra("can_withdrawal_money", can_withdrawal_money);
				getMyContext().sendBroadcast(intent);
			}
			break;
		case Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG:
			// Ends the loading dialog started in onActivityResult, showing the server message and
			// whether the upload succeeded.
			mDialog.endLoad( msg.getMsg(), msg.isSuccess() );
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		
		Context mContext = getMyContext();
		Intent intent;
		switch(arg0.getId()){
		case R.id.iv_member_logo:
			//弹出对话框 上传图片
			mUploadUtil.showDialog();
			break;
		case R.id.rl_red://红包
		// Both rows open the same list with the last loaded balance, which stays "0.00" until a
		// 1000 load succeeds.
		case R.id.ll_red: // 余额
			if( Constants.isUseUmengFlag ){
				MobclickAgent.onEvent(mContext, Constants.U_MENG_WALLET_RED);
			}
			//传递过去金额
			intent= new Intent(mContext,RedPacketListActivity.class);
			intent.putExtra("balance", can_withdrawal_money);
			startActivity(intent);
			break;
		case R.id.rl_card_coupon://优惠券
			intent = new Intent(mContext, CardCouponActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_change_login_phone://修改登录手机号
			intent = new Intent(mContext, ChangePhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_account_safe: //账户安全
			intent = new Intent(mContext, AccountSafeActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_share: //分享
			intent = new Intent(mContext, ShareToFriendActivity.class);
			intent.putExtra("share_url", "http://www.shareapp.example");
			intent.putExtra("share_title", "为创客而省");
			intent.putExtra("share_content", "动本，为您提供手机端集约式办公和办公用品采购服务。");
			intent.putExtra("share_img_url", "");
			intent.putExtra("share_is_main_page", true);
			startActivity(intent);
			break;
		case R.id.ll_about_us: //关于我们
			intent = new Intent(mContext, AboutUs.class);
			startActivity(intent);
			break;
		case R.id.iv_dial_to_kefu:
			// ACTION_CALL places the call directly and needs the call permission. If a
			// SecurityException is thrown, ACTION_DIAL with the same tel: URI opens the dialer
			// without calling.
			intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400-0000-000"));
			try {
				startActivity(intent);
			} catch (SecurityException e) {
				startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
			}
			break;
		case R.id.rl_logout: //退出登录
			logoutDialog.setDialogContent("是否退出登录", 15);
			logoutDialog.show();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initView.
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 结果码不等于取消时候
	    if (resultCode != Activity.RESULT_CANCELED) {
	      switch (requestCode) {
	        case Constants.REQUEST_CODE_IMAGE_CAPTURE:
	          // 拍照后裁剪SD卡中的图片
	          if (SDCardUtil.hasSDcard()) {
	            // The camera result is read from faceImage.jpg at the root of external storage,
	            // and cropping starts only if an SD card is present.
	            File tempFile = new File(
	                    Environment.getExternalStorageDirectory(), "faceImage.jpg");
	            Uri uri = Uri.fromFile(tempFile);
	            mUploadUtil.startPhotoZoom(uri);
	          }
	          break;
	        case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
	          // Gallery pick: the URI of the chosen image goes straight to the same crop step as
	          // the camera path.
	          Uri uri2 = data.getData();
	          mUploadUtil.startPhotoZoom(uri2);
	          break;
	        case Constants.REQUEST_CODE_RESULT_IMAGE:
	          if (data != null) {
	            // getImageToView returns true only when the crop result held an image. Only then
	            // does the loading dialog start and the upload id run; its refresh closes the
	            // dialog.
	            boolean flag = mUploadUtil.getImageToView(data);
	            if( flag == true ){
	            	//说明是图片
	            	mDialog.startLoad();
	            	runLoadThread(Constants.MESSAGE_ID_UPDATE_PERSONAL_IMG,null);
	            }else{
	            	Toast.makeText(getMyContext(), "无效的图片", Toast.LENGTH_SHORT).show();
	            }
	          }
	          break;
	      }
	    }
	}
}

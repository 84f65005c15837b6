/*
 * Shows three share buttons after a red-packet claim, slides them in with a bounce the first time
 * the window gains focus, and slides them out before the activity closes. initData writes a logo
 * PNG to external storage, reads the red-packet count from the intent and starts load 999.
 * loadData picks a member id, and refresh builds mShareUrl from it; share clicks do nothing while
 * that URL is empty. ShareSDK callbacks post a Message whose arg1 is 1, 2 or 3 to thisHandler,
 * which shows the matching toast.
 */
package com.talrivex.dongben.activity.playcard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.talrivex.dongben.R;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/** 
 * 类说明：领取红包后的分享
 */
@SuppressLint("ResourceAsColor")
public class SharePlayCardRedActivity extends BaseActivity implements OnClickListener, PlatformActionListener {
	/**
	 * Filled in initData; heightPixels stays 0 until then and sets how far the buttons travel in
	 * and out.
	 */
	private DisplayMetrics mDisMetric = new DisplayMetrics();
	/*******************分享布局*********************/
	//分享到微信
	private ImageView iv_share_to_weixin = null;
	//分享到QQ
	private ImageView iv_share_to_qq = null;
	//分享到朋友圈
	private ImageView iv_share_to_wemoment = null;
	/** 是否第一次初始化*/
	private boolean isFirstInit = true;
	/** 正在播放动画*/
	private boolean isAnimating = false;

	/*************************************分享************************/
	//QQ
	private String QQ = "QQ";
	//Wechat
	private String Wechat = "Wechat";
	//WechatMoments
	private String WechatMoments = "WechatMoments";
	//分享的链接
	private String mShareUrl = "";
	//红包数
	private int mRedCount = 0;
	// 分享图标路径
	private String shareImgPath = Environment.getExternalStorageDirectory() + "/dongben/";
	// 分享图标名称
	private String shareImgName = "img_share_icon.png";
	
	/**
	 * Created on the thread that builds the activity, so the share callbacks below reach the
	 * toasts through this handler's looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler thisHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// arg1 is the result code set by onComplete (1), onError (2) and onCancel (3); arg2
			// and obj are filled by those callbacks but never read here.
			switch (msg.arg1) 
			{
				//成功
				case 1:
					Toast.makeText(SharePlayCardRedActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					break;
				//失败
				case 2:
					Toast.makeText(SharePlayCardRedActivity.this, "分享出现错误", Toast.LENGTH_SHORT).show();
					break;
				//取消
				case 3:
					Toast.makeText(SharePlayCardRedActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		};
	};

	@Override
	protected void initView() {
		// ShareSDK is initialised here because Share later looks up each platform by name through
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_share_play_card_red);
		RelativeLayout rl_main_view = (RelativeLayout) findViewById(R.id.rl_main_view);
		rl_main_view.setOnClickListener(this);
		//微信分享
		iv_share_to_weixin = (ImageView) findViewById(R.id.iv_share_to_weixin);
		iv_share_to_weixin.setOnClickListener(this);
		//QQ分享
		iv_share_to_qq = (ImageView) findViewById(R.id.iv_share_to_qq);
		iv_share_to_qq.setOnClickListener(this);
		//朋友圈分享
		iv_share_to_wemoment = (ImageView) findViewById(R.id.iv_share_to_wemoment);
		iv_share_to_wemoment.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
		//保存分享的图标
		saveShareIconBitmap();
		// Must run before back or onWindowFocusChanged use heightPixels, or both animations would
		// travel a distance of 0.
		getWindowManager().getDefaultDisplay().getMetrics(mDisMetric);
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra gives 0, which then appears as the count in the share text.
			mRedCount = intent.getIntExtra("red_number", 0);
		}
		//加载用户信息
		runLoadThread(999, null);
	}
	
	/**
	 * isAnimating blocks a second tap from starting another exit while one is running; it is reset
	 * only when the last button finishes. With heightPixels 1920 each button drops 960 px.
	 */
	public void back() {
		if(isAnimating)
			return;
		isAnimating = true;
		int height = mDisMetric.heightPixels;
		final float toYDelta = height / 2.0F;
		// The 100, 200 and 300 ms delays stagger the buttons, and only the third passes isEnd
		// true, so the activity finishes after the last one has left.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				doDownOutAnimation(toYDelta, iv_share_to_weixin, false);
			}
			
		}, 100);
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				doDownOutAnimation(toYDelta, iv_share_to_qq, false);
			}
			
		}, 200);
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				doDownOutAnimation(toYDelta, iv_share_to_wemoment, true);
			}
			
		}, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main_view://点击背景返回
			back();
			break;
		case R.id.iv_share_to_weixin://微信分享
			// mShareUrl stays empty until refresh handles load 999, so earlier taps are ignored.
			if(!TextUtils.isEmpty(mShareUrl)){
				Share(Wechat, mShareUrl);
			}
			break;
		case R.id.iv_share_to_qq://QQ分享
			// Only the QQ branch checks Utils.isValid first, while the WeChat branches leave their
			// client check to Share.
			if(Utils.isValid(this)){
				if(!TextUtils.isEmpty(mShareUrl)){
					Share(QQ, mShareUrl);
				}
			}else{
				Toast.makeText(this, "用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_share_to_wemoment://朋友圈分享
			if(!TextUtils.isEmpty(mShareUrl)){
				Share(WechatMoments, mShareUrl);
			}
			break;
		default:
			break;
		}
	}
	
	/***
	 * 上滑动画
	 * @param fromYDelta 开始位置
	 * @param toYDelta 结束位置
	 * @param duration 动画时间
	 * @param view 执行动画的对象
	 */
	private void doUpInAnimation(final float fromYDelta, final int toYDelta, final int duration, final View view){
		// Bounces the view by calling itself from onAnimationEnd with half the overshoot, opposite
		// direction and a quarter of the duration. With from 960, to -10 and 400 ms, the calls are
		// (-5,5,100), (2,-2,25), (-1,1,6), (0,0,1), and then limit 0 makes the view visible.
		TranslateAnimation translate = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		translate.setDuration(duration);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(
					android.view.animation.Animation animation) {
				// The integer halving of limit brings the overshoot to 0 after a few steps, and
				// that ends the recursion.
				int limit = Math.abs(toYDelta);
				int temp = limit / 2;
				if(limit > 0){
					if(fromYDelta > 0 && toYDelta < 0){//向上滑动
						// When duration/4 is 0 the previous duration is kept, so no step runs with
						// a duration of 0.
						doUpInAnimation(-temp, temp, duration / 4 == 0 ? duration : duration / 4, view);
					}else if(fromYDelta < 0 && toYDelta > 0){//向下滑动
						doUpInAnimation(temp, -temp, duration / 4 == 0 ? duration : duration / 4, view);
					}else{
						// Matches a start and end with no opposite signs, such as both 0; the
						// (0,0) call that follows stops at the next end.
						doUpInAnimation(0, 0, duration / 4 == 0 ? duration : duration / 4, view);
					}
				}else{
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		view.startAnimation(translate);
	}
	
	/**
	 * 下滑动画
	 * @param toYDelta 滑动的位置
	 * @param view 执行动画的View
	 * @param isEnd 是否执行动画结束操作标志 
	 */
	private void doDownOutAnimation(final float toYDelta ,final View view, final boolean isEnd){
		// Moves the view down from where it stands by toYDelta using an accelerating curve over a
		// fixed 300 ms.
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, toYDelta);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());
		translate.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Without this the view would jump back to its laid-out place after the
				// translation ends.
				view.setVisibility(View.INVISIBLE);
				if(isEnd){
					isAnimating = false;
					hideKeyboard();
					finish();
				}
			}
		});
		view.startAnimation(translate);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times, but isFirstInit lets the entrance run only once, after the
		// window has first gained focus.
		if(hasFocus && isFirstInit){
			isFirstInit = false;
			int height = mDisMetric.heightPixels;
			final float fromYDelta = height / 2.0F;
			// A negative end point makes each button overshoot 5 dp above its resting place before
			// the bounce settles.
			final int cycelDis = -DensityUtil.dip2px(this, 5);
			// The 300, 400 and 500 ms delays bring the buttons in one after another.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doUpInAnimation(fromYDelta, cycelDis, 400, iv_share_to_weixin);
				}
			}, 300);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doUpInAnimation(fromYDelta, cycelDis, 400, iv_share_to_qq);
				}
			}, 400);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doUpInAnimation(fromYDelta, cycelDis, 400, iv_share_to_wemoment);
				}
			}, 500);
		}
	}
	

	/*****************************************分享回调******************************************/
	
	@Override
	public void onCancel(Platform plat, int action) 
	{
		Message message = new Message();
		message.arg1 = 3;
		message.arg2 = action;
		message.obj = plat;
		thisHandler.sendMessage(message);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> arg2) 
	{
		Message message = new Message();
		message.arg1 = 1;
		message.arg2 = action;
		message.obj = plat;
		thisHandler.sendMessage(message);
	}

	@Override
	public void onError(Platform plat, int action, Throwable arg2)
	{
		Message message = new Message();
		message.arg1 = 2;
		message.arg2 = action;
		message.obj = plat;
		thisHandler.sendMessage(message);
	}
	/************************分享*************************/
	private void Share(String which,String url) 
	{
		// which is one of the QQ, Wechat or WechatMoments name fields.
		Platform plat = ShareSDK.getPlatform(which);
		//微信判断
		if (((which.equals(Wechat)) || (which.equals(WechatMoments)))
				&& (!plat.isClientValid())) {
			Toast.makeText(SharePlayCardRedActivity.this, "请安装微信后再分享", Toast.LENGTH_SHORT).show();
		} else {
			ShareParams sp = getShareParams(which,url);
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
	}
	
	/** 
	  * 方法说明：根据发送内容 设置不同的参数
	  */
	private ShareParams getShareParams(String which,String url) {
		ShareParams sp = new ShareParams();
		try {
			//如果是朋友圈
			if(WechatMoments.equals(which)){
				sp.setTitle("今天我在动本打卡拿了" + mRedCount + "个红包，离土豪又近了一步");
			}
			sp.setText("今天我在动本打卡拿了" + mRedCount + "个红包，离土豪又近了一步");
			sp.setTitleUrl(url);
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setSite(getString(R.string.app_name));
			sp.setSiteUrl(url);
			// The path points at the file written by saveShareIconBitmap, so it is set only when
			// SDCardUtil reports a card.
			if(SDCardUtil.hasSDcard()){
				sp.setImagePath(shareImgPath + shareImgName);
			}
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_login_logo);
			// Image data is set as well as the path, so an image is supplied even without a card.
			sp.setImageData(bm);
		} catch (Exception e) {
		}
		return sp;
	}
	
	/**********************************请求响应**************************************/
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			//当前用户的成员ID
			Preferences pre = new Preferences(SharePlayCardRedActivity.this);
			// Looks up members by the saved login phone and book id, and the first match supplies
			// the id.
			List<Member> members = MemberManager.getInstance(SharePlayCardRedActivity.this).getMemberInfo(pre.getLoginPhone(), pre.getBookId());
			if(members != null && members.size() > 0){
				msg.setResult(members.get(0).getId());
			}else{
				// With no member found, the id kept in Preferences is used instead.
				msg.setResult(pre.getId());
			}
			msg.setSuccess(true);
			break;
		// Any other messageId returns a Msg with no result and no success flag.
		default:
			break;
		}
		return msg;
	}
	
	@Override
	protected void refresh(int messageId, Object params) {
		// params is the Msg returned by loadData for the same messageId.
		Msg msg = (Msg) params;
		switch (messageId) {
			//加载用户信息
			case 999:
				if(msg != null && msg.isSuccess() && !TextUtils.isEmpty(msg.getResult())){
					String userId = msg.getResult();
					if(!TextUtils.isEmpty(userId)){
						// For example, with user id 42 the URL is HOST_URL followed by
						// /aspx/hb.aspx?user_id=42.
						mShareUrl = Constants.HOST_URL + "/aspx/hb.aspx?user_id=" + userId;
					}
				}
				break;
		}
	}
	
	/*****************保存分享图标************************/
	public void saveShareIconBitmap(){
		try {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_login_logo);
			if(bm != null){
				if(SDCardUtil.hasSDcard()){
					// Creates the directory first, because FileOutputStream fails if the parent
					// folder does not exist.
					File path = new File(shareImgPath);
					if(!path.exists()){
						path.mkdirs();
					}
					File f = new File(shareImgPath, shareImgName);
					// Any earlier icon is removed so the logo is written fresh each time the
					// activity loads its data.
					if (f.exists()) {
						f.delete();
					}
					FileOutputStream out = new FileOutputStream(f);
					try {
						// The PNG format is lossless, so Android ignores the quality value of 90.
						bm.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
					} finally {
						// The finally block closes the stream even when compress or flush throws.
						out.close();
					}
				}
			}
		} catch (Exception e) {
			// Failures are only printed, so the activity still opens without a saved icon.
			e.printStackTrace();
		}
	}
}

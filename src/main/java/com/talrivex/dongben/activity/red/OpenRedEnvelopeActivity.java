/*
 * Shows one red envelope passed in as JSON through the intent and lets the user tap a spinning
 * button to open it, then switches between three panels: the unopened button, the won amount with
 * share buttons, or a result message. initData parses the intent and prepares the rotation, and it
 * relies on the views and mImageLoader that initView creates. onClick starts the spin and
 * runLoadThread(999); loadData calls RedPackageManager.hb_open, and refresh stops the spin and
 * picks the panel. currentState and currentStateStrInfo record the shown panel so the save and
 * restore callbacks can rebuild it, and ShareSDK callbacks reach thisHandler to show toasts.
 */
package com.talrivex.dongben.activity.red;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.talrivex.dongben.R;
import com.talrivex.dongben.adapter.PlayCardShareGridViewAdapter;
import com.talrivex.dongben.animation.RotateYAnimation;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.RedPackageManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenRedEnvelopeActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener{

	// 分享的GridView部分
	private RelativeLayout rl_share_view_container = null;
	private ImageLoader mImageLoader = null;
	private GridView mGridView = null;

	/** 红包标题 **/
	private ImageView iv_red_close = null;// 关闭开拆红包，回到主界面
	private ImageView iv_company_logo = null;// 红包发放企业logo

	private TextView tv_company_name = null;// 红包发放企业

	/** 打开红包的圆点部分 **/
	private LinearLayout ll_open_red_state_1 = null; // state 1 的父类LinearLayout
	private RelativeLayout rl_open_red = null;// 打开红包的圆点地方
	private LinearLayout ll_open_red_state_2 = null;// state 2 的父类LinearLayout
	private TextView tv_company_greetings = null; // 企业的祝福
	private TextView tv_price_money = null;// 红包金额的展示

	private LinearLayout ll_open_red_state_3 = null;// state 3 的父类LinearLayout
	private TextView tv_open_result = null;// 用于红包赠送已结束的时候显示

	private RotateYAnimation mRotateAnimation = null;// 旋转动画
	private ImageView iv_gold_bg = null;// 金色的背景
	private TextView tv_open_red_tag = null;// 文字部分
	
	private ImageView iv_zanzhu_logo = null; //用于标志赞助的 ZAN小图标
	// 红包的id
	private String mHongbaoId = "";
	/**
	 * Read with mHongbaoId from the intent JSON keys hg_id and hb_id; both go to hb_open in
	 * loadData, and while mHongbaoId is empty a tap on the open button does nothing.
	 */
	private String mGrabHbId = "";
	// 传过来的百分比
	private String percentage = "";

	// 动画执行的时间
	private int DURATION = 400;

	// 分享朋友圈，微波好友,QQ空间，微信好友
	private String shareImgPath = Environment.getExternalStorageDirectory() + "/dongben/playcard/";
	/**
	 * Joined to shareImgPath, this names the file that saveShareIconBitmap writes and that
	 * getShareParams attaches when an SD card is present.
	 */
	private String shareImgName = "img_share_icon.png";
	/**
	 * ShareSDK platform names passed to ShareSDK.getPlatform; Share and getShareParams compare
	 * against these to choose per-platform behaviour, and onItemClick maps grid positions onto
	 * them.
	 */
	private String WechatMoments = "WechatMoments";
	private String SinaWeibo = "SinaWeibo";
	private String QZone = "QZone";
	private String Wechat = "Wechat";
	
	/**
	 * "0" is the unopened button, "1" the won amount (currentStateStrInfo holds amount then
	 * greeting) and "2" the result message (currentStateStrInfo holds only that message).
	 */
	private String currentState = "0"; //记录当前的状态，主要用在被销毁的时候保存状态用
	// "1","2"状态的时候的信息 主要也是用于状态的保存
	private String[] currentStateStrInfo = null;  
	// 开拆请求是否正在进行
	private boolean mOpening = false;
	
	/**
	 * ShareSDK is initialised before the layout is set so that Share can later fetch platforms;
	 * every view that initData, refresh and onRestoreInstanceState touch is looked up here.
	 */
	@Override
	protected void initView() {
		
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_open_red_envelope);
		
		mImageLoader = new ImageLoader(OpenRedEnvelopeActivity.this);
		
		// 初始化标题
		iv_red_close = (ImageView) findViewById(R.id.iv_red_close);
		iv_red_close.setOnClickListener(this);
		iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);

		// 初始化开拆红包的一些显示用的View
		ll_open_red_state_1 = (LinearLayout) findViewById(R.id.ll_open_red_state_1);
		rl_open_red = (RelativeLayout) findViewById(R.id.rl_open_red);
		rl_open_red.setOnClickListener(this);
		
		
		iv_gold_bg = (ImageView) findViewById(R.id.iv_gold_bg);
		tv_open_red_tag = (TextView) findViewById(R.id.tv_open_red_tag);

		ll_open_red_state_2 = (LinearLayout) findViewById(R.id.ll_open_red_state_2);
		tv_company_greetings = (TextView) findViewById(R.id.tv_company_greetings);
		tv_price_money = (TextView) findViewById(R.id.tv_price_money);

		ll_open_red_state_3 = (LinearLayout) findViewById(R.id.ll_open_red_state_3);
		tv_open_result = (TextView) findViewById(R.id.tv_open_result);
		
		iv_zanzhu_logo = (ImageView) findViewById(R.id.iv_zanzhu_logo);

		// 分享的GridView
		mGridView = (GridView) findViewById(R.id.share_gird_view);
		rl_share_view_container = (RelativeLayout) findViewById(R.id.rl_share_view_container);
		// 初始化，进行分享的GridView
		initShareGridView();
		
		
		
	}

	/**
	 * Only message 999 does work: it reads the stored token and calls hb_open with the envelope
	 * id, grab id and percentage, then sleeps DURATION * 2, which is 800 ms with DURATION at 400.
	 * Any other id returns an empty Msg.
	 */
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch(messageId){
			case 999:{
				
				String token = new Preferences(OpenRedEnvelopeActivity.this).getToken();
				
				msg = RedPackageManager.hb_open(token, mHongbaoId,mGrabHbId, percentage);
				//小小的延迟一下 保证旋转动画完全结束
				try {
					Thread.sleep(DURATION * 2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			}
		
		}
		return msg;
	}

	/**
	 * Handles the result of 999 on three paths: null data resets to state 0 with the server
	 * message in a toast, success moves to state 1 with sharing shown, and any other result moves
	 * to state 2 with the message.
	 */
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch(messageId){
			case 999:{
				// Cleared before any branch so that after a state 0 reset the user can tap to try
				// again.
				mOpening = false;
				//取消金色的动画
				mRotateAnimation.cancel();
				//判断返回的信息
				if(msg.getData() == null){
					//表示没有领取到红包，恢复初始状态并提示信息
					currentState = "0";
					// Undoes the gold background and hidden label that onClick set before the
					// request.
					iv_gold_bg.setImageResource(R.drawable.img_red_open_bg);
					tv_open_red_tag.setVisibility(View.VISIBLE);
					Toast.makeText(OpenRedEnvelopeActivity.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
					break;
				}
				// Expected as a String array with the amount at index 0 and the greeting at index
				// 1; only the success branch reads it.
				String[] resultData = (String[]) msg.getData();
				if(msg.isSuccess()){//领红包成功
					//进入状态2 显示获得的红包，并显示分享
					currentState = "1";
					// Copied into the state fields so onRestoreInstanceState can redraw the same
					// panel after the activity is recreated.
					currentStateStrInfo = new String[2];
					currentStateStrInfo[0] = resultData[0];
					currentStateStrInfo[1] = resultData[1];
					ll_open_red_state_1.setVisibility(View.GONE);
					ll_open_red_state_2.setVisibility(View.VISIBLE);
					ll_open_red_state_3.setVisibility(View.GONE);
					tv_company_greetings.setText(resultData[1]);
					tv_price_money.setText(resultData[0]);
					
					rl_share_view_container.setVisibility(View.VISIBLE);
				}else{
					currentState = "2";
					currentStateStrInfo = new String[1];
					// In state 2 the server message is the only saved string, so its array length
					// is 1, which the restore path checks.
					currentStateStrInfo[0] = msg.getMsg();
					//进入状态3 显示提示信息
					ll_open_red_state_1.setVisibility(View.GONE);
					ll_open_red_state_2.setVisibility(View.GONE);
					ll_open_red_state_3.setVisibility(View.VISIBLE);
					tv_open_result.setText(msg.getMsg());
					
					rl_share_view_container.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.iv_red_close:{// 关闭开拆红包，回到主界面
				//返回
				back();
				break;
			}
			case R.id.rl_open_red:{ // 打开红包的圆点
				// Ignores taps while a request is running, before initData has built the
				// animation, or when no envelope id was parsed.
				if(!mOpening && mRotateAnimation != null && !StringUtil.isStringEmpty(mHongbaoId)){
					mOpening = true;
					iv_gold_bg.setImageResource(R.drawable.img_red_gold_bg);
					tv_open_red_tag.setVisibility(View.INVISIBLE);
					// reset lets the same animation object start from the beginning again after
					// refresh cancelled it on an earlier attempt.
					mRotateAnimation.reset();
					rl_open_red.startAnimation(mRotateAnimation);
					runLoadThread(999,null);
				}
				break;
			}
		}
	}

	/**
	 * Writes the share icon first, then sets up an endless spin of DURATION ms per turn that keeps
	 * running until refresh cancels it.
	 */
	@Override
	protected void initData() {
		// 把要进行分享到社交的图片保存到SD卡的指定路径
		saveShareIconBitmap();

		// 初始化旋转动画
		mRotateAnimation = new RotateYAnimation();
		mRotateAnimation.setFillAfter(true);
		// 设置动画伴随执行的次数
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setDuration(DURATION);

		Intent intent = getIntent();
		if (intent != null) {
			percentage = intent.getStringExtra("percentage");
			String hongbaoInfo = intent.getStringExtra("hongbao");
			// An empty or missing hongbao extra finishes the activity at once; if getString meets
			// a missing key, JSONException skips the rest of the parsing and can leave mHongbaoId
			// empty.
			if (!StringUtil.isStringEmpty(hongbaoInfo)) {
				try {
					JSONObject objJson = new JSONObject(hongbaoInfo);
					String imgUrl = "";
					// img_url is relative, so Constants.NEW_IMG_URL is put in front of it; an
					// empty value falls through to the default logo.
					if (!StringUtil.isStringEmpty(objJson.getString("img_url"))) {
						imgUrl = Constants.NEW_IMG_URL + objJson.getString("img_url");
					}
					if (!StringUtil.isStringEmpty(imgUrl)) {
						mImageLoader.DisplayImage(imgUrl, iv_company_logo, R.drawable.img_red_default_logo);
					} else {
						iv_company_logo.setImageResource(R.drawable.img_red_default_logo);
					}
					mHongbaoId = objJson.getString("hb_id");
					mGrabHbId = objJson.getString("hg_id");
					//判断类型，如果是赞助的，则进行相应的显示
					if(objJson.getString("type").equals("3")){
						tv_company_name.setText(objJson.getString("title"));
						iv_zanzhu_logo.setVisibility(View.VISIBLE);
					}else{
						tv_company_name.setText("全勤奖");
						iv_zanzhu_logo.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				//如果没有拿到正确的值，则直接返回
				OpenRedEnvelopeActivity.this.finish();
			}
		}
	}

	/**
	 * 通过百分比 获得称號
	 */
	private String getNickName(String per) {
		String nickName = "";
		// Defaults to 1, so an empty or unparsable value gives the lowest title. Parsed values are
		// truncated, so "80.9" becomes 80 and falls in the 61 to 80 band.
		int percentage = 1;
		if (!per.equals("")) {
			try {
				float percent = Float.parseFloat(per);
				percentage = (int) percent;
			} catch (Exception e) {
			}
		}

		// Bands are above 80, 61 to 80, 41 to 60, 21 to 40 and 1 to 20; zero and negative values
		// get the same title as the 1 to 20 band.
		if (percentage > 80) {
			nickName = "开门侠";
		} else if ((percentage >= 61) && (percentage <= 80)) {
			nickName = "值日君";
		} else if ((percentage >= 41) && (percentage <= 60)) {
			nickName = "排队君";
		} else if ((percentage >= 21) && (percentage <= 40)) {
			nickName = "卡点侠";
		} else if ((percentage >= 1) && (percentage <= 20)) {
			nickName = "潇洒客";
		} else {
			nickName = "潇洒客";
		}
		return nickName;
	}

	/**
	 * Builds the four share entries in a fixed order; onItemClick maps positions 0 to 3 to
	 * platforms in that same order, so reordering the list means reordering the switch.
	 */
	private void initShareGridView() {

		List<News> mList = new ArrayList<News>();
		News news = new News();
		news.setCommodityId(R.drawable.logo_wechatmoments);
		news.setNewsTitle("微信朋友圈");
		mList.add(news);

		News news1 = new News();
		news1.setCommodityId(R.drawable.logo_sinaweibo);
		news1.setNewsTitle("新浪微博");
		mList.add(news1);

		News news2 = new News();
		news2.setCommodityId(R.drawable.logo_qzone);
		news2.setNewsTitle("QQ空间");
		mList.add(news2);

		News news3 = new News();
		news3.setCommodityId(R.drawable.logo_wechat);
		news3.setNewsTitle("微信好友");
		mList.add(news3);

		final PlayCardShareGridViewAdapter mAdapter = new PlayCardShareGridViewAdapter(OpenRedEnvelopeActivity.this,mList);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The same link is used as title URL, content URL and site URL in getShareParams.
				String url = "http://www.sharehost.example";
				
				switch (position) {
					case 0:
						// The tap is reported to Umeng analytics only when
						// Constants.isUseUmengFlag is set; sharing itself runs either way.
						if(Constants.isUseUmengFlag){
							MobclickAgent.onEvent(OpenRedEnvelopeActivity.this,Constants.U_MENG_SHARE_TO_WECHATMOMENTS_ID);
						}
						//分享到微信朋友圈
						Share(WechatMoments,url);
						break;
					case 1:
						if(Constants.isUseUmengFlag){
							MobclickAgent.onEvent(OpenRedEnvelopeActivity.this,Constants.U_MENG_SHARE_TO_SINAWEIBO_ID);
						}
						// 分享到新浪微博
						Share(SinaWeibo,url);
						break;
					case 2:
						if(Constants.isUseUmengFlag){
							MobclickAgent.onEvent(OpenRedEnvelopeActivity.this,Constants.U_MENG_SHARE_TO_QZONE_ID);
						}
						// 分享到QZone
						Share(QZone,url);
						break;
					case 3:
						if(Constants.isUseUmengFlag){
							MobclickAgent.onEvent(OpenRedEnvelopeActivity.this,Constants.U_MENG_SHARE_TO_WECHAT_ID);
						}
						// 分享到微信好友
						Share(Wechat,url);
						break;
					default:
						break;
				}
			}
		});
		
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * Only the two WeChat targets check that the client is installed, and they show a toast
	 * instead of sharing if it is not. The activity registers itself as listener, so onComplete,
	 * onError and onCancel report the outcome.
	 */
	private void Share(String which,String url){
		Platform plat = ShareSDK.getPlatform(which);
		//微信和微信朋友圈 则验证是否安装了微信
		if ( (which.equals(Wechat) || which.equals(WechatMoments) ) && (!plat.isClientValid())) {
			Toast.makeText(OpenRedEnvelopeActivity.this, "请安装微信后再分享", Toast.LENGTH_SHORT).show();
		} else {
			Platform.ShareParams sp = getShareParams(which,url);
			plat.setPlatformActionListener(this);// 设置分享事件回调
			if(which.equals(SinaWeibo)){
				plat.SSOSetting(false);// false不使用SSO授权，true使用SSO授权
			}
			// 执行分享
			plat.share(sp);
		}
	}
	
	/**
	 * WeChat, Moments and QZone get the short title plus a text built from percentage and
	 * getNickName, for example "85" gives 85% and the title for above 80. Sina Weibo gets the
	 * title repeated at the start of the text with the link appended. The image path is set only
	 * when SDCardUtil reports a card, and any exception returns sp partly filled.
	 */
	private Platform.ShareParams getShareParams(String which,String url){
		Platform.ShareParams sp = new Platform.ShareParams();
		try {
			if(which.equals(Wechat) || which.equals(WechatMoments) || which.equals(QZone)){
				sp.setText("我使用动本打卡 , 击败了全球" + percentage + "%的用户 , 获得了" + getNickName(percentage) + "称号!");
				sp.setTitle("手机打卡用动本 , 全勤红包天天发");
			}else if(which.equals(SinaWeibo)){
				sp.setTitle("手机打卡用动本 , 全勤红包天天发");
				sp.setText("手机打卡用动本 , 全勤红包天天发\n我使用动本打卡 , 击败了全球" + percentage + "%的用户 , 获得了" + getNickName(percentage) + "称号!http://www.sharehost.example");
			}
			sp.setTitleUrl(url); // 标题的超链接
			sp.setUrl(url);
			sp.setShareType(4);
			if (SDCardUtil.hasSDcard()) {
				sp.setImagePath(shareImgPath + shareImgName);
			}
			sp.setSite(getString(R.string.app_name));
			sp.setSiteUrl(url);
		} catch (Exception e) {
		}
		
		return sp;
		
	}
	
	/**
	 * ShareSDK callbacks become Messages with arg1 set to 1 for complete, 2 for error and 3 for
	 * cancel, posted to thisHandler so the toasts appear on the main thread where the activity and
	 * this Handler are created.
	 */
	@Override
	public void onCancel(Platform paramPlatform, int paramInt) {
		
		Message message = new Message();
		message.arg1 = 3;
		message.arg2 = paramInt;
		message.obj = paramPlatform;
		thisHandler.sendMessage(message);
		
	}

	@Override
	public void onComplete(Platform paramPlatform, int paramInt,HashMap<String, Object> arg2) {
		
		Message message = new Message();
		message.arg1 = 1;
		message.arg2 = paramInt;
		message.obj = paramPlatform;
		thisHandler.sendMessage(message);
		
	}

	@Override
	public void onError(Platform paramPlatform, int paramInt, Throwable arg2) {
		
		Message message = new Message();
		message.arg1 = 2;
		message.arg2 = paramInt;
		message.obj = paramPlatform;
		thisHandler.sendMessage(message);
		
	}
	
	/**
	 * Switches only on arg1; the platform in obj and the action code in arg2 are carried but not
	 * read.
	 */
	private Handler thisHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 1: {
					// 成功
					Toast.makeText(OpenRedEnvelopeActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					
				}
				break;
			case 2: {
					// 失败
					Toast.makeText(OpenRedEnvelopeActivity.this, "分享出现错误", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3: {
					// 取消
					Toast.makeText(OpenRedEnvelopeActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * 保存图片到SD卡 用于后续的分享
	 */
	public void saveShareIconBitmap() {
		Resources res = getResources();
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.img_share_icon);
		// Nothing is written without an SD card or when the resource cannot be decoded.
		if (bm != null && SDCardUtil.hasSDcard()) {
			File path = new File(shareImgPath);
			// 文件
			if (!path.exists()) {
				path.mkdirs();
			}
			File f = new File(shareImgPath, shareImgName);
			// Any existing file is deleted so each start writes a fresh copy of the icon.
			if (f.exists()) {
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					// PNG is lossless, so the quality value of 90 has no effect on the output.
					bm.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					// Closed in finally so the stream is released even when compress or flush
					// throws.
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves only the state code and its strings; the array key is left out while no result has
	 * arrived.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(outState!=null){
			outState.putString("current_state", currentState);	
			if(currentStateStrInfo != null){
				outState.putStringArray("current_state_str_info", currentStateStrInfo);
			}
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Rebuilds the panel for state 1 or 2 only when the saved array has the expected length, 2 or
	 * 1; otherwise, and for state 0, the layout keeps its initial panel.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			currentState = savedInstanceState.getString("current_state");
			currentStateStrInfo = savedInstanceState.getStringArray("current_state_str_info");
			if(!currentState.equals("0")){
				//则需要切换到下一个状态
				if(currentState.equals("1")){
					//领取到红包  进入状态2  显示分享图标，设置相应的值
					if(currentStateStrInfo != null && currentStateStrInfo.length ==2){
						ll_open_red_state_1.setVisibility(View.GONE);
						ll_open_red_state_2.setVisibility(View.VISIBLE);
						ll_open_red_state_3.setVisibility(View.GONE);
						tv_company_greetings.setText(currentStateStrInfo[1]);
						tv_price_money.setText(currentStateStrInfo[0]);
						
						rl_share_view_container.setVisibility(View.VISIBLE);
					}
				}else if(currentState.equals("2")){
					//没有领取到红包，有保存的提示信息则进行相应的提示
					if(currentStateStrInfo != null && currentStateStrInfo.length ==1){
						ll_open_red_state_1.setVisibility(View.GONE);
						ll_open_red_state_2.setVisibility(View.GONE);
						ll_open_red_state_3.setVisibility(View.VISIBLE);
						tv_open_result.setText(currentStateStrInfo[0]);
						
						rl_share_view_container.setVisibility(View.GONE);
					}
				}
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}

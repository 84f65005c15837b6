/*
 * Shows a card-sharing screen: four share buttons bounce up into view, and a background tap drops
 * them out and closes the screen. The SMS button instead slides them up and reveals a phone-number
 * editor. initData reads the card bean from the Intent and builds mShareUrl, which every share
 * needs. The three chat buttons hand a ShareSDK Platform a web-page ShareParams built from the
 * card. The SMS path sends the card id and phone through runLoadThread to loadData, and its Msg
 * result to refresh. Share callbacks are posted to thisHandler, which shows a toast for each
 * outcome.
 */
package com.talrivex.dongben.activity.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.talrivex.dongben.R;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.NameCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.Utils;

import java.util.HashMap;

/**
 * 分享名片页面
 * 
 */
public class ShareNameCardActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {
	private TextView tv_send_title = null;// 发送提示标题
	private LinearLayout ll_edit_phone_container = null;// 编辑输入手机号的容器布局
	private EditText et_send_phone = null;// 输入手机号
	private NameCardInfo.CardNameInfoBean mCardBeanInfo = null;// 名片分享实体类
	/**
	 * Filled only in initData; back, onClick and onWindowFocusChanged read heightPixels from it,
	 * so it is zero until initData has run.
	 */
	private DisplayMetrics mDisMetric = new DisplayMetrics();// 获取设备像素宽高相关参数
	private ImageView iv_share_to_sms = null;// 分享到短信
	private ImageView iv_share_to_weixin = null;// 分享到微信好友
	private ImageView iv_share_to_qq = null;// 分享到QQ
	private ImageView iv_share_to_wemoment = null;// 分享到微信朋友圈

	/**
	 * Cleared on the first window focus so the entrance animation plays once, not on every later
	 * regain of focus.
	 */
	private boolean isFirstInit = true;// 标记是否是第一次初始化
	/**
	 * Set when the exit animation starts and cleared when its last view ends, so repeated back
	 * taps during the exit do not queue a second exit.
	 */
	private boolean isAnimating = false;// 标记目前是否正在启动动画

	/**
	 * These three strings are passed as-is to ShareSDK.getPlatform and compared in Share and
	 * getShareParams, so they must match the platform names ShareSDK knows.
	 */
	private String QQ = "QQ";// QQ标记
	private String Wechat = "Wechat";// 微信标记
	private String WechatMoments = "WechatMoments";// 微信朋友圈标记
	/**
	 * Stays empty when no card bean arrives, and the three chat share buttons then do nothing.
	 */
	private String mShareUrl = "";// 名片分享地址

	@Override
	protected void initView() {
		// Must come before any ShareSDK.getPlatform call in Share.
		ShareSDK.initSDK(this);

		setContentView(R.layout.activity_share_name_card);
		tv_send_title = (TextView) findViewById(R.id.tv_send_title);// 发送提示标题
		ll_edit_phone_container = (LinearLayout) findViewById(R.id.ll_edit_phone_container);// 编辑输入手机号的容器布局
		et_send_phone = (EditText) findViewById(R.id.et_send_phone); // 输入手机号
		// A tap on the background goes to back(), which either closes the phone editor or runs the
		// exit animation.
		RelativeLayout rl_main_view = (RelativeLayout) findViewById(R.id.rl_main_view);
		rl_main_view.setOnClickListener(this);

		iv_share_to_sms = (ImageView) findViewById(R.id.iv_share_to_sms);// 分享给短信按钮
		iv_share_to_sms.setOnClickListener(this); // 分享给短信按钮
		iv_share_to_weixin = (ImageView) findViewById(R.id.iv_share_to_weixin);// 分享给微信按钮
		iv_share_to_weixin.setOnClickListener(this);// 分享给微信按钮
		iv_share_to_qq = (ImageView) findViewById(R.id.iv_share_to_qq);// 分享给QQ按钮
		iv_share_to_qq.setOnClickListener(this);// 分享给QQ按钮
		iv_share_to_wemoment = (ImageView) findViewById(R.id.iv_share_to_wemoment);// 分享给微信朋友圈按钮
		iv_share_to_wemoment.setOnClickListener(this);// 分享给微信朋友圈按钮

		ImageView iv_send_to_sms = (ImageView) findViewById(R.id.iv_send_to_sms);// 发送短信按钮
		iv_send_to_sms.setOnClickListener(this);

	}

	@Override
	protected void initData() {

		Intent intent = getIntent();
		// With no extras, mCardBeanInfo stays null, so both the share URL and the SMS send are
		// skipped.
		if (intent != null && intent.getExtras() != null) {
			mCardBeanInfo = (NameCardInfo.CardNameInfoBean) intent.getExtras()
					.getSerializable("extras_card_data");// 获取传递过来的bean实例
			if (mCardBeanInfo != null) {

				// The card id becomes the query parameter, e.g. id "42" gives HOST_URL +
				// "/aspx/vd.aspx?id=42".
				mShareUrl = new StringBuilder(Constants.HOST_URL)
						.append("/aspx/vd.aspx?id=").append(mCardBeanInfo.id)
						.toString();
			}
		}

		getWindowManager().getDefaultDisplay().getMetrics(mDisMetric);
	}

	/**
	 * Two modes: with the phone editor open, it closes it and drops the buttons back in from
	 * above; otherwise it slides the buttons down off-screen and finishes the activity once the
	 * last one ends.
	 */
	@Override
	public void back() {
		// 获取屏幕的高度
		int height = mDisMetric.heightPixels;

		// 如果编辑手机号的容器是显示状态
		if (ll_edit_phone_container.getVisibility() == View.VISIBLE) {
			// 起始地点为屏幕一半的位置，也就是完全在屏幕外的上方
			final float fromYDelta = -height / 2.0F;
			// 做了5个dp的偏移
			final int cycelDis = DensityUtil.dip2px(this, 5);
			// The keyboard is hidden before the editor goes away, so it does not stay up over the
			// returning buttons.
			hideKeyboard();// 隐藏键盘
			ll_edit_phone_container.setVisibility(View.GONE);// 将编辑手机号的容器置为隐藏状态
			// 启动动画重新显示分享按钮
			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					// Buttons start half a screen above and overshoot 5dp downward; the 100ms
					// stagger between buttons gives a cascade, and only iv_share_to_qq (last, at
					// 400ms) passes isEnd to restore the title.
					doDownInAnimation(fromYDelta, cycelDis, 400,
							iv_share_to_wemoment, false);
				}
			}), 100);

			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doDownInAnimation(fromYDelta, cycelDis, 400,
							iv_share_to_sms, false);
				}
			}), 200);

			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doDownInAnimation(fromYDelta, cycelDis, 400,
							iv_share_to_weixin, false);
				}
			}), 300);
			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doDownInAnimation(fromYDelta, cycelDis, 400,
							iv_share_to_qq, true);
				}
			}), 400);

		} else {
			// 如果没有动画正在进行
			if (!isAnimating) {
				// Only the last posted animation, for iv_share_to_qq, clears this and calls
				// finish().
				isAnimating = true;
				// 终点位置为屏幕一半的位置
				final float toYDelta = height / 2.0F;
				// 启动动画退出
				mHandler.postDelayed((new Runnable() {
					@Override
					public void run() {
						doDownOutAnimation(toYDelta, iv_share_to_wemoment,
								false);
					}
				}), 100);

				mHandler.postDelayed((new Runnable() {
					@Override
					public void run() {
						doDownOutAnimation(toYDelta, iv_share_to_sms, false);
					}
				}), 200);

				mHandler.postDelayed((new Runnable() {
					@Override
					public void run() {
						doDownOutAnimation(toYDelta, iv_share_to_weixin, false);
					}
				}), 300);
				mHandler.postDelayed((new Runnable() {
					@Override
					public void run() {
						doDownOutAnimation(toYDelta, iv_share_to_qq, true);
					}
				}), 400);

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Slides the buttons half a screen upward; the last one to end (iv_share_to_qq) opens the
		// phone editor.
		case R.id.iv_share_to_sms: // 分享到短信

			// 获取屏幕的高度
			int height = mDisMetric.heightPixels;
			// 终点位置为屏幕一半的位置
			final float toYDelta = -height / 2.0F;
			// The title is hidden at once rather than animated, and doDownInAnimation makes it
			// visible again when the buttons return.
			tv_send_title.setVisibility(View.INVISIBLE);
			// 分享按钮平移动画
			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doUpOutAnimation(toYDelta, iv_share_to_sms, false);
				}
			}), 100);

			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doUpOutAnimation(toYDelta, iv_share_to_wemoment, false);
				}
			}), 200);
			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doUpOutAnimation(toYDelta, iv_share_to_weixin, false);
				}
			}), 300);
			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doUpOutAnimation(toYDelta, iv_share_to_qq, true);
				}
			}), 400);

			break;
		case R.id.iv_share_to_weixin:// 分享到微信好友按钮
			// The URL is empty only when no card bean was passed in.
			if (!TextUtils.isEmpty(mShareUrl)) {
				Share(Wechat, mShareUrl);
			}
			break;
		case R.id.iv_share_to_qq:
			// QQ is checked here by Utils.isValid, while the Wechat client check happens inside
			// Share.
			if (!Utils.isValid(this)) {
				Toast.makeText(this,
						"用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!TextUtils.isEmpty(mShareUrl)) {
				Share(QQ, mShareUrl);
			}
			break;
		case R.id.iv_share_to_wemoment:
			if (!TextUtils.isEmpty(mShareUrl)) {
				Share(WechatMoments, mShareUrl);
			}
			break;
		case R.id.iv_send_to_sms:// 发送短信按钮
			// A valid number must start with "1" and be exactly 11 characters; the empty check
			// comes first so substring(0, 1) has a character to read. E.g. "12345678901" passes,
			// "2345678901" fails.
			String phone = et_send_phone.getText().toString().trim();// 获取输入的手机号
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "接收者不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// 校验手机号的格式
			if (!phone.substring(0, 1).equals("1") || phone.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Without a card bean the tap does nothing after validation, and no dialog is shown.
			if (mCardBeanInfo != null) {
				String cardId = mCardBeanInfo.id;// 名片对象的id
				String receierName = phone;// 接收者名字
				Object[] objects = { cardId, receierName };
				mDialog.setShowMessage("正在发送...");
				mDialog.startLoad();
				// The objects array reaches loadData as params, in the order card id then phone.
				runLoadThread(Constants.MESSAGE_ID_SEND_CARD, objects);// 开始向服务器发送名片
			}
			break;
		case R.id.rl_main_view: // 退出
			back();
			break;
		default:
			break;
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// An unknown messageId returns this empty Msg.
		Msg msg = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_SEND_CARD:// 发送名片
			Object[] objects = (Object[]) params;
			String cardIdString = (String) objects[0];// 名片对象的id
			String receiverNameString = (String) objects[1];// 接收者名字
			// Needs the stored token from Preferences in addition to the card id and receiver
			// phone.
			msg = NameCardManager.sendCard(new Preferences(this).getToken(),
					cardIdString, receiverNameString);// 开始调用服务器接口发送名片
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		// Only the spinner animation is stopped here; endLoad below then shows the server message
		// in the same dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.onlyEndLoadAnimation();
		}
		// params is cast to Msg, the type loadData returns.
		Msg msg = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_SEND_CARD:
			mDialog.endLoad(msg.getMsg(), "");
			// On success the input is cleared and back() is called, which, with the editor
			// visible, closes it and brings the buttons back instead of finishing.
			if (msg.isSuccess()) {
				et_send_phone.setText("");
				back();
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 从下往上的上升式的动画
	 * 
	 * @param fromYDelta
	 *            开始的地点
	 * @param toYDelta
	 *            结束的地点
	 * @param duration
	 *            持续执行的时间
	 * @param view
	 *            将要执行动画的开始view
	 */
	private void doUpInAnimation(final float fromYDelta, final int toYDelta,
			final int duration, final View view) {
		// Bounces the view in steps: each ended step starts a new one that swings to the opposite
		// side at half the overshoot and a quarter of the duration, until the overshoot reaches 0.
		// From onWindowFocusChanged with a 15px overshoot (5dp at density 3) on a 1920px screen:
		// 960→-15 over 400ms, then -7→7 over 100ms, 3→-3 over 25ms, -1→1 over 6ms, 0→0 over 1ms,
		// then stop.
		TranslateAnimation translate = new TranslateAnimation(0, 0, fromYDelta,
				toYDelta);
		translate.setDuration(duration);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Integer halving drives the overshoot to 0, which ends the recursion; e.g. 15, 7,
				// 3, 1, 0.
				int limit = Math.abs(toYDelta);
				int temp = limit / 2;

				if (limit > 0) {
					if (fromYDelta > 0 && toYDelta < 0) {
						// The "/4 == 0" check stops the duration falling to 0: once it is 1, 1/4
						// is 0 and the 1 is kept.
						doUpInAnimation(-temp, temp, duration / 4 == 0 ? duration
								: duration / 4, view);
					} else if (fromYDelta < 0 && toYDelta > 0) {
						doUpInAnimation(temp, -temp, duration / 4 == 0 ? duration
								: duration / 4, view);
					} else {
						// Reached when from and to share a sign or either is zero; it plays a last
						// 0→0 step, after which limit is 0 and the bounce ends.
						doUpInAnimation(0, 0, duration / 4 == 0 ? duration
								: duration / 4, view);
					}
				} else {
					// The view is made visible only after the last bounce step ends.
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		view.startAnimation(translate);
	}

	/***
	 * 从上往下的下降式的动画
	 * 
	 * @param fromYDelta
	 *            开始的地点
	 * @param toYDelta
	 *            结束的地点
	 * @param duration
	 *            持续执行的时间
	 * @param view
	 *            将要执行动画的开始view
	 * @param isEnd
	 *            标记这是否是最后一个执行动画的view
	 */
	private void doDownInAnimation(final float fromYDelta, final int toYDelta,
			final int duration, final View view, final boolean isEnd) {
		TranslateAnimation translate = new TranslateAnimation(0, 0, fromYDelta,
				toYDelta);
		translate.setDuration(duration);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Same halving bounce as doUpInAnimation, but it starts above the screen with a
				// positive overshoot, e.g. -960→15, then 7→-7, and it carries isEnd through every
				// step.
				int limit = Math.abs(toYDelta);
				int temp = limit / 2;

				if (limit > 0) {
					if (fromYDelta > 0 && toYDelta < 0) {
						doDownInAnimation(-temp, temp, duration / 4 == 0 ? duration
								: duration / 4, view, isEnd);
					} else if (fromYDelta < 0 && toYDelta > 0) {
						doDownInAnimation(temp, -temp, duration / 4 == 0 ? duration
								: duration / 4, view, isEnd);
					} else {
						doDownInAnimation(0, 0, duration / 4 == 0 ? duration
								: duration / 4, view, isEnd);
					}
				} else {
					view.setVisibility(View.VISIBLE);
					// Only the last button's chain shows the title, so the title appears once all
					// four have settled.
					if (isEnd) {
						tv_send_title.setVisibility(View.VISIBLE);
					}

				}
			}
		});
		view.startAnimation(translate);
	}

	/**
	 * 向下退出的动画
	 * 
	 * @param toYDelta
	 *            结束的地点
	 * @param view
	 *            将要执行动画的开始view
	 * @param isEnd
	 *            标记这是否是最后一个执行动画的view
	 */
	private void doDownOutAnimation(final float toYDelta, final View view,
			final boolean isEnd) {
		// Falls from the layout position to toYDelta in a fixed 300ms, accelerating, with no
		// bounce.
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, toYDelta);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());
		translate.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
				// Only the last view's end closes the keyboard and the activity and releases the
				// isAnimating guard.
				if (isEnd) {
					isAnimating = false;
					hideKeyboard();
					finish();
				}
			}
		});
		view.startAnimation(translate);
	}

	/**
	 * 向上退出的动画，结束后显示手机号输入框
	 * 
	 * @param toYDelta
	 *            结束的地点
	 * @param view
	 *            将要执行动画的开始view
	 * @param isEnd
	 *            标记这是否是最后一个执行动画的view
	 */
	private void doUpOutAnimation(final float toYDelta, final View view,
			final boolean isEnd) {
		// Mirrors doDownOutAnimation but moves upward, using the negative toYDelta from onClick.
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, toYDelta);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());
		translate.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
				// The editor is shown and focused only after the last button has gone, so it does
				// not overlap the moving buttons.
				if (isEnd) {
					ll_edit_phone_container.setVisibility(View.VISIBLE);
					et_send_phone.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard so it opens for et_send_phone once that field has
					// focus.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		view.startAnimation(translate);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on the first gain of focus only, when the window is laid out and can show the
		// animation.
		if (hasFocus && isFirstInit) {
			isFirstInit = false;
			int height = mDisMetric.heightPixels;
			// 起始地点为屏幕一半的位置
			final float fromYDelta = height / 2.0F;
			// The negative overshoot makes each button rise just past its resting place before
			// settling, with buttons starting 300ms to 600ms after focus.
			final int cycelDis = -DensityUtil.dip2px(this, 5);
			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doUpInAnimation(fromYDelta, cycelDis, 400,
							iv_share_to_sms);
				}
			}), 300);

			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doUpInAnimation(fromYDelta, cycelDis, 400,
							iv_share_to_wemoment);
				}
			}), 400);

			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doUpInAnimation(fromYDelta, cycelDis, 400,
							iv_share_to_weixin);
				}
			}), 500);
			mHandler.postDelayed((new Runnable() {
				@Override
				public void run() {
					doUpInAnimation(fromYDelta, cycelDis, 400,
							iv_share_to_qq);
				}
			}), 600);
		}
	}

	/**
	 * Builds the message body from the first company and first title only, each on its own line,
	 * then a greeting; e.g. comp ["X"] with an empty title list gives "公司：X\n很高兴认识您！".
	 */
	private String getBeanInfo(NameCardInfo.CardNameInfoBean beanItem) {

		StringBuilder builder = new StringBuilder();
		// A null or empty list skips that line instead of failing on get(0).
		if (beanItem.comp != null && beanItem.comp.size() > 0) {
			builder.append("公司：" + beanItem.comp.get(0));
			builder.append("\n");
		}
	
		
		if (beanItem.title != null && beanItem.title.size() > 0) {
			builder.append("职位：" + beanItem.title.get(0));
			builder.append("\n");
		}
		builder.append("很高兴认识您！");
		
		return builder.toString();
	}

	/**
	 * 微信、QQ分享方法：
	 * 
	 * @param which
	 *            分享平台
	 * @param url
	 *            分享地址
	 */
	private void Share(String which, String url) {
		// The platform is looked up by the name strings in the fields, which depend on initSDK
		// having run in initView.
		Platform plat = ShareSDK.getPlatform(which);

		// Only the two Wechat targets check for an installed client here; QQ was checked in
		// onClick before reaching Share.
		if (which.equals(Wechat) || which.equals(WechatMoments)) {
			if (plat.isClientValid() == false) {
				Toast.makeText(this, "请安装微信后再分享", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		Platform.ShareParams sp = getShareParams(which, url);

		// Registers this activity so onComplete, onError or onCancel receives the result of this
		// share.
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	private Platform.ShareParams getShareParams(String which, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		try {

			// For Wechat and QQ the card summary goes in the text; WechatMoments gets it appended
			// to the title instead.
			if (which.equals(Wechat) || which.equals(QQ)) {
				sp.setTitle("你好，我是" + mCardBeanInfo.name + "，这是我的名片");
				sp.setText(getBeanInfo(mCardBeanInfo));
			} else if (which.equals(WechatMoments)) {
				sp.setTitle("你好，我是" + mCardBeanInfo.name + "，这是我的名片\n"
						+ getBeanInfo(mCardBeanInfo));
				
			}
			sp.setTitleUrl(url); // 标题的超链接
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// The image is set only when imgurl is non-empty, so getRealImgPath never splits an
			// empty string here.
			if (!StringUtil.isStringEmpty(mCardBeanInfo.imgurl)) {
				sp.setImageUrl(getRealImgPath(mCardBeanInfo.imgurl));
			}
			sp.setSite(getString(R.string.app_name));
			sp.setSiteUrl(url);
		} catch (Exception e) {
		}
		// If any step above throws, sp is returned with only the fields set before that step.
		return sp;
	}

	/**
	 * 获取实际的名片头像地址 imgurl可能存在多张名片图片地址，用|分割开，
	 * 只有一张时取第一张，否则取第二张作为名片头像；
	 * 相对地址要加上名片图片的服务器统一地址
	 * 
	 * @param imgurl
	 *            服务器保存名片头像的地址
	 * @return 返回加上了绝对路径之后的名片头像地址
	 */
	private String getRealImgPath(String imgurl) {
		String realPath = "";
		// Splits on a literal '|' (escaped, since split takes a regex).
		String[] arrayUrl = imgurl.split("\\|");
		if (arrayUrl != null) {
			// One entry uses it; more than one uses the second, e.g. "a.jpg|b.jpg" gives
			// NEW_IMG_URL + "b.jpg". NEW_IMG_URL is added only to paths that do not already start
			// with it.
			if (arrayUrl.length == 1) {
				if (arrayUrl[0].startsWith(Constants.NEW_IMG_URL)) {
					realPath = arrayUrl[0];
				} else {
					realPath = Constants.NEW_IMG_URL + arrayUrl[0];
				}
			} else if (arrayUrl.length > 1) {
				if (arrayUrl[1].startsWith(Constants.NEW_IMG_URL)) {
					realPath = arrayUrl[1];
				} else {
					realPath = Constants.NEW_IMG_URL + arrayUrl[1];
				}
			}

		}
		return realPath;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		// The arg1 codes 1, 2 and 3 (complete, error, cancel) are what thisHandler switches on;
		// arg2 and obj are filled but not read there.
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		thisHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		thisHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		thisHandler.sendMessage(msg);
	}

	/**
	 * Created with the activity, so it runs handleMessage on the thread that constructed the
	 * activity; the share callbacks send to it so the toasts are shown there whatever thread calls
	 * back.
	 */
	@SuppressLint("HandlerLeak")
	private Handler thisHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Any arg1 other than 1, 2 or 3 shows nothing.
			switch (msg.arg1) {
			case 1: {
				// 成功
				Toast.makeText(ShareNameCardActivity.this, "分享成功", Toast.LENGTH_SHORT).show();

				break;
			}
			case 2: {
				// 失败
				Toast.makeText(ShareNameCardActivity.this, "分享出现错误", Toast.LENGTH_SHORT).show();
				break;
			}
			case 3: {
				// 取消
				Toast.makeText(ShareNameCardActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
				break;
			}

			}
		}
	};

}

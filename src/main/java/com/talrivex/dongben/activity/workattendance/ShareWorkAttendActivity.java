/*
 * Shows a share panel whose QQ and WeChat icons slide up with a bounce the first time the window
 * gains focus, and slide down before the activity finishes. Tapping an icon starts load 999 with
 * the platform name as its parameter. loadData asks WorkAttendManager for a report download URL
 * using the saved token and the book id and date range from the launching intent, then tags the
 * result with that platform name. refresh builds ShareSDK parameters from the URL and shares it.
 * The SDK's outcome callbacks are forwarded through thisHandler, whose arg1 code picks a toast.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.talrivex.dongben.R;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.WorkAttendManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 考勤结果分享二级页面
 * 
 */
public class ShareWorkAttendActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {

	/**
	 * Filled in initData; half of heightPixels is the off-screen offset that both the entrance and
	 * the exit animations use.
	 */
	private DisplayMetrics mDisMetric = new DisplayMetrics();
	private ImageView iv_share_to_weixin = null;
	private ImageView iv_share_to_qq = null;

	/**
	 * Lets the entrance animation run only on the first focus gain, not each time the window
	 * regains focus.
	 */
	private boolean isFirstInit = true;
	/**
	 * Blocks repeated back() calls from queuing more exit animations; it is cleared only when the
	 * last exit animation ends, right before finish.
	 */
	private boolean isAnimating = false;// 是否处于动画执行状态
	/**
	 * Both strings serve as ShareSDK platform names and as the tag passed from onClick through
	 * loadData to refresh.
	 */
	private String QQ = "QQ";
	private String Wechat = "Wechat";
	/**
	 * Overwritten from the intent in initData, so each can become null when its extra is missing.
	 */
	private String bookId = ""; // 考表id
	private String dateStart = "";// 开始
	private String dateEnd = "";// 结束

	private String shareImgPath = Environment.getExternalStorageDirectory()
			+ "/dongben/"; // 分享图标保存路径
	private String shareImgName = "img_share_icon.png"; // 分享图标名称

	@Override
	protected void initView() {
		// Must run before ShareSDK.getPlatform is called in Share.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_share_work_attend);
		RelativeLayout rl_main_view = (RelativeLayout) findViewById(R.id.rl_main_view);
		// A tap on the background dismisses the panel through the animated back().
		rl_main_view.setOnClickListener(this);

		iv_share_to_weixin = (ImageView) findViewById(R.id.iv_share_to_weixin);
		iv_share_to_weixin.setOnClickListener(this);
		iv_share_to_qq = (ImageView) findViewById(R.id.iv_share_to_qq);
		iv_share_to_qq.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// 保存分享logo
		saveShareIconBitmap();

		getWindowManager().getDefaultDisplay().getMetrics(mDisMetric);

		Intent intent = getIntent();
		if (intent != null) {
			this.bookId = intent.getStringExtra("book_id");
			this.dateStart = intent.getStringExtra("start_date");
			this.dateEnd = intent.getStringExtra("end_date");
		}
	}

	@Override
	public void back() {

		if (!isAnimating) {
			isAnimating = true;
			// With a 1920-pixel-high screen, each icon slides 960 pixels down.
			int screenHeight = mDisMetric.heightPixels;
			final float fromYDelta = screenHeight / 2.0F;

			// QQ leaves at 100 ms and WeChat at 200 ms; only the later one passes isEnd true, so
			// the activity finishes after both have gone.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					doDownOutAnimation(fromYDelta, iv_share_to_qq, false);
				}
			}, 100);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					doDownOutAnimation(fromYDelta, iv_share_to_weixin, true);
				}
			}, 200);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share_to_qq:
			// Only QQ is checked before loading; the WeChat client is checked later, in Share.
			if (!Utils.isValid(this)) { // 判断QQ合法性
				Toast.makeText(this, "用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上",
						Toast.LENGTH_SHORT).show();
			} else {
				mDialog.startLoad();
				// 999 is the id that loadData and refresh switch on; the platform name travels as
				// params.
				runLoadThread(999, QQ);
			}
			break;
		case R.id.iv_share_to_weixin:
			mDialog.startLoad();
			runLoadThread(999, Wechat);
			break;
		case R.id.rl_main_view:
			this.back();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出出现动画
	 * 
	 * @param fromYDelta
	 *            从哪里开始的Y轴坐标偏移
	 * @param toYDelta
	 *            到哪里结束的Y轴坐标偏移
	 * @param duration
	 *            动画时长
	 * @param view
	 *            执行动画的控件
	 */
	private void doUpInAnimation(final float fromYDelta, final int toYDelta,
			final int duration, final View view) {
		// Each end callback starts a shorter, smaller counter-bounce. With 5dp equal to 10 pixels,
		// the calls run (960, -10, 400), then (-5, 5, 100), (2, -2, 25), (-1, 1, 6) and (0, 0, 1),
		// and the last one ends by making the view visible. Keeping the duration when a quarter
		// rounds to 0 stops it from ever reaching zero.
		TranslateAnimation translate = new TranslateAnimation(0, 0, fromYDelta,
				toYDelta);
		translate.setDuration(duration);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// 以减半的幅度来回回弹，直到偏移为0
				int absToYDelta = Math.abs(toYDelta);
				int offset = absToYDelta / 2;
				if (absToYDelta > 0) {
					if (fromYDelta > 0 && toYDelta < 0) {
						doUpInAnimation(-offset, offset, duration / 4 == 0 ? duration
								: duration / 4, view);
					} else if (fromYDelta < 0 && toYDelta > 0) {
						doUpInAnimation(offset, -offset, duration / 4 == 0 ? duration
								: duration / 4, view);
					} else {
						// This branch covers a start and end that don't alternate in sign, and it
						// ends in a zero-offset step that stops the recursion.
						doUpInAnimation(0, 0, duration / 4 == 0 ? duration : duration / 4,
								view);
					}
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		view.startAnimation(translate);
	}

	/**
	 * 弹出消失动画
	 * 
	 * @param toYDelta
	 *            到哪里结束的Y轴坐标偏移
	 * @param view
	 *            执行动画的控件
	 * @param isEnd
	 *            是否为最后一个动画，结束后关闭页面
	 */
	private void doDownOutAnimation(final float toYDelta, final View view,
			final boolean isEnd) {
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, toYDelta);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());
		translate.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation without fillAfter snaps back to the start when it ends, so
				// the view is hidden instead.
				view.setVisibility(View.INVISIBLE);

				if (isEnd) {
					isAnimating = false;
					ShareWorkAttendActivity.this.hideKeyboard();
					ShareWorkAttendActivity.this.finish();
				}
			}
		});
		view.startAnimation(translate);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (isFirstInit) {
				isFirstInit = false;
				int screenHeight = mDisMetric.heightPixels;
				final float fromYDelta = screenHeight / 2.0F;
				// The small negative offset makes each icon overshoot upward before the bounce
				// settles at 0.
				final int cycelDis = -DensityUtil.dip2px(this, 5.0F);

				// QQ starts at 300 ms and WeChat at 400 ms, which staggers the pop-up.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						doUpInAnimation(fromYDelta, cycelDis, 400, iv_share_to_qq);
					}
				}, 300);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						doUpInAnimation(fromYDelta, cycelDis, 400, iv_share_to_weixin);
					}
				}, 400);
			}
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999: { // 获取url
			Preferences p = new Preferences(this);
			String token = p.getToken();

			// Replaces the empty Msg with the manager's answer, so any other messageId returns a
			// blank Msg.
			msg = WorkAttendManager.check_get_report_download_url(token, bookId,
					dateStart, dateEnd);

			String indexStr = "";
			if (params != null) {
				indexStr = (String) params;
			}
			// Carries the platform name through to refresh; it is empty when params is null, and
			// refresh then reports failure.
			msg.setResult(indexStr);
		}
			break;

		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999: { // 获取url
			// Stops the loading animation whatever the outcome; an unsuccessful Msg shows no toast
			// here.
			mDialog.onlyEndLoadAnimation();
			if (msg != null && msg.isSuccess()) {
				if (msg.getData() != null && !TextUtils.isEmpty(msg.getResult())) {
					// The scheme is prepended, so the data is used as a host and path without one.
					String url = "http://" + (String) msg.getData();
					if (msg.getResult().equals(QQ)) {
						Share(QQ, url);
					} else if (msg.getResult().equals(Wechat)) {
						Share(Wechat, url);
					}
				} else {
					Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 分享
	 * 
	 * @param which
	 */
	private void Share(String which, String url) {
		Platform plat = ShareSDK.getPlatform(which);
		// If WeChat isn't installed, nothing is sent; QQ was already checked in onClick.
		if (which.equals(Wechat) && !plat.isClientValid()) {
			Toast.makeText(this, "请安装微信后再分享", Toast.LENGTH_SHORT).show();
		} else {
			Platform.ShareParams sp = getShareParams(which, url);
			// Registers this activity so that onComplete, onError and onCancel receive the result.
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
	}

	/**
	 * 获取分享参数
	 */
	private Platform.ShareParams getShareParams(String which, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Any exception, such as a null date, returns sp with only the fields set up to that
		// point.
		try {

			if (which.equals(Wechat)) {
				// Both branches build the same title, with the slashes in the dates turned into
				// dashes.
				sp.setTitle("考勤结果(" + dateStart.replace("/", "-") + " 至 "
						+ dateEnd.replace("/", "-") + ")");
				sp.setText(url);
			} else if (which.equals(QQ)) {
				sp.setTitle("考勤结果(" + dateStart.replace("/", "-") + " 至 "
						+ dateEnd.replace("/", "-") + ")");
				sp.setText(url);
			}

			sp.setTitleUrl(url); // 标题的超链接
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setSite(getString(R.string.app_name));
			sp.setSiteUrl(url);

			if (SDCardUtil.hasSDcard()) {
				// The same path that saveShareIconBitmap writes to, attached only when external
				// storage is present.
				sp.setImagePath(shareImgPath + shareImgName);
			}
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.img_login_logo);
			sp.setImageData(bm);
		} catch (Exception e) {
		}
		return sp;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// arg1 codes are 1 for complete, 2 for error and 3 for cancel; arg2 and obj are set but
		// not read by thisHandler.
		Message message = new Message();
		message.arg1 = 3;
		message.arg2 = action;
		message.obj = plat;
		thisHandler.sendMessage(message);

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> result) {
		Message message = new Message();
		message.arg1 = 1;
		message.arg2 = action;
		message.obj = plat;
		thisHandler.sendMessage(message);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message message = new Message();
		message.arg1 = 2;
		message.arg2 = action;
		message.obj = plat;
		thisHandler.sendMessage(message);
	}

	/**
	 * Maps each arg1 code to its toast; any other code is ignored.
	 */
	private Handler thisHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 1: {
				// 成功
				Toast.makeText(ShareWorkAttendActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 2: {
				// 失败
				Toast.makeText(ShareWorkAttendActivity.this, "分享出现错误",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 3: {
				// 取消
				Toast.makeText(ShareWorkAttendActivity.this, "取消分享",
						Toast.LENGTH_SHORT).show();
			}
				break;

			}
		}
	};

	/**
	 * 保存分享图标到sd卡上
	 */
	public void saveShareIconBitmap() {
		// Overwrites any earlier icon file. The quality value 90 has no effect for PNG, which is
		// lossless. Failures are only printed, so sharing goes ahead without the file.
		try {
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.img_login_logo);
			if (bm != null && SDCardUtil.hasSDcard()) {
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
					// Closing in finally releases the stream even if compress or flush throws.
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

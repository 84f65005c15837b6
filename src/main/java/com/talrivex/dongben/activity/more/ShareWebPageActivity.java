/*
 * Shows a bottom share panel for a News item passed in the launching Intent. The icons rise with a
 * damped bounce on the first window focus, QQ first, and a tap on the background drops them in the
 * order QQ, WeChat, Moments before finishing. A tap on an icon turns the News title, content,
 * target URL and optional small picture into ShareSDK parameters for the chosen platform. The
 * PlatformActionListener callbacks pass an outcome code to thisHandler, which shows a Toast.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.Utils;

import java.util.HashMap;

/***************************************************************************************
 * ClassName:ShareWebPageActivity
 * <p/>
 * Description:分享网页地址
 **************************************************************************************/
public class ShareWebPageActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    // 需要分享的资讯
    private News mNewsInfo = null;
    // 显示屏参数
    private DisplayMetrics mDisMetric = new DisplayMetrics();

    // 微信图标
    private ImageView iv_share_to_weixin = null;
    // QQ图标
    private ImageView iv_share_to_qq = null;
    // 微信朋友圈图标
    private ImageView iv_share_to_wemoment = null;

    /**
     * Cleared on the first focus gain; later focus changes, such as returning from a share app,
     * leave the icons alone.
     */
    private boolean isFirstInit = true;// 首次加载
    /**
     * True from the start of the exit sequence until the last slide ends, which stops a second
     * back() from scheduling more slides.
     */
    private boolean isAnimating = false;// 是否正在分享动画中
    /**
     * Platform names that are handed to ShareSDK.getPlatform and compared against which to choose
     * the text layout.
     */
    private String QQ = "QQ";
    private String Wechat = "Wechat";
    private String WechatMoments = "WechatMoments";

    /**
     * Shows a Toast for the outcome code in arg1: 1 success, 2 error, 3 cancel. arg2 and obj are
     * filled by the callbacks but unused here.
     */
    private Handler thisHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {// 成功
                    Toast.makeText(ShareWebPageActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                }
                break;
                case 2: {// 失败
                    Toast.makeText(ShareWebPageActivity.this, "分享出现错误", Toast.LENGTH_SHORT).show();
                }
                break;
                case 3: {// 取消
                    Toast.makeText(ShareWebPageActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    @Override
    protected void initView() {
        // Initialised before Share can call ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_share_web_page);

        // 背景
        RelativeLayout rl_main_view = (RelativeLayout) findViewById(R.id.rl_main_view);
        rl_main_view.setOnClickListener(this);

        // 微信图标
        iv_share_to_weixin = (ImageView) findViewById(R.id.iv_share_to_weixin);
        iv_share_to_weixin.setOnClickListener(this);
        // QQ图标
        iv_share_to_qq = (ImageView) findViewById(R.id.iv_share_to_qq);
        iv_share_to_qq.setOnClickListener(this);
        // 微信朋友圈图标
        iv_share_to_wemoment = (ImageView) findViewById(R.id.iv_share_to_wemoment);
        iv_share_to_wemoment.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // The News object must arrive as a Serializable extra under this key. When it is
            // missing, mNewsInfo stays null and no icon tap shares anything; only the QQ client
            // warning can still appear.
            mNewsInfo = (News) intent.getExtras().getSerializable("extras_news_info");
        }
        // Half of this height is the slide distance in both directions; a 1280-pixel display gives
        // 640.
        getWindowManager().getDefaultDisplay().getMetrics(mDisMetric);
    }

    /**
     * The three exit slides are scheduled at 100, 200 and 300 ms. Only the last one, for the
     * Moments icon, carries isEnd, so the activity finishes about 600 ms after the tap.
     */
    public void back() {
        final int height = mDisMetric.heightPixels;
        if (!isAnimating) {
            isAnimating = true;
            final float toYDelta = (float) height / 2;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doDownOutAnimation(toYDelta, iv_share_to_qq, false);
                }
            }, 100);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doDownOutAnimation(toYDelta, iv_share_to_weixin, false);
                }
            }, 200);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doDownOutAnimation(toYDelta, iv_share_to_wemoment, true);
                }
            }, 300);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main_view:
                back();
                break;
            case R.id.iv_share_to_qq:
                // QQ client support is checked by Utils.isValid before any share; WeChat clients
                // are checked inside Share.
                if (!Utils.isValid(ShareWebPageActivity.this)) {
                    Toast.makeText(ShareWebPageActivity.this, "用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (mNewsInfo != null) {
                        Share(QQ);
                    }
                }
                break;
            case R.id.iv_share_to_weixin:
                if (mNewsInfo != null) {
                    Share(Wechat);
                }
                break;
            case R.id.iv_share_to_wemoment:
                if (mNewsInfo != null) {
                    Share(WechatMoments);
                }
                break;
        }
    }

    /***********************************
     * 执行上下浮动动画效果
     *
     * @param fromYDelta
     * @param toYDelta
     * @param duration
     * @param view
     **********************************/
    private void doUpInAnimation(final float fromYDelta, final int toYDelta, final int duration, final View view) {
        // Each finished slide restarts toward half the previous distance, with the opposite sign
        // and a quarter of the duration, until integer halving reaches 0 and the view is made
        // VISIBLE. With a 1280-pixel screen and dip2px returning 10, the calls are (640,-10,400),
        // (-5,5,100), (2,-2,25), (-1,1,6) and (0,0,1), then the chain stops.
        TranslateAnimation translate = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
        translate.setDuration(duration);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                int limit = Math.abs(toYDelta);
                int temp = limit / 2;
                if (limit > 0) {
                    if (fromYDelta > 0 && toYDelta < 0) {
                        // When duration / 4 would be 0, the current duration is reused.
                        doUpInAnimation(-temp, temp, duration / 4 == 0 ? duration : duration / 4, view);
                    } else if (fromYDelta < 0 && toYDelta > 0) {
                        doUpInAnimation(temp, -temp, duration / 4 == 0 ? duration : duration / 4, view);
                    } else {
                        // Used when the signs do not alternate; this zero-length step ends the
                        // chain on its next pass.
                        doUpInAnimation(0, 0, duration / 4 == 0 ? duration : duration / 4, view);
                    }
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        view.startAnimation(translate);
    }

    /***********************************
     * 处理消失动画效果
     *
     * @param toYDelta
     * @param view
     * @param isEnd
     **********************************/
    private void doDownOutAnimation(float toYDelta, final View view, final boolean isEnd) {
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, toYDelta);
        translate.setDuration(300);
        translate.setInterpolator(new AccelerateInterpolator());
        translate.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Each icon is hidden once it has dropped; the last one also resets isAnimating
                // before finish.
                view.setVisibility(View.INVISIBLE);
                if (isEnd) {
                    isAnimating = false;
                    finish();
                }
            }
        });
        view.startAnimation(translate);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The entrance runs only on the first focus gain, after the window is shown.
        if (hasFocus && isFirstInit) {
            isFirstInit = false;
            final int height = mDisMetric.heightPixels;
            final float fromYDelta = (float) height / 2;
            // Negated so the first slide overshoots above the rest position; the slides start 300,
            // 400 and 500 ms after focus.
            final int cycelDis = -DensityUtil.dip2px(ShareWebPageActivity.this, 5);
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
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doUpInAnimation(fromYDelta, cycelDis, 400, iv_share_to_wemoment);
                }
            }, 500);
        }
    }

    @SuppressWarnings("deprecation")
    private void Share(String which) {
        Platform plat = ShareSDK.getPlatform(which);
        if (which.equals(Wechat) || which.equals(WechatMoments)) {
            // A missing WeChat client ends the share with a Toast before any listener is attached.
            if (!plat.isClientValid()) {
                Toast.makeText(this, "请安装微信后再分享", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Platform.ShareParams sp = getShareParams(which);
        // Registering this activity just before share sends the result to onCancel, onComplete or
        // onError.
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }

    private Platform.ShareParams getShareParams(String which) {
        Platform.ShareParams sp = new Platform.ShareParams();
        try {
            // Wechat and QQ take the title and content as separate fields; WechatMoments gets both
            // in the title, joined by a newline.
            if (which.equals(Wechat) || which.equals(QQ)) {
                sp.setTitle(mNewsInfo.getNewsTitle());
                sp.setText(mNewsInfo.getNewsContent());
            } else if (which.equals(WechatMoments)) {
                sp.setTitle(mNewsInfo.getNewsTitle() + "\n" + mNewsInfo.getNewsContent());
            }
            sp.setTitleUrl(mNewsInfo.getTargetURL()); // 标题的超链接
            sp.setUrl(mNewsInfo.getTargetURL()); // 点击后转向的网页地址
            sp.setShareType(Platform.SHARE_WEBPAGE);
            // The image URL is set only when StringUtil.isStringEmpty reports that the small
            // picture URL has content.
            if (!StringUtil.isStringEmpty(mNewsInfo.getSmallPictureUrl())) {
                sp.setImageUrl(mNewsInfo.getSmallPictureUrl());
            }
            sp.setSite(getString(R.string.app_name));
            sp.setSiteUrl(mNewsInfo.getTargetURL());
        } catch (Exception e) {
        }
        // Exceptions from the getters or setters are swallowed, and whatever was set before the
        // failure is returned.
        return sp;
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // Each callback wraps its outcome code in a Message for thisHandler rather than touching
        // the UI itself.
        Message message = new Message();
        message.arg1 = 3;
        message.arg2 = action;
        message.obj = plat;
        thisHandler.sendMessage(message);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
        Message message = new Message();
        message.arg1 = 1;
        message.arg2 = action;
        message.obj = plat;
        thisHandler.sendMessage(message);
    }

    @Override
    public void onError(Platform plat, int action, Throwable arg2) {
        Message message = new Message();
        message.arg1 = 2;
        message.arg2 = action;
        message.obj = plat;
        thisHandler.sendMessage(message);
    }
}

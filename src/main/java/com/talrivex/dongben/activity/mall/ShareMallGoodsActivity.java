/*
 * Shows a bottom share panel for a mall link. The three platform icons rise with a damped bounce
 * the first time the window gains focus, and a tap on the background drops them one after another
 * before the activity finishes. initData reads the link, title and image URL from the launching
 * Intent and writes a logo PNG to external storage. A tap on an icon builds ShareSDK parameters
 * from those fields and shares them, and the PlatformActionListener callbacks forward an outcome
 * code to thisHandler, which shows a Toast.
 */
package com.talrivex.dongben.activity.mall;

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
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/***************************************************************************************
 * ClassName:ShareMallGoodsActivity
 * <p/>
 * Description:分享商城地址
 **************************************************************************************/
public class ShareMallGoodsActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    // 显示屏参数
    private DisplayMetrics mDisMetric = new DisplayMetrics();

    // 微信图标
    private ImageView iv_share_to_weixin = null;
    // QQ图标
    private ImageView iv_share_to_qq = null;
    // 微信朋友圈图标
    private ImageView iv_share_to_wemoment = null;

    /**
     * Cleared on the first focus gain, so the entrance never replays when focus comes back later,
     * for example after returning from a share client.
     */
    private boolean isFirstInit = true;// 首次加载
    /**
     * Set when the exit sequence starts and cleared only when the last icon's slide ends, so
     * repeated background taps cannot queue a second exit.
     */
    private boolean isAnimating = false;// 是否正在分享动画中
    /**
     * These names are passed to ShareSDK.getPlatform and also compared with which in Share and
     * getShareParams, so a name picks both the platform and the text layout.
     */
    private String QQ = "QQ";
    private String Wechat = "Wechat";
    private String WechatMoments = "WechatMoments";

    /**
     * Filled from Intent extras in initData. getStringExtra gives null for a missing extra, and
     * onClick treats a null URL like an empty one and shares nothing.
     */
    private String mShareUrl = "";
    private String shareTitle = "";
    private String shareImgUrl = "";
    private String shareImgPath = Environment.getExternalStorageDirectory() + "/dongben/";
    private String shareImgName = "img_share_icon.png";

    /**
     * Callbacks post here instead of showing a Toast directly; the no-argument Handler binds to
     * the looper of the thread that creates the activity. arg1 selects the message: 1 success, 2
     * error, 3 cancel. arg2 and obj are set but never read.
     */
    private Handler thisHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {// 成功
                    Toast.makeText(ShareMallGoodsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                }
                break;
                case 2: {// 失败
                    Toast.makeText(ShareMallGoodsActivity.this, "分享出现错误", Toast.LENGTH_SHORT).show();
                }
                break;
                case 3: {// 取消
                    Toast.makeText(ShareMallGoodsActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    @Override
    protected void initView() {
        // Initialised before Share can call ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_share_mall_goods);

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
        saveShareIconBitmap();
        // The screen height read here is halved to get the slide distance for both the entrance
        // and the exit; a 1920-pixel-tall display gives 960.
        getWindowManager().getDefaultDisplay().getMetrics(mDisMetric);
        Intent intent = getIntent();
        if (intent != null) {
            mShareUrl = intent.getStringExtra("shareUrl");
            shareTitle = intent.getStringExtra("shareTitle");
            shareImgUrl = intent.getStringExtra("shareImgUrl");
        }
    }

    /**
     * Each icon slides down by half the screen height, 100 ms apart. Only the third call passes
     * isEnd, so isAnimating is reset, the keyboard hidden and the activity finished about 600 ms
     * after the tap (300 ms delay plus 300 ms slide).
     */
    public void back() {
        if (!isAnimating) {
            isAnimating = true;
            final int height = mDisMetric.heightPixels;
            final float toYDelta = (float) height / 2;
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main_view:
                back();
                break;
            case R.id.iv_share_to_qq:
                // QQ support is checked here through Utils.isValid, while WeChat clients are
                // checked later in Share through isClientValid.
                if (!Utils.isValid(ShareMallGoodsActivity.this)) {
                    Toast.makeText(ShareMallGoodsActivity.this, "用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (!TextUtils.isEmpty(mShareUrl)) {
                        Share(QQ, mShareUrl);
                    }
                }
                break;
            case R.id.iv_share_to_weixin:
                if (!TextUtils.isEmpty(mShareUrl)) {
                    Share(Wechat, mShareUrl);
                }
                break;
            case R.id.iv_share_to_wemoment:
                if (!TextUtils.isEmpty(mShareUrl)) {
                    Share(WechatMoments, mShareUrl);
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
        // When a slide ends, the method recurses with half the distance, the opposite sign and a
        // quarter of the duration, which gives a damped bounce. With dip2px returning 15, the
        // calls are (960,-15,400), (-7,7,100), (3,-3,25), (-1,1,6) and (0,0,1); then limit is 0,
        // the view is made VISIBLE and the chain stops.
        TranslateAnimation translate = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
        translate.setDuration(duration);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Integer halving makes limit reach 0 eventually, which is the only way out of the
                // recursion.
                int limit = Math.abs(toYDelta);
                int temp = limit / 2;
                if (limit > 0) {
                    if (fromYDelta > 0 && toYDelta < 0) {
                        // When duration / 4 would be 0, the current duration is reused instead of
                        // passing 0.
                        doUpInAnimation(-temp, temp, duration / 4 == 0 ? duration : duration / 4, view);
                    } else if (fromYDelta < 0 && toYDelta > 0) {
                        doUpInAnimation(temp, -temp, duration / 4 == 0 ? duration : duration / 4, view);
                    } else {
                        // Reached when the signs do not alternate; this zero-distance step makes
                        // the next pass hit limit 0 and stop.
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
        // Each exit slide starts from the view's current position and lasts 300 ms with
        // acceleration.
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, toYDelta);
        translate.setDuration(300);
        translate.setInterpolator(new AccelerateInterpolator());
        translate.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                if (isEnd) {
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
        // hasFocus alone would fire again whenever focus returns, so isFirstInit limits the
        // entrance to the first time.
        if (hasFocus && isFirstInit) {
            isFirstInit = false;
            final int height = mDisMetric.heightPixels;
            final float fromYDelta = (float) height / 2;
            // The negated value makes each icon overshoot above its rest position. The 400 ms
            // slides start 300, 400 and 500 ms after focus, so the icons rise staggered.
            final int cycelDis = -DensityUtil.dip2px(ShareMallGoodsActivity.this, 5);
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

    @Override
    public void onCancel(Platform plat, int action) {
        // Each callback only packs its outcome code (3, 1 or 2) into a Message and leaves the
        // Toast to thisHandler.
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

    @SuppressWarnings("deprecation")
    private void Share(String which, String url) {
        Platform plat = ShareSDK.getPlatform(which);

        if (which.equals(Wechat) || which.equals(WechatMoments)) {
            // For the two WeChat targets, a missing client ends the share with a Toast before any
            // listener is attached.
            if (!plat.isClientValid()) {
                Toast.makeText(this, "请安装微信后再分享", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Platform.ShareParams sp = getShareParams(which, url);
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }

    private Platform.ShareParams getShareParams(String which, String url) {
        Platform.ShareParams sp = new Platform.ShareParams();
        try {
            // Wechat and QQ get the title and the fixed promotional text separately; WechatMoments
            // gets both in the title, joined by a newline.
            if (which.equals(Wechat) || which.equals(QQ)) {
                sp.setTitle(shareTitle);
                sp.setText("动本商城又有新的优惠了,赶快来看看吧.");
            } else if (which.equals(WechatMoments)) {
                sp.setTitle(shareTitle + "\n" + "动本商城又有新的优惠了,赶快来看看吧.");
            }
            sp.setTitleUrl(url); // 标题的超链接
            sp.setUrl(url); // 点击后转向的网页地址
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setSite(getString(R.string.app_name));
            sp.setSiteUrl(url);
            sp.setImageUrl(shareImgUrl);
        } catch (Exception e) {
        }
        // An exception in the setters is swallowed, and the partly filled params are still
        // returned.
        return sp;
    }

    public void saveShareIconBitmap() {
        try {
            // The logo is decoded and, only when SDCardUtil.hasSDcard() reports storage, written
            // as a PNG to shareImgPath/shareImgName. The directory is created first and an older
            // copy deleted, and any failure is printed and otherwise ignored.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_login_logo);
            if (bm != null) {
                if (SDCardUtil.hasSDcard()) {
                    // 文件路径不存在,首先创建文件路径
                    File path = new File(shareImgPath);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    // 删除指定文件 如果本地已经有该文件则删除
                    File f = new File(shareImgPath, shareImgName);
                    if (f.exists()) {
                        f.delete();
                    }
                    // 在指定的文件路径下创建文件
                    FileOutputStream out = new FileOutputStream(f);
                    try {
                        // PNG is lossless, so the quality value 90 has no effect on the output.
                        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    } finally {
                        // close runs in finally, so the stream is released even if compress or
                        // flush throws.
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

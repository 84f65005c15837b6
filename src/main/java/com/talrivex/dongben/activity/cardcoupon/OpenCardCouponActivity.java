/*
 * Shows one card coupon passed in the intent and lets the user claim it either as a voucher or as
 * cash. Tapping a claim button opens the loading dialog and posts message 0x03e7 with that
 * button's id. loadData sends the claim with "2" for the voucher button or "1" for the cash
 * button, keeps the returned result as the coupon's target URL on success, and attaches the button
 * id to the Msg. On success, refresh disables both buttons, marks the claimed one and slides both
 * panels to the vertical centre, fading out the other one. Leaving the screen broadcasts the
 * coupon id.
 */
package com.talrivex.dongben.activity.cardcoupon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.CardCouponInfoManager;
import com.talrivex.dongben.entity.CardCouponInfo;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;

public class OpenCardCouponActivity extends BaseActivity implements View.OnClickListener {

	private ImageLoader imageLoader = null;
	private ImageView iv_icon = null;
	private TextView tv_title = null;
	private TextView tv_greetings = null;
	private LinearLayout ll_coupon_container = null;
	private TextView tv_coupon_name = null;
	private TextView tv_coupon_price = null;
	private LinearLayout ll_money_container = null;
	private TextView tv_money_price = null;
	private TextView tv_tips = null;
	private LinearLayout ll_coupon_and_money_container = null;
	private TextView tv_coupon_receive = null;
	private TextView tv_money_receive = null;
	
	/**
	 * Read from the card_coupon_info extra; when it is null the views stay unfilled, claims return
	 * a blank Msg, and both the web link and the leave broadcast are skipped.
	 */
	private CardCouponInfo mCardCouponInfo = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_open_card_coupon);

		RelativeLayout rl_close_container = (RelativeLayout)findViewById(R.id.rl_close_container);
		rl_close_container.setOnClickListener(this);
		iv_icon = (ImageView)findViewById(R.id.iv_icon);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_greetings = (TextView)findViewById(R.id.tv_greetings);
		ll_coupon_container = (LinearLayout)findViewById(R.id.ll_coupon_container);
		ll_coupon_container.setOnClickListener(this);
		tv_coupon_name = (TextView)findViewById(R.id.tv_coupon_name);
		tv_coupon_price = (TextView)findViewById(R.id.tv_coupon_price);
		ll_money_container = (LinearLayout)findViewById(R.id.ll_money_container);
		tv_money_price = (TextView)findViewById(R.id.tv_money_price);
		tv_coupon_receive = (TextView)findViewById(R.id.tv_coupon_receive);
		tv_coupon_receive.setOnClickListener(this);
		tv_money_receive = (TextView)findViewById(R.id.tv_money_receive);
		tv_money_receive.setOnClickListener(this);
		
		tv_tips = (TextView)findViewById(R.id.tv_tips);
		ll_coupon_and_money_container = (LinearLayout)findViewById(R.id.ll_coupon_and_money_container);
	}

	@Override
	protected void initData() {
		imageLoader = new ImageLoader(this);
		Intent intent = getIntent();
		if(intent!=null){
			mCardCouponInfo = (CardCouponInfo)(intent.getSerializableExtra("card_coupon_info"));
		}
		if(mCardCouponInfo!=null){
			imageLoader.DisplayImage(mCardCouponInfo.getIconUrl(), iv_icon, 0);
			tv_title.setText(mCardCouponInfo.getTitle());
			tv_greetings.setText(mCardCouponInfo.getContent());
			// The voucher name is the coupon title with a fixed suffix appended.
			tv_coupon_name.setText(mCardCouponInfo.getTitle()+"代金券");
			tv_coupon_price.setText(mCardCouponInfo.getMoney());
			tv_money_price.setText(mCardCouponInfo.getCash());
		}
	}
	
	@Override
	protected Object loadData(int messageId, Object params) {
		// A new Msg is returned when there is no coupon or no click id, so refresh never casts
		// null here.
		Msg msg = new Msg();
		switch (messageId) {
		case 0x03e7:
			if(mCardCouponInfo!=null){
				String token = new Preferences(this).getToken();
				if(params!=null){
					int clickId = (Integer)params;
					// An id matching neither button leaves msg as the blank one created above.
					switch (clickId) {
					case R.id.tv_coupon_receive:
						msg = CardCouponInfoManager.receiveCardCoupon(token, "2", mCardCouponInfo.getId());
						break;
					case R.id.tv_money_receive:
						msg = CardCouponInfoManager.receiveCardCoupon(token, "1", mCardCouponInfo.getId());
						break;
					}
					if(msg.isSuccess()){
						// On success the returned string becomes the link that tapping
						// ll_coupon_container opens.
						mCardCouponInfo.setTargetUrl(msg.getResult());
					}
					// The button id is carried back in the Msg so refresh knows which panel was
					// claimed.
					msg.setData(params);
				}
			}
			
			break;
		}
		return msg;
	}

	
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 0x03e7:
			// Closes the dialog opened in onClick on both success and failure, showing the
			// server's message.
			mDialog.endLoad(msg.getMsg(), null);
			if(msg.isSuccess()){
				if(msg.getData()!=null){
					int clickId = (Integer)msg.getData();
					switch (clickId) {
					case R.id.tv_coupon_receive:
						// Both buttons are disabled because a coupon is claimed only once, as
						// voucher or as cash.
						tv_coupon_receive.setEnabled(false);
						tv_money_receive.setEnabled(false);
						tv_coupon_receive.setText("已领取");
						tv_tips.setText("请到\"个人钱包--卡券\"中查看");
						// The end y is half the leftover height: a 600 px container with a 200 px
						// panel gives (600 - 200) / 2 = 200, which centres the panel when the
						// container is its parent.
						doTranslateAndAlphaAnimation(ll_coupon_container.getY(), (ll_coupon_and_money_container.getHeight()-ll_coupon_container.getHeight())/2.0f, 700, ll_coupon_container, true);
						doTranslateAndAlphaAnimation(ll_money_container.getY(), (ll_coupon_and_money_container.getHeight()-ll_money_container.getHeight())/2.0f, 700, ll_money_container, false);
						break;
					case R.id.tv_money_receive:
						tv_coupon_receive.setEnabled(false);
						tv_money_receive.setEnabled(false);
						tv_money_receive.setText("已领取");
						tv_tips.setText("请到\"个人钱包--红包\"中查看");
						doTranslateAndAlphaAnimation(ll_coupon_container.getY(), (ll_coupon_and_money_container.getHeight()-ll_coupon_container.getHeight())/2.0f, 700, ll_coupon_container, false);
						doTranslateAndAlphaAnimation(ll_money_container.getY(), (ll_coupon_and_money_container.getHeight()-ll_money_container.getHeight())/2.0f, 700, ll_money_container, true);
						break;
					}
				}
				
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_close_container:
			back();
			break;
		case R.id.ll_coupon_container:
			if(mCardCouponInfo!=null){
				Intent intent = new Intent(this,CommonWebActivity.class);
				intent.putExtra("intent_bundle_key_common_web_view_url", mCardCouponInfo.getTargetUrl());
				intent.putExtra("intent_bundle_key_common_web_view_title", mCardCouponInfo.getTitle());
				startActivity(intent);
			}
			
			break;
		case R.id.tv_coupon_receive:
			// Pairs with endLoad in refresh; each claim tap opens one dialog, which that refresh
			// closes.
			mDialog.startLoad();
			// The view id is boxed to an Integer here and unboxed again in loadData and refresh.
			runLoadThread(0x03e7, R.id.tv_coupon_receive);
			break;
		case R.id.tv_money_receive:
			mDialog.startLoad();
			runLoadThread(0x03e7, R.id.tv_money_receive);
			break;

		case -1:

			break;
		}
	}
	@Override
	public void back() {
		// The coupon id is broadcast on every exit, whether or not a claim succeeded.
		if(mCardCouponInfo!=null){
			Intent intent = new Intent("intent_filter_string_after_receive_card_coupon");
			intent.putExtra("card_coupon_id", mCardCouponInfo.getId());
			sendBroadcast(intent);
		}
		super.back();
	}

	private void doTranslateAndAlphaAnimation(float translateYStartValue,float translateYEndValue,int animaTime,final View view,final boolean isVisible){
		// Animates the absolute "y" property, so both values are positions within the parent
		// rather than offsets.
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "y", new float[]{translateYStartValue,translateYEndValue}).setDuration(animaTime);
		objectAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
		
		// Alpha runs from 1 to 1 for the claimed panel and from 1 to 0 for the other one.
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{1,(isVisible ? 1 : 0)}).setDuration(animaTime);
		objectAnimatorAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
		
		AnimatorSet animatorToSet = new AnimatorSet();
		animatorToSet.playTogether(objectAnimatorY,objectAnimatorAlpha);
		animatorToSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// INVISIBLE rather than GONE keeps the faded panel's space, so the centred panel
				// does not move when the animation ends.
				view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		animatorToSet.start();
	}
	
}

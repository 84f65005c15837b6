/*
 * Shows the red packets won by a punch-in. initData parses the "hongbao" JSON array into one row
 * per packet (title, amount, "元") and sums the amounts with BigDecimal. It shows that total split
 * into an integer part and a decimal part, and also loads the optional ad image and link. onClick
 * shares the result, opens the ad link in CommonWebActivity, or closes the screen with a custom
 * exit animation. The share text uses mRedCount, which initData sets.
 */
package com.talrivex.dongben.activity.playcard;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打卡
 * 
 * 
 */
public class PlayCardResultActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_hongbao_list = null;
	private ImageView iv_ad_img = null;

	private TextView tv_goto_ad_detail = null;
	/** 红包广告链接地址 */
	private String adLinkUrl = "";

	private ImageLoader mImageLoader = null;

	private TextView tv_money_int = null;
	private TextView tv_money_decimal = null;

	/** 红包数量 */
	private int mRedCount = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_play_card_result);
		TextView tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		TextView tv_close = (TextView) findViewById(R.id.tv_close);
		tv_close.setOnClickListener(this);

		ll_hongbao_list = (LinearLayout) findViewById(R.id.ll_hongbao_list);
		iv_ad_img = (ImageView) findViewById(R.id.iv_ad_img);
		iv_ad_img.setOnClickListener(this);
		tv_goto_ad_detail = (TextView) findViewById(R.id.tv_goto_ad_detail);
		tv_goto_ad_detail.setOnClickListener(this);

		tv_money_int = (TextView) findViewById(R.id.tv_money_int);
		tv_money_decimal = (TextView) findViewById(R.id.tv_money_decimal);

		mImageLoader = new ImageLoader(this);
		mImageLoader.setIsUseOriginalImg(true);
		// 不使用圆角
		mImageLoader.setRoundImgUseful(false);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The Intent is used without a null check here.
		String hongbaoListJson = intent.getStringExtra("hongbao");
		String adImgUrl = intent.getStringExtra("ad_img_url");
		adLinkUrl = intent.getStringExtra("ad_link_url");
		if (!TextUtils.isEmpty(adImgUrl)) {
			mImageLoader.DisplayImage(adImgUrl, iv_ad_img, 0);
		}

		// Only the text link is hidden when there is no URL. The image stays clickable, and
		// onClick checks the URL again.
		if (TextUtils.isEmpty(adLinkUrl)) {
			tv_goto_ad_detail.setVisibility(View.GONE);
		} else {
			tv_goto_ad_detail.setVisibility(View.VISIBLE);
		}

		if (!StringUtil.isStringEmpty(hongbaoListJson)) {
			try {

				BigDecimal totalMoney = BigDecimal.ZERO;

				JSONArray jsonArray = new JSONArray(hongbaoListJson);
				mRedCount = jsonArray.length();

				// 4dp is converted to pixels once and used as the top and bottom padding of every
				// row.
				int padding = DensityUtil.dip2px(this, 4);

				for (int i = 0; i < mRedCount; i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);

					// 单个View的包装LinearLayout
					LinearLayout llItemView = new LinearLayout(this);
					// 内部的title和金额、单位水平布局
					llItemView.setOrientation(LinearLayout.HORIZONTAL);
					// 上下内边距
					llItemView.setPadding(0, padding, 0, padding);

					// 红包标题
					TextView tvTitle = new TextView(this);
					// getString throws when a key is missing. The outer catch then stops the loop:
					// rows added so far stay, and the total is never shown.
					tvTitle.setText(objJson.getString("title"));
					tvTitle.setTextColor(Color.rgb(69, 69, 69));
					tvTitle.setTextSize(17);

					// 红包金额
					TextView tvMoney = new TextView(this);
					String money = objJson.getString("amount");
					tvMoney.setText(money);
					tvMoney.setTextColor(Color.rgb(200, 61, 58));
					tvMoney.setTextSize(21);

					// 计算红包总额
					try {
						// An amount that won't parse still shows as text but adds nothing. For
						// example, "abc" and " 2 " give a total of 2, because trim lets " 2 "
						// parse.
						BigDecimal fMoney = new BigDecimal(money.trim());
						totalMoney = totalMoney.add(fMoney);
					} catch (Exception ex) {
					}

					// 红包金额单位
					TextView tvUnit = new TextView(this);
					tvUnit.setText("元");
					tvUnit.setTextColor(Color.rgb(69, 69, 69));
					tvUnit.setTextSize(17);

					// 红包title按权重占满剩余宽度
					LinearLayout.LayoutParams lpTitleView = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

					llItemView.addView(tvTitle, lpTitleView);

					llItemView.addView(tvMoney);
					llItemView.addView(tvUnit);

					LinearLayout.LayoutParams lpItemView = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					ll_hongbao_list.addView(llItemView, lpItemView);

				}

				// The total's text is split at the dot. For amounts "1.5" and "2", the total 3.5
				// shows as "3" and ".5". A whole total such as 3 shows as "3" and ".0".
				String[] array = totalMoney.toPlainString().split("\\.");
				// split never returns null. Its length is 2 only when the plain string has a dot.
				// BigDecimal keeps scale, so "1.50" plus "2" shows "3" and ".50", and an empty
				// array shows "0" and ".0".
				if (array != null && array.length == 2) {
					tv_money_int.setText(array[0]);
					tv_money_decimal.setText("." + array[1]);
				} else {
					tv_money_int.setText(totalMoney.toPlainString());
					tv_money_decimal.setText(".0");
				}

			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:// 分享
		{
			// The share link needs a user id. It takes the id of the first stored member matching
			// the login phone and book id, or else falls back to the id saved in Preferences.
			Preferences pre = new Preferences(this);
			List<Member> members = MemberManager.getInstance(this)
					.getMemberInfo(pre.getLoginPhone(), pre.getBookId());
			String userId = "";
			if (members != null && members.size() > 0) {
				Member mem = members.get(0);
				String _id = mem.getId();
				userId = _id;
			} else {
				userId = pre.getId();
			}

			Intent intent = new Intent(this, ShareToFriendActivity.class);
			// Marks this share as a red-packet share. The link is HOST_URL plus a page path
			// carrying the user id, and the title and image URL are sent empty.
			intent.putExtra("share_is_red", true);
			// 设置分享参数
			intent.putExtra("share_url", Constants.HOST_URL
					+ "/aspx/hb.aspx?user_id=" + userId);
			intent.putExtra("share_title", "");
			// The message embeds the packet count. For example, 3 packets gives "拿了3个红包".
			intent.putExtra("share_content", "今天我在动本打卡拿了"
					+ mRedCount + "个红包，离土豪又近了一步");
			intent.putExtra("share_img_url", "");

			startActivity(intent);
		}
			break;
		// Tapping the ad image and tapping the text link go through the same branch. Both do
		// nothing when there is no link.
		case R.id.iv_ad_img:
		case R.id.tv_goto_ad_detail: {
			if (!TextUtils.isEmpty(adLinkUrl)) {
				Intent intent = new Intent(this, CommonWebActivity.class);
				intent.putExtra(
						"intent_bundle_key_common_web_view_url",
						adLinkUrl);
				intent.putExtra(
						"intent_bundle_key_common_web_view_title",
						"");
				startActivity(intent);
			}
		}
			break;
		case R.id.tv_close:
			back();
			break;
		}
	}

	@Override
	public void back() {
		super.back();
		// Runs right after super.back() so this exit uses the hide animation, with 0 meaning no
		// enter animation for the screen that appears.
		overridePendingTransition(0, R.anim.right_bottom_scale_to_hide);
	}
}

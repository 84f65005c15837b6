/*
 * Shows one card template passed in the intent, labels its button by ownership and price, and on
 * tap either collects a free template or buys a priced one. Taps start background work through
 * runLoadThread; loadData calls the server for the matching id and refresh applies the returned
 * Msg on screen. Both successful paths mark mTemplate as owned by setting its lock state to "1",
 * then broadcast the updated template so other screens can pick it up.
 */
package com.talrivex.dongben.activity.scan;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.alipay.PayUtils;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.NameCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.CardMallTemplate;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;

/**
 * 名片模板详情显示页
 */
public class NameCardMallDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTvName = null;
	private ImageView mIvImage = null;
	private Button mBtnUse = null;
	
	private ImageLoader mImageLoader = null;
	
	private CardMallTemplate mTemplate = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_name_card_mall_detail);

		TextView tvLeftTextView = (TextView) findViewById(R.id.nav_img_back);
		tvLeftTextView.setOnClickListener(this);

		TextView tveRightTextView1 = (TextView) findViewById(R.id.nav_txt_title);
		tveRightTextView1.setText("名片展示");

		mTvName = (TextView) findViewById(R.id.tv_template_name);
		mIvImage = (ImageView) findViewById(R.id.tv_template_img);
		mBtnUse = (Button) findViewById(R.id.btn_template_use);
		mBtnUse.setOnClickListener(this);
		// 加载配图
		mImageLoader = new ImageLoader(this);
		mImageLoader.setIsUseOriginalImg(true);
		mImageLoader.setRoundImgUseful(false);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// The template arrives as a Serializable under name_card_template_info; if it is
			// missing the views stay empty and the button does nothing, since onClick checks
			// mTemplate for null.
			mTemplate = (CardMallTemplate) intent.getExtras().getSerializable(
					"name_card_template_info");
			if (mTemplate != null) {
				// 设置页面显示
				mTvName.setText(mTemplate.getName());
				mImageLoader.DisplayImage(mTemplate.getTemplateImgUrl(),
						mIvImage, R.drawable.f4);
				String state = mTemplate.getLockState();// 锁定状态
				String price = mTemplate.getPrice();// 价格
				// Label order: lock state "1" wins over price; otherwise the price is matched as
				// exact strings, so "0", "0.0" and "0.00" count as free and any other value, e.g.
				// "9.90", shows 立即购买(￥9.90).
				if (state.equals("1")) {
					// 已拥有该模板
					mBtnUse.setText("已拥有");
				} else if (price.equals("0.00") || price.equals("0")
						|| price.equals("0.0")) {// 模板没有价格,则默认为免费使用
					mBtnUse.setText("添加到个人模版");
				} else {// 模板有价格
					mBtnUse.setText("立即购买(￥" + price + ")");
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.btn_template_use:// 使用该模板,进行购买或收藏
			if (mTemplate != null) {
				String state = mTemplate.getLockState();
				String price = mTemplate.getPrice();
				// Owned templates take no action; the tests below repeat initData's, so the action
				// taken always matches the label that was shown.
				if (state.equals("1")) {// 已经拥有
				} else {
					if (price.equals("0.00") || price.equals("0")
							|| price.equals("0.0")) {// 没有金额,则收藏该模板
						mDialog.startLoad();
						runLoadThread(Constants.MESSAGE_ID_COLLECT_CARD_TEMPLATE,
								null);
					} else {// 有金额,则购买该模板
						runLoadThread(Constants.MESSAGE_ID_SUBMIT_PAY, null);
					}
				}
			}
			break;
		}
	}

	@Override
	protected Object loadData(int subThreadId, Object object) {
		Msg msg = new Msg();
		switch (subThreadId) {
		case Constants.MESSAGE_ID_SUBMIT_PAY:// 购买名片模板
			msg = NameCardManager.buyTemplate(new Preferences(this).getToken(),
					mTemplate.getId());
			// buyTemplate's data is read as a String array whose first two entries go into the
			// order info in that order; the signed order string then replaces the data, so refresh
			// receives only that string.
			if (msg != null && msg.isSuccess() && msg.getData() != null) {
				String[] retData = (String[]) msg.getData();
				// 创建订单
				String info = PayUtils.getNewOrderInfo(
						retData[0], retData[1], "动本名片夹模版支付");
				// 获取交易签名后的交易订单字符串
				String result = PayUtils.getPayResultInfo(this, mHandler, info);
				msg.setData(result);
			}
			break;
		case Constants.MESSAGE_ID_COLLECT_CARD_TEMPLATE:// 收藏名片模板
			msg = NameCardManager.collectTemplate(new Preferences(this)
					.getToken(), mTemplate.getId());
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int subThreadId, Object object) {
		Msg data = (Msg) object;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.onlyEndLoadAnimation();
		}
		switch (subThreadId) {
		case Constants.MESSAGE_ID_SUBMIT_PAY:
			// The template is marked owned only when startAlipay returns true; any exception in
			// this step is printed and leaves the button and lock state unchanged.
			try {
				if (data != null && data.isSuccess()) {
					String string = (String) data.getData();
					// 支付宝支付
					boolean isSuccess = PayUtils.startAlipay(this, string);
					if (isSuccess) {
						// 设置模板为已购状态
						mTemplate.setLockState("1");
						// 设置按钮显示
						mBtnUse.setText("已拥有");
						// 返回
						setDataResult();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Constants.MESSAGE_ID_COLLECT_CARD_TEMPLATE:// 收藏名片模板
			if (data != null && data.isSuccess()) {
				// 设置模板为已拥有状态
				mTemplate.setLockState("1");
				// 设置按钮显示
				mBtnUse.setText("已拥有");
				// 返回
				setDataResult();
			}
			break;
		}
	}

	/**
	 * 通过广播返回模板数据
	 */
	private void setDataResult() {
		// Listeners for this action get the template with its lock state already set to "1",
		// because both callers set it before calling.
		Intent intent = new Intent(
				"intent_filter_string_after_add_card_template");
		intent.putExtra("name_card_template_info_return", mTemplate);
		sendBroadcast(intent);
	}

}

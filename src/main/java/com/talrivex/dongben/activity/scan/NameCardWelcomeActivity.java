/*
 * Entry screen for name cards that offers three choices: create a card, the friend card list and
 * the send record. On start it shows a loading dialog, fetches the difference data from the
 * server, applies it and counts the star cards. refresh reads that count and, when it is above
 * zero, opens the card detail in mode 0 and closes this screen. A manage-name-card broadcast
 * performs the same redirect.
 */
package com.talrivex.dongben.activity.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.NameCardManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;

/**
 * 名片扫描 欢迎页
 */
public class NameCardWelcomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_name_card_welcome);

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_name_card");
		// Registered after setContentView and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);

		TextView tvLeftTextView = (TextView) findViewById(R.id.nav_img_back);
		tvLeftTextView.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		RelativeLayout rl_nav_bar_container = (RelativeLayout) findViewById(R.id.rl_nav_bar_container);
		View v_divider = findViewById(R.id.v_divider);
		// The nav bar is transparent with no title or divider; only the back control stays in use.
		rl_nav_bar_container.setBackgroundColor(Color.TRANSPARENT);
		v_divider.setVisibility(View.INVISIBLE);
		navTitle.setVisibility(View.INVISIBLE);

		/** 欢迎页 名片操作 3个入口 **/
		// 1、创建名片
		TextView tv_create_card = (TextView) findViewById(R.id.tv_create_card);
		tv_create_card.setOnClickListener(this);
		// 2、好友名片
		ImageView tv_friend_card = (ImageView) findViewById(R.id.tv_friend_card);
		tv_friend_card.setOnClickListener(this);
		// 3、送友名片
		ImageView tv_send_record = (ImageView) findViewById(R.id.tv_send_record);
		tv_send_record.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The dialog animation ends in refresh, whether or not a card was found.
		mDialog.startLoad();
		runLoadThread(Constants.MESSAGE_ID_GET_CHAYI_DATA, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			Preferences pre = new Preferences(this);
			// On failure the server data is skipped, but the card count below is still taken.
			msg = NameCardManager.getChayiCardInfo(pre.getToken(), pre.getTimesPanOnCard());
			if (msg.isSuccess()) {
				ObjectEntity objectEntities = (ObjectEntity) msg.getData();
				ChaYiDataControl.dealChaYiDataOnNameCard(this, objectEntities);
			}
			int count = com.talrivex.dongben.db.manager.NameCardManager.getInstance(this).getStarCardListCount();
			// The count travels as a string in the result, leaving the Msg data to the server
			// entity.
			msg.setResult(String.valueOf(count));
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_CHAYI_DATA:
			mDialog.onlyEndLoadAnimation();
			int count = 0;
			if(!TextUtils.isEmpty(msg.getResult())){
				try {
					// A missing or non-numeric result leaves count at 0, so the screen stays.
					count = Integer.valueOf(msg.getResult());
				} catch (Exception e) {
					// Not to do anything.
				}
			}
			// Any stored star card, e.g. a count of 1, skips this screen: the detail opens in mode
			// 0 and this activity closes.
			if (count > 0) {
				Intent intent = new Intent(NameCardWelcomeActivity.this, NameCardDetailActivity.class);
				intent.putExtra("name_card_detail_startMode", 0);
				startActivity(intent);
				back();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.tv_create_card:
			Intent intent = new Intent(NameCardWelcomeActivity.this, CreateCardManualActivity.class);
			// Manual creation starts with an empty message extra and mode 0.
			intent.putExtra("message_extra", "");
			intent.putExtra("name_card_startMode", 0);
			startActivity(intent);
			break;
		case R.id.tv_send_record:
			intent = new Intent(NameCardWelcomeActivity.this, SendCardRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_friend_card:
			intent = new Intent(NameCardWelcomeActivity.this, CardListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Another screen's broadcast causes the same redirect as a positive count in refresh.
			if (intent != null && "intent_filter_string_manage_name_card".equals(intent.getAction())) {
				Intent intentDetail = new Intent(NameCardWelcomeActivity.this, NameCardDetailActivity.class);
				intentDetail.putExtra("name_card_detail_startMode", 0);
				startActivity(intentDetail);
				back();
			}
		}
	};

}

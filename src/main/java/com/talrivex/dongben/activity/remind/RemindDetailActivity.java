/*
 * Shows the passed Notice at once, then fetches the full notice and its reader lists. The read
 * call runs only when unRead is "true". Each action goes through runLoadThread with its message
 * id: loadData makes the RemindManager call, and refresh applies the result, redraws through
 * refreshView and shows a toast. mNotice is the one shared record. It is replaced by the fetched
 * detail or by a matching intent_filter_string_edit_remind broadcast, and unRead and isWarn are
 * carried over from the old record when the detail replaces it.
 */
package com.talrivex.dongben.activity.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.msg.MessageReadMemberActivity;
import com.talrivex.dongben.activity.msg.ViewPagerActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.RemindManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.RemindDbManager;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 提醒详情: the reminder of "notification_entity" (a row of the reminder list or a push), its
 * readers, and for its creator edit, start or cancel the alarm, and delete. Reading an unread
 * reminder and deleting one send intent_filter_string_read_remind_notification (message_id).
 */
public class RemindDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The array is indexed by the notice's frequency. For example, "2" shows 每周.
	 */
	private final String[] repeatStrs = { "永不", "每天", "每周", "每月" };
	/**
	 * The array is indexed by the notice's people value: "0" shows 本人 and "1" shows 全部共享人.
	 */
	private final String[] peopleStrs = { "本人", "全部共享人" };

	private Notice mNotice = null;
	private boolean isMine = false;
	private ImageLoader mImageLoader = null;
	private ImageView ivImghead;
	private TextView tvName, tvTime, tvContent, tvRemindDate, tvRemindRepeat, tvRemindMem, tvReadNum, tvUnReadNum, tvNotice;
	private LinearLayout layContent, laySetRemind;
	private List<Member> unReadList = new ArrayList<Member>();
	private List<Member> readList = new ArrayList<Member>();

	private BroadcastReceiver mEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Notice notice = (Notice) intent.getSerializableExtra("notification_entity");
			// Broadcasts for other notices are ignored; only a matching id replaces the shown
			// record.
			if (notice != null && mNotice != null && notice.getId().equals(mNotice.getId())) {
				mNotice = notice;
				refreshView();
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_remind_detail);
		findViewById(R.id.nav_img_back).setOnClickListener(this);
		((TextView) findViewById(R.id.nav_txt_title)).setText("提醒详情");
		ivImghead = (ImageView) findViewById(R.id.ivImghead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvRemindDate = (TextView) findViewById(R.id.tvRemindDate);
		tvRemindRepeat = (TextView) findViewById(R.id.tvRemindRepeat);
		tvRemindMem = (TextView) findViewById(R.id.tvRemindMem);
		layContent = (LinearLayout) findViewById(R.id.layContent);
		tvReadNum = (TextView) findViewById(R.id.tvReadNum);
		tvReadNum.setOnClickListener(this);
		tvUnReadNum = (TextView) findViewById(R.id.tvUnReadNum);
		tvUnReadNum.setOnClickListener(this);
		laySetRemind = (LinearLayout) findViewById(R.id.laySetRemind);
		tvNotice = (TextView) findViewById(R.id.tvNotice);
		tvNotice.setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.nav_img_finish).setOnClickListener(this);
		// The receiver is registered here and unregistered in onDestroy after super.
		registerReceiver(mEditReceiver, new IntentFilter("intent_filter_string_edit_remind"));
	}

	@Override
	protected void initData() {
		mImageLoader = new ImageLoader(this);
		mNotice = (Notice) getIntent().getSerializableExtra("notification_entity");
		// Without the extra the screen closes and no load starts.
		if (mNotice == null) {
			finish();
			return;
		}
		// isMine requires IsMe "1". It controls the edit button, the alarm block and the detail
		// request.
		isMine = "1".equals(mNotice.getIsMe());
		findViewById(R.id.nav_img_finish).setVisibility(isMine ? View.VISIBLE : View.GONE);
		laySetRemind.setVisibility(isMine ? View.VISIBLE : View.GONE);
		refreshView();
		runLoadThread(Constants.MESSAGE_ID_GET_NOTICE_DETAIL, null);
		if ("true".equals(mNotice.getUnRead())) {
			runLoadThread(Constants.MESSAGE_ID_READ_MESSAGE_DETAIL, null);
		}
	}

	private void refreshView() {
		mImageLoader.DisplayImage(mNotice.getUserImg(), ivImghead, R.drawable.img_head_default);
		tvName.setText(mNotice.getMemberName());
		tvTime.setText(format(mNotice.getAddTime(), "yyyy年MM月dd日 HH:mm"));
		tvContent.setText(mNotice.getContent());
		// The timing check is case-insensitive. When it is off, the date reads 未设置, the repeat and
		// people lines are blank and the start/cancel button is hidden.
		boolean timing = "true".equalsIgnoreCase(mNotice.getIsTiming());
		tvRemindDate.setText(timing ? format(mNotice.getBeginTime(), "yyyy-MM-dd HH:mm") : "未设置");
		tvRemindRepeat.setText(timing ? repeatStrs[Integer.valueOf(mNotice.getFrequency())] : "");
		tvRemindMem.setText(timing ? peopleStrs[Integer.valueOf(mNotice.getPeople())] : "");
		tvNotice.setText("1".equals(mNotice.getIsWarn()) ? "取消提醒" : "开始提醒");
		tvNotice.setVisibility(timing ? View.VISIBLE : View.GONE);
		// Old thumbnails are cleared so repeated refreshes do not stack duplicates.
		layContent.removeAllViews();
		final List<String> images = new ArrayList<String>();
		if (!TextUtils.isEmpty(mNotice.getImgUrls())) {
			for (String img : mNotice.getImgUrls().split(",")) {
				if (!TextUtils.isEmpty(img)) {
					// imgUrls is comma-separated and only the part before "|" is used. For
					// example, "a.jpg|x,,b.jpg" gives two URLs ending in a.jpg and b.jpg, and the
					// empty entry is skipped.
					images.add(Constants.NEW_IMG_URL + img.split("\\|")[0]);
				}
			}
		}
		// Each thumbnail side is a quarter of the screen width. For example, 1080 px gives 270 px
		// squares with a 27 px right margin.
		int size = getResources().getDisplayMetrics().widthPixels / 4;
		for (int i = 0; i < images.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 10;
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageLoader.DisplayImage(images.get(i), imageView, R.drawable.iv_small);
			// The index counts from 1, as ViewPagerActivity expects, and each thumbnail captures
			// its own value.
			final int index = i + 1;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RemindDetailActivity.this, ViewPagerActivity.class);
					// Every image is passed as img1..imgN, so the viewer can swipe through all of
					// them.
					for (int j = 0; j < images.size(); j++) {
						intent.putExtra("img" + (j + 1), images.get(j));
					}
					intent.putExtra("index", index);
					startActivity(intent);
				}
			});
			layContent.addView(imageView);
		}
	}

	private static String format(String time, String pattern) {
		try {
			// Server times in the "yyyy/MM/dd HH:mm:ss" form are reformatted; any text that fails
			// to parse is returned unchanged.
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		String token = new Preferences(this).getToken();
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_NOTICE_DETAIL:
			return RemindManager.getNoticeDetailNew(token, mNotice.getId(), isMine);
		case Constants.MESSAGE_ID_READ_MESSAGE_DETAIL:
			Msg msg = RemindManager.readNotice(token, mNotice.getId());
			if (msg.isSuccess()) {
				// The local flag and the stored row are updated in one transaction before refresh
				// runs.
				mNotice.setUnRead("false");
				SqliteTools.getInstance(this).execTransaction(new SqliteTools.ITransactionListener() {
					@Override
					public Object execSQL(SQLiteDatabase dataBase) {
						dataBase.execSQL(RemindDbManager.getInstance(RemindDetailActivity.this).getUpdateNotice(mNotice));
						return null;
					}
				});
			}
			return msg;
		case Constants.MESSAGE_ID_BEGIN_REMIND_BY_ID:
			return RemindManager.startNoticeById(this, token, mNotice.getId());
		case Constants.MESSAGE_ID_CANCEL_REMIND_BY_ID:
			return RemindManager.cancelNoticeById(this, token, mNotice.getId());
		case Constants.MESSAGE_ID_DEL_REMIND_BY_ID:
			return RemindManager.delNoticeById(this, token, mNotice.getId());
		default:
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		// This ends only the loading animation started by the alarm and delete buttons.
		if (mDialog.isShowing()) {
			mDialog.onlyEndLoadAnimation();
		}
		switch (messageId) {
		case Constants.MESSAGE_ID_GET_NOTICE_DETAIL:
			if (msg.isSuccess()) {
				Object[] data = (Object[]) msg.getData();
				Notice notice = (Notice) data[0];
				// The fetched notice keeps the unRead and isWarn values this screen already holds.
				notice.setUnRead(mNotice.getUnRead());
				notice.setIsWarn(mNotice.getIsWarn());
				mNotice = notice;
				refreshView();
				Object[] members = (Object[]) data[1];
				// The first list holds unread members and the second holds read ones.
				unReadList = (List<Member>) members[0];
				readList = (List<Member>) members[1];
				tvUnReadNum.setText("未读" + unReadList.size() + "人");
				tvReadNum.setText("已读" + readList.size() + "人");
			}
			break;
		case Constants.MESSAGE_ID_READ_MESSAGE_DETAIL:
			if (msg.isSuccess()) {
				// The same broadcast is sent after a delete, so listeners treat read and deleted
				// notices alike.
				sendRemoved();
			}
			break;
		case Constants.MESSAGE_ID_BEGIN_REMIND_BY_ID:
		case Constants.MESSAGE_ID_CANCEL_REMIND_BY_ID:
			if (msg.isSuccess()) {
				// isWarn is set from which request succeeded, and refreshView then flips the
				// button label.
				mNotice.setIsWarn(messageId == Constants.MESSAGE_ID_BEGIN_REMIND_BY_ID ? "1" : "0");
				refreshView();
			}
			// The server's message is shown whether the request succeeded or failed.
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			break;
		case Constants.MESSAGE_ID_DEL_REMIND_BY_ID:
			Toast.makeText(this, msg.getMsg(), Toast.LENGTH_SHORT).show();
			if (msg.isSuccess()) {
				sendRemoved();
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void sendRemoved() {
		Intent intent = new Intent("intent_filter_string_read_remind_notification");
		intent.putExtra("message_id", mNotice.getId());
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			Intent intent = new Intent(this, PublishRemindActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("notification_entity", mNotice);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.tvNotice:
			mDialog.startLoad();
			// An isWarn of "1" sends a cancel; any other value sends a start.
			runLoadThread("1".equals(mNotice.getIsWarn()) ? Constants.MESSAGE_ID_CANCEL_REMIND_BY_ID
					: Constants.MESSAGE_ID_BEGIN_REMIND_BY_ID, null);
			break;
		case R.id.btn_delete:
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_DEL_REMIND_BY_ID, null);
			break;
		case R.id.tvReadNum:
		case R.id.tvUnReadNum:
			// The lists are copied into MessageReadMemberActivity's static fields. The "isRead"
			// extra is true when the read count was tapped.
			MessageReadMemberActivity.unReadList = new ArrayList<Member>(unReadList);
			MessageReadMemberActivity.readList = new ArrayList<Member>(readList);
			Intent members = new Intent(this, MessageReadMemberActivity.class);
			members.putExtra("isRead", v.getId() == R.id.tvReadNum);
			startActivity(members);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mEditReceiver);
	}
}

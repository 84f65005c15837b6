/*
 * Shows one route received through the intent, then offers either contact actions or an owner menu
 * depending on the start mode and the route's passingWay. In start mode 0, on a route whose member
 * phone differs from the logged-in phone, the call and request buttons appear. The request button
 * opens a dialog whose text is sent to the route's member as a chat message through EMChatManager,
 * and the outcome comes back as a toast through sendHandler. Other modes show the top-right nav
 * button. For passingWay "0" or "1" it opens a popup with edit and delete; a confirmed delete runs
 * message id 1038, broadcasts the deletion and closes the screen. For any other passingWay it
 * opens PublishNeedDetailInfoActivity directly. An add/edit broadcast that carries a Passing
 * replaces currentPassingItem, and initData runs again to redraw.
 */
package com.talrivex.dongben.activity.passing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.ShowBigImageActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.PassingManager;
import com.talrivex.dongben.dialog.EditGroupDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Passing;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.StringUtil;

/**
 * 详细信息（求捎带）
 */
public class PassingDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Passing currentPassingItem = null;
	/**
	 * Stays 1 when the intent has no extras. When extras exist but lack the key, getInt gives 0
	 * and the contact buttons are used.
	 */
	private int startModle = 1;// 0: 显示呼叫和求捎带按钮; 其他: 显示编辑菜单

	// 自定义Dialog
	private EditGroupDialog mSendMessage = null;// 发送消息
	
	/**
	 * Built in initData only for passingWay "0" or "1"; otherwise it stays null.
	 */
	private PopupWindow mPopupWindow = null;
	/**
	 * Filled in the same branch as the popup. onClick uses its density to place the popup 72 dp
	 * down.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Delete confirmation dialog. Its listener is this activity, so its ok and cancel ids are
	 * handled in onClick.
	 */
	private TextButtonDialog mTextDialog = null;

	private TextView navFinish = null;

	private ImageView mIvPersionLogo = null;
	private TextView mTvPersionName = null;
	private RelativeLayout mLayPassingTools = null;
	private TextView mTvPassingTools = null;
	private TextView mTvPassingStartTime = null;
	private TextView mTvPassingStartPlace = null;
	private TextView mTvPassingToPlace = null;
	private TextView mTvPassingMessage = null;
	private LinearLayout mLayPassingQiushaoDai = null;
	private Button mBtnCall = null;
	private Button mBtnQiushaodai = null;

	private Preferences pre = null;
	private boolean isSendFreeMsgSuccess = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_passing_detail);
		TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
		TextView navTitle = (TextView) findViewById(R.id.nav_txt_title);
		navFinish = (TextView) findViewById(R.id.nav_img_finish);

		navTitle.setText("详细信息");
		navLeft.setOnClickListener(this);
		navFinish.setOnClickListener(this);

		mIvPersionLogo = (ImageView) findViewById(R.id.passing_iv_persion_logo);
		mTvPersionName = (TextView) findViewById(R.id.passing_tv_persion_name);

		mLayPassingTools = (RelativeLayout) findViewById(R.id.passing_lay_tools);
		mTvPassingTools = (TextView) findViewById(R.id.passing_tv_tools_right_text);

		mTvPassingStartTime = (TextView) findViewById(R.id.passing_tv_start_time_right_text);
		mTvPassingStartPlace = (TextView) findViewById(R.id.passing_tv_start_place_right_text);
		mTvPassingToPlace = (TextView) findViewById(R.id.passing_tv_to_place_right_text);
		mTvPassingMessage = (TextView) findViewById(R.id.passing_tv_message_right_text);

		mLayPassingQiushaoDai = (LinearLayout) findViewById(R.id.passing_lay_qiushaodai);

		mBtnCall = (Button) findViewById(R.id.passing_btn_call);
		mBtnQiushaodai = (Button) findViewById(R.id.passing_btn_qiushaodai);

		mIvPersionLogo.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			currentPassingItem = (Passing) bundle
					.getSerializable("intent_bundle_key_single_passing_item");
			startModle = bundle
					.getInt("intent_bundle_key_qiushaodai_start_mode");
		}
		// The receiver and pre are set up only when an item arrived in the intent.
		if (currentPassingItem != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("passing_add_edit_broad_cast");
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
			pre = new Preferences(this);
		}
	}

	@Override
	protected void initData() {
		// 头像
		ImageLoader imageLoader = new ImageLoader(this);
		imageLoader.DisplayImage(currentPassingItem.getMemberHeadUrl(),
				mIvPersionLogo, R.drawable.img_head_default);
		// 名称
		mTvPersionName.setText(currentPassingItem.getMemberName());

		// With a car, carType is parsed as an int and values 1 to 4 choose the vehicle label; any
		// other value keeps the text already shown. The request button wording also depends on
		// this flag.
		if (currentPassingItem.isHasCar()) {
			mLayPassingTools.setVisibility(View.VISIBLE);

			switch (Integer.parseInt(currentPassingItem.getCarType())) {
			case 1:
				mTvPassingTools.setText("汽车");
				break;

			case 2:
				mTvPassingTools.setText("摩托车");
				break;

			case 3:
				mTvPassingTools.setText("电动车");
				break;

			case 4:
				mTvPassingTools.setText("自行车");
				break;
			}
			mBtnQiushaodai.setText("请TA捎一段");
		} else {
			mLayPassingTools.setVisibility(View.GONE);
			mBtnQiushaodai.setText("带TA走一程");
		}
		// Recreated on every initData call, including the redraw that follows a broadcast.
		mSendMessage = new EditGroupDialog(this, R.style.progress_dialog,
				sendMessageListener);
		mSendMessage.setDialogTitle("跟TA打个招呼吧");

		mTvPassingStartTime.setText(currentPassingItem.getStartTime());
		mTvPassingStartPlace.setText(currentPassingItem.getStartPlace());
		mTvPassingToPlace.setText(currentPassingItem.getEndPlace());
		mTvPassingMessage.setText(currentPassingItem.getLeaveMessage());

		// In mode 0 the route owner sees neither the contact bar nor the nav button. Every other
		// mode treats the viewer as the owner and shows the nav button.
		if (startModle == 0) {
			if (!currentPassingItem.getMemberPhone().equals(
					pre.getLoginPhone())) {
				mLayPassingQiushaoDai.setVisibility(View.VISIBLE);
				mBtnCall.setOnClickListener(this);
				mBtnQiushaodai.setOnClickListener(this);
				navFinish.setVisibility(View.GONE);
			} else {
				mLayPassingQiushaoDai.setVisibility(View.GONE);
				navFinish.setVisibility(View.GONE);
			}
		} else {
			mLayPassingQiushaoDai.setVisibility(View.GONE);
			navFinish.setVisibility(View.VISIBLE);
			navFinish.setText("");

			Drawable drawable = null;

			// passingWay selects both the nav icon and what a nav click does. A value outside "0"
			// to "3" gets no icon, but the click listener is still set.
			String passingWay = currentPassingItem.getPassingWay();
			if (passingWay.equals("0") || passingWay.equals("1")) {
				drawable = getResources().getDrawable(
						R.drawable.img_foot_more_press);

				View mView = LayoutInflater.from(PassingDetailActivity.this)
						.inflate(R.layout.pup_window_1, null);
				mPopupWindow = new PopupWindow(mView,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				// The focusable popup with an outside-touch setting and a background drawable
				// closes when the user taps outside it.
				mPopupWindow.setOutsideTouchable(true);

				// 动画效果
				mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
				Resources res = getResources(); // 资源
				Drawable bgDrawable = res.getDrawable(R.drawable.pup_background);
				// 背景色
				mPopupWindow.setBackgroundDrawable(bgDrawable);
				mPopupWindow.update();
				// 设置PopupWindow可触摸
				mPopupWindow.setTouchable(true);

				WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				dm = new DisplayMetrics();
				// Screen metrics are read once here for the popup offset in onClick.
				winManager.getDefaultDisplay().getMetrics(dm);

				TextView popEdit = (TextView) mView
						.findViewById(R.id.passing_pop_tv_edit);
				TextView popDelete = (TextView) mView
						.findViewById(R.id.passing_pop_tv_delete);
				popEdit.setOnClickListener(PassingDetailActivity.this);
				popDelete.setOnClickListener(PassingDetailActivity.this);

				mTextDialog = new TextButtonDialog(this,
						R.style.progress_dialog, this);
				mTextDialog.setDialogContent("确定删除此信息");
			} else if (passingWay.equals("2") || passingWay.equals("3")) {
				drawable = getResources().getDrawable(
						R.drawable.img_qiushaodai_add);
			}
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				navFinish.setCompoundDrawables(null, null, drawable, null);
			}
			navFinish.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;

		// 编辑
		case R.id.nav_img_finish:
			String passingWay = currentPassingItem.getPassingWay();
			if (passingWay.equals("0") || passingWay.equals("1")) {
				// Anchored at the top right, 20 px from the right edge and 72 dp from the top. For
				// example, at density 2.0 the vertical offset is 144 px.
				mPopupWindow
						.showAtLocation((View) findViewById(R.id.nav_img_finish),
								Gravity.RIGHT | Gravity.TOP, 20,
								(int) (72 * dm.density));
			} else {
				// Routes other than "0"/"1" open the editor directly. start_mode is "1" when the
				// route has a car and "0" otherwise, matching the popup's edit branch.
				Intent intent = new Intent(this,
						PublishNeedDetailInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pass", currentPassingItem);
				if (currentPassingItem.isHasCar()) {
					bundle.putString("start_mode", "1");
				} else {
					bundle.putString("start_mode", "0");
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		// 头像显示大图
		case R.id.passing_iv_persion_logo:
			Intent intent = new Intent(this, ShowBigImageActivity.class);
			intent.putExtra("img_url", currentPassingItem.getMemberHeadUrl());
			intent.putExtra("default_res_id", R.drawable.img_head_default);
			startActivity(intent);
			break;

		// 呼叫
		case R.id.passing_btn_call:
			if (!StringUtil.isStringEmpty(currentPassingItem.getMemberPhone())) {
				// ACTION_CALL needs the call permission. When that throws SecurityException,
				// ACTION_DIAL opens the dialer with the same number filled in.
				Intent intentCall = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + currentPassingItem.getMemberPhone()));
				try {
					startActivity(intentCall);
				} catch (SecurityException e) {
					startActivity(new Intent(Intent.ACTION_DIAL, intentCall.getData()));
				}
			}
			break;

		// 求捎带
		case R.id.passing_btn_qiushaodai:
			mSendMessage.show();
			break;
		// These two ids are reached here only through mTextDialog. The chat dialog uses the same
		// ids but has its own sendMessageListener.
		case R.id.btn_confirm_cancel:
			mTextDialog.dismiss();
			break;
		case R.id.btn_confirm_ok:
			mTextDialog.dismiss();
			mDialog.startLoad();
			// params is null because loadData reads currentPassingItem itself.
			runLoadThread(1038, null);// 结束、删除
			break;
		
		// 编辑
		case R.id.passing_pop_tv_edit:
			mPopupWindow.dismiss();
			Intent intentEdit = new Intent(this,
					PublishNeedDetailInfoActivity.class);
			Bundle bundleEdit = new Bundle();
			bundleEdit.putSerializable("pass", currentPassingItem);
			if (currentPassingItem.isHasCar()) {
				bundleEdit.putString("start_mode", "1");
			} else {
				bundleEdit.putString("start_mode", "0");
			}
			intentEdit.putExtras(bundleEdit);
			startActivity(intentEdit);
			break;
		
		// 删除
		case R.id.passing_pop_tv_delete:
			mPopupWindow.dismiss();
			mTextDialog.show();
			break;
		}
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		// An unknown message id returns this empty Msg instead of null.
		Msg msg = new Msg();
		switch (messageId) {
		case 1038:
			msg = PassingManager.deleteAndClosePassingInfo(pre.getToken(),
					currentPassingItem.getId(), "2");
			break;
		}

		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 1038:
			if (mDialog != null && mDialog.isShowing())
				mDialog.endLoad(msg.getMsg(), msg.isSuccess(), true);
			// A successful delete tells MyPassingListActivity, through its receiver, to reload
			// from page 1, then closes this screen.
			if (msg.isSuccess()) {
				// 写一个通知我的路线列表刷新的广播
				Intent intentBroad = new Intent("passing_delete_broad_cast");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroad);
				back();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	// 自定义Dialog事件监听
	private View.OnClickListener sendMessageListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_confirm_cancel:
				hideKeyboard();
				if (mSendMessage != null && mSendMessage.isShowing()) {
					mSendMessage.dismiss();
				}
				break;

			case R.id.btn_confirm_ok:
				hideKeyboard();
				String messageContent = mSendMessage.getGroupName();
				// Empty text keeps the dialog open and sends nothing.
				if (!StringUtil.isStringEmpty(messageContent)) {
					if (mSendMessage != null && mSendMessage.isShowing()) {
						mSendMessage.dismiss();
					}
					sendMessage(messageContent);
				}
				break;
			}
		}

	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only add/edit broadcasts with extras are handled. MyPassingListActivity sends that
			// action without extras, so those broadcasts are ignored here.
			if (intent.getAction().equals("passing_add_edit_broad_cast") && intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				currentPassingItem = (Passing) bundle
						.getSerializable("passing_add_edit_broad_cast_passint_item");
				initData();
			}
		}
	};

	private void sendMessage(String messageContent) {
		// Builds a text message for the route's member id and attaches book_id when one is stored.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 设置消息body
		TextMessageBody txtBody = new TextMessageBody(messageContent);
		message.addBody(txtBody);
		// 设置要发给谁
		message.setReceipt(currentPassingItem.getMemberId());

		if (pre.getBookId() != null) {
			message.setAttribute("book_id", pre.getBookId());
		}

		message.status = EMMessage.Status.CREATE;

		// The callbacks do not touch views. They post to sendHandler, which was created on the
		// main thread with the activity, so the toasts run there.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.i("success", "success");
				Message msg = new Message();
				msg.what = 1;
				sendHandler.sendMessage(msg);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {
				Log.i("success", "success");
				Message msg = new Message();
				msg.what = 0;
				sendHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * what 1 means the send succeeded and what 0 means it failed. Any other value shows nothing.
	 */
	private Handler sendHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(PassingDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(PassingDetailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};

	};

}

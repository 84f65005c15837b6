/*
 * Shows a business-card detail screen: loadData and refresh (request 999) build mDataList, and
 * setViewData renders its first card. In mode 0 that list holds the starred own cards rotated to
 * start at the saved current id; in other modes it holds one card passed in the intent. With more
 * than one card, MyDragForChangePageListener lets the user drag a snapshot of the page away. It
 * rotates mDataList at drag start and either keeps the rotation or undoes it when the animation
 * ends. Picking a background image feeds request 1025, which uploads it. delData removes a card
 * over HTTP, and a broadcast triggers a full reload.
 */
package com.talrivex.dongben.activity.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.MTextView;
import com.talrivex.dongben.component.CustomView.MengbanView;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.dialog.CallDialog;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.MessageResult;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.NameCardInfo;
import com.talrivex.dongben.entity.NameCardInfo.CardNameInfoBean;
import com.talrivex.dongben.entity.PhoneNumber;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.preferences.Utils;
import com.talrivex.dongben.util.ComparatorNameCardItem;
import com.talrivex.dongben.util.DBParser;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.StringUtil;
import com.talrivex.dongben.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the displayed card list, the expanded or collapsed state and the drag listener. Data
 * requests are identified by 999 (load the card list) and 1025 (upload a background image), which
 * loadData and refresh both switch on.
 */
public class NameCardDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Index 0 is always the card on screen; drags rotate this list rather than tracking a separate
	 * position. It stays null until the first 999 refresh assigns it.
	 */
	private List<NameCardInfo.CardNameInfoBean> mDataList = null;
	private ImageLoader mImageLoader = null;
	private ImageView iv_back_img = null;
	private ImageView iv_my_card_send = null;
	private LinearLayout ll_other_operation_container = null;
	private ImageView iv_other_card_dial = null;
	private ImageView iv_other_card_sms = null;

	private LinearLayout ll_my_card_op_container = null;
	private ImageView iv_send_record = null;
	private ImageView iv_other_card_list = null;
	private ImageView iv_create_card = null;

	private LinearLayout ll_second_page = null;
	private ScrollView sv_first_page = null;
	private LinearLayout ll_first_page = null;

	private TextView tv_card_name = null;
	private MTextView tv_card_position_and_group = null;
	private ImageView iv_card_edit = null;
	private ImageView iv_card_delete = null;
	private ImageView iv_card_expand = null;

	/**
	 * Read from the intent extra, defaulting to 0. 0 shows the user's own starred cards with
	 * share, edit and background change; 1 shows dial and SMS for a single received card; any
	 * other value hides every operation.
	 */
	private int startMode = 0;
	/**
	 * Number of sub-info rows shown while collapsed; expanding appends rows past this index.
	 */
	private final int Part_Show_Num = 5;
	/**
	 * When true, both touch listeners return false so the ScrollView scrolls the full card instead
	 * of dragging or blocking.
	 */
	private boolean isExpanded = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_name_card_detail);

		// Listens for the manage broadcast so edits elsewhere reload the list; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_manage_name_card");
		registerReceiver(mReceiver, filter);

		TextView tvLeftTextView = (TextView) findViewById(R.id.nav_img_back);
		tvLeftTextView.setOnClickListener(this);
		TextView navTitle = (TextView) this.findViewById(R.id.nav_txt_title);

		RelativeLayout rl_nav_bar_container = (RelativeLayout) this.findViewById(R.id.rl_nav_bar_container);
		View v_divider = this.findViewById(R.id.v_divider);
		// Nav bar is made transparent with no title or divider so the card background image shows
		// through.
		rl_nav_bar_container.setBackgroundColor(0x00000000);
		v_divider.setVisibility(View.INVISIBLE);
		navTitle.setVisibility(View.INVISIBLE);

		mImageLoader = new ImageLoader(this);
		mImageLoader.setIsUseOriginalImg(true);
		mImageLoader.setRoundImgUseful(false);
		iv_back_img = (ImageView) this.findViewById(R.id.iv_back_img);
		iv_back_img.setOnClickListener(this);

		mUploadUtil = new UploadUtil(this);
		mUploadUtil.setRoundImgUseful(false);
		iv_my_card_send = (ImageView) this.findViewById(R.id.iv_my_card_send);
		iv_my_card_send.setOnClickListener(this);

		ll_other_operation_container = (LinearLayout) this.findViewById(R.id.ll_other_operation_container);
		iv_other_card_dial = (ImageView) this.findViewById(R.id.iv_other_card_dial);
		iv_other_card_dial.setOnClickListener(this);
		iv_other_card_sms = (ImageView) this.findViewById(R.id.iv_other_card_sms);
		iv_other_card_sms.setOnClickListener(this);

		ll_my_card_op_container = (LinearLayout) this.findViewById(R.id.ll_my_card_op_container);
		iv_send_record = (ImageView) this.findViewById(R.id.iv_send_record);
		iv_send_record.setOnClickListener(this);
		iv_other_card_list = (ImageView) this.findViewById(R.id.iv_other_card_list);
		iv_other_card_list.setOnClickListener(this);
		iv_create_card = (ImageView) this.findViewById(R.id.iv_create_card);
		iv_create_card.setOnClickListener(this);

		ll_second_page = (LinearLayout) findViewById(R.id.ll_second_page);
		sv_first_page = (ScrollView) findViewById(R.id.sv_first_page);
		// Created here but only attached to sv_first_page in refresh, and only when there is more
		// than one card.
		mDragForChangePageListener = new MyDragForChangePageListener(this);
		ll_first_page = (LinearLayout) findViewById(R.id.ll_first_page);

		tv_card_name = (TextView) findViewById(R.id.tv_card_name);
		tv_card_position_and_group = (MTextView) findViewById(R.id.tv_card_position_and_group);
		iv_card_edit = (ImageView) findViewById(R.id.iv_card_edit);
		iv_card_edit.setOnClickListener(this);
		iv_card_delete = (ImageView) findViewById(R.id.iv_card_delete);
		iv_card_delete.setOnClickListener(this);
		iv_card_expand = (ImageView) findViewById(R.id.iv_card_expand);
		iv_card_expand.setOnClickListener(this);

		// The camera capture in onActivityResult writes into savePath, so the folder must exist
		// before the picker dialog is shown.
		File filePath = new File(this.savePath);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		mbv_mengban_view = (MengbanView) findViewById(R.id.mbv_mengban_view);
		// Tip image size and offsets are given in dp and converted to pixels; whether the overlay
		// is shown is decided later by setMengbanVisible.
		mbv_mengban_view.setTipsViewInfo(R.drawable.img_mengban_name_card_detail, DensityUtil.dip2px(this, 233),
				DensityUtil.dip2px(this, 150), -DensityUtil.dip2px(this, 32), -DensityUtil.dip2px(this, 1));
		mbv_mengban_view.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			startMode = intent.getIntExtra("name_card_detail_startMode", 0);
		}
		// The confirm button deletes only the card at index 0, which is the one currently shown.
		delDialog = new TextButtonDialog(NameCardDetailActivity.this, R.style.progress_dialog, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.btn_confirm_cancel:
					delDialog.dismiss();
					break;
				case R.id.btn_confirm_ok:
					delDialog.dismiss();
					if (NameCardDetailActivity.this.mDataList.size() > 0
							&& NameCardDetailActivity.this.mDataList.get(0) != null) {
						NameCardDetailActivity.this.delData(NameCardDetailActivity.this.mDataList.get(0).id);
					}
					break;
				}
			}
		});
		// Starts the 999 load; its result arrives in refresh, which fills the views.
		runLoadThread(999, null);
	}

	/**
	 * 上拉拖拽监听器，用户切换上下两个Page页面
	 */
	private class MyDragForChangePageListener implements OnTouchListener {

		private WindowManager mWindowManager;
		private WindowManager.LayoutParams mWindowLayoutParams;
		private GestureDetector mDetector;

		private Bitmap mDragBitmap;
		private ImageView mDragImageView;

		/**
		 * Subtracted from the page's screen y so the floating window, positioned in window
		 * coordinates, lines up with the page.
		 */
		private int mStatusHeight;

		private float mDownX;
		private float mDownY;
		private float moveX;
		private float moveY;

		/**
		 * Offsets of the touch inside the page; the window's top-left is always the finger
		 * position minus these, so the image keeps its grip point while moving.
		 */
		private float mPoint2ItemLeft;// 触点到控件左边缘的距离
		private float mPoint2ItemTop;// 触点到控件上边缘的距离

		public boolean isDragging = false;

		public boolean isAnimating = false;

		/**
		 * A single timer drives every settle animation; its tasks advance moveX and moveY off the
		 * UI thread and post view updates back through mHandler.
		 */
		private Timer mTimer = null;

		private Context context;

		/**
		 * Time of the last accepted ACTION_DOWN; another down within 500 ms is swallowed so a new
		 * drag cannot start on top of one still settling.
		 */
		private long mExitTime = 0;

		private DisplayMetrics displayMetrics = new DisplayMetrics();
		/**
		 * Per-tick step in pixels set by onFling, 0 when there was no fling; reset to 0 once an
		 * animation stops.
		 */
		private float mVelocityX = 0;
		private float mVelocityY = 0;

		public MyDragForChangePageListener(Context context) {
			this.context = context;
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);

			mStatusHeight = Utils.getStatusHeight(context); // 获取在一个最上方的状态栏的高度
			mTimer = new Timer();

			mDetector = new GestureDetector(context, mOnGestureListener);
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {// 拖拽方法
			// 在展开的时候，由Scroll接管对ScrollView下移动处理
			if (isExpanded) {
				return false;
			}
			if (isAnimating) {// 正处于恢复动画的过程中，无效操作
				return false;
			}
			if (this.mDetector != null) {
				// Fed before the switch so that on ACTION_UP onFling has already set the
				// velocities that the UP branch reads below.
				this.mDetector.onTouchEvent(ev);
			}
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (System.currentTimeMillis() - mExitTime < 500 || isDragging) {
					return true;
				}
				mExitTime = System.currentTimeMillis();
				isDragging = true;
				mDownX = ev.getRawX();
				mDownY = ev.getRawY();
				// 获取该item在屏幕中的位置，
				int[] location = new int[2];
				sv_first_page.getLocationOnScreen(location);

				// Example: page at screen (0, 300), status bar 50, touch at (120, 400) gives
				// offsets (120, 150), so createDragImage places the window at (0, 250).
				mPoint2ItemLeft = mDownX - location[0];
				mPoint2ItemTop = mDownY - (location[1] - mStatusHeight);

				sv_first_page.setDrawingCacheEnabled(true);
				// A new bitmap is built from the drawing cache so the snapshot survives the
				// destroyDrawingCache call that follows.
				mDragBitmap = Bitmap.createBitmap(sv_first_page.getDrawingCache());

				sv_first_page.destroyDrawingCache();

				if (mDragBitmap != null) {
					createDragImage(mDragBitmap, mDownX, mDownY);
				}

				// Rotation of the data is posted so the floating snapshot is already covering the
				// page while it redraws with the next card underneath.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						onStartDrag();
					}
				});
				return true;
			case MotionEvent.ACTION_MOVE:
				if (isDragging) {// 拖拽中
					moveX = ev.getRawX();
					moveY = ev.getRawY();
					onDragItem(moveX, moveY); // 更改窗口位置
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (isDragging) {// 拖拽中,恢复动画~~
					isAnimating = true;
					moveX = ev.getRawX();
					moveY = ev.getRawY();

					// Line y = k*x + b through the down and up points, along which the image
					// travels. Example: down (100, 200), up (300, 400) gives k = 1 and b = 100. A
					// purely vertical drag sets k = 0 so the animation steps y directly.
					float k;
					if (moveX != mDownX) {
						k = (moveY - mDownY) / (moveX - mDownX);
					} else {
						k = 0;
					}
					float b = mDownY - k * mDownX;

					// Flies out when the drag passed half the page width or height, or when any
					// fling was detected; otherwise it returns to the start.
					if (Math.abs(moveX - mDownX) > sv_first_page.getWidth() / 2.0f
							|| Math.abs(moveY - mDownY) > sv_first_page.getHeight() / 2.0f || Math.abs(mVelocityX) > 0
							|| Math.abs(mVelocityY) > 0) {// 拖过一半或有甩动速度时，移出屏幕
						// Without a fling the step is the drag distance over 300. Example: a 150
						// px rightward drag with no fling steps 0.5 px per tick.
						doAnimation(k, b, mVelocityX == 0 ? (moveX - mDownX) / 300 : mVelocityX,
								mVelocityY == 0 ? (moveY - mDownY) / 300 : mVelocityY, false);
					} else {
						// Steps point back toward the down point, so the return takes about 300
						// ticks whatever the distance.
						doAnimation(k, b, (mDownX - moveX) / 300, (mDownY - moveY) / 300, true);
					}
				}
				return true;
			}
			return true;
		}

		/**
		 * Adds the snapshot as a non-focusable, non-touchable overlay window so touches still
		 * reach the page listener; an already attached view is only repositioned.
		 */
		private void createDragImage(Bitmap bitmap, float downX, float downY) {
			mWindowLayoutParams = new WindowManager.LayoutParams();
			mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
			mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			mWindowLayoutParams.x = (int) (downX - mPoint2ItemLeft);
			mWindowLayoutParams.y = (int) (downY - mPoint2ItemTop);

			mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

			if (mDragImageView == null) {
				mDragImageView = new ImageView(context);
			}
			mDragImageView.setImageBitmap(bitmap);

			if (mDragImageView.getParent() == null) {
				mWindowManager.addView(mDragImageView, mWindowLayoutParams);
			} else {
				mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
			}

		}

		private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

			// Only swipes longer than 30 dp count. The larger speed is clamped to 1000..1800 px/s
			// and scaled to 1.0..1.8 px per tick, and mostly-vertical swipes are cut to 60%. Both
			// axes get that same magnitude with their own sign. Example: vx = 2500, vy = 300,
			// horizontal, gives 1.8 and 1.8. It returns false, so the gesture detector never
			// consumes the event.
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.sqrt(dx * dx + dy * dy) > DensityUtil.dip2px(NameCardDetailActivity.this, 30)) {
					float temp;
					if (dx != 0 && !(Math.abs(dy / dx) > 1)) {
						temp = Math.min(1800, Math.max(1000, Math.max(Math.abs(velocityX), Math.abs(velocityY)))) / 1000f;
					} else {
						temp = Math.min(1800, Math.max(1000, Math.max(Math.abs(velocityX), Math.abs(velocityY)))) / 1000f;
						temp *= 0.6f;
					}
					mVelocityX = velocityX > 0 ? temp : (velocityX < 0 ? -temp : 0);
					mVelocityY = velocityY > 0 ? temp : (velocityY < 0 ? -temp : 0);
				} else {
					mVelocityX = 0;
					mVelocityY = 0;
				}
				return false;
			}
		};

		private void onDragItem(float moveX, float moveY) {
			// Skips moves once the overlay has been removed at the end of an animation.
			if (mDragImageView != null && mDragImageView.getParent() != null) {
				mWindowLayoutParams.x = (int) (moveX - mPoint2ItemLeft);
				mWindowLayoutParams.y = (int) (moveY - mPoint2ItemTop);
				mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 更新imageView的位置
			}
		}

		private void doAnimation(final float k, final float b, final float portionX, final float portionY,
				final boolean isRecovery) {
			// Runs every 1 ms on the timer thread; a step on a sloped line recomputes y from x so
			// the image stays on the drag line.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					moveX += portionX;
					if (k == 0) {
						moveY += portionY;
					} else {
						moveY = k * moveX + b;
					}
					final boolean isStop = judgeAnimationStop(k, portionX, portionY, isRecovery);
					// On stop the position is reset to the down point before the final UI update;
					// the overlay is removed right after, so this position is never shown for
					// long.
					if (isStop) {
						moveX = mDownX;
						moveY = mDownY;
						cancel();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onDragItem(moveX, moveY);
							if (isStop) {
								// Flags and velocities are cleared on the UI side so onTouch and
								// onClick see the drag as finished only after the data has been
								// settled by onStopDrag.
								isAnimating = false;
								isDragging = false;
								mVelocityX = 0;
								mVelocityY = 0;
								onStopDrag(isRecovery);
								if (mDragImageView != null && mDragImageView.getParent() != null) {
									mWindowManager.removeView(mDragImageView);
									mDragImageView = null;
								}
							}
						}
					});
				}
			}, 1, 1);
		}

		/**
		 * Returns true when a return animation is within one step of the start point, or when a
		 * fly-out has left the screen entirely.
		 */
		private boolean judgeAnimationStop(float k, float portionX, float portionY, boolean isRecovery) {
			boolean isStopFlag = false;
			if (isRecovery) {
				if (k == 0) {
					// With k = 0 only one axis moves. A drag with no movement at all has both
					// steps 0 and reaches the final branch, stopping at once.
					if (portionX == 0 && portionY != 0) {
						if (Math.abs(moveY - mDownY) <= Math.abs(portionY)) {
							isStopFlag = true;
						}
					} else if (portionX != 0 && portionY == 0) {
						if (Math.abs(moveX - mDownX) <= Math.abs(portionX)) {
							isStopFlag = true;
						}
					} else {
						isStopFlag = true;
					}
				} else {
					// On a sloped line y follows x, so checking x alone is enough.
					if (Math.abs(moveX - mDownX) <= Math.abs(portionX)) {
						isStopFlag = true;
					} else {
						isStopFlag = false;
					}
				}
			} else {// 查看控件是否已超出屏幕 之后，直接播放退出屏幕动画
				// Rebuilds the page rectangle from the finger position; the fly-out ends only when
				// that rectangle is fully past any screen edge.
				float left = moveX - mPoint2ItemLeft;
				float top = moveY - mPoint2ItemTop;
				float right = left + sv_first_page.getWidth();
				float bottom = top + sv_first_page.getHeight();

				if (right <= 0 || bottom <= 0 || left >= displayMetrics.widthPixels
						|| top >= displayMetrics.heightPixels) {
					isStopFlag = true;
				}
			}
			return isStopFlag;
		}
	}

	private MyDragForChangePageListener mDragForChangePageListener = null;

	private TextButtonDialog delDialog = null;
	private UploadUtil mUploadUtil = null;

	/**
	 * Builds the share body from the first company and first title. Example: company X, title Y
	 * gives "公司：X\n职位：Y\n很高兴认识您！". Missing fields drop their line and keep the greeting.
	 */
	private String getBeanInfo(NameCardInfo.CardNameInfoBean beanItem) {
		StringBuilder builder = new StringBuilder();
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id != -1) {
			// Clicks are ignored while a drag or its settle animation is running, so buttons
			// cannot act on a card list that is mid-rotation.
			if (!mDragForChangePageListener.isDragging) {
				switch (v.getId()) {
				case R.id.mbv_mengban_view:
					mbv_mengban_view.setVisibility(View.GONE);
					break;
				case R.id.nav_img_back:
					back();
					break;
				case R.id.iv_back_img:
					if (startMode == 0) {
						// Only own cards (mode 0) allow changing the background; the captured
						// photo is written into savePath and handled in onActivityResult.
						this.mUploadUtil.setCaptureImagePath(this.savePath);
						mUploadUtil.showDialog();
					}
					break;
				case R.id.iv_my_card_send:
					if (mDataList.size() > 0 && mDataList.get(0) != null) {
						NameCardInfo.CardNameInfoBean bean = mDataList.get(0);
						if (bean != null) {
							Intent intent = new Intent(this, ShareToFriendActivity.class);
							// Share link, title and card id all come from the shown card; an empty
							// name list leaves the name out of the title.
							intent.putExtra("share_url",
									Constants.HOST_URL + "/aspx/vd.aspx?id=" + bean.id);
							intent.putExtra("share_title", "你好，我是"
									+ (bean.name != null && bean.name.size() > 0 ? bean.name.get(0) : "")
									+ "，这是我的名片");
							intent.putExtra("share_content", getBeanInfo(bean));
							intent.putExtra("share_img_url", bean.imgurl);
							intent.putExtra("share_is_send_name_card", true);
							intent.putExtra("share_name_card_id", bean.id);
							startActivity(intent);
						}
					}
					break;
				case R.id.iv_other_card_dial:
					if (mDataList.size() > 0 && mDataList.get(0) != null) {
						// The last CallDialog argument picks the action: 0 from the dial button, 1
						// from the SMS button.
						final CallDialog dlgCall = new CallDialog(this, R.style.MyDialogStyle, mDataList.get(0), 0);
						dlgCall.setCancelable(true);
						dlgCall.setCanceledOnTouchOutside(true);
						dlgCall.show();
					}
					break;
				case R.id.iv_other_card_sms:
					if (mDataList.size() > 0 && mDataList.get(0) != null) {
						final CallDialog dlgSms = new CallDialog(this, R.style.MyDialogStyle, mDataList.get(0), 1);
						dlgSms.setCancelable(true);
						dlgSms.setCanceledOnTouchOutside(true);
						dlgSms.show();
					}
					break;
				case R.id.iv_send_record:
					Intent intent = new Intent(this, SendCardRecordActivity.class);
					startActivity(intent);
					break;
				case R.id.iv_other_card_list:
					intent = new Intent(this, CardListActivity.class);
					startActivity(intent);
					break;
				case R.id.iv_create_card:
					intent = new Intent(this, CreateCardManualActivity.class);
					intent.putExtra("message_extra", "");
					intent.putExtra("name_card_startMode", 0);
					startActivity(intent);
					break;
				case R.id.iv_card_edit:
					intent = new Intent(this, CreateCardManualActivity.class);
					Bundle bundle = new Bundle();
					if (mDataList.size() > 0 && mDataList.get(0) != null) {
						bundle.putSerializable("name_card_detail_info", mDataList.get(0));
					}
					// Mode 2 is passed to the editor together with the shown card, if any.
					bundle.putInt("name_card_startMode", 2);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.id.iv_card_delete:
					delDialog.setDialogContent("今日与君别 , 何日再相见？");
					delDialog.show();
					break;
				case R.id.iv_card_expand:
					if (mDataList.size() > 0) {
						// Expanding switches to wrap-content height and appends the remaining
						// rows. The minimum height keeps short cards at the collapsed size: 210 dp
						// for a single card, 205 dp when a second page peeks out. Collapsing
						// restores the fixed height and trims rows.
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sv_first_page.getLayoutParams();
						NameCardInfo.CardNameInfoBean beanInfo = mDataList.get(0);
						if (!isExpanded) {// 展开
							lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
							setViewData(beanInfo, true);
							int viewCount = ll_first_page.getChildCount();
							if (viewCount <= Part_Show_Num) {
								if (mDataList.size() == 1) {
									sv_first_page.setMinimumHeight(DensityUtil.dip2px(this, 210));
								} else if (mDataList.size() > 1) {
									sv_first_page.setMinimumHeight(DensityUtil.dip2px(this, 205));
								}
							}
							isExpanded = true;
							iv_card_expand.setImageResource(R.drawable.img_card_collapse);
						} else {
							if (mDataList.size() == 1) {
								lp.height = DensityUtil.dip2px(this, 210);
							} else if (mDataList.size() > 1) {
								lp.height = DensityUtil.dip2px(this, 205);
							}
							setViewData(beanInfo, false);
							isExpanded = false;
							iv_card_expand.setImageResource(R.drawable.img_card_expand);
						}

					}
					break;
				}

			}
		}

	}

	@Override
	protected Object loadData(int mCurList, Object params) {
		Msg msg = new Msg();
		switch (mCurList) {
		case 999:
			msg.setSuccess(true);
			List<CardNameInfoBean> cardList = new ArrayList<NameCardInfo.CardNameInfoBean>();
			// Own cards: sort the starred cards, then rotate so the saved current card comes
			// first. Example: sorted A, B, C, D with current C gives C, D, A, B, because C and
			// everything after it is inserted at a growing front index while earlier cards are
			// appended. If the id is not found, the sorted order is kept.
			if (startMode == 0) {
				List<NameCard.NameCardItem> itemList = NameCardManager.getInstance(this).getStarNameCard();
				if (itemList != null && itemList.size() > 0) {
					ComparatorNameCardItem comparator = new ComparatorNameCardItem();
					Collections.sort(itemList, comparator);
					String curId = new Preferences(this).getCurrentNameCardId();
					boolean isFindCurId = false;
					int index = 0;
					CardNameInfoBean cardInfo;
					for (NameCard.NameCardItem item : itemList) {
						cardInfo = NameCardConvert.convertItemToCardInfo(item);
						if (cardInfo != null) {
							if (cardInfo.id.equals(curId) || isFindCurId) {
								cardList.add(index, cardInfo);
								index++;
								if (!isFindCurId) {
									isFindCurId = true;
								}
							} else {
								cardList.add(cardInfo);
							}
						}
					}
				}
			} else {
				// Other modes show exactly the one card passed in the intent, or an empty list if
				// none was passed, which refresh turns into the welcome screen.
				Intent intent = getIntent();
				if (intent != null) {
					CardNameInfoBean detailInfo = (CardNameInfoBean) intent
							.getSerializableExtra("name_card_detail_info");
					if (detailInfo != null) {
						cardList.add(detailInfo);
					}
				}
			}
			msg.setData(cardList);
			break;
		case 1025:
			// params is {bitmap, base64} from getImg. The upload uses the current card's id. On a
			// non-empty returned URL, the card's imgurl is updated in memory and in the local DB,
			// and the message data is swapped to the bitmap so refresh can display it.
			if (params != null && params instanceof Object[]) {
				Object[] resultData = (Object[]) params;
				if (mDataList.size() > 0 && mDataList.get(0) != null
						&& !TextUtils.isEmpty((String) resultData[1]) && resultData[0] != null) {
					String cardId = mDataList.get(0).id;
					msg = com.talrivex.dongben.component.manager.NameCardManager.vcard_upload_img(
							new Preferences(this).getToken(), cardId, (String) resultData[1]);
					if (msg.isSuccess() && msg.getData() != null) {
						String imgUrl = (String) msg.getData();
						if (!StringUtil.isStringEmpty(imgUrl)) {// 成功
							mDataList.get(0).imgurl = imgUrl;
							NameCardManager.getInstance(this).updateBackImg(imgUrl, cardId);
							msg.setData(resultData[0]);
						}
					}
				}
			}
			break;
		}
		return msg;
	}

	/**
	 * Appends one icon-and-text row to the first page and returns true only when content was
	 * non-empty; empty content adds nothing.
	 */
	private boolean addSubInfoItem(int resId, String content, boolean isShowAll) {
		boolean flag = false;
		if (!TextUtils.isEmpty(content)) {
			LinearLayout ll = new LinearLayout(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = DensityUtil.dip2px(this, 5);

			ImageView ivIcon = new ImageView(this);
			ivIcon.setImageResource(resId);
			LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 20),
					DensityUtil.dip2px(this, 20));
			lpIcon.gravity = Gravity.CENTER_VERTICAL;

			MTextView tvContent = new MTextView(this);
			tvContent.setTextColor(Color.rgb(75, 75, 75));
			if (isShowAll) {
				tvContent.setMaxLines(0);
			} else {
				tvContent.setMaxLines(1);
			}
			tvContent.setTextSize(16);
			SpannableString ss = new SpannableString(content);
			tvContent.setMText(ss);
			LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpContent.gravity = Gravity.CENTER_VERTICAL;
			lpContent.leftMargin = DensityUtil.dip2px(this, 15);
			ll.addView(ivIcon, lpIcon);
			ll.addView(tvContent, lpContent);
			ll_first_page.addView(ll, lp);
			flag = true;
		}
		return flag;
	}

	/**
	 * Rows are rebuilt only when the card object differs from the one tagged on the container. For
	 * the same card, expanding appends rows from index limit onward and collapsing trims back to
	 * Part_Show_Num. Example with 7 entries: collapsed adds 5, expanding adds entries 6 and 7,
	 * collapsing removes them again.
	 */
	private void setViewData(NameCardInfo.CardNameInfoBean item, boolean isShowAll) {
		if (item != ll_first_page.getTag()) {
			ll_first_page.removeAllViews();
			ll_first_page.setTag(item);
		}
		setImageText(item.name, tv_card_name);
		if (isShowAll) {
			tv_card_name.setSingleLine(false);
		} else {
			tv_card_name.setSingleLine(true);
		}

		String strTitleAndGroup = "";
		if (item.title != null && item.title.size() > 0) {
			strTitleAndGroup += item.title.get(0);
		}
		if (item.dept != null && item.dept.size() > 0) {
			if (!TextUtils.isEmpty(strTitleAndGroup)) {
				strTitleAndGroup += ("   " + item.dept.get(0));
			} else {
				strTitleAndGroup += item.dept.get(0);
			}
		}
		if (!TextUtils.isEmpty(strTitleAndGroup)) {
			if (isShowAll) {
				tv_card_position_and_group.setMaxLines(0);
			} else {
				tv_card_position_and_group.setMaxLines(1);
			}
			tv_card_position_and_group.setTextSize(14);
			SpannableString ss = new SpannableString(strTitleAndGroup);
			tv_card_position_and_group.setMText(ss);
		}
		int limit;
		int viewCount = ll_first_page.getChildCount();
		// While expanding, limit is the number of rows already present (at most Part_Show_Num), so
		// only rows not yet added are appended; a freshly cleared container gives limit 0 and adds
		// every row.
		if (isShowAll) {
			if (viewCount > Part_Show_Num) {
				limit = Part_Show_Num;
			} else {
				limit = viewCount;
			}
		} else {
			limit = Part_Show_Num;
			// Collapsing an existing view just removes rows past the fifth and returns without
			// rebuilding.
			if (viewCount > 0) {
				for (int j = viewCount - 1; j >= limit; j--) {
					ll_first_page.removeViewAt(j);
				}
				setTextViewLines(isShowAll);
				return;
			}
		}
		// Entry order sets the display order: first company only, then every mobile, tel, fax,
		// email, web, address, post code and IM value, skipping empty strings.
		List<PhoneNumber> list = new ArrayList<PhoneNumber>();

		if (item.comp != null && item.comp.size() >= 1) {
			String comp = item.comp.get(0);
			if (!TextUtils.isEmpty(comp)) {
				PhoneNumber phoneNumber = new PhoneNumber();
				phoneNumber.setId(R.drawable.img_card_sub_comp);
				phoneNumber.setPhoneNumber(comp);
				list.add(phoneNumber);
			}
		}
		if (item.mobile != null && item.mobile.size() >= 1) {
			int cnt = item.mobile.size();
			for (int i = 0; i < cnt; i++) {
				String mobile = item.mobile.get(i);
				if (!TextUtils.isEmpty(mobile)) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setId(R.drawable.img_card_sub_mobile);
					phoneNumber.setPhoneNumber(mobile);
					list.add(phoneNumber);
				}
			}
		}

		if (item.tel != null && item.tel.size() >= 1) {
			int cnt = item.tel.size();
			for (int i = 0; i < cnt; i++) {
				String tel = item.tel.get(i);
				if (!TextUtils.isEmpty(tel)) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setId(R.drawable.img_card_sub_tel);
					phoneNumber.setPhoneNumber(tel);
					list.add(phoneNumber);
				}
			}
		}

		if (item.fax != null && item.fax.size() >= 1) {
			int cnt = item.fax.size();
			for (int i = 0; i < cnt; i++) {
				String fax = item.fax.get(i);
				if (!TextUtils.isEmpty(fax)) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setId(R.drawable.img_card_sub_fax);
					phoneNumber.setPhoneNumber(fax);
					list.add(phoneNumber);
				}
			}
		}

		if (item.email != null && item.email.size() >= 1) {
			int cnt = item.email.size();
			for (int i = 0; i < cnt; i++) {
				String email = item.email.get(i);
				if (!TextUtils.isEmpty(email)) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setId(R.drawable.img_card_sub_email);
					phoneNumber.setPhoneNumber(email);
					list.add(phoneNumber);
				}
			}
		}

		if (item.web != null && item.web.size() >= 1) {
			int cnt = item.web.size();
			for (int i = 0; i < cnt; i++) {
				String web = item.web.get(i);
				if (!TextUtils.isEmpty(web)) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setId(R.drawable.img_card_sub_web);
					phoneNumber.setPhoneNumber(web);
					list.add(phoneNumber);
				}
			}
		}
		if (item.addr != null && item.addr.size() >= 1) {
			int cnt = item.addr.size();
			for (int i = 0; i < cnt; i++) {
				String addr = item.addr.get(i);
				if (!TextUtils.isEmpty(addr)) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setId(R.drawable.img_card_sub_address);
					phoneNumber.setPhoneNumber(addr);
					list.add(phoneNumber);
				}
			}
		}

		if (item.post != null && item.post.size() >= 1) {
			int cnt = item.post.size();
			for (int i = 0; i < cnt; i++) {
				String post = item.post.get(i);
				if (!TextUtils.isEmpty(post)) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setId(R.drawable.img_card_sub_post);
					phoneNumber.setPhoneNumber(post);
					list.add(phoneNumber);
				}
			}
		}

		if (item.im != null && item.im.size() >= 1) {
			int cnt = item.im.size();
			for (int i = 0; i < cnt; i++) {
				String im = item.im.get(i);
				if (!TextUtils.isEmpty(im)) {
					PhoneNumber phoneNumber = new PhoneNumber();
					phoneNumber.setId(R.drawable.img_card_sub_qq);
					phoneNumber.setPhoneNumber(im);
					list.add(phoneNumber);
				}
			}
		}
		PhoneNumber phoneNumber;
		int count = list.size();
		for (int j = 0; j < count; j++) {
			phoneNumber = list.get(j);
			// Expanding adds only entries at or past limit; collapsing adds only the first limit
			// entries.
			if ((isShowAll && j >= limit) || (!isShowAll && j < limit)) {
				addSubInfoItem(phoneNumber.getId(), phoneNumber.getPhoneNumber(), isShowAll);
			}
		}

		setTextViewLines(isShowAll);
	}

	/**
	 * Applies the current line limit to the first MTextView of each row, including rows kept from
	 * an earlier render that were built with the other limit.
	 */
	private void setTextViewLines(boolean isShowAll) {
		int viewCount = ll_first_page.getChildCount();
		for (int j = 0; j < viewCount; j++) {
			View iv = ll_first_page.getChildAt(j);
			if (iv instanceof ViewGroup) {
				int ivCount = ((ViewGroup) iv).getChildCount();
				for (int k = 0; k < ivCount; k++) {
					View subV = ((ViewGroup) iv).getChildAt(k);
					if (subV instanceof MTextView) {
						((MTextView) subV).setMaxLines(isShowAll ? 0 : 1);
						subV.invalidate();
						break;
					}
				}
			}
		}
	}

	@Override
	protected void refresh(int mCurList, Object params) {
		Msg msg = (Msg) params;
		// Stops the loading animation before either request is handled.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.onlyEndLoadAnimation();
		}
		switch (mCurList) {
		case 999:
			if (msg != null && msg.getData() != null) {
				mDataList = (List<CardNameInfoBean>) msg.getData();
				if (mDataList.size() > 0) {
					NameCardInfo.CardNameInfoBean beanInfo = mDataList.get(0);
					if (!TextUtils.isEmpty(beanInfo.imgurl)) {
						// Only the first '|'-separated URL is used, prefixed with NEW_IMG_URL
						// unless it already starts with it. Example: "a.jpg|b.jpg" loads
						// NEW_IMG_URL + "a.jpg".
						String[] arrayUrl = beanInfo.imgurl.split("\\|");
						if (arrayUrl != null && arrayUrl.length > 0) {
							String realPath;
							if (arrayUrl[0].startsWith(Constants.NEW_IMG_URL)) {
								realPath = arrayUrl[0];
							} else {
								realPath = Constants.NEW_IMG_URL + arrayUrl[0];
							}
							mImageLoader.DisplayImage(realPath, iv_back_img, R.drawable.img_card_back);
						}
					}
					if (startMode == 0) {
						ll_my_card_op_container.setVisibility(View.VISIBLE);
						iv_card_edit.setVisibility(View.VISIBLE);
						iv_card_delete.setVisibility(View.GONE);
						iv_my_card_send.setVisibility(View.VISIBLE);
						ll_other_operation_container.setVisibility(View.GONE);
					} else if (startMode == 1) {
						ll_my_card_op_container.setVisibility(View.INVISIBLE);
						iv_card_edit.setVisibility(View.GONE);
						iv_my_card_send.setVisibility(View.GONE);
						ll_other_operation_container.setVisibility(View.VISIBLE);
						if (beanInfo != null) {
							// An id that parses as negative hides delete; a non-numeric id leaves
							// nId at 0, so delete stays visible.
							int nId = 0;
							if (!TextUtils.isEmpty(beanInfo.id)) {
								try {
									nId = Integer.parseInt(beanInfo.id);
								} catch (Exception e) {
								}
							}
							if (nId < 0) {
								iv_card_delete.setVisibility(View.GONE);
							} else {
								iv_card_delete.setVisibility(View.VISIBLE);
							}
						}
					} else {
						ll_my_card_op_container.setVisibility(View.INVISIBLE);
						iv_card_edit.setVisibility(View.GONE);
						iv_card_delete.setVisibility(View.GONE);
						ll_other_operation_container.setVisibility(View.GONE);
						iv_my_card_send.setVisibility(View.GONE);
					}
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sv_first_page.getLayoutParams();
					// A single card fills the area and gets a listener that only blocks scrolling.
					// With several cards the page is 5 dp smaller so the second page shows at the
					// edge, and the drag listener is attached. The expanded state is re-applied,
					// so a reload keeps the user's choice.
					if (mDataList.size() == 1) {
						ll_second_page.setVisibility(View.GONE);
						lp.rightMargin = 0;
						lp.bottomMargin = 0;
						if (!isExpanded) {
							lp.height = DensityUtil.dip2px(this, 210);
							setViewData(beanInfo, false);
						} else {
							lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
							setViewData(beanInfo, true);
							int viewCount = ll_first_page.getChildCount();
							if(viewCount <= Part_Show_Num){
								sv_first_page.setMinimumHeight(DensityUtil.dip2px(this, 210));
							}
						}
						sv_first_page.setOnTouchListener(mOnlyOnePageTouchListener);
					} else if (mDataList.size() > 1) {
						ll_second_page.setVisibility(View.VISIBLE);
						lp.rightMargin = DensityUtil.dip2px(this, 5);
						lp.bottomMargin = DensityUtil.dip2px(this, 5);
						lp.height = DensityUtil.dip2px(this, 205);
						if (!isExpanded) {
							lp.height = DensityUtil.dip2px(this, 205);
							setViewData(beanInfo, false);
						} else {
							lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
							setViewData(beanInfo, true);
							int viewCount = ll_first_page.getChildCount();
							if(viewCount <= Part_Show_Num){
								sv_first_page.setMinimumHeight(DensityUtil.dip2px(this, 205));
							}
						}
						sv_first_page.setOnTouchListener(mDragForChangePageListener);
					}
					setMengbanVisible();
				} else {
					// No cards left (for example after the last one was deleted) sends the user to
					// the welcome screen and closes this one.
					Intent intent = new Intent(this, NameCardWelcomeActivity.class);
					startActivity(intent);
					back();
				}
			}
			break;
		case 1025:
			// The upload message is shown with its success state; the new background is only set
			// when loadData replaced the data with the bitmap.
			mDialog.endLoad(msg.getMsg(), msg.isSuccess());
			if (msg.isSuccess() && msg.getData() != null && msg.getData() instanceof Bitmap) {
				iv_back_img.setImageBitmap((Bitmap) msg.getData());
			}
			break;
		}
	}

	private MengbanView mbv_mengban_view = null;

	/**
	 * The guide overlay appears once, on the first detail view in mode 0; the flag is stored
	 * before showing so later visits skip it.
	 */
	private void setMengbanVisible() {
		Preferences pre = new Preferences(this);
		if (startMode == 0 && !pre.getGuideNameCardDetailFlag()) {
			pre.setGuideNameCardDetailFlag(true);
			mbv_mengban_view.setHighLightView(iv_send_record);
			mbv_mengban_view.setVisibility(View.VISIBLE);
		} else {
			mbv_mengban_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows only the first entry; an empty first entry hides the view and clears its text, and a
	 * null or empty list only hides it.
	 */
	private void setImageText(List<String> list, TextView view) {
		if (list != null && list.size() > 0) {
			String comp = list.get(0);
			if (comp != null && !comp.equals("")) {
				view.setText(comp);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
				view.setText("");
			}
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1 != null) {
				if ("intent_filter_string_manage_name_card".equals(arg1.getAction())) {
					// Rows are cleared here because setViewData clears them only when the card
					// object differs from the tagged one, so a reload of the same card would
					// otherwise keep stale rows.
					ll_first_page.removeAllViews();
					runLoadThread(999, null);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Cancelling the timer stops any running settle task from posting view updates after the
		// activity is gone.
		if (mDragForChangePageListener != null && mDragForChangePageListener.mTimer != null) {
			mDragForChangePageListener.mTimer.cancel();
		}
	}

	/**
	 * Moves the shown card to the end so the next card renders under the floating snapshot.
	 * Example: A, B, C becomes B, C, A.
	 */
	private void onStartDrag() {
		if (mDataList.size() > 0) {
			NameCardInfo.CardNameInfoBean removeItem = mDataList.remove(0);
			mDataList.add(removeItem);
			if (mDataList.size() > 0) {
				setViewData(mDataList.get(0), false);
			}
		}
	}

	/**
	 * A completed fly-out keeps the rotation, saves the new first card as current (so the next 999
	 * load starts from it) and loads its background. A return moves the last card back to the
	 * front, undoing onStartDrag: B, C, A becomes A, B, C.
	 */
	private void onStopDrag(boolean isRecoverData) {
		if (!isRecoverData) {
			if (mDataList.size() > 0) {
				new Preferences(this).setCurrentNameCardId(mDataList.get(0).id);
				if (!TextUtils.isEmpty(mDataList.get(0).imgurl)) {
					String[] arrayUrl = mDataList.get(0).imgurl.split("\\|");
					if (arrayUrl != null && arrayUrl.length > 0) {
						String realPath;
						if (arrayUrl[0].startsWith(Constants.NEW_IMG_URL)) {
							realPath = arrayUrl[0];
						} else {
							realPath = Constants.NEW_IMG_URL + arrayUrl[0];
						}
						mImageLoader.DisplayImage(realPath, iv_back_img, R.drawable.img_card_back);
					}
				}
			}
		} else {
			if (mDataList.size() > 0) {
				NameCardInfo.CardNameInfoBean removeItem = mDataList.remove(mDataList.size() - 1);
				mDataList.add(0, removeItem);
				if (mDataList.size() > 0) {
					setViewData(mDataList.get(0), false);
				}
			}
		}
	}

	/**
	 * With a single card, touches are consumed while collapsed so the page cannot scroll; once
	 * expanded they pass through to the ScrollView.
	 */
	private OnTouchListener mOnlyOnePageTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return !isExpanded;
		}
	};

	/**
	 * Posts the token plus a JSON body with type "3" and the card id. On a success result the card
	 * is removed from the local DB and the delete broadcast is sent. The screen closes whether or
	 * not the server reported success, and a network failure only stops the loading animation.
	 */
	private void delData(final String id) {
		mDialog.startLoad();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", new Preferences(this).getToken());
		JSONObject josnParam = new JSONObject();
		try {
			josnParam.put("type", "3");
			josnParam.put("ids", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addBodyParameter("json_str", josnParam.toString());

		loadData(HttpRequest.HttpMethod.POST, Constants.VCARD_DELETE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MessageResult msg = DBParser.parse(arg0.result, MessageResult.class);
				if (!msg.success) {
					Toast.makeText(NameCardDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				} else {
					NameCardManager.getInstance(NameCardDetailActivity.this).cleanCard(id);
					Intent intent = new Intent("intent_filter_string_manage_delete_name_card");
					sendBroadcast(intent);
				}
				back();
				mDialog.onlyEndLoadAnimation();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.onlyEndLoadAnimation();
			}
		});
	}

	/**
	 * Built at construction from external storage plus the name-card folder; initView creates it,
	 * and capture files are read back from it.
	 */
	public String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ Constants.NAME_CARD_IMAGE_FILE_PATH;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled picker or camera does nothing. A camera result is read from the file named
		// by mUploadUtil in savePath, and a gallery result from the returned URI.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case Constants.REQUEST_CODE_IMAGE_CAPTURE:
				if (SDCardUtil.hasSDcard()) {
					File tempFile = new File(savePath, mUploadUtil.getCaptureImageName());
					getImg(Uri.fromFile(tempFile));
				}
				break;
			case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
				getImg(data.getData());
				break;
			default:
				break;
			}
		}
	}

	private void getImg(final Uri url) {
		String imgPath = "";
		if (url.toString().startsWith("file")) {
			imgPath = url.getPath();
		} else {
			Uri uri = url;
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor imageCursor = getContentResolver().query(uri, proj, null, null, null);
			int columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			imageCursor.moveToFirst();
			imgPath = imageCursor.getString(columnIndex);
			imageCursor.close();
		}
		if (!imgPath.equals("")) {
			if (!imgPath.startsWith("file://") && !imgPath.startsWith("http://")) {
				imgPath = "file://" + imgPath;
			}
			mDialog.startLoad();
			mImageLoader.loadImageForBase64Str(imgPath, new ImageLoader.IImageLoaderListener() {

				@Override
				public void loadImgCompleted(final Bitmap bitmap, final String base64Str) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Object[] resultData = { bitmap, base64Str };
							runLoadThread(1025, resultData);
						}
					});
				}
			});
		}
	}
}

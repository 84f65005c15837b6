/*
 * Shows one month's wage record for a book and lets the user confirm it. initData takes the book
 * id, month and month list from the intent and starts load 999, in which loadData reads the record
 * from UserAmountDbManager, groups its JSON items and sums a total into an Object[4] that refresh
 * draws as a header plus a grouped list. The month arrows step through the list and rerun load
 * 999, and confirming sends the check through UserAmountManager and marks the record state "1".
 * After a successful check, the view scrolls to the top and the check icon flies onto the seal
 * spot. The fields currentWd, bmpSeal and ivSeal are shared by the load, refresh, seal and
 * animation code.
 */
package com.talrivex.dongben.activity.wages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.animation.SimpleAnimationListener;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserAmountManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.UserAmountDbManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.WagesDetail;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.loadimage.ImageLoader.IImageLoaderListener;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：工资详情页面
 */
public class WagesDetailActivity extends BaseActivity implements
		OnClickListener {
	/** 印章容器 */
	private RelativeLayout rl_seal_container = null;
	/** 主视图容器 */
	private ScrollView sv_main_view = null;
	/** 核对动画图标 */
	private ImageView iv_seal_check = null;

	// 弹出框
	/** 核对工资信息的自定义对话框 */
	private TextButtonDialog checkWagesDialog = null;
	/** 核对工资信息按钮 */
	private Button btn_check_wages = null;
	/** 标题 */
	private TextView txt_title = null;
	/** 右方文字 */
	private TextView rightBtn = null;
	/** 工资信息 */
	private TextView tv_wages_value = null;
	/** 日期 */
	private TextView tv_date_month = null;
	/** 工资时间、发放状态 */
	private TextView tv_wages_time = null;
	/** 工资详情 */
	private LinearLayout ll_detail_container = null;
	/** 当前日期 */
	private String mCurrentDate = "";
	/** 屏幕的参数 */
	private DisplayMetrics mDisMetric = new DisplayMetrics();
	/** 当前帐本id */
	private String mCurrentBookId = "";
	/** 当前工资详细信息数据实例 */
	private WagesDetail currentWd = null;
	/** 图片加载器 */
	private ImageLoader mImageLoader = null;
	/** 印章图 */
	private Bitmap bmpSeal = null;
	/** 日期列表 */
	private ArrayList<String> mDateList = null;
	/** 印章图片控件 */
	private ImageView ivSeal = null;

	/**
	 * 说明：确认核对工资
	 */
	private OnClickListener checkWagesListener = new OnClickListener() {

		// Cancel only closes the dialog; OK also starts the loading indicator and the check load,
		// whose result arrives in refresh under the same message id.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_cancel:
				checkWagesDialog.dismiss();
				break;
			case R.id.btn_confirm_ok:
				checkWagesDialog.dismiss();
				mDialog.startLoad();
				runLoadThread(Constants.MESSAGE_ID_CHECK_WAGES_INFO, null);
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_wages_detail);
		txt_title = (TextView) findViewById(R.id.nav_txt_title);
		txt_title.setText("工资信息");
		rightBtn = (TextView) findViewById(R.id.nav_img_finish);
		rightBtn.setVisibility(View.INVISIBLE);
		TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
		imgLeft.setOnClickListener(this);
		rl_seal_container = (RelativeLayout) findViewById(R.id.rl_seal_container);
		sv_main_view = (ScrollView) findViewById(R.id.sv_main_view);
		iv_seal_check = (ImageView) findViewById(R.id.iv_seal_check);

		btn_check_wages = (Button) findViewById(R.id.btn_check_wages);
		btn_check_wages.setOnClickListener(this);

		LinearLayout ll_date_switch_left = (LinearLayout) findViewById(R.id.ll_date_switch_left);
		ll_date_switch_left.setOnClickListener(this);
		LinearLayout ll_date_switch_right = (LinearLayout) findViewById(R.id.ll_date_switch_right);
		ll_date_switch_right.setOnClickListener(this);
		tv_date_month = (TextView) findViewById(R.id.tv_date_month);
		tv_wages_time = (TextView) findViewById(R.id.tv_wages_time);
		tv_wages_value = (TextView) findViewById(R.id.tv_wages_value);

		ll_detail_container = (LinearLayout) findViewById(R.id.ll_detail_container);

		checkWagesDialog = new TextButtonDialog(this, R.style.progress_dialog,
				checkWagesListener);
		// Screen size is read once here; runAnimOnCheckWages uses widthPixels and heightPixels as
		// the screen centre where the icon animation starts.
		getWindowManager().getDefaultDisplay().getMetrics(mDisMetric);
	}

	@Override
	protected void initData() {
		mImageLoader = new ImageLoader(this);
		mImageLoader.setRoundImgUseful(false);
		mImageLoader.setIsUseOriginalImg(true);
		Intent intent = getIntent();

		WagesDetail wd = (WagesDetail) intent
				.getSerializableExtra("current_wages_info");
		if (wd != null) {
			mCurrentDate = wd.getWagesDate();
			mCurrentBookId = wd.getBookId();
			tv_date_month.setText(mCurrentDate);
		}

		// Unchecked cast; if the extra is absent the list stays null and both month arrows are
		// ignored.
		mDateList = (ArrayList<String>) intent
				.getSerializableExtra("date_list");

		// 999 is the id for loading the current month from the local database; refresh and the
		// month arrows use the same id.
		runLoadThread(999, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			UserAmountDbManager dbManager = UserAmountDbManager
					.getInstance(this);
			// currentWd is replaced on every load, so the check button, the seal and the check
			// request always refer to the month loaded last.
			currentWd = dbManager
					.getWagesDeatil(mCurrentBookId, mCurrentDate);
			// Slots read by refresh by index: 0 send date, 1 actual amount, 2 sum of type "1"
			// items as text, 3 the group map.
			Object[] obj = new Object[4];
			// LinkedHashMap keeps groups and items in JSON order, which is the order
			// buildDetailView draws them.
			Map<String, Map<String, String>> mapInfo = new LinkedHashMap<String, Map<String, String>>();
			if (currentWd != null) {
				obj[0] = currentWd.getSendDate();// 发放日期
				obj[1] = currentWd.getActualValue();// 实发金额
				obj[2] = "0.00";// 应发合计
				String jsonInfo = currentWd.getJsonWagesInOut();
				try {
					if (!TextUtils.isEmpty(jsonInfo)) {
						JSONArray array = new JSONArray(jsonInfo);
						String wages_type = "";
						Map<String, String> wagesInOut = null;
						BigDecimal bdTotal = new BigDecimal("0");
						// 按wages_type分组，wages_type为1的项计入应发合计
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							String itemType = item.getString("wages_type");
							// A new group starts whenever wages_type differs from the previous
							// item, so grouping relies on same-type items being adjacent. Types
							// 1,1,2,1 make three runs, and a run whose first wages_name matches an
							// earlier key replaces that earlier group in mapInfo.
							if (!wages_type.equals(itemType)) {
								wages_type = itemType;
								wagesInOut = new LinkedHashMap<String, String>();
								mapInfo.put(item.getString("wages_name"),
										wagesInOut);
							}
							String value = item.getString("value");
							// Only type "1" items with a non-empty value join the total. For
							// example "3000.00" and "500.5" give BigDecimal 3500.50; an empty
							// value is still listed but not summed.
							if (itemType.equals("1")
									&& !TextUtils.isEmpty(value)) {
								BigDecimal bdValue = new BigDecimal(value);
								bdTotal = bdTotal.add(bdValue);
							}
							wagesInOut.put(item.getString("title"), value);
						}
						// Reached only when the whole array parses; a JSONException such as a
						// missing key leaves slot 2 at "0.00" and keeps the groups built before
						// the failure.
						obj[2] = bdTotal.toString();
					}
				} catch (JSONException e) {

				}
				// Seal handling is posted through mHandler. A base64 seal is decoded first and
				// addSealCheckView runs in the callback; with no seal string, addSealCheckView
				// runs at once and falls back to the previous bitmap or the default drawable.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(currentWd.getImgUrlSeal())) {
							mImageLoader.loadImageForBase64Str(
									currentWd.getImgUrlSeal(),
									new IImageLoaderListener() {
										@Override
										public void loadImgCompleted(
												Bitmap bitmap, String base64Str) {
											bmpSeal = bitmap;
											addSealCheckView();
										}
									});
						} else {
							addSealCheckView();
						}
					}
				});
			} else {
				// No record for this month: empty date, zero amounts and an empty map, and refresh
				// then hides the check button.
				obj[0] = "";// 发放日期
				obj[1] = "0.00";// 实发金额
				obj[2] = "0.00";// 应发合计
			}
			obj[3] = mapInfo;
			msg.setSuccess(true);
			msg.setData(obj);
			break;
		case Constants.MESSAGE_ID_CHECK_WAGES_INFO:
			// The check is sent only for a loaded record. On success the state is set to "1" both
			// in memory and in the database, so later reloads and addSealCheckView treat the month
			// as checked.
			if (currentWd != null) {
				msg = UserAmountManager.checkWages(
						new Preferences(WagesDetailActivity.this).getToken(),
						currentWd.getBookId(), currentWd.getId());
				if (msg.isSuccess()) {
					currentWd.setState("1");
					UserAmountDbManager.getInstance(WagesDetailActivity.this)
							.checkWageInfo(currentWd.getBookId(),
									currentWd.getId());
				}
			}
			break;
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:
			if (msg.isSuccess() && msg.getData() != null) {
				Object[] obj = (Object[]) msg.getData();
				String sendDate = (String) obj[0];
				// Shows the send date, three spaces and the label; an empty date leaves only the
				// label.
				tv_wages_time
						.setText((TextUtils.isEmpty(sendDate) ? ""
								: (sendDate + "   ")) + "实发");
				tv_wages_value.setText((String) obj[1]);
				if (currentWd != null) {
					// State "0" shows the check button and "1" hides it; any other state leaves
					// the button as it was.
					if (currentWd.getState().equals("0")) {
						btn_check_wages.setVisibility(View.VISIBLE);
					} else if (currentWd.getState().equals("1")) {
						btn_check_wages.setVisibility(View.GONE);
					}
				} else {
					btn_check_wages.setVisibility(View.GONE);
				}

				// Slot 2 is at least "0.00" here, so the total section is always drawn when a load
				// succeeds.
				buildDetailView((String) obj[2],
						(Map<String, Map<String, String>>) obj[3]);
			}
			break;
		case Constants.MESSAGE_ID_CHECK_WAGES_INFO:
			// The loading dialog is closed with the server message before the success test, so it
			// also closes on failure.
			mDialog.endLoad(msg.getMsg(), null);
			if (msg.isSuccess()) {
				btn_check_wages.setVisibility(View.GONE);
				// 判断滑动视图主容器滚动到顶部，滚动完毕后执行动画
				sv_main_view.smoothScrollTo(0, 0);
				new Thread() {
					int oldY = 0;

					@Override
					public void run() {
						try {
							while (oldY != sv_main_view.getScrollY()) {
								oldY = sv_main_view.getScrollY();
								Thread.sleep(200);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								runAnimOnCheckWages(iv_seal_check,
										rl_seal_container);
							}
						});

					}
				}.start();
			}
			break;
		}
	}

	/**
	 * Clears and rebuilds the list: a total heading with one "应发合计" row, then each group heading
	 * followed by its items. Within a group every item but the last gets a divider, because
	 * hasNext is read after next; the total row has none.
	 */
	private void buildDetailView(String total,
			Map<String, Map<String, String>> wagesInOut) {
		ll_detail_container.removeAllViews();
		int groupColor = this.getResources().getColor(
				R.color.skin_font_color_12_white);
		if (!TextUtils.isEmpty(total)) {
			TextView tvTitleTotal = new TextView(this);
			tvTitleTotal.setText("合计项");
			tvTitleTotal.setTextColor(groupColor);
			tvTitleTotal.setTextSize(14);
			LinearLayout.LayoutParams lpTitleTotal = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpTitleTotal.leftMargin = DensityUtil.dip2px(this, 10);
			lpTitleTotal.bottomMargin = DensityUtil.dip2px(this, 2);
			lpTitleTotal.topMargin = DensityUtil.dip2px(this, 2);
			ll_detail_container.addView(tvTitleTotal, lpTitleTotal);

			LinearLayout.LayoutParams lpTotal = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			View llTotal = buildItemView("应发合计", total, false);
			ll_detail_container.addView(llTotal, lpTotal);
		}
		// The map must not be null; loadData always supplies one, which may be empty.
		if (wagesInOut.size() > 0) {
			Iterator<Entry<String, Map<String, String>>> it = wagesInOut
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Map<String, String>> item = it
						.next();
				TextView tvTitleTotal = new TextView(this);
				tvTitleTotal.setText(item.getKey());
				tvTitleTotal.setTextColor(groupColor);
				tvTitleTotal.setTextSize(14);
				LinearLayout.LayoutParams lpTitleTotal = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lpTitleTotal.leftMargin = DensityUtil.dip2px(this, 10);
				lpTitleTotal.bottomMargin = DensityUtil.dip2px(this, 2);
				lpTitleTotal.topMargin = DensityUtil.dip2px(this, 5);
				ll_detail_container.addView(tvTitleTotal, lpTitleTotal);

				Map<String, String> inOutMap = item.getValue();
				if (inOutMap.size() > 0) {
					Iterator<Entry<String, String>> itInOut = inOutMap
							.entrySet().iterator();
					while (itInOut.hasNext()) {
						Map.Entry<String, String> inOut = itInOut
								.next();
						LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						View llItem = buildItemView(inOut.getKey(),
								inOut.getValue(), itInOut.hasNext());
						ll_detail_container.addView(llItem, lpItem);
					}
				}
			}
		}
	}

	/**
	 * Builds one row: the key takes the spare width (width 0, weight 1), which pushes the value,
	 * suffixed with 元, to the right edge. An optional 0.5dp divider, inset 10dp from the left, is
	 * added under the row.
	 */
	private View buildItemView(String key, String value, boolean isShowDividerLine) {
		int itemBgColor = this.getResources().getColor(
				R.color.skin_bg_color_1_white);
		int itemKeyColor = this.getResources().getColor(
				R.color.skin_font_color_13_white);
		int itemValueColor = this.getResources().getColor(
				R.color.skin_font_color_14_white);
		LinearLayout llMain = new LinearLayout(this);
		llMain.setBackgroundColor(itemBgColor);
		llMain.setOrientation(LinearLayout.VERTICAL);
		LinearLayout llTotal = new LinearLayout(this);
		llTotal.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 15));
		llTotal.setOrientation(LinearLayout.HORIZONTAL);
		TextView tvKey = new TextView(this);
		tvKey.setText(key);
		tvKey.setTextColor(itemKeyColor);
		tvKey.setTextSize(17);
		LinearLayout.LayoutParams lpKey = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lpKey.gravity = Gravity.CENTER_VERTICAL;
		llTotal.addView(tvKey, lpKey);
		TextView tvValue = new TextView(this);
		tvValue.setText(value + "元");
		tvValue.setTextColor(itemValueColor);
		tvValue.setTextSize(17);
		LinearLayout.LayoutParams lpValue = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpValue.gravity = Gravity.CENTER_VERTICAL;
		llTotal.addView(tvValue, lpValue);
		LinearLayout.LayoutParams lpTotal = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llMain.addView(llTotal, lpTotal);
		if (isShowDividerLine) {
			View divider = new View(this);
			divider.setBackgroundColor(Color.argb(150, 220, 220, 220));
			LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(this, 0.5f));
			lpDivider.leftMargin = DensityUtil.dip2px(this, 10);
			llMain.addView(divider, lpDivider);
		}
		return llMain;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_img_back:
			this.back();
			break;
		case R.id.btn_check_wages:
			// Only opens the confirm dialog; the request starts when OK is pressed in
			// checkWagesListener.
			checkWagesDialog.setDialogContent("核对无误后 , 工资信息将被封存不做修改 !");
			checkWagesDialog.show();
			break;
		case R.id.ll_date_switch_left:
			// Finds the current month in the list and moves one step back. With [a, b, c] and b
			// shown, left gives a and reloads; at the first entry, or when the month is not in the
			// list, nothing changes.
			if (!TextUtils.isEmpty(mCurrentDate) && mDateList != null) {
				for (int i = 0; i < mDateList.size(); i++) {
					if (mCurrentDate.equals(mDateList.get(i))) {
						if (i != 0) {
							mCurrentDate = mDateList.get(i - 1);
							tv_date_month.setText(mCurrentDate);
							runLoadThread(999, null);
						}
						break;
					}
				}
			}
			break;
		case R.id.ll_date_switch_right:
			// Same as the left arrow but one step forward; at the last entry nothing happens.
			if (!TextUtils.isEmpty(mCurrentDate) && mDateList != null) {
				for (int i = 0; i < mDateList.size(); i++) {
					if (mCurrentDate.equals(mDateList.get(i))) {
						if (i != mDateList.size() - 1) {
							mCurrentDate = mDateList.get(i + 1);
							tv_date_month.setText(mCurrentDate);
							runLoadThread(999, null);
						}
						break;
					}
				}
			}
			break;
		}
	}

	/**
	 * Removes any earlier seal view, adds a new 150dp seal at the container's top right and keeps
	 * it hidden. It then moves the given icon from the screen centre to the seal centre while
	 * shrinking it to half size, and shows the seal when the animation ends.
	 */
	private void runAnimOnCheckWages(final View view,
			RelativeLayout container) {
		if (ivSeal != null && ivSeal.getParent() != null) {
			((ViewGroup) ivSeal.getParent()).removeView(ivSeal);
		}
		ivSeal = new ImageView(this);
		if (bmpSeal != null) {
			ivSeal.setImageBitmap(bmpSeal);
		} else {
			ivSeal.setImageResource(R.drawable.img_default_seal);
		}
		int sealSize = DensityUtil.dip2px(this, 150);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				sealSize, sealSize);
		lp.rightMargin = DensityUtil.dip2px(this, 20);
		lp.topMargin = DensityUtil.dip2px(this, 10);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		container.addView(ivSeal, lp);
		ivSeal.setVisibility(View.INVISIBLE);
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		int vWidth = view.getWidth();
		int vHeight = view.getHeight();
		int[] containerLoc = new int[2];
		container.getLocationInWindow(containerLoc);
		// The seal was just added and is not laid out yet, so its top-left window position is
		// worked out from the container's position, width and the layout margins.
		int[] baseLoc = new int[] {
				containerLoc[0] + container.getWidth() - sealSize
						- lp.rightMargin,
				containerLoc[1] + lp.topMargin };
		int baseVWidth = sealSize;
		int baseVHeight = sealSize;
		int w = mDisMetric.widthPixels;
		int h = mDisMetric.heightPixels;
		/**
		 * X坐标的平移 从屏幕中心移到印章所在位置
		 */
		float fromXDelta = (w / 2f) - (loc[0] + vWidth / 2f);
		float toXDelta = (baseLoc[0] + baseVWidth / 2f)
				- (loc[0] + vWidth / 2f);
		/**
		 * Y坐标的平移 也是同样的道理
		 */
		float fromYDelta = (h / 2f) - (loc[1] + vHeight / 2f);
		float toYDelta = (baseLoc[1] + baseVHeight / 2f)
				- (loc[1] + vHeight / 2f);
		/**
		 * 比例缩放动画 以自身中心缩小到原大小的一半
		 */
		Animation mScaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		/**
		 * 根据上面设置的坐标进行缓动动画
		 */
		Animation mTranslateAnimation = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		// fillAfter is false and clearAnimation runs at the end, so the icon snaps back to its
		// layout position just as the seal becomes visible.
		mAnimationSet.setFillAfter(false);
		mAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimationSet.setDuration(500);
		mAnimationSet.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				ivSeal.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(mAnimationSet);
	}

	/**
	 * Posted again to the UI queue; it first removes any seal left from an earlier month, then
	 * adds a seal only when the loaded record has state "1". Size, margins and right alignment
	 * match runAnimOnCheckWages, so both put the seal in the same spot.
	 */
	private void addSealCheckView() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (ivSeal != null && ivSeal.getParent() != null) {
					((ViewGroup) ivSeal.getParent()).removeView(ivSeal);
				}
				// currentWd is read when the runnable runs, not when it was posted.
				if (currentWd.getState().equals("1")) {
					ivSeal = new ImageView(WagesDetailActivity.this);
					if (bmpSeal != null) {
						ivSeal.setImageBitmap(bmpSeal);
					} else {
						ivSeal.setImageResource(R.drawable.img_default_seal);
					}
					int sealSize = DensityUtil.dip2px(WagesDetailActivity.this,
							150);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							sealSize, sealSize);
					lp.rightMargin = DensityUtil.dip2px(
							WagesDetailActivity.this, 20);
					lp.topMargin = DensityUtil.dip2px(WagesDetailActivity.this,
							10);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rl_seal_container.addView(ivSeal, lp);
				}
			}
		});
	}
}

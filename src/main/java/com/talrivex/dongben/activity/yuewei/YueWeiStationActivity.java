/*
 * Shows the detail page of a bookable workstation. The station and its parent listing arrive as
 * serializable intent extras, and a request keyed 999 fetches the station detail. refresh then
 * fills a picture pager, a collapsible description and three grids built by YueWeiTools. initView
 * must run before refresh, because refresh writes into the views it looks up and uses its
 * ImageLoader. After loading, the page responds only to clicks: back, share, expand or collapse,
 * calling the listing's phone number, and opening a pager picture in a larger viewer.
 */
package com.talrivex.dongben.activity.yuewei;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.ShowBigImageActivity;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.AutoNewsViewPager;
import com.talrivex.dongben.component.CustomView.MTextView;
import com.talrivex.dongben.component.manager.YueWeiInfoManager;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.YueWeiInfo;
import com.talrivex.dongben.entity.YueWeiStationInfo;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;

import java.util.List;

public class YueWeiStationActivity extends BaseActivity implements View.OnClickListener,
		AutoNewsViewPager.OnPagerItemClickListener {

	private TextView tvNavTitle = null;

	private TextView tvFinish = null;
	private AutoNewsViewPager anvp_yuewei_view = null;
	private MTextView tv_description = null;
	private ImageView iv_info_expand = null;
	private TextView tv_price = null;
	private TextView tv_remark = null;

	private LinearLayout ll_base_info = null;
	private LinearLayout ll_supporting_facilities = null;
	private LinearLayout ll_exclusive_service = null;

	private RelativeLayout ll_call_container = null;

	/**
	 * Whether the description is past its four-line limit; starts collapsed and is flipped only by
	 * the expand icon.
	 */
	private boolean isExpanded = false;
	/**
	 * Supplies the id for both the detail request and the shared link; null when the intent lacks
	 * the extra.
	 */
	private YueWeiStationInfo mStationInfo = null;
	private ImageLoader imageLoader = null;
	/**
	 * Supplies the phone number, area and name; when null the call row stays hidden and the share
	 * text has blank fields.
	 */
	private YueWeiInfo mYueweiInfo = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_yuewei_station);

		TextView bookIcon = (TextView) findViewById(R.id.nav_img_back);
		bookIcon.setOnClickListener(this);

		tvNavTitle = (TextView) findViewById(R.id.nav_txt_title);
		tvNavTitle.setText("约位");

		tvFinish = (TextView) findViewById(R.id.nav_img_finish);
		// Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, does not size the drawable itself; here it is an 18dp square.
		Drawable drawable = getResources().getDrawable(R.drawable.skin_img_share_to_white);
		if (drawable != null) {
			drawable.setBounds(0, 0, DensityUtil.dip2px(this, 18), DensityUtil.dip2px(this, 18));
			tvFinish.setCompoundDrawables(null, null, drawable, null);
		}
		tvFinish.setOnClickListener(this);

		anvp_yuewei_view = (AutoNewsViewPager) findViewById(R.id.anvp_yuewei_view);
		anvp_yuewei_view.setIndicatorLocation(1);
		anvp_yuewei_view.setPagerItemClickListener(this);

		ll_base_info = (LinearLayout) findViewById(R.id.ll_base_info);
		ll_supporting_facilities = (LinearLayout) findViewById(R.id.ll_supporting_facilities);
		ll_exclusive_service = (LinearLayout) findViewById(R.id.ll_exclusive_service);

		tv_description = (MTextView) findViewById(R.id.tv_description);

		iv_info_expand = (ImageView) findViewById(R.id.iv_info_expand);
		iv_info_expand.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);

		tv_description.setTextColor(Color.parseColor("#464646"));
		tv_description.setTextSize(16f);
		tv_remark = (TextView) findViewById(R.id.tv_remark);

		ll_call_container = (RelativeLayout) findViewById(R.id.ll_call_container);
		ll_call_container.setOnClickListener(this);

		// Kept in a field because refresh passes it to the facilities grid, which loads its icons
		// through it.
		imageLoader = new ImageLoader(this);
		imageLoader.setRoundImgUseful(false);
		imageLoader.setIsUseOriginalImg(true);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mStationInfo = (YueWeiStationInfo) intent.getSerializableExtra("yue_wei_station_info");
			mYueweiInfo = (YueWeiInfo) intent.getSerializableExtra("yue_wei_detail");
		}
		// refresh calls onlyEndLoadAnimation for id 999 before it checks the result, so the
		// loading animation ends on failure too.
		mDialog.startLoad();
		runLoadThread(999, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			// Without a station there is no id to ask for, so the unfilled Msg is returned as is.
			if (mStationInfo != null) {
				msg = YueWeiInfoManager.getYueWeiStationDetail(new Preferences(this).getToken(), mStationInfo.getId());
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
			mDialog.onlyEndLoadAnimation();
			if (msg.isSuccess() && msg.getData() != null) {
				// The detail is a five-slot array. Slot 0 is a String[] of price, remark and
				// description, slots 1 and 3 are text lists, slot 2 holds String[] icon and label
				// pairs, and slot 4 holds the pager items. These casts fail if the manager packs
				// the array differently.
				Object[] resultData = (Object[]) msg.getData();

				String[] itemInfo = (String[]) resultData[0];
				List<String> listBaseInfo = (List<String>) resultData[1];
				List<String[]> listSupportingFacilities = (List<String[]>) resultData[2];
				List<String> listExclusiveService = (List<String>) resultData[3];
				List<News> newsList = (List<News>) resultData[4];

				tv_price.setText(itemInfo[0]);
				tv_remark.setText(itemInfo[1]);
				String description = itemInfo[2];

				anvp_yuewei_view.setVisibility(View.VISIBLE);
				anvp_yuewei_view.initPagerAdapter(newsList, ImageView.ScaleType.CENTER_CROP);
				anvp_yuewei_view.startAutoRolling();

				if (!TextUtils.isEmpty(description)) {
					tv_description.setMText(new SpannableString(description));
					// Four lines is the collapsed height, the same limit the expand toggle in
					// onClick returns to.
					tv_description.setMaxLines(4);
					// The line count is read half a second later so the new text has had time to
					// lay out. The expand icon appears only when the text runs past four lines.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (tv_description.getLineCount() > 4) {
								iv_info_expand.setVisibility(View.VISIBLE);
							} else {
								iv_info_expand.setVisibility(View.GONE);
							}
						}
					}, 500);
				} else {
					tv_description.setMText(new SpannableString(""));
					iv_info_expand.setVisibility(View.GONE);
				}

				// Base info uses two text columns, facilities three columns with icons, and
				// exclusive services three text columns. Each call clears its container first, so
				// a repeated load does not duplicate rows.
				YueWeiTools.buildInfoView(this, listBaseInfo, 2, ll_base_info);
				YueWeiTools.buildInfoView(this, listSupportingFacilities, 3, ll_supporting_facilities, imageLoader);
				YueWeiTools.buildInfoView(this, listExclusiveService, 3, ll_exclusive_service);
				// The call row needs a non-empty phone on the listing passed in, the same test
				// onClick repeats before dialling.
				if (mYueweiInfo != null && !TextUtils.isEmpty(mYueweiInfo.getTelPhone())) {
					ll_call_container.setVisibility(View.VISIBLE);
				} else {
					ll_call_container.setVisibility(View.GONE);
				}
			}
			break;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.nav_img_finish:
			Intent intent = new Intent(this, ShareToFriendActivity.class);
			// The link embeds the station id, or nothing when the station extra is missing.
			intent.putExtra("share_url", Constants.HOST_URL + "/aspx/yw_workstation.aspx?id="
					+ (mStationInfo != null ? mStationInfo.getId() : ""));
			intent.putExtra("share_title", "我在动本里发现一个创业办公好去处");
			intent.putExtra("share_content", "区域：" + (mYueweiInfo != null ? mYueweiInfo.getArea() : "") + "，"
					+ "楼盘：" + (mYueweiInfo != null ? mYueweiInfo.getName() : ""));
			intent.putExtra("share_img_url", mStationInfo != null ? mStationInfo.getImgUrl() : "");
			intent.putExtra("share_is_yuewei", true);
			startActivity(intent);
			break;
		case R.id.iv_info_expand:
			// Collapsing restores the four-line limit and the expand icon; expanding swaps in the
			// collapse icon and changes the limit passed to MTextView.
			if (isExpanded) {
				isExpanded = false;
				iv_info_expand.setImageResource(R.drawable.img_card_expand);
				tv_description.setMaxLines(4);
			} else {
				isExpanded = true;
				iv_info_expand.setImageResource(R.drawable.img_card_collapse);
				tv_description.setMaxLines(0);
			}
			break;
		case R.id.ll_call_container:
			if (mYueweiInfo != null && !TextUtils.isEmpty(mYueweiInfo.getTelPhone())) {
				// ACTION_CALL places the call directly but needs the call permission. On a
				// SecurityException it falls back to ACTION_DIAL with the same tel: URI, which
				// only opens the dialer with the number filled in.
				Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mYueweiInfo.getTelPhone()));
				try {
					startActivity(intentCall);
				} catch (SecurityException e) {
					startActivity(new Intent(Intent.ACTION_DIAL, intentCall.getData()));
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(int position, List<News> itemInfoList) {
		// A position past the end of the list does nothing.
		if (itemInfoList != null && position < itemInfoList.size()) {
			String[] imgArray = new String[itemInfoList.size()];
			String[] remarkArray = new String[itemInfoList.size()];
			for (int i = 0; i < itemInfoList.size(); i++) {
				News info = itemInfoList.get(i);
				// Each page prefers its big picture and falls back to the small one when the big
				// URL is empty. Remarks stay index-aligned with the pictures, so clicking the
				// second of three items opens the viewer at index 1 over all three.
				imgArray[i] = TextUtils.isEmpty(info.getBigPictureUrl()) ? info.getSmallPictureUrl() : info
						.getBigPictureUrl();
				remarkArray[i] = info.getNewsContent();
			}
			Intent intent = new Intent(this, ShowBigImageActivity.class);
			intent.putExtra("key_img_url_array", imgArray);
			intent.putExtra("key_default_res_id", R.drawable.img_yuewei_default);
			intent.putExtra("key_current_index", position);
			intent.putExtra("key_remark_array", remarkArray);
			startActivity(intent);
		}
	}
}

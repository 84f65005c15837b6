/*
 * Shows the detail screen for one booking spot, built from a News passed in the starting intent.
 * initView() finds the views, and initView(Bundle) then embeds an AMap MapView in the container
 * those views provide, so it relies on running second. initData reads the News and starts
 * background load 999. loadData fetches the detail through YueWeiInfoManager, and refresh fills
 * the image pager, description, product info, map marker, bus info, call button and station list.
 * The activity's lifecycle callbacks are forwarded to the MapView, and its click handler toggles
 * the expandable sections.
 */
package com.talrivex.dongben.activity.yuewei;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.ShowBigImageActivity;
import com.talrivex.dongben.activity.playcard.MapAddressDetailActivity;
import com.talrivex.dongben.adapter.YueWeiStationAdapter;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.AutoNewsViewPager;
import com.talrivex.dongben.component.CustomView.AutoNewsViewPager.OnPagerItemClickListener;
import com.talrivex.dongben.component.CustomView.MTextView;
import com.talrivex.dongben.component.ListView.ListViewForScrollView;
import com.talrivex.dongben.component.manager.YueWeiInfoManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.YueWeiInfo;
import com.talrivex.dongben.entity.YueWeiStationInfo;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.DensityUtil;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves the back button, the call row, the station expand row and the description
 * expand icon; onItemClick handles taps on pager images.
 */
public class YueWeiDetailActivity extends BaseActivity implements
		OnClickListener, OnPagerItemClickListener {
	private TextView tvNavTitle = null;

	/** 约位信息 */
	private News mNewsInfo = null;
	/**
	 * Null until load 999 succeeds, so the map overlay and the call row do nothing before then.
	 */
	private YueWeiInfo mYueweiInfo = null;

	/** 滚动栏 */
	private AutoNewsViewPager anvp_yuewei_view = null;

	/** 非塞满站约位信息 */
	private LinearLayout ll_station_info = null;

	/**-----------------base info------------------- */
	/** 高德地图 */
	private RelativeLayout llMapContainer = null;

	private MapView mAMapView = null;

	/** 介绍 */
	private MTextView tv_description = null;
	private ImageView iv_info_expand = null;
	private TextView tv_businfo = null;
	/**
	 * False means the description is collapsed to four lines; the expand icon's image is swapped
	 * to match.
	 */
	private boolean isExpanded = false;

	/** 拨打电话 */
	private RelativeLayout ll_call_container = null;

	/**-----------------station info---------------- */
	/** 站点头部 */
	private TextView tv_name = null;
	private TextView tv_address = null;
	private TextView tv_station_num = null;

	/** 站点信息 */
	private ListViewForScrollView lvfs_rent_station = null;
	private LinearLayout ll_station_expand = null;
	private YueWeiStationAdapter mStationAdapter = null;
	/**
	 * False means a list of more than two stations is held at 225dp; true lets it wrap its
	 * content.
	 */
	private boolean isExpandStation = false;
	private ImageView iv_expand_station = null;
	private FrameLayout fl_lvfs_container = null;

	/** 地图工厂 */
	private AMap mAMap = null;

	/**
	 * Only finds views and wires listeners; the map is created later in initView(Bundle) inside
	 * llMapContainer.
	 */
	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_yuewei_detail);

		TextView bookIcon = (TextView) findViewById(R.id.nav_img_back);
		bookIcon.setOnClickListener(this);

		tvNavTitle = (TextView) findViewById(R.id.nav_txt_title);
		tvNavTitle.setText("约位");

		anvp_yuewei_view = (AutoNewsViewPager) findViewById(R.id.anvp_yuewei_view);
		anvp_yuewei_view.setIndicatorLocation(1);
		anvp_yuewei_view.setPagerItemClickListener(this);

		ll_station_info = (LinearLayout) findViewById(R.id.ll_station_info);

		llMapContainer = (RelativeLayout) findViewById(R.id.ll_baidu_map);

		tv_description = (MTextView) findViewById(R.id.tv_description);
		iv_info_expand = (ImageView) findViewById(R.id.iv_info_expand);
		iv_info_expand.setOnClickListener(this);
		tv_businfo = (TextView) findViewById(R.id.tv_businfo);
		ll_call_container = (RelativeLayout) findViewById(R.id.ll_call_container);
		ll_call_container.setOnClickListener(this);

		tv_description.setTextColor(getResources().getColor(
				R.color.skin_font_color_13_white));
		tv_description.setTextSize(16);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_station_num = (TextView) findViewById(R.id.tv_station_num);

		iv_expand_station = (ImageView) findViewById(R.id.iv_expand_station);
		lvfs_rent_station = (ListViewForScrollView) findViewById(R.id.lvfs_rent_station);
		ll_station_expand = (LinearLayout) findViewById(R.id.ll_station_expand);
		ll_station_expand.setOnClickListener(this);

		fl_lvfs_container = (FrameLayout) findViewById(R.id.fl_lvfs_container);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		AMapOptions mAMapOptions = new AMapOptions();
		mAMapOptions.zoomControlsEnabled(false);
		mAMapOptions.scaleControlsEnabled(false);

		mAMapView = new MapView(YueWeiDetailActivity.this, mAMapOptions);
		// The MapView gets the saved state here, and the later lifecycle overrides keep forwarding
		// to it.
		mAMapView.onCreate(savedInstanceState);

		llMapContainer.addView(mAMapView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// This blank full-size View is added after the map, so it sits above it and takes taps. A
		// tap opens MapAddressDetailActivity with the spot's name and coordinates, but only once
		// mYueweiInfo has loaded.
		View view = new View(YueWeiDetailActivity.this);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 地图View的点击操作
				if (mYueweiInfo != null) {
					Intent intent = new Intent(YueWeiDetailActivity.this,
							MapAddressDetailActivity.class);
					intent.putExtra("address_title", "地图");
					intent.putExtra("initial_address", mYueweiInfo.getName());
					intent.putExtra("initial_longtiude",
							mYueweiInfo.getLongitude());
					intent.putExtra("initial_latiude", mYueweiInfo.getLatitude());
					intent.putExtra("initial_is_display_nearinfo", true);

					startActivity(intent);
				}
			}
		});

		llMapContainer.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The map stays hidden until location() shows it after a successful load.
		mAMapView.setVisibility(View.INVISIBLE);

		// 初始化地图工厂
		mAMap = mAMapView.getMap();
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The News carried under "yue_wei_info" supplies the author, title and date used as
			// the detail query, and its title is shown right away.
			mNewsInfo = (News) intent.getSerializableExtra("yue_wei_info");

			if (mNewsInfo != null) {
				tv_name.setText(mNewsInfo.getNewsTitle());
			}
		}

		// 非塞满站的信息（站点信息）
		List<YueWeiStationInfo> list = new ArrayList<YueWeiStationInfo>();
		// An empty adapter exists from the start, so refresh can call getCount even when the load
		// fails and no real list is built.
		mStationAdapter = new YueWeiStationAdapter(this, list);

		mDialog.startLoad();
		// 999 is the message id that loadData and refresh both switch on.
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();

		switch (messageId) {
		case 999:
			// Without a News, no request is made and a fresh Msg is passed on to refresh.
			if (mNewsInfo == null) {
				return msg;
			}

			// 调用接口
			Preferences pref = new Preferences(this);
			String token = pref.getToken();

			msg = YueWeiInfoManager.getYueWeiDetail(token,
					mNewsInfo.getNewsAuthor(), mNewsInfo.getNewsTitle(),
					mNewsInfo.getNewsDate());
			break;
		default:
			break;
		}

		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;

		switch (messageId) {
		case 999:
			mDialog.onlyEndLoadAnimation();

			// On failure this block is skipped, but the header and the station layout below still
			// run against the empty adapter.
			if (msg.isSuccess() && msg.getData() != null) {
				mYueweiInfo = (YueWeiInfo) msg.getData();// 基础信息
				// 滚动
				List<News> imgurlList = mYueweiInfo.getImgUrlList();

				if (imgurlList != null && imgurlList.size() > 0) {
					anvp_yuewei_view.setVisibility(View.VISIBLE);
					anvp_yuewei_view.initPagerAdapter(imgurlList,
							ImageView.ScaleType.CENTER_CROP);
					anvp_yuewei_view.startAutoRolling();
				} else {
					anvp_yuewei_view.setVisibility(View.GONE);
					anvp_yuewei_view.endAutoRolling();
				}

				// description
				if (!TextUtils.isEmpty(mYueweiInfo.getDescription())) {
					tv_description.setMText(new SpannableString(mYueweiInfo
							.getDescription()));

					tv_description.setMaxLines(4);

					// The line count is read 500 ms later, once the text has had time to lay out.
					// The expand icon appears only when the text runs past four lines.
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
					// An empty description clears the text and hides the expand icon.
					tv_description.setMText(new SpannableString(""));
					iv_info_expand.setVisibility(View.GONE);
				}

				// 站点信息
				YueWeiTools.buildInfoView(this,
						mYueweiInfo.getProductInfo(),
						2,
						ll_station_info);

				// 地图定位
				location(mYueweiInfo.getLongitude(), mYueweiInfo.getLatitude());

				// 交通信息
				tv_businfo.setText(TextUtils.isEmpty(mYueweiInfo.getBusInfo()) ? ""
						: mYueweiInfo.getBusInfo());

				// 拨打电话
				if (!TextUtils.isEmpty(mYueweiInfo.getTelPhone())) {
					ll_call_container.setVisibility(View.VISIBLE);
				} else {
					ll_call_container.setVisibility(View.GONE);
				}

				// 站点信息
				mStationAdapter = new YueWeiStationAdapter(this,
						mYueweiInfo.getStationList());
				mStationAdapter.setYueweiInfo(mYueweiInfo);
			}

			// 站点层级
			if (mNewsInfo != null) {
				tv_address.setText(mNewsInfo.getNewsDate());

				if (TextUtils.isEmpty(mNewsInfo.getTargetURL())) {
					tv_station_num.setVisibility(View.GONE);
				} else {
					tv_station_num.setText(mNewsInfo.getTargetURL());
					tv_station_num.setVisibility(View.VISIBLE);
				}
			}

			// 站点图标
			if (mStationAdapter.getCount() > 2) {
				ll_station_expand.setVisibility(View.VISIBLE);
			} else {
				ll_station_expand.setVisibility(View.GONE);
			}
			// 自适应高度
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fl_lvfs_container
					.getLayoutParams();
			if (mStationAdapter.getCount() > 0) {
				if (isExpandStation) {
					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					iv_expand_station.setImageResource(R.drawable.img_card_collapse);
				} else {
					if (mStationAdapter.getCount() > 2) {
						lp.height = DensityUtil.dip2px(this, 225);
					} else {
						lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					}
					iv_expand_station.setImageResource(R.drawable.img_card_expand);
				}
			} else {
				lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}

			// The adapter is attached 800 ms later, and the runnable reads the field when it runs,
			// so it picks up whichever adapter is current at that moment.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					lvfs_rent_station.setAdapter(mStationAdapter);
				}
			}, 800);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.ll_call_container:
			// A call is only attempted when a phone number was loaded, which matches when the call
			// row is shown.
			if (mYueweiInfo != null
					&& !StringUtil.isStringEmpty(mYueweiInfo.getTelPhone())) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mYueweiInfo.getTelPhone()));
				// ACTION_CALL throws SecurityException when the call permission is missing. In
				// that case ACTION_DIAL opens the dialer with the same number instead.
				try {
					startActivity(intent);
				} catch (SecurityException e) {
					startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
				}
			}
			break;
		case R.id.ll_station_expand:
			// 设置固定高度
			if (mStationAdapter == null || mStationAdapter.getCount() <= 0) {
				return;
			}

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fl_lvfs_container
					.getLayoutParams();
			// The height changes only when there are more than two stations. With two or fewer,
			// only the flag and the icon flip.
			if (isExpandStation) {// 展开状态
				if (mStationAdapter.getCount() > 2) {
					lp.height = DensityUtil.dip2px(this, 225);
				}

				isExpandStation = false;
				iv_expand_station.setImageResource(R.drawable.img_card_expand);
			} else {
				if (mStationAdapter.getCount() > 2) {
					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				}

				isExpandStation = true;
				iv_expand_station.setImageResource(R.drawable.img_card_collapse);
			}
			break;
		case R.id.iv_info_expand:
			if (isExpanded) {
				isExpanded = false;
				iv_info_expand.setImageResource(R.drawable.img_card_expand);
				tv_description.setMaxLines(4);
			} else {
				isExpanded = true;
				iv_info_expand.setImageResource(R.drawable.img_card_collapse);
				// Collapsing restores four lines; expanding passes 0 to MTextView.setMaxLines.
				tv_description.setMaxLines(0);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// mAMapView is created in initView(Bundle), hence the null checks in every lifecycle
		// forward.
		if (mAMapView != null) {
			mAMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mAMapView != null) {
			mAMapView.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mAMapView != null) {
			mAMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mAMapView != null) {
			mAMapView.onDestroy();
		}
	}

	/**
	 * 地图定位
	 */
	private void location(String longitude, String latitude) {
		// 显示地图
		mAMapView.setVisibility(View.VISIBLE);

		// An empty longitude or latitude becomes "0", so a spot with no coordinates is placed at
		// 0,0.
		longitude = TextUtils.isEmpty(longitude) ? "0" : longitude;
		latitude = TextUtils.isEmpty(latitude) ? "0" : latitude;

		mAMap.setMyLocationEnabled(true);

		// LatLng takes latitude first, the reverse of this method's parameter order.
		final LatLng ll = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(longitude));

		BitmapDescriptor markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.img_map_loc_sign_1);

		MarkerOptions markerOptions = new MarkerOptions().position(ll).icon(
				markerIcon).zIndex(16).draggable(true);

		// 添加定位标记到高德地图中
		mAMap.addMarker(markerOptions);
		// 移动
		mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, 18, 30, 0)));

		try {
			// A touch on the map's first child walks up every ancestor and asks it not to
			// intercept, so an outer scroll container does not take map drags. Returning false
			// still lets the map handle the event. Any exception here is ignored.
			final View v = mAMapView.getChildAt(0);
			if (v != null) {
				v.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v1, MotionEvent event) {
						// 禁止外层滚动容器拦截地图的触摸事件
						ViewParent parent = v1.getParent();
						while (parent != null) {
							parent.requestDisallowInterceptTouchEvent(true);
							parent = parent.getParent();
						}

						return false;
					}
				});
			}
		} catch (Exception e) {
		}

		// 回到定位点的按钮
		View loc = new View(this);
		loc.setBackgroundResource(R.drawable.img_loc_yue_wei);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 22),
				DensityUtil.dip2px(this, 22));
		lp.bottomMargin = DensityUtil.dip2px(this, 7);
		lp.rightMargin = DensityUtil.dip2px(this, 7);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llMapContainer.addView(loc, lp);

		loc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 移动
				mAMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(ll, 18, 30, 0)));
			}
		});
	}

	@Override
	public void onItemClick(int position, List<News> itemInfoList) {
		// A null list or a position past its end opens nothing.
		if (itemInfoList == null || position >= itemInfoList.size()) {
			return;
		}

		// 进入大图模式
		String[] imgArray = new String[itemInfoList.size()];
		String[] remarkArray = new String[itemInfoList.size()];
		for (int i = 0; i < itemInfoList.size(); i++) {
			News info = itemInfoList.get(i);
			// The big picture URL is used when present, otherwise the small one. The remark array
			// is kept in step with it, index by index.
			imgArray[i] = TextUtils.isEmpty(info.getBigPictureUrl()) ? info
					.getSmallPictureUrl() : info.getBigPictureUrl();
			remarkArray[i] = info.getNewsContent();
		}

		Intent intent = new Intent(this, ShowBigImageActivity.class);
		intent.putExtra("key_img_url_array", imgArray);
		intent.putExtra("key_default_res_id", R.drawable.img_yuewei_default);
		// The viewer opens at the tapped position, with img_yuewei_default as the default image
		// resource.
		intent.putExtra("key_current_index", position);
		intent.putExtra("key_remark_array", remarkArray);
		startActivity(intent);
	}
}

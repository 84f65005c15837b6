/*
 * Shows one address on a map in view-only mode. initView builds the screen and creates the map
 * fragment. initData then copies the address, longitude, latitude and nearby-info flag from the
 * launching Intent into that fragment and adds it to the container. initData calls setters on
 * mMapFragment, so initView must have run first.
 */
package com.talrivex.dongben.activity.playcard;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.workattendance.MapAddressSettingFragment;
import com.talrivex.dongben.base.BaseActivity;

/**
 * 地址详情展示
 * 
 */
public class MapAddressDetailActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String INTENT_BUNDLE_KEY_INITIAL_ADDRESS = "initial_address";// 初始化给地址(String)
	public static final String INTENT_BUNDLE_KEY_INITIAL_LONGTIUDE = "initial_longtiude";// 初始化给经度(String)
	public static final String INTENT_BUNDLE_KEY_INITIAL_LATIUDE = "initial_latiude";// 初始化给纬度(String)
	public static final String INTENT_BUNDLE_KEY_INITIAL_IS_DISPLAY_NEARINFO = "initial_is_display_nearinfo";// 初始化是否显示周边信息(boolean)
	/**
	 * Filled from the "request_code" extra, and 0 when that extra is absent.
	 */
	int request_code = 0;

	/**
	 * 用于显示地图信息的主要Fragment
	 */
	private MapAddressSettingFragment mMapFragment = null;
	private TextView txt_title = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_map_address_setting);

		txt_title = (TextView) findViewById(R.id.nav_txt_title);
		txt_title.setText("地址详情");
		TextView leftBtn = (TextView) findViewById(R.id.nav_img_back);
		leftBtn.setOnClickListener(this);

		mMapFragment = new MapAddressSettingFragment();// 地图Fragment
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			String initial_address = intent
					.getStringExtra(INTENT_BUNDLE_KEY_INITIAL_ADDRESS);
			String initial_longtiude = intent
					.getStringExtra(INTENT_BUNDLE_KEY_INITIAL_LONGTIUDE);
			String initial_latiude = intent
					.getStringExtra(INTENT_BUNDLE_KEY_INITIAL_LATIUDE);
			// Defaults to false when the caller leaves the extra out, as PlayCardDetailActivity
			// does.
			boolean initial_is_display_nearinfo = intent
					.getBooleanExtra(INTENT_BUNDLE_KEY_INITIAL_IS_DISPLAY_NEARINFO,
							false);
			request_code = intent.getIntExtra("request_code", 0);

			mMapFragment.setAddress(initial_address);
			mMapFragment.setLongitude(initial_longtiude);
			mMapFragment.setLatiude(initial_latiude);
			// Range "0" and display-only are fixed here, whatever the caller passes.
			mMapFragment.setRange("0");
			mMapFragment.setOnlyDispaly(true);
			mMapFragment.setDispalyNearInfo(initial_is_display_nearinfo);
			
			// An optional "address_title" extra replaces the default title; an empty or missing
			// one keeps "地址详情".
			String title = intent.getStringExtra("address_title");
			if (!TextUtils.isEmpty(title)) {
				txt_title.setText(title);
			}
		}

		// 设置Fragment
		FragmentManager fgm = getSupportFragmentManager();
		// 启动事务
		FragmentTransaction ft = fgm.beginTransaction();
		// The fragment is added even when the Intent is null, and in that case it gets none of the
		// values above.
		ft.add(R.id.fl_main_container, mMapFragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:// 返回
			back();
			break;
		}
	}

}

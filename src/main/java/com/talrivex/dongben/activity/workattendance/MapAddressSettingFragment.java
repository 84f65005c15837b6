/*
 * The chosen place is held as strings (address, longitude, latiude, range), which the host fills
 * through the setters before the view is built and reads back through the getters. initView builds
 * the map and, unless the page is display-only, wires the search box, the locate button and the
 * range confirm button. initData then shows the given point or, if there is none, starts locating.
 * Both the location callback and the search answer lead to setPoint, which stores the place,
 * redraws the marker and lets MapAddressSettingActivity finish. The MapView is driven by the
 * fragment's onResume, onPause, onSaveInstanceState and onDestroy.
 */
package com.talrivex.dongben.activity.workattendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.red.MapAddressSettingActivity;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.entity.PoiContent;
import com.talrivex.dongben.util.LocationUtil;

import java.util.List;

/**
 * 地图地址: shows a place on the map (display only, in MapAddressDetailActivity) or sets one
 * (MapAddressSettingActivity): the phone's location, a place searched by name
 * (WifiAddressSearchActivity, request 2007, answered through refreshMap, which looks the name up
 * again for its point), and the range in metres.
 * Nearby places (setDispalyNearInfo) need a POI search that the map has not got, so none are shown.
 */
public class MapAddressSettingFragment extends BaseFram implements View.OnClickListener {

	/**
	 * Empty strings mean "not set"; if either coordinate is empty, initData locates instead of
	 * drawing a point.
	 */
	private String address = "";
	private String longitude = "";
	private String latiude = "";
	private String range = "";
	/**
	 * This must be set before initView runs, because initView reads it to decide which controls
	 * are hidden and which get click listeners.
	 */
	private boolean isOnlyDisplay = false;
	private boolean isDisplayNearInfo = false;
	/** 当前定位所在城市, 搜索地点时使用 */
	private String mCity = "";

	private MapView mMapView = null;
	private TextView tv_search_text = null;
	private EditText et_range_value = null;
	private LocationUtil mLocationUtil = null;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatiude(String latiude) {
		this.latiude = latiude;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setOnlyDispaly(boolean isOnlyDisplay) {
		this.isOnlyDisplay = isOnlyDisplay;
	}

	public void setDispalyNearInfo(boolean isDisplayNearInfo) {
		this.isDisplayNearInfo = isDisplayNearInfo;
	}

	public String getAddress() {
		return address;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatiude() {
		return latiude;
	}

	public String getRange() {
		// Once the view exists, the edit box holds the current value, so the typed range, trimmed,
		// replaces the stored one; before that, the value from setRange is returned.
		if (et_range_value != null) {
			range = et_range_value.getText().toString().trim();
		}
		return range;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_address_setting, container, false);
		// The map is built in code and must get onCreate with the saved state before it is used.
		mMapView = new MapView(getMyContext(), new AMapOptions().zoomControlsEnabled(true));
		mMapView.onCreate(savedInstanceState);
		((ViewGroup) view.findViewById(R.id.ll_gaode_map)).addView(mMapView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv_search_text = (TextView) view.findViewById(R.id.tv_search_text);
		et_range_value = (EditText) view.findViewById(R.id.et_range_value);
		et_range_value.setText(range);
		if (isOnlyDisplay) {
			view.findViewById(R.id.iv_location_now).setVisibility(View.GONE);
			view.findViewById(R.id.ll_range_container).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.rl_search_container).setOnClickListener(this);
			view.findViewById(R.id.iv_location_now).setOnClickListener(this);
			view.findViewById(R.id.tv_range_ok).setOnClickListener(this);
		}
		return view;
	}

	@Override
	protected void initData() {
		// A point needs both coordinates; a display-only page without them gets no marker and does
		// not locate.
		if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latiude)) {
			showPoint();
		} else if (!isOnlyDisplay) {
			// 没有初始位置时定位到当前位置
			startLocation();
		}
	}

	/** Marks the place on the map and shows its address. */
	private void showPoint() {
		tv_search_text.setText(TextUtils.isEmpty(address) ? "搜索地点" : address);
		try {
			// Latitude comes first because LatLng takes latitude, then longitude. Text that cannot
			// be parsed leaves the map as it was, but the address text above has already been set.
			LatLng latLng = new LatLng(Double.parseDouble(latiude), Double.parseDouble(longitude));
			// Clearing first means only the current place is ever marked.
			mMapView.getMap().clear();
			mMapView.getMap().addMarker(new MarkerOptions().position(latLng));
			mMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
		} catch (NumberFormatException e) {
		}
	}

	/** A place the user chose: shown, and the activity may save it. */
	private void setPoint(String address, double longitude, double latitude) {
		this.address = address;
		this.longitude = String.valueOf(longitude);
		this.latiude = String.valueOf(latitude);
		showPoint();
		((MapAddressSettingActivity) getActivity()).setFinishEnable();
	}

	private void startLocation() {
		// One LocationUtil is created and reused on later taps of the locate button; onDestroy
		// releases it.
		if (mLocationUtil == null) {
			mLocationUtil = new LocationUtil(getMyContext()) {
				@Override
				protected void doOperation(double longitude, double latitude, String detailPoiAddr) {
					super.doOperation(longitude, latitude, detailPoiAddr);
					// A fix at exactly 0,0 counts as no fix. A result that arrives after the
					// fragment has left its activity is dropped, because setPoint needs that
					// activity.
					if ((longitude != 0 || latitude != 0) && getActivity() != null) {
						setPoint(detailPoiAddr, longitude, latitude);
					}
				}

				@Override
				protected void doOperation(String province, String city, String district, double longitude,
						double latitude) {
					super.doOperation(province, city, district, longitude, latitude);
					// The city is kept for the search screen and for the Inputtips lookup; it
					// stays empty until the first fix arrives.
					mCity = city;
				}
			};
		}
		mLocationUtil.startLocation();
	}

	/**
	 * 显示搜索到的地点: the search answers a name only, so its place is looked up again.
	 */
	public void refreshMap(PoiContent poi, int flag) {
		// Without a name there is nothing to look up, so the map stays unchanged.
		if (poi == null || TextUtils.isEmpty(poi.getAddress())) {
			return;
		}
		final String name = poi.getAddress();
		Inputtips inputTips = new Inputtips(getMyContext(), new InputtipsQuery(name, mCity));
		inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// The answer comes back asynchronously and may arrive after the fragment is
				// detached.
				if (getActivity() == null) {
					return;
				}
				// Only result code 1000 is read, and the first tip that has a point wins. For
				// example, with tips [one without a point, one with a point], the second is stored
				// under the searched name. Any other code, or no tip with a point, falls through
				// to the toast.
				for (int i = 0; rCode == 1000 && i < tipList.size(); i++) {
					LatLonPoint point = tipList.get(i).getPoint();
					if (point != null) {
						setPoint(name, point.getLongitude(), point.getLatitude());
						return;
					}
				}
				Toast.makeText(getMyContext(), "没有查询到具体的地址", Toast.LENGTH_SHORT).show();
			}
		});
		inputTips.requestInputtipsAsyn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search_container: {
			Intent intent = new Intent(getMyContext(), WifiAddressSearchActivity.class);
			// The located city is passed along so the search screen can use it.
			intent.putExtra("city", mCity);
			// MapAddressSettingActivity handles the answer (2007)
			getActivity().startActivityForResult(intent, 2007);
			break;
		}
		case R.id.iv_location_now:
			startLocation();
			break;
		case R.id.tv_range_ok:
			// getRange reads the box again here, so an empty or blank entry keeps the finish
			// disabled.
			if (TextUtils.isEmpty(getRange())) {
				Toast.makeText(getMyContext(), "请输入考勤范围", Toast.LENGTH_SHORT).show();
			} else {
				((MapAddressSettingActivity) getActivity()).setFinishEnable();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Location is stopped only if it was ever started.
		if (mLocationUtil != null) {
			mLocationUtil.destroyLocation();
		}
		mMapView.onDestroy();
	}
}

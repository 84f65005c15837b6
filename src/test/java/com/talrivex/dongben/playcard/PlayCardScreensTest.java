/*
 * Runs screens reached from the punch tab, each built directly from an Intent carrying the extras
 * it reads. The screens are the read-only place view, the red-packet result with its advert link,
 * and the place picker. The picker test stubs Android's location service and the geocoder returned
 * by Inputtips.geocoder. It then drives the search result back into the picker and reads the array
 * that Save returns.
 */
package com.talrivex.dongben.playcard;

import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.amap.api.services.help.Inputtips;
import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.activity.playcard.MapAddressDetailActivity;
import com.talrivex.dongben.activity.playcard.PlayCardResultActivity;
import com.talrivex.dongben.activity.red.MapAddressSettingActivity;
import com.talrivex.dongben.entity.PoiContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;

/** The screens that the punch tab opens: a place on the map (C3), the red packets a punch won (C4); the place picker. */
@RunWith(AppRunner.class)
public class PlayCardScreensTest {
	/**
	 * The shared application is used as context for the intents and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** C3: a punch place on the map, shown only: its address, no search, location or range. */
	@Test
	public void c3PlaceOnMap() {
		// The screen gets the place's address, longitude and latitude as string extras.
		Intent intent = new Intent(app, MapAddressDetailActivity.class).putExtra("initial_address", "海淀区·中关村大街1号")
				.putExtra("initial_longtiude", "116.3").putExtra("initial_latiude", "39.98");
		MapAddressDetailActivity activity = Robolectric.buildActivity(MapAddressDetailActivity.class, intent).setup()
				.get();
		assertEquals("地址详情", text(activity, R.id.nav_txt_title));
		assertEquals("海淀区·中关村大街1号", text(activity, R.id.tv_search_text));
		// Shown only: the range and locate-me views are gone, and the search bar has no click
		// listener.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_range_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_location_now).getVisibility());
		assertFalse(activity.findViewById(R.id.rl_search_container).hasOnClickListeners());
	}

	/** C4: the red packets a punch won, their total, and the advert's page. */
	@Test
	public void c4PacketsAndAdvert() {
		// Two packets of 1.5 and 2 total 3.5. The total is shown split into the integer part "3"
		// and the decimal part ".5". The advert's image URL is empty, but its link is set.
		Intent intent = new Intent(app, PlayCardResultActivity.class)
				.putExtra("hongbao", "[{\"title\":\"全勤奖\",\"amount\":\"1.5\"},{\"title\":\"早到奖\",\"amount\":\"2\"}]")
				.putExtra("ad_img_url", "").putExtra("ad_link_url", "http://127.0.0.1/ad.html");
		PlayCardResultActivity activity = Robolectric.buildActivity(PlayCardResultActivity.class, intent).setup()
				.get();
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.ll_hongbao_list);
		assertEquals(2, list.getChildCount());
		assertEquals("3", text(activity, R.id.tv_money_int));
		assertEquals(".5", text(activity, R.id.tv_money_decimal));
		// The advert link opens CommonWebActivity with the URL in its extra.
		activity.findViewById(R.id.tv_goto_ad_detail).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ad.html", web.getStringExtra("intent_bundle_key_common_web_view_url"));
		activity.findViewById(R.id.tv_close).performClick();
		assertTrue(activity.isFinishing());
	}

	/** C4: amounts with decimals add up exactly: 1.1 and 2.2 make 3.3. */
	@Test
	public void c4DecimalAmountsTotal() {
		// In binary double arithmetic 1.1 + 2.2 is 3.3000000000000003, so this pair checks that
		// the total shows as "3" and ".3".
		Intent intent = new Intent(app, PlayCardResultActivity.class)
				.putExtra("hongbao", "[{\"title\":\"全勤奖\",\"amount\":\"1.1\"},{\"title\":\"早到奖\",\"amount\":\"2.2\"}]");
		PlayCardResultActivity activity = Robolectric.buildActivity(PlayCardResultActivity.class, intent).setup()
				.get();
		assertEquals("3", text(activity, R.id.tv_money_int));
		assertEquals(".3", text(activity, R.id.tv_money_decimal));
	}

	/**
	 * The place picker that C7 and the red packets open: it starts at the phone's place; a searched name that the
	 * map can't find is refused, one it finds moves it; Save answers address, point and range.
	 */
	@Test
	public void placePicker() {
		// The picker can locate only with the fine-location permission, an enabled GPS provider
		// and a last known fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.31);
		here.setLatitude(39.98);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Reverse geocoding returns 北京市 / 海淀区 / 中关村大街; the picker shows the district and street
		// joined by "·".
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		address.setSubLocality("海淀区");
		address.setThoroughfare("中关村大街");
		shadowOf(Inputtips.geocoder(app)).setFromLocation(Arrays.asList(address));
		// The initial address, point and range are empty, so the picker starts from the phone's
		// place.
		Intent intent = new Intent(app, MapAddressSettingActivity.class).putExtra("request_code", 2011)
				.putExtra("address_title", "打卡地点").putExtra("initial_address", "").putExtra("initial_longtiude", "")
				.putExtra("initial_latiude", "").putExtra("initial_range", "");
		MapAddressSettingActivity picker = Robolectric.buildActivity(MapAddressSettingActivity.class, intent).setup()
				.get();
		AppSupport.waitUntil("the phone's place", () -> "海淀区·中关村大街".equals(text(picker, R.id.tv_search_text)));
		assertTrue(picker.findViewById(R.id.nav_img_finish).isEnabled());

		// The search opens for a result and carries the geocoded city, 北京市.
		picker.findViewById(R.id.rl_search_container).performClick();
		Intent search = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals("北京市", search.getStringExtra("city"));
		PoiContent poi = new PoiContent();
		poi.setAddress("望京SOHO");
		// The geocoder now finds nothing for the chosen place, so the search result is refused
		// with a toast.
		shadowOf(Inputtips.geocoder(app)).setFromLocation(new ArrayList<Address>());
		shadowOf(picker).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("poi", poi));
		AppSupport.waitUntil("the refusal", () -> "没有查询到具体的地址".equals(ShadowToast.getTextOfLatestToast()));
		Address found = new Address(Locale.CHINA);
		found.setFeatureName("望京SOHO");
		found.setLatitude(39.99);
		found.setLongitude(116.48);
		// Once the geocoder finds the place, the same search result moves the picker there and
		// shows its feature name.
		shadowOf(Inputtips.geocoder(app)).setFromLocation(Arrays.asList(found));
		shadowOf(picker).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("poi", poi));
		AppSupport.waitUntil("the searched place", () -> "望京SOHO".equals(text(picker, R.id.tv_search_text)));
		((EditText) picker.findViewById(R.id.et_range_value)).setText("300");
		picker.findViewById(R.id.nav_img_finish).performClick();
		// Save answers address, longitude, latitude and range as strings, in that order.
		assertArrayEquals(new String[] { "望京SOHO", "116.48", "39.99", "300" },
				shadowOf(picker).getResultIntent().getStringArrayExtra("set_detail_address"));
	}
}

package com.talrivex.dongben.playcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.main.CommonWebActivity;
import com.talrivex.dongben.activity.playcard.MapAddressDetailActivity;
import com.talrivex.dongben.activity.playcard.PlayCardResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppRunner;

/** The screens that the punch tab opens: a place on the map (C3), the red packets a punch won (C4). */
@RunWith(AppRunner.class)
public class PlayCardScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** C3: a punch place on the map, shown only: its address, no search, location or range. */
	@Test
	public void c3PlaceOnMap() {
		Intent intent = new Intent(app, MapAddressDetailActivity.class).putExtra("initial_address", "海淀区·中关村大街1号")
				.putExtra("initial_longtiude", "116.3").putExtra("initial_latiude", "39.98");
		MapAddressDetailActivity activity = Robolectric.buildActivity(MapAddressDetailActivity.class, intent).setup()
				.get();
		assertEquals("地址详情", text(activity, R.id.nav_txt_title));
		assertEquals("海淀区·中关村大街1号", text(activity, R.id.tv_search_text));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_range_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_location_now).getVisibility());
		assertFalse(activity.findViewById(R.id.rl_search_container).hasOnClickListeners());
	}

	/** C4: the red packets a punch won, their total, and the advert's page. */
	@Test
	public void c4PacketsAndAdvert() {
		Intent intent = new Intent(app, PlayCardResultActivity.class)
				.putExtra("hongbao", "[{\"title\":\"全勤奖\",\"amount\":\"1.5\"},{\"title\":\"早到奖\",\"amount\":\"2\"}]")
				.putExtra("ad_img_url", "").putExtra("ad_link_url", "http://127.0.0.1/ad.html");
		PlayCardResultActivity activity = Robolectric.buildActivity(PlayCardResultActivity.class, intent).setup()
				.get();
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.ll_hongbao_list);
		assertEquals(2, list.getChildCount());
		assertEquals("3", text(activity, R.id.tv_money_int));
		assertEquals(".5", text(activity, R.id.tv_money_decimal));
		activity.findViewById(R.id.tv_goto_ad_detail).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ad.html", web.getStringExtra("intent_bundle_key_common_web_view_url"));
		activity.findViewById(R.id.tv_close).performClick();
		assertTrue(activity.isFinishing());
	}
}

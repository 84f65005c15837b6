/*
 * A place and one of its stations are found through the 约位 screens. The place list starts with
 * three rows, and is narrowed first by area and then by kind through a single shared filter list.
 * The one remaining place opens its detail, which offers a call and a list of stations. A
 * station's screen shares a page URL that is fetched to check its content. A tap on the detail's
 * picture pager opens the big-image screen with two pictures and the place's name as the caption.
 */
package com.talrivex.dongben.activity.yuewei;

import static com.talrivex.dongben.AppSupport.await;
import static com.talrivex.dongben.AppSupport.clickRow;
import static com.talrivex.dongben.AppSupport.follow;
import static com.talrivex.dongben.AppSupport.rows;
import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.ShowBigImageActivity;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.TextCheckBox;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;

/** G5: 约位, the places filtered by area and kind, a place's detail, a station's detail and pictures. */
@RunWith(AppRunner.class)
public class YueWeiTest {

	@Test
	public void g5FindsAPlaceAndAStation() throws Exception {
		AppSupport.login(AppSupport.newPhone());
		Activity list = Robolectric.buildActivity(YueWeiListActivity.class).setup().visible().get();
		// All three places are listed before any filter is applied.
		await("the places", () -> rows(list, R.id.xlv_yuewei) == 3);

		// areas from the server, with their stations counted
		list.findViewById(R.id.rb_type_area).performClick();
		// A single lv_filter list serves both the area tab and the kind tab; its adapter is
		// swapped by whichever tab was clicked last.
		ListView filter = list.findViewById(R.id.lv_filter);
		assertEquals(3, filter.getAdapter().getCount());
		// Each area row is a TextCheckBox whose reason carries that area's station count.
		assertEquals("6个工位", ((TextCheckBox) filter.getAdapter().getItem(0)).getReason());
		assertEquals("3个工位", ((TextCheckBox) filter.getAdapter().getItem(1)).getReason());
		// The position and id of 1 pick the second area, the one with 3 stations, and the list
		// narrows to two places.
		filter.performItemClick(filter.getAdapter().getView(1, null, filter), 1, 1);
		await("洛龙区", () -> rows(list, R.id.xlv_yuewei) == 2);
		list.findViewById(R.id.rb_type_classify).performClick();
		// The second filter, kind row 2, combines with the chosen area to leave one place. The
		// kind tab's text becomes the chosen kind, 办公室.
		filter.performItemClick(filter.getAdapter().getView(2, null, filter), 2, 2);
		await("offices in 洛龙区", () -> rows(list, R.id.xlv_yuewei) == 1);
		assertEquals("办公室", text(list, R.id.rb_type_classify));

		clickRow(list, R.id.xlv_yuewei, 0);
		Activity detail = follow(list, YueWeiDetailActivity.class).get();
		assertEquals("创业广场", text(detail, R.id.tv_name));
		// The call container turns visible only once the detail data has loaded, so the station
		// count and bus info are read only after this wait.
		await("the detail", () -> detail.findViewById(R.id.ll_call_container).getVisibility() == View.VISIBLE);
		assertEquals("2个工位", text(detail, R.id.tv_station_num));
		assertTrue(text(detail, R.id.tv_businfo).startsWith("公交"));
		detail.findViewById(R.id.ll_call_container).performClick();
		// Tapping the call container starts an activity whose data string is a tel: URI with the
		// place's number.
		assertEquals("tel:0379-65500001", shadowOf(detail).getNextStartedActivity().getDataString());
		ListView stations = detail.findViewById(R.id.lvfs_rent_station);
		// The stations adapter may still be null when the wait starts, so it is null-checked
		// before its count is read.
		await("the stations", () -> stations.getAdapter() != null && stations.getAdapter().getCount() == 2);
		// A click on the view built for row 1 opens the second station rather than the first.
		stations.getAdapter().getView(1, null, stations).performClick();

		Activity station = follow(detail, YueWeiStationActivity.class).get();
		await("the station", () -> text(station, R.id.tv_price).equals("3500元/月"));
		assertEquals("押一付三", text(station, R.id.tv_remark));
		// On the station screen, nav_img_finish opens ShareToFriendActivity, and the URL to share
		// travels in the share_url extra.
		station.findViewById(R.id.nav_img_finish).performClick();
		Intent share = shadowOf(station).getNextStartedActivity();
		assertEquals(ShareToFriendActivity.class.getName(), share.getComponent().getClassName());
		String url = share.getStringExtra("share_url");
		assertEquals(Constants.HOST_URL + "/aspx/yw_workstation.aspx?id=p2s2", url);
		// The shared URL is fetched by the test itself, which checks that the station page
		// mentions 5人办公室.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("5人办公室"));
		}

		// a tap on the place's pictures shows them big, with their captions
		ViewGroup container = detail.findViewById(R.id.anvp_yuewei_view).findViewById(R.id.view_pager_container);
		View pager = container.getChildAt(container.getChildCount() - 1); // the pager that the view adds, on top
		// A down followed by an up at (10, 10), with no move between them, reaches the pager as a
		// tap. Both events carry time 0.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}
		Activity big = follow(detail, ShowBigImageActivity.class).get();
		// The big-image pager holds the place's two pictures, and the caption is the place name.
		assertEquals(2, ((ViewPager) big.findViewById(R.id.vp_big_image)).getAdapter().getCount());
		assertEquals("创业广场", text(big, R.id.tv_remark));
	}
}

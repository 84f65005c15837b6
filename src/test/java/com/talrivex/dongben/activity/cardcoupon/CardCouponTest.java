package com.talrivex.dongben.activity.cardcoupon;

import static com.talrivex.dongben.AppSupport.await;
import static com.talrivex.dongben.AppSupport.rows;
import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.component.manager.CardCouponInfoManager;
import com.talrivex.dongben.entity.CardCouponInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;
import stubserver.WalletApi;

/** F8 and F9: my coupons, and taking a sponsor's offer as a coupon or as cash. */
@RunWith(AppRunner.class)
public class CardCouponTest {

	private final Server server = AppSupport.server();

	private WalletApi.Sponsor sponsor(String title, String begin, String end) {
		synchronized (server.state) {
			// Only the title and the period vary; "2.50" is the cash amount that the F9 test
			// expects on screen and in the wallet.
			return WalletApi.sponsor(server.state, title, begin, end, "", "10元", "2.50", "开业大吉", "", "");
		}
	}

	/** The offers as MoreFragment's load 1061 fetches them for ReceiveCardCouponListActivity. */
	@SuppressWarnings("unchecked")
	private static CardCouponInfo offered(State.User user, String id) {
		// Returns null when no offer has the id, which is what happens once an offer has been
		// taken.
		for (CardCouponInfo info : (List<CardCouponInfo>) CardCouponInfoManager
				.getCardCouponUnReceiveList(user.token, "河南省,洛阳市", "112.45", "34.62").getData()) {
			if (info.getId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	/** F8: the coupons split into unused, used and expired. */
	@Test
	public void f8ListsMyCouponsByState() {
		State.User user = AppSupport.login(AppSupport.newPhone());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Two sponsors run from today with no end, and the third's period ended long ago, so its
		// coupon is expired.
		for (WalletApi.Sponsor s : new WalletApi.Sponsor[] { sponsor("面包房", today, ""), sponsor("书店", today, ""),
				sponsor("花店", "2000-01-01", "2000-02-01") }) {
			CardCouponInfoManager.receiveCardCoupon(user.token, "2", s.id);
		}
		synchronized (server.state) {
			// The first of this user's tickets is marked used directly in the server state, which
			// gives one coupon in each tab.
			WalletApi.data(server.state).tickets.stream().filter(t -> t.userId.equals(user.id)).findFirst().get().used = true;
		}
		Activity activity = Robolectric.buildActivity(CardCouponActivity.class).setup().get();
		await("the coupons", () -> text(activity, R.id.rb_card_coupon_not_used).equals("未使用 ( 1 )"));
		assertEquals("已使用 ( 1 )", text(activity, R.id.rb_card_coupon_used));
		assertEquals("已过期 ( 1 )", text(activity, R.id.rb_card_coupon_overdue));
		// Only one row is listed, although three coupons exist.
		assertEquals(1, rows(activity, R.id.lv_card_coupon));
	}

	/** F9: an offer taken as cash goes into the wallet, another as a coupon; a taken offer is no longer offered. */
	@Test
	public void f9TakesOffersAsCashOrCoupon() {
		State.User user = AppSupport.login(AppSupport.newPhone());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		WalletApi.Sponsor cash = sponsor("洗衣店", today, ""), coupon = sponsor("水果店", today, "");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenCardCouponActivity.class)
				.putExtra("card_coupon_info", offered(user, cash.id));
		Activity activity = Robolectric.buildActivity(OpenCardCouponActivity.class, intent).setup().get();
		assertEquals("2.50", text(activity, R.id.tv_money_price));
		activity.findViewById(R.id.tv_money_receive).performClick();
		await("the cash", () -> text(activity, R.id.tv_money_receive).equals("已领取"));
		// Taking the cash disables the coupon button, so an offer can be taken only one way.
		assertFalse(activity.findViewById(R.id.tv_coupon_receive).isEnabled());
		synchronized (server.state) {
			assertEquals("2.50", WalletApi.balance(server.state, user.id).toPlainString());
		}
		// Once taken, the offer is no longer in the unreceived list.
		assertEquals(null, offered(user, cash.id));

		// The same intent is reused with its extra replaced by the second offer.
		intent.putExtra("card_coupon_info", offered(user, coupon.id));
		Activity second = Robolectric.buildActivity(OpenCardCouponActivity.class, intent).setup().get();
		second.findViewById(R.id.tv_coupon_receive).performClick();
		await("the coupon", () -> text(second, R.id.tv_coupon_receive).equals("已领取"));
		// Only the offer taken as a coupon is in the user's coupon list; the cash one added none.
		assertEquals(1, ((List<?>) CardCouponInfoManager.getCardCouponList(user.token).getData()).size());
	}
}

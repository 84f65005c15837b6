/*
 * Two accounts each save a card through the component NameCardManager and send it to the other.
 * The test then checks the card holder's tabs after the welcome page's sync. The history shows
 * both sends with the newer first. The card list opens the friend's card in the create screen's
 * detail view. The template mall lets A collect a free template and order a paid one, which stays
 * unpaid. The template picker then offers the collected template. saveCard is shared with
 * CardScanTest.
 */
package com.talrivex.dongben.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.component.manager.NameCardManager;
import com.talrivex.dongben.entity.CardMallTemplate;
import com.talrivex.dongben.entity.NameCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.AppRunner;
import stubserver.CardApi;
import stubserver.Server;
import stubserver.State;

/** E8, E9: the card holder's tabs: the send/receive history, the card list, the template mall. */
@RunWith(AppRunner.class)
public class CardTabTest {

	/** A card of the logged-in account, saved as the app saves one. */
	public static NameCard.NameCardItem saveCard(State.User user, String name, String mobile) {
		NameCard.NameCardItem item = new NameCard.NameCardItem();
		item.id = "0";
		// The name and mobile take the same one-element JSON array form the server stores, e.g.
		// [{"手机":"13800000001"}].
		item.name = "[{\"姓名\":\"" + name + "\"}]";
		item.mobile = "[{\"手机\":\"" + mobile + "\"}]";
		item.template_id = "0";
		item.is_mine = true;
		// The save uses the user's token and id, and a failed save fails the test.
		assertTrue(NameCardManager.vcard_save_v_3_2_1(user.token, user.id, item).isSuccess());
		return item;
	}

	@Test
	public void historyListAndMall() {
		String phoneA = AppSupport.newPhone(), phoneB = AppSupport.newPhone();
		State.User b = AppSupport.login(phoneB);
		// B sends first, so A's send is the newer history entry.
		NameCardManager.sendCard(b.token, saveCard(b, "李四", phoneB).id, phoneA);
		State.User a = AppSupport.login(phoneA);
		assertEquals("发送成功", NameCardManager.sendCard(a.token, saveCard(a, "张三", phoneA).id, phoneB).getMsg());

		NameCardWelcomeActivity sync = Robolectric.buildActivity(NameCardWelcomeActivity.class).setup().get();
		// Unlike a new account, A already has a card, so the welcome page finishes after syncing.
		AppSupport.waitUntil("the sync", sync::isFinishing);
		ActivityController<MainCardTabActivity> controller = Robolectric.buildActivity(MainCardTabActivity.class)
				.setup().visible();
		MainCardTabActivity tabs = controller.get();
		// E8: both ways, newest first
		ListView history = (ListView) tabs.findViewById(R.id.fragment_card_message_listview);
		AppSupport.waitUntil("the history", () -> history.getAdapter() != null && CardSendTest.rows(history) == 2);
		// The pager is laid out again and the screen made visible again so the list has child
		// views that text() can read.
		tabs.findViewById(R.id.pager).requestLayout();
		controller.visible();
		int first = history.getHeaderViewsCount();
		// A's own send comes first as the newer entry, then B's.
		assertEquals("您给" + phoneB + "发了一张名片", text(history, first, R.id.message_card_content));
		assertEquals("李四给您发了一张名片", text(history, first + 1, R.id.message_card_content));

		// the card list tab: the synced cards, a row opens the card read-only
		ListView cards = (ListView) tabs.findViewById(R.id.lv_namecard);
		AppSupport.waitUntil("the card list", () -> CardSendTest.rows(cards) == 2);
		tabs.findViewById(R.id.pager).requestLayout();
		controller.visible();
		// The first data row is A's own card, so B's card is the next one.
		int friend = cards.getHeaderViewsCount() + 1;
		assertEquals("李四", text(cards, friend, R.id.tv_name));
		CardSendTest.click(cards, friend);
		CreateCardManualActivity card = Robolectric.buildActivity(CreateCardManualActivity.class,
				shadowOf(tabs).getNextStartedActivity()).setup().get();
		// A card list row opens the create screen with the detail title.
		assertEquals("名片详情", ((TextView) card.findViewById(R.id.nav_txt_title)).getText().toString());
		assertEquals("李四", ((TextView) card.findViewById(R.id.et_people_name_card)).getText().toString());

		// E9: collect a free template, order a paid one (the payment stand-in answers unpaid)
		GridView mall = (GridView) tabs.findViewById(R.id.fragment_card_more_grid);
		AppSupport.waitUntil("the mall", () -> mall.getAdapter() != null && mall.getAdapter().getCount() == 4);
		CardMallTemplate free = (CardMallTemplate) mall.getAdapter().getItem(0);
		// No view is needed to open a mall item; position 0 is the free template.
		mall.performItemClick(null, 0, 0);
		NameCardMallDetailActivity detail = Robolectric.buildActivity(NameCardMallDetailActivity.class,
				shadowOf(tabs).getNextStartedActivity()).setup().get();
		Button use = (Button) detail.findViewById(R.id.btn_template_use);
		assertEquals("添加到个人模版", use.getText().toString());
		use.performClick();
		AppSupport.waitUntil("the template collected", () -> use.getText().toString().equals("已拥有"));
		// The mall's own template object gets lock state "1" once the collection is reported back.
		AppSupport.waitUntil("the mall told", () -> free.getLockState().equals("1"));
		mall.performItemClick(null, 2, 2);
		detail = Robolectric.buildActivity(NameCardMallDetailActivity.class, shadowOf(tabs).getNextStartedActivity())
				.setup().get();
		Button buy = (Button) detail.findViewById(R.id.btn_template_use);
		// The paid template at position 2 shows its price on the button.
		assertEquals("立即购买(￥6.00)", buy.getText().toString());
		buy.performClick();
		Server server = AppSupport.server();
		AppSupport.waitUntil("the order", () -> {
			synchronized (server.state) {
				// Each order is an array whose first element is the buyer's user id.
				return CardApi.data(server.state).orders.values().stream().anyMatch(o -> o[0].equals(a.id));
			}
		});
		// The price label stays, as the order is never paid.
		assertEquals("立即购买(￥6.00)", buy.getText().toString());

		// my collected templates to choose from
		SelectTemplateActivity select = Robolectric.buildActivity(SelectTemplateActivity.class).setup().visible().get();
		GridView mine = (GridView) select.findViewById(R.id.fragment_card_more_grid);
		// Only the free template A collected appears.
		AppSupport.waitUntil("my templates", () -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		mine.performItemClick(null, 0, 0);
		Intent chosen = shadowOf(select).getResultIntent();
		// The picked template returns to the caller as a serializable extra with the same id.
		assertEquals(free.getId(), ((CardMallTemplate) chosen.getSerializableExtra("name_card_template_info")).getId());
	}

	static String text(ListView list, int position, int id) {
		// Row views are read with the same visible-child offset that CardSendTest.click uses.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText()
				.toString();
	}
}

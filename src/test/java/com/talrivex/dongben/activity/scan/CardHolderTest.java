/*
 * Drives my-card flows on the card holder screens against the test server. A fresh account first
 * sees the welcome page stay open after its sync. It then creates a card with two mobiles, opens
 * the card's detail, edits the company, uploads a gallery picture as background and deletes the
 * card. createCard fills and saves the create screen, then reads the account's card back from
 * server state through serverCard; CardSendTest reuses it. Saves and syncs finish off the test
 * thread, so every step waits with AppSupport.waitUntil, then checks both the server card and the
 * local store. The steps must keep their order, because the edit and delete steps reuse the detail
 * screen and the server card read after creation.
 */
package com.talrivex.dongben.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.contactmanage.SelectMemberInfoTypeActivity;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.preferences.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.CardApi;
import stubserver.Server;
import stubserver.State;

/** E1-E4: the card holder from the apps tab, my card made with two mobiles, edited, given a background, deleted. */
@RunWith(AppRunner.class)
public class CardHolderTest {

	/**
	 * The Robolectric application, used as the context for intents and local-store lookups here
	 * and in CardScanTest.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** My cards on the server (deleted ones too). */
	static CardApi.Card serverCard(State.User user) {
		Server server = AppSupport.server();
		// The server state is locked while its card map is scanned, so the scan cannot interleave
		// with requests the server handles meanwhile.
		synchronized (server.state) {
			// Returns the first card in the map owned by the user, whether or not it is deleted; a
			// user with several cards gets whichever the map yields first.
			for (CardApi.Card card : CardApi.data(server.state).cards.values()) {
				if (card.ownerId.equals(user.id)) {
					return card;
				}
			}
		}
		// Null when the account owns no card on the server.
		return null;
	}

	/** Creates my card as the create screen of the welcome page does: a name, a company and two mobiles. */
	public static CardApi.Card createCard(State.User user, String name, String mobile1, String mobile2) {
		// These are the extras the welcome page's create button sends: an empty message and start
		// mode 0.
		Intent intent = new Intent(app(), CreateCardManualActivity.class).putExtra("message_extra", "")
				.putExtra("name_card_startMode", 0);
		CreateCardManualActivity screen = Robolectric.buildActivity(CreateCardManualActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_people_name_card)).setText(name);
		((EditText) screen.findViewById(R.id.et_commpaney)).setText("动本科技");
		LinearLayout phones = (LinearLayout) screen.findViewById(R.id.member_phones_linear);
		// The finish button starts disabled, so this check must come before the first number is
		// typed.
		assertFalse("no save without a mobile", screen.findViewById(R.id.nav_img_finish).isEnabled());
		((EditText) phones.getChildAt(0).findViewById(R.id.custom_et_number)).setText(mobile1);
		// Adding a row appends a second phone row at child index 1, whose type label starts as the
		// landline label asserted below.
		screen.findViewById(R.id.tv_member_add_info).performClick();
		TextView kind = (TextView) phones.getChildAt(1).findViewById(R.id.custom_tv_text);
		assertEquals("固话", kind.getText().toString());
		// E2: the label opens the type list; the picked type shows on the row
		kind.performClick();
		ShadowActivity shadow = shadowOf(screen);
		// The type list is started for a result, and Robolectric does not launch it, so the test
		// builds that activity itself from the captured intent.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		SelectMemberInfoTypeActivity types = Robolectric.buildActivity(SelectMemberInfoTypeActivity.class, pick).setup()
				.visible().get();
		// Row 0 of the type list is the mobile type; its result code and intent are fed back to
		// the create screen by hand, which relabels the row.
		AppSupport.clickRow(types, R.id.lv_groups_list, 0);
		shadow.receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("手机", kind.getText().toString());
		((EditText) phones.getChildAt(1).findViewById(R.id.custom_et_number)).setText(mobile2);
		screen.findViewById(R.id.nav_img_finish).performClick();
		// The screen finishes only after the save returns, so only then can the server card be
		// looked up.
		AppSupport.waitUntil("the card saved", screen::isFinishing);
		return serverCard(user);
	}

	@Test
	public void createEditBackgroundAndDelete() throws Exception {
		// A new phone number gives a new account with no card on the server.
		State.User user = AppSupport.login(AppSupport.newPhone());
		// E1: no card yet, the welcome page stays after the sync
		NameCardWelcomeActivity welcome = Robolectric.buildActivity(NameCardWelcomeActivity.class).setup().get();
		// The sync counter in Preferences rises above 0 once the welcome page has synced, so the
		// following check is made only after the sync.
		AppSupport.waitUntil("the sync", () -> new Preferences(app()).getTimesPanOnCard() > 0);
		assertFalse(welcome.isFinishing());
		welcome.findViewById(R.id.tv_create_card).performClick();
		assertEquals(CreateCardManualActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// E2: created with two mobiles; the welcome page hands over to my card
		CardApi.Card card = createCard(user, "张三", "13800000001", "13800000002");
		// The two mobiles are kept as one JSON array of label-to-number objects, in row order.
		assertEquals("[{\"手机\":\"13800000001\"},{\"手机\":\"13800000002\"}]", card.fields.get("mobile"));
		AppSupport.waitUntil("the welcome page closing", welcome::isFinishing);
		List<NameCard.NameCardItem> mine = NameCardManager.getInstance(app()).getStarNameCard();
		// The starred list in the local store holds my card first, under the server's id.
		assertEquals(card.id, mine.get(0).id);

		// Start mode 0 opens my own card; CardScanTest opens a holder card with mode 1.
		Intent detailIntent = new Intent(app(), NameCardDetailActivity.class).putExtra("name_card_detail_startMode", 0);
		NameCardDetailActivity detail = Robolectric.buildActivity(NameCardDetailActivity.class, detailIntent).setup()
				.visible().get();
		TextView name = (TextView) detail.findViewById(R.id.tv_card_name);
		AppSupport.waitUntil("my card", () -> name.getText().length() > 0);
		assertEquals("张三", name.getText().toString());

		// E2: edited
		detail.findViewById(R.id.iv_card_edit).performClick();
		Intent editIntent = shadowOf(detail).getNextStartedActivity();
		CreateCardManualActivity edit = Robolectric.buildActivity(CreateCardManualActivity.class, editIntent).setup()
				.get();
		assertEquals("编辑名片", ((TextView) edit.findViewById(R.id.nav_txt_title)).getText().toString());
		((EditText) edit.findViewById(R.id.et_commpaney)).setText("动本网络");
		edit.findViewById(R.id.nav_img_finish).performClick();
		AppSupport.waitUntil("the edit saved", edit::isFinishing);
		// The company is stored as a one-element JSON array under the company label, and both the
		// server card and the local copy must show the new value.
		assertEquals("[{\"公司\":\"动本网络\"}]", card.fields.get("comp"));
		assertEquals("[{\"公司\":\"动本网络\"}]", NameCardManager.getInstance(app()).getStarNameCard().get(0).comp);

		// E4: a new background from the gallery
		detail.findViewById(R.id.mbv_mengban_view).performClick();
		// The overlay is tapped first, then the background button, whose dialog offers the local
		// image choice.
		detail.findViewById(R.id.iv_back_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_local_image).performClick();
		ShadowActivity screen = shadowOf(detail);
		Intent gallery = screen.getNextStartedActivityForResult().intent;
		// A real 60x40 PNG in the cache directory gives the picker's result a file that can be
		// decoded and uploaded.
		File picture = new File(detail.getCacheDir(), "back.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The first wait sees the server record a URL; the second waits until the local card's
		// img_url equals that URL.
		AppSupport.waitUntil("the background uploaded", () -> card.bgUrl.length() > 0);
		AppSupport.waitUntil("the background kept", () -> card.bgUrl
				.equals(NameCardManager.getInstance(app()).getStarNameCard().get(0).img_url));
		assertNotNull(AppSupport.server().file(card.bgUrl));

		// E3: deleted from the edit screen
		detail.findViewById(R.id.iv_card_edit).performClick();
		edit = Robolectric.buildActivity(CreateCardManualActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		edit.findViewById(R.id.creat_card_btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		// live() turns false once the server marks the card deleted; serverCard would still find
		// it.
		AppSupport.waitUntil("the card deleted", () -> !card.live());
		AppSupport.waitUntil("the local card gone",
				() -> NameCardManager.getInstance(app()).getStarCardListCount() == 0);
		// the holder, now empty, goes back to the welcome page
		AppSupport.waitUntil("the detail closing", detail::isFinishing);
		// With no card left, the detail screen finishes and starts the welcome page again.
		assertEquals(NameCardWelcomeActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}

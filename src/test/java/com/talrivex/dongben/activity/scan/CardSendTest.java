/*
 * Sends a card from one account to another and follows it on both sides. It also holds helpers the
 * other scan tests share: click makes an item click on a visible row, pick does so in the latest
 * dialog, later advances the main looper, rows counts data rows, and started describes the next
 * launched intent. Account A creates a card through CardHolderTest.createCard and sends it by SMS
 * number from the share grid. B then finds it among friends' cards, dials, texts and deletes it.
 * Finally A remarks on, opens, calls and deletes the send record. Accounts are switched with
 * AppSupport.login, and both lists call later() so their delayed refresh runs.
 */
package com.talrivex.dongben.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.share.ShareToFriendActivity;
import com.talrivex.dongben.db.manager.NameCardManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.CardApi;
import stubserver.Server;
import stubserver.State;

/**
 * E5-E7: my card sent by SMS number to another account, which finds it among its friends' cards, calls, texts and
 * deletes it; my send record gets a remark, is looked at and deleted.
 */
@RunWith(AppRunner.class)
public class CardSendTest {

	static void click(AdapterView<?> list, int position) {
		// The row's view is the child at the adapter position minus the first visible position;
		// position 5 with first visible 3 is child 2. The position is also passed as the item id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Picks an entry of the latest list dialog (the record menu, the call dialog). */
	static void pick(int listId, int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must be the list dialog opened just before.
		click((ListView) dialog.findViewById(listId), position);
	}

	/** Runs what the screens post for later (their pull-to-refresh starts after a short delay). */
	static void later() {
		// Moves the main looper's clock on by one second, so posts delayed up to that long run
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static int rows(ListView list) {
		// Headers and footers are counted by the adapter; one header, one footer and 3 adapter
		// items leave 1 data row.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// An intent with an action is described as action plus data, e.g.
		// "android.intent.action.CALL tel:13800000002"; an explicit one as its target class name.
		// When nothing was started, intent is null and the call throws.
		return intent.getAction() != null ? intent.getAction() + " " + intent.getDataString()
				: intent.getComponent().getClassName();
	}

	@Test
	public void sendFindRemarkAndDelete() {
		String phoneA = AppSupport.newPhone(), phoneB = AppSupport.newPhone();
		State.User a = AppSupport.login(phoneA);
		// A's card carries two mobiles, which the dial and SMS dialogs later list.
		CardApi.Card card = CardHolderTest.createCard(a, "张三", "13800000001", "13800000002");

		// E5: the share sheet as my card's detail opens it; SMS asks for the receiver's phone
		NameCardDetailActivity detail = Robolectric.buildActivity(NameCardDetailActivity.class,
				new Intent().putExtra("name_card_detail_startMode", 0)).setup().get();
		AppSupport.waitUntil("my card", () -> ((TextView) detail.findViewById(R.id.tv_card_name)).length() > 0);
		detail.findViewById(R.id.iv_my_card_send).performClick();
		ShareToFriendActivity share = Robolectric.buildActivity(ShareToFriendActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().visible().get();
		GridView grid = (GridView) share.findViewById(R.id.gv_share_list);
		// The share grid shows four tiles.
		AppSupport.waitUntil("the share grid", () -> grid.getChildCount() == 4);
		// Tile 1 only shows a toast asking for its app to be installed.
		click(grid, 1);
		assertEquals("请安装微信后再分享", ShadowToast.getTextOfLatestToast());
		// Tile 3 is SMS, which needs the phone field and send button used next.
		click(grid, 3);
		EditText phone = (EditText) share.findViewById(R.id.et_send_phone);
		// A 10-digit number starting with 2 is refused with a toast, and nothing is sent.
		phone.setText("2380000000");
		share.findViewById(R.id.iv_send_to_sms).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText(phoneB);
		share.findViewById(R.id.iv_send_to_sms).performClick();
		// The phone field is cleared once the send succeeds.
		AppSupport.waitUntil("the card sent", () -> phone.length() == 0);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// E6: the other account finds it among its friends' cards
		AppSupport.login(phoneB);
		CardListActivity friends = Robolectric.buildActivity(CardListActivity.class).setup().visible().get();
		ListView list = (ListView) friends.findViewById(R.id.lv_namecard);
		later();
		// The friends list must show one data row: A's card.
		AppSupport.waitUntil("the friend's card", () -> rows(list) == 1);
		// The first data row sits after the header rows.
		int row = list.getHeaderViewsCount();
		assertEquals("张三", ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString());
		click(list, row);
		NameCardDetailActivity friend = Robolectric.buildActivity(NameCardDetailActivity.class, shadowOf(friends)
				.getNextStartedActivity()).setup().get();
		AppSupport.waitUntil("the card", () -> ((TextView) friend.findViewById(R.id.tv_card_name)).length() > 0);
		friend.findViewById(R.id.iv_other_card_dial).performClick();
		// The call dialog lists both mobiles; entry 1 dials the second, 13800000002.
		pick(R.id.dialog_call_list, 1);
		assertEquals(Intent.ACTION_CALL + " tel:13800000002", started(friend));
		friend.findViewById(R.id.iv_other_card_sms).performClick();
		// Entry 0 of the same dialog texts the first mobile.
		pick(R.id.dialog_call_list, 0);
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000001", started(friend));
		friend.findViewById(R.id.iv_card_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the friend's card deleted", friend::isFinishing);
		AppSupport.waitUntil("the list emptied", () -> rows(list) == 0);
		// The local store keeps no non-starred card after the delete.
		assertEquals(0, NameCardManager.getInstance(friend).getNotStarNameCard().size());
		Server server = AppSupport.server();
		synchronized (server.state) {
			// The newest holding on the server, B's copy of the card, is marked not live.
			assertTrue(!CardApi.data(server.state).holdings.get(CardApi.data(server.state).holdings.size() - 1).live());
		}

		// E7: my send record: remark (an empty one is refused), look, call, delete
		AppSupport.login(phoneA);
		SendCardRecordActivity records = Robolectric.buildActivity(SendCardRecordActivity.class).setup().visible()
				.get();
		ListView recordList = (ListView) records.findViewById(R.id.lv_send_record);
		later();
		AppSupport.waitUntil("the send record", () -> rows(recordList) == 1);
		int recordRow = recordList.getHeaderViewsCount();
		assertEquals(phoneB, ((TextView) recordList.getChildAt(recordRow).findViewById(R.id.tv_phone)).getText().toString());
		// The newest server record is A's send to B; the remark and delete waits below watch this
		// object.
		CardApi.Record record = CardApi.data(server.state).records.get(CardApi.data(server.state).records.size() - 1);
		click(recordList, recordRow);
		// Entries of the record menu, as used here: 0 calls, 1 asks for a remark, 2 opens the
		// card, 3 deletes.
		pick(R.id.dialog_list_view, 1);
		Dialog remark = ShadowDialog.getLatestDialog();
		// Confirming with the field still empty is refused with a toast.
		remark.findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) remark.findViewById(R.id.et_content)).setText("客户王五");
		remark.findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the remark", () -> record.remark.equals("客户王五"));
		// The row's name view shows the remark once the list reloads.
		AppSupport.waitUntil("the row's remark", () -> ((TextView) recordList.getChildAt(recordRow)
				.findViewById(R.id.tv_name)).getText().toString().equals("客户王五"));
		click(recordList, recordRow);
		pick(R.id.dialog_list_view, 2);
		assertEquals(NameCardDetailActivity.class.getName(), started(records));
		click(recordList, recordRow);
		pick(R.id.dialog_list_view, 0);
		assertEquals(Intent.ACTION_CALL + " tel:" + phoneB, started(records));
		click(recordList, recordRow);
		pick(R.id.dialog_list_view, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the record deleted", () -> !record.live());
		AppSupport.waitUntil("the row gone", () -> rows(recordList) == 0);
		// The record belongs to the card A created at the start.
		assertEquals(card.id, record.cardId);
	}
}

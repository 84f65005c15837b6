package com.talrivex.dongben.component.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.activity.main.ChaYiDataControl;
import com.talrivex.dongben.activity.scan.CardTabTest;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppRunner;
import stubserver.CardApi;
import stubserver.Server;
import stubserver.State;

/**
 * The card sync the holder screens run (E1, E6, E7): only what changed since the last sync comes, and a card's
 * status "1" (deleted, the other way round from books) removes it locally. Cards of others are not mine to delete
 * or send, and a card is not sent to my own phone.
 */
@RunWith(AppRunner.class)
public class NameCardSyncTest {

	/** Syncs as the holder screens do; answers the friends' cards stored locally. */
	static List<NameCard.NameCardItem> sync(State.User user) {
		Context context = RuntimeEnvironment.getApplication();
		Msg msg = NameCardManager.getChayiCardInfo(user.token, new Preferences(context).getTimesPanOnCard());
		ChaYiDataControl.dealChaYiDataOnNameCard(context, (ObjectEntity) msg.getData());
		return com.talrivex.dongben.db.manager.NameCardManager.getInstance(context).getNotStarNameCard();
	}

	@Test
	public void changesAndDeletionsReachTheHolder() {
		String phoneA = AppSupport.newPhone(), phoneB = AppSupport.newPhone();
		State.User a = AppSupport.login(phoneA);
		NameCard.NameCardItem card = CardTabTest.saveCard(a, "张三", phoneA);
		assertEquals("不能发送给自己", NameCardManager.sendCard(a.token, card.id, phoneA).getMsg());
		NameCardManager.sendCard(a.token, card.id, phoneB);

		State.User b = AppSupport.login(phoneB);
		assertEquals("[{\"姓名\":\"张三\"}]", sync(b).get(0).name);
		Msg nothingNew = NameCardManager.getChayiCardInfo(b.token, new Preferences(RuntimeEnvironment.getApplication())
				.getTimesPanOnCard());
		assertEquals(0, ((ObjectEntity) nothingNew.getData()).getCardList().size());
		assertFalse(NameCardManager.vcard_delete(b.token, card.id, "1").isSuccess());
		assertFalse(NameCardManager.sendCard(b.token, card.id, phoneA).isSuccess());

		card.name = "[{\"姓名\":\"张三丰\"}]";
		NameCardManager.vcard_save_v_3_2_1(a.token, a.id, card);
		assertEquals("[{\"姓名\":\"张三丰\"}]", sync(b).get(0).name);
		NameCardManager.vcard_delete(a.token, card.id, "1");
		assertEquals(0, sync(b).size());
	}

	/** E1: a card in the reply that lacks a field fails the sync rather than passing with no cards. */
	@Test
	public void aCardMissingAFieldFailsTheSync() {
		String phone = AppSupport.newPhone();
		State.User a = AppSupport.login(phone);
		NameCard.NameCardItem card = CardTabTest.saveCard(a, "王五", phone);
		Server server = AppSupport.server();
		synchronized (server.state) {
			CardApi.data(server.state).cards.get(card.id).fields.remove("fax");
		}
		assertFalse(NameCardManager.getChayiCardInfo(a.token, 0).isSuccess());
		synchronized (server.state) {
			CardApi.data(server.state).cards.get(card.id).fields.put("fax", "");
		}
		assertTrue(NameCardManager.getChayiCardInfo(a.token, 0).isSuccess());
	}
}

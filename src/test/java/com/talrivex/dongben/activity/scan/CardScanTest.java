/*
 * Checks the scan list and the send screen against the test server. Account B saves a card and
 * sends it to A's number; A saves its own card and gets a member row in a book. The scan list must
 * then fetch both cards into the local store, show them again from that store after a pause and
 * resume, and open B's card. A camera photo yields no recognized card, so no screen opens. The
 * Phones provider is registered first under the media store authority, for the camera's file, and
 * then under the contacts authority, for one contact. The send screen then texts that contact's
 * number without its spaces.
 */
package com.talrivex.dongben.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.more.PersonalCenterActivityTest;
import com.talrivex.dongben.db.manager.NameCardManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.CardApi;
import stubserver.Server;
import stubserver.State;

/**
 * E10: the scan list fetches the holder's cards from the server into the local store and opens one; a photo goes
 * to the card recognition stand-in, which reads nothing. The send screen's contact picker fills the receiver.
 */
@RunWith(AppRunner.class)
public class CardScanTest {

	/** The phone's address book (one contact) and its media store (which takes the camera's file as it is). */
	public static class Phones extends ContentProvider {
		/**
		 * Answers any provider call by treating the argument as a file path and returning its file
		 * URI under EXTRA_STREAM; a null argument becomes the path "null".
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(String.valueOf(arg))));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever the URI, selection or order, returns this same one-row cursor,
			// which is why the contact picker shows exactly one contact.
			MatrixCursor cursor = new MatrixCursor(
					new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY });
			cursor.addRow(new Object[] { "139 0000 0000", "王五", "lk1" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void scanListAndContactPicker() {
		// Two fresh numbers give two new accounts with no cards.
		String phoneA = AppSupport.newPhone(), phoneB = AppSupport.newPhone();
		State.User b = AppSupport.login(phoneB);
		// B sends its card to A's number before A logs in, so A's holder has B's card besides A's
		// own. The component NameCardManager is named in full because the db NameCardManager is
		// imported under the same simple name.
		com.talrivex.dongben.component.manager.NameCardManager.sendCard(b.token,
				CardTabTest.saveCard(b, "李四", phoneB).id, phoneA);
		State.User a = AppSupport.login(phoneA);
		String mine = CardTabTest.saveCard(a, "张三", phoneA).id;
		// my member row in the current book, which the scan list asks the server by
		PersonalCenterActivityTest.memberOfABook(CardHolderTest.app(), phoneA);

		ActivityController<NameCardListActivity> controller = Robolectric.buildActivity(NameCardListActivity.class)
				.setup().visible();
		NameCardListActivity scan = controller.get();
		ListView list = (ListView) scan.findViewById(R.id.lv_namecard);
		// Two rows: A's own card and the one B sent.
		AppSupport.waitUntil("the holder's cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		AppSupport.waitUntil("the cards kept", () -> NameCardManager.getInstance(scan).getAllNameCard().size() == 2);
		// back on the screen, the list comes from the local store
		controller.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
		// A's own card is the starred one.
		assertEquals(mine, NameCardManager.getInstance(scan).getStarNameCard().get(0).id);
		// Row 1 is B's card; its detail intent carries start mode 1, not the 0 used for my own
		// card.
		CardSendTest.click(list, 1);
		Intent open = shadowOf(scan).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("name_card_detail_startMode", 0));
		NameCardDetailActivity card = Robolectric.buildActivity(NameCardDetailActivity.class, open).setup().get();
		AppSupport.waitUntil("the card", () -> ((TextView) card.findViewById(R.id.tv_card_name)).length() > 0);
		assertEquals("李四", ((TextView) card.findViewById(R.id.tv_card_name)).getText().toString());

		Robolectric.setupContentProvider(Phones.class, MediaStore.AUTHORITY);
		scan.findViewById(R.id.btn_take_picture).performClick();
		// The loading dialog is captured before the result arrives, so the wait below can watch it
		// close.
		Dialog loading = ShadowDialog.getLatestDialog();
		Intent camera = shadowOf(scan).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns RESULT_OK with no data intent.
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
		AppSupport.waitUntil("the recognition", () -> !loading.isShowing());
		// With no card recognized, the scan list starts no further screen.
		assertNull(shadowOf(scan).getNextStartedActivity());

		// the send screen: my card, a receiver picked from the phone's contacts
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		SendCardOfSelectPeople send = Robolectric.buildActivity(SendCardOfSelectPeople.class,
				new Intent().putExtra("is_has_extras_data", false)).setup().visible().get();
		send.findViewById(R.id.send_card_select_people).performClick();
		CardImportContactsActivity picker = Robolectric.buildActivity(CardImportContactsActivity.class,
				shadowOf(send).getNextStartedActivity()).setup().visible().get();
		ListView contacts = (ListView) picker.findViewById(R.id.lv_select_contact);
		AppSupport.waitUntil("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
		// The row view is built straight from the adapter, and its checkbox is clicked; picking a
		// contact finishes the picker.
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.cb_select_self).performClick();
		AppSupport.waitUntil("the picked contact", picker::isFinishing);
		EditText receiver = (EditText) send.findViewById(R.id.send_card_et_member);
		// The contact's number "139 0000 0000" arrives in the receiver field as "13900000000".
		assertEquals("13900000000", receiver.getText().toString());
		send.findViewById(R.id.send_card_btn_send).performClick();
		AppSupport.waitUntil("the card sent", send::isFinishing);
		// After the send succeeds, the screen starts an SMS intent addressed to the receiver.
		Intent sms = shadowOf(send).getNextStartedActivity();
		assertEquals("smsto:13900000000", sms.getDataString());
		Server server = AppSupport.server();
		synchronized (server.state) {
			// The newest send record is last in the server's list, and it ties my card id to the
			// picked number.
			CardApi.Record record = CardApi.data(server.state).records.get(CardApi.data(server.state).records.size() - 1);
			assertEquals(mine + " 13900000000", record.cardId + " " + record.toMobile);
			// The SMS body holds my card's name, my mobile and a view link built from the server's
			// base URL and my card id.
			assertEquals("张三\n手机：" + phoneA + "\n点 " + server.baseUrl() + "/aspx/vd.aspx?id=" + mine + " 查看电子名片",
					sms.getStringExtra("sms_body"));
		}
	}
}

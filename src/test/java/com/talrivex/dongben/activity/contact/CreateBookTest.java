/*
 * Drives book creation through three screens against the stub server. chooseWay fills the
 * type-choice screen and returns the intent it would start, and the test builds that intent as the
 * real creation screen. Each path waits for its screen to finish, then people reads which live
 * contacts the new book holds on the server. Preferences and BookManager show which book the app
 * now treats as current. One logged-in user makes all three books in turn, and the photo check
 * relies on that order when it reads booksOf(me).get(2).
 */
package com.talrivex.dongben.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.backup.PhoneBook;
import com.talrivex.dongben.activity.contact.contactmanage.TakePhotoContactActivity;
import com.talrivex.dongben.component.CustomView.CustomImage;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.preferences.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.BookApi;
import stubserver.Server;
import stubserver.State;

@RunWith(AppRunner.class)
public class CreateBookTest {

	/**
	 * Every read of its state in this class happens inside synchronized (server.state), as people
	 * and the photo count show.
	 */
	private final Server server = AppSupport.server();
	private final Context context = RuntimeEnvironment.getApplication();

	/** The create screen as the contacts tab opens it, both names typed, one way chosen: the screen it starts. */
	private static Intent chooseWay(String title, int way) {
		// setup() runs the screen through its start-up lifecycle and visible() attaches it to a
		// window, so clicks and enabled states behave as they would on screen.
		Activity a = Robolectric.buildActivity(CreateBookTypeActivity.class).setup().visible().get();
		((EditText) a.findViewById(R.id.et_member_name)).setText("张经理");
		// The way buttons stay disabled while only the member name is filled, so this check must
		// run before the book name is set.
		assertFalse("no way without the book's name", a.findViewById(way).isEnabled());
		((EditText) a.findViewById(R.id.et_book_name)).setText(title);
		// The click only records a start request; getNextStartedActivity hands back that intent,
		// and the caller builds the next screen from it.
		a.findViewById(way).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** "name mobile" of a book's live contacts on the server. */
	private List<String> people(State.User user, String title) {
		List<String> people = new ArrayList<String>();
		synchronized (server.state) {
			for (State.Book book : server.state.booksOf(user)) {
				for (State.Contact c : server.state.contactsOf(book.id)) {
					// The title test sits inside the loops, so every book of the user with that
					// title is included; deleted books and contacts are skipped through live().
					// The result follows the order of booksOf and contactsOf, and the asserted
					// list strings depend on that order.
					if (book.title.equals(title) && book.live() && c.live()) {
						people.add(c.title + " " + c.mobile);
					}
				}
			}
		}
		return people;
	}

	/** B11: a new user makes a book by hand, one from phone contacts, and one from a photo of a paper list. */
	@Test
	public void b11CreateThreeWays() throws Exception {
		// Puts this contact into the phone's address book so the import screen has it to offer;
		// the wait below expects two rows there.
		PhoneBook.install();
		PhoneBook.add("王五", "13800000061");
		// A new phone number per run gives a user with no books yet, and login returns the server
		// record that people filters by.
		String phone = AppSupport.newPhone();
		State.User me = AppSupport.login(phone);
		Preferences pre = new Preferences(context);

		final Activity byHand = Robolectric.buildActivity(CreateBookByAddContact.class,
				chooseWay("星河科技", R.id.ital_manual_create)).setup().visible().get();
		// The manual screen opens with one empty member row at index 0, and that row's fields are
		// filled in place.
		View row = ((ViewGroup) byHand.findViewById(R.id.lv_member_phones)).getChildAt(0);
		((EditText) row.findViewById(R.id.et_member_name)).setText("李四");
		((EditText) row.findViewById(R.id.et_member_phone)).setText("13800000062");
		byHand.findViewById(R.id.nav_img_finish).performClick();
		// waitUntil polls until the screen finishes, and only then is the server state read.
		AppSupport.waitUntil("the book made by hand", () -> byHand.isFinishing());
		// The member name typed in chooseWay becomes the first contact, paired with the phone used
		// to log in.
		assertEquals("[张经理 " + phone + ", 李四 13800000062]", people(me, "星河科技").toString());
		// The first book made becomes the current book, both in Preferences and in the local
		// database.
		assertEquals("星河科技", pre.getBookName());
		assertEquals("星河科技", BookManager.getInstance(context).getBookById(pre.getBookId()).getName());

		final Activity fromPhone = Robolectric.buildActivity(CreateBookByImportContact.class,
				chooseWay("星河物流", R.id.ital_import_create)).setup().visible().get();
		final ListView contacts = (ListView) fromPhone.findViewById(R.id.lv_select_contact);
		AppSupport.waitUntil("the phone's contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
		// A fresh view is built for position 0 and its checkbox is clicked to select that contact.
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.cb_select_self).performClick();
		fromPhone.findViewById(R.id.nav_img_finish).performClick();
		// Finishing opens a dialog; NewBook.views walks its decor view depth first, and item 0 of
		// each ListView found is clicked.
		for (View v : NewBook.views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
			if (v instanceof ListView) {
				shadowOf((ListView) v).performItemClick(0);
			}
		}
		AppSupport.waitUntil("the book from phone contacts", () -> fromPhone.isFinishing());
		// Only the selected phone contact joins the creator.
		assertEquals("[张经理 " + phone + ", 王五 13800000061]", people(me, "星河物流").toString());

		// Writes the image from Server.png into the cache directory, where the photo screen loads
		// it by path through the imgPath extra.
		File photo = new File(context.getCacheDir(), "list.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(Server.png(40, 60, 0x808080));
		out.close();
		// The controller is kept so the screen can later be taken through pause, stop and destroy.
		ActivityController<TakePhotoContactActivity> photoScreen = Robolectric.buildActivity(TakePhotoContactActivity.class,
				chooseWay("星河餐饮", R.id.ital_capture_create).putExtra("imgPath", photo.getPath())).setup().visible();
		final Activity byPhoto = photoScreen.get();
		final CustomImage image = (CustomImage) byPhoto.findViewById(R.id.ci_image);
		// A non-empty Base64 string in the image view means the photo has loaded; confirming
		// starts only after that.
		AppSupport.waitUntil("the photo", () -> !image.getBase64ImgStr().isEmpty());
		byPhoto.findViewById(R.id.nav_img_finish).performClick();
		AppSupport.waitUntil("the book from a photo", () -> byPhoto.isFinishing());
		// Tearing the screen down first lets the next line check what it left registered.
		photoScreen.pause().stop().destroy();
		// No receiver for this action may stay registered on the application after the photo
		// screen is destroyed.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("intent_filter_string_after_delete_upload_image")));
		// A book made from a photo holds only the creator as a contact, and its photo is counted
		// separately below.
		assertEquals("[张经理 " + phone + "]", people(me, "星河餐饮").toString());
		synchronized (server.state) {
			// The third of this user's books is the one made from the photo, and it has exactly
			// one photo in the book API's data.
			assertEquals(1, BookApi.data(server.state).photos.get(server.state.booksOf(me).get(2).id).size());
		}
		// The current book is still the one made from phone contacts.
		assertEquals("星河物流", pre.getBookName());
	}
}

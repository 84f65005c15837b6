/*
 * Tests the personal center against the stub server. memberOfABook writes a book, a group and the
 * logged-in member into the local database and makes that book current, so the screen can show the
 * member's name and group. pickAndCropAvatar then plays the gallery and crop screens by hand,
 * feeding each result back. The test ends once the server user has an image path and the local
 * member row holds it with NEW_IMG_URL in front.
 */
package com.talrivex.dongben.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.crop.CropImageActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.preferences.Preferences;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRunner;
import stubserver.State;

/** A12: my card in the current book, and a new avatar picked, cropped and uploaded. */
@RunWith(AppRunner.class)
public class PersonalCenterActivityTest {

	/** The logged-in phone as a member of a local book, the current one. */
	public static void memberOfABook(Context context, String phone) {
		// The fixed ids link the rows: group 8101 and member 8201 both point at book 8001, the
		// member also points at group 8101, and setBookId makes 8001 the current book.
		Book book = new Book();
		book.setId("8001");
		book.setName("动本科技");
		BookManager.getInstance(context).saveBook(book);
		Group group = new Group();
		group.setId("8101");
		group.setName("研发部");
		group.setBookId("8001");
		GroupManager.getInstance(context).saveGroup(group);
		Member member = new Member();
		member.setId("8201");
		member.setName("李四");
		member.setPhone(phone);
		member.setGroupId("8101");
		member.setBookId("8001");
		MemberManager.getInstance(context).saveMember(member);
		new Preferences(context).setBookId("8001");
	}

	/** Picks a picture in the gallery the screen opens, confirms the crop screen and hands the crop back. */
	public static void pickAndCropAvatar(Activity activity) throws Exception {
		// A dialog must already be showing, opened by the avatar button click, and its local-image
		// option is taken.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_local_image).performClick();
		ShadowActivity screen = shadowOf(activity);
		Intent gallery = screen.getNextStartedActivityForResult().intent;
		// No gallery runs; an 800x600 PNG written to the cache dir is handed back as its result.
		// After that, the screen must start the crop screen with REQUEST_CODE_RESULT_IMAGE.
		File picture = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals(Constants.REQUEST_CODE_RESULT_IMAGE, crop.requestCode);
		CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// The confirm button has no id, so it is reached by position: the second child of the root
		// layout's second child. Its text is checked before the click.
		ViewGroup layout = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
		Button ok = (Button) ((ViewGroup) layout.getChildAt(1)).getChildAt(1);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		assertTrue(cropScreen.isFinishing());
		// The crop screen's result code and intent are handed back by hand as the answer to the
		// crop request.
		screen.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
	}

	@Test
	public void showsMyCardAndUploadsANewAvatar() throws Exception {
		String phone = AppSupport.newPhone();
		final State.User user = AppSupport.login(phone);
		memberOfABook(RuntimeEnvironment.getApplication(), phone);
		final Activity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.tv_name);
		AppSupport.waitUntil("my card", () -> name.getText().length() > 0);
		assertEquals("李四", name.getText().toString());
		assertEquals("研发部", ((TextView) activity.findViewById(R.id.tv_group)).getText().toString());
		// No post is saved for the member, and the post row must stay hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.lay_post).getVisibility());

		activity.findViewById(R.id.btn_member_logo).performClick();
		pickAndCropAvatar(activity);
		// There are two waits: first the server stores an image path for the user, then the member
		// row for this phone in book 8001 takes NEW_IMG_URL plus that path.
		AppSupport.waitUntil("the upload", () -> user.imgUrl.length() > 0);
		AppSupport.waitUntil("the local avatar", () -> (Constants.NEW_IMG_URL + user.imgUrl).equals(
				MemberManager.getInstance(activity).getMemberInfo(phone, "8001").get(0).getImgurl()));
	}
}

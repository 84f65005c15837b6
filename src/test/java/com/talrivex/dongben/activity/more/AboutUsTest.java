/*
 * Covers the about screen. The first test reads the version label and runs an update check with no
 * release on the server. It opens the welcome pages and closes them with a tap, then sends
 * feedback that it finds as the last entry in the server's feedback area. The other two tests put
 * a release on the server and clear it in finally. One mounts storage, accepts the offer, compares
 * the downloaded file byte for byte and counts one notification. The other first gets the
 * missing-storage notice, then mounts storage with the files folder blocked, and expects the
 * notification to report a failed download.
 */
package com.talrivex.dongben.activity.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/** A16 and A5: the about page, its welcome pages, feedback and update check; a new version downloaded. */
@RunWith(AppRunner.class)
public class AboutUsTest {

	/** Starts the screen that the click on the view opens. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		// The click must start the activity synchronously; otherwise getNextStartedActivity
		// returns null and the next line throws.
		from.findViewById(viewId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The started intent is reused so the new screen gets exactly the extras the caller set.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void aboutPageWelcomePagesFeedbackAndNoNewVersion() {
		Server server = AppSupport.server();
		String phone = AppSupport.newPhone();
		AppSupport.login(phone);
		Activity about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("动本V4.5", ((TextView) about.findViewById(R.id.tv_about_us_version)).getText().toString());

		about.findViewById(R.id.ital_jiancha_gengxin).performClick();
		// With no release on the server, the check is expected to end in the up-to-date toast.
		AppSupport.waitUntil("the check", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		final WelcomePagesActivity pages = open(about, R.id.ital_huanyingye, WelcomePagesActivity.class);
		final ViewPager pager = (ViewPager) pages.findViewById(R.id.welcome_viewpager);
		AppSupport.waitUntil("the pages", () -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// A tap on the first page finishes the welcome pages screen at once, so isFinishing is
		// asserted without waiting.
		pager.getChildAt(0).performClick();
		assertEquals(true, pages.isFinishing());

		final FeedbackActivity feedback = open(about, R.id.ital_yijian_fankui, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.nav_img_finish).performClick();
		// The test takes the feedback screen finishing as the sign that the feedback went out.
		AppSupport.waitUntil("the feedback sent", feedback::isFinishing);
		List<String[]> sent;
		synchronized (server.state) {
			// Reads the feedback list kept in server state while holding its lock. The last
			// entry's index 1 is checked as the phone and index 2 as the text.
			sent = server.state.area("feedback", ArrayList::new);
			String[] last = sent.get(sent.size() - 1);
			assertEquals(phone, last[1]);
			assertEquals("希望增加夜间模式", last[2]);
		}
	}

	@Test
	public void aNewVersionIsOfferedAndDownloaded() throws Exception {
		Server server = AppSupport.server();
		AppSupport.login(AppSupport.newPhone());
		State.Release release = new State.Release("4.6", 46);
		release.description = "修复若干问题";
		// Giving the release APK bytes lets the download finish with known content to compare
		// against.
		release.apk = "APK 4.6".getBytes("UTF-8");
		synchronized (server.state) {
			server.state.release = release;
		}
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Activity about = Robolectric.buildActivity(AboutUs.class).setup().get();
			about.findViewById(R.id.ital_jiancha_gengxin).performClick();
			AppSupport.waitUntil("the update dialog", () -> ChangePhoneActivityTest.dialogText().contains("修复若干问题"));
			// The exact dialog text is a fixed heading, a newline, then the release description.
			assertEquals("发现新版本:\n修复若干问题", ChangePhoneActivityTest.dialogText());

			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
			// The file is expected at dongben.apk in the app's files folder. Its length reaching
			// the release length marks the end of the download, after which all bytes are
			// compared.
			final File apk = new File(about.getFilesDir(), "dongben.apk");
			AppSupport.waitUntil("the download", () -> apk.length() == release.apk.length);
			assertArrayEquals(release.apk, Files.readAllBytes(apk.toPath()));
			NotificationManager notifications = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
			// Exactly one notification is expected once the download is done.
			assertEquals(1, shadowOf(notifications).size());
		} finally {
			synchronized (server.state) {
				server.state.release = null;
			}
		}
	}

	@Test
	public void anUpdateThatCannotBeStoredSaysSo() throws Exception {
		Server server = AppSupport.server();
		AppSupport.login(AppSupport.newPhone());
		State.Release release = new State.Release("4.6", 46);
		release.apk = "APK 4.6".getBytes("UTF-8");
		synchronized (server.state) {
			server.state.release = release;
		}
		try {
			// With storage unmounted, accepting the update is expected to stop at the storage
			// notice instead of downloading.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			Activity about = Robolectric.buildActivity(AboutUs.class).setup().get();
			about.findViewById(R.id.ital_jiancha_gengxin).performClick();
			AppSupport.waitUntil("the update dialog", () -> ChangePhoneActivityTest.dialogText().startsWith("发现新版本"));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
			AppSupport.waitUntil("the storage notice", () -> "检测到手机没有存储卡,请安装内存卡后再升级。".equals(ShadowToast.getTextOfLatestToast()));

			// storage mounted, but the archive can't be made: a plain file stands where its folder belongs
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			File files = about.getFilesDir();
			// The && runs createNewFile only if delete succeeded, and the assert fails unless both
			// succeed.
			assertTrue(files.delete() && files.createNewFile());
			about.findViewById(R.id.ital_jiancha_gengxin).performClick();
			AppSupport.waitUntil("the update dialog again", () -> ChangePhoneActivityTest.dialogText().startsWith("发现新版本"));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
			final NotificationManager notifications = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 0 is the download's. String.valueOf turns a missing EXTRA_TEXT into
			// "null" instead of throwing, so the wait simply keeps polling.
			AppSupport.waitUntil("the failure", () -> "下载失败".equals(String.valueOf(
					shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
		} finally {
			synchronized (server.state) {
				server.state.release = null;
			}
		}
	}
}

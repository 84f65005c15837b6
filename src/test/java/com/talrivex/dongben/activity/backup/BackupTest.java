package com.talrivex.dongben.activity.backup;

import static com.talrivex.dongben.AppSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;

import com.talrivex.dongben.component.manager.BackupContactsManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.BookApi;
import stubserver.Reply;
import stubserver.Server;
import stubserver.State;

@RunWith(AppRunner.class)
public class BackupTest {

	/**
	 * A new test instance is made for each test, but AppSupport.server gives the run's shared
	 * server.
	 */
	private final Server server = AppSupport.server();
	private State.User me;

	@Before
	public void setUp() {
		// Installed before each test so every test starts with an empty address book; the phone
		// number is fresh because the server's state outlives the test.
		PhoneBook.install();
		me = AppSupport.login(AppSupport.newPhone());
	}

	/** Drags a view from y by dy in two moves, as a finger does. */
	private static void drag(View v, float y, float dy) {
		// All events share the down time t. The first move covers a tenth of the distance and the
		// second ends at y + dy; for example, y 300 and dy -150 move to 285, then to 150.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		// Half a second of looper time lets work that the drag posted with a delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** My backups on the server, oldest first. */
	private List<BookApi.Backup> backups() {
		// The state is also used by the server's threads, so it is read under its lock and copied
		// into a new list before being returned.
		synchronized (server.state) {
			List<BookApi.Backup> list = new ArrayList<BookApi.Backup>();
			for (BookApi.Backup backup : BookApi.data(server.state).backups) {
				if (backup.userId.equals(me.id)) {
					list.add(backup);
				}
			}
			return list;
		}
	}

	/** B19: push the phone's contacts up to the cloud, then pull the cloud copy down over the changed phone. */
	@Test
	public void b19BackupAndOverwrite() throws Exception {
		long colleagues = PhoneBook.addGroup("同事");
		PhoneBook.add("张三", "13800000001", colleagues);
		PhoneBook.add("李四", "13800000002");
		final Activity a = Robolectric.buildActivity(BackupMobileContactActivity.class).setup().visible().get();
		AppSupport.waitUntil("the counts", () -> text(a, R.id.tv_mobile_people_num).equals("本机 : 2")
				&& text(a, R.id.tv_synchronize_tips).equals("尚未备份"));

		// An upward drag on the push-up view starts the backup, and the cloud count then reads 2.
		drag(a.findViewById(R.id.v_push_up), 300, -150);
		AppSupport.waitUntil("the backup", () -> text(a, R.id.tv_dongben_people_num).equals("动本 : 2"));
		assertEquals(1, backups().size());
		assertEquals(2, backups().get(0).contactNum());
		assertEquals("1", backups().get(0).type);

		// The third contact exists only on the phone, so after the overwrite it shows whether the
		// phone was replaced by the cloud copy.
		PhoneBook.add("王五", "13800000003");
		// Opened again: the first screen's own reload after the backup may still be running on its cursor.
		final Activity b = Robolectric.buildActivity(BackupMobileContactActivity.class).setup().visible().get();
		AppSupport.waitUntil("the new count", () -> text(b, R.id.tv_mobile_people_num).equals("本机 : 3"));
		drag(b.findViewById(R.id.v_push_down), 100, 150);
		AppSupport.waitUntil("the overwrite", () -> text(b, R.id.tv_synchronize_tips).equals("覆盖完成"));
		// The overwrite leaves only the first backup's two contacts on the phone, and 王五 is gone.
		assertEquals(Arrays.asList("张三 13800000001", "李四 13800000002"), PhoneBook.contacts());
		assertEquals("the phone as it was, kept before the overwrite", 3, backups().get(1).contactNum());
	}

	/** B19: a number of a custom type with no label, and nicknames stored out of the names' order, go up with the rest. */
	@Test
	public void b19KeepsUnlabelledNumbersAndNicknames() throws Exception {
		PhoneBook.add("张三", "13800000001");
		PhoneBook.add("李四", "13800000002");
		// The provider's fresh database numbers raw contacts from 1, so 张三 is 1 and 李四 is 2. The
		// nickname of 2 is stored before that of 1, which puts it out of the names' order.
		PhoneBook.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", 2, "mimetype", Nickname.CONTENT_ITEM_TYPE, "data1", "小李");
		PhoneBook.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", 1, "mimetype", Nickname.CONTENT_ITEM_TYPE, "data1", "小张");
		// This phone row has no type column, and the assertion below expects it to be stored with
		// an empty label key.
		PhoneBook.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", 1, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", "13800000011");
		final Activity a = Robolectric.buildActivity(BackupMobileContactActivity.class).setup().visible().get();
		AppSupport.waitUntil("the counts", () -> text(a, R.id.tv_mobile_people_num).equals("本机 : 2"));
		drag(a.findViewById(R.id.v_push_up), 300, -150);
		AppSupport.waitUntil("the backup", () -> text(a, R.id.tv_dongben_people_num).equals("动本 : 2"));
		String all = backups().get(0).entries.toString();
		// The message is the whole entries text, so a failure shows what was stored.
		assertTrue(all, all.contains("{\"\":\"13800000011\"}") && all.contains("小张") && all.contains("小李"));
	}

	/** B20: restore the phone to an older backup point, then look inside it and copy one contact back to the phone. */
	@Test
	public void b20RestoreAndCopy() {
		String token = new Preferences(RuntimeEnvironment.getApplication()).getToken();
		// Creates a backup point straight on the server with the logged-in token. Its result is
		// passed as the point to set_back_up_detail, which stores one contact as JSON.
		Msg point = BackupContactsManager.create_back_up(token, "1", 0, 1, "旧手机", 1);
		BackupContactsManager.set_back_up_detail(token, point.getResult(), "[{\"name\":\"赵六\",\"tels\":[{\"手机\":\"13800000006\"}]}]", 1);
		// A phone contact missing from the backup shows whether the restore replaces or merges.
		PhoneBook.add("孙七", "13800000007");

		final Activity restore = Robolectric.buildActivity(BackupHistoryListActivity.class).setup().visible().get();
		final ListView list = (ListView) restore.findViewById(R.id.lv_history);
		AppSupport.waitUntil("the backup points", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Clicking the only point opens a confirm dialog, and its OK button starts the restore;
		// the screen finishes when the restore is done.
		shadowOf(list).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		AppSupport.waitUntil("the restore", () -> restore.isFinishing());
		assertEquals(Arrays.asList("赵六 13800000006"), PhoneBook.contacts());
		// Two points: the one created above, and the copy of the phone taken before restoring.
		assertEquals("the phone as it was, kept before the restore", 2, backups().size());

		Activity history = Robolectric.buildActivity(BackupHistoryListActivity.class).setup().visible().get();
		final ListView points = (ListView) history.findViewById(R.id.lv_history);
		AppSupport.waitUntil("the backup points", () -> points.getAdapter() != null && points.getAdapter().getCount() == 2);
		// The row is built straight from the adapter and its arrow clicked. Each next screen is
		// then built from the intent that the previous one started.
		points.getAdapter().getView(0, null, points).findViewById(R.id.rl_arrow).performClick();
		Activity members = Robolectric.buildActivity(BackupMemberListActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().visible().get();
		final ListView memberList = (ListView) members.findViewById(R.id.xlv_member);
		AppSupport.waitUntil("the backup's contacts", () -> memberList.getAdapter() != null && memberList.getAdapter().getCount() > 1);
		shadowOf(memberList).performItemClick(0);
		Activity detail = Robolectric.buildActivity(BackupMemberDetailActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().visible().get();
		ListView fields = (ListView) detail.findViewById(R.id.lvfs_detail_contact);
		// The last field row's add button copies the contact onto the phone. contacts() sorts by
		// display name, which gives the order checked below.
		fields.getAdapter().getView(fields.getAdapter().getCount() - 1, null, fields).findViewById(R.id.btn_add).performClick();
		AppSupport.waitUntil("the copy", () -> PhoneBook.contacts().size() == 2);
		assertEquals(Arrays.asList("孙七 13800000007", "赵六 13800000006"), PhoneBook.contacts());
	}

	/** One backup point on the server and one contact on the phone, while storing a new backup fails; returns the real handler. */
	@SuppressWarnings("unchecked")
	private Server.Handler failingSafetyBackup() throws Exception {
		String token = new Preferences(RuntimeEnvironment.getApplication()).getToken();
		Msg point = BackupContactsManager.create_back_up(token, "1", 0, 1, "旧手机", 1);
		BackupContactsManager.set_back_up_detail(token, point.getResult(), "[{\"name\":\"赵六\",\"tels\":[{\"手机\":\"13800000006\"}]}]", 1);
		PhoneBook.add("孙七", "13800000007");
		// The server's handler map is private, so it is read by reflection to keep the original
		// create_back_up handler for the caller to put back.
		Field field = Server.class.getDeclaredField("methods");
		field.setAccessible(true);
		Server.Handler create = ((Map<String, Server.Handler>) field.get(server)).get("create_back_up");
		// From here on every create_back_up fails with 备份失败, including the safety copy taken
		// before a restore or overwrite.
		server.method("create_back_up", r -> Reply.fail("备份失败"));
		return create;
	}

	/** B20: when the copy of the phone taken before a restore can't be stored, the restore stops and the phone keeps its contacts. */
	@Test
	public void restoreStopsWhenTheSafetyBackupFails() throws Exception {
		Server.Handler create = failingSafetyBackup();
		try {
			final Activity restore = Robolectric.buildActivity(BackupHistoryListActivity.class).setup().visible().get();
			final ListView list = (ListView) restore.findViewById(R.id.lv_history);
			AppSupport.waitUntil("the backup points", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			shadowOf(list).performItemClick(0);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
			// The restore screen shows its own 还原失败 rather than the server's message, and stays
			// open.
			AppSupport.waitUntil("the refusal", () -> "还原失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(false, restore.isFinishing());
		} finally {
			// Put back in finally, so a failed assertion can't leave later tests with a failing
			// server.
			server.method("create_back_up", create);
		}
		// Checked after the handler is back: the phone still has only its own contact, and 赵六 was
		// not written.
		assertEquals(Arrays.asList("孙七 13800000007"), PhoneBook.contacts());
	}

	/** B19: when the copy of the phone taken before an overwrite can't be stored, the phone keeps its contacts. */
	@Test
	public void overwriteStopsWhenTheSafetyBackupFails() throws Exception {
		Server.Handler create = failingSafetyBackup();
		try {
			final Activity a = Robolectric.buildActivity(BackupMobileContactActivity.class).setup().visible().get();
			// One contact on the phone and one in the cloud backup point created above.
			AppSupport.waitUntil("the counts", () -> text(a, R.id.tv_mobile_people_num).equals("本机 : 1")
					&& text(a, R.id.tv_dongben_people_num).equals("动本 : 1"));
			drag(a.findViewById(R.id.v_push_down), 100, 150);
			// Here the toast shows the server's own failure message.
			AppSupport.waitUntil("the refusal", () -> "备份失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.method("create_back_up", create);
		}
		assertEquals(Arrays.asList("孙七 13800000007"), PhoneBook.contacts());
	}
}

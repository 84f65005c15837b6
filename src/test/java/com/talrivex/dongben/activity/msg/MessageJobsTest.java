/*
 * Tests the message features against the stub server's message API, each on a fresh MsgBook.
 * Messages come either from NoticeManager.publishNotice with the sender's token or from the
 * publish screen. That screen's book, group and member pickers are reached by building each
 * activity from the intent the previous one started. Reader tests switch the device login with
 * loginAs and fetch the history into the local store. Results are checked both on the server
 * (MessageApi.data) and in NoticeDbManager. MulSelectBookActivity.selectSendMapData is static
 * state that one test sets and then clears.
 */
package com.talrivex.dongben.activity.msg;

import static com.talrivex.dongben.AppSupport.follow;
import static com.talrivex.dongben.AppSupport.text;
import static com.talrivex.dongben.AppSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.R;
import com.talrivex.dongben.component.CustomView.CustomImage;
import com.talrivex.dongben.component.manager.NoticeManager;
import com.talrivex.dongben.db.manager.NoticeDbManager;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.Notice;
import com.talrivex.dongben.fragment.MessageFragment;
import com.talrivex.dongben.preferences.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRunner;
import stubserver.MessageApi;
import stubserver.Server;

@RunWith(AppRunner.class)
public class MessageJobsTest {

	/** The sender's last message on the server. */
	private static MessageApi.Message sent(MsgBook b) {
		// Walks every server message in the map's order and keeps the last one sent by this
		// sender; null when he sent none.
		MessageApi.Message sent = null;
		for (MessageApi.Message message : MessageApi.data(b.st).messages.values()) {
			if (message.senderId.equals(b.sender.id)) {
				sent = message;
			}
		}
		return sent;
	}

	/** The sender's message to the whole book, as the publish screen sends it. */
	private static Notice publish(MsgBook b, String content) {
		// Only the token, group id, content, book id and book title are filled; the other
		// arguments stay empty. The returned Msg's data is cast to Notice.
		Msg msg = NoticeManager.publishNotice(new Preferences(b.context).getToken(), b.group.id, "", "", content, "", "", "",
				b.book.id, "", "", "", b.book.title, "");
		return (Notice) msg.getData();
	}

	/**
	 * D4: the sender picks the whole book, adds three pictures, drops one in the viewer and publishes; a mistake is
	 * refused first.
	 */
	@Test
	public void d4PublishWithTwoPicturesToABook() throws Exception {
		MsgBook b = new MsgBook();
		PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class, new Intent()).setup().get();
		((EditText) publish.findViewById(R.id.public_notic_edit)).setText("明天九点开会");
		// With no recipients chosen yet, finishing is refused with a toast asking for a group.
		publish.findViewById(R.id.nav_img_finish).performClick();
		assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());

		publish.findViewById(R.id.choice_group_linear).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		// The picker is built from the intent publish started, and made visible so its list lays
		// out rows. The single row is the book, and ticking it picks the whole book.
		MulSelectBookActivity books = Robolectric.buildActivity(MulSelectBookActivity.class, pick).setup().visible().get();
		ListView list = (ListView) books.findViewById(R.id.lv_mul_select_group);
		waitUntil("the books", () -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.layCheckbox).performClick();
		books.findViewById(R.id.nav_img_finish).performClick();
		// The publish screen's label shows the chosen title followed by a space.
		waitUntil("the choice", () -> text(publish, R.id.iv_show_group_book).equals("星河科技 "));
		assertTrue(books.isFinishing());

		// Each round clicks the picture button and answers the pending request with a new PNG
		// file, so three pictures are added.
		for (int i = 0; i < 3; i++) {
			File file = File.createTempFile("picture", ".png");
			Files.write(file.toPath(), Server.png(40, 30, 0x2E7DD2 + i));
			publish.findViewById(R.id.ivPicture).performClick();
			shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(file)));
		}
		LinearLayout photos = (LinearLayout) publish.findViewById(R.id.send_notice_linearlayout);
		// The viewer opens on 1/3, and its finish button drops the current picture, leaving 1/2.
		publish.findViewById(R.id.ivPicCount).performClick();
		Intent view = shadowOf(publish).getNextStartedActivity();
		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, view).setup().get();
		assertEquals("1/3", text(viewer, R.id.nav_txt_title));
		viewer.findViewById(R.id.nav_img_finish).performClick();
		assertEquals("1/2", text(viewer, R.id.nav_txt_title));
		// The wait needs three children in the photo layout, the first two with Base64 text. The
		// count label then reads 2.
		waitUntil("the pictures are encoded", () -> photos.getChildCount() == 3
				&& !((CustomImage) photos.getChildAt(0)).getBase64ImgStr().isEmpty()
				&& !((CustomImage) photos.getChildAt(1)).getBase64ImgStr().isEmpty());
		assertEquals("2", text(publish, R.id.tvPicCount));
		publish.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the message is published", publish::isFinishing);

		// The server message must carry the text and both pictures and reach all three contacts of
		// the book, and the sender's local store must hold it.
		MessageApi.Message sent = sent(b);
		assertEquals("明天九点开会", sent.content);
		assertEquals(2, sent.images.size());
		assertEquals(3, sent.contactIds.size());
		assertTrue(NoticeDbManager.getInstance(b.context).hasNoticeRecord(sent.id));
	}

	/**
	 * Only laid-out children are searched, so callers wait until the row turns up; null when no
	 * left text matches.
	 */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.custom_rl_tc_left_text);
			if (name.getText().toString().equals(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** D4's pickers: book, then group, then one member; the message goes to that member alone. */
	@Test
	public void d4PickOneMemberThroughTheGroup() {
		MsgBook b = new MsgBook();
		PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class, new Intent()).setup().get();
		publish.findViewById(R.id.choice_group_linear).performClick();
		// follow builds the next screen from the intent the current one started. The book row
		// leads to the group picker and the group row to the member picker, all using the same
		// list id.
		Activity picker = follow(publish, MulSelectBookActivity.class).get();
		for (String title : new String[] { "星河科技", "研发部" }) {
			ListView list = (ListView) picker.findViewById(R.id.lv_mul_select_group);
			waitUntil(title, () -> row(list, title) != null);
			list.performItemClick(row(list, title), 0, 0);
			Class<? extends Activity> next = title.equals("星河科技") ? MulSelectGroupActivity.class : MulSelectMemberActivity.class;
			picker = follow(picker, next).get();
		}
		ListView members = (ListView) picker.findViewById(R.id.lv_mul_select_group);
		waitUntil("the members", () -> row(members, "李四") != null);
		// Only 李四 is ticked, so the server's contact list must be exactly the reader's contact id.
		row(members, "李四").findViewById(R.id.layCheckbox).performClick();
		picker.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the choice", () -> text(publish, R.id.iv_show_group_book).equals("李四 "));
		((EditText) publish.findViewById(R.id.public_notic_edit)).setText("李四请回电");
		publish.findViewById(R.id.nav_img_finish).performClick();
		waitUntil("the message is published", publish::isFinishing);
		assertEquals("[" + b.readerContact.id + "]", sent(b).contactIds.toString());
	}

	/** D4's group and member pickers while another book is chosen: finishing with nothing chosen here asks for a choice. */
	@Test
	public void d4FinishWithAnotherBookChosen() {
		MsgBook b = new MsgBook();
		// A fake choice of another book sits in the static map before the pickers open. With it,
		// finishing either picker with nothing chosen there must toast and keep the picker open.
		Map<String, Object> other = new HashMap<String, Object>();
		other.put("id", "other");
		other.put("name", "另一本");
		other.put("state", 2);
		other.put("data", new HashMap<String, Object>());
		MulSelectBookActivity.selectSendMapData = new HashMap<String, Object>();
		MulSelectBookActivity.selectSendMapData.put("other", other);
		Intent pick = new Intent().putExtra("title", b.book.title).putExtra("bookId", b.book.id)
				.putExtra("groupId", b.group.id);
		for (Class<? extends Activity> screen : Arrays.asList(MulSelectGroupActivity.class, MulSelectMemberActivity.class)) {
			Activity picker = Robolectric.buildActivity(screen, pick).setup().get();
			picker.findViewById(R.id.nav_img_finish).performClick();
			assertEquals("至少选择一个分组", ShadowToast.getTextOfLatestToast());
			assertFalse(picker.isFinishing());
		}
		// The static map outlives this test, so it is cleared for the tests that follow.
		MulSelectBookActivity.selectSendMapData = null;
	}

	/** The apps tab's part (MessageActivity hands its refresh to it by broadcast): fetch all, then announce. */
	private static void appsTabRefresh(MsgBook b) {
		// Fills the local store from the server first, then sends the receive-notice broadcast
		// that the message screen answers by filling its list.
		NoticeManager.getNoticeHistoryList(b.context, new Preferences(b.context).getToken(), "-1");
		b.context.sendBroadcast(new Intent("intent_filter_string_receive_notice").putExtra("book_id", "0"));
	}

	/**
	 * Goes over every adapter position rather than the visible children, and keeps only Notice
	 * items, so headers and footers are skipped.
	 */
	private static List<Notice> shown(ListView list) {
		List<Notice> notices = new ArrayList<Notice>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Notice) {
				notices.add((Notice) list.getItemAtPosition(i));
			}
		}
		return notices;
	}

	/** D1 and D3: the reader's list shows both messages unread, opens one, and deletes the other. */
	@Test
	public void d1BrowseOpenAndD3Delete() {
		MsgBook b = new MsgBook();
		Notice first = publish(b, "第一条");
		Notice second = publish(b, "第二条");
		b.loginAs(b.readerPhone);
		Intent intent = new Intent().putExtra("intent_bundle_key_start_mode", 0);
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().visible().get();
		ListView list = (ListView) activity.findViewById(R.id.notice_list_listview);
		appsTabRefresh(b);
		waitUntil("the list", () -> {
			// Each poll moves the main looper on by 300 ms so that delayed posts run.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return shown(list).size() == 2;
		});
		// Server order is not assumed: firstIndex is 0 when the first shown notice is the first
		// one published, otherwise 1. The other message sits at 1 - firstIndex.
		int firstIndex = shown(list).get(0).getId().equals(first.getId()) ? 0 : 1;
		assertEquals("true", shown(list).get(firstIndex).getUnRead());

		// Item clicks take adapter positions, so the header count is added to the notice index.
		int row = firstIndex + list.getHeaderViewsCount();
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("第一条", ((Notice) open.getSerializableExtra("notification_entity")).getContent());

		// The long click passes the notice index as the id with position 0. Confirming must mark
		// the message deleted for the reader on the server and drop it from the local store.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 1 - firstIndex);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil("the message is deleted", () -> shown(list).size() == 1);
		assertTrue(MessageApi.data(b.st).messages.get(second.getId()).deletedFor.contains(b.reader.id));
		assertTrue(!NoticeDbManager.getInstance(b.context).hasNoticeRecord(second.getId()));
	}

	/** D1: a book with 13 messages; loading more until the history is used up says so and hides the footer. */
	@Test
	public void d1LoadMoreToTheEnd() {
		// Thirteen messages are published; all 13 rows show after the refresh. Clicking the last
		// adapter view then finds nothing more, toasts the end and hides tv_mem_list_size.
		MsgBook b = new MsgBook();
		for (int i = 0; i < 13; i++) {
			publish(b, "第" + i + "条");
		}
		b.loginAs(b.readerPhone);
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().visible().get();
		ListView list = (ListView) activity.findViewById(R.id.notice_list_listview);
		appsTabRefresh(b);
		waitUntil("the list", () -> {
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return shown(list).size() == 13;
		});
		View hint = activity.findViewById(R.id.tv_mem_list_size);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitUntil("the end", () -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return "没有更多的了".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(13, shown(list).size());
	}

	/**
	 * D1 in the older notice tab (fragment.MessageFragment), on the same store: more pages keep the place, cleared
	 * messages leave no rows.
	 */
	@Test
	public void d1OlderNoticeTab() {
		MsgBook b = new MsgBook();
		for (int i = 0; i < 13; i++) {
			publish(b, "第" + i + "条");
		}
		b.loginAs(b.readerPhone);
		// The history is fetched and the book state set to "True" before the fragment is added to
		// a bare FragmentActivity.
		NoticeManager.getNoticeHistoryList(b.context, new Preferences(b.context).getToken(), "-1");
		new Preferences(b.context).setBookState("True");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) host.findViewById(R.id.notice_list_listview);
		// The first page shows 10 of the 13. After selecting position 6, loading the second page
		// must leave the first visible position at 6.
		waitUntil("the first page", () -> shown(list).size() == 10);
		list.setSelection(6);
		ShadowLooper.idleMainLooper();
		assertEquals(6, list.getFirstVisiblePosition());
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitUntil("the second page", () -> {
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return shown(list).size() == 13;
		});
		assertEquals(6, list.getFirstVisiblePosition()); // the list stays where it was scrolled

		// Emptying the local store and sending the after-clear broadcast must leave the list
		// without notices.
		NoticeDbManager.getInstance(b.context).clean();
		b.context.sendBroadcast(new Intent("intent_filter_string_after_clear_notice_message"));
		waitUntil("no rows", () -> {
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return shown(list).isEmpty();
		});
	}

	/**
	 * D2: the reader opens the message unread and reads it; the sender, who hasn't stored it, opens it from the
	 * server, sees who read it and pushes it again to the member who hasn't.
	 */
	@Test
	public void d2ReadThenTheSenderPushesToTheUnread() {
		MsgBook b = new MsgBook();
		Notice sent = publish(b, "周报请在周五前提交");
		// The server record is kept so the test can watch its readers while the reader opens the
		// message.
		MessageApi.Message message = MessageApi.data(b.st).messages.get(sent.getId());

		b.loginAs(b.readerPhone);
		NoticeManager.getNoticeHistoryList(b.context, new Preferences(b.context).getToken(), "-1");
		// The reader's copy comes from the local store after the fetch and starts as unread
		// "true". Opening it adds the reader on the server, and "false" is then stored locally.
		Notice unread = NoticeDbManager.getInstance(b.context).getNoticeInfo(sent.getId());
		assertEquals("true", unread.getUnRead());
		Intent read = new Intent().putExtra("notification_entity", unread);
		MessageDetailActivity reader = Robolectric.buildActivity(MessageDetailActivity.class, read).setup().get();
		waitUntil("the message is read", () -> message.readers.contains(b.reader.id));
		assertEquals("周报请在周五前提交", text(reader, R.id.message_detail_content));
		waitUntil("stored as read", () -> NoticeDbManager.getInstance(b.context).getNoticeInfo(sent.getId()).getUnRead()
				.equals("false"));

		b.loginAs(b.senderPhone);
		// The sender opens a Notice holding only the id and his member id, so content and read
		// counts have to come from the server.
		Notice pushed = new Notice();
		pushed.setId(sent.getId());
		pushed.setMemberId(b.sender.id);
		Intent open = new Intent().putExtra("notification_entity", pushed);
		MessageDetailActivity sender = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		waitUntil("the message and its readers", () -> text(sender, R.id.tvReaded).equals("已读01人")
				&& text(sender, R.id.message_detail_content).equals("周报请在周五前提交"));
		assertEquals("未读01人", text(sender, R.id.tvUnRead));
		assertTrue(NoticeDbManager.getInstance(b.context).hasNoticeRecord(sent.getId()));
		assertEquals(View.VISIBLE, sender.findViewById(R.id.layNotice).getVisibility());
		sender.findViewById(R.id.layNotice).performClick();
		// Pushes are stored as "userId:messageId": the guest, who hasn't read it, gets one and the
		// reader gets none.
		waitUntil("the push", () -> MessageApi.data(b.st).pushes.contains(b.guestContact.userId + ":" + sent.getId()));
		assertTrue(!MessageApi.data(b.st).pushes.contains(b.reader.id + ":" + sent.getId()));
	}

	/** D5: the unread list shows the member who hasn't read the message, with an SMS invitation. */
	@Test
	public void d5UnreadReadersAndInvitation() {
		MsgBook b = new MsgBook();
		Notice sent = publish(b, "请查收");
		// from_who names the inviter in the SMS text.
		Intent intent = new Intent().putExtra("notification_entity", sent).putExtra("from_who", "张三");
		UnReadMessageListActivity activity = Robolectric.buildActivity(UnReadMessageListActivity.class, intent).setup()
				.visible().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_container);
		// Two unread rows are expected. The first has no send button; the second is the guest,
		// whose button starts an smsto intent to his mobile.
		waitUntil("the unread", () -> list.getChildCount() == 2);
		assertEquals("共2人", text(activity, R.id.tv_count));
		View guest = list.getChildAt(1);
		assertEquals("王五", ((TextView) guest.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_img_send).getVisibility());
		guest.findViewById(R.id.iv_img_send).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:" + b.guestContact.mobile), sms.getData());
		assertEquals("张三邀请您加入星河科技的通讯录，请下载动本查看", sms.getStringExtra("sms_body"));
	}
}

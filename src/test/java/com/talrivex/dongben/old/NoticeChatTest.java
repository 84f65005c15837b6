/*
 * Exercises notices and chat over the stub server's socket. The colleague is seeded as an active,
 * logged-in user so that he has a token. MainService connects for the manager, while a raw Socket
 * plays the colleague through send and receive. The flow is ordered: the colleague authenticates
 * first, then the manager's notice goes out, then the colleague's message comes in, and finally
 * the manager replies. Each step is checked on the wire and in the screens.
 */
package com.talrivex.dongben.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.dongben.AppSupport;
import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.Im.impl.ChatActivity;
import com.talrivex.dongben.activity.Im.impl.ContactsList;
import com.talrivex.dongben.activity.main.impl.MainActivity;
import com.talrivex.dongben.activity.main.impl.MasterActivity;
import com.talrivex.dongben.activity.notice.impl.NoticeActivity;
import com.talrivex.dongben.activity.notice.impl.SendGroupMsgActivity;
import com.talrivex.dongben.entity.Chat;
import com.talrivex.dongben.service.impl.MainService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.AppRunner;
import stubserver.Server;
import stubserver.State;

/**
 * H7: company notices and chat over the socket. MainService connects with the token; the manager's notice reaches the
 * colleague and comes back into the notice list; the colleague's message lands in the recent chats with its unread
 * count, and the reply from ChatActivity reaches him and is kept in the conversation. The colleague is a plain socket
 * client here.
 */
@RunWith(AppRunner.class)
public class NoticeChatTest {

	/**
	 * Each frame is a header int, the body length and the UTF-8 body. Both ints pass through
	 * Integer.reverseBytes because DataOutputStream writes big-endian, so the ints go out in
	 * little-endian byte order.
	 */
	private static void send(Socket socket, String text) throws Exception {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(Integer.reverseBytes(60002));
		out.writeInt(Integer.reverseBytes(body.length));
		out.write(body);
		out.flush();
	}

	/**
	 * Reads one frame: the header int is skipped, and the length is byte-reversed back from
	 * little-endian before exactly that many body bytes are read.
	 */
	private static String receive(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		in.readInt();
		byte[] body = new byte[Integer.reverseBytes(in.readInt())];
		in.readFully(body);
		return new String(body, StandardCharsets.UTF_8);
	}

	@Test
	public void noticeAndChat() throws Exception {
		Server server = AppSupport.server();
		String managerPhone = AppSupport.newPhone();
		String liPhone = AppSupport.newPhone();
		State.User manager = AppSupport.login(managerPhone);
		State.Book book;
		State.User li;
		// The colleague's user is found by phone, activated and logged in, so that he has the
		// token sent at authentication.
		synchronized (server.state) {
			book = server.state.addBook("东本科技", manager);
			State.Group dev = server.state.addGroup(book, "研发部");
			server.state.addContact(dev, "王经理", managerPhone);
			server.state.addContact(dev, "李雷", liPhone);
			li = server.state.userFor(liPhone);
			server.state.activate(li);
			server.state.login(li, "his phone");
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final TextView count = (TextView) main.findViewById(R.id.main_group_count);
		AppSupport.waitUntil("the directory", () -> "3人".equals(count.getText().toString()));
		// ActivityManager is made to report MainActivity as the top activity of the running task.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

		// MasterActivity is only set up and is not kept.
		Robolectric.buildActivity(MasterActivity.class).setup();
		final ContactsList recent = Robolectric.buildActivity(ContactsList.class).setup().visible().get();
		final NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().visible().get();
		// Creating the service makes the app's own connection to the server.
		Robolectric.buildService(MainService.class).create();
		Socket colleague = new Socket("127.0.0.1", server.socketPort());
		send(colleague, li.token);
		// The server answers the colleague's token with "true" before any message is exchanged.
		assertEquals("true", receive(colleague));

		notices.findViewById(R.id.groupmsgsend).performClick();
		Intent compose = shadowOf(notices).getNextStartedActivity();
		final SendGroupMsgActivity sendNotice = Robolectric.buildActivity(SendGroupMsgActivity.class, compose).setup().get();
		((EditText) sendNotice.findViewById(R.id.resealetmsg)).setText("明天九点开会");
		sendNotice.findViewById(R.id.resealgsend).performClick();
		// The manager's notice reaches the colleague carrying the book id, the sender id and the
		// text.
		assertEquals("&groupid=" + book.id + "&from=" + manager.id + "&text=明天九点开会", receive(colleague));
		AppSupport.waitUntil("the sent notice", sendNotice::isFinishing);
		final ListView noticeList = (ListView) notices.findViewById(R.id.gpmsglistview);
		AppSupport.waitUntil("the notice in the list", () -> noticeList.getAdapter().getCount() == 1);
		assertEquals("明天九点开会", ((Chat) noticeList.getAdapter().getItem(0)).getMsg());

		// The message is addressed to the manager's id.
		send(colleague, "&target=" + manager.id + "&text=你好");
		// The colleague receives his own message back.
		assertEquals("&target=" + manager.id + "&text=你好", receive(colleague));
		final ListView chats = (ListView) recent.findViewById(R.id.imlistview);
		AppSupport.waitUntil("the message", () -> chats.getAdapter().getCount() == 1);
		Chat chat = (Chat) chats.getAdapter().getItem(0);
		// The recent chats show the sender's name, the text and an unread count of 1.
		assertEquals("李雷 你好 1", chat.getName() + " " + chat.getMsg() + " " + chat.getNewMsgTotal());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		// The click starts ChatActivity, which is built from that started intent.
		chats.performItemClick(chats, 0, 0);
		final ChatActivity talk = Robolectric.buildActivity(ChatActivity.class, shadowOf(recent).getNextStartedActivity())
				.setup().visible().get();
		final ListView lines = (ListView) talk.findViewById(R.id.chat_listview);
		// The conversation opens with the one received message already in it.
		assertEquals(1, lines.getAdapter().getCount());
		((EditText) talk.findViewById(R.id.chat_et_msg)).setText("收到");
		talk.findViewById(R.id.chat_send).performClick();
		// The reply reaches the colleague with the manager's id as sender.
		assertEquals("&from=" + manager.id + "&text=收到", receive(colleague));
		AppSupport.waitUntil("the reply in the conversation", () -> lines.getAdapter().getCount() == 2);
		assertEquals("收到", ((Chat) lines.getAdapter().getItem(1)).getMsg());
		colleague.close();
	}
}

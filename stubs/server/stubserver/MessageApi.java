// Server stand-in, messages, reminders and voice (D1-D9, survey/msgcard.md): messages sent to groups and contacts of a
// book (read by each account, pushed again to the unread, deleted per account), reminders shared with contacts
// (started, cancelled, deleted, synced by change stamp), and the special characters that voice grammars leave out.
// A push is kept in the area's state (pushes: "<user id>:<message or reminder id>"); nothing reaches a device.
package stubserver;

import static stubserver.Server.obj;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.Book;
import stubserver.State.Contact;
import stubserver.State.User;

public class MessageApi {

	/** What both kinds share: sender, book, text, pictures ("big|small" each), who received it and who read it. */
	public static class Item {
		public String id, bookId, senderId, content;
		public long addTime;
		public final List<String> images = new ArrayList<String>();
		/** Contact ids of the receivers. */
		public final Set<String> contactIds = new LinkedHashSet<String>();
		public final Set<String> readers = new HashSet<String>();
		public final Set<String> deletedFor = new HashSet<String>();
	}

	public static class Message extends Item {
		public String sendTo = "", type = "1", link = "";
	}

	public static class Remind extends Item {
		public String frequency = "0", people = "0";
		/** The alarm's time, null when the reminder isn't timed. */
		public Long beginTime;
		public boolean warn, deleted;
		public long updated;
	}

	public static class Data {
		public final Map<String, Message> messages = new LinkedHashMap<String, Message>();
		public final Map<String, Remind> reminds = new LinkedHashMap<String, Remind>();
		public final List<String> pushes = new ArrayList<String>();
	}

	/** The characters the voice grammar can't hold; special_char_get answers them as a JSON array. */
	static final String SPECIAL_CHARS = "[\"(\",\")\",\"（\",\"）\",\"-\",\"_\",\"#\",\"*\",\"@\",\".\",\"·\",\"|\",\"[\",\"]\",\"<\",\">\"]";

	static void register(Server s) {
		s.method("notice_send_v45", MessageApi::send);
		s.method("message_list_all", MessageApi::list);
		s.method("message_detail", MessageApi::detail);
		s.method("notice_read_V40", MessageApi::read);
		s.method("message_push", MessageApi::push);
		s.method("message_delete_by_notice_id", MessageApi::delete);
		s.method("notice_unread_list", MessageApi::unreadList);
		s.method("remind_send", MessageApi::remindSend);
		s.method("remind_list_all", MessageApi::remindList);
		s.method("remind_detail", MessageApi::remindDetail);
		s.method("remind_push", r -> remindWarn(r, true));
		s.method("remind_cancel_reminder", r -> remindWarn(r, false));
		s.method("remind_delete", MessageApi::remindDelete);
		s.method("special_char_get", r -> Reply.bytes("application/json; charset=utf-8",
				SPECIAL_CHARS.getBytes(StandardCharsets.UTF_8)));
	}

	public static Data data(State st) {
		return st.area("message", Data::new);
	}

	// ---- messages

	private static Reply send(Request r) throws Exception {
		User user = r.user();
		State st = r.state;
		JSONObject json = r.json();
		String content = json.optString("content").trim();
		Book book = st.books.get(json.optString("book_id"));
		if (content.isEmpty()) {
			return Reply.fail("消息内容不能为空");
		}
		if (book == null || !st.liveFor(book, user)) {
			return Reply.fail("您不在该通讯录中");
		}
		Message message = new Message();
		receivers(st, message, book, json.optJSONArray("group_ids"), json.optJSONArray("mc_ids"));
		if (message.contactIds.isEmpty()) {
			return Reply.fail("请选择接收人");
		}
		JSONArray images = json.optJSONArray("imgs");
		if (images != null && images.length() > 3) {
			return Reply.fail("最多只支持上传三张图片");
		}
		for (int i = 0; images != null && i < images.length(); i++) {
			byte[] image = Server.decodeBase64(images.optString(i));
			if (image.length > 0) {
				String path = r.server.store("notice", "jpg", image);
				message.images.add(path + "|" + path);
			}
		}
		message.id = st.nextId();
		message.bookId = book.id;
		message.senderId = user.id;
		message.content = content;
		message.sendTo = json.optString("send_to");
		message.addTime = st.clock.now();
		message.readers.add(user.id);
		data(st).messages.put(message.id, message);
		JSONObject item = messageItem(st, message, user);
		item.put("add_time", State.time(message.addTime));
		item.put("add_user_head_img", item.remove("add_user_img_url"));
		return Reply.ok(item, "发布成功");
	}

	/** The live contacts of the groups and the contacts named, in the book. */
	private static void receivers(State st, Item item, Book book, JSONArray groupIds, JSONArray contactIds) {
		Set<String> groups = new HashSet<String>();
		Set<String> contacts = new HashSet<String>();
		for (int i = 0; groupIds != null && i < groupIds.length(); i++) {
			groups.add(groupIds.optString(i));
		}
		for (int i = 0; contactIds != null && i < contactIds.length(); i++) {
			contacts.add(contactIds.optString(i));
		}
		for (Contact contact : st.contactsOf(book.id)) {
			if (contact.live() && (groups.contains(contact.groupId) || contacts.contains(contact.id))) {
				item.contactIds.add(contact.id);
			}
		}
	}

	private static boolean receives(State st, Item item, User user) {
		for (String id : item.contactIds) {
			Contact contact = st.contacts.get(id);
			if (contact != null && contact.userId.equals(user.id)) {
				return true;
			}
		}
		return false;
	}

	private static boolean sees(State st, Item item, User user) {
		return !item.deletedFor.contains(user.id) && (item.senderId.equals(user.id) || receives(st, item, user));
	}

	private static Message message(Request r, String id, User user) {
		Message message = data(r.state).messages.get(id);
		if (message == null || !sees(r.state, message, user)) {
			throw Reply.refuse("消息不存在");
		}
		return message;
	}

	private static String imageUrl(Item item) {
		return String.join(",", item.images);
	}

	/** The sender's name in the book (the phone when the sender has no contact there). */
	private static String senderName(State st, Item item) {
		Contact contact = st.contactOf(item.bookId, item.senderId);
		User sender = st.users.get(item.senderId);
		return contact != null ? contact.title : sender.mobile;
	}

	private static JSONObject messageItem(State st, Message message, User user) {
		return obj("id", message.id, "book_id", message.bookId, "content", message.content,
				"add_time", CardApi.time(message.addTime), "add_user_name", senderName(st, message),
				"add_user_id", message.senderId, "img_url", imageUrl(message),
				"read_status", String.valueOf(message.readers.contains(user.id)), "type", message.type,
				"add_user_img_url", st.users.get(message.senderId).imgUrl, "send_to", message.sendTo,
				"link", message.link);
	}

	/** id "-1": all of the account's messages; "0": the newest ten; another id: the ten before it. */
	private static Reply list(Request r) {
		User user = r.user();
		String cursor = r.json().optString("id", "-1");
		List<Message> messages = new ArrayList<Message>(data(r.state).messages.values());
		JSONArray list = new JSONArray();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message message = messages.get(i);
			if (!sees(r.state, message, user)) {
				continue;
			}
			if (!cursor.equals("-1") && !cursor.equals("0") && Long.parseLong(message.id) >= Long.parseLong(cursor)) {
				continue;
			}
			list.put(messageItem(r.state, message, user));
			if (!cursor.equals("-1") && list.length() == 10) {
				break;
			}
		}
		return Reply.ok(list);
	}

	/** The receivers (the sender aside) with their read state. */
	private static JSONArray readers(State st, Item item, boolean withPhone) throws Exception {
		JSONArray list = new JSONArray();
		for (String id : item.contactIds) {
			Contact contact = st.contacts.get(id);
			if (contact.userId.equals(item.senderId)) {
				continue;
			}
			User account = st.users.get(contact.userId);
			JSONObject reader = obj("title", contact.title,
					"img_url", contact.headImg.isEmpty() ? account.imgUrl : contact.headImg,
					"read_status", String.valueOf(item.readers.contains(contact.userId)), "position", contact.position);
			if (withPhone) {
				reader.put("mobile", contact.mobile);
				reader.put("status", st.active(contact) ? "1" : "0");
			}
			list.put(reader);
		}
		return list;
	}

	private static Reply detail(Request r) throws Exception {
		User user = r.user();
		Message message = message(r, r.json().optString("id"), user);
		return Reply.ok(obj("contact_list", readers(r.state, message, true),
				"info", new JSONArray().put(messageItem(r.state, message, user))));
	}

	/** Marks a message, or a reminder (they share one id space), read by the account. */
	private static Reply read(Request r) {
		User user = r.user();
		String id = r.param("notice_id");
		Item item = data(r.state).messages.get(id);
		if (item == null) {
			item = data(r.state).reminds.get(id);
		}
		if (item == null || !sees(r.state, item, user)) {
			return Reply.fail("消息不存在");
		}
		if (item.readers.add(user.id) && item instanceof Remind) {
			((Remind) item).updated = r.state.stamp();
		}
		return Reply.ok("", "已读");
	}

	/** The sender pushes the message again to every receiver who hasn't read it. */
	private static Reply push(Request r) {
		User user = r.user();
		Message message = message(r, r.json().optString("id"), user);
		if (!message.senderId.equals(user.id)) {
			return Reply.fail("只有发送人可以提醒未读成员");
		}
		int count = 0;
		for (String id : message.contactIds) {
			Contact contact = r.state.contacts.get(id);
			if (!message.readers.contains(contact.userId)) {
				data(r.state).pushes.add(contact.userId + ":" + message.id);
				count++;
			}
		}
		return count == 0 ? Reply.ok("", "所有人都已阅读") : Reply.ok("", "已提醒" + count + "位未读成员");
	}

	private static Reply delete(Request r) {
		User user = r.user();
		for (String id : r.json().optString("ids").split(",")) {
			message(r, id.trim(), user).deletedFor.add(user.id);
		}
		return Reply.ok("", "删除成功");
	}

	private static Reply unreadList(Request r) {
		User user = r.user();
		Message message = message(r, r.param("notice_id"), user);
		JSONArray list = new JSONArray();
		for (String id : message.contactIds) {
			Contact contact = r.state.contacts.get(id);
			if (!message.readers.contains(contact.userId)) {
				User account = r.state.users.get(contact.userId);
				list.put(obj("title", contact.title, "mobile", contact.mobile, "img_url", account.imgUrl,
						"user_id", contact.userId, "is_actived", r.state.active(contact) ? "1" : "0"));
			}
		}
		return Reply.ok(list);
	}

	// ---- reminders

	private static Remind remind(Request r, String id, User user) {
		Remind remind = data(r.state).reminds.get(id);
		if (remind == null || remind.deleted || !sees(r.state, remind, user)) {
			throw Reply.refuse("提醒不存在");
		}
		return remind;
	}

	/** id "0" makes a reminder, another id edits the sender's own. */
	private static Reply remindSend(Request r) {
		User user = r.user();
		State st = r.state;
		JSONObject json = r.json();
		String content = json.optString("content").trim();
		if (content.isEmpty()) {
			return Reply.fail("提醒内容不能为空");
		}
		Remind remind;
		String id = json.optString("id", "0");
		if (id.equals("0") || id.isEmpty()) {
			remind = new Remind();
			remind.id = st.nextId();
			remind.senderId = user.id;
			remind.addTime = st.clock.now();
			remind.readers.add(user.id);
		} else {
			remind = remind(r, id, user);
			if (!remind.senderId.equals(user.id)) {
				return Reply.fail("只能编辑自己创建的提醒");
			}
		}
		boolean timing = json.optString("is_timing").equalsIgnoreCase("true");
		Long begin = null;
		if (timing) {
			try {
				begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(json.optString("begin_time").trim()).getTime();
			} catch (ParseException e) {
				return Reply.fail("请选择提醒日期和时间");
			}
		}
		Set<String> contactIds = new LinkedHashSet<String>();
		String bookId = json.optString("book_id", "0");
		for (String contactId : json.optString("mc_ids").split(",")) {
			Contact contact = st.contacts.get(contactId.trim());
			if (contact != null && contact.live()) {
				contactIds.add(contact.id);
				if (bookId.equals("0")) {
					bookId = contact.bookId;
				}
			}
		}
		if (contactIds.isEmpty()) {
			return Reply.fail("请选择提醒人员");
		}
		remind.bookId = bookId;
		remind.content = content;
		remind.contactIds.clear();
		remind.contactIds.addAll(contactIds);
		remind.beginTime = begin;
		remind.warn = timing;
		remind.frequency = json.optString("frequency", "0");
		remind.people = json.optString("people", "0");
		remind.images.clear();
		for (int i = 1; i <= 3; i++) {
			byte[] image = Server.decodeBase64(json.optString("img_byte_str" + i));
			if (image.length > 0) {
				String path = r.server.store("remind", "jpg", image);
				remind.images.add(path + "|" + path);
			}
		}
		remind.updated = st.stamp();
		data(st).reminds.put(remind.id, remind);
		return Reply.ok(obj("remind_id", remind.id), id.equals("0") ? "提醒创建成功" : "提醒修改成功");
	}

	private static JSONObject remindItem(State st, Remind remind, User user) {
		Book book = st.books.get(remind.bookId);
		List<String> ids = new ArrayList<String>(remind.contactIds);
		boolean deleted = remind.deleted || remind.deletedFor.contains(user.id);
		return obj("id", remind.id, "book_id", remind.bookId, "content", remind.content,
				"add_time", CardApi.time(remind.addTime), "add_user_name", senderName(st, remind),
				"add_user_id", remind.senderId, "img_url", imageUrl(remind),
				"read_status", String.valueOf(remind.readers.contains(user.id)),
				"add_user_img_url", st.users.get(remind.senderId).imgUrl, "title", book != null ? book.title : "",
				"frequency", remind.frequency, "people", remind.people,
				"begin_time", remind.beginTime != null ? CardApi.time(remind.beginTime) : "",
				"is_timing", String.valueOf(remind.beginTime != null), "mc_ids", String.join(",", ids),
				"is_warn", remind.warn ? "1" : "0", "is_delete", deleted ? "1" : "0",
				"is_me", remind.senderId.equals(user.id) ? "1" : "0");
	}

	/** The account's reminders changed after timespan (deleted ones as is_delete "1"), and the newest stamp. */
	private static Reply remindList(Request r) {
		User user = r.user();
		String timespan = r.json().optString("timespan", "0");
		long since = timespan.matches("\\d+") ? Long.parseLong(timespan) : 0;
		long newest = since;
		JSONArray list = new JSONArray();
		for (Remind remind : data(r.state).reminds.values()) {
			boolean mine = remind.senderId.equals(user.id) || receives(r.state, remind, user);
			if (mine && remind.updated > since) {
				list.put(remindItem(r.state, remind, user));
				newest = Math.max(newest, remind.updated);
			}
		}
		return Reply.ok(obj("list", list, "new_timespan", String.valueOf(newest)));
	}

	private static Reply remindDetail(Request r) throws Exception {
		User user = r.user();
		Remind remind = remind(r, r.json().optString("id"), user);
		return Reply.ok(obj("info", remindItem(r.state, remind, user), "contact_list", readers(r.state, remind, false)));
	}

	private static Reply remindWarn(Request r, boolean warn) {
		User user = r.user();
		Remind remind = remind(r, r.json().optString("id"), user);
		if (!remind.senderId.equals(user.id)) {
			return Reply.fail("只能设置自己创建的提醒");
		}
		if (warn && remind.beginTime == null) {
			return Reply.fail("该提醒没有设置提醒时间");
		}
		remind.warn = warn;
		remind.updated = r.state.stamp();
		if (warn) {
			for (String id : remind.contactIds) {
				Contact contact = r.state.contacts.get(id);
				if (remind.people.equals("1") || contact.userId.equals(user.id)) {
					data(r.state).pushes.add(contact.userId + ":" + remind.id);
				}
			}
		}
		return Reply.ok("", warn ? "已开启提醒" : "已取消提醒");
	}

	/** The sender deletes a reminder for everyone; a receiver only for himself. */
	private static Reply remindDelete(Request r) {
		User user = r.user();
		for (String id : r.json().optString("ids").split(",")) {
			Remind remind = remind(r, id.trim(), user);
			if (remind.senderId.equals(user.id)) {
				remind.deleted = true;
			} else {
				remind.deletedFor.add(user.id);
			}
			remind.updated = r.state.stamp();
		}
		return Reply.ok("", "删除成功");
	}
}

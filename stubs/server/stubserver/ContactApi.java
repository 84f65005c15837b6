// Server stand-in, contact books (B1-B10, survey/contact.md): the sync of a book's groups and contacts (changes
// between two stamps, paged, and what was deleted since), adding, editing and deleting contacts and groups, the
// manager hand-over, importing phone contacts (compressed both ways), remarks, invitation SMS and the colleagues'
// punch state of today. book_group_contact_delete serves all its levels, the books' too (1 dissolves, 4 empties).
package stubserver;

import static stubserver.Server.obj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.Book;
import stubserver.State.Contact;
import stubserver.State.Group;
import stubserver.State.User;

class ContactApi {

	static void register(Server s) {
		s.method("get_contact_list_by_book_id", ContactApi::contactList);
		s.method("get_deleted_book_group_contact_ids", ContactApi::deletedIds);
		s.method("contact_add_or_update", ContactApi::saveContact);
		s.method("group_add_or_update", ContactApi::saveGroup);
		s.method("book_group_contact_delete", ContactApi::delete);
		s.method("book_change_manager", ContactApi::changeManager);
		s.method("contact_import_compress_v322", ContactApi::importContacts);
		s.method("contact_save_other", ContactApi::saveRemark);
		s.method("sms_send", ContactApi::smsSend);
		s.method("contact_check_get_record_all_V34", ContactApi::punchStates);
	}

	/** The invitation SMS "sent": {sender's user id, mobile, text}. */
	static List<String[]> sms(State st) {
		return st.area("contact-sms", ArrayList::new);
	}

	/** The contact as the sync gives it. */
	static JSONObject contactItem(State st, Contact c) {
		Book book = st.books.get(c.bookId);
		return obj("bookId", c.bookId, "groupId", c.groupId, "userId", c.userId, "contactId", c.id,
				"contactTitle", c.title, "mobile", c.mobile, "isVisible", c.isVisible ? "True" : "False",
				"headImg", c.headImg, "isActive", st.active(c) ? "True" : "False", "sortId", String.valueOf(c.sortId),
				"status", c.status, "position", c.position, "contact_other", c.contactOther,
				"isManager", st.isManager(book, c.userId) ? "True" : "False");
	}

	/** The book of a parameter, live for the account; refuses otherwise. */
	private static Book book(State st, String bookId, User user) {
		Book book = st.books.get(bookId);
		if (book == null || !st.liveFor(book, user)) {
			throw Reply.refuse("通讯录不存在");
		}
		return book;
	}

	private static Book managedBook(State st, String bookId, User user) {
		Book book = book(st, bookId, user);
		if (!st.isManager(book, user.id)) {
			throw Reply.refuse("只有管理员可以操作");
		}
		return book;
	}

	private static Group liveGroup(State st, Book book, String groupId) {
		Group group = st.groups.get(groupId);
		if (group == null || !group.live() || !group.bookId.equals(book.id)) {
			throw Reply.refuse("分组不存在");
		}
		return group;
	}

	private static Contact liveContact(State st, Book book, String contactId) {
		Contact contact = st.contacts.get(contactId);
		if (contact == null || !contact.live() || !contact.bookId.equals(book.id)) {
			throw Reply.refuse("联系人不存在");
		}
		return contact;
	}

	static Contact contactByMobile(State st, String bookId, String mobile) {
		for (Contact contact : st.contactsOf(bookId)) {
			if (contact.live() && contact.mobile.equals(mobile)) {
				return contact;
			}
		}
		return null;
	}

	private static Contact newContact(State st, Group group, String title, String mobile, String other) {
		Contact contact = st.addContact(group, title, mobile);
		contact.contactOther = other;
		contact.headImg = st.users.get(contact.userId).imgUrl;
		return contact;
	}

	/**
	 * Page 0: the book, its groups changed after beginTimeSpan and how many contacts changed; page n: the n-th
	 * pageSize of those contacts. All pages count changes up to endTimeSpan, which page 0 fixes (sent as 0).
	 */
	private static Reply contactList(Request r) throws Exception {
		State st = r.state;
		User user = r.user();
		JSONObject json = r.json();
		Book book = st.books.get(json.optString("bookId"));
		if (book == null) {
			return Reply.fail("通讯录不存在");
		}
		long begin = json.optLong("beginTimeSpan");
		long end = json.optLong("endTimeSpan");
		if (end == 0) {
			end = st.stamp();
		}
		boolean live = st.liveFor(book, user);
		List<Contact> changed = new ArrayList<Contact>();
		for (Contact contact : st.contactsOf(book.id)) {
			if (live && contact.updated > begin && contact.updated <= end) {
				changed.add(contact);
			}
		}
		int pageIndex = json.optInt("pageIndex");
		JSONObject result = obj("endTimeSpan", end);
		if (pageIndex == 0) {
			JSONArray groups = new JSONArray();
			for (Group group : st.groupsOf(book.id)) {
				if (live && group.updated > begin && group.updated <= end) {
					groups.put(obj("bookId", book.id, "groupId", group.id, "groupTitle", group.title,
							"isSystem", group.isSystem ? "True" : "False", "sortId", String.valueOf(group.sortId),
							"status", group.status));
				}
			}
			result.put("bookInfo", AccountApi.bookItem(st, book, user));
			result.put("groups", groups);
			result.put("contactsCount", String.valueOf(changed.size()));
		} else {
			int size = Math.max(json.optInt("pageSize", 100), 1);
			JSONArray contacts = new JSONArray();
			for (int i = (pageIndex - 1) * size; i < Math.min(pageIndex * size, changed.size()); i++) {
				contacts.put(contactItem(st, changed.get(i)));
			}
			result.put("contacts", contacts);
		}
		return Reply.ok(result);
	}

	/** For each book the app holds: gone for the account, or its groups and contacts deleted after its stamp. */
	private static Reply deletedIds(Request r) throws Exception {
		State st = r.state;
		User user = r.user();
		JSONArray books = r.json().optJSONArray("bookIdTimeSpan");
		JSONArray deletedBooks = new JSONArray(), deletedGroups = new JSONArray(), deletedContacts = new JSONArray();
		for (int i = 0; books != null && i < books.length(); i++) {
			JSONObject item = books.getJSONObject(i);
			String bookId = item.optString("mobile_book_id");
			long since = item.optLong("time_span");
			Book book = st.books.get(bookId);
			if (book == null || !st.liveFor(book, user)) {
				deletedBooks.put(obj("book_id", bookId));
				continue;
			}
			for (Group group : st.groupsOf(bookId)) {
				if (!group.live() && group.updated > since) {
					deletedGroups.put(obj("book_id", bookId, "group_id", group.id));
				}
			}
			for (Contact contact : st.contactsOf(bookId)) {
				if (!contact.live() && contact.updated > since) {
					deletedContacts.put(obj("book_id", bookId, "contact_id", contact.id));
				}
			}
		}
		return Reply.ok(obj("deleted_book_ids", deletedBooks, "deleted_book_group_ids", deletedGroups,
				"deleted_book_contact_ids", deletedContacts));
	}

	/** Adds a contact (contact_id "0", the manager) or changes one (the manager, or the contact's own account). */
	private static Reply saveContact(Request r) {
		State st = r.state;
		User user = r.user();
		Book book = book(st, r.param("book_id"), user);
		String title = r.param("title").trim();
		String mobile = r.param("mobile").trim();
		if (title.isEmpty()) {
			return Reply.fail("姓名不能为空");
		}
		if (!AccountApi.isMobile(mobile)) {
			return Reply.fail("手机号码格式不正确");
		}
		Group group = liveGroup(st, book, r.param("group_id"));
		String contactId = r.param("contact_id");
		Contact contact = contactId.isEmpty() || contactId.equals("0") ? null : liveContact(st, book, contactId);
		if (!st.isManager(book, user.id) && (contact == null || !contact.userId.equals(user.id))) {
			return Reply.fail("只有管理员可以操作");
		}
		Contact same = contactByMobile(st, book.id, mobile);
		if (same != null && same != contact) {
			return Reply.fail("该手机号已在通讯录中");
		}
		if (contact == null) {
			contact = newContact(st, group, title, mobile, "");
		} else if (!contact.mobile.equals(mobile)) {
			contact.mobile = mobile;
			contact.userId = st.userFor(mobile).id;
			contact.headImg = st.users.get(contact.userId).imgUrl;
		}
		contact.groupId = group.id;
		contact.title = title;
		contact.position = r.param("position");
		contact.isVisible = !r.param("is_visible").equalsIgnoreCase("false");
		contact.contactOther = r.param("other_json_str");
		st.touch(contact);
		return Reply.ok(obj("contact_id", contact.id, "user_id", contact.userId, "sort_id", String.valueOf(contact.sortId),
				"is_actived", st.active(contact) ? "1" : "0", "img_url", contact.headImg), "保存成功");
	}

	/** Adds (group_id "0") or renames a group; names are unique in a book. */
	private static Reply saveGroup(Request r) {
		State st = r.state;
		Book book = managedBook(st, r.param("book_id"), r.user());
		String title = r.param("title").trim();
		if (title.isEmpty()) {
			return Reply.fail("分组名称不能为空");
		}
		String groupId = r.param("group_id");
		Group group = groupId.isEmpty() || groupId.equals("0") ? null : liveGroup(st, book, groupId);
		for (Group other : st.groupsOf(book.id)) {
			if (other.live() && other != group && other.title.equals(title)) {
				return Reply.fail("分组名称不能重复");
			}
		}
		if (group == null) {
			group = st.addGroup(book, title);
		} else {
			group.title = title;
			st.touch(group);
		}
		return Reply.ok(obj("id", group.id, "book_id", book.id, "title", group.title, "sort_id", String.valueOf(group.sortId),
				"is_system", String.valueOf(group.isSystem), "add_time", String.valueOf(group.addTime)), "保存成功");
	}

	/** Level 1 dissolves a book, 2 deletes a group with its contacts, 3 a contact, 4 empties a book; the manager's. */
	private static Reply delete(Request r) {
		State st = r.state;
		User user = r.user();
		Book book = managedBook(st, r.param("book_id"), user);
		String level = r.param("level");
		String id = r.param("id");
		if (level.equals("1") || level.equals("4")) {
			for (Contact contact : st.contactsOf(book.id)) {
				if (contact.live()) {
					st.delete(contact);
				}
			}
			if (level.equals("1")) {
				for (Group group : st.groupsOf(book.id)) {
					if (group.live()) {
						st.delete(group);
					}
				}
				st.delete(book);
			}
		} else if (level.equals("2")) {
			Group group = liveGroup(st, book, id);
			if (group.isSystem) {
				return Reply.fail("默认分组不能删除");
			}
			for (Contact contact : st.contactsOf(book.id)) {
				if (contact.live() && contact.groupId.equals(group.id)) {
					if (st.isManager(book, contact.userId)) {
						return Reply.fail("请先将管理员移出该分组");
					}
					st.delete(contact);
				}
			}
			st.delete(group);
		} else if (level.equals("3")) {
			Contact contact = liveContact(st, book, id);
			if (st.isManager(book, contact.userId)) {
				return Reply.fail("不能删除管理员");
			}
			st.delete(contact);
		} else {
			return Reply.fail("参数错误");
		}
		return Reply.ok("", "删除成功");
	}

	private static Reply changeManager(Request r) {
		State st = r.state;
		User user = r.user();
		Book book = managedBook(st, r.param("book_id"), user);
		Contact original = liveContact(st, book, r.param("original_contact_id"));
		Contact next = liveContact(st, book, r.param("new_contact_id"));
		if (!original.userId.equals(user.id) || next.userId.equals(user.id)) {
			return Reply.fail("参数错误");
		}
		book.managerId = next.userId;
		st.touch(book);
		st.touch(original);
		st.touch(next);
		return Reply.ok("", "管理员已转换");
	}

	/** Adds the phones not yet in the book to a group; json_str and the whole reply are Base64 of GZIP. */
	private static Reply importContacts(Request r) throws Exception {
		return BookApi.compressed(r, q -> {
			State st = q.state;
			Book book = managedBook(st, q.param("book_id"), q.user());
			Group group = liveGroup(st, book, q.param("group_id"));
			JSONArray items = new JSONArray(Server.gunzipBase64(q.param("json_str")));
			JSONArray added = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String mobile = item.optString("tel").replaceAll("[\\s-]", "");
				String name = item.optString("name").trim();
				if (name.isEmpty() || !AccountApi.isMobile(mobile) || contactByMobile(st, book.id, mobile) != null) {
					continue;
				}
				Contact contact = newContact(st, group, name, mobile, item.optString("contact_other"));
				added.put(obj("mobile", mobile, "user_id", contact.userId, "contact_id", contact.id,
						"sort_id", String.valueOf(contact.sortId), "is_actived", st.active(contact) ? "1" : "0",
						"is_visible", "true", "contact_other", contact.contactOther, "img_url", contact.headImg));
			}
			return Reply.ok(obj("success_list", added), "导入成功");
		});
	}

	/** A contact's remark, set by the book's manager or by the contact's own account. */
	private static Reply saveRemark(Request r) {
		State st = r.state;
		User user = r.user();
		JSONObject json = r.json();
		Contact contact = st.contacts.get(json.optString("contact_id"));
		Book book = contact == null ? null : st.books.get(contact.bookId);
		if (contact == null || !contact.live() || !st.liveFor(book, user)) {
			return Reply.fail("联系人不存在");
		}
		if (!st.isManager(book, user.id) && !contact.userId.equals(user.id)) {
			return Reply.fail("只有管理员可以操作");
		}
		contact.remark = json.optString("remark");
		return Reply.ok("", "保存成功");
	}

	/** Type 1 invites the given phones in the sender's words; type 2 invites every inactive contact of a book. */
	private static Reply smsSend(Request r) {
		State st = r.state;
		User user = r.user();
		JSONObject json = r.json();
		List<String[]> messages = new ArrayList<String[]>();
		if (json.optString("type").equals("2")) {
			Book book = managedBook(st, json.optString("book_id"), user);
			for (Contact contact : st.contactsOf(book.id)) {
				if (contact.live() && !st.active(contact)) {
					messages.add(new String[] { contact.mobile, contact.title + "，您已加入“" + book.title + "”，请下载动本查看。" });
				}
			}
		} else {
			for (String mobile : json.optString("mobiles").split(",")) {
				if (!AccountApi.isMobile(mobile.trim())) {
					return Reply.fail("手机号码格式不正确");
				}
				messages.add(new String[] { mobile.trim(), json.optString("title") + "，" + json.optString("sendtitle")
						+ "邀请您加入“" + json.optString("book_title") + "”，请下载动本查看。" });
			}
		}
		// Only the stub does this: the real server sends these invitations as SMS, but here
		// nothing goes out. Each message is kept in the state's contact-sms list with the sender's
		// id and printed to standard output.
		for (String[] message : messages) {
			sms(st).add(new String[] { user.id, message[0], message[1] });
			System.out.println("[stubserver] sms to " + message[0] + ": " + message[1]);
		}
		return Reply.ok("", "短信已发送");
	}

	/** The last punch of today of each member of the book, and the remarks of its contacts. */
	private static Reply punchStates(Request r) {
		State st = r.state;
		Book book = book(st, r.param("book_id"), r.user());
		long today = AttendSetApi.startOfDay(st.clock.now());
		JSONArray records = new JSONArray(), remarks = new JSONArray();
		for (Contact contact : st.contactsOf(book.id)) {
			if (!contact.live()) {
				continue;
			}
			AttendApi.Punch last = null;
			for (AttendApi.Punch punch : AttendApi.data(st).punches) {
				if (punch.userId.equals(contact.userId) && punch.time >= today) {
					last = punch;
				}
			}
			if (last != null) {
				int type = Integer.parseInt(last.type);
				records.put(obj("user_id", contact.userId, "status", last.type, "check_time", State.time(last.time),
						"longitude", last.longitude, "latitude", last.latitude, "address", last.address,
						"statusname", type > 0 && type <= AttendApi.TYPES.length ? AttendApi.TYPES[type - 1] : ""));
			}
			if (!contact.remark.isEmpty()) {
				remarks.put(obj("mc_id", contact.id, "remark", contact.remark));
			}
		}
		return Reply.ok(obj("record_list", records, "status_list", remarks));
	}
}

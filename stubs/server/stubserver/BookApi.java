// Server stand-in, books, pickers, phone address book and backups (B11-B21, survey/contact.md): creating a book (by
// hand or from phone contacts, compressed both ways; from photos, which are kept for a person to type in), editing it,
// leaving it, complaints, join applications (BookApi.data(state).applies; nothing in the app makes one), moving
// contacts between groups, and the cloud backups of the phone's address book
// (batches of export entries, paged). The books' rows go out in the snake-case form of BookInfoManager.
package stubserver;

import static stubserver.Server.obj;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.Book;
import stubserver.State.Contact;
import stubserver.State.Group;
import stubserver.State.User;

public class BookApi {

	/** How many backup entries one page of get_back_up_detail holds. */
	static final int BACKUP_PAGE = 100;

	/** A request to join a book; state "0" open, "1" agreed, "2" refused. */
	public static class Apply {
		public final String id, bookId, name, mobile;
		public final long time;
		public String state = "0";

		Apply(String id, String bookId, String name, String mobile, long time) {
			this.id = id;
			this.bookId = bookId;
			this.name = name;
			this.mobile = mobile;
			this.time = time;
		}
	}

	/** One cloud backup of a phone's address book: type "1" a backup, "2" the copy taken before an overwrite. */
	public static class Backup {
		public final String id, userId, type, device;
		public final int groupNum, total;
		public final long time;
		/** The export entries (one JSON object each: a contact, or only a group_title). */
		public final List<String> entries = new ArrayList<String>();

		Backup(String id, String userId, String type, String device, int groupNum, int total, long time) {
			this.id = id;
			this.userId = userId;
			this.type = type;
			this.device = device;
			this.groupNum = groupNum;
			this.total = total;
			this.time = time;
		}

		public int contactNum() throws Exception {
			int count = 0;
			for (String entry : entries) {
				JSONObject o = new JSONObject(entry);
				count += o.length() > 1 || !o.has("group_title") ? 1 : 0;
			}
			return count;
		}
	}

	public static class Data {
		public final List<Apply> applies = new ArrayList<Apply>();
		public final List<Backup> backups = new ArrayList<Backup>();
		/** {user id, book id, content, time}. */
		public final List<String[]> complaints = new ArrayList<String[]>();
		/** Book id to the stored photos of its paper list, waiting to be typed in. */
		public final Map<String, List<String>> photos = new LinkedHashMap<String, List<String>>();
	}

	public static Data data(State st) {
		return st.area("books", Data::new);
	}

	/** Someone asks to join a book. */
	public static Apply apply(State st, Book book, String name, String mobile) {
		Apply apply = new Apply(st.nextId(), book.id, name, mobile, st.stamp());
		data(st).applies.add(apply);
		return apply;
	}

	static void register(Server s) {
		s.method("book_add_or_update", BookApi::saveBook);
		s.method("create_book_and_contact", BookApi::createBook);
		s.method("book_add_upload_img", BookApi::createBookByPhotos);
		s.method("contact_logout_book", BookApi::leaveBook);
		s.method("book_complain_add", BookApi::complain);
		s.method("get_book_apply_list", BookApi::applyList);
		s.method("pass_book_apply", r -> decide(r, "1"));
		s.method("reject_book_apply", r -> decide(r, "2"));
		s.method("contact_change_group", BookApi::changeGroup);
		s.method("get_nearly_back_up", BookApi::nearlyBackup);
		s.method("create_back_up", BookApi::createBackup);
		s.method("set_back_up_detail", BookApi::backupDetailAdd);
		s.method("get_user_back_up_list", BookApi::backupList);
		s.method("get_back_up_detail", BookApi::backupDetail);
	}

	// ---- the snake-case rows

	static JSONObject bookRow(State st, Book book, User user) {
		Contact manager = st.contactOf(book.id, book.managerId);
		return obj("id", Integer.parseInt(book.id), "title", book.title, "img_url", book.imgUrl, "is_public", book.isPublic,
				"is_manager", st.isManager(book, user.id), "add_time", State.time(book.addTime),
				"deleted", st.liveFor(book, user) ? 1 : 0, "manager_name", manager != null ? manager.title : "",
				"service_level", Integer.parseInt(book.serviceLevel), "location", book.location,
				"is_system", book.isSystem ? "True" : "False", "attendance_status", book.attendanceStatus);
	}

	static JSONObject groupRow(Group group) {
		return obj("book_id", Integer.parseInt(group.bookId), "id", Integer.parseInt(group.id), "title", group.title,
				"is_system", group.isSystem, "sort_id", group.sortId, "add_time", group.addTime,
				"deleted", group.live() ? 1 : 0);
	}

	static JSONObject contactRow(State st, Contact c) {
		return obj("book_id", c.bookId, "group_id", c.groupId, "user_id", c.userId, "contact_id", c.id, "title", c.title,
				"mobile", c.mobile, "is_actived", st.active(c) ? "1" : "0", "sort_id", String.valueOf(c.sortId),
				"contact_other", c.contactOther, "is_visible", c.isVisible, "img_url", c.headImg, "add_time", c.addTime,
				"deleted", c.status, "position", c.position, "is_manager", st.isManager(st.books.get(c.bookId), c.userId));
	}

	/** book_list, group_list and contact_list of a book. */
	static JSONObject lists(State st, Book book, User user) {
		JSONArray groups = new JSONArray(), contacts = new JSONArray();
		for (Group group : st.groupsOf(book.id)) {
			if (group.live()) {
				groups.put(groupRow(group));
			}
		}
		for (Contact contact : st.contactsOf(book.id)) {
			if (contact.live()) {
				contacts.put(contactRow(st, contact));
			}
		}
		return obj("book_list", new JSONArray().put(bookRow(st, book, user)), "group_list", groups, "contact_list", contacts);
	}

	// ---- books

	private static Book managedBook(State st, String bookId, User user) {
		Book book = st.books.get(bookId);
		if (book == null || !st.liveFor(book, user)) {
			throw Reply.refuse("名单不存在");
		}
		if (!st.isManager(book, user.id)) {
			throw Reply.refuse("只有管理员可以操作");
		}
		return book;
	}

	private static String title(String title) {
		if (title.trim().isEmpty()) {
			throw Reply.refuse("名单名称不能为空");
		}
		return title.trim();
	}

	/** A stored picture of Base64 text, or "" when there is none. */
	private static String picture(Request r, String base64) {
		byte[] image = Server.decodeBase64(base64.trim());
		return image.length == 0 ? "" : r.server.store("book", "jpg", image);
	}

	/** A new book with its default group, where its manager stands under his name. */
	private static Book newBook(Request r, String title, String managerName, String location, String logo) {
		State st = r.state;
		User user = r.user();
		Book book = st.addBook(title(title), user);
		book.location = location;
		book.imgUrl = picture(r, logo);
		Group group = st.addGroup(book, "未分组");
		group.isSystem = true;
		Contact manager = st.addContact(group, managerName.trim().isEmpty() ? user.mobile : managerName.trim(), user.mobile);
		manager.headImg = user.imgUrl;
		return book;
	}

	/**
	 * Adds the people of an import list ({tel, name, contact_other, group_title}) to a book: each in the group of
	 * its title (made when missing; the first of several titles), or in the default group; phones that are not
	 * mobiles or already in the book are left out.
	 */
	private static void addPeople(State st, Book book, Group defaultGroup, JSONArray people) throws Exception {
		for (int i = 0; people != null && i < people.length(); i++) {
			JSONObject item = people.getJSONObject(i);
			String mobile = item.optString("tel").replaceAll("[\\s-]", "");
			String name = item.optString("name").trim();
			if (name.isEmpty() || !AccountApi.isMobile(mobile) || ContactApi.contactByMobile(st, book.id, mobile) != null) {
				continue;
			}
			String groupTitle = item.optString("group_title").split(",")[0].trim();
			Group group = defaultGroup;
			for (Group g : st.groupsOf(book.id)) {
				if (!groupTitle.isEmpty() && g.live() && g.title.equals(groupTitle)) {
					group = g;
				}
			}
			if (group == defaultGroup && !groupTitle.isEmpty() && !groupTitle.equals(defaultGroup.title)) {
				group = st.addGroup(book, groupTitle);
			}
			Contact contact = st.addContact(group, name, mobile);
			contact.contactOther = item.optString("contact_other");
			contact.headImg = st.users.get(contact.userId).imgUrl;
		}
	}

	private static Group defaultGroup(State st, Book book) {
		Group first = null;
		for (Group group : st.groupsOf(book.id)) {
			if (group.live() && (first == null || group.isSystem && !first.isSystem)) {
				first = group;
			}
		}
		return first != null ? first : st.addGroup(book, "未分组");
	}

	/** A compressed reply (json_str and the whole answer are Base64 of GZIP); refusals go out compressed too. */
	static Reply compressed(Request r, Server.Handler handler) throws Exception {
		JSONObject envelope;
		try {
			envelope = handler.handle(r).json;
		} catch (Reply.Refused e) {
			envelope = e.reply.json;
		}
		return Reply.bytes("text/plain; charset=utf-8", Server.gzipBase64(envelope.toString()).getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject unzipJson(Request r) throws Exception {
		try {
			return new JSONObject(Server.gunzipBase64(r.param("json_str")));
		} catch (Reply.Refused e) {
			throw e;
		} catch (Exception e) {
			throw Reply.refuse("json_str 格式错误");
		}
	}

	/** book_id "0" makes a book (its manager is add_user_name); else the manager renames or moves it, or sets its logo. */
	private static Reply saveBook(Request r) {
		State st = r.state;
		User user = r.user();
		Book book;
		if (r.param("book_id").equals("0")) {
			book = newBook(r, r.param("title"), r.param("add_user_name"), r.param("location"), r.param("img_byte_str"));
		} else {
			book = managedBook(st, r.param("book_id"), user);
			book.title = title(r.param("title"));
			book.location = r.param("location");
			book.isPublic = !r.param("is_public").equalsIgnoreCase("false");
			String logo = picture(r, r.param("img_byte_str"));
			if (!logo.isEmpty()) {
				book.imgUrl = logo;
			}
			st.touch(book);
		}
		return Reply.ok(obj("data", lists(st, book, user)), "保存成功");
	}

	private static Reply createBook(Request r) throws Exception {
		return compressed(r, q -> {
			JSONObject json = unzipJson(q);
			Book book = newBook(q, json.optString("title"), json.optString("add_user_name"), json.optString("location"),
					json.optString("img_byte_str"));
			addPeople(q.state, book, defaultGroup(q.state, book), json.optJSONArray("import"));
			return Reply.ok(lists(q.state, book, q.user()), "创建成功");
		});
	}

	/** A book from photos of a paper list: made with its manager alone; the photos wait to be typed in. */
	private static Reply createBookByPhotos(Request r) {
		JSONObject json = r.json();
		title(json.optString("title"));
		List<String> photos = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			String photo = picture(r, json.optString("img_byte_str" + i));
			if (!photo.isEmpty()) {
				photos.add(photo);
			}
		}
		if (photos.isEmpty()) {
			return Reply.fail("请上传名单照片");
		}
		Book book = newBook(r, json.optString("title"), json.optString("add_user_name"), json.optString("location"),
				json.optString("img_byte_str"));
		data(r.state).photos.put(book.id, photos);
		return Reply.ok(obj("data", lists(r.state, book, r.user())), "上传成功, 我们将尽快为您录入名单");
	}

	/** A member leaves a book (its manager dissolves it instead). */
	private static Reply leaveBook(Request r) {
		State st = r.state;
		User user = r.user();
		Book book = st.books.get(r.param("book_id"));
		if (book == null || !st.liveFor(book, user)) {
			return Reply.fail("名单不存在");
		}
		if (st.isManager(book, user.id)) {
			return Reply.fail("管理员不能退出名单");
		}
		Contact contact = st.contacts.get(r.param("contact_id"));
		if (contact == null || !contact.live() || !contact.bookId.equals(book.id) || !contact.userId.equals(user.id)) {
			return Reply.fail("您不在该名单内");
		}
		st.delete(contact);
		return Reply.ok("", "已退出名单");
	}

	private static Reply complain(Request r) {
		State st = r.state;
		User user = r.user();
		Book book = st.books.get(r.param("book_id"));
		if (book == null || !book.live()) {
			return Reply.fail("名单不存在");
		}
		if (r.param("content").replace("#", "").trim().isEmpty()) {
			return Reply.fail("请选择投诉原因");
		}
		data(st).complaints.add(new String[] { user.id, book.id, r.param("content"), State.time(st.clock.now()) });
		return Reply.ok("", "投诉成功, 我们会尽快处理");
	}

	// ---- join applications

	private static String stateStr(String state) {
		return state.equals("0") ? "待审核" : state.equals("1") ? "已同意" : "已拒绝";
	}

	/** A book's applications up to select_time_span ("0": now, which the answer fixes for the next pages), newest first. */
	private static Reply applyList(Request r) {
		State st = r.state;
		JSONObject json = r.json();
		Book book = managedBook(st, json.optString("book_id"), r.user());
		long span = json.optLong("select_time_span");
		if (span == 0) {
			span = st.stamp();
		}
		List<Apply> applies = new ArrayList<Apply>();
		for (Apply apply : data(st).applies) {
			if (apply.bookId.equals(book.id) && apply.time <= span) {
				applies.add(0, apply);
			}
		}
		int size = Math.max(json.optInt("page_size", 15), 1);
		int from = (Math.max(json.optInt("page_index", 1), 1) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(from + size, applies.size()); i++) {
			Apply apply = applies.get(i);
			list.put(obj("applyId", apply.id, "name", apply.name, "mobile", apply.mobile, "bookTitle", book.title,
					"time", State.time(apply.time), "stateStr", stateStr(apply.state), "state", apply.state));
		}
		return Reply.ok(obj("selectTimeSpan", String.valueOf(span), "applyList", list));
	}

	/** Agrees ("1": the applicant joins the default group) or refuses ("2") an open application. */
	private static Reply decide(Request r, String state) {
		State st = r.state;
		User user = r.user();
		String id = r.json().optString("apply_id");
		for (Apply apply : data(st).applies) {
			if (apply.id.equals(id)) {
				Book book = managedBook(st, apply.bookId, user);
				if (!apply.state.equals("0")) {
					return Reply.fail("该申请已处理");
				}
				if (state.equals("1") && ContactApi.contactByMobile(st, book.id, apply.mobile) == null) {
					Contact contact = st.addContact(defaultGroup(st, book), apply.name, apply.mobile);
					contact.headImg = st.users.get(contact.userId).imgUrl;
				}
				apply.state = state;
				return Reply.ok(obj("state", state, "stateStr", stateStr(state)), state.equals("1") ? "已同意" : "已拒绝");
			}
		}
		return Reply.fail("申请不存在");
	}

	/** Moves contacts ("id,id") of a book into one of its groups; answers their ids and sort ids. */
	private static Reply changeGroup(Request r) {
		State st = r.state;
		Book book = managedBook(st, r.param("book_id"), r.user());
		Group group = st.groups.get(r.param("target_group_id"));
		if (group == null || !group.live() || !group.bookId.equals(book.id)) {
			return Reply.fail("分组不存在");
		}
		List<Contact> moved = new ArrayList<Contact>();
		for (String id : r.param("mc_id_str").split(",")) {
			Contact contact = st.contacts.get(id.trim());
			if (contact == null || !contact.live() || !contact.bookId.equals(book.id)) {
				return Reply.fail("联系人不存在");
			}
			moved.add(contact);
		}
		JSONArray result = new JSONArray();
		for (Contact contact : moved) {
			contact.groupId = group.id;
			st.touch(contact);
			result.put(obj("id", contact.id, "sort_id", String.valueOf(contact.sortId)));
		}
		return Reply.ok(result, "移动成功");
	}

	// ---- cloud backups of the phone's address book

	private static List<Backup> backupsOf(State st, User user) {
		List<Backup> list = new ArrayList<Backup>();
		for (Backup backup : data(st).backups) {
			if (backup.userId.equals(user.id)) {
				list.add(0, backup);
			}
		}
		return list;
	}

	private static Backup backup(State st, User user, String id) {
		for (Backup backup : backupsOf(st, user)) {
			if (backup.id.equals(id)) {
				return backup;
			}
		}
		throw Reply.refuse("备份不存在");
	}

	/** The latest backup of type "1" (empty fields when there is none). */
	private static Reply nearlyBackup(Request r) throws Exception {
		for (Backup backup : backupsOf(r.state, r.user())) {
			if (backup.type.equals("1")) {
				return Reply.ok(obj("batch_id", backup.id, "contactNum", String.valueOf(backup.contactNum()),
						"dateStr", State.time(backup.time)));
			}
		}
		return Reply.ok(obj("batch_id", "", "contactNum", "0", "dateStr", ""));
	}

	private static Reply createBackup(Request r) {
		State st = r.state;
		User user = r.user();
		JSONObject json = r.json();
		String type = json.optString("type");
		if (!type.equals("1") && !type.equals("2")) {
			return Reply.fail("参数错误");
		}
		Backup backup = new Backup(st.nextId(), user.id, type, json.optString("device"), json.optInt("group_num"),
				json.optInt("total_upload_num"), st.clock.now());
		data(st).backups.add(backup);
		return Reply.ok(obj("batchId", backup.id, "time", State.time(backup.time)), "备份已创建");
	}

	/** Adds a part of a backup's entries (data: a JSON array as text, upload_num of them). */
	private static Reply backupDetailAdd(Request r) throws Exception {
		State st = r.state;
		JSONObject json = r.json();
		Backup backup = backup(st, r.user(), json.optString("batch_id"));
		JSONArray entries;
		try {
			entries = new JSONArray(json.optString("data"));
		} catch (Exception e) {
			return Reply.fail("数据格式错误");
		}
		if (entries.length() != json.optInt("upload_num") || backup.entries.size() + entries.length() > backup.total) {
			return Reply.fail("上传数量不符");
		}
		for (int i = 0; i < entries.length(); i++) {
			backup.entries.add(entries.getJSONObject(i).toString());
		}
		return Reply.ok("", "备份成功");
	}

	/** The account's last five backups, newest first. */
	private static Reply backupList(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (Backup backup : backupsOf(r.state, r.user())) {
			if (list.length() < 5) {
				list.put(obj("batch_id", backup.id, "dateStr", State.time(backup.time), "contactNum",
						String.valueOf(backup.contactNum()), "groupNum", String.valueOf(backup.groupNum), "device", backup.device));
			}
		}
		return Reply.ok(list);
	}

	/** A page (from 1) of a backup's entries, as a JSON array in text, and how many pages there are. */
	private static Reply backupDetail(Request r) throws Exception {
		JSONObject json = r.json();
		Backup backup = backup(r.state, r.user(), json.optString("batch_id"));
		int pages = (backup.entries.size() + BACKUP_PAGE - 1) / BACKUP_PAGE;
		int from = (Math.max(json.optInt("page_num", 1), 1) - 1) * BACKUP_PAGE;
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(from + BACKUP_PAGE, backup.entries.size()); i++) {
			page.put(new JSONObject(backup.entries.get(i)));
		}
		return Reply.ok(obj("totalPageNum", String.valueOf(pages), "data", page.toString()));
	}
}

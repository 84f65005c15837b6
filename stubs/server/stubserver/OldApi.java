// Server stand-in, the older program (H1-H7): its methods of the old API (Constant.URL = HOST_URL +
// "/webservice.asmx/", success "True"), registered here with s.oldMethod(name, handler), and its socket protocol
// (Constant.SERVER_IP and PORT = dongben.socket.ip/port), served by the handler set here with s.socketHandler(...).
// The older program's companies are the shared state's books (isModify: the account manages it, lord: its manager),
// its departments the books' groups and its members their contacts, each known by the id of its account. Its own
// state (OldData): the members' e-mail and landline, the safety passwords, the help list, and the socket's live
// connections and the messages kept for accounts that are offline.
// Socket frames, both ways: little-endian int command (60002), little-endian int length, that many bytes of UTF-8.
// The first frame from the app is its token (answered "true"); then "&target=<id>&text=<t>" goes to that account as
// "&from=<sender>&text=<t>" and comes back to the sender as it was (the send succeeded);
// "&groupid=<company>&text=<t>" from the company's manager goes to every member, the sender too, as
// "&groupid=<company>&from=<sender>&text=<t>" and comes back to the sender as "&groupid=<company>&text=<t>";
// "false" ends the connection.
package stubserver;

import static stubserver.Server.obj;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.Book;
import stubserver.State.Contact;
import stubserver.State.Group;
import stubserver.State.User;

class OldApi {

	static final int COMMAND = 60002;

	/** The older program's own state. */
	static class OldData {
		/** Contact id -> {email, landline}. */
		final Map<String, String[]> extras = new HashMap<String, String[]>();
		/** Company id -> the manager who handed over its rights and has yet to choose a department. */
		final Map<String, String> formerManagers = new HashMap<String, String>();
		/** Account id -> safety password. */
		final Map<String, String> safetyPasswords = new HashMap<String, String>();
		/** The help list: {question, answer}. */
		final List<String[]> help = new ArrayList<String[]>();
		/** Account id -> its open socket connections. */
		final Map<String, List<OutputStream>> online = new HashMap<String, List<OutputStream>>();
		/** Account id -> payloads kept until it connects. */
		final Map<String, List<String>> pending = new HashMap<String, List<String>>();

		OldData() {
			help.add(new String[] { "如何添加同事？", "在“部门管理”中点开一个部门，选择“添加成员”，可新建联系人或从手机通讯录导入。" });
			help.add(new String[] { "如何发布公告？", "管理员在“公告”页点击“发布”，全单位的同事都会收到。" });
			help.add(new String[] { "如何更换管理员？", "在设置中选择“更换管理员”，点选新的管理员并确认。" });
		}
	}

	static void register(Server s) {
		s.oldMethod("getContacts", OldApi::getContacts);
		s.oldMethod("delItemByTypeAndIds", OldApi::delItems);
		s.oldMethod("updateGroupsByToken", OldApi::renameCompany);
		s.oldMethod("AddMemGroupsByToken", OldApi::addDepartment);
		s.oldMethod("updateMemGroupsByToken", OldApi::renameDepartment);
		s.oldMethod("SaveShareMember", OldApi::addMember);
		s.oldMethod("updateMemberByToken", OldApi::updateMember);
		s.oldMethod("groupTransferAuthority", OldApi::transferAuthority);
		s.oldMethod("transferAddMemGroups", OldApi::joinDepartment);
		s.oldMethod("getUploadPath", r -> Reply.ok(r.server.baseUrl() + AccountApi.APK_PATH));
		s.oldMethod("updatePasswordByToken", OldApi::updateSafetyPassword);
		s.oldMethod("resetPasswordByToken", OldApi::resetSafetyPassword);
		s.oldMethod("chkMemberByPhone", OldApi::tokenByPhone);
		s.oldMethod("getHelpList", OldApi::helpList);
		s.socketHandler(OldApi::serve);
	}

	static OldData data(State st) {
		return st.area("old", OldData::new);
	}

	/** The company of an id, for an account that is in it; refused otherwise. */
	private static Book company(State st, String id, User user) {
		Book book = st.books.get(id);
		if (book == null || !st.liveFor(book, user)) {
			throw Reply.refuse("单位不存在");
		}
		return book;
	}

	private static Book managed(State st, String id, User user) {
		Book book = company(st, id, user);
		if (!st.isManager(book, user.id)) {
			throw Reply.refuse("您不是管理员");
		}
		return book;
	}

	/** A live department of a company that the account manages. */
	private static Group department(State st, String id, User user) {
		Group group = st.groups.get(id);
		if (group == null || !group.live()) {
			throw Reply.refuse("部门不存在");
		}
		managed(st, group.bookId, user);
		return group;
	}

	/** The account's live contact in a book's department. */
	private static Contact member(State st, String bookId, String userId, String groupId) {
		for (Contact contact : st.contactsOf(bookId)) {
			if (contact.live() && contact.userId.equals(userId) && groupId.equals(contact.groupId)) {
				return contact;
			}
		}
		return null;
	}

	private static JSONObject person(State st, String userId, Contact contact, User user) {
		String[] extra = contact == null ? null : data(st).extras.get(contact.id);
		return obj("id", userId, "name", contact != null ? contact.title : user.mobile,
				"phone", contact != null ? contact.mobile : user.mobile, "email", extra != null ? extra[0] : "",
				"tel", extra != null ? extra[1] : "", "position", contact != null ? contact.position : "");
	}

	private static Reply getContacts(Request r) throws Exception {
		State st = r.state;
		User user = r.user();
		JSONArray groups = new JSONArray();
		for (Book book : st.booksOf(user)) {
			if (!st.liveFor(book, user)) {
				continue;
			}
			JSONArray items = new JSONArray();
			for (Group group : st.groupsOf(book.id)) {
				if (!group.live()) {
					continue;
				}
				JSONArray contacts = new JSONArray();
				for (Contact contact : st.contactsOf(book.id)) {
					if (contact.live() && group.id.equals(contact.groupId)) {
						contacts.put(person(st, contact.userId, contact, st.users.get(contact.userId))
								.put("IsActivating", st.active(contact) ? "true" : "false")
								.put("weight", String.valueOf(contact.sortId)));
					}
				}
				items.put(obj("itemname", group.title, "itemId", group.id, "orderNum", String.valueOf(group.sortId),
						"contacts", contacts));
			}
			groups.put(obj("groupname", book.title, "groupid", book.id,
					"isModify", st.isManager(book, user.id) ? "true" : "false",
					"lord", person(st, book.managerId, st.contactOf(book.id, book.managerId), st.users.get(book.managerId)),
					"item", items));
		}
		return Reply.ok(obj("groups", groups));
	}

	private static Reply delItems(Request r) {
		State st = r.state;
		User user = r.user();
		String ids = r.param("ids");
		if ("member".equals(r.param("type"))) {
			String[] parts = ids.split(":");
			Group group = department(st, parts.length > 1 ? parts[1] : "", user);
			Contact contact = member(st, group.bookId, parts[0], group.id);
			if (contact == null) {
				return Reply.fail("成员不存在");
			}
			st.delete(contact);
			return Reply.ok("", "删除成功");
		}
		if ("memgroups".equals(r.param("type"))) {
			Group group = department(st, ids, user);
			for (Contact contact : st.contactsOf(group.bookId)) {
				if (contact.live() && group.id.equals(contact.groupId)) {
					st.delete(contact);
				}
			}
			st.delete(group);
			return Reply.ok("", "解散成功");
		}
		return Reply.fail("类型错误");
	}

	/** The parameter name, trimmed; refused when empty. */
	private static String name(Request r, String whenEmpty) {
		String name = r.param("name").trim();
		if (name.isEmpty()) {
			throw Reply.refuse(whenEmpty);
		}
		return name;
	}

	private static Reply renameCompany(Request r) {
		Book book = managed(r.state, r.param("groupid"), r.user());
		String name = name(r, "名称不能为空");
		book.title = name;
		r.state.touch(book);
		return Reply.ok("", "修改成功");
	}

	private static Reply addDepartment(Request r) {
		Book book = managed(r.state, r.param("groupid"), r.user());
		String name = name(r, "部门名称不能为空");
		for (Group group : r.state.groupsOf(book.id)) {
			if (group.live() && group.title.equals(name)) {
				return Reply.fail("部门名称不能重复");
			}
		}
		return Reply.ok(obj("memgroupid", r.state.addGroup(book, name).id), "添加成功");
	}

	private static Reply renameDepartment(Request r) {
		Group group = department(r.state, r.param("memgroupid"), r.user());
		String name = name(r, "部门名称不能为空");
		group.title = name;
		r.state.touch(group);
		return Reply.ok("", "修改成功");
	}

	/** The parameter json: Base64 of a JSON object. */
	private static JSONObject json(Request r) {
		try {
			return new JSONObject(new String(Server.decodeBase64(r.param("json")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw Reply.refuse("json 格式错误");
		}
	}

	private static void setExtras(State st, Contact contact, JSONObject fields) {
		data(st).extras.put(contact.id, new String[] { fields.optString("email"), fields.optString("tel") });
		contact.position = fields.optString("position");
		contact.remark = fields.optString("remark");
	}

	private static Reply addMember(Request r) {
		State st = r.state;
		User user = r.user();
		JSONObject json = json(r);
		JSONObject fields = json.optJSONObject("contact");
		Group group = department(st, json.optString("memgroupId"), user);
		String name = fields == null ? "" : fields.optString("name").trim();
		String phone = fields == null ? "" : fields.optString("phone").trim();
		if (name.isEmpty() || !AccountApi.isMobile(phone)) {
			return Reply.fail("姓名或手机号码不正确");
		}
		if (ContactApi.contactByMobile(st, group.bookId, phone) != null) {
			return Reply.fail("此人已被添加");
		}
		setExtras(st, st.addContact(group, name, phone), fields);
		return Reply.ok("", "添加成功");
	}

	private static Reply updateMember(Request r) {
		State st = r.state;
		User user = r.user();
		JSONObject fields = json(r).optJSONObject("contact");
		String name = fields == null ? "" : fields.optString("name").trim();
		if (name.isEmpty()) {
			return Reply.fail("姓名不能为空");
		}
		String id = fields.optString("id");
		if (id.isEmpty()) {
			// the account's own name, in every company
			for (Contact contact : st.contactsOfUser(user.id)) {
				if (contact.live()) {
					contact.title = name;
					st.touch(contact);
				}
			}
			return Reply.ok("", "修改成功");
		}
		Book book = managed(st, fields.optString("groupid"), user);
		Contact contact = st.contactOf(book.id, id);
		if (contact == null) {
			return Reply.fail("成员不存在");
		}
		String phone = fields.optString("phone").trim();
		if (!AccountApi.isMobile(phone)) {
			return Reply.fail("请输入正确的手机号");
		}
		if (!phone.equals(contact.mobile)) {
			contact.mobile = phone;
			contact.userId = st.userFor(phone).id;
		}
		contact.title = name;
		setExtras(st, contact, fields);
		Group target = st.groups.get(fields.optString("updatemgid"));
		if (target != null && target.live() && target.bookId.equals(book.id)) {
			contact.groupId = target.id;
		}
		st.touch(contact);
		return Reply.ok("", "修改成功");
	}

	private static Reply transferAuthority(Request r) {
		State st = r.state;
		User user = r.user();
		Book book = managed(st, r.param("groupid"), user);
		String id = r.param("id");
		if (id.equals(user.id) || st.contactOf(book.id, id) == null) {
			return Reply.fail("请选择本单位的其他成员");
		}
		book.managerId = id;
		st.touch(book);
		data(st).formerManagers.put(book.id, user.id);
		// the former manager now chooses the department to stay in (transferAddMemGroups)
		return Reply.ok(obj("token", user.token, "addMemGroup", true), "更换管理员成功");
	}

	private static Reply joinDepartment(Request r) {
		State st = r.state;
		User user = r.user();
		Group group = st.groups.get(r.param("memgroupid"));
		if (group == null || !group.live()) {
			return Reply.fail("部门不存在");
		}
		if (!user.id.equals(data(st).formerManagers.remove(group.bookId))) {
			company(st, group.bookId, user);
		}
		Contact contact = st.contactOf(group.bookId, user.id);
		if (contact == null) {
			st.addContact(group, user.mobile, user.mobile);
		} else {
			contact.groupId = group.id;
			st.touch(contact);
		}
		return Reply.ok(obj("token", user.token), "已加入部门");
	}

	private static Reply updateSafetyPassword(Request r) {
		User user = r.user();
		Map<String, String> passwords = data(r.state).safetyPasswords;
		String current = passwords.containsKey(user.id) ? passwords.get(user.id) : "";
		if (!current.equals(r.param("password"))) {
			return Reply.fail("原始密码错误");
		}
		if (r.param("newPassword").isEmpty()) {
			return Reply.fail("密码不能为空");
		}
		passwords.put(user.id, r.param("newPassword"));
		return Reply.ok("", "设置成功");
	}

	private static Reply resetSafetyPassword(Request r) {
		data(r.state).safetyPasswords.remove(r.user().id);
		return Reply.ok("", "重置成功");
	}

	private static Reply tokenByPhone(Request r) {
		User user = r.state.userByMobile(r.param("phone"));
		if (user == null || !user.active) {
			return Reply.fail("该手机号未注册");
		}
		String token = user.token != null ? user.token : r.state.login(user, "old|" + user.mobile);
		return Reply.ok(obj("token", token), "切换账号成功");
	}

	private static Reply helpList(Request r) {
		JSONArray list = new JSONArray();
		List<String[]> help = data(r.state).help;
		for (int i = 0; i < help.size(); i++) {
			list.put(obj("number", String.valueOf(i + 1), "question", help.get(i)[0], "answer", help.get(i)[1]));
		}
		return Reply.ok(list);
	}

	// ---- the socket

	private static String read(DataInputStream in) throws IOException {
		in.readInt();
		byte[] body = new byte[Integer.reverseBytes(in.readInt())];
		in.readFully(body);
		return new String(body, StandardCharsets.UTF_8);
	}

	static void write(OutputStream out, String payload) throws IOException {
		byte[] body = payload.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[8 + body.length];
		for (int i = 0; i < 4; i++) {
			frame[i] = (byte) (COMMAND >> (8 * i));
			frame[4 + i] = (byte) (body.length >> (8 * i));
		}
		System.arraycopy(body, 0, frame, 8, body.length);
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}

	/** The value of key in "&key=value&..."; text is the rest of the payload (it isn't escaped). */
	private static String value(String payload, String key) {
		int at = payload.indexOf("&" + key + "=");
		if (at < 0) {
			return "";
		}
		String rest = payload.substring(at + key.length() + 2);
		int end = rest.indexOf('&');
		return key.equals("text") || end < 0 ? rest : rest.substring(0, end);
	}

	/** Sends to every connection of an account, or keeps the payload until it connects. */
	private static void deliver(OldData d, String userId, String payload) {
		List<OutputStream> outs = d.online.get(userId);
		if (outs == null || outs.isEmpty()) {
			d.pending.computeIfAbsent(userId, k -> new ArrayList<String>()).add(payload);
			return;
		}
		for (OutputStream out : new ArrayList<OutputStream>(outs)) {
			try {
				write(out, payload);
			} catch (IOException e) {
				outs.remove(out);
			}
		}
	}

	static void serve(Socket socket, Server server) throws IOException {
		State st = server.state;
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		User user;
		OldData d;
		synchronized (st) {
			user = st.tokens.get(read(in));
			d = data(st);
			if (user == null) {
				socket.close();
				return;
			}
			d.online.computeIfAbsent(user.id, k -> new ArrayList<OutputStream>()).add(out);
			write(out, "true");
			List<String> kept = d.pending.remove(user.id);
			if (kept != null) {
				for (String payload : kept) {
					write(out, payload);
				}
			}
		}
		try {
			while (true) {
				String payload = read(in);
				if (payload.equals("false")) {
					break;
				}
				String text = value(payload, "text");
				String target = value(payload, "target");
				String company = value(payload, "groupid");
				synchronized (st) {
					if (!target.isEmpty()) {
						deliver(d, target, "&from=" + user.id + "&text=" + text);
						write(out, "&target=" + target + "&text=" + text);
					} else if (!company.isEmpty()) {
						Book book = st.books.get(company);
						if (book == null || !st.isManager(book, user.id)) {
							continue;
						}
						Set<String> members = new LinkedHashSet<String>();
						members.add(book.managerId);
						for (Contact contact : st.contactsOf(book.id)) {
							if (contact.live()) {
								members.add(contact.userId);
							}
						}
						for (String member : members) {
							deliver(d, member, "&groupid=" + company + "&from=" + user.id + "&text=" + text);
						}
						write(out, "&groupid=" + company + "&text=" + text);
					}
				}
			}
		} catch (IOException e) {
			// the app closed the connection
		} finally {
			synchronized (st) {
				d.online.get(user.id).remove(out);
			}
			socket.close();
		}
	}
}

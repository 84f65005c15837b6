// Server stand-in: its state in memory, shared by every area. Accounts (one per phone, with tokens and devices),
// books, groups and contacts (each row with its status, "1" live or "0" deleted and kept so that syncs report it,
// and its update stamp), adverts, the release that version_update offers, a clock that tests can set, and a bag
// where an area keeps its own state (area(key, maker)). Handlers run one at a time under this object's lock; a test
// that changes the state while the app runs holds it too: synchronized (server.state) { ... }.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

public class State {

	/** The server's time: the system's, or a time a test set (and may advance). */
	public static class Clock {
		private Long fixed;
		private long offset;

		public synchronized long now() {
			return fixed != null ? fixed : System.currentTimeMillis() + offset;
		}

		public synchronized void set(long millis) {
			fixed = millis;
		}

		/** Sets the time from "yyyy-MM-dd HH:mm:ss". */
		public void set(String time) {
			set(parseTime(time));
		}

		public synchronized void advance(long millis) {
			if (fixed != null) {
				fixed += millis;
			} else {
				offset += millis;
			}
		}

		/** Follows the system's time again. */
		public synchronized void reset() {
			fixed = null;
			offset = 0;
		}
	}

	/** An account, made for each phone the server meets (a contact's too); active once it has logged in. */
	public static class User {
		public final String id;
		public final long addTime;
		public String mobile, password = "", imgUrl = "", status = "1", pushToken = "";
		public boolean active, protection, whiteSkin;
		/** The live token and the device it was given to (null when logged out). */
		public String token, tokenDevice;
		public final List<Device> devices = new ArrayList<Device>();

		User(String id, String mobile, long addTime) {
			this.id = id;
			this.mobile = mobile;
			this.addTime = addTime;
		}

		public Device device(String key) {
			for (Device device : devices) {
				if (device.key.equals(key)) {
					return device;
				}
			}
			return null;
		}
	}

	/** A device an account logged in from; key tells devices apart, name is shown. */
	public static class Device {
		public final String id, key, name;

		Device(String id, String key, String name) {
			this.id = id;
			this.key = key;
			this.name = name;
		}
	}

	/** What books, groups and contacts share: id, status ("1" live, "0" deleted), add time and update stamp. */
	public static class Row {
		public final String id;
		public final long addTime;
		public String status = "1";
		public long updated;

		Row(String id, long time) {
			this.id = id;
			addTime = updated = time;
		}

		public boolean live() {
			return "1".equals(status);
		}
	}

	public static class Book extends Row {
		public String title, managerId, imgUrl = "", location = "", serviceLevel = "0", attendanceStatus = "0";
		public boolean isPublic = true, isSystem;

		Book(String id, long time) {
			super(id, time);
		}
	}

	public static class Group extends Row {
		public final String bookId;
		public String title;
		public boolean isSystem;
		public int sortId;

		Group(String id, long time, String bookId) {
			super(id, time);
			this.bookId = bookId;
		}
	}

	/** A book's member; userId is the account of its phone. */
	public static class Contact extends Row {
		public final String bookId;
		public String groupId, userId, title, mobile, position = "", contactOther = "", headImg = "", remark = "";
		public boolean isVisible = true;
		public int sortId;

		Contact(String id, long time, String bookId) {
			super(id, time);
			this.bookId = bookId;
		}
	}

	/** A picture the app shows at a place (type and inpath as common_advert_get asks for them). */
	public static class Advert {
		public final String type, inpath;
		public String imgUrl, targetUrl = "";

		public Advert(String type, String inpath, String imgUrl) {
			this.type = type;
			this.inpath = inpath;
			this.imgUrl = imgUrl;
		}
	}

	/** A newer version of the app; version_update offers it to older ones, its APK is served at its link. */
	public static class Release {
		public final String version;
		public final int versionCode;
		public String description = "";
		public boolean forced;
		public byte[] apk = new byte[0];

		public Release(String version, int versionCode) {
			this.version = version;
			this.versionCode = versionCode;
		}
	}

	public final Clock clock = new Clock();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Live tokens. */
	public final Map<String, User> tokens = new HashMap<String, User>();
	/** Tokens that a login on another device replaced: their requests get code "-1". */
	public final Set<String> replacedTokens = new HashSet<String>();
	public final Map<String, Book> books = new LinkedHashMap<String, Book>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	public final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
	public final List<Advert> adverts = new ArrayList<Advert>();
	/** The newest version (null: the app is up to date). */
	public Release release;
	private final Map<String, Object> areas = new HashMap<String, Object>();
	private int lastId = 10000;
	private long lastStamp;

	public String nextId() {
		return String.valueOf(++lastId);
	}

	/** The clock's time, but always later than the last stamp, so that "changed since" never misses a change. */
	public long stamp() {
		lastStamp = Math.max(clock.now(), lastStamp + 1);
		return lastStamp;
	}

	/** An area's own state, made by maker the first time. */
	@SuppressWarnings("unchecked")
	public <T> T area(String key, Supplier<T> maker) {
		return (T) areas.computeIfAbsent(key, k -> maker.get());
	}

	/** "yyyy-MM-dd HH:mm:ss" of a time. */
	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
	}

	public static long parseTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}

	// ---- accounts

	public User userByMobile(String mobile) {
		for (User user : users.values()) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	/** The account of a phone, made (not yet active) when there is none. */
	public User userFor(String mobile) {
		User user = userByMobile(mobile);
		if (user == null) {
			user = new User(nextId(), mobile, clock.now());
			users.put(user.id, user);
		}
		return user;
	}

	/** Marks the account as registered; its contacts change (isActive). */
	public void activate(User user) {
		if (!user.active) {
			user.active = true;
			touchContactsOf(user);
		}
	}

	/**
	 * A token for a login from a device: the live one when it was given to the same device, else a new one; a
	 * live token of another device is replaced (its requests then get code "-1").
	 */
	public String login(User user, String deviceKey) {
		if (user.token != null && deviceKey.equals(user.tokenDevice)) {
			return user.token;
		}
		if (user.token != null) {
			tokens.remove(user.token);
			replacedTokens.add(user.token);
		}
		user.token = UUID.randomUUID().toString().replace("-", "");
		user.tokenDevice = deviceKey;
		tokens.put(user.token, user);
		return user.token;
	}

	public void logout(User user) {
		if (user.token != null) {
			tokens.remove(user.token);
		}
		user.token = null;
		user.tokenDevice = null;
		user.pushToken = "";
	}

	/** Deregisters an account: logged out, no password, devices or settings; the phone may register again. */
	public void cancel(User user) {
		logout(user);
		user.active = false;
		user.password = "";
		user.protection = false;
		user.whiteSkin = false;
		user.devices.clear();
		touchContactsOf(user);
	}

	/** Gives an account a new phone, which its contacts follow (a not yet active account of that phone merges). */
	public void changeMobile(User user, String mobile) {
		User other = userByMobile(mobile);
		if (other != null && other != user) {
			for (Contact contact : contactsOfUser(other.id)) {
				contact.userId = user.id;
			}
			users.remove(other.id);
		}
		user.mobile = mobile;
		for (Contact contact : contactsOfUser(user.id)) {
			contact.mobile = mobile;
			touch(contact);
		}
	}

	private void touchContactsOf(User user) {
		for (Contact contact : contactsOfUser(user.id)) {
			touch(contact);
		}
	}

	// ---- books, groups, contacts

	public Book addBook(String title, User manager) {
		Book book = new Book(nextId(), stamp());
		book.title = title;
		book.managerId = manager.id;
		books.put(book.id, book);
		return book;
	}

	public Group addGroup(Book book, String title) {
		Group group = new Group(nextId(), stamp(), book.id);
		group.title = title;
		group.sortId = groupsOf(book.id).size() + 1;
		groups.put(group.id, group);
		return group;
	}

	/** A contact in a group, joined to the account of its phone. */
	public Contact addContact(Group group, String title, String mobile) {
		Contact contact = new Contact(nextId(), stamp(), group.bookId);
		contact.groupId = group.id;
		contact.title = title;
		contact.mobile = mobile;
		contact.userId = userFor(mobile).id;
		contact.sortId = contactsOf(group.bookId).size() + 1;
		contacts.put(contact.id, contact);
		return contact;
	}

	/** Marks a row as changed now. */
	public void touch(Row row) {
		row.updated = stamp();
	}

	/** Deletes a row: it stays, with status "0", so that syncs report it. */
	public void delete(Row row) {
		row.status = "0";
		touch(row);
	}

	/** The groups of a book, deleted ones too. */
	public List<Group> groupsOf(String bookId) {
		List<Group> list = new ArrayList<Group>();
		for (Group group : groups.values()) {
			if (group.bookId.equals(bookId)) {
				list.add(group);
			}
		}
		return list;
	}

	/** The contacts of a book, deleted ones too. */
	public List<Contact> contactsOf(String bookId) {
		List<Contact> list = new ArrayList<Contact>();
		for (Contact contact : contacts.values()) {
			if (contact.bookId.equals(bookId)) {
				list.add(contact);
			}
		}
		return list;
	}

	/** The contacts of an account in every book, deleted ones too. */
	public List<Contact> contactsOfUser(String userId) {
		List<Contact> list = new ArrayList<Contact>();
		for (Contact contact : contacts.values()) {
			if (contact.userId.equals(userId)) {
				list.add(contact);
			}
		}
		return list;
	}

	/** An account's live contact in a book (null when none). */
	public Contact contactOf(String bookId, String userId) {
		for (Contact contact : contactsOfUser(userId)) {
			if (contact.bookId.equals(bookId) && contact.live()) {
				return contact;
			}
		}
		return null;
	}

	/** The books an account manages or has (or had) a contact in. */
	public List<Book> booksOf(User user) {
		List<Book> list = new ArrayList<Book>();
		for (Book book : books.values()) {
			if (book.managerId.equals(user.id)) {
				list.add(book);
			}
		}
		for (Contact contact : contactsOfUser(user.id)) {
			Book book = books.get(contact.bookId);
			if (book != null && !list.contains(book)) {
				list.add(book);
			}
		}
		return list;
	}

	/** A book is live for an account while it exists and the account manages it or is a live contact in it. */
	public boolean liveFor(Book book, User user) {
		return book.live() && (book.managerId.equals(user.id) || contactOf(book.id, user.id) != null);
	}

	public boolean isManager(Book book, String userId) {
		return book.managerId.equals(userId);
	}

	/** A contact is active when the account of its phone has registered. */
	public boolean active(Contact contact) {
		User user = users.get(contact.userId);
		return user != null && user.active;
	}
}

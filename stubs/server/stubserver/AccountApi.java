// Server stand-in, start and account jobs (A1-A16): SMS and voice codes, login by password or code (a new phone
// with a right code becomes an account), password, the update check and its APK, the splash adverts, the book list,
// logout, the avatar, account security (login protection, trusted devices), deregistration, phone change, feedback,
// and the agreement and help pages.
package stubserver;

import static stubserver.Server.obj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.Book;
import stubserver.State.Contact;
import stubserver.State.Device;
import stubserver.State.User;

class AccountApi {

	/** Where the release's APK is served (version_update's link). */
	static final String APK_PATH = "/download/dongben.apk";

	static void register(Server s) {
		s.method("sms_verify_code_get", r -> sendCode(r, "sms"));
		s.method("sms_voice_verify_code_get", r -> sendCode(r, "voice"));
		s.method("send_sms_verfiy_code_for_change_mobile", r -> sendCode(r, "change-mobile sms"));
		s.method("login", AccountApi::login);
		s.method("update_pwd", AccountApi::updatePwd);
		s.method("version_update", AccountApi::versionUpdate);
		s.method("common_advert_get", AccountApi::advertGet);
		s.method("get_book_list_by_token", AccountApi::bookList);
		s.method("logout", AccountApi::logout);
		s.method("contact_upload_img", AccountApi::uploadHeadImage);
		s.method("get_user_center", AccountApi::userCenter);
		s.method("change_protection_state", AccountApi::changeProtection);
		s.method("delete_my_common_devices", AccountApi::deleteDevice);
		s.method("users_cancel", AccountApi::cancel);
		s.method("change_user_mobile", AccountApi::changeMobile);
		s.method("system_feedback", AccountApi::feedback);
		s.page(APK_PATH, AccountApi::apk);
		s.page("/aspx/rules.html", page("服务协议", "<p>欢迎使用动本。注册并使用动本，即表示您同意本协议。</p>"
				+ "<p>一、您应使用本人的手机号码注册，并妥善保管密码和验证码。</p>"
				+ "<p>二、通讯录、考勤、消息等信息仅在您所在的团队内可见，我们不会向第三方提供。</p>"
				+ "<p>三、您可以随时在“账号安全”中注销账号。</p>"));
		s.page("/phone/4.0/list.html", page("帮助中心", "<h3>如何登录？</h3><p>输入手机号和密码，或获取短信验证码后登录。</p>"
				+ "<h3>收不到验证码？</h3><p>点击“收不到验证码点击这里”，我们会打电话告诉您验证码。</p>"
				+ "<h3>如何更换登录手机？</h3><p>在“我”中点击更换登录手机，用新手机收到的验证码确认。</p>"));
		s.state.adverts.add(new State.Advert("qidongye", "all", s.store("advert", "png", Server.png(360, 640, 0x2E7DD2))));
		s.state.adverts.add(new State.Advert("dengluye", "all", s.store("advert", "png", Server.png(360, 640, 0xF2A33A))));
	}

	static boolean isMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	/** The book as the book list and the contact sync give it. */
	static JSONObject bookItem(State st, Book book, User user) {
		Contact manager = st.contactOf(book.id, book.managerId);
		User managerUser = st.users.get(book.managerId);
		int memberCount = 0;
		for (Contact contact : st.contactsOf(book.id)) {
			memberCount += contact.live() ? 1 : 0;
		}
		return obj("bookId", book.id, "title", book.title, "imgUrl", book.imgUrl,
				"status", st.liveFor(book, user) ? "1" : "0", "addTime", State.time(book.addTime),
				"isManager", st.isManager(book, user.id) ? "True" : "False",
				"managerName", manager != null ? manager.title : managerUser != null ? managerUser.mobile : "",
				"location", book.location, "isPublic", book.isPublic ? "True" : "False",
				"isSystem", book.isSystem ? "True" : "False", "attendanceStatus", book.attendanceStatus,
				"memberCount", String.valueOf(memberCount), "serviceLevel", book.serviceLevel);
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
				+ title + "</h2>" + body + "</body></html>";
	}

	private static Reply sendCode(Request r, String kind) {
		String mobile = r.param("mobile");
		if (!isMobile(mobile)) {
			return Reply.fail("手机号码格式不正确");
		}
		int number = r.server.sendCode(mobile, kind);
		return Reply.ok(obj("number", String.valueOf(number)), "验证码已发送");
	}

	private static Reply login(Request r) {
		State st = r.state;
		String mobile = r.param("mobile");
		String code = r.param("verfiy_code");
		JSONObject info = r.json();
		String deviceName = info.optString("mobile_model", "android");
		String deviceKey = deviceName + "|" + r.param("push_device_token");
		User user = st.userByMobile(mobile);
		if (code.length() > 0) {
			if (!r.server.checkCode(mobile, code)) {
				return Reply.fail("验证码错误");
			}
			user = st.userFor(mobile);
			st.activate(user);
		} else {
			String password = info.optString("password");
			if (user == null || !user.active || password.isEmpty() || !password.equals(user.password)) {
				return Reply.fail("手机号或密码错误");
			}
			if (user.protection && user.device(deviceKey) == null) {
				return Reply.fail("已开启登录保护, 新设备请用验证码登录");
			}
		}
		if (user.device(deviceKey) == null) {
			user.devices.add(new Device(st.nextId(), deviceKey, deviceName));
		}
		String token = st.login(user, deviceKey);
		user.pushToken = r.param("push_device_token");
		return Reply.ok(obj("token", token, "user_id", user.id, "mobile", user.mobile, "img_url", user.imgUrl,
				"status", user.status, "password", user.password.isEmpty() ? "False" : "True",
				"add_time", State.time(user.addTime)), "登录成功");
	}

	private static Reply updatePwd(Request r) {
		User user = r.user();
		String password = r.param("password");
		if (password.isEmpty()) {
			return Reply.fail("密码不能为空");
		}
		user.password = password;
		return Reply.ok("", "密码设置成功");
	}

	private static Reply versionUpdate(Request r) {
		State.Release release = r.state.release;
		String have = r.json().optString("version_code");
		if (release == null || (have.matches("\\d+") && release.versionCode <= Integer.parseInt(have))) {
			return Reply.ok("", "已是最新版本");
		}
		return Reply.ok(obj("version", release.version, "description", release.description,
				"link", r.server.baseUrl() + APK_PATH, "version_code", String.valueOf(release.versionCode),
				"forced_update", release.forced ? "True" : "False"), "发现新版本");
	}

	private static Reply apk(Request r) {
		State.Release release = r.state.release;
		if (release == null) {
			return Reply.text(404, "no release");
		}
		return Reply.bytes(Reply.typeOf(APK_PATH), release.apk);
	}

	private static Reply advertGet(Request r) {
		JSONArray list = new JSONArray();
		for (State.Advert advert : r.state.adverts) {
			if (advert.type.equals(r.param("type")) && advert.inpath.equals(r.param("inpath"))) {
				list.put(obj("img_url", advert.imgUrl, "target_url", advert.targetUrl));
			}
		}
		return Reply.ok(list);
	}

	private static Reply bookList(Request r) {
		User user = r.user();
		JSONArray list = new JSONArray();
		for (Book book : r.state.booksOf(user)) {
			list.put(bookItem(r.state, book, user));
		}
		return Reply.ok(list);
	}

	private static Reply logout(Request r) {
		r.state.logout(r.user());
		return Reply.ok("", "已退出登录");
	}

	private static Reply uploadHeadImage(Request r) {
		User user = r.user();
		byte[] image = Server.decodeBase64(r.param("img_byte_str"));
		if (image.length == 0) {
			return Reply.fail("图片为空");
		}
		user.imgUrl = r.server.store("head", "jpg", image);
		for (Contact contact : r.state.contactsOfUser(user.id)) {
			contact.headImg = user.imgUrl;
			r.state.touch(contact);
		}
		return Reply.ok(user.imgUrl, "头像上传成功");
	}

	private static Reply userCenter(Request r) {
		User user = r.user();
		JSONArray devices = new JSONArray();
		for (Device device : user.devices) {
			devices.put(obj("id", device.id, "deviceName", device.name));
		}
		return Reply.ok(obj("setting", obj("isOpenProtection", user.protection ? "True" : "False",
				"isWhiteSkin", user.whiteSkin ? "True" : "False"), "commonDeviceList", devices));
	}

	private static Reply changeProtection(Request r) {
		User user = r.user();
		user.protection = r.json().optBoolean("is_open_protection");
		return Reply.ok("", user.protection ? "已开启登录保护" : "已关闭登录保护");
	}

	private static Reply deleteDevice(Request r) {
		User user = r.user();
		String id = r.json().optString("id");
		for (Device device : user.devices) {
			if (device.id.equals(id)) {
				user.devices.remove(device);
				return Reply.ok("", "已删除");
			}
		}
		return Reply.fail("设备不存在");
	}

	private static Reply cancel(Request r) {
		r.state.cancel(r.user());
		return Reply.ok("", "账号已注销");
	}

	private static Reply changeMobile(Request r) {
		User user = r.user();
		JSONObject json = r.json();
		String mobile = json.optString("mobile");
		if (!isMobile(mobile)) {
			return Reply.fail("手机号码格式不正确");
		}
		User other = r.state.userByMobile(mobile);
		if (other != null && other != user && other.active) {
			return Reply.fail("该手机号已注册");
		}
		if (!r.server.checkCode(mobile, json.optString("verfiy_code"))) {
			return Reply.fail("验证码错误");
		}
		r.state.changeMobile(user, mobile);
		return Reply.ok("", "登录手机已更换");
	}

	private static Reply feedback(Request r) {
		User user = r.user();
		String content = r.param("content");
		if (content.trim().isEmpty()) {
			return Reply.fail("反馈内容不能为空");
		}
		List<String[]> feedback = r.state.area("feedback", ArrayList::new);
		feedback.add(new String[] { user.id, r.param("mobile"), content, State.time(r.state.clock.now()) });
		return Reply.ok("", "感谢您的反馈");
	}
}

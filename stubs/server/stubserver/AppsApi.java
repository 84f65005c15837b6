// Server stand-in, the apps tab and the rest (G1-G9, survey/more.md): its methods of the new API, adverts
// (state.adverts) and pages (articles, share pages, the mall's start page), registered here with s.method and
// s.page.
//
// The model (state.area("apps", Data::new), AppsApi.data(state)):
//   Module   one app of an account's grid (code, name, type "1" system: always on; else work: on or off), in the
//            account's order; every account starts with the catalogue of MODULES.
//   Article  an article of 创客说 (newest first, PAGE a page); its page is /aspx/article_detail.aspx?id=.
//   Place    a 约位 office building of an area, with its stations (Station: a desk "工位" or an office "办公室");
//            a station's share page is /aspx/yw_workstation.aspx?id=.
//   Ride     a ride of 求捎带 in a book: type "1" has a car (tooltype "1".."4"), "2" has none; pctype "1" once
//            (expired after its time), "2" to work, "3" off work (one of each an account, public or not); go_time
//            is the next time of day it was given.
//   Game     a game of 偷着乐 with its screenshots and its APK at /touzhele/<package>.apk (aapt makes it on demand).
//   Goods    goods of the mall; the mall's pages (MALL, MALL + id) talk to the app through window.dbmall.
package stubserver;

import static stubserver.Server.obj;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.User;

public class AppsApi {

	/** The mall's start page (dongben.mall.url); a goods page is MALL + its id. */
	public static final String MALL = "/mall/mobile/";
	static final int PAGE = 10;
	/** code, name, type, on at the start. */
	static final String[][] MODULES = { { "notice", "消息", "1", "1" }, { "remind", "提醒", "1", "1" },
			{ "vcard", "名片夹", "1", "1" }, { "wages", "工资条", "2", "1" }, { "fund", "公积金", "2", "1" },
			{ "mall", "办公采购", "2", "1" }, { "article", "创客说", "2", "1" }, { "workstation", "约位", "2", "1" },
			{ "customer", "客户", "2", "1" }, { "order", "订单", "2", "0" }, { "casme", "商票融资", "2", "0" } };

	public static class Module {
		public final String code, name, type;
		public boolean open;

		Module(String[] m) {
			code = m[0];
			name = m[1];
			type = m[2];
			open = m[3].equals("1");
		}
	}

	public static class Article {
		public String id, title, imgUrl, summary, addTime, content;
	}

	public static class Station {
		public String id, style, kind, price, unit, imgUrl, rent, provider;
		public List<String> basics = new ArrayList<String>(), services = new ArrayList<String>();
		/** {icon path, label}. */
		public List<String[]> facilities = new ArrayList<String[]>();
	}

	public static class Place {
		public String id, title, area, price, imgUrl, content, traffic, tel, longitude, latitude;
		public List<String> targets = new ArrayList<String>();
		public List<Station> stations = new ArrayList<Station>();
	}

	public static class Ride {
		public String id, userId, bookId, type, pctype, tooltype, from, to, remark;
		public long goTime;
		public boolean open = true;

		String status(long now) {
			return pctype.equals("1") ? (goTime < now ? "3" : "1") : open ? "1" : "2";
		}
	}

	public static class Game {
		public String id, title, packageName, versionName, versionCode, developer, size, content, imgUrl, apkPath;
		/** Its APK, made when first downloaded. */
		byte[] apk;
		public List<String> thumbs = new ArrayList<String>();
	}

	public static class Goods {
		public String id, title, price, imgUrl;
	}

	public static class Data {
		public final Map<String, List<Module>> modules = new HashMap<String, List<Module>>();
		public final List<Article> articles = new ArrayList<Article>();
		public final List<Place> places = new ArrayList<Place>();
		public final List<Ride> rides = new ArrayList<Ride>();
		public final List<Game> games = new ArrayList<Game>();
		public final List<Goods> goods = new ArrayList<Goods>();
	}

	public static Data data(State st) {
		return st.area("apps", Data::new);
	}

	/** The account's apps in its order (the catalogue the first time). */
	public static List<Module> modules(State st, User user) {
		List<Module> list = data(st).modules.get(user.id);
		if (list == null) {
			list = new ArrayList<Module>();
			for (String[] m : MODULES) {
				list.add(new Module(m));
			}
			data(st).modules.put(user.id, list);
		}
		return list;
	}

	static void register(Server s) {
		s.method("get_user_module_by_token", AppsApi::moduleList);
		s.method("set_user_module_sort", AppsApi::moduleSort);
		s.method("set_user_module_open_state", AppsApi::moduleOpen);
		s.method("article_get_all", AppsApi::articleList);
		s.method("yw_get_all", AppsApi::placeList);
		s.method("yw_get_detail", AppsApi::placeDetail);
		s.method("yw_get_workstation", AppsApi::stationDetail);
		s.method("other_gotogether_get_all", AppsApi::rideList);
		s.method("other_gotogether_edit", AppsApi::rideEdit);
		s.method("other_gotogether_get_del", AppsApi::rideDelete);
		s.method("other_stealjoy_all", AppsApi::gameList);
		s.method("other_stealjoy_get", AppsApi::gameImages);
		s.page("/aspx/article_detail.aspx", AppsApi::articlePage);
		s.page("/aspx/yw_workstation.aspx", AppsApi::stationPage);
		s.page(MALL, AppsApi::mallPage);
		seed(s);
	}

	// ---- the apps grid ----

	private static Reply moduleList(Request r) {
		JSONArray list = new JSONArray();
		for (Module m : modules(r.state, r.user())) {
			list.put(obj("code", m.code, "name", m.name, "isOpen", m.open ? "True" : "False", "type", m.type));
		}
		return Reply.ok(list);
	}

	/** The listed codes first, in their order; the others keep theirs behind them. */
	private static Reply moduleSort(Request r) {
		List<Module> list = modules(r.state, r.user());
		JSONArray codes = r.json().optJSONArray("codeArray");
		if (codes == null) {
			return Reply.fail("参数错误");
		}
		List<Module> sorted = new ArrayList<Module>();
		for (int i = 0; i < codes.length(); i++) {
			for (Module m : list) {
				if (m.code.equals(codes.optString(i)) && !sorted.contains(m)) {
					sorted.add(m);
				}
			}
		}
		for (Module m : list) {
			if (!sorted.contains(m)) {
				sorted.add(m);
			}
		}
		list.clear();
		list.addAll(sorted);
		return Reply.ok("", "保存成功");
	}

	/** Sets the state asked for (asking for the state it has is no error). */
	private static Reply moduleOpen(Request r) {
		User user = r.user();
		JSONObject json = r.json();
		if (!json.has("isOpen")) {
			return Reply.fail("参数错误");
		}
		for (Module m : modules(r.state, user)) {
			if (m.code.equals(json.optString("code"))) {
				if (m.type.equals("1")) {
					return Reply.fail("系统应用不能关闭");
				}
				m.open = json.optBoolean("isOpen");
				return Reply.ok("", m.open ? "已添加" : "已移除");
			}
		}
		return Reply.fail("应用不存在");
	}

	// ---- articles ----

	private static Reply articleList(Request r) {
		r.user();
		List<Article> all = data(r.state).articles;
		JSONArray list = new JSONArray();
		for (Article a : page(all, r)) {
			list.put(obj("id", a.id, "title", a.title, "img_url", a.imgUrl, "zhaiyao", a.summary, "add_time", a.addTime));
		}
		return Reply.ok(obj("totalpage", pages(all), "list", list));
	}

	private static Reply articlePage(Request r) {
		for (Article a : data(r.state).articles) {
			if (a.id.equals(r.param("id"))) {
				return Reply.html(AccountApi.page(a.title, "<p>" + a.addTime + "</p><img src=\"" + a.imgUrl + "\"/>" + a.content));
			}
		}
		return Reply.text(404, "文章不存在");
	}

	// ---- office space ----

	private static Reply placeList(Request r) {
		r.user();
		JSONObject json = r.json();
		String area = json.optString("area"), kind = json.optString("yw_type");
		List<Place> found = new ArrayList<Place>();
		Map<String, Integer> areas = new LinkedHashMap<String, Integer>();
		for (Place p : data(r.state).places) {
			areas.merge(p.area, p.stations.size(), Integer::sum);
			if ((area.isEmpty() || area.equals(p.area)) && (kind.isEmpty() || has(p, kind))) {
				found.add(p);
			}
		}
		JSONArray list = new JSONArray(), areaList = new JSONArray();
		for (Place p : page(found, r)) {
			list.put(obj("id", p.id, "title", p.title, "img_url", p.imgUrl, "price", p.price, "area", p.area, "num",
					p.stations.size() + "个工位"));
		}
		for (Map.Entry<String, Integer> e : areas.entrySet()) {
			areaList.put(obj("area", e.getKey(), "allnum", String.valueOf(e.getValue())));
		}
		return Reply.ok(obj("totalpage", pages(found), "list", list, "area_list", areaList));
	}

	private static boolean has(Place p, String kind) {
		for (Station st : p.stations) {
			if (st.kind.equals(kind)) {
				return true;
			}
		}
		return false;
	}

	private static Reply placeDetail(Request r) {
		r.user();
		for (Place p : data(r.state).places) {
			if (p.id.equals(r.json().optString("id"))) {
				JSONArray stations = new JSONArray();
				for (Station st : p.stations) {
					stations.put(obj("id", st.id, "style", st.style, "price", st.price, "leixing", st.kind, "price_str",
							st.unit, "img_url", st.imgUrl + "|" + p.imgUrl));
				}
				return Reply.ok(obj("content", p.content, "jiaotong", p.traffic, "tel", p.tel, "longitude", p.longitude,
						"latitude", p.latitude, "imgs", new JSONArray().put(img(p.title, p.imgUrl)).put(img("大堂", p.stations.get(0).imgUrl)),
						"workstation", stations, "zhibiao", new JSONArray(p.targets)));
			}
		}
		return Reply.fail("约位信息不存在");
	}

	private static Reply stationDetail(Request r) {
		r.user();
		Station st = station(r.state, r.json().optString("id"));
		if (st == null) {
			return Reply.fail("工位信息不存在");
		}
		JSONArray facilities = new JSONArray();
		for (String[] f : st.facilities) {
			facilities.put(obj("Key", f[0], "Value", f[1]));
		}
		return Reply.ok(obj("price", st.price, "price_str", st.unit, "zujin", st.rent, "fuwushang", st.provider, "jiben",
				new JSONArray(st.basics), "peitao", facilities, "zhuanxiang", new JSONArray(st.services), "img_url",
				new JSONArray().put(img(st.style, st.imgUrl))));
	}

	private static Station station(State state, String id) {
		for (Place p : data(state).places) {
			for (Station st : p.stations) {
				if (st.id.equals(id)) {
					return st;
				}
			}
		}
		return null;
	}

	private static Reply stationPage(Request r) {
		Station st = station(r.state, r.param("id"));
		if (st == null) {
			return Reply.text(404, "工位不存在");
		}
		return Reply.html(AccountApi.page(st.style, "<img src=\"" + st.imgUrl + "\"/><p>" + st.price + st.unit + "</p><p>"
				+ st.provider + "</p>"));
	}

	private static JSONObject img(String remark, String path) {
		return obj("remark", remark, "small_img", path, "big_img", path);
	}

	// ---- rides ----

	private static Reply rideList(Request r) {
		User user = r.user();
		long now = r.state.clock.now();
		boolean mine = r.param("type").equals("2");
		List<Ride> found = new ArrayList<Ride>();
		for (int i = data(r.state).rides.size() - 1; i >= 0; i--) {
			Ride ride = data(r.state).rides.get(i);
			if (mine ? ride.userId.equals(user.id) : ride.bookId.equals(r.param("bookid")) && ride.status(now).equals("1")) {
				found.add(ride);
			}
		}
		JSONArray list = new JSONArray();
		for (Ride ride : page(found, r)) {
			list.put(rideItem(r.state, ride, now));
		}
		return Reply.ok(obj("totalpage", pages(found), "list", list));
	}

	private static JSONObject rideItem(State st, Ride ride, long now) {
		User user = st.users.get(ride.userId);
		State.Contact contact = st.contactOf(ride.bookId, ride.userId);
		return obj("id", ride.id, "title", contact != null ? contact.title : user.mobile, "mobile", user.mobile, "img_url",
				user.imgUrl, "user_id", user.id, "go_time", CardApi.time(ride.goTime),
				"pctype", ride.pctype, "form", ride.from, "destination", ride.to, "remark", ride.remark, "tooltype",
				ride.tooltype, "status", ride.status(now), "type", ride.type);
	}

	private static Reply rideEdit(Request r) {
		User user = r.user();
		String type = r.param("type"), pctype = r.param("pctype"), time = r.param("gotime");
		if (!type.matches("[12]")) {
			return Reply.fail("参数错误");
		} else if (!pctype.matches("[123]")) {
			return Reply.fail("请选择拼车类型");
		} else if (type.equals("1") && !r.param("tooltype").matches("[1-4]")) {
			return Reply.fail("请选择交通工具");
		} else if (!time.matches("([01]?\\d|2[0-3]):[0-5]\\d")) {
			return Reply.fail("请选择出发时间");
		} else if (r.param("form").trim().isEmpty()) {
			return Reply.fail("请选择出发地点");
		} else if (r.param("destination").trim().isEmpty()) {
			return Reply.fail("请选择目的地");
		}
		Ride ride = new Ride();
		if (!r.param("id").equals("0")) {
			ride = ride(r, user);
		} else {
			ride.id = r.state.nextId();
			ride.userId = user.id;
			data(r.state).rides.add(ride);
		}
		// 上班/下班 each keep one route an account: a new one replaces the old
		for (Iterator<Ride> it = data(r.state).rides.iterator(); it.hasNext();) {
			Ride other = it.next();
			if (other != ride && other.userId.equals(user.id) && !pctype.equals("1") && other.pctype.equals(pctype)) {
				it.remove();
			}
		}
		ride.bookId = r.param("bookid");
		ride.type = type;
		ride.pctype = pctype;
		ride.tooltype = type.equals("1") ? r.param("tooltype") : "0";
		ride.from = r.param("form").trim();
		ride.to = r.param("destination").trim();
		ride.remark = r.param("remark");
		long now = r.state.clock.now();
		Calendar go = Calendar.getInstance();
		go.setTimeInMillis(now);
		go.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
		go.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
		go.set(Calendar.SECOND, 0);
		go.set(Calendar.MILLISECOND, 0);
		if (go.getTimeInMillis() < now) {
			go.add(Calendar.DAY_OF_MONTH, 1);
		}
		ride.goTime = go.getTimeInMillis();
		return Reply.ok(new JSONArray().put(rideItem(r.state, ride, now)), "发布成功");
	}

	/** The account's own ride of the request (gotogetherid, or id when editing). */
	private static Ride ride(Request r, User user) {
		String id = r.params.containsKey("gotogetherid") ? r.param("gotogetherid") : r.param("id");
		for (Ride ride : data(r.state).rides) {
			if (ride.id.equals(id) && ride.userId.equals(user.id)) {
				return ride;
			}
		}
		throw Reply.refuse("信息不存在");
	}

	/** type "2" deletes the ride, "1" makes a 上班/下班 route public or private. */
	private static Reply rideDelete(Request r) {
		Ride ride = ride(r, r.user());
		if (r.param("type").equals("2")) {
			data(r.state).rides.remove(ride);
			return Reply.ok("", "删除成功");
		} else if (!r.param("type").equals("1")) {
			return Reply.fail("参数错误");
		} else if (ride.pctype.equals("1")) {
			return Reply.fail("单次路线不能设置公开");
		}
		ride.open = !ride.open;
		return Reply.ok(new JSONArray().put(obj("status", ride.open ? "1" : "2")), ride.open ? "已公开" : "已设为私密");
	}

	// ---- games ----

	private static Reply gameList(Request r) {
		r.user();
		JSONArray list = new JSONArray();
		for (Game g : data(r.state).games) {
			list.put(obj("id", g.id, "img_url", g.imgUrl, "title", g.title, "packagename", g.packageName, "versionname",
					g.versionName, "gamedeveloper", g.developer, "gamesize", g.size, "versioncode", g.versionCode, "content",
					g.content, "link_url", r.server.baseUrl() + g.apkPath));
		}
		return Reply.ok(list);
	}

	private static Reply gameImages(Request r) {
		r.user();
		for (Game g : data(r.state).games) {
			if (g.id.equals(r.param("id"))) {
				JSONArray list = new JSONArray();
				for (String thumb : g.thumbs) {
					list.put(obj("thumb_path", thumb));
				}
				return Reply.ok(list);
			}
		}
		return Reply.fail("游戏不存在");
	}

	/** A game's APK: aapt packs a manifest of its package, version, label and launcher activity, once a game. */
	private static byte[] apk(Game g) {
		if (g.apk == null) {
			try {
				Path dir = Files.createTempDirectory("game"), manifest = dir.resolve("AndroidManifest.xml"),
						out = dir.resolve("game.apk");
				// aapt packs only this manifest, with no code behind .MainActivity, whereas a real
				// game's APK carries the game's own code.
				Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
						+ g.packageName + "\" android:versionCode=\"" + g.versionCode + "\" android:versionName=\"" + g.versionName
						+ "\"><application android:label=\"" + g.title + "\"><activity android:name=\".MainActivity\"><intent-filter>"
						+ "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
						+ "</intent-filter></activity></application></manifest>").getBytes("UTF-8"));
				if (new ProcessBuilder("aapt", "package", "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/"
						+ "framework-res.apk", "-F", out.toString()).inheritIO().start().waitFor() != 0) {
					throw new IllegalStateException("aapt could not pack " + g.packageName);
				}
				g.apk = Files.readAllBytes(out);
				Files.delete(out);
				Files.delete(manifest);
				Files.delete(dir);
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return g.apk;
	}

	// ---- the mall ----

	/** The start page lists the goods and hides the app's share button; a goods page offers its goods to share. */
	private static Reply mallPage(Request r) {
		StringBuilder body = new StringBuilder();
		for (Goods g : data(r.state).goods) {
			body.append("<p><a href=\"").append(MALL).append(g.id).append("\">").append(g.title).append(" ￥")
					.append(g.price).append("</a></p>");
		}
		return Reply.html(AccountApi.page("办公采购", body + "<script>function appBack(){dbmall.closeMall();}"
				+ "dbmall.getShareInfo('','','');</script>"));
	}

	private static Reply goodsPage(Request r, Goods g) {
		String img = r.server.baseUrl() + g.imgUrl;
		return Reply.html(AccountApi.page(g.title, "<img src=\"" + g.imgUrl + "\"/><p>￥" + g.price + "</p><script>function appBack(){"
				+ "history.back();}dbmall.getShareInfo('" + g.id + "','" + g.title + "','" + img + "');</script>"));
	}

	// ---- shared ----

	private static <T> List<T> page(List<T> all, Request r) {
		int index;
		try {
			index = Integer.parseInt(r.param("pageindex"));
		} catch (NumberFormatException e) {
			throw Reply.refuse("参数错误");
		}
		int from = Math.max(0, Math.min(all.size(), (index - 1) * PAGE));
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	private static String pages(List<?> all) {
		return String.valueOf((all.size() + PAGE - 1) / PAGE);
	}

	private static String png(Server s, int rgb) {
		return s.store("apps", "png", Server.png(160, 120, rgb));
	}

	/** What the server holds from the start: adverts, articles, office space, games, goods. */
	private static void seed(Server s) {
		Data d = data(s.state);
		s.state.adverts.add(new State.Advert("appcenter", "top", png(s, 0x2E7DD2)));
		s.state.adverts.add(new State.Advert("appcenter", "top", png(s, 0x2DBE60)));
		s.state.adverts.add(new State.Advert("qiushaodai", "bottom", png(s, 0xF2A33A)));
		s.state.adverts.add(new State.Advert("touzhele", "top", png(s, 0xE53935)));
		String[] topics = { "如何找到第一个客户", "小团队的考勤怎么定", "创业公司的股权分配", "用好每一分启动资金", "怎样写一份商业计划书",
				"第一次融资要注意什么", "招人：先招对的人", "产品上线前的三件事", "如何与投资人沟通", "把会议开短", "远程办公的得与失",
				"创业者的时间管理" };
		for (int i = 0; i < topics.length; i++) {
			Article a = new Article();
			a.id = String.valueOf(i + 1);
			a.title = topics[i];
			a.imgUrl = png(s, 0x406080 + i * 0x0A0A0A);
			a.summary = "创客说第" + (i + 1) + "期：" + topics[i];
			a.addTime = String.format("2016-03-%02d", 28 - i);
			a.content = "<p>" + topics[i] + "，听听创业者们怎么说。</p>";
			d.articles.add(a);
		}
		String[][] places = { { "洛龙区", "科技大厦", "800元/月起", "112.4540", "34.6190" },
				{ "洛龙区", "创业广场", "600元/月起", "112.4620", "34.6150" }, { "西工区", "中州商务中心", "1200元/月起", "112.4340", "34.6700" } };
		for (int i = 0; i < places.length; i++) {
			Place p = new Place();
			p.id = "p" + (i + 1);
			p.area = places[i][0];
			p.title = places[i][1];
			p.price = places[i][2];
			p.longitude = places[i][3];
			p.latitude = places[i][4];
			p.imgUrl = png(s, 0x8D6E63 + i * 0x101010);
			p.content = p.title + "位于洛阳市" + p.area + "，交通便利，可按月租用工位或独立办公室，拎包入驻。";
			p.traffic = "公交：" + (21 + i) + "路、" + (55 + i) + "路到" + p.title + "站";
			p.tel = "0379-6" + (5500000 + i);
			p.targets.add("面积：" + (1200 + i * 300) + "平米");
			p.targets.add("楼层：" + (5 + i) + "层");
			for (int j = 0; j <= i; j++) {
				Station st = new Station();
				st.id = p.id + "s" + (j + 1);
				st.kind = j % 2 == 0 ? "工位" : "办公室";
				st.style = j % 2 == 0 ? "开放工位" : (4 + j) + "人办公室";
				st.price = String.valueOf(j % 2 == 0 ? 800 + i * 200 : 3000 + i * 500);
				st.unit = "元/月";
				st.imgUrl = png(s, 0x5C6BC0 + j * 0x202020);
				st.rent = "押一付三";
				st.provider = p.title + "运营中心提供前台、保洁和会议室预订服务。";
				st.basics.add("面积：" + (j % 2 == 0 ? 4 : 20) + "平米");
				st.basics.add("可入驻：" + (j % 2 == 0 ? 1 : 4 + j) + "人");
				st.facilities.add(new String[] { png(s, 0x26A69A), "无线网络" });
				st.facilities.add(new String[] { png(s, 0xFFA726), "会议室" });
				st.facilities.add(new String[] { png(s, 0x78909C), "打印机" });
				st.services.add("工商注册");
				st.services.add("财务代账");
				p.stations.add(st);
			}
			d.places.add(p);
		}
		String[][] games = { { "g1", "连连看", "com.example.lianliankan", "1.2", "12", "欢乐工作室", "5.2M" },
				{ "g2", "数独", "com.example.shudu", "2.0", "20", "益智游戏", "3.1M" } };
		for (String[] gs : games) {
			Game g = new Game();
			g.id = gs[0];
			g.title = gs[1];
			g.packageName = gs[2];
			g.versionName = gs[3];
			g.versionCode = gs[4];
			g.developer = gs[5];
			g.size = gs[6];
			g.content = "<p>" + g.title + "：休息一下，玩一局。</p>";
			g.imgUrl = png(s, 0xAB47BC);
			g.thumbs.add(png(s, 0x7E57C2));
			g.thumbs.add(png(s, 0x5E35B1));
			g.apkPath = "/touzhele/" + g.packageName + ".apk";
			s.page(g.apkPath, r -> Reply.bytes(Reply.typeOf(".apk"), apk(g)));
			d.games.add(g);
		}
		String[][] goods = { { "1001", "得力订书机", "25.00" }, { "1002", "A4复印纸（5包）", "120.00" } };
		for (String[] gs : goods) {
			Goods g = new Goods();
			g.id = gs[0];
			g.title = gs[1];
			g.price = gs[2];
			g.imgUrl = png(s, 0x29B6F6);
			s.page(MALL + g.id, r -> goodsPage(r, g));
			d.goods.add(g);
		}
	}
}

// Server stand-in, name cards (E1-E10, survey/msgcard.md): this area's methods of the new API, registered here with
// s.method(name, handler).
//
// The model (state.area("cards", Data::new), CardApi.data(state)); rows are State.Row, so an update stamp and a
// status ("1" live, "0" deleted and kept for syncs) come with them, but a card reports its status the other way
// round: "0" live, "1" deleted.
//   Card      an account's own card: the twelve text fields as the app sends them (JSON arrays of one-key objects,
//             e.g. name [{"姓名":"张三"}], kept as given), the place it was made (img_addr), its background picture
//             and its template.
//   Holding   a card in another account's holder (friend_list), made when the card is sent to that account's phone.
//   Record    one sending of a card (send_list of the sender, vcard_record of both sides), with the sender's remark.
//   Template  a card template of the mall (free when its price is 0); an account owns the free ones it collected.
package stubserver;

import static stubserver.Server.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.State.User;

public class CardApi {

	/** The text fields of a card, each a JSON array string. */
	static final String[] FIELDS = { "name", "mobile", "tel", "email", "comp", "dept", "title", "addr", "post", "fax",
			"web", "im" };

	public static class Card extends State.Row {
		public final String ownerId;
		public final Map<String, String> fields = new HashMap<String, String>();
		public String imgAddr = "", bgUrl = "", templateId = "0";

		Card(String id, long time, String ownerId) {
			super(id, time);
			this.ownerId = ownerId;
		}
	}

	public static class Holding extends State.Row {
		public final String userId;

		Holding(String cardId, long time, String userId) {
			super(cardId, time);
			this.userId = userId;
		}
	}

	public static class Record extends State.Row {
		public final String userId, cardId, toMobile;
		public String remark = "";

		Record(String id, long time, String userId, String cardId, String toMobile) {
			super(id, time);
			this.userId = userId;
			this.cardId = cardId;
			this.toMobile = toMobile;
		}
	}

	public static class Template {
		public String id, title, imgUrl, backUrl, price;
	}

	public static class Data {
		public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
		public final List<Holding> holdings = new ArrayList<Holding>();
		public final List<Record> records = new ArrayList<Record>();
		public final List<Template> templates = new ArrayList<Template>();
		/** Templates an account owns, by account id. */
		public final Map<String, Set<String>> owned = new HashMap<String, Set<String>>();
		/** Orders of paid templates: order number to {account id, template id}. */
		public final Map<String, String[]> orders = new LinkedHashMap<String, String[]>();
	}

	public static Data data(State st) {
		return st.area("cards", Data::new);
	}

	static void register(Server s) {
		s.method("vcard_get_chayi", CardApi::sync);
		s.method("vcard_save_v_3_2_1", CardApi::save);
		s.method("vcard_delete_V430", CardApi::delete);
		s.method("vcard_upload_img", CardApi::uploadBack);
		s.method("vcard_send", CardApi::send);
		s.method("vcard_record", CardApi::history);
		s.method("vcard_get_by_user_id", CardApi::holder);
		s.method("vcard_all", CardApi::mall);
		s.method("vcard_favorite_all", CardApi::favorites);
		s.method("vcard_favorite_save", CardApi::collect);
		s.method("vcard_order_save", CardApi::order);
		String[][] templates = { { "商务蓝", "0.00", "1E63B4" }, { "清新绿", "0.00", "43A047" }, { "典雅金", "6.00", "C9A227" },
				{ "中国红", "9.90", "C62828" } };
		for (String[] t : templates) {
			Template template = new Template();
			template.id = s.state.nextId();
			template.title = t[0];
			template.price = t[1];
			int rgb = Integer.parseInt(t[2], 16);
			template.imgUrl = s.store("vcard", "png", Server.png(300, 180, rgb));
			template.backUrl = s.store("vcard", "png", Server.png(300, 180, rgb | 0x808080));
			data(s.state).templates.add(template);
		}
	}

	/** Times as the card lists sort and group them. */
	static String time(long millis) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(millis);
	}

	/** A card as the lists give it: its fields, times, pictures and status. */
	static JSONObject item(State st, Card card, String id, boolean mine, boolean live) throws JSONException {
		JSONObject o = obj("id", id, "add_time", time(card.addTime), "img_addr", card.imgAddr, "bg_url", card.bgUrl,
				"img_url", card.bgUrl, "template_id", card.templateId, "template_img_url",
				templateImg(st, card.templateId), "is_mine", mine ? "True" : "False", "status", live ? "0" : "1");
		for (String field : FIELDS) {
			o.put(field, card.fields.get(field));
		}
		return o;
	}

	static String templateImg(State st, String templateId) {
		for (Template template : data(st).templates) {
			if (template.id.equals(templateId)) {
				return template.imgUrl;
			}
		}
		return "";
	}

	/** The values of a card field ("[{"手机":"138..."}]" gives 138...). */
	static List<String> values(String field) throws JSONException {
		List<String> list = new ArrayList<String>();
		if (field.trim().length() > 0) {
			JSONArray array = new JSONArray(field);
			for (int i = 0; i < array.length(); i++) {
				for (java.util.Iterator<String> keys = array.getJSONObject(i).keys(); keys.hasNext();) {
					String value = array.getJSONObject(i).optString(keys.next()).trim();
					if (value.length() > 0) {
						list.add(value);
					}
				}
			}
		}
		return list;
	}

	static Card ownCard(State st, User user, String id) {
		Card card = data(st).cards.get(id);
		return card != null && card.live() && card.ownerId.equals(user.id) ? card : null;
	}

	/** Cards, send records and received cards changed since the timespan, with the new timespan. */
	private static Reply sync(Request r) throws JSONException {
		User user = r.user();
		long since;
		try {
			since = Long.parseLong(r.json().optString("timespan", "0"));
		} catch (NumberFormatException e) {
			since = 0;
		}
		Data d = data(r.state);
		JSONArray mine = new JSONArray(), sent = new JSONArray(), friends = new JSONArray();
		for (Card card : d.cards.values()) {
			if (card.ownerId.equals(user.id) && card.updated > since) {
				mine.put(item(r.state, card, card.id, true, card.live()));
			}
		}
		for (Record record : d.records) {
			Card card = d.cards.get(record.cardId);
			if (record.userId.equals(user.id) && Math.max(record.updated, card.updated) > since) {
				JSONObject o = item(r.state, card, record.id, true, record.live());
				o.put("add_time", time(record.addTime));
				o.put("send_mobile", record.toMobile);
				o.put("other", record.remark);
				sent.put(o);
			}
		}
		for (Holding holding : d.holdings) {
			Card card = d.cards.get(holding.id);
			if (holding.userId.equals(user.id) && Math.max(holding.updated, card.updated) > since) {
				JSONObject o = item(r.state, card, card.id, false, holding.live() && card.live());
				o.put("add_time", time(holding.addTime));
				friends.put(o);
			}
		}
		return Reply.ok(obj("newTimespan", r.state.stamp(), "vcard_list", mine, "send_list", sent, "friend_list",
				friends));
	}

	/** A new card ("id" 0), a change to one of mine, or a send record's remark. */
	private static Reply save(Request r) throws JSONException {
		User user = r.user();
		JSONObject json;
		try {
			json = new JSONObject(r.param("vcard_json_str"));
		} catch (JSONException e) {
			return Reply.fail("名片数据格式错误");
		}
		Data d = data(r.state);
		String id = json.optString("id");
		Card card = id.isEmpty() || id.equals("0") ? null : ownCard(r.state, user, id);
		if (card == null && !id.isEmpty() && !id.equals("0")) {
			for (Record record : d.records) {
				if (record.id.equals(id) && record.userId.equals(user.id) && record.live()) {
					record.remark = json.optString("other");
					r.state.touch(record);
					return Reply.ok(obj("id", record.id, "add_time", time(record.addTime), "template_id",
							d.cards.get(record.cardId).templateId, "template_img_url",
							templateImg(r.state, d.cards.get(record.cardId).templateId), "is_mine",
							json.optString("is_mine", "true")), "保存成功");
				}
			}
			return Reply.fail("名片不存在");
		}
		try {
			if (values(json.optString("name")).isEmpty()) {
				return Reply.fail("姓名不能为空");
			}
			if (values(json.optString("mobile")).isEmpty()) {
				return Reply.fail("手机不能为空");
			}
		} catch (JSONException e) {
			return Reply.fail("名片数据格式错误");
		}
		if (card == null) {
			card = new Card(r.state.nextId(), r.state.clock.now(), user.id);
			d.cards.put(card.id, card);
		}
		for (String field : FIELDS) {
			card.fields.put(field, json.optString(field));
		}
		card.imgAddr = json.optString("img_addr");
		if (!r.param("template_id").isEmpty()) {
			card.templateId = r.param("template_id");
		}
		r.state.touch(card);
		return Reply.ok(obj("id", card.id, "add_time", time(card.addTime), "template_id", card.templateId,
				"template_img_url", templateImg(r.state, card.templateId), "is_mine", json.optString("is_mine", "true"),
				"img_url", card.bgUrl), "保存成功");
	}

	/** type "1" my cards, "2" my send records, "3" cards in my holder; ids comma-separated. */
	private static Reply delete(Request r) {
		User user = r.user();
		JSONObject json = r.json();
		String type = json.optString("type");
		Data d = data(r.state);
		List<State.Row> rows = new ArrayList<State.Row>();
		for (String id : json.optString("ids").split(",")) {
			State.Row row = null;
			if (type.equals("1")) {
				row = ownCard(r.state, user, id);
			} else if (type.equals("2")) {
				for (Record record : d.records) {
					if (record.id.equals(id) && record.userId.equals(user.id) && record.live()) {
						row = record;
					}
				}
			} else if (type.equals("3")) {
				row = holding(d, user.id, id);
				row = row != null && row.live() ? row : null;
			}
			if (row == null) {
				return Reply.fail("名片不存在");
			}
			rows.add(row);
		}
		for (State.Row row : rows) {
			r.state.delete(row);
		}
		return Reply.ok("", "删除成功");
	}

	static Holding holding(Data d, String userId, String cardId) {
		for (Holding holding : d.holdings) {
			if (holding.userId.equals(userId) && holding.id.equals(cardId)) {
				return holding;
			}
		}
		return null;
	}

	/** A new background picture for one of my cards; answers its path. */
	private static Reply uploadBack(Request r) {
		Card card = ownCard(r.state, r.user(), r.param("vcard_id"));
		if (card == null) {
			return Reply.fail("名片不存在");
		}
		if (r.param("img_byte_str").isEmpty()) {
			return Reply.fail("请选择图片");
		}
		card.bgUrl = r.server.store("vcard", "jpg", Server.decodeBase64(r.param("img_byte_str")));
		r.state.touch(card);
		return Reply.ok(card.bgUrl, "上传成功");
	}

	/** Sends one of my cards to a phone: it lands in that phone's account's holder; answers the card's page. */
	private static Reply send(Request r) {
		User user = r.user();
		Card card = ownCard(r.state, user, r.param("vcard_id"));
		String mobile = r.param("to_mobile");
		if (card == null) {
			return Reply.fail("名片不存在");
		}
		if (!AccountApi.isMobile(mobile)) {
			return Reply.fail("请输入正确的手机号");
		}
		if (mobile.equals(user.mobile)) {
			return Reply.fail("不能发送给自己");
		}
		Data d = data(r.state);
		User to = r.state.userFor(mobile);
		Holding holding = holding(d, to.id, card.id);
		if (holding == null) {
			holding = new Holding(card.id, r.state.clock.now(), to.id);
			d.holdings.add(holding);
		}
		holding.status = "1";
		r.state.touch(holding);
		Record record = new Record(r.state.nextId(), r.state.clock.now(), user.id, card.id, mobile);
		d.records.add(record);
		r.state.touch(record);
		int accepted = 0, sent = 0;
		for (Holding h : d.holdings) {
			accepted += h.userId.equals(user.id) && h.live() ? 1 : 0;
		}
		for (Record each : d.records) {
			sent += each.userId.equals(user.id) && each.live() ? 1 : 0;
		}
		return Reply.ok(obj("url", r.server.baseUrl() + "/aspx/vd.aspx?id=" + card.id, "accept_count",
				String.valueOf(accepted), "send_count", String.valueOf(sent)), "发送成功");
	}

	/** The cards I sent and the cards sent to me, newest first, a page at a time. */
	private static Reply history(Request r) {
		User user = r.user();
		Data d = data(r.state);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Record record : d.records) {
			boolean mine = record.userId.equals(user.id) && record.live();
			if (mine || record.toMobile.equals(user.mobile)) {
				list.add(0, obj("id", record.id, "to_mobile", record.toMobile, "add_time", time(record.addTime),
						"is_accpet", mine ? "false" : "true", "from_name", d.cards.get(record.cardId).fields.get("name")));
			}
		}
		int index = Math.max(1, parseInt(r.param("page_index"), 1)), size = Math.max(1, parseInt(r.param("page_size"), 10));
		JSONArray page = new JSONArray();
		for (int i = (index - 1) * size; i < Math.min(list.size(), index * size); i++) {
			page.put(list.get(i));
		}
		return Reply.ok(obj("total_count", String.valueOf(list.size()), "record_list", page));
	}

	static int parseInt(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Every live card of my holder, mine and received, as the scan list stores them. */
	private static Reply holder(Request r) throws JSONException {
		User user = r.user();
		Data d = data(r.state);
		JSONArray list = new JSONArray();
		for (Card card : d.cards.values()) {
			if (card.ownerId.equals(user.id) && card.live()) {
				list.put(item(r.state, card, card.id, true, true));
			}
		}
		for (Holding holding : d.holdings) {
			if (holding.userId.equals(user.id) && holding.live() && d.cards.get(holding.id).live()) {
				list.put(item(r.state, d.cards.get(holding.id), holding.id, false, true));
			}
		}
		return Reply.ok(list);
	}

	static JSONObject template(Template template) {
		return obj("id", template.id, "title", template.title, "img_url", template.imgUrl, "img_url_empty",
				template.backUrl, "market_price", template.price);
	}

	static Set<String> owned(Data d, User user) {
		return d.owned.computeIfAbsent(user.id, k -> new HashSet<String>());
	}

	/** The mall: every template, status "1" where I own it. */
	private static Reply mall(Request r) throws JSONException {
		Data d = data(r.state);
		Set<String> owned = owned(d, r.user());
		JSONArray list = new JSONArray();
		for (Template template : d.templates) {
			list.put(template(template).put("status", owned.contains(template.id) ? "1" : "0"));
		}
		return Reply.ok(list);
	}

	private static Reply favorites(Request r) {
		Data d = data(r.state);
		Set<String> owned = owned(d, r.user());
		JSONArray list = new JSONArray();
		for (Template template : d.templates) {
			if (owned.contains(template.id)) {
				list.put(template(template));
			}
		}
		return Reply.ok(list);
	}

	static Template findTemplate(Data d, String id) {
		for (Template template : d.templates) {
			if (template.id.equals(id)) {
				return template;
			}
		}
		throw Reply.refuse("模板不存在");
	}

	static boolean free(Template template) {
		return Double.parseDouble(template.price) == 0;
	}

	/** Collects a free template. */
	private static Reply collect(Request r) {
		Data d = data(r.state);
		User user = r.user();
		Template template = findTemplate(d, r.param("vcardid"));
		if (!free(template)) {
			return Reply.fail("该模板需要购买");
		}
		owned(d, user).add(template.id);
		return Reply.ok("", "收藏成功");
	}

	/** An order for a paid template; it is the template's once paid, which the payment stand-in never is. */
	private static Reply order(Request r) {
		Data d = data(r.state);
		User user = r.user();
		Template template = findTemplate(d, r.param("templateid"));
		if (free(template)) {
			return Reply.fail("该模板免费，无需购买");
		}
		String number = "VC" + r.state.nextId();
		d.orders.put(number, new String[] { user.id, template.id });
		return Reply.ok(obj("order_no", number, "order_amount", template.price), "下单成功");
	}
}

// Server stand-in: one reply. The APIs answer bare JSON: success ("True", which every caller's comparison accepts),
// msg (always), result (always, "" when there is none) and code "-1" for a token that a login elsewhere replaced.
// Pages answer HTML or bytes.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Reply {

	/** Thrown by a handler (or Request.user) to answer at once with this reply. */
	public static class Refused extends RuntimeException {
		public final Reply reply;

		public Refused(Reply reply) {
			super(reply.json != null ? reply.json.optString("msg") : "refused");
			this.reply = reply;
		}
	}

	public int status = 200;
	public String type;
	public byte[] body;
	/** The JSON answer while it can still be changed (put more keys with json.put). */
	public JSONObject json;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public static Reply ok(Object result) {
		return envelope("True", "操作成功", result);
	}

	public static Reply ok(Object result, String msg) {
		return envelope("True", msg, result);
	}

	public static Reply fail(String msg) {
		return envelope("False", msg, "");
	}

	/** The API envelope; success as the callers compare it ("True"/"False", or "true" where one needs that). */
	public static Reply envelope(String success, String msg, Object result) {
		return json(Server.obj("success", success, "msg", msg, "result", result));
	}

	/** The answer to a token that a login on another device replaced. */
	public static Reply loggedElsewhere() {
		return json(Server.obj("success", "False", "code", "-1", "msg", "您的账号已在其他设备登录", "result", ""));
	}

	public static Refused refuse(String msg) {
		return new Refused(fail(msg));
	}

	public static Reply json(JSONObject json) {
		Reply reply = new Reply();
		reply.type = "application/json; charset=utf-8";
		reply.json = json;
		return reply;
	}

	public static Reply html(String html) {
		return bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply text(int status, String text) {
		Reply reply = bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		reply.status = status;
		return reply;
	}

	public static Reply bytes(String type, byte[] body) {
		Reply reply = new Reply();
		reply.type = type;
		reply.body = body;
		return reply;
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/** The content type of a stored file by its extension. */
	public static String typeOf(String path) {
		String lower = path.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (lower.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/octet-stream";
	}

	void send(HttpExchange exchange) throws IOException {
		byte[] data = json != null ? json.toString().getBytes(StandardCharsets.UTF_8) : body;
		exchange.getResponseHeaders().set("Content-Type", type);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			exchange.getResponseHeaders().add(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}

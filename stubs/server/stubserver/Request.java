// Server stand-in: one request as a handler sees it. Parameters come from the query and from a form-encoded body
// (as util.HttpUtils_2 and xUtils send them).
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public final Server server;
	public final State state;
	/** The path without the query, e.g. "/dongbenservice.asmx/login". */
	public final String path;
	public final Headers headers;
	public final Map<String, String> params = new LinkedHashMap<String, String>();

	Request(Server server, HttpExchange exchange) throws IOException {
		this.server = server;
		state = server.state;
		path = exchange.getRequestURI().getPath();
		headers = exchange.getRequestHeaders();
		byte[] body = exchange.getRequestBody().readAllBytes();
		addForm(exchange.getRequestURI().getRawQuery());
		String type = headers.getFirst("Content-Type");
		if (type == null || type.contains("x-www-form-urlencoded")) {
			addForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The parameter's value, "" when it wasn't sent. */
	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** The parameter json_str as an object (empty when it is empty). */
	public JSONObject json() {
		String text = param("json_str").trim();
		try {
			return text.isEmpty() ? new JSONObject() : new JSONObject(text);
		} catch (JSONException e) {
			throw Reply.refuse("json_str 格式错误");
		}
	}

	/** The account of the parameter token (or Token); refuses a replaced token with code "-1", others as invalid. */
	public State.User user() {
		String token = params.containsKey("token") ? param("token") : param("Token");
		State.User user = state.tokens.get(token);
		if (user != null) {
			return user;
		}
		throw new Reply.Refused(state.replacedTokens.contains(token) ? Reply.loggedElsewhere() : Reply.fail("token 无效, 请重新登录"));
	}

	private void addForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
			} else if (!pair.isEmpty()) {
				params.put(decode(pair), "");
			}
		}
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}

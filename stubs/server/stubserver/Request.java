// Server stand-in: one request as a handler sees it. Parameters come from the query and from a form-encoded or
// multipart body (as util.HttpUtils_2 and xUtils send them); files from multipart parts.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	/** A file sent in a multipart part. */
	public static class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final Server server;
	public final State state;
	/** "GET" or "POST". */
	public final String method;
	/** The path without the query, e.g. "/dongbenservice.asmx/login". */
	public final String path;
	public final Headers headers;
	public final byte[] body;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Request(Server server, HttpExchange exchange) throws IOException {
		this.server = server;
		state = server.state;
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		headers = exchange.getRequestHeaders();
		body = exchange.getRequestBody().readAllBytes();
		addForm(exchange.getRequestURI().getRawQuery());
		String type = headers.getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			addParts(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (type == null || type.contains("x-www-form-urlencoded")) {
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

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[; ])name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	private void addParts(String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int dataStart = indexOf(body, headEnd, start);
			if (next < 0 || dataStart < 0 || dataStart > next) {
				break;
			}
			String head = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, dataStart + 4, next - 2);
			Matcher name = NAME.matcher(head);
			Matcher fileName = FILE_NAME.matcher(head);
			if (name.find()) {
				if (fileName.find()) {
					files.put(name.group(1), new Upload(fileName.group(1), data));
				} else {
					params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

// Server stand-in: the app's backend, which can't be had here, on the JDK's HTTP server with its state in memory
// (State). This is the frame: start and stop, the registries of the new API (dongbenservice.asmx/<method>) and the
// old one (webservice.asmx/<Method>), pages on the host, the housing-fund site's context (/fund), stored uploads,
// the place of the older program's socket listener, the log of SMS codes and the Base64+GZIP helpers. Each area
// registers its methods in its own file (AccountApi, ContactApi, ...); see README-frame.txt.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class Server {

	/** Answers one request: a method of either API, a page, or a page of the housing-fund site. */
	public interface Handler {
		Reply handle(Request r) throws Exception;
	}

	/** Serves one connection of the older program's socket protocol (on its own thread). */
	public interface SocketHandler {
		void serve(Socket socket, Server server) throws IOException;
	}

	/** One code "sent" by SMS or voice call. */
	public static class Sms {
		public final String mobile, kind, code;

		Sms(String mobile, String kind, String code) {
			this.mobile = mobile;
			this.kind = kind;
			this.code = code;
		}
	}

	public static final String NEW_API = "/dongbenservice.asmx/";
	public static final String OLD_API = "/webservice.asmx/";
	public static final String FUND = "/fund";

	private static Server app;

	public final State state = new State();
	public final List<Sms> smsLog = new ArrayList<Sms>();
	private final Map<String, Handler> methods = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> oldMethods = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> pages = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> fundPages = new ConcurrentHashMap<String, Handler>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();
	private volatile SocketHandler socketHandler;
	private HttpServer http;
	private ServerSocket socket;
	private int fileCount;

	public Server() {
		AccountApi.register(this);
		ContactApi.register(this);
		BookApi.register(this);
		AttendApi.register(this);
		AttendSetApi.register(this);
		MessageApi.register(this);
		CardApi.register(this);
		WalletApi.register(this);
		PayslipApi.register(this);
		FundSite.register(this);
		AppsApi.register(this);
		OldApi.register(this);
	}

	/**
	 * The server the app's tests and the start use: one per JVM, started on a free port the first time, with the
	 * system properties set that the app's constant classes read when they load. Call it before any app class
	 * loads (AppRunner does).
	 */
	public static synchronized Server startForApp() throws IOException {
		if (app == null) {
			app = new Server().start(0);
			String base = app.baseUrl();
			System.setProperty("dongben.host", base);
			System.setProperty("dongben.old.url", base + OLD_API);
			System.setProperty("dongben.socket.ip", "127.0.0.1");
			System.setProperty("dongben.socket.port", String.valueOf(app.socketPort()));
			System.setProperty("dongben.fund.url", base + FUND);
			System.setProperty("dongben.mall.url", base + AppsApi.MALL);
		}
		return app;
	}

	/** Runs the server on its own: the port is the first argument (0 or none: a free port). */
	public static void main(String[] args) throws IOException {
		Server server = new Server().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("[stubserver] " + server.baseUrl() + " (fund site " + server.baseUrl() + FUND
				+ ", socket port " + server.socketPort() + ")");
	}

	public Server start(int port) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, port), 50);
		http.createContext("/", this::serve);
		http.createContext(FUND + "/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stubserver-http")));
		http.start();
		socket = new ServerSocket(0, 50, local);
		daemon(this::accept, "stubserver-socket").start();
		return this;
	}

	public void stop() {
		http.stop(0);
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** "http://127.0.0.1:<port>", the app's Constants.HOST_URL. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public int socketPort() {
		return socket.getLocalPort();
	}

	/** A method of the new API, HOST_URL/dongbenservice.asmx/<name>. */
	public void method(String name, Handler handler) {
		methods.put(name, handler);
	}

	/** A method of the old API, Constant.URL (HOST_URL/webservice.asmx/) + name. */
	public void oldMethod(String name, Handler handler) {
		oldMethods.put(name, handler);
	}

	/** A page on the host at this exact path (the query is the handler's). */
	public void page(String path, Handler handler) {
		pages.put(path, handler);
	}

	/** A fixed HTML page on the host. */
	public void page(String path, final String html) {
		pages.put(path, r -> Reply.html(html));
	}

	/** A page of the housing-fund site, at its base (dongben.fund.url) + path. */
	public void fundPage(String path, Handler handler) {
		fundPages.put(path, handler);
	}

	/** Who serves the older program's socket connections; until it is set they are closed at once. */
	public void socketHandler(SocketHandler handler) {
		socketHandler = handler;
	}

	/** Stores a file (an upload, a picture) and answers the path under which the host serves it. */
	public synchronized String store(String folder, String extension, byte[] data) {
		String path = "/upload/" + folder + "/" + (++fileCount) + "." + extension;
		files.put(path, data);
		return path;
	}

	/** The stored file under a path that store answered (null when none). */
	public byte[] file(String path) {
		return files.get(path);
	}

	/** "Sends" a new code to a phone: keeps it and logs it. Answers the message's serial number. */
	public int sendCode(String mobile, String kind) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		synchronized (smsLog) {
			smsLog.add(new Sms(mobile, kind, code));
			System.out.println("[stubserver] " + kind + " code for " + mobile + ": " + code);
			return smsLog.size();
		}
	}

	/** The last code sent to a phone, as a person reads it off the log (null when none). */
	public String smsCode(String mobile) {
		synchronized (smsLog) {
			for (int i = smsLog.size() - 1; i >= 0; i--) {
				if (smsLog.get(i).mobile.equals(mobile)) {
					return smsLog.get(i).code;
				}
			}
		}
		return null;
	}

	/** True when code is the one kept for the phone; a right code is used up. */
	public boolean checkCode(String mobile, String code) {
		return code.length() > 0 && codes.remove(mobile, code);
	}

	/** A JSON object of key/value pairs. */
	public static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], JSONObject.wrap(keysAndValues[i + 1]));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** Bytes of Base64 text, with or without line wraps. */
	public static byte[] decodeBase64(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	/** The text held by Base64 (any line wraps) of GZIP over UTF-8, as the app's compressed parameters come. */
	public static String gunzipBase64(String text) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(decodeBase64(text)));
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Base64 of GZIP over UTF-8, as android.util.Base64.DEFAULT writes it: lines of 76, each ending in "\n". */
	public static String gzipBase64(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		String encoded = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bytes.toByteArray());
		return encoded.isEmpty() ? encoded : encoded + "\n";
	}

	/** A PNG picture of one colour (0xRRGGBB), for the pictures the server holds from the start. */
	public static byte[] png(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(new Request(this, exchange));
		} catch (Reply.Refused e) {
			reply = e.reply;
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, e.toString());
		}
		reply.send(exchange);
	}

	private Reply route(Request r) throws Exception {
		String path = r.path;
		Handler handler;
		if (path.startsWith(NEW_API)) {
			handler = methods.get(path.substring(NEW_API.length()));
		} else if (path.startsWith(OLD_API)) {
			handler = oldMethods.get(path.substring(OLD_API.length()));
		} else if (path.startsWith(FUND + "/")) {
			handler = fundPages.get(path.substring(FUND.length()));
		} else {
			handler = pages.get(path);
		}
		if (handler == null) {
			byte[] data = files.get(path);
			if (data != null) {
				return Reply.bytes(Reply.typeOf(path), data);
			}
			System.err.println("[stubserver] nothing at " + path);
			return Reply.text(404, "nothing at " + path);
		}
		synchronized (state) {
			return handler.handle(r);
		}
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket connection = socket.accept();
				final SocketHandler handler = socketHandler;
				if (handler == null) {
					connection.close();
					continue;
				}
				daemon(() -> {
					try {
						handler.serve(connection, this);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}, "stubserver-socket-connection").start();
			} catch (IOException e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Thread daemon(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		return thread;
	}
}

/*
 * Stand-in for the servers the app talks to (layout, ads, news feeds, Twitter, the Facebook Graph and
 * the offer server): one local program on ports 80 and 443 of this machine. The JVM's hosts file
 * (stubs/hosts) points the servers' names here; the Host header picks the handler. Answers are
 * computed from the request and the files under stubs/server/data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements HttpHandler {

	public static final File DATA = new File(System.getProperty("stubs.data", "stubs/server/data"));
	private static final String ADDRESS = System.getProperty("stubs.address", "127.0.0.1");
	private static final String PASSWORD = "stubserver";

	private static StubServer instance;

	private final Map<String, HttpHandler> hosts = new HashMap<>();

	private StubServer() {
		hosts.put("ads.example", new AdServer());
		hosts.put("layout.example", new LayoutServer());
		hosts.put("news.example", new FeedServer());
		hosts.put("sports.example", new FeedServer());
		hosts.put("twitter.example", new TwitterServer());
		hosts.put("graph.facebook.com", new GraphServer());
		hosts.put("offers.example", new OfferServer());
		hosts.put("auth.example", new EnrolmentServer());
	}

	/**
	 * Starts the servers once per JVM, on ports 80 and 443 of the address that stubs/hosts names,
	 * and has them answer with this class's handlers. Robolectric loads this class once per sandbox
	 * (each test configuration has its own), so the servers are kept JVM-wide and answer with the
	 * handlers of the sandbox that called last.
	 */
	public static StubServer start() {
		synchronized (System.class) {
			if (instance == null) {
				instance = new StubServer();
			}
			try {
				HttpServer[] servers = (HttpServer[]) System.getProperties().get(StubServer.class.getName());
				if (servers == null) {
					HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
					HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
					https.setHttpsConfigurator(new HttpsConfigurator(tls()));
					servers = new HttpServer[] {http, https};
					for (HttpServer server : servers) {
						server.setExecutor(Executors.newCachedThreadPool());
						server.start();
					}
					System.getProperties().put(StubServer.class.getName(), servers);
				} else {
					for (HttpServer server : servers) {
						server.removeContext("/");
					}
				}
				for (HttpServer server : servers) {
					server.createContext("/", instance);
				}
			} catch (Exception e) {
				throw new IllegalStateException("stub server: " + e, e);
			}
			return instance;
		}
	}

	/** The handler that answers a host, so that a test can read what it recorded. */
	@SuppressWarnings("unchecked")
	public <T extends HttpHandler> T handler(String host) {
		return (T) hosts.get(host);
	}

	private static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(DATA.getParentFile(), "server.p12"))) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
		int colon = host.indexOf(':');
		HttpHandler handler = hosts.get(colon < 0 ? host : host.substring(0, colon));
		System.out.println("   [stub server] " + exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
		try {
			if (handler == null) {
				send(exchange, 404, "text/plain", "unknown host " + host);
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	// Helpers shared by the handlers.

	public static byte[] body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		InputStream in = exchange.getRequestBody();
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Fields of a form-encoded body or query string. */
	public static Map<String, String> fields(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		}
	}

	/** Sends a file of a data folder by its plain name (no path), or 404. */
	public static void sendFile(HttpExchange exchange, File dir, String name, String type) throws IOException {
		File file = new File(dir, name);
		if (!name.matches("[A-Za-z0-9._-]+") || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found: " + name);
			return;
		}
		exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	/** The address the request was sent to, without its path: "http://host" or "https://host". */
	public static String base(HttpExchange exchange) {
		return (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
	}

	/** The text escaped for XML and HTML. */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
